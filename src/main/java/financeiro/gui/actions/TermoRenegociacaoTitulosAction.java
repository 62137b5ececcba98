/*
 * Action tagged with the termo.renegociacao.titulo permission. It asks its window to issue the
 * title renegotiation term, but only when the inherited window field holds a
 * FrameCadastroVisualizarAcordoFinanceiro.
 */
package financeiro.gui.actions;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroVisualizarAcordoFinanceiro;

import java.awt.Window;

@Permissao("termo.renegociacao.titulo")
public class TermoRenegociacaoTitulosAction extends IAction{
	public TermoRenegociacaoTitulosAction(Window window, boolean modal) {
		super(window, modal);
	}

	public void execute(Window window, Object objeto) {
		// Checks the window kept at construction, not the window argument; for a null or other
		// window nothing happens.
		if ((this.window != null) && (this.window instanceof FrameCadastroVisualizarAcordoFinanceiro)) {
			FrameCadastroVisualizarAcordoFinanceiro ifp = (FrameCadastroVisualizarAcordoFinanceiro) this.window;
			ifp.actionEmitirTermoRenegociacaoTitulos();
		}
	}
}
