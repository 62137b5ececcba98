/*
 * Builds the DRE reports as SQL text and runs each one through QueryFactory, which returns rows of
 * DreGerencialCC, DreGrupoContasCC, DreComparativo, DreGrupoContasDemonstrativoFluxoCaixa or
 * DreGerencialContabil. Every public method follows the same path. Its filter arguments become
 * WHERE fragments. A per-account or per-group monthly aggregate is nested inside a pivot that
 * turns months into one column each plus a total. Detail rows can be added under the group rows
 * with union all. The V2 methods read the v_movimento_dre view through the private builders; the
 * other methods join the movement, transaction, item and account tables directly. The class keeps
 * no state, so the methods can be called in any order.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.DREContabilManager;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGerencialContabil;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;
import financeiro.persistencia.tables.dre.DreGrupoContasDemonstrativoFluxoCaixa;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Has no fields. Each report is built only from the arguments of one call. The only inherited
 * service used is findByPrimaryKey, which findFluxoGerencialContabil calls to load the
 * configuration record that can hide some transaction situations.
 */
public class DREContabilManagerImpl extends ObjectManagerImpl implements DREContabilManager {

	public DREContabilManagerImpl() throws RemoteException {
		super();
	}
	
	/**
	 * Returns one line per account and movement suffix, with monthly totals for one year under the
	 * competence label, read directly from tb_movimento_contabil. Filters go into four fragments:
	 * the caller's where plus the cost-centre, operation, group and organisation conditions;
	 * where2 for client and months; where3 for the charge/discount and write-off flags; where4 for
	 * the outer account alias. The caller's where is appended after WHERE 1=1, so it must be empty
	 * or start with an AND. It must not be null, because concatenation would put the text null
	 * into the SQL.
	 */
	@Override
	public ArrayList<DreGerencialCC> findDreGerencialContabil(Integer ano, String regime, 
			Integer trimestre, Integer idCliente, Integer idOrg, 
			String idsCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, 
			boolean incluirEncargosDescontos, boolean incluirBaixas, List<String> meses,
			String where, String idsGrupoContas, boolean isSintetico, boolean incluirMovimentacaoNaoCompoeFaturamento,
			Usuario usuario) throws GenericException, RemoteException {
		
		// where2 and where3 start empty. With no optional filter set, the inner query then reads
		// WHERE 1=1 followed only by the caller's text and the fixed status, year and flag
		// conditions.
		String where2 = "";
		String where3 = "";
		
		// ano is checked first because it is concatenated as a literal into the inner select list
		// and into the mov.ano_movimento condition. Without it there is no report to build, so the
		// method fails before any text is assembled.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
// --> Filtros para contas a receber/pagar
		if (idCliente != null) {
			// Filtro para Cliente sendo passado
			where2 += " and tpc.id_cliente= " + idCliente + " ";
		}
		
		// A null trimestre, or a value outside 1 to 4, adds no quarter filter. For trimestre = 3
		// the fragment keeps mov.mes_movimento from 7 through 9. The range is on the movement
		// month column, not on the transaction's competence month.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where2 += " and mov.mes_movimento >= 1 and mov.mes_movimento <= 3 ";
			} else if (trimestre.equals(2)) {
				where2 += " and mov.mes_movimento >= 4 and mov.mes_movimento <= 6 ";
			} else if (trimestre.equals(3)) {
				where2 += " and mov.mes_movimento >= 7 and mov.mes_movimento <= 9 ";
			} else if (trimestre.equals(4)) {
				where2 += " and mov.mes_movimento >= 10 and mov.mes_movimento <= 12 ";
			}
		}
		
		// An explicit month list narrows the result further and is combined with any quarter
		// filter by AND. For example, trimestre = 1 with months 2 and 5 leaves only month 2, and
		// trimestre = 4 with months 2 and 5 leaves nothing.
		if (meses != null && !meses.isEmpty()) {
			// The list's toString, such as [2, 5], is reduced by somenteIds to 2,5. Only digits
			// and commas are kept, so each element becomes a bare number in the IN list that
			// follows.
			String aux = somenteIds(""+meses);
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where2 += " and mov.mes_movimento in (" + aux + ") ";
		}
		
		// When the flag is false, movements marked as charge/discount are removed before the inner
		// sum. They then never reach the suffix column that would have labelled them (PG) or (BX).
		if (!incluirEncargosDescontos) {
			where3 += " AND mov.is_encargo_desconto = 0";
		}
		// Write-off movements are dropped in the same way when incluirBaixas is false. The two
		// flags act independently, so charges can be kept while write-offs are removed.
		if (!incluirBaixas) {
			where3 += " AND mov.is_baixa = 0";
		}
		// coalesce treats a null nao_compoe_faturamento as 0. Transactions with no value in that
		// column stay in the report; only transactions marked with a non-zero value are removed.
		if (!incluirMovimentacaoNaoCompoeFaturamento) {
			where += " and coalesce(t.nao_compoe_faturamento, 0) = 0 ";
		}
		
		// The correlated subquery keeps a movement only if its cost-centre link names one of the
		// chosen centres and belongs to an item of the same transaction as the movement itself.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo
			
			// The id list is reduced to digits and commas before it is embedded, so an input of
			// '3','7' reaches the IN list as 3,7.
			idsCentroCusto = somenteIds(idsCentroCusto);
			where += " and mov.id_transacao_centro_custo in ( "
					+ "	select \n"
					+ "		tcc.id_transacao_centro_custo \n"
					+ "	from \n"
					+ "		tb_transacao_centro_custo tcc \n"
					+ "		join tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item \n"
					+ "	where \n"
					+ "		tcc.id_centro_custo in (" + idsCentroCusto + ") "
					+ " and ti2.id_transacao = mov.id_transacao "
					+ " ) ";
		}
		
		// where4 is applied in the outer query, where the account table is aliased pc and reached
		// through the indice prefix join. The inner query calls the account table tpc, so a
		// condition on the listed account's type has to go here rather than into where.
		String where4 = "";
		
		// Filtro do tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// Any value that contains a plus sign selects '+' transactions. Every other non-blank
			// value, such as - or D, selects '-' transactions, so this filter can never match both
			// operations at once.
			if (tipoMovimento.contains("+")) {
				where += " and t.operacao = '+' ";
			} else {
				where += " and t.operacao = '-' ";
			}
		}
		
		// Filtro das contas (Analítico/Sintético)
		if (isSintetico) {
			// With isSintetico set, only accounts of type S survive the outer join. Each output
			// line is then a synthetic account carrying the rolled-up totals of all accounts whose
			// indice starts with its own.
			where4 += " and pc.tipo_conta = 'S' ";
		}
		
		// The group filter tests the movement's own account (tpc) before the roll-up join. Parent
		// accounts reached through the prefix join are not filtered by group, so they still
		// receive values from any child that passed.
		if (!Validate.isNullOrEmpty(idsGrupoContas)) { // Filtro por grupo de contas
			where += " and (tpc.id_grupo_contas in (-1, " + somenteIds(idsGrupoContas) + ") or tpc.id_grupo_contas is null ) "; // Filtro para trazer somente os Grupos Selecionados e os não vinculados
		}
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		// Query principal que retorna apenas os planos de contas analíticos ou das próprias contas sintéticas
		String QUERY_DRE_ITENS = ""
				+ "	select "
				+ "		pc.op operacao, "
				+ "		dre.id_cliente AS _idCliente, "
				+ "		dre.mes_competencia mes, "
				+ "		dre.desc_mes descMes, "
				+ "		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, "
				+ "		count_char(pc.codigo, '.') nivel, "
				
				+ "		CASE WHEN pc.tipo_conta = 'S' THEN pc.descricao "
				+ "            ELSE  concat(pc.descricao, "
				+ "                dre.tipo_mov)  END  as planoContaDescricao,"
				
				+ "		pc.tipo_conta, "
				+ "		round(sum(case when dre.op <> pc.op then round(dre.valor*(-1), 	2) else dre.valor end), 2) valor, " // verifica se a operação da função (1º count) é diferente da operação da consulta, se for diferente multiplica por -1, caso contrário, mantém o valor original
				+ "		pc.op _operacao, "
				
				+ "		dre.tipo_mov , "
				+ "		CASE WHEN pc.tipo_conta = 'S' THEN ''  "
                + "            ELSE dre.tipo_mov  "
                + "            END AS tipo_mov2, "
				
				+ "		null id_dre_gerencial, "
				+ "		'COMPETENCIA' regime, "
				+ "		pc.indice AS indice, "
				+ "		pc.codigo AS codigo, "
				+ "		pc.id_plano_conta, "
				+ "		dre.ano_competencia ano, "
				+ "		null id_org, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ "		("
				
				// Inicio da query da dre agrupada por plano de contas
				+ "		SELECT "
				+ "				tpc.id_plano_conta, tpc.indice, tpc.id_cliente, tpc.op, 0 AS valor_real, ROUND(SUM( mov.valor_movimento * (CASE WHEN mov.is_convenio = 1 THEN -1 WHEN mov.is_financiamento = 1 THEN -1 ELSE 1 END) ), 2) AS valor, "
				+ " 				CONVERT( "
				+ "					(CASE WHEN mov.is_encargo_desconto = 1 "
				+ "					AND mov.is_baixa = 0 THEN ' (PG)' "
				+ "					WHEN mov.is_encargo_desconto = 1 "
				+ "					AND mov.is_baixa = 1 THEN ' (BX)' "
				+ "					WHEN mov.is_item_dedutor = 1 THEN ' (DED)' "
				+ "					ELSE '' "
				+ "				END) "
				+ "					USING latin1 ) AS tipo_mov, "
				+ "			mov.mes_movimento mes_competencia, "
				+ "			mov.mes_movimento mes, "
				+ ano + " ano_competencia, '' desc_mes, "
				+ "			mov.id_org id_org "
				+ "			FROM "
				+ "				tb_movimento_contabil mov "
				+ "					INNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov.id_transacao_item "
				+ "					INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
				+ "					INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta "
				+ "					LEFT JOIN tb_org o ON o.id_org = mov.id_org "
				+ "			WHERE 1=1"
				+ "				    " + where
				+ "				    " + where2
				+ "				    " + where3
				+ "				    AND t.status = 'ATIVO' "
				+ "             and mov.ano_movimento = " + ano
				+ "                   and mov.is_pagto = 0 " 
				+ "                   and mov.is_adiantamento = 0 "
				+ "                   and mov.is_liquidacao_adiantamento = 0"
				+ "				group by "
				+ "					tpc.op, "
				+ "				    tpc.id_plano_conta, "
				+ "					tipo_mov, "
				+ "					mes "
				// Fim da query da dre agrupada por plano de contas
				
				+ "		) dre "
				+ "		inner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') and dre.id_cliente = pc.id_cliente "
				+ "		left join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas "
				+ "	where "
				+ "		dre.id_cliente = pc.id_cliente "
				+ where4 
				+ "	group by "
				+ "		pc.id_plano_conta, "
				+ "		dre.tipo_mov,"
				+ "		dre.ano_competencia, "
				+ "		dre.mes_competencia "
				+ "	order by "
				+ "		pc.indice, dre.mes_competencia "
				;
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_PLANO = ""
				+ "	select "
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_ITENS + ") t "
				+ "	group by "
				+ "		t.id_plano_conta ,"
				+ "		t.tipo_mov2 "
				+ " order by "
				+ "		t.indice "
				;
		
		// QUERY_DRE_ITENS first sums each account's movements per operation, suffix and month,
		// negating convenio or financiamento rows. It then joins every account of the same client
		// whose indice is a prefix of the movement account's indice, so an account with indice
		// 1.2.5 also feeds accounts 1.2 and 1. A child whose op differs from the ancestor's is
		// negated there: 100 on a '-' child under a '+' parent adds -100. nrSubPlanos counts the
		// distinct feeding accounts minus one. QUERY_DRE_GROUP_PLANO pivots per account and
		// tipo_mov2; tipo_mov2 is blank for synthetic accounts, which merges their suffix variants
		// into one line.
		String queryFinal = "" + " " + QUERY_DRE_GROUP_PLANO + " ";
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// The hide test uses the pivoted yearly total. An account whose months cancel out, such as
		// +50 in March and -50 in April, is hidden as well. A null total counts as zero.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// The pivot is wrapped once more so the filter can refer to valor_total. An alias cannot
		// be used in the WHERE of the same SELECT that defines it.
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal ;
				
		// The aliases produced above, such as valor_jan through valor_dez, valor_total and
		// planoContaDescricao, form the rows that the DreGerencialCC query receives.
		return QueryFactory.getInstance()
				.newInstance(DreGerencialCC.class)
				.select(queryFinal);
	}

	/**
	 * Same report and output shape as findDreGerencialContabil, but the inner aggregate reads the
	 * v_movimento_dre view. The view already carries each movement's account, indice, client,
	 * group, operation and competence month, so no joins to the transaction or account tables are
	 * needed inside. Month filters use mes_competencia instead of mes_movimento, and the year goes
	 * into where as ano_competencia. The summed value is mov.valor exactly as the view gives it,
	 * without the convenio or financiamento negation that the table-based version applies.
	 */
	@Override
	public ArrayList<DreGerencialCC> findDreGerencialContabilV2(Integer ano, String regime, 
			Integer trimestre, Integer idCliente, Integer idOrg, 
			String idsCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, 
			boolean incluirEncargosDescontos, boolean incluirBaixas, List<String> meses,
			String where, String idsGrupoContas, boolean isSintetico, boolean incluirMovimentacaoNaoCompoeFaturamento,
			Usuario usuario) throws GenericException, RemoteException {
		
		// Collects the client and month conditions (where2) and the flag conditions (where3). Both
		// are placed after the caller's where inside the view query.
		String where2 = "";
		String where3 = "";
		
		// The year check comes before the first append to where, because that append embeds ano
		// and the inner select also outputs it as ano_competencia.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		where += " and mov.ano_competencia = " + ano + " ";
		
// --> Filtros para contas a receber/pagar
		if (idCliente != null) {
			// Filtro para Cliente sendo passado
			where2 += " and mov.id_cliente= " + idCliente + " ";
		}
		
		// The quarter applies to the view's competence month. trimestre = 4 keeps months 10 to 12;
		// 0, 5 or null add nothing.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where2 += " and mov.mes_competencia >= 1 and mov.mes_competencia <= 3 ";
			} else if (trimestre.equals(2)) {
				where2 += " and mov.mes_competencia >= 4 and mov.mes_competencia <= 6 ";
			} else if (trimestre.equals(3)) {
				where2 += " and mov.mes_competencia >= 7 and mov.mes_competencia <= 9 ";
			} else if (trimestre.equals(4)) {
				where2 += " and mov.mes_competencia >= 10 and mov.mes_competencia <= 12 ";
			}
		}
		
		// Months combine with a quarter by AND. trimestre = 2 with months 4 and 9 leaves month 4
		// only.
		if (meses != null && !meses.isEmpty()) {
			String aux = somenteIds(""+meses);
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where2 += " and mov.mes_competencia in (" + aux + ") ";
		}
		
		// Both flag filters are tested on view rows before grouping, so excluded rows never reach
		// the suffix CASE that reads the same two flags.
		if (!incluirEncargosDescontos) {
			where3 += " AND mov.is_encargo_desconto = 0";
		}
		if (!incluirBaixas) {
			where3 += " AND mov.is_baixa = 0";
		}
		// Here the revenue flag is read from the view's own column. A null value still counts as 0
		// and keeps the row.
		if (!incluirMovimentacaoNaoCompoeFaturamento) {
			where += " and coalesce(mov.nao_compoe_faturamento, 0) = 0 ";
		}
		
		// The subquery correlates on mov.id_transacao, so the view must expose that column
		// alongside id_transacao_centro_custo for the condition to resolve.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo
			
			// Apostrophes are removed first, then somenteIds keeps only digits and commas, so
			// '12','15' reaches the IN list as 12,15.
			idsCentroCusto = idsCentroCusto.replace("'","");
			where += " and mov.id_transacao_centro_custo in ( "
					+ "	select \n"
					+ "		tcc.id_transacao_centro_custo \n"
					+ "	from \n"
					+ "		tb_transacao_centro_custo tcc \n"
					+ "		join tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item \n"
					+ "	where \n"
					+ "		tcc.id_centro_custo in (" + somenteIds(idsCentroCusto) + ") "
					+ " and ti2.id_transacao = mov.id_transacao "
					+ " ) ";
		}
		
		// where4 is set only by the synthetic-account switch, because that is the only filter
		// aimed at the outer pc alias rather than at the view rows.
		String where4 = "";
		
		// Filtro do tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// Reads the view's op column. A value containing a plus sign yields '+'; anything else
			// yields '-'.
			if (tipoMovimento.contains("+")) {
				where += " and mov.op = '+' ";
			} else {
				where += " and mov.op = '-' ";
			}
		}
		
		// Filtro das contas (Analítico/Sintético)
		if (isSintetico) {
			// Keeping only type S accounts turns the report into rolled-up synthetic totals.
			// Analytic accounts still contribute through the prefix join but are not listed.
			where4 += " and pc.tipo_conta = 'S' ";
		}
		
		// Group selection tests the view's id_grupo_contas on each movement. Ancestor accounts
		// reached through the indice prefix join are never removed by it; they only lose the
		// contributions of unselected children.
		if (!Validate.isNullOrEmpty(idsGrupoContas)) { // Filtro por grupo de contas
			where += " and (mov.id_grupo_contas in (-1, " + somenteIds(idsGrupoContas) + ") or mov.id_grupo_contas is null ) "; // Filtro para trazer somente os Grupos Selecionados e os não vinculados
		}
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		// Query principal que retorna apenas os planos de contas analíticos ou das próprias contas sintéticas
		String QUERY_DRE_ITENS = ""
				+ "	select "
				+ "		pc.op operacao, "
				+ "		dre.id_cliente AS _idCliente, "
				+ "		dre.mes_competencia mes, "
				+ "		dre.desc_mes descMes, "
				+ "		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, "
				+ "		count_char(pc.codigo, '.') nivel, "
				
				+ "		CASE WHEN pc.tipo_conta = 'S' THEN pc.descricao "
				+ "            ELSE  concat(pc.descricao, "
				+ "                dre.tipo_mov)  END  as planoContaDescricao,"
				
				+ "		pc.tipo_conta, "
				+ "		round(sum(case when dre.op <> pc.op then round(dre.valor*(-1), 	2) else dre.valor end), 2) valor, " // verifica se a operação da função (1º count) é diferente da operação da consulta, se for diferente multiplica por -1, caso contrário, mantém o valor original
				+ "		pc.op _operacao, "
				
				+ "		dre.tipo_mov , "
				+ "		CASE WHEN pc.tipo_conta = 'S' THEN ''  "
                + "            ELSE dre.tipo_mov  "
                + "            END AS tipo_mov2, "       
				
				+ "		null id_dre_gerencial, "
				+ "		'COMPETENCIA' regime, "
				+ "		pc.indice AS indice, "
				+ "		pc.codigo AS codigo, "
				+ "		pc.id_plano_conta, "
				+ "		dre.ano_competencia ano, "
				+ "		null id_org, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ "		("
				
				// Inicio da query da dre agrupada por plano de contas
				+ "		SELECT "
				+ "				mov.id_plano_conta, "
				+ "				mov.operacao_grupo operacao_grupo, "
				+ "				mov.indice, "
				+ "				mov.id_cliente, "
				+ "				mov.op, "
				+ "				0 AS valor_real, "
				+ "				ROUND(SUM( mov.valor), 2) AS valor, "
				+ " 				CONVERT( "
				+ "					(CASE WHEN mov.is_encargo_desconto = 1 "
				+ "					AND mov.is_baixa = 0 THEN ' (PG)' "
				+ "					WHEN mov.is_encargo_desconto = 1 "
				+ "					AND mov.is_baixa = 1 THEN ' (BX)' "
				+ "					WHEN mov.is_item_dedutor = 1 THEN ' (DED)' "
				+ "					ELSE '' "
				+ "				END) "
				+ "					USING latin1 ) AS tipo_mov, "
				+ "			mov.mes_competencia, "
			
				+ "			mov.mes_competencia mes, "
				+ ano + " ano_competencia, '' desc_mes, "
				+ "			mov.id_org id_org "
				+ "			FROM "
				+ "				v_movimento_dre mov "
+ "				WHERE 1=1"
				+ "					and mov.is_pagto = 0 " 
				+ "					and mov.is_adiantamento = 0 "
				+ "					and mov.is_liquidacao_adiantamento = 0"
				+ "				    " + where
				+ "				    " + where2
				+ "				    " + where3
				+ "				group by "
				+ "					mov.op, "
				+ "				    mov.id_plano_conta, "
				+ "					tipo_mov, "
				+ "					mes "
				// Fim da query da dre agrupada por plano de contas
				
				+ "		) dre "
				+ "		inner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') and dre.id_cliente = pc.id_cliente "
				+ "		left join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas "
				+ "	where "
				+ "		dre.id_cliente = pc.id_cliente "
				+ where4 
				+ "	group by "
				+ "		pc.id_plano_conta, "
				+ "		dre.tipo_mov,"
				+ "		dre.ano_competencia, "
				+ "		dre.mes_competencia "
				+ "	order by "
				+ "		pc.indice, dre.mes_competencia "
				;
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_PLANO = ""
				+ "	select "
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_ITENS + ") t "
				+ "	group by "
				+ "		t.id_plano_conta ,"
				+ "		t.tipo_mov2 "
				+ " order by "
				+ "		t.indice "
				;
		
		// Wraps the pivot so the final filter can refer to valor_total. The outer select lists
		// match findDreGerencialContabil, so both versions return lines with the same columns.
		String queryFinal = "" + " " + QUERY_DRE_GROUP_PLANO + " ";
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// A null or zero valor_total hides the line when requested. Even with the flag off,
		// accounts with no movement do not appear, because lines come only from accounts reached
		// by the inner prefix join.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal ;
				
		return QueryFactory.getInstance()
				.newInstance(DreGerencialCC.class)
				.select(queryFinal);
	}

	/**
	 * Produces the DRE by account group for one year. Movements are summed per account and
	 * competence month. Each sum is attached to every v_grupo_contas row that lists the account's
	 * group as id_grupo_filho, and the result is pivoted into monthly columns per group. Optional
	 * unions add, under each group, one line per account (detalharPlanosConta) and one per cost
	 * centre (detalharCentroCusto). Every union branch must keep the same columns in the same
	 * order, because union all matches columns by position.
	 */
	@Override
	public ArrayList<DreGrupoContasCC> findDreGrupoContasContabil(Integer ano, String regime, Integer trimestre,
			Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento,
			boolean detalharPlanosConta, boolean detalharCentroCusto, boolean ocultarItensSemMovimentacao, 
			boolean incluirEncargosDescontos, boolean incluirBaixas, List<String> meses,
			String where, String idsGc, boolean incluirMovimentacaoNaoCompoeFaturamento, Usuario usuario) throws GenericException, RemoteException {
		
		// where2 gathers the client, month and operation conditions; where3 gathers the
		// charge/discount and write-off flags. Both are repeated in every union branch, so all
		// branches filter the same movements.
		String where2 = "";
		String where3 = "";
		
		// ano is required. It sets the t.ano_competencia condition and is written into each branch
		// as ano_competencia and as the prefix of desc_mes.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		where += " and t.ano_competencia = " + ano + " ";
		
		// The client filter is on tpc, the movement's account. It works in every branch because
		// each branch aliases the account table the same way.
		if (idCliente != null) {
			// Filtro para Cliente sendo passado
			where2 += " and tpc.id_cliente= " + idCliente + " ";
		}
		
		// Here the quarter applies to m.nr, the tb_mes row joined through the transaction's
		// competence month. trimestre = 1 keeps months 1 to 3.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where2 += " and m.nr >= 1 and m.nr <= 3 ";
			} else if (trimestre.equals(2)) {
				where2 += " and m.nr >= 4 and m.nr <= 6 ";
			} else if (trimestre.equals(3)) {
				where2 += " and m.nr >= 7 and m.nr <= 9 ";
			} else if (trimestre.equals(4)) {
				where2 += " and m.nr >= 10 and m.nr <= 12 ";
			}
		}
		
		// Month numbers also go through m.nr, so a list of [3, 11] yields m.nr in (3,11) in every
		// branch.
		if (meses != null && !meses.isEmpty()) {
			String aux = somenteIds(""+meses);
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where2 += " and m.nr in (" + aux + ") ";
		}
		
		// Both flags go into where3, which each branch appends after its fixed status and payment
		// conditions.
		if (!incluirEncargosDescontos) {
			where3 += " AND mov.is_encargo_desconto = 0";
		}
		if (!incluirBaixas) {
			where3 += " AND mov.is_baixa = 0";
		}
		
		// Restricts to movements linked to the chosen centres through the same transaction. The
		// cost-centre branch also joins tb_centro_custo, so its lines name only centres that
		// passed this filter.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo
			
			idsCentroCusto = idsCentroCusto.replace("'","");
			where += " and mov.id_transacao_centro_custo in ( "
					+ "	select \n"
					+ "		tcc.id_transacao_centro_custo \n"
					+ "	from \n"
					+ "		tb_transacao_centro_custo tcc \n"
					+ "		join tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item \n"
					+ "	where \n"
					+ "		tcc.id_centro_custo in (" + somenteIds(idsCentroCusto) + ") "
					+ " and ti2.id_transacao = mov.id_transacao "
					+ " ) ";
		}
		
		// Filtro do tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// The operation text is compared literally with t.operacao after escaparTexto doubles
			// any quote or backslash. For example, + matches only transactions stored with that
			// exact symbol.
			where2 += " and t.operacao = '" + escaparTexto(tipoMovimento) + "' ";
		}
		
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		// The cleaned ids follow a fixed -1 in the IN list; for example, 4,9 gives in (-1, 4,9).
		if (!Validate.isNullOrEmpty(idsGc)) { // Filtro por grupo de contas
			where += " and (tpc.id_grupo_contas in (-1, " + somenteIds(idsGc) + ") or tpc.id_grupo_contas is null ) "; // Filtro para trazer somente os Grupos Selecionados e os não vinculados
		}
		
		// The flag is read from the transaction table; a null value counts as 0 and keeps the row.
		if (!incluirMovimentacaoNaoCompoeFaturamento) {
			where += " and coalesce(t.nao_compoe_faturamento, 0) = 0 ";
		}
		
		// Query principal que retorna apenas os grupos de contas
		String QUERY_DRE_GRUPO = ""
				+ "	select "
				+ "		gc.operacao AS _operacao, "
				+ "		gc.id_cliente AS _idCliente, "
				+ "		gc.ordem _ordem, "
				+ "		dre.mes_competencia AS mes, "
				+ "		dre.desc_mes AS descMes, "
				+ "		gc.descricao _grupoContas, "
				+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
				+ "		null id_dre_grupo_contas, "
				+ "		'COMPETENCIA' regime, "
				+ "		concat(gc.ordem, '') indice, "
				+ "		gc.sigla _sigla, "
				+ "		gc.nivel _nivel, "
				+ "		gc.cor _cor, "
				+ "		gc.id_grupo_contas, "
				+ "		null id_centro_custo, "
				+ "		dre.ano_competencia AS ano, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ " 		( SELECT "
				+ "				    tpc.id_plano_conta, "
				+ "				    tpc.indice, "
				+ "				    tpc.id_cliente,    "
				+ "					tpc.id_grupo_contas, "
				+ "				    t.operacao op, "
				+ "					gc2.operacao operacao_grupo, "
				+ "				    ROUND(SUM(  "
				
				+ "				mov.valor_movimento  "
				+ "				* (case "
				+ "						when mov.is_convenio = 1 then -1  "
				+ "						when mov.is_financiamento = 1 then -1  "
				+ "						else 1  "
				+ "					end ) "
				+ "				 * (case "
				+ "						when gc2.operacao <> tpc.op then -1  "
				+ "						else 1 "
				+ "					end)), "
				+ "					2) AS valor,  "
				
				+ "				    m.nr mes_competencia, "
				
				+ "					"+ano+" ano_competencia, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					tb_movimento_contabil mov "
				+ "					INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
				+ "					INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item "
				+ "					INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta "
				+ "					INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas   "
				+ "					INNER JOIN tb_mes m ON t.mes_competencia = m.nr  "
				+ "				WHERE 1=1"
				+ "				    " + where
				+ "					" + where2
				+ "				    AND t.status = 'ATIVO'  "
				+ "				    AND mov.is_pagto = 0   "
				+ "					AND mov.is_adiantamento = 0"
				+ "					AND mov.is_liquidacao_adiantamento = 0 "
				+ "					" + where3
				+ "				group by "
				+ "				    tpc.id_plano_conta, "
				+ "				    m.nr "
				+ "		) dre "
				+ "		INNER JOIN v_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_filho "
				+ "	group by "
				+ "			gc.id_grupo_contas, dre.ano_competencia, dre.mes_competencia "
				+ "	order by "
				+ "		gc.ordem, dre.ano_competencia, dre.mes_competencia "
				;
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_GRUPOS_CONTA = ""
				+ "	select  "
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_GRUPO + ") t "
				+ "	group by "
				+ "		t.id_grupo_contas "
				+ " order by "
				+ "		t._ordem "
				;
		
		// The group layer sums per account and month, negating convenio and financiamento
		// movements. It also negates when the account's op differs from its own group's operation.
		// The outer layer negates again for each rolled-up group whose operation differs from the
		// leaf group's. For example, 80 on a '-' account in a '+' group gives -80, and that group
		// rolled into a '-' parent adds +80 there. The group pivot is sorted by the group's ordem.
		String queryFinal = " (" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") ";
				
		// Account detail joins v_grupo_contas on gc.id_grupo_contas = dre.id_grupo_contas, not on
		// id_grupo_filho. Its lines get _nivel 5 and a synthetic id_grupo_contas of ordem * 1000 +
		// id_plano_conta; for example, ordem 3 with account 42 gives 3042. The pivot below groups
		// by that key.
		if (detalharPlanosConta) { // Detalha os plano de contas no relatório de Grupos de Contas
			
			// Query principal que retorna todos os planos de contas agrupados independente de possui grupo de contas ou não
			String QUERY_DRE_PLANOS = ""
					+ "	select "
					+ "		dre.op AS _operacao, "
					+ "		gc.id_cliente AS _idCliente, "
					+ "		gc.ordem _ordem, "
					+ "		dre.mes_competencia AS mes, "
					+ "		dre.desc_mes AS descMes, "
					+ "		dre.plano_conta _grupoContas, "
					+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
					+ "		null id_dre_grupo_contas, "
					+ "		'COMPETENCIA' regime, "
					+ "		concat(gc.ordem, '') indice, "
					+ "		gc.sigla _sigla, "
					+ "		5 _nivel, "
					+ "		null _cor, "
					+ "		((gc.ordem * 1000) + dre.id_plano_conta) id_grupo_contas, "
					+ "		null id_centro_custo, "
					+ "		dre.ano_competencia AS ano, "
					+ "		0 id_usuario_criacao, "
					+ "		0 id_usuario_alteracao, "
					+ "		current_date data_alteracao, "
					+ "		current_date data_criacao "
					+ "	from "
					+ " 		( SELECT "
					+ "				    tpc.id_plano_conta, "
					+ "				    tpc.indice, "
					+ "				    tpc.id_cliente, "
					+ "				    tpc.op,   "
					+ "					tpc.id_grupo_contas, "
					+ "					gc2.operacao operacao_grupo, "
					+ "				    ROUND(SUM(  "
					
					+ "				mov.valor_movimento  "
					+ "				* (case "
					+ "						when mov.is_convenio = 1 then -1  "
					+ "						when mov.is_financiamento = 1 then -1  "
					+ "						else 1  "
					+ "					end ) "
					+ "				 * (case "
					+ "						when gc2.operacao <> tpc.op then -1  "
					+ "						else 1 "
					+ "					end)), "
					+ "					2) AS valor,  "

					+ "				    tpc.descricao plano_conta, "
					+ "				    m.nr mes_competencia, "
					+ "					"+ano+" ano_competencia, "
					+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
					+ "				FROM "
					+ "					tb_movimento_contabil mov "
					+ "					INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
					+ "					INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item "
					+ "					INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta "
					+ "					INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas   "
					+ "					INNER JOIN tb_mes m ON t.mes_competencia = m.nr  "
					+ "				WHERE 1=1"
					+ "				    " + where
					+ "					" + where2
					+ "				    AND t.status = 'ATIVO'  "
					+ "				    AND mov.is_pagto = 0   "
					+ "					AND mov.is_adiantamento = 0"
					+ "					AND mov.is_liquidacao_adiantamento = 0 "
					+ "					" + where3
					+ "				group by "
					+ "				    tpc.id_plano_conta, "
					+ "				    m.nr "
					+ "		) dre "
					+ "		INNER JOIN v_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_contas "
					+ "	group by "
					+ "			gc.id_grupo_contas, dre.id_plano_conta, dre.ano_competencia, dre.mes_competencia "
					+ "	order by "
					+ "		dre.indice, dre.ano_competencia, dre.mes_competencia "
					;
			
			
			// Applies the same monthly pivot to the per-account lines, one line per synthetic key.
			String QUERY_DRE_GROUP_PLANOS = ""
					+ "	select  "
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_PLANOS + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			// Replaces queryFinal instead of extending it, putting the group pivot first and the
			// account pivot second. The cost-centre branch below appends to whatever text this
			// produces.
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";
		}
		
		// Cost-centre lines get _nivel 6 and a key of ordem * 1000 + id_centro_custo; ordem 3 with
		// centre 7 gives 3007. Their indice is built from the group ordem, the account indice and
		// the centre indice. The pivot groups only by that key, so one centre's values under
		// several accounts with the same group ordem add into a single line.
		if (detalharCentroCusto) { // Detalha os centro de custo no relatório de Item de Custo
			
			// Unlike the group and account layers, the outer sum keeps the inner sign as it is.
			// The inner select already applies the convenio, financiamento and
			// group-versus-account negations.
			String QUERY_DRE_CENTRO = ""
					+ "select "
					+ "   dre.op _operacao, "
					+ "   gc.id_cliente AS _idCliente, "
					+ "   gc.ordem _ordem, "
					+ "   dre.mes_competencia AS mes, "
					+ "   dre.desc_mes AS descMes, "
					+ "   dre.centro_custo _grupoContas, "
					+ "   round(sum(dre.valor), "
					+ "   2) AS valor, "
					+ "   null id_dre_grupo_contas, "
					+ "   'COMPETENCIA' regime, "
					+ "   concat(gc.ordem, "
					+ "   '', "
					+ "   dre.indice, "
					+ "   dre.indice_centro_custo) indice, "
					+ "   gc.sigla _sigla, "
					+ "   6 _nivel, "
					+ "   null _cor, "
					+ "   ((gc.ordem * 1000) + dre.id_centro_custo) id_grupo_contas, "
					+ "   dre.id_centro_custo, "
					+ "   dre.ano_competencia AS ano, "
					+ "   0 id_usuario_criacao, "
					+ "   0 id_usuario_alteracao, "
					+ "   current_date data_alteracao, "
					+ "   current_date data_criacao "
					+ " from "
					+ "   (SELECT "
					+ "		tpc.id_grupo_contas, "
					+ "     ROUND(SUM( "
                    + "     mov.valor_movimento  "
                    + "     * (case "
                    + "              when mov.is_convenio = 1 then -1  "
                    + "              when mov.is_financiamento = 1 then -1 "
                    + "             else 1 "
                    + "         end ) "
                    + "      *	(case  when gc2.operacao <> tpc.op then -1  "
                    + "			else 1 "
                    + "				end)"
                    + "       ) , "
                    + "       2) AS valor, "
                    + "			m.nr as mes_competencia, "
                    + "       cc.descricao as centro_custo, "
                    + "       cc.indice as indice_centro_custo, "
					+ "		   "+ano+" as ano_competencia, "
					+ "		cc.id_centro_custo, "
					+ "       tpc.id_plano_conta, "
					+ "       t.operacao op, "
					+ "		tpc.descricao as plano_conta, "
					+ "       tpc.indice, "
					+ "       mov.id_org, "
					+ "       gc2.operacao operacao_grupo, "
					+ "       gc2.ordem, "
					+ "       CONCAT("+ano+", "
					+ "       '/', "
					+ "       m.sigla) desc_mes "
					+ "        FROM "
					+ "       tb_movimento_contabil mov  "
					+ "		INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao  "
					+ "		INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item  "
					+ "		INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta  "
					+ "		INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas     "
					+ "		INNER JOIN tb_mes m ON t.mes_competencia = m.nr "
					+ "			INNER JOIN tb_transacao_centro_custo tcc on tcc.id_transacao_centro_custo = mov.id_transacao_centro_custo "
					+ "		INNER JOIN tb_centro_custo cc ON cc.id_centro_custo = tcc.id_centro_custo "
					+ "   WHERE "
					+ "       1=1 "
					+ "       " + where
					+ "        " + where2
					+ "        AND t.status = 'ATIVO'  "
					+ " 			          AND mov.is_pagto = 0  "
					+ "           AND mov.is_adiantamento = 0"
					+ "        AND mov.is_liquidacao_adiantamento = 0 "
					+ "          " + where3
					+ "	group by "
					+ "       cc.id_centro_custo, "
					+ "        tpc.id_plano_conta, "
					+ "       m.nr) dre "
					+ "  inner join "
					+ "   tb_grupo_contas gc "
					+ "        on gc.id_grupo_contas = dre.id_grupo_contas "
					+ " group by "
					+ "   gc.id_grupo_contas, dre.id_plano_conta, dre.id_centro_custo, dre.ano_competencia, dre.mes_competencia "
					+ " order by "
					+ "   dre.indice, dre.ano_competencia, dre.mes_competencia "
					;
			
			String QUERY_DRE_GROUP_CENTRO = ""
					+ "	select  "
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_CENTRO + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			// Appended with union all. When detalharPlanosConta is off, the text becomes the group
			// pivot followed directly by the cost-centre pivot.
			queryFinal += " union all (" + QUERY_DRE_GROUP_CENTRO + ") ";
		}
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// The same total test applies to every branch on its own, so a group line can be hidden
		// while its detail lines remain, or the reverse.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// Sorts the merged lines by group ordem first and indice second, which places the detail
		// lines among the group lines.
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal + " order by t._ordem, t.indice ";
		
		return QueryFactory.getInstance()
				.newInstance(DreGrupoContasCC.class)
				.select(queryFinal);
	}

	/**
	 * View-based counterpart of findDreGrupoContasContabil. Sums come from v_movimento_dre per
	 * account and competence month and roll into vm_grupo_contas groups through id_grupo_filho.
	 * The group's indice replaces ordem as the _ordem sort key. Each branch carries a prioridade
	 * column (0 for groups, 1 for accounts, 2 for cost centres), which the final ORDER BY uses to
	 * keep detail lines after their group line when _ordem ties.
	 */
	@Override
	public ArrayList<DreGrupoContasCC> findDreGrupoContasContabilV2(Integer ano, String regime, Integer trimestre,
			Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento,
			boolean detalharPlanosConta, boolean detalharCentroCusto, boolean ocultarItensSemMovimentacao, 
			boolean incluirEncargosDescontos, boolean incluirBaixas, List<String> meses,
			String where, String idsGc, boolean incluirMovimentacaoNaoCompoeFaturamento, Usuario usuario) throws GenericException, RemoteException {
		
		String where2 = "";
		String where3 = "";
		
		// Checked before the first append to where, which embeds ano as the view's competence
		// year.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		where += " and mov.ano_competencia = " + ano + " ";
		
		if (idCliente != null) {
			// Filtro para Cliente sendo passado
			where2 += " and mov.id_cliente= " + idCliente + " ";
		}
		
		// Quarter bounds apply to the view's mes_competencia. trimestre = 2 keeps months 4 to 6;
		// other values add nothing.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where2 += " and mov.mes_competencia >= 1 and mov.mes_competencia <= 3 ";
			} else if (trimestre.equals(2)) {
				where2 += " and mov.mes_competencia >= 4 and mov.mes_competencia <= 6 ";
			} else if (trimestre.equals(3)) {
				where2 += " and mov.mes_competencia >= 7 and mov.mes_competencia <= 9 ";
			} else if (trimestre.equals(4)) {
				where2 += " and mov.mes_competencia >= 10 and mov.mes_competencia <= 12 ";
			}
		}
		
		// The month list filters the same column and combines with any quarter by AND.
		if (meses != null && !meses.isEmpty()) {
			String aux = somenteIds(""+meses);
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where2 += " and mov.mes_competencia in (" + aux + ") ";
		}
		
		// The flags reach every branch through where3, which comes after the fixed pagto and
		// adiantamento conditions.
		if (!incluirEncargosDescontos) {
			where3 += " AND mov.is_encargo_desconto = 0";
		}
		if (!incluirBaixas) {
			where3 += " AND mov.is_baixa = 0";
		}
		
		// Correlates on mov.id_transacao. The cost-centre branch later joins the centre tables
		// again, so only the chosen centres appear there.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo
			
			idsCentroCusto = idsCentroCusto.replace("'","");
			where += " and mov.id_transacao_centro_custo in ( "
					+ "	select \n"
					+ "		tcc.id_transacao_centro_custo \n"
					+ "	from \n"
					+ "		tb_transacao_centro_custo tcc \n"
					+ "		join tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item \n"
					+ "	where \n"
					+ "		tcc.id_centro_custo in (" + somenteIds(idsCentroCusto) + ") "
					+ " and ti2.id_transacao = mov.id_transacao "
					+ " ) ";
		}
		
		// Filtro do tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// The escaped operation text is matched exactly against mov.op; a value of + keeps
			// only rows whose op is +.
			where2 += " and mov.op = '" + escaparTexto(tipoMovimento) + "' ";
		}
		
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		// Filters on the movement's own group before the roll-up, so parent groups show only the
		// contributions of the selected children.
		if (!Validate.isNullOrEmpty(idsGc)) { // Filtro por grupo de contas
			where += " and (mov.id_grupo_contas in (-1, " + somenteIds(idsGc) + ") or mov.id_grupo_contas is null ) "; // Filtro para trazer somente os Grupos Selecionados e os não vinculados
		}
		
		if (!incluirMovimentacaoNaoCompoeFaturamento) {
			where += " and coalesce(mov.nao_compoe_faturamento, 0) = 0 ";
		}
		
		// Query principal que retorna apenas os grupos de contas
		String QUERY_DRE_GRUPO = ""
				+ "	select "
				+ "		gc.operacao AS _operacao, "
				+ "		gc.id_cliente AS _idCliente, "
				+ "		gc.indice _ordem, "
				+ "		dre.mes_competencia AS mes, "
				+ "		dre.desc_mes AS descMes, "
				+ "		gc.descricao _grupoContas, "
				+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
				+ "		null id_dre_grupo_contas, "
				+ "		'COMPETENCIA' regime, "
				+ "		concat(gc.ordem, '') indice, "
				+ "		gc.sigla _sigla, "
				+ "		gc.nivel _nivel, "
				+ "		gc.cor _cor, "
				+ "		gc.id_grupo_contas, "
				+ "		null id_centro_custo, "
				+ "		dre.ano_competencia AS ano, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ " ("
				+ " select "
				+ " 	mov.id_plano_conta, "
				+ "     mov.indice, "
				+ "     mov.id_cliente, "
				+ "     mov.id_grupo_contas, "
				+ "     mov.op, "
				+ "     mov.operacao_grupo, "
				+ "     round(sum(mov.valor), 2) valor, "
				+ "     mov.mes_competencia, "
				+ "     mov.ano_competencia, "
				+ "     mov.desc_mes "
				+ "   from "
				+ " 	v_movimento_dre mov "
				+ "		WHERE 1=1 "
				+ "			and mov.is_pagto = 0   "
				+ "         and mov.is_adiantamento = 0   "
				+ "         and mov.is_liquidacao_adiantamento = 0 "
				+ " 			" + where
				+ "			" + where2
				+ " 		" + where3
				+ "		group by "
				+ " 		mov.id_plano_conta, "
				+ "         mov.mes_competencia "
				+ "		) dre "
				+ "		INNER JOIN vm_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_filho "
				+ "	group by "
				+ " 	gc.id_grupo_contas, dre.ano_competencia, dre.mes_competencia "
				+ "	order by "
				+ " 	gc.indice, dre.ano_competencia, dre.mes_competencia "
				;
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_GRUPOS_CONTA = ""
				+ "	select  "
				+ "	0 AS prioridade,"
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_GRUPO + ") t "
				+ "	group by "
				+ "		t.id_grupo_contas "
				+ " order by "
				+ "		t._ordem "
				;
		
		// The group layer sums by account and month in the view, joins each account group to every
		// vm_grupo_contas row that has it as id_grupo_filho, and flips the sign wherever the leaf
		// group's operation differs from the row's group. prioridade 0 marks these as group lines.
		String queryFinal = " (" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") ";
				
		// Account lines take their indice from the group ordem followed by the account indice.
		// Their key is cast(ordem as signed) * 1000 + id_plano_conta; the cast forces integer
		// arithmetic on ordem, so ordem 5 with account 42 gives 5042.
		if (detalharPlanosConta) { // Detalha os plano de contas no relatório de Grupos de Contas
			
			// Query principal que retorna todos os planos de contas agrupados independente de possui grupo de contas ou não
			String QUERY_DRE_PLANOS = ""
					+ "	select "
					+ "		dre.op AS _operacao, "
					+ "		gc.id_cliente AS _idCliente, "
					+ "		gc.indice _ordem, "
					+ "		dre.mes_competencia AS mes, "
					+ "		dre.desc_mes AS descMes, "
					+ "		dre.plano_conta _grupoContas, "
					+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
					+ "		null id_dre_grupo_contas, "
					+ "		'COMPETENCIA' regime, "
					+ " 	concat(gc.ordem, '', dre.indice) indice,"
					+ "		gc.sigla _sigla, "
					+ "		5 _nivel, "
					+ "		null _cor, "
					+ "		((cast(gc.ordem as signed) * 1000) + dre.id_plano_conta) id_grupo_contas, "
					+ "		null id_centro_custo, "
					+ "		dre.ano_competencia AS ano, "
					+ "		0 id_usuario_criacao, "
					+ "		0 id_usuario_alteracao, "
					+ "		current_date data_alteracao, "
					+ "		current_date data_criacao "
					+ "	from "
					+ " 		( "
					+ " select "
					+ " 	mov.id_plano_conta, "
					+ " 	mov.plano_conta, "
					+ "     mov.indice, "
					+ "     mov.id_cliente, "
					+ "     mov.id_grupo_contas, "
					+ "     mov.op, "
					+ "     mov.operacao_grupo, "
					+ "     round(sum(mov.valor), 2) valor, "
					+ "     mov.mes_competencia, "
					+ "     mov.ano_competencia, "
					+ "     mov.desc_mes "
					+ "   from "
					+ " 	v_movimento_dre mov "
					+ "		WHERE 1=1 "
					+ "			and mov.is_pagto = 0   "
					+ "         and mov.is_adiantamento = 0   "
					+ "         and mov.is_liquidacao_adiantamento = 0 "
					+ " 			" + where
					+ "			" + where2
					+ " 		" + where3
					+ "		group by "
					+ " 		mov.id_plano_conta, "
					+ "         mov.mes_competencia "
					+ "		) dre "
					+ "		INNER JOIN vm_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_contas "
					+ "	group by "
					+ " 	gc.id_grupo_contas, dre.id_plano_conta, dre.ano_competencia, dre.mes_competencia "
					+ "	order by "
					+ " 	dre.indice, dre.ano_competencia, dre.mes_competencia "
					;
			
			
			// Marked prioridade 1, so after _ordem the account lines sort behind their group line.
			String QUERY_DRE_GROUP_PLANOS = ""
					+ "	select  "
					+ "	1 AS prioridade,"
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_PLANOS + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			// Combines the group and account pivots; the cost-centre branch appends to this text.
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";
			// Writes the combined query text to standard output each time account detail is
			// requested.
			System.out.println(" queryFinal  ===>" + queryFinal);
		}
		
		// Cost-centre lines join the view to the transaction cost-centre and centre tables, so
		// only movements with a centre link contribute. Their key is cast(ordem as signed) * 1000
		// + id_centro_custo; ordem 4 with centre 15 gives 4015.
		if (detalharCentroCusto) { // Detalha os centro de custo no relatório de Item de Custo
			
			// The outer sum keeps the view's values unchanged. Only the group and account layers
			// apply the operation-based negation.
			String QUERY_DRE_CENTRO = ""
					+ "select "
					+ "   dre.op _operacao, "
					+ "   gc.id_cliente AS _idCliente, "
					+ "   gc.indice _ordem, "
					+ "   dre.mes_competencia AS mes, "
					+ "   dre.desc_mes AS descMes, "
					+ "   dre.centro_custo _grupoContas, "
					+ "   round(sum(dre.valor), "
					+ "   2) AS valor, "
					+ "   null id_dre_grupo_contas, "
					+ "   'COMPETENCIA' regime, "
					+ "   concat(gc.ordem, "
					+ "   '', "
					+ "   dre.indice, "
					+ "   dre.indice_centro_custo) indice, "
					+ "   gc.sigla _sigla, "
					+ "   6 _nivel, "
					+ "   null _cor, "
					+ "   ((cast(gc.ordem as SIGNED) * 1000) + dre.id_centro_custo) id_grupo_contas, "
					+ "   dre.id_centro_custo, "
					+ "   dre.ano_competencia AS ano, "
					+ "   0 id_usuario_criacao, "
					+ "   0 id_usuario_alteracao, "
					+ "   current_date data_alteracao, "
					+ "   current_date data_criacao "
					+ " from "
					+ "( select   \n"
					+ "	mov.id_plano_conta,  \n"
					+ "	mov.plano_conta, \n"
					+ "     mov.indice,  \n"
					+ "     mov.id_cliente,  \n"
					+ "     mov.id_grupo_contas,  \n"
					+ "     mov.op,  \n"
					+ "     mov.operacao_grupo,  \n"
					+ "     round(sum(mov.valor), 2) valor,  \n"
					+ "     mov.mes_competencia,  \n"
					+ "     mov.ano_competencia,  \n"
					+ "     mov.desc_mes,   \n"
					+ "       cc.descricao as centro_custo, \n"
					+ "    cc.indice as indice_centro_custo,  \n"
					+ "	cc.id_centro_custo \n"
					+ "from   \n"
					+ "	v_movimento_dre mov  \n"
					+ "			INNER JOIN tb_transacao_centro_custo tcc on tcc.id_transacao_centro_custo = mov.id_transacao_centro_custo     \n"
					+ "	INNER JOIN tb_centro_custo cc ON cc.id_centro_custo = tcc.id_centro_custo  "
					+ "    WHERE        \n"
					+ "    	1=1 \n"
					+ "			and mov.is_pagto = 0   \n"
					+ "		and mov.is_adiantamento = 0   \n"
					+ "		and mov.is_liquidacao_adiantamento = 0         \n"
					+ "    	" + where
					+ "         " + where2
					+ "        " + where3
					+ "     group by        \n"
					+ "          cc.id_centro_custo,         \n"
					+ "        mov.id_plano_conta,        \n"
					+ "       mov.mes_competencia) dre   inner join    \n"
					+ "   vm_grupo_contas gc "
					+ "        on gc.id_grupo_contas = dre.id_grupo_contas "
					+ " group by "
					+ "   gc.id_grupo_contas, dre.id_plano_conta, dre.id_centro_custo, dre.ano_competencia, dre.mes_competencia "
					+ " order by "
					+ "   dre.indice, dre.ano_competencia, dre.mes_competencia "
					;
			
			// prioridade 2 places cost-centre lines after the account lines that share the same
			// _ordem.
			String QUERY_DRE_GROUP_CENTRO = ""
					+ "	select  "
					+ "	2 AS prioridade,"
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_CENTRO + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			// Appended with union all, so cost-centre lines can appear with or without account
			// lines.
			queryFinal += " union all (" + QUERY_DRE_GROUP_CENTRO + ") ";
		}
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// Orders by _ordem, then prioridade, then indice. Within one group position the group line
		// comes first, then its accounts, then its cost centres, each set sorted by indice.
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal + " order by t._ordem, t.prioridade, t.indice ";
		
		return QueryFactory.getInstance()
				.newInstance(DreGrupoContasCC.class)
				.select(queryFinal);
	}

	/**
	 * Compares two periods group by group. Movements of ano and anoComp are summed per leaf group,
	 * year and month, rolled into v_grupo_contas groups, pivoted by month and split into
	 * valor_ano_anterior and valor_ano_atual. A one-row query of the groups whose indicador is
	 * RECEITA_LIQUIDA is cross-joined onto every line, giving each line's share of that figure and
	 * its change between the two periods. regime decides whether rows with is_pagto = 0 or with
	 * is_pagto = 1 are counted.
	 */
	@Override
	public ArrayList<DreComparativo> findDreComparativoAnualContabil(Integer ano, Integer anoComp, String regime, Integer trimestre, 
			String meses, String mesesComp, Integer idCliente, Integer idOrg, String idsCentroCusto, 
			String tipoMovimento, boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, String where,
			boolean incluirEncargosDescontos, boolean incluirBaixas, Usuario usuario) throws GenericException, RemoteException {
		
		where += " and gc2.dre = 1 ";
		// The client filter is on the resolved account pc. It is added before the ano check, which
		// changes nothing because no query runs until the end.
		if (idCliente != null) {
			where += " and pc.id_cliente = " + idCliente + " ";
		}
		
		// ano is required. regime must also be non-null, because regime.equals is called on it
		// below.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		// Year and month column names are kept in variables so the same text serves the select
		// list, the filters and the GROUP BY.
		String field_mov2_ano = "mov2.ano_movimento";
		String field_mov2_mes = "mov2.mes_movimento";
		// Default filter: only rows with is_pagto, is_adiantamento and is_liquidacao_adiantamento
		// all equal to 0.
		String field_mov2_ispagto = " and mov2.is_pagto = 0 "
				+ " and mov2.is_adiantamento = 0 "
				+ " and mov2.is_liquidacao_adiantamento = 0 ";
		
		// Labels each line's regime column. It is switched to the cash constant together with the
		// payment filter.
		String field_regime = DreGerencial.REGIME_COMPETENCIA;
		
		
		// Resolves the account for each movement. Charge/discount and write-off movements use
		// their credit account, falling back to the debit account when the credit is null; all
		// other movements use the item's account.
		String join_plano_conta = ""
				+ "inner join "
				+ " tb_plano_conta pc "
				+ "        ON ( "
				+ "           pc.id_plano_conta = (case "
				+ "        when (mov2.is_encargo_desconto = 1) then coalesce(mov2.id_conta_credito, mov2.id_conta_debito) "
				+ "        when (mov2.is_baixa = 1) then coalesce(mov2.id_conta_credito, mov2.id_conta_debito) "
				+ "        else ti.id_plano_conta 	   end )) ";
		
				
		// A single CASE, so the conditions do not multiply. A convenio movement whose group
		// operation also differs from its account's op is negated once, not twice. 100 on a
		// financiamento row gives -100; 100 on a plain row with matching operations stays 100.
		String field_valor = ""
				+ "				    ROUND(SUM(  "
				+ "				mov2.valor_movimento  "
				+ "				* (case "
				+ "						when mov2.is_convenio = 1 then -1  "
				+ "						when mov2.is_financiamento = 1 then -1 "
				+ "						when gc2.operacao <> pc.op then -1  "
				+ "						else 1 "
				+ "				end) ), 2) AS valor,  "
				;
		
		
		// The cash regime changes the filter to is_pagto = 1 and drops the two advance conditions
		// that the default filter carries.
		if (regime.equals(DreGerencial.REGIME_CAIXA)) {
			field_mov2_ispagto = "and mov2.is_pagto = 1";
			field_regime = DreGerencial.REGIME_CAIXA;
		}
		
		// Both flag filters are appended to the shared where, so they reach the group query and
		// the account query alike.
		if (!incluirEncargosDescontos) {
			// TODO Verificar se deve excluir encargos (só excluo se não tiver baixa)
			where += " AND mov2.is_encargo_desconto = 0 ";
		}
		if (!incluirBaixas) {
			where += " AND mov2.is_baixa = 0 ";
		}
		
		// The quarter here uses MONTH(data_movimento). trimestre = 4 keeps movements dated in
		// months 10 to 12; values outside 1 to 4 add nothing.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			
			if (trimestre.equals(1)) {
				where += " and month(mov2.data_movimento) >= 1 and month(mov2.data_movimento) <= 3 ";
			} else if (trimestre.equals(2)) {
				where += " and month(mov2.data_movimento) >= 4 and month(mov2.data_movimento) <= 6 ";
			} else if (trimestre.equals(3)) {
				where += " and month(mov2.data_movimento) >= 7 and month(mov2.data_movimento) <= 9 ";
			} else if (trimestre.equals(4)) {
				where += " and month(mov2.data_movimento) >= 10 and month(mov2.data_movimento) <= 12 ";
			}
		
		}
		
		// Both years are read in one pass by putting ano and anoComp in one IN list. The pivot
		// later separates them by comparing each row's year with the literal ano_anterior.
		String whereAno = " and "+field_mov2_ano+" in ("+ano+","+anoComp+") ";
		// A null or empty meses adds no month filter. Otherwise somenteIds keeps only digits and
		// commas, so 1, 2, 3 becomes 1,2,3.
		String whereMes = Validate.isNullOrEmpty(meses) ? "": " and "+field_mov2_mes+" in ("+somenteIds(meses)+") ";
		where += whereAno + whereMes; 
		// This variant matches cost centres on the link id alone, without tying the link to the
		// movement's transaction.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo

			where += " and mov2.id_transacao_centro_custo in ( "
					+ " select tcc.id_transacao_centro_custo from tb_transacao_centro_custo tcc  where tcc.id_centro_custo in ("
					+ somenteIds(idsCentroCusto) + ") ) ";
		}
		
		// Filtro o tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and t.operacao = '" + escaparTexto(tipoMovimento) + "' ";
		}
		
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov2.id_org = " + idOrg + " ";
		}
		
		
		// Query principal que retorna apenas os grupos de contas
		String QUERY_DRE_GRUPO = ""
				+ "	select "
				+ "		gc.operacao AS _operacao, "
				+ "		gc.id_cliente AS _idCliente, "
				+ "		gc.ordem _ordem, "
				+ "		dre.mes, "
				+ "		dre.desc_mes AS descMes, "
				+ "		gc.descricao _grupoContas, "
				+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
				+ "		null id_dre_grupo_contas, "
				+ "		'"+field_regime+"' regime, "
				+ "		concat(gc.ordem, '') indice, "
				+ "		gc.sigla _sigla, "
				+ "		gc.nivel _nivel, "
				+ "		gc.cor _cor, "
				+ "		gc.id_grupo_contas, "
				+ "		gc.indicador, "
				+ "		null id_centro_custo, "
				+ "		dre.ano, "
				+ "		"+anoComp+" ano_anterior, "
				+ "		dre.id_org id_org, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ " 		( "
				+ " 			select "
				+ "				gc2.id_grupo_contas, "
				+ field_valor
				+ "		    	"+field_mov2_mes+" mes, "
				+ "				"+field_mov2_ano+" ano, "
				+ "		    	null id_centro_custo, "
				+ "				mov2.id_org, "
				+ "		    	gc2.operacao operacao_grupo, "
				+ "		    	gc2.ordem, "
				+ "				concat("+field_mov2_ano+", '/', mov2.mes_movimento) desc_mes "
				+ "			from "
				+ "				tb_movimento_contabil mov2  "
				+ " 			inner join tb_transacao t on t.id_transacao = mov2.id_transacao   "
				+ "  			inner join tb_transacao_item ti on (  ti.id_transacao = t.id_transacao and ti.id_transacao_item = mov2.id_transacao_item ) "
				+ join_plano_conta
				+ "		    	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = pc.id_grupo_contas "
				+ "			where "
				+ "				t.status = 'ATIVO' "
				+ "		    	" + field_mov2_ispagto
				+ " 			" + where
				+ "			group by "
				+ "				gc2.id_grupo_contas, "
				+ "		    	"+field_mov2_ano+", "
				+ "				"+field_mov2_mes
				+ "		) dre "
				+ "		inner join v_grupo_contas gc "
				+ " on gc.id_grupo_filho = dre.id_grupo_contas "
				+ "	group by "
				+ " 	gc.id_grupo_contas, dre.ano, dre.mes "
				+ "	order by "
				+ " 	gc.ordem, dre.ano, dre.mes "
				;
		
		// Decides how the two comparison columns are split. The account pivot reuses it, so both
		// layers split the same way.
		String stringValor = "";
		
		// When both years are the same, the comparison is month against month. valor_ano_anterior
		// sums the months in mesesComp and valor_ano_atual sums those in meses, both within that
		// one year.
		if (ano.equals(anoComp)) {
			
			stringValor = ""
					+ "		round(sum(case when t.mes in ("+somenteIds(mesesComp)+") then t.valor else null end), 2) valor_ano_anterior, "
					+ "		round(sum(case when t.mes in ("+somenteIds(meses)+") then t.valor else null end), 2) valor_ano_atual, ";
			
		} else {
			
			// When the years differ, rows whose year equals anoComp fill valor_ano_anterior and
			// all other rows fill valor_ano_atual. With ano equal to anoComp this test would put
			// every row in the earlier column, which is why equal years take the month-based split
			// instead.
			stringValor = ""
					+ "		round(sum(case when t.ano =  t.ano_anterior then t.valor else null end), 2) valor_ano_anterior, "
					+ "		round(sum(case when t.ano <> t.ano_anterior then t.valor else null end), 2) valor_ano_atual, ";
		}
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_GRUPOS_CONTA = ""
				+ "	select  "
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ stringValor
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_GRUPO + ") t "
				+ "	group by "
				+ "		t.id_grupo_contas "
				+ " order by "
				+ "		t._ordem "
				;
		
		// The group pivot alone is the default output. Account detail replaces it below with a
		// union of both pivots.
		String queryFinal = " " + QUERY_DRE_GROUP_GRUPOS_CONTA + " ";
		
		// Query principal referente a linha de RECEITA LIQUIDA
		String QUERY_DRE_RECEITA_LIQUIDA = ""
				+ "	select  "
				+ "		round(sum(case when r.ano =  r.ano_anterior and r.indicador = 'RECEITA_LIQUIDA' then r.valor else null end), 2) receita_liquida_ano_anterior, "
				+ "		round(sum(case when r.ano <> r.ano_anterior and r.indicador = 'RECEITA_LIQUIDA' then r.valor else null end), 2) receita_liquida_ano_atual "
				+ "	from "
				+ "		("+QUERY_DRE_GRUPO+") r "
				;
		
		
		// Planos de contas analíticos agrupados por grupo de contas
		if (detalharPlanosConta) { // Detalha os plano de contas no relatório de Grupos de Contas
			
			// Query principal que retorna todos os planos de contas agrupados independente de possui grupo de contas ou não
			String QUERY_DRE_PLANOS = ""
					+ "	select "
					+ "		dre.op _operacao, "
					+ "		gc.id_cliente AS _idCliente, "
					+ "		gc.ordem _ordem, "
					+ "		dre.mes AS mes, "
					+ "		dre.desc_mes AS descMes, "
					+ "		dre.plano_conta _grupoContas, "
					+ "		round(sum(dre.valor), 2) AS valor, "
					+ "		null id_dre_grupo_contas, "
					+ "		'"+field_regime+"' regime, "
					+ "		concat(gc.ordem, '', dre.indice) indice, "
					+ "		gc.sigla _sigla, "
					+ "		5 _nivel, "
					+ "		null _cor, "
					+ "		((gc.ordem * 1000) + dre.id_plano_conta) id_grupo_contas, "
					+ "		null indicador, "
					+ "		dre.id_centro_custo, "
					+ "		dre.ano AS ano, "
					+ "		"+anoComp+" ano_anterior, "
					+ "		dre.id_org id_org, "
					+ "		0 id_usuario_criacao, "
					+ "		0 id_usuario_alteracao, "
					+ "		current_date data_alteracao, "
					+ "		current_date data_criacao "
					+ "	from "
					+ " 		( "
					+ " 			select "
					+ "				gc2.id_grupo_contas, "
					+ field_valor
					+ "		    	"+field_mov2_mes+" mes, "
					+ "				"+field_mov2_ano+" ano, "
					+ "		    	null id_centro_custo, "
					+ "				pc.id_plano_conta, "
					+ "				t.operacao op, "
					+ "				pc.descricao plano_conta, "
					+ "				pc.indice, "
					+ "				mov2.id_org, "
					+ "		    	gc2.operacao operacao_grupo, "
					+ "		    	gc2.ordem, "
					+ "				concat(t.ano_competencia, '/', mov2.mes_movimento) desc_mes "
					+ "			from "
					+ "				tb_movimento_contabil mov2   "
					+ "			inner join tb_transacao_item ti on ti.id_transacao_item = mov2.id_transacao_item "
					+ "			inner join tb_transacao t on t.id_transacao = mov2.id_transacao   "
					+ "			inner join tb_plano_conta pc on ( "
					+ "					pc.id_plano_conta = ( "
					+ "                         case "
					+ "						        when (mov2.is_encargo_desconto = 1) then coalesce(mov2.id_conta_credito, mov2.id_conta_debito) "
					+ "						        when (mov2.is_baixa = 1) then coalesce(mov2.id_conta_credito, mov2.id_conta_debito) "
					+ "						        else ti.id_plano_conta "
					+ "						    end ) "
					+ "				) "
					+ "		    	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = pc.id_grupo_contas "
					+ " 			inner join tb_mes m on m.nr = "+field_mov2_mes+" "
					+ "			where "
					+ "				t.status = 'ATIVO' "
					+ "		    	" + field_mov2_ispagto
					+ " 			" + where
					+ "			group by "
					+ "				gc2.id_grupo_contas, "
					+ "				pc.id_plano_conta, "
					+ "		    	"+field_mov2_ano+", "
					+ "				"+field_mov2_mes
					+ "		) dre "
					+ "		inner join tb_grupo_contas gc "
					+ " 		on gc.id_grupo_contas = dre.id_grupo_contas "
					+ "	group by "
					+ " 	gc.id_grupo_contas, dre.id_plano_conta, dre.ano, dre.mes "
					+ "	order by "
					+ " 	dre.indice, dre.ano, dre.mes "
					;
			
			
			// Account lines use the resolved account pc, the key ordem * 1000 + id_plano_conta,
			// and an indice of ordem followed by the account indice, so they sort after their
			// group line. Their sum is not re-signed against the group's operation.
			String QUERY_DRE_GROUP_PLANOS = ""
					+ "	select  "
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ stringValor
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_PLANOS + ") t"
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			
			// Both pivots use the same stringValor, so their comparison columns line up by
			// position in the union.
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";
		}
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// Lines whose pivot total is zero or null are always removed here, whatever the value of
		// ocultarItensSemMovimentacao.
		whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		// Each line is cross-joined with the single row r, which sums the RECEITA_LIQUIDA groups
		// for each period. The av columns give the line's share of that figure with one decimal:
		// 250 against 1000 gives 25.0. ah is the change between periods with two decimals: 200 to
		// 250 gives 25.00. A null revenue or a null earlier value makes the matching column null.
		queryFinal = ""
				+ "select "
				+ "		round((t.valor_ano_anterior/r.receita_liquida_ano_anterior*100), 1) av_ano_anterior, "
				+ "		round((t.valor_ano_atual/r.receita_liquida_ano_atual*100), 1) av_ano_atual, "
				+ "		round((t.valor_ano_atual - t.valor_ano_anterior)/t.valor_ano_anterior*100, 2) ah_ano_atual, "
				+ "		t.* "
				+ "	from "
				+ "		("+queryFinal+") t, "
				+ " ("+QUERY_DRE_RECEITA_LIQUIDA+") r "
				+ "	where "
				+ "		" + whereFinal + " "
				+ " order by "
				+ "		t._ordem, t.indice "
				;
		
		return QueryFactory.getInstance()
				.newInstance(DreComparativo.class)
				.select(queryFinal);
	
	}

	/**
	 * View-based counterpart of findDreComparativoAnualContabil. Both periods are read through
	 * getQueryDre and getQueryDreAgrupadoPorPlanoConta from v_movimento_dre, using competence year
	 * and month. Groups come from vm_grupo_contas, ordered by their indice. prioridade 0 and 1
	 * keep account lines after their group line in the final order.
	 */
	@Override
	public ArrayList<DreComparativo> findDreComparativoAnualContabilV2(Integer ano, Integer anoComp, String regime, Integer trimestre, 
			String meses, String mesesComp, Integer idCliente, Integer idOrg, String idsCentroCusto, 
			String tipoMovimento, boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, String where,
			boolean incluirEncargosDescontos, boolean incluirBaixas, Usuario usuario) throws GenericException, RemoteException {
		
		where += " and mov.dre = 1 ";
		
		// ano is required. regime must be non-null as well, since regime.equals runs before any
		// query text is used.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
				
		// Passed to the builders as the first condition after where 1=1, so it has to start with
		// and.
		String field_mov2_ispagto = " and mov.is_pagto = 0 "
				+ " and mov.is_adiantamento = 0 "
				+ " and mov.is_liquidacao_adiantamento = 0 ";
		
		String field_regime = DreGerencial.REGIME_COMPETENCIA;
		
		// The cash regime changes only is_pagto to 1 and keeps the advance exclusions that the
		// default filter has.
		if (regime.equals(DreGerencial.REGIME_CAIXA)) {
			field_mov2_ispagto = " and mov.is_pagto = 1 "
					+ " and mov.is_adiantamento = 0 "
					+ " and mov.is_liquidacao_adiantamento = 0 ";
			field_regime = DreGerencial.REGIME_CAIXA;
		}
		
		// Filtro por cliente
		if (idCliente != null) {
			where += " and mov.id_cliente = " + idCliente + " ";
		}
		
		// Reaches both the group subquery and the account subquery, because the builders receive
		// the same where.
		if (!incluirEncargosDescontos) {
			// TODO Verificar se deve excluir encargos (só excluo se não tiver baixa)
			where += " AND mov.is_encargo_desconto = 0 ";
		}
		if (!incluirBaixas) {
			where += " AND mov.is_baixa = 0 ";
		}
		
		// Quarter bounds on the competence month; trimestre = 1 keeps months 1 to 3, and other
		// values add nothing.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where += " and mov.mes_competencia >= 1 and mes_competencia <= 3 ";
			} else if (trimestre.equals(2)) {
				where += " and mov.mes_competencia >= 4 and mov.mes_competencia <= 6 ";
			} else if (trimestre.equals(3)) {
				where += " and mov.mes_competencia >= 7 and mov.mes_competencia <= 9 ";
			} else if (trimestre.equals(4)) {
				where += " and mov.mes_competencia >= 10 and mov.mes_competencia <= 12 ";
			}
		}
		
		// Both years are read in one pass and later separated by comparing each row's year with
		// the literal anoComp.
		String whereAno = " and mov.ano_competencia in ("+ano+","+anoComp+") ";
		String whereMes = Validate.isNullOrEmpty(meses) ? "": " and mov.mes_competencia in ("+somenteIds(meses)+") ";
		where += whereAno + whereMes; 
		// The cost-centre match uses the link id only, with no correlation to the transaction.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo

			where += " and mov.id_transacao_centro_custo in ( "
					+ " select tcc.id_transacao_centro_custo from tb_transacao_centro_custo tcc  where tcc.id_centro_custo in ("
					+ somenteIds(idsCentroCusto) + ") ) ";
		}
		
		// Filtro o tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and mov.op = '" + escaparTexto(tipoMovimento) + "' ";
		}
		
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		
		// Query principal que retorna apenas os grupos de contas
		String QUERY_DRE_GRUPO = ""
				+ "	select "
				+ "		gc.operacao AS _operacao, "
				+ "		gc.id_cliente AS _idCliente, "
				+ "		gc.indice _ordem, "
				+ "		dre.mes, "
				+ "		dre.desc_mes AS descMes, "
				+ "		gc.descricao _grupoContas, "
				+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
				+ "		null id_dre_grupo_contas, "
				+ "		'"+field_regime+"' regime, "
				+ "		concat(gc.ordem, '') indice, "
				+ "		gc.sigla _sigla, "
				+ "		gc.nivel _nivel, "
				+ "		gc.cor _cor, "
				+ "		gc.id_grupo_contas, "
				+ "		gc.indicador, "
				+ "		null id_centro_custo, "
				+ "		dre.ano, "
				+ "		"+anoComp+" ano_anterior, "
				+ "		dre.id_org id_org, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ " 		( "
				+ getQueryDre(field_mov2_ispagto, where)
				+ "		) dre "
				+ "		inner join vm_grupo_contas gc "
				+ " on gc.id_grupo_filho = dre.id_grupo_contas "
				+ "	group by "
				+ " 	gc.id_grupo_contas, dre.ano, dre.mes "
				+ "	order by "
				+ " 	gc.ordem, dre.ano, dre.mes "
				;
		
		// Same split rule as the table-based version: equal years compare mesesComp against meses,
		// and different years compare anoComp against the other year.
		String stringValor = "";
		
		if (ano.equals(anoComp)) {
			
			stringValor = ""
					+ "		round(sum(case when t.mes in ("+somenteIds(mesesComp)+") then t.valor else null end), 2) valor_ano_anterior, "
					+ "		round(sum(case when t.mes in ("+somenteIds(meses)+") then t.valor else null end), 2) valor_ano_atual, ";
			
		} else {
			
			stringValor = ""
					+ "		round(sum(case when t.ano =  t.ano_anterior then t.valor else null end), 2) valor_ano_anterior, "
					+ "		round(sum(case when t.ano <> t.ano_anterior then t.valor else null end), 2) valor_ano_atual, ";
		}
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_GRUPOS_CONTA = ""
				+ "	select   "
				+ "0 AS prioridade,"
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ stringValor
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_GRUPO + ") t "
				+ "	group by "
				+ "		t.id_grupo_contas "
				+ " order by "
				+ "		t._ordem "
				;
		
		// The group pivot alone, unless account detail is requested below.
		String queryFinal = " " + QUERY_DRE_GROUP_GRUPOS_CONTA + " ";
		
		// Query principal referente a linha de RECEITA LIQUIDA
		String QUERY_DRE_RECEITA_LIQUIDA = ""
				+ "	select  "
				+ "		round(sum(case when r.ano =  r.ano_anterior and r.indicador = 'RECEITA_LIQUIDA' then r.valor else null end), 2) receita_liquida_ano_anterior, "
				+ "		round(sum(case when r.ano <> r.ano_anterior and r.indicador = 'RECEITA_LIQUIDA' then r.valor else null end), 2) receita_liquida_ano_atual "
				+ "	from "
				+ "		("+QUERY_DRE_GRUPO+") r "
				;
		
		
		// Planos de contas analíticos agrupados por grupo de contas
		if (detalharPlanosConta) { // Detalha os plano de contas no relatório de Grupos de Contas
			
			// Account lines come from getQueryDreAgrupadoPorPlanoConta and attach to the account's
			// own group. Their key is cast(ordem as signed) * 1000 + id_plano_conta and their
			// indice is ordem followed by the account indice.
			String QUERY_DRE_PLANOS = ""
					+ "select "
					+ "		dre.op _operacao, "
					+ "		gc.id_cliente AS _idCliente, "
					+ "		gc.indice _ordem, "
					+ "		dre.mes AS mes, "
					+ "		dre.desc_mes AS descMes, "
					+ "		dre.plano_conta _grupoContas, "
					+ "		round(sum(dre.valor), 2) AS valor, "
					+ "		null id_dre_grupo_contas, "
					+ "		'"+field_regime+"' regime, "
					+ "		concat(gc.ordem, '', dre.indice) indice, "
					+ "		gc.sigla _sigla,"
					+ "		5 _nivel, "
					+ "		null _cor, "
					+ "		((cast(gc.ordem as signed) * 1000) + dre.id_plano_conta) id_grupo_contas, "
					+ "		null indicador, "
					+ "		dre.id_centro_custo, "
					+ "		dre.ano AS ano, "
					+ "		"+anoComp+" ano_anterior, "
					+ "		dre.id_org id_org, "
					+ "		0 id_usuario_criacao, "
					+ "		0 id_usuario_alteracao, "
					+ "		current_date data_alteracao, "
					+ "		current_date data_criacao "
					+ "	from "
					+ " 		( "
					+ getQueryDreAgrupadoPorPlanoConta(field_mov2_ispagto, where)
					+ "		) dre "
					+ "		inner join vm_grupo_contas gc on gc.id_grupo_contas = dre.id_grupo_contas "
					+ "	group by "
					+ " 	gc.id_grupo_contas, dre.id_plano_conta, dre.ano, dre.mes "
					+ "	order by "
					+ " 	dre.indice, dre.ano, dre.mes "
					;
			
			
			// Same pivot and comparison columns as the group layer, tagged prioridade 1.
			String QUERY_DRE_GROUP_PLANOS = ""
					+ "	select  "
					+ "1 AS prioridade,"
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ stringValor
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_PLANOS + ") t"
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";
		}
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// Zero or null totals are dropped whatever ocultarItensSemMovimentacao says.
		whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		// Adds prioridade to the sort so each group line comes before its account lines. av and ah
		// are computed as in the table-based version, from the one-row revenue query r.
		queryFinal = ""
				+ "select "
				+ "		round((t.valor_ano_anterior/r.receita_liquida_ano_anterior*100), 1) av_ano_anterior, "
				+ "		round((t.valor_ano_atual/r.receita_liquida_ano_atual*100), 1) av_ano_atual, "
				+ "		round((t.valor_ano_atual - t.valor_ano_anterior)/t.valor_ano_anterior*100, 2) ah_ano_atual, "
				+ "		t.* "
				+ "	from "
				+ "		("+queryFinal+") t, "
				+ " ("+QUERY_DRE_RECEITA_LIQUIDA+") r "
				+ "	where "
				+ "		" + whereFinal + " "
				+ " order by "
				+ "		t._ordem, t.prioridade, t.indice "
				;
		
		return QueryFactory.getInstance()
				.newInstance(DreComparativo.class)
				.select(queryFinal);
	
	}

	/**
	 * Removes every character that is not a digit or a comma, turning id lists into text for an IN
	 * clause. [1, 2, 3] becomes 1,2,3 and '4','x5' becomes 4,5. An input with nothing numeric
	 * becomes empty.
	 */
	private String somenteIds(String ids) {
		return ids.replaceAll("[^0-9,]", "");
	}

	/**
	 * Prepares free text for a single-quoted SQL literal by doubling backslashes and then single
	 * quotes, so a'b becomes a''b and a\b becomes a\\b.
	 */
	private String escaparTexto(String texto) {
		return texto.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns the per-account inner select over v_movimento_dre for the comparison report, grouped
	 * by account, competence year and month. field_mov2_ispagto and where are appended after where
	 * 1=1, so each must be empty or start with and. Columns outside the GROUP BY, such as op and
	 * indice, are taken from the account's own rows.
	 */
	private String getQueryDreAgrupadoPorPlanoConta(String field_mov2_ispagto, String where ){
		return " "
				+ "			select "
				+ "				mov.id_grupo_contas, "
				+ "				ROUND(SUM(mov.valor), 2) AS valor,  "
				+ "		    	mov.mes_competencia mes, "
				+ "				mov.ano_competencia ano, "
				+ "		    	null id_centro_custo, "
				+ "				mov.id_plano_conta, "
				+ "				mov.op, "
				+ "				mov.plano_conta plano_conta, "
				+ "				mov.indice, "
				+ "				mov.id_org, "
				+ "		    	mov.operacao_grupo, "
				+ "		    	mov.ordem, "
				+ "				mov.desc_mes "
				+ "			from "
				+ "				v_movimento_dre mov "
				+ "			where 1=1 "
				+ "		    	" + field_mov2_ispagto
				+ " 			" + where
				+ "			group by "
				+ "				mov.id_plano_conta, "
				+ "		    	mov.ano_competencia, "
				+ "				mov.mes_competencia "
				;
	}
	/**
	 * Same select as getQueryDreAgrupadoPorPlanoConta but also grouped by id_grupo_contas, so an
	 * account whose movements carry different groups gives one row per group. Its result feeds the
	 * vm_grupo_contas roll-up of the comparison report.
	 */
	private String getQueryDre(String field_mov2_ispagto, String where ){
		return " "
				+ "			select "
				+ "				mov.id_grupo_contas, "
				+ "				ROUND(SUM(mov.valor), 2) AS valor,  "
				+ "		    	mov.mes_competencia mes, "
				+ "				mov.ano_competencia ano, "
				+ "		    	null id_centro_custo, "
				+ "				mov.id_plano_conta, "
				+ "				mov.op, "
				+ "				mov.plano_conta plano_conta, "
				+ "				mov.indice, "
				+ "				mov.id_org, "
				+ "		    	mov.operacao_grupo, "
				+ "		    	mov.ordem, "
				+ "				mov.desc_mes "
				+ "			from "
				+ "				v_movimento_dre mov "
				+ "			where 1=1 "
				+ "		    	" + field_mov2_ispagto
				+ " 			" + where
				+ "			group by "
				+ "				mov.id_grupo_contas, "
				+ "				mov.id_plano_conta, "
				+ "		    	mov.ano_competencia, "
				+ "				mov.mes_competencia "
				;
	}

	/**
	 * Builds the cash-flow DRE by group. A realised branch sums paid movements (is_pagto = 1) per
	 * account and movement month. A forecast branch sums unpaid movements per account and
	 * transaction due month. union all stacks the two branches, each with zero in the other's
	 * value column, so summing per group gives valor and valor_prev side by side, pivoted into
	 * monthly real and forecast columns. Account and cost-centre detail can be unioned below.
	 */
	@Override
	public ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixaContabil(Integer ano, 
			String regime, Integer trimestre, Integer idCliente, 
			Integer idOrg, String idsCentroCusto,	String tipoMovimento, boolean detalharPlanosConta, 
			boolean detalharCentroCusto, boolean ocultarItensSemMovimentacao, 
			boolean incluirEncargosDescontos, boolean incluirBaixas, List<String> meses,
			String where, String idsGc, Usuario usuario) throws GenericException, RemoteException {
		
		
		String where2 = "";
		String where3 = "";
		
		// ano is required. The text of the year condition appended next is later rewritten for the
		// forecast branch, so its exact wording matters.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		where += " and mov.ano_movimento = " + ano + " ";
		
// --> Filtros para contas a receber/pagar
		if (idCliente != null) {
			// Filtro para Cliente sendo passado
			where2 += " and tpc.id_cliente= " + idCliente + " ";
		}
		
		// The quarter applies to m.nr, which is the movement month in the realised branch and the
		// due month in the forecast branch, so each branch is limited to its own calendar.
		// trimestre = 3 keeps months 7 to 9.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where2 += " and m.nr >= 1 and m.nr <= 3 ";
			} else if (trimestre.equals(2)) {
				where2 += " and m.nr >= 4 and m.nr <= 6 ";
			} else if (trimestre.equals(3)) {
				where2 += " and m.nr >= 7 and m.nr <= 9 ";
			} else if (trimestre.equals(4)) {
				where2 += " and m.nr >= 10 and m.nr <= 12 ";
			}
		}
		
		// Listed months likewise filter each branch by its own month through m.nr.
		if (meses != null && !meses.isEmpty()) {
			String aux = somenteIds(""+meses);
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where2 += " and m.nr in (" + aux + ") ";
		}
		
		// The flags are added to both branches. The forecast branch already excludes
		// charge/discount and write-off rows by its own fixed conditions.
		if (!incluirEncargosDescontos) {
			where3 += " AND mov.is_encargo_desconto = 0 ";
		}
		if (!incluirBaixas) {
			where3 += " AND mov.is_baixa = 0";
		}
		
		// A correlated cost-centre filter, shared by both branches through where.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo
			
			idsCentroCusto = idsCentroCusto.replace("'","");
			where += " and mov.id_transacao_centro_custo in ( "
					+ "	select \n"
					+ "		tcc.id_transacao_centro_custo \n"
					+ "	from \n"
					+ "		tb_transacao_centro_custo tcc \n"
					+ "		join tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item \n"
					+ "	where \n"
					+ "		tcc.id_centro_custo in (" + somenteIds(idsCentroCusto) + ") "
					+ " and ti2.id_transacao = mov.id_transacao "
					+ " ) ";
		}
		
		// Filtro do tipo de movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// The operation text goes into where2, which both branches use unchanged.
			where2 += " and t.operacao = '" + escaparTexto(tipoMovimento) + "' ";
		}
		
		//Filtro por organização
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		// Filters on the group of the account row, which the group layer resolves after the
		// convenio substitution.
		if (!Validate.isNullOrEmpty(idsGc)) { // Filtro por grupo de contas
			where += " and (tpc.id_grupo_contas in (-1, " + somenteIds(idsGc) + ") or tpc.id_grupo_contas is null ) "; // Filtro para trazer somente os Grupos Selecionados e os não vinculados
		}
		
		// Query principal que retorna apenas os grupos de contas
		String QUERY_DRE_GRUPO = ""
				+ "	select "
				+ "		gc.operacao AS _operacao, "
				+ "		gc.id_cliente AS _idCliente, "
				+ "		gc.ordem _ordem, "
				+ "		dre.mes_competencia AS mes, "
				+ "		dre.desc_mes AS descMes, "
				+ "		gc.descricao _grupoContas, "
				+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
				+ "		round(sum(dre.valor_prev * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor_prev, "
				+ "		null id_dre_grupo_contas, "
				+ "		'COMPETENCIA' regime, "
				+ "		concat(gc.ordem, '') indice, "
				+ "		gc.sigla _sigla, "
				+ "		gc.nivel _nivel, "
				+ "		gc.cor _cor, "
				+ "		gc.id_grupo_contas, "
				+ "		null id_centro_custo, "
				+ "		dre.ano_competencia AS ano, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				
				+ "		( "
				+ "			("
				+ "			SELECT "
				+ "				    tpc.id_plano_conta, "
				+ "				    tpc.indice, "
				+ "				    tpc.id_cliente,    "
				+ "					tpc.id_grupo_contas, "
				+ "				    t.operacao op, "
				+ "					gc2.operacao operacao_grupo, "
				+ "				    ROUND(SUM(mov.valor_movimento "
				// O sinal é definido pelo grupo de contas, e não pela operação
				+ "						* (case when mov.is_convenio = 1 then -1  "
				+ "								  when mov.is_financiamento = 1 then -1 else 1 end ) * (case when gc2.operacao <> tpc.op then -1 else 1 end) ), 2) AS valor, "
				+ "					0 as valor_prev, "
				+ "				    m.nr mes_competencia, "
				+ "					"+ano+" ano_competencia, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					tb_movimento_contabil mov "
				+ "					INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
				+ "					INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item "
				+ " 				INNER JOIN tb_plano_conta tpc ON (tpc.id_plano_conta = (case when ti.id_convenio is null then ti.id_plano_conta else mov.id_conta_credito end) ) "
				+ "					INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas   "
				+ "					INNER JOIN tb_mes m ON mov.mes_movimento = m.nr  "
				+ "				WHERE 1=1"
				+ "				    " + where
				+ "					" + where2
				+ "				    AND t.status = 'ATIVO'  "
				+ "				    AND mov.is_pagto = 1   "
				+ "					AND mov.is_adiantamento = 0"
				+ "					AND mov.is_liquidacao_adiantamento = 0 "
				+ "					" + where3
				+ "				group by "
				+ "				    tpc.op, "
				+ "                 tpc.id_plano_conta, "
				+ "                 mov.ano_movimento, "
				+ "                 mov.mes_movimento"
				+ "			)"

				+ "			union all" + " " // Valores previstos pelo mês de vencimento

				+ "			(SELECT "
				+ "				    tpc.id_plano_conta, "
				+ "				    tpc.indice, "
				+ "				    tpc.id_cliente,    "
				+ "					tpc.id_grupo_contas, "
				+ "				    t.operacao op, "
				+ "					gc2.operacao operacao_grupo, "
				+ "					0 as valor, "
				+ "				    ROUND(SUM(mov.valor_movimento "
				+ "						* (case when mov.is_convenio = 1 then -1  "
				+ "								  when mov.is_financiamento = 1 then -1 else 1 end ) * (case when gc2.operacao <> tpc.op then -1 else 1 end) ) , 2) AS valor_prev, "

				+ "				    m.nr mes_competencia, "
				+ "					"+ano+" ano_competencia, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					tb_movimento_contabil mov "
				+ "					INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
				+ "					INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item "
				+ " 				INNER JOIN tb_plano_conta tpc ON (tpc.id_plano_conta = (case when ti.id_convenio is null then ti.id_plano_conta else mov.id_conta_credito end) ) "
				+ "					INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas   "
				+ "					INNER JOIN tb_mes m ON t.mes_vencimento = m.nr  "
				+ "				WHERE 1=1"
				+ "				    " + where.replace("mov.ano_movimento =", "t.ano_vencimento =")
				+ "					" + where2
				+ "				    AND t.status = 'ATIVO' "
				+ "				    and mov.is_encargo_desconto = 0 "
				+ "                 and mov.is_baixa = 0 "
				+ "                 and mov.is_pagto = 0 "
				+ "                 and mov.is_adiantamento = 0 "
				+ "                 and mov.is_liquidacao_adiantamento = 0 "
				+ "					" + where3
				+ "				group by "
				+ "                 tpc.op, "
				+ "				    tpc.id_plano_conta, "
				+ "                 t.ano_vencimento, "
				+ "                 t.mes_vencimento"
				+ "			)"
				+ "		) dre "
				+ "		INNER JOIN v_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_filho "
				+ "	group by "
				+ " 	gc.id_grupo_contas, dre.ano_competencia, dre.mes_competencia "
				+ "	order by "
				+ " 	gc.ordem, dre.ano_competencia, dre.mes_competencia "
				;
		
		// Query para consolidar e calcular os totais de cada mês
		String QUERY_DRE_GROUP_GRUPOS_CONTA = ""
				+ "	select  "
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ "		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, "
				+ "		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, "
				+ "		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, "
				+ "		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, "
				+ "		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, "
				+ "		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, "
				+ "		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, "
				+ "		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, "
				+ "		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, "
				+ "		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, "
				+ "		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, "
				+ "		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, "
				+ "		round(sum(t.valor_prev), 2) valor_total_prev, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_GRUPO + ") t "
				+ "	group by "
				+ "		t.id_grupo_contas "
				+ " order by "
				+ "		t._ordem "
				;
		
		// The group layer uses the movement's credit account when the item has a convenio, and the
		// item's account otherwise. The forecast branch reuses where with mov.ano_movimento =
		// replaced by t.ano_vencimento =, which moves the year filter to the due year. It always
		// drops charge/discount, write-off and paid rows. A convenio or financiamento row is
		// negated, and so is a row whose group op differs from its account op.
		String queryFinal = " (" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") ";
				
		// Account detail joins tpc to the item's account directly, without the convenio
		// substitution of the group layer. Its forecast branch uses a value formula of its own.
		if (detalharPlanosConta) { // Detalha os plano de contas no relatório de Grupos de Contas
			
			// Query principal que retorna todos os planos de contas agrupados independente de possui grupo de contas ou não
			String QUERY_DRE_PLANOS = ""
					+ "	select "
					+ "		dre.op AS _operacao, "
					+ "		gc.id_cliente AS _idCliente, "
					+ "		gc.ordem _ordem, "
					+ "		dre.mes_competencia AS mes, "
					+ "		dre.desc_mes AS descMes, "
					+ "		dre.plano_conta _grupoContas, "
					+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
					+ "		round(sum(dre.valor_prev * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor_prev, "
					+ "		null id_dre_grupo_contas, "
					+ "		'COMPETENCIA' regime, "
					+ "		concat(gc.ordem, '') indice, "
					+ "		gc.sigla _sigla, "
					+ "		5 _nivel, "
					+ "		null _cor, "
					+ "		((gc.ordem * 1000) + dre.id_plano_conta) id_grupo_contas, "
					+ "		null id_centro_custo, "
					+ "		dre.ano_competencia AS ano, "
					+ "		0 id_usuario_criacao, "
					+ "		0 id_usuario_alteracao, "
					+ "		current_date data_alteracao, "
					+ "		current_date data_criacao "
					+ "	from "
					+ "		("


					+ "		( SELECT "
					+ "				    tpc.id_plano_conta, "
					+ "				    tpc.indice, "
					+ "				    tpc.id_cliente, "
					+ "				    tpc.op,   "
					+ "					tpc.id_grupo_contas, "
					+ "					gc2.operacao operacao_grupo,    "
					+ "				    tpc.descricao plano_conta, "

					+ "				    ROUND(SUM(mov.valor_movimento "
					+ "						* (case when mov.is_convenio = 1 then -1  "
					+ "								  when mov.is_financiamento = 1 then -1 else 1 end ) * (case when gc2.operacao <> tpc.op then -1 else 1 end) ), 2) AS valor, "
					+ "				    0 as valor_prev, "
					+ "				    m.nr mes_competencia, "
					+ "					"+ano+" ano_competencia, "
					+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
					+ "				FROM "
					+ "					tb_movimento_contabil mov "
					+ "						INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
					+ "						INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item "
					+ "						INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta "
					+ "						INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas   "
					+ "						INNER JOIN tb_mes m ON mov.mes_movimento = m.nr  "
					+ "				WHERE 1=1"
					+ "				    " + where
					+ "					" + where2
					+ "				    AND t.status = 'ATIVO'  "
					+ "				    AND mov.is_pagto = 1   "
					+ "					AND mov.is_adiantamento = 0"
					+ "					AND mov.is_liquidacao_adiantamento = 0 "
					+ "					" + where3
					+ "				group by "
					+ "                 tpc.op, "
					+ "				    tpc.id_plano_conta, "
					+ "                 mov.ano_movimento, "
					+ "                 mov.mes_movimento "
					+ "		) "

					+ "		union all "

					+ "		( SELECT "
					+ "				    tpc.id_plano_conta, "
					+ "				    tpc.indice, "
					+ "				    tpc.id_cliente, "
					+ "				    tpc.op,   "
					+ "					tpc.id_grupo_contas, "
					+ "					gc2.operacao operacao_grupo,    "
					+ "				    tpc.descricao plano_conta, "
					+ "					0 as valor,  "

					+ "					ROUND(SUM(mov.valor_movimento "
					+ "						* (CASE WHEN mov.id_item_convenio IS NOT NULL OR mov.is_convenio = 1 or ti.valor < 0 OR t.operacao <> tpc.op THEN (-1) ELSE 1 END)) - "
					+ "					sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov.id_transacao_item and mov3.is_convenio = 1 ),0 )) "
					+ "					, 2) valor_prev, "

					+ "				    m.nr mes_competencia, "
					+ "					"+ano+" ano_competencia, "
					+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
					+ "				FROM "
					+ "					tb_movimento_contabil mov "
					+ "						INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao "
					+ "						INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item "
					+ "						INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta "
					+ "						INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas   "
					+ "						INNER JOIN tb_mes m ON t.mes_vencimento = m.nr  "
					+ "				WHERE 1=1"
					+ "				    " + where.replace("mov.ano_movimento =", "t.ano_vencimento =")
					+ "					" + where2
					+ "				    AND t.status = 'ATIVO' "
					+ "				    and mov.is_encargo_desconto = 0 "
					+ "                 and mov.is_baixa = 0 "
					+ "                 and mov.is_pagto = 0 "
					+ "                 and mov.is_adiantamento = 0 "
					+ "                 and mov.is_liquidacao_adiantamento = 0 "
					+ "					" + where3
					+ "				group by "
					+ "                 tpc.op, "
					+ "				    tpc.id_plano_conta, "
					+ "                 t.ano_vencimento, "
					+ "                 t.mes_vencimento "
					+ "		) "

					+ "	)"
					+ "	dre "
					+ "	INNER JOIN v_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_contas "
					+ "	group by "
					+ " 	gc.id_grupo_contas, dre.id_plano_conta, dre.ano_competencia, dre.mes_competencia "
					+ "	order by "
					+ " 	dre.indice, dre.ano_competencia, dre.mes_competencia "
					;
			
			
			// In the account forecast branch a movement is negated if it references a convenio
			// item, is itself a convenio, has a negative item value, or has a transaction op that
			// differs from the account's. The sum of convenio movements tied to the same
			// transaction item is then subtracted. For example, 300 with linked convenio movements
			// of 40 gives 260.
			String QUERY_DRE_GROUP_PLANOS = ""
					+ "	select  "
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, "
					+ "		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, "
					+ "		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, "
					+ "		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, "
					+ "		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, "
					+ "		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, "
					+ "		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, "
					+ "		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, "
					+ "		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, "
					+ "		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, "
					+ "		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, "
					+ "		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, "
					+ "		round(sum(t.valor_prev), 2) valor_total_prev, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_PLANOS + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			// Puts the group pivot first and the account pivot second; cost-centre lines may be
			// appended after them.
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";
		}
		
		// Cost-centre lines here use the key ordem * 1000 + id_plano_conta + id_centro_custo, so
		// ordem 2, account 10 and centre 5 give 2015. The pivot groups by key and id_centro_custo
		// together. Only paid movements count, and there is no forecast part.
		if (detalharCentroCusto) { // Detalha os centro de custo no relatório de Item de Custo
			
			String QUERY_DRE_CENTRO = ""
					+ "select "
					+ "   dre.op _operacao, "
					+ "   gc.id_cliente AS _idCliente, "
					+ "   gc.ordem _ordem, "
					+ "   dre.mes_competencia AS mes, "
					+ "   dre.desc_mes AS descMes, "
					+ "   dre.centro_custo _grupoContas, "
					+ "   round(sum(dre.valor), "
					+ "   2) AS valor, "
					+ "   null id_dre_grupo_contas, "
					+ "   'COMPETENCIA' regime, "
					+ "   concat(gc.ordem, "
					+ "   '', "
					+ "   dre.indice, "
					+ "   dre.indice_centro_custo) indice, "
					+ "   gc.sigla _sigla, "
					+ "   6 _nivel, "
					+ "   null _cor, "
					+ "   ((gc.ordem * 1000) + dre.id_plano_conta + dre.id_centro_custo) id_grupo_contas, "
					+ "   dre.id_centro_custo, "
					+ "   dre.ano_competencia AS ano, "
					+ "   0 id_usuario_criacao, "
					+ "   0 id_usuario_alteracao, "
					+ "   current_date data_alteracao, "
					+ "   current_date data_criacao "
					+ " from "
					+ "   (SELECT "
					+ "		tpc.id_grupo_contas, "
					+ "		ROUND(SUM(mov.valor_movimento "
					+ "			* (case when mov.is_convenio = 1 then -1  "
					+ "					  when mov.is_financiamento = 1 then -1 else 1 end ) "
					+ "			* (case when gc2.operacao <> tpc.op then -1 else 1 end)), 2) AS valor, "
					+ "			m.nr as mes_competencia, "
					+ "       cc.descricao as centro_custo, "
					+ "       cc.indice as indice_centro_custo, "
					+ "		   "+ano+" as ano_competencia, "
					+ "		cc.id_centro_custo, "
					+ "       tpc.id_plano_conta, "
					+ "       t.operacao op, "
					+ "		tpc.descricao as plano_conta, "
					+ "       tpc.indice, "
					+ "       mov.id_org, "
					+ "       gc2.operacao operacao_grupo, "
					+ "       gc2.ordem, "
					+ "       CONCAT("+ano+", "
					+ "       '/', "
					+ "       m.sigla) desc_mes "
					+ "        FROM "
					+ "       tb_movimento_contabil mov  "
					+ "		INNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao  "
					+ "		INNER JOIN tb_transacao_item ti ON t.id_transacao = ti.id_transacao and ti.id_transacao_item = mov.id_transacao_item  "
					+ "		INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta  "
					+ "		INNER JOIN tb_grupo_contas gc2 on gc2.id_grupo_contas = tpc.id_grupo_contas     "
					+ "		INNER JOIN tb_mes m ON t.mes_competencia = m.nr "
					+ "			INNER  JOIN tb_transacao_centro_custo tcc on tcc.id_transacao_centro_custo = mov.id_transacao_centro_custo "
					+ "		INNER JOIN tb_centro_custo cc ON cc.id_centro_custo = tcc.id_centro_custo "
					+ "   WHERE "
					+ "       1=1 "
					+ "       " + where
					+ "        " + where2
					+ "        AND t.status = 'ATIVO'  "
					+ " 			AND (" + " (mov.is_pagto = 1)" +  ")"
					+ "           AND mov.is_adiantamento = 0"
					+ "        AND mov.is_liquidacao_adiantamento = 0 "
					+ "          " + where3
					+ "	group by "
					+ "       gc2.id_grupo_contas, "
					+ "       cc.id_centro_custo, "
					+ "       tpc.id_plano_conta, "
					+ "       m.nr) dre "
					+ "  inner join "
					+ "   tb_grupo_contas gc "
					+ "        on gc.id_grupo_contas = dre.id_grupo_contas "
					+ " group by "
					+ "   gc.id_grupo_contas, dre.id_plano_conta, dre.id_centro_custo, dre.ano_competencia, dre.mes_competencia "
					+ " order by "
					+ "   dre.indice, dre.ano_competencia, dre.mes_competencia "
					;
			
			String QUERY_DRE_GROUP_CENTRO = ""
					+ "	select  "
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_CENTRO + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas, t.id_centro_custo "
					+ " order by "
					+ "		t._ordem, t.indice "
					;
			
			queryFinal += " union all (" + QUERY_DRE_GROUP_CENTRO + ") ";
		}
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// The hide test looks only at valor_total, so a group with forecast values but no paid
		// ones is hidden when hiding is requested.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// Sorts every branch together by group ordem and then indice.
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal + " order by t._ordem, t.indice ";
		
		return QueryFactory.getInstance()
				.newInstance(DreGrupoContasDemonstrativoFluxoCaixa.class)
				.select(queryFinal);
		
	}

	/**
	 * View-based cash-flow DRE by group. getQueryDreFluxoCaixaAgrupadoPorGrupoContas supplies paid
	 * rows by competence month and unpaid forecast rows by due month. These are summed per
	 * vm_grupo_contas group with prioridade 0, and optionally per account with prioridade 1.
	 * Filters are built once in where and copied into whereValorPrevisto for the forecast branch
	 * before the optional flags are added.
	 */
	@Override
	public ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixaContabilV2(Integer ano, String regime,
			Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento,
			boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, boolean incluirEncargosDescontos,
			boolean incluirBaixas, List<String> meses, String where, String idsGc, Usuario usuario)
			throws GenericException, RemoteException {

		where += " and mov.dre = 1 ";

		// ano is required. The condition mov.ano_competencia = ano appended next is the exact text
		// that whereValorPrevisto rewrites.
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}

		where += " and mov.ano_competencia = " + ano + " ";

		// Filtro por cliente
		if (idCliente != null) {
			where += " and mov.id_cliente= " + idCliente + " ";
		}

		// Filtro por trimestre
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			// The quarter uses m.nr, which each branch joins to its own month: the competence
			// month for paid rows and the due month for forecast rows.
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

		// Filtro por meses selecionados
		if (meses != null && !meses.isEmpty()) {
			// [1, 12] becomes 1,12 after somenteIds.
			String aux = somenteIds("" + meses);
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where += " and m.nr in (" + aux + ") ";
		}

		// Filtro centro de custo
		if (!Validate.isNullOrEmpty(idsCentroCusto)) { // Filtro por centro de custo

			idsCentroCusto = idsCentroCusto.replace("'", "");
			where += " and mov.id_transacao_centro_custo in ( " + "	select \n" + "		tcc.id_transacao_centro_custo \n"
					+ "	from \n" + "		tb_transacao_centro_custo tcc \n"
					+ "		join tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item \n"
					+ "	where \n" + "		tcc.id_centro_custo in (" + somenteIds(idsCentroCusto) + ") "
					+ " and ti2.id_transacao = mov.id_transacao " + " ) ";
		}

		// Filtro por Tipo de Movimento
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and mov.op = '" + escaparTexto(tipoMovimento) + "' ";
		}

		// Filtro por organizaçao
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}

		// Filtro por grupo de contas: somente os Grupos Selecionados e os não vinculados
		if (!Validate.isNullOrEmpty(idsGc)) {
			where += " and (mov.id_grupo_contas in (-1, " + somenteIds(idsGc) + ") or mov.id_grupo_contas is null ) ";
		}

		// Copies the filters for the forecast branch and turns the competence-year condition into
		// a due-year condition. The replace depends on the exact text mov.ano_competencia =
		// produced above.
		String whereValorPrevisto = where.replace("mov.ano_competencia =", "mov.transacao_ano_vencimento =");

        // Forecast rows never include charge/discount or write-off movements, whatever the flags
        // say.
        whereValorPrevisto += " AND mov.is_encargo_desconto = 0 ";
		whereValorPrevisto += " AND mov.is_baixa = 0 ";
		
		
		// The optional flags are added after the copy, so they affect only the paid branch.
		if (!incluirEncargosDescontos) {
			where += " AND mov.is_encargo_desconto = 0 ";
		}
		if (!incluirBaixas) {
			where += " AND mov.is_baixa = 0 ";
		}
		
		// Sums each branch's valor and valor_prev per group and month, negating where the leaf
		// group's operation differs from the rolled-up group's. Forecast rows for accounts without
		// a group carry group id -99 and operation +.
		String QUERY_DRE_GRUPO = ""
				+ "	select "
				+ "		gc.operacao AS _operacao, "
				+ "		gc.id_cliente AS _idCliente, "
				+ "		gc.indice _ordem, "
				+ "		dre.mes_competencia AS mes, "
				+ "		dre.desc_mes AS descMes, "
				+ "		gc.descricao _grupoContas, "
				+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
				+ "		round(sum(dre.valor_prev * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor_prev, "
				+ "		null id_dre_grupo_contas, "
				+ "		'COMPETENCIA' regime, "
				+ "		concat(gc.ordem, '') indice, "
				+ "		gc.sigla _sigla, "
				+ "		gc.nivel _nivel, "
				+ "		gc.cor _cor, "
				+ "		gc.id_grupo_contas, "
				+ "		null id_centro_custo, "
				+ "		dre.ano_competencia AS ano, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ " ( "
							+ getQueryDreFluxoCaixaAgrupadoPorGrupoContas(ano, where, whereValorPrevisto)
				+ "		) dre "
				+ "		INNER JOIN vm_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_filho "
				+ "	group by "
				+ " 	gc.id_grupo_contas, dre.ano_competencia, dre.mes_competencia "
				+ "	order by "
				+ " 	gc.ordem, dre.ano_competencia, dre.mes_competencia "
				;
		
		String QUERY_DRE_GROUP_GRUPOS_CONTA = ""
				+ "	select   "
				+ "0 AS prioridade,"
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
				+ "		round(sum(t.valor), 2) valor_total, "
				+ "		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, "
				+ "		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, "
				+ "		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, "
				+ "		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, "
				+ "		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, "
				+ "		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, "
				+ "		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, "
				+ "		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, "
				+ "		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, "
				+ "		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, "
				+ "		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, "
				+ "		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, "
				+ "		round(sum(t.valor_prev), 2) valor_total_prev, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_GRUPO + ") t "
				+ "	group by "
				+ "		t.id_grupo_contas "
				+ "	order by "
				+ "		t._ordem "
				;

		// The group pivot alone is the output unless account detail is requested.
		String queryFinal = " (" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") ";

		// Account lines reuse the group-level builder and attach to each account's group through
		// id_grupo_contas. Their key is cast(indice as signed) * 10000 + id_plano_conta, so indice
		// 12 with account 345 gives 120345.
		if (detalharPlanosConta) { // Detalha os plano de contas no relatório de Grupos de Contas

			// Query principal que retorna todos os planos de contas agrupados independente
			// de possui grupo de contas ou não
			String QUERY_DRE_PLANOS = ""
					+ "	select "
					+ "		dre.op AS _operacao, "
					+ "		gc.id_cliente AS _idCliente, "
					+ "		gc.indice _ordem, "
					+ "		dre.mes_competencia AS mes, "
					+ "		dre.desc_mes AS descMes, "
					+ "		dre.plano_conta _grupoContas, "
					+ "		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, "
					+ "		round(sum(dre.valor_prev * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor_prev, "
					+ "		null id_dre_grupo_contas, "
					+ "		'COMPETENCIA' regime, "
					+ "		concat(gc.ordem, '') indice, "
					+ "		gc.sigla _sigla, "
					+ "		5 _nivel, "
					+ "		null _cor, "
					+ "		((CAST(gc.indice AS signed) * 10000) + dre.id_plano_conta) id_grupo_contas, "
					+ "		null id_centro_custo, "
					+ "		dre.ano_competencia AS ano, "
					+ "		0 id_usuario_criacao, "
					+ "		0 id_usuario_alteracao, "
					+ "		current_date data_alteracao, "
					+ "		current_date data_criacao "
					+ "	from "
					+ "		( "
					+ getQueryDreFluxoCaixaAgrupadoPorGrupoContas(ano, where, whereValorPrevisto)
					+ " 		) dre "
					+ "	INNER JOIN vm_grupo_contas gc ON dre.id_grupo_contas = gc.id_grupo_contas "
					+ "	group by "
					+ " 	gc.id_grupo_contas, dre.id_plano_conta, dre.ano_competencia, dre.mes_competencia "
					+ "	order by "
					+ " 	dre.indice, dre.ano_competencia, dre.mes_competencia "
					;

			// Pivots real and forecast values per account key, tagged prioridade 1.
			String QUERY_DRE_GROUP_PLANOS = ""
					+ "	select  "
					+ "1 AS prioridade,"
					+ "		convert('PLANO' using latin1) tipo_consulta, "
					+ "		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, "
					+ "		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, "
					+ "		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, "
					+ "		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, "
					+ "		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, "
					+ "		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, "
					+ "		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, "
					+ "		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, "
					+ "		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, "
					+ "		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, "
					+ "		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, "
					+ "		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, "
					+ "		round(sum(t.valor), 2) valor_total, "
					+ "		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, "
					+ "		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, "
					+ "		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, "
					+ "		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, "
					+ "		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, "
					+ "		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, "
					+ "		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, "
					+ "		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, "
					+ "		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, "
					+ "		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, "
					+ "		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, "
					+ "		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, "
					+ "		round(sum(t.valor_prev), 2) valor_total_prev, "
					+ "		t.* "
					+ "	from "
					+ "		(" + QUERY_DRE_PLANOS + ") t "
					+ "	group by "
					+ "		t.id_grupo_contas "
					+ " order by "
					+ "		t._ordem, t.indice "
					;

			// Group pivot first, account pivot second; the final ORDER BY arranges them.
			queryFinal = "(" + QUERY_DRE_GROUP_GRUPOS_CONTA + ") union all (" + QUERY_DRE_GROUP_PLANOS + ") ";

		}

		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// Only valor_total is tested, so lines with forecast values only disappear when hiding is
		// requested.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// Sorted by _ordem, prioridade and indice, so group lines come before their account lines.
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal
				+ " order by t._ordem, t.prioridade, t.indice ";
		
		return QueryFactory.getInstance()
				.newInstance(DreGrupoContasDemonstrativoFluxoCaixa.class)
				.select(queryFinal);

	}
	
	/**
	 * Builds the two-branch union used by findFluxoGerencialContabil. Paid rows come from
	 * v_movimento_dre per account op, account, competence year and month. Unpaid rows are taken
	 * per account, resolved to the credit account for convenio movements; a missing group becomes
	 * -99 with operation +. Each branch puts zero in the other's value column, so outer sums keep
	 * real and forecast amounts apart.
	 */
	private String getQueryDreFluxoCaixaAgrupadoPorPlanoConta(Integer ano, String whereQueryValor, String whereQueryValorPrevisto) {
		String fieldValorPrevisto = " ROUND(SUM(mov.valor * (case when mov.is_convenio = 1 then -1 "
				+ "		when mov.is_financiamento = 1 then -1 else 1 end ) * "
				+ "	(case when mov.operacao_grupo <> mov.op_plano_conta then -1 else 1 end) ), 2) ";
		
		// Each where argument is appended after WHERE 1=1, so it must be empty or start with and.
		// The second argument must already name the due-year column, because this method does not
		// rewrite it.
		return " "
				+ "			( "
				+ "			SELECT "
				+ "				    mov.id_plano_conta, "
				+ "				    mov.indice, "
				+ "				    mov.id_cliente,    "
				+ "					mov.id_grupo_contas, "
				+ "				    mov.op, "
				+ "					mov.operacao_grupo, "
				+ "					mov.op_plano_conta, "
				+ "					mov.plano_conta, "
				
				+ "					round(sum(mov.valor), 2) valor,"
				+ "					0 as valor_prev, "
				+ "				    m.nr mes_competencia, "
				+ "					"+ano+" ano_competencia, "
				+ "					mov.id_org, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					v_movimento_dre mov "
				+ "					INNER JOIN tb_mes m ON mov.mes_competencia = m.nr  "
				+ "				WHERE 1=1"
				+ "				    " + whereQueryValor
				+ "				    AND mov.is_pagto = 1   "
				+ "					AND mov.is_adiantamento = 0"
				+ "					AND mov.is_liquidacao_adiantamento = 0 "
				+ "				group by "
				+ "				    mov.op_plano_conta, "
				+ "                 mov.id_plano_conta, "
				+ "                 mov.ano_competencia, "
				+ "                 mov.mes_competencia"
				+ "			)"

				+ "			union all" + " " 

				+ "			(SELECT "
				+ "				    pc.id_plano_conta, "
				+ "				    pc.indice, "
				+ "				    pc.id_cliente,    "
				+ "					coalesce(gc.id_grupo_contas, -(99)) id_grupo_contas, "
				+ "				    mov.op, "
				+ "					COALESCE(gc.operacao, '+') operacao_grupo, "
				+ "					pc.op op_plano_conta, "
				+ "					pc.descricao plano_conta, "
				+ "					0 as valor, "
				+ "				    round(sum(mov.valor), 2) AS valor_prev, "
				+ "				    m.nr mes_competencia, "
				+ "					"+ano+" ano_competencia, "
				+ "					mov.id_org, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					v_movimento_dre mov "
				+ "					inner join tb_plano_conta pc on pc.id_plano_conta = case when mov.is_convenio then mov.id_conta_credito else mov.id_plano_conta end "
				+ "					left JOIN vm_grupo_contas gc ON gc.id_grupo_contas = pc.id_grupo_contas  "
				+ "					INNER JOIN tb_mes m ON mov.transacao_mes_vencimento = m.nr  "
				+ "				WHERE 1=1"
				+ "					" + whereQueryValorPrevisto
				+ "                 and mov.is_pagto = 0 "
				+ "                 and mov.is_adiantamento = 0 "
				+ "                 and mov.is_liquidacao_adiantamento = 0 "
				+ "				group by "
				+ "				    op_plano_conta, "
				+ "                 id_plano_conta, "
				+ "                 mov.transacao_ano_vencimento, "
				+ "                 mov.transacao_mes_vencimento "
				+ "			)";
	}
	
	/**
	 * Same two branches as getQueryDreFluxoCaixaAgrupadoPorPlanoConta but grouped by group id
	 * instead of op_plano_conta, so the caller can roll rows up through vm_grupo_contas. m is
	 * joined in both branches, so filters on m.nr apply to the competence month for paid rows and
	 * to the due month for forecast rows.
	 */
	private String getQueryDreFluxoCaixaAgrupadoPorGrupoContas(Integer ano, String whereQueryValor, String whereQueryValorPrevisto) {
		return " "
				+ "			( "
				+ "			SELECT "
				+ "				    mov.id_plano_conta, "
				+ "				    mov.indice, "
				+ "				    mov.id_cliente,    "
				+ "					mov.id_grupo_contas, "
				+ "				    mov.op, "
				+ "					mov.operacao_grupo, "
				+ "					mov.op_plano_conta, "
				+ "					mov.plano_conta, "
				
				+ "					round(sum(mov.valor), 2) valor,"
				+ "					0 as valor_prev, "
				+ "				    m.nr mes_competencia, "
				+ "					"+ano+" ano_competencia, "
				+ "					mov.id_org, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					v_movimento_dre mov "
				+ "					INNER JOIN tb_mes m ON mov.mes_competencia = m.nr  "
				+ "				WHERE 1=1"
				+ "				    " + whereQueryValor
				+ "				    AND mov.is_pagto = 1   "
				+ "					AND mov.is_adiantamento = 0"
				+ "					AND mov.is_liquidacao_adiantamento = 0 "
				+ "				group by "
				+ "				    mov.id_grupo_contas, "
				+ "                 mov.id_plano_conta, "
				+ "                 mov.ano_competencia, "
				+ "                 mov.mes_competencia"
				+ "			)"

				+ "			union all" + " " 

				+ "			(SELECT "
				+ "				    pc.id_plano_conta, "
				+ "				    pc.indice, "
				+ "				    pc.id_cliente,    "
				+ "					coalesce(gc.id_grupo_contas, -(99)) id_grupo_contas, "
				+ "				    mov.op, "
				+ "					COALESCE(gc.operacao, '+') operacao_grupo, "
				+ "					pc.op op_plano_conta, "
				+ "					pc.descricao plano_conta, "
				+ "					0 as valor, "
				+ "				    round(sum(mov.valor), 2) AS valor_prev, "
				+ "				    m.nr mes_competencia, "
				+ "					"+ano+" ano_competencia, "
				+ "					mov.id_org, "
				+ "					CONCAT('"+ano+"', '/', m.sigla) desc_mes "
				+ "				FROM "
				+ "					v_movimento_dre mov "
				+ "					inner join tb_plano_conta pc on pc.id_plano_conta = case when mov.is_convenio then mov.id_conta_credito else mov.id_plano_conta end "
				+ "					left JOIN vm_grupo_contas gc ON gc.id_grupo_contas = pc.id_grupo_contas  "
				+ "					INNER JOIN tb_mes m ON mov.transacao_mes_vencimento = m.nr  "
				+ "				WHERE 1=1"
				+ "					" + whereQueryValorPrevisto
				+ "                 and mov.is_pagto = 0 "
				+ "                 and mov.is_adiantamento = 0 "
				+ "                 and mov.is_liquidacao_adiantamento = 0 "
				+ "				group by "
				+ "				    id_grupo_contas, "
				+ "                 id_plano_conta, "
				+ "                 mov.transacao_ano_vencimento, "
				+ "                 mov.transacao_mes_vencimento "
				+ "			)";
	}

	/**
	 * Builds the cash flow by account. Real (paid) and forecast (unpaid, by due month) amounts
	 * from getQueryDreFluxoCaixaAgrupadoPorPlanoConta roll up to every account whose indice is a
	 * prefix, then pivot into monthly real and forecast columns. Charge/discount and write-off
	 * movements are always excluded. A configuration record can also hide some transaction
	 * situations. The caller's where must be empty or start with and.
	 */
	@Override
	public ArrayList<DreGerencialContabil> findFluxoGerencialContabil(Integer ano,
			String regime, Integer trimestre, Integer idCliente, 
			Integer idOrg, String idsCentroCusto, Integer idGrupoContas, 
			String tipoMovimento, boolean ocultarItensSemMovimentacao, String where,
			boolean isSintetico, ArrayList<Integer> meses, Usuario usuario) throws GenericException, RemoteException {
		
		if (ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		// Stays empty unless the configuration asks for hiding; it is appended to both branch
		// filters.
		String whereSit = "";
		
		// Ocultar baixas e acordos conforme config de gratuidades
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		// Loads the configuration record, passing usuario. A null result leaves whereSit empty.
		cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);

		// Compared with equals(1), so any other stored value keeps all situations.
		if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
			whereSit = " and mov.situacao_transacao not in ('CAN', 'BXD', 'ACD') ";
		}
		
		
		// Matches cost-centre links by id only, not tied to the transaction.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) {
			where += ""
					+ "	and mov.id_transacao_centro_custo in ( \n"
					+ "		select \n"
					+ "			tcc.id_transacao_centro_custo \n"
					+ "		from \n"
					+ "			tb_transacao_centro_custo tcc \n"
					+ "		where \n"
					+ "			tcc.id_centro_custo in (" + somenteIds(idsCentroCusto) + ") \n"
					+ "	) ";
		}
		
		// The group id is written as a quoted literal such as '7'. Only the movement's own group
		// is tested, so ancestor accounts still appear through the prefix join.
		if (idGrupoContas != null) {
			where += " and mov.id_grupo_contas = '" + idGrupoContas + "' ";
		}
		
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and mov.op = '" + escaparTexto(tipoMovimento) + "' ";
		}
		
		if (idOrg != null) {
			where += " and mov.id_org = " + idOrg + " ";
		}
		
		if (idCliente != null) {
			where += " and mov.id_cliente = " + idCliente + " ";
		}
		
		// The quarter uses m.nr: the competence month for real rows and the due month for forecast
		// rows.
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
		
		// This list is not passed through somenteIds. [3, 4] becomes 3, 4 with spaces where the
		// brackets were, which is still valid inside IN.
		if (meses != null && !meses.isEmpty()) {
			String aux = ""+meses;
			aux = aux.replaceAll("\\[", " ").replaceAll("\\]", " ");
			where += " and m.nr in (" + aux + ") ";
		}
		
		where += " and mov.ano_competencia = " + ano + " ";
		where += " and mov.is_encargo_desconto = 0 ";
		where += " and mov.is_baixa = 0 ";
		
		// Applied after the roll-up join, where pc is the listed account.
		String where2 = "";
		
		if (isSintetico) {
			where2 = " and pc.tipo_conta = 'S' ";
		}
		
		// Each movement row joins every account of the same client whose indice is a prefix of its
		// own. nrSubPlanos is the count of distinct contributing accounts minus one, so an account
		// fed only by itself shows 0. Real and forecast amounts are summed without sign changes.
		// The forecast filter is where plus whereSit, with the competence-year condition renamed
		// to transacao_ano_vencimento.
		String QUERY_DRE_ITENS = ""
				+ "	select "
				+ "		pc.op operacao, "
				+ "		dre.id_cliente AS _idCliente, "
				+ "		dre.mes_competencia mes, "
				+ "		dre.desc_mes descMes, "
				+ "		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, "
				+ "		count_char(pc.codigo, '.') nivel, "
				+ "		pc.descricao as planoContaDescricao, "
				+ "		pc.tipo_conta, "
				+ "		round(sum(dre.valor_prev), 2) valor_prev,"
				+ "		round(sum(dre.valor), 2) valor_real, "
				+ "		pc.op _operacao, "
				+ "		null id_dre_gerencial, "
				+ "		'CAIXA' regime, "
				+ "		pc.indice AS indice, "
				+ "		pc.codigo AS codigo, "
				+ "		pc.id_plano_conta, "
				+ "		dre.ano_competencia ano, "
				+ "		dre.id_org, "
				+ "		0 id_usuario_criacao, "
				+ "		0 id_usuario_alteracao, "
				+ "		current_date data_alteracao, "
				+ "		current_date data_criacao "
				+ "	from "
				+ "		("
				+ getQueryDreFluxoCaixaAgrupadoPorPlanoConta(ano, where.concat(whereSit), where.concat(whereSit).replace("mov.ano_competencia =", "mov.transacao_ano_vencimento ="))
				+ "		) dre "
				+ " 	inner join tb_plano_conta pc on pc.id_cliente = dre.id_cliente and dre.indice like concat(pc.indice, '%') "
				+ "	where "
				+ "		1=1 "
				+ " 	" + where2
				+ "	group by "
				+ "		pc.id_plano_conta, "
				+ "		dre.ano_competencia, "
				+ "		dre.mes_competencia "
				+ "	order by "
				+ "		pc.indice, dre.mes_competencia "
				;
		
		// One pivot line per account with separate real and forecast columns. Months with no rows
		// give null rather than 0.
		String QUERY_DRE_GROUP_PLANO = ""
				+ "	select  "
				+ "		convert('PLANO' using latin1) tipo_consulta, "
				+ "		round(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_real_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_real_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_real_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_real_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_real_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_real_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_real_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_real_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_real_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_real_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_real_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_real_dez, "
				+ "		round(sum(t.valor_real), 2) valor_real_total, "
				+ "		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_prev_jan, "
				+ "		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_prev_fev, "
				+ "		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_prev_mar, "
				+ "		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_prev_abr, "
				+ "		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_prev_mai, "
				+ "		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_prev_jun, "
				+ "		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_prev_jul, "
				+ "		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_prev_ago, "
				+ "		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_prev_set, "
				+ "		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_prev_out, "
				+ "		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_prev_nov, "
				+ "		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_prev_dez, "
				+ "		round(sum(t.valor_prev), 2) valor_prev_total, "
				+ "		t.* "
				+ "	from "
				+ "		(" + QUERY_DRE_ITENS + ") t "
				+ "	group by "
				+ "		t.id_plano_conta "
				+ " order by "
				+ "		t.indice "
				;
		
		// Wrapped below so the hide test can refer to the pivoted totals.
		String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
		
		// Remove itens sem movimentação
		String whereFinal = " 1=1 ";
		// A line is kept when either its real total or its forecast total is non-zero; nulls count
		// as zero.
		if (ocultarItensSemMovimentacao) {
			whereFinal += " and (coalesce(t.valor_prev_total, 0) <> 0 OR coalesce(t.valor_real_total, 0) <> 0) ";
		}
		queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
		
		return QueryFactory.getInstance()
				.newInstance(DreGerencialContabil.class)
				.select(queryFinal);
	}
}
