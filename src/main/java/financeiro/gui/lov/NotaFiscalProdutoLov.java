/*
 * A list-of-values field for NotaFiscalProduto records that can be linked to a
 * NotaFiscalEmpresaLov through setLvEmpresa. When the linked field holds a company with an id,
 * populaObjeto copies that id into the lookup object and pesquisar opens the query frame scoped to
 * it. Otherwise both work without a company. Unlike the sibling fields, pesquisar shows the frame
 * without running its search first. getParameters exposes the selected product id.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class NotaFiscalProdutoLov extends ObjectLov {

	public static String P_ID_NOTA_FISCAL_PRODUTO = "P_ID_NOTA_FISCAL_PRODUTO";
	//Campo complementar trazendo a empresa na qual o produto está cadastrado
	private NotaFiscalEmpresaLov lvEmpresa;
	
	public NotaFiscalProdutoLov() {
		init();
	}
	
	public NotaFiscalProdutoLov(Window window) {
		super(window);
		init();
	}
	
	private void init(){
		setFieldCodigo("idNotaFiscalProduto");
		setFieldDescricao("descricao");
		setClasse(NotaFiscalProduto.class);
		setText("int");
	}
	
	public Object populaObjeto() {
		NotaFiscalProduto ac = (NotaFiscalProduto) super.populaObjeto();
		// Each of the three checks matters: the linked field may be unset, have no selection, or
		// hold a company whose id is null. Any of these leaves the company id as the superclass
		// filled it.
		if (lvEmpresa != null && lvEmpresa.getObject() != null && lvEmpresa.getObject().getIdNotaFiscalEmpresa()!= null) {
			ac.setIdNotaFiscalEmpresa(lvEmpresa.getObject().getIdNotaFiscalEmpresa());
		}
		return ac;
	}
	
	public NotaFiscalProduto getObject() {
		return (NotaFiscalProduto) super.getObject();
	}

	public void pesquisar() {
		FrameConsultaNotaFiscalProduto fc = null;
		if (lvEmpresa != null && lvEmpresa.getObject() != null && lvEmpresa.getObject().getIdNotaFiscalEmpresa()!= null) {
			// intValue unboxes an id that the check above has proved non-null. For example, a
			// selected company with id 12 opens the frame restricted to company 12.
			fc = new FrameConsultaNotaFiscalProduto(this.window, true, lvEmpresa.getObject().getIdNotaFiscalEmpresa().intValue(), this);
		} else {	
			fc = new FrameConsultaNotaFiscalProduto(this.window, true, this);
		}
    	fc.setModal(true);
    	GuiSecurity.show(this.window, fc);
	}
	
	public Map<String,Object> getParameters() {
		Map<String,Object> map = new HashMap<String,Object>();
		NotaFiscalProduto ne = getObject();
		if (ne != null){
			// The map stays empty unless a product is selected.
			map.put(P_ID_NOTA_FISCAL_PRODUTO, ne.getIdNotaFiscalProduto().toString());
		}
		return map;
	}

	public NotaFiscalEmpresaLov getLvEmpresa() {
		return lvEmpresa;
	}

	public void setLvEmpresa(NotaFiscalEmpresaLov lvEmpresa) {
		this.lvEmpresa = lvEmpresa;
	}
	
}
