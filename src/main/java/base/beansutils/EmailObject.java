/*
 * A plain carrier with no behaviour of its own. Each field is read and written through a getter
 * and setter pair that stores and returns the value as given, with no check or copy, so whoever
 * fills the object decides what is valid.
 */
package base.beansutils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import base.mail.Mailable;

/**
 * One e-mail to one recipient: its text, attachments, the account it goes out from, and after
 * sending its status ("AGUARDANDO", "ENVIO_REALIZADO", "ERRO"), the server's reply and the date.
 * For boletos it also carries the report class and the parameters that render the attachment.
 */
public class EmailObject {

	private Mailable mailable;
	private Integer idPerfil;
	private String toEmail;
	private String toNome;
	private Integer idContaEmail;
	private String fromEmail;
	private String titulo;
	private String mensagem;
	private String rodape;
	/**
	 * Starts as an empty list, so a new object answers getAnexos with a list to add to rather than
	 * null; only setAnexos can replace it, and it can replace it with null.
	 */
	private ArrayList<EmailAnexo> anexos = new ArrayList<EmailAnexo>(0);
	/**
	 * Null until set. Unlike anexos it has no empty default, so readers must handle null.
	 */
	private Map<String, Object> parametros;
	private String reportBoletos;
	/**
	 * Free text: setStatus accepts any string, so only the callers keep it to the three status
	 * values named above.
	 */
	private String status;
	private String resposta;
	private Date dataEnvio;

	public Mailable getMailable() {
		return mailable;
	}

	public void setMailable(Mailable mailable) {
		this.mailable = mailable;
	}

	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public String getToNome() {
		return toNome;
	}

	public void setToNome(String toNome) {
		this.toNome = toNome;
	}

	public Integer getIdContaEmail() {
		return idContaEmail;
	}

	public void setIdContaEmail(Integer idContaEmail) {
		this.idContaEmail = idContaEmail;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getRodape() {
		return rodape;
	}

	public void setRodape(String rodape) {
		this.rodape = rodape;
	}

	/**
	 * Returns the list itself, not a copy: attachments added to it belong to this e-mail, and a
	 * list handed to setAnexos stays shared with whoever passed it.
	 */
	public ArrayList<EmailAnexo> getAnexos() {
		return anexos;
	}

	public void setAnexos(ArrayList<EmailAnexo> anexos) {
		this.anexos = anexos;
	}

	public Map<String, Object> getParametros() {
		return parametros;
	}

	public void setParametros(Map<String, Object> parametros) {
		this.parametros = parametros;
	}

	public String getReportBoletos() {
		return reportBoletos;
	}

	public void setReportBoletos(String reportBoletos) {
		this.reportBoletos = reportBoletos;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResposta() {
		return resposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}
}
