/*
 * Defines a search dialog for credit-card gateways. It lists only gateways whose status is ATIVO
 * and sorts them by description. Both constructors call initComponents right after the base
 * constructor, so the Status column always gets StatusCellRenderer. isConsultarDefault returns
 * true here, unlike the similar dialogs that return false.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "cartao.credito.gateway.consulta")
public class FrameConsultaCartaoCreditoGateway extends FramePesquisaDialog {

	public FrameConsultaCartaoCreditoGateway(Window owner, boolean modal) {
		super(owner, modal);
		initComponents();
	}
	
	public FrameConsultaCartaoCreditoGateway(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
		
		// Registers the Status renderer.
		initComponents();
	}
	
	/**
	 * Registers the renderer by the column title "Status", so the title must stay identical to the
	 * one in getColumnsConfig.
	 */
	public void initComponents() {
		addRendererColumn("Status", new StatusCellRenderer());
	}
	
	@Override
	protected String getTitulo() {
		return "Cartão de Crédito - Consulta Gateways";
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("Código", "idCartaoCreditoGateway", 60));
		columns.add(new CellConfig("Descrição", "descricao", 200));
		columns.add(new CellConfig("Gateway", "gateway", 100));
		columns.add(new CellConfig("Status", "status", 80));
		columns.add(new CellConfig("URL", "url", 150));
		
		return columns;
	}
	
	@Override
	public boolean isConsultarDefault() {
		return true;
	}
	
	@Override
	protected String getQuery() {
		return new CartaoCreditoGateway().toSelect();
	}
	
	@Override
	protected String getWhere() {
		// The status is fixed in SQL and the user cannot change it. The gat alias must match the
		// select built by CartaoCreditoGateway.toSelect().
		return " and gat.status = 'ATIVO' ";
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class<CartaoCreditoGateway> getClasse() {
		return CartaoCreditoGateway.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		// The order column has no alias, so it only works while descricao is unambiguous among the
		// joined tables.
		return " order by descricao ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// The typed text is matched against the gateway id, description and gateway columns only;
		// URL and status are not searched.
		return new String[]{"gat.id_cartao_credito_gateway", "gat.descricao", "gat.gateway"};
	}
}
