/*
 * Holds one uploaded file's id and status as plain strings. AsaasAnexoDocumentoResponse extends it
 * without adding fields.
 */
package financeiro.webservice.asaas.documentacao;

import java.io.Serializable;

/**
 * Arquivo já enviado de um documento exigido.
 */
public class AsaasDocumentacaoAnexoResponse implements Serializable {

	private String id;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
