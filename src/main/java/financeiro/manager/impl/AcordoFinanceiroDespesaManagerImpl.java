/*
 * Manages expense financial agreements through four flows: querying them, prefilling one from open
 * transactions, persisting one, and cancelling one. initAcordoFinanceiro totals a set of
 * transactions and their recalculated charges and discounts into an unsaved agreement.
 * inserirAcordo validates its input and, for the financeiro 2 model, hands off to
 * inserirAcordoFinanceiro2. That method merges the original items into one item and splits it into
 * installments with getTransacaoItensAcordo and ajustaValorItens. It then settles every original
 * transaction with an ACORDO baixa, cancels their open boletos, and creates the new installment
 * transactions. excluirAcordo reverses those steps, and every writing flow runs inside one
 * Transaction that is started, committed or rolled back, and closed in a finally block.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.AcordoFinanceiroDespesaManager;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.impl.gestao.ConsolidacaoFinanceiraManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiroDespesa;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.PagadorDefault;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.PlanoContaDespesa;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoAcordoFinanceiroDespesa;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Inherits the finder helpers used below from ObjectManagerImpl: findByOthersFields,
 * findByPrimaryKey, findByCache and the id generator getGen. Some calls pass the open Transaction
 * and others do not.
 */
public class AcordoFinanceiroDespesaManagerImpl extends ObjectManagerImpl implements AcordoFinanceiroDespesaManager {

	public AcordoFinanceiroDespesaManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Builds the base select from a prototype holding the optional profile and the user's
	 * organization, then appends filters on the afd alias and orders by agreement date. The
	 * appended clauses begin with "and", so they rely on the generated select already containing a
	 * where clause.
	 */
	@Override
	public ArrayList<AcordoFinanceiroDespesa> findAcordos(Perfil perfil, Date inicio, Date fim, String status, Usuario usuario) throws GenericException, RemoteException {
		AcordoFinanceiroDespesa af = new AcordoFinanceiroDespesa();
		if (perfil != null) {
			af.setIdPerfil(perfil.getIdPerfil());
		}
		// The organization filter is always applied, so a null usuario throws a
		// NullPointerException here.
		af.setId_org(usuario.getId_org());
		String query = Select.getSelect(af);
		if (inicio != null) {
			// Both date bounds are inclusive and are formatted with Util.dateFormat into quoted
			// literals. A null bound leaves that side of the range open.
			query += " and afd.data_acordo >= '" + Util.dateFormat.format(inicio) + "' ";
		}
		if (fim != null) {
			query += " and afd.data_acordo <= '" + Util.dateFormat.format(fim) + "' ";
		}
		// A null or empty status applies no status filter at all.
		if (status != null && !"".equals(status)) {
			// Escapa o status informado para não quebrar o literal SQL
			query += " and afd.status = '" + status.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		// The cast relies on select returning an ArrayList for this entity class.
		return (ArrayList<AcordoFinanceiroDespesa>) QueryFactory.getInstance().newInstance(AcordoFinanceiroDespesa.class).select(query + " order by afd.data_acordo ");
	}

	/**
	 * Cancels an agreement in one database transaction. It first blocks on later renegotiation or
	 * on active receipts, then cancels the generated installments and their open boletos, cancels
	 * the baixas recorded in the link rows, and may reactivate the replaced transactions. The
	 * agreement row is marked CANCELADO last. Any exception rolls back every step and is rethrown
	 * as a GenericException.
	 */
	@Override
	public void excluirAcordo(AcordoFinanceiroDespesa acordo, Usuario usuario) throws GenericException, RemoteException {

		if (acordo == null || acordo.getIdAcordoFinanceiroDespesa() == null) {
			throw new GenericException("Nenhum acordo financeiro informado");
		}
		// The two lookups below already use trx but run before startTransaction.
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				Transacao t = new Transacao();
				t.setIdAcordoFinanceiroDespesa(acordo.getIdAcordoFinanceiroDespesa());
				// Finds the installments this agreement created; inserirAcordoFinanceiro2 stamps
				// them with idAcordoFinanceiroDespesa.
				ArrayList<Transacao> transacoesGeradas = (ArrayList<Transacao>) findByOthersFields(t, trx, usuario);

				t = new Transacao();
				t.setIdAcordoFinanceiroDespesaCancelamento(acordo.getIdAcordoFinanceiroDespesa());
				// Finds the original transactions this agreement replaced;
				// inserirAcordoFinanceiro2 stamps them with idAcordoFinanceiroDespesaCancelamento.
				ArrayList<Transacao> transacoesCanceladas = (ArrayList<Transacao>) findByOthersFields(t, trx, usuario);

				trx.startTransaction();

				// Cancelamos primeiro todas as transacoes geradas pelo acordo
				for (Transacao transacao : transacoesGeradas) {
					// A generated installment that carries a cancellation id has itself been
					// renegotiated by a later agreement. The whole cancellation then aborts, and
					// the catch below rolls back anything already updated.
					if (transacao.getIdAcordoFinanceiroDespesaCancelamento() != null) {
						throw new GenericException("Não é possível cancelar este acordo financeiro pois existe outro acordo gerado posterior a este");
					}

					TransacaoRecebimento tr = new TransacaoRecebimento();
					tr.setIdTransacao(transacao.getIdTransacao());
					tr.setStatus("ATIVO");
					// Any single ATIVO receipt on any generated installment blocks the
					// cancellation.
					ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, trx, usuario);
					if (recebimentos.size() > 0) {
						throw new GenericException("Não é possível cancelar o acordo pois existem recebimentos associados as parcelas");
					}

					// Each generated installment is cancelled with today's date and a fixed
					// motive.
					transacao.setDataCancelamento(DateUtil.getSQLDate());
					transacao.setStatus(Transacao.CANCELADO);
					transacao.setMotivo("Cancelamento de Acordo Financeiro");
					transacao.setDadosBasicos(usuario, false);
					trx.update(transacao, usuario);

					// The prototype limits the boleto search to ABERTO boletos of this
					// installment.
					Boleto b = new Boleto();
					b.setStatus(Boleto.ABERTO);
					BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
					ArrayList<Boleto> boletos = bm.findBoletosPorTransacao(transacao, b, trx, usuario);

					// Every open boleto found for the installment is moved to CANCELADO inside the
					// same transaction.
					for (Boleto bol : boletos) {
						bol.setStatus(Boleto.CANCELADO);
						bol.setDadosBasicos(usuario, false);
						trx.update(bol, usuario);
					}
				}

				// Estornamos (cancelamos) todas as baixas geradas pelo acordo
				TransacaoAcordoFinanceiroDespesa tac = new TransacaoAcordoFinanceiroDespesa();
				// Reads the link rows written in inserirAcordoFinanceiro2, one per original
				// transaction, each possibly carrying the id of the baixa that settled it.
				tac.setIdAcordoFinanceiroDespesa(acordo.getIdAcordoFinanceiroDespesa());
				ArrayList<TransacaoAcordoFinanceiroDespesa> tacs = super.findByOthersFields(tac, trx, usuario);

				// Becomes true as soon as any link row holds a baixa id, and decides below whether
				// the originals are reactivated.
				boolean possuiBaixas = false;
				TransacaoBaixaManager tbm = ObjectManagerServerCache.getInstance().getInstance(TransacaoBaixaManager.class);
				for (TransacaoAcordoFinanceiroDespesa transAcordo : tacs) {
					TransacaoBaixa baixa = new TransacaoBaixa();

					// With a recorded baixa id, the baixa is loaded by primary key and cancelled
					// when found. The flag is set even when the lookup returns null.
					if (transAcordo.getIdTransacaoBaixa() != null) {
						baixa.setIdTransacaoBaixa(transAcordo.getIdTransacaoBaixa());
						baixa = super.findByPrimaryKey(baixa, trx, usuario);
						if (baixa != null) {
							tbm.cancelarBaixaTransacao(baixa, trx, "Cancelamento de acordo financeiro", usuario);
						}
						possuiBaixas = true;
					} else {
						// Without a recorded baixa id, a prototype holding only the transaction id
						// is passed to findByPrimaryKey. A row it returns is cancelled, and the
						// flag is left unchanged.
						baixa.setIdTransacao(transAcordo.getIdTransacao());
						baixa = super.findByPrimaryKey(baixa, trx, usuario);
						if (baixa != null) {
							tbm.cancelarBaixaTransacao(baixa, trx, "Cancelamento de acordo financeiro", usuario);
						}
					}
				}

				// The replaced transactions are reactivated only when no link row carried a baixa
				// id.
				if (!possuiBaixas) {
					// Não possuem baixas, reativamos as transacoes que foram canceladas pela geração do acordo
					for (Transacao transacao : transacoesCanceladas) {
						// Clearing the cancellation id detaches the transaction from this
						// agreement so a later agreement can include it again.
						transacao.setIdAcordoFinanceiroDespesaCancelamento(null);
						transacao.setStatus(Transacao.ATIVO);

						TransacaoRecebimento tr = new TransacaoRecebimento(transacao.getIdTransacao());
						tr.setStatus("ATIVO");
						ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(tr, trx, usuario);
						// Situation is ABERTO when the transaction has no active receipts and
						// PARCIAL when it has at least one.
						if (Validate.isEmpty(recebimentos)) {
							transacao.setSituacao(Transacao.ABERTO);
						} else {
							transacao.setSituacao(Transacao.PARCIAL);
						}

						trx.update(transacao, usuario);
					}
				}

				// The agreement is marked last, so a failure in any earlier step leaves it
				// unchanged after the rollback.
				acordo.setStatus(AcordoFinanceiroDespesa.CANCELADO);
				acordo.setDataCancelamento(DateUtil.getSQLDate());
				acordo.setIdUsuarioCancelamento(usuario.getIdUsuario());
				trx.update(acordo, usuario);

				// Commits every update above together.
				trx.commitTransaction();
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
			}
		} finally {
			// The connection is closed on every path. A failure while closing throws a
			// GenericException that replaces any exception leaving the try block.
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	/**
	 * @param planoConta
	 *            - Plano de Conta das novas transações geradas pelo acordo
	 */
	@Override
	public AcordoFinanceiroDespesa inserirAcordo(AcordoFinanceiroDespesa acordo, ArrayList<Transacao> transacoes, ArrayList<AcordoFinanceiroItem> acordoItens, PlanoContaDespesa planoConta, Usuario usuario) throws GenericException, RemoteException {
		// Rejects missing input before the model check. Every list must have at least one element,
		// and the user must carry both an id and an organization, because both are written to the
		// agreement and used for lookups.
		if (acordo == null) {
			throw new GenericException("O acordo financeiro está nulo.");
		}
		if (planoConta == null) {
			throw new GenericException("É necessário informar um Plano de Conta das novas transações geradas pelo acordo.");
		}
		if (transacoes == null || transacoes.isEmpty()) {
			throw new GenericException("Nenhuma transação foi informada para gerar o acordo financeiro.");
		}
		if (acordoItens == null || acordoItens.isEmpty()) {
			throw new GenericException("O acordo financeiro precisa de itens para que seja gerado.");
		}
		if (usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null) {
			throw new GenericException("Para gerar um acordo financeiro é obrigatório que seja informado um usuário do sistema.");
		}

		// Only the financeiro 2 model is handled here. For any other model the method returns null
		// and writes nothing.
		if (ConsolidacaoFinanceiraManagerImpl.isFinanceiro2(usuario, this)) {
			return inserirAcordoFinanceiro2(acordo, transacoes, acordoItens, planoConta, usuario);
		}
		return null;
	}

	/**
	 * Gera o acordo financeiro de despesa no modelo do financeiro 2.
	 */
	private AcordoFinanceiroDespesa inserirAcordoFinanceiro2(AcordoFinanceiroDespesa acordo, ArrayList<Transacao> transacoes, ArrayList<AcordoFinanceiroItem> acordoItens, PlanoContaDespesa planoConta, Usuario usuario) throws GenericException, RemoteException {
		// The private method repeats the null and empty checks so it keeps its own preconditions.
		// The plan of account is checked inside the transaction below.
		if (acordo == null) {
			throw new GenericException("O acordo financeiro está nulo.");
		}
		if (transacoes == null || transacoes.isEmpty()) {
			throw new GenericException("Nenhuma transação foi informada para gerar o acordo financeiro.");
		}
		if (acordoItens == null || acordoItens.isEmpty()) {
			throw new GenericException("O acordo financeiro precisa de itens para que seja gerado.");
		}
		if (usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null) {
			throw new GenericException("Para gerar um acordo financeiro é obrigatório que seja informado um usuário do sistema.");
		}
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				// The transaction starts before the configuration read, so every later step shares
				// it.
				trx.startTransaction();

				ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
				config.setId_org(usuario.getId_org());
				// The organization's financial configuration comes from the cache. Its plan of
				// account for agreement baixas is required because every original transaction is
				// settled against it.
				config = super.findByCache(config, usuario);

				if (config == null) {
					throw new GenericException("Não há uma configuração financeira para esta organização.");
				}
				if (planoConta == null) {
					throw new GenericException("Para realizar acordo financeiro de despesa deve ser informado o Plano de Contas \n das novas transações, na tela do acordo financeiro.");
				}
				if (config.getIdPlanoContaBaixaAcordoDespesa() == null) {
					throw new GenericException("Para realizar o acordo de despesa deve ser configurado o plano de contas para baixa das parcelas acordadas");
				}

				// Yields one row per plan of account with the summed values of the non-convenio
				// items of the given transactions.
				ArrayList<TransacaoItem> itensTransacoesAgrupados = findTransacaoItensAgrupadoPorReferenciaTipo(transacoes, usuario);

				// The first transaction flagged for SCPC/Serasa decides the flag, and its date is
				// later copied to every new installment.
				boolean isSpc = false;
				Date dataReferenciaSCPCSerasa = null;
				for (Transacao t2 : transacoes) {
					if (Validate.eq(t2.getIsSCPCSerasa(), 1)) {
						isSpc = true;
						dataReferenciaSCPCSerasa = t2.getDataSpcSerasa();
						break;
					}
				}
				// Both totals are rounded to two places at each step. For example, encargos of
				// 2.00 added, 10.50 calculated and 5.25 of monthly interest give totalEncargos
				// 17.75.
				Double totalEncargos = 0D;
				Double totalDescontos = 0D;
				totalEncargos = FinanceiroUtil.soma(totalEncargos, acordo.getAcrescimoEncargos(), 2);
				totalEncargos = FinanceiroUtil.soma(totalEncargos, acordo.getEncargosCalculados(), 2);
				totalEncargos = FinanceiroUtil.soma(totalEncargos, acordo.getValorTotalAcrescimoJurosMensal(), 2);

				totalDescontos = FinanceiroUtil.soma(totalDescontos, acordo.getAcrescimoDesconto(), 2);
				totalDescontos = FinanceiroUtil.soma(totalDescontos, acordo.getDescontosCalculados(), 2);

				double valorTotalAcordo = 0D;

				// The agreement's profile is the first transaction's responsible party when one is
				// set, otherwise its payer.
				if (transacoes.size() > 0) {
					if (transacoes.get(0).getIdResponsavel() != null) {
						acordo.setIdPerfil(transacoes.get(0).getIdResponsavel());
					} else {
						acordo.setIdPerfil(transacoes.get(0).getIdPagador());
					}
				}

				acordo.setDataAcordo(DateUtil.getSQLDate());
				acordo.setIdUsuarioAcordo(usuario.getIdUsuario());
				// The id is generated before the insert because the merged item and the link rows
				// reference it before the agreement row is written.
				acordo.setIdAcordoFinanceiroDespesa(getGen(acordo, trx));

				ArrayList<Transacao> transacoesAcordo = new ArrayList<Transacao>(0);
				AcordoFinanceiroItem itemEntrada = null;

				double valorTotalAcordoItemUnico = 0D;

				// Sums the grouped items with their sign: SOMA items add and all others subtract.
				// For example, 100.00 SOMA and 20.00 SUBTRAI give 80.00.
				int count2 = 0;
				for (TransacaoItem ti : itensTransacoesAgrupados) {
					ti.setIdTransacaoItem(count2++);
					if ("SOMA".equals(ti.getOperacao())) {
						valorTotalAcordoItemUnico = FinanceiroUtil.soma(valorTotalAcordoItemUnico, ti.getValor(), 2);
					} else {
						valorTotalAcordoItemUnico = FinanceiroUtil.subtrai(valorTotalAcordoItemUnico, ti.getValor(), 2);
					}
				}

				// Agreement total = item sum + encargos − descontos. For example, 80.00 + 17.75 −
				// 5.00 = 92.75.
				valorTotalAcordo = FinanceiroUtil.soma(valorTotalAcordoItemUnico, totalEncargos, 2);
				valorTotalAcordo = FinanceiroUtil.subtrai(valorTotalAcordo, totalDescontos, 2);

				// Unificamos os itens em um único item
				TransacaoItem itemAgrupado = new TransacaoItem();
				// The single merged item carries the whole agreement total under the chosen plan
				// of account. Its id 1 is what the installment clones carry and what
				// ajustaValorItens matches on.
				itemAgrupado.setValor(valorTotalAcordo);
				itemAgrupado.setDescricao("Acordo Financeiro");
				itemAgrupado.setIdPlanoConta(planoConta.getIdPlanoConta());
				itemAgrupado.setTipo("ACORDO_FINANCEIRO");
				itemAgrupado.setIdReferencia(acordo.getIdAcordoFinanceiroDespesa());
				itemAgrupado.setOperacao("SOMA");
				itemAgrupado.setIdTransacaoItem(1);

				// From here on the grouped list holds only the merged item.
				itensTransacoesAgrupados.clear();
				itensTransacoesAgrupados.add(itemAgrupado);

				// Verificar se há campo entrada
				if (acordo.getValorEntrada() != null && acordo.getValorEntrada() > 0) {
					// A positive down payment becomes an installment flagged as entrada and due on
					// dataEntrada. It is split against the full total, which is then reduced by
					// the entry amount. For example, 20.00 of 92.75 leaves 72.75 for the other
					// installments.
					AcordoFinanceiroItem afi = new AcordoFinanceiroItem();
					afi.setValor(acordo.getValorEntrada());
					afi.setValorInicial(acordo.getValorEntrada());
					afi.setDataVencimento(acordo.getDataEntrada());
					afi.setEntrada(true);

					Transacao transacaoEntrada = getTransacaoItensAcordo(acordo, afi, valorTotalAcordo, itensTransacoesAgrupados);

					afi.setTransacao(transacaoEntrada);
					itemEntrada = afi;

					valorTotalAcordo = FinanceiroUtil.subtrai(valorTotalAcordo, acordo.getValorEntrada(), 2);

					ArrayList<AcordoFinanceiroItem> al = new ArrayList<AcordoFinanceiroItem>();
					al.add(itemEntrada);
					// Deducts the entry's share from the merged item, so the installments below
					// are split from what remains.
					ajustaValorItens(al, itensTransacoesAgrupados);
				}
				// Each installment is split against the remaining total. When the entry covers the
				// whole amount the remaining total is exactly zero, and the installments get no
				// transaction.
				for (AcordoFinanceiroItem afi : acordoItens) {
					if (valorTotalAcordo == 0D) {
						continue;
					}
					Transacao t = getTransacaoItensAcordo(acordo, afi, valorTotalAcordo, itensTransacoesAgrupados);
					afi.setTransacao(t);
				}
				// Deducts the installments' shares from the merged item. It is skipped when
				// nothing remained, because the installments then have no transaction to read.
				if (valorTotalAcordo != 0D) {
					ajustaValorItens(acordoItens, itensTransacoesAgrupados);
				}

				// The entry is placed first, so it becomes the first new transaction.
				if (itemEntrada != null) {
					acordoItens.add(0, itemEntrada);
				}

				// Only installments that received a transaction produce a new transaction.
				for (AcordoFinanceiroItem acordoItem : acordoItens) {
					if (acordoItem.getTransacao() != null) {
						transacoesAcordo.add(acordoItem.getTransacao());
					}
				}

				// When no count was given, the count includes the entry.
				if (acordo.getNumeroParcelas() == null) {
					acordo.setNumeroParcelas(acordoItens.size());
				}

				acordo.setIdPlanoConta(planoConta.getIdPlanoConta());
				// Inserted only after the installments are computed; the id was already assigned
				// above.
				trx.insert(acordo, usuario);

				Transacao transacaoReferencia = null;

				// These casts require the cached managers to be these implementation classes,
				// otherwise a ClassCastException aborts and rolls back the agreement.
				TransacaoManagerImpl manager = (TransacaoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

				// Gerando baixas
				TransacaoBaixaManagerImpl tbm = (TransacaoBaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(TransacaoBaixaManager.class);

				// The proportions below are taken from these totals of the originals' values
				// before the loop changes them. They use plain Double addition, so a null
				// valorAPagar or valorEncargos throws a NullPointerException.
				Double valorTotal = 0D;
				Double encargoTotal = 0D;

				for (Transacao t : transacoes) {
					valorTotal += t.getValorAPagar();
					encargoTotal += t.getValorEncargos();
				}

				int count = 0;
				Double totalDescontosAplicados = 0D;
				Double totalEncargosAplicados = 0D;

				BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

				for (Transacao transacao : transacoes) {
					count++;
					Double valorDescontoBaixa = 0D;
					// Distribuimos os descontos
					if (totalDescontos > 0D) {
						// The discount share is proportional to valorAPagar. For example, 30.00 of
						// 120.00 is 25.000000%, and 25% of 5.00 is 1.25.
						Double percentualDescontoBaixa = FinanceiroUtil.divide(FinanceiroUtil.multiplica(transacao.getValorAPagar(), 100D, 6), valorTotal, 6);
						valorDescontoBaixa = FinanceiroUtil.multiplica(totalDescontos, percentualDescontoBaixa / 100D, 2);
						totalDescontosAplicados += valorDescontoBaixa;
					}
					Double valorEncargoBaixa = 0D;
					// Distribuimos os encargos
					if (totalEncargos > 0D && encargoTotal > 0D) {
						// The percentage is this transaction's own encargos over the sum of the
						// original transactions' encargos, applied to the agreement total.
						// Example: 4.00 of 16.00 is 25.000000%, so 25% of 17.75 gives 4.44.
						Double percentualEncargoBaixa = FinanceiroUtil.divide(FinanceiroUtil.multiplica(transacao.getValorEncargos(), 100D, 6), encargoTotal, 6);
						valorEncargoBaixa = FinanceiroUtil.multiplica(totalEncargos, percentualEncargoBaixa / 100D, 2);
						totalEncargosAplicados += valorEncargoBaixa;
					}

					// One link row per original transaction ties it to the agreement and later
					// records its baixa.
					TransacaoAcordoFinanceiroDespesa tac = new TransacaoAcordoFinanceiroDespesa();
					tac.setIdTransacaoAcordoFinanceiroDespesa(getGen(tac, trx));
					tac.setIdTransacao(transacao.getIdTransacao());
					tac.setIdAcordoFinanceiroDespesa(acordo.getIdAcordoFinanceiroDespesa());
					tac.setDadosBasicos(usuario, true);

					// Marks the original as replaced by this agreement; excluirAcordo finds it by
					// this field.
					transacao.setIdAcordoFinanceiroDespesaCancelamento(acordo.getIdAcordoFinanceiroDespesa());
					transacao.setDadosBasicos(usuario, false);
					trx.update(transacao, usuario);

					// Recalculates the transaction at its own due date with empty charge and
					// discount lists, and the result replaces the local reference.
					transacao = manager.calculaEncargosEDescontos(transacao, new ArrayList<TransacaoEncargo>(), new ArrayList<TransacaoDesconto>(), null, transacao.getDataVencimento(), usuario);

					// The amount owed starts from valorAPagar and is then adjusted by this
					// transaction's shares.
					transacao.setValorDevedor(transacao.getValorAPagar());
					transacao.setValorEncargos(valorEncargoBaixa);
					transacao.setValorDescontos(valorDescontoBaixa);

					// The last transaction absorbs the rounding remainders. For example, three
					// equal shares of 10.00 apply 3.33 each, so the last one receives 3.34. When
					// the originals had no encargos, no share was applied and the whole
					// totalEncargos lands here.
					if (count == transacoes.size()) {
						// Ajustamos os encargos e descontos, caso tenha alguma diferença
						Double encargosDiff = FinanceiroUtil.subtrai(totalEncargos, totalEncargosAplicados, 2);
						transacao.setValorEncargos(FinanceiroUtil.soma(encargosDiff, transacao.getValorEncargos(), 2));

						Double descontosDiff = FinanceiroUtil.subtrai(totalDescontos, totalDescontosAplicados, 2);
						transacao.setValorDescontos(FinanceiroUtil.soma(descontosDiff, transacao.getValorDescontos(), 2));
					}
					// valorDevedor = valorAPagar + encargo share − discount share.
					transacao.setValorDevedor(FinanceiroUtil.soma(transacao.getValorDevedor(), transacao.getValorEncargos(), 2));
					transacao.setValorDevedor(FinanceiroUtil.subtrai(transacao.getValorDevedor(), transacao.getValorDescontos(), 2));

					ArrayList<Transacao> transBaixa = new ArrayList<Transacao>();
					transBaixa.add(transacao);

					// Settles the original transaction with an ACORDO baixa dated on the agreement
					// day, against the configured plan of account.
					ArrayList<TransacaoBaixa> baixas = tbm.registrarBaixaTransacao(transBaixa, acordo.getDataAcordo(), TransacaoBaixa.ACORDO, config.getIdPlanoContaBaixaAcordoDespesa(), "Acordo financeiro", trx, usuario);

					// Only the first returned baixa id is recorded. With an empty list the id
					// stays null, which excluirAcordo handles through its lookup by transaction
					// id.
					if (!baixas.isEmpty()) {
						tac.setIdTransacaoBaixa(baixas.get(0).getIdTransacaoBaixa());
					}

					// The link row is inserted after the baixa so that it can carry the baixa id.
					trx.insert(tac, usuario);

					// Cancelamos os boletos abertos da transação
					ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trx, usuario);
					bm.cancelarBoletos(boletos, trx, usuario);

					// The first original processed becomes the reference for the responsible party
					// and the reference fields of the new transactions.
					if (transacaoReferencia == null) {
						transacaoReferencia = transacao;
					}
				}

				// The payer of the new transactions is the first original's payer profile.
				Perfil pagador = transacoes.get(0).getPerfilPagador();

				// Gerando novas transações a partir dos itens do acordo
				int parcelas = itensTransacoesAgrupados.size();

				if (parcelas == 0) {
					throw new GenericException("Nenhum item de transação agrupado pelas parcelas. Veja se todos não estão com 'id_convenio' setados.");
				}

				ArrayList<Encargo> encargos = new ArrayList<Encargo>();

				// Active default charges of the organization are attached to the new transactions.
				// This lookup runs without trx.
				Encargo encargoPadrao = new Encargo();
				encargoPadrao.setId_org(usuario.getId_org());
				encargoPadrao.setEncargoPadrao(1);
				encargoPadrao.setStatus("ATIVO");

				encargos = findByOthersFields(encargoPadrao, usuario);

				PagadorItensTransacao4 resp = null;

				// When the reference transaction has a responsible party, that party is passed as
				// a separate payer. The reference id and type come from the same transaction.
				PagadorDefault pagadorDef = new PagadorDefault();
				pagadorDef.populaPagador(pagador);

				if (transacaoReferencia != null) {
					if (transacaoReferencia.getIdResponsavel() != null) {
						resp = new PagadorItensTransacao4();
						resp.setIdPagador(transacaoReferencia.getIdResponsavel());
					}
					pagadorDef.setIdReferencia(transacaoReferencia.getIdReferencia());
					pagadorDef.setTipoReferencia(transacaoReferencia.getTipoReferencia());
				}

				// Prepara o motivo: se a transacao original tiver apenas um item, usamos sua descrição, senão o motivo da transação ou 'Diversos'
				String query = "select " +
						"		if(count(distinct ti.id_transacao_item) = 1, " +
						" 		ti.descricao, " +
						" 		if(t.motivo is not null and t.motivo <> '', t.motivo, 'Diversos')" +
						" ) motivo " +
						" from " +
						" 		tb_transacao_item ti " +
						" 		inner join tb_transacao t on t.id_transacao = ti.id_transacao " +
						" where " +
						" 		ti.id_convenio is null " +
						" 		and t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") " +
						" group by " +
						" 		t.id_transacao limit 1 ";
				// Because of "group by ... limit 1", only the first transaction row the database
				// returns sets the motive. A transaction with exactly one non-convenio item gives
				// that item's description.
				ResultSet rs = trx.executeQuery(query);

				// This plain text is used when the query returns no row.
				String motivoTransacaoAcordo = "Acordo Financeiro";
				if (rs.next()) {
					motivoTransacaoAcordo = "Acordo Financeiro: " + rs.getString("motivo");
				}
				rs.close();

				// Builds the new transactions from the installment transactions, dated on the
				// agreement day and typed ACORDO. The motive falls back to plain text when empty.
				transacoesAcordo = manager.criarTransacoes4(pagadorDef,
						resp,
						transacoesAcordo,
						encargos,
						new ArrayList<Desconto>(0),
						new ArrayList<IConvenioTransacao>(0),
						acordo.getDataAcordo(),
						false,
						false,
						Validate.isNullOrEmpty(motivoTransacaoAcordo) ? "Acordo Financeiro" : motivoTransacaoAcordo,
						Transacao.ACORDO, usuario, trx);

				// Each new transaction inherits the SCPC/Serasa flag and is excluded from billing.
				// Each item gets cost centers computed from the originals, and its id is cleared
				// so it is saved as a new row.
				for (Transacao ta : transacoesAcordo) {
					if (isSpc) {
						ta.setIsSCPCSerasa(1);
						ta.setDataSpcSerasa(dataReferenciaSCPCSerasa);
					}
					for (TransacaoItem item : ta.getItens()) {
						item.setCentrosCusto(findCentrosCustoItemAcordo(item, transacoes));
						item.setIdTransacaoItem(null);
					}
					ta.setNaoCompoeFaturamento(1);
				}

				// After the cost centers are computed, each transaction is linked to the agreement
				// so excluirAcordo can find it, and is saved as DESPESA. Transactions whose
				// valorOriginal is null or not above zero are not saved.
				transacoesAcordo = manager.calculaCentrosCustoTransacao4(transacoesAcordo);
				for (Transacao transacao : transacoesAcordo) {
					System.out.println("transacao.getValor() " + transacao.getValor());
					
					transacao.setIdAcordoFinanceiroDespesa(acordo.getIdAcordoFinanceiroDespesa());
					transacao.setOperacao(Transacao.DESPESA);
					if (transacao.getValorOriginal() != null && transacao.getValorOriginal() > 0) {
						transacao = manager.salvarTransacao3(transacao, encargos, new ArrayList<>(), usuario, trx);
					}
					System.out.println("transacao.getValor() depois - " + transacao.getValor());
				}
				
				// The agreement, baixas, link rows, boleto cancellations and new transactions are
				// committed together, and the returned agreement carries the generated id.
				trx.commitTransaction();

				return acordo;
			} catch (SQLException e1) {
				e1.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				throw new GenericException(e1);
			} catch (Exception e1) {
				e1.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				throw new GenericException(e1);
			}
		} finally {
			try {
				// Closes the connection on every path, and a close failure replaces any earlier
				// exception.
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Builds an unsaved transaction for one installment. Each non-DESCONTO item is scaled by the
	 * installment's share of the total, rounded to four places. For example, 30.92 of 92.75 is
	 * 33.3369%, and the 92.75 item becomes 30.92. DESCONTO items keep their full value. The
	 * transaction value is then set to the installment value.
	 */
	public Transacao getTransacaoItensAcordo(AcordoFinanceiroDespesa acordo, AcordoFinanceiroItem afi, double valorTotalAcordo, ArrayList<TransacaoItem> itens) throws GenericException, RemoteException {
		Transacao transacao = new Transacao();
		transacao.setDataVencimento(afi.getDataVencimento());

		// The share is computed as installment × 100 and then divided by the total, so a zero
		// total divides by zero.
		double percentual = FinanceiroUtil.multiplica(afi.getValor(), 100D, 2);

		percentual = FinanceiroUtil.divide(percentual, valorTotalAcordo, 4);
		double valorTransacao = 0D;

		System.out.println("percentual " + percentual);

		for (TransacaoItem ti : itens) {
			System.out.println("ti.getDescricao() " + ti.getDescricao());
			// Values below are written only to tiAcordado; the value of ti is only read.
			TransacaoItem tiAcordado = ti.cloneTransacaoItem();

			if (TransacaoItem.DESCONTO.equals(ti.getTipo())) {
				if ("SOMA".equals(ti.getOperacao())) {
					valorTransacao = FinanceiroUtil.soma(valorTransacao, tiAcordado.getValor(), 2);
				} else {
					valorTransacao = FinanceiroUtil.subtrai(valorTransacao, tiAcordado.getValor(), 2);
				}
			} else {
				// Convenio items are retargeted to the agreement as ACORDO_FINANCEIRO items with
				// no convenio.
				if (Transacao.CONVENIO.equals(tiAcordado.getTipo())) {
					tiAcordado.setIdReferencia(acordo.getIdAcordoFinanceiroDespesa());
					tiAcordado.setTipo(Transacao.ACORDO_FINANCEIRO);
					tiAcordado.setIdConvenio(null);
				}

				System.out.println("ti.getValor() " + ti.getValor());

				double valorItem = FinanceiroUtil.multiplica(ti.getValor(), percentual, 2);
				valorItem = FinanceiroUtil.divide(valorItem, 100D, 2);

				System.out.println("valorItem " + valorItem);

				tiAcordado.setValor(valorItem);

				System.out.println("tiAcordado.getValor() " + tiAcordado.getValor());

				if ("SOMA".equals(ti.getOperacao())) {
					valorTransacao = FinanceiroUtil.soma(valorTransacao, valorItem, 2);
				} else {
					valorTransacao = FinanceiroUtil.subtrai(valorTransacao, valorItem, 2);
				}

				System.out.println("valorTransacao " + valorTransacao);
				System.out.println("\n");
			}
			transacao.getItens().add(tiAcordado);
		}

		// Eventualmente podemos perder frações de números.. por isso pegamos o primeiro item somado e ajustamos nele...
		if (valorTransacao != afi.getValor().doubleValue()) {
			System.out.println("afi.getValor().doubleValue()" + afi.getValor().doubleValue());
			System.out.println("valorTransacao " + valorTransacao);

			TransacaoItem ultimo = null;
			// The adjustment target is the first item with a positive value and operation SOMA. If
			// none exists, the installment cannot be balanced and the method throws.
			for (TransacaoItem t : transacao.getItens()) {
				if (t.getValor() > 0 && t.getOperacao().equals("SOMA")) {
					ultimo = t;
					break;
				}
			}

			if (ultimo == null) {
				throw new GenericException("Nenhum item de Soma encontrado.");
			}

			System.out.println("ultimo.getdescricao() " + ultimo.getDescricao());
			System.out.println("ultimo.getValor()" + ultimo.getValor());

			// Diferenca entre a soma dos itens e o valor da parcela
			Double diferenca = FinanceiroUtil.subtrai(valorTransacao, afi.getValor(), 2);
			System.out.println("diferenca " + diferenca);

			if (ultimo.getOperacao().equals("SOMA") && ultimo.valor() > 0) {
				ultimo.setValor(FinanceiroUtil.subtrai(ultimo.getValor(), diferenca, 2));
			} else if (ultimo.getOperacao().equals("SOMA") && ultimo.valor() < 0) {
				ultimo.setValor(FinanceiroUtil.soma(ultimo.getValor(), diferenca, 2));
			} else if (ultimo.getOperacao().equals("SUBTRAI") && ultimo.valor() < 0) {
				ultimo.setValor(FinanceiroUtil.soma(ultimo.getValor(), diferenca, 2));
			} else if (ultimo.getOperacao().equals("SUBTRAI") && ultimo.valor() > 0) {
				ultimo.setValor(FinanceiroUtil.subtrai(ultimo.getValor(), diferenca, 2));
			}
			System.out.println("ultimo.getValor()" + ultimo.getValor());
		}

		transacao.setValor(afi.getValor().doubleValue());
		return transacao;
	}

	/**
	 * Subtracts, from each grouped item, the values of every installment item with the same
	 * idTransacaoItem, leaving the amount not yet allocated. For example, a merged item of 92.75
	 * minus an entry item of 20.00 leaves 72.75. Every installment passed in must have a
	 * transaction, and every grouped item must have an id.
	 */
	protected void ajustaValorItens(ArrayList<AcordoFinanceiroItem> parcelas, ArrayList<TransacaoItem> itens) throws GenericException, RemoteException {
		for (TransacaoItem ti : itens) {
			System.out.println("1. ajustaValorItens() - " + ti.descricao() + " - " + ti.valor());
			for (AcordoFinanceiroItem afi : parcelas) {
				Transacao transacao = afi.getTransacao();
				for (TransacaoItem item : transacao.getItens()) {
					System.out.println("2. ajustaValorItens() - " + item.descricao() + " - " + item.valor());
					if (ti.getIdTransacaoItem().equals(item.getIdTransacaoItem())) {
						ti.setValor(FinanceiroUtil.subtrai(ti.getValor(), item.getValor(), 2));
					}
				}
				System.out.println("2. ajustaValorItens() - " + ti.descricao() + " - " + ti.valor() + "\n");
			}
		}
	}

	/**
	 * Groups the non-convenio items of the given transactions by plan of account, with summed and
	 * rounded values and distinct descriptions joined together, ordered by value ascending.
	 * Columns outside the grouping, such as id_referencia, tipo and id_transacao_item, are not
	 * aggregated.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<TransacaoItem> findTransacaoItensAgrupadoPorReferenciaTipo(List<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		if (transacoes == null || transacoes.isEmpty()) {
			throw new GenericException("Nenhuma transação informada.");
		}

		// Builds the IN list from each transaction's idTransacao property.
		String ids = StringUtil.commafyIds(transacoes, "idTransacao");
		String where = " ti.id_transacao IN (" + ids + ") and ti.id_convenio is null ";

		String query = "select " +

				"			round(sum(ti.valor), 2) AS valor, " +
				"			ti.id_referencia, " +
				"			ti.id_plano_conta, " +
				"			ti.tipo, " +
				"			trim(rpad(group_concat(distinct ti.descricao),250,' ')) as descricao, " +
				"			ti.id_transacao_item, " +
				"			ti.id_convenio, " +
				"			p.operacao," +
				"			if(ti.id_convenio is null, 0, 1) as is_convenio," +
				"			c.perde_apos_vencimento as _perdeAposVencimento " +
				" 		from " +
				"			tb_transacao_item ti " +
				" 			inner join tb_transacao t on t.id_transacao = ti.id_transacao" +
				"			inner join tb_plano_conta p on (p.id_plano_conta = ti.id_plano_conta) " +
				"			left join tb_convenio c on c.id_convenio = ti.id_convenio " +
				" 		where " +
				"			" + where +
				
				" 		and ti.id_convenio is null " +
				"		GROUP BY " +
				"			ti.id_plano_conta, is_convenio " +
				"		ORDER BY " +
				"			1 ASC";

		return (ArrayList<TransacaoItem>) QueryFactory.getInstance().newInstance(TransacaoItem.class).select(query);
	}

	/**
	 * Returns cost-center rows that carry only a percentage: each center's summed value over the
	 * total of the matching non-convenio items, rounded to two places. For example, 30.00 of
	 * 120.00 gives 25.00. Id and value columns come back null.
	 */
	protected ArrayList<ICentroCusto> findCentrosCustoItemAcordo(TransacaoItem item, ArrayList<Transacao> transacoes) throws GenericException, RemoteException {
		String idsTransacoes = StringUtil.commafyIds(transacoes, "idTransacao");
		String where = " ti.id_transacao in (" + idsTransacoes + ") ";

		// The narrower filters on reference, type and plan of account apply only when the item has
		// a convenio id. The type is escaped the same way as the status filter in findAcordos.
		if (item.getIdConvenio() != null) {
			if (item.getIdReferencia() != null) {
				where += " and ti.id_referencia = " + item.getIdReferencia() + " ";
			}
			if (item.getTipo() != null && !item.getTipo().isEmpty()) {
				where += " and ti.tipo = '" + item.getTipo().replace("\\", "\\\\").replace("'", "''") + "' ";
			}
			if (item.getIdPlanoConta() != null) {
				where += " and ti.id_plano_conta = " + item.getIdPlanoConta() + " ";
			}
		}

		// The derived table t holds a single total row, so every cost-center group is divided by
		// the same total.
		String query = " select " +
				"	null id_transacao_centro_custo, " +
				"	tcc.id_centro_custo, " +
				"	null id_transacao_item, " +
				"	round((round(sum(tcc.valor),2)*100/t.valor_total),2) percentual, " +
				"	null valor, " +
				"	tcc.status, " +
				"	tcc.id_usuario_criacao, " +
				"	tcc.id_usuario_alteracao, " +
				"	tcc.data_alteracao, " +
				"	tcc.data_criacao, " +
				"	tcc.id_org " +
				"from " +
				"tb_transacao_centro_custo tcc, tb_transacao_item ti, " +
				"(select round(sum(ti.valor),2) valor_total from tb_transacao_item ti where " + where + "and ti.id_convenio is null) t  " +
				"where tcc.id_transacao_item = ti.id_transacao_item and " + where + "and ti.id_convenio is null " +
				"group by tcc.id_centro_custo";

		return QueryFactory.getInstance().newInstance(TransacaoCentroCusto.class).select(query);
	}

	@Override
	public AcordoFinanceiroDespesa initAcordoFinanceiro(ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		if (transacoes == null || transacoes.isEmpty()) {
			throw new GenericException("Nenhuma transação informada ao método AcordoFinanceiroManager.initAcordoFinanceiro(...)");
		}

		if (usuario == null) {
			throw new GenericException("O usuário para o cadastrar acordo financeiro é obrigatório.");
		}

		Double valorTotalOriginal = new Double(0);
		Double valorTotalPagar = new Double(0);
		Double valorConvenio = new Double(0);
		Double valorEncargos = new Double(0);
		Double valorDescontos = new Double(0);
		Double valorFinalAcordo = new Double(0);
		Double valorFinalCalculado = new Double(0);

		TransacaoManager manager = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

		// Replaces the list with the one returned after loading charges and discounts, and the
		// totals below come from it.
		transacoes = manager.carregaEncargosEDescontos(transacoes, usuario);

		for (Transacao transacao : transacoes) {
			valorTotalOriginal = FinanceiroUtil.soma(valorTotalOriginal, transacao.getValorOriginal(), 2);

			valorTotalPagar = FinanceiroUtil.soma(valorTotalPagar, transacao.getValorAPagar(), 2);

			// Recalculates as of today with null lists. A null result contributes to the original
			// and payable totals but not to charges or discounts.
			transacao = manager.calculaEncargosEDescontos(transacao, null, null, null, DateUtil.getSQLDate(), usuario);
			if (transacao != null) {
				if (transacao.getValorEncargos() != null) {
					valorEncargos = FinanceiroUtil.soma(valorEncargos, transacao.getValorEncargos(), 2);
				}
				if (transacao.getValorDescontos() != null) {
					valorDescontos = FinanceiroUtil.soma(valorDescontos, transacao.getValorDescontos(), 2);
				}
			}
		}

		// Final value = original total + convenio − discounts + charges, each step rounded to two
		// places.
		valorFinalAcordo = valorTotalOriginal;
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorConvenio, 2);
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorDescontos, 2);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorEncargos, 2);

		// A negative final value is rejected before anything is built.
		if (valorFinalAcordo < 0) {
			throw new GenericException("O valor do acordo financeiro não pode ser menor que zero.");
		}

		System.out.println("valorFinalAcordo: " + valorFinalAcordo);
		System.out.println("valorEncargos: " + valorEncargos);
		System.out.println("valorDescontos: " + valorDescontos);
		System.out.println("valorConvenio: " + valorConvenio);

		// The calculated value starts equal to the final value. The adjustments entered later are
		// applied to it by the caller's flow, not here.
		valorFinalCalculado = valorFinalAcordo;
		AcordoFinanceiroDespesa acordo = new AcordoFinanceiroDespesa();
		acordo.setDataAcordo(DateUtil.getSQLDate());
		acordo.setTotalValorOriginal(valorTotalOriginal);
		acordo.setTotalValorPagar(valorTotalPagar);
		acordo.setValorConvenios(valorConvenio);
		acordo.setEncargosCalculados(valorEncargos);
		acordo.setDescontosCalculados(valorDescontos);
		acordo.setTotalValorPagarCalculado(valorFinalCalculado);
		acordo.setAcrescimoDesconto(0D);
		acordo.setAcrescimoEncargos(0D);
		acordo.setValorEntrada(0D);
		acordo.setAcrescimoJurosMensal(0D);
		acordo.setValorTotalAcrescimoJurosMensal(0D);
		acordo.setNumeroParcelas(0);
		acordo.setValorFinalAcordo(valorFinalAcordo);
		acordo.setStatus(AcordoFinanceiroDespesa.ATIVO);

		return acordo;
	}

}
