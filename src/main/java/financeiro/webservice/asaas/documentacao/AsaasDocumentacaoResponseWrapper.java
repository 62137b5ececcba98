/*
 * Wraps a list of AsaasDocumentacaoResponse under data; the list starts empty, so getData is
 * non-null unless setData is passed null.
 */
package financeiro.webservice.asaas.documentacao;

import java.util.ArrayList;
import java.util.List;

public class AsaasDocumentacaoResponseWrapper {
	
	private List<AsaasDocumentacaoResponse> data = new ArrayList<>();

	public List<AsaasDocumentacaoResponse> getData() {
		return data;
	}

	public void setData(List<AsaasDocumentacaoResponse> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "AsaasDocumentacaoResponseWrapper [data=" + data + "]";
	}
	

}
