/*
 * Action under permission unificar.parcelas.mesmo.mes that calls unificarParcelasMesmoMes on the
 * owning FrameCadastroFinanceiroPagador without asking for confirmation.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="unificar.parcelas.mesmo.mes")
public class UnificarParcelasMesmoMesAction extends IAction {

	private static final long serialVersionUID = -1165217915270026883L;

	public UnificarParcelasMesmoMesAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// Only the constructor's window is tested; if it is not the pagador frame, execute does
		// nothing.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.unificarParcelasMesmoMes();
		}
	}
}
