/*
 * Provides the search dialog for budget plan accounts (OrcamentoConta), listing account code and
 * description sorted by pc.indice. An OrcamentoConta given to the four-argument constructor, as
 * OrcamentoContaLov does, limits the list to the other accounts of the same budget. Without that
 * record, or without its budget id, the base select is used unfiltered.
 */
package financeiro.gui.orcamento;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.orcamento.OrcamentoConta;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "orcamento.conta.consulta")
public class FrameConsultaOrcamentoConta extends FramePesquisaDialog {
	/**
	 * Reference record for getWhere; it stays null with the two-argument constructor, which leaves
	 * the list unfiltered.
	 */
	OrcamentoConta orcamentoConta;

	public FrameConsultaOrcamentoConta(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaOrcamentoConta(Window owner, boolean modal, IResultConsulta resultConsulta,
			OrcamentoConta orcamentoConta) {
		super(owner, modal, resultConsulta);
		this.orcamentoConta = orcamentoConta;
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Plano de Conta de Orçamento";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Columns read the _codigoPlanoConta and _planoConta properties of each OrcamentoConta
		// row.
		columns.add(new CellConfig("Código", "_codigoPlanoConta", 150));
		columns.add(new CellConfig("Descrição", "_planoConta", 350));
		return columns;
	}

	@Override
	public void updateRenderers() {
		super.updateRenderers();
		if ((getFramePesquisa() == null) || (getFramePesquisa().getTable() == null)) {
			return;
		}
	}

	@Override
	public boolean isConsultarDefault() {
		return true;
	}

	@Override
	protected String getQuery() {
		return new OrcamentoConta().toSelect();
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return OrcamentoConta.class;
	}

	@Override
	protected String getOrderByDefault() {
		// The pc and oc aliases here and in the search fields must match those used by
		// OrcamentoConta.toSelect().
		return " order by pc.indice ";
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "pc.codigo", "pc.descricao" };
	}

	@Override
	protected String getWhere() {
		String where = "";
		// With no reference record or no budget id there is nothing to filter by, so null is
		// returned and every row is listed.
		if ((orcamentoConta == null) || (orcamentoConta.getIdOrcamento() == null)) {
			return null;
		}
		where += " and oc.id_orcamento = '" + orcamentoConta.getIdOrcamento();
		where += "' and oc.id_orcamento_conta <> '" + orcamentoConta.getIdOrcamentoConta() + "' ";
		// The fragment starts with " and " so it extends the base select's conditions; for budget
		// id 5 and account id 12 it yields " and oc.id_orcamento = '5' and oc.id_orcamento_conta
		// <> '12' ", listing the other accounts of budget 5.
		return where;
	}
}
