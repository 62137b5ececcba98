/*
 * Menu action under permission financeiro.transacao.remover.desconto that forwards to
 * removerDescontosTransacao on the owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.menu;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="financeiro.transacao.remover.desconto")
public class RemoverDescontosTransacaoAction extends IAction {

	private static final long serialVersionUID = 401429969767777490L;
	public RemoverDescontosTransacaoAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {
		// Uses the constructor's window rather than the execute argument; when that window is not
		// the pagador frame, the call is silently skipped.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador frameFinanceiro = (FrameCadastroFinanceiroPagador) this.window;

			frameFinanceiro.removerDescontosTransacao();

		}

	}
}
