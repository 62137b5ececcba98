package financeiro.webservice.nfse.plugnotas.beans;

/**
 * Uma nota aceita: o id no PlugNotas e o idIntegracao enviado.
 */
public class PlugNotasNotaFiscalResponseDocument {

	private String id;
	private String idIntegracao;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdIntegracao() {
		return idIntegracao;
	}

	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}
}
