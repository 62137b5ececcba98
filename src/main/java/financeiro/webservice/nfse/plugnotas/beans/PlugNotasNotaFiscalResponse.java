package financeiro.webservice.nfse.plugnotas.beans;

import java.util.List;

/**
 * Resposta do envio de notas (POST /nfse): os documentos aceitos e o protocolo, ou o erro (a nota já existente em error.data.current, os campos inválidos em error.data.fields).
 */
public class PlugNotasNotaFiscalResponse {

	private List<PlugNotasNotaFiscalResponseDocument> documents;
	private String message;
	private String protocol;
	private PlugNotasResponse error;

	public List<PlugNotasNotaFiscalResponseDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(List<PlugNotasNotaFiscalResponseDocument> documents) {
		this.documents = documents;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public PlugNotasResponse getError() {
		return error;
	}

	public void setError(PlugNotasResponse error) {
		this.error = error;
	}
}
