/*
 * Turns a gateway code into a new ISwaPayPixGateway bound to the given SwaPayManager. One factory
 * instance is created lazily on the first getInstance call and shared after that. Both getInstance
 * and create are synchronized, so concurrent callers wait for each other. Every create call builds
 * a fresh gateway object.
 */
package financeiro.manager.impl.swa.pay.pix;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewayAsaas;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewayBancoBrasil;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewayBancoItau;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewayPjBank;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewayShipay;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewaySicredi;
import financeiro.persistencia.tables.pix.IPixGateway;

import swa.persistency.exceptions.GenericException;

public class PixGatewayFactory {

	private static PixGatewayFactory instance;
	
	private PixGatewayFactory() {
		
	}
	
	public static synchronized PixGatewayFactory getInstance() {
		if(instance == null) {
			instance = new PixGatewayFactory();
		}
		return instance;
	}
	
	/**
	 * Each check is written as constant.equals(gateway), so a null code matches no branch and ends
	 * in the GenericException instead of a NullPointerException.
	 */
	public synchronized ISwaPayPixGateway create(SwaPayManager swaPayManager, String gateway) throws GenericException {
		ISwaPayPixGateway pixGateway = null;
		if(IPixGateway.SHIPAY.equals(gateway)) {
			pixGateway = new PixGatewayShipay(swaPayManager);
		}else if(IPixGateway.BANCO_BRASIL.equals(gateway)) {
			pixGateway = new PixGatewayBancoBrasil(swaPayManager);
		}else if(IPixGateway.ASAAS.equals(gateway)) {
			pixGateway = new PixGatewayAsaas(swaPayManager);
		}else if(IPixGateway.BOLETO_ITAU.equals(gateway)) {
			pixGateway = new PixGatewayBancoItau(swaPayManager);
		}else if(IPixGateway.PJBANK.equals(gateway)) {
			pixGateway = new PixGatewayPjBank(swaPayManager);
		}else if(IPixGateway.SICREDI.equals(gateway)) {
			pixGateway = new PixGatewaySicredi(swaPayManager);
		}
		// Reached for a null code or any code other than the six constants above.
		if(pixGateway == null) {
			throw new GenericException("Gateway não implementado!");
		}
		return pixGateway;
	}
}
