/*
 * Defines the operations a boleto gateway exposes: registering, cancelling and checking payment of
 * boletos, bulk payment checks over a date range, PDF and typeable-line lookup, statement queries,
 * and account onboarding. Each gateway must implement the abstract methods, while the default
 * methods let a gateway leave optional features out. Some defaults throw a "not implemented"
 * exception and others quietly return their input or null, so callers must handle those two kinds
 * of result differently.
 */
package financeiro.manager.impl.swa.pay.boleto;

import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.BoletoGatewayException;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.SaldoContaException;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public interface ISwaPayBoletoGateway {

	public static final String NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS = "NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS";

	/**
	 * Implementations return the same BoletoRegistro with the gateway's answer written into it, as
	 * the Banco do Brasil gateway does.
	 */
	BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook)
			throws RemoteException, GenericException;

	BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException;

	BoletoRegistro verificarPagamento(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * In the Banco do Brasil implementation, the result is the number of payment records inserted
	 * for the period.
	 */
	int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario)
			throws RemoteException, GenericException;

	RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException;

	String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario);

	List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario)
			throws ExtratoContaException;

	PayExtratoConta identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws ExtratoContaException;

	/**
	 * Throws by default, so only gateways that override it support this cancellation variant;
	 * unlike cancelar, it returns nothing and also receives the ObjectManager.
	 */
	default void cancelarBoletoV2(BoletoRegistro boleto, BoletoGateway gateway, ObjectManager om, Usuario usuario)
			throws BoletoGatewayException {
		throw new BoletoGatewayException("Não implementado neste gateway");
	}

	BoletoGateway credenciarConta(BoletoGateway conta, Usuario usuario) throws CredenciamentoContaException;

	/**
	 * This default and the next two return the account unchanged, so a gateway without the feature
	 * reports success without doing anything.
	 */
	default BoletoGateway credenciarContaRepasse(BoletoGateway conta, Usuario usuario)
			throws CredenciamentoContaException {
		return conta;
	}

	default BoletoGateway alterarContaRepasse(BoletoGateway conta, Usuario usuario) throws CredenciamentoContaException {
		return conta;
	}

	default BoletoGateway alterarDadosCadastrais(BoletoGateway conta, Usuario usuario)
			throws CredenciamentoContaException {
		return conta;
	}

	/**
	 * From here on the defaults throw, which makes these onboarding, balance and certificate calls
	 * opt-in per gateway; callers must expect CredenciamentoContaException, SaldoContaException or
	 * GenericException.
	 */
	default void sincronizarDocumentacao(BoletoGateway conta, ObjectManager manager, Usuario usuario)
			throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	default void enviarDocumento(BoletoGateway conta, BoletoGatewayDocumento documento, File file,
			ObjectManager manager, Usuario usuario) throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	default void verificarSituacaoConta(BoletoGateway conta, ObjectManager manager, Usuario usuario)
			throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	default void habilitarTransferenciaAutomatica(BoletoGateway conta, ObjectManager manager, Usuario usuario)
			throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	default BoletoGateway recuperarChaveAcesso(BoletoGateway conta, String login, String senha, Usuario usuario)
			throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	default Double consultarSaldoConta(BoletoGateway conta, ObjectManager manager, Usuario usuario)
			throws SaldoContaException {
		throw new SaldoContaException("Não implementado neste gateway");
	}

	default void gerarCertificadoDigital(BoletoGateway conta, CertificadoDigitalWrapper request, Usuario usuario)
			throws RemoteException, GenericException {
		throw new GenericException("Não implementado neste gateway");
	}

	/**
	 * Returns null by default, so callers must handle a null result from any gateway that does not
	 * override it.
	 */
	default BoletoRegistro verificarSituacaoBoleto(BoletoGateway gateway, BoletoRegistro boleto, Usuario usuario) throws BoletoGatewayException {
		return null;
	}

}
