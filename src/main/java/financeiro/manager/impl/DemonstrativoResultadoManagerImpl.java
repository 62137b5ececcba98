/*
 * Builds SQL text for the income-statement (DRE) and projection reports, runs it through the
 * persistence layer, and writes aggregated movement into the DRE tables. Each find method
 * assembles a query from its arguments, hands it to QueryFactory for the matching row type, and
 * returns the mapped list. No fields are kept, so calls share no state. The three DRE import
 * methods first delete the target rows for a year and client, then select aggregated values,
 * update rows that came back with an id and bulk-insert the rest. The group-account import reads
 * tb_dre_gerencial, so the gerencial import for the same year must run first for its totals to
 * include that movement. The account hierarchy is followed by testing whether one account's indice
 * is a prefix of another's.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.gui.actions.grafico.GraficoProjecao;
import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.persistencia.tables.DRESaldo;
import financeiro.persistencia.tables.DemonstrativoResultado;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaProjecaoEconomicaCalculo;
import financeiro.persistencia.tables.VariavelFinanceiraValor;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGrupoContas;
import financeiro.persistencia.tables.dre.DreRealizadoAnual;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * executeQuery, update, insert, bulkInsert, searchByQuery and findByOthersFields come from
 * ObjectManagerImpl, and every write below goes through one of them together with the caller's
 * usuario.
 */
public class DemonstrativoResultadoManagerImpl extends ObjectManagerImpl implements DemonstrativoResultadoManager {

	public DemonstrativoResultadoManagerImpl() throws RemoteException {
		super();
	}

