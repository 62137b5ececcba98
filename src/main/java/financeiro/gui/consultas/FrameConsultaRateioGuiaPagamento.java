/*
 * Lists payment-guide competences of the logged-in organization, showing guide type and
 * competence. Rows are ordered by year, then month, and the dialog waits for the user to start a
 * search.
 */
package financeiro.gui.consultas;

import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

public class FrameConsultaRateioGuiaPagamento extends FramePesquisaDialog {

	public FrameConsultaRateioGuiaPagamento(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaRateioGuiaPagamento(Window owner, boolean modal,
			IResultConsulta<?> resultConsulta) {
		// The raw cast lets a callback typed with a wildcard reach the base constructor, which
		// this class calls with the raw type.
		super(owner, modal, (IResultConsulta) resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Rateios";
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Guia", "_tipoGuia", 250));
		columns.add(new CellConfig("Competência", "_competencia", 250));
		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		return false;
	}
	
	@Override
	protected String getQuery() {
		return new GuiaPagtoCompetencia().toSelect();
	}

	@Override
	protected String getWhere() {
		// Only competences of the session organization are returned, using the gcom alias of the
		// GuiaPagtoCompetencia select.
		return " and gcom.id_org =" + Session.getOrganizacao().getIdOrg();
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class getClasse() {
		return GuiaPagtoCompetencia.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		// Year first, then month, puts competences in calendar order.
		return " order by gcom.ano, gcom.mes";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// The free-text search matches the competence id, the year or the month.
		return new String[] {"gcom.id_guia_pagto_competencia", "gcom.ano", "gcom.mes"};
	}
}
