/*
 * Most operations load the PixGateway record through carregarGateway and pass the work to the
 * ISwaPayPixGateway that PixGatewayFactory returns for its gateway name. Where they catch a
 * PixException, they rethrow it as a GenericException with only its message; criarCobranca
 * rethrows it unchanged. Database writes run in a Transaction. criarCobranca may join the caller's
 * transaction; the others open their own, roll it back on an SQL or GenericException and close it.
 * Payments are booked through TransacaoManager.receberTransacao, fees become payables in
 * gerarContaPagar, and key and certificate files go to the configured certificates folder.
 */
package financeiro.manager.impl.swa.pay;

import base.beansutils.FinanceiroUtil;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.validate.Validate;

import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.manager.impl.swa.pay.pix.PixGatewayFactory;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import javax.swing.ImageIcon;

import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * PIX charges of SWA Pay: creates, checks and cancels them through the ISwaPayPixGateway of each
 * gateway (PixGatewayFactory), keeps them in tb_pagamento_pix_transacao and books what is paid as a
 * receipt of the transaction.
 */
public class PixGatewayManagerImpl extends ObjectManagerImpl implements PixGatewayManager {

	/**
	 * Base address of the web application that receives the gateways' notifications: setting
	 * pix.webhook.base.url (base.server.Application.setting).
	 */
	private static final String WEBHOOK_BASE_URL = base.server.Application.getInstance().setting("pix.webhook.base.url", null);

