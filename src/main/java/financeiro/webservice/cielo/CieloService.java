package financeiro.webservice.cielo;

import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.cielo.ecommerce.CardToken;
import financeiro.webservice.cielo.ecommerce.Sale;

/**
 * Operations against the Cielo gateway: boleto registration, card tokenization, card payment and
 * payment lookup. Implementations report failures as exceptions.
 */
public interface CieloService {
	/**
	 * Validates the pagador data and builds the fields shown for a Banco do Brasil boleto. Throws
	 * on the first missing required field.
	 */
	CieloBoletoBancoBrasilValidate validateBoletoBrasilToView(BoletoRegistro registro) throws Exception;
	
	/**
	 * Obter boleto registrado no provider selecionado
	 * @param boleto
	 * @return
	 * @throws Exception
	 */
	Sale registrarBoleto(BoletoRegistro boleto) throws Exception;

	/**
	 * Tokenizar o cartão de crédito
	 * @param cartao
	 * @return
	 * @throws Exception 
	 */
	CardToken tokenizarCartao(CartaoCreditoGateway gateway, CartaoCredito cartao) throws Exception;

	/**
	 * Registra o pagamento no servidor do gateway
	 * @param gateway
	 * @param pagamento
	 * @param cartao
	 * @return
	 * @throws Exception
	 */
	Sale registrarPagamentoCartao(CartaoCreditoGateway gateway, PagamentoCartao pagamento, CartaoCreditoSecure cartao) throws Exception;

	/**
	 * consultar pagamento no servidor do gateway
	 * 
	 * @param gateway
	 * @param pagamento
	 * @return
	 * @throws Exception
	 */
	Sale consultaPagamentoByPaymentId(CartaoCreditoGateway gateway, PagamentoCartao pagamento) throws Exception;

}
