package financeiro.persistencia.tables.gestao;

import java.io.Serializable;

/**
 * One line of the revenue analysis: a description and its values month by month (1 to 12) with
 * their total (month 13), summed from the consolidated summaries.
 */
public class AnaliseFinanceiraReceita implements Serializable {

	private String descricao;
	private Integer ordem;
	private final Double[] valores = new Double[14];

	public AnaliseFinanceiraReceita(String descricao, int ordem) {
		this.descricao = descricao;
		this.ordem = ordem;
	}

	/**
	 * Adds valor to the month mes and to the total; a null value or a month outside 1..12 is left
	 * out.
	 */
	public void addValue(Double valor, Integer mes) {
		if (valor == null || mes == null || mes < 1 || mes > 12) {
			return;
		}
		valores[mes] = (valores[mes] == null ? 0d : valores[mes]) + valor;
		valores[13] = (valores[13] == null ? 0d : valores[13]) + valor;
	}

	/**
	 * The value of month mes (1 to 12), the total for 13, null for any other month.
	 */
	public Double getValorMes(Integer mes) {
		if (mes == null || mes < 1 || mes > 13) {
			return null;
		}
		return valores[mes];
	}

	public String getDescricao() {
		return descricao;
	}

	public Integer getOrdem() {
		return ordem;
	}

	public Double getValorJan() {
		return valores[1];
	}

	public Double getValorFev() {
		return valores[2];
	}

	public Double getValorMar() {
		return valores[3];
	}

	public Double getValorAbr() {
		return valores[4];
	}

	public Double getValorMai() {
		return valores[5];
	}

	public Double getValorJun() {
		return valores[6];
	}

	public Double getValorJul() {
		return valores[7];
	}

	public Double getValorAgo() {
		return valores[8];
	}

	public Double getValorSet() {
		return valores[9];
	}

	public Double getValorOut() {
		return valores[10];
	}

	public Double getValorNov() {
		return valores[11];
	}

	public Double getValorDez() {
		return valores[12];
	}

	public Double getValorTotal() {
		return valores[13];
	}
}
