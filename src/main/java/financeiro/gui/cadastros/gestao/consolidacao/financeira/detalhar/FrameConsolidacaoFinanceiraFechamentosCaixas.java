/*
 * Lists the cash-closing records of one financial consolidation and lets the user cancel the
 * consolidation of selected closings. consultar fetches the closings through the consolidation
 * manager inside a Loader and fills the table. cancelarCaixa runs from the Cancelar Consolidação
 * Caixa button. It validates the consolidation and the selection, asks for confirmation and calls
 * the manager to cancel in one Loader. In that loader's finish, it fetches the closings again and
 * sets them on the table through the Swing event queue. The form saves nothing itself.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsolidacaoFinanceiraFechamentosCaixas extends FrameCadastroModelo2
{
  /**
   * Fixed at construction. cancelarCaixa needs it and its id to be non-null, while consultar
   * passes it as it is.
   */
  private final ConsolidacaoFinanceira consolidacao;
  protected Panel panelFechamentosCaixa;
  protected TableBase tableFechamentosCaixa;
  protected Scroll scrollFechamentosCaixa;
  /**
   * Added under the table by initComponents and wired to cancelarCaixa.
   */
  protected Botao btCancelarCaixa;

  /**
   * Construtor da classe.
   *
   * @param parent Janela pai.
   * @param isModal Identifica se o formulario deve ser modal ou nao.
   */
  public FrameConsolidacaoFinanceiraFechamentosCaixas( Window parent, boolean isModal,
  ConsolidacaoFinanceira consolidacao )
  {
    super( parent, isModal );
    this.consolidacao = consolidacao;
    consultar();
  }

  @Override
  public boolean insertOrUpdate()
  {
    return false;
  }

  @Override
  public void initComponents()
  {
    initTelaInfo( "Conciliação Financeira - Fechamentos de Caixa",
    "Fechamentos de caixa desta consolidação financeira...", null );
    panelFechamentosCaixa = new Panel();

    ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
    // The sizes here total 620, within the 800 preferred width of the scroll.
    columns.add( new CellConfig( "Nr", "$nr", Integer.valueOf( 40 ) ) );
    columns.add( new CellConfig( "Caixa/Conta", "_agenciaConta", Integer.valueOf( 200 ) ) );
    columns.add( new CellConfig( "Data Fechamento", "dataFechamento", Integer.valueOf( 110 ) ) );
    columns.add( new CellConfig( "Saldo", "totalSaldoFinal", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Consolidado", "consolidado", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "ID", "idCaixaConta", Integer.valueOf( 100 ) ) );

    tableFechamentosCaixa = new TableBase( columns, true );
    tableFechamentosCaixa.setAutoresizeOff();
    // The column is found by header text, so this string must match the Consolidado column header
    // above.
    tableFechamentosCaixa.getColumn( "Consolidado" ).setCellRenderer( new RendererConsolidado() );

    scrollFechamentosCaixa = new Scroll( tableFechamentosCaixa );
    scrollFechamentosCaixa.setPreferredSize( 800, 350 );

    btCancelarCaixa = new Botao( this, "Cancelar Consolidação Caixa" );
    btCancelarCaixa.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        cancelarCaixa();
      }
    } );

    tableFechamentosCaixa.getDados();

    panelFechamentosCaixa.add( scrollFechamentosCaixa, grid().line( 0 ).col( 0 ).expandAll() );
    // Row 1, anchored west, places the button below the table that fills row 0.
    panelFechamentosCaixa.add( btCancelarCaixa, grid().line( 1 ).col( 0 ).west() );

    panelCenter.add( panelFechamentosCaixa );

    btSalvar.setVisible( false );
  }

  protected void cancelarCaixa()
  {
    // Both a missing consolidation and one whose id is null stop here with a message, before any
    // selection is read.
    if( ( consolidacao == null ) || ( consolidacao.getIdConsolidacaoFinanceira() == null ) )
    {

      MessagesDialog.informMessage( this, "Selecione um Período de Conciliação Financeira" );
      return;
    }

    // An empty selection stops here with a message. The selection is read again after the user
    // confirms.
    if( Validate.isEmpty( tableFechamentosCaixa.getSelectedItens() ) )
    {
      MessagesDialog.informMessage( this, "Selecione os Fechamentos a serem Cancelados." );
      return;
    }

    // Only a positive answer continues. Otherwise the method ends without any change.
    if( MessagesDialog.confirmMessage( this, "Confirmação",
    "Deseja cancelar a Conciliação dos Fechamentos de Caixa selecionados?\n" +
    "Esta opção permitirá a reabertura destes caixas." ) )
    {
      // Final so the anonymous loader uses this list.
      final ArrayList<CaixaConta> caixas = tableFechamentosCaixa.getSelectedItens();

      Loader loader = new Loader( this )
      {
        @Override
        public void executaAtividade( Object o ) throws GuiException
        {
          try
          {
            // All selected closings go to the manager in one call, with the consolidation and the
            // session user. Any exception is printed and shown against this frame.
            with( ConsolidacaoFinanceiraManager.class ) .
            cancelarConsolidacaoCaixaConta( consolidacao, caixas, Session.getUsuario() );
          }
          catch( Exception e )
          {
            e.printStackTrace();
            MessagesDialog.showException( FrameConsolidacaoFinanceiraFechamentosCaixas.this, e );
          }
        }

        @Override
        public String getStringItem( Object o, int i )
        {
          return "Cancelando consolidação dos caixas...";
        }

        @Override
        public void finish()
        {
          try
          {
            // The refresh repeats the consultar query here instead of starting another Loader.
            final ArrayList<CaixaConta> fechamentos =
            with( ConsolidacaoFinanceiraManager.class ) .findFechamentosCaixa(
            consolidacao, Session.getUsuario() );

            // setDados is queued with SwingUtilities.invokeLater so the table is changed on the
            // Swing event dispatch thread.
            SwingUtilities.invokeLater( new Runnable()
            {
              public void run()
              {
                tableFechamentosCaixa.setDados( fechamentos );
              }
            } );
          }
          catch( Exception e )
          {
            // A failed refresh is printed and shown to the user, and the table keeps the rows it
            // showed before the cancellation.
            e.printStackTrace();
            MessagesDialog.showException( FrameConsolidacaoFinanceiraFechamentosCaixas.this, e );
          }
        }
      };
      loader.permiteCancelar( false );
      loader.execute();
    }
  }

  /** Atualiza a lista de fechamentos de caixa. */
  @Override
  public void consultar()
  {
    Loader loader = new Loader( this )
    {
      @Override
      public void executaAtividade( Object arg ) throws GuiException
      {
        try
        {
          final ArrayList<CaixaConta> fechamentos =
          with( ConsolidacaoFinanceiraManager.class ) .findFechamentosCaixa(
          consolidacao, Session.getUsuario() );
          // Unlike the refresh in cancelarCaixa, this sets the rows directly from the loader's
          // activity. On an exception this line is skipped and the old rows stay.
          tableFechamentosCaixa.setDados( fechamentos );
        }
        catch( Exception e )
        {
          e.printStackTrace();
          MessagesDialog.showException( window, e );
        }
      }

      @Override
      public String getStringItem( Object source, int item )
      {
        return "Carregando fechamentos de caixa...";
      }

      @Override
      public void finish()
      {
      }
    };
    loader.execute();
  }
}
