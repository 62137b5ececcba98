/*
 * Action under permission abater.credito.proximas.parcelas that calls
 * abaterCreditoProximasParcelas on the owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="abater.credito.proximas.parcelas")
public class AbaterCreditoProximasParcelasAction extends IAction {
	public AbaterCreditoProximasParcelasAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// Only the constructor's window is checked; any other window type makes execute a no-op.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.abaterCreditoProximasParcelas();

		}

	}
}
