/*
 * Drives a NotificacaoBuilder through a fixed sequence of steps for one organization, from
 * creating the NotificacaoSistema to attaching its users, then hands back the built notice.
 */
package base.persistencia.tables.notificacao.builder;

import base.persistencia.tables.notificacao.NotificacaoSistema;

import java.sql.Date;
import java.time.LocalDate;

/**
 * Runs the steps of a NotificacaoBuilder for one organization. The notice stays on the
 * board for DIAS_VALIDADE days.
 */
public class GeradorNotificacacao {

	private static final int DIAS_VALIDADE = 30;

	private final NotificacaoBuilder builder;
	private final Integer idOrg;

	public GeradorNotificacacao(NotificacaoBuilder builder, Integer idOrg) {
		this.builder = builder;
		this.idOrg = idOrg;
	}

	public void buildNotificacao() {
		// Must run first: it sets the builder's notificacao field, which the base constructor
		// leaves null.
		builder.createNotificacao();
		builder.buildDescricao();
		builder.buildIsParaTodos();
		builder.buildFrame();
		builder.buildTipo();
		// No reference is passed, so any referencia or idReferencia comes only from what the
		// concrete builder does with the two nulls.
		builder.buildReferencia(null, null);
		builder.buildId_org(idOrg);
		builder.buildParameters();
		// Today plus 30 days by the server clock, counted with LocalDate. A call on the 1st of a
		// 31-day month gives the 31st.
		builder.buildMostrarNoQuadro(Date.valueOf(LocalDate.now().plusDays(DIAS_VALIDADE)));
		builder.buildNotificacoeUsuario(idOrg);
	}

	/**
	 * Returns the builder's notificacao, which stays null until buildNotificacao has called
	 * createNotificacao.
	 */
	public NotificacaoSistema getNotificacao() {
		return builder.getNotificacao();
	}
}
