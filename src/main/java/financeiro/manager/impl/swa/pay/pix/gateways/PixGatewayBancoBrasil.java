/*
 * Creates Pix charges through the bank's Pix API and writes the bank's answer back onto the local
 * payment record. criarCobranca checks the webhook URL, the payer's CPF and the beneficiary key,
 * builds the request body, and hands it to enviarPedido. enviarPedido gets an OAuth token from the
 * shared SwaPayManager and PUTs the charge to the environment's /cob endpoint. The ambiente string
 * picks the API base URL, the auth URL and the app-key parameter name through three parallel
 * lookups that accept the same three values.
 */
package financeiro.manager.impl.swa.pay.pix.gateways;

import base.beansutils.ValidarCPF;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.bb.pix.BancoBrasilPixCreateResponse;
import financeiro.webservice.bb.pix.BancoBrasilPixDevedor;
import financeiro.webservice.bb.pix.BancoBrasilPixRequest;
import financeiro.webservice.bb.pix.BancoBrasilPixResponseError;
import financeiro.webservice.bb.pix.BancoBrasilPixResponseErrorItem;
import financeiro.webservice.bb.pix.BancoBrasilPixValor;

import javax.swing.ImageIcon;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;

public class PixGatewayBancoBrasil implements ISwaPayPixGateway {

	/**
	 * Supplies the OAuth configuration and valid access tokens for each gateway account.
	 */
	private final SwaPayManager payManager;
	private final static String URL_PRODUCAO = "https://api.bb.com.br/pix/v1";
	private final static String URL_HOMOLOGACAO = "https://api.hm.bb.com.br/pix/v1";
	private final static String URL_SANDBOX = "https://api.sandbox.bb.com.br/pix/v1";

	private final static String URL_AUTH_PRODUCAO = "https://oauth.bb.com.br/oauth/token";
	private final static String URL_AUTH_HOMOLOGACAO = "https://oauth.hm.bb.com.br/oauth/token";
	private final static String URL_AUTH_SANDBOX = "https://oauth.sandbox.bb.com.br/oauth/token";

