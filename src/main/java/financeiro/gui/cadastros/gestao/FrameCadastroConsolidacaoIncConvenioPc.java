/*
 * Shows, for one financial consolidation, the transaction items whose chart-of-accounts plan
 * differs from the agreement's, and lets the user act on selected rows. The constructor stores the
 * consolidation, fills the description field and starts a listing. listarInconsistencias loads
 * rows through ConsolidacaoFinanceiraManager inside a Loader and posts them to the table, and it
 * runs again after the adjust button and the list button. Two other buttons read one selected
 * TransacaoItem, look up its Org and check it with FramePesquisaTransacao.validaOrgLogado before
 * opening either the payer's financial screen or the cost-centre split editor for its transaction.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Cria uma tela adicionais para a listagem de inconsistencias em uma conciliacao.
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncConvenioPc extends FrameCadastroModelo2
{
   /**
    * The consolidation whose inconsistencies are listed; when null, listarInconsistencias returns
    * without doing anything.
    */
   protected ConsolidacaoFinanceira		consolidacao;
   /**
    * Rows from the last listing; each run replaces it with a new list and hands that list to the
    * table.
    */
   protected ArrayList							inconsistencias;

   private Botao									btFinanceiroIndividual;
   private Botao									btTransacao;

   private TableBase								table;
   protected TextField							tfConciliacao;
   protected Botao								btListarInconsistencias;
   protected Botao								btAjustes;

   /**
    * Construtor padrão.
    */
   public FrameCadastroConsolidacaoIncConvenioPc(Window window, boolean modal, ConsolidacaoFinanceira consolidacao)
   {
      super(window, modal);
      this.consolidacao = consolidacao;

      // tfConciliacao must already exist here, because it is created in initComponents and not in
      // this constructor.
      if (this.consolidacao != null)
      {
         tfConciliacao.setText(this.consolidacao.get_descricao());
      }
      // Runs even for a null consolidation, in which case the listing returns at once and the
      // table stays empty.
      listarInconsistencias();
   }

   public void initComponents()
   {
      initTelaInfo("Itens de transação com o Plano de Conta diferente do Convênio", // titulo
            "Itens de transação com o Plano de Conta diferente do Convênio", // descricao
            null);

      Panel panel = new Panel();

      tfConciliacao = new TextField();
      btListarInconsistencias = new Botao(this, "Listar Inconsistências");
      btAjustes = new Botao(this, "Ajustar Transações");

      ArrayList<CellConfig> columns = getColumnsConfig();
      table = new TableBase(columns, true);
      table.setAutoresizeOff();
      Scroll scroll = new Scroll(table);
      scroll.setPreferredSize(750, 250);

      // Sized and styled to show the consolidation description that the constructor sets.
      tfConciliacao.setPreferredSize(120, 25);
      tfConciliacao.setState(false);
      tfConciliacao.setBackground(Color.WHITE);
      tfConciliacao.setForeground(Color.BLACK);
      tfConciliacao.setFont(new Font("SansSerif", Font.BOLD, 13));

      panel.add(new Label("Conciliação Financeira:"), grid().line(0).col(0));
      panel.add(tfConciliacao, grid().line(0).col(1));
      panel.add(btListarInconsistencias, grid().line(0).col(2));
      // The scroll pane sits on row 1 and spans four grid columns under the label, field and
      // button of row 0, taking all spare space.
      panel.add(scroll, grid().line(1).col(0).width(4).expandAll());

      panelCenter.setLayout(new GridBagLayout());
      panelCenter.add(panel, grid().expandAll());

      btFinanceiroIndividual = new Botao(this, "Financeiro Individual");
      btFinanceiroIndividual.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            financeiroIndividual();
         }
      });

      btTransacao = new Botao(this, "Transação");
      btTransacao.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            transacaoCentroCusto();
         }

      });

      btListarInconsistencias.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            listarInconsistencias();
         }
      });

      btAjustes.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            actionAjuste();

         }
      });

      // The south panel is cleared first, so only these four buttons appear, with btVoltar last.
      panelSouth.removeAll();

      panelSouth.add(btFinanceiroIndividual);
      panelSouth.add(btTransacao);
      panelSouth.add(btAjustes);

      panelSouth.add(btVoltar);

   }

   /**
    * Returns false without writing anything; this screen only lists rows and acts on them through
    * its buttons.
    */
   public boolean insertOrUpdate()
   {
      return false;
   }

   /**
    * Sends every selected item to ajustarItensConvenioPlanoConta with the session user, then
    * reloads the list.
    */
   private void actionAjuste()
   {
      ArrayList<TransacaoItem> selecionadas = table.getSelectedItens();

      // An empty selection stops here with a message, and no server call is made.
      if (Validate.isEmpty(selecionadas))
      {
         MessagesDialog.informMessage(this, "Selecione ao menos um item");
         return;
      }

      try
      {
         with(ConsolidacaoFinanceiraManager.class).ajustarItensConvenioPlanoConta(selecionadas,
               Session.getUsuario());
      }
      catch (Exception e)
      {
         e.printStackTrace();
         MessagesDialog.showException(this, e);
      }

      // Reached after both success and failure, so the table is reloaded from the server after
      // every attempt.
      listarInconsistencias();

   }

   /**
    * Each column pairs a header with a row property and a width; the widths total 40+80+80+200+100
    * = 500.
    */
   protected ArrayList<CellConfig> getColumnsConfig()
   {
      ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
      columns.add(new CellConfig("Nr.", "$nr", 40));
      columns.add(new CellConfig("Transação", "idTransacao", 80));
      columns.add(new CellConfig("Item", "idTransacaoItem", 80));
      columns.add(new CellConfig("Nome", "_pagadorTransacao", 200));
      columns.add(new CellConfig("Vecto", "_dataVencimentoTransacao", 100));

      return columns;
   }

   protected void financeiroIndividual()
   {
      // With no selected row a message is shown and nothing opens.
      TransacaoItem ti = (TransacaoItem) table.getOnlySelectedItem();

      if (ti == null)
      {
         MessagesDialog.informMessage(this, "Selecione um item primeiro");
         return;
      }

      Org org = new Org();
      org.setId_org(ti.getId_org());

      // A failed lookup only prints the stack trace; org then keeps just the id set above and
      // still goes to the check below.
      try
      {
         org = with().findByOnlyPrimaryKey(org, Session.getUsuario());
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
      }
      catch (GenericException e)
      {
         e.printStackTrace();
      }

      // Stops here when validaOrgLogado rejects the item's organization.
      if (!FramePesquisaTransacao.validaOrgLogado(this, org))
         return;

      // Opens the financial screen for the item's payer, with the item's transaction preselected.
      Perfil p = new Perfil();
      p.setIdPerfil(ti.get_idPagadorTransacao());

      FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
      fp.selectLineTransacao(ti.getIdTransacao());
      new FrameConfig(this, fp);
   }

   /**
    * Uses the same selection and organization check as financeiroIndividual, then loads the full
    * Transacao and opens the cost-centre split editor for it.
    */
   protected void transacaoCentroCusto()
   {
      TransacaoItem ti = (TransacaoItem) table.getOnlySelectedItem();

      if (ti == null)
      {
         MessagesDialog.informMessage(this, "Selecione um item primeiro");
         return;
      }

      Org org = new Org();
      org.setId_org(ti.getId_org());

      try
      {
         org = with().findByOnlyPrimaryKey(org, Session.getUsuario());
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
      }
      catch (GenericException e)
      {
         e.printStackTrace();
      }

      if (!FramePesquisaTransacao.validaOrgLogado(this, org))
         return;

      Transacao t = new Transacao();
      t.setIdTransacao(ti.getIdTransacao());

      try
      {
         // Looked up with a null user, unlike the org lookup. On failure the error is shown and
         // the frame is not opened.
         t = with().findByOnlyPrimaryKey(t, null);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         MessagesDialog.showException(this, e);
         return;
      }

      FrameCadastroEdicaoRateioCentroCusto fce = new FrameCadastroEdicaoRateioCentroCusto(this, false, t);
      new FrameConfig(this, fce);
   }

   /**
    * Does nothing without a consolidation. Otherwise a Loader runs the query. On any exception the
    * error dialog is shown and inconsistencias stays the empty list set first, so the table is
    * cleared rather than keeping old rows.
    */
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
               inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenteciasConvenioPlanoConta(consolidacao,
                     Session.getUsuario());
            }
            catch (Exception e)
            {
               e.printStackTrace();
               MessagesDialog.showException(FrameCadastroConsolidacaoIncConvenioPc.this, e);
            }

            // The table is filled through invokeLater, so the update runs on the Swing event
            // dispatch thread.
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
            // Fixed progress text, whatever the item or index.
            return "Listando Inconsistências...";
         }

         public String getMessagesTermino()
         {
            return null;
         }
      };

      loader.execute();
   }
}
