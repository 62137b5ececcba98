/*
 * Discount lookup that uses the inherited ObjectLov searches. When buscaSomenteAtivos is on, it
 * stamps ATIVO onto the incoming Desconto example before delegating. getParameters publishes the
 * selected id under P_ID_DESCONTO.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.persistencia.tables.Desconto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

public class DescontoLov extends ObjectLov {
	
	private boolean buscaSomenteAtivos = false;

	public DescontoLov(){
		setClasse(Desconto.class);
		setFieldCodigo("idDesconto");
		setFieldDescricao("descricao");
		setText("int");
		setTelaConsulta(FrameConsultaDesconto.class.getName());
	}
	
	public Object findPrimaryKey(Object obj) throws GuiException {
		// Only a Desconto argument is changed, and it is changed in place, so the caller's object
		// keeps status ATIVO afterwards. Any other argument, or the flag off, passes through
		// untouched.
		if (obj instanceof Desconto && isBuscaSomenteAtivos()) {
			Desconto d = (Desconto) obj;
			d.setStatus("ATIVO");
			return super.findPrimaryKey(d);
		} else {
			return super.findPrimaryKey(obj);
		}
	}
	
	public ArrayList findOtherFields(Object obj) throws GuiException {
		// Same rule as findPrimaryKey, so code and text lookups filter status the same way.
		if (obj instanceof Desconto && isBuscaSomenteAtivos()) {
			Desconto d = (Desconto) obj;
			d.setStatus("ATIVO");
			return super.findOtherFields(d);
		} else {
			return super.findOtherFields(obj);	
		}
	}
	
	public Desconto getObject() {
		return (Desconto) super.getObject();
	}

	public Map<String, Object> getParameters(){
		 Map<String, Object> map = new HashMap<String, Object>();
		 Desconto desc = getObject();
		 // With nothing selected the map is returned empty.
		 if(desc != null)
		 	map.put("P_ID_DESCONTO", desc.getIdDesconto().toString());
		 return map;
	}

	public boolean isBuscaSomenteAtivos() {
		return buscaSomenteAtivos;
	}

	public void setBuscaSomenteAtivos(boolean buscaSomenteAtivos) {
		this.buscaSomenteAtivos = buscaSomenteAtivos;
	}
	
}
