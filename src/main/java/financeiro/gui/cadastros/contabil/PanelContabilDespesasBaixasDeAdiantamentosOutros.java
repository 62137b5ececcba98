/*
 * Reuses PanelContabilReceitasBaixasDeAdiantamentosOutros as it is, returning Transacao.DESPESA
 * from getOperacao so the inherited logic runs for that operation.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasBaixasDeAdiantamentosOutros extends PanelContabilReceitasBaixasDeAdiantamentosOutros {
	public PanelContabilDespesasBaixasDeAdiantamentosOutros(Window owner) {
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
