/*
 * Maps one row of tb_bordero_boleto, the link between a bordero and a boleto, to a bean that also
 * carries values read from tables joined in its default query. Getters marked @Field are this
 * table's own columns: the key, idBordero, idBoleto, idTransacaoExtorno and status. Getters marked
 * @Lookup take their values from the joined bordero, receiving method, agency account, boleto,
 * transaction, payer profile and reversal transaction. _valorExtorno is the one lookup that is a
 * computed SQL expression rather than a plain column.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query reaches the transaction through tb_boleto_transacao with inner joins, so a
 * link row is repeated once per transaction tied to its boleto and is dropped if any joined row is
 * missing. Only tex is a left join, so links with no reversal transaction still appear, with null
 * tex values. The where clause repeats the bo join condition.
 */
@Table(value = "tb_bordero_boleto", generator = "gen_tb_bordero_boleto", excludeFields = "")
@QueryDefault(
	alias 	= "bb"
	,from 	= "tb_bordero_boleto bb "
			+ "inner join tb_bordero bo on bo.id_bordero = bb.id_bordero "		
			+ "inner join tb_metodo_recebimento mr on mr.id_metodo_recebimento = bo.id_metodo_recebimento "
			+ "inner join tb_agencia_conta ac on ac.id_agencia_conta = mr.id_agencia_conta " 
			+ "inner join tb_boleto b on b.id_boleto = bb.id_boleto "
			+ "inner join tb_boleto_transacao bt on bt.id_boleto = b.id_boleto "
			+ "inner join tb_transacao t on t.id_transacao = bt.id_transacao "
			+ "inner join tb_perfil pf on t.id_pagador = pf.id_perfil "
			+ "left join tb_transacao tex on tex.id_transacao = bb.id_transacao_extorno "
	,where 	= " bb.id_bordero = bo.id_bordero "
			
)
public class BorderoBoleto extends Base implements Serializable {
	private Integer idBorderoBoleto;
	private Integer idBordero;
	private Integer idBoleto;
	
	/**
	 * DESCONTADO_BANCO is also written as a literal inside the _valorExtorno expression, so
	 * changing its text means changing both places.
	 */
	public static String ATIVO = "ATIVO";
	public static String DESCONTADO_BANCO = "DESCONTADO_BANCO";
	
	private String status;
	
	/**
	 * Own column of this table and the key the default query left-joins tex on, so it decides
	 * which transaction feeds the reversal lookups.
	 */
	private Integer idTransacaoExtorno;
	private String _situacaoTransacaoExtorno;
	
	private Double _valorExtorno;
	
	private Integer _idTransacao; 
	private Date _dataVencimento;
	private Double _valorOriginal;
	private Double _valor;
	private String _situacao;
	private String _statusTransacao;
	private String _nossoNumero;
	
	private Integer _idMetodoRecebimento;
	private String _metodoRecebimento;
	
	private Integer _idAgenciaConta;
	private String _agenciaConta;
	
	/**
	 * Profile of the payer, reached through t.id_pagador rather than through the boleto.
	 */
	private Integer _idPerfil;
	private String _nome;
	private String _cpf;
	
	@Field(value = "id_bordero_boleto", isPrimaryKey = true)
	public Integer getIdBorderoBoleto() {
		return idBorderoBoleto;
	}
	
	public void setIdBorderoBoleto(Integer idBorderoBoleto) {
		this.idBorderoBoleto = idBorderoBoleto;
	}

	@Field(value = "id_bordero")
	public Integer getIdBordero() {
		return idBordero;
	}

	public void setIdBordero(Integer idBordero) {
		this.idBordero = idBordero;
	}

	@Field(value = "id_boleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}
	
	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}
	
	@Lookup(columnAlias = "t", column = "id_transacao", alias = "_idTransacao")
	public Integer get_idTransacao() {
		return _idTransacao;
	}
	
	public void set_idTransacao(Integer _idTransacao) {
		this._idTransacao = _idTransacao;
	}
	
	@Lookup(columnAlias = "t", column = "data_vencimento", alias = "_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}

	@Lookup(columnAlias = "t", column = "valor_original", alias = "_valorOriginal")
	public Double get_valorOriginal() {
		return _valorOriginal;
	}
	
	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	
	@Lookup(columnAlias = "t", column = "valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}
	
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}
	
	@Lookup(columnAlias = "t", column = "situacao", alias = "_situacao")
	public String get_situacao() {
		return _situacao;
	}
	
	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}
	
