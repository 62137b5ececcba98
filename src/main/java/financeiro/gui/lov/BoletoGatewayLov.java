/*
 * Lookup field for BoletoGateway records keyed by idBoletoGateway and described by descricao,
 * which opens FrameConsultaBoletoGateway modally for searches.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.swa.pay.FrameConsultaBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;

public class BoletoGatewayLov extends ObjectLov {
	
	public BoletoGatewayLov() {
		init();
	}

	public BoletoGatewayLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idBoletoGateway");
		this.setFieldDescricao("descricao");
		this.setClasse(BoletoGateway.class);
		this.setText("int");
	}

	public BoletoGateway getObject() {
		return (BoletoGateway)super.getObject();
	}
	
	public void pesquisar() {
		FrameConsultaBoletoGateway fc = new FrameConsultaBoletoGateway(window, true, this);
		fc.setModal(true);
		new FrameConfig (window,fc);
	}

	/**
	 * Always returns an empty map, so this field adds no report parameters even when a gateway is
	 * selected.
	 */
	public Map<String,Object>getParameters() {
		return new HashMap(0);
	}
}
