/*
 * Lazily created singleton that turns a GatewayNotaFiscal value into a new gateway implementation.
 * PLUGNOTAS and MANAGER_SAAS each get a fresh instance on every call, so no gateway state is
 * shared between callers. Any value matching neither raises GenericException naming that value.
 */
package financeiro.manager.impl.nfse;

import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;

import financeiro.nfse.impl.gateway.NotaFiscalGatewayManagerSaas;
import financeiro.nfse.impl.gateway.NotaFiscalGatewayPlugNotas;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;

public class NotaFiscalGatewayFactory {
	
	private static NotaFiscalGatewayFactory instance;
	
	private NotaFiscalGatewayFactory(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one factory.
	 */
	public static synchronized NotaFiscalGatewayFactory getInstance() {
		if (instance == null) {
			instance = new NotaFiscalGatewayFactory();
		}
		
		return instance;
	}
	
	public synchronized INotaFiscalGateway create(GatewayNotaFiscal gateway) throws GenericException, RemoteException {
		
		INotaFiscalGateway nfGateway = null;
		
		if (GatewayNotaFiscal.PLUGNOTAS.equals(gateway)) {
			nfGateway = new NotaFiscalGatewayPlugNotas();
		} else if (GatewayNotaFiscal.MANAGER_SAAS.equals(gateway)) {
			nfGateway = new NotaFiscalGatewayManagerSaas();
		}
		
		if (nfGateway == null) {
			throw new GenericException("O Gateway: " + gateway + " não foi implementado !");
		}
		
		return nfGateway;
	}

}
