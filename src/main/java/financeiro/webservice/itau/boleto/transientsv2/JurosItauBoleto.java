/*
 * Holds the interest settings of an Itaú boleto as plain text values, set and read through getters
 * and setters with no checks or conversion.
 */
package financeiro.webservice.itau.boleto.transientsv2;

/**
 * Juros: código 93 = valor por dia, 90 = percentual mensal.
 */
public class JurosItauBoleto {

	/**
	 * Nothing here ties this code to valor_juros or percentual_juros, so both can be set at once
	 * and neither is cleared when the code changes.
	 */
	private String codigo_tipo_juros;
	private String valor_juros;
	private String percentual_juros;
	private String data_juros;

	public String getCodigo_tipo_juros() {
		return codigo_tipo_juros;
	}

	public void setCodigo_tipo_juros(String codigo_tipo_juros) {
		this.codigo_tipo_juros = codigo_tipo_juros;
	}

	public String getValor_juros() {
		return valor_juros;
	}

	public void setValor_juros(String valor_juros) {
		this.valor_juros = valor_juros;
	}

	public String getPercentual_juros() {
		return percentual_juros;
	}

	public void setPercentual_juros(String percentual_juros) {
		this.percentual_juros = percentual_juros;
	}

	public String getData_juros() {
		return data_juros;
	}

	public void setData_juros(String data_juros) {
		this.data_juros = data_juros;
	}
}
