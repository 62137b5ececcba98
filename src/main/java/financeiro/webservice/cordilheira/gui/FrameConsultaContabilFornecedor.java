/*
 * Builds a search dialog listing profiles (Perfil) that are payers of at least one active outgoing
 * transaction and that have no row yet in tb_contabil_fornecedor, optionally limited to a due-date
 * interval. The class supplies the hooks the base FramePesquisaDialog combines into its search:
 * the base select, an extra where fragment, the ordering, the searchable fields and the columns.
 * initLayout rebuilds the search panel so that it also holds a date interval. Stepping that
 * interval by a month clicks the search button, so the list follows the dates. Both constructors
 * call pesquisar right after the base dialog is built.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.perfil.Perfil;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Deprecated
@Permissao(type = "FORM", value = "cordilheira.integracao.fornecedor")
public class FrameConsultaContabilFornecedor extends FramePesquisaDialog
{
	protected DateChangeInterval tfData;

	/**Construtor padrão.
	 * @param owner
	 * @param modal
	 */
	public FrameConsultaContabilFornecedor(Window owner, boolean modal)
	{
		super(owner, modal);
		// Runs the first search as soon as the dialog exists, so the list is filled before the
		// user types anything.
		pesquisar();
	}

	/**Construtor padrão.
	 * @param owner
	 * @param modal
	 * @param resultConsulta
	 */
	public FrameConsultaContabilFornecedor(Window owner, boolean modal, IResultConsulta resultConsulta)
	{
		super(owner, modal, resultConsulta);
		pesquisar();

	}

	protected String getTitulo()
	{

		return "Consulta de Fornecedores";
	}

	@Override
	public void initLayout()
	{
		super.initLayout();
		tfData = new DateChangeInterval()
		{
			// super is called first so the interval already holds the new month when the search
			// button runs and getWhere reads the dates.
			@Override
			public void nextMonth()
			{
				super.nextMonth();
				framePesquisa.getBtBuscar().doClick();
			}

			@Override
			public void previousMonth()
			{
				super.previousMonth();
				framePesquisa.getBtBuscar().doClick();
			}
		};
		tfData.setLabelInicio("Filtrar Fornecedores com Contas a Pagar entre os vencimentos de:");
		tfData.setLabelFim("Até");

		Panel panel = framePesquisa.getPanelSearch();
		// Clears whatever the base dialog placed here. Row 0 then holds the label and search
		// field, and row 1 holds the date interval, spread over three columns, plus the search
		// button.
		panel.removeAll();
		panel.add(new Label("Busca:"), grid().col(0).line(0));
		panel.add(framePesquisa.getTfSearch(), grid().col(1).line(0));

		panel.add(tfData, grid().col(0).line(1).width(3));
		panel.add(framePesquisa.getBtBuscar(), grid().col(4).line(1));
	}

	public ArrayList<CellConfig> getColumnsConfig()
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 60));
		columns.add(new CellConfig("Código", "idPerfil", 60));
		columns.add(new CellConfig("Fornecedor", "nome", 400));
		columns.add(new CellConfig("CNPJ", "cnpj", 150));

		return columns;
	}

	public boolean isConsultarDefault()
	{
		return true;
	}

	protected String getQuery()
	{
		String query = new Perfil().toSelect();

		return query;
	}

	protected String getWhere()
	{
		String dataFilter = "";
		// The null check on tfData lets getWhere be called before initLayout has created the
		// field. If either date bound is missing, no due-date restriction is added.
		if ((tfData != null) && (tfData.getDataInicio() != null) && (tfData.getDataFim() != null))
		{

			// With both bounds set, this adds " and t.data_vencimento between date('<start>') and
			// date('<end>') ", using each date's string form, inside the transaction subquery.
			dataFilter = " and t.data_vencimento between date('" + tfData.getDataInicio() + "') and date('"
					+ tfData.getDataFim() + "') ";
		}
		// Both conditions begin with "and", so this fragment only forms valid SQL when it is
		// appended after an existing condition. The first keeps profiles that are payer
		// (id_pagador) of a transaction with operacao '-' and status 'ATIVO'. The second drops
		// profiles already present as id_perfil_fornecedor.
		String where = " 	and exists(select t.id_pagador from tb_transacao t where t.id_pagador = p.id_perfil and t.operacao = '-' and t.status = 'ATIVO' "
				+ dataFilter
				+ " group by t.id_pagador) " + " and not exists (select x.id_perfil_fornecedor from tb_contabil_fornecedor x where x.id_perfil_fornecedor = p.id_perfil) ";

		return where;
	}

	protected Integer getLimit()
	{
		return null;
	}

	protected Class getClasse()
	{
		return Perfil.class;
	}

	@Override
	protected String getOrderByDefault()
	{
		return " order by p.nome ";
	}

	protected String[] getFieldsSearch()
	{
		// Typed search text is matched against the profile id and name columns.
		return new String[] { "p.id_perfil", "p.nome" };
	}

	public boolean isPesquisarDefault()
	{
		return true;
	}

}
