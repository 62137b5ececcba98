package financeiro.manager.impl.cartao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CartaoConciliacao;
import financeiro.persistencia.tables.CartaoTransferencia;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.checkout.CheckoutItem;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager
{

	/**
	 * Marks the card payment as annulled by chargeback and stores the cancellation date as its
	 * confirmation date. When trxx is null this method opens, commits and closes its own
	 * transaction; otherwise the caller commits and closes.
	 */
	private PagamentoCartao processChargebackPJBank(PagamentoCartao pc, CartaoCreditoGateway cg, java.sql.Date dataCancelamento, String motivo, Integer numeroParcela, Usuario usuario, Transaction trxx) throws GenericException {
		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}
		try {
			trxx.startTransaction();

			pc.setStatus("ANULADO");
			pc.setRetornoCaptura("Chargeback: "+motivo);
			pc.setDataConfirmacao(DateUtil.getTimestamp(dataCancelamento));

			trxx.update(pc, usuario);

			if (isCommited)
				trxx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			// Rollback runs on any failure, including on a transaction passed in by the caller.
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			// Only a connection this method opened is closed here.
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}

		return pc;
	}

	@Override
	public void atualizaPagamentoFromWebhook(PagamentoCartao pc, Transaction trxx) throws GenericException, RemoteException {
		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}

		try {
			trxx.startTransaction();

			CartaoCreditoGateway cg = new CartaoCreditoGateway();
			cg.setIdCartaoCreditoGateway(pc.getIdGateway());
			cg = (CartaoCreditoGateway) findByPrimaryKey(cg, trxx, null);

			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(pc.getId_org());
			cf = (ConfiguracaoFinanceiro) findByCache(cf, null);

			// Without a configuration or a recurrence user the payment is not saved. The early
			// return still passes through finally, so an owned connection is closed without a
			// commit.
			if (cf == null || cf.getIdUsuarioCartaoRecorrencia() == null) {
				return;
			}

			Usuario user = new Usuario();
			user.setIdUsuario(cf.getIdUsuarioCartaoRecorrencia());
			user.setId_org(pc.getId_org());
			// The update is recorded under the configured recurrence user of the payment's
			// organization.
			trxx.update(pc, user);

			if (isCommited)
				trxx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}
	}

	/**
	 * Realiza a conciliação das parcelas, gerando a transação da taxa e criando uma transferencia para a conta de conciliação de cartão (com a taxa descontada)
	 */
	@Override
	public void conciliarParcelas(ArrayList<RecebimentoCartaoParcela> parcelas, Timestamp dataConciliacao, Double totalPago, Double totalTaxa, Double totalLiquido, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		// If any parcel is not PENDENTE, the whole batch is skipped silently and nothing is
		// written. An empty list passes this check but fails at parcelas.get(0) below, which rolls
		// back.
		for (RecebimentoCartaoParcela pag : parcelas) {
			if (!pag.getSituacao().equals(RecebimentoCartaoParcela.PENDENTE)) {
				return;
			}
		}

		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}
		try {
			trxx.startTransaction();

			CartaoConciliacao cc = new CartaoConciliacao();
			// The conciliation is inserted before its transfer exists. It is linked to the
			// transfer by the update further down.
			cc.setIdCartaoConciliacao(getGen(cc, trxx));
			cc.setDadosBasicos(usuario, true);
			cc.setDataConciliacao(dataConciliacao);
			cc.setTotalPago(totalPago);
			cc.setTotalTaxa(totalTaxa);
			cc.setTotalLiquido(totalLiquido);
			trxx.insert(cc, usuario);

			for (RecebimentoCartaoParcela pag : parcelas) {
				// Each parcel is re-read by key, so the check below uses the stored state rather
				// than the caller's copy. One already conciliated parcel aborts and rolls back the
				// whole batch.
				pag = (RecebimentoCartaoParcela)findByOnlyPrimaryKey(pag, usuario);
				if (pag.getIdCartaoConciliacao() != null) {
					throw new GenericException("Conciliação já gerada para parcela selecionada.");
				}
				pag.setSituacao(RecebimentoCartaoParcela.CONCILIADO);
				pag.setIdCartaoConciliacao(cc.getIdCartaoConciliacao());
				pag.setDadosBasicos(usuario, false);
				pag.setDataConciliacao(dataConciliacao);
				trxx.update(pag, usuario);
			}

			// criar uma transferencia da conta origem, para a conta de recebimentos de cartão conciliados
			Transferencia transf = new Transferencia();
			// The transfer carries totalLiquido as given. It is not recomputed from the parcels.
			transf.setValor(totalLiquido);
			transf.setStatus("PENDENTE");
			transf.setObservacao("Conciliação de Cartão cód: "+cc.getIdCartaoConciliacao());
			transf.setUsuario(usuario);
			transf.setIdUsuario(usuario.idUsuario());
			transf.setTipoMovimentacao("DINHEIRO");
			transf.setData(dataConciliacao);
			transf.setDadosBasicos(usuario, true);
			RecebimentoCartao rc = new RecebimentoCartao();
			// Only the first parcel's RecebimentoCartao is read. Its account and receipt type are
			// used for the whole batch.
			rc.setIdRecebimentoCartao(parcelas.get(0).getIdRecebimentoCartao());
			rc = (RecebimentoCartao)findByOnlyPrimaryKey(rc,trxx,usuario);
			TipoRecebimento tr = new TipoRecebimento();
			tr.setIdTipoRecebimento(rc.getIdTipoRecebimento());
			tr = (TipoRecebimento)findByOnlyPrimaryKey(tr,trxx,usuario);
			AgenciaConta aOrigem = new AgenciaConta();
			aOrigem.setIdAgenciaConta(rc.getIdAgenciaConta());
			aOrigem = (AgenciaConta)findByOnlyPrimaryKey(aOrigem,trxx,usuario);
			transf.setIdContaOrigem(aOrigem.getIdAgenciaConta());
			if (aOrigem.getIdAgenciaContaConciliacaoCartao() == null) 
				throw new GenericException("É necessário configurar uma conta para conciliação de cartão (Financeiro geral). \nNa Conta/Caixa: "+aOrigem.getNome());
			transf.setIdContaDestino(aOrigem.getIdAgenciaContaConciliacaoCartao());
			transf.setIdTransferencia(getGen(transf, trxx));
			trxx.insert(transf, usuario);

			CartaoTransferencia ct = new CartaoTransferencia();
			ct.setIdCartaoTransferencia(getGen(ct, trxx));
			ct.setDadosBasicos(usuario, true);
			ct.setIdTransferencia(transf.getIdTransferencia());
			ct.setValorTransferencia(transf.getValor());
			trxx.insert(ct, usuario);

			// cancelarConciliacao follows this link to find the transfer, so it must be set before
			// commit.
			cc.setIdCartaoTransferencia(ct.getIdCartaoTransferencia());
			trxx.update(cc, usuario);

			// gerar a transação da taxa de cartão
			if (totalTaxa > 0) {
				ConfiguracaoFinanceiro cf = (ConfiguracaoFinanceiro) findByPrimaryKey(new ConfiguracaoFinanceiro(), trxx, usuario);
				CentroCusto centroCusto = new CentroCusto();
				centroCusto.setIdCentroCusto(cf.getIdCentroCustoConciliacaoCartao());
				centroCusto = (CentroCusto) findByOnlyPrimaryKey(centroCusto, trxx, usuario);
				if (centroCusto == null || centroCusto.getIdCentroCusto() == null) throw new GenericException("É necessário configurar um centro de custo para conciliação de cartão (Financeiro geral)");
				RateioCentroCusto rcc = new RateioCentroCusto();
				rcc.setPercentual(100D);
				rcc.setValor(totalTaxa);
				rcc.setIdCentroCusto(centroCusto.getIdCentroCusto());

				TransacaoManager tm = (TransacaoManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				PlanoConta pc = new PlanoConta();
				pc.setIdPlanoConta(aOrigem.getIdPlanoContaTaxaCartao());
				pc = (PlanoConta)findByPrimaryKey(pc, trxx, usuario);
				if (pc == null || pc.getIdPlanoConta() == null) throw new GenericException("É necessário vincular um plano de conta na Conta do recebimento para gerar transação da Taxa do Cartão");

				// gerar contas a pagar na Conta
				TransacaoItem item = new TransacaoItem();
				item.setDescricao("Taxa do cartão. Conciliação cód: "+cc.getIdCartaoConciliacao());
				item.setValor(totalTaxa);
				item.setIdPlanoConta(pc.getIdPlanoConta());
				item.setTipo("CONTA_PAGAR");
				// The fee is a single payable due on the conciliation date.
				item.setFormaPagamento(getFormaPagamento(DateUtil.getSQLDate(dataConciliacao)));
				item.setIdPlanoConta(pc.getIdPlanoConta());
				item.setOperacao(pc.getOperacao());
				ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
				itens.add(item);
				// This fills in the due dates of the single fee item. Its transactions then feed
				// the rateio step.
				itens = tm.getVencimentosItens4(itens, usuario);
				
				ITransacaoItem transacaoItem = itens.get(0);
				ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);
				for (Transacao transacao : transacoes) {
					ArrayList<TransacaoItem> al_itens = transacao.getItens();
					for (TransacaoItem ti : al_itens) {
						// The same 100% cost-center split, worth totalTaxa, is attached to every
						// item of every generated transaction.
						ti.getCentrosCusto().add(rcc);
					}
				}

				Perfil fornecedor = new Perfil();
				fornecedor.setIdPerfil(aOrigem.getIdPerfilFornecedorTaxaCartao());
				fornecedor = (Perfil) findByOnlyPrimaryKey(fornecedor, trxx, usuario);
				if (fornecedor == null || fornecedor.getIdPerfil() == null) throw new GenericException("É necessário vincular um Perfil de fornecedor"
																										+ "na Conta para criar transação da Taxa do Cartão");

				transacoes = tm.gerarTransacoes4(fornecedor, transacoes, null, null, null, null, DateUtil.getSQLDate(dataConciliacao), DateUtil.getSQLDate(dataConciliacao), false, true, "", Transacao.OUTROS, usuario, trxx);
				// The fee is settled at once from the origin account for totalTaxa, using the
				// conciliation date and the card's receipt type.
				tm.receberTransacao(transacoes, aOrigem, null, dataConciliacao, null, "", tr.getIdTipoRecebimento(), totalTaxa, null, null, null, false, null, usuario, null, trxx);

				// Only the first generated transaction is linked. Cancelling reverses that one.
				cc.setIdTransacaoTaxa(transacoes.get(0).getIdTransacao());
				trxx.update(cc, usuario);
			}

			if (isCommited)
				trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}
	}



	@Override
	public void cancelarConciliacao(CartaoConciliacao cc, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		// A null conciliation is ignored. Otherwise the transaction ownership rules match
		// conciliarParcelas.
		if (cc == null) return;
		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}
		try {
			trxx.startTransaction();

			// Cancelar recebimento e transacao
			if (cc.getIdTransacaoTaxa() != null) {
				Transacao transacao = new Transacao();
				transacao.setIdTransacao(cc.getIdTransacaoTaxa());
				transacao = (Transacao)findByOnlyPrimaryKey(transacao, trxx, usuario);
				if (transacao == null) throw new GenericException("Não foi encontrada a transação de taxa da conciliação");
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTransacao(transacao.getIdTransacao());
				tr = (TransacaoRecebimento)findByPrimaryKey(tr, trxx, usuario);
				if (tr == null) throw new GenericException("Não foi encontrada a transação recebimento de taxa da conciliação");

				TransacaoManager tm = (TransacaoManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				// The fee receipt is cancelled before the fee transaction it settles.
				tm.cancelarRecebimento(tr, "Cancelamento da conciliação do cartão", DateUtil.getTimestamp(), usuario, trxx, false);
				tm.cancelarTransacao(transacao, "Cancelamento da conciliação do cartão", true, usuario, trxx);
			}

			CartaoTransferencia ct = new CartaoTransferencia();
			ct.setIdCartaoTransferencia(cc.getIdCartaoTransferencia());
			ct = (CartaoTransferencia)findByOnlyPrimaryKey(ct, trxx, usuario);
			if (ct == null) throw new GenericException("Não foi encontrada o Cartão Transferencia para o cancelamento");

			Transferencia trans = new Transferencia();
			trans.setIdTransferencia(ct.getIdTransferencia());
			trans = (Transferencia)findByOnlyPrimaryKey(trans, trxx, usuario);
			if (trans == null) throw new GenericException("Não foi encontrada a Transferencia para o cancelamento");

			// Parcels are found through their link to this conciliation. If none are found, the
			// whole cancellation throws and rolls back.
			ArrayList<RecebimentoCartaoParcela> parcelas = findByOthersFields(new RecebimentoCartaoParcela(), usuario, "parc.id_cartao_conciliacao = '"+cc.getIdCartaoConciliacao()+"' ", null, null);
			if (parcelas.isEmpty()) throw new GenericException("Não foram encontradas Parcelas para o cancelamento");

			// Parcels go back to PENDENTE with no link and no date, so conciliarParcelas will
			// accept them again.
			for (RecebimentoCartaoParcela pag : parcelas) {
				pag.setSituacao(RecebimentoCartaoParcela.PENDENTE);
				pag.setIdCartaoConciliacao(null);
				pag.setDadosBasicos(usuario, false);
				pag.setDataConciliacao(null);
				trxx.update(pag, usuario);
			}
			// The records are deleted after the parcels are unlinked, in the order conciliation,
			// card transfer, transfer.
			trxx.delete(cc, usuario); // deletar cartao conciliacao
			trxx.delete(ct, usuario); // deletar cartao transferencia
			trxx.delete(trans, usuario); // deletar Transferencia

			if (isCommited)
				trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}
	}

	/**
	 * FormaPagamento para pagamento 1 x a vista com dataVencimento igual dataPagamento
	 */
	private FormaPagamento getFormaPagamento(java.sql.Date dataPagamento) {
		FormaPagamento fp = new FormaPagamento();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dataPagamento);
		fp.setTipoVencimento("DIA_FIXO");
		// Calendar.MONTH is zero-based, hence the +1 below. For example, day 15 of the third month
		// gives diaVencimento 15 and mesInicio 3 (Calendar.MONTH returns 2).
		fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
		fp.setMesInicio((calendar.get(Calendar.MONTH) + 1) );
		fp.setAnoInicio(calendar.get(Calendar.YEAR));
		fp.setNumeroParcelas(1);

		if (fp.getNumeroParcelas() == null) fp.setNumeroParcelas(1);
		return fp;
	}

	/**
	 * Função para verificar na integradora se o cartão foi recebido.
	 * 
	 * @param pgtoCartao - Cartão de crédito cadastrado sistema
	 * @param usuario - Usuário que ira atualizar os dados
	 */
	public void verificarSituacaoPagamentoComIntegradora(PagamentoCartao pgtoCartao, Usuario usuario) throws GenericException, RemoteException {		
		if (pgtoCartao == null || pgtoCartao.getIdPagamentoCartao() == null) throw new GenericException("Nenhum pagamento de cartão de crédito informado");
		// Payments without a gateway id are logged and left unchanged.
		if (pgtoCartao.get_idBoletoGateway() == null) {
			System.out.println("CartaoCreditoManagerImpl.verificarSituacaoPagamentoComIntegradora() - gateway não suportado '"+pgtoCartao.get_gateway());
			return;
		}
		
		PagamentoCartao pc = new PagamentoCartao();
		pc.setIdPagamentoCartao(pgtoCartao.getIdPagamentoCartao());
		// The stored record's status decides, not the argument's. Only AUTORIZADO payments are
		// confirmed with their receipts.
		pc = (PagamentoCartao)findByOnlyPrimaryKey(pc, usuario);
		if ("AUTORIZADO".equals(pc.getStatus()))
			pgtoCartao = confirmarPagamentoCartaoComRecebimentos(pc, usuario, null);

	}

	/**
	 * Calcular o juros Composto para o parcelamento.
	 */
	@Override
	public Double calcularJurosCompostoParaParcelamento(Double valorServicos, Integer parcelamentoMax, Double juros) {
		return FinanceiroUtil.calcularJurosComposto(valorServicos, parcelamentoMax, juros);
	}

	@Override
	public HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> getParcelas(Integer parcelamentoMax, Double valorTotalItens, List<Transacao> transacoes, List<CheckoutItem> itens, Integer idTipoRecebimento) throws RemoteException, GenericException, SQLException {
		HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> resumoParcelas = new HashMap<Integer, ArrayList<RecebimentoCartaoParcela>>();

		Usuario usuario = new Usuario();
		// The lookups run as user -1 in the organization of the first item. Both itens and
		// transacoes must be non-empty.
		usuario.setIdUsuario(-1);
		usuario.setId_org(itens.get(0).getIdOrgItem());

		TipoRecebimento tr = new TipoRecebimento();
		tr.setIdTipoRecebimento(idTipoRecebimento);
		tr = (TipoRecebimento) super.findByOnlyPrimaryKey(tr,null);

		TransacaoManager tm = (TransacaoManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

		// Key i holds the parcels for paying in i installments, from 1 to parcelamentoMax. A
		// maximum below 1 returns an empty map. Every option is based on the first transaction and
		// today's date.
		for(int i = 1; i <= parcelamentoMax; i++) {
			ArrayList<RecebimentoCartaoParcela> parcelas = tm.criarParcelasRecebimentoCartao(tr, valorTotalItens, i, DateUtil.getSQLDate(), transacoes.get(0), usuario);
			resumoParcelas.put(i, parcelas);
		}
		return resumoParcelas;
	}
}
