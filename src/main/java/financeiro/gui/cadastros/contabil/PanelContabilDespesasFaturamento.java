/*
 * Takes all behavior from PanelContabilReceitasFaturamento and overrides getOperacao to return
 * Transacao.DESPESA. Its initComponents override simply delegates to the parent.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasFaturamento extends PanelContabilReceitasFaturamento {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasFaturamento(Window owner) {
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
