/*
 * Lookup field for CartaoCreditoGateway records restricted to status ATIVO. Code lookups go
 * through findPrimaryKey, which reuses the filtered findOtherFields query and keeps its first row,
 * so an inactive gateway cannot be picked by code either. Searches open
 * FrameConsultaCartaoCreditoGateway modally.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaCartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

public class CartaoCreditoGatewayLov extends ObjectLov {

	public CartaoCreditoGatewayLov() {
		init();
	}

	public CartaoCreditoGatewayLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idCartaoCreditoGateway");
		this.setFieldDescricao("descricao");
		this.setClasse(CartaoCreditoGateway.class);
		this.setText("int");
	}

	@Override
	public CartaoCreditoGateway getObject() {
		return (CartaoCreditoGateway)super.getObject();
	}
	
	/**
	 * Returns the first gateway found, or null when the query finds none.
	 */
	public Object findPrimaryKey(Object obj) throws GuiException {
		ArrayList gateways = findOtherFields(obj);
		if(Validate.isNotEmpty(gateways)) {
			return (CartaoCreditoGateway)gateways.get(0);
		}
		return null;
	}

	/**
	 * The 1=1 prefix lets further conditions be appended with and; the status condition refers to
	 * the alias gat.
	 */
	protected String getWhere() {
		String where = " 1=1 ";
		where += " and gat.status = 'ATIVO' ";
		return where;
	}
	
	public ArrayList findOtherFields(Object obj) throws GuiException {
		// Passes the inherited default ordering, the ATIVO condition and the literal 20 to the
		// inherited manager.
		return this.manager.findByOtherFields(obj, getDefaultOrderBy(), getWhere(), 20);
	}

	public void pesquisar() {
		FrameConsultaCartaoCreditoGateway fc = new FrameConsultaCartaoCreditoGateway(window, true, this);
		fc.setModal(true);
		GuiSecurity.show(window, fc);
	}

	/**
	 * Empty map, so the selection adds no report parameters.
	 */
	public Map<String,Object>getParameters() {
		return new HashMap(0);
	}
}
