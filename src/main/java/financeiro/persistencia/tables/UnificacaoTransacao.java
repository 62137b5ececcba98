/*
 * Maps a record of a transaction unification. The record holds the id of the unified transaction,
 * the date, a status and the user who performed it. The default query inner-joins tb_usuario on
 * that user, so only records whose user exists are returned. That join also supplies the user's
 * name through a lookup.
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
 * The where clause restates the join condition, so it narrows nothing beyond the inner join.
 */
@Table(value = "tb_unificacao_transacao", generator = "gen_tb_unificacao_transacao", excludeFields = "")
@QueryDefault(
		alias = "ut", 
		from = 	" tb_unificacao_transacao ut inner join tb_usuario u on u.id_usuario = ut.id_usuario_unificacao ",
		where = " u.id_usuario = ut.id_usuario_unificacao "
)
public class UnificacaoTransacao extends Base implements Serializable{

	private Integer idUnificacaoTransacao;
	private Integer idTransacaoUnificada;
	/**
	 * Unlike the Timestamp used in Transferencia, this is a java.sql.Date, so the property is
	 * typed as a date.
	 */
	private Date dataUnificacao;
	/**
	 * ATIVO and CANCELADO are the status values the class names, but setStatus does not check
	 * against them.
	 */
	public static String ATIVO = "ATIVO";
	public static String CANCELADO = "CANCELADO"; 
	private String status;
	private Integer idUsuarioUnificacao;
	private String _usuarioUnificacao;
	
	@Field(value="id_unificacao_transacao", isPrimaryKey=true)
	public Integer getIdUnificacaoTransacao() {
		return idUnificacaoTransacao;
	}
	public void setIdUnificacaoTransacao(Integer idUnificacaoTransacao) {
		this.idUnificacaoTransacao = idUnificacaoTransacao;
	}
	
	@Field("data_unificacao")
	public Date getDataUnificacao() {
		return dataUnificacao;
	}
	public void setDataUnificacao(Date dataUnificacao) {
		this.dataUnificacao = dataUnificacao;
	}
	
	@Field("id_usuario_unificacao")
	public Integer getIdUsuarioUnificacao() {
		return idUsuarioUnificacao;
	}
	public void setIdUsuarioUnificacao(Integer idUsuarioUnificacao) {
		this.idUsuarioUnificacao = idUsuarioUnificacao;
	}
	
	/**
	 * The name is read from tb_usuario through alias u, using id_usuario_unificacao.
	 */
	@Lookup(columnAlias="u", column="nome", alias="_usuarioUnificacao")
	public String get_usuarioUnificacao() {
		return _usuarioUnificacao;
	}
	public void set_usuarioUnificacao(String _usuarioUnificacao) {
		this._usuarioUnificacao = _usuarioUnificacao;
	}
	@Field()
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * This holds the id of the transaction that was unified. This class declares no join or lookup
	 * for it.
	 */
	@Field("id_transacao_unificada")
	public Integer getIdTransacaoUnificada() {
		return idTransacaoUnificada;
	}
	public void setIdTransacaoUnificada(Integer idTransacaoUnificada) {
		this.idTransacaoUnificada = idTransacaoUnificada;
	}
	
	
}
