/*
 * Same panel as PanelContabilReceitasBaixas2 with getOperacao returning Transacao.DESPESA.
 * initComponents only delegates to the parent, so all layout comes from there.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasBaixas2 extends PanelContabilReceitasBaixas2 {
	private static final long serialVersionUID = 1L;

	public PanelContabilDespesasBaixas2(Window owner) {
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
