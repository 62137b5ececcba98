/*
 * Lists, for one financial consolidation, transactions whose financing-agreement items are linked
 * incorrectly, reusing the table and fields of FrameCadastroInconsistenciaValorBruto.
 * initComponents builds on the inherited screen with a new title and two buttons. The constructor
 * stores the consolidation and calls the overridden listarInconsistencias, which loads rows
 * through ConciliacaoFinanceiraManager in a Loader. Selected InconsistenciaValorOriginal rows
 * drive both actions: opening the payer's financial screen for one transaction, or changing the
 * chart-of-accounts plan of the selected transactions in one batch and then reloading.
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
public class FrameCadastroConsolidacaoIncConveniosFinanciamento extends FrameCadastroInconsistenciaValorBruto
{
   /**
    * Assigned only after the superclass constructor returns, so any listing before that point
    * finds it null and returns at once.
    */
   protected ConsolidacaoFinanceira consolidacao;

   private Botao                    btFinanceiroIndividual;

   public FrameCadastroConsolidacaoIncConveniosFinanciamento(Window window, boolean modal, ConsolidacaoFinanceira consolidacao)
   {
      super(window, modal, null);
      this.consolidacao = consolidacao;
      listarInconsistencias();
   }

   @Override
   public void initComponents()
   {
      // The inherited layout is built first; the title is then replaced and the two buttons are
      // appended to the existing south panel.
      super.initComponents();

      initTelaInfo("Convênios Financiamento", // titulo
            "Transações com itens de convênios financiamento vinculados incorretamente", // descricao
            null);

      btFinanceiroIndividual = new Botao(this, "Financeiro Individual");

      btFinanceiroIndividual.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            financeiroIndividual();
         }
      });

      Botao btAlterarPlanoConta = new Botao(this, "Alterar plano de conta");

      btAlterarPlanoConta.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            alterarPlanoConta();
         }
      });

      panelSouth.add(btFinanceiroIndividual);
      panelSouth.add(btAlterarPlanoConta);
   }

   /**
    * The organization is not looked up here: Org is built from the loaded transaction's id_org and
    * the row's organization name, and is then passed to the validaOrgLogado check.
    */
   protected void financeiroIndividual()
   {

      InconsistenciaValorOriginal inc = (InconsistenciaValorOriginal) table.getOnlySelectedItem();

      if (inc == null)
      {
         MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
         return;
      }

      Transacao t = new Transacao();
      t.setIdTransacao(inc.getIdTransacao());

      // Any lookup exception shows a message and returns before anything opens.
      try
      {
         t = with().findByPrimaryKey(t, Session.getUsuario());
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
         MessagesDialog.informMessage(this, "Não foi possível carregar a transação");
         return;
      }
      catch (GenericException e)
      {
         e.printStackTrace();
         MessagesDialog.informMessage(this, "Não foi possível carregar a transação");
         return;
      }

      // If the lookup throws, the user is told and the method returns above. This check only
      // catches a null returned by the lookup.
      if (t == null)
      {
         MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
         return;
      }

      Org org = new Org();
      org.setId_org(t.getId_org());
      org.setDescricao(inc.getOrganizacao());

      if (!FramePesquisaTransacao.validaOrgLogado(this, org))
         return;

      // The payer comes straight from the row's id and name, with no lookup.
      Perfil p = new Perfil();
      p.setIdPerfil(inc.getIdPerfil());
      p.setNome(inc.getNome());

      FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
      fp.selectLineTransacao(inc.getIdTransacao());
      new FrameConfig(this, fp);
   }

   /**
    * A null consolidation returns at once. A failed query leaves the empty list set first, and the
    * table is filled on the Swing event thread. The query uses the session organization's client
    * id and the session user.
    */
   @Override
   public void listarInconsistencias()
   {
      if (consolidacao == null)
         return;

      Loader loader = new Loader(this)
      {

         @Override
         public void executaAtividade(Object obj) throws GuiException
         {
            inconsistencias = new ArrayList<>();

            try
            {
               inconsistencias = with(ConciliacaoFinanceiraManager.class).findInconsistenciasConveniosFinanciamento(
                     null,
                     null,
                     Session.getOrganizacao().getIdCliente(), // ID CLIENTE
                     consolidacao,
                     Session.getUsuario(),
                     null);
            }
            catch (RemoteException e)
            {
               e.printStackTrace();
               MessagesDialog.showException(FrameCadastroConsolidacaoIncConveniosFinanciamento.this, e);
            }
            catch (GenericException e)
            {
               e.printStackTrace();
               MessagesDialog.showException(FrameCadastroConsolidacaoIncConveniosFinanciamento.this, e);
            }

            SwingUtilities.invokeLater(new Runnable()
            {

               @Override
               public void run()
               {
                  table.setDados(inconsistencias);
               }
            });
         }

         @Override
         public String getStringItem(Object obj, int index)
         {
            return "Listando Inconsistências...";
         }

         public String getMessagesTermino()
         {
            return null;
         }
      };

      loader.execute();
   }

   /**
    * Changes the chart-of-accounts plan of all selected transactions in one batch.
    */
   public void alterarPlanoConta()
   {
      // With no selected row the method returns without any message.
      if (table.getOnlySelectedItem() == null)
         return;

      ArrayList<InconsistenciaValorOriginal> trans = table.getSelectedItens();

      if (Validate.isEmpty(trans))
      {
         MessagesDialog.informMessage(this, "Selecione um ou mais registros de movimentação.");
         return;
      }

      ArrayList<PlanoConta> planosOrigem = new ArrayList<PlanoConta>();

      // One id string, built from the idTransacao of the selected rows, feeds both the
      // distinct-plan lookup and the batch frame.
      String idsTransacao = StringUtil.commafyIds(trans, "idTransacao");

      // A failed lookup only prints the stack trace and returns without a message.
      try
      {
         planosOrigem = with(MovimentacaoManager.class).findDistinctPlanosByTransacoes(idsTransacao, Session.getUsuario());
      }
      catch (RemoteException e1)
      {
         e1.printStackTrace();
         return;
      }
      catch (GenericException e1)
      {
         e1.printStackTrace();
         return;
      }

      // An empty result leaves no origin plan to change from, so the batch frame is not opened.
      if (Validate.isEmpty(planosOrigem))
      {
         MessagesDialog.informMessage(this, "Não foi possível obter os planos de contas de origem");
         return;
      }

      // Opened as modal; the list is reloaded after FrameConfig returns.
      FrameCadastroAlterarPlanoContaLote fc = new FrameCadastroAlterarPlanoContaLote(this, true, planosOrigem, idsTransacao);

      new FrameConfig(this, fc);

      listarInconsistencias();
   }

}
