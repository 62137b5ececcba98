package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaPlanoContaReceita;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaReceita;

/**
 * Revenue account picker. Its only constructor takes no window.
 */
public class PlanoContaReceitaLov extends PlanoContaLov {

	private static final long serialVersionUID = -111675490236900975L;

	public PlanoContaReceitaLov() {
		this.setClasse(PlanoContaReceita.class);
		this.setTelaConsulta(FrameConsultaPlanoContaReceita.class.getName());
	}

	/**
	 * Operacao default para pesquisa e validacao. Pode ser NULL caso
	 * nao seja necessario filtrar por um tipo de operacao especifico.
	 *
	 * @return retorna operacao default da LOV
	 */
	public String getOperacaoDefault() {
		// The inherited findPrimaryKey and findOtherFields pass "SOMA" to the manager as the
		// operation, where the parent passes null.
		return PlanoConta.SOMA;
	}

	public void pesquisar() {
		FrameConsultaPlanoContaReceita fc = new FrameConsultaPlanoContaReceita(this.window, true, this);
		fc.setModal(true);
		fc.setFiltrarSomentePlanosAtivos(true);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this.window, fc);
	}
}
