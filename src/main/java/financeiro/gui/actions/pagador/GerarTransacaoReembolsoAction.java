/*
 * Action under permission gerar.transacao.reembolso that calls gerarTransacaoReembolso on the
 * owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="gerar.transacao.reembolso")
public class GerarTransacaoReembolsoAction extends IAction {
	public GerarTransacaoReembolsoAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// When the constructor's window is not the pagador frame, execute returns without doing
		// anything.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.gerarTransacaoReembolso();

		}

	}
}
