/*
 * Action under permission transacao.gerar.parcelas.reembolso.convenio that calls
 * gerarParcelasReembolsoConvenio on the owning FrameCadastroFinanceiroPagador.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

@Permissao(value="transacao.gerar.parcelas.reembolso.convenio")
public class GerarParcelasReembolsoConvenioAction extends IAction {

	private static final long serialVersionUID = -1165217915270026883L;

	public GerarParcelasReembolsoConvenioAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {

		// Checks the window stored at construction, not the execute argument, so the action works
		// only when it was built with the pagador frame as owner.
		if (this.window != null
				&& this.window instanceof FrameCadastroFinanceiroPagador) {
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;

			fc.gerarParcelasReembolsoConvenio();
		}
	}
}
