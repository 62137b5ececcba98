/*
 * Shows, read-only, the receipt and payment records that belong to one financial consolidation.
 * The constructor stores the consolidation and calls consultar. consultar asks the consolidation
 * manager for the records of that consolidation and the session user inside a Loader, then hands
 * the list to the table built in initComponents. Nothing is saved: insertOrUpdate reports false
 * and the save button is hidden.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsolidacaoFinanceiraDetalhesPagamentos extends FrameCadastroModelo2
{
  /**
   * The consolidation whose records are listed. It is fixed at construction and passed unchanged
   * to the manager on each query, even when it is null.
   */
  private final ConsolidacaoFinanceira consolidacaoFinanceira;
  protected Panel panelRecebimentos;
  protected TableBase tableRecebimentos;
  protected Scroll scrollRecebimentos;

  /**
   * Contrutor da classe.
   *
   * @param parent Janela pai.
   * @param isModal Identifica se o formulario deve ser modal ou nao.
   * @param consolidacao Registro a consolidacao de analise.
   */
  public FrameConsolidacaoFinanceiraDetalhesPagamentos( Window parent, boolean isModal,
  ConsolidacaoFinanceira consolidacao )
  {
    super( parent, isModal );
    this.consolidacaoFinanceira = consolidacao;
    // Runs last so the consolidation field is already set when the query reads it. The table field
    // must also exist by then, since the loader writes into it.
    consultar();
  }

  @Override
  public boolean insertOrUpdate()
  {
    // Returning false signals that no record was inserted or updated, because this form only
    // displays data.
    return false;
  }

  @Override
  public void initComponents()
  {
    initTelaInfo( "Conciliação Financeira - Pagamentos", "Pagamentos desta consolidação financeira...", null );
    panelRecebimentos = new Panel();
    panelRecebimentos.setLineBorderTitle( "Recebimentos/Pagamentos" );

    ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
    // Each column pairs a header with a record property and a size. The sizes here add up to 1100,
    // wider than the 800 preferred for the scroll below, so not every column fits at once.
    columns.add( new CellConfig( "Nr", "$nr", Integer.valueOf( 40 ) ) );
    columns.add( new CellConfig( "OP", "_operacao", Integer.valueOf( 30 ) ) );
    columns.add( new CellConfig( "Nome", "_pagador", Integer.valueOf( 150 ) ) );
    columns.add( new CellConfig( "Data Pagto", "dataRecebimento", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "Data Liquidação", "dataLiquidacao", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "Valor", "_valor", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Valor Pago", "valorRecebido", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Encargos", "valorEncargos", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Descontos", "valorDescontos", Integer.valueOf( 70 ) ) );
    columns.add( new CellConfig( "Org", "_organizacao", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "Consolidado", "consolidado", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "ID Transação", "idTransacao", Integer.valueOf( 100 ) ) );
    columns.add( new CellConfig( "ID Pagto", "idTransacaoRecebimento", Integer.valueOf( 100 ) ) );

    tableRecebimentos = new TableBase( columns, true );
    tableRecebimentos.setAutoresizeOff();
    // The column is found by its header text, so this string must match the header given to the
    // Consolidado CellConfig above.
    tableRecebimentos.getColumn( "Consolidado" ).setCellRenderer( new RendererConsolidado() );

    scrollRecebimentos = new Scroll( tableRecebimentos );
    scrollRecebimentos.setPreferredSize( 800, 350 );

    panelRecebimentos.add( scrollRecebimentos, grid().line( 0 ).col( 0 ).expandAll() );

    panelCenter.add( panelRecebimentos );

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
          ArrayList<TransacaoRecebimento> recebimentos =
          with( ConsolidacaoFinanceiraManager.class ) .findTransacoesRecebimento(
          consolidacaoFinanceira, Session.getUsuario() );
          // Replaces the table's rows with the returned list. This line is skipped when the query
          // throws, and the table then keeps what it held before.
          tableRecebimentos.setDados( recebimentos );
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
        // The same status text is returned for every item the loader asks about.
        return "Carregando recebimentos...";
      }

      @Override
      public void finish()
      {
      }
    };
    loader.permiteCancelar( false );
    loader.execute();
  }
}