	// Escapa barras e aspas de valores textuais concatenados no SQL
	private static String escaparSql (String valor) {
		// Doubles each backslash and each single quote so the value can sit between quotes in a
		// SQL literal: it's becomes it''s and a\b becomes a\\b. A null stays null, and once
		// concatenated between quotes it reads as the text 'null'.
		return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns one row per account of the organisation for the period, with the amount due
	 * (PREVISTO, by transaction due date) and the amount received (EFETIVO, by receipt date). Each
	 * account's figures include those of every account below it.
	 */
	@Override
	public ArrayList<DemonstrativoResultado> findDemonstrativoResultadoPeriodo (Date dataInicio, Date dataFim,
			Integer idOrg, Usuario usuario) throws RemoteException, GenericException {
		// A missing bound stops the call with a GenericException before any SQL is built.
		if (dataInicio == null) {
			throw new GenericException("Informe a data de inicio");
		}
		if (dataFim == null) {
			throw new GenericException("Informe a data final");
		}

		// The formatted dates are placed between quotes and compared with data_vencimento and
		// data_recebimento using >= and <=, so both bounds are inclusive.
		String strInicio = Util.dateFormat.format(dataInicio);
		String strFim = Util.dateFormat.format(dataFim);
		
		// The inner union gives per-account sums from two sources: active transactions due in the
		// range, and active receipts of active transactions received in the range. The outer left
		// join attaches to each account every source row whose indice starts with the account's
		// indice. A parent therefore sums itself and its descendants, and an account with no
		// movement still appears with zeros. percentual is efetivo*100/previsto: 150 received of
		// 200 due gives 75.00. A previsto of 0 makes the quotient NULL, which ifnull turns into 0.
		// nr_sub_planos counts joined source rows from other accounts, not distinct accounts.
		String query = "select pc.id_plano_conta, pc.codigo, pc.descricao, pc.operacao, round(ifnull(sum(t.valor),0), 2) valor_previsto, round(ifnull(sum(t.valor_recebido), 0), 2) valor_efetivo, round(ifnull(sum(t.valor_encargos), 0), 2) valor_encargos, round(ifnull(sum(t.valor_descontos),0), 2) valor_descontos, round(ifnull(round(ifnull(sum(t.valor_recebido), 0), 2)*100/round(ifnull(sum(t.valor),0), 2),0),2) percentual, sum(if(t.id_plano_conta <> pc.id_plano_conta, 1, 0)) nr_sub_planos, pc.indice from "
				+ "(select pc3.* from tb_plano_conta pc3 where pc3.id_org = " + idOrg + ") pc left join ((select pc.id_plano_conta, pc.codigo, pc.descricao, pc.operacao, round(sum(t.valor), 2) valor, 0 valor_recebido, 0 valor_encargos, 0 valor_descontos, indice(pc.codigo) indice, _latin1'PREVISTO' tipo from tb_plano_conta pc, tb_transacao t where t.id_plano_conta = pc.id_plano_conta and t.status = 'ATIVO' and t.data_vencimento >= '"
				+ strInicio + "' and t.data_vencimento <= '" + strFim
				+ "' and pc.id_org = " + idOrg + " group by pc.id_org, pc.id_plano_conta) "
				+ "union all "
				+ "(select pc.id_plano_conta, pc.codigo, pc.descricao, pc.operacao, 0 valor, round(sum(tr.valor_recebido), 2) valor_recebido, round(sum(tr.valor_encargos), 2) valor_encargos, round(sum(tr.valor_descontos), 2) valor_descontos, pc.indice, _latin1'EFETIVO' tipo from tb_plano_conta pc, tb_transacao t, tb_transacao_recebimento tr where t.id_plano_conta = pc.id_plano_conta and tr.id_transacao = t.id_transacao and t.status = 'ATIVO' and tr.status = 'ATIVO' and tr.data_recebimento >= '"
				+ strInicio + "' and tr.data_recebimento <= '" + strFim
				+ "' and pc.id_org = " + idOrg + " group by pc.id_org, pc.id_plano_conta)) t on (t.indice like concat(pc.indice, '%')) where pc.id_org = "
				+ idOrg + " group by pc.id_org, pc.id_plano_conta order by pc.id_org, indice ";

		// idOrg is concatenated as text. A null idOrg yields id_org = null, which matches no
		// account, so the list comes back empty.
		return QueryFactory.getInstance().newInstance(DemonstrativoResultado.class).select(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see financeiro.manager.DemonstrativoResultadoManager#findDemonstrativoSaldosByProjecao(java.lang.Integer)
	 */
	@Override
	public ArrayList<DRESaldo> findDemonstrativoSaldosByProjecao (Integer idProjecao) throws GenericException, RemoteException {

		// Returns one row per period of the projection plus a TOTAL row with null data. Entries
		// are previsto amounts of SOMA accounts, exits are those of SUBTRAI accounts, saldo is
		// their difference and percentual is saldo*100/entries. The same four figures are repeated
		// for faturado and pago. Example: entries 1000.00 and exits 400.00 give saldo 600.00 and
		// percentual 60.00, while zero entries make the division NULL and ifnull returns 0.
		// descricao is the Portuguese month name, a slash and the year. The second select has no
		// group by, so it adds every period into a single row.
		String query = "(select pp.id_periodo_projecao, pp.data, pp.id_projecao, concat( case month(data) " + "when 1 then 'JANEIRO' " + "when 2 then 'FEVEREIRO' "
				+ "when 3 then 'MAR\u00c7O' " + "when 4 then 'ABRIL' " + "when 5 then 'MAIO' " + "when 6 then 'JUNHO' " + "when 7 then 'JULHO' " + "when 8 then 'AGOSTO' "
				+ "when 9 then 'SETEMBRO' " + "when 10 then 'OUTUBRO' " + "when 11 then 'NOVEMBRO' " + "when 12 then 'DEZEMBRO' " + "else 'OUTRO' end, '/', year(data)" + ") descricao, "
				+ "round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2) entradas_previstas, " + "round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.previsto, 0), 0)),2) saidas_previstas, "
				+ "round(round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2) - round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.previsto, 0), 0)),2),2) saldo_previsto, "
				+ "ifnull(round(((round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2)- round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.previsto, 0), 0)),2))*100)"
				+ "/round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2) ,2),0) percentual_previsto, " + "round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2) entradas_faturadas, "
				+ "round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.faturado, 0), 0)),2) saidas_faturadas, "
				+ "round(round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2) - round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.faturado, 0), 0)),2),2) saldo_faturado, "
				+ "ifnull(round(((round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2)- round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.faturado, 0), 0)),2))*100)"
				+ "/round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2) ,2),0) percentual_faturado, " + "round(sum(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2) entradas_pagas, "
				+ "round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.pago, 0), 0)),2) saidas_pagas, "
				+ "round(round(sum(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2) - round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.pago, 0), 0)),2),2) saldo_pago, "
				+ "ifnull(round(((round(sum(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2)- round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.pago, 0), 0)),2))*100)/round(sum"
				+ "(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2) ,2),0) percentual_pago from tb_plano_conta_projecao_economica proj,  "
				+ " tb_plano_conta pc, tb_periodo_projecao pp where proj.id_periodo_projecao = pp.id_periodo_projecao and proj.id_plano_conta = pc.id_plano_conta and pp.id_projecao = "
				+ idProjecao + " group by pp.id_periodo_projecao order by pp.data) union all " + "(select pp.id_periodo_projecao, null data, pp.id_projecao, 'TOTAL' descricao, "
				+ "round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2) entradas_previstas, " + "round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.previsto, 0), 0)),2) saidas_previstas, "
				+ "round(round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2) - round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.previsto, 0), 0)),2),2) saldo_previsto, "
				+ "ifnull(round(((round(sum(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2)- round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.previsto, 0), 0)),2))*100)/round(sum"
				+ "(if(pc.operacao = 'SOMA', ifnull(proj.previsto, 0), 0)),2) ,2),0) percentual_previsto, " + "round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2) entradas_faturadas, "
				+ "round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.faturado, 0), 0)),2) saidas_faturadas, "
				+ "round(round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2) - round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.faturado, 0), 0)),2),2) saldo_faturado, "
				+ "ifnull(round(((round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2)- round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.faturado, 0), 0)),2))*100)"
				+ "/round(sum(if(pc.operacao = 'SOMA', ifnull(proj.faturado, 0), 0)),2) ,2),0) percentual_faturado, " + "round(sum(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2) entradas_pagas, "
				+ "round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.pago, 0), 0)),2) saidas_pagas, "
				+ "round(round(sum(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2) - round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.pago, 0), 0)),2),2) saldo_pago, "
				+ "ifnull(round(((round(sum(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2)- round(sum(if(pc.operacao = 'SUBTRAI', ifnull(proj.pago, 0), 0)),2))*100)/round(sum"
				+ "(if(pc.operacao = 'SOMA', ifnull(proj.pago, 0), 0)),2) ,2),0) percentual_pago from tb_plano_conta_projecao_economica proj, "
				+ "tb_plano_conta pc, tb_periodo_projecao pp where proj.id_periodo_projecao = pp.id_periodo_projecao and proj.id_plano_conta = pc.id_plano_conta and pp.id_projecao = "
				+ idProjecao + " order by pp.data) ";

		// When no period matches, including when idProjecao is null, the grouped branch returns
		// nothing. The ungrouped TOTAL branch still yields one row, and its sums are NULL.
		return QueryFactory.getInstance().newInstance(DRESaldo.class).select(query);
	}

	@Override
	public ArrayList<GraficoProjecao> findDreGraficoProjecao (Integer idProjecao) throws GenericException, RemoteException {
		// Builds two balance series per period: PREVISTO from previsto values and REALIZADO from
		// faturado values. Each point is saldo_inicial, plus the signed total of all periods with
		// an earlier data (correlated subquery on pp2.data < pp.data), plus the signed total of
		// the current period. SOMA accounts count +1 and any other operacao counts -1. Example:
		// saldo_inicial 1000, earlier periods netting +300, and a current period with 500 in and
		// 200 out give 1600.00. The first period has no earlier one, so ifnull turns the missing
		// subtotal into 0.
		String query = "(select p.id_projecao, p.descricao projecao, pp.data, _latin1'PREVISTO' categoria, round(p.saldo_inicial + " + "ifnull((select sum(if(pc2.operacao = 'SOMA', 1, -1)*ifnull("
				+ "pe2.previsto,0)) from tb_periodo_projecao pp2, tb_plano_conta_projecao_economica pe2, tb_plano_conta pc2 " + "where pc2.id_plano_conta = pe2.id_plano_conta and pp2.id_periodo_projecao = pe2.id_periodo_projecao "
				+ "and pp2.id_projecao = p.id_projecao and pp2.data < pp.data),0) " + "+ sum(if(pc.operacao = 'SOMA', 1, -1)*ifnull(pe.previsto,0)), 2) saldo "
				+ "from  tb_projecao p, tb_periodo_projecao pp, tb_plano_conta_projecao_economica pe, tb_plano_conta pc where p.id_projecao = pp.id_projecao and pp.id_periodo_projecao = pe.id_periodo_projecao "
				+ "and pe.id_plano_conta = pc.id_plano_conta " + "and p.id_projecao = " + idProjecao + " group by pp.id_periodo_projecao order by pp.data) union all "
				+ "(select p.id_projecao, p.descricao projecao, pp.data, _latin1'REALIZADO' categoria, round(p.saldo_inicial + ifnull((select sum(if(pc2.operacao = 'SOMA', 1, -1)*ifnull(pe2.faturado,0))"
				+ " from tb_periodo_projecao pp2, tb_plano_conta_projecao_economica pe2, tb_plano_conta pc2 "
				+ "where pc2.id_plano_conta = pe2.id_plano_conta and pp2.id_periodo_projecao = pe2.id_periodo_projecao " + "and pp2.id_projecao = p.id_projecao and pp2.data < pp.data),0) "
				+ "+ sum(if(pc.operacao = 'SOMA', 1, -1)*ifnull(pe.faturado,0)),2) saldo from tb_projecao p, tb_periodo_projecao pp, tb_plano_conta_projecao_economica pe, tb_plano_conta pc "
				+ "where p.id_projecao = pp.id_projecao and pp.id_periodo_projecao = pe.id_periodo_projecao and pe.id_plano_conta = pc.id_plano_conta and p.id_projecao = " + idProjecao
				+ " group by pp.id_periodo_projecao order by pp.data) ";

		return QueryFactory.getInstance().newInstance(GraficoProjecao.class).select(query);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see financeiro.manager.DemonstrativoResultadoManager#findValoresVariavel(java.lang.Integer, java.lang.Integer, java.lang.String)
	 */
	@Override
	public ArrayList<VariavelFinanceiraValor> findValoresVariavel (Integer idProjecao, Integer idPeriodoProjecao, String variavel) throws GenericException, RemoteException {

		// Sums previsto, faturado and pago over projection rows whose account is linked to the
		// named variable in tb_variavel_financeira. Each id filter is added only when its argument
		// is non-null, so with both null the sums cover every projection and period. There is no
		// group by, so the database returns one aggregate row, with NULL sums when nothing
		// matches.
		String query = "select pp.id_projecao, pp.id_periodo_projecao, round(sum(proj.previsto),2) projetado, round(sum(proj.faturado),2) faturado, round(sum(proj.pago),2) pago from tb_periodo_projecao pp, "
				+ "tb_plano_conta_projecao_economica proj, tb_variavel_financeira vf where pp.id_periodo_projecao = proj.id_periodo_projecao and vf.id_plano_conta = proj.id_plano_conta "
				+ (idProjecao != null ? "and pp.id_projecao =  " + idProjecao + " " : "") + (idPeriodoProjecao != null ? "and pp.id_periodo_projecao = " + idPeriodoProjecao + " " : "")
				+ "and vf.variavel = '" + escaparSql(variavel) + "' ";

		return QueryFactory.getInstance().newInstance(VariavelFinanceiraValor.class).select(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see financeiro.manager.DemonstrativoResultadoManager#findResultados(financeiro.persistencia.tables.PlanoContaProjecaoEconomicaCalculo, base.persistencia.tables.permissoes.Usuario)
	 */
	@Override
	public ArrayList<PlanoContaProjecaoEconomicaCalculo> findResultados (PlanoContaProjecaoEconomicaCalculo pcalc, Usuario usuario) throws GenericException, RemoteException {

		// Select.getSelect turns pcalc into the base select text, which is used twice in a union
		// all. The first copy is grouped per account and period; the second is grouped per account
		// only.
		String select = Select.getSelect(pcalc);
		String query = " (" + select + " group by pc.id_plano_conta, pp.id_periodo_projecao order by pc.indice, pp.data) union all ";

		// Linha de total por plano: sem data e com periodo -1
		select = select.replace("pp.data", "null");
		// Both replacements rely on the generated text containing exactly pp.data and
		// pp.id_periodo_projecao idPeriodoProjecao. String.replace changes every occurrence,
		// including any in a where clause. If the text differs, it changes nothing and the total
		// rows keep the real period columns.
		select = select.replace("pp.id_periodo_projecao idPeriodoProjecao", "-1 idPeriodoProjecao");
		// Sorting the whole union by indice places each account's total row among that account's
		// period rows. The order among rows sharing an indice is not fixed.
		query += " (" + select + " group by pc.id_plano_conta order by pc.indice) order by indice";

		return QueryFactory.getInstance().newInstance(PlanoContaProjecaoEconomicaCalculo.class).select(query);
	}

	/**
	 * Returns one row per account of tb_dre_gerencial for one regime, with twelve month columns
	 * and a total. Each account's values include those of its descendants.
	 */
	@Override
	public ArrayList<DreGerencial> findDreGerencial (Integer ano, String regime, Integer trimestre, Integer idCliente, String tipoMovimento, boolean ocultarItensSemMovimentacao,
			Usuario usuario) throws GenericException, RemoteException {

		String where = "";

		if (ano != null) {
			where += " and a.ano = " + ano + " ";
		}
		if (idCliente != null) {
			where += " and pc.id_cliente= " + idCliente + " ";
		}
		// A null trimestre, or a value outside 1 to 4, adds no month filter, so the whole year is
		// returned. A value of 2 keeps months 4 to 6.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where += " and m.nr >= 1 and m.nr <= 3 ";
			} else if (trimestre.equals(2)) {
				where += " and m.nr >= 4 and m.nr <= 6 ";
			} else if (trimestre.equals(3)) {
				where += " and m.nr >= 7 and m.nr <= 9 ";
			} else if (trimestre.equals(4)) {
				where += " and m.nr >= 10 and m.nr <= 12 ";
			}
		}

		String whereDre = "";

		// whereDre is appended to the left join condition, not to the where clause. Accounts and
		// months without movement of that type therefore still appear with null values instead of
		// disappearing.
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			whereDre += " and dre.tipo_movimento_transacao = '" + escaparSql(tipoMovimento) + "' ";
		}

		// Each account pc is joined to itself and to every descendant pc2 of the same client by
		// indice prefix. It is also joined to every month of v_mes and every year present in
		// tb_consolidacao_financeira, so each account has a row per month even without movement. A
		// descendant whose operacao differs from the account's is negated: under a SOMA parent, a
		// SUBTRAI child with 100.00 and a SOMA child with 250.00 give 150.00. nrSubPlanos
		// subtracts one because pc2 includes the account itself.
		final String QUERY_DRE_ITENS = "\tselect " + "\t\tpc.operacao AS operacao, " + "\t\tpc.id_cliente AS _idCliente, " + "\t\tm.nr AS mes, " + "\t\tconcat(a.ano, '/', m.sigla) AS descMes, "
				+ "\t\tcount(distinct pc2.id_plano_conta)-1 AS nrSubPlanos, " + "\t\tcount_char(pc.codigo, '.') nivel, " + "\t\tpc.descricao AS planoContaDescricao, " + "\t\tpc.tipo_conta, "
				+ "\t\tround(sum(case when pc2.operacao <> pc.operacao then round(dre.valor*(-1), 2) else dre.valor end), 2) AS valor, "
				+ "\t\tcase when pc.operacao = 'SOMA' then '+' else '-' end _operacao, " + "\t\tdre.id_dre_gerencial id_dre_gerencial, " + "\t\tdre.regime, "
				+ "\t\tpc.indice AS indice, " + "\t\tpc.codigo AS codigo, " + "\t\tpc.id_plano_conta AS id_plano_conta, " + "\t\ta.ano AS ano, " + "\t\tdre.id_org id_org, "
				+ "\t\tdre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao, \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "\t\ttb_plano_conta pc " + "\t\tinner join tb_plano_conta pc2 on pc2.indice like concat(pc.indice, '%') and pc2.id_cliente = pc.id_cliente " + "\t\tinner join v_mes m "
				+ "\t\tinner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a "
				+ "\t\tleft join tb_dre_gerencial dre on dre.id_plano_conta = pc2.id_plano_conta and m.nr = dre.mes and a.ano = dre.ano and dre.regime = '" + escaparSql(regime) + "' " + whereDre + "\twhere "
				+ "\t\tpc2.id_cliente = pc.id_cliente " + "\t \t" + where + "\tgroup by " + "			pc.id_plano_conta, m.nr " + "	order by " + "		pc.indice, m.nr ";

		// Pivots the month rows into valor_jan to valor_dez and valor_total per account, leaving
		// null cells where nothing was recorded. Grouping is by account only. With a null ano
		// every consolidated year is included, and each month column sums that month across all of
		// those years.
		final String QUERY_DRE_GROUP_PLANO = "\tselect  " + "\t\tconvert('PLANO' using latin1) tipo_consulta, "
				+ "\t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + "\t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "\t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + "\t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "\t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + "\t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "\t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + "\t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "\t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + "\t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "\t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + "\t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "\t\tround(sum(t.valor), 2) valor_total, " + "\t\tt.* " + "\tfrom " + "\t\t(" + QUERY_DRE_ITENS + ") t " + "	group by " + "		t.id_plano_conta " + " order by "
				+ "		t.indice ";

		String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";

		String whereFinal = " 1=1 ";

		// The filter sits in an outer select because valor_total only exists once the pivot has
		// run. coalesce makes an account whose total is NULL count as zero, so it is hidden too.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}

		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;

		return QueryFactory.getInstance().newInstance(DreGerencial.class).select(queryFinal);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see financeiro.manager.DemonstrativoResultadoManager#findDreGrupoContas(java.lang.Integer, java.lang.String, java.lang.Integer, java.lang.Integer, boolean, boolean,
	 * base.persistencia.tables.permissoes.Usuario)
	 */
	@Override
	public ArrayList<DreGrupoContas> findDreGrupoContas (Integer ano, String regime, Integer trimestre, Integer idCliente, boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao,
			Usuario usuario) throws GenericException, RemoteException {

		// Produces the same monthly pivot as findDreGerencial, but per account group from
		// tb_dre_grupo_contas. When detalharPlanosConta is set, it adds rows for the account
		// linked to each group. Here the client filter applies to the group, not to the account.
		String where = "";

		if (ano != null) {
			where += " and a.ano = " + ano + " ";
		}
		if (idCliente != null) {
			where += " and gc.id_cliente= " + idCliente + " ";
		}
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where += " and m.nr >= 1 and m.nr <= 3 ";
			} else if (trimestre.equals(2)) {
				where += " and m.nr >= 4 and m.nr <= 6 ";
			} else if (trimestre.equals(3)) {
				where += " and m.nr >= 7 and m.nr <= 9 ";
			} else if (trimestre.equals(4)) {
				where += " and m.nr >= 10 and m.nr <= 12 ";
			}
		}

		// Each group row's indice is its ordem as text. dre.valor is read as stored, without the
		// sign handling used for account rows. The left join keeps every group and month present
		// even when nothing was imported for that regime.
		final String QUERY_DRE_GRUPO = "\tselect " + "\t\tgc.operacao AS _operacao, " + "\t\tgc.id_cliente AS _idCliente, " + "\t\tgc.ordem _ordem, " + "\t\tm.nr AS mes, "
				+ "\t\tconcat(a.ano, '/', m.sigla) AS descMes, " + "\t\tgc.descricao _grupoContas, " + "\t\tdre.valor AS valor, " + "\t\tdre.id_dre_grupo_contas id_dre_grupo_contas, " + "\t\tdre.regime, "
				+ "\t\tconcat(gc.ordem, '') indice, " + "\t\tgc.sigla _sigla, " + "\t\tgc.nivel _nivel, " + "\t\tgc.cor _cor, " + "\t\tgc.id_grupo_contas, " + "\t\ta.ano AS ano, "
				+ "\t\tdre.id_org id_org, " + "\t\tdre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao, \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "\t\ttb_grupo_contas gc " + "\t\tinner join v_mes m " + "\t\tinner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a "
				+ "\t\tleft join tb_dre_grupo_contas dre on dre.id_grupo_contas = gc.id_grupo_contas and m.nr = dre.mes and a.ano = dre.ano and dre.regime = '" + escaparSql(regime) + "' " + "\twhere "
				+ "\t\t1=1 " + "\t \t" + where + "\tgroup by " + "			gc.id_grupo_contas, m.nr " + "	order by " + "		gc.ordem, m.nr ";

		final String QUERY_DRE_GROUP_GRUPOS_CONTA = "\tselect  " + "\t\tconvert('PLANO' using latin1) tipo_consulta, "
				+ "\t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + "\t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "\t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + "\t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "\t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + "\t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "\t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + "\t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "\t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + "\t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "\t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + "\t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "\t\tround(sum(t.valor), 2) valor_total, " + "\t\tt.* " + "\tfrom " + "\t\t(" + QUERY_DRE_GRUPO + ") t " + "	group by " + "		t.id_grupo_contas " + " order by "
				+ "		t._ordem ";

		String queryFinal = " " + QUERY_DRE_GROUP_GRUPOS_CONTA + " ";

		if (detalharPlanosConta) {

			// Detail rows read tb_dre_gerencial for the single account referenced by
			// gc.id_plano_conta, not for its descendants. Each gets a synthetic id_grupo_contas of
			// ordem*1000 + id_plano_conta, so group 3 with account 42 becomes 3042 and forms its
			// own pivot row. It also gets level 5 and an indice made of the ordem followed by the
			// account indice.
			final String QUERY_DRE_PLANOS = "select " + "\t\tcase when pc.operacao = 'SOMA' then '+' else '-' end AS _operacao, " + "\t\tgc.id_cliente AS _idCliente, "
					+ "\t\tgc.ordem _ordem, " + "\t\tm.nr AS mes, " + "\t\tconcat(a.ano, '/', m.sigla) AS descMes, " + "\t\tpc.descricao _grupoContas, " + "\t\tdre.valor AS valor, "
					+ "\t\tnull id_dre_grupo_contas, " + "\t\tdre.regime, " + "\t\tconcat(gc.ordem, '', pc.indice) indice, " + "\t\tgc.sigla _sigla,"
					+ "\t\t5 _nivel, " + "\t\tnull _cor, " + "\t\t((gc.ordem * 1000) + pc.id_plano_conta) id_grupo_contas, " + "\t\ta.ano AS ano, "
					+ "\t\tdre.id_org id_org, " + "\t\tdre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao, \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
					+ "\t\ttb_grupo_contas gc " + "\t\tinner join tb_plano_conta pc on pc.id_plano_conta = gc.id_plano_conta " + " " + "\t\tinner join v_mes m "
					+ "\t\tinner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a "
					+ "\t\tleft join tb_dre_gerencial dre on dre.id_plano_conta = pc.id_plano_conta and m.nr = dre.mes and a.ano = dre.ano and dre.regime = '" + escaparSql(regime) + "' " + "\twhere "
					+ "\t\t1=1 " + "\t \t" + where + "\tgroup by " + "			gc.id_grupo_contas, pc.id_plano_conta, m.nr " + "	order by " + "		pc.indice, m.nr ";

			final String QUERY_DRE_GROUP_PLANOS = "\tselect  " + "\t\tconvert('PLANO' using latin1) tipo_consulta, "
					+ "\t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + "\t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "\t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + "\t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "\t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + "\t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "\t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + "\t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "\t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + "\t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "\t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + "\t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "\t\tround(sum(t.valor), 2) valor_total, " + "\t\tt.* " + "\tfrom " + "\t\t(" + QUERY_DRE_PLANOS + ") t " + "	group by "
					+ "		t.id_grupo_contas " + " order by " + "		t._ordem, t.indice ";

			// union all keeps group rows and detail rows as separate lines. Both carry
			// tipo_consulta PLANO, so only _nivel and id_grupo_contas tell them apart.
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";

		}

		String whereFinal = " 1=1 ";

		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}

		// Sorting by _ordem and then indice puts each group above its detail rows. The group's
		// indice (its ordem, say 3) is a prefix of every detail indice (3 followed by the account
		// indice), and a prefix sorts before its extensions.
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal + " order by t._ordem, t.indice ";

		return QueryFactory.getInstance().newInstance(DreGrupoContas.class).select(queryFinal);

	}

