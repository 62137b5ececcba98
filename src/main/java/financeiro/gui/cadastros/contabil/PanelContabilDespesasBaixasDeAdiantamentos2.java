/*
 * Variant of PanelContabilReceitasBaixasDeAdiantamentos2 whose one change is getOperacao returning
 * Transacao.DESPESA. The overridden initComponents adds nothing beyond calling super.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasBaixasDeAdiantamentos2 extends PanelContabilReceitasBaixasDeAdiantamentos2 {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasBaixasDeAdiantamentos2(Window owner) {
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
