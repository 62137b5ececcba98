/*
 * Gateway configuration manager whose one check, validarConfiguracaoNotaFiscal, throws
 * GenericException when the config or its id is absent or when the SaaS user, password or group is
 * missing. ManagerSaasServiceUnirestImpl reaches it through the server cache twice per request,
 * from performRequest and again from createBasicCookieV2.
 */
package financeiro.nfse.impl;

import base.util.validate.Validate;

import financeiro.nfse.NotaFiscalConfiguracaoManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalConfiguracaoManagerImpl extends ObjectManagerImpl implements NotaFiscalConfiguracaoManager {

	/**
	 * @throws RemoteException
	 */
	public NotaFiscalConfiguracaoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Valida usuário, senha e Grupo! Lança GenericException em caso de
	 * incompletude da configuração
	 * 
	 * @throws GenericException
	 * @throws RemoteException
	 */
	@Override
	public void validarConfiguracaoNotaFiscal(NotaFiscalServicoGateway config)
			throws RemoteException, GenericException {
		// The first missing item, in the order id, user, password, group, decides the message;
		// later items are not checked.
		if (config == null || config.getIdNotaFiscalServicoGateway() == null)
			throw new GenericException("Nenhuma configuração informada.");
		else if (Validate.isNullOrEmpty(config.getSaasUsuario()))
			throw new GenericException("Nenhum usuário para a autenticação foi informado.");
		else if (Validate.isNullOrEmpty(config.getSaasSenha()))
			throw new GenericException("Nenhuma senha para a autenticação foi informada.");
		else if (Validate.isNullOrEmpty(config.getSaasGrupo()))
			throw new GenericException("Nenhum Grupo informado para conexão com o Manager Saas.");
	}
}
