/*
 * Provides the search dialog for budgets (Orcamento), supplying the hooks the base
 * FramePesquisaDialog reads to build its query and result table. The rows come from the select
 * that Orcamento builds, are sorted by year with the newest first, and can be searched by year and
 * description. No row limit and no extra filter are set, and the Principal column is drawn as a
 * boolean.
 */
package financeiro.gui.orcamento;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.orcamento.Orcamento;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Description: Frame de pesquisa de {@link Orcamento}.<br>
 */
@Permissao(type = "FORM", value = "orcamento.consulta")
public class FrameConsultaOrcamento extends FramePesquisaDialog {

	public FrameConsultaOrcamento(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaOrcamento(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Orçamentos";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Each CellConfig pairs a header label with a bean property and a pixel width; the
		// "Principal" header is also the key that updateRenderers looks up, so both must change
		// together.
		columns.add(new CellConfig("Ano", "ano", 60));
		columns.add(new CellConfig("Descrição", "descricao", 350));
		columns.add(new CellConfig("Regime", "regime", 100));
		columns.add(new CellConfig("Principal", "principal", 80));
		return columns;
	}

	@Override
	public void updateRenderers() {
		super.updateRenderers();
		// The column lookup below needs both the pesquisa frame and its table, so it stops here
		// whenever either is not built yet.
		if ((getFramePesquisa() == null) || (getFramePesquisa().getTable() == null)) {
			return;
		}
		getFramePesquisa().getTable().getColumn("Principal").setCellRenderer(new BooleanCellRenderer());
	}

	@Override
	public boolean isConsultarDefault() {
		return true;
	}

	@Override
	protected String getQuery() {
		return new Orcamento().toSelect();
	}

	@Override
	protected Integer getLimit() {
		// Returns null for both the limit and the where hooks, so this dialog adds no row cap and
		// no filter of its own.
		return null;
	}

	@Override
	protected Class getClasse() {
		return Orcamento.class;
	}

	@Override
	protected String getOrderByDefault() {
		// Uses the orc alias from Orcamento.toSelect(), as do the search fields below, so a later
		// year lists before an earlier one.
		return " order by orc.ano desc ";
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "orc.ano", "orc.descricao" };
	}

	@Override
	protected String getWhere() {
		return null;
	}
}
