/*
 * Emits an A4 receipt for the receipt transaction held in the frame's report parameters. execute
 * reads the parameter map and stops with a message when there is no TRANSACAORECEBIMENTO entry or
 * it has no id. Otherwise it passes the transaction and the whole map to emitirReciboA4, showing
 * any GuiException in a dialog.
 */
package financeiro.gui.actions.pagador;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Window;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;

@Permissao(value = "pagador.recibo")
public class PagadorReciboAction extends IAction {

	public PagadorReciboAction(Window window, boolean modal) {
		super(window, modal);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void execute(final Window window, Object objeto) {
		if ((this.window != null) && (this.window instanceof FrameCadastroFinanceiroPagador)) {
			// The execute argument must implement IFrameParametros, or this cast throws; the frame
			// used for emission comes from the constructor's window instead.
			IFrameParametros ifp = (IFrameParametros) window;
			FrameCadastroFinanceiroPagador fc = (FrameCadastroFinanceiroPagador) this.window;
			if (ifp != null) {
				Map par = ifp.getParametrosRelatorio();
				// A missing map or missing entry gets an error message and ends the action.
				if ((par == null) || (par.get("TRANSACAORECEBIMENTO") == null)) {
					MessagesDialog.errorMessage(window, "Selecione um recebimento!");
					return;
				}
				TransacaoRecebimento trr = (TransacaoRecebimento) par.get("TRANSACAORECEBIMENTO");
				// An entry present but without an id gets an informational message instead of an
				// error.
				if ((trr == null) || (trr.getIdTransacaoRecebimento() == null)) {
					MessagesDialog.informMessage(window, "Selecione um recebimento.");
					return;
				}
				String jasperRecibo = (String) par.get("JASPER_RECIBO");
				try {
					// The full parameter map is passed along, so every report parameter reaches
					// the emission, not just the transaction.
					fc.emitirReciboA4(trr, par);
				} catch (GuiException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(window, e1);
				}
			}
		}
	}
}
