/*
 * Variant of PanelContabilReceitasSaldo2 that returns Transacao.DESPESA from getOperacao. Setup
 * and behavior are inherited, and initComponents just calls the parent.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasSaldo2 extends PanelContabilReceitasSaldo2 {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasSaldo2(Window owner) {
		super(owner);
	}

	@Override
	public void initComponents() {
		super.initComponents();
	}
	
	@Override
	protected String getOperacao() {
		return Transacao.DESPESA;
	}
}
