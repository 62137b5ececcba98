/*
 * Lists, for one consolidação financeira, the installments that carry more than one accounting
 * group, on the table and south panel inherited from FrameCadastroInconsistenciaValorBruto. The
 * constructor stores the consolidation and then loads the rows through
 * ConciliacaoFinanceiraManager inside a Loader, which posts them to the table on the Swing event
 * thread. Two added buttons act on the selection. One opens the payer's individual financial
 * screen on the chosen transaction after checking the logged organization. The other opens a batch
 * chart-of-accounts change for the selected transactions and then reloads the list.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorBruto;
import financeiro.gui.dre.FrameCadastroAlterarPlanoContaLote;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.PlanoConta;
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
public class FrameCadastroConsolidacaoIncGrupoContabil extends FrameCadastroInconsistenciaValorBruto {
	
	/**
	 * Null until the superclass constructor returns, and listarInconsistencias skips the query
	 * while it is null.
	 */
	protected ConsolidacaoFinanceira consolidacao;
	
	private Botao btFinanceiroIndividual;
	
	public FrameCadastroConsolidacaoIncGrupoContabil(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(parent, modal, null);
		this.consolidacao = consolidacao;
		// Called only after the field is set, because the query filters by this consolidation and
		// is skipped when it is null.
		listarInconsistencias();
	}

	@Override
	public void initComponents() {
		// The inherited setup runs first, and the two buttons below are appended after whatever
		// the parent placed in panelSouth.
		super.initComponents();
		initTelaInfo("Grupo Contábil", "Parcelas com mais de um grupo contábil", null);
		
		btFinanceiroIndividual = new Botao(this, "Financeiro Individual");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		
		 Botao btAlterarPlanoConta = new Botao(this, "Alterar plano de conta");
		 btAlterarPlanoConta.addActionListener(new ActionListener() {
			  @Override
			  public void actionPerformed(ActionEvent e) {
				  alterarPlanoConta();
			  }
		 });
		 
		 panelSouth.add(btFinanceiroIndividual);
		 panelSouth.add(btAlterarPlanoConta);
	}
	
	/**
	 * The row is cast to InconsistenciaValorOriginal, so the table must hold that type. The
	 * transaction is reloaded by key only to read its organization, and a load failure or a
	 * missing record ends the action with a message.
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
			MessagesDialog.informMessage(FrameCadastroConsolidacaoIncGrupoContabil.this, "Selecione uma transação primeiro");
			return;
		}
		
		// Verifica se a organização logada é a mesma da transação a ser alterada...
		Org org = new Org();
		// The organization id comes from the freshly loaded transaction, while its description is
		// taken from the row.
		org.setId_org(t.getId_org());
		org.setDescricao(inc.getOrganizacao());
		// A false result stops here, before any screen is opened.
		if (!FramePesquisaTransacao.validaOrgLogado(this, org))
			return;
		
		// The payer profile is built from the row's id and name rather than loaded.
		Perfil p = new Perfil();
		p.setIdPerfil(inc.getIdPerfil());
		p.setNome(inc.getNome());
		
		// Opened non-modal, and the transaction line is selected before FrameConfig receives the
		// frame.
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
				// Starts from an empty list, so if the query throws, the table is cleared instead
				// of keeping the previous rows.
				inconsistencias = new ArrayList<InconsistenciaValorOriginal>();
				try {
					// The first, second and last arguments are passed as null, and the client id
					// comes from the organization held in Session.
					inconsistencias = with(ConciliacaoFinanceiraManager.class).findInconsistenciasGrupoContabil(null, null, Session.getOrganizacao().getIdCliente(), consolidacao, Session.getUsuario(), null);
				} catch (RemoteException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncGrupoContabil.this, e1);
				} catch (GenericException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncGrupoContabil.this, e1);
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
	
	/**
	 * Opens the batch chart-of-accounts change for every selected row and then queries the list
	 * again.
	 */
	public void alterarPlanoConta() {

        // With no single selected item, the action ends without any message.
        if (table.getOnlySelectedItem() == null)
          return;

        ArrayList<InconsistenciaValorOriginal> trans = table.getSelectedItens();

        if (Validate.isEmpty(trans)) {
          MessagesDialog.informMessage(this, "Selecione um ou mais registros de movimentação.");
          return;
        }

        ArrayList<PlanoConta> planosOrigem = new ArrayList<PlanoConta>();
        // One id string built from the rows' idTransacao values feeds both the lookup of distinct
        // origin plans and the batch frame, so both work on the same set of transactions.
        String idsTransacao = StringUtil.commafyIds(trans, "idTransacao");
        try {
          planosOrigem = with(MovimentacaoManager.class).findDistinctPlanosByTransacoes(idsTransacao, Session.getUsuario());
        } catch (RemoteException e1) {
          e1.printStackTrace();
          return;
        } catch (GenericException e1) {
          e1.printStackTrace();
          return;
        }

        // Without any origin plans, the batch frame is not opened.
        if (Validate.isEmpty(planosOrigem)) {
          MessagesDialog.informMessage(this, "Não foi possível obter os planos de contas de origem");
          return;
        }

        FrameCadastroAlterarPlanoContaLote fc = new FrameCadastroAlterarPlanoContaLote(this, true, planosOrigem, idsTransacao);
        new FrameConfig(this, fc);

        // Re-queries the consolidation so the table reflects plan changes already saved through
        // the batch frame.
        listarInconsistencias();
      }	
}
