/*
 * Lists faturamento movements in a PanelContabilMovimentacao2 panel, narrowing the query by
 * competência date range, payer and nota fiscal presence. listar assembles an extra condition
 * string from getFilter() and hands it to findMovimentacaoFaturamento2 along with operação, org,
 * contábil group, grouping and ordering. It then shows the rows as returned. getDadosExportacao
 * rewrites histórico for non-analytic listings and passes the rows through
 * adicionarValorDataMovimento with the FATURAMENTO kind before export.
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

public class PanelContabilReceitasFaturamento2 extends PanelContabilMovimentacao2 {

	private static final long serialVersionUID = 1L;

	public PanelContabilReceitasFaturamento2(Window owner) {
		super(owner);
	}

	public void initComponents() {
		super.initComponents();
	}

	@Override
	public void listar() {

		table.clear();

		if (getConsolidacao() == null) {
			return;
		}

		Integer idOrg = null;
		if (getOrg() != null) {
			// The id stays null when no org is selected and reaches the manager as null.
			idOrg = getOrg().getId_org();
		}

		try {
			// The condition starts always-true so each optional filter can be appended as ' and
			// ...'. For example, no payer with filter SEM ends as ' and 1=1  and
			// coalesce(v.nota_fiscal, '') = '' '.
			String whereAdicional = " and 1=1 ";

			// The payer id is concatenated into the condition text, with a space on each side.
			if (getFilter().getIdPagador() != null) {
				whereAdicional += " and v.id_perfil = " + getFilter().getIdPagador() + " ";
			}

			if ("COM".equals(getFilter().getFiltroNfse())) {
				whereAdicional += " and coalesce(v.nota_fiscal, '') <> '' ";
			}

			if ("SEM".equals(getFilter().getFiltroNfse())) {
				whereAdicional += " and coalesce(v.nota_fiscal, '') = '' ";
			}

			ArrayList<PesquisaMovimentoContabil2> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class)
					.findMovimentacaoFaturamento2(getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(),
							getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(),
							getDataCompetenciaInicio(), getDataCompetenciaFim(), whereAdicional, Session.getUsuario());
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
		columns.add(new CellConfig("Código", "codigoPlanoConta", 140));
		columns.add(new CellConfig("OP", "operacaoPlanoConta", 40));
		columns.add(new CellConfig("Plano conta", "planoConta", 300));
		columns.add(new CellConfig("Competência", "dataCompetencia", 110));
		columns.add(new CellConfig("Valor bruto", "valorBruto", 120));
		columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
		columns.addAll(getColumnsExportaContabil());
		// Matriz, bound to curso, appears only in this panel, placed after the export columns and
		// before Histórico.
		columns.add(new CellConfig("Matriz", "curso", 110));
		columns.add(new CellConfig("Histórico", "historico", 300));
		return columns;
	}

	@Override
	public ArrayList<PesquisaMovimentoContabil2> getDadosExportacao() {
		ArrayList<PesquisaMovimentoContabil2> dados = super.getDadosExportacao();
		// For non-analytic grouping, each exported row's histórico is overwritten with its plano
		// conta before the manager call.
		if (!getGroupByMovimentacaoAnalitica()) {
			for (PesquisaMovimentoContabil2 m : dados) {
				m.setHistorico(m.getPlanoConta());
			}
		}
		try {
			dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).adicionarValorDataMovimento(dados,
					getTipoMovimentoContabil());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
			// Any exception from the manager call produces an empty export after the dialog,
			// instead of partly processed rows.
			return new ArrayList<PesquisaMovimentoContabil2>();
		}
		return dados;
	}

	@Override
	protected void addColumnTotals() {
		// The total sums valorBruto, the property the Valor bruto column shows.
		table.addTotalColumn("Valor bruto", new TotalColumnSoma("valorBruto"));
	}

	public String getTipoMovimentoContabil() {
		return PesquisaMovimentoContabil.FATURAMENTO;
	}
}
