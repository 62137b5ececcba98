/*
 * Search dialog over Funcionario records with an extra Status combo (all, active, inactive) in the
 * search panel. getWhere turns the chosen status into a condition on f.status, so the empty choice
 * lists every status. Typed text is matched against the employee code, p.nome and p.cpf; rows are
 * ordered by name, 300 at most.
 */
package base.gui.consultas.basicos;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.Funcionario;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Funcionários, filtered by status.
 */
public class FrameConsultaFuncionario extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	private Combo tfStatus;

	public FrameConsultaFuncionario(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaFuncionario(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	/**
	 * Puts the label and combo in columns 3 and 4 of the search panel; tfStatus stays null until
	 * this runs, which getWhere allows for.
	 */
	@Override
	public void initLayout() {
		tfStatus = new Combo(",-- Todos --;ATIVO,Ativo;INATIVO,Inativo");
		framePesquisa.getPanelSearch().add(new Label("Status:"), label().col(3));
		framePesquisa.getPanelSearch().add(tfStatus, grid().col(4));
	}

	public Combo getTfStatus() {
		return tfStatus;
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Funcionários";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idFuncionario", 60));
		columns.add(new CellConfig("Nome", "_nome", 300));
		columns.add(new CellConfig("CPF", "_cpf", 110));
		columns.add(new CellConfig("Status", "status", 80));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Funcionario().toSelect();
	}

	@Override
	protected String getWhere() {
		String status = tfStatus == null ? null : tfStatus.getValue();
		return status == null || status.trim().isEmpty() ? "" : " and f.status = '" + status + "' ";
	}

	@Override
	protected Integer getLimit() {
		return 300;
	}

	@Override
	protected Class<Funcionario> getClasse() {
		return Funcionario.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "f.id_funcionario", "p.nome", "p.cpf" };
	}

	@Override
	protected String getOrderByDefault() {
		return " p.nome ";
	}
}
