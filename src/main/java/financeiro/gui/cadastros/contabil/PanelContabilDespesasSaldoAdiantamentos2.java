/*
 * Same as PanelContabilReceitasSaldoAdiantamentos2 apart from getOperacao, which returns
 * Transacao.DESPESA. initComponents only forwards to the parent, so all setup stays there.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasSaldoAdiantamentos2 extends PanelContabilReceitasSaldoAdiantamentos2 {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasSaldoAdiantamentos2(Window owner) {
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
