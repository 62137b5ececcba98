/*
 * Lists the rows returned by the duplicate-boleto inconsistency query for one consolidation and
 * opens the individual financial screen for a selected row. The constructor stores the
 * consolidation and then loads the list. listarInconsistencias runs the
 * ConciliacaoFinanceiraManager query inside a Loader and posts the result to the inherited table.
 * The extra south-panel button calls financeiroIndividual. That method reloads the row's
 * transaction and checks its organisation against the logged-in one. It then opens
 * FrameCadastroFinanceiroPagador for the row's profile with that transaction selected.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorBruto;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM",value="cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncBOL extends FrameCadastroInconsistenciaValorBruto {
	
	protected ConsolidacaoFinanceira consolidacao;
	private Botao btFinanceiroIndividual;
	
	
	public FrameCadastroConsolidacaoIncBOL(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(window, modal, null);
		this.consolidacao = consolidacao;
		// Called only after consolidacao is set: listarInconsistencias returns at once while the
		// field is null.
		listarInconsistencias();
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Boletos Duplicados", "Parcelas com mais de um boleto ativo", null);
		btFinanceiroIndividual = new Botao(this,"Financeiro Individual");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		panelSouth.add(btFinanceiroIndividual);
	}
	
	protected void financeiroIndividual() {
		// Works on a single selected row, cast to InconsistenciaValorOriginal.
		InconsistenciaValorOriginal inc = (InconsistenciaValorOriginal) table.getOnlySelectedItem();
		Transacao t = new Transacao();
		// Only the id is filled in; the lookup below replaces t with the stored transaction.
		t.setIdTransacao(inc.getIdTransacao());
		try {
			// On RemoteException or GenericException the user is told and nothing opens; the null
			// check below trips when the lookup returns null.
			t = with().findByPrimaryKey(t, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível carregar a transação");
			return;
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível carregar a transação");
			return;
		}
		if(t == null) {
			MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
			return;
		}
		Org org = new Org();
		// The organisation id comes from the loaded transaction, while its description comes from
		// the table row.
		org.setId_org(t.getId_org());
		org.setDescricao(inc.getOrganizacao());
		// When validaOrgLogado returns false the method ends without opening anything.
		if(!FramePesquisaTransacao.validaOrgLogado(this, org))
			return;
		Perfil p = new Perfil();
		p.setIdPerfil(inc.getIdPerfil());
		p.setNome(inc.getNome());
		// Opened non-modal, for a profile built only from the row's profile id and name.
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
		fp.selectLineTransacao(inc.getIdTransacao());
		new FrameConfig(this, fp);
	}
	
	@Override
	public void listarInconsistencias() {
		if(consolidacao == null)
			return;
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object objects) throws GuiException {
				// Starts from an empty list; a failed query is reported and leaves the table as it is.
				inconsistencias = new ArrayList<InconsistenciaValorOriginal>();
				try {
					// Filters by the client id of the session organisation and by this
					// consolidation; the three other filter arguments are passed as null.
					inconsistencias = with(ConciliacaoFinanceiraManager.class)
							.findInconsistenciasBoletosDuplicados(null, null, Session.getOrganizacao().getIdCliente(), consolidacao, Session.getUsuario(), null);
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
				// The table is filled through SwingUtilities.invokeLater so the Swing component is
				// changed on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table.setDados(inconsistencias);
					}
				});
			}

			@Override
			public String getStringItem(Object objects, int position) {
				return "Listando Inconsistências...";
			}

			// Returns null, so no finishing text is supplied.
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}

}
