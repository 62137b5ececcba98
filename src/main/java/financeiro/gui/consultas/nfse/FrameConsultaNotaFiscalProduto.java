/*
 * Search dialog over invoice products, gated by modulo.nfe.produto.consulta. Rows come from
 * NotaFiscalProduto.toSelect(); when a company id is given, getWhere limits them to that company,
 * otherwise every product is listed. Search covers id, description and status.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="modulo.nfe.produto.consulta")
public class FrameConsultaNotaFiscalProduto extends FramePesquisaDialog {

	/**
	 * Stays null unless the third constructor sets it, and null means no company filter.
	 */
	private Integer idEmpresa;

	public FrameConsultaNotaFiscalProduto(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaNotaFiscalProduto(Window owner, boolean modal, IResultConsulta<NotaFiscalServico> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	/**
	 * The int company id is boxed into the Integer field, so a dialog built this way always
	 * filters.
	 */
	public FrameConsultaNotaFiscalProduto(Window owner, boolean modal, int idEmpresa, IResultConsulta<NotaFiscalServico> resultConsulta) {
		super(owner, modal, resultConsulta);
		this.idEmpresa = idEmpresa;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Código", "idNotaFiscalProduto", 50));
		columns.add(new CellConfig("Descrição", "descricao", 250));
		return columns;

	}

	@Override
	protected String getQuery() {
		return new NotaFiscalProduto().toSelect();
	}

	@Override
	protected String getWhere() {
		
		if(this.idEmpresa != null){
			// The clause starts with "and" to join the base query's conditions; for example id 7
			// gives nf_prod.id_nota_fiscal_empresa = '7'.
			return  "and nf_prod.id_nota_fiscal_empresa = '" + this.idEmpresa + "'";
		}else{
			return null;
		}
	}

	@Override
	protected Integer getLimit() {
		// Null sets no row limit.
		return null;
	}

	@Override
	protected Class<NotaFiscalProduto> getClasse() {
		return NotaFiscalProduto.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		String[] fields = {
				"nf_prod.id_nota_fiscal_produto",
				"nf_prod.descricao",
				"nf_prod.status",
		};
		return fields;
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Produtos para NF-e";
	}

}