	/**
	 * Maps t.status, which is separate from _situacao (t.situacao) and from this table's own
	 * status column.
	 */
	@Lookup(columnAlias = "t", column = "status", alias = "_statusTransacao")
	public String get_statusTransacao() {
		return _statusTransacao;
	}
	
	public void set_statusTransacao(String _statusTransacao) {
		this._statusTransacao = _statusTransacao;
	}
	
	@Lookup(columnAlias = "b", column = "nosso_numero", alias = "_nossoNumero")
	public String get_nossoNumero() {
		return _nossoNumero;
	}
	
	public void set_nossoNumero(String _nossoNumero) {
		this._nossoNumero = _nossoNumero;
	}
	
	@Lookup(columnAlias = "mr", column = "id_metodo_recebimento", alias = "_idMetodoRecebimento")
	public Integer get_idMetodoRecebimento() {
		return _idMetodoRecebimento;
	}
	
	public void set_idMetodoRecebimento(Integer _idMetodoRecebimento) {
		this._idMetodoRecebimento = _idMetodoRecebimento;
	}
	
	@Lookup(columnAlias = "mr", column = "nome", alias = "_metodoRecebimento")
	public String get_metodoRecebimento() {
		return _metodoRecebimento;
	}
	
	public void set_metodoRecebimento(String _metodoRecebimento) {
		this._metodoRecebimento = _metodoRecebimento;
	}
	
	@Lookup(columnAlias = "ac", column = "id_agencia_conta", alias = "_idAgenciaConta")
	public Integer get_idAgenciaConta() {
		return _idAgenciaConta;
	}
	
	public void set_idAgenciaConta(Integer _idAgenciaConta) {
		this._idAgenciaConta = _idAgenciaConta;
	}
	
	@Lookup(columnAlias = "ac", column = "nome", alias = "_agenciaConta")
	public String get_agenciaConta() {
		return _agenciaConta;
	}
	
	public void set_agenciaConta(String _agenciaConta) {
		this._agenciaConta = _agenciaConta;
	}
	
	@Lookup(columnAlias = "pf", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}
	
	public void set_idPerfil(Integer _idPerfil) {
		this._idPerfil = _idPerfil;
	}
	
	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}
	
	public void set_nome(String _nome) {
		this._nome = _nome;
	}
	
	@Lookup(columnAlias = "pf", column = "cpf", alias = "_cpf")
	public String get_cpf() {
		return _cpf;
	}
	
	public void set_cpf(String _cpf) {
		this._cpf = _cpf;
	}

	@Field(value = "id_transacao_extorno")
	public Integer getIdTransacaoExtorno() {
		return idTransacaoExtorno;
	}

	public void setIdTransacaoExtorno(Integer idTransacaoExtorno) {
		this.idTransacaoExtorno = idTransacaoExtorno;
	}
	
	/**
	 * Null when idTransacaoExtorno is null or matches no transaction, because tex is a left join.
	 */
	@Lookup(columnAlias = "tex", column = "situacao", alias = "_situacaoTransacaoExtorno")
	public String get_situacaoTransacaoExtorno() {
		return _situacaoTransacaoExtorno;
	}
	
	public void set_situacaoTransacaoExtorno(String _situacaoTransacaoExtorno) {
		this._situacaoTransacaoExtorno = _situacaoTransacaoExtorno;
	}
	
	/**
	 * Own status column of the link, compared with 'DESCONTADO_BANCO' inside the _valorExtorno
	 * expression.
	 */
	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * The expression is split so that columnAlias, a dot and column read as if(tex.id_transacao is
	 * not null, tex.valor, if(bb.status = 'DESCONTADO_BANCO', t.valor, 0)). With a reversal of
	 * 150.0 it yields 150.0; with no reversal and status DESCONTADO_BANCO it yields t.valor; with
	 * no reversal and status ATIVO it yields 0.
	 */
	@Lookup(columnAlias = "if(tex", column = "id_transacao is not null, tex.valor, if(bb.status = 'DESCONTADO_BANCO', t.valor, 0))", alias = "_valorExtorno")
	public Double get_valorExtorno() {
		return _valorExtorno;
	}

	public void set_valorExtorno(Double _valorExtorno) {
		this._valorExtorno = _valorExtorno;
	}
}
