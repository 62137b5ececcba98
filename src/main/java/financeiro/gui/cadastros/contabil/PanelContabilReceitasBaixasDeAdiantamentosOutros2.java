/*
 * Swing panel that lists the other advance-settlement accounting movements as
 * PesquisaMovimentoContabil2 rows and prepares them for export. listar turns the payer and NFS-e
 * filters into an SQL condition fragment, asks MovimentoContabilManager for rows within the
 * competence period, and fills the inherited table. getDadosExportacao takes the parent's export
 * rows and, when getGroupByMovimentacaoAnalitica is false, replaces each historico with
 * planoConta. It then has the manager fill value and date for OUTRAS_BAIXAS_ADIANTAMENTO. The
 * table shows one money column, valorPago, with its total.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasBaixasDeAdiantamentosOutros2 extends PanelContabilMovimentacao2 {


	private static final long serialVersionUID = 1L;

    public PanelContabilReceitasBaixasDeAdiantamentosOutros2(final Window owner) {
            super(owner);
    }
    	
    @Override
	public void initComponents() {		
		super.initComponents();
	} 
        

        @Override
        public void listar() {
                // Clearing comes first, so the early return and the error paths leave the table
                // empty.
                table.clear();
                
                if(getConsolidacao() == null) {
                        return;
                }
                
                // The id is null when no organisation is selected and is then handed to the
                // manager as null.
                final Integer idOrg = (getOrg()!=null) ?getOrg().getId_org() :null;
                
                try {
                	
                	// The always-true seed lets each filter append " and ...". For example, payer
                	// 3 with no NFS-e choice gives " and 1=1  and v.id_perfil = 3 ".
                	String whereAdicional = " and 1=1 ";
        			
        			if(getFilter().getIdPagador()!=null) {
        				whereAdicional += " and v.id_perfil = "+getFilter().getIdPagador()+" ";
        			}
        			// COM and SEM exclude each other; any other value, null included, leaves
        			// invoices unfiltered.
        			if("COM".equals(getFilter().getFiltroNfse())) {
        				whereAdicional += " and coalesce(v.nota_fiscal, '') <> '' ";
        			}
        			if("SEM".equals(getFilter().getFiltroNfse())) {
        				whereAdicional += " and coalesce(v.nota_fiscal, '') = '' ";
        			}
        			
                	// The fragment is sent with the competence start and end dates and the session
                	// user.
                	final ArrayList<PesquisaMovimentoContabil2> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoBaixasDeAdiantamentosOutros2(
                                				getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), 
                                				getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(),
                                				getDataCompetenciaInicio(), getDataCompetenciaFim(),
                                				whereAdicional,
                                				Session.getUsuario());
                    table.setDados(dados);

                }

                catch (final RemoteException e) {
                        // Both failure types are printed and reported in a dialog, and nothing is
                        // loaded.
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
                // Plano conta shows planoContaItem, while the historico rewrite in
                // getDadosExportacao copies planoConta.
                columns.add(new CellConfig("Plano conta", "planoContaItem", 300));
                columns.add(new CellConfig("Competência", "dataCompetencia", 110));
                columns.add(new CellConfig("Valor", "valorPago", 120));
                columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
                
                // Export columns from the parent go before Histórico, which is kept last.
                columns.addAll(getColumnsExportaContabil());
                
                columns.add(new CellConfig("Histórico", "historico", 300));
                
                return columns;
        }
        
        
        
        @Override
    	public ArrayList<PesquisaMovimentoContabil2> getDadosExportacao() {
    		ArrayList<PesquisaMovimentoContabil2> dados = super.getDadosExportacao();
    		
    		// When the getter is false, the rows returned by the parent are changed in place
    		// before the manager call.
    		if(!getGroupByMovimentacaoAnalitica()) {
    			for(PesquisaMovimentoContabil2 m: dados) {
        			m.setHistorico(m.getPlanoConta());
        		}
    		}
    		
    		
    		
    		// This runs after the rewrite, so the manager sees the replaced historico. If it
    		// throws, the user is told and nothing is returned for export.
    		try {
				dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).adicionarValorDataMovimento(dados, getTipoMovimentoContabil());
			} 
    		catch (Exception e) {
    			e.printStackTrace();
    			MessagesDialog.showException(getOwner(), e);
    			// A new empty list is returned, so the export receives no partially processed
    			// rows.
    			return new ArrayList<PesquisaMovimentoContabil2>();
			}
    		
    		
    		return dados;
    	}
              
	@Override
	protected void addColumnTotals() {
		// The total is attached by the title Valor and must match the column title above.
		table.addTotalColumn("Valor", new TotalColumnSoma("valorPago"));
	}
        
        @Override
        public String getTipoMovimentoContabil() {
                // This type is passed to adicionarValorDataMovimento to choose how value and date
                // are filled.
                return PesquisaMovimentoContabil.OUTRAS_BAIXAS_ADIANTAMENTO;
        }
        
}
