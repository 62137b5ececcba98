/*
 * Maps tb_notificacao_usuario, one row per notice and user. Its default query joins
 * tb_notificacao_sistema, so each row also brings back the notice's tipo as _tipo.
 */
package base.persistencia.tables.notificacao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A system notification addressed to one user, with 0/1 flags for seen and clicked.
 */
@Table(value = "tb_notificacao_usuario", generator = "gen_tb_notificacao_usuario")
@QueryDefault(alias = "nu",
		from = "tb_notificacao_usuario nu "
			+ "join tb_notificacao_sistema ns on (ns.id_notificacao = nu.id_notificacao) ",
		where = "1=1")
public class NotificacaoUsuario extends Base {

	private Integer idNotificacaoUsuario;
	/**
	 * The key of the NotificacaoSistema this row belongs to, matched against ns.id_notificacao in
	 * the default query.
	 */
	private Integer idNotificacao;
	private Integer idUsuario;
	private Integer visualizou;
	private Integer clicou;
	private String _tipo;

	@Field(value = "id_notificacao_usuario", isPrimaryKey = true)
	public Integer getIdNotificacaoUsuario() {
		return idNotificacaoUsuario;
	}

	public void setIdNotificacaoUsuario(Integer idNotificacaoUsuario) {
		this.idNotificacaoUsuario = idNotificacaoUsuario;
	}

	@Field("id_notificacao")
	public Integer getIdNotificacao() {
		return idNotificacao;
	}

	public void setIdNotificacao(Integer idNotificacao) {
		this.idNotificacao = idNotificacao;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("visualizou")
	public Integer getVisualizou() {
		return visualizou;
	}

	public void setVisualizou(Integer visualizou) {
		this.visualizou = visualizou;
	}

	@Field("clicou")
	public Integer getClicou() {
		return clicou;
	}

	public void setClicou(Integer clicou) {
		this.clicou = clicou;
	}

	/**
	 * Read from ns.tipo through the default query, not stored in this table. The join is an inner
	 * join, so a row whose id_notificacao has no notice is not returned at all.
	 */
	@Lookup(alias = "_tipo", column = "tipo", columnAlias = "ns")
	public String get_tipo() {
		return _tipo;
	}

	public void set_tipo(String _tipo) {
		this._tipo = _tipo;
	}
}
