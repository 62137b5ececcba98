/*
 * Subclass of PanelContabilReceitasRecebimentos2 that supplies Transacao.DESPESA through
 * getOperacao and otherwise relies on the parent, including the parent's initComponents.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasPagamentos2 extends PanelContabilReceitasRecebimentos2 {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasPagamentos2(Window owner) {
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
