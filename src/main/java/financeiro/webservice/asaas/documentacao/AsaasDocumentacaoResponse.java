/*
 * Holds one required document: its texts, the reasons it was rejected, and the files uploaded for
 * it, typed as AsaasDocumentacaoAnexoResponse. Both lists start empty, so a document without
 * reasons or files iterates as empty rather than null.
 */
package financeiro.webservice.asaas.documentacao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Documento exigido pelo ASAAS para aprovar a conta, com os arquivos enviados e os motivos de rejeição.
 */
public class AsaasDocumentacaoResponse implements Serializable {

	private String id;
	private String status;
	private String type;
	private String title;
	private String description;
	/**
	 * setRejectReasons and setDocuments can still replace either list with null. Both getters
	 * return the live lists, so caller changes alter this object.
	 */
	private List<String> rejectReasons = new ArrayList<>();
	private List<AsaasDocumentacaoAnexoResponse> documents = new ArrayList<>();

	@Override
	public String toString() {
		// documents is printed through each element's own toString. AsaasDocumentacaoAnexoResponse
		// has no override, so entries appear as class name and hash code, not ids. Title,
		// description and reject reasons are left out.
		return "AsaasDocumentacaoResponse [id=" + id + ", status=" + status + ", type=" + type + ", documents=" + documents + "]";
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getRejectReasons() {
		return rejectReasons;
	}

	public void setRejectReasons(List<String> rejectReasons) {
		this.rejectReasons = rejectReasons;
	}

	public List<AsaasDocumentacaoAnexoResponse> getDocuments() {
		return documents;
	}

	public void setDocuments(List<AsaasDocumentacaoAnexoResponse> documents) {
		this.documents = documents;
	}
}
