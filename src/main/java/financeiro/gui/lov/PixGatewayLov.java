/*
 * A list-of-values field for PixGateway records whose lookups are limited to status ATIVO.
 * findPrimaryKey does not query by key directly: it calls findOtherFields, which passes the
 * default ordering, the clause from getWhere and 20 to the inherited manager, and returns the
 * first match or null. pesquisar opens a modal query frame without searching first. getParameters
 * always returns an empty map.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaPixGateway;
import financeiro.persistencia.tables.pix.PixGateway;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

public class PixGatewayLov extends ObjectLov {

	public PixGatewayLov() {
		init();
	}
	
	public PixGatewayLov(Window window) {
		super(window);
		init();
	}
	
	private void init(){
		setFieldCodigo("idPixGateway");
		setFieldDescricao("descricao");
		setClasse(PixGateway.class);
		setText("int");
	}
	
	public PixGateway getObject() {
		return (PixGateway) super.getObject();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object findPrimaryKey(Object obj) throws GuiException {
		// Because the key lookup reuses the field-based search, a code belonging to a gateway
		// whose status is not ATIVO finds nothing and yields null.
		ArrayList<?> gateways = findOtherFields(obj);
		if (Validate.isNotEmpty(gateways))
			return (Object) gateways.get(0);
		return null;
	}
	
	protected String getWhere(){
		// Both findPrimaryKey and findOtherFields apply this filter, which refers to the table
		// through the alias pg.
		return " 1=1  and pg.status = 'ATIVO' ";
	}
	
	public ArrayList<?> findOtherFields(Object obj) throws GuiException {
		return manager.findByOtherFields(obj, getDefaultOrderBy(), getWhere(), 20);
	}
	
	public void pesquisar() {
    	FrameConsultaPixGateway fc = new FrameConsultaPixGateway(this.window, true, this);
    	fc.setModal(true);
    	GuiSecurity.show(this.window, fc);
	}

	public Map<String,Object> getParameters() {
		return new HashMap<String,Object>(0);
	}
	
}
