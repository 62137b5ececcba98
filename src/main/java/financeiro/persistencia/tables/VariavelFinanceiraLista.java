/*
 * Pairs a financial variable with a plano conta and carries two flags for selection screens.
 * Setting a variable marks the entry as both original and selected.
 */
package financeiro.persistencia.tables;

import swa.persistency.beans.Base;

public class VariavelFinanceiraLista extends Base{
	
	private VariavelFinanceira variavel;
	
	private PlanoConta plano;
	
	/**
	 * Both flags start false and stay false until a variable is set or a setter changes them.
	 */
	private boolean original = false;
	
	private boolean selecionado = false;

	public VariavelFinanceira getVariavel() {
		return variavel;
	}

	/**
	 * Setting a variable also forces original and selecionado to true. To end up with other flag
	 * values, call setOriginal or setSelecionado after this.
	 */
	public void setVariavel(VariavelFinanceira variavel) {
		this.variavel = variavel;
		
		this.original = true;
		
		this.selecionado = true;
	}

	public PlanoConta getPlano() {
		return plano;
	}

	public void setPlano(PlanoConta plano) {
		this.plano = plano;
	}

	public boolean isOriginal() {
		return original;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public boolean isSelecionado() {
		return selecionado;
	}

	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}

}
