/*
 * Emits one grouped A4 receipt for the transactions selected in the frame's parcelas table. A
 * GuiException from emission is printed and shown in a dialog.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.messages.MessagesDialog;

@Permissao(value = "pagador.recibo")
public class PagadorReciboAgrupadoAction extends IAction {

	public PagadorReciboAgrupadoAction(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void execute(final Window window, Object objeto) {
		if ((this.window != null) && (this.window instanceof FrameCadastroFinanceiroPagador)) {
			FrameCadastroFinanceiroPagador fcb = (FrameCadastroFinanceiroPagador) this.window;
			ArrayList<Transacao> transacoes = fcb.getTbParcelas().getSelectedItens();
			// An empty selection stops here with an error message, so emitirReciboA4Agrupado is
			// only reached with at least one transaction.
			if (transacoes.isEmpty()) {
				MessagesDialog.errorMessage(window, "Selecione as transações para emitir o recibo");
				return;
			}
			try {
				fcb.emitirReciboA4Agrupado(transacoes);
			} catch (GuiException e1) {
				e1.printStackTrace();
				MessagesDialog.showException(window, e1);
			}


		}

	}
}
