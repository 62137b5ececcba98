/*
 * Lists financing programs with code, name and transfer type, searched by id or name. getWhere
 * adds no filter of its own.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.ProgramaFinanciamento;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "programa.financiamento.consultar")
public class FrameConsultaProgramaFinanciamento extends FramePesquisaDialog {
	
	public FrameConsultaProgramaFinanciamento(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaProgramaFinanciamento(Window owner, boolean modal, IResultConsulta<ProgramaFinanciamento> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		// The initial capacity of 0 only sizes the empty list; it grows as the three columns are
		// added.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Código", "idProgramaFinanciamento", 100));
		columns.add(new CellConfig("Nome", "nome", 250));
		columns.add(new CellConfig("Tipo Repasse", "tipoRepasse", 200));
		return columns;
	}

	public boolean isPesquisarDefault() {
		return true;
	}
	
	@Override
	protected String getQuery() {
		return new ProgramaFinanciamento().toSelect();
	}

	@Override
	protected String getWhere() {
		// An always-true clause: no organization, client or status restriction is added to the
		// base select.
		return " and 1=1 ";
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<ProgramaFinanciamento> getClasse() {
		return ProgramaFinanciamento.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] {"pf.id_programa_financiamento", "pf.nome"};
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Programas de Financiamento";
	}
	
}
