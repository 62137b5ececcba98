/*
 * Lists, for one consolidação financeira, installments that were only partly paid or received, on
 * the table inherited from FrameCadastroInconsistenciaValorBruto. The constructor stores the
 * consolidation and loads the rows through ConciliacaoFinanceiraManager inside a Loader, which
 * posts them to the table on the Swing event thread. An added button opens the payer's individual
 * financial screen on the selected transaction once the logged organization is confirmed.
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

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncPAR extends FrameCadastroInconsistenciaValorBruto {
	
	/**
	 * Null until the superclass constructor returns, and listarInconsistencias skips the query
	 * while it is null.
	 */
	protected ConsolidacaoFinanceira consolidacao;
	
	private Botao btFinanceiroIndividual;
	
	public FrameCadastroConsolidacaoIncPAR(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(parent, modal, null);
		this.consolidacao = consolidacao;
		listarInconsistencias();
	}

	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Transações Parciais", "Parcelas parcialmente pagas ou recebidas", null);
		
		btFinanceiroIndividual = new Botao(this, "Financeiro Individual");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		
		panelSouth.add(btFinanceiroIndividual);
	}
	
	/**
	 * The row's transaction is reloaded by key to get its organization. A load failure or a
	 * missing record shows a message and stops.
	 */
	protected void financeiroIndividual() {
		InconsistenciaValorOriginal inc = (InconsistenciaValorOriginal) table.getOnlySelectedItem();
		if (inc == null) {
			MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
			return;
		}
		
		Transacao t = new Transacao();
		t.setIdTransacao(inc.getIdTransacao());
		
		try {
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
		
		if (t == null) {
			MessagesDialog.informMessage(FrameCadastroConsolidacaoIncPAR.this, "Selecione uma transação primeiro");
			return;
		}
		
		// Verifica se a organização logada é a mesma da transação a ser alterada...
		Org org = new Org();
		// The organization id comes from the loaded transaction, and its description comes from
		// the row.
		org.setId_org(t.getId_org());
		org.setDescricao(inc.getOrganizacao());
		if (!FramePesquisaTransacao.validaOrgLogado(this, org))
			return;
		
		// The payer profile is built from the row's id and name, not loaded.
		Perfil p = new Perfil();
		p.setIdPerfil(inc.getIdPerfil());
		p.setNome(inc.getNome());
		
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
		fp.selectLineTransacao(inc.getIdTransacao());
		new FrameConfig(this, fp);
	}
	
	@Override
	public void listarInconsistencias() {
		if (consolidacao == null)
			return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// Starts empty, so on any exception the table is cleared rather than left showing
				// old rows.
				inconsistencias = new ArrayList<InconsistenciaValorOriginal>();
				try {
					// Same call shape as the accounting-group listing: null first, second and last
					// arguments, with the client id taken from the session organization.
					inconsistencias = with(ConciliacaoFinanceiraManager.class).findInconsistenciasTransacoesParciais(null, null, Session.getOrganizacao().getIdCliente(), consolidacao, Session.getUsuario(), null);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncPAR.this, e);
				}
				// invokeLater places the table update on the Swing event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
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
