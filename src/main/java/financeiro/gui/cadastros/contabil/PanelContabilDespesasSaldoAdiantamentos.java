/*
 * Inherits the whole of PanelContabilReceitasSaldoAdiantamentos and overrides getOperacao to give
 * Transacao.DESPESA. The initComponents override adds no components of its own.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasSaldoAdiantamentos extends PanelContabilReceitasSaldoAdiantamentos {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasSaldoAdiantamentos(Window owner) {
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
