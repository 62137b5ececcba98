/*
 * Lookup field for CentroCusto records with a switch that picks the search source. By default it
 * uses the inherited findOtherFields; after setSomenteCentroCustoDisponivel(true) it uses
 * CentroCustoManager.findCentrosCustoDisponiveis for the session client. populaObjeto stamps the
 * session client id on each filter, and getParameters exposes the chosen id.
 */
package financeiro.gui.lov;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.manager.CentroCustoManager;
import financeiro.persistencia.tables.CentroCusto;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

public class CentroCustoLov extends ObjectLov {

	/**
	 * False keeps the inherited search; findOtherFields reads the flag on each call, so set it
	 * before a search runs.
	 */
	private boolean isSomenteCentroCustoDisponivel = false;
	
	public CentroCustoLov(Window window) {
		super(window);
		init();
	}

	public CentroCustoLov() {
		init();
	}

	private void init() {
		this.setClasse(CentroCusto.class);
		this.setFieldCodigo("idCentroCusto");
		this.setFieldDescricao("descricao# (#codigo#)");
		this.setTelaConsulta(FrameConsultaCentroCusto.class.getName());
		this.setText("int");
	}

	public Object populaObjeto() {
		CentroCusto cc = (CentroCusto)super.populaObjeto();
		cc.setIdCliente(Session.getOrganizacao().getIdCliente());
		return cc;
	}
	
	public ArrayList<CentroCusto> findOtherFields(Object obj) throws GuiException {
		if(!isSomenteCentroCustoDisponivel){
			return super.findOtherFields(obj);	
		}else {
			CentroCusto cc = (CentroCusto)obj;
			try {
				CentroCustoManager om = FacadeFactoryLocal.newInstance(CentroCustoManager.class);
				// Passes null as the second argument and the literal 20 as the last; any failure
				// is printed and wrapped in GuiException.
				return om.findCentrosCustoDisponiveis(cc,null,Session.getOrganizacao().getIdCliente(),Session.getUsuario(),20);
			} catch (Exception e) {
				e.printStackTrace();
				throw new GuiException(e);
			} 	
		}
	}
	
	public CentroCusto getObject() {
		return (CentroCusto)super.getObject();
	}
	
	public Map<String,Object>getParameters() {
		// Empty map when nothing is selected; otherwise P_ID_CENTRO_CUSTO holds the id as text.
		Map<String,Object> map = new HashMap(0);
		CentroCusto cc = getObject();
		if(cc != null) {
			map.put("P_ID_CENTRO_CUSTO",cc.getIdCentroCusto().toString());
		}
		return map;
	}

	public void setSomenteCentroCustoDisponivel(boolean isSomenteCentroCustoDisponivel) {
		this.isSomenteCentroCustoDisponivel = isSomenteCentroCustoDisponivel;
	}
	
	
}
