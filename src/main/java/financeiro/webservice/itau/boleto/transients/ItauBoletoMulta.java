/*
 * Describes the fine on a boleto: type code, date and percentage.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

/**
 * Multa: tipo 2 = percentual, 3 = isento.
 */
public class ItauBoletoMulta implements Serializable {

	private Integer tipo_multa;
	private String data_multa;
	/**
	 * Only a percentage field exists here; there is no fixed-value counterpart as in the interest
	 * bean.
	 */
	private String percentual_multa;

	public Integer getTipo_multa() {
		return tipo_multa;
	}

	public void setTipo_multa(Integer tipo_multa) {
		this.tipo_multa = tipo_multa;
	}

	public String getData_multa() {
		return data_multa;
	}

	public void setData_multa(String data_multa) {
		this.data_multa = data_multa;
	}

	public String getPercentual_multa() {
		return percentual_multa;
	}

	public void setPercentual_multa(String percentual_multa) {
		this.percentual_multa = percentual_multa;
	}
}
