/*
 * Binds a lookup field to Agencia records keyed by idAgencia and described by nome, names
 * FrameConsultaAgencia as its search screen, and exposes the chosen record as a report parameter.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaAgencia;
import financeiro.persistencia.tables.Agencia;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class AgenciaLov extends ObjectLov {

	public static String P_ID_AGENCIA = "P_ID_AGENCIA";
	
	public AgenciaLov() {
		init();
	}

	public AgenciaLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idAgencia");
		this.setFieldDescricao("nome");
		this.setClasse(Agencia.class);
		this.setTelaConsulta(FrameConsultaAgencia.class.getName());
		this.setText("int");
	}

	public Agencia getObject() {
		return (Agencia)super.getObject();
	}

	/**
	 * Yields an empty map when no agency is chosen; otherwise P_ID_AGENCIA maps to the id rendered
	 * as text.
	 */
	public Map<String,Object>getParameters() {
		Map<String,Object> map = new HashMap();
		Agencia agencia= getObject();
		if(agencia!= null) {
			map.put(P_ID_AGENCIA,agencia.getIdAgencia().toString());
		}
		return map;
	}
}
