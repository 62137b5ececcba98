/*
 * Action that forwards execution to a method of the owning FrameCadastroControleBoletoLiberacao,
 * which removes stored registration information.
 */
package financeiro.gui.actions;

import base.gui.actions.IAction;

import financeiro.gui.cadastros.FrameCadastroControleBoletoLiberacao;

import java.awt.Window;

public class ActionRemoverInfoNexxera extends IAction{

	public ActionRemoverInfoNexxera(Window window, boolean model) {
		super(window, model);
	}

	@Override
	public void execute(Window window, Object obj) {
		if(window == null)
			return;
		// There is no instanceof check here, so any other Window type throws ClassCastException.
		FrameCadastroControleBoletoLiberacao frame = (FrameCadastroControleBoletoLiberacao)window;
		frame.actionRemoverInformacaoRegistroComNexxera();
	}

}