	/**
	 * Returns one row per account from tb_dre_realizado with month columns and a total, followed
	 * by a single TOTAL row for the selection.
	 */
	@Override
	public ArrayList<DreRealizadoAnual> findDreRealizadoAnual (Integer ano, Integer idCliente, String naturezaConta, Usuario usuario) throws GenericException, RemoteException {

		String where = "";

		if (ano != null) {
			where += " and a.ano = " + ano + " ";
		}
		if (idCliente != null) {
			where += " and pc.id_cliente= " + idCliente + " ";
		}
		// The natureza filter applies to pc2, the account or its descendant. A parent is still
		// listed, carrying only the children with that natureza, even when its own natureza
		// differs.
		if (naturezaConta != null && !naturezaConta.isEmpty()) {
			where += " and pc2.natureza = '" + escaparSql(naturezaConta) + "' ";
		}

		// Unlike findDreGerencial, every SUBTRAI descendant is negated whatever the parent's
		// operacao. A parent with a SOMA child of 500.00 and a SUBTRAI child of 200.00 shows
		// 300.00. nrSubPlanos counts distinct descendants other than the account itself. regime
		// and id_dre_gerencial are selected as null.
		final String QUERY_DRE_REALIZADO_LISTA_ANO = "\tselect " + "\t\tpc.operacao AS operacao, " + "\t\tpc.id_cliente AS _idCliente, " + "\t\tm.nr AS mes, "
				+ "\t\tconvert(concat(a.ano, '/', m.sigla) using latin1) AS descMes, "
				+ "\t\tcount(distinct case when pc2.id_plano_conta <> pc.id_plano_conta then pc2.id_plano_conta else null end) AS nrSubPlanos, "
				+ "\t\tcount_char(pc.codigo, '.') nivel,  " + "\t\tpc.descricao AS planoContaDescricao, "
				+ "\t\tround(sum(case when pc2.operacao = 'SUBTRAI' then round(dre.valor_realizado*(-1), 2) else dre.valor_realizado end), 2) AS valor, " + "\t\tnull id_dre_gerencial, "
				+ "\t\tdre.id_dre_realizado id_dre_realizado, " + "\t\tnull regime, " + "\t\tpc.indice AS indice, " + "\t\tpc.codigo AS codigo, "
				+ "\t\tpc.id_plano_conta AS id_plano_conta, " + "\t\ta.ano AS ano, " + "\t\tdre.id_org id_org, "
				+ "\t\tdre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao, \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "\t\ttb_plano_conta pc " + "\t\tinner join tb_plano_conta pc2 on pc2.indice like concat(pc.indice, '%') and pc2.id_cliente = pc.id_cliente " + "\t\tinner join v_mes m "
				+ "\t\tinner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a "
				+ "\t\tleft join tb_dre_realizado dre on dre.id_plano_conta = pc2.id_plano_conta and m.nr = dre.mes and a.ano = dre.ano " + "\twhere " + "\t\tpc2.id_cliente = pc.id_cliente "
				+ "\t \t" + where + "\tgroup by " + "\t\t\tpc.id_plano_conta, m.nr " + "	order by " + "\t\tpc.indice, m.nr ";

		// having valor_total is not null drops accounts with no realized value in any selected
		// month. A sum of exactly zero is kept.
		final String QUERY_DRE_GROUP_PLANO = "\tselect  " + "\t\tconvert('PLANO' using latin1) tipo, "
				+ "\t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + "\t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "\t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + "\t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "\t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + "\t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "\t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + "\t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "\t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + "\t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "\t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + "\t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "\t\tround(sum(t.valor), 2) valor_total, " + "\t\tt.* " + "\tfrom " + "\t\t(" + QUERY_DRE_REALIZADO_LISTA_ANO + ") t " + "	group by " + "\t\tt.id_plano_conta "
				+ "	having " + "\t\tvalor_total is not null " + " order by " + "\t\tt.indice ";

		// The TOTAL row sums only rows with nrSubPlanos = 0, because a parent already contains its
		// descendants and would count them twice. Leaves of 300.00 and -100.00 give 200.00, and
		// their parent, also showing 200.00, is not added. With no group by, this select yields
		// exactly one row.
		final String QUERY_DRE_RESULTADO = "\tselect  " + "\t\tconvert('TOTAL' using latin1) tipo, "
				+ "\t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + "\t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "\t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + "\t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "\t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + "\t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "\t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + "\t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "\t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + "\t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "\t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + "\t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "\t\tround(sum(t.valor), 2) valor_total, " + "\t\tt.* " + "\tfrom " + "\t\t(" + QUERY_DRE_REALIZADO_LISTA_ANO + ") t " + " where "
				+ "\t\tt.nrSubPlanos = 0 ";

		// PLANO sorts before TOTAL, so ordering by tipo puts the total row last, with the account
		// rows above it in indice order.
		final String queryFinal = " (" + QUERY_DRE_GROUP_PLANO + ") union all (" + QUERY_DRE_RESULTADO + ") order by tipo, indice ";

		return QueryFactory.getInstance().newInstance(DreRealizadoAnual.class).select(queryFinal);
	}

