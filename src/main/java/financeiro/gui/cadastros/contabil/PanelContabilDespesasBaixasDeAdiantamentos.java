/*
 * Inherits everything from PanelContabilReceitasBaixasDeAdiantamentos and changes only the
 * operation returned by getOperacao, to Transacao.DESPESA. The initComponents override just calls
 * the parent's version.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasBaixasDeAdiantamentos extends PanelContabilReceitasBaixasDeAdiantamentos {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasBaixasDeAdiantamentos(Window owner) {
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
