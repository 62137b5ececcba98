/*
 * Lists AsaasConta records in the search dialog built by FramePesquisaDialog, which takes from
 * these overrides the title, the columns, the base query from AsaasConta.toSelect, the default
 * order by nome and the fields searched.
 */
package financeiro.gui.consultas.swa.pay;

import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.asaas.AsaasConta;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Search of the Asaas accounts, opened by AsaasContaLov; the account chosen goes back to it.
 */
public class FrameConsultaAsaasConta extends FramePesquisaDialog {

	public FrameConsultaAsaasConta(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Conta Asaas";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idAsaasConta", 60));
		columns.add(new CellConfig("Conta", "nome", 200));
		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		return true;
	}

	@Override
	protected String getQuery() {
		return new AsaasConta().toSelect();
	}

	@Override
	protected Class getClasse() {
		return AsaasConta.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by nome ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// These are database column names, while the columns in getColumnsConfig name the bean
		// properties (idAsaasConta, nome).
		return new String[] { "id_asaas_conta", "nome" };
	}
}
