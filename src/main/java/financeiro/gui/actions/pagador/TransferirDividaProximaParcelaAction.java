/*
 * Action under permission transferir.divida.proxima.parcela that calls transferirDivida on the
 * owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="transferir.divida.proxima.parcela")
public class TransferirDividaProximaParcelaAction extends IAction {
	public TransferirDividaProximaParcelaAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// For any owner window other than the pagador frame, the call is skipped.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.transferirDivida();

		}

	}
}
