/*
 * Creates Pix charges through the Shipay REST API, checks their status, and turns the QR image
 * Shipay returns into a Swing icon. criarCobranca checks the webhook URL and the payer's CPF,
 * builds an Order with one buyer and one item, and hands it to enviarPedido. enviarPedido gets a
 * token from payManager, posts through executaChamada, and retries once with a renewed token after
 * a 400 or 401. verificarSituacao reloads the payment record, queries the order by its Order_id,
 * and either only reports the status or records the receipt or a cancellation and persists it.
 * Both HTTP paths resolve the API root from the application setting "shipay.url", which defaults
 * by gateway environment.
 */
package financeiro.manager.impl.swa.pay.pix.gateways;

import base.beansutils.ValidarCPF;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.PixGatewayManagerImpl;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.webservice.shipay.beans.Order;
import financeiro.webservice.shipay.beans.OrderBuyer;
import financeiro.webservice.shipay.beans.OrderItem;
import financeiro.webservice.shipay.beans.OrderResponse;
import financeiro.webservice.shipay.beans.OrderStatusResponse;
import financeiro.webservice.shipay.rest.ShipayExceptionResponse;
import financeiro.webservice.shipay.rest.ShipayToken;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.manager.ObjectManagerServerCache;

public class PixGatewayShipay implements ISwaPayPixGateway {

  /**
   * Supplies the bearer tokens. Calls pass false normally and pass true only after a 400/401
   * rejection, to obtain a renewed token.
   */
  private final SwaPayManager payManager;

  /**
   * These defaults end in a slash because paths such as "order" and "order/{id}" are appended to
   * them directly.
   */
  public static final String API_BASE_URL_PRODUCAO = "https://api.shipay.com.br/";
  public static final String API_BASE_URL_PRODUCAO_LEGACY = "https://apilegacy.shipay.com.br/";
  public static final String API_BASE_URL_HOMOLOGACAO = "https://api-staging.shipay.com.br/";
  
