package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Read from the view v_fluxo_caixa_mes, with the audit columns listed in excludeFields. dia is an
 * Integer day number, not a date, so month and year are not part of a row.
 */
@Table(value="v_fluxo_caixa_mes", generator="gen_tb_fluxo_caixa_mes", excludeFields={"id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao"})
public class FluxoCaixaMes extends Base implements Serializable{

	private Integer dia;
	private Double valorReceitas;
	private Double valorDespesas;
	// resultadoDia is read from resultado_dia as given. Nothing here derives it from receitas and
	// despesas.
	private Double resultadoDia;

	/**
	 * @return the dia
	 */
	@Field("dia")
	public Integer getDia() {
		return dia;
	}

	/**
	 * @param dia the dia to set
	 */
	public void setDia(Integer dia) {
		this.dia = dia;
	}

	/**
	 * @return the valorReceitas
	 */
	@Field("valor_receitas")
	public Double getValorReceitas() {
		return valorReceitas;
	}

	/**
	 * @param valorReceitas the valorReceitas to set
	 */
	public void setValorReceitas(Double valorReceitas) {
		this.valorReceitas = valorReceitas;
	}

	/**
	 * @return the valorDespesas
	 */
	@Field("valor_despesas")
	public Double getValorDespesas() {
		return valorDespesas;
	}

	/**
	 * @param valorDespesas the valorDespesas to set
	 */
	public void setValorDespesas(Double valorDespesas) {
		this.valorDespesas = valorDespesas;
	}

	/**
	 * @return the resultadoDia
	 */
	@Field("resultado_dia")
	public Double getResultadoDia() {
		return resultadoDia;
	}

	/**
	 * @param resultadoDia the resultadoDia to set
	 */
	public void setResultadoDia(Double resultadoDia) {
		this.resultadoDia = resultadoDia;
	}
}
