/*
 * Describes one discount entry: date, type code, fixed value and percentage.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

/**
 * Desconto: tipo 0 = sem desconto, 1 = valor fixo até a data.
 */
public class ItauBoletoGrupoDesconto implements Serializable {

	private String data_desconto;
	/**
	 * Boxed, so an unset type is null rather than the 0 described above.
	 */
	private Integer tipo_desconto;
	/**
	 * Value and percentage are both optional text fields. This bean does not enforce that only the
	 * one matching the type is filled.
	 */
	private String valor_desconto;
	private String percentual_desconto;

	public String getData_desconto() {
		return data_desconto;
	}

	public void setData_desconto(String data_desconto) {
		this.data_desconto = data_desconto;
	}

	public Integer getTipo_desconto() {
		return tipo_desconto;
	}

	public void setTipo_desconto(Integer tipo_desconto) {
		this.tipo_desconto = tipo_desconto;
	}

	public String getValor_desconto() {
		return valor_desconto;
	}

	public void setValor_desconto(String valor_desconto) {
		this.valor_desconto = valor_desconto;
	}

	public String getPercentual_desconto() {
		return percentual_desconto;
	}

	public void setPercentual_desconto(String percentual_desconto) {
		this.percentual_desconto = percentual_desconto;
	}
}
