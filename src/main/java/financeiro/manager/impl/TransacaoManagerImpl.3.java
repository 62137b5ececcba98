package financeiro.manager.impl;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.ChequeManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	/**
	 * Receives payments for a list of transactions, applies any surplus as a credit, and manages the
	 * transaction's commit, rollback and connection closing.
	 */
	@Override
	public void receberTransacao(ArrayList<Transacao> transacoes, AgenciaConta conta, Timestamp dataDeposito, Timestamp dataRecebimento, Timestamp dataLiquidacao, String observacao, Integer idTipoRecebimento,
			Double valorRecebido, Double descontoNoRecebimento, Cheque cheque, RecebimentoCartao cartao, boolean isBoleto, Integer idBoleto, Usuario usuario, String tratamentoSobra, Transaction trx) throws RemoteException, GenericException {

		// A transaction created here belongs to this method, and only then is it committed and
		// closed. A transaction supplied by the caller is left uncommitted, but it is still rolled
		// back on failure.
		boolean closeConnection = false;

		if (trx == null) {
			trx             = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			String      transacaoSobra = "";

			trx.startTransaction();
			
			if (cheque != null && cheque.getIdCheque() != null) {
				ChequeManager cm = new ChequeManagerImpl();
				cm.pagarComCheque(cheque, usuario, trx);
			}

			// Guarda a primeira transação antes da ordenação
			Transacao transacaoInicial = transacoes.get(0);
			Double    sobra            = 0.0;

			// Ordena o array para que seja possivel fazer o pagamento coorretamente com as datas.
			Collections.sort(transacoes, new Comparator<Transacao>() {
				@Override
				public int compare(Transacao o1, Transacao o2) {
					Date data1 = o1.getDataVencimento();
					Date data2 = o2.getDataVencimento();

					return data1.compareTo(data2);
				}
			});


			// A cheque without an id is new and is inserted with a generated id. A cheque with an
			// id was already paid above.
			if (cheque != null && cheque.getIdCheque() == null) {
				cheque.setDadosBasicos(usuario, true);
				cheque.setIdCheque(getGen(cheque, trx));

				trx.insert(cheque, usuario);
			}

			boolean isBoletoAgrupado = false;

			// The counter is advanced at the top, so inside the body count is the index of the
			// next transaction: hasDescontos looks ahead at it, and count == size marks the last
			// one.
			for (int count = 0; count < transacoes.size();) {
				Transacao itemTransacao = transacoes.get(count);

				count++;

				boolean hasDescontos = false;

				if (count < transacoes.size()) {
					hasDescontos = Validate.isNotEmpty(transacoes.get(count).getDescontos());
				}

				isBoletoAgrupado = isBoleto && count != transacoes.size() && transacoes.size() > 1;

				boolean isUltimaParcela = count == transacoes.size();
				Double  sobraA          = receberTransacao(itemTransacao, conta, dataDeposito, dataRecebimento, dataLiquidacao, observacao, idTipoRecebimento, valorRecebido, descontoNoRecebimento, cheque, cartao, isBoleto, idBoleto, isBoletoAgrupado, isUltimaParcela, usuario, trx);

				if (isBoletoAgrupado) {
					valorRecebido = sobraA;
				}

				boolean isSobra = true;

				// For a grouped boleto only the last transaction's remainder counts as surplus.
				// The earlier ones just pass their remainder on.
				if (isBoletoAgrupado) {
					if (count == transacoes.size()) {
						isSobra = true;
					} else {
						isSobra = false;
					}
				}

				if (sobraA > 0 && isSobra) {
					sobra          = sobraA;
					// Builds entries like ", 3 de DD/MM/YYYY". The leading comma is stripped when
					// the credit description is written.
					transacaoSobra = transacaoSobra + ", " + ((itemTransacao.getNumeroParcela() != null) ? itemTransacao.getNumeroParcela() : "") + " de " + DateUtil.getDataDDMMYYYY(itemTransacao.getDataVencimento());
				}

				// The value returned for one transaction becomes the amount offered to the next.
				// If the first call returns 50, the second is received with 50.
				valorRecebido = sobraA;

				// The loop stops early only when nothing is left and the next transaction has no
				// discounts. A next transaction with discounts is still processed with zero.
				if (sobraA.doubleValue() == 0.0 && !hasDescontos) {
					break;
				}
				
			}

			// Carrega a configuração do financeiro e a organização da primeira transação.
			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			// Uses the org of the earliest-due transaction, falling back to the user's org. The
			// Org lookup below has no such fallback.
			cf.setId_org((transacoes.get(0).getId_org() != null) ? transacoes.get(0).getId_org() : usuario.getId_org());
			cf = (ConfiguracaoFinanceiro) findByCache(cf, usuario);

			Org o = new Org();
			o.setId_org(transacoes.get(0).getId_org());
			o = (Org) findByOnlyPrimaryKey(o, usuario);

			// When tratamentoSobra is null, any surplus is left unapplied.
			if (sobra > 0 && tratamentoSobra != null) {

				if (transacoes.get(0).getOperacao().equals(Transacao.DESPESA)) {
					throw new GenericException("Não foi possível abater/gerar o Crédito!\nNão é permitido pagamentos com valor à maior para transações com operação de DESPESA(-)");
				}

				// Selects later open transactions with the same payer, org and responsible,
				// excluding the ones just received, in due-date order.
				StringBuilder query = new StringBuilder();
				query.append("select * from tb_transacao t ");
				query.append("where t.id_pagador = ").append(transacaoInicial.getIdPagador());
				query.append(" and t.id_org = ").append(transacaoInicial.getId_org());
				query.append(" and t.status = 'ATIVO' ");
				query.append(" and t.situacao <> 'PAGO' ");
				query.append(" and t.origem <> 'REEMBOLSO_CONVENIO' ");
				query.append(" and t.data_vencimento > '").append(Util.dateFormat.format(transacaoInicial.getDataVencimento())).append("' ");
				// A null responsible becomes the SQL literal null, so the match falls back to the
				// payer on both sides.
				query.append(" and coalesce(t.id_responsavel, t.id_pagador) = coalesce(" + String.valueOf(transacaoInicial.getIdResponsavel()) + ", " + transacaoInicial.getIdPagador() + ") ");
				query.append(" and t.id_transacao not in (");

				int cont = 0;

				for (Transacao transacao : transacoes) {
					if (cont == 0) {
						query.append("'" + transacao.getIdTransacao().toString() + "'");
					} else {
						query.append(", '" + transacao.getIdTransacao().toString() + "'");
					}

					cont++;
				}

				query.append(")");
				query.append(" order by t.data_vencimento ");

				// Clearing empties the caller's list before the local reference is pointed at the
				// query result, so the caller is left holding an empty list.
				transacoes.clear();
				transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString());

				// ABATER spends the surplus on those transactions in order, recalculating charges
				// without discounts at the receipt date, until nothing is left.
				if (tratamentoSobra.equals("ABATER")) {

					for (Transacao transacao : transacoes) {
						TransacaoEncargo encargo = new TransacaoEncargo();
						encargo.setIdTransacao(transacao.getIdTransacao());
						ArrayList<TransacaoEncargo> encargos = findByOthersFields(encargo, null);

						transacao = calculaEncargosEDescontos(transacao, encargos, new ArrayList<TransacaoDesconto>(0), null, new Date(dataRecebimento.getTime()), usuario);
						sobra     = receberTransacao(transacao, conta, dataDeposito, dataRecebimento, dataLiquidacao, observacao, idTipoRecebimento, sobra, null, cheque, cartao, isBoleto, idBoleto, false, true, usuario, trx);

						if (sobra <= 0) {
							break;
						}

					}
				}

				// Whatever remains becomes a CREDITO_A_REEMBOLSAR transaction, which needs a
				// credit plan of accounts in the financial configuration.
				if (sobra > 0) {
					if (cf != null && cf.getIdPlanoContaCredito() != null) {

						PlanoConta pc = new PlanoConta();
						pc.setIdPlanoConta(cf.getIdPlanoContaCredito());
						pc = (PlanoConta) findByPrimaryKey(pc, usuario);

						query = new StringBuilder();
						query.append("select tcc.* from tb_centro_custo cc ");
						query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
						query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
						query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");
						query.append(" join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta ");
						query.append(" where ");
						query.append(" t.id_transacao = " + transacaoInicial.getIdTransacao() + " ");
						query.append(" and ti.id_convenio is not null ");
						query.append(" and pc.op = t.operacao limit 1 ");

						// Copies at most one cost-center split from the initial transaction's
						// convenio item. The id is cleared so it is inserted anew, at 100%.
						ArrayList<TransacaoCentroCusto> al = searchByQuery(query.toString(), trx, TransacaoCentroCusto.class, usuario);

						for (TransacaoCentroCusto transacaoCentroCusto : al) {
							transacaoCentroCusto.setIdTransacaoCentroCusto(null);
							transacaoCentroCusto.setPercentual(100.0);
						}

						// Cria a parcela de crédito.
						Transacao t = new Transacao();
						Perfil    pagador = new Perfil();
						pagador.setIdPerfil(transacaoInicial.getIdPagador());

						if ("DATA_RECEBIMENTO".equals(cf.getCriarParcelaCreditoPor())) {
							t.setDataVencimento(new Date(dataRecebimento.getTime()));
						} else {
							t.setDataVencimento(transacaoInicial.getDataVencimento());
						}

						t.setIdResponsavel(transacaoInicial.getIdResponsavel());
						t.setId_org(transacaoInicial.getId_org());

						TransacaoItem ti = new TransacaoItem();
						ti.setIdPlanoConta(pc.getIdPlanoConta());
						ti.setOperacao(pc.getOperacao());
						ti.setDescricao("Credito pagto acima do valor da(s) parcela(s) " + transacaoSobra.replaceFirst(",", ""));
						ti.setTipo(Transacao.CREDITO);
						ti.setAplicaConvenio(0);
						ti.setValor(sobra);
						ti.setIdReferencia(transacaoInicial.getIdTransacao());
						ti.getCentrosCusto().addAll(al);

						t.getItens().add(ti);

						ArrayList<Transacao> parcelas = new ArrayList<Transacao>(0);

						parcelas.add(t);
						parcelas = calculaRateioPercentualCentroCusto(parcelas, true);

						// The clone carries the credit's org while keeping the same user id.
						Usuario user = (Usuario) usuario.clone();
						user.setId_org(parcelas.get(0).getId_org());
						user.setIdUsuario(usuario.getIdUsuario());

						ArrayList transacoesCreditos = gerarTransacoes4(pagador, parcelas, new ArrayList<Encargo>(0), new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), null, false, false, Transacao.CREDITO_A_REEMBOLSAR,
								Transacao.CREDITO, user, trx);

						if (transacoesCreditos.size() > 0) {
							for (Object object : transacoesCreditos) {
								Transacao x = (Transacao) object;
								x.setId_org(transacaoInicial.getId_org());

								trx.update(x, usuario);
							}

							// Here valorRecebido still holds the remainder from the last call of
							// the first loop, not the surplus left after abatement. The credit is
							// received under the cloned user.
							receberTransacao((Transacao) transacoesCreditos.get(0), conta, dataDeposito, dataRecebimento, dataLiquidacao, observacao, idTipoRecebimento, valorRecebido, descontoNoRecebimento, cheque, cartao, isBoleto, idBoleto, false, true, user, trx);
						}
					} else {
						throw new GenericException("Não foi possível abater/gerar o Crédito!\nNecessário inserir plano de contas para parcelas de crédito na configuração do financeiro da Organização " + o.getDescricao() + ".\nO boleto em questão pertence a esta Organização.");
					}
				}
			}

			if (closeConnection) {
				trx.commitTransaction();
			}
		} catch (Exception e) {
			// Every exception, including GenericException, is rolled back and wrapped again.
			e.printStackTrace();

			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();

				throw new GenericException(e);
			}
		}
	}


}
