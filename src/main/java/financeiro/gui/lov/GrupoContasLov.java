/*
 * Lookup for GrupoContas that can be built with or without a parent window. Both constructors
 * share init.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaGrupoContas;
import financeiro.persistencia.tables.dre.GrupoContas;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class GrupoContasLov extends ObjectLov{
	
	public static String P_ID_GRUPO_CONTAS = "P_ID_GRUPO_CONTAS";
	
	private String grupoContas;
	
	public GrupoContasLov(Window window){
		super(window);
		init();
	}
	
	public GrupoContasLov(){
		init();
	}
	
	private void init(){
		setFieldCodigo("idGrupoContas");
		setFieldDescricao("descricao");
		setClasse(GrupoContas.class);
		setText("int");
	}
	
	public Object populaObjeto(){
		return (GrupoContas) super.populaObjeto();
	}
	
	public GrupoContas getObject(){
		return (GrupoContas) super.getObject();
	}
	
	//TODO: melhorar busca
	
	/**
	 * Instancia o frame de pesquisar.
	 */
	public void pesquisar(){
		// Opens the modal search frame for this lookup.
		FrameConsultaGrupoContas fc = new FrameConsultaGrupoContas(window, true, this);
		fc.setModal(true);
		// The search runs first, so the frame is already filled when it appears.
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(window, fc);
	}
	
	public Map<String, Object> getParameters(){
		 Map<String, Object> par = new HashMap<String, Object>(0);
		 if(getObject()!=null){
			// The raw id value is stored without toString. With nothing selected the map stays
			// empty.
			par.put(P_ID_GRUPO_CONTAS, getObject().getIdGrupoContas());
		 }
		 return par;
	}

	public String getGrupoContas() {
		return grupoContas;
	}

	public void setGrupoContas(String grupoContas) {
		this.grupoContas = grupoContas;
	}
	
	

}
