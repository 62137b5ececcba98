/*
 * Declares the remote contract for boleto gateway operations, bound through the @RMI annotation to
 * BoletoGatewayManagerImpl, which holds each method's behaviour. Authorizing, checking payment and
 * cancelling come in forms for one BoletoRegistro or for a list. The remaining operations are a
 * date-range payment check that returns a count, PDF output, tariff payables and registration
 * follow-ups. Every method declares RemoteException and GenericException, and only the two
 * autorizarBoletos overloads also declare BoletoGatewayException.
 */
package financeiro.manager.boleto;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.boleto.BoletoGeral;
import financeiro.manager.impl.boleto.BoletoGatewayManagerImpl;
import financeiro.manager.impl.swa.pay.BoletoGatewayException;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager for BoletoGateway entity.
 */
@RMI(BoletoGatewayManagerImpl.class)
public interface BoletoGatewayManager extends ObjectManager {
	
	/**
	 * An option value spelled exactly like the constant's name. Renaming the constant alone leaves
	 * the stored or compared text unchanged.
	 */
	public static final String NAO_GERAR_NOVOS_BOLETOS_PARA_OS_BOLETOS_EXISTENTES = "NAO_GERAR_NOVOS_BOLETOS_PARA_OS_BOLETOS_EXISTENTES";
	
	/**
	 * This differs from the option above only by its missing leading NAO_, so the other option's
	 * text contains this one. Telling them apart needs an exact equality check, not a contains or
	 * suffix test.
	 */
	public static final String GERAR_NOVOS_BOLETOS_PARA_OS_BOLETOS_EXISTENTES = "GERAR_NOVOS_BOLETOS_PARA_OS_BOLETOS_EXISTENTES";
	
	/**
	 * The third option value, again identical to its name. The three strings are distinct, so a
	 * value equal to none of them is none of these options.
	 */
	public static final String SOMENTE_GERAR_PARA_LANCAMENTOS_SEM_BOLETO_AINDA = "SOMENTE_GERAR_PARA_LANCAMENTOS_SEM_BOLETO_AINDA";
	
	/**
	 * @see BoletoGatewayManagerImpl#addBoletoRegistroPagamentoPjbankToPool
	 */
	public void addBoletoRegistroPagamentoPjbankToPool(BoletoRegistroPagamento boletoRegistroPagamento) throws RemoteException, GenericException;

	/**
	 * @see BoletoGatewayManagerImpl#ajustarRecebimentosPjBank
	 */
	public void ajustarRecebimentosPjBank(BoletoRegistro boletoRegistro, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#autorizarBoletos
	 */
	public void autorizarBoletos(List<BoletoRegistro> registros, Usuario usuario, String baseUrl) throws RemoteException, GenericException, BoletoGatewayException;
	/**
	 * @see BoletoGatewayManagerImpl#autorizarBoletos
	 */
	public void autorizarBoletos(BoletoRegistro registro, Usuario usuario, String baseUrl) throws RemoteException, GenericException, BoletoGatewayException;
	
	/**
	 * @see BoletoGatewayManagerImpl#verificaPagamento
	 */
	public void verificaPagamento(ArrayList<BoletoRegistro> boletoRegistros, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#verificaPagamento
	 */
	public String verificaPagamento(BoletoRegistro boletoRegistros, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#verificaPagamento
	 */
	public String verificaPagamento(BoletoRegistro boletoRegistro, Usuario usuario, Transaction transaction) throws RemoteException, GenericException;

	/**
	 * @see BoletoGatewayManagerImpl#verificaInformacao
	 */
	public String verificaInformacao(BoletoRegistro boletoRegistros, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#cancelar
	 */
	public void cancelar(ArrayList<BoletoRegistro> boletos, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#cancelar
	 */
	public void cancelar(BoletoRegistro boletoRegistro, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#verificaPagamentosByDatas
	 */
	public int verificaPagamentosByDatas(BoletoGateway boletoGateway, Date dateIni, Date dateEnd, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#downloadPDF
	 */
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see BoletoGatewayManagerImpl#createSinglePdf
	 */
	public byte[] createSinglePdf(ArrayList<Boleto> boletos, Class<? extends BoletoGeral> clazz, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * Gera conta a pagar da tarifa bancária
	 * 
	 * @param boletoGateway
	 * @param valor
	 * @param vencimento
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public void gerarContaPagarTarifa(BoletoGateway boletoGateway, Double valor, Date vencimento, Integer idOrg, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Cancela o boleto bancário
	 * 
	 * @param boleto
	 * @param boletoGateway
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public void cancelarBoletoBancarioV2(BoletoRegistro boleto, BoletoGateway boletoGateway, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * Takes one BoletoRegistro and the executing Usuario. Unlike verificaPagamento, it has no
	 * overload that accepts a Transaction.
	 */
	public void enviarBoletoRejeitadoParaRegistro(BoletoRegistro boletoRegistro,Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * Returns void, so any outcome shows only through side effects or a thrown exception, unlike
	 * verificaPagamento and verificaInformacao, which return a String.
	 */
	public void verificarSituacaoRegistro(BoletoRegistro boletoRegistro, Usuario usuario) throws RemoteException, GenericException;
}
