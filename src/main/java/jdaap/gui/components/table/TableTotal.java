package jdaap.gui.components.table;

/**
 * One line of a totals table: a description and the sum of the values added to it.
 */
public class TableTotal {

	private String descricao;
	private Double valorTotal = 0d;

	public TableTotal(String descricao) {
		this.descricao = descricao;
	}

	public void add(Double valor) {
		if (valor != null) {
			valorTotal = java.math.BigDecimal.valueOf(valorTotal).add(java.math.BigDecimal.valueOf(valor)).doubleValue();
		}
	}

	public String getDescricao() {
		return descricao;
	}

	public Double getValorTotal() {
		return valorTotal;
	}
}
