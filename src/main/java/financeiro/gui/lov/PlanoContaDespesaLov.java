package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaPlanoContaDespesa;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaDespesa;

import java.awt.Window;

/**
 * Lov de planos de contas de despesas, com operação padrão SUBTRAI.
 */
public class PlanoContaDespesaLov extends PlanoContaLov {

	private static final long serialVersionUID = -111675490236900975L;

	public PlanoContaDespesaLov(Window window) {
		super(window);
		// Classe and the consultation screen are set after the superclass constructor runs, so
		// these values take effect over any that PlanoContaLov sets.
		setClasse(PlanoContaDespesa.class);
		setTelaConsulta(FrameConsultaPlanoContaDespesa.class.getName());
	}
	
	public PlanoContaDespesaLov(){
		setClasse(PlanoContaDespesa.class);
		setTelaConsulta(FrameConsultaPlanoContaDespesa.class.getName());
	}
	
	/**
	 * Returns SUBTRAI in place of the superclass default operation.
	 */
	public String getOperacaoDefault() {
		return PlanoConta.SUBTRAI;
	}

	public void pesquisar() {
		//Criando uma instãncia do planoconta
    	FrameConsultaPlanoContaDespesa fc = new FrameConsultaPlanoContaDespesa(this.window, true, this);
    	//Transformando o frame modal
    	fc.setModal(true);
    	//Filtrando apenas planos ativos da natureza informada
    	fc.setFiltrarSomentePlanosAtivos(true);
    	// Natureza comes from this lov instead of being fixed, unlike in PlanoContaAtivoLov.
    	fc.setNatureza(getNatureza());
    	fc.getFramePesquisa().pesquisar();
    	GuiSecurity.show(this.window, fc);
	}

}
