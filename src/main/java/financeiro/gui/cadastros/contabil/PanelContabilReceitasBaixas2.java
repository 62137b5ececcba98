/*
 * Swing panel that lists settlement accounting movements as PesquisaMovimentoContabil2 rows and
 * prepares them for accounting export. listar builds an extra SQL condition from the payer and
 * NFS-e choices in getFilter(), asks MovimentoContabilManager for rows within the competence
 * period, and loads them into the inherited table. getColumnsConfig and addColumnTotals decide how
 * that table shows and sums the rows. getDadosExportacao takes the parent's export rows, has the
 * manager fill value and date for the type from getTipoMovimentoContabil, then flattens each row's
 * complementary movements into the result.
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

public class PanelContabilReceitasBaixas2 extends PanelContabilMovimentacao2 {

	private static final long serialVersionUID = 1L;

	public PanelContabilReceitasBaixas2(final Window owner) {
		super(owner);
	}

	@Override
	public void initComponents() {		
		super.initComponents();
	}
	
	@Override
	public void listar() {
		// The table is cleared first, so a missing consolidation or a failed query leaves it empty
		// rather than showing the previous results.
		table.clear();
		
		if(getConsolidacao() == null) {
			return;
		}
		
		// Selecting an organisation is optional; when none is selected, null is passed to the
		// manager as the organisation id.
		final Integer idOrg = (getOrg()!=null) ?getOrg().getId_org() :null;

		try {
			// The always-true clause lets each optional condition be appended with a leading
			// "and". For example, payer 12 with filter COM gives " and 1=1  and v.id_perfil = 12
			// and coalesce(v.nota_fiscal, '') <> '' ".
			String whereAdicional = " and 1=1 ";
			
			if(getFilter().getIdPagador()!=null) {
				whereAdicional += " and v.id_perfil = "+getFilter().getIdPagador()+" ";
			}
			// COM keeps only rows with a non-empty nota_fiscal and SEM only rows without one; any
			// other value, null included, adds no invoice condition.
			if("COM".equals(getFilter().getFiltroNfse())) {
				whereAdicional += " and coalesce(v.nota_fiscal, '') <> '' ";
			}
			if("SEM".equals(getFilter().getFiltroNfse())) {
				whereAdicional += " and coalesce(v.nota_fiscal, '') = '' ";
			}
			
			
			// The condition fragment goes to the manager along with the period bounds and the
			// session user.
			final ArrayList<PesquisaMovimentoContabil2> dados = FacadeFactoryLocal.newInstance(MovimentoContabilManager.class).findMovimentacaoBaixas2(
					getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(), 
					getDataCompetenciaInicio(), getDataCompetenciaFim(),
					whereAdicional,
					Session.getUsuario());

			table.setDados(dados);
		}
		
		catch (final RemoteException e) {
			// Both kinds of failure are printed and shown to the user, and the table stays
			// cleared.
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
		columns.add(new CellConfig("Plano conta", "planoContaItem", 300));
		columns.add(new CellConfig("Data baixa", "dataBaixa", 110));
		columns.add(new CellConfig("Valor baixa", "valorPago", 120));
		columns.add(new CellConfig("Encargos", "valorEncargos", 120));
		columns.add(new CellConfig("Descontos", "valorDescontos", 120));
		columns.add(new CellConfig("Tipo baixa", "tipoBaixa", 120));
		columns.add(new CellConfig("Conta baixa", "planoContaBaixa", 200));		
		columns.add(new CellConfig("Referência", "referenciaBaixa", 200));
		columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
		
		// Columns appear in the order they are added, so the parent's export columns sit between
		// Grupo contábil and Histórico, and Histórico stays last.
		columns.addAll(getColumnsExportaContabil());
		
		columns.add(new CellConfig("Histórico", "historico", 300));
	
		return columns;
	}

	@Override
	public ArrayList<PesquisaMovimentoContabil2> getDadosExportacao() {
		
		// The result list is created before the call so that a failure can return it empty.
		final ArrayList<PesquisaMovimentoContabil2> movs = new ArrayList<>();
		ArrayList<PesquisaMovimentoContabil2> dados = super.getDadosExportacao(); 
		
		try {
			// completa valor e data do movimento conforme o tipo de movimento contabil
			dados = FacadeFactoryLocal.newInstance(MovimentoContabilManager.class).adicionarValorDataMovimento(dados, getTipoMovimentoContabil());
		}
		catch (final Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
			return movs;
		}
		
		// If adicionarValorDataMovimento throws, the user is told and no rows are returned for
		// export.
		for (final PesquisaMovimentoContabil2 mov : dados) {
			movs.add(mov);
			
			// inclui os movimentos complementares logo apos o principal
			if (!mov.getMovsComplementares2().isEmpty()) {   
				movs.addAll(mov.getMovsComplementares2());  
			}
		}
		
		return movs;
	}	
	
	@Override
	protected void addColumnTotals() {		
		// Totals are attached by column title, so these titles must match the ones in
		// getColumnsConfig.
		table.addTotalColumn("Valor baixa", new TotalColumnSoma("valorPago"));
		table.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos")); 
		table.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
	}
	
	@Override
	public String getTipoMovimentoContabil() {
		// getDadosExportacao passes this type to adicionarValorDataMovimento.
		return PesquisaMovimentoContabil.BAIXAS;
	}
	
}
