/*
 * Search dialog over Desconto records for the session organization, with status and
 * calculation-type combos that narrow the where fragment built in getWhere. getWhere reads both
 * combos without a null check, so initLayout must run first. The combos are protected, so
 * FrameConsultaDescontoAdicionarTransacaoDesconto can extend this dialog and append its own
 * condition to getWhere.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.Desconto;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.desconto")
public class FrameConsultaDesconto extends FramePesquisaDialog {

	protected Combo tfStatus;
	protected Combo tfTipoCalculo;
	
	public FrameConsultaDesconto(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public FrameConsultaDesconto(Window owner, boolean modal,  IResultConsulta<Desconto> resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	public void initLayout() {
		super.initLayout();
		tfStatus = new Combo();
		tfTipoCalculo = new Combo();
		
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo;,Todos");
		tfTipoCalculo.setItens(",Todos;PERCENTUAL,Percentual;VALOR,Valor");
		
		Panel panel = framePesquisa.getPanelSearch();
		panel.removeAll();
		panel.add(new Label("Busca:"),	grid().col(0));
		panel.add(framePesquisa.getTfSearch(), grid().col(1));
		panel.add(Label.with("Status:"), grid().col(2));
		panel.add(tfStatus, grid().col(3));
		panel.add(Label.with("Tipo de Calculo:"), grid().col(4));
		panel.add(tfTipoCalculo, grid().col(5));
		panel.add(framePesquisa.getBtBuscar(), grid().col(6));
		
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("ID", "idDesconto", 50));
		columns.add(new CellConfig("Descrição", "descricao", 250));
		columns.add(new CellConfig("Cálculo", "tipoCalculo", 80));
		columns.add(new CellConfig("Valor", "valor", 80));
		columns.add(new CellConfig("Plano Conta", "_descricaoPlanoConta", 150));
		columns.add(new CellConfig("Código", "_codigoPlanoConta", 70));
		columns.add(new CellConfig("Ordem", "ordem", 60));
		columns.add(new CellConfig("Instrução", "instrucao", 250));
		columns.add(new CellConfig("Status", "status", 150));
		columns.add(new CellConfig("Padrão", "descontoPadrao", 100));
		return columns;
	}
	
	@Override
	protected String getQuery() {
		return new Desconto().toSelect();
	}

	@Override
	protected String getWhere() {
		// The organization condition is always present, and the optional status and type
		// conditions are appended after it.
		String where = " and de.id_org =  '" + Session.getOrganizacao().getIdOrg() + "' ";
		
		if (!"".equals(tfStatus.getValue())) {
			where += " and de.status = '" + tfStatus.getValue() + "' ";
		}
		
		// For example, PERCENTUAL adds and de.tipo_calculo = 'PERCENTUAL'.
		if (!"".equals(tfTipoCalculo.getValue())) {
			where += " and de.tipo_calculo = '" + tfTipoCalculo.getValue() + "' ";
		}
		return where;
	}
	
	@Override
	public void updateRenderers() {
		// Returns early when the search frame does not exist yet.
		if (framePesquisa==null) {
			return;	
		}
		
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll( Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()) );
		
		if (cols.contains("Status")) {
			framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
		}
		
		// Padrão is always among the headers from getColumnsConfig, so it is set without a
		// contains check. The boolean renderer displays descontoPadrao.
		framePesquisa.getTable().getColumn("Padrão").setCellRenderer(new BooleanCellRenderer());
	}

	@Override
	protected Integer getLimit() {
		// Limit value of 150, the same value FrameConsultaEncargo uses.
		return new Integer(150);
	}

	@Override
	protected Class<Desconto> getClasse() {
		return Desconto.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Uses the de alias, as getWhere does. It must match the alias in the select from
		// getQuery.
		return new String[] {"de.id_desconto", "de.descricao", "de.tipo_calculo", "de.status"};
	}

	@Override
	protected String getTitulo() {
		return "Consulta Desconto";
	}

	public Combo getTfStatus() {
		return tfStatus;
	}
	
}