  public PixGatewayShipay(SwaPayManager payManager) {
    this.payManager = payManager;
  }
  /**
   * Delegates to the full overload with no Transaction.
   */
  @Override
  public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao,
      PagamentoPixTransacao pagamento, Perfil perfil, String baseUriForWebhook, IUsuario usuario) throws PixException {
    return criarCobranca(gateway, transacao, pagamento, perfil, baseUriForWebhook, null, usuario);
  }
  @Override
  public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao,
      PagamentoPixTransacao pagamento, Perfil perfil, String baseUriForWebhook,  Transaction trxx, IUsuario usuario) throws PixException {
    // The URL is required because the order's callback_url is built from it below.
    if (!Validate.isValidURL(baseUriForWebhook)) {
      throw new PixException("A URL para webhook é obrigatório para a geração de cobrança com a Shipay");
    }
    
    if (!ValidarCPF.validarCPF(perfil.getCpf())) {
      throw new PixException("O pagador necessita ter um CPF válido cadastrado para a geração de cobrança com a Shipay");
    }
    
    OrderBuyer buyer = new OrderBuyer();
    // Missing email and phone are replaced by fixed placeholder values so the buyer fields are
    // never empty.
    buyer.setCpf_cnpj(Validate.isNullOrEmpty(perfil.getCpf()) ? "000.000.000-00" : perfil.getCpf());
    buyer.setEmail(Validate.isNullOrEmpty(perfil.getEmail()) ? "none@vendor.example" : perfil.getEmail());
    buyer.setName(perfil.getNome());
    buyer.setPhone(Validate.isNullOrEmpty(perfil.getFone()) ? "+55 11 99999-9999" : perfil.getFone());

    OrderItem item = new OrderItem();
    // The title is built as "parcela N - name - description". For example, installment 3 for "Ana
    // Maria Souza Lima" gives "parcela 3 - Ana Maria Souza Lima - " followed by the organisation
    // description.
    String title = "";
    title+="parcela "+transacao.getNumeroParcela()+"";
    title+=(Validate.isNullOrEmpty(perfil.getNome())?"":" - "+perfil.getNome());
    title+=" - "+transacao.get_descricaoOrg();
    // Título longo: abrevia o nome do pagador
    if (title.length()>100) {
      // Keeps at most the first, second and last words of the name, so "Ana Maria Souza Lima"
      // becomes "Ana Maria Lima". The description is not shortened, so the result can still exceed
      // 100 characters.
      StringBuilder s = new StringBuilder("parcela "+transacao.getNumeroParcela());
      if (!Validate.isNullOrEmpty(perfil.getNome())) {
        String [] nome = perfil.getNome().split(" ");
        s.append(" - ").append( nome[0] );
        if (nome.length > 1) {
          s.append(" ").append(nome[1]);
        }
        if (nome.length > 2) {
          s.append(" ").append(nome[nome.length-1]);
        }
        
      }
      s.append(" - ").append( transacao.get_descricaoOrg() );
      title = s.toString();
    }
    item.setItem_title(title);
    // There is a single item with quantity 1 at the full amount, so the item total equals the
    // order total.
    item.setQuantity(1.0);
    item.setUnit_price(transacao.getValorAPagar());

    Order order = new Order();
    order.setOrder_ref(pagamento.getOrderRef());
    order.setTotal(transacao.getValorAPagar());
    if (IPixGateway.HOMOLOGACAO.equals(gateway.ambiente())) {
      order.setWallet("pix");
    }
    else {
      order.setWallet("pix");
    }
    // A trailing slash is added only when missing, then the webhook path and order_ref query are
    // appended. A base ending in "/app" becomes
    // ".../app/academico/api/pix/shipay/webhook-recebimento/?order_ref=" followed by the
    // reference.
    order.setCallback_url((baseUriForWebhook.trim().endsWith("/") ? baseUriForWebhook.trim() : baseUriForWebhook.trim()+"/")
        +"academico/api/pix/shipay/webhook-recebimento/?order_ref="+pagamento.getOrderRef());
    order.setBuyer(buyer);
    ArrayList<OrderItem> items = new ArrayList<>();
    items.add(item);
    order.setItems(items);
    
    // enviarPedido throws PixException on any failure, so the fields below are only filled from an
    // accepted response.
    OrderResponse response = enviarPedido(order, usuario, gateway);

    pagamento.setOrder_id(response.getOrder_id());
    pagamento.setQrCode(response.getQr_code());
    pagamento.setQrCodeText(response.getQr_code_text());
    // "pending" is set locally. verificarSituacao later replaces it with the status Shipay
    // reports.
    pagamento.setStatus("pending");
 
    return pagamento;
  }

  /**
   * Posts the order as JSON with a fresh Unirest instance, which is always shut down in finally.
   * Any exception is printed and yields null, which enviarPedido reports as "no response".
   */
  private HttpResponse<OrderResponse> executaChamada(Order order, IUsuario usuario, IPixGateway gateway, ShipayToken token) throws PixException {
    HttpResponse<OrderResponse> resposta = null;

    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    headers.put("Authorization", "Bearer " + token.getAccess_token());

    UnirestInstance unirest = Unirest.spawnInstance();
    try {
      // If "shipay.url" is configured it wins; otherwise the staging or production root is chosen
      // from gateway.ambiente().
      String override = base.server.Application.getInstance().url("shipay.url", PixGateway.HOMOLOGACAO.equals(gateway.ambiente()) ? API_BASE_URL_HOMOLOGACAO : API_BASE_URL_PRODUCAO);
      String url = override+"order";
      resposta = unirest
          .post(url)
          .headers(headers)
          .body(order)
          .asObject(OrderResponse.class);
      System.out.println(resposta.getBody());
    } catch (Exception e) {
      e.printStackTrace();
      return resposta;
    } finally {
      unirest.shutDown();
    }
    return resposta;
  }

  /**
   * Returns the parsed OrderResponse, or throws PixException. Every exception raised inside the
   * try, including its own PixExceptions, is rewrapped.
   */
  private OrderResponse enviarPedido(Order order, IUsuario usuario, IPixGateway gateway) throws PixException {

    ShipayToken token;
    try {
      token = payManager.getValidTokenShipay(gateway, (Usuario) usuario, false);
    }
    catch (Exception e) {
      throw new PixException(e);
    }

    HttpResponse<OrderResponse> resposta;
    try {
      resposta = executaChamada(order, usuario, gateway, token);
      if (resposta==null || resposta.getBody() == null) {
        throw new PixException("Houve um problema na geração do PIX.  Erro: Nenhuma resposta da chamada de API da Shipay");
      }
      // A 400 or 401 is treated as a token problem: the token is renewed once and the call
      // repeated. A second failure is not retried and falls into the error handling below.
      if (resposta.getStatus() == 400 || resposta.getStatus() == 401) {  // Renova o token e repete a chamada
        token = payManager.getValidTokenShipay(gateway, (Usuario) usuario, true);
        resposta = executaChamada(order, usuario, gateway, token);
        if (resposta==null || resposta.getBody() == null) {
          throw new PixException("Houve um problema na geração do PIX.  Erro: Nenhuma resposta da chamada de API da Shipay");
        }
      }
      OrderResponse response = resposta.getBody();
      // The error message prefers the code and message from the parsed body, and falls back to the
      // HTTP status and status text.
      if (!resposta.isSuccess()) {
        ShipayExceptionResponse ex = resposta.mapError(ShipayExceptionResponse.class);
        String msg = "";
        if (ex != null) {
          System.out.println("ex.code:" + ex.getCode() + " response: " + ex.getMessage());
        }
        if (response != null) {
          msg = "Houve um problema na geração do PIX.  Erro: " + response.getCode() + ".\n" + response.getMessage();
        } else {
          msg = "Houve um problema na geração do PIX.  Erro: " + resposta.getStatus()+" - " + resposta.getStatusText();
        }
        if (!Validate.isNullOrEmpty(msg)) {
          throw new PixException(msg);
        }
      }
      return response;
    } catch (Exception e) {
      e.printStackTrace();
      throw new PixException(e);
    }

  }

  /**
   * When isProcessarRecebimento is false, it only reports the remote status. Otherwise it applies
   * approval, expiry, cancellation or refund to the stored record.
   */
  @Override
  public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamentoPix,
      boolean isProcessarRecebimento, IUsuario usuario) throws PixException {
    if (pagamentoPix==null || pagamentoPix.getIdPagamentoPixTransacao()==null) {
      throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
    }
    PixGatewayManagerImpl pgm = null;

    try {
      pgm = (PixGatewayManagerImpl) ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
      // Reloads by primary key, so the Order_id and receipt state come from persistence rather
      // than from the caller's copy.
      pagamentoPix = pgm.findByOnlyPrimaryKey(pagamentoPix,(Base) usuario);
    } catch (Exception e1) {
      e1.printStackTrace();
      throw new PixException(e1);
    }

    if (Validate.isNullOrEmpty(pagamentoPix.getOrder_id())) {
      throw new PixException("O registro "+pagamentoPix.getIdPagamentoPixTransacao()+" não possui um Order_id informado");
    }

    ShipayToken token;
    try {
      token = payManager.getValidTokenShipay(gateway, (Usuario) usuario, false);
    }
    catch (Exception e) {
      throw new PixException(e);
    }

    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + token.getAccess_token());

    // The order is fetched by the Order_id that Shipay returned at creation, not by the local
    // order reference.
    String override = base.server.Application.getInstance().url("shipay.url", PixGateway.HOMOLOGACAO.equals(gateway.ambiente()) ? API_BASE_URL_HOMOLOGACAO : API_BASE_URL_PRODUCAO);
    String url = override+"order/" + pagamentoPix.getOrder_id();

    UnirestInstance unirest = Unirest.spawnInstance();
    HttpResponse<OrderStatusResponse> resposta = null;
    try {
      resposta = unirest
          .get(url)
          .headers(headers)
          .asObject(OrderStatusResponse.class);
      System.out.println(resposta.getBody());
    } catch (Exception e) {
      e.printStackTrace();
      throw new PixException(e);
    } finally {
      unirest.shutDown();
    }

    boolean isAtualizar = false;

    if (resposta.isSuccess()) {
      OrderStatusResponse response = resposta.getBody();

      // In report-only mode nothing is persisted. "approved" also marks the in-memory object as
      // PAGO.
      if (!isProcessarRecebimento) {
        pagamentoPix.setStatus(response.getStatus());
        if ("approved".equals(response.getStatus())) {
          pagamentoPix.setStatusPedido(PagamentoPixTransacao.PAGO);
        }
        return pagamentoPix;
      }

      // Atualiza o status do pedido PIX com base na resposta
      if (response.getStatus().equals("approved") &&
          pagamentoPix.getOrder_id().equals(response.getOrder_id()) &&
          pagamentoPix.getOrderRef().equals(response.getExternal_id()) ) {

        // A receipt is registered only if none exists or its status is not "ATIVO", so repeated
        // checks do not register the same payment twice.
        if (pagamentoPix.getIdTransacaoRecebimento()==null || !"ATIVO".equals(pagamentoPix.get_recebimentoStatus())) {

          // Registra o recebimento
          try {
            // Shipay's payment_date ends in "GMT". Replacing it with "-0000" lets the "Z" pattern
            // read it as a numeric UTC offset.
            String dataStr = response.getPayment_date().replace("GMT", "-0000");
            Timestamp ts = DateUtil.getTimestamp(
                new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(dataStr));
            pagamentoPix.setDataRecebimento(ts);
            pagamentoPix.setStatus(response.getStatus());
            pagamentoPix.setStatusPedido(PagamentoPixTransacao.PAGO);
            // registrarRecebimento does the persisting on this path, so isAtualizar stays false
            // and no separate update runs.
            pgm.registrarRecebimento(
                pagamentoPix,
                pagamentoPix.getDataRecebimento(),
                usuario);
          } catch (Exception e) {
            e.printStackTrace();
            throw new PixException(e.getMessage());
          }
        }

      } else if (response.getStatus().equals("expired")) {
        pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
        pagamentoPix.setStatus("expired");
        pagamentoPix.setDadosBasicos(usuario, false);
        isAtualizar = true;

      } else if (response.getStatus().equals("cancelled")) {
        pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
        pagamentoPix.setStatus("cancelled");
        pagamentoPix.setDadosBasicos(usuario, false);
        isAtualizar = true;

      } else if (response.getStatus().equals("refunded")) {
        pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
        pagamentoPix.setStatus("refunded");
        pagamentoPix.setDadosBasicos(usuario, false);
        isAtualizar = true;
      }

    } else {
      // A non-success HTTP reply marks the record "erro" and persists it.
      pagamentoPix.setStatus("erro");
      isAtualizar = true;

    }

    if (isAtualizar) {
      try {
        pgm.update(pagamentoPix, usuario);
      } catch (Exception e) {
        e.printStackTrace();
        throw new PixException(e);
      }
    }

    return pagamentoPix;
  }

  @Override
  public ImageIcon gerarQrCode(String qrCode, int width, int height) throws PixException {
    if (Validate.isNullOrEmpty(qrCode)) {
      throw new PixException("A string do QR code não foi informada para a geração da imagem do QR code");
    }
    try {
      System.out.println("PixGatewayShipay.gerarQrCode() -> "+qrCode);
      // Descarta o prefixo do data URI antes da vírgula
      String[] parts = qrCode.split(",");
      qrCode = parts[1];
      byte[] imageByte = Base64.getDecoder().decode(qrCode);
      ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
      BufferedImage image = ImageIO.read(bis);
      bis.close();
      // The image is scaled to exactly width × height, so the aspect ratio is not preserved.
      return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));

    } catch (Exception e) {
      e.printStackTrace();
      throw new PixException(e.getMessage());
    }
  }
}
