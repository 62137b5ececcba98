/*
 * Swing panel that lists advance-settlement accounting movements as PesquisaMovimentoContabil
 * rows. Unlike the panels built on PanelContabilMovimentacao2, it takes no payer, invoice or
 * competence-date filter. listar asks MovimentoContabilManager for the rows, passes them through
 * the inherited findParametrizacao, and loads that result into the inherited table.
 * getColumnsConfig sets the visible columns, addColumnsRenderes styles the OP column by its value,
 * and addColumnTotals sums the four money columns by column title.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasBaixasDeAdiantamentos extends PanelContabilMovimentacao {


	private static final long serialVersionUID = 1L;

    public PanelContabilReceitasBaixasDeAdiantamentos(final Window owner) {
            super(owner);
    }
    	
    @Override
	public void initComponents() {		
		super.initComponents();
	} 
        

        @Override
        public void listar() {
                // Clearing first means an absent consolidation or a failed query leaves an empty
                // table instead of stale rows.
                table.clear();
                
                if(getConsolidacao() == null) {
                        return;
                }
                
                // The id is null when no organisation is selected, and the same value is used both
                // for the query and for findParametrizacao.
                final Integer idOrg = (getOrg()!=null) ?getOrg().getIdOrg() :null;
                
                try {
                
                        ArrayList<PesquisaMovimentoContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoBaixasDeAdiantamentos(
                                				getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), 
                                				getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(),
                                				Session.getUsuario());
                        // aplica a parametrizacao do plano de contas aos movimentos encontrados
                        dados = findParametrizacao(dados, idOrg, getOperacao());
                        // The table receives the list returned by findParametrizacao, not the raw
                        // query result.
                        table.setDados(dados);

                }

                catch (final RemoteException e) {
                        // RemoteException and GenericException are handled the same way: printed,
                        // shown to the user, and the table left empty.
                        e.printStackTrace();
                        MessagesDialog.showException(getOwner(), e);
                }

                catch (final GenericException e) {
                        e.printStackTrace();
                        MessagesDialog.showException(getOwner(), e);
                }
                
        }

        @Override
        public ArrayList<CellConfig> getColumnsConfig() {
                final ArrayList<CellConfig> columns = new ArrayList<>();
                
                columns.add(new CellConfig("Nr", "$nr", 50));
                columns.add(new CellConfig("Código", "codigoPlanoConta", 140));
                // OP holds the chart-of-accounts operation; the renderer in addColumnsRenderes
                // finds this column by that title.
                columns.add(new CellConfig("OP", "operacaoPlanoConta", 40));
                columns.add(new CellConfig("Plano conta", "planoConta", 300));
                columns.add(new CellConfig("Competência", "dataCompetencia", 110));
                // The same four money properties, valorBruto, valorEncargos, valorDescontos and
                // saldoPago, are summed in addColumnTotals.
                columns.add(new CellConfig("Valor", "valorBruto", 120));
                columns.add(new CellConfig("Encargos", "valorEncargos", 120));
                columns.add(new CellConfig("Descontos", "valorDescontos", 120));
                columns.add(new CellConfig("Saldo liq.", "saldoPago", 120));
                columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
                
                // The parent's export columns are inserted before Histórico, which stays the last
                // column.
                columns.addAll(getColumnsExportaContabil());
                
                columns.add(new CellConfig("Histórico", "historico", 300));
                
                return columns;
        }
        

	
	@Override
	protected void addColumnsRenderes() {
		// The renderer is bound by column title, so renaming the OP column above detaches it.
		table.addCellRenderer("OP", new ColumnRenderer() {  
			@Override
			public Component getTableCellRendererComponent(final JTable tableB, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				// The cell value is cast to String, so this column must hold strings or null, or a
				// ClassCastException is thrown.
				setText((String)value);
				final Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);  
				// Every OP cell is drawn in bold 16-point SansSerif.
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				
				// A value equal to Transacao.RECEITA is shown in blue and any other string in red;
				// a null cell keeps the default colour.
				if(value!=null && value instanceof String) {
					if(Transacao.RECEITA.equals((String)value)) {
						comp.setForeground(Color.BLUE);
					}
					else {
						comp.setForeground(Color.RED);
					}
				}
				
				return comp;  
			}  
		});
	}	
		
	@Override
	protected void addColumnTotals() {
		// Each total is keyed by a column title and sums the named property over all listed rows.
		table.addTotalColumn("Valor", new TotalColumnSoma("valorBruto"));
		table.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos")); 
		table.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
		table.addTotalColumn("Saldo liq.", new TotalColumnSoma("saldoPago"));
	}
        
        @Override
        public String getTipoMovimentoContabil() {
                // This type tells the shared export logic which kind of movement the panel holds.
                return PesquisaMovimentoContabil.BAIXAS_ADIANTAMENTO;
        }
        
}
