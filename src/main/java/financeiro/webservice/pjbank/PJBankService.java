/*
 * Declares the contract for talking to the bank's web service: credentialing an account for a
 * gateway, registering boletos and Pix charges, cancelling and listing boleto payments, and
 * tokenising, charging, looking up and cancelling card payments. The two credentialing methods
 * take the stored BoletoGateway and fail with RemoteException or GenericException. Every other
 * method throws PJBankException, and most of them take the base URL plus a credential or
 * facilitator token as plain strings. Card charges take two steps: cartaoCriarToken yields a
 * PJBankRetornoCartaoToken whose token_cartao field matches the one PJBankPagamentoCartao carries
 * into cartaoRegistrarPagamento.
 */
package financeiro.webservice.pjbank;

import base.persistencia.tables.perfil.Perfil;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.webservice.pjbank.transientes.PJBankCartao;
import financeiro.webservice.pjbank.transientes.PJBankPagamentoCartao;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;
import financeiro.webservice.pjbank.transientes.PJBankResponseCredenciamentoConta;
import financeiro.webservice.pjbank.transientes.PJBankRetornoCancelamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoCartaoToken;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartao;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoCancelamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoExtrato;
import financeiro.webservice.pjbank.transientes.PJBankRetornoRegistroBoleto;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;

import swa.persistency.exceptions.GenericException;

public interface PJBankService {

	public PJBankResponseCredenciamentoConta credenciarConta(BoletoGateway bg) throws RemoteException, GenericException;

	public PJBankResponseCredenciamentoConta atualizarCredencialConta(BoletoGateway bg) throws RemoteException, GenericException;

	public PJBankRetornoRegistroBoleto registrarBoleto(IBoletoGateway bg, BoletoRegistro boletoRegistro, String postBack) throws PJBankException;

	public PJBankRetornoRegistroBoleto registrarPix(IBoletoGateway bg, Transacao transacao, Perfil pessoa, PagamentoPixTransacao pix, String webooks) throws PJBankException;

	public PJBankRetornoCancelamento cancelarBoleto(String urlBasePJBank, String tokenFacillitador, Integer id_unico, String motivo) throws PJBankException;

	/**
	 * List form of the payment statement, filtered by a date range, a nosso numero and a paid-only
	 * flag, with pagina selecting one page of results.
	 */
	public List<PJBankResponseBoletoPagamento> extratoPagamentoBoleto(
			  String urlBasePJBank,
			  String tokenFacillitador,
			  boolean isSomentePagos,
			  Date dataInicio, 
			  Date dataFim, 
			  String nossoNumero, 
			  Integer pagina
	) throws PJBankException;

	/**
	 * Single-record overload that looks up one boleto by its idUnico and order number instead of
	 * returning a list.
	 */
	public PJBankResponseBoletoPagamento extratoPagamentoBoleto(
			String urlBasePJBank,
			Integer idUnico, 
			String tokenFacillitador,
			String numeroPedido
	) throws PJBankException;
	
	public PJBankResponseBoletoPagamento consultaInformacoesBoleto(IBoletoGateway bg, String tokenFacillitador, Integer id_unico) throws PJBankException;

	public PJBankRetornoPagamentoCartao cartaoRegistrarPagamento(String urlBasePJBank, String chaveCredencial, PJBankPagamentoCartao pagamento, String webook) throws PJBankException;

	/**
	 * tipo and valor are passed as plain strings; the cancellation method below takes the same
	 * pair to pick the transaction.
	 */
	public PJBankRetornoPagamentoCartaoExtrato cartaoExtratoPorIdentificador(
			String urlBasePJBank,
			String chaveCredencial, 
			String tipo, 
			String valor 
	) throws PJBankException;
	
	public PJBankRetornoPagamentoCartaoCancelamento cartaoCancelarTransacaoPorIdentificador(
			String urlBasePJBank, String chaveCredencial, String tipo, String valor) throws PJBankException;
	
	/**
	 * Obtem um token para o cartao, para ser utilizado em operacoes de cobranca por cartao de credito.
	 * @param pjcartao
	 * @param urlBasePJBank
	 * @param chaveCredencial
	 * @param emailCartao
	 * @return PJBankRetornoCartaoToken
	 * @throws PJBankException 
	 */
	public PJBankRetornoCartaoToken cartaoCriarToken(PJBankCartao pjcartao, String urlBasePJBank, String chaveCredencial, String emailCartao) throws PJBankException;
}
