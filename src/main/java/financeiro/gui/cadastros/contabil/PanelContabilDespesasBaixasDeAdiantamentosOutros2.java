/*
 * Extends PanelContabilReceitasBaixasDeAdiantamentosOutros2 only to report Transacao.DESPESA from
 * getOperacao. Component setup belongs to the parent, since initComponents just calls super.
 */
package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

public class PanelContabilDespesasBaixasDeAdiantamentosOutros2 extends PanelContabilReceitasBaixasDeAdiantamentosOutros2 {
	public PanelContabilDespesasBaixasDeAdiantamentosOutros2(Window owner) {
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
