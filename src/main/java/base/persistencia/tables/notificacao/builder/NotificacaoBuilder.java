/*
 * Base for builders that each fill one kind of NotificacaoSistema. It holds the notice and the
 * inputs the steps read, and leaves every field-setting step to the subclass.
 */
package base.persistencia.tables.notificacao.builder;

import base.persistencia.tables.notificacao.NotificacaoSistema;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Builds one kind of notice step by step; GeradorNotificacacao runs the steps.
 */
public abstract class NotificacaoBuilder {

	/**
	 * Null until createNotificacao runs, so any build step that writes to it needs that call
	 * first.
	 */
	protected NotificacaoSistema notificacao;
	/**
	 * Kept as the caller's own list, not a copy, so later changes by the caller are seen here.
	 */
	protected ArrayList<Integer> usuariosASeremNotificados;
	protected String parameters;
	protected String mensagemAdicionalDescricao;

	public NotificacaoBuilder(ArrayList<Integer> usuariosASeremNotificados, String parameters, String mensagemAdicionalDescricao) {
		this.usuariosASeremNotificados = usuariosASeremNotificados;
		this.parameters = parameters;
		this.mensagemAdicionalDescricao = mensagemAdicionalDescricao;
	}

	/**
	 * Calling it again drops the previous notice and starts a fresh, empty one.
	 */
	public void createNotificacao() {
		this.notificacao = new NotificacaoSistema();
	}

	public NotificacaoSistema getNotificacao() {
		return notificacao;
	}

	public abstract void buildDescricao();

	public abstract void buildIsParaTodos();

	public abstract void buildFrame();

	public abstract void buildTipo();

	public abstract void buildReferencia(String referencia, Integer idReferencia);

	public abstract void buildId_org(Integer idOrganizacao);

	public abstract void buildParameters();

	public abstract void buildNotificacoeUsuario(Integer idOrganizacao);

	public abstract void buildMostrarNoQuadro(Date data);
}
