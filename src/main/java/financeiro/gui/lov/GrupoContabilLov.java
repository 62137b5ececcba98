/*
 * Accounting-group lookup that can be built with or without a parent window. Both constructors run
 * the same init.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaGrupoContabil;
import financeiro.persistencia.tables.GrupoContabil;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class GrupoContabilLov extends ObjectLov{
	
	public static String P_ID_GRUPO_CONTABIL = "P_ID_GRUPO_CONTABIL";
	
	private String grupoContabil;
	
	public GrupoContabilLov(Window window){
		super(window);
		init();
	}
	
	public GrupoContabilLov(){
		init();
	}
	
	private void init(){
		setFieldCodigo("idGrupoContabil");
		setFieldDescricao("descricao");
		setClasse(GrupoContabil.class);
		setText("int");
	}
	
	public Object populaObjeto(){
		return (GrupoContabil) super.populaObjeto();
	}
	
	public GrupoContabil getObject(){
		return (GrupoContabil) super.getObject();
	}
	
	//TODO: melhorar busca
	
	/**
	 * Instancia o frame de pesquisar.
	 */
	public void pesquisar(){
		// Opens the modal search frame for this lookup.
		FrameConsultaGrupoContabil fc = new FrameConsultaGrupoContabil(window, true, this);
		fc.setModal(true);
		// The search runs before the frame is shown, so the frame opens already filled.
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(window, fc);
	}
	
	public Map<String, Object> getParameters(){
		 Map<String, Object> par = new HashMap<String, Object>(0);
		 if(getObject()!=null){
			// The id goes in as its raw value, while most lookups here convert it to a String. The
			// map stays empty when nothing is selected.
			par.put(P_ID_GRUPO_CONTABIL, getObject().getIdGrupoContabil());
		 }
		 return par;
	}

	public String getGrupoContabil() {
		return grupoContabil;
	}

	public void setGrupoContabil(String grupoContabil) {
		this.grupoContabil = grupoContabil;
	}
	
	

}
