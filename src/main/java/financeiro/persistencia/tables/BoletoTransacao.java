/*
 * Maps rows of tb_boleto_transacao, each linking one boleto to one transaction through idBoleto
 * and idTransacao, with its own status column. The default query joins the transaction, the boleto
 * and the boleto's receiving method. Getters marked @Lookup then read extra values from those
 * joined rows into the underscore-prefixed properties: the method's id and name; the boleto's due
 * date, status, nosso número, check digit and value; and the transaction's status, situação,
 * active-boleto id, payer and responsável. All the logic sits in the annotations, and the
 * accessors only get and set fields.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludes id_org, as BoletoValor does for tb_boleto, while BoletoRemessa names no excluded
 * column.
 */
@Table(value = "tb_boleto_transacao", generator = "gen_tb_boleto_transacao", excludeFields = "id_org")
@QueryDefault(alias = "bt", from = "tb_boleto_transacao bt "//
		+ "\tJOIN tb_transacao t "//
		+ "\t\t\tON (t.id_transacao = bt.id_transacao) "//
		+ "\tJOIN tb_boleto b "//
		+ "\t\t\t\tON (b.id_boleto = bt.id_boleto) "//
		+ "\tJOIN tb_metodo_recebimento mr "//
		+ "\tON (mr.id_metodo_recebimento = b.id_metodo_recebimento) "//
		, where = " 1=1 ")
public class BoletoTransacao extends Base {

	private Integer idBoletoTransacao;
	private Integer idBoleto;
	private Integer idTransacao;

	/**
	 * Status of the link row itself, distinct from _statusBoleto (b.status) and _statusTransacao
	 * (t.status); the three can hold different values.
	 */
	private String status;

	private Integer _idMetodoRecebimento;
	private String _descricaoMetodoRecebimento;

	private Date _dataVencimentoBoleto;
	private String _statusBoleto;
	private String _statusTransacao;
	private String _situacaoTransacao;
	private String _nossoNumero;
	private String _digitoVerificador;
	private Double _boletoValor;
	/**
	 * Read from t.id_boleto_ativo, the transaction's own column, so it can differ from this row's
	 * idBoleto.
	 */
	private Integer _idBoletoAtivo;

	/**
	 * Both come from the joined transaction (t.id_pagador and t.id_responsavel), not from the
	 * boleto.
	 */
	private Integer _idPagadorTransacao;
	private Integer _idResponsavelTransacao;

	@Field(value = "id_boleto_transacao", isPrimaryKey = true)
	public Integer getIdBoletoTransacao() {
		return idBoletoTransacao;
	}

	public void setIdBoletoTransacao(Integer idBoletoTransacao) {
		this.idBoletoTransacao = idBoletoTransacao;
	}

	@Field("id_boleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Lookup(columnAlias = "mr", column = "id_metodo_recebimento", alias = "_idMetodoRecebimento")
	public Integer get_idMetodoRecebimento() {
		return _idMetodoRecebimento;
	}

	public void set_idMetodoRecebimento(Integer _idMetodoRecebimento) {
		this._idMetodoRecebimento = _idMetodoRecebimento;
	}

	@Lookup(columnAlias = "mr", column = "nome", alias = "_descricaoMetodoRecebimento")
	public String get_descricaoMetodoRecebimento() {
		return _descricaoMetodoRecebimento;
	}

	public void set_descricaoMetodoRecebimento(String _descricaoMetodoRecebimento) {
		this._descricaoMetodoRecebimento = _descricaoMetodoRecebimento;
	}

	@Lookup(columnAlias = "b", column = "data_vencimento", alias = "_dataVencimentoBoleto")
	public Date get_dataVencimentoBoleto() {
		return _dataVencimentoBoleto;
	}

	public void set_dataVencimentoBoleto(Date _dataVencimentoBoleto) {
		this._dataVencimentoBoleto = _dataVencimentoBoleto;
	}

	@Lookup(columnAlias = "b", column = "status", alias = "_statusBoleto")
	public String get_statusBoleto() {
		return _statusBoleto;
	}

	public void set_statusBoleto(String _statusBoleto) {
		this._statusBoleto = _statusBoleto;
	}

	@Lookup(columnAlias = "t", column = "status", alias = "_statusTransacao")
	public String get_statusTransacao() {
		return _statusTransacao;
	}

	public void set_statusTransacao(String _statusTransacao) {
		this._statusTransacao = _statusTransacao;
	}

	@Lookup(columnAlias = "t", column = "situacao", alias = "_situacaoTransacao")
	public String get_situacaoTransacao() {
		return _situacaoTransacao;
	}

	public void set_situacaoTransacao(String _situacaoTransacao) {
		this._situacaoTransacao = _situacaoTransacao;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Lookup(columnAlias = "b", column = "nosso_numero", alias = "_nossoNumero")
	public String get_nossoNumero() {
		return _nossoNumero;
	}

	public void set_nossoNumero(String _nossoNumero) {
		this._nossoNumero = _nossoNumero;
	}

	/**
	 * Reads tb_boleto's column digito_verificador, whereas BoletoRemessa keeps its check digit in
	 * tb_boleto_remessa.nosso_numero_dv.
	 */
	@Lookup(columnAlias = "b", column = "digito_verificador", alias = "_digitoVerificador")
	public String get_digitoVerificador() {
		return _digitoVerificador;
	}

	public void set_digitoVerificador(String _digitoVerificador) {
		this._digitoVerificador = _digitoVerificador;
	}

	@Lookup(columnAlias = "b", column = "valor_boleto", alias = "_boletoValor")
	public Double get_boletoValor() {
		return _boletoValor;
	}

	public void set_boletoValor(Double _boletoValor) {
		this._boletoValor = _boletoValor;
	}

	@Lookup(columnAlias = "t", column = "id_boleto_ativo", alias = "_idBoletoAtivo")
	public Integer get_idBoletoAtivo() {
		return _idBoletoAtivo;
	}

	public void set_idBoletoAtivo(Integer _idBoletoAtivo) {
		this._idBoletoAtivo = _idBoletoAtivo;
	}

	@Lookup(columnAlias = "t", column = "id_pagador", alias = "_idPagadorTransacao")
	public Integer get_idPagadorTransacao() {
		return _idPagadorTransacao;
	}

	public void set_idPagadorTransacao(Integer _idPagadorTransacao) {
		this._idPagadorTransacao = _idPagadorTransacao;
	}

	@Lookup(columnAlias = "t", column = "id_responsavel", alias = "_idResponsavelTransacao")
	public Integer get_idResponsavelTransacao() {
		return _idResponsavelTransacao;
	}

	public void set_idResponsavelTransacao(Integer _idResponsavelTransacao) {
		this._idResponsavelTransacao = _idResponsavelTransacao;
	}

}
