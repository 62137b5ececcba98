/*
 * Lists, for one consolidation, the rows returned by
 * findInconsistenciasValorLiquidoMaiorQueOriginal3, inside the screen inherited from
 * FrameCadastroInconsistenciaValorLiquidoAMaior. The constructor shows the consolidation
 * description and runs the overridden listing, where a Loader fetches the rows and posts them to
 * the inherited table. It matches FrameCadastroConsolidacaoIncDIFFVL except for the query it calls
 * and for showing the exception itself in an error dialog when the query fails.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorLiquidoAMaior;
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

/**
 * Cria uma tela adicionais para a listagem de inconsistencias em uma conciliacao.
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncDIFFVL3 extends FrameCadastroInconsistenciaValorLiquidoAMaior
{
   protected ConsolidacaoFinanceira consolidacao;

   /**
    * Construtor padrão.
    */
   public FrameCadastroConsolidacaoIncDIFFVL3(Window window, boolean modal, ConsolidacaoFinanceira consolidacao)
   {
      super(window, modal, null);
      this.consolidacao = consolidacao;

      // Without a consolidation the field keeps its current text, and the listing below returns at
      // once.
      if (this.consolidacao != null)
      {
         tfConciliacao.setText(this.consolidacao.get_descricao());
      }
      listarInconsistencias();
   }

   @Override
   public void initComponents()
   {
      super.initComponents();
   }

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
            // Starts empty, so a failed query clears the table instead of leaving old rows in it.
            inconsistencias = new ArrayList<>();

            try
            {
               inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasValorLiquidoMaiorQueOriginal3(consolidacao,
                     Session.getUsuario());
            }
            catch (RemoteException e)
            {
               e.printStackTrace();
               MessagesDialog.showException(FrameCadastroConsolidacaoIncDIFFVL3.this, e);
            }
            catch (GenericException e)
            {
               e.printStackTrace();
               MessagesDialog.showException(FrameCadastroConsolidacaoIncDIFFVL3.this, e);
            }
            // The table is updated on the Swing event dispatch thread through invokeLater.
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
