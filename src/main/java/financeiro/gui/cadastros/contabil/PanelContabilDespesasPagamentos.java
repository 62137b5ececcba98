/*
 * Builds on PanelContabilReceitasRecebimentos and changes only getOperacao, which returns
 * Transacao.DESPESA so the inherited panel handles that operation. initComponents delegates to
 * super.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasPagamentos extends PanelContabilReceitasRecebimentos {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasPagamentos(Window owner) {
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
