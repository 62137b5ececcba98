/*
 * Defines a search dialog for borderô records using only the FramePesquisaDialog hooks. The base
 * select comes from Bordero.toSelect(), no extra condition or row limit is added, and rows are
 * sorted by description.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.Bordero;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.bordero")
public class FrameConsultaBordero extends FramePesquisaDialog {

	public FrameConsultaBordero(Window owner, boolean modal) {
		super(owner, modal);
	}
	public FrameConsultaBordero(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	@Override
	protected String getTitulo() {
		return "Consulta de Borderô";
	}
	@Override
	public boolean isConsultarDefault() {
		return false;
	}
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("ID", "idBordero", 60));
		columns.add(new CellConfig("Descrição", "descricao", 200));
		columns.add(new CellConfig("Metod. Receb.", "_metodoRecebimento", 100));
		columns.add(new CellConfig("Contrato", "contrato", 100));
		columns.add(new CellConfig("Data Envio", "dataEnvio", 100));
		columns.add(new CellConfig("Valor Total", "valorTotal", 100));
		
		return columns;
	}
	
	@Override
	protected String getQuery() {
		return new Bordero().toSelect();
	}
	
	@Override
	protected String getWhere() {
		// Returns an empty string, so nothing is appended to the base select.
		return "";
	}

	@Override
	protected Integer getLimit() {
		return null;
	}
	@Override
	protected Class getClasse() {
		return Bordero.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		// Uses the bo alias, so it depends on the select from Bordero.toSelect() naming the table
		// bo.
		return " order by bo.descricao ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// Search text is matched against these four columns, and the bo and mr aliases must both
		// exist in that select.
		return new String[]{"bo.id_bordero", "bo.descricao", "bo.contrato", "mr.nome"};
	}
}
