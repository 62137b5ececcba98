/*
 * A list-of-values field for NotaFiscalEmpresaSocio records, built on ObjectLov. init sets the key
 * property, the "nome" description property and the entity class. pesquisar opens a modal
 * FrameConsultaNotaFiscalEmpresaSocio, runs its search first and shows it through GuiSecurity.
 * getParameters exposes the selected id as a string.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalEmpresaSocio;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSocio;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class NotaFiscalEmpresaSocioLov extends ObjectLov {

	public static String P_ID_NOTA_FISCAL_EMPRESA_SOCIO = "P_ID_NOTA_FISCAL_EMPRESA_SOCIO";
	
	public NotaFiscalEmpresaSocioLov() {
		init();
	}
	
	public NotaFiscalEmpresaSocioLov(Window window) {
		super(window);
		init();
	}
	
	/**
	 * Both constructors call this after the superclass constructor, so the configuration is in
	 * place before any lookup.
	 */
	private void init(){
		setFieldCodigo("idNotaFiscalEmpresaSocio");
		setFieldDescricao("nome");
		setClasse(NotaFiscalEmpresaSocio.class);
		setText("int");
	}
	
	public Object populaObjeto() {
		return (NotaFiscalEmpresaSocio) super.populaObjeto();
	}

	public NotaFiscalEmpresaSocio getObject() {
		return (NotaFiscalEmpresaSocio) super.getObject();
	}

	public void pesquisar() {
    	FrameConsultaNotaFiscalEmpresaSocio fc = new FrameConsultaNotaFiscalEmpresaSocio(this.window, true, this);
    	fc.setModal(true);
    	// Searching before show means the dialog opens with results already listed.
    	fc.getFramePesquisa().pesquisar();
    	GuiSecurity.show(this.window, fc);
	}

	public Map<String,Object> getParameters() {
		Map<String,Object> map = new HashMap<String,Object>();
		NotaFiscalEmpresaSocio nfes = getObject();
		if (nfes != null){
			// The map stays empty unless a record is selected.
			map.put(P_ID_NOTA_FISCAL_EMPRESA_SOCIO, nfes.getIdNotaFiscalEmpresaSocio().toString());
		}
		return map;
	}
	
}
