/*
 * Same payment search under the same permission key. Only the window title changes: initTelaInfo
 * is called again after the parent's initComponents, replacing the title it set.
 */
package financeiro.gui.cadastros.cartao;

import base.gui.annotation.Permissao;

import java.awt.Window;

@Permissao(type = "FORM", value = "cartao.credito.controle.pagamentos")
public class FramePesquisaPagamentosCartaoCreditoSisa extends FramePesquisaPagamentosCartaoCredito {


	public FramePesquisaPagamentosCartaoCreditoSisa(Window owner, boolean modal) {
		super(owner, modal);
	}

	@Override
	public void initComponents() {
		super.initComponents();		
		initTelaInfo("PAY - Cartão de Crédito - Controle de Pagamentos", "Pesquisa de Transações...", "controle_financeiro_50.png");
	}
}
