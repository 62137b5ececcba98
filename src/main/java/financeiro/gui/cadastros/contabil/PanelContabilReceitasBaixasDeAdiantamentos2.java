/*
 * Swing panel that lists advance-settlement accounting movements as PesquisaMovimentoContabil2
 * rows and prepares them for export. listar builds an SQL condition fragment from the payer and
 * NFS-e filters, asks MovimentoContabilManager for rows within the competence period, and fills
 * the inherited table. getDadosExportacao takes the parent's export rows and, when
 * getGroupByMovimentacaoAnalitica is false, overwrites each historico with the planoConta text. It
 * then has the manager fill value and date for type BAIXAS_ADIANTAMENTO. Only valorPago is shown
 * as a money column and totalled.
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

public class PanelContabilReceitasBaixasDeAdiantamentos2 extends PanelContabilMovimentacao2 {


	private static final long serialVersionUID = 1L;

    public PanelContabilReceitasBaixasDeAdiantamentos2(final Window owner) {
            super(owner);
    }
    	
    @Override
	public void initComponents() {		
		super.initComponents();
	} 
        

        @Override
        public void listar() {
                // Clearing comes first, so the early return and both error paths leave an empty
                // table.
                table.clear();
                
                if(getConsolidacao() == null) {
                        return;
                }
                
                // The id is null when no organisation is selected and is then passed to the
                // manager as null.
                final Integer idOrg = (getOrg()!=null) ?getOrg().getId_org() :null;
                
                try {
                
                	// The " and 1=1 " seed lets every condition be appended with "and". For
                	// example, payer 7 and filter SEM give " and 1=1  and v.id_perfil = 7  and
                	// coalesce(v.nota_fiscal, '') = '' ".
                	String whereAdicional = " and 1=1 ";
        			
        			if(getFilter().getIdPagador()!=null) {
        				whereAdicional += " and v.id_perfil = "+getFilter().getIdPagador()+" ";
        			}
        			// COM keeps only rows with a non-empty nota_fiscal and SEM only rows without
        			// one; any other value, null included, adds no invoice condition.
        			if("COM".equals(getFilter().getFiltroNfse())) {
        				whereAdicional += " and coalesce(v.nota_fiscal, '') <> '' ";
        			}
        			if("SEM".equals(getFilter().getFiltroNfse())) {
        				whereAdicional += " and coalesce(v.nota_fiscal, '') = '' ";
        			}
        			
                    // The manager receives the fragment together with the competence start and end
                    // dates and the session user.
                    final ArrayList<PesquisaMovimentoContabil2> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoBaixasDeAdiantamentos2(
                            				getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), 
                            				getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(),
                            				getDataCompetenciaInicio(), getDataCompetenciaFim(),
                            				whereAdicional,
                            				Session.getUsuario());
                    table.setDados(dados);

                }

                catch (final RemoteException e) {
                        // Failures are printed and shown in a dialog; no rows are loaded.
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
                // OP is listed, but this panel registers no renderer of its own for it.
                columns.add(new CellConfig("OP", "operacaoPlanoConta", 40));
                columns.add(new CellConfig("Plano conta", "planoConta", 300));
                columns.add(new CellConfig("Competência", "dataCompetencia", 110));
                // This Valor column reads valorPago, the same property summed under the title
                // Valor in addColumnTotals.
                columns.add(new CellConfig("Valor", "valorPago", 120));
                columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
                
                columns.addAll(getColumnsExportaContabil());
                
                columns.add(new CellConfig("Histórico", "historico", 300));
                
                return columns;
        }

        
        @Override
    	public ArrayList<PesquisaMovimentoContabil2> getDadosExportacao() {
    		ArrayList<PesquisaMovimentoContabil2> dados = super.getDadosExportacao();
    		
    		
    		// When the getter is false, each row's historico is overwritten in place on the
    		// objects the parent returned.
    		if(!getGroupByMovimentacaoAnalitica()) {
        		for(PesquisaMovimentoContabil2 m: dados) {
        			m.setHistorico(m.getPlanoConta());
        		}
        	}
    		
		
    		
    		// This runs after the historico rewrite, so the manager sees the replaced text. If it
    		// throws, the user is told and nothing is returned for export.
    		try {
				dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).adicionarValorDataMovimento(dados, getTipoMovimentoContabil());
			} 
    		catch (Exception e) {
    			e.printStackTrace();
    			MessagesDialog.showException(getOwner(), e);
    			// A fresh empty list is returned, so no partially processed rows reach the export.
    			return new ArrayList<PesquisaMovimentoContabil2>();
			}
    		
    		
    		return dados;
    	}
              
	@Override
	protected void addColumnTotals() {
		// The total is keyed by the title Valor, which must match the column title in
		// getColumnsConfig.
		table.addTotalColumn("Valor", new TotalColumnSoma("valorPago"));
	}
        
        @Override
        public String getTipoMovimentoContabil() {
                // This type is passed to adicionarValorDataMovimento to decide how value and date
                // are filled.
                return PesquisaMovimentoContabil.BAIXAS_ADIANTAMENTO;
        }
        
}
