/*
 * Builds installment transactions for accounts receivable and payable, and refreshes the open
 * value of existing transactions from delinquency summaries. Each cadastrar method checks its
 * inputs, builds a payment schedule (FormaPagamento) from a due date and an installment count, and
 * hands one item to TransacaoManager. TransacaoManager produces the due dates, the transactions
 * and the cost-centre shares. The batch receivable method loads its payers, charges and discounts
 * by id, then runs every payer inside one database transaction and may create boletos through
 * BoletoManager. The summary method reads TransacaoResumoInadimplente rows and has them rebuilt in
 * batch when they are missing or stale.
 */
package financeiro.manager.impl.helper;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoResumoInadimplenteManager;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ConvenioPagador;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoResumoInadimplente;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Uses the lookup methods inherited from ObjectManagerImpl (findByOthersFields,
 * findByOnlyPrimaryKey) and gets other managers from ObjectManagerServerCache.
 */
public class TransacaoHelperManagerImpl extends ObjectManagerImpl implements TransacaoHelperManager {

	public TransacaoHelperManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * For each payer found, installment due dates come from the first due date. The service total
	 * is valor times the number of dates, and gerarTransacoes5 gets the shared transaction trxx.
	 * Boletos are created only when a receipt method is given. Everything commits once at the end,
	 * and any failure rolls back all payers.
	 */
	@Override
	public void cadastrarContaReceberGeracaoParcelas(String descricao, Double valor, Date dataPrimeiroVencimento,
			String tipoVencimento, Integer numeroParcelas, Integer validarExistenciaParcelas,
			Integer permitirAplicacaoResponsavel, Servico servico, CentroCusto centroCusto, List<Integer> idsPagadores,
			List<Integer> idsDescontos, List<Integer> idsEncargos, List<Integer> idsConvenios,
			Integer idMetodoRecebimento, IUsuario usuario) throws RemoteException, GenericException {
		// Null id lists are replaced by empty lists, and an empty list skips its query below,
		// which an empty "in ()" would break.
		if (idsEncargos == null)
			idsEncargos = new ArrayList<>();
		if (idsDescontos == null)
			idsDescontos = new ArrayList<>();
		if (idsConvenios == null)
			idsConvenios = new ArrayList<>();

		TransacaoManager tm = ObjectManagerServerCache.getInstance()
				.getInstance(TransacaoManager.class);

		// If no payer matches the ids, the method throws before any database transaction is
		// opened.
		ArrayList<Perfil> pagadores = this.findByOthersFields(new Perfil(), (Base) usuario,
				" p.id_perfil in (" + StringUtil.commafyIntegers(idsPagadores) + ") ", null, null);

		if (pagadores.isEmpty())
			throw new GenericException("pagador.not.found", new Object[0]);

		// Charges and discounts are loaded once and reused for every payer.
		ArrayList<Encargo> encargos = idsEncargos.isEmpty() ? new ArrayList<>() : this.findByOthersFields(new Encargo(), (Base) usuario,
				" en.id_encargo in (" + StringUtil.commafyIntegers(idsEncargos) + ") ", null, null);

		ArrayList<Desconto> descontos = idsDescontos.isEmpty() ? new ArrayList<>() : this.findByOthersFields(new Desconto(), (Base) usuario,
				" de.id_desconto in (" + StringUtil.commafyIntegers(idsDescontos) + ") ", null, null);

		// The caller's servico is changed: its cost-centre split is cleared and replaced by a
		// single 100% share to centroCusto. The same object is then reused for every payer.
		RateioCentroCusto rcc = new RateioCentroCusto();
		rcc.setPercentual(Double.valueOf(100.0D));
		rcc.setIdCentroCusto(centroCusto.getIdCentroCusto());
		servico.getCentrosCusto().clear();
		servico.getCentrosCusto().add(rcc);
		// A single transaction spans the whole payer loop, so installments and boletos for earlier
		// payers are rolled back if a later payer fails.
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			for (Perfil pagador : pagadores) {

				ArrayList<Transacao> transacoes = new ArrayList<>();
				ArrayList<ITransacaoItem> itens = new ArrayList<>(0);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dataPrimeiroVencimento);

				FormaPagamento fp = new FormaPagamento();
				fp.setNumeroParcelas(numeroParcelas);
				// MONTH is zero-based: a due date on day 15 of month index 2 gives diaVencimento 15
				// and mesInicio 3.
				fp.setDiaVencimento(Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
				fp.setMesInicio(Integer.valueOf(calendar.get(Calendar.MONTH) + 1));
				fp.setAnoInicio(Integer.valueOf(calendar.get(Calendar.YEAR)));
				fp.setTipoVencimento(FormaPagamento.DIA_FIXO);

				// Any value other than exactly "DIA_UTIL" or "VENCIMENTO_UTIL", null included,
				// keeps the fixed-day schedule.
				if ("DIA_UTIL".equals(tipoVencimento)) {
					fp.setTipoVencimento(FormaPagamento.DIA_UTIL);
				} else if ("VENCIMENTO_UTIL".equals(tipoVencimento)) {
					fp.setTipoVencimento(FormaPagamento.VENCIMENTO_UTIL);
				}

				// One FormaPagamento comes back per installment, and its fixed date becomes the
				// due date of a new, otherwise empty Transacao.
				ArrayList<FormaPagamento> parcelas = tm.getVencimentosFormaPagamento(fp, (Usuario) usuario);
				for (FormaPagamento fp2 : parcelas) {
					Transacao t = new Transacao();
					t.setDataVencimento(fp2.getDataFixa());
					transacoes.add(t);
				}
				// valor is the per-installment amount and is multiplied with scale 2. For example,
				// 150.00 with 4 generated dates sets the service value to 600.00.
				servico.setValor(FinanceiroUtil.multiplica(valor, transacoes.size(), 2));
				servico.setTransacoes(transacoes);

				// The payer's own agreements of the given convênios, as its screen lists them.
				ConvenioPagador convenioPagador = new ConvenioPagador();
				convenioPagador.setPagador(pagador);
				// An empty idsConvenios skips the query, so no agreements are passed for this
				// payer.
				ArrayList<IConvenioTransacao> conveniosTransacao = idsConvenios.isEmpty() ? new ArrayList<>() : new ArrayList<>(this.findByOthersFields(convenioPagador,
						(Base) usuario, " cp.id_convenio in (" + StringUtil.commafyIntegers(idsConvenios) + ") ", null, null));
				ArrayList<IPagadorItem> responsaveis = new ArrayList<>();

				// itens holds only the service. The existence check flag is true only when
				// validarExistenciaParcelas equals 1, and the responsible-party list is always
				// empty.
				itens.add(servico);
				transacoes = tm.gerarTransacoes5(pagador, itens, encargos, descontos, conveniosTransacao, responsaveis,
						null, Validate.eq(validarExistenciaParcelas, Integer.valueOf(1)), true, descricao, null,
						(Usuario) usuario, trxx);

				// The receipt method is reloaded by primary key inside trxx. Boletos are then
				// created for the transactions returned by gerarTransacoes5, not for the blank
				// ones built above.
				if (idMetodoRecebimento != null) {
					MetodoRecebimento mr = new MetodoRecebimento();
					mr.setIdMetodoRecebimento(idMetodoRecebimento);
					mr = this.findByOnlyPrimaryKey(mr, trxx, (Usuario) usuario);

					BoletoManager bm = ObjectManagerServerCache.getInstance()
							.getInstance(BoletoManager.class);
					bm.criarBoletos(transacoes, mr, (Usuario) usuario, false, trxx);
				}
			}

			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			// The connection is closed on every path. If closing fails, the GenericException
			// thrown here replaces any exception already leaving the try or catch block.
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	/**
	 * Records a payable on an analytic expense account with an active cost centre. It builds one
	 * CONTA_PAGAR item and runs getVencimentosItens4, gerarTransacaoItensRateioItens4,
	 * calcularValorTransacaoSomaItens and gerarTransacoes4 in that order. No charges, discounts or
	 * transaction object are passed, and the generated transactions are not returned.
	 */
	@Override
	public void cadastrarContaPagarSimples(PlanoConta pc, Perfil pagador, CentroCusto cc, UnidadeFisica unidadeFisica,
			String descricao, Integer nrParcelas, Double valorTotal, Date dataVencimento, Date dataCompetencia,
			IUsuario usuario) throws RemoteException, GenericException {
		if (Validate.isNullOrEmpty(descricao))
			throw new GenericException("Nenhuma descrição informada!");
		if (pc == null)
			throw new GenericException("Nenhum plano de contas encontrado!");
		// The account must have the SUBTRAI operation and tipoConta "A". Any other value is
		// rejected before anything is built.
		if (!PlanoConta.SUBTRAI.equals(pc.getOperacao()))
			throw new GenericException("O plano de contas informado não é do tipo despesa!");
		if (!"A".equals(pc.getTipoConta()))
			throw new GenericException("Não é possível fazer lançamentos em planos de contas sintéticos.");
		if (pagador == null)
			throw new GenericException("Nenhum pagador informado");
		if (cc == null)
			throw new GenericException("Nenhum centro de custos encontrado");
		if (!"ATIVO".equals(cc.getStatus())) {
			throw new GenericException("O centro de custos informado não está ativo!");
		}

		// The unit is written onto the caller's pagador object itself.
		if (unidadeFisica != null) {
			pagador.setIdUnidadeFisica(unidadeFisica.getIdUnidadeFisica());
		}

		// nrParcelas must be non-null because intValue is called on it. With 3 installments of
		// 100.00 the item value becomes 300.00, while zero or a negative count leaves valorTotal
		// unchanged.
		if (nrParcelas.intValue() > 0)
			valorTotal = FinanceiroUtil.multiplica(valorTotal, nrParcelas.intValue(), 2);

		TransacaoItem contaPagar = new TransacaoItem();
		contaPagar.setTipo("CONTA_PAGAR");
		contaPagar.setDescricao(descricao);
		contaPagar.setValor(valorTotal);
		contaPagar.setIdPlanoConta(pc.getIdPlanoConta());
		contaPagar.setOperacao(pc.getOperacao());
		// Payables never apply agreements or responsible parties.
		contaPagar.setAplicaConvenio(Integer.valueOf(0));
		contaPagar.setAplicaResponsaveis(Integer.valueOf(0));
		contaPagar.setFormaPagamento(getFormaPagamento(dataVencimento, nrParcelas));

		TransacaoManager tm = ObjectManagerServerCache.getInstance()
				.getInstance(TransacaoManager.class);

		ArrayList<ITransacaoItem> servicos = new ArrayList<>();
		servicos.add(contaPagar);

		servicos = tm.getVencimentosItens4(servicos, (Usuario) usuario);

		// Only one item was sent, so the generated due-date transactions are read from index 0.
		ITransacaoItem item = servicos.get(0);

		ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(item.getTransacoes(), servicos, false,
				(Usuario) usuario);

		transacoes = tm.calcularValorTransacaoSomaItens(transacoes, (Usuario) usuario);

		// Each item of each generated transaction gets one more 100% share to cc. The share is
		// added to what the item already holds rather than replacing it.
		for (Transacao transacao : transacoes) {
			ArrayList<TransacaoItem> itens = transacao.getItens();
			for (TransacaoItem ti : itens) {
				RateioCentroCusto rcc = new RateioCentroCusto();
				rcc.setPercentual(Double.valueOf(100.0D));
				rcc.setIdCentroCusto(cc.getIdCentroCusto());
				ti.getCentrosCusto().add(rcc);
			}

		}

		// Besides the null charges and discounts, the call passes empty agreement and responsible
		// lists, an empty description, Transacao.OUTROS and a null transaction. The returned list
		// is assigned but not used further.
		transacoes = tm.gerarTransacoes4(pagador, transacoes, null, null, new ArrayList<IConvenioTransacao>(0),
				new ArrayList<IPagadorItem>(0), dataCompetencia, false, false, "", Transacao.OUTROS, (Usuario) usuario,
				null);
	}

	/**
	 * Delegates with a null servico, so the agreement and responsible flags on the item are set to
	 * 0.
	 */
	@Override
	public ArrayList<Transacao> cadastrarContaReceber(PlanoConta pc, Perfil pagador, CentroCusto cc,
			UnidadeFisica unidadeFisica, String descricao, Integer nrParcelas, Double valorTotal, Date dataVencimento,
			Date dataCompetencia, IUsuario usuario) throws RemoteException, GenericException {
		return cadastrarContaReceber(pc, pagador, cc, unidadeFisica, descricao, nrParcelas, valorTotal, dataVencimento,
				dataCompetencia, null, usuario);
	}

	/**
	 * Mirrors cadastrarContaPagarSimples but requires a SOMA (revenue) account. It copies the
	 * agreement and responsible flags from servico when given, applies the organisation's active
	 * default charges and discounts, and returns the generated transactions.
	 */
	@Override
	public ArrayList<Transacao> cadastrarContaReceber(PlanoConta pc, Perfil pagador, CentroCusto cc,
			UnidadeFisica unidadeFisica, String descricao, Integer nrParcelas, Double valorTotal, Date dataVencimento,
			Date dataCompetencia, Servico servico, IUsuario usuario) throws RemoteException, GenericException {
		if (Validate.isNullOrEmpty(descricao))
			throw new GenericException("Nenhuma descrição informada!");
		if (pc == null)
			throw new GenericException("Nenhum plano de contas encontrado!");
		if (!PlanoConta.SOMA.equals(pc.getOperacao()))
			throw new GenericException("O plano de contas informado não é do tipo receita!");
		if (!"A".equals(pc.getTipoConta()))
			throw new GenericException("Não é possível fazer lançamentos em planos de contas sintéticos.");
		if (pagador == null)
			throw new GenericException("Nenhum pagador informado");
		if (cc == null)
			throw new GenericException("Nenhum centro de custos encontrado");
		if (!"ATIVO".equals(cc.getStatus())) {
			throw new GenericException("O centro de custos informado não está ativo!");
		}

		if (unidadeFisica != null) {
			pagador.setIdUnidadeFisica(unidadeFisica.getIdUnidadeFisica());
		}

		if (nrParcelas.intValue() > 0)
			valorTotal = FinanceiroUtil.multiplica(valorTotal, nrParcelas.intValue(), 2);

		TransacaoItem contaReceber = new TransacaoItem();
		contaReceber.setTipo("CONTA_RECEBER");
		contaReceber.setDescricao(descricao);
		contaReceber.setValor(valorTotal);
		contaReceber.setIdPlanoConta(pc.getIdPlanoConta());
		contaReceber.setOperacao(pc.getOperacao());

		// Without a servico both flags are 0; with one, they are copied from it unchanged.
		if (servico != null) {
			contaReceber.setAplicaConvenio(servico.getAplicaConvenios());
			contaReceber.setAplicaResponsaveis(servico.getAplicaResponsaveis());
		} else {
			contaReceber.setAplicaConvenio(Integer.valueOf(0));
			contaReceber.setAplicaResponsaveis(Integer.valueOf(0));
		}
		contaReceber.setFormaPagamento(getFormaPagamento(dataVencimento, nrParcelas));

		TransacaoManager tm = ObjectManagerServerCache.getInstance()
				.getInstance(TransacaoManager.class);

		ArrayList<ITransacaoItem> servicos = new ArrayList<>();
		servicos.add(contaReceber);

		servicos = tm.getVencimentosItens4(servicos, (Usuario) usuario);

		ITransacaoItem item = servicos.get(0);

		ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(item.getTransacoes(), servicos, false,
				(Usuario) usuario);

		transacoes = tm.calcularValorTransacaoSomaItens(transacoes, (Usuario) usuario);

		for (Transacao transacao : transacoes) {
			ArrayList<TransacaoItem> itens = transacao.getItens();
			for (TransacaoItem ti : itens) {
				RateioCentroCusto rcc = new RateioCentroCusto();
				rcc.setPercentual(Double.valueOf(100.0D));
				rcc.setIdCentroCusto(cc.getIdCentroCusto());
				ti.getCentrosCusto().add(rcc);
			}

		}

		// The charges are looked up with an Encargo that carries the user's organisation,
		// encargoPadrao 1 and status ATIVO. Discounts below are looked up the same way.
		Encargo encargo = new Encargo();
		encargo.setId_org(((Usuario) usuario).getId_org());
		encargo.setEncargoPadrao(Integer.valueOf(1));
		encargo.setStatus("ATIVO");
		ArrayList<Encargo> encargos = findByOthersFields(encargo, (Usuario) usuario);

		Desconto desconto = new Desconto();
		desconto.setId_org(((Usuario) usuario).getId_org());
		desconto.setDescontoPadrao(Integer.valueOf(1));
		desconto.setStatus("ATIVO");
		ArrayList<Desconto> descontos = findByOthersFields(desconto, (Usuario) usuario);

		transacoes = tm.gerarTransacoes4(pagador, transacoes, encargos, descontos, new ArrayList<IConvenioTransacao>(0),
				new ArrayList<IPagadorItem>(0), dataCompetencia, false, false, "", Transacao.OUTROS, (Usuario) usuario,
				null);

		return transacoes;
	}

	/**
	 * Builds a fixed-day schedule from the given date. For example, day 31 of month index 0 in
	 * some year gives diaVencimento 31, mesInicio 1 and that year. The date must be non-null
	 * because Calendar.setTime is called on it.
	 */
	public static FormaPagamento getFormaPagamento(Date dataVencimento, Integer numeroParcelas) {
		FormaPagamento fp = new FormaPagamento();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dataVencimento);
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setDiaVencimento(Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		fp.setMesInicio(Integer.valueOf(calendar.get(Calendar.MONTH) + 1));
		fp.setAnoInicio(Integer.valueOf(calendar.get(Calendar.YEAR)));
		fp.setNumeroParcelas(numeroParcelas);
		// A null installment count defaults to 1.
		if (fp.getNumeroParcelas() == null)
			fp.setNumeroParcelas(Integer.valueOf(1));
		return fp;
	}

	/**
	 * Returns the same list it receives. When isCalcular is true, the valor of each active open or
	 * partially paid transaction is replaced by valorAPagar from its delinquency summary. An empty
	 * list, no eligible transactions, or isCalcular false leaves every value as it was.
	 */
	@Override
	public ArrayList<Transacao> calcularSaldosResumoTransacoes(ArrayList<Transacao> transacoes, boolean isCalcular,
			IUsuario usuario) throws RemoteException, GenericException {
		if (Validate.isEmpty(transacoes))
			return transacoes;

		for (Transacao t : transacoes) {
			System.out.println(t.getSituacao());
		}

		// Only transactions with status ATIVO and situacao ABERTO or PARCIAL are eligible.
		List<Transacao> aptas = transacoes.stream()
				.filter(t -> (Transacao.ATIVO.equals(t.getStatus()))
						&& ((Transacao.ABERTO.equals(t.getSituacao())) || (Transacao.PARCIAL.equals(t.getSituacao()))))
				.collect(Collectors.toList());

		if (Validate.isEmpty(aptas))
			return transacoes;

		if (isCalcular) {
			ArrayList<TransacaoResumoInadimplente> resumo = this.findByOthersFields(new TransacaoResumoInadimplente(),
					(Base) usuario,
					"t.id_transacao in (" + StringUtil.commafyIds(aptas, "idTransacao") + ")", null,
					null);
			// recalculate when a summary is missing or was not created today
			boolean isRecalcular = (resumo.size() != aptas.size())
					|| (resumo.stream()
							.anyMatch(tri -> DateUtil.compareOnlyDates(DateUtil.getSQLDate(),
									DateUtil.getSQLDate(tri.getData_criacao())) != 0));

			// The whole eligible batch is recalculated in one call, then the summaries are read
			// again so the values below come from the fresh rows.
			if (isRecalcular) {
				TransacaoResumoInadimplenteManager trim = ObjectManagerServerCache
						.getInstance().newInstance(TransacaoResumoInadimplenteManager.class);
				trim.calculaTransacaoResumoInadimplenteLote(aptas, true, false, (Usuario) usuario, null);
				resumo = findByOthersFields(new TransacaoResumoInadimplente(), (Base) usuario,
						"t.id_transacao in (" + StringUtil.commafyIds(aptas, "idTransacao") + ")",
						null, null);
			}

			// Each summary is matched to a transaction by id with a linear search. Summaries
			// without a match are ignored, and matched transactions are changed in place in the
			// caller's list.
			for (TransacaoResumoInadimplente tri : resumo) {
				Optional<Transacao> op = transacoes.stream()
						.filter(x -> x.getIdTransacao().equals(tri.getIdTransacao())).findFirst();
				if (op.isPresent()) {
					Transacao t = op.get();
					t.setValor(tri.getValorAPagar());
				}
			}
		}

		return transacoes;
	}

}
