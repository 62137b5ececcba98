package financeiro.webservice.asaas.cobranca;

import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoResponse;

/**
 * Dados do cartão devolvidos na cobrança por cartão de crédito: os mesmos campos da resposta da
 * tokenização (últimos dígitos, bandeira e token).
 */
public class AsaasCobrancaCreditCardResponse extends CartaoCreditoTokenizacaoResponse {
}
