/*
 * Action under permission unificar.parcelas that asks for yes/no confirmation and, only on yes,
 * calls unificarParcelas on the owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

import jdaap.gui.messages.MessagesDialog;

@Permissao(value="unificar.parcelas")
public class UnificarParcelasAction extends IAction {

	public UnificarParcelasAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// The dialog is the last operand of a short-circuit condition, so it appears only when the
		// owner window is the pagador frame; answering no leaves the installments untouched.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador
				&& MessagesDialog.confirmMessageSimNao(window,
				"Unificar parcelas",
				"As parcelas selecionadas serão unificadas.\n\nDeseja continuar o processo?")) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.unificarParcelas();

		}

	}

}
