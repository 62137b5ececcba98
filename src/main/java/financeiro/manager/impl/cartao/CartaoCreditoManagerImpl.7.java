package financeiro.manager.impl.cartao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.cielo.CieloServiceImpl;
import financeiro.webservice.cielo.ecommerce.Sale;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.getnet.beans.cartao.confirmacao.GetnetConfirmacaoPagamentoResponse;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoExtrato;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoParcela;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

  private PagamentoCartao processCaptureAsaas(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    if (Validate.isNullOrEmpty(pagamentoCartao.getAsaasCobrancaId()))
      throw new GenericException("O pagamento não possui o código de cobrança da integradora (cobrança ID)");
    if (Validate.isNullOrEmpty(pagamentoCartao.getAsaasInvoiceNumber()))
      throw new GenericException("O pagamento não possui o código de cobrança da integradora (invoice number)");
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de captura (sem resposta)";
      try {
        BoletoGateway bg = new BoletoGateway();
        bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
        bg = (BoletoGateway) findByPrimaryKey(bg, user);
        AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance()
            .consultarCobranca(pagamentoCartao.getAsaasInvoiceNumber(),
                bg.getAmbiente(), bg.getAsaasTokenApi());
        if (cobranca == null)
          throw new GenericException("Nenhum registro de pagamento de cartão encontrado na integradora (" + pagamentoCartao.getAsaasInvoiceNumber() + ")");

        if ("CONFIRMED".equals(cobranca.getStatus())) {
          nstatus = "CONFIRMADO";
          mensagemRetorno = "Sucesso na operação";
        } else
          throw new GenericException("O pagamento não foi confirmado pela integradora de cartão de crédito");
      } catch (Exception e) {
        mensagemRetorno = e.getMessage();
        nstatus = pagamentoCartao.getStatus();
      }
      if (!"CONFIRMADO".equals(nstatus)) {
        throw new GenericException(mensagemRetorno);
      }
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());
      pagamentoCartao.setRetornoAutorizacao(mensagemRetorno);

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
    } catch (SQLException e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);

    } finally {
      try {
        if (closeConnection && !unsave)
          trx.closeConnection();
      } catch (SQLException e) {
        e.printStackTrace();
        throw new GenericException(e);
      }
    }
  }

  private PagamentoCartao processCaptureCielo(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de captura (sem resposta)";
      try {
        Sale retorno = CieloServiceImpl.getInstance().consultaPagamentoByPaymentId(gateway,
            pagamentoCartao);
        if (retorno == null)
          throw new GenericException(mensagemRetorno);
        else {
          if (retorno.getPayment() == null || Validate.isNullOrEmpty(retorno.getPayment().getPaymentId())) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [paymentid null]");
          } else if (!retorno.getPayment().isCapture()) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [not captured]");
          } else if (retorno.getPayment().getStatus().intValue() != 2) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [status != 2]");
          } else {
            nstatus = "CONFIRMADO";
            mensagemRetorno = "Sucesso na operação";
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        mensagemRetorno = e.getMessage();
        nstatus = "ABORTADO";
      }
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());
      pagamentoCartao.setRetornoAutorizacao(mensagemRetorno);

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
    } catch (Exception e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);
    } finally {
      try {
        if (closeConnection && !unsave)
          trx.closeConnection();
      } catch (SQLException e) {
        e.printStackTrace();
        throw new GenericException(e);
      }
    }
  }

  private PagamentoCartao processCaptureGetnet(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    if ("CONFIRMADO".equals(pagamentoCartao.getStatus()))
      return pagamentoCartao;
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de captura (sem resposta)";
      Timestamp dataConfirmacao = null;
      try {
        GetnetConfirmacaoPagamentoResponse retorno = GetnetService.getInstance()
            .processaConfirmacaoPagamentoCartaoCredito(pagamentoCartao, gateway,
                user, (SwaPayManager) ObjectManagerServerCache.getInstance()
                    .getInstance(SwaPayManager.class));
        if (retorno == null)
          throw new GenericException(mensagemRetorno);
        else {
          if (Validate.isNullOrEmpty(retorno.getPaymentId())) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [paymentid null]");
          } else if (!"CONFIRMED".equals(retorno.getStatus())) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [not captured]");
          } else {
            nstatus = "CONFIRMADO";
            mensagemRetorno = "Sucesso na operação";
            try {
              dataConfirmacao = Timestamp.valueOf(retorno.getCreditConfirm().getConfirmDate());
            } catch (Exception e) {
            }
          }
        }
      } catch (Exception e) {
        mensagemRetorno = e.getMessage();
        nstatus = pagamentoCartao.getStatus();
      }
      if (!"CONFIRMADO".equals(nstatus)) {
        throw new GenericException(mensagemRetorno);
      }
      if (dataConfirmacao == null)
        dataConfirmacao = DateUtil.getTimestamp();
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(dataConfirmacao);
      pagamentoCartao.setRetornoAutorizacao(mensagemRetorno);

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
    } catch (SQLException e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);

    } finally {
      try {
        if (closeConnection && !unsave)
          trx.closeConnection();
      } catch (SQLException e) {
        e.printStackTrace();
        throw new GenericException(e);
      }
    }
  }

  // Maxipago: confirma o pagamento sem consultar a integradora
  private PagamentoCartao processConfirmacaoMaxipago(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = "CONFIRMADO";

      String mensagemRetorno = "Sucesso na operação.";

      if (!"CONFIRMADO".equals(nstatus)) {
        throw new GenericException(mensagemRetorno);
      }
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
    } catch (SQLException e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);

    } finally {
      try {
        if (closeConnection && !unsave)
          trx.closeConnection();
      } catch (SQLException e) {
        e.printStackTrace();
        throw new GenericException(e);
      }
    }
  }

  private PagamentoCartao processConfirmacaoPjBank(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException, RemoteException {
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();

      // Buscar Cartao de Crédito
      CartaoCredito cartao = new CartaoCredito();
      cartao.setIdCartaoCredito(pagamentoCartao.getIdCartaoCredito());
      cartao = (CartaoCredito) findByPrimaryKey(cartao, trx, user);
      Perfil perfil = new Perfil();
      perfil.setIdPerfil(cartao.getIdPerfil());
      perfil = (Perfil) findByPrimaryKey(perfil, user);
      PJBankRetornoPagamentoCartaoExtrato retorno = PJBankServiceImpl.getInstance().cartaoExtratoPorIdentificador(
          pagamentoCartao.getCodigoPagamento(), gateway.get_pjbankChave(), gateway.get_pjbankCredencial(),
          gateway.get_ambiente());

      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de consulta de extrato (sem resposta)";
      if (retorno != null) { // Só confirma se tiver extrato
        if (retorno.getPedido_numero().intValue() != pagamentoCartao.getIdPagamentoCartao().intValue()) {
          throw new GenericException("Erro durante a operação de consulta de extrato (Pedido número difere)");
        }
        if (!Validate.isNullOrEmpty(retorno.getTid()) && Validate.eq(retorno.getAutorizada(), 1))
          nstatus = "CONFIRMADO";
      }
      if ("CONFIRMADO".equals(nstatus)) {

        pagamentoCartao.setStatus(nstatus);
        pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());
        // Pega a data da transação que vem na consulta
        if (retorno.getDataTransacao() != null)
          pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp(retorno.getDataTransacao()));

        if (Validate.isNotEmpty(pagamentoCartao.getParcelas()) && Validate.isNotEmpty(retorno.getDados_parcela())) {
          // dados parcela
          for (RecebimentoCartaoParcela parc : pagamentoCartao.getParcelas()) {
            Integer parcela = Integer.parseInt(parc.getNumeroParcela().split("/")[0]);
            for (PJBankRetornoPagamentoCartaoParcela pjParc : retorno.getDados_parcela()) {
              // Pega a parcela certa
              if (parcela == pjParc.getNm_parcela()) {
                if (pjParc.getValor() != null)
                  parc.setValorParcela(pjParc.getValor());
                if (pjParc.getTarifa() != null)
                  parc.setValorTaxa(pjParc.getTarifa());
                if (pjParc.getValor_liquido() != null) {
                  parc.setValorPrevisto(pjParc.getValor_liquido());
                  parc.setValorPago(pjParc.getValor_liquido());
                }
                if (pjParc.getDataPrevisaoCredito() != null)
                  parc.setDataPrevConciliacao(pjParc.getDataPrevisaoCredito());

                System.out.println("parc.getValorTaxa() " + parc.getValorTaxa());
                System.out.println("parc.getValorParcela() " + parc.getValorParcela());
                // Calcular a taxa
                double valorTaxa = parc.getValorTaxa() == null ? 0D : parc.getValorTaxa();
                double valorParcela = parc.getValorParcela() == null ? 0D : parc.getValorParcela();
                if (valorTaxa != 0D && valorParcela != 0D) { // Só calcula se
                                                             // tiver os 2
                                                             // valores
                  parc.setTaxa(FinanceiroUtil.divide(FinanceiroUtil.multiplica(parc.getValorTaxa(), 100d, 2),
                      parc.getValorParcela(), 2));
                }
              }
            }
          }
        }

        if (!unsave)
          trx.update(pagamentoCartao, user);

        if (closeConnection && !unsave)
          trx.commitTransaction();

      } else
        throw new GenericException(mensagemRetorno);

      return pagamentoCartao;
    } catch (SQLException e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        trx.rollbackTransaction();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      throw new GenericException(e);

    } finally {
      try {
        if (closeConnection && !unsave)
          trx.closeConnection();
      } catch (SQLException e) {
        e.printStackTrace();
        throw new GenericException(e);
      }
    }
  }

  private ArrayList<RecebimentoCartaoParcela> findParcelasRecebimentoCartao(PagamentoCartao pagamentoCartao,
      CartaoCreditoGateway gateway, Usuario user, Transaction trx) throws RemoteException, GenericException {
    TransacaoManager tm = (TransacaoManager) ObjectManagerServerCache.getInstance()
        .getInstance(TransacaoManager.class);
    Transacao transacao = findTransacaoPagamento(pagamentoCartao, trx);
    TipoRecebimento tr = new TipoRecebimento();
    tr.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
    tr = (TipoRecebimento) findByOnlyPrimaryKey(tr, trx, user);
    ArrayList<RecebimentoCartaoParcela> parcelas = tm.criarParcelasRecebimentoCartao(tr,
        pagamentoCartao.getValorPagamento(), pagamentoCartao.getNumeroParcelas(),
        DateUtil.getSQLDate(pagamentoCartao.getDataConfirmacao()), transacao, user);
    return parcelas;
  }

  private Transacao findTransacaoPagamento(PagamentoCartao pagamentoCartao, Transaction trx)
      throws RemoteException, GenericException {
    String where = " t.id_transacao in(select " + "\t\t\t\t\tpct.id_transacao " + "\t\t\t\tfrom"
        + "\t\t\t\t\ttb_pagamento_cartao_transacao pct" + "\t\t\t\twhere "
        + "\t\t\t\t\tpct.id_transacao = t.id_transacao " + "\t\t\t\t\tand pct.id_pagamento_cartao = "
        + pagamentoCartao.getIdPagamentoCartao() + ")";
    return (Transacao) findByPrimaryKey(new Transacao(), trx, null, where);
  }

}
