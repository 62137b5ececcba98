/*
 * Holds one row of tb_notificacao_sistema, with each column named on its getter's @Field, plus a
 * list of NotificacaoUsuario links kept beside the row. A concrete NotificacaoBuilder creates and
 * fills it, driven by GeradorNotificacacao. Each NotificacaoUsuario row points back to it through
 * id_notificacao, the key held here.
 */
package base.persistencia.tables.notificacao;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A notice shown to users (isParaTodos = 1) or to the users of notificacoesUsuarios. frame names the
 * screen that opens it; parameters are "name#value;" pairs handed to that screen.
 */
@Table(value = "tb_notificacao_sistema", generator = "gen_tb_notificacao_sistema")
public class NotificacaoSistema extends Base implements INotificacaoSistema {

	// The links to the notified users, saved with the notice; not a column.
	private ArrayList<NotificacaoUsuario> notificacoesUsuarios = new ArrayList<NotificacaoUsuario>(0);

	private Integer idNotificacao;
	private String descricao;
	private Integer isParaTodos;
	private String frame;
	private String tipo;
	private String referencia;
	private Integer idReferencia;
	/**
	 * Example with two pairs: "a#1;b#2;". Each pair ends with ';' and '#' splits the name from the
	 * value.
	 */
	private String parameters;
	private Integer mostrarNoQuadroAvisos;
	private Date dataValidade;

	/**
	 * Primary key, drawn from the gen_tb_notificacao_sistema generator named on the table.
	 * NotificacaoUsuario rows refer to it as their id_notificacao.
	 */
	@Field(value = "id_notificacao", isPrimaryKey = true)
	public Integer getIdNotificacao() {
		return idNotificacao;
	}

	public void setIdNotificacao(Integer idNotificacao) {
		this.idNotificacao = idNotificacao;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("is_para_todos")
	public Integer getIsParaTodos() {
		return isParaTodos;
	}

	public void setIsParaTodos(Integer isParaTodos) {
		this.isParaTodos = isParaTodos;
	}

	@Field("frame")
	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	/**
	 * Marked MatchMode.EXACT, unlike the other columns of this table. NotificacaoUsuario reads
	 * this same column as its _tipo lookup.
	 */
	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field("referencia")
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field("parameters")
	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	@Field("mostrar_no_quadro_avisos")
	public Integer getMostrarNoQuadroAvisos() {
		return mostrarNoQuadroAvisos;
	}

	public void setMostrarNoQuadroAvisos(Integer mostrarNoQuadroAvisos) {
		this.mostrarNoQuadroAvisos = mostrarNoQuadroAvisos;
	}

	@Field("data_validade")
	public Date getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

	/**
	 * Returns the live list, so links the caller adds go straight into this notice. The list
	 * starts empty, never null, until the setter replaces it.
	 */
	public ArrayList<NotificacaoUsuario> getNotificacoesUsuarios() {
		return notificacoesUsuarios;
	}

	/**
	 * Replaces the list outright. Passing null makes getNotificacoesUsuarios return null.
	 */
	public void setNotificacoesUsuarios(ArrayList<NotificacaoUsuario> notificacoesUsuarios) {
		this.notificacoesUsuarios = notificacoesUsuarios;
	}
}
