package financeiro.nfse;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.nfse.impl.ManagerSaasNfseExistenteException;
import financeiro.nfse.impl.ManagerSaasValidacaoException;
import financeiro.nfse.impl.NotaFiscalLoteException;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.Map;

import swa.persistency.exceptions.GenericException;

/**
 * Interface que define os métodos necessários para utilizar a versão 2 da API ManagerSaas. Classe que deve ser usada para código novo.
 *
 */
public interface ManagerSaasServiceV2 {

	/**
	 * Same value as ManagerSaasService.SAAS_URL but a separate constant, so both must be edited to
	 * point at another host. Compile-time String constants are inlined into the classes that read
	 * them, so those classes must be recompiled after a change.
	 */
	public static final String SAAS_URL = "https://managersaas.tecnospeed.com.br:8081/";
	/**
	 * POST and GET are duplicated as well. A class implementing both interfaces that names POST or
	 * GET unqualified gets an ambiguous-field compile error.
	 */
	public static final String POST = "POST";
	public static final String GET = "GET";
	
	/**
	 * Exact status texts. Since these are plain String constants, only text with the same case and
	 * underscores matches them.
	 */
	public static final String RESPONSE_AUTORIZADO = "AUTORIZADO";
	public static final String RESPONSE_EM_PROCESSAMENTO = "EM_PROCESSAMENTO";
	public static final String RESPONSE_REJEITADO = "REJEITADO";
	
	/**
	 * Método para enviar o lote ao ManagerSaas
	 * @param empresa
	 * @param nfseGateway
	 * @param parametros
	 * @param usuario
	 * @return XML (contendo correlationId)
	 * @throws GenericException 
	 * @throws ManagerSaasValidacaoException 
	 * @throws ManagerSaasNfseExistenteException 
	 * @throws ManagerSaasAuthenticationException 
	 * @throws NotaFiscalLoteException 
	 */
	String enviaLote(NotaFiscalEmpresa empresa, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException, NotaFiscalLoteException, ManagerSaasAuthenticationException, ManagerSaasNfseExistenteException, ManagerSaasValidacaoException;
	
	/**
	 * Método para consultar o lote no ManagerSaas
	 * @param empresa
	 * @param nfseGateway
	 * @param parametros
	 * @param usuario
	 * @return saasXmlResponse ou caso o autorizado, o saasPDFResponse
	 * @throws GenericException
	 * @throws ManagerSaasAuthenticationException 
	 */
	String consultaLote(NotaFiscalEmpresa empresa, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, Usuario usuario) throws GenericException, ManagerSaasAuthenticationException;
	
	
	/**
	 * Método para enviar o lote ao ManagerSaas
	 * @param lote
	 * @param nfseGateway
	 * @param parametros
	 * @param xml
	 * @param usuario
	 * @return XML (contendo correlationId)
	 * @throws GenericException 
	 * @throws ManagerSaasValidacaoException 
	 * @throws ManagerSaasNfseExistenteException 
	 * @throws ManagerSaasAuthenticationException 
	 * @throws NotaFiscalLoteException 
	 */
	String FAKEenviaLote(NotaFiscalLote lote, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, String xml, Usuario usuario) throws GenericException, NotaFiscalLoteException, ManagerSaasAuthenticationException, ManagerSaasNfseExistenteException, ManagerSaasValidacaoException;
	
	
	/**
	 * Método para consultar o lote no ManagerSaas
	 * @param lote
	 * @param nfseGateway
	 * @param parametros
	 * @param sincrono
	 * @param usuario
	 * @return saasXmlResponse ou caso o autorizado, o saasPDFResponse
	 * @throws GenericException
	 * @throws ManagerSaasAuthenticationException 
	 */
	String FAKEconsultaLote(NotaFiscalLote lote, NotaFiscalServicoGateway nfseGateway, Map<String, Object> parametros, boolean sincrono, Usuario usuario) throws GenericException, ManagerSaasAuthenticationException;
	
}
