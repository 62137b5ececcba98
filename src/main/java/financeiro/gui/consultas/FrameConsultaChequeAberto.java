/*
 * Defines a search dialog for open cheques, optionally limited to one bank account. getQuery
 * builds the select from a Cheque set to ABERTO and to the chosen account. It then cuts everything
 * from "group by" onward, and getGroupByDefault supplies " group by ch.id_cheque" in its place.
 * The results are sorted by holder and amount.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.Cheque;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "cheque.consulta")
public class FrameConsultaChequeAberto extends FramePesquisaDialog {

	/**
	 * A null value is copied into the filter Cheque as is; a value set through the setter is used
	 * on the next query.
	 */
	private Integer idAgenciaConta;

	public FrameConsultaChequeAberto(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaChequeAberto(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	/**
	 * This constructor stores the account after the base constructor returns, so a query run
	 * inside the base constructor would not see it.
	 */
	public FrameConsultaChequeAberto(Window owner, boolean modal, Integer idAgenciaConta, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
		this.idAgenciaConta = idAgenciaConta;
	}

	@Override
	protected String getTitulo() {
		return "Consulta Cheque - ABERTO";
	}

	@Override
	public boolean isConsultarDefault() {
		return false;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Número", "chequeNumero", 60));
		columns.add(new CellConfig("Titular", "titular", 250));
		columns.add(new CellConfig("BAC", "_bac", 120));
		columns.add(new CellConfig("Valor", "valorCheque", 100));
		columns.add(new CellConfig("ID", "idCheque", 50));
		return columns;
	}

	@Override
	protected String getQuery() {
		Cheque cheque = new Cheque();
		cheque.setSituacao(Cheque.ABERTO);
		cheque.setIdAgenciaConta(idAgenciaConta);
		String query = cheque.toSelect();
		// The select must contain "group by"; if indexOf returned -1, substring would throw.
		// Everything from the first "group by" to the end is cut, so a select ending "... group by
		// ch.id_cheque, ch.titular" loses its whole grouping clause, along with any text after it.
		String group = query.substring(query.indexOf("group by"), query.length());
		// replace removes every occurrence of that tail text, not only the final one.
		query = query.replace(group, "");
		return query;
	}

	@Override
	protected String getWhere() {
		return "";
	}
	
	public String getOperacao()
	{
		return null;
	}
	
	/**
	 * Replaces the grouping cut from getQuery, so the select is grouped by cheque only.
	 */
	@Override
	protected String getGroupByDefault() {
		return " group by ch.id_cheque";
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return Cheque.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by ch.titular, ch.valor_cheque ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// These column names have no alias, so they must be unambiguous in the stripped select.
		return new String[] {"cheque_numero", "titular"};
	}

	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

}
