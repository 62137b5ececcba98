/*
 * Menu action under permission financeiro.transacao.adicionar.desconto that calls
 * adicionarDescontosTransacao on the owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.menu;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value = "financeiro.transacao.adicionar.desconto")
public class AdicionarDescontosTransacaoAction extends IAction {

	public AdicionarDescontosTransacaoAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// Checks the window given at construction, not the execute argument; any other owner type
		// makes the action do nothing.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador frameFinanceiro = (FrameCadastroFinanceiroPagador) this.window;

			frameFinanceiro.adicionarDescontosTransacao();

		}

	}
}
