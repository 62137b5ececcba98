/*
 * Lists the transactions of one financial consolidation and can cancel the consolidation of the
 * rows the user selects. consultar loads the rows through the consolidation manager inside a
 * Loader. cancelarConsolidacao checks the consolidation state and the selection, asks for
 * confirmation and calls the manager in a second Loader. When that loader finishes, it calls
 * consultar again so the table shows the new state. No record is saved through the form's own save
 * path.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsolidacaoFinanceiraDetalhesTransacoes extends FrameCadastroModelo2
{
  /**
   * Package-visible and final. It is read by both the query and the cancellation and is never
   * reassigned after the constructor.
   */
  final ConsolidacaoFinanceira consolidacao;
  protected Panel panelTransacoes;
  protected TableBase tableTransacoes;
  protected Scroll scrollTransacoes;

  public FrameConsolidacaoFinanceiraDetalhesTransacoes( Window parent, boolean isModal,
  ConsolidacaoFinanceira consolidacao )
  {
    super( parent, isModal );
    this.consolidacao = consolidacao;
    // Loads the rows as soon as the consolidation is stored. The table must already exist for the
    // loader to fill it.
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
    initTelaInfo( "Conciliação Financeira - Transações", "Transações desta consolidação financeira...", null );
    panelTransacoes = new Panel();
    panelTransacoes.setLineBorderTitle( "Transações" );

    ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
    // The sizes given here total 1000, just under the 1024 preferred width of the scroll below.
    columns.add( new CellConfig( "Nr", "$nr", Integer.valueOf( 40 ) ) );
    columns.add( new CellConfig( "OP", "operacao", Integer.valueOf( 30 ) ) );
    columns.add( new CellConfig( "Nome", "_pagador", Integer.valueOf( 200 ) ) );
    columns.add( new CellConfig( "Data Vencimento", "dataVencimento", Integer.valueOf( 110 ) ) );
    columns.add( new CellConfig( "Data Competência", "dataCompetencia", Integer.valueOf( 110 ) ) );
    columns.add( new CellConfig( "Original", "valorOriginal", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Valor", "valor", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Org", "_descricaoOrg", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "Consolidado", "consolidado", Integer.valueOf( 90 ) ) );
    columns.add( new CellConfig( "Transação", "idTransacao", Integer.valueOf( 80 ) ) );
    columns.add( new CellConfig( "Situação", "situacao", Integer.valueOf( 100 ) ) );

    tableTransacoes = new TableBase( columns, true );
    tableTransacoes.setAutoresizeOff();
    // Both renderers are attached by header text, so Consolidado and Situação must match the
    // CellConfig headers exactly, accents included.
    tableTransacoes.getColumn( "Consolidado" ).setCellRenderer( new RendererConsolidado() );
    tableTransacoes.getColumn( "Situação" ).setCellRenderer( new TransacaoSituacaoCellRenderer() );

    scrollTransacoes = new Scroll( tableTransacoes );
    scrollTransacoes.setPreferredSize( 1024, 350 );

    panelTransacoes.add( scrollTransacoes, grid().line( 0 ).col( 0 ).expandAll() );

    panelCenter.add( panelTransacoes );

    btSalvar.setVisible( false );
  }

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
          ArrayList<Transacao> transacoes =
          with( ConsolidacaoFinanceiraManager.class ) .findTransacoesConsolidacao(
          consolidacao, Session.getUsuario() );
          // Reached only when the query succeeds. Any exception is printed and shown instead,
          // leaving the previous rows in place.
          tableTransacoes.setDados( transacoes );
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
        return "Carregando transações...";
      }

      @Override
      public void finish()
      {
      }
    };
    loader.permiteCancelar( false );
    loader.execute();
  }

  /** Cancela a consolidacao das transacoes selecionadas. */
  protected void cancelarConsolidacao()
  {
    // Without a consolidation there is nothing to cancel, so the call returns without any message.
    if( consolidacao == null )
    {
      return;
    }

    // Cancelling is refused when the consolidation's situation equals CONSOLIDADO. Because equals
    // is called on the constant, a null situation passes this check.
    if( ConsolidacaoFinanceira.CONSOLIDADO.equals( consolidacao.getSituacao() ) )
    {
      MessagesDialog.informMessage( this, "Consolidado",
      "Está operação não é permitida pois o periodo selecionado já está consolidado" );
      return;
    }

    // Captured as final so the anonymous loader uses exactly this selection.
    final ArrayList<Transacao> transacoes = tableTransacoes.getSelectedItens();
    if( transacoes.isEmpty() )
    {
      MessagesDialog.informMessage( this, "Consolidado", "Uma transação válida deve ser selecionada" );
      return;
    }

    // Answering no leaves everything unchanged.
    if( !MessagesDialog.confirmMessageSimNao( this, "Cancelar",
    "Deseja realmente cancelar a consolidação para as transações selecionadas?" ) )
    {
      return;
    }

    Loader loader = new Loader( this )
    {
      @Override
      public void executaAtividade( Object arg ) throws GuiException
      {
        // Only RemoteException and GenericException are caught; they are printed and shown in a
        // dialog, and executaAtividade returns normally.
        try
        {
          
          // The whole selection goes to the manager in a single call, together with the
          // consolidation and the session user.
          with( ConsolidacaoFinanceiraManager.class ) .cancelarConsolidacaoTransacao(
          consolidacao, transacoes, Session.getUsuario() );
        }
        catch( RemoteException ex )
        {
          ex.printStackTrace();
          MessagesDialog.showException( window, ex );
        }
        catch( GenericException ex )
        {
          ex.printStackTrace();
          MessagesDialog.showException( window, ex );
        }
      }

      @Override
      public String getStringItem( Object arg, int count )
      {
        return "Cancelando Consolidação...";
      }

      @Override
      public void finish()
      {
        // Reloads the table after the cancellation so the rows show their current Consolidado
        // state. This starts a new Loader from inside the finishing one.
        consultar();
      }
    };
    loader.execute();
  }
}
