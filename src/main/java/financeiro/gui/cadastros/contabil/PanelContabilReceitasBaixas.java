/*
 * Lists the settlements of receipts that match the filters held by the parent panel:
 * consolidation, operation, organization, accounting group and reference. It fills in their
 * parametrized accounts and shows them with totals of paid value, charges and discounts. listar
 * asks MovimentoContabilManager.findMovimentacaoBaixas for the rows, passes them through
 * findParametrizacao and puts them in the table. getDadosExportacao flattens each row's
 * complementary movements into the export list.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Settlements (baixas) of receipts, with the accounts of the accounting parametrization.
 */
public class PanelContabilReceitasBaixas extends PanelContabilMovimentacao {

	private static final long serialVersionUID = 1L;

	public PanelContabilReceitasBaixas(Window owner) {
		super(owner);
	}

	@Override
	public void initComponents() {
		super.initComponents();
	}

	@Override
	public void listar() {
		// The table is cleared before the consolidation check, so with no consolidation chosen it
		// stays empty instead of keeping the previous rows.
		table.clear();
		if (getConsolidacao() == null) {
			return;
		}
		// With no organization selected, null is passed as the organization filter, both to the
		// query and to findParametrizacao.
		Integer idOrg = getOrg() != null ? getOrg().getId_org() : null;
		try {
			ArrayList<PesquisaMovimentoContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoBaixas(
					getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), getGroupByMovimentacaoAnalitica(),
					getOrderByMovimentacaoAnalitica(), Session.getUsuario());
			// The same idOrg and operation as the query are used, so the accounts filled in belong
			// to the filters of the rows just read.
			dados = findParametrizacao(dados, idOrg, getOperacao());
			table.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
		}
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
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
		// The parent's export columns go between Grupo contábil and Histórico; the order of these
		// adds is the order of the table's columns.
		columns.addAll(getColumnsExportaContabil());
		columns.add(new CellConfig("Histórico", "historico", 300));
		return columns;
	}

	/**
	 * Each settlement followed by its complementary movements (discounts and charges).
	 */
	@Override
	public ArrayList<PesquisaMovimentoContabil> getDadosExportacao() {
		ArrayList<PesquisaMovimentoContabil> movs = new ArrayList<PesquisaMovimentoContabil>();
		// Each complementary movement follows the row it belongs to. A settlement S with a
		// discount D and a charge E exports as S, D, E, in the order getMovsComplementares
		// returns. That list must not be null, since isEmpty is called on it.
		for (PesquisaMovimentoContabil mov : super.getDadosExportacao()) {
			movs.add(mov);
			if (!mov.getMovsComplementares().isEmpty()) {
				movs.addAll(mov.getMovsComplementares());
			}
		}
		return movs;
	}

	@Override
	protected void addColumnTotals() {
		// Each total uses the same column title and property as its column in getColumnsConfig.
		table.addTotalColumn("Valor baixa", new TotalColumnSoma("valorPago"));
		table.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos"));
		table.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
	}

	@Override
	public String getTipoMovimentoContabil() {
		return PesquisaMovimentoContabil.BAIXAS;
	}
}
