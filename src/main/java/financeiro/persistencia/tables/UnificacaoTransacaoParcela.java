/*
 * Maps one row of tb_unificacao_transacao_parcela for the swa.persistency layer. The @Field
 * getters are this table's own columns, with id_unificacao_transacao_parcela as the primary key.
 * The @Lookup getters are filled from columns of the transaction joined under alias "t". The
 * default query links each parcel row to its unification, to that unification's user and to the
 * cancelled transaction, all with inner joins, so a row lacking any of those partners is not
 * returned by it.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The where clause repeats the join condition already given for ut, so it removes no further rows.
 * The join to tb_usuario goes through the unification's id_usuario_unificacao, not through a
 * column of this table.
 */
@Table(value="tb_unificacao_transacao_parcela", generator="gen_tb_unificacao_transacao_parcela", excludeFields ="")
@QueryDefault(alias ="utp", from = " tb_unificacao_transacao_parcela utp inner join tb_unificacao_transacao ut on ut.id_unificacao_transacao = utp.id_unificacao_transacao inner join tb_usuario u on u.id_usuario = ut.id_usuario_unificacao inner join tb_transacao t on t.id_transacao = utp.id_transacao_cancelada ", where = " ut.id_unificacao_transacao = utp.id_unificacao_transacao ")
public class  UnificacaoTransacaoParcela extends Base  implements  java.io.Serializable{

private Integer idUnificacaoTransacaoParcela;
private Integer idUnificacaoTransacao;
/**
 * Id of the transaction joined as t, so every underscore field below is read from that cancelled
 * transaction.
 */
private Integer idTransacaoCancelada;
/**
 * Fields with a leading underscore are not columns of this table; they are only filled from the
 * lookups on their getters.
 */
private java.sql.Date _dataVencimento;
private Double _valorOriginal;
private Double _valor;
private String _motivo;
private String _origem;
private String _operacao;
/**
 * Held as a String even though it is read from numero_parcela.
 */
private String _parcela;

	
	/**
	 * Public no-argument constructor, so the bean can be created empty and then filled through its
	 * setters.
	 */
	public UnificacaoTransacaoParcela(){}
	
/* Properties */

 /**
*  Campo id_unificacao_transacao_parcela
*/
	
@Field(value="id_unificacao_transacao_parcela",isPrimaryKey=true)
public Integer getIdUnificacaoTransacaoParcela(){ return this.idUnificacaoTransacaoParcela; }
public void setIdUnificacaoTransacaoParcela(Integer idUnificacaoTransacaoParcela){ this.idUnificacaoTransacaoParcela = idUnificacaoTransacaoParcela; }


 /**
*  Campo id_unificacao_transacao
*/
	
@Field("id_unificacao_transacao")
public Integer getIdUnificacaoTransacao(){ return this.idUnificacaoTransacao; }
public void setIdUnificacaoTransacao(Integer idUnificacaoTransacao){ this.idUnificacaoTransacao = idUnificacaoTransacao; }


 /**
*  Campo id_transacao_cancelada
*/
	
@Field("id_transacao_cancelada")
public Integer getIdTransacaoCancelada(){ return this.idTransacaoCancelada; }
public void setIdTransacaoCancelada(Integer idTransacaoCancelada){ this.idTransacaoCancelada = idTransacaoCancelada; }
	
/**
 * Due date of the cancelled transaction, read from t.data_vencimento.
 */
@Lookup(columnAlias = "t", column = "data_vencimento", alias="_dataVencimento")
public java.sql.Date get_dataVencimento() { return _dataVencimento; }

public void set_dataVencimento(java.sql.Date _dataVencimento) { this._dataVencimento = _dataVencimento; }


/**
 * Original value and current value of the cancelled transaction come from two separate columns,
 * valor_original and valor.
 */
@Lookup(columnAlias = "t", column = "valor_original", alias="_valorOriginal")
public Double get_valorOriginal() { return _valorOriginal; }

public void set_valorOriginal(Double _valorOriginal) { this._valorOriginal = _valorOriginal; }


@Lookup(columnAlias = "t", column = "valor", alias="_valor")
public Double get_valor() { return _valor; }

public void set_valor(Double _valor) { this._valor = _valor; }


@Lookup(columnAlias = "t", column = "motivo", alias="_motivo")
public String get_motivo() { return _motivo; }

public void set_motivo(String _motivo) { this._motivo = _motivo; }


@Lookup(columnAlias = "t", column = "origem", alias="_origem")
public String get_origem() { return _origem; }

public void set_origem(String _origem) { this._origem = _origem; }


@Lookup(columnAlias = "t", column = "operacao", alias="_operacao")
public String get_operacao() { return _operacao; }

public void set_operacao(String _operacao) { this._operacao = _operacao; }


@Lookup(columnAlias = "t", column = "numero_parcela", alias="_parcela")
public String get_parcela() { return _parcela; }

public void set_parcela(String _parcela) { this._parcela = _parcela; }


}
