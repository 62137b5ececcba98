/*
 * Declares the remote gateway-side operations on NotaFiscal and its company data. It covers
 * registering certificates, webhooks, series and companies, issuing, cancelling and resolving
 * notes, processing authorizations and returns, PDF download, storage upload, and period queries.
 * The @RMI annotation binds it to NotaFiscalGatewayManagerImpl. Every method declares
 * NotaFiscalGatewayException, GenericException and RemoteException. Some methods take IUsuario and
 * others the concrete Usuario, and a few take a caller Transaction.
 */
package financeiro.manager.nfse;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.nfse.NotaFiscalGatewayManagerImpl;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(NotaFiscalGatewayManagerImpl.class)
public interface NotaFiscalGatewayManager extends ObjectManager
{

	/**
	 * Returns a NotaFiscalCertificado, which callers use in place of the one they passed in. It is
	 * the only registration method here that needs the NotaFiscalServicoGateway.
	 */
	public NotaFiscalCertificado cadastrarCertificado(NotaFiscalCertificado certificado, NotaFiscalServicoGateway gateway, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException;

	public void cadastrarWebhookEmpresa(NotaFiscalServicoGateway gateway, NotaFiscalEmpresa notaFiscalEmpresa, IUsuario usuario) throws GenericException,
			RemoteException, NotaFiscalGatewayException;

	/**
	 * Takes the owning NotaFiscalEmpresa but no gateway, and returns a NotaFiscalEmpresaSerie.
	 */
	public NotaFiscalEmpresaSerie cadastrarSerie(NotaFiscalEmpresaSerie empresaSerie, NotaFiscalEmpresa empresa, IUsuario usuario) throws GenericException,
			RemoteException, NotaFiscalGatewayException;

	/**
	 * The only registration method that takes a caller Transaction; it takes no gateway.
	 */
	public NotaFiscalEmpresa cadastrarEmpresa(NotaFiscalEmpresa empresa, Transaction transaction, IUsuario usuario) throws GenericException,
			RemoteException, NotaFiscalGatewayException;

	/**
	 * Returns a NotaFiscalServicoGateway for a Transacao. Its result has the type that most other
	 * methods in this interface take as their gateway parameter.
	 */
	public NotaFiscalServicoGateway findGatewayByTransacao(Transacao t, Usuario usuario) throws GenericException, RemoteException,
			NotaFiscalGatewayException;

	/**
	 * Takes a whole list plus one motivo string, so the same motivo is passed for every note in
	 * the list.
	 */
	public void agendarCancelamentoNotas(ArrayList<NotaFiscal> notas, String motivo, NotaFiscalServicoGateway gateway, IUsuario usuario)
			throws RemoteException, GenericException, NotaFiscalGatewayException;

	public void processar(NotaFiscal nota, NotaFiscalServicoGateway gateway, Usuario usuario) throws RemoteException, GenericException,
			NotaFiscalGatewayException;

	/**
	 * Handles a single note, with permissaoTodosStatus as an extra boolean. Compare
	 * agendarCancelamentoNotas, which takes a list and no such flag.
	 */
	public void cancelamentoManual(NotaFiscal nota, String motivo, boolean permissaoTodosStatus, NotaFiscalServicoGateway gateway, Usuario usuario)
			throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * idEmpresas is a LinkedHashSet, so repeated ids appear once and iteration follows insertion
	 * order.
	 */
	public void validarCertificado(LinkedHashSet<Integer> idEmpresas, NotaFiscalServicoGateway gateway, IUsuario usuario) throws RemoteException,
			GenericException, NotaFiscalGatewayException;

	/**
	 * Takes an isResolverNotasCanceladas flag, which resolverNota below does not.
	 */
	public void agendarResolverNota(NotaFiscal nota, boolean isResolverNotasCanceladas, NotaFiscalServicoGateway gateway, IUsuario usuario) throws RemoteException,
			GenericException, NotaFiscalGatewayException;

	public void resolverNota(NotaFiscal nota, NotaFiscalServicoGateway gateway, IUsuario usuario) throws RemoteException, GenericException,
			NotaFiscalGatewayException;

	/**
	 * List form; emitirNota below takes a single NotaFiscal with the same gateway and user
	 * parameters.
	 */
	public void emitirNotas(ArrayList<NotaFiscal> listNotas, NotaFiscalServicoGateway gateway, IUsuario usuario) throws GenericException, RemoteException,
			NotaFiscalGatewayException;

	public void cancelarNotas(ArrayList<NotaFiscal> listNotas, NotaFiscalServicoGateway gateway, IUsuario usuario) throws GenericException, RemoteException,
			NotaFiscalGatewayException;

	public void emitirNota(NotaFiscal nota, NotaFiscalServicoGateway gateway, IUsuario usuario) throws GenericException, RemoteException,
			NotaFiscalGatewayException;

	/**
	 * The name has three s's, so callers must spell it that way. This is the only method here that
	 * takes a NotaFiscalEmpresa, a Transaction and a Usuario together. It also declares
	 * java.sql.SQLException and returns a NotaFiscal.
	 */
	public NotaFiscal processsarAutorizacaoNotaFiscal(NotaFiscal notaFiscal, NotaFiscalEmpresa empresa, Transaction transaction, Usuario usuario)
			throws GenericException, RemoteException, SQLException, NotaFiscalGatewayException;

	/**
	 * The retorno arrives as a plain Object, so the parameter type is not checked at compile time.
	 * The method declares the unchecked NumberFormatException alongside the checked SQLException
	 * and ParseException.
	 */
	public void processarRetorno(Object objConsultaRetorno, NotaFiscal nota, NotaFiscalEmpresa empresa, String mensagem, Usuario usuario)
			throws RemoteException, NumberFormatException, GenericException, SQLException, ParseException, NotaFiscalGatewayException;

	/**
	 * Returns the PDF as an RMIFile.
	 */
	public RMIFile downloadPDFNotaFiscal(NotaFiscal notaFiscal, NotaFiscalServicoGateway gateway, Usuario usuario) throws GenericException,
			RemoteException, NotaFiscalGatewayException;

	/**
	 * Takes a caller Transaction and no gateway, whereas enviarArquivoStorage below takes a
	 * gateway and no Transaction.
	 */
	public void agendarArmazenamentoArquivosStorage(NotaFiscal nota, Transaction transaction, Usuario usuario) throws GenericException, RemoteException,
			NotaFiscalGatewayException;

	public void enviarArquivoStorage(NotaFiscal notaFiscal, NotaFiscalServicoGateway gateway, Usuario usuario) throws GenericException, RemoteException,
			NotaFiscalGatewayException;

	/**
	 * List form taking IUsuario. Compare emitirNotas, which has the same parameter types.
	 */
	public void agendarTransmissaoNotas(ArrayList<NotaFiscal> listaNotas, NotaFiscalServicoGateway gateway, IUsuario usuario) throws RemoteException,
			GenericException, NotaFiscalGatewayException;

	/**
	 * Returns Object, so callers must cast the result. The period bounds are java.sql.Date values,
	 * while hashProximaPagina is a free String.
	 */
	public Object consultaNotasPorPeriodoGateway(final String cnpjFornecedor, final Date dataIncio, Date dataFim, String hashProximaPagina,
			NotaFiscalServicoGateway gateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * Takes only the series and the user, with no gateway or company.
	 */
	public void definirSeriePadrao(NotaFiscalEmpresaSerie empresaSerie, Usuario usuario) throws RemoteException, GenericException,
			NotaFiscalGatewayException;
}
