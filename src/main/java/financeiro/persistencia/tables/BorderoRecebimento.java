/*
 * Maps a receipt from tb_transacao_recebimento together with the boleto, bordero link, bordero,
 * payer profile and optional reversal it relates to, for listing receipts against borderos.
 * Getters marked @Field are receipt columns. Getters marked @Lookup are read from the joined
 * tables. Several lookups are SQL expressions split across columnAlias and column, which yield a
 * liquidation date with fallback, a SIM/NÃO match flag and a reversal status label.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The joins have no ON clauses, so they start as cross joins that the where conditions narrow to
 * matching rows. A receipt appears once per bordero link of the boleto on its transaction, and
 * only when both the receipt and the transaction have status 'ATIVO'. tex is the only left join,
 * so receipts without a reversal still appear.
 */
@Table(value = "tb_bordero", generator = "gen_tb_bordero", excludeFields = "")
@QueryDefault(alias = "tr", from = "tb_transacao_recebimento tr " 
								+ "inner join tb_transacao t "
								+ "inner join tb_perfil pf "
								+ "inner join tb_boleto b " 
								+ "inner join tb_bordero_boleto bb " 
								+ "inner join tb_bordero bo "
								+ "left join tb_transacao tex on tex.id_transacao = bb.id_transacao_extorno "
								, where =   " tr.id_transacao = b.id_transacao"
								 + " and b.id_boleto = bb.id_boleto" 
								 + " and bb.id_bordero = bo.id_bordero" 
								 + " and t.id_transacao = tr.id_transacao"
								 + " and pf.id_perfil = t.id_pagador"
								 + " and tr.status = 'ATIVO'"
								 + " and t.status = 'ATIVO' ")
public class BorderoRecebimento extends Base implements Serializable {

	private Integer idTransacaoRecebimento; //id_transacao_recebimento
	private Timestamp dataLiquidacao; //coalesce(data_liquidacao, data_recebimento)
	private Double valorRecebido; //valor_recebido
	private Integer idBoletoRecebimento; //id_boleto_recebimento
	private Integer idAgenciaConta; //id_agencia_conta
	private Integer idTipoRecebimento;
	
	private Integer _idTransacao;//tr.id_transacao

	private Integer idBoletoBordero; //tb_boleto.id_boleto
	private String nossoNumero; //tb_boleto
	
	private Integer idBordero; //bordero
	private String bordero; //bordero
	private String contrato; //bordero
	private Integer idBorderoBoleto; //bordero_boleto
	
	private Integer idPerfil; //perfil
	private String nome; //perfil
	private String associadoBordero;
	
	private String _statusExtorno;
	private Integer _idTransacaoExtorno;
	private String _situacaoTransacaoExtorno;
	private String _statusTransacaoExtorno;
	
	private Integer _idPlanoContaEstorno;
		
	private Integer _idPerfilBanco;
	private String _status;
	
	public BorderoRecebimento() {}

	@Field(value = "id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}

	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	/**
	 * Split so that columnAlias, a dot and column read as coalesce(tr.data_liquidacao,
	 * tr.data_recebimento). A receipt with no liquidation date therefore shows its receipt date,
	 * and the value is null only when both are null.
	 */
	@Lookup(column = "data_liquidacao, tr.data_recebimento)", alias = "dataLiquidacao", columnAlias = "coalesce(tr")
	public Timestamp getDataLiquidacao() {
		return dataLiquidacao;
	}

	public void setDataLiquidacao(Timestamp dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}
	
	@Field(value = "valor_recebido")
	public Double getValorRecebido() {
		return valorRecebido;
	}
	
	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}
	
	@Field(value = "id_boleto_recebimento")
	public Integer getIdBoletoRecebimento() {
		return idBoletoRecebimento;
	}

	public void setIdBoletoRecebimento(Integer idBoletoRecebimento) {
		this.idBoletoRecebimento = idBoletoRecebimento;
	}
	
	/**
	 * This is the boleto reached through the receipt's transaction, which may differ from
	 * idBoletoRecebimento; associadoBordero compares the two.
	 */
	@Lookup(column = "id_boleto", alias = "idBoletoBordero", columnAlias = "b")
	public Integer getIdBoletoBordero() {
		return idBoletoBordero;
	}

	public void setIdBoletoBordero(Integer idBoleto) {
		this.idBoletoBordero = idBoleto;
	}

