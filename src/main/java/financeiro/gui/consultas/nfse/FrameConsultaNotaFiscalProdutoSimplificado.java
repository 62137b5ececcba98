/*
 * Search dialog over simplified products for standalone invoices, gated by
 * modulo.nfe.produto.consulta. It lists NotaFiscalProdutoSimplificado rows with no extra filter
 * and no row limit, searchable by id or description, with a wider description column than the
 * other product search.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoSimplificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="modulo.nfe.produto.consulta")
public class FrameConsultaNotaFiscalProdutoSimplificado extends FramePesquisaDialog {

	public FrameConsultaNotaFiscalProdutoSimplificado(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaNotaFiscalProdutoSimplificado(Window owner, boolean modal, IResultConsulta<NotaFiscalServico> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 80));
		columns.add(new CellConfig("Código", "idNotaFiscalProdutoSimplificado", 80));
		columns.add(new CellConfig("Descrição", "descricao", 450));
		return columns;

	}

	@Override
	protected String getQuery() {
		return new NotaFiscalProdutoSimplificado().toSelect();
	}

	@Override
	protected String getWhere() {
		// Null adds no condition, so every simplified product is listed.
		return null;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<NotaFiscalProdutoSimplificado> getClasse() {
		return NotaFiscalProdutoSimplificado.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Search terms are matched only against the id and description columns.
		String[] fields = {
				"nf_ps.id_nota_fiscal_produto_simplificado",
				"nf_ps.descricao",
		};
		return fields;
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Produtos Simpl. para NF-e Avulsa";
	}

}
