/*
 * One class covers two error shapes: the problem form with type, title, status, detail and
 * violacoes, and the plain message with api. A caller tells them apart by which fields are set.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;
import java.util.List;

/**
 * Erro da API Pix: o problema (title, status, detail) com as violações, ou a mensagem do gateway.
 */
public class SicrediPixErrorResponse implements Serializable {

	private String type;
	private String title;
	/**
	 * Integer rather than int, so an absent status stays null. In the problem form it carries the
	 * HTTP status code, for example 400.
	 */
	private Integer status;
	private String detail;
	/**
	 * A list of ViolacaoPixErrorResponse. setViolacoes stores the given list itself, not a copy.
	 */
	private List<ViolacaoPixErrorResponse> violacoes;
	private String message;
	private String api;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<ViolacaoPixErrorResponse> getViolacoes() {
		return violacoes;
	}

	public void setViolacoes(List<ViolacaoPixErrorResponse> violacoes) {
		this.violacoes = violacoes;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}
}
