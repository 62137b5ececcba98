package financeiro.manager.impl;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Transaction maintenance and installment creation. Every edit re-reads the transaction by primary
 * key and writes inside its own database transaction. On any exception that transaction is rolled
 * back, and the error is rethrown as GenericException. The connection is always closed.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	@Override
	public Transacao editarValorTransacao(Transacao transacao, Double valor, Usuario usuario) throws GenericException, RemoteException {
		// The value is read again from the database, so only the id of the argument matters.
		if (transacao != null && transacao.getIdTransacao() != null) {
			transacao = (Transacao) findByOnlyPrimaryKey(transacao, usuario);
			if (transacao != null) {
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario);
				// Only a single-item transaction can have its value edited, because the new value
				// replaces that item's value.
				if (itens.size() > 1) {
					throw new GenericException("Não é possivel editar o valor da transação pois ela possui mais de um item associado");
				}
				ti = itens.get(0);
				TransacaoEncargo te = new TransacaoEncargo();
				te.setIdTransacao(transacao.getIdTransacao());
				ArrayList encargos = findByOthersFields(te, usuario);
				TransacaoDesconto td = new TransacaoDesconto();
				td.setIdTransacao(transacao.getIdTransacao());
				ArrayList descontos = findByOthersFields(td, usuario);
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
				ArrayList<TransacaoCentroCusto> centrosCusto = findByOthersFields(tcc, usuario);
				// Cost centers, charges and discounts are loaded so that apportionment and totals
				// can be recalculated from the stored data.
				ti.getCentrosCusto().addAll(centrosCusto);
				ti.setValor(valor);
				itens.clear();
				itens.add(ti);
				transacao.setItens(itens);
				// The order matters. The item value is set first, then the cost-center
				// percentages, then the transaction totals, and the cost centers are derived last
				// from those totals.
				ti = calculaRateioPercentualCentroCusto(ti, false);
				transacao = calculaTransacao4(transacao, transacao.getItens(), encargos, descontos, transacao.isPossuiRateioPagador());
				transacao = calculaCentrosCustoTransacao4(transacao.toArray()).get(0);
				Transaction trx = DataModulo.newTransaction();
				try {
					trx.startTransaction();
					salvarTransacao3(transacao, null, null, usuario, trx);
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
				} finally {
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
			}
			// Null when the id was not found.
			return transacao;
		} else {
			throw new GenericException("Nenhum transação informada para a edição do valor");
		}
	}

	@Override
	public Transacao editarDescricaoTransacao(Transacao transacao, String descricao, Usuario usuario) throws GenericException, RemoteException {
		transacao = (Transacao) findByOnlyPrimaryKey(transacao, usuario);
		if (transacao != null) {
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(transacao.getIdTransacao());
			ArrayList itens = findByOthersFields(ti, usuario);
			if (itens.size() > 1) {
				throw new GenericException("Não é possível editar a descrição pois a transação selecionada \npossui mais de um item/Serviço associado");
			} else if (itens.size() == 0) {
				return transacao;
			}
			ti = (TransacaoItem) itens.get(0);
			ti.setDescricao(descricao);
			// Only the item row is updated. The transaction's description changes only in the
			// returned object.
			transacao.setDescricao(descricao);
			Transaction trx = DataModulo.newTransaction();
			try {
				trx.startTransaction();
				trx.update(ti, usuario);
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
			} finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		return transacao;
	}

	@Override
	public Transacao editarPlanoContaTransacao(Transacao transacao, PlanoConta pc, Usuario usuario) throws GenericException, RemoteException {
		if (transacao != null && transacao.getIdTransacao() != null) {
			transacao = (Transacao) findByOnlyPrimaryKey(transacao, usuario);
			if (transacao != null) {
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList itens = findByOthersFields(ti, usuario);
				if (itens.size() > 1) {
					throw new GenericException("Não é possível alterar o plano de conta pois a transação selecionada \npossui mais de um item/Serviço associado");
				} else if (itens.size() == 0) {
					return transacao;
				}
				ti = (TransacaoItem) itens.get(0);
				// The new chart-of-accounts entry must have the same operation as the item's
				// current one.
				if (!ti.getOperacao().equals(pc.getOperacao())) {
					throw new GenericException("Não é possível alterar o plano de conta pois a operação do plano selecionado é diferente do atual");
				}
				ti.setIdPlanoConta(pc.getIdPlanoConta());
				Transaction trx = DataModulo.newTransaction();
				try {
					trx.startTransaction();
					trx.update(ti, usuario);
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
				} finally {
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
			}
			return transacao;
		} else {
			throw new GenericException("Nenhuma transação informada para a edição do plano de contas");
		}
	}

	public ArrayList<Transacao> criarTransacoes4(IPagador pagador, IPagadorItem responsavel, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, Date dataCompetencia, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		// Same as the full overload, with no expected payment date.
		return criarTransacoes4(pagador, responsavel, parcelas, encargos, descontos, convenios, dataCompetencia, null, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);

	}

	public ArrayList<Transacao> criarTransacoes4(IPagador pagador, IPagadorItem responsavel, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, Date dataCompetencia, Date dataPrevistaPagamento, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		logger("criarTransacoes - entrou()");

		if (pagador == null) {
			return new ArrayList<Transacao>();
		}

		if (parcelas == null) {
			return new ArrayList<Transacao>();
		}

		if (encargos == null) {
			encargos = new ArrayList<Encargo>();
		}

		if (descontos == null) {
			descontos = new ArrayList<Desconto>();
		}

		if (convenios == null) {
			logger("################ convenios nulos");
			convenios = new ArrayList<IConvenioTransacao>();
		}

		int count = 0;

		for (Transacao t : parcelas) {

			count++;

			t.setIdPagador(pagador.idPagador());
			t.setTipoPagador("PERFIL");
			t.setDataEmissao(DateUtil.getSQLDate());
			t.setSituacao(Transacao.ABERTO);
			t.setStatus(Transacao.ATIVO);

			// Numbering follows the position in the original list, before the same-month filter.
			// Three installments give "1/3", "2/3" and "3/3" even if one is later skipped.
			if (t.getNumeroParcela() == null || t.getNumeroParcela().equals("")) {
				t.setNumeroParcela(count + "/" + parcelas.size());
			}

			t.setIdReferencia(pagador.idReferencia());
			t.setTipoReferencia(pagador.tipoReferencia());

			if (t.getIdUnidadeFisica() == null) {
				t.setIdUnidadeFisica(pagador.idUnidadeFisica());
			}
			if (motivo != null) {
				t.setMotivo(motivo);
			}
			if (origem != null) {
				t.setOrigem(origem);
			} else {
				t.setOrigem("PARCELA");
			}

			// An explicit dataCompetencia overrides every installment. Otherwise an empty one
			// defaults to the due date.
			if (dataCompetencia != null) {
				t.setDataCompetencia(dataCompetencia);
			} else if (t.getDataCompetencia() == null) {
				t.setDataCompetencia(t.getDataVencimento());
			}
			if (t.getId_org() == null) {
				t.setId_org(usuario.getId_org());
			}

			// The responsible party is recorded only when it is a different payer from the main
			// one.
			if (responsavel != null) {
				if (pagador.idPagador().equals(responsavel.idPagador())) {
				} else {
					t.setIdResponsavel(responsavel.idPagador());
				}
			}

			// Only the first installment gets the given expected payment date. The others expect
			// payment on their due date.
			if (dataPrevistaPagamento != null) {
				if (count == 1) {
					t.setDataPrevisaoPagamento(dataPrevistaPagamento);
				} else {
					t.setDataPrevisaoPagamento(t.getDataVencimento());
				}
			}
		}

		// With nothing to stamp, the (empty) input list itself is returned.
		if (parcelas.size() == 0) {
			return parcelas;
		}

		// The caller's parcelas list is emptied and refilled with only the kept installments. The
		// same list object is returned, so the caller sees the filtering.
		ArrayList<Transacao> transAux = new ArrayList<Transacao>(0);
		transAux.addAll(parcelas);
		parcelas.clear();

		for (Transacao trans : transAux) {

			boolean addTransacao = true;

			Transacao transacaoMesmoMes = null;

			// skips the installment when the payer already has an active one due in the same month
			if (isVerificarParcelaExistenteMesmoMes) {

				// The window runs from the first to the last day of the due month, and both ends
				// are included by the query below.
				Date inicio = DateUtil.getSQLDate((java.util.Date) DateUtil.getPrimeiroDiaDoMes(trans.getDataVencimento()));
				Date fim = DateUtil.getSQLDate((java.util.Date) DateUtil.getUltimoDiaDoMes(trans.getDataVencimento()));

				String sqlReferencia = "";
				if (trans.getIdReferencia() != null) {
					sqlReferencia = " and t.id_referencia = " + trans.getIdReferencia() + " and t.tipo_referencia = " + literalSql(String.valueOf(trans.getTipoReferencia())) + " ";
				}

				// At most one row is fetched. Any payer transaction with status ATIVO or ACORDO
				// due in that month, for the same reference when one is set, blocks this
				// installment.
				ArrayList al = findByOthersFields(new Transacao(), usuario, " t.id_pagador = " + pagador.idPagador() + " and t.data_vencimento >= '" + Util.dateFormat.format(inicio) + "'  and t.data_vencimento <= '" + Util.dateFormat.format(fim) + "' and (t.status = 'ATIVO' or t.status = 'ACORDO') " + sqlReferencia, " t.data_vencimento ", 1);
				if (al.size() > 0) {
					transacaoMesmoMes = (Transacao) al.get(0);
				}
			}
			if (transacaoMesmoMes != null) {
				addTransacao = false;
			}

			if (addTransacao) {

				if (trans.getItens() == null) {
					trans.setItens(new ArrayList<TransacaoItem>());
				}

				ArrayList<TransacaoItem> convenioItens = new ArrayList<TransacaoItem>();

				// An agreement applies only when its id, start and end are all set and the due
				// date lies in [dataInicio, dataFim], both ends included.
				for (IConvenioTransacao conv : convenios) {
					ArrayList<IConvenioTransacao> convs = new ArrayList<IConvenioTransacao>();
					if (conv.idConvenio() != null) {
						if (conv.dataInicio() != null) {
							if (conv.dataFim() != null) {
								if (DateUtil.compareOnlyDates(trans.getDataVencimento(), conv.dataInicio()) >= 0) {
									if (DateUtil.compareOnlyDates(conv.dataFim(), trans.getDataVencimento()) >= 0) {
										convs.add(conv);
										convenioItens = gerarConvenioItens(trans, convs, trans.getDataVencimento(), usuario);
										trans.getItens().addAll(convenioItens);
									}
								}
							}
						}
					}
				}
				// Items with _deduzirValorOriginal equal to 1 do not count as agreements here.
				if (convenioItens.size() > 0) {
					boolean possuiConvenios = false;
					boolean possuiConveniosNaoReembolsaveis = false;
					for (TransacaoItem itemConv : convenioItens) {
						if (!Validate.eq(itemConv.get_deduzirValorOriginal(), 1)) {
							if (itemConv.get_tipoFinanciamento() != null) {
								if (itemConv.get_tipoFinanciamento().startsWith("NAO_REEMBOLSAVEL")) {
									possuiConveniosNaoReembolsaveis = true;
								}
							}
							possuiConvenios = true;
						}
					}
					// Discounts flagged validarConvenio are dropped whenever a counted agreement
					// exists. Discounts flagged validarConvenioNaoReembolsavel are dropped only
					// when a counted item's financing type starts with NAO_REEMBOLSAVEL.
					if (possuiConvenios) {
						ArrayList<Desconto> removeDescontos = new ArrayList<Desconto>();
						for (Desconto desconto : descontos) {
							if (Validate.eq(desconto.getValidarConvenio(), 1)) {
								removeDescontos.add(desconto);
							} else if (Validate.eq(desconto.getValidarConvenioNaoReembolsavel(), 1)) {
								if (possuiConveniosNaoReembolsaveis) {
									removeDescontos.add(desconto);
								}
							}
						}
						// descontos is shared by all installments and by the caller, so a discount
						// removed here stays removed for the later installments.
						descontos.removeAll(removeDescontos);
					}
				}
				parcelas.add(trans);
			}
		}

		// This flag needs idPagadorPrincipal, a stricter test than the one used for idResponsavel
		// above.
		boolean possuiResponsavel = false;
		if ((responsavel != null) && (responsavel.idPagadorPrincipal() != null)) {
			possuiResponsavel = true;
		}

		ArrayList<Transacao> transacoesCalculadas = new ArrayList<Transacao>();

		for (Transacao transacao : parcelas) {
			transacao.setIdPagador(pagador.idPagador());
			transacao.setTipoPagador("PERFIL");
			transacao.setIsAssessoriaCobranca(0);
			transacao.setIsNotaFiscal(0);
			transacao.setIsSCPCSerasa(0);

			// An installment's own charges take precedence. Generated charges are used only when
			// it has none.
			ArrayList<TransacaoEncargo> transacaoEncargos = (transacao.getEncargos() != null && transacao.getEncargos().size() > 0) ? transacao.getEncargos() : (encargos.size() > 0) ? gerarTransacaoEncargos(transacao, encargos) : new ArrayList<TransacaoEncargo>();

			// Discounts are not exclusive: generated discounts and the installment's own discounts
			// are combined.
			ArrayList<TransacaoDesconto> transacaoDescontos = (descontos.size() > 0) ? gerarTransacaoDescontos(transacao, descontos, usuario) : new ArrayList<TransacaoDesconto>();
			if (transacao.getDescontos() != null && transacao.getDescontos().size() > 0) {
				transacaoDescontos.addAll(transacao.getDescontos());
			}
			transacao = calculaTransacao4(transacao, transacao.getItens(), transacaoEncargos, transacaoDescontos, possuiResponsavel);
			transacoesCalculadas.add(transacao);
		}

		logger("criarTransacoes - saiu()");

		return parcelas;

	}

	public ArrayList<FormaPagamento> getFormaPagamentoConfigurada(IPagador pagador, Usuario usuario) throws GenericException, RemoteException {
		return null;
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so d'agua becomes
	 * 'd''agua'.
	 */
	private static String literalSql(String valor) {
		return "'" + valor.replace("'", "''") + "'";
	}

	@Override
	public ArrayList<FormaPagamento> getVencimentosFormaPagamento(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {

		if (formaPagamento != null) {

			if ((formaPagamento.getNumeroParcelas() != null) && (formaPagamento.getDiaVencimento() != null) && (formaPagamento.getMesInicio() != null) && (formaPagamento.getTipoVencimento() != null) && (formaPagamento.getAnoInicio() != null)) {

				int diaVencimento = formaPagamento.getDiaVencimento();
				int mesInicio = formaPagamento.getMesInicio() - 1;
				int anoInicio = formaPagamento.getAnoInicio();

				Calendar calendar = Calendar.getInstance();
				// The day is set to 1 before the month and year. Otherwise today's day (e.g. 31)
				// would roll a shorter start month into the next one.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, mesInicio);
				calendar.set(Calendar.YEAR, anoInicio);

				Calendar ultimoDiaMes = Calendar.getInstance();
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));

				int ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);

				// A due day past the end of the month is clamped to its last day. For example, day
				// 31 starting in a 30-day month gives day 30, and starting in February 2024 gives
				// the 29th.
				if (diaVencimento > ultimoDia) {
					calendar.setTime(ultimoDiaMes.getTime());
				} else {
					calendar.set(Calendar.DAY_OF_MONTH, diaVencimento);
					calendar.set(Calendar.MONTH, mesInicio);
					calendar.set(Calendar.YEAR, anoInicio);
				}

				ArrayList<FormaPagamento> datas = new ArrayList<FormaPagamento>(0);
				Date data = null;
				int mesReferencia = 0;

				for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++) {
					FormaPagamento fpl = new FormaPagamento();
					fpl.setIdFormaPagamento(i + 1);
					if (data == null) {
						data = DateUtil.getSQLDate(calendar.getTime());
						mesReferencia = DateUtil.monthOf(data);
					} else {
						System.out.println(data);
						Calendar cal = Calendar.getInstance();
						cal.setTime(data);
						// The day is reset to 1 before the month moves forward, so a previous due
						// date on day 29 to 31 cannot skip a month.
						cal.set(Calendar.DAY_OF_MONTH, 1);

						// The next month comes from mesReferencia, not from data. A business-day
						// shift applied to the previous date therefore does not move the rest of
						// the schedule.
						cal.set(Calendar.MONTH, mesReferencia);
						cal.add(Calendar.MONTH, 1);

						mesReferencia = DateUtil.monthOf(cal.getTime());

						ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));

						ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);

						if (diaVencimento > ultimoDia) {
							cal.setTime(ultimoDiaMes.getTime());
						} else {
							cal.set(Calendar.DAY_OF_MONTH, diaVencimento);
						}

						data = DateUtil.getSQLDate(cal.getTime());
					}
					// The business-day adjustment runs after the day is clamped and is stored as
					// the installment's date.
					if ("DIA_UTIL".equals(formaPagamento.getTipoVencimento())) {
						data = getContaDiaUtil(data, this, usuario, formaPagamento.isConsiderarSabado());
					}
					if ("VENCIMENTO_UTIL".equals(formaPagamento.getTipoVencimento())) {
						data = getProximoDiaUtilFeriado(data, this, usuario);
					}
					fpl.setDataFixa(data);

					datas.add(fpl);
				}

				return datas;
			} else {
				throw new GenericException("A forma de pagamento não está corretamente informada.");
			}

		} else {
			throw new GenericException("A forma de pagamento não está corretamente informada.");
		}
	}
	
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento4(Date dataVencimentoInicio, int numeroParcelas, Usuario usuario) throws GenericException, RemoteException {
		
		FormaPagamento fp = new FormaPagamento();
		fp.setMesInicio(DateUtil.monthOf(dataVencimentoInicio));
		fp.setAnoInicio(DateUtil.yearOf(dataVencimentoInicio));
		fp.setDiaVencimento(DateUtil.getDiaMes(dataVencimentoInicio));
		fp.setNumeroParcelas(numeroParcelas);
		// The schedule keeps the day of the start date, with no business-day adjustment.
		fp.setTipoVencimento("DIA_FIXO");
		return getVencimentosFormaPagamento4(fp, usuario);
		
	}
	
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento5(Date dataVencimentoInicio, int numeroParcelas, Usuario usuario) throws GenericException, RemoteException {
		
		FormaPagamento fp = new FormaPagamento();
		fp.setMesInicio(DateUtil.monthOf(dataVencimentoInicio));
		fp.setAnoInicio(DateUtil.yearOf(dataVencimentoInicio));
		fp.setDiaVencimento(DateUtil.getDiaMes(dataVencimentoInicio));
		fp.setNumeroParcelas(numeroParcelas);
		fp.setTipoVencimento("DIA_FIXO");
		// Same parameters as getVencimentosFormaPagamento4, delegated to the version-5 routine.
		return getVencimentosFormaPagamento5(fp, usuario);
		
	}
	
}