	/**
	 * Taken once, when the manager is built, from the server cache, and handed to every gateway
	 * implementation that getGateway obtains.
	 */
	private final SwaPayManager swaPayManager = ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class);

	public PixGatewayManagerImpl() throws RemoteException {
		super();
	}

	private ISwaPayPixGateway getGateway(String gateway) throws GenericException {
		return PixGatewayFactory.getInstance().create(swaPayManager, gateway);
	}

	/**
	 * Only the id is taken from the caller, so every operation works on the gateway's stored
	 * settings. With a trx the read runs inside it; without one it runs on its own.
	 */
	private PixGateway carregarGateway(Integer idPixGateway, Transaction trx, IUsuario usuario) throws RemoteException, GenericException {
		if (idPixGateway == null) {
			throw new GenericException("Nenhum gateway PIX informado.");
		}
		PixGateway gateway = new PixGateway();
		gateway.setIdPixGateway(idPixGateway);
		gateway = trx == null ? findByOnlyPrimaryKey(gateway, (Base) usuario) : findByOnlyPrimaryKey(gateway, trx, (Base) usuario);
		if (gateway == null) {
			throw new GenericException("Gateway PIX " + idPixGateway + " não encontrado.");
		}
		return gateway;
	}

	/**
	 * Charges through the default active gateway (padrao = 1).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PagamentoPixTransacao criarCobranca(Transacao transacao, IUsuario usuarioLogado) throws GenericException, RemoteException, PixException {
		PixGateway filtro = new PixGateway();
		filtro.setStatus(Status.ATIVO);
		filtro.setPadrao(1);
		// Ordered by pg.id_pix_gateway and limited to one row, so among several active default
		// gateways the lowest id is used.
		ArrayList<PixGateway> gateways = findByOthersFields(filtro, (Base) usuarioLogado, null, " pg.id_pix_gateway ", 1);
		if (gateways.isEmpty()) {
			throw new GenericException("Nenhum gateway PIX padrão ativo configurado.");
		}
		return criarCobranca(gateways.get(0), transacao, usuarioLogado);
	}

	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, IUsuario usuarioLogado) throws GenericException, RemoteException, PixException {
		// Passing no transaction makes the full overload open, commit and close its own.
		return criarCobranca(gateway, transacao, null, usuarioLogado);
	}

	/**
	 * Validates the transaction (active, open or partial, at least the gateway's minimum), has the
	 * gateway create the charge for what is due today and stores it PENDENTE.
	 */
	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, Transaction transaction, IUsuario usuarioLogado) throws GenericException, RemoteException, PixException {
		if (gateway == null || gateway.getIdPixGateway() == null) {
			throw new GenericException("Nenhum gateway PIX informado.");
		}
		if (transacao == null || transacao.getIdTransacao() == null) {
			throw new GenericException("Nenhuma transação informada para a cobrança PIX.");
		}
		boolean closeConnection = false;
		if (transaction == null) {
			transaction = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			if (closeConnection) {
				transaction.startTransaction();
			}
			// The gateway and the transaction are both reloaded by id, so stale or partial objects
			// from the caller are not charged.
			PixGateway conta = carregarGateway(gateway.getIdPixGateway(), transaction, usuarioLogado);

			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			Transacao t = new Transacao();
			t.setIdTransacao(transacao.getIdTransacao());
			t = findByOnlyPrimaryKey(t, transaction, (Base) usuarioLogado);
			if (t == null || !Transacao.ATIVO.equals(t.getStatus())) {
				throw new GenericException("A transação " + transacao.getIdTransacao() + " não está ativa.");
			}
			if (!Transacao.ABERTO.equals(t.getSituacao()) && !Transacao.PARCIAL.equals(t.getSituacao())) {
				throw new GenericException("A transação " + t.getIdTransacao() + " não está em aberto.");
			}
			// carregaEncargosEDescontos fills valorAPagar with the charges and discounts; when it
			// is left null, the plain valor is charged.
			t = tm.carregaEncargosEDescontos(t, (Usuario) usuarioLogado);
			Double valor = t.getValorAPagar() != null ? t.getValorAPagar() : t.getValor();
			if (valor == null || valor <= 0) {
				throw new GenericException("A transação " + t.getIdTransacao() + " não possui valor a pagar.");
			}
			// The minimum applies only when the gateway defines one. With a minimum of 5.00, a
			// value of 3.20 is refused.
			if (conta.valorTransacaoMinimo() != null && valor < conta.valorTransacaoMinimo()) {
				throw new GenericException("O valor da transação é menor que o mínimo aceito pelo gateway PIX (" + conta.valorTransacaoMinimo() + ").");
			}
			// Stored back so the gateway implementation sees the same value that is kept on the
			// charge.
			t.setValorAPagar(valor);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(t.getIdPagador());
			perfil = findByOnlyPrimaryKey(perfil, transaction, (Base) usuarioLogado);
			if (perfil == null) {
				throw new GenericException("Pagador da transação " + t.getIdTransacao() + " não encontrado.");
			}

			PagamentoPixTransacao pagamento = new PagamentoPixTransacao();
			// The id is generated before the gateway is called, so the record handed to it already
			// has its key.
			pagamento.setIdPagamentoPixTransacao(getGen(pagamento, transaction));
			pagamento.setIdTransacao(t.getIdTransacao());
			pagamento.setIdPixGateway(conta.getIdPixGateway());
			pagamento.setValor(valor);
			// A new random UUID per charge, so each charge gets its own order reference.
			pagamento.setOrderRef(UUID.randomUUID().toString());
			pagamento.setStatusPedido(PagamentoPixTransacao.PENDENTE);
			pagamento.setStatus(PagamentoPixTransacao.pending);
			pagamento.setId_org(t.getId_org());

			// The record the gateway returns replaces pagamento and is the one inserted. If the
			// gateway throws, nothing is inserted and an owned transaction is rolled back.
			pagamento = getGateway(conta.gateway()).criarCobranca(conta, t, pagamento, perfil, WEBHOOK_BASE_URL, transaction, usuarioLogado);

			pagamento.setDadosBasicos(usuarioLogado, true);
			transaction.insert(pagamento, usuarioLogado);
			// Set after the insert, so the returned record carries the gateway name that
			// gerarQrCode takes.
			pagamento.set_gateway(conta.gateway());
			if (closeConnection) {
				transaction.commitTransaction();
			}
			return pagamento;
		} catch (SQLException e) {
			rollback(transaction, closeConnection);
			throw new GenericException(e);
		} catch (GenericException | PixException e) {
			rollback(transaction, closeConnection);
			throw e;
		} finally {
			close(transaction, closeConnection);
		}
	}

	/**
	 * Asks the gateway the charge's situation; with forcar a paid charge is booked as a receipt of
	 * its transaction and an expired one cancelled (each gateway saves what it changes).
	 */
	@Override
	public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamento, boolean forcar, IUsuario usuarioLogado) throws GenericException, RemoteException {
		if (pagamento == null || pagamento.getIdPagamentoPixTransacao() == null) {
			throw new GenericException("Nenhum registro PIX informado para verificação do pagamento");
		}
		if (gateway == null) {
			// Without a gateway, the one named in the charge's idPixGateway is loaded.
			gateway = carregarGateway(pagamento.getIdPixGateway(), null, usuarioLogado);
		}
		try {
			return getGateway(gateway.gateway()).verificarSituacao(gateway, pagamento, forcar, usuarioLogado);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
	}

	@Override
	public PagamentoPixTransacao verificarSituacao(PagamentoPixTransacao pagamento, boolean forcar, IUsuario usuarioLogado) throws GenericException, RemoteException {
		if (pagamento == null || pagamento.getIdPagamentoPixTransacao() == null) {
			throw new GenericException("Nenhum registro PIX informado para verificação do pagamento");
		}
		// A charge that arrives without its gateway id is re-read from the database to obtain it;
		// the gateway is then always loaded fresh.
		if (pagamento.getIdPixGateway() == null) {
			pagamento = findByOnlyPrimaryKey(pagamento, (Base) usuarioLogado);
		}
		return verificarSituacao(carregarGateway(pagamento.getIdPixGateway(), null, usuarioLogado), pagamento, forcar, usuarioLogado);
	}

	/**
	 * Books the charge's value, at data, as a receipt of its transaction in the gateway's bank
	 * account, and saves the charge PAGO with that receipt. The gateways call it when they find a
	 * charge paid.
	 */
	@SuppressWarnings("unchecked")
	public void registrarRecebimento(PagamentoPixTransacao pagamento, Timestamp data, IUsuario usuarioLogado) throws RemoteException, GenericException {
		if (pagamento == null || pagamento.getIdPagamentoPixTransacao() == null || pagamento.getIdTransacao() == null) {
			throw new GenericException("Nenhum registro PIX informado para o recebimento.");
		}
		if (data == null) {
			throw new GenericException("A data do recebimento PIX não foi informada.");
		}
		Usuario usuario = (Usuario) usuarioLogado;
		// Always a transaction of its own, separate from any the calling gateway may hold,
		// committed here.
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			PixGateway conta = carregarGateway(pagamento.getIdPixGateway(), trx, usuario);

			Transacao t = new Transacao();
			t.setIdTransacao(pagamento.getIdTransacao());
			t = findByOnlyPrimaryKey(t, trx, usuario);
			if (t == null || !Transacao.ATIVO.equals(t.getStatus())) {
				throw new GenericException("A transação " + pagamento.getIdTransacao() + " do PIX não está ativa.");
			}
			// A transaction already PAGO is refused, so the same transaction cannot be booked as
			// paid twice. ABERTO and PARCIAL transactions are accepted.
			if (Transacao.PAGO.equals(t.getSituacao())) {
				throw new GenericException("A transação " + t.getIdTransacao() + " do PIX já se encontra paga.");
			}

			AgenciaConta agenciaConta = new AgenciaConta();
			agenciaConta.setIdAgenciaConta(conta.getIdAgenciaConta());
			// The receipt goes into the bank account configured on the gateway.
			agenciaConta = findByOnlyPrimaryKey(agenciaConta, trx, usuario);

			ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
			transacoes.add(t);
			// Charges and discounts are computed as of the receipt day, data truncated to a
			// java.sql.Date.
			transacoes = tm.carregaEncargosEDescontos(transacoes, new Date(data.getTime()), usuario);
			// The amount received is the value stored on the charge when it was created, with data
			// used as both of the receipt's dates.
			tm.receberTransacao(transacoes, agenciaConta, null, data, data, "Recebido via PIX - " + conta.getDescricao(), conta.getIdTipoRecebimento(),
					pagamento.getValor(), 0D, null, null, false, null, usuario, TransacaoRecebimento.RECEBER_COMO_ENCARGOS, trx);

			TransacaoRecebimento filtro = new TransacaoRecebimento();
			filtro.setIdTransacao(t.getIdTransacao());
			filtro.setStatus("ATIVO");
			// The newest ATIVO receipt of the transaction (highest id) is taken as the one just
			// booked. When none is found, the charge is still saved PAGO without the link.
			ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(filtro, trx, usuario, null, " tr.id_transacao_recebimento desc ", 1);
			if (!recebimentos.isEmpty()) {
				pagamento.setIdTransacaoRecebimento(recebimentos.get(0).getIdTransacaoRecebimento());
			}
			pagamento.setDataRecebimento(data);
			pagamento.setStatusPedido(PagamentoPixTransacao.PAGO);
			pagamento.setDadosBasicos(usuario, false);
			trx.update(pagamento, usuario);
			trx.commitTransaction();
		} catch (SQLException e) {
			rollback(trx, true);
			throw new GenericException(e);
		} catch (GenericException e) {
			rollback(trx, true);
			throw e;
		} finally {
			close(trx, true);
		}
	}

	/**
	 * Checks a PJBank charge booked as paid against PJBank: when PJBank does not report it paid,
	 * its receipt is cancelled and the charge goes back to PENDENTE.
	 */
	@Override
	public void ajustarRecebimentosPjBank(PagamentoPixTransacao pagamento, IUsuario usuarioLogado) throws GenericException, RemoteException {
		// The charge is re-read so its gateway and linked receipt are current. Any gateway other
		// than PJBank returns without changes.
		pagamento = findByOnlyPrimaryKey(pagamento, (Base) usuarioLogado);
		if (pagamento == null || !IPixGateway.PJBANK.equals(pagamento.get_gateway())) {
			return;
		}
		PixGateway conta = carregarGateway(pagamento.getIdPixGateway(), null, usuarioLogado);
		PagamentoPixTransacao situacao;
		try {
			// forcar is false, so this call only reads PJBank's situation and books or cancels
			// nothing.
			situacao = getGateway(conta.gateway()).verificarSituacao(conta, pagamento, false, usuarioLogado);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// Acts only when PJBank does not report the charge paid and a receipt is linked. The
			// receipt is cancelled only if it is still ATIVO, but the charge goes back to PENDENTE
			// either way.
			if (!PagamentoPixTransacao.PAGO.equals(situacao.getStatusPedido()) && pagamento.getIdTransacaoRecebimento() != null) {
				TransacaoRecebimento recebimento = new TransacaoRecebimento();
				recebimento.setIdTransacaoRecebimento(pagamento.getIdTransacaoRecebimento());
				recebimento = findByOnlyPrimaryKey(recebimento, trx, (Base) usuarioLogado);
				if (recebimento != null && "ATIVO".equals(recebimento.getStatus())) {
					TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
					tm.cancelarRecebimento(recebimento, "Ajuste inconsistência de PIX PJBank", new Timestamp(System.currentTimeMillis()), (Usuario) usuarioLogado, trx, false);
				}
				pagamento.setIdTransacaoRecebimento(null);
				pagamento.setDataRecebimento(null);
				pagamento.setStatusPedido(PagamentoPixTransacao.PENDENTE);
				pagamento.setObsIntegracao("Recebimento cancelado por inconsistência com a PJBank");
			}
			// Marked processed whether or not anything was changed.
			pagamento.setPjBankInconsistenciaProcessada(1);
			pagamento.setDadosBasicos(usuarioLogado, false);
			trx.update(pagamento, usuarioLogado);
			trx.commitTransaction();
		} catch (SQLException e) {
			rollback(trx, true);
			throw new GenericException(e);
		} catch (GenericException e) {
			rollback(trx, true);
			throw e;
		} finally {
			close(trx, true);
		}
	}

	/**
	 * The QR code image of the charge, drawn by the gateway named by gateway: conteudo is the
	 * gateway's QR code (the text, or the image in base 64 for the gateways that send one).
	 */
	@Override
	public ImageIcon gerarQrCode(String gateway, String conteudo, int largura, int altura) throws RemoteException, GenericException {
		try {
			return getGateway(gateway).gerarQrCode(conteudo, largura, altura);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
	}

	/**
	 * The fee of a paid charge: the one the gateway reported, else the gateway's fixed value or
	 * percentage (limited to its maximum). With the fee payable enabled it becomes a payable of the
	 * gateway's operational payer, plan and cost centre, settled at once when so configured. The
	 * charge is marked as processed in any case.
	 */
	@Override
	public void gerarTarifaContaPagar(PixGateway pixGateway, PagamentoPixTransacao pix, Usuario usuario) throws RemoteException, GenericException {
		if (pixGateway == null || pix == null || pix.getIdPagamentoPixTransacao() == null) {
			throw new GenericException("Nenhum registro PIX informado para a geração da tarifa.");
		}
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// A positive fee reported by the gateway wins; a null or zero one is replaced by the
			// configured fee.
			Double tarifa = pix.getValorTarifa();
			if (tarifa == null || tarifa <= 0) {
				tarifa = calcularTarifa(pixGateway, pix.getValor());
			}
			// No payable is made when the option is off or the fee is null or zero: the charge
			// keeps its valorTarifa and has no idTransacaoTaxa, but is still marked processed.
			if (Validate.eq(pixGateway.getGerarContaPagarTarifa(), 1) && tarifa != null && tarifa > 0) {
				Transacao contaPagar = gerarContaPagar(pixGateway, tarifa, pix, usuario, trx);
				pix.setIdTransacaoTaxa(contaPagar.getIdTransacao());
				pix.setValorTarifa(tarifa);
			}
			pix.setTaxaProcessada(1);
			pix.setDadosBasicos(usuario, false);
			trx.update(pix, usuario);
			trx.commitTransaction();
		} catch (SQLException e) {
			rollback(trx, true);
			throw new GenericException(e);
		} catch (GenericException e) {
			rollback(trx, true);
			throw e;
		} finally {
			close(trx, true);
		}
	}

	/**
	 * With no fee configured, null is returned, which means no fee. A percentage is value × rate
	 * (2 decimals) ÷ 100 (2 decimals), with a null value taken as 0. For 300.00 at 1.5 that is
	 * 450.00 ÷ 100 = 4.50; a positive maximum of 3.00 caps it at 3.00. Any other fee type returns
	 * the fixed value.
	 */
	private static Double calcularTarifa(PixGateway gateway, Double valor) {
		if (gateway.getTarifa() == null) {
			return null;
		}
		if (IPixGateway.TARIFA_PERCENTUAL.equals(gateway.getTipoTarifa())) {
			double tarifa = FinanceiroUtil.divide(FinanceiroUtil.multiplica(FinanceiroUtil.coalesce(valor, 0d), gateway.getTarifa(), 2), 100d, 2);
			if (gateway.getValorMaximoTarifa() != null && gateway.getValorMaximoTarifa() > 0 && tarifa > gateway.getValorMaximoTarifa()) {
				tarifa = gateway.getValorMaximoTarifa();
			}
			return tarifa;
		}
		return gateway.getTarifa();
	}

	/**
	 * Builds one payable for the fee and saves it for the gateway's operational payer in trx. It
	 * is settled at once when baixarContaPagarTarifa is 1. Its first transaction is returned.
	 */
	@SuppressWarnings("unchecked")
	private Transacao gerarContaPagar(PixGateway gateway, Double valor, PagamentoPixTransacao pix, Usuario usuario, Transaction trx) throws RemoteException, GenericException, SQLException {
		if (gateway.getIdCentroCustoOperacional() == null || gateway.getIdPlanoContaOperacional() == null || gateway.getIdPagadorOperacional() == null) {
			throw new GenericException("O gateway PIX " + gateway.getDescricao() + " não possui pagador, plano de conta e centro de custo operacionais para a tarifa.");
		}
		TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		// The fee is dated on the day the charge was received, or on today when it has no receipt
		// date.
		Date data = pix.getDataRecebimento() != null ? new Date(pix.getDataRecebimento().getTime()) : new Date(System.currentTimeMillis());

		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
		pc = findByOnlyPrimaryKey(pc, trx, usuario);
		Perfil pf = new Perfil();
		pf.setIdPerfil(gateway.getIdPagadorOperacional());
		pf = findByOnlyPrimaryKey(pf, trx, usuario);

		// A single instalment due on that date. Calendar months start at 0, hence the +1: a date
		// in March gives month index 2 and mesInicio 3.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		FormaPagamento fp = new FormaPagamento();
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
		fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
		fp.setAnoInicio(calendar.get(Calendar.YEAR));
		fp.setNumeroParcelas(1);

		TransacaoItem item = new TransacaoItem();
		item.setDescricao("Tarifa PIX " + pix.getIdPagamentoPixTransacao() + " - " + gateway.getDescricao());
		item.setValor(valor);
		item.setTipo("CONTA_PAGAR");
		item.setFormaPagamento(fp);
		item.setIdPlanoConta(pc.getIdPlanoConta());
		item.setOperacao(pc.getOperacao());

		ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
		itens.add(item);
		// getVencimentosItens4 computes the item's due dates; the transactions of the one item are
		// then split into transactions with their items.
		itens = tm.getVencimentosItens4(itens, usuario);
		ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(itens.get(0).getTransacoes(), itens, true, usuario);
		if (Validate.isEmpty(transacoes)) {
			throw new GenericException("Não foi possível gerar a conta a pagar da tarifa PIX.");
		}
		// Each transaction is labelled 1/1, and each of its items gets one cost-centre share of
		// 100% to the gateway's operational cost centre.
		for (Transacao transacao : transacoes) {
			transacao.setNumeroParcela("1/1");
			for (TransacaoItem ti : transacao.getItens()) {
				RateioCentroCusto rcc = new RateioCentroCusto();
				rcc.setPercentual(100.0);
				rcc.setIdCentroCusto(gateway.getIdCentroCustoOperacional());
				ti.getCentrosCusto().add(rcc);
			}
		}
		transacoes = tm.gerarTransacoes4(pf, transacoes, null, null, null, null, null, null, false, true, "", Transacao.OUTROS, usuario, trx);

		// The settlement uses the gateway's bank account, the fee's date and the full fee value.
		if (Validate.eq(gateway.getBaixarContaPagarTarifa(), 1)) {
			AgenciaConta conta = new AgenciaConta();
			conta.setIdAgenciaConta(gateway.getIdAgenciaConta());
			conta = findByOnlyPrimaryKey(conta, trx, usuario);
			Timestamp ts = new Timestamp(data.getTime());
			tm.receberTransacao(transacoes, conta, null, ts, null, "Recebido via SWA.PAY - Controle de Tarifas PIX", gateway.getIdTipoRecebimento(), valor, 0D, null, null, false, null, usuario, TransacaoRecebimento.RECEBER_COMO_ENCARGOS, trx);
		}
		return transacoes.get(0);
	}

	/**
	 * Cancels the charge at the gateway; the gateway saves it CANCELADO.
	 */
	@Override
	public void cancelarCobranca(PixGateway pixGateway, PagamentoPixTransacao pix, Usuario usuario) throws RemoteException, GenericException {
		if (pix == null || pix.getIdPagamentoPixTransacao() == null) {
			throw new GenericException("Nenhum registro PIX informado para o cancelamento.");
		}
		// The status checked is the one on the record passed in, not a reloaded one.
		if (PagamentoPixTransacao.PAGO.equals(pix.getStatusPedido())) {
			throw new GenericException("Não é possível cancelar uma cobrança PIX já paga.");
		}
		// The gateway given wins; otherwise the charge's own gateway is used.
		PixGateway conta = carregarGateway(pixGateway != null ? pixGateway.getIdPixGateway() : pix.getIdPixGateway(), null, usuario);
		try {
			// The manager passes itself so the gateway implementation can call back into it.
			getGateway(conta.gateway()).cancelarCobranca(pix, conta, this, usuario);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
	}

	/**
	 * Queues a notification a gateway sent (its JSON) for the routine operacao.
	 */
	@Override
	public void adicionarFilaProcessamentoPIX(String json, String operacao) throws RemoteException, GenericException {
		// Both the JSON and the operation name are required; the notification is queued at NORMAL
		// priority.
		if (Validate.isNullOrEmpty(json) || Validate.isNullOrEmpty(operacao)) {
			throw new GenericException("Notificação PIX sem conteúdo ou operação.");
		}
		FilaProcessamentoManager fm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
		fm.agendarDataProcessamento(json, operacao, FilaProcessamentoPriority.NORMAL, null, null);
	}

	@Override
	public void cadastrarWebhook(IPixGateway gateway, IUsuario usuario) throws RemoteException, GenericException {
		// A null gateway passes a null id, so carregarGateway refuses it with its own message.
		PixGateway conta = carregarGateway(gateway == null ? null : gateway.getIdPixGateway(), null, usuario);
		try {
			getGateway(conta.gateway()).cadastrarWebhook(conta, this, usuario);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
	}

	@Override
	public void removerWebhook(IPixGateway gateway, IUsuario usuario) throws RemoteException, GenericException {
		PixGateway conta = carregarGateway(gateway == null ? null : gateway.getIdPixGateway(), null, usuario);
		try {
			getGateway(conta.gateway()).removerWebhook(conta, this, usuario);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
	}

	@Override
	public void gerarCertificadoDigital(PixGateway gateway, CertificadoDigitalWrapper cdigital, Usuario usuario) throws RemoteException, GenericException {
		PixGateway conta = carregarGateway(gateway == null ? null : gateway.getIdPixGateway(), null, usuario);
		getGateway(conta.gateway()).gerarCertificadoDigital(conta, cdigital, usuario);
	}

	/**
	 * Sicredi imports through its gateway (keyFile and certFile are then its client id and
	 * secret). The others store the certificate in the certificates folder beside the private key
	 * of the gateway's ATIVO record.
	 */
	@Override
	public void importarCertificadoDigital(PixGateway gateway, CertificadoDigitalDinamicoRegistro cregistro, String keyFile, String certFile, RMIFile zipFile, Usuario usuario) throws RemoteException, GenericException {
		PixGateway conta = carregarGateway(gateway == null ? null : gateway.getIdPixGateway(), null, usuario);
		// Sicredi is tested first, so the checks on cregistro and zipFile below apply only to the
		// other gateways.
		if (IPixGateway.SICREDI.equals(conta.gateway())) {
			getGateway(conta.gateway()).importarCertificadoDigital(conta, cregistro, keyFile, certFile, zipFile, usuario);
			return;
		}
		if (cregistro == null || cregistro.getIdCertificadoDigitalDinamicoRegistro() == null) {
			throw new GenericException("Importe a chave privada antes do certificado digital.");
		}
		if (zipFile == null) {
			throw new GenericException("Nenhum arquivo de certificado informado.");
		}
		try {
			// The file name PEM_<gateway id>_<random UUID>.pem is new on every import, so earlier
			// files are not overwritten. Only the record's path changes, saved through update
			// outside a transaction.
			String nome = "PEM_" + conta.getIdPixGateway() + "_" + UUID.randomUUID() + ".pem";
			Files.write(new File(getDiretorioCertificado(), nome).toPath(), zipFile.getContent());
			cregistro.setPathCrt(nome);
			cregistro.setDadosBasicos(usuario, false);
			update(cregistro, usuario);
		} catch (java.io.IOException e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Stores the private key (decrypted with keyFile, its password, when it is encrypted) in the
	 * certificates folder as the gateway's new ATIVO record under the reference code
	 * codigoReferencia; the previous record, if any, becomes INATIVO.
	 */
	@Override
	public void importarPrivateKey(PixGateway gateway, CertificadoDigitalDinamicoRegistro cregistro, String codigoReferencia, String senha, RMIFile zipFile, Usuario usuario) throws RemoteException, GenericException {
		PixGateway conta = carregarGateway(gateway == null ? null : gateway.getIdPixGateway(), null, usuario);
		if (zipFile == null) {
			throw new GenericException("Nenhum arquivo de chave privada informado.");
		}
		Transaction trx = DataModulo.newTransaction();
		try {
			// A key without a password is stored exactly as uploaded; an encrypted one is first
			// rewritten without its password.
			byte[] chave = zipFile.getContent();
			if (isEncryptedPrivateKey(zipFile, usuario)) {
				if (Validate.isNullOrEmpty(senha)) {
					throw new GenericException("Informe a senha da chave privada.");
				}
				chave = decriptarChave(chave, senha);
			}
			String nome = "KEY_" + conta.getIdPixGateway() + "_" + UUID.randomUUID() + ".key";
			Files.write(new File(getDiretorioCertificado(), nome).toPath(), chave);

			trx.startTransaction();
			// The old record is made INATIVO in the same transaction as the insert of the new one,
			// so both changes are committed or rolled back together.
			if (cregistro != null && cregistro.getIdCertificadoDigitalDinamicoRegistro() != null) {
				cregistro.setStatus("INATIVO");
				cregistro.setDadosBasicos(usuario, false);
				trx.update(cregistro, usuario);
			}
			CertificadoDigitalDinamicoRegistro novo = new CertificadoDigitalDinamicoRegistro();
			novo.setOrigemReferencia(conta.gateway());
			novo.setCodigoReferencia(codigoReferencia);
			novo.setPathKey(nome);
			// The certificate path stays empty until importarCertificadoDigital writes the
			// certificate's file name into this record.
			novo.setPathCrt("");
			novo.setStatus("ATIVO");
			novo.setDadosBasicos(usuario, true);
			trx.insert(novo, usuario);
			trx.commitTransaction();
		} catch (GenericException e) {
			rollback(trx, true);
			throw e;
		} catch (Exception e) {
			rollback(trx, true);
			throw new GenericException(e);
		} finally {
			close(trx, true);
		}
	}

	/**
	 * Whether the PEM private key in the file is protected by a password.
	 */
	@Override
	public boolean isEncryptedPrivateKey(RMIFile zipFile, Usuario usuario) throws RemoteException, GenericException {
		if (zipFile == null || zipFile.getContent() == null) {
			throw new GenericException("Nenhum arquivo de chave privada informado.");
		}
		// Only the first PEM object of the file is read, as US-ASCII text. It counts as encrypted
		// when it is an OpenSSL encrypted key pair or an encrypted PKCS#8 key; any other PEM
		// object returns false.
		try (PEMParser parser = new PEMParser(new InputStreamReader(new java.io.ByteArrayInputStream(zipFile.getContent()), StandardCharsets.US_ASCII))) {
			Object objeto = parser.readObject();
			if (objeto == null) {
				throw new GenericException("O arquivo informado não é uma chave privada PEM.");
			}
			return objeto instanceof PEMEncryptedKeyPair || objeto instanceof PKCS8EncryptedPrivateKeyInfo;
		} catch (java.io.IOException e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Decrypts either of the two encrypted forms with the password and writes only the private key
	 * back out as unencrypted PEM text. Any other object ends in a ClassCastException, which is
	 * why callers check isEncryptedPrivateKey first.
	 */
	private static byte[] decriptarChave(byte[] chave, String senha) throws Exception {
		try (PEMParser parser = new PEMParser(new StringReader(new String(chave, StandardCharsets.US_ASCII)))) {
			Object objeto = parser.readObject();
			java.security.PrivateKey privateKey;
			org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter conversor = new org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter();
			if (objeto instanceof PEMEncryptedKeyPair) {
				privateKey = conversor.getKeyPair(((PEMEncryptedKeyPair) objeto)
						.decryptKeyPair(new org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder().build(senha.toCharArray()))).getPrivate();
			} else {
				privateKey = conversor.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) objeto)
						.decryptPrivateKeyInfo(new org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder().build(senha.toCharArray())));
			}
			java.io.StringWriter saida = new java.io.StringWriter();
			try (org.bouncycastle.openssl.jcajce.JcaPEMWriter writer = new org.bouncycastle.openssl.jcajce.JcaPEMWriter(saida)) {
				writer.writeObject(privateKey);
			}
			return saida.toString().getBytes(StandardCharsets.US_ASCII);
		}
	}

	/**
	 * The folder comes from the Application settings and is created with its parents when missing.
	 */
	private static File getDiretorioCertificado() throws GenericException {
		String diretorio = Application.getInstance().getDiretorioCertificadoDigital();
		if (Validate.isNullOrEmpty(diretorio)) {
			throw new GenericException("Diretório de certificados digitais não configurado.");
		}
		File dir = new File(diretorio);
		dir.mkdirs();
		return dir;
	}

	@Override
	public String obterObjetoRespostaIntegradora(PagamentoPixTransacao boleto, IUsuario usuarioLogado) throws GenericException, RemoteException {
		if (boleto == null || boleto.getIdPagamentoPixTransacao() == null) {
			throw new GenericException("Nenhum registro PIX informado.");
		}
		// The charge is re-read by its key, and the gateway implementation builds the reply for
		// it.
		PagamentoPixTransacao pagamento = findByOnlyPrimaryKey(boleto, (Base) usuarioLogado);
		PixGateway conta = carregarGateway(pagamento.getIdPixGateway(), null, usuarioLogado);
		try {
			return getGateway(conta.gateway()).obterObjetoRespostaIntegradora(conta, pagamento, this);
		} catch (PixException e) {
			throw new GenericException(e.getMessage());
		}
	}

	/**
	 * Acts only on a transaction the calling method owns. A rollback failure is only printed, so
	 * it does not replace the exception being thrown.
	 */
	private static void rollback(Transaction trx, boolean propria) {
		if (!propria) {
			return;
		}
		try {
			trx.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes only an owned transaction; a close failure is printed and the method's result or
	 * exception goes through unchanged.
	 */
	private static void close(Transaction trx, boolean propria) {
		if (!propria) {
			return;
		}
		try {
			trx.closeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
