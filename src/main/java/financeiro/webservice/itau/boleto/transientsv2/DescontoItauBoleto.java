/*
 * One version-2 discount entry: date, value and percentage, all as text. Unlike the version-1
 * entry, it has no type code.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class DescontoItauBoleto {

	private String data_desconto;
	private String valor_desconto;
	private String percentual_desconto;

	public String getData_desconto() {
		return data_desconto;
	}

	public void setData_desconto(String data_desconto) {
		this.data_desconto = data_desconto;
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
