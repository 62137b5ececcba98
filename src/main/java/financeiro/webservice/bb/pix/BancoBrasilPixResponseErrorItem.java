/*
 * Plain serializable bean for one item of an error answer, with four text properties: an
 * occurrence, a code, a version and a message. There is no logic: each getter returns what its
 * setter stored, or null.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;

public class BancoBrasilPixResponseErrorItem implements Serializable {

	private String ocorrencia;
	private String codigo;
	private String versao;
	private String mensagem;

	public String getOcorrencia() {
		return ocorrencia;
	}

	public void setOcorrencia(String ocorrencia) {
		this.ocorrencia = ocorrencia;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
