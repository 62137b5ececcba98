/*
 * A list-of-values field for NotaFiscalEmpresa records, built on ObjectLov. init gives the
 * superclass the key property, the "nomeComercial" description property and the entity class, and
 * getObject narrows the selection to NotaFiscalEmpresa. pesquisar opens a modal query frame, and
 * getParameters turns the selected id into a string parameter. Setting
 * apenasEmpresasDeGatewaysAtivos before pesquisar runs fixes the frame's status filter.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;

public class NotaFiscalEmpresaLov extends ObjectLov {

	public static String P_ID_NOTA_FISCAL_EMPRESA = "P_ID_NOTA_FISCAL_EMPRESA";
	/**
	 * Only pesquisar reads this flag, so a change takes effect at the next search; false leaves
	 * the status field editable.
	 */
	public boolean apenasEmpresasDeGatewaysAtivos = false;
	
	public NotaFiscalEmpresaLov() {
		init();
	}
	
	public NotaFiscalEmpresaLov(Window window) {
		super(window);
		init();
	}
	
	private void init(){
		setFieldCodigo("idNotaFiscalEmpresa");
		setFieldDescricao("nomeComercial");
		setClasse(NotaFiscalEmpresa.class);
		setText("int");
	}
	
	public Object populaObjeto() {
		return (NotaFiscalEmpresa) super.populaObjeto();
	}
	
	public NotaFiscalEmpresa getObject() {
		return (NotaFiscalEmpresa) super.getObject();
	}

	public void pesquisar() {
    	FrameConsultaNotaFiscalEmpresa fc = new FrameConsultaNotaFiscalEmpresa(this.window, true, this);
    	fc.setModal(true);
    	if (this.apenasEmpresasDeGatewaysAtivos) {
    		// The status field is set to "ATIVO" and its state to false before the search runs, so
    		// the first list of results is already filtered.
    		fc.getTfStatus().setValue("ATIVO");
    		fc.getTfStatus().setState(false);
    	}
    	// The search runs before the frame is shown, so it opens with results listed.
    	fc.getFramePesquisa().pesquisar();
    	new FrameConfig(this.window, fc);
	}
	
	public Map<String,Object> getParameters() {
		Map<String,Object> map = new HashMap<String,Object>();
		NotaFiscalEmpresa ne = getObject();
		if (ne != null){
			// The entry is added only when something is selected; with no selection the map is
			// empty.
			map.put(P_ID_NOTA_FISCAL_EMPRESA, ne.getIdNotaFiscalEmpresa().toString());
		}
		return map;
	}

	public void setApenasEmpresasDeGatewaysAtivos(boolean apenasEmpresasDeGatewaysAtivos) {
		this.apenasEmpresasDeGatewaysAtivos = apenasEmpresasDeGatewaysAtivos;
	}
	
}