	@Lookup(column = "nosso_numero", alias = "nossoNumero", columnAlias = "b")
	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}
	
	@Lookup(column = "id_bordero", alias = "idBordero", columnAlias = "bo")
	public Integer getIdBordero() {
		return idBordero;
	}

	public void setIdBordero(Integer idBordero) {
		this.idBordero = idBordero;
	}
	
	@Lookup(column = "descricao", alias = "bordero", columnAlias = "bo")
	public String getBordero() {
		return bordero;
	}

	public void setBordero(String bordero) {
		this.bordero = bordero;
	}	
	
	@Lookup(column = "contrato", alias = "contrato", columnAlias = "bo")
	public String getContrato() {
		return contrato;
	}

	public void setContrato(String contrato) {
		this.contrato = contrato;
	}	
	
	@Lookup(column = "id_perfil", alias = "idPerfil", columnAlias = "pf")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}	
	
	@Lookup(column = "nome", alias = "nome", columnAlias = "pf")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	/**
	 * Reads as if(tr.id_boleto_recebimento is not null and tr.id_boleto_recebimento = b.id_boleto,
	 * 'SIM', 'NÃO'). For example, a receipt with id_boleto_recebimento 7 on a row whose boleto is
	 * 7 gives 'SIM', while a null value or boleto 8 gives 'NÃO'.
	 */
	@Lookup(column = "id_boleto_recebimento is not null and tr.id_boleto_recebimento = b.id_boleto, 'SIM', 'NÃO')", columnAlias = "if(tr", alias = "associadoBordero")
	public String getAssociadoBordero() {
		return associadoBordero;
	}
	
	public void setAssociadoBordero(String associadoBordero) {
		this.associadoBordero = associadoBordero;
	}
	
	/**
	 * Reads as if(tex.id_transacao is null, 'Não Gerado', if(tex.status = 'ATIVO', 'Estorno
	 * Gerado', 'Estorno Cancelado')). No reversal gives 'Não Gerado', an ATIVO reversal gives
	 * 'Estorno Gerado', and a reversal with any other status gives 'Estorno Cancelado'.
	 */
	@Lookup(columnAlias = "if(tex", column = "id_transacao is null, 'Não Gerado', if(tex.status = 'ATIVO', 'Estorno Gerado', 'Estorno Cancelado'))", alias = "_statusExtorno")
	public String get_statusExtorno() {
		return _statusExtorno;
	}
	
	public void set_statusExtorno(String _statusExtorno) {
		this._statusExtorno = _statusExtorno;
	}
	
	@Lookup(column = "id_transacao", alias = "_idTransacaoExtorno", columnAlias = "tex")
	public Integer get_idTransacaoExtorno() {
		return _idTransacaoExtorno;
	}
	
	public void set_idTransacaoExtorno(Integer _idTransacaoExtorno) {
		this._idTransacaoExtorno = _idTransacaoExtorno;
	}
	
	@Lookup(column = "situacao", columnAlias = "tex", alias = "_situacaoTransacaoExtorno")
	public String get_situacaoTransacaoExtorno() {
		return _situacaoTransacaoExtorno;
	}
	
	public void set_situacaoTransacaoExtorno(String _situacaoTransacaoExtorno) {
		this._situacaoTransacaoExtorno = _situacaoTransacaoExtorno;
	}
	
	/**
	 * Taken from the bordero, not the receipt, so every receipt under the same bordero gets the
	 * same value.
	 */
	@Lookup(column = "id_plano_conta_estorno", columnAlias = "bo", alias = "_idPlanoContaEstorno")
	public Integer get_idPlanoContaEstorno() {
		return _idPlanoContaEstorno;
	}
	
	public void set_idPlanoContaEstorno(Integer _idPlanoContaEstorno) {
		this._idPlanoContaEstorno = _idPlanoContaEstorno;
	}
	
	@Lookup(column = "id_perfil_banco", columnAlias = "bo", alias = "_idPerfilBanco")
	public Integer get_idPerfilBanco() {
		return _idPerfilBanco;
	}
	
	public void set_idPerfilBanco(Integer _idPerfilBanco) {
		this._idPerfilBanco = _idPerfilBanco;
	}

	/**
	 * Same value as the transaction key, since the where clause requires t.id_transacao =
	 * tr.id_transacao.
	 */
	@Lookup(column = "id_transacao", alias = "_idTransacao", columnAlias = "tr")
	public Integer get_idTransacao() {
		return _idTransacao;
	}

	public void set_idTransacao(Integer _idTransacao) {
		this._idTransacao = _idTransacao;
	}
	
	@Field(value = "id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}
	
	@Lookup(column = "id_bordero_boleto", alias = "idBorderoBoleto", columnAlias = "bb")
	public Integer getIdBorderoBoleto() {
		return idBorderoBoleto;
	}

	public void setIdBorderoBoleto(Integer idBorderoBoleto) {
		this.idBorderoBoleto = idBorderoBoleto;
	}

	/**
	 * The raw tex.status that _statusExtorno turns into a label; null when there is no reversal.
	 */
	@Lookup(column = "status", columnAlias = "tex", alias = "_statusTransacaoExtorno")
	public String get_statusTransacaoExtorno() {
		return _statusTransacaoExtorno;
	}
	
	public void set_statusTransacaoExtorno(String _statusTransacaoExtorno) {
		this._statusTransacaoExtorno = _statusTransacaoExtorno;
	}
	
	/**
	 * Status of the bordero link bb, not of the receipt, which the default query already limits to
	 * 'ATIVO'.
	 */
	@Lookup(column = "status", columnAlias = "bb", alias = "_status")
	public String get_status() {
		return _status;
	}
	
	public void set_status(String _status) {
		this._status = _status;
	}
}
