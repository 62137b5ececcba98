/*
 * Contract for a payment gateway client. It covers registering boletos and downloading their PDF,
 * looking up one payment by transaction id, and paging a report of payments between two dates. It
 * also covers charging and cancelling card payments and registering consumers and stored cards.
 * Every method declares throws Exception, so callers must handle any failure an implementation
 * raises. Results come back as the gateway data contract types TransactionResponse, Record,
 * ReportResult and ApiResponse.
 */
package financeiro.webservice.maxipago;

import base.persistencia.tables.perfil.Perfil;

import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.MaxipagoConsumer;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.maxipago.DataContract.NonTransactional.ApiResponse;
import financeiro.webservice.maxipago.DataContract.Reports.Record;
import financeiro.webservice.maxipago.DataContract.Reports.ReportResult;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;

import java.io.InputStream;
import java.sql.Date;

public interface MaxipagoService {

	public TransactionResponse registrarBoleto(BoletoRegistro boleto) throws Exception;

	/**
	 * Receives both a test and a production merchant id together with ambiente.
	 */
	public Record consultaPagamentoByTransactionId(String transactionId, String merhantTestId, String merchantProdId, String ambiente) throws Exception;

	public ReportResult extratoPorDatas(BoletoGateway config, Date dataPagamentoInicial, Date dataPagamentoFinal,
			int requestPage, String status, Integer paginaInicial, Integer paginaFinal) throws Exception;

	/**
	 * Hands back a raw stream that the caller reads and closes.
	 */
	public InputStream downloadPDFBoleto(String transactionId) throws Exception;
	
	public TransactionResponse registrarPagamentoCartao( CartaoCreditoGateway gateway, 
            PagamentoCartao pagamento, CartaoCreditoSecure secure, MaxipagoConsumer consumer ) throws Exception;

	public TransactionResponse cancelarPagamentoCartao(CartaoCreditoGateway mpConfig, PagamentoCartao pagamento) throws Exception;

	public ApiResponse addConsumer(CartaoCreditoGateway mpConfig, Perfil cli) throws Exception;

	/**
	 * Needs a MaxipagoConsumer alongside the card and gateway settings.
	 */
	public ApiResponse addCardOnFile(CartaoCreditoGateway mpConfig, CartaoCredito card, MaxipagoConsumer consumer) throws Exception;

}
