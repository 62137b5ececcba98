/*
 * Action under permission criar.divida.valor.residual that calls criarDividaValorResidual on the
 * owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="criar.divida.valor.residual")
public class CriarDividaValorResidualAction extends IAction {
	public CriarDividaValorResidualAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// The window given at construction must be the pagador frame, otherwise execute does
		// nothing.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.criarDividaValorResidual();

		}

	}
}
