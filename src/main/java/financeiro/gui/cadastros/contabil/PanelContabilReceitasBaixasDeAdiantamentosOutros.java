/*
 * Swing panel that lists the other advance-settlement accounting movements as
 * PesquisaMovimentoContabil rows, without payer, invoice or competence-date filters. listar asks
 * MovimentoContabilManager for the rows, runs them through the inherited findParametrizacao, and
 * shows that result in the inherited table. getColumnsConfig sets the visible columns and their
 * order, addColumnsRenderes registers a renderer for the title OP, and addColumnTotals sums
 * valorPago, valorEncargos, valorDescontos and saldoPago by column title. getTipoMovimentoContabil
 * reports OUTRAS_BAIXAS_ADIANTAMENTO to the inherited logic.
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

public class PanelContabilReceitasBaixasDeAdiantamentosOutros extends PanelContabilMovimentacao {


	private static final long serialVersionUID = 1L;

    public PanelContabilReceitasBaixasDeAdiantamentosOutros(final Window owner) {
            super(owner);
    }
    	
    @Override
	public void initComponents() {		
		super.initComponents();
	} 
        

        @Override
        public void listar() {
                // The table is emptied before anything else, so an absent consolidation or an
                // error shows no old rows.
                table.clear();
                
                if(getConsolidacao() == null) {
                        return;
                }
                
                // The id is null when no organisation is chosen; the same value feeds the query
                // and findParametrizacao.
                final Integer idOrg = (getOrg()!=null) ?getOrg().getIdOrg() :null;
                
                try {
                
                	ArrayList<PesquisaMovimentoContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoBaixasDeAdiantamentosOutros(
                                				getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), 
                                				getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(),
                                				Session.getUsuario());
                    // aplica a parametrizacao do plano de contas aos movimentos encontrados
                    dados = findParametrizacao(dados, idOrg, getOperacao());
                    // The table shows the list returned by findParametrizacao, not the manager's
                    // raw result.
                    table.setDados(dados);

                }

                catch (final RemoteException e) {
                        // Each failure is printed to the console and shown to the user in a
                        // dialog.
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
                // Plano conta reads planoContaItem, not the separate code and operation
                // properties.
                columns.add(new CellConfig("Plano conta", "planoContaItem", 300));
                columns.add(new CellConfig("Competência", "dataCompetencia", 110));
                // The four money columns here are summed by the same titles in addColumnTotals.
                columns.add(new CellConfig("Valor", "valorPago", 120));
                columns.add(new CellConfig("Encargos", "valorEncargos", 120));
                columns.add(new CellConfig("Descontos", "valorDescontos", 120));
                columns.add(new CellConfig("Saldo liq.", "saldoPago", 120));
                columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
                
                // The parent's export columns come before Histórico, which is always added last.
                columns.addAll(getColumnsExportaContabil());
                
                columns.add(new CellConfig("Histórico", "historico", 300));
                
                return columns;
        }
        
        @Override
        protected void addColumnsRenderes() {
    		// The renderer is bound by column title.
    		table.addCellRenderer("OP", new ColumnRenderer() {  
    			@Override
    			public Component getTableCellRendererComponent(final JTable tableB, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    				// The value is cast to String before the type check below, so a non-String
    				// value would throw a ClassCastException here.
    				setText((String)value);
    				final Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);  
    				// Cells this renderer handles are drawn in bold 16-point SansSerif.
    				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
    				
    				// Transacao.RECEITA is shown in blue and any other string in red; null keeps
    				// the default colour.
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
		// Each total sums its property over the listed rows and is attached by column title.
		table.addTotalColumn("Valor", new TotalColumnSoma("valorPago"));
		table.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos")); 
		table.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
		table.addTotalColumn("Saldo liq.", new TotalColumnSoma("saldoPago"));
	}
        
        @Override
        public String getTipoMovimentoContabil() {
                // The inherited logic uses this type to tell this movement kind apart from the
                // other panels.
                return PesquisaMovimentoContabil.OUTRAS_BAIXAS_ADIANTAMENTO;
        }
        
}
