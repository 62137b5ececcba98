/*
 * Modal search over the organizations registered for one company, used to pick an organization to
 * attach to an RPS series. Rows come from NotaFiscalEmpresaOrg.toSelect(), narrowed to the company
 * id in getWhere, ordered by organization description and searchable by description or org id.
 */
package financeiro.gui.consultas.nfse;

import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaOrg;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;

public class FrameConsultaNotaFiscalEmpresaSerieOrganizacao extends FramePesquisaDialog {
	
	NotaFiscalEmpresa empresa;
	
	/**
	 * The company is stored before pesquisar runs, so the first search already uses its filter.
	 */
	public FrameConsultaNotaFiscalEmpresaSerieOrganizacao(Window owner, boolean modal, NotaFiscalEmpresa empresa) {
		super(owner, modal);
		this.empresa = empresa;
		pesquisar();
	}
	
	@Override
	public boolean isConsultarDefault() {
		return true;
	}
	
	@Override
	protected Dimension getTablePreferedSize() {
		return new Dimension(300,200);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Organizações da Empresa";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Código Org.", "id_org", 80));
		columns.add(new CellConfig("Organização", "_org", 220));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new NotaFiscalEmpresaOrg().toSelect();
	}

	@Override
	protected String getWhere() {

		if (this.empresa != null) {
			// The clause begins with "and" because it is appended to the base query's conditions;
			// with no company, null adds no filter.
			return " and neo.id_nota_fiscal_empresa = '" + this.empresa.getIdNotaFiscalEmpresa() + "' ";
		}
		return null;
	}

	@Override
	protected Integer getLimit() {
		// Null sets no row limit.
		return null;
	}

	@Override
	protected Class getClasse() {
		return NotaFiscalEmpresaOrg.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		return " order by org.descricao ";
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] {
				"org.descricao",
				"neo.id_org",
		};
	}

}
