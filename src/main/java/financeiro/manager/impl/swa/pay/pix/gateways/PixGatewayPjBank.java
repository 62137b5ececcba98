/*
 * Creates and tracks PIX charges through the PJBank service. criarCobranca registers a charge,
 * polls until PJBank returns a QR code, and fills the payment record with PJBank's identifiers and
 * that code. verificarSituacao reloads the stored payment, asks PJBank for its state, and either
 * only returns the refreshed record or records the receipt or a cancellation. Each PJBank call
 * uses the BoletoGateway account that the PIX gateway's getIdBoletoGatewayReferencia points to;
 * criarCobranca and verificarSituacao reject a gateway without that reference.
 * obterObjetoRespostaIntegradora returns PJBank's raw answer as JSON, and gerarQrCode draws the QR
 * string as an image.
 */
package financeiro.manager.impl.swa.pay.pix.gateways;

import base.manager.local.http.GsonClassConverter;
import base.manager.local.http.GsonSqlDateConverter;
import base.manager.local.http.GsonSqlTimestampConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.persistencia.tables.perfil.Perfil;
import base.util.validate.Validate;

import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.PixGatewayManagerImpl;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.webservice.pjbank.PJBankSequenciaNumeroPedidoGenerator;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoRegistroBoleto;

import java.awt.image.BufferedImage;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.ImageIcon;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class PixGatewayPjBank implements ISwaPayPixGateway {

	private final SwaPayManager payManager;

	public PixGatewayPjBank(final SwaPayManager payManager) {
		this.payManager = payManager;
	}

	/**
	 * Passes a null transaction, so the full overload opens, commits and closes its own
	 * connection.
	 */
	@Override
	public PagamentoPixTransacao criarCobranca(final IPixGateway gateway, final Transacao transacao, final PagamentoPixTransacao pagamento,
			final Perfil pagador, final String baseUriForWebhook, final IUsuario usuario) throws PixException, GenericException {

		return this.criarCobranca(gateway, transacao, pagamento, pagador, baseUriForWebhook, null, usuario);
	}

	@Override
	public PagamentoPixTransacao criarCobranca(final IPixGateway gateway, final Transacao transacao, final PagamentoPixTransacao pagamento,
			final Perfil pagador, final String baseUriForWebhook, Transaction trxx, final IUsuario usuario)
			throws PixException, GenericException {

		// Records whether this call owns the transaction. Only an owned transaction is committed
		// and closed here, so a caller-supplied one is left open for the caller to commit,
		// although it is still rolled back on failure.
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		final PixGateway pg = (PixGateway) gateway;
		if (pg.getIdBoletoGatewayReferencia() == null) {
			throw new PixException("O gateway do PIX precisa ser associado ao credenciamento do boleto do ASAAS");
		}

		PagamentoPixTransacao resultado = null;
		try {
			trxx.startTransaction();
			final ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);

			BoletoGateway bg = new BoletoGateway();
			bg.setIdBoletoGateway(pg.getIdBoletoGatewayReferencia());
			bg = om.findByPrimaryKey(bg, trxx, (Base) usuario);

			// The order number is set on the payment before registration, because registrarPix
			// receives the same payment object.
			pagamento.setPjbankPedidoNumero(PJBankSequenciaNumeroPedidoGenerator.getInstance().getNumeroPedido(bg, usuario));

			final PJBankRetornoRegistroBoleto retorno = PJBankServiceImpl.getInstance().registrarPix(bg, transacao, pagador, pagamento,
					baseUriForWebhook);

			// A missing answer or id_unico is treated as a failed registration; the catch below
			// rolls back and rethrows.
			if ((retorno == null) || (retorno.getId_unico() == null)) {
				throw new PixException("Não foi possível registrar o PIX");
			}
			// These three values identify the charge at PJBank, and verificarSituacao and
			// obterObjetoRespostaIntegradora later query with the stored credential and id_unico.
			pagamento.setPjbankIdUnico(retorno.getId_unico());
			pagamento.setPjbankCredencial(retorno.getCredencial());
			pagamento.setPjbankTokenFacilitador(retorno.getToken_facilitador());

			// o QR code pode demorar a ficar disponível após o registro, por isso até 10 consultas
			PJBankResponseBoletoPagamento res = null;
			// Each attempt without a QR code is followed by a 3-second pause, including the tenth,
			// so the caller can be blocked for about 30 seconds of sleeping plus ten round trips
			// before the failure below.
			for (int i = 0; i < 10; i++) {

				System.out.println("PixGatewayPjBank.criarCobranca() request para obter o QRcode: " + (i + 1) + "/10");
				res = PJBankServiceImpl.getInstance().consultaInformacoesBoleto(bg, retorno.getCredencial(), retorno.getId_unico());
				if (!Validate.isNullOrEmpty(res.getQrcode())) {
					break;
				}
				System.out.println("Pix não registrado com o banco, aguardando 3 segundos para um próximo request.");

				Thread.sleep(3000);
			}

			if (Validate.isNullOrEmpty(res.getQrcode())) {
				throw new PixException("Não foi possível obter o QR code para a cobrança do PIX (id_unico: " + res.getId_unico() + ") após 10 tentativas");
			}

			pagamento.setQrCode(res.getQrcode());
			// The same PJBank string is stored as both the QR code and its text form; gerarQrCode
			// can turn it into an image.
			pagamento.setQrCodeText(res.getQrcode());
			pagamento.setStatus("PENDING");

			if (closeConnection) {
				trxx.commitTransaction();
			}
			resultado = pagamento;
		} catch (final Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (final SQLException e1) {
				e1.printStackTrace();
			}
			throw new PixException(e.getMessage());
		} finally {

			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (final SQLException e) {
				e.printStackTrace();
				// A failure while closing becomes a GenericException; because it is thrown from
				// finally, it replaces any PixException already on its way out.
				throw new GenericException(e);
			}
		}

		return resultado;
	}

	@Override
	public PagamentoPixTransacao verificarSituacao(final IPixGateway gateway, PagamentoPixTransacao pagamentoPix, final boolean isProcessarRecebimento,
			final IUsuario usuario) throws PixException {

		// Both checks come before any lookup, since the record is reloaded by its primary key and
		// PJBank is queried by id_unico.
		if ((pagamentoPix == null) || (pagamentoPix.getIdPagamentoPixTransacao() == null)) {
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		}

		if ((pagamentoPix.getPjbankIdUnico() == null)) {
			throw new PixException("O registro de pagamento PIX não possui um id_unico da integração com o PJBANK");
		}

		final UnirestInstance unirest = Unirest.spawnInstance();
		// A gateway flag equal to 1 turns off certificate checks on this Unirest instance, which
		// the finally block shuts down on every path.
		if (Validate.eq(gateway.desabilitarValidacaoSSL(), 1)) {
			unirest.config().verifySsl(false);
		}
		try {

			PixGatewayManagerImpl pgm = null;
			try {
				pgm = (PixGatewayManagerImpl) ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
				// The record is reloaded from storage, so the decisions below use stored fields
				// such as the receipt transaction and situation rather than the caller's copy.
				pagamentoPix = pgm.findByOnlyPrimaryKey(pagamentoPix, (Base) usuario);
			} catch (final Exception e) {
				e.printStackTrace();
				throw new PixException(e);
			}

			final PixGateway pg = (PixGateway) gateway;
			if (pg.getIdBoletoGatewayReferencia() == null) {
				throw new PixException("O gateway do pix não possui uma referência para as credenciais da conta.");
			}

			BoletoGateway conta = new BoletoGateway();
			conta.setIdBoletoGateway(pg.getIdBoletoGatewayReferencia());
			conta = pgm.findByPrimaryKey(conta, null);

			final PJBankResponseBoletoPagamento ret = PJBankServiceImpl.getInstance().consultaInformacoesBoleto(conta, pagamentoPix.getPjbankCredencial(),
					pagamentoPix.getPjbankIdUnico());

			// No payment date or no paid amount from PJBank means the charge is still open.
			if ((ret.getDataPagamento() == null) || (ret.getValor_pago() == null)) {
				pagamentoPix.setStatus("pending");
			}

			// In this branch nothing is persisted; a "pending" status set above exists only on the
			// returned object.
			if (!isProcessarRecebimento) {
				// apenas retorna o pagamentoPix atualizado
				return pagamentoPix;
			}

			// A fee of zero or null leaves any stored fee unchanged.
			if ((ret.getValor_tarifa() != null) && (ret.getValor_tarifa().doubleValue() != 0)) {
				pagamentoPix.setValorTarifa(ret.getValor_tarifa());
			}

			System.out.println("PixGatewayAsaas.verificarSituacao() ret.status -> " + ret.getStatus());
			if ((ret.getDataPagamento() != null) && (ret.getValor_pago() != null)) {
				// A receipt is registered only when none exists yet or its status is not "ATIVO",
				// so repeated checks of a paid charge do not create duplicate receipts.
				if ((pagamentoPix.getIdTransacaoRecebimento() == null) || !"ATIVO".equals(pagamentoPix.get_recebimentoStatus())) {

					try {
						pagamentoPix.setDataRecebimento(DateUtil.getTimestamp(ret.getDataPagamento()));
						pagamentoPix.setStatusPedido(PagamentoPixTransacao.PAGO);
						pagamentoPix.setStatus("approved");
						pgm.registrarRecebimento(pagamentoPix, pagamentoPix.getDataRecebimento(), usuario);
					} catch (final Exception e) {
						e.printStackTrace();
						throw new PixException(e);
					}
				}
			} else {
				// When the record's situation is already paid but PJBank reports no payment date,
				// the PIX charge is marked cancelled, flagged as checked with the integrator, and
				// saved.
				if ((Transacao.PAGO.equals(pagamentoPix.get_situacao())) && ret.getDataPagamento() == null) {
					System.out.println("PixGatewayAsaas.verificarSituacao() -> alterou p/ cancelado pq a transacao ja foi paga.");
					pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
					pagamentoPix.setStatus("cancelled");
					pagamentoPix.setObsIntegracao("Cancelamento automático do sistema");
					pagamentoPix.setVerificadoIntegradora(1);
					pagamentoPix.setDadosBasicos(usuario, false);
					pgm.update(pagamentoPix, usuario);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// Failures from the lookups, PJBank and persistence all reach the caller as a
			// PixException with only the original message.
			throw new PixException(e.getMessage());
		} finally {
			unirest.shutDown();
		}

		return pagamentoPix;
	}

	@Override
	public String obterObjetoRespostaIntegradora(final PixGateway gateway, final PagamentoPixTransacao pagamentoPix, final ObjectManager om)
			throws PixException {

		try {
			BoletoGateway conta = new BoletoGateway();
			conta.setIdBoletoGateway(gateway.getIdBoletoGatewayReferencia());
			conta = om.findByPrimaryKey(conta, null);

			final PJBankResponseBoletoPagamento ret = PJBankServiceImpl.getInstance().consultaInformacoesBoleto(conta, pagamentoPix.getPjbankCredencial(),
					pagamentoPix.getPjbankIdUnico());
			// Serialized with the time-zone variant of the builder, so timestamps carry their
			// offset.
			return this.getGsonBuilder(true).create().toJson(ret);

		} catch (final Exception e) {
			e.printStackTrace();
			throw new PixException(e);
		}
	}

	/**
	 * incluirTz picks both the date pattern and the Timestamp adapter. For example, true gives the
	 * pattern "yyyy-MM-dd'T'HH:mm:ssZ" with GsonSqlTimestampConverter, false gives "yyyy-MM-dd
	 * HH:mm:ss" with the no-time-zone converter. Nulls are written out and the output is indented.
	 */
	private GsonBuilder getGsonBuilder(final boolean incluirTz) {
		GsonBuilder builder = new GsonBuilder();

		builder = builder.setDateFormat(incluirTz ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd HH:mm:ss");
		builder = builder.serializeNulls();
		builder = builder.setPrettyPrinting();

		builder.registerTypeHierarchyAdapter(Date.class, new GsonSqlDateConverter());
		builder.registerTypeHierarchyAdapter(Timestamp.class,
				incluirTz ? new GsonSqlTimestampConverter() : new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
		return builder;
	}

	@Override
	public ImageIcon gerarQrCode(final String qrCode, final int width, final int height) throws PixException {

		if (Validate.isNullOrEmpty(qrCode)) {
			throw new PixException("A string do QR code não foi informada para a geração da imagem do QR code");
		}
		try {
			final QRCodeWriter qrCodeWriter = new QRCodeWriter();
			// The matrix is requested at the target width and height, so the loops below can read
			// every pixel one to one without scaling.
			final BitMatrix bitMatrix = qrCodeWriter.encode(qrCode, BarcodeFormat.QR_CODE, width, height);

			final BufferedImage qrImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Set modules become black and unset ones white; the image type is RGB without
					// alpha, so the leading FF byte has no effect.
					qrImage.setRGB(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}

			return new ImageIcon(qrImage);
		} catch (final Exception e) {
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}
}
