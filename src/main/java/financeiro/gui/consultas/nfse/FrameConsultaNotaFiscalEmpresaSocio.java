/*
 * Search dialog over company partners for invoices, gated by the modulo.nfse.servico.cadastro form
 * permission. Rows come from NotaFiscalEmpresaSocio.toSelect() and show name, percentage and
 * company, searchable by partner id, partner name or company description.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSocio;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="modulo.nfse.servico.cadastro")
public class FrameConsultaNotaFiscalEmpresaSocio extends FramePesquisaDialog {

	public FrameConsultaNotaFiscalEmpresaSocio(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaNotaFiscalEmpresaSocio(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.",  "$nr", 50));
		columns.add(new CellConfig("Sócio", "nome", 250));
		columns.add(new CellConfig("Percentual", "percentual", 75));
		columns.add(new CellConfig("Empresa", "_empresa", 250));
		return columns;

	}

	@Override
	protected String getQuery() {
		return new NotaFiscalEmpresaSocio().toSelect();
	}

	@Override
	protected String getWhere() {
		// The always-true condition keeps the appended "and" clause valid while filtering nothing,
		// so partners of every company are listed.
		return " and 1=1 ";
	}

	@Override
	protected Integer getLimit() {
		// Null sets no row limit.
		return null;
	}

	@Override
	protected Class<NotaFiscalEmpresaSocio> getClasse() {
		return NotaFiscalEmpresaSocio.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		String[] fields = {
				"nfes.id_nota_fiscal_empresa_socio",
				"nfes.nome",
				"ne.descricao",
		};
		return fields;
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Sócios de Empresas para Nota Fiscal";
	}

}
