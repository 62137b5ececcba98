/*
 * Turns a gateway identifier into a newly built ISwaPayBoletoGateway implementation that carries
 * the caller's SwaPayManager. Callers reach it through the lazily created shared instance from
 * getInstance, then call create for each gateway they need, and every call constructs a new
 * gateway object.
 */
package financeiro.manager.impl.swa.pay.boleto;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayAsaas;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayBancoDoBrasil;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayCielo;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayGetnet;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayItau;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayMaxipago;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewayPjbank;
import financeiro.manager.impl.swa.pay.boleto.gateways.BoletoGatewaySicoob;
import financeiro.persistencia.tables.boleto.IBoletoGateway;

import java.util.concurrent.ConcurrentHashMap;

import swa.persistency.exceptions.GenericException;

public class BoletoGatewayFactory {

	private static BoletoGatewayFactory instance;

	private ConcurrentHashMap<String, ISwaPayBoletoGateway> gatewaysPool = new ConcurrentHashMap<>();

	/**
	 * Synchronized so that concurrent first calls cannot each create their own instance; later
	 * calls return the one kept in the static field.
	 */
	public static synchronized BoletoGatewayFactory getInstance() {
		if (instance == null) {
			instance = new BoletoGatewayFactory();
		}
		return instance;
	}

	/**
	 * Compares the identifier with the IBoletoGateway constants one at a time; the comparison is
	 * case-sensitive, and a null identifier matches none of them.
	 */
	public synchronized ISwaPayBoletoGateway create(SwaPayManager swaPayManager, String gateway)
			throws GenericException {
		ISwaPayBoletoGateway boletoGateway = null;
		if (IBoletoGateway.BOLETO_BANCO_BRASIL.equals(gateway)) {
			boletoGateway = new BoletoGatewayBancoDoBrasil(swaPayManager);
		} else if (IBoletoGateway.BOLETO_ITAU.equals(gateway)) {
			boletoGateway = new BoletoGatewayItau(swaPayManager);
		} else if (IBoletoGateway.BOLETO_SICOOB.equals(gateway)) {
			boletoGateway = new BoletoGatewaySicoob(swaPayManager);
		} else if (IBoletoGateway.PJBANK.equals(gateway)) {
			boletoGateway = new BoletoGatewayPjbank(swaPayManager);
		} else if (IBoletoGateway.MAXIPAGO.equals(gateway)) {
			boletoGateway = new BoletoGatewayMaxipago(swaPayManager);
		} else if (IBoletoGateway.CIELO.equals(gateway)) {
			boletoGateway = new BoletoGatewayCielo(swaPayManager);
		} else if (IBoletoGateway.ASAAS.equals(gateway)) {
			boletoGateway = new BoletoGatewayAsaas(swaPayManager);
		} else if (IBoletoGateway.GETNET.equals(gateway)) {
			boletoGateway = new BoletoGatewayGetnet(swaPayManager);
		}

		// Any unmatched identifier ends here, so callers get an exception rather than a null
		// gateway.
		if (boletoGateway == null) {
			throw new GenericException("Gateway '" + gateway + "' não implementado!");
		}

		return boletoGateway;
	}

}
