/*
 * Declares a local service, with no RMI annotation and no RemoteException. It sends, resolves,
 * cancels, discards, queries and prints as PDF three kinds of note: NotaFiscal,
 * NotaFiscalConsumidor and NotaFiscalConsumidorAvulsa. Each call goes through a
 * NotaFiscalServicoGateway and a free-form parameter map and returns a String.
 */
package financeiro.nfse;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.Map;

import swa.persistency.exceptions.GenericException;

public interface ManagerSaasService {

	/**
	 * Base address of the remote service, ending in a slash so request paths can be appended
	 * directly; ManagerSaasServiceV2 repeats the same value.
	 */
	public static final String SAAS_URL = "https://managersaas.tecnospeed.com.br:8081/";
	/**
	 * HTTP method names as strings, for implementations that build requests.
	 */
	public static final String POST = "POST";
	public static final String GET = "GET";
	
	// ---- MANIPULA NOTA FISCAL DE SERVIÇOS
	String envia(NotaFiscal notafiscal, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	/**
	 * Every operation is overloaded on the note type. Java picks the overload from the static type
	 * of the first argument, so a bare null there does not compile without a cast.
	 */
	String resolve(NotaFiscal notafiscal, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	/**
	 * Each method declares only GenericException, so any failure reaching the caller arrives as
	 * that exception.
	 */
	String cancela(NotaFiscal notafiscal, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String descarta(NotaFiscal notafiscal, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;
	
	/**
	 * parametros is a Map<String, Object>, so the compiler does not check which keys an operation
	 * reads.
	 */
	String consulta(NotaFiscal notafiscal, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String imprimePDF(NotaFiscal notafiscal, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;
	
	// -- MANIPULA NOTA FISCAL DE CONSUMIDOR
	String envia(NotaFiscalConsumidor notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String resolve(NotaFiscalConsumidor notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String cancela(NotaFiscalConsumidor notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String descarta(NotaFiscalConsumidor notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;
	
	String consulta(NotaFiscalConsumidor notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String imprimePDF(NotaFiscalConsumidor notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	// -- MANIPULA NOTA FISCAL DE CONSUMIDOR AVULSA
	String envia(NotaFiscalConsumidorAvulsa notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	/**
	 * NotaFiscalConsumidorAvulsa is its own parameter type, so these overloads resolve apart from
	 * the NotaFiscalConsumidor ones; if one type extends the other, Java takes the most specific
	 * match.
	 */
	String resolve(NotaFiscalConsumidorAvulsa notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String cancela(NotaFiscalConsumidorAvulsa notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String descarta(NotaFiscalConsumidorAvulsa notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;
	
	String consulta(NotaFiscalConsumidorAvulsa notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;

	String imprimePDF(NotaFiscalConsumidorAvulsa notafiscalConsumidor, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException;
	
}
