/*
 * Rebuilds the gratuidades reporting tables from the transaction tables with a fixed sequence of
 * SQL statements. The run can be limited to the transactions of one ConsolidacaoFinanceira.
 * processarDadosGratuidades deletes and re-inserts tb_gratuidades_transacao in batches of ids,
 * then calls the stage methods in order: some correct tb_gratuidades_transacao, some append event
 * rows to tb_gratuidades_analitico, and the last two pivot those rows into monthly summaries with
 * running balances. Every statement commits on its own through executeQuery, so each stage relies
 * on rows that earlier stages left behind. The one shared instance keeps volatile progress fields
 * that other threads poll through the status getters while a run holds its lock.
 */
package financeiro.manager.impl.gratuidades;

import base.beansutils.FinanceiroUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class GratuidadesController {

	/**
	 * Created lazily by getInstance and shared by every caller, so the progress fields below
	 * always describe one run at a time.
	 */
	private static GratuidadesController instance;
	/**
	 * Denominator of the progress percentage for the current stage only. Each stage method resets
	 * it to the number of statements it counts, and the id loop uses the transaction count. A zero
	 * value makes getPercentualProcessado report 0.
	 */
	private volatile int qtdTotal = 0;
	/**
	 * Numerator paired with qtdTotal and reset with it at the start of each stage, so the
	 * percentage restarts from 0 at every step instead of spanning the whole run. Only the
	 * processing thread writes it.
	 */
	private volatile int count = 0;
	/**
	 * Set true when a run starts and set false only after the last stage returns normally. The
	 * status getters read it from other threads, which is why it is volatile.
	 */
	private volatile boolean processando;
	/**
	 * Set by cancelar and cleared at the start of each run. The run polls it only while removing
	 * old rows and while reading the transaction ids.
	 */
	private volatile boolean cancelado;
	/**
	 * Set by the run and by executeQuery whenever a statement fails. getDescStatusProcessamento
	 * checks it before every other state.
	 */
	private volatile boolean error = false;
	/**
	 * Label of the current stage, concatenated into the progress text that
	 * getDescStatusProcessamento returns.
	 */
	private volatile String atividade = "";
	/**
	 * One-based stage number, advanced by nextStep before each stage. It stays 0 until the first
	 * nextStep of a run.
	 */
	private volatile int step = 0;
	/**
	 * Must equal the number of nextStep calls in processarDadosGratuidades, which is 14. Adding or
	 * removing a stage without updating it makes the 'Etapa x de y' text wrong.
	 */
	private int stepTotal = 14;
	/**
	 * Filter for the current run, read through getWhereConsolidacao by almost every stage query. A
	 * null value means every transaction is processed. It stays set after the run, so a stage
	 * method called on its own reuses the last run's filter.
	 */
	private ConsolidacaoFinanceira consolidacao;

	private GratuidadesController() {
	}
	/**
	 * Lazy creation is synchronized so that two threads calling it for the first time cannot each
	 * build an instance.
	 */
	public static synchronized GratuidadesController getInstance() {
		if (instance == null)
			instance = new GratuidadesController();
		return instance;
	}
	/**
	 * Callers append the returned fragment after an existing where condition, which is why it
	 * begins with ' and' and why the queries here start their where clause with '1=1' or a real
	 * condition. The prefix must be the alias of a table that has an id_transacao column. With
	 * consolidation id 12 and prefix 'gt', a row survives only if tb_consolidacao_transacao links
	 * gt.id_transacao to consolidation 12. With no consolidation the fragment is empty and the
	 * query covers the whole table.
	 */
	public String getWhereConsolidacao(String prefix) {
		String whereConsolidacao = "";
		if (consolidacao != null) {
			whereConsolidacao = " and exists("
					+ "select "
					+ "		ct.id_transacao "
					+ "	from "
					+ "		tb_consolidacao_transacao ct "
					+ "	where "
					+ "		ct.id_transacao = " + prefix + ".id_transacao "
					+ "		and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira()
					+ ") ";
		}
		return whereConsolidacao;
	}
	/**
	 * Runs the whole pipeline for the given consolidation, or for all transactions when it is
	 * null. The method is synchronized on the singleton, so a second call waits until the first
	 * returns, while the unsynchronized getters keep reporting progress. The stage order carries
	 * data dependencies, noted at each call below. A failing stage sets error and its exception is
	 * rethrown wrapped in GenericException.
	 */
	public synchronized void processarDadosGratuidades(ConsolidacaoFinanceira consolidacao) throws GenericException {
		// Stored before any query is built, because the stage queries read the filter through
		// getWhereConsolidacao.
		this.consolidacao = consolidacao;
		// Resets the progress counters and flags left by the previous run, including a pending
		// cancel or error.
		qtdTotal = 0;
		count = 0;
		step = 0;
		processando = true;
		cancelado = false;
		error = false;
		Transaction trx = null;
		try {
			// This connection serves only the count and id reads. Every write goes through
			// executeQuery on a connection of its own.
			trx = DataModulo.newTransaction();

			// Removendo
			nextStep();
			atividade = "Removendo Dados de Gratuidades";
			// Clears the previous rows of the selected transactions, or of all transactions when
			// there is no filter, so the batch insert below does not duplicate them. The delete
			// commits before the count is taken.
			executeQuery("delete gt from tb_gratuidades_transacao gt where 1=1 " + getWhereConsolidacao("gt"));
			// Cancellation is checked between statements, never inside one. Returning here leaves
			// the table already emptied.
			if (cancelado) return;

			// Obtendo a quantidade de registros
			ResultSet rsQtd = trx.executeQuery("select count(t.id_transacao) qtd from tb_transacao t where 1=1 " + getWhereConsolidacao("t"));
			// The count becomes qtdTotal, the denominator for step 2, where count advances once
			// for each id read.
			if (rsQtd.next()) {
				Integer qtd = rsQtd.getInt("qtd");
				if (qtd != null) qtdTotal = qtd;
			}
			rsQtd.close();
			if (cancelado) return;

			atividade = "Obtendo a lista de transações";
			trx.commitTransaction();
			// Uses the same filter as the count query, so count reaches qtdTotal when the loop
			// ends and step 2 shows 100%.
			String queryTransacoes = "select t.id_transacao from tb_transacao t where 1=1 " + getWhereConsolidacao("t");
			ResultSet rs = trx.executeQuery(queryTransacoes);
			ArrayList<Integer> idsTransacoes = new ArrayList<Integer>();
			// A cancel that arrived while the query ran closes the cursor and returns before any
			// insert. Errors while closing are only printed.
			if (cancelado) {
				try {
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}
			nextStep();
			atividade = "Processando gratuidades da lista de transações";
			// Streams the ids and flushes every 5000 of them into one insert. For 12,000 ids this
			// gives batches of 5000 and 5000, and the remaining 2000 are flushed after the loop.
			// Each insert therefore carries an 'in (...)' list of at most 5000 ids.
			while (rs.next()) {
				Integer idTransacao = rs.getInt("id_transacao");
				idsTransacoes.add(idTransacao);
				count++;
				if (idsTransacoes.size() == 5000) {
					createGratuidadesTransacao(idsTransacoes);
					// The list is cleared rather than replaced, so the same list is refilled for
					// the next batch.
					idsTransacoes.clear();
				}
				// A cancel here stops after the batches already inserted. Those rows stay
				// committed in tb_gratuidades_transacao.
				if (cancelado) {
					try {
						rs.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
			}
			rs.close();
			// Flushes the remaining ids. When the total was an exact multiple of 5000 the list is
			// empty and createGratuidadesTransacao returns without running a query.
			createGratuidadesTransacao(idsTransacoes);
			trx.commitTransaction();
			trx.closeConnection();
			// Set to null after closing so the finally block does not close the same connection a
			// second time.
			trx = null;
			nextStep();
			atividade = "Unificação dos recebimentos de Gratuidades";
			// Must run before verificandoInconsistenciasGratuidades. It zeroes the amounts on
			// duplicate receipt rows so the balance sum counts each transaction's amounts once.
			unificaRecebimentosGratuidades();
			nextStep();
			atividade = "Verificando inconsistências nas Transações";
			// Fills valor_convenios_total and saldo. processarConvenios reads
			// valor_convenios_total later.
			verificandoInconsistenciasGratuidades();
			nextStep();
			atividade = "Processando os Tipos de Receita";
			// Sets tipo_receita, which processarReceitaBrutaMensalidades reads next to tell
			// monthly-fee revenue from other revenue.
			processarTiposReceitas();
			nextStep();
			atividade = "Processando receita bruta de mensalidades";
			// Also clears tb_gratuidades_analitico for the filter. The stages after it only
			// insert, so moving any of them ahead of this call would have their rows deleted.
			processarReceitaBrutaMensalidades();
			nextStep();
			atividade = "Processando Encargos";
			processarEncargos();
			nextStep();
			atividade = "Processando Descontos";
			processarDescontos();
			nextStep();
			atividade = "Processando Recebimentos";
			processarRecebimentos();
			nextStep();
			atividade = "Processando Acordos Financeiros";
			processarAcordosFinanceiros();
			nextStep();
			atividade = "Processando Cancelamentos";
			processarCancelamentos();
			nextStep();
			atividade = "Processando Convênios";
			processarConvenios();
			nextStep();
			atividade = "Processando Resumo de Gratuidades";
			// Rebuilds the summaries from the whole analitico table, not only the filtered
			// transactions, so the totals also include rows kept from earlier runs for other
			// transactions.
			processarGratuidadesResumo();
			nextStep();
			atividade = "Processando Resumo de Gratuidades";
			// Reads tb_gratuidades_sintetico, which the previous call rebuilds, so it has to come
			// after processarGratuidadesResumo.
			processarGratuidadesResumoPorOrganizacao();
		} catch (SQLException e) {
			e.printStackTrace();
			error = true;
			throw new GenericException(e);
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
			throw new GenericException(e);
		} finally {
			// Closes the read connection when an exception or a cancel return left it open.
			if (trx != null) {
				try {trx.closeConnection();} catch (SQLException ex) {ex.printStackTrace();}
			}
		}
		// Reached only after the last stage returns normally. Setting processando false makes the
		// getters report the run as finished.
		processando = false;
	}
	/**
	 * Runs one statement on a fresh connection and commits it at once. Each stage statement is
	 * therefore durable on its own, and a later failure never undoes an earlier one. On failure it
	 * sets error, rolls back the failed statement, prints the trace and wraps the cause in
	 * GenericException. The connection is closed in every case, and a failure while closing is
	 * rethrown as GenericException too.
	 */
	private void executeQuery(String query) throws GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			trx.execute(query);
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			error = true;
			try {trx.rollbackTransaction();} catch (SQLException ex) {ex.printStackTrace();}
			throw new GenericException(e);
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
			try {trx.rollbackTransaction();} catch (SQLException ex) {ex.printStackTrace();}
			throw new GenericException(e);
		} finally {
			try {trx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e);}
		}
	}
	/**
	 * Inserts one tb_gratuidades_transacao row for each qualifying transaction in the batch and
	 * for each of its active receipts, because receipts are left-joined with status 'ATIVO'. Two
	 * active receipts give two rows, and no receipt gives one row with null receipt columns.
	 * Amounts come from correlated subqueries over tb_transacao_item. valor_convenios_total and
	 * saldo start at 0 and transacao_principal starts at 1; later stages correct all three.
	 */
	private void createGratuidadesTransacao(ArrayList<Integer> idsTransacoes) throws GenericException {
		
		// An empty batch would produce 'in ()', which is not valid SQL, so the method returns
		// before building the query.
		if (idsTransacoes.isEmpty()) return;
		String ids = "";
		// The ids 10, 20 and 30 build the string ', 10, 20, 30'. The ids are Integers, so no
		// quoting is needed.
		for (Integer idTransacao : idsTransacoes) {
			ids += ", " + idTransacao;
		}
		// Removes only the leading comma, turning ', 10, 20, 30' into ' 10, 20, 30'.
		ids = ids.replaceFirst(",", "");
		// This expression feeds data_recebimento and data_concessao_convenio. For
		// data_concessao_convenio, rows in 'BAIXADA' or 'CREDITADO' use the due date. Otherwise a
		// null payment date gives null, and a payment in a month before the due month is moved to
		// the due date. Due in May and paid in April gives the May due date; paid in June gives
		// the June payment date.
		String fieldDataPagamento = "tr.data_recebimento";
		ConfiguracaoGratuidades config = null;
		try {
			// Read once per batch from the server cache. A RemoteException is printed and the
			// plain receipt date is kept.
			config = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class).findByCache(new ConfiguracaoGratuidades(), null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// When Validate.eq matches the gratuidadesDataLiquidacao setting with 1, the settlement
		// date is used, falling back to the receipt date when it is null.
		if (config != null && Validate.eq(config.getGratuidadesDataLiquidacao(), 1)) {
			fieldDataPagamento = "coalesce(tr.data_liquidacao, tr.data_recebimento)";
		}
		// The column list and the select list are positional, so a new column goes at the same
		// place in both. Each valor_conv_* is the rounded sum of the items whose convênio has the
		// given tipo_financiamento, counted only while the transaction is 'ATIVO'. valor_conv_fies
		// has no status condition but skips convênios with deduzir_valor_original set. For
		// 'NAO_REEMBOLSAVEL_IES', a pagador valor of 100 or more goes to integral; a lower value,
		// or no pagador, goes to parcial. valor_conv_outros collects every tipo not in the five
		// listed.
		String queryGratuidadesTransacao = "insert into tb_gratuidades_transacao( "
				+ "		id_transacao, "
				+ "		data_vencimento, "
				+ "		valor_original, "
				+ "		valor, "
				+ "		situacao, "
				+ "		status, "
				+ "		origem, "
				+ "		operacao, "
				+ "		tipo_referencia, "
				+ "		is_fies, "
				+ "		id_org, "
				+ "		organizacao,  "
				+ "	id_transacao_recebimento, "
				+ "		valor_recebido, "
				+ "		valor_descontos, "
				+ "		valor_encargos, "
				+ "		data_recebimento, "
				+ "		valor_conv_entidades_externas, "
				+ "		valor_conv_ies_integral, "
				+ "		valor_conv_ies_parcial, "
				+ "		valor_conv_prouni_integral, "
				+ "			valor_conv_prouni_parcial, "
				+ "		valor_conv_outros, "
				+ "			valor_convenios_total, "
				+ "		valor_conv_fies, "
				+ "			data_concessao_convenio, "
				+ "		valor_responsavel_financeiro, "
				+ "			valor_transacao_residual, "
				+ "			valor_transferencia_divida_prox_parcela, "
				+ "			valor_credito, "
				+ "			valor_encargos_alteracao_vencimento, "
				+ "		valor_encargos_perda_convenio, "
				+ "			data_baixado_acordo, "
				+ "			valor_baixado_acordo, "
				+ "			data_novo_acordo, "
				+ "			valor_novo_acordo, "
				+ "		data_cancelamento, "
				+ "		valor_cancelado, "
				+ "		transacao_principal, "
				+ "		saldo, "
				+ "		id_perfil, "
				+ "			nome, "
				+ "			cpf, "
				+ "		ra, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		id_turma, "
				+ "		turma, "
				+ "		id_curso_base, "
				+ "		curso_base, "
				+ "			soma_itens, "
				+ "			soma_itens_nao_convenios, "
				+ "			valor_incosistencia, "
				+ "		tipo_inconsistencia, "
				+ "		motivo_inconsistencia)  "
				+ "select "
				+ "		t.id_transacao, "
				+ "		t.data_vencimento, "
				+ "		t.valor_original, "
				+ "		t.valor, "
				+ "		t.situacao, "
				+ "		t.status, "
				+ "		t.origem, "
				+ "		t.operacao, "
				+ "		t.tipo_referencia, "
				+ "		if(t.origem <> 'REEMBOLSO_CONVENIO', 0, 1) is_fies, "
				+ "		t.id_org, "
				+ "		o.descricao, "
				+ "		tr.id_transacao_recebimento, "
				+ "		tr.valor_recebido, "
				+ "		tr.valor_descontos, "
				+ "		tr.valor_encargos, "
				+ "		date(" + fieldDataPagamento + ") data_recebimento, "
				+ "		round(coalesce("
				+ "			(select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and conv.tipo_financiamento = 'NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS'), 0), 2) valor_conv_entidades_externas, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "				left join tb_convenio_pagador cp on cp.id_convenio_pagador = ti.id_convenio_pagador "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and conv.tipo_financiamento = 'NAO_REEMBOLSAVEL_IES' "
				+ "				and coalesce(cp.valor, 0) >= 100), 0), 2) valor_conv_ies_integral, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "				left join tb_convenio_pagador cp on cp.id_convenio_pagador = ti.id_convenio_pagador "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and conv.tipo_financiamento = 'NAO_REEMBOLSAVEL_IES' "
				+ "				and coalesce(cp.valor, 0) < 100), 0), 2) valor_conv_ies_parcial, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "				left join tb_convenio_pagador cp on cp.id_convenio_pagador = ti.id_convenio_pagador "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and conv.tipo_financiamento = 'NAO_REEMBOLSAVEL_PROUNI_INTEGRAL' ), 0), 2) valor_conv_prouni_integral, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "				left join tb_convenio_pagador cp on cp.id_convenio_pagador = ti.id_convenio_pagador "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and conv.tipo_financiamento = 'NAO_REEMBOLSAVEL_PROUNI_PARCIAL'), 0), 2) valor_conv_prouni_parcial, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and conv.tipo_financiamento not in ('NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS', "
				+ "					 'NAO_REEMBOLSAVEL_IES', "
				+ "					 'NAO_REEMBOLSAVEL_PROUNI_INTEGRAL', "
				+ " 					 'NAO_REEMBOLSAVEL_PROUNI_PARCIAL', "
				+ "					 'REEMBOLSAVEL_FIES')), 0), 2) valor_conv_outros, "
				+ "	0 valor_convenios_total, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor), 2) valor_conv "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_convenio conv on ti.id_convenio = conv.id_convenio "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and conv.tipo_financiamento = 'REEMBOLSAVEL_FIES' "
				+ "				and coalesce(conv.deduzir_valor_original, 0) = 0), 0), 2) valor_conv_fies, "
				+ "	if(t.situacao = 'BAIXADA' or t.situacao = 'CREDITADO', t.data_vencimento, "
				+ "			if(" + fieldDataPagamento + " is not null, "
				+ "				if(last_day(coalesce(date(" + fieldDataPagamento + "), null)) < last_day(t.data_vencimento), t.data_vencimento, coalesce(date(" + fieldDataPagamento + "), null)) "
				+ "			, null)) data_concessao_convenio, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor),2) valor_resp "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and ti.tipo = 'PAGADOR' "
				+ "				and t.status = 'ATIVO' "
				+ "				and t.origem <> 'REEMBOLSO_CONVENIO' "
				+ "				and t.situacao <> 'ABERTO' "
				+ "				and ti.valor < 0), 0), 2) valor_responsavel_financeiro, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor),2) valor_resp "
				+ "			from "
				+ "					 			tb_transacao_item ti "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and ti.tipo = 'TRANSACAO_RESIDUAL' "
				+ "				and ti.valor < 0), 0), 2) valor_transacao_residual, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor),2) valor_transf "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and t.origem <> 'REEMBOLSO_CONVENIO' "
				+ "				and ti.tipo in ('TRANSFERENCIA_DIVIDA', 'TRANFERENCIA_DIVIDA')), 0), 2) valor_transferencia_divida_prox_parcela, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor),2) valor_transf "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and t.operacao = '+' "
				+ "				and pc.operacao = 'SUBTRAI' "
				+ "				and ti.tipo = 'CREDITO' "
				+ "				and ti.valor > 0), 0), 2) valor_credito, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor),2) valor_transf "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
				+ "			where "
				+ "				t.id_transacao = ti.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and ti.tipo = 'ENCARGOS_ALTERAR_VENCIMENTO' "
				+ "				and t.situacao not in ('ABERTO') "
				+ "				and t.valor_original <> t.valor), 0), 2) valor_encargos_alteracao_vencimento, "
				+ "	round(coalesce((select "
				+ "				round(sum(ti.valor),2) valor_transf "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
				+ "			where "
				+ "				ti.id_transacao = t.id_transacao "
				+ "				and t.status = 'ATIVO' "
				+ "				and ti.valor > 0 "
				+ "				and t.operacao = '+' "
				+ "				and t.situacao not in ('ABERTO') "
				+ "				and ti.tipo = 'PERDA_CONVENIO'), 0), 2) valor_encargos_perda_convenio, "
				+ "	if(t.status = 'ACORDO', "
				+ "		coalesce((select "
				+ "			if(last_day(date(ac.data_acordo)) < last_day(t.data_vencimento), t.data_vencimento, date(ac.data_acordo)) data_acordo "
				+ "		from "
				+ "			tb_acordo_financeiro ac, "
				+ "			tb_transacao_acordo_financeiro tac "
				+ "		where "
				+ "			ac.id_acordo_financeiro = tac.id_acordo_financeiro "
				+ "			and tac.id_transacao = t.id_transacao "
				+ "			and ac.status = 'ATIVO' "
				+ "		limit 1) "
				+ "	, t.data_vencimento), null) data_baixado_acordo, "
				+ "	if(t.status = 'ACORDO', t.valor_original, null) valor_baixado_acordo, "
				+ "	if(t.id_acordo_financeiro is not null, t.data_vencimento, null) data_novo_acordo, "
				+ "	if(t.id_acordo_financeiro is not null, t.valor_original, null) valor_novo_acordo, "
				+ "	if(t.status = 'CANCELADO', date(t.data_cancelamento), null) data_cancelamento, "
				+ "	if(t.data_cancelamento is not null and t.status = 'CANCELADO', t.valor_original, null) valor_cancelado, "
				+ "	1 transacao_principal, "
				+ "	0 saldo, "
				+ "	pf.id_perfil, "
				+ "	pf.nome, "
				+ "	pf.cpf, "
				+ "	al.ra, "
				+ "	mat.id_matricula, "
				+ "	al.id_aluno, "
				+ "	tur.id_turma, "
				+ "	tur.nome turma, "
				+ "	cb.id_curso_base, "
				+ "	cb.nome_para_impressao curso_base, "
				+ "	round(coalesce((select "
				+ "				round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) valor "
				+ "			from "
				+ "				tb_transacao_item ti, "
				+ "				tb_plano_conta pc "
				+ "			where "
				+ "				ti.id_transacao = t.id_transacao "
				+ "				and ti.id_plano_conta = pc.id_plano_conta), 0), 2) soma_itens, "
				+ "	round( "
				+ "		coalesce((select "
				+ "				round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) valor "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
				+ "			where "
				+ "				ti.id_transacao = t.id_transacao "
				+ "				and ti.id_convenio is null "
				+ "				and ti.id_plano_conta = pc.id_plano_conta)+ "
				+ "		coalesce((select "
				+ "			 	round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) valor "
				+ "			from "
				+ "				tb_transacao_item ti "
				+ "				inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
				+ "				inner join tb_convenio c on c.id_convenio = ti.id_convenio "
				+ "			where "
				+ "				ti.id_transacao = t.id_transacao "
				+ "				and coalesce(c.deduzir_valor_original, 0) = 1 "
				+ "				and ti.id_plano_conta = pc.id_plano_conta), 0), 0), 2) soma_itens_nao_convenios, "
				+ "	null valor_incosistencia, "
				+ "	null tipo_inconsistencia, "
				+ "	null motivo_inconsistencia "
				+ "from "
				+ "	tb_transacao t "
				+ "		inner join tb_perfil pf on pf.id_perfil = t.id_pagador "
				+ "	inner join tb_org o on o.id_org = t.id_org "
				+ "	left join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' "
				+ "	left join tb_matricula mat on mat.id_matricula = t.id_referencia and t.tipo_referencia = 'MATRICULA' "
				+ "	left join tb_aluno al on al.id_aluno = mat.id_aluno "
				+ "	left join tb_turma tur on tur.id_turma = mat.id_turma "
				+ "	left join tb_curso cur on cur.id_curso = tur.id_curso "
				+ "	left join tb_curso_base cb on cb.id_curso_base = cur.id_curso_base "
				+ "where "
				+ "	t.operacao = '+' "
				+ "	and t.data_vencimento > '1950-01-01' "
				+ "	and t.id_transacao not in ( "
				+ "	select "
				+ "		t2.id_transacao "
				+ "	from "
				+ "		tb_transacao t2, "
				+ "		tb_acordo_financeiro ac2 "
				+ "	where "
				+ "		t2.id_acordo_financeiro = ac2.id_acordo_financeiro "
				+ "		and ac2.status = 'CANCELADO' "
				+ "	) "
				+ "	and not (t.status = 'CANCELADO' and last_day(t.data_cancelamento) <= last_day(t.data_vencimento)) "
				+ "	and t.id_transacao in (" + ids + ")";
		// The where clause keeps only '+' transactions inside the due-date cut-off, drops those
		// tied to a cancelled acordo, and drops cancellations in or before the due month. Due and
		// cancelled in March is left out; cancelled in April is kept. soma_itens signs each item
		// by whether its plano_conta operacao matches the transaction's operacao. For a '+'
		// transaction, 100 under 'SOMA' and 20 under 'SUBTRAI' give 80. The inner joins to perfil
		// and org leave out transactions without a matching pagador or org.
		executeQuery(queryGratuidadesTransacao);
		
	}
	/**
	 * Handles transactions that got several rows from several active receipts. A helper table
	 * keeps one row per such transaction. Because it groups by id_transacao alone, the kept
	 * id_transacao_recebimento is whichever value the database returns for the group. The update
	 * then zeroes every transaction-level amount and transacao_principal on the other rows but
	 * keeps their receipt columns. For transaction 7 with receipts 31 and 32, if 31 is kept, row
	 * 32 keeps only its valor_recebido, descontos and encargos. Later sums then count
	 * valor_original once and both payments.
	 */
	public void unificaRecebimentosGratuidades() throws GenericException {
		count = 0;
		// Two progress units: building the helper table and running the update.
		qtdTotal = 2;
		// Dropped first in case a failed run left it behind, and dropped again after the update so
		// the next run starts from the same state.
		executeQuery("drop table if exists tb_unifica_recebimentos_gratuidades");
		String query = "";
		// Criando tabela que irá relacionar as transações com mais de um recebimento
		query = "create table tb_unifica_recebimentos_gratuidades "
				+ " select "
				+ "		gt.id_transacao, "
				+ "		gt.id_transacao_recebimento, "
				+ "			count(distinct gt.id_transacao_recebimento) qtd "
				+ " from "
				+ "		tb_gratuidades_transacao gt "
				+ "	where "
				+ "		1=1 " + getWhereConsolidacao("gt")
				+ " group by "
				+ "		gt.id_transacao "
				+ " having "
				+ "		qtd > 1 ";
		executeQuery(query);
		count++;
		query = "update \t\ttb_unifica_recebimentos_gratuidades u, "
				+ "		tb_gratuidades_transacao gt set "
				+ "	gt.valor_original = 0, "
				+ "	gt.valor = 0, "
				+ "	gt.valor_conv_entidades_externas = 0, "
				+ "	gt.valor_conv_ies_integral = 0, "
				+ "	gt.valor_conv_ies_parcial = 0, "
				+ "	gt.valor_conv_prouni_integral = 0, "
				+ "	gt.valor_conv_prouni_parcial = 0, "
				+ "	gt.valor_conv_outros = 0, "
				+ "	gt.valor_conv_fies = 0, "
				+ "	gt.valor_responsavel_financeiro = 0, "
				+ "	gt.valor_transacao_residual = 0, "
				+ "	gt.valor_transferencia_divida_prox_parcela = 0, "
				+ "	gt.valor_credito = 0, "
				+ "	gt.valor_encargos_alteracao_vencimento = 0, "
				+ "	gt.valor_encargos_perda_convenio = 0, "
				+ "	gt.valor_baixado_acordo = 0, "
				+ "	gt.valor_novo_acordo = 0, "
				+ "	gt.valor_cancelado = 0, "
				+ "	gt.soma_itens = 0, "
				+ "	gt.soma_itens_nao_convenios = 0, "
				+ " transacao_principal=0 "
				+ "where "
				+ "	gt.id_transacao = u.id_transacao "
				+ "	and gt.id_transacao_recebimento <> u.id_transacao_recebimento";
		executeQuery(query);
		executeQuery("drop table if exists tb_unifica_recebimentos_gratuidades");
		count++;
	}
	/**
	 * Corrects tb_gratuidades_transacao before the analitico stages read it, applying four
	 * numbered rules in order. Rule 4's saldo sums the valor_original changed by rules 1 and 3 and
	 * the valor_convenios_total filled by rule 2, so the rules cannot be reordered. qtdTotal is 7
	 * to match the seven count increments.
	 */
	public void verificandoInconsistenciasGratuidades() throws GenericException {
		count = 0;
		qtdTotal = 7;
		String query = "";

		//1ª. Quando houver valor de parcela acordada, zerar valor original
		query = "update \t\ttb_gratuidades_transacao gt set "
				+ "	\tgt.valor_original = 0 "
				+ "where "
				+ " 	gt.data_novo_acordo is not null "
				+ "		and gt.valor_novo_acordo > 0 " + getWhereConsolidacao("gt");
		// valor_novo_acordo was copied from valor_original when the row was inserted. Without
		// zeroing, the saldo below would add the same amount twice.
		executeQuery(query);
		count++;

		//2ª. Obtendo o total de convênios
		query = "update \t\ttb_gratuidades_transacao gt set "
				+ "		gt.valor_convenios_total = round( "
				+ "			round((coalesce(gt.valor_conv_entidades_externas, 0)), 2) + "
				+ "			round((coalesce(gt.valor_conv_ies_integral, 0)), 2) + "
				+ "			round((coalesce(gt.valor_conv_ies_parcial, 0)), 2) + "
				+ "			round((coalesce(gt.valor_conv_prouni_integral, 0)), 2) + "
				+ "			round((coalesce(gt.valor_conv_prouni_parcial, 0)), 2) + "
				+ "			round((coalesce(gt.valor_conv_outros, 0)), 2) "
				+ "		, 2) "
				+ " where "
				+ "		1=1 " + getWhereConsolidacao("gt");
		// Sums the six non-FIES convênio columns; valor_conv_fies stays out of the total.
		executeQuery(query);
		count++;

		//3ª. Corrigindo o valor original somando os FIES
		query = "update \t\ttb_gratuidades_transacao gt set "
				+ "		gt.valor_original = round(gt.valor_original + gt.valor_conv_fies, 2) where "
				+ "		gt.valor_conv_fies < 0 "
				+ "		and gt.valor_original > gt.valor "
				+ "		and gt.status <> 'CANCELADO' "
				+ "		and gt.status <> 'ACORDO' " + getWhereConsolidacao("gt");
		// Applies only when FIES is negative and valor_original exceeds valor, and only outside
		// 'CANCELADO' and 'ACORDO'. An original of 1000 with valor 600 and FIES -400 becomes 600.
		executeQuery(query);
		count++;

		// 4ª. Populando o saldo inicial
		executeQuery("drop table if exists tb_gratuidades_tmp");
		count++;
		// Groups all rows of a transaction, duplicates included, so each receipt's values add up
		// while zeroed duplicate amounts add nothing. Saldo is original plus novo_acordo plus
		// encargos, minus baixado, cancelado, recebido and descontos, plus convenios_total through
		// subtracting its negation. With original 1000, encargos 10, recebido 500, descontos 20
		// and convenios -300, the saldo is 190.
		query = "create table tb_gratuidades_tmp select "
				+ "		t.id_transacao, "
				+ "		t.data_vencimento, "
				+ "			round(sum(coalesce(t.valor_original, 0)), 2) valor_original, "
				+ "			round(sum(coalesce(t.valor_novo_acordo, 0)), 2) valor_novo_acordo, "
				+ "			round(sum(coalesce(t.valor, 0)), 2) valor, "
				+ "			round(sum(coalesce(t.valor_convenios_total, 0)), 2) valor_convenios_total, "
				+ "			round(sum(coalesce(t.valor_recebido, 0)), 2) valor_recebido, "
				+ "			round(sum(coalesce(t.valor_encargos, 0)), 2) valor_encargos, "
				+ "			round(sum(coalesce(t.valor_descontos, 0)), 2) valor_descontos, "
				+ "			round(sum(coalesce(t.valor_baixado_acordo, 0)), 2) valor_baixado_acordo, "
				+ "			round(sum(coalesce(t.valor_cancelado, 0)), 2) valor_cancelado, "
				+ "			round( "
				+ "				sum(coalesce(t.valor_original, 0))+ "
				+ "				sum(coalesce(t.valor_novo_acordo, 0))+ "
				+ "				sum(coalesce(t.valor_encargos, 0)) "
				+ "				- "
				+ "				sum(coalesce(t.valor_baixado_acordo, 0))- "
				+ "				sum(coalesce(t.valor_cancelado, 0))- "
				+ "				sum(coalesce(t.valor_recebido, 0))- "
				+ "				sum(coalesce(t.valor_descontos, 0))- "
				+ "				sum(coalesce(t.valor_convenios_total, 0)*(-1)) "
				+ "				,2) saldo, "
				+ "		t.status, "
				+ "		t.situacao, "
				+ "		count(distinct t.id_transacao_recebimento) qtd "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "where "
				+ "		1=1 " + getWhereConsolidacao("t")
				+ "group by "
				+ "		t.id_transacao ";
		executeQuery(query);
		count++;
		query = "update \t\ttb_gratuidades_tmp g, "
				+ "			tb_gratuidades_transacao t set "
				+ "		t.saldo = g.saldo where "
				+ "		g.id_transacao = t.id_transacao "
				+ "		and t.transacao_principal = 1 " + getWhereConsolidacao("t");
		// Writes the saldo only on the principal row, so summing saldo over a transaction's rows
		// counts it once.
		executeQuery(query);
		count++;
		executeQuery("drop table if exists tb_gratuidades_tmp");
		count++;
	}
	/**
	 * Inserts one gross revenue row for each tb_gratuidades_transacao row, dated at the due date
	 * and valued at valor_original, which earlier stages may have zeroed or reduced. The tipo is
	 * 'RECEITA_BRUTA_FIES' for origem 'REEMBOLSO_CONVENIO'. Otherwise it is
	 * 'RECEITA_BRUTA_MENSALIDADE' when tipo_receita is 'MENSALIDADE', and 'RECEITA_BRUTA_OUTROS'
	 * in every other case.
	 */
	public void processarReceitaBrutaMensalidades() throws GenericException {
		count = 0;
		qtdTotal = 2;
		String query = "";
		// The later analitico stages only append, so this delete is the one reset of that table
		// for the filtered transactions.
		query = "delete ga from tb_gratuidades_analitico ga where 1=1 " + getWhereConsolidacao("ga");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico("
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		t.data_vencimento, "
				+ "		round(t.valor_original, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		if(t.origem = 'REEMBOLSO_CONVENIO', 'RECEITA_BRUTA_FIES', if(t.tipo_receita = 'MENSALIDADE', 'RECEITA_BRUTA_MENSALIDADE', 'RECEITA_BRUTA_OUTROS')) tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes "
				+ "where "
				+ "		month(t.data_vencimento) = mes.nr " + getWhereConsolidacao("t");
		// v_mes is joined through the where clause on the month number and supplies the
		// competencia sigla and nr_mes. A row whose due month finds no match in v_mes is not
		// inserted.
		executeQuery(query);
		count++;
	}
	/**
	 * Classifies each transaction by the tipo_receita that tb_gratuidades_tipo_receita maps to any
	 * of its items' plano_conta. Each update only touches rows still null, so the order sets the
	 * priority. A transaction with one 'MENSALIDADE' item and one 'PRODUTO' item ends as
	 * 'MENSALIDADE'. The final update gives 'OUTROS' to every row still null, so no filtered row
	 * is left without a type.
	 */
	public void processarTiposReceitas() throws GenericException {
		count = 0;
		qtdTotal = 5;
		String query = "";
		query = "update \t"
				+ "		tb_gratuidades_transacao t "
				+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
				+ "		inner join tb_gratuidades_tipo_receita gtr on gtr.id_plano_conta = ti.id_plano_conta set"
				+ "		t.tipo_receita = 'MENSALIDADE' where "
				+ "		gtr.tipo_receita = 'MENSALIDADE' "
				+ "		and t.tipo_receita is null " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "update \t\ttb_gratuidades_transacao t "
				+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
				+ "		inner join tb_gratuidades_tipo_receita gtr on gtr.id_plano_conta = ti.id_plano_conta set "
				+ "		t.tipo_receita = 'APOSTILA' where "
				+ "		gtr.tipo_receita = 'APOSTILA' "
				+ "		and t.tipo_receita is null " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "update \t\ttb_gratuidades_transacao t "
				+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
				+ "		inner join tb_gratuidades_tipo_receita gtr on gtr.id_plano_conta = ti.id_plano_conta set "
				+ "		t.tipo_receita = 'REQUERIMENTO' where "
				+ "		gtr.tipo_receita = 'REQUERIMENTO' "
				+ "		and t.tipo_receita is null " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "update \t\ttb_gratuidades_transacao t "
				+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
				+ "		inner join tb_gratuidades_tipo_receita gtr on gtr.id_plano_conta = ti.id_plano_conta set "
				+ "		t.tipo_receita = 'PRODUTO' where "
				+ "		gtr.tipo_receita = 'PRODUTO'"
				+ "		and t.tipo_receita is null " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "update \t\ttb_gratuidades_transacao t set "
				+ "		t.tipo_receita = 'OUTROS' where "
				+ "		t.tipo_receita is null " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
	}
	/**
	 * Splits received charges by comparing the receipt month with the due month, using last_day so
	 * only the month counts. Receipt in or after the due month gives the 'ENCARGOS_RECEBIDOS'
	 * family at the receipt date. Receipt before it gives '_ANTECIPADO' at the due date and
	 * '_MESES_SEGUINTES' at the receipt date. Due in March, paid in February with charges of 5,
	 * gives 5 under ANTECIPADO in March and 5 under MESES_SEGUINTES in February. A null receipt
	 * date matches none of the conditions.
	 */
	public void processarEncargos() throws GenericException {
		count = 0;
		qtdTotal = 5;
		String query = "";
		// 10. Processando o encargos em relação a data do recebimento
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_encargos, 2) valor_encargos, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'ENCARGOS_RECEBIDOS' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		t.valor_encargos > 0 "
				+ "		and last_day(t.data_recebimento) >= last_day(t.data_vencimento) "
				+ " " + getWhereConsolidacao("t");
		// Because of its '>=' test this insert overlaps the two below it: a charge paid in its due
		// month appears here and again as '_MES', and one paid later appears here and as
		// '_ATRASO'.
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_encargos, 2) valor_encargos, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'ENCARGOS_RECEBIDOS_MES' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		t.valor_encargos > 0 "
				+ "		and last_day(t.data_recebimento) = last_day(t.data_vencimento) "
				+ " " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_encargos, 2) valor_encargos, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'ENCARGOS_RECEBIDOS_ATRASO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		t.valor_encargos > 0 "
				+ "		and last_day(t.data_recebimento) > last_day(t.data_vencimento) "
				+ " " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao,  "
				+ "			data_competencia,"
				+ "		valor, "
				+ "			competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round(t.valor_encargos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'ENCARGOS_RECEBIDOS_ANTECIPADO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_encargos > 0 "
				+ "		and last_day(t.data_recebimento) < last_day(t.data_vencimento) "
				+ " " + getWhereConsolidacao("t");
		// This is the only insert here whose date and month come from data_vencimento rather than
		// data_recebimento.
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_vencimento, "
				+ "		round(t.valor_encargos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'ENCARGOS_RECEBIDOS_MESES_SEGUINTES' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		last_day(t.data_recebimento) < last_day(t.data_vencimento) "
				+ " " + getWhereConsolidacao("t");
		// Unlike the inserts above, this one has no condition on valor_encargos, so every row paid
		// before its due month is inserted, whatever its charge.
		executeQuery(query);
		count++;
	}
	/**
	 * Mirrors processarEncargos for valor_descontos. Receipt in or after the due month gives
	 * 'DESCONTOS_RECEBIMENTO' plus '_MES' or '_ATRASO' at the receipt date. Receipt before it
	 * gives '_ANTECIPADO' at the due date and '_MESES_SEGUINTES' at the receipt date. The summary
	 * pivots read these tipos by exact name, so renaming one here needs the same change there.
	 */
	public void processarDescontos() throws GenericException {
		count = 0;
		qtdTotal = 5;
		String query = "";
		// 10. Processando o descontos em relação à data do recebimento
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_descontos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'DESCONTOS_RECEBIMENTO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		t.valor_descontos > 0 "
				+ "		and last_day(t.data_recebimento) >= last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_descontos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'DESCONTOS_RECEBIMENTO_MES' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		t.valor_descontos > 0 "
				+ "		and last_day(t.data_recebimento) = last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_descontos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'DESCONTOS_RECEBIMENTO_ATRASO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		t.valor_descontos > 0 "
				+ "		and last_day(t.data_recebimento) > last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round(t.valor_descontos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'DESCONTOS_RECEBIMENTO_ANTECIPADO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_descontos > 0 "
				+ "		and last_day(t.data_recebimento) < last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_vencimento, "
				+ "		round(t.valor_descontos, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'DESCONTOS_RECEBIMENTO_MESES_SEGUINTES' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		last_day(t.data_recebimento) < last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		// As with the charges, this last insert has no positive-amount condition, so it covers
		// every row paid before its due month.
		executeQuery(query);
		count++;
	}
	/**
	 * Places valor_recebido according to the month relation. Payment in the due month gives
	 * 'VALOR_RECEBIDO' at the due date. An earlier payment gives '_ANTECIPADO' at the due date and
	 * '_MESES_SEGUINTES' at the receipt date. A later payment gives '_MESES_ANTERIORES' at the
	 * receipt date. No insert filters on the amount, so duplicate receipt rows each add their own
	 * payment. Due in March with 300 paid in May gives 300 under MESES_ANTERIORES in May and
	 * nothing in March.
	 */
	public void processarRecebimentos() throws GenericException {
		count = 0;
		qtdTotal = 4;
		String query = "";
		// 11. Processando o valor recebido
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round(t.valor_recebido, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'VALOR_RECEBIDO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ " from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		last_day(t.data_recebimento) = last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = " insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor,  "
				+ "	competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_vencimento, "
				+ "		round(t.valor_recebido, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'VALOR_RECEBIDO_ANTECIPADO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		last_day(t.data_recebimento) < last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_recebimento) data_vencimento, "
				+ "		round(t.valor_recebido, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'VALOR_RECEBIDO_MESES_SEGUINTES' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		last_day(t.data_recebimento) < last_day(t.data_vencimento) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ " 	t.id_transacao,			"
				+ "date(t.data_recebimento) data_comp, "
				+ "		round(t.valor_recebido, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_recebimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'VALOR_RECEBIDO_MESES_ANTERIORES' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ " from  "
				+ "	tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_recebimento) = mes.nr "
				+ "where "
				+ "		last_day(t.data_recebimento) > last_day(t.data_vencimento) "  + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
	}
	/**
	 * Records acordo movements. Installments created by an acordo get 'NOVAS_PARC_ACORDO' at
	 * data_novo_acordo. Installments the acordo replaced get 'PARCELAS_ACORDADAS' at
	 * data_baixado_acordo. Both inserts need a date and a positive value, so rows with a null date
	 * are never inserted.
	 */
	public void processarAcordosFinanceiros() throws GenericException {
		count = 0;
		qtdTotal = 2;
		String query = "";

		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_novo_acordo) data_recebimento, "
				+ "		round(t.valor_novo_acordo, 2) valor_encargos, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_novo_acordo) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'NOVAS_PARC_ACORDO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_novo_acordo) = mes.nr "
				+ "where "
				+ "		t.data_novo_acordo is not null "
				+ "		and t.valor_novo_acordo > 0 " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_baixado_acordo) data_comp, "
				+ "		round(t.valor_baixado_acordo, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_baixado_acordo) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'PARCELAS_ACORDADAS' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "			tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_baixado_acordo) = mes.nr "
				+ "where "
				+ "		t.data_baixado_acordo is not null "
				+ "		and t.valor_baixado_acordo > 0 " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;

	}
	/**
	 * Adds one 'PARC_CANCELADA' row at the cancellation date for each row with a positive
	 * valor_cancelado. Cancellations in or before the due month were already excluded by
	 * createGratuidadesTransacao.
	 */
	public void processarCancelamentos() throws GenericException {
		count = 0;
		qtdTotal = 1;
		String query = "";
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_cancelamento) data_cancelamento, "
				+ "		round(t.valor_cancelado, 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_cancelamento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'PARC_CANCELADA' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_cancelamento) = mes.nr "
				+ "where "
				+ "		t.data_cancelamento is not null "
				+ "		and t.valor_cancelado > 0 " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;

	}
	/**
	 * For 'ATIVO' rows, turns each negative convênio column into a positive analitico value dated
	 * at the due date, one tipo per column. When the concession month comes after the due month,
	 * the total is also reported twice: as 'CONVENIOS_PERDIDOS' at the due date and as
	 * 'CONVENIOS_APOS_VENCIMENTO' at data_concessao_convenio. Due in March with total -200 and
	 * concession in May gives 200 perdidos in March and 200 in May. The summaries subtract the
	 * first and add the second, which moves the convênio to May.
	 */
	public void processarConvenios() throws GenericException {
		count = 0;
		qtdTotal = 8;
		String query = "";
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_conv_entidades_externas* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ " 	'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_ENTIDADES_EXTERNAS' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_conv_entidades_externas < 0 "
				+ "		and t.status = 'ATIVO' " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_conv_ies_integral* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_IES_INTEGRAL' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_conv_ies_integral < 0 "
				+ "		and t.status = 'ATIVO' " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_conv_ies_parcial* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ " 	'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_IES_PARCIAL' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_conv_ies_parcial < 0 "
				+ "		and t.status = 'ATIVO' " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico(  "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_conv_prouni_integral* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_PROUNI_INTEGRAL' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_conv_prouni_integral < 0 "
				+ "		and t.status = 'ATIVO' " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org)  "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_conv_prouni_parcial* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil,  "
				+ "	t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao,  "
				+ "	'CONVENIOS_PROUNI_PARCIAL' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_conv_prouni_parcial < 0"
				+ "		and t.status = 'ATIVO' " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_conv_outros* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_OUTROS' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_conv_outros < 0 "
				+ "		and t.status = 'ATIVO' " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		// A null data_concessao_convenio also counts as lost here, and because the next insert
		// requires a concession date, no '_APOS_VENCIMENTO' row offsets it.
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_vencimento) data_comp, "
				+ "		round((t.valor_convenios_total* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_vencimento) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_PERDIDOS' tipo,"
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_vencimento) = mes.nr "
				+ "where "
				+ "		t.valor_convenios_total < 0 "
				+ "		and t.status = 'ATIVO' "
				+ "		and (t.data_concessao_convenio is null or last_day(t.data_vencimento) < last_day(t.data_concessao_convenio)) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;
		query = "insert into tb_gratuidades_analitico( "
				+ "		id_transacao, "
				+ "		data_competencia, "
				+ "		valor, "
				+ "		competencia, "
				+ "		nr_mes, "
				+ "		ano, "
				+ "		id_perfil, "
				+ "		nome, "
				+ "		id_matricula, "
				+ "		id_aluno, "
				+ "		ra, "
				+ "		status, "
				+ "		situacao, "
				+ "		tipo, "
				+ "		data_atualizado, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		date(t.data_concessao_convenio) data_comp,  "
				+ "	round((t.valor_convenios_total* -1), 2) valor, "
				+ "		mes.sigla competencia, "
				+ "		mes.nr nr_mes, "
				+ "		year(t.data_concessao_convenio) ano, "
				+ "		t.id_perfil, "
				+ "		t.nome, "
				+ "		t.id_matricula, "
				+ "		t.id_aluno, "
				+ "		t.ra, "
				+ "		'ATIVO' status, "
				+ "		t.situacao, "
				+ "		'CONVENIOS_APOS_VENCIMENTO' tipo, "
				+ "		current_date data_atualizado, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_gratuidades_transacao t "
				+ "		inner join v_mes mes on month(t.data_concessao_convenio) = mes.nr  "
				+ "where "
				+ "		t.valor_convenios_total < 0 "
				+ "		and t.status = 'ATIVO' "
				+ "		and t.data_concessao_convenio is not null "
				+ "		and last_day(t.data_vencimento) < last_day(t.data_concessao_convenio) " + getWhereConsolidacao("t");
		executeQuery(query);
		count++;

	}

	/**
	 * Rebuilds the global monthly summary from all of tb_gratuidades_analitico, with no
	 * consolidation filter. tb_gratuidades_sintetico first sums values per year, month, tipo and
	 * org. tb_gratuidades_resumo then pivots that into one row per year and month, with one column
	 * per tipo computed as sum(if(tipo = X, valor, null)). A tipo with no rows in the month gives
	 * 0 through coalesce. The later updates derive the convênio total, the month balances and the
	 * running balances.
	 */
	public void processarGratuidadesResumo() throws GenericException {
		count = 0;
		qtdTotal = 11;
		String query = "";
		// Full delete, because both summary tables are recomputed from scratch on every run.
		executeQuery("delete from tb_gratuidades_sintetico");
		count++;
		query = "insert into tb_gratuidades_sintetico( "
				+ "		ano, "
				+ "		mes, "
				+ "		valor, "
				+ "		tipo, "
				+ "		id_org) "
				+ "select "
				+ "		g.ano, "
				+ "		g.nr_mes, "
				+ "		round(sum(g.valor), 2) valor, "
				+ "		g.tipo, "
				+ "		g.id_org "
				+ "from "
				+ "		tb_gratuidades_analitico g "
				+ "group by "
				+ "		g.ano, g.nr_mes, tipo, id_org ";
		executeQuery(query);
		count++;
		// Zerando a tabela para visão geral

		executeQuery("delete from tb_gratuidades_resumo");
		count++;
		// 11. Unificando o resultado
		query = "insert into tb_gratuidades_resumo( "
				+ "		ano, "
				+ "		mes, "
				+ "		valor_inadimplencia_mes_anterior, "
				+ "		valor_inadimplencia_mes_anterior_atual, "
				+ "		valor_bruto_mens, "
				+ "		valor_bruto_outros, "
				+ "		valor_bruto_total, "
				+ "		valor_bruto_total_fies, "
				+ "		valor_encargos_recebidos, "
				+ "		valor_encargos_recebidos_vencimento, "
				+ "		valor_encargos_meses_seguintes, "
				+ "		valor_encargos_antecipado, "
				+ "		valor_novas_parc_acordo, "
				+ "		valor_parcelas_acordadas, "
				+ "		valor_parcelas_acordadas_mes_vencimento, "
				+ "		valor_parcelas_canceladas, "
				+ "		valor_parcelas_canceladas_vencimento, "
				+ "		valor_conv_entidades_externas, "
				+ "		valor_conv_ies_integral, "
				+ "		valor_conv_ies_parcial, "
				+ "		valor_conv_prouni_integral, "
				+ "		valor_conv_prouni_parcial, "
				+ "		valor_conv_outros, "
				+ "		valor_conv_fies, "
				+ "		valor_conv_perdidos, "
				+ "		valor_conv_apos_vencimento, "
				+ "		valor_conv_total, "
				+ "		valor_descontos_recebimento, "
				+ "		valor_descontos_recebimento_vencimento, "
				+ "		valor_descontos_meses_seguintes, "
				+ "		valor_descontos_antecipado, "
				+ "		valor_recebido, "
				+ "		valor_recebido_antecipado, "
				+ "		valor_recebido_meses_anteriores, "
				+ "		valor_recebido_posterior, "
				+ "		valor_recebido_inconsistencia, "
				+ "		valor_recebido_meses_seguintes, "
				+ "		valor_saldo_inadimplencia_mes, "
				+ "		valor_saldo_inadimplencia_atual, "
				+ "		valor_inadimplencia_mes, "
				+ "		valor_inadimplencia_atual) "
				+ "select "
				+ "		gs.ano, "
				+ "		gs.mes, "
				+ "		0 valor_inadimplencia_mes_anterior, "
				+ "		0 valor_inadimplencia_mes_anterior_atual, "
				+ "		coalesce(round(sum(if(gs.tipo = 'RECEITA_BRUTA_MENSALIDADE', gs.valor, null)), 2),0) valor_bruto_mens, "
				+ "		coalesce(round(sum(if(gs.tipo = 'RECEITA_BRUTA_OUTROS', gs.valor, null)), 2),0) valor_bruto_outros, "
				+ " coalesce(round(sum(if(gs.tipo in ('RECEITA_BRUTA_MENSALIDADE','RECEITA_BRUTA_OUTROS'), gs.valor, null)), 2),0) valor_bruto_total, "
				+ "		coalesce(round(sum(if(gs.tipo  = 'RECEITA_BRUTA_FIES', gs.valor, null)), 2),0) valor_bruto_total_fies, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_DATA_PAGTO', gs.valor, null)), 2),0), 2) valor_encargos_recebidos, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_DATA_VECTO', gs.valor, null)), 2),0), 2) valor_encargos_recebidos_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_MESES_SEGUINTES', gs.valor, null)), 2),0) valor_encargos_meses_seguintes, "
				+ "		coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_ANTECIPADO', gs.valor, null)), 2),0) valor_encargos_antecipado, "
				+ "		coalesce(round(sum(if(gs.tipo = 'NOVAS_PARC_ACORDO', gs.valor, null)), 2),0) valor_novas_parc_acordo, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARCELAS_ACORDADAS', gs.valor, null)), 2),0) valor_parcelas_acordadas, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARCELAS_ACORDADAS_MES_VENCIMENTO', gs.valor, null)), 2),0) valor_parcelas_acordadas_mes_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARC_CANCELADA', gs.valor, null)), 2),0) valor_parcelas_canceladas, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARC_CANCELADA_VENCIMENTO', gs.valor, null)), 2),0) valor_parcelas_canceladas_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_ENTIDADES_EXTERNAS', gs.valor, null)), 2),0) valor_conv_entidades_externas, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_IES_INTEGRAL', gs.valor, null)), 2),0) valor_conv_ies_integral, "
				+ " coalesce(round(sum(if(gs.tipo = 'CONVENIOS_IES_PARCIAL', gs.valor, null)), 2),0) valor_conv_ies_parcial, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_PROUNI_INTEGRAL', gs.valor, null)), 2),0) valor_conv_prouni_integral, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_PROUNI_PARCIAL', gs.valor, null)), 2),0) valor_conv_prouni_parcial, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_OUTROS', gs.valor, null)), 2),0) valor_conv_outros, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_FIES', gs.valor, null)), 2),0) valor_conv_fies, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_PERDIDOS', gs.valor, null)), 2),0) valor_conv_perdidos, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_APOS_VENCIMENTO', gs.valor, null)), 2),0) valor_conv_apos_vencimento, "
				+ "		0 valor_conv_total, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_DATA_PAGTO', gs.valor, null)), 2),0), 2) valor_descontos_recebimento, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_DATA_VECTO', gs.valor, null)), 2),0), 2) valor_descontos_recebimento_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_MESES_SEGUINTES', gs.valor, null)), 2),0) valor_descontos_meses_seguintes, "
				+ "		coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_ANTECIPADO', gs.valor, null)), 2),0) valor_descontos_antecipado, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO', gs.valor, null)), 2),0) valor_recebido, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_ANTECIPADO', gs.valor, null)), 2),0) valor_recebido_antecipado, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_MESES_ANTERIORES', gs.valor, null)), 2),0) valor_recebido_meses_anteriores, "

				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_POSTERIOR', gs.valor, null)), 2),0) valor_recebido_posterior, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_INCONSISTENCIA', gs.valor, null)), 2),0) valor_recebido_inconsistencia, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_MESES_SEGUINTES', gs.valor, null)), 2),0) valor_recebido_meses_seguintes, "
				+ "		0 valor_saldo_inadimplencia_mes, "
				+ "		0 valor_saldo_inadimplencia_atual, "
				+ "		0 valor_inadimplencia_mes, "
				+ "		0 valor_inadimplencia_atual "
				+ "from "
				+ "		tb_gratuidades_sintetico gs "
				+ "group by "
				+ "		gs.ano, gs.mes ";
		executeQuery(query);
		count++;
		//14. Corrigindo o valor de convênios total
		query = "update "
				+ "		tb_gratuidades_resumo set "
				+ "		valor_conv_total = round( "
				+ "		coalesce(valor_conv_entidades_externas, 0)+ "
				+ "		coalesce(valor_conv_ies_integral, 0)+ "
				+ "		coalesce(valor_conv_ies_parcial, 0)+ "
				+ "		coalesce(valor_conv_prouni_integral, 0)+ "
				+ "		coalesce(valor_conv_prouni_parcial, 0)+ "
				+ "		coalesce(valor_conv_outros, 0)- "
				+ "		coalesce(valor_conv_perdidos, 0)+ "
				+ "		coalesce(valor_conv_apos_vencimento, 0), 2) ";
		// Adds the six convênio columns, subtracts the lost ones and adds those granted after the
		// due date. valor_conv_fies is not part of this total.
		executeQuery(query);
		count++;
		//15. Obtendo o saldo de inadimplência para o mês
		query = "update "
				+ "		tb_gratuidades_resumo set "
				+ "		valor_saldo_inadimplencia_mes = "
				+ "		round( "
				+ "		valor_bruto_mens + "
				+ "		valor_bruto_outros + "
				+ "		valor_bruto_total_fies + "
				+ "		valor_encargos_recebidos + "
				+ "		valor_encargos_antecipado + "
				+ "		valor_novas_parc_acordo "
				+ "		- "
				+ "		valor_parcelas_acordadas -     "
				+ " 	valor_parcelas_canceladas - "
				+ "		valor_conv_total - "
				+ "		valor_descontos_recebimento - "
				+ "		valor_descontos_antecipado - "
				+ "		valor_recebido - "
				+ "		valor_recebido_antecipado - "
				+ "		valor_recebido_meses_anteriores, 2)";
		// The month balance adds gross revenue, charges and new acordo installments, then
		// subtracts replaced and cancelled installments, convênios, discounts and payments. Gross
		// 1000, charges 10, convênios 200, discounts 20 and payments 600 give 190. The pivot's
		// coalesce leaves no null term, and a null would make the whole sum null.
		executeQuery(query);
		count++;
		//15. Obtendo o saldo de inadimplência atual
		query = "update "
				+ "		tb_gratuidades_resumo set "
				+ "		valor_saldo_inadimplencia_atual = "
				+ "		round( "
				+ "		valor_bruto_mens + "
				+ "		valor_bruto_outros + "
				+ "		valor_bruto_total_fies + "
				+ "		valor_encargos_recebidos_vencimento "
				+ "		- "
				+ "		valor_parcelas_acordadas_mes_vencimento - "
				+ "		valor_parcelas_canceladas_vencimento - "
				+ "		valor_conv_total - "
				+ "		valor_descontos_recebimento_vencimento - "
				+ "		valor_recebido - "
				+ "		valor_recebido_antecipado - "
				+ "		valor_recebido_posterior - "
				+ "		valor_recebido_inconsistencia, 2) ";
		// The atual variant uses the due-date versions of charges, acordos, cancellations and
		// discounts, and its own set of payment columns.
		executeQuery(query);
		count++;
		//16. Populando o saldo inicial
		executeQuery("drop table if exists tb_gratuidades_tmp");
		count++;
		// For each month, sums the month balances of all earlier months into saldo_mes_anterior,
		// and of all months up to and including it into saldo_mes, with the same pair for the
		// atual balance. With balances 100, 50 and -30 for January to March, March gets 150 before
		// itself and 120 including itself. Months are compared by the last day of a date built
		// from ano and mes.
		query = "create table tb_gratuidades_tmp "
				+ "select "
				+ "		gr1.ano, "
				+ "		gr1.mes, "
				+ "		coalesce( "
				+ "		(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_mes),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo gr2 "
				+ "	where "
				+ "		last_day(concat(gr2.ano,'-',gr2.mes,'-01')) < last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_mes_anterior, "
				+ "		coalesce( "
				+ "		(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_atual),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo gr2 "
				+ "	where "
				+ "		last_day(concat(gr2.ano,'-',gr2.mes,'-01')) < last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_mes_anterior_atual, "
				+ "		coalesce( "
				+ "		(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_mes),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo gr2 "
				+ "	where "
				+ "		last_day(concat(gr2.ano,'-',gr2.mes,'-01')) <= last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_mes, "
				+ " 		coalesce( "
				+ "(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_atual),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo gr2 "
				+ "where "
				+ "		last_day(concat(gr2.ano,'-',gr2.mes,'-01')) <= last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_atual "
				+ "from "
				+ "		tb_gratuidades_resumo gr1 ";
		executeQuery(query);
		count++;
		query = "update "
				+ "		tb_gratuidades_resumo gr, "
				+ "		tb_gratuidades_tmp tmp set "
				+ "		gr.valor_inadimplencia_mes_anterior = tmp.saldo_mes_anterior, "
				+ "		gr.valor_inadimplencia_mes_anterior_atual = tmp.saldo_mes_anterior_atual, "
				+ "		gr.valor_inadimplencia_mes = tmp.saldo_mes, "
				+ "		gr.valor_inadimplencia_atual = tmp.saldo_atual where "
				+ "		gr.ano = tmp.ano "
				+ "		and gr.mes = tmp.mes ";
		// Copies the four running balances back onto the summary row with the same year and month.
		// The helper table is then dropped.
		executeQuery(query);
		count++;
		executeQuery("drop table if exists tb_gratuidades_tmp");
		count++;
	}

	/**
	 * Repeats the summary per organization from tb_gratuidades_sintetico, so it needs the table
	 * processarGratuidadesResumo has just rebuilt. It adds the '_MES' and '_ATRASO' splits of
	 * charges and discounts as extra columns. Each running balance sums only earlier months of the
	 * same id_org. The balance formulas match the global summary, so a change to one belongs in
	 * both.
	 */
	public void processarGratuidadesResumoPorOrganizacao() throws GenericException {
		count = 0;
		qtdTotal = 9;
		String query = "";

		// Zerando a tabela para visão por organização
		executeQuery("delete from tb_gratuidades_resumo_org");
		count++;
		// 11. Unificando o resultado
		query = "insert into tb_gratuidades_resumo_org( "
				+ "		ano, "
				+ "		mes, "
				+ "		id_org, "
				+ "		valor_inadimplencia_mes_anterior, "
				+ "		valor_inadimplencia_mes_anterior_atual, "
				+ "		valor_bruto_mens, "
				+ "		valor_bruto_outros, "
				+ "		valor_bruto_total, "
				+ "		valor_bruto_total_fies, "
				+ "		valor_encargos_recebidos, "
				+ "		valor_encargos_recebidos_vencimento, "
				+ "		valor_encargos_meses_seguintes, "
				+ "		valor_encargos_antecipado, "
				+ "		valor_encargos_mes, "
				+ "		valor_encargos_atraso, "
				+ "		valor_novas_parc_acordo, "
				+ "		valor_parcelas_acordadas, "
				+ "		valor_parcelas_acordadas_mes_vencimento, "
				+ "		valor_parcelas_canceladas, "
				+ "		valor_parcelas_canceladas_vencimento, "
				+ "		valor_conv_entidades_externas, "
				+ "		valor_conv_ies_integral, "
				+ "		valor_conv_ies_parcial, "
				+ "		valor_conv_prouni_integral, "
				+ "		valor_conv_prouni_parcial, "
				+ "		valor_conv_outros, "
				+ "		valor_conv_fies, "
				+ "		valor_conv_perdidos, "
				+ "		valor_conv_apos_vencimento, "
				+ "		valor_conv_total, "
				+ "		valor_descontos_recebimento, "
				+ "		valor_descontos_recebimento_vencimento, "
				+ "		valor_descontos_meses_seguintes, "
				+ "		valor_descontos_antecipado, "
				+ "		valor_descontos_mes, "
				+ "		valor_descontos_atraso, "
				+ "		valor_recebido, "
				+ "		valor_recebido_antecipado, "
				+ "		valor_recebido_meses_anteriores, "
				+ "		valor_recebido_posterior, "
				+ "		valor_recebido_inconsistencia, "
				+ "		valor_recebido_meses_seguintes, "
				+ "		valor_saldo_inadimplencia_mes, "
				+ "		valor_saldo_inadimplencia_atual, "
				+ "		valor_inadimplencia_mes, "
				+ "		valor_inadimplencia_atual) "
				+ "select "
				+ "		gs.ano, "
				+ "		gs.mes, "
				+ "		gs.id_org, "
				+ "		0 valor_inadimplencia_mes_anterior, "
				+ "		0 valor_inadimplencia_mes_anterior_atual, "
				+ "		coalesce(round(sum(if(gs.tipo = 'RECEITA_BRUTA_MENSALIDADE', gs.valor, null)), 2),0) valor_bruto_mens, "
				+ "		coalesce(round(sum(if(gs.tipo = 'RECEITA_BRUTA_OUTROS', gs.valor, null)), 2),0) valor_bruto_outros, "
				+ "		coalesce(round(sum(if(gs.tipo in ('RECEITA_BRUTA_MENSALIDADE','RECEITA_BRUTA_OUTROS'), gs.valor, null)), 2),0) valor_bruto_total, "
				+ "		coalesce(round(sum(if(gs.tipo  = 'RECEITA_BRUTA_FIES', gs.valor, null)), 2),0) valor_bruto_total_fies, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_DATA_PAGTO', gs.valor, null)), 2),0), 2) valor_encargos_recebidos, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_DATA_VECTO', gs.valor, null)), 2),0), 2) valor_encargos_recebidos_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_MESES_SEGUINTES', gs.valor, null)), 2),0) valor_encargos_meses_seguintes, "
				+ "		coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_ANTECIPADO', gs.valor, null)), 2),0) valor_encargos_antecipado, "
				+ "		coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_MES', gs.valor, null)), 2),0) valor_encargos_mes, "
				+ "		coalesce(round(sum(if(gs.tipo = 'ENCARGOS_RECEBIDOS_ATRASO', gs.valor, null)), 2),0) valor_encargos_atraso, "
				+ "		coalesce(round(sum(if(gs.tipo = 'NOVAS_PARC_ACORDO', gs.valor, null)), 2),0) valor_novas_parc_acordo, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARCELAS_ACORDADAS', gs.valor, null)), 2),0) valor_parcelas_acordadas, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARCELAS_ACORDADAS_MES_VENCIMENTO', gs.valor, null)), 2),0) valor_parcelas_acordadas_mes_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARC_CANCELADA', gs.valor, null)), 2),0) valor_parcelas_canceladas, "
				+ "		coalesce(round(sum(if(gs.tipo = 'PARC_CANCELADA_VENCIMENTO', gs.valor, null)), 2),0) valor_parcelas_canceladas_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_ENTIDADES_EXTERNAS', gs.valor, null)), 2),0) valor_conv_entidades_externas, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_IES_INTEGRAL', gs.valor, null)), 2),0) valor_conv_ies_integral, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_IES_PARCIAL', gs.valor, null)), 2),0) valor_conv_ies_parcial, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_PROUNI_INTEGRAL', gs.valor, null)), 2),0) valor_conv_prouni_integral, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_PROUNI_PARCIAL', gs.valor, null)), 2),0) valor_conv_prouni_parcial, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_OUTROS', gs.valor, null)), 2),0) valor_conv_outros, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_FIES', gs.valor, null)), 2),0) valor_conv_fies, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_PERDIDOS', gs.valor, null)), 2),0) valor_conv_perdidos, "
				+ "		coalesce(round(sum(if(gs.tipo = 'CONVENIOS_APOS_VENCIMENTO', gs.valor, null)), 2),0) valor_conv_apos_vencimento, "
				+ "		0 valor_conv_total, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_DATA_PAGTO', gs.valor, null)), 2),0), 2) valor_descontos_recebimento, "
				+ "		round(coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO', gs.valor, null)), 2),0)+coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_DATA_VECTO', gs.valor, null)), 2),0), 2) valor_descontos_recebimento_vencimento, "
				+ "		coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_MESES_SEGUINTES', gs.valor, null)), 2),0) valor_descontos_meses_seguintes, "
				+ "		coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_ANTECIPADO', gs.valor, null)), 2),0) valor_descontos_antecipado, "
				+ "		coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_MES', gs.valor, null)), 2),0) valor_descontos_mes, "
				+ "		coalesce(round(sum(if(gs.tipo = 'DESCONTOS_RECEBIMENTO_ATRASO', gs.valor, null)), 2),0) valor_descontos_atraso, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO', gs.valor, null)), 2),0) valor_recebido, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_ANTECIPADO', gs.valor, null)), 2),0) valor_recebido_antecipado, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_MESES_ANTERIORES', gs.valor, null)), 2),0) valor_recebido_meses_anteriores, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_POSTERIOR', gs.valor, null)), 2),0) valor_recebido_posterior, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_INCONSISTENCIA', gs.valor, null)), 2),0) valor_recebido_inconsistencia, "
				+ "		coalesce(round(sum(if(gs.tipo = 'VALOR_RECEBIDO_MESES_SEGUINTES', gs.valor, null)), 2),0) valor_recebido_meses_seguintes, "
				+ "		0 valor_saldo_inadimplencia_mes, "
				+ "		0 valor_saldo_inadimplencia_atual, "
				+ "		0 valor_inadimplencia_mes, "
				+ "		0 valor_inadimplencia_atual "
				+ "from "
				+ "		tb_gratuidades_sintetico gs "
				+ "group by "
				+ "		gs.ano, gs.mes, gs.id_org ";
		executeQuery(query);
		count++;
		//14. Corrigindo o valor de convênios total
		query = "update "
				+ "		tb_gratuidades_resumo_org set "
				+ "		valor_conv_total = round( "
				+ "		coalesce(valor_conv_entidades_externas, 0)+ "
				+ "		coalesce(valor_conv_ies_integral, 0)+ "
				+ "		coalesce(valor_conv_ies_parcial, 0)+ "
				+ "		coalesce(valor_conv_prouni_integral, 0)+ "
				+ "		coalesce(valor_conv_prouni_parcial, 0)+ "
				+ "		coalesce(valor_conv_outros, 0)- "
				+ "		coalesce(valor_conv_perdidos, 0)+ "
				+ "		coalesce(valor_conv_apos_vencimento, 0), 2) ";
		executeQuery(query);
		count++;
		//15. Obtendo o saldo de inadimplência para o mês
		query = "update "
				+ "		tb_gratuidades_resumo_org set "
				+ "		valor_saldo_inadimplencia_mes = "
				+ "		round( "
				+ "		valor_bruto_mens + "
				+ "		valor_bruto_outros + "
				+ "		valor_bruto_total_fies + "
				+ "		valor_encargos_recebidos + "
				+ "		valor_encargos_antecipado + "
				+ "		valor_novas_parc_acordo "
				+ "		- "
				+ "		valor_parcelas_acordadas -     "
				+ " 	valor_parcelas_canceladas - "
				+ "		valor_conv_total - "
				+ "		valor_descontos_recebimento - "
				+ "		valor_descontos_antecipado - "
				+ "		valor_recebido - "
				+ "		valor_recebido_antecipado - "
				+ "		valor_recebido_meses_anteriores, 2)";
		executeQuery(query);
		count++;
		//15. Obtendo o saldo de inadimplência atual
		query = "update "
				+ "		tb_gratuidades_resumo_org set "
				+ "		valor_saldo_inadimplencia_atual = "
				+ "		round( "
				+ "		valor_bruto_mens + "
				+ "		valor_bruto_outros + "
				+ "		valor_bruto_total_fies + "
				+ "		valor_encargos_recebidos_vencimento "
				+ "		- "
				+ "		valor_parcelas_acordadas_mes_vencimento - "
				+ "		valor_parcelas_canceladas_vencimento - "
				+ "		valor_conv_total - "
				+ "		valor_descontos_recebimento_vencimento - "
				+ "		valor_recebido - "
				+ "		valor_recebido_antecipado - "
				+ "		valor_recebido_posterior - "
				+ "		valor_recebido_inconsistencia, 2) ";
		executeQuery(query);
		count++;
		//16. Populando o saldo inicial
		executeQuery("drop table if exists tb_gratuidades_tmp");
		count++;
		// Each correlated sum also requires gr2.id_org = gr1.id_org, so one organization's January
		// balance never enters another organization's February running total.
		query = "create table tb_gratuidades_tmp "
				+ "select "
				+ "		gr1.ano, "
				+ "		gr1.mes, "
				+ "		gr1.id_org, "
				+ "		coalesce( "
				+ "		(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_mes),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo_org gr2 "
				+ "	where "
				+ "		gr2.id_org = gr1.id_org "
				+ "		and last_day(concat(gr2.ano,'-',gr2.mes,'-01')) < last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_mes_anterior, "
				+ "		coalesce( "
				+ "		(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_atual),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo_org gr2 "
				+ "	where "
				+ "		gr2.id_org = gr1.id_org "
				+ "		and last_day(concat(gr2.ano,'-',gr2.mes,'-01')) < last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_mes_anterior_atual, "
				+ "		coalesce( "
				+ "		(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_mes),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo_org gr2 "
				+ "	where "
				+ "		gr2.id_org = gr1.id_org "
				+ "		and last_day(concat(gr2.ano,'-',gr2.mes,'-01')) <= last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_mes, "
				+ " 		coalesce( "
				+ "(select "
				+ "		round(sum(gr2.valor_saldo_inadimplencia_atual),2) saldo "
				+ "from "
				+ "		tb_gratuidades_resumo_org gr2 "
				+ "where "
				+ "		gr2.id_org = gr1.id_org "
				+ "		and last_day(concat(gr2.ano,'-',gr2.mes,'-01')) <= last_day(concat(gr1.ano,'-',gr1.mes,'-01'))), 0) saldo_atual "
				+ "from "
				+ "		tb_gratuidades_resumo_org gr1 ";
		executeQuery(query);
		count++;
		query = "update "
				+ "		tb_gratuidades_resumo_org gr, "
				+ "		tb_gratuidades_tmp tmp set "
				+ "		gr.valor_inadimplencia_mes_anterior = tmp.saldo_mes_anterior, "
				+ "		gr.valor_inadimplencia_mes_anterior_atual = tmp.saldo_mes_anterior_atual, "
				+ "		gr.valor_inadimplencia_mes = tmp.saldo_mes, "
				+ "		gr.valor_inadimplencia_atual = tmp.saldo_atual where "
				+ "		gr.ano = tmp.ano "
				+ "		and gr.mes = tmp.mes "
				+ "		and gr.id_org = tmp.id_org ";
		// Also matches on id_org. Without that condition, each organization's row would receive
		// the balances of every organization with the same month.
		executeQuery(query);
		count++;
		executeQuery("drop table if exists tb_gratuidades_tmp");
		count++;
	}

	
	/**
	 * Returns the percentage of the current stage, not of the whole run. It returns 0 when idle
	 * and when qtdTotal is 0, which also avoids dividing by zero during the first step. count is
	 * scaled by 100 and divided by qtdTotal through FinanceiroUtil, and the int cast drops the
	 * fraction: 3 of 7 is about 42.86, reported as 42.
	 */
	public Integer getPercentualProcessado() {
		if (!processando) return 0;
		if (qtdTotal == 0) return 0;
		double perc = FinanceiroUtil.multiplica(count, 100d, 1);
		perc = FinanceiroUtil.divide(perc, qtdTotal, 1);
		return (int) perc;
	}
	/**
	 * Depends only on processando, so it reports 'FINALIZADO' both before any run and after a run
	 * completes.
	 */
	public String getStatusProcessamento() {
		if (processando) return "PROCESSANDO";
		else return "FINALIZADO";
	}
	/**
	 * Error takes precedence over cancel, and cancel over the finished and in-progress states,
	 * because cancelado and processando can be true together. During a run it returns, for
	 * example, '(Etapa 5 de 14) Processando os Tipos de Receita - Processando 40%'.
	 */
	public String getDescStatusProcessamento() {
		if (error) {
			return "Erro no processamento de gratuidades";
		} else if (cancelado) {
			return "Processamento Cancelado";
		} else if (!processando) {
			return "Processamento Finalizado";
		} else {
			return "(Etapa " + step + " de " + stepTotal + ") " + atividade + " - Processando " + getPercentualProcessado() + "%";
		}
	}
	/**
	 * Only requests a stop. The run checks the flag after the delete, after the count and inside
	 * the id loop, so a cancel after the batch inserts have finished does not interrupt the
	 * remaining stages. The flag stays set until the next run starts.
	 */
	public void cancelar() {
		cancelado = true;
	}
	/**
	 * Advances the stage shown in the progress text. processarDadosGratuidades calls it once per
	 * stage, and the number of calls must match stepTotal.
	 */
	public void nextStep() {
		step++;
	}
}
