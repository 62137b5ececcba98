/*
 * Search dialog over Encargo records for the session organization, filtered by status and
 * calculation type through two combos built in initLayout. getWhere reads both combos without a
 * null check, so initLayout must run first. The results use a limit value of 150 and are shown
 * with status and boolean renderers.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.Encargo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" ,value = "consulta.encargo")
public class FrameConsultaEncargo extends FramePesquisaDialog {
	
	private Combo tfStatus;
	private Combo tfTipoCalculo;

	public FrameConsultaEncargo(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public FrameConsultaEncargo(Window owner, boolean modal, IResultConsulta<Encargo> resultConsulta) { 
		super(owner, modal, resultConsulta);
	}
	
	public void initLayout() {
		super.initLayout();
		
		tfStatus = new Combo();
		tfTipoCalculo = new Combo();
		
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo;,Todos;");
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

	/**
	 * The tipoCalculo property backs both the Calculo and Tipo Calc. columns. Status and Padrão
	 * are the headers updateRenderers looks up.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("ID", "idEncargo", 50));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Calculo", "tipoCalculo", 90));
		columns.add(new CellConfig("Plano Conta", "_descricaoPlanoConta", 150));
		columns.add(new CellConfig("Código", "_codigoPlanoConta", 60));
		columns.add(new CellConfig("Valor", "valor", 50));
		columns.add(new CellConfig("Instrução", "instrucao", 200));
		columns.add(new CellConfig("Período", "periodo", 80));
		columns.add(new CellConfig("Tipo Calc.", "tipoCalculo", 80));
		columns.add(new CellConfig("Ordem", "ordem", 70));
		columns.add(new CellConfig("Status", "status", 70));
		columns.add(new CellConfig("Padrão", "encargoPadrao", 100));
		return columns;
	}
	
	@Override
	protected String getQuery() {
		return new Encargo().toSelect();
	}

	@Override
	protected String getWhere() {
		// The organization condition is always present, and the status and type conditions are
		// appended after it.
		String where = " and en.id_org =  '" + Session.getOrganizacao().getIdOrg() + "' ";
		
		// For example, ATIVO adds and en.status = 'ATIVO'. An empty value adds nothing.
		if (!"".equals(tfStatus.getValue())) {
			where += " and en.status = '" + tfStatus.getValue() + "' ";
		}
		
		if (!"".equals(tfTipoCalculo.getValue())) {
			where += " and en.tipo_calculo = '" + tfTipoCalculo.getValue() + "' ";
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
		
		// Padrão is always defined by getColumnsConfig, so no contains check is made. The renderer
		// displays encargoPadrao as a boolean.
		framePesquisa.getTable().getColumn("Padrão").setCellRenderer(new BooleanCellRenderer());
	}

	@Override
	protected Integer getLimit() {
		return new Integer(150);
	}

	@Override
	protected Class<Encargo> getClasse() {
		return Encargo.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Search fields include periodo and ordem and use the en alias that getWhere also relies
		// on. That alias must match the select from getQuery.
		return new String[] {"en.id_encargo", "en.descricao", "en.tipo_calculo","en.periodo", "en.ordem", "en.status"};
	}

	@Override
	protected String getTitulo() {
		return "Consulta Encargo";
	}


}
