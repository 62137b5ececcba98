package financeiro.webservice.nfse.plugnotas.beans;

/**
 * Dados de uma resposta: o id criado, ou no erro o arquivo recusado, a nota já existente (current) e os campos inválidos.
 */
public class PlugNotasData {

	private String id;
	private Object arquivo;
	private PlugNotasNotaFiscalResumo current;
	private Object fields;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getArquivo() {
		return arquivo;
	}

	public void setArquivo(Object arquivo) {
		this.arquivo = arquivo;
	}

	public PlugNotasNotaFiscalResumo getCurrent() {
		return current;
	}

	public void setCurrent(PlugNotasNotaFiscalResumo current) {
		this.current = current;
	}

	public Object getFields() {
		return fields;
	}

	public void setFields(Object fields) {
		this.fields = fields;
	}
}