	public PixGatewayBancoBrasil(SwaPayManager payManager) {
		this.payManager = payManager;
	}

	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil,
			String baseUriForWebhook, IUsuario usuario)
			throws PixException {
		// Delegates with a null Transaction; the checks and the request are the same as in the
		// full overload.
		return criarCobranca(gateway, transacao, pagamento, perfil, baseUriForWebhook, null, usuario);
	}

	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil,
			String baseUriForWebhook, Transaction trxx, IUsuario usuario)
			throws PixException {
		if (!Validate.isValidURL(baseUriForWebhook)) {
			throw new PixException("A URL para webhook é obrigatório para a geração de cobrança com o Banco do Brasil");
		}

		if (!ValidarCPF.validarCPF(perfil.getCpf())) {
			throw new PixException("O pagador necessita ter um CPF válido cadastrado para a geração de cobrança com o Banco do Brasil");
		}

		// The cast requires the gateway to be a PixGateway, because the beneficiary key and the
		// app key are read from that class.
		PixGateway conta = (PixGateway) gateway;
		if (Validate.isNullOrEmpty(conta.getBbChavePixBeneficiario())) {
			throw new PixException(
					"É necessário a chave PIX da conta do beneficiário para a geração de cobrança com o Banco do Brasil");
		}

		// Builds "parcela N[ - nome] - descrição"; for example, instalment 3, an empty name and
		// description "Aluguel" give "parcela 3 - Aluguel".
		String descricaoCobranca = "";
		descricaoCobranca += "parcela " + transacao.getNumeroParcela() + "";
		descricaoCobranca += (Validate.isNullOrEmpty(perfil.getNome()) ? "" : " - " + perfil.getNome());
		descricaoCobranca += " - " + transacao.get_descricaoOrg();

		BancoBrasilPixRequest request = new BancoBrasilPixRequest();
		request.setDevedor(new BancoBrasilPixDevedor());
		request.getDevedor().setCpf(Validate.isNullOrEmpty(perfil.getCpf()) ? "000.000.000-00" : perfil.getCpf());
		request.getDevedor().setNome(perfil.getNome());
		request.setSolicitacaoPagador(descricaoCobranca);
		request.setChave(conta.getBbChavePixBeneficiario());
		request.setValor(new BancoBrasilPixValor());
		request.getValor().setOriginal(transacao.getValorAPagar());

		// The txid of the charge: its order reference less the hyphens (32 letters and digits)
		BancoBrasilPixCreateResponse ret = enviarPedido(request, pagamento.getOrderRef().replace("-", ""), usuario, gateway);

		// Order id and reference both become the returned txid, so the local reference is replaced
		// by the value the bank holds.
		pagamento.setOrder_id(ret.getTxid());
		pagamento.setOrderRef(ret.getTxid());

		System.out.println(ret);

		return pagamento;
	}

	private BancoBrasilPixCreateResponse enviarPedido(BancoBrasilPixRequest order, String txid, IUsuario usuario, IPixGateway gateway)
			throws PixException {
		// The token is obtained before any HTTP work. A failure in the config lookup or the token
		// lookup is wrapped in a PixException, and so is a ClassCastException when usuario is not
		// a Usuario.
		SwaPayOAuthToken token = null;
		try {
			ISwaPayOAuth oAuthConfig = payManager.oAuthConfig(gateway);
			token = payManager.getValidToken(oAuthConfig, (Usuario) usuario);
		} catch (Exception e) {
			throw new PixException(e);
		}

		// Each call spawns its own Unirest instance, and the finally block shuts it down whether
		// the request succeeds or throws.
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			PixGateway conta = (PixGateway) gateway;
			// The "bb.url" key is passed to the application's url lookup together with the base
			// URL chosen by the environment, and "/cob/" plus the txid is appended to the result.
			final String url = base.server.Application.getInstance().url("bb.url", getUrlApi(gateway.ambiente(), conta.getBolBBVersion())) + "/cob/" + txid;
			System.out.println(url);
			// Only the parameter name is printed, and its value is masked so the app key stays out
			// of the output.
			System.out.println(getGwQueryStringParameterName(gateway.ambiente()) + "=***");
			// With the Pix API, a PUT to /cob/{txid} creates the charge under the txid chosen by
			// the caller. The app key travels as a query parameter whose name depends on the
			// environment.
			HttpResponse<BancoBrasilPixCreateResponse> resposta = unirest.put(url)
					.header("Content-Type", "application/json")
					.header("Authorization", "Bearer " + token.getAccess_token())
					.queryString(getGwQueryStringParameterName(gateway.ambiente()), conta.getBolBBGwDevAppKey())
					.body(order)
					.asObject(BancoBrasilPixCreateResponse.class);

			// When the error body has no items, an exception carrying the HTTP status is raised.
			if (!resposta.isSuccess()) {
				// Only the first error item is reported, as "ocorrência - mensagem".
				BancoBrasilPixResponseError bbException = resposta.mapError(BancoBrasilPixResponseError.class);
				if (bbException != null && !Validate.isEmpty(bbException.getErros())) {
					BancoBrasilPixResponseErrorItem it = bbException.getErros()
							.get(0);
					throw new PixException(it.getOcorrencia() + " - " + it.getMensagem());
				}
				throw new PixException("Falha na geração de cobrança com o Banco do Brasil: HTTP " + resposta.getStatus());
			}

			return resposta.getBody();

		} catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e);
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Homologation uses "gw-app-key", while production and sandbox share "gw-dev-app-key". Any
	 * other value returns null.
	 */
	public static String getGwQueryStringParameterName(String ambiente) {
		if ("HOMOLOGACAO".equals(ambiente)) {
			return "gw-app-key";
		} else if ("PRODUCAO".equals(ambiente)) {
			return "gw-dev-app-key";
		} else if ("SANDBOX".equals(ambiente)) {
			return "gw-dev-app-key";
		}
		return null;
	}

	/**
	 * Returns null for any environment other than the three named ones.
	 */
	private static String getUrlApi(String ambiente, String version) {
		if ("HOMOLOGACAO".equals(ambiente)) {
			return URL_HOMOLOGACAO;
		} else if ("PRODUCAO".equals(ambiente)) {
			return URL_PRODUCAO;
		} else if ("SANDBOX".equals(ambiente)) {
			return URL_SANDBOX;
		}
		return null;
	}

	/**
	 * Follows the same three-way environment mapping as getUrlApi, but returns the OAuth token
	 * endpoint.
	 */
	public static String getUrlAuth(String ambiente) {
		if ("HOMOLOGACAO".equals(ambiente)) {
			return URL_AUTH_HOMOLOGACAO;
		} else if ("PRODUCAO".equals(ambiente)) {
			return URL_AUTH_PRODUCAO;
		} else if ("SANDBOX".equals(ambiente)) {
			return URL_AUTH_SANDBOX;
		}
		return null;
	}

	@Override
	public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamentoPix, boolean isProcessarRecebimento,
			IUsuario usuario) throws PixException {
		// The record and its id must both be present. Otherwise the method fails before returning
		// anything.
		if (pagamentoPix == null || pagamentoPix.getIdPagamentoPixTransacao() == null) {
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		}

		// Sem consulta à API: devolve o registro como recebido
		return pagamentoPix;
	}

	@Override
	public ImageIcon gerarQrCode(String qrCode, int width, int height) throws PixException {
		throw new PixException("Não implementado");
	}

}
