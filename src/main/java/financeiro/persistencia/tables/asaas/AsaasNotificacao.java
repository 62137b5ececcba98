/*
 * Maps tb_asaas_notificacao: each row pairs an idCliente with one evento and holds a schedule
 * offset, six channel flags for the payer and the IES, a status, a serverName and the atualizado
 * mark. The static events list and getDescricaoEvento use the same event codes: the list names
 * what can be set, and getDescricaoEvento turns a code into its Portuguese label. Keys come from
 * gen_tb_asaas_notificacao, and id_org is left out of the mapping.
 */
package financeiro.persistencia.tables.asaas;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * How one Asaas charge event is notified to the payers and to the institution (IES) of a client;
 * atualizado marks rows changed since the server named by serverName last sent them to Asaas.
 */
@Table(value = "tb_asaas_notificacao", generator = "gen_tb_asaas_notificacao", excludeFields = "id_org")
@QueryDefault(alias = "an", from = " tb_asaas_notificacao an ", where = " 1=1 ")
public class AsaasNotificacao extends Base implements Serializable {
	/**
	 * The Asaas charge events a client's notifications are set for; the two _NO_OFFSET ones are
	 * the warnings sent on the due date itself (offset 0).
	 */
	public static final String[] events = { "PAYMENT_CREATED", "PAYMENT_UPDATED", "PAYMENT_RECEIVED", "SEND_LINHA_DIGITAVEL",
			"PAYMENT_DUEDATE_WARNING", "PAYMENT_DUEDATE_WARNING_NO_OFFSET", "PAYMENT_OVERDUE", "PAYMENT_OVERDUE_NO_OFFSET" };

	/**
	 * Never returns null: a null input gives an empty string, each of the eight codes in events
	 * gives its label, and any other string comes back unchanged. For example,
	 * "PAYMENT_DUEDATE_WARNING" gives "Aviso de vencimento (dias antes)" and "PAYMENT_REFUNDED"
	 * gives "PAYMENT_REFUNDED".
	 */
	public static String getDescricaoEvento(String evento) {
		// This check must come before the switch, since a switch on a null String throws
		// NullPointerException.
		if (evento == null) {
			return "";
		}
		// Matching is exact and case-sensitive, so "payment_created" falls to the default branch
		// and is returned as is.
		switch (evento) {
		case "PAYMENT_CREATED":
			return "Cobrança gerada";
		case "PAYMENT_UPDATED":
			return "Alteração no vencimento ou valor da cobrança";
		case "PAYMENT_RECEIVED":
			return "Cobrança paga";
		case "SEND_LINHA_DIGITAVEL":
			return "Envio da linha digitável";
		case "PAYMENT_DUEDATE_WARNING":
			return "Aviso de vencimento (dias antes)";
		case "PAYMENT_DUEDATE_WARNING_NO_OFFSET":
			return "Aviso de vencimento (no dia)";
		case "PAYMENT_OVERDUE":
			return "Cobrança vencida (dias depois)";
		case "PAYMENT_OVERDUE_NO_OFFSET":
			return "Cobrança vencida (no dia)";
		default:
			return evento;
		}
	}

	private Integer idAsaasNotificacao;
	private Integer idCliente;
	private String evento;
	/**
	 * A boxed Integer, so it can be null as well as any stored number; the labels of
	 * PAYMENT_DUEDATE_WARNING and PAYMENT_OVERDUE speak of days before and after the due date.
	 */
	private Integer scheduleOffset;
	/**
	 * The six notification flags are Integer, not boolean, so each holds whatever number its
	 * column stores and can be null; nothing in this class turns them into true or false.
	 */
	private Integer notificarPagadorPorEmail;
	private Integer notificarPagadorPorSms;
	private Integer notificarPagadorPorLigacaoTelefonica;
	private Integer notificarPagadorPorWhatsapp;
	private Integer notificarIesPorEmail;
	private Integer notificarIesPorSms;
	private String status;
	private String serverName;
	private Integer atualizado;

	@Field(value = "id_asaas_notificacao", isPrimaryKey = true)
	public Integer getIdAsaasNotificacao() {
		return idAsaasNotificacao;
	}

	public void setIdAsaasNotificacao(Integer idAsaasNotificacao) {
		this.idAsaasNotificacao = idAsaasNotificacao;
	}

	@Field("id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}

	@Field(value = "evento", matchMode = MatchMode.EXACT)
	public String getEvento() {
		return evento;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	@Field("schedule_offset")
	public Integer getScheduleOffset() {
		return scheduleOffset;
	}

	public void setScheduleOffset(Integer scheduleOffset) {
		this.scheduleOffset = scheduleOffset;
	}

	@Field("notificar_pagador_por_email")
	public Integer getNotificarPagadorPorEmail() {
		return notificarPagadorPorEmail;
	}

	public void setNotificarPagadorPorEmail(Integer notificarPagadorPorEmail) {
		this.notificarPagadorPorEmail = notificarPagadorPorEmail;
	}

	@Field("notificar_pagador_por_sms")
	public Integer getNotificarPagadorPorSms() {
		return notificarPagadorPorSms;
	}

	public void setNotificarPagadorPorSms(Integer notificarPagadorPorSms) {
		this.notificarPagadorPorSms = notificarPagadorPorSms;
	}

	@Field("notificar_pagador_por_ligacao_telefonica")
	public Integer getNotificarPagadorPorLigacaoTelefonica() {
		return notificarPagadorPorLigacaoTelefonica;
	}

	public void setNotificarPagadorPorLigacaoTelefonica(Integer notificarPagadorPorLigacaoTelefonica) {
		this.notificarPagadorPorLigacaoTelefonica = notificarPagadorPorLigacaoTelefonica;
	}

	@Field("notificar_pagador_por_whatsapp")
	public Integer getNotificarPagadorPorWhatsapp() {
		return notificarPagadorPorWhatsapp;
	}

	public void setNotificarPagadorPorWhatsapp(Integer notificarPagadorPorWhatsapp) {
		this.notificarPagadorPorWhatsapp = notificarPagadorPorWhatsapp;
	}

	@Field("notificar_ies_por_email")
	public Integer getNotificarIesPorEmail() {
		return notificarIesPorEmail;
	}

	public void setNotificarIesPorEmail(Integer notificarIesPorEmail) {
		this.notificarIesPorEmail = notificarIesPorEmail;
	}

	@Field("notificar_ies_por_sms")
	public Integer getNotificarIesPorSms() {
		return notificarIesPorSms;
	}

	public void setNotificarIesPorSms(Integer notificarIesPorSms) {
		this.notificarIesPorSms = notificarIesPorSms;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * evento, status and server_name are the three fields marked MatchMode.EXACT; the others use
	 * the default match.
	 */
	@Field(value = "server_name", matchMode = MatchMode.EXACT)
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * atualizado has no default, so a new instance holds null until it is set.
	 */
	@Field("atualizado")
	public Integer getAtualizado() {
		return atualizado;
	}

	public void setAtualizado(Integer atualizado) {
		this.atualizado = atualizado;
	}
}
