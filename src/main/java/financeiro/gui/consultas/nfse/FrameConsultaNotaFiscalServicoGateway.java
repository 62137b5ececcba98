/*
 * Defines a permission-guarded search dialog over service-invoice gateway records, built on the
 * same FramePesquisaDialog hooks as the service search. Its SELECT text comes from
 * NotaFiscalServicoGateway.toSelect(). Searching is by id or description, and the default order is
 * status first and then id. The grid shows each record's description, gateway and environment.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value="modulo.nf.configuracoes")
public class FrameConsultaNotaFiscalServicoGateway extends FramePesquisaDialog 
{
	public FrameConsultaNotaFiscalServicoGateway(Window view, boolean modal) {
		super(view, modal);
	}

	public FrameConsultaNotaFiscalServicoGateway(Window view, boolean modal, IResultConsulta<NotaFiscalServico> resultConsulta) {
		super(view, modal, resultConsulta);
	}

	/**
	 * Headers, property paths and numbers here are independent of the SQL aliases. "$nr" feeds the
	 * "Nr." column and is not an entity property.
	 */
	public ArrayList<CellConfig> getColumnsConfig()
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);

		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Cód.", "idNotaFiscalServicoGateway", 60));
		columns.add(new CellConfig("Status", "status", 80));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Gateway", "gateway", 120));
		columns.add(new CellConfig("Ambiente", "ambiente", 100));

		return columns;
	}

	@Override
	protected String getQuery()
	{
		return new NotaFiscalServicoGateway().toSelect();
	}

	@Override
	protected String getWhere() {
		return null;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<NotaFiscalServicoGateway> getClasse() {
		return NotaFiscalServicoGateway.class;
	}

	/**
	 * Both search fields and the ORDER BY text rely on the nfsg alias.
	 */
	@Override
	protected String[] getFieldsSearch()
	{
		return new String[]{ "nfsg.id_nota_fiscal_servico_gateway",  "nfsg.descricao" };
	}

	@Override
	protected String getOrderByDefault(){
		// Sorting by status first groups records of the same status, and the id breaks ties so the
		// order is stable.
		return " order by nfsg.status ASC, nfsg.id_nota_fiscal_servico_gateway ASC ";
	}
	@Override
	protected String getTitulo() {
		return "Consulta Gateways para Nota Fiscal";
	}

}
