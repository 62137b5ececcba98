/*
 * Holds one error entry from the billing API, with two parallel pairs of names so one class can
 * read both reply shapes. A reader has to check both code or codigo and message or mensagem,
 * because only the pair matching the reply is filled and the other stays null. versao and
 * ocorrencia are extra strings with no logic attached.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * Um erro da API de cobrança; a versão 1 usa codigo/mensagem, a versão 2 code/message.
 */
public class BancoDoBrasilBoletoErro implements Serializable {

	private String code;
	private String message;
	private String codigo;
	private String mensagem;
	private String versao;
	private String ocorrencia;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getOcorrencia() {
		return ocorrencia;
	}

	public void setOcorrencia(String ocorrencia) {
		this.ocorrencia = ocorrencia;
	}
}
