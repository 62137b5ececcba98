/*
 * Lists the receipt inconsistencies of one consolidação financeira, reusing the screen of
 * FrameCadastroInconsistenciaRecebimento and replacing only its listing. The constructor shows the
 * consolidation description in the inherited tfConciliacao field. It then loads the rows through
 * the gestao ConsolidacaoFinanceiraManager inside a Loader, which posts them to the table on the
 * Swing event thread.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaRecebimento;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncREC extends FrameCadastroInconsistenciaRecebimento {
	
	protected ConsolidacaoFinanceira consolidacao;
	
	public FrameCadastroConsolidacaoIncREC(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(parent, modal, null);
		this.consolidacao = consolidacao;
		// tfConciliacao must already exist once the superclass constructor returns. A null
		// consolidation leaves it blank, and the listing is skipped.
		if (this.consolidacao != null)
			tfConciliacao.setText(this.consolidacao.get_descricao());
		listarInconsistencias();
	}

	@Override
	public void initComponents() {
		super.initComponents();
	}

	
	@Override
	public void listarInconsistencias() {
		if (consolidacao == null)
			return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// Reset to an empty list, so a failed query clears the table instead of keeping
				// old rows.
				inconsistencias = new ArrayList();
				try {
					// The raw cast accepts whatever list the manager returns for this
					// consolidation and the session user.
					inconsistencias = (ArrayList)with(ConsolidacaoFinanceiraManager.class).findInconsistenciasRecebimento(consolidacao, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncREC.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncREC.this, e);
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table.setDados(inconsistencias);
					}
				});
			}

			@Override
			public String getStringItem(Object item, int index) {
				return "Listando Inconsistências...";
			}

			public String getMessagesTermino() {
				return null;
			}
			
		};
		
		loader.execute();
	}
}
