package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;

import java.awt.Window;

/**
 * A tab of the second accounting integration screen (FrameContabilIntegracaoReceitas2), whose
 * movements carry their accounts from the query.
 */
public abstract class PanelContabilMovimentacao2 extends PanelContabilMovimentacaoBase<PesquisaMovimentoContabil2> {

	private static final long serialVersionUID = 1L;

	public PanelContabilMovimentacao2(Window owner) {
		super(owner, PesquisaMovimentoContabil2.class);
	}
}
