/*
 * Action guarded by a permission key. When its own window is a
 * FrameCadastroVisualizarAcordoFinanceiro, it calls that frame's actionEmitirTermoConfissaoDivida;
 * otherwise it does nothing.
 */
package financeiro.gui.actions;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroVisualizarAcordoFinanceiro;

import java.awt.Window;

@Permissao("instrumento.confissao.divida")
public class InstrumentoConfissaoDividaAction extends IAction {

	public InstrumentoConfissaoDividaAction(Window window, boolean model) {
		super(window, model);
	}

	@Override
	public void execute(Window window, Object obj) {
		// The check uses the stored this.window, not the window argument, so the argument has no
		// effect.
		if(this.window != null && this.window instanceof FrameCadastroVisualizarAcordoFinanceiro) {
			FrameCadastroVisualizarAcordoFinanceiro ifp = (FrameCadastroVisualizarAcordoFinanceiro)this.window;
			ifp.actionEmitirTermoConfissaoDivida();
		}
	}
}
