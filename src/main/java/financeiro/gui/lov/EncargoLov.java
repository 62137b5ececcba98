/*
 * Charge lookup that uses the inherited ObjectLov searches. When buscaSomenteAtivos is on, it sets
 * ATIVO on the incoming Encargo example before delegating. getParameters publishes the selected id
 * under P_ID_ENCARGO.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaEncargo;
import financeiro.persistencia.tables.Encargo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

public class EncargoLov extends ObjectLov {
	
	private boolean buscaSomenteAtivos = false;

	public EncargoLov(){
		setClasse(Encargo.class);
		setFieldCodigo("idEncargo");
		setFieldDescricao("descricao");
		setText("int");
		setTelaConsulta(FrameConsultaEncargo.class.getName());
	}
	
	public Object findPrimaryKey(Object obj) throws GuiException {
		// Only an Encargo argument is changed, in place, so the caller's object keeps status ATIVO
		// afterwards. Other arguments, or the flag off, pass through unchanged.
		if (obj instanceof Encargo && isBuscaSomenteAtivos()) {
			Encargo e = (Encargo) obj;
			e.setStatus("ATIVO");
			return super.findPrimaryKey(e);
		} else {
			return super.findPrimaryKey(obj);
		}
	}
	
	public ArrayList findOtherFields(Object obj) throws GuiException {
		// Mirrors findPrimaryKey so both lookups filter status alike.
		if (obj instanceof Encargo && isBuscaSomenteAtivos()) {
			Encargo e = (Encargo) obj;
			e.setStatus("ATIVO");
			return super.findOtherFields(e);
		} else {
			return super.findOtherFields(obj);	
		}
	}
	
	public Encargo getObject() {
		return (Encargo) super.getObject();
	}

	public Map<String, Object> getParameters(){
		 Map<String, Object> map = new HashMap<String, Object>();
		 Encargo enc = getObject();
		 // With nothing selected the map is returned empty.
		 if(enc != null)
		 	map.put("P_ID_ENCARGO", enc.getIdEncargo().toString());
		 return map;
	}

	public boolean isBuscaSomenteAtivos() {
		return buscaSomenteAtivos;
	}

	public void setBuscaSomenteAtivos(boolean buscaSomenteAtivos) {
		this.buscaSomenteAtivos = buscaSomenteAtivos;
	}
	
}
