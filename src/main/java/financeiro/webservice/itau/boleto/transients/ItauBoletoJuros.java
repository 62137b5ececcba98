/*
 * Describes interest on a boleto: type code, start date, fixed value and percentage.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

/**
 * Juros: tipo 1 = valor por dia, 5 = isento.
 */
public class ItauBoletoJuros implements Serializable {

	/**
	 * Boxed, so an unset type is null and distinct from any code listed above.
	 */
	private Integer tipo_juros;
	private String data_juros;
	/**
	 * Value and percentage are separate text fields. Which one is meaningful depends on the type
	 * code, and this bean does not check that.
	 */
	private String valor_juros;
	private String percentual_juros;

	public Integer getTipo_juros() {
		return tipo_juros;
	}

	public void setTipo_juros(Integer tipo_juros) {
		this.tipo_juros = tipo_juros;
	}

	public String getData_juros() {
		return data_juros;
	}

	public void setData_juros(String data_juros) {
		this.data_juros = data_juros;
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
}
