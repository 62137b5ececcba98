/*
 * Menu action that calls historicoUnificacoes on the owning FrameCadastroFinanceiroPagador; it
 * shares the unificar.parcelas permission with the unify-installments action.
 */
package financeiro.gui.actions.menu;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value = "unificar.parcelas")
public class HistoricoUnificacaoAction extends IAction {

	public HistoricoUnificacaoAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// The owner window from the constructor decides; for any other window type nothing
		// happens.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.historicoUnificacoes();

		}

	}

}
