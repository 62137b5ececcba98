/*
 * Server-side manager for the Braspag integration, built on ObjectManagerImpl. sendInfoCliente
 * works inside a caller's transaction or opens, commits and closes its own. getConfiguracao reads
 * the configuration through the object cache and fails when none exists.
 * validaIpServidorHabilitado compares a configured IPv4 address with the address the application
 * server reports.
 */
package financeiro.webservice.braspag.manager;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.webservice.braspag.beans.BraspagConfiguracao;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class BraspagWebserviceManagerImpl extends ObjectManagerImpl implements BraspagWebserviceManager {
	
	public BraspagWebserviceManagerImpl() throws RemoteException {
		
	}
	
	@Override
	public void sendInfoCliente(Transaction trx, Usuario usuario) throws GenericException, RemoteException {
		// Records whether this method owns the transaction: only one it created here is committed
		// and closed, and a caller-supplied one is left for the caller to commit.
		boolean closeConnection = false;
		
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
			
			if (closeConnection) {
				trx.commitTransaction();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			
			try {
				// Rollback is attempted on any failure, even on a caller's transaction; a rollback
				// error is only printed, so the original cause is what gets wrapped and thrown.
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		catch (Exception e) {
			e.printStackTrace();
			
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {
			try {
				// The connection is closed only when this method opened it; a failure to close
				// becomes a GenericException.
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Obter as configurações da Braspag
	 * 
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public BraspagConfiguracao getConfiguracao(Usuario usuario) throws GenericException, RemoteException {
		BraspagConfiguracao config = new BraspagConfiguracao();
		// An empty instance serves as the lookup key; a null result is turned into an exception,
		// so callers never receive null.
		config = super.findByCache(config, usuario);
		
		if(config == null) {
			throw new GenericException("Configurações para Comunicação com a Braspag não foram encontradas");
		}
		
		return config;
	}
	
	/**
	 * valida se o ip configurado para receber as integrações
	 * está de acordo com a máquina atual.
	 * 
	 * @param ipConfigurado
	 * @return
	 * @throws GenericException 
	 * @throws RemoteException 
	 */
	protected boolean validaIpServidorHabilitado(String ipConfigurado) throws GenericException, RemoteException {
		
		// realizando validações
		if(ipConfigurado == null || !Validate.isValidIpv4(ipConfigurado)) {
			// Null and text failing the IPv4 check abort with an exception, so false means only a
			// well-formed but different address.
			throw new GenericException("As configurações básicas para a sincronização estão incorretas.");
		}
		
		// realizando comparacao
		ApplicationBaseManager ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);

		System.out.println("IP Configurado: "+ipConfigurado);
		System.out.println("IP Servidor JACAD: "+ab.getServerIPAddress());
		
		// Plain String.equals with no normalization of either address.
		return ipConfigurado.equals(ab.getServerIPAddress());
	}
}
