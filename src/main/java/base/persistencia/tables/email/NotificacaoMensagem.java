/*
 * Maps a log row for an e-mail notice: who received it, which ContaEmail it went through, what was
 * sent, the record that caused it, and the outcome. Title, body and footer are stored on the row
 * itself, so the row keeps the text as it was sent.
 */
package base.persistencia.tables.email;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An e-mail notice sent to a destinatário (tipoDestinatario PERFIL: a perfil) about a record
 * (tipoReferencia, idReferencia): its text as sent, status ENVIO_REALIZADO or ERRO with resposta.
 */
@Table(value = "tb_notificacao_mensagem", generator = "gen_tb_notificacao_mensagem")
public class NotificacaoMensagem extends Base {

	private Integer idNotificacaoMensagem;
	/**
	 * Only meaningful together with tipoDestinatario, which says what kind of record this id
	 * points at.
	 */
	private Integer idDestinatario;
	/**
	 * Holds a NotificacaoMensagemTipoDestinatario name such as PERFIL, stored as text and declared
	 * EXACT.
	 */
	private String tipoDestinatario;
	/**
	 * The address actually used, stored with the row instead of being read again from the
	 * destinatario.
	 */
	private String email;
	/**
	 * The ContaEmail the notice went out through, referenced by its primary key.
	 */
	private Integer idContaEmail;
	private String titulo;
	private String mensagem;
	private String rodape;
	/**
	 * idReferencia and tipoReferencia name the record together. An id on its own is ambiguous
	 * across tables.
	 */
	private Integer idReferencia;
	private String tipoReferencia;
	/**
	 * Either ENVIO_REALIZADO or ERRO. On ERRO, read resposta for the reply.
	 */
	private String status;
	private String resposta;
	/**
	 * A java.sql.Timestamp, so it keeps the time of day, unlike the java.sql.Date that history
	 * records use.
	 */
	private Timestamp dataEnvio;

	@Field(value = "id_notificacao_mensagem", isPrimaryKey = true)
	public Integer getIdNotificacaoMensagem() {
		return idNotificacaoMensagem;
	}

	public void setIdNotificacaoMensagem(Integer idNotificacaoMensagem) {
		this.idNotificacaoMensagem = idNotificacaoMensagem;
	}

	@Field("id_destinatario")
	public Integer getIdDestinatario() {
		return idDestinatario;
	}

	public void setIdDestinatario(Integer idDestinatario) {
		this.idDestinatario = idDestinatario;
	}

	@Field(value = "tipo_destinatario", matchMode = MatchMode.EXACT)
	public String getTipoDestinatario() {
		return tipoDestinatario;
	}

	public void setTipoDestinatario(String tipoDestinatario) {
		this.tipoDestinatario = tipoDestinatario;
	}

	@Field("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Field("id_conta_email")
	public Integer getIdContaEmail() {
		return idContaEmail;
	}

	public void setIdContaEmail(Integer idContaEmail) {
		this.idContaEmail = idContaEmail;
	}

	@Field("titulo")
	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	@Field("mensagem")
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	@Field("rodape")
	public String getRodape() {
		return rodape;
	}

	public void setRodape(String rodape) {
		this.rodape = rodape;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field(value = "tipo_referencia", matchMode = MatchMode.EXACT)
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("resposta")
	public String getResposta() {
		return resposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}

	@Field("data_envio")
	public Timestamp getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Timestamp dataEnvio) {
		this.dataEnvio = dataEnvio;
	}
}
