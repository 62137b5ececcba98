/*
 * Search dialog over CordilheiraConversaoContabil records, showing code and description, ordered
 * by description and searchable by both fields. It adds no where filter, and unlike the supplier
 * query it does not search on construction. PanelCordilheiraReceitasPrevisaoDoMes opens it modally
 * to pick the conversion linked to selected movements.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabil;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "cordilheira.integracao.conversao.contabil")
public class FrameConsultaCordilheiraConversaoContabil extends FramePesquisaDialog
{

	/**Construtor padrão.
	 * @param owner
	 * @param modal
	 */
	public FrameConsultaCordilheiraConversaoContabil(Window owner, boolean modal)
	{
		super(owner, modal);

	}

	/**Construtor padrão.
	 * @param owner
	 * @param modal
	 * @param resultConsulta
	 */
	public FrameConsultaCordilheiraConversaoContabil(Window owner, boolean modal, IResultConsulta resultConsulta)
	{
		super(owner, modal, resultConsulta);

	}

	protected String getTitulo()
	{

		return "Cordilheira - Conversão Contábil";
	}

	public ArrayList<CellConfig> getColumnsConfig()
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "codigo", 60));
		columns.add(new CellConfig("Descrição", "descricao", 250));

		return columns;
	}

	public boolean isConsultarDefault()
	{
		return true;
	}

	protected String getQuery()
	{
		String query = new CordilheiraConversaoContabil().toSelect();

		return query;
	}

	protected String getWhere()
	{
		// An empty fragment adds no condition, so every record from the base select is eligible.
		return "";
	}

	protected Integer getLimit()
	{
		return null;
	}

	protected Class getClasse()
	{
		return CordilheiraConversaoContabil.class;
	}

	@Override
	protected String getOrderByDefault()
	{
		return " order by descricao ";
	}

	protected String[] getFieldsSearch()
	{
		return new String[] { "codigo", "descricao" };
	}

}
