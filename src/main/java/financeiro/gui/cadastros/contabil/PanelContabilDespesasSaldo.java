/*
 * Keeps PanelContabilReceitasSaldo unchanged except for getOperacao, which returns
 * Transacao.DESPESA. initComponents is overridden only to call super.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasSaldo extends PanelContabilReceitasSaldo {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasSaldo(Window owner) {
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
