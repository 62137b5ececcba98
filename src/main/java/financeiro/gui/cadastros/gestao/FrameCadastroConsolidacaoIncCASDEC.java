/*
 * Lists transactions of a consolidation returned by the decimal-places inconsistency query and
 * sends the selected ones for adjustment. The constructor shows the consolidation description in
 * tfConciliacao and loads the list. Listing and adjustment each run inside a Loader subclass.
 * ajustarInconsistencias passes the selected rows' ids as one string to
 * ConciliacaoFinanceiraManager. Its finish hook then loads the list again.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorBruto;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Deprecated
@Permissao(type = "FORM",value="cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncCASDEC extends FrameCadastroInconsistenciaValorBruto {

	protected ConsolidacaoFinanceira consolidacao;
	private Botao btAjustar;

	public FrameCadastroConsolidacaoIncCASDEC(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(window, modal, null);
		this.consolidacao = consolidacao;
		if(this.consolidacao != null) {
			// tfConciliacao keeps whatever the superclass left in it when the consolidation is
			// null.
			tfConciliacao.setText(this.consolidacao.get_descricao());
		}
		// With a null consolidation this returns without querying, leaving the table empty.
		listarInconsistencias();
	}

	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Inconsistências de Casas Decimais", "Valores que possuem mais de 2 casas decimais", null);
		btAjustar = new Botao(this, "Ajustar Inconsistências");
		panelSouth.add(btAjustar);
		btAjustar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { ajustarInconsistencias(); }
		});
	}

	@Override
	public void listarInconsistencias() {
		if(consolidacao == null)
			return;
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object objects) throws GuiException {
				// Reset first; a failed query goes to the loader, which shows it, and the table keeps
				// its rows.
				inconsistencias = new ArrayList<>();
				try {
					// The listing query goes to ConsolidacaoFinanceiraManager, while the
					// adjustment below uses ConciliacaoFinanceiraManager.
					inconsistencias = with(ConsolidacaoFinanceiraManager.class)
							.findInconsistenciasCasasDecimais(consolidacao, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Posted with invokeLater so the table is changed on the event dispatch
						// thread.
						table.setDados(inconsistencias);
					}
				});
			}

			@Override
			public String getStringItem(Object objects, int position) {
				return "Listando Inconsistências...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}

	public void ajustarInconsistencias() {
		// The qualified this refers to the window, because inside the anonymous Loader a bare this
		// would be the loader.
		Loader loader = new Loader(FrameCadastroConsolidacaoIncCASDEC.this) {
			@Override
			public void executaAtividade(Object arg0) throws GuiException {
				try {
					// All selected rows are folded into one string built from their idTransacao
					// property, so the manager receives a single argument for any number of rows.
					String ids = StringUtil.commafyIds(table.getSelectedItens(),"idTransacao");
					with(ConciliacaoFinanceiraManager.class)
							.ajusteTransacaoCasasDecimais(ids, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					// As with listing errors, adjustment errors are shown to the user as well as
					// printed.
					MessagesDialog.showException(FrameCadastroConsolidacaoIncCASDEC.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncCASDEC.this, e);
				}

			}

			@Override
			public String getStringItem(Object arg0, int arg1) {
				return "Ajustando Valor Liquido...";
			}

			@Override
			public void finish() {
				// Reloads the list after the adjustment so rows that no longer match the query
				// drop out.
				listarInconsistencias();
			}
		};
		loader.execute();
	}

}
