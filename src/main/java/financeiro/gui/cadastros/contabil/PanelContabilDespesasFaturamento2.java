/*
 * PanelContabilReceitasFaturamento2 with getOperacao returning Transacao.DESPESA. Nothing else
 * changes, as initComponents merely calls the parent implementation.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasFaturamento2 extends PanelContabilReceitasFaturamento2 {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasFaturamento2(Window owner) {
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
