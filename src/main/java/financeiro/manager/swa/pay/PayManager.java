/*
 * Declares remote operations for accrediting and maintaining a payment account behind a
 * BoletoGateway. They cover fees, registration data, documents, status, automatic transfer, access
 * key, balance and digital certificate.
 */
package financeiro.manager.swa.pay;

import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.PayManagerImpl;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.webservice.asaas.conta.AsaasTarifaSWAResponse;

import java.rmi.RemoteException;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager de credenciamento na Plataforma SWA Pay.
 */
@RMI(value=PayManagerImpl.class)
public interface PayManager extends ObjectManager {

	/**
	 * The only method here keyed by a plain gateway String instead of a BoletoGateway.
	 */
	List<AsaasTarifaSWAResponse> obterTarifasDisponiveis(String gateway, Usuario usuario) throws RemoteException, GenericException;
	/**
	 * This call and the next six share one shape, a gateway plus a Usuario with no result, so a
	 * failure reaches the caller only as an exception.
	 */
	void credenciarConta(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	void alterarContaRepasse(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	void alterarDadosCadastrais(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	void sincronizarDocumentacao(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	/**
	 * The file travels as an RMIFile next to the BoletoGatewayDocumento it is attached to.
	 */
	void anexarDocumento(BoletoGateway gateway, BoletoGatewayDocumento documento, RMIFile file, Usuario usuario) throws RemoteException, GenericException;
	void verificarStatusConta(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	void habilitarTransferenciaAutomatica(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	/**
	 * login and senha travel as plain Strings in the remote call.
	 */
	void recuperarChaveAcesso(BoletoGateway gateway, String login, String senha,
			Usuario usuario) throws RemoteException, GenericException;
	/**
	 * Returns a boxed Double, so callers must allow for null before unboxing.
	 */
	Double consultarSaldoAtual(BoletoGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	/**
	 * Takes a CertificadoDigitalWrapper, as the same-named method of PixGatewayManager does for a
	 * PixGateway.
	 */
	void gerarCertificadoDigital(BoletoGateway gateway, CertificadoDigitalWrapper wrapper, Usuario usuario) throws RemoteException, GenericException;
	
}
