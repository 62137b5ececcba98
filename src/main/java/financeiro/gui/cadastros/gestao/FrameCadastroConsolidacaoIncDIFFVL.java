/*
 * Lists, for one consolidation, the rows returned by
 * findInconsistenciasValorLiquidoMaiorQueOriginal, inside the screen inherited from
 * FrameCadastroInconsistenciaValorLiquidoAMaior. The constructor shows the consolidation
 * description in the inherited tfConciliacao and runs the overridden listing. That listing loads
 * rows in a Loader and posts them to the inherited table.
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

import swa.persistency.exceptions.GenericException;

/**
 * Cria uma tela adicionais para a listagem de inconsistencias em uma conciliacao.
 */
@Deprecated
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncDIFFVL extends FrameCadastroInconsistenciaValorLiquidoAMaior
{
   /**
    * When null the listing is skipped. It is set only after the superclass constructor returns.
    */
   protected ConsolidacaoFinanceira consolidacao;

   /**
    * Construtor padrão.
    */
   public FrameCadastroConsolidacaoIncDIFFVL(Window window, boolean modal, ConsolidacaoFinanceira consolidacao)
   {
      super(window, modal, null);
      this.consolidacao = consolidacao;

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

   /**
    * On a RemoteException or GenericException the stack trace is printed and informarFalhaListagem
    * is called. The table then receives the empty list created first, so old rows are cleared.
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
               inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasValorLiquidoMaiorQueOriginal(consolidacao,
                     Session.getUsuario());
            }
            catch (RemoteException e)
            {
               e.printStackTrace();
               informarFalhaListagem();
            }
            catch (GenericException e)
            {
               e.printStackTrace();
               informarFalhaListagem();
            }

            // Posted with invokeLater, so the table changes on the Swing event dispatch thread.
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
