/*
 * Lookup field for CentroCusto records that limits both code lookups and searches to the cost
 * centers that CentroCustoManager.findCentrosCustoDisponiveis returns for the session client.
 * findPrimaryKey and findOtherFields run the same query; findPrimaryKey keeps only the first row.
 * populaObjeto stamps the client id on the filter, and getParameters exposes the chosen id.
 */
package financeiro.gui.lov;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.manager.CentroCustoManager;
import financeiro.persistencia.tables.CentroCusto;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;

import swa.persistency.exceptions.GenericException;

public class CentroCustoDisponivelLov extends ObjectLov {

	public static String P_ID_AGENCIA_CONTA = "P_ID_AGENCIA_CONTA";

	public CentroCustoDisponivelLov() {
		init();
	}

	public CentroCustoDisponivelLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setClasse(CentroCusto.class);
		this.setFieldCodigo("idCentroCusto");
		// Unlike CentroCustoLov, init sets no search screen or text mode; pesquisar opens its own
		// frame instead.
		this.setFieldDescricao("descricao# (#codigo#)");

	}

	/**
	 * Busca o primeiro centro de custo disponivel que corresponde ao filtro.
	 */
	public Object findPrimaryKey(Object obj) throws GuiException {
		try {
			CentroCustoManager om = FacadeFactoryLocal.newInstance(CentroCustoManager.class);
			// The filter is cast to CentroCusto and null is passed as the second argument; the
			// client id comes from the session organization.
			ArrayList al = om.findCentrosCustoDisponiveis((CentroCusto)obj,null,Session.getOrganizacao().getIdCliente(),Session.getUsuario());
			// An empty result maps to null rather than to an exception.
			if(al.size() <= 0) { //caso nenhum objeto seja encontrado
				return null;
			}
			return al.get(0);
		} catch (RemoteException e) {
			// Remote and persistence failures are printed and rethrown as GuiException carrying
			// only the message.
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
	}

	public ArrayList findOtherFields(Object obj) throws GuiException {
		try {
			CentroCustoManager om = FacadeFactoryLocal.newInstance(CentroCustoManager.class);
			// Same query as findPrimaryKey, but the whole list is returned for the search results.
			return om.findCentrosCustoDisponiveis((CentroCusto)obj,null,Session.getOrganizacao().getIdCliente(),Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
	}

	public Object populaObjeto() {
		CentroCusto cc = (CentroCusto)super.populaObjeto();
		// Stamps the session client id so lookups stay within the current client.
		cc.setIdCliente(Session.getOrganizacao().getIdCliente());
		return cc;
	}

	public CentroCusto getObject() {
		return (CentroCusto)super.getObject();
	}

	public void pesquisar() {
		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(window, true, this);
		new FrameConfig (window,fc);
	}

	/**
	 * Empty when nothing is selected; otherwise P_ID_CENTRO_CUSTO holds the id as text.
	 */
	public Map<String,Object>getParameters() {
		Map<String,Object> map = new HashMap();
		CentroCusto cc = getObject();
		if(cc != null) {
			map.put("P_ID_CENTRO_CUSTO",cc.getIdCentroCusto().toString());
		}
		return map;
	}
}
