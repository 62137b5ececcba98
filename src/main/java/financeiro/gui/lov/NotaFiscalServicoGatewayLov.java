/*
 * A list-of-values field for NotaFiscalServicoGateway records, built on ObjectLov. init sets the
 * key property, the "descricao" description property and the entity class, and getObject narrows
 * the selection to that type. pesquisar opens a modal query frame, runs its search and shows it
 * through GuiSecurity. The class defines no getParameters of its own.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalServicoGateway;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

public class NotaFiscalServicoGatewayLov extends ObjectLov {
	
	public NotaFiscalServicoGatewayLov() {
		init();
	}
	
	public NotaFiscalServicoGatewayLov(Window window) {
		super(window);
		init();
	}
	
	private void init(){
		setFieldCodigo("idNotaFiscalServicoGateway");
		setFieldDescricao("descricao");
		setClasse(NotaFiscalServicoGateway.class);
		setText("int");
	}
	
	public Object populaObjeto() {
		return (NotaFiscalServicoGateway) super.populaObjeto();
	}
	
	public NotaFiscalServicoGateway getObject() {
		return (NotaFiscalServicoGateway) super.getObject();
	}
	
	public void pesquisar() {
    	FrameConsultaNotaFiscalServicoGateway fc = new FrameConsultaNotaFiscalServicoGateway(this.window, true, this);
    	fc.setModal(true);
    	// The search runs before showing, so the list is filled when the frame opens.
    	fc.getFramePesquisa().pesquisar();
    	GuiSecurity.show(this.window, fc);
	}
	
}