	/**
	 * Each of these three entry points only fixes the regime constant passed to
	 * importarMovimentacaoDreGerencial.
	 */
	@Override
	public void importarMovimentacaoDreRealizado (Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		importarMovimentacaoDreGerencial(ano, DreGerencial.REGIME_CAIXA, idCliente, usuario);
	}

	@Override
	public void importarMovimentacaoDreCompetencia (Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		importarMovimentacaoDreGerencial(ano, DreGerencial.REGIME_COMPETENCIA, idCliente, usuario);
	}

	/**
	 * importarMovimentacaoDreGerencial also falls back to the vencimento date for any regime text
	 * it does not recognise.
	 */
	@Override
	public void importarMovimentacaoDreVencimento (Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		importarMovimentacaoDreGerencial(ano, DreGerencial.REGIME_VENCIMENTO, idCliente, usuario);
	}

	/**
	 * Rebuilds tb_dre_gerencial for one year, regime and client from the items of active
	 * transactions, one row per account, transaction operacao and month.
	 */
	public void importarMovimentacaoDreGerencial (Integer ano, String regime, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		// Deleting first makes the import repeatable: a second run for the same year, regime and
		// client replaces the rows instead of adding to them. A null ano or idCliente becomes =
		// null, so nothing is deleted, and the select below finds nothing either.
		executeQuery("delete from tb_dre_gerencial where ano = " + ano + " and regime = '" + escaparSql(regime) + "' and id_plano_conta in (select pc.id_plano_conta from tb_plano_conta pc where pc.id_cliente = " + idCliente + ") ", usuario);

		String queryDataBase = "mcc.data_vencimento";
		String where = "";
		// Caixa dates each item by liquidation date, falling back to payment date. An item with
		// neither date gets a NULL year and fails the year filter. Competência and vencimento also
		// leave out items flagged is_encargo_desconto, which caixa keeps.
		if (DreGerencial.REGIME_CAIXA.equals(regime)) {
			queryDataBase = " coalesce(mcc.data_liquidacao, mcc.data_pagamento) ";
		} else if (DreGerencial.REGIME_COMPETENCIA.equals(regime)) {
			queryDataBase = " mcc.data_competencia ";
			where += " and mcc.is_encargo_desconto = 0 ";
		} else {
			queryDataBase = " mcc.data_vencimento ";
			where += " and mcc.is_encargo_desconto = 0 ";
		}

		// Grouping by account, transaction operacao, year and month stores operacao as
		// tipo_movimento_transacao. An account with both kinds of transaction in one month
		// therefore gets two rows. valor is the plain sum of item values; signs are applied when
		// findDreGerencial reads the rows. The left join looks for an existing row with the same
		// key so its id and audit columns are carried along.
		final String query = "select " + "			pc.operacao AS operacao, " + "		pc.id_cliente AS _idCliente, " + "		month(" + queryDataBase + ") AS mes, "
				+ "		'TOTAL' AS descMes, " + "		0 nrSubPlanos, " + "		pc.descricao AS planoContaDescricao, " + "		round(sum(mcc.valor), 2)  AS valor, "
				+ "		dre.id_dre_gerencial id_dre_gerencial, " + "		'" + escaparSql(regime) + "' regime, " + "		pc.indice AS indice, " + "		pc.codigo AS codigo, "
				+ "		count_char(pc.codigo, '.') nivel, " + "		pc.id_plano_conta AS id_plano_conta, " + "		t.operacao tipo_movimento_transacao, " + "		year("
				+ queryDataBase + ") AS ano, " + "		dre.id_org id_org, " + "		dre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao,  \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "		tb_movimentacao_item mcc " + "		inner join tb_plano_conta pc on pc.id_plano_conta = mcc.id_plano_conta " + "		inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
				+ "		left join tb_dre_gerencial dre on dre.id_plano_conta = pc.id_plano_conta " + "											and dre.ano = year(" + queryDataBase + ") "
				+ "											and dre.mes = month(" + queryDataBase + ") " + " 											and dre.regime = '" + escaparSql(regime) + "' "
				+ "											and dre.tipo_movimento_transacao = t.operacao " + "	where " + "		t.status = 'ATIVO' " + "		and year(" + queryDataBase + ") = " + ano
				+ "		and pc.id_cliente = " + idCliente + "  " + "	" + where + "	group by " + "		mcc.id_plano_conta, " + "		t.operacao, " + "		year(" + queryDataBase + "), " + "		month("
				+ queryDataBase + ") " + " 	 ";

		ArrayList<DreGerencial> dres = QueryFactory.getInstance().newInstance(DreGerencial.class).select(query);
		// With no movement for the year, the method returns before update or bulkInsert is
		// reached.
		if (dres.isEmpty()) {
			return;
		}

		// Rows that came back with an id are updated one at a time, with setDadosBasicos flagged
		// false. The rest are flagged true and collected for bulkInsert, which receives them with
		// 500 as its batch argument.
		ArrayList<DreGerencial> inserts = new ArrayList<DreGerencial>();
		for (DreGerencial dre : dres) {
			if (dre.getIdDreGerencial() != null) {
				dre.setDadosBasicos(usuario, false);
				update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
		}

		bulkInsert(inserts, null, 500, usuario);

	}

	/**
	 * Fills tb_dre_grupo_contas for one year and client in two passes. The first aggregates
	 * account values into their groups. The second derives the calculated groups from the rows the
	 * first pass stored.
	 */
	@Override
	public void importarMovimentacaoDreGrupoContas (Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		// Every regime of the year is cleared for the client's groups, because the select below
		// regroups all regimes it finds in tb_dre_gerencial for that year.
		executeQuery("delete from tb_dre_grupo_contas where ano = " + ano + " and id_grupo_contas in (select gc.id_grupo_contas from tb_grupo_contas gc where gc.id_cliente = " + idCliente + ") ", usuario);

		// The group's operacao ('+' or '-') is compared with the account's sign, and a mismatch
		// negates the value. A '-' group holding a SOMA account of 500.00 stores -500.00, and the
		// same group holding a SUBTRAI account of 200.00 stores 200.00. Only accounts whose
		// id_grupo_contas points at a group contribute.
		String query = "select " + "			gc.operacao AS _operacao, " + "		gc.id_cliente AS _idCliente, " + "		gc.ordem _ordem, " + "		ger.mes AS mes, "
				+ "		concat(ger.ano, '/', m.sigla) AS descMes, " + "		gc.descricao _grupoContas, "
				+ "		round(sum((case when gc.operacao <> if(pc.operacao = 'SOMA', '+', '-') then -1 else 1 end) * ger.valor), 2) AS valor, "
				+ "		dre.id_dre_grupo_contas id_dre_grupo_contas, " + "		ger.regime, " + "		concat(gc.ordem, '') indice, " + "		gc.nivel _nivel, "
				+ "		gc.cor _cor, " + "		gc.id_grupo_contas, " + "		ger.ano AS ano, " + "		dre.id_org id_org, "
				+ "		dre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao, \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "		tb_dre_gerencial ger " + "		inner join tb_plano_conta pc on pc.id_plano_conta = ger.id_plano_conta "
				+ "		inner join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas " + "		inner join v_mes m on m.nr = ger.mes "
				+ "		left join tb_dre_grupo_contas dre on dre.id_grupo_contas = gc.id_grupo_contas " + "											and dre.ano = ger.ano " + "											and dre.mes = ger.mes "
				+ " 											and dre.regime = ger.regime " + "	where " + "		ger.ano = " + ano + "		and gc.id_cliente = " + idCliente + "	group by "
				+ "		gc.id_grupo_contas, " + "		ger.ano, " + "		ger.mes, " + "		ger.regime ";

		ArrayList<DreGrupoContas> dres = QueryFactory.getInstance().newInstance(DreGrupoContas.class).select(query);
		if (dres.isEmpty()) {
			// If the first pass finds nothing, the calculated groups are not computed either.
			return;
		}

		ArrayList<DreGrupoContas> inserts = new ArrayList<DreGrupoContas>();
		for (DreGrupoContas dre : dres) {
			if (dre.getIdDreGrupoContas() != null) {
				dre.setDadosBasicos(usuario, false);
				update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
		}

		// These inserts must complete before the next select, which reads the stored group rows as
		// its input.
		bulkInsert(inserts, null, 500, usuario);

		// Grupos calculados (operacao '=') a partir dos grupos filhos ja gravados
		query = "select " + "			gc.operacao AS _operacao, " + "		gc.id_cliente AS _idCliente, " + "		gc.ordem _ordem, " + "		m.nr AS mes, "
				+ "		concat(dre.ano, '/', m.sigla) AS descMes, " + "		gc.descricao _grupoContas, "
				+ "		abs(round(sum((case when item.operacao = '-' then -1 else 1 end) * dre.valor), 2)) AS valor, " + "		null id_dre_grupo_contas, " + "		dre.regime, "
				+ "		concat(gc.ordem, '') indice, " + "		gc.nivel _nivel, " + "		gc.cor _cor, " + "		gc.id_grupo_contas, " + "		dre.ano AS ano, " + "		dre.id_org id_org, "
				+ "		dre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao, \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "		tb_grupo_contas gc " + "		inner join tb_dre_grupo_contas dre "
				+ "		inner join tb_grupo_contas item on item.id_grupo_contas = dre.id_grupo_contas " + "		inner join tb_grupo_calculo calc on calc.id_grupo_pai = gc.id_grupo_contas "
				+ "and calc.id_grupo_filho = item.id_grupo_contas " + "		inner join v_mes m on m.nr = dre.mes " + "	where " + "		gc.operacao = '=' " + "		and dre.ano = " + ano
				+ "		and gc.id_cliente = " + idCliente + "	group by " + "		gc.id_grupo_contas, " + "		dre.ano, " + "		dre.mes, " + "		dre.regime ";

		// For each '=' group, the child groups listed in tb_grupo_calculo are summed, and children
		// whose operacao is '-' are subtracted; abs then drops the sign. A child of 1000.00 and a
		// '-' child of 400.00 give 600.00; with a '-' child of 1200.00 the result is -200.00,
		// stored as 200.00. Only rows present when this query runs are inputs, so '=' groups
		// inserted below are not summed into other '=' groups.
		dres = QueryFactory.getInstance().newInstance(DreGrupoContas.class).select(query);
		if (dres.isEmpty()) {
			return;
		}

		inserts = new ArrayList<DreGrupoContas>();
		for (DreGrupoContas dre : dres) {
			// The query selects a null id_dre_grupo_contas, so these rows are expected to take the
			// insert branch.
			if (dre.getIdDreGrupoContas() != null) {
				dre.setDadosBasicos(usuario, false);
				update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
		}

		bulkInsert(inserts, null, 500, usuario);

	}

	/**
	 * Fills tb_dre_realizado for one year and client from active receipts of active transactions,
	 * under the CAIXA regime, dated by liquidation date and falling back to receipt date.
	 */
	@Override
	public void importarMovimentacaoDreRealizadoByFinanceiro (Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		// Old rows are found through the organisation's client, while new rows are chosen by the
		// account's client. The two filters reach the same rows only when both clients agree.
		executeQuery("delete " + "		dre " + "	from " + "		tb_dre_realizado dre " + "		inner join tb_org o on o.id_org = dre.id_org " + "	where " + "		dre.ano = " + ano
				+ " " + "		and o.id_cliente = " + idCliente, usuario);

		// Each transaction item is spread over the transaction's active receipts: an item of
		// 300.00 with three active receipts adds 100.00 to each receipt's month, and three
		// receipts in the same month bring back 300.00. The count includes the joined receipt,
		// which is itself active, so it is at least 1 and the division never divides by zero. The
		// left join matches existing rows by account, year and month only.
		final String query = "select " + "			pc.operacao AS operacao, " + "		pc.id_cliente AS _idCliente, "
				+ "		month(coalesce(tr.data_liquidacao, tr.data_recebimento)) AS mes, " + "		'TOTAL' AS descMes, " + "		0 nrSubPlanos, "
				+ "		count_char(pc.codigo, '.') nivel,  " + "		pc.descricao AS planoContaDescricao, " + "		round(sum(ti.valor / (select count(*) from tb_transacao_recebimento tr2 where tr2.id_transacao = t.id_transacao and tr2.status = 'ATIVO')), 2)  AS valor_realizado, "
				+ "		null id_dre_gerencial," + "		dre.id_dre_realizado, " + "		'CAIXA' regime, " + "		pc.indice AS indice, " + "		pc.codigo AS codigo, "
				+ "		pc.id_plano_conta AS id_plano_conta, " + "		year(coalesce(tr.data_liquidacao, tr.data_recebimento)) AS ano, " + "		dre.id_org id_org, "
				+ "		dre.id_usuario_criacao id_usuario_criacao, \t\tdre.id_usuario_alteracao id_usuario_alteracao,  \t\tdre.data_alteracao data_alteracao, \t\tdre.data_criacao data_criacao \tfrom "
				+ "		tb_transacao t " + "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
				+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " + "		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "
				+ "		left join tb_dre_realizado dre on dre.id_plano_conta = pc.id_plano_conta " + "											and dre.ano = year(coalesce(tr.data_liquidacao, tr.data_recebimento)) "
				+ "											and dre.mes = month(coalesce(tr.data_liquidacao, tr.data_recebimento)) " + "	where " + "		t.status = 'ATIVO' "
				+ "		and tr.status = 'ATIVO' " + "		and year(coalesce(tr.data_liquidacao,  tr.data_recebimento)) = " + ano + "		and pc.id_cliente = "
				+ idCliente + "	group by " + "		pc.id_plano_conta, " + "		year(coalesce(tr.data_liquidacao,  tr.data_recebimento)), "
				+ "		month(coalesce(tr.data_liquidacao,  tr.data_recebimento)) ";

		ArrayList<DreRealizadoAnual> dres = QueryFactory.getInstance().newInstance(DreRealizadoAnual.class).select(query);
		if (dres.isEmpty()) {
			return;
		}

		ArrayList<DreRealizadoAnual> inserts = new ArrayList<DreRealizadoAnual>();
		for (DreRealizadoAnual dre : dres) {
			if (dre.getIdDreRealizado() != null) {
				dre.setDadosBasicos(usuario, false);
				update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
		}

		bulkInsert(inserts, null, 500, usuario);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see financeiro.manager.DemonstrativoResultadoManager#findPlanosDisponiveisIndicador(java.lang.String, java.lang.Integer,
	 * base.persistencia.tables.permissoes.Usuario)
	 */
	@Override
	public ArrayList<PlanoConta> findPlanosDisponiveisIndicador (String indicador, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		// Lists the client's active accounts that can still be linked to an indicator.
		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(idCliente);
		pc.setStatus("ATIVO");

		// The first condition drops accounts already configured for any indicator. The second
		// drops a synthetic ('S') account when none of its active analytic ('A') descendants is
		// still unconfigured, so a branch whose leaves are all taken disappears.
		String where = "not exists(" + "select " + "		conf.id_plano_conta " + "	from " + "		tb_config_indicador_financeiro conf " + "	where "
				+ "		conf.id_plano_conta = pc.id_plano_conta) ";

		where += " and not exists(" + "	select " + "		pc.id_plano_conta " + "	from " + "		tb_plano_conta pc2 " + "	where "
				+ "		pc2.id_cliente = pc.id_cliente " + "		and pc2.tipo_conta = 'S' " + "		and pc2.id_plano_conta = pc.id_plano_conta "
				+ "		and not exists( " + "			select " + "				pc3.id_plano_conta " + "			from " + "				tb_plano_conta pc3 " + "			where "
				+ "				pc3.indice like concat(pc2.indice, '%') " + "				and pc3.id_cliente = pc2.id_cliente " + "				and pc3.id_plano_conta <> pc2.id_plano_conta "
				+ "				and pc3.tipo_conta = 'A' " + "				and pc3.status = 'ATIVO' " + "				and not exists( " + "					select "
				+ "						conf.id_plano_conta " + "					from " + "						tb_config_indicador_financeiro conf " + "					where "
				+ "						conf.id_plano_conta = pc3.id_plano_conta " + "				) " + "		) " + ") ";

		// The where text refers to the outer table as pc. The example object adds the client and
		// the ATIVO status, and results are ordered by pc.indice.
		ArrayList<PlanoConta> planos = findByOthersFields(pc, usuario, where, " pc.indice ", null);

		return planos;
	}

	/**
	 * Lists the client's active accounts that are a configured account for the given indicator or
	 * an ancestor of one. pc3 is the candidate, and pc2's indice must start with pc3's indice, so
	 * parents of configured accounts are listed too.
	 */
	@Override
	public ArrayList<PlanoConta> findPlanosVinculadosIndicador (String indicador, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(idCliente);
		pc.setStatus("ATIVO");

		String where = "exists(" + "select " + "		conf.id_plano_conta " + "	from " + "		tb_config_indicador_financeiro conf "
				+ "		inner join tb_plano_conta pc2 on pc2.id_plano_conta = conf.id_plano_conta, " + "		tb_plano_conta pc3 " + "	where " + "		pc3.id_plano_conta = pc.id_plano_conta "
				+ "		and conf.indicador = '" + escaparSql(indicador) + "' " + "		and pc2.id_cliente = pc3.id_cliente " + "		and pc2.indice like concat(pc3.indice, '%')) ";

		ArrayList<PlanoConta> planos = findByOthersFields(pc, usuario, where, " pc.indice ", null);

		return planos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see financeiro.manager.DemonstrativoResultadoManager#importarAnoConsolidacaoAuto(java.lang.Integer, base.persistencia.tables.permissoes.Usuario)
	 */
	@Override
	public void importarAnoConsolidacaoAuto (Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		// Finds the distinct due-date years of active transactions of the client's organisations
		// that are later than every consolidated year. If years up to Y are consolidated and
		// transactions fall in Y-1 to Y+2, only Y+1 and Y+2 come back. With no consolidation at
		// all, every year with transactions does.
		String query = "  select distinct " + "		year(t.data_vencimento) ano " + "	from " + "		tb_transacao t" + "		inner join tb_org o on o.id_org = t.id_org " + "where "
				+ "		t.status = 'ATIVO' " + "		and o.id_cliente = " + idCliente + "	and not exists(" + "		select " + "			cf.ano " + "		from "
				+ "			tb_consolidacao_financeira cf " + "		where " + "			cf.id_cliente = o.id_cliente " + "			and cf.ano >= year(t.data_vencimento)) ";

		ArrayList<ConsolidacaoAno> anos = searchByQuery(query, ConsolidacaoAno.class, usuario);

		// Each missing year gets its own consolidation record, inserted one by one, opened at
		// month 1 with situação ABERTO.
		for (ConsolidacaoAno ano : anos) {
			ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
			cf.setAno(ano.getAno());
			cf.setDadosBasicos(usuario, true);
			cf.setIdCliente(idCliente);
			cf.setMes(1);
			cf.setSituacao(ConsolidacaoFinanceira.ABERTO);
			insert(cf, usuario);
		}

	}

	/**
	 * Lists the client's active accounts not yet in any group that can still be added to one.
	 */
	@Override
	public ArrayList<PlanoConta> findPlanosDisponiveisGrupoContas (Integer idGrupoContas, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(idCliente);
		pc.setStatus("ATIVO");

		// An account qualifies when it is analytic, or when it is synthetic with at least one
		// other active, ungrouped descendant. The appended condition also drops a synthetic
		// account that has no active analytic descendant.
		String where = "  pc.id_grupo_contas is null " + "		and    " + "		(pc.tipo_conta = 'A'" + "			or " + "			( pc.tipo_conta = 'S'" + "				and "
				+ "		        exists(" + "		            select " + "		            	pc2.descricao, "
				+ "		            	pc2.id_plano_conta " + "		            from " + "		                tb_plano_conta pc2  " + "		            where "
				+ "		        		pc2.id_grupo_contas is null " + "		                and pc2.id_cliente = pc.id_cliente " + "		                and pc2.indice like concat(pc.indice, '%') "
				+ "		                and upper(pc2.status) = upper('ATIVO') " + "		                and pc2.id_plano_conta <> pc.id_plano_conta " + "		        )" + "	        )" + "        ) ";

		where += " and not exists(" + "	select " + "		pc.id_plano_conta " + "	from " + "		tb_plano_conta pc2 " + "	where "
				+ "		pc2.id_cliente = pc.id_cliente " + "		and pc2.tipo_conta = 'S' " + "		and pc2.id_plano_conta = pc.id_plano_conta "
				+ "		and not exists( " + "			select " + "				pc3.id_plano_conta " + "			from " + "				tb_plano_conta pc3 " + "			where "
				+ "				pc3.indice like concat(pc2.indice, '%') " + "				and pc3.id_cliente = pc2.id_cliente " + "				and pc3.id_plano_conta <> pc2.id_plano_conta "
				+ "				and pc3.tipo_conta = 'A' " + "				and pc3.status = 'ATIVO' " + "		) ) ";

		ArrayList<PlanoConta> planos = findByOthersFields(pc, usuario, where, " pc.indice ", null);

		return planos;
	}

	/**
	 * Lists the client's accounts, whatever their status, that are in the given group or are an
	 * ancestor of an account in it. A null idGrupoContas becomes = null, which matches nothing, so
	 * the list is empty.
	 */
	@Override
	public ArrayList<PlanoConta> findPlanosVinculadosGrupoContas (Integer idGrupoContas, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {

		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(idCliente);

		String where = "exists(" + "select " + " " + "		pc2.id_plano_conta " + "	from " + " " + "		tb_plano_conta pc2 " + "	where " + "		pc2.id_grupo_contas = " + idGrupoContas
				+ " " + "		and pc2.id_cliente = pc.id_cliente " + "		and pc2.indice like concat(pc.indice, '%')) ";

		ArrayList<PlanoConta> planos = findByOthersFields(pc, usuario, where, " pc.indice ", null);

		return planos;

	}

}
