/*
 * Builds MySQL-style reports of a managerial income statement (DRE) split by cost center, and
 * rebuilds the stored per-cost-center tables that some of those reports read. Each find method
 * layers its SQL: an inner select yields one row per account or account group and month, and a
 * middle select pivots those rows into month columns plus a total. An outer select can then drop
 * rows whose total is zero, and QueryFactory turns each remaining row into a DreGerencialCC,
 * DreGrupoContasCC or DreComparativo. Filters are appended as text fragments that begin with
 * "and"; free text passes through literal() and id lists through listaIds() before being spliced
 * in. The import methods delete a year's stored rows and reinsert them, and the group import reads
 * tb_dre_gerencial_cc, so it has to run after the per-account import, which is the order
 * importarMovimentacaoDre uses.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.DRECentroCustoManager;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * The database helpers used below (executeQuery, update, bulkInsert) come from ObjectManagerImpl,
 * since this class declares none of them; it also declares no fields, so calls share nothing but
 * the database.
 */
public class DRECentroCustoManagerImpl extends ObjectManagerImpl implements DRECentroCustoManager {

	public DRECentroCustoManagerImpl() throws RemoteException {
		super();		
	}

	/**
	 * Escapes a value for use between single quotes in the SQL text. Each backslash is doubled,
	 * because MySQL treats backslash as an escape inside quoted strings by default, and each
	 * single quote is doubled, so it's\ becomes it''s\\. Null is returned unchanged, and Java
	 * string concatenation then writes it into the query as the four letters null.
	 */
	private static String literal(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Normalises a comma-separated list of numeric ids before it goes inside an SQL in (...) list:
	 * each piece is trimmed, parsed as a long and rejoined with ", ", so " 7, 012,3" becomes "7,
	 * 12, 3". Null input throws NullPointerException from split. An empty string, or an empty
	 * middle piece as in "4,,5", fails to parse and raises GenericException, while trailing commas
	 * vanish because String.split drops trailing empty strings.
	 */
	private static String listaIds(String ids) throws GenericException {
		StringBuilder lista = new StringBuilder();
		for (String id : ids.split(",")) {
			try {
				// The separator is written only once the builder already holds something, so the
				// list never starts with a comma; re-emitting the parsed long means only an
				// optional minus sign and digits reach the SQL, e.g. "+5" is written as 5.
				lista.append(lista.length() > 0 ? ", " : "").append(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				// Any piece that is not a whole number within long range aborts the whole list,
				// and the message carries the raw input as received.
				throw new GenericException("Lista de códigos inválida: " + ids);
			}
		}
		return lista.toString();
	}

	/**
	 * Reads the stored tb_dre_gerencial_cc rows for one regime and lays them out per account and
	 * month. Each account pc is paired with every account whose indice starts with pc.indice
	 * (pc2), itself included, and that set is crossed with every v_mes month and every year found
	 * in tb_consolidacao_financeira. Because of that cross join, every account gets a row for
	 * every month even where the left join finds no stored value. Values of descendants are rolled
	 * up into each ancestor.
	 */
	@Override
	@Deprecated
	public ArrayList<DreGerencialCC> findDreGerencial(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idCentroCusto,
			String tipoMovimento, boolean ocultarItensSemMovimentacao, Usuario usuario)
			throws GenericException, RemoteException {	
		
		// Each filter is appended after the fixed condition pc2.id_cliente = pc.id_cliente, so
		// every fragment starts with and; a null ano leaves every year from
		// tb_consolidacao_financeira in the result.
		String where = "";
		if (ano != null) {
			where += " and a.ano = " + ano + " ";
		}
		if (idCliente != null) {
			where += " and pc.id_cliente= " + idCliente + " ";
		}
		// Quarter q keeps months 3q-2 through 3q, so 3 keeps months 7 to 9; a null quarter, or one
		// outside 1..4, adds no month filter and the whole year is returned.
		if (trimestre != null && (trimestre >= 1 && trimestre <= 4)) {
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
		// Cost center and movement type filters go into the left join's on clause, not the where
		// clause, so a stored row that does not match them only leaves valor empty and the
		// account-month row itself still appears.
		String whereCentroCusto = "";
		if(idCentroCusto != null) {
			whereCentroCusto += " and dre.id_centro_custo = "+idCentroCusto+" ";
		}

		
		String whereDre = "";
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			whereDre += " and dre.tipo_movimento_transacao = '"+literal(tipoMovimento)+"' ";
		}
		
		// Inner query, one row per account and month. valor sums the descendants' stored values,
		// negating any whose operacao differs from the ancestor's: 100 with the same operacao and
		// 30 with another give 70. nrSubPlanos is the count of distinct accounts in the descendant
		// set minus one, the account itself being one of them. Columns outside the aggregates,
		// such as dre.id_dre_gerencial and dre.regime, come from one row of the group and are null
		// when no stored row matched.
		String QUERY_DRE_ITENS = " " +
		"	select " + 
		"		pc.operacao AS operacao, " + 
		"		pc.id_cliente AS _idCliente, " + 
		"		m.nr AS mes, " + 
		"		concat(a.ano, '/', m.sigla) AS descMes, " +
		"		count(distinct pc2.id_plano_conta)-1 AS nrSubPlanos, " +
		"		count_char(pc.codigo, '.') nivel, " +
		"		pc.descricao AS planoContaDescricao, " + 
		"		pc.tipo_conta, " +
		"		round(sum(case when pc2.operacao <> pc.operacao then round(dre.valor*(-1), 2) else dre.valor end), 2) AS valor, " + 
		"		case when pc.operacao = 'SOMA' then '+' else '-' end _operacao, " +
		"		dre.id_dre_gerencial id_dre_gerencial, " + 
		"		dre.regime, " +
		"		pc.indice AS indice, " +
		"		pc.codigo AS codigo, " +
		"		pc.id_plano_conta AS id_plano_conta, " +
		"		a.ano AS ano, " +
		"		dre.id_org id_org, " + 
		"		dre.id_usuario_criacao id_usuario_criacao, " + 
		"		dre.id_usuario_alteracao id_usuario_alteracao, " + 
		"		dre.data_alteracao data_alteracao, " + 
		"		dre.data_criacao data_criacao " +
		"	from " + 
		"		tb_plano_conta pc " + 
		"		inner join tb_plano_conta pc2 on pc2.indice like concat(pc.indice, '%') and pc2.id_cliente = pc.id_cliente " + 
		"		inner join v_mes m " + 
		"		inner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a " +		
		"		left join tb_dre_gerencial_cc dre on dre.id_plano_conta = pc2.id_plano_conta " + 
		"											and m.nr = dre.mes " +	
		"											and a.ano = dre.ano " +
		"											and dre.regime = '" + literal(regime) + "' " +	
		"											" + whereCentroCusto + "" +
		"											" + whereDre + "" +
		"	where " + 
		"		pc2.id_cliente = pc.id_cliente " + 
		" 	" + where + "" + 		
		"	group by " + 
		"			pc.id_plano_conta, m.nr " + 
		"	order by " + 
		"		pc.indice, m.nr " +				
		" ";
		
		// Middle query: collapses the month rows of each account into one row. Each valor_ month
		// column sums only the rows of its month, the other months feeding null, which sum
		// ignores, so a month without stored values stays null rather than 0. Example: jan 10 and
		// fev 5 give valor_jan 10, valor_fev 5, valor_mar null and valor_total 15. t.* carries the
		// descriptive columns of one of the month rows, and tipo_consulta is the constant PLANO.
		String QUERY_DRE_GROUP_PLANO = " " + 
		"	select  " + 
		"		convert('PLANO' using latin1) tipo_consulta, " +
		"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + 
		"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " + 
		"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + 
		"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " + 
		"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + 
		"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " + 
		"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + 
		"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " + 
		"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + 
		"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " + 
		"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + 
		"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " + 
		"		round(sum(t.valor), 2) valor_total, " +
		"		t.* " +
		"	from " + 
		"		(" + QUERY_DRE_ITENS + ") t " + 		
		"	group by " + 
		"		t.id_plano_conta " + 		
		"	order by " + 
		"		t.indice " +
		" ";	
		
		String queryFinal = " " + QUERY_DRE_GROUP_PLANO;
		queryFinal += " ";
		
		// The pivot is wrapped in one more select so the condition can test valor_total, an alias
		// not usable in the where clause of the select that defines it; 1=1 lets the optional
		// clause begin with and. With ocultarItensSemMovimentacao, coalesce turns an all-null
		// total into 0, so accounts with no value at all are dropped along with those summing to
		// exactly zero.
		String whereFinal = " 1=1 ";
		if (ocultarItensSemMovimentacao){
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal;

		
		// Runs the assembled text and returns one DreGerencialCC per remaining row.
		return QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(queryFinal);	
	}
	
	/**
	 * Builds the same per-account monthly layout as findDreGerencial, but computes it live from
	 * v_movimento_contabil by competence date instead of reading stored rows, and labels every row
	 * with regime COMPETENCIA. The caller's where fragment is extended and spliced into the inner
	 * movement query after its fixed conditions, so it must be empty or begin with and, and it may
	 * refer to the aliases mov2 and m. Only movements with status_transacao ATIVO and zero
	 * is_pagto, is_encargo_desconto and is_baixa are counted.
	 */
	@Override
	public ArrayList<DreGerencialCC> findDreGerencial3(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto,
			String tipoMovimento, boolean ocultarItensSemMovimentacao, String where, String idsGc, Usuario usuario)
			throws GenericException, RemoteException {
		
		// The year is mandatory here and is checked before any filter is added; when it is
		// missing, GenericException is thrown and nothing is queried.
		if(ano == null){
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		where += " and mov2.ano_competencia = "+ano+" ";
		
		if (idCliente != null) {
			where += " and mov2.id_cliente= " + idCliente + " ";
		}
		// m is v_mes joined on mes_competencia, so the quarter selects competence months.
		if (trimestre != null && (trimestre >= 1 && trimestre <= 4)) {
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
		
		// Cost centers arrive as a comma-separated string, and listaIds rejects a malformed list
		// with GenericException before any SQL runs.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) {
			where += " and mov2.id_centro_custo in ( " + listaIds(idsCentroCusto) + " ) ";
		}

		// A blank or whitespace-only movement type adds no filter; otherwise the escaped text must
		// equal mov2.operacao.
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and mov2.operacao = '" + literal(tipoMovimento) + "' ";
		}
		
		if(idOrg != null){
			where += " and mov2.id_org = "+idOrg+" ";
		}

		// When a group list is given, movements whose id_grupo_contas is null are kept along with
		// those in the list.
		if (!Validate.isNullOrEmpty(idsGc)) {
			where += " and (mov2.id_grupo_contas in (-1, " + listaIds(idsGc) + ") or mov2.id_grupo_contas is null ) ";
		}
		
		// The inner subquery dre sums movements per account, year and competence month. The outer
		// part joins each summed account to every account pc whose indice is a prefix of its own,
		// rolling values up to all ancestors, and negates values whose op differs from the
		// ancestor's op: 40 with the same op and 15 with another give 25. nrSubPlanos counts the
		// distinct accounts with movement under pc, minus one. Only accounts that have movement
		// themselves or below them appear, as there is no month or year cross join here, and the
		// audit columns are constants because no stored row is involved.
		String QUERY_DRE_ITENS = " " + 
		"	select " + 
		"		pc.op operacao, " + 
		"		dre.id_cliente AS _idCliente, " + 
		"		dre.mes_competencia mes, " + 
		"		dre.desc_mes descMes, " + 
		"		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, " + 
		"		count_char(pc.codigo, '.') nivel, " + 
		"		pc.descricao as planoContaDescricao, " + 
		"		pc.tipo_conta, " + 
		"		round(sum(case when dre.op <> pc.op then round(dre.valor*(-1), 2) else dre.valor end), 2) valor, " + 
		"		pc.op _operacao, " + 
		"		null id_dre_gerencial, " + 
		"		'COMPETENCIA' regime, " + 
		"		pc.indice AS indice, " + 
		"		pc.codigo AS codigo, " + 
		"		pc.id_plano_conta, " + 
		"		dre.ano_competencia ano, " + 
		"		dre.id_org, " + 
		"		0 id_usuario_criacao, " + 
		"		0 id_usuario_alteracao, " + 
		"		current_date data_alteracao, " + 
		"		current_date data_criacao " + 
		" " + 
		"	from " + 
		"		( " + 
		"			select " + 
		"				mov2.id_plano_conta, " + 
		"				mov2.indice, " + 
		"				mov2.id_cliente, " + 
		"				mov2.op, " + 
		"				round(sum(mov2.valor),2) valor, " + 
		"				mov2.mes_competencia, " + 
		"				mov2.ano_competencia, " + 
		"				concat(mov2.ano_competencia, '/', m.sigla) desc_mes, " + 
		"				mov2.id_org " + 
		" " + 
		"			from " + 
		"				v_movimento_contabil mov2 " + 
		"				inner join v_mes m on m.nr = mov2.mes_competencia " + 
		" " + 
		"			where " + 
		"				mov2.status_transacao = 'ATIVO' " + 
		"				and mov2.is_pagto = 0  " + 
		"				and mov2.is_encargo_desconto = 0 " + 
		"				and mov2.is_baixa = 0 " + 
		" 				" + where + " " + 
		" " + 
		"			group by " + 
		"				mov2.id_plano_conta, " + 
		"				mov2.ano_competencia, " + 
		"				mov2.mes_competencia " + 
		" " + 
		"		) dre " + 
		"		inner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') and dre.id_cliente = pc.id_cliente " + 
		" " + 
		"	where " + 
		"		dre.id_cliente = pc.id_cliente   " + 
		" " + 
		"	group by " + 
		"		pc.id_plano_conta, " + 
		"		dre.ano_competencia, " + 
		"		dre.mes_competencia  " + 
		"		" + 
		"	order by " + 
		"		pc.indice, dre.mes_competencia " + 
		" ";
		
		// Same monthly pivot as in findDreGerencial, applied to the live per-account rows: one
		// result row per account, with the month columns and valor_total.
		String QUERY_DRE_GROUP_PLANO = "" + 
		"	select  " + 
		"		convert('PLANO' using latin1) tipo_consulta, " + 
		"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + 
		"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " + 
		"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + 
		"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " + 
		"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + 
		"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " + 
		"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + 
		"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " + 
		"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + 
		"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " + 
		"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + 
		"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " + 
		"		round(sum(t.valor), 2) valor_total, " + 
		"		t.* " + 
		"	from " + 
		"		(" + QUERY_DRE_ITENS + ") t " +
		"	group by " + 
		"		t.id_plano_conta " + 		
		"	order by " + 
		"		t.indice " + 
		" ";			
		
		String queryFinal = " " + QUERY_DRE_GROUP_PLANO;
		queryFinal += " ";
		
		// Zero-total filter as in findDreGerencial; the extra select level is what makes
		// valor_total usable in the condition.
		String whereFinal = " 1=1 ";
		if (ocultarItensSemMovimentacao){
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal;

		
		return QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(queryFinal);	
	}	

	/**
	 * Reads stored tb_dre_grupo_contas_cc values for one regime per account group and month. Every
	 * group is crossed with each v_mes month, each year in tb_consolidacao_financeira and each
	 * cost center, and the left join attaches the stored value for that combination. Grouping by
	 * group and month then adds the cost centers together, so without idCentroCusto the result is
	 * the total over all of them. With detalharPlanosConta, rows for the account linked to each
	 * group through gc.id_plano_conta are appended, read from tb_dre_gerencial_cc.
	 */
	@Override
	@Deprecated
	public ArrayList<DreGrupoContasCC> findDreGrupoContas(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idCentroCusto, boolean detalharPlanosConta,	
			boolean ocultarItensSemMovimentacao, Usuario usuario)	throws GenericException, RemoteException {	
		
		// The same where fragment is spliced into both the group query and the detail query, so it
		// can only use aliases that both define: gc, m, a and cc.
		String where = "";
		if (ano != null) {
			where += " and a.ano = " + ano + " ";
		}
		if (idCliente != null) {
			where += " and gc.id_cliente= " + idCliente + " ";
		}
		if (trimestre != null && (trimestre >= 1 && trimestre <= 4)) {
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
		// Filtering cc in the where clause restricts the cross join itself, so only that cost
		// center's stored values are summed.
		if (idCentroCusto != null) {
			where += " and cc.id_centro_custo = " + idCentroCusto + " ";
		}
		
		// indice is the group's ordem as text, and _operacao, _sigla, _nivel and _cor describe the
		// group itself rather than any stored row.
		String QUERY_DRE_GRUPO = " " +
		"	select " + 
		"		gc.operacao AS _operacao, " + 
		"		gc.id_cliente AS _idCliente, " + 
		"		gc.ordem _ordem, " + 
		"		m.nr AS mes, " + 
		"		concat(a.ano, '/', m.sigla) AS descMes, " +
		"		gc.descricao _grupoContas, " + 
		"		round(sum(dre.valor), 2) AS valor, " + 
		"		dre.id_dre_grupo_contas id_dre_grupo_contas, " + 
		"		dre.regime, " +
		"		concat(gc.ordem, '') indice, " +
		"		gc.sigla _sigla, " +
		"		gc.nivel _nivel, " +
		"		gc.cor _cor, " +
		"		gc.id_grupo_contas, " +
		"		dre.id_centro_custo, " +
		"		a.ano AS ano, " +
		"		dre.id_org id_org, " + 
		"		dre.id_usuario_criacao id_usuario_criacao, " + 
		"		dre.id_usuario_alteracao id_usuario_alteracao, " + 
		"		dre.data_alteracao data_alteracao, " + 
		"		dre.data_criacao data_criacao " +
		"	from " + 
		"		tb_grupo_contas gc " + 
		"		inner join v_mes m " + 
		"		inner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a " +		
		"		inner join tb_centro_custo cc " +
		"		left join tb_dre_grupo_contas_cc dre on dre.id_grupo_contas = gc.id_grupo_contas " + 
		"											and dre.id_centro_custo = cc.id_centro_custo " +
		"											and m.nr = dre.mes " +	
		"											and a.ano = dre.ano " +
		"											and dre.regime = '" + literal(regime) + "' " +	
		"	where " + 		
		"		1=1 " + 
		" 	" + where + "" + 		
		"	group by " + 
		"			gc.id_grupo_contas, m.nr " + 
		"	order by " + 
		"		gc.ordem, m.nr " +				
		" ";
		
		String QUERY_DRE_GROUP_GRUPOS_CONTA = " " + 
		"	select  " + 
		"		convert('PLANO' using latin1) tipo_consulta, " +
		"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + 
		"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " + 
		"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + 
		"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " + 
		"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + 
		"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " + 
		"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + 
		"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " + 
		"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + 
		"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " + 
		"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + 
		"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " + 
		"		round(sum(t.valor), 2) valor_total, " +
		"		t.* " +
		"	from " + 
		"		(" + QUERY_DRE_GRUPO + ") t " + 		
		"	group by " + 
		"		t.id_grupo_contas " + 
		"	order by " + 
		"		t._ordem " +
		" ";	
		
		// Without detail, the group pivot alone is the result.
		String queryFinal = " " + QUERY_DRE_GROUP_GRUPOS_CONTA + " ";
		
		if (detalharPlanosConta) {
			// Detail rows, one per group, linked account and month. id_grupo_contas is built as
			// ordem*1000 + id_plano_conta so the pivot below keeps each detail row apart from the
			// group rows; ordem 3 and account 42 give 3042. indice is ordem followed by the
			// account's indice, so within the same _ordem the group row's '3' sorts before its
			// detail rows' '3…' under the final order by. _nivel 5 and a null _cor mark these rows
			// as detail.
			String QUERY_DRE_PLANOS = " " +
			"select " +
			"		case when pc.operacao = 'SOMA' then '+' else '-' end AS _operacao, " +
			"		gc.id_cliente AS _idCliente, " +
			"		gc.ordem _ordem, " +
			"		m.nr AS mes, " +
			"		concat(a.ano, '/', m.sigla) AS descMes, " +
			"		pc.descricao _grupoContas, " +
			"		round(sum(dre.valor), 2) AS valor, " +
			"		null id_dre_grupo_contas, " +
			"		dre.regime, " +
			"		concat(gc.ordem, '', pc.indice) indice, " +
			"		gc.sigla _sigla," +
			"		5 _nivel, " +
			"		null _cor, " +
			"		((gc.ordem * 1000) + pc.id_plano_conta) id_grupo_contas, " +
			"		dre.id_centro_custo, " +
			"		a.ano AS ano, " +
			"		dre.id_org id_org, " + 
			"		dre.id_usuario_criacao id_usuario_criacao, " + 
			"		dre.id_usuario_alteracao id_usuario_alteracao, " + 
			"		dre.data_alteracao data_alteracao, " + 
			"		dre.data_criacao data_criacao " +
			"	from " + 
			"		tb_grupo_contas gc " + 
			"		inner join tb_plano_conta pc on pc.id_plano_conta = gc.id_plano_conta  " +
			"		inner join v_mes m " + 
			"		inner join (select cf.ano from tb_consolidacao_financeira cf group by cf.ano) a " +		
			"		inner join tb_centro_custo cc " +
			"		left join tb_dre_gerencial_cc dre on dre.id_plano_conta = pc.id_plano_conta " + 
			"											and dre.id_centro_custo = cc.id_centro_custo " +
			"											and m.nr = dre.mes " +	
			"											and a.ano = dre.ano " +
			"											and dre.regime = '" + literal(regime) + "' " +	
			"	where " + 		
			"		1=1 " + 
			" 	" + where + "" + 
			"	group by " +
			"			gc.id_grupo_contas, pc.id_plano_conta, m.nr " +
			"	order by " +
			"		pc.indice, m.nr " +
			" ";

			String QUERY_DRE_GROUP_PLANOS = " " +
			"	select  " +
			"		convert('PLANO' using latin1) tipo_consulta, " +
			"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " +
			"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " +
			"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " +
			"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " +
			"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " +
			"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " +
			"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " +
			"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " +
			"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " +
			"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " +
			"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " +
			"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " +
			"		round(sum(t.valor), 2) valor_total, " +
			"		t.* " +
			"	from " +
			"		(" + QUERY_DRE_PLANOS + ") t " +
			"	group by " +
			"		t.id_grupo_contas " +
			"	order by " +
			"		t._ordem, t.indice " +
			" ";	
			// Both pivots are parenthesised so each may keep its own order by inside union all;
			// only the outer order by below decides the final sequence.
			queryFinal = "("+QUERY_DRE_GROUP_GRUPOS_CONTA+") union all "+"("+QUERY_DRE_GROUP_PLANOS+") ";
		}
		
		
		String whereFinal = " 1=1 ";
		if (ocultarItensSemMovimentacao){
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// Sorting by _ordem and then by the indice text lists each group row ahead of its detail
		// rows.
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal+" order by t._ordem, t.indice ";
		
		return QueryFactory.getInstance().newInstance(DreGrupoContasCC.class).select(queryFinal);	
	}	
	
	/**
	 * Builds the per-group layout live from v_movimento_contabil on competence dates. Detail
	 * levels are appended by union all: account rows when detalharPlanosConta is set,
	 * account-and-cost-center rows when detalharCentroCusto is set, and both when both are set.
	 * Only movements whose group has gc2.dre = 1 are read, and the caller's where fragment is
	 * extended and shared by every level, so it must be empty or begin with and and may use mov2,
	 * gc2 and m.
	 */
	@Override
	public ArrayList<DreGrupoContasCC> findDreGrupoContas3(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, 
			String tipoMovimento, boolean detalharPlanosConta, boolean detalharCentroCusto, 
			boolean ocultarItensSemMovimentacao, String where, String idsGc, Usuario usuario)	throws GenericException, RemoteException {	
		
		where += " and gc2.dre = 1 ";
		// When ano is missing, GenericException is thrown and nothing is queried.
		if(ano == null){
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}else{
			where += " and mov2.ano_competencia = "+ano+" ";
		}
		    
		
		if (idCliente != null) {
			where += " and mov2.id_cliente= " + idCliente + " ";
		}
		// m is v_mes joined on mes_competencia, so the quarter selects competence months; values
		// outside 1..4 add no filter.
		if (trimestre != null && (trimestre >= 1 && trimestre <= 4)) {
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
		
		if (!Validate.isNullOrEmpty(idsCentroCusto)) {
			where += " and mov2.id_centro_custo in ( " + listaIds(idsCentroCusto) + ")";
		}
		
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and mov2.operacao = '" + literal(tipoMovimento) + "' ";
		}
		
		if(idOrg != null){
			where += " and mov2.id_org = "+idOrg+" ";
		}
		

		// This filter applies to gc2, the group each movement belongs to directly, before the
		// roll-up through v_grupo_contas; movements with a null group are kept as well.
		if (!Validate.isNullOrEmpty(idsGc)) {
			where += " and (gc2.id_grupo_contas in (-1, " + listaIds(idsGc) + ") or gc2.id_grupo_contas is null ) ";
		}	
		
		
		// Signs are handled in two steps. The inner subquery negates a movement whose op differs
		// from its own group's operacao, and the outer query negates that group total again when
		// the group's operacao differs from the gc row it is rolled into; a '-' group holding 50
		// under a '+' row contributes -50. Joining on gc.id_grupo_filho lets one movement group
		// count under every gc.id_grupo_contas that lists it, and grouping by gc.id_grupo_contas,
		// year and month sums those contributions.
		String QUERY_DRE_GRUPO = "  " +
		"	select " + 
		"		gc.operacao AS _operacao, " + 
		"		gc.id_cliente AS _idCliente, " + 
		"		gc.ordem _ordem, " + 
		"		dre.mes_competencia AS mes, " + 
		"		dre.desc_mes AS descMes, " +
		"		gc.descricao _grupoContas, " + 
		"		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, " + 
		"		null id_dre_grupo_contas, " + 
		"		'COMPETENCIA' regime, " +
		"		concat(gc.ordem, '') indice, " +
		"		gc.sigla _sigla, " +
		"		gc.nivel _nivel, " +
		"		gc.cor _cor, " +
		"		gc.id_grupo_contas, " +
		"		null id_centro_custo, " +
		"		dre.ano_competencia AS ano, " +
		"		dre.id_org id_org, " + 
		"		0 id_usuario_criacao, " + 
		"		0 id_usuario_alteracao, " + 
		"		current_date data_alteracao, " + 
		"		current_date data_criacao " +
		" " + 
		"	from " + 
		"		( " + 
		"			select " + 
		"				mov2.id_grupo_contas, " + 
		"				round(sum(mov2.valor * (case when gc2.operacao <> mov2.op then (-1) else 1 end)),2) valor, " +	
		"		    	mov2.mes_competencia, " + 
		"				mov2.ano_competencia, " + 
		"		    	mov2.id_centro_custo, " + 
		"				mov2.id_org, " + 
		"		    	gc2.operacao operacao_grupo, " +
		"		    	gc2.ordem, " + 
		"				concat(mov2.ano_competencia, '/', m.sigla) desc_mes " + 
		"			from " + 
		"				v_movimento_contabil mov2 " + 
		"		    	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = mov2.id_grupo_contas " + 
		"				inner join v_mes m on m.nr = mov2.mes_competencia " + 
		"			where " + 
		"				mov2.status_transacao = 'ATIVO' " +
		"		    	and mov2.is_pagto = 0 " +
		"		    	and mov2.is_encargo_desconto = 0 " +
		"		    	and mov2.is_baixa = 0  " +
		"				" + where + " " +
		"			group by " + 
		"				mov2.id_grupo_contas, " + 
		"		    	mov2.ano_competencia, " + 
		"				mov2.mes_competencia " + 		
		"		) dre " + 
		"		inner join v_grupo_contas gc on gc.id_grupo_filho = dre.id_grupo_contas " +
		"	group by " + 
		"			gc.id_grupo_contas, dre.ano_competencia, dre.mes_competencia " +
		"	order by " + 
		"		gc.ordem, dre.ano_competencia, dre.mes_competencia " +
		"" ;
		
		// Pivots each group's month rows into a single row per gc.id_grupo_contas, as in
		// findDreGrupoContas.
		String QUERY_DRE_GROUP_GRUPOS_CONTA = " " + 
		"	select  " + 
		"		convert('PLANO' using latin1) tipo_consulta, " +
		"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + 
		"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " + 
		"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + 
		"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " + 
		"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + 
		"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " + 
		"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + 
		"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " + 
		"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + 
		"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " + 
		"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + 
		"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " + 
		"		round(sum(t.valor), 2) valor_total, " +
		"		t.* " +
		"	from " + 
		"		(" + QUERY_DRE_GRUPO + ") t " + 		
		"	group by " + 
		"		t.id_grupo_contas " + 
		"	order by " + 
		"		t._ordem " +
		" ";	
		
		// The group pivot is parenthesised here so each detail branch below can append union all
		// (…); the branches add to queryFinal instead of replacing it, which is how both detail
		// levels can appear together.
		String queryFinal = " ( " + QUERY_DRE_GROUP_GRUPOS_CONTA + " ) ";
		
		if (detalharPlanosConta) {
			
			// Account detail rows join tb_grupo_contas directly rather than v_grupo_contas, so
			// they sit under the group the movement belongs to, with only the first sign step
			// applied. id_grupo_contas is ordem*1000 + id_plano_conta, so ordem 2 and account 15
			// give 2015, and indice is ordem followed by the account's indice, so these rows sort
			// after their group row.
			String QUERY_DRE_PLANOS = " " + 
			"select " + 
			"		dre.op _operacao, " + 
			"		gc.id_cliente AS _idCliente, " + 
			"		gc.ordem _ordem, " + 
			"		dre.mes_competencia AS mes, " + 
			"		dre.desc_mes AS descMes, " + 
			"		dre.plano_conta _grupoContas, " + 
			"		round(sum(dre.valor), 2) AS valor, " + 
			"		null id_dre_grupo_contas, " + 
			"		'COMPETENCIA' regime, " +
			"" +
			"		concat(gc.ordem, '', dre.indice) indice, " +
			"		gc.sigla _sigla," +
			"		5 _nivel, " + 
			"		null _cor, " + 
			"		((gc.ordem * 1000) + dre.id_plano_conta) id_grupo_contas, " + 
			"		dre.id_centro_custo, " + 
			"		dre.ano_competencia AS ano, " + 
			"		dre.id_org id_org, " +
			"		0 id_usuario_criacao, " +
			"		0 id_usuario_alteracao, " + 
			"		current_date data_alteracao, " + 
			"		current_date data_criacao " +
			
			"	from " + 
			"		( " + 
			"			select " + 
			"				mov2.id_grupo_contas, " + 
			"				round(sum(mov2.valor * (case when gc2.operacao <> mov2.op then (-1) else 1 end)),2) valor, " +	
			"				mov2.mes_competencia, " + 
			"				mov2.ano_competencia, " + 
			"				mov2.id_centro_custo, " + 
			"				mov2.id_plano_conta, " + 
			"				mov2.op, " + 
			"				mov2.plano_conta, " + 
			"				mov2.indice, " + 
			"				mov2.id_org, " + 
			"		     	gc2.operacao operacao_grupo, " +
			"		    	gc2.ordem, " + 
			"				concat(mov2.ano_competencia, '/', m.sigla) desc_mes " + 
			"			from " + 
			"				v_movimento_contabil mov2 " + 
			"		     	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = mov2.id_grupo_contas " + 
			"				inner join v_mes m on m.nr = mov2.mes_competencia " + 
			"			where " + 
			"				mov2.status_transacao = 'ATIVO' " +
			"		     	and mov2.is_pagto = 0 " +
			"		     	and mov2.is_encargo_desconto = 0 " +
			"		     	and mov2.is_baixa = 0  " +
			"				" + where + " " +
			"			group by " + 
			"				mov2.id_grupo_contas, " + 
			"				mov2.id_plano_conta, " +
			"		     	mov2.ano_competencia, " + 
			"				mov2.mes_competencia " + 
			"		) dre " + 
			"		inner join tb_grupo_contas gc on gc.id_grupo_contas = dre.id_grupo_contas " + 
			"	group by " + 
			"			gc.id_grupo_contas, dre.id_plano_conta, dre.ano_competencia, dre.mes_competencia " +
			"	order by " + 
			"		dre.indice, dre.ano_competencia, dre.mes_competencia " +
			" " ;
			
			String QUERY_DRE_GROUP_PLANOS = " " +
			"	select  " +
			"		convert('PLANO' using latin1) tipo_consulta, " +
			"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " +
			"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " +
			"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " +
			"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " +
			"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " +
			"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " +
			"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " +
			"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " +
			"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " +
			"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " +
			"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " +
			"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " +
			"		round(sum(t.valor), 2) valor_total, " +
			"		t.* " +
			"	from " +
			"		(" + QUERY_DRE_PLANOS + ") t " +
			"	group by " +
			"		t.id_grupo_contas " +
			"	order by " +
			"		t._ordem, t.indice " +
			" ";	
			queryFinal += " union all ("+QUERY_DRE_GROUP_PLANOS+") ";
		}
		
		
		if (detalharCentroCusto) {
			
			// Cost-center rows add the cost center to both keys. id_grupo_contas is ordem*1000 +
			// id_plano_conta + id_centro_custo, so ordem 2, account 15 and cost center 4 give
			// 2019, and indice appends the cost center's indice to the account's, so each row
			// sorts after its account row's indice. The inner join on tb_centro_custo leaves
			// movements without a matching cost center out of this level only, and _nivel is 6.
			String QUERY_DRE_CENTRO_CUSTO = " " + 
			"select " + 
			"		dre.op _operacao, " + 
			"		gc.id_cliente AS _idCliente, " + 
			"		gc.ordem _ordem, " + 
			"		dre.mes_competencia AS mes, " + 
			"		dre.desc_mes AS descMes, " + 
			"		dre.centro_custo _grupoContas, " + 
			"		round(sum(dre.valor), 2) AS valor, " + 
			"		null id_dre_grupo_contas, " + 
			"		'COMPETENCIA' regime, " +
			"		concat(gc.ordem, '', dre.indice, dre.indice_centro_custo) indice, " +
			"		gc.sigla _sigla," +
			"		6 _nivel, " + 
			"		null _cor, " + 
			"		((gc.ordem * 1000) + dre.id_plano_conta + dre.id_centro_custo) id_grupo_contas, " + 
			"		dre.id_centro_custo, " + 
			"		dre.ano_competencia AS ano, " + 
			"		dre.id_org id_org, " +
			"		0 id_usuario_criacao, " +
			"		0 id_usuario_alteracao, " + 
			"		current_date data_alteracao, " + 
			"		current_date data_criacao " +
			
			"	from " + 
			"		( " + 
			"			select " + 
			"				mov2.id_grupo_contas, " + 
			"				round(sum(mov2.valor * (case when gc2.operacao <> mov2.op then (-1) else 1 end)),2) valor, " +	
			"				mov2.mes_competencia, " + 
			"				cc.descricao as centro_custo, " + 
			"				cc.indice as indice_centro_custo, " + 
			"				mov2.ano_competencia, " + 
			"				mov2.id_centro_custo, " + 
			"				mov2.id_plano_conta, " + 
			"				mov2.op, " + 
			"				mov2.plano_conta, " + 
			"				mov2.indice, " + 
			"				mov2.id_org, " + 
			"		     	gc2.operacao operacao_grupo, " +
			"		    	gc2.ordem, " + 
			"				concat(mov2.ano_competencia, '/', m.sigla) desc_mes " + 
			"			from " + 
			"				v_movimento_contabil mov2 " + 
			"		     	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = mov2.id_grupo_contas " +
			"				inner join  tb_centro_custo cc on cc.id_centro_custo = mov2.id_centro_custo" +
			"				inner join v_mes m on m.nr = mov2.mes_competencia " + 
			"			where " + 
			"				mov2.status_transacao = 'ATIVO' " +
			"		     	and mov2.is_pagto = 0 " +
			"		     	and mov2.is_encargo_desconto = 0 " +
			"		     	and mov2.is_baixa = 0  " +
			"				" + where + " " +
			"			group by " + 
			"				mov2.id_grupo_contas," +  
			"				mov2.id_centro_custo, " + 
			"				mov2.id_plano_conta, " +
			"		     	mov2.ano_competencia, " + 
			"				mov2.mes_competencia " + 
			"		) dre " + 
			"		inner join tb_grupo_contas gc on gc.id_grupo_contas = dre.id_grupo_contas " + 
			"	group by " + 
			"			gc.id_grupo_contas, dre.id_plano_conta, dre.id_centro_custo, dre.ano_competencia, dre.mes_competencia " +
			"	order by " + 
			"		dre.indice, dre.ano_competencia, dre.mes_competencia " +
			" " ;
			
			String QUERY_DRE_GROUP_CENTRO_CUSTO = " " +
			"	select  " +
			"		convert('PLANO' using latin1) tipo_consulta, " +
			"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " +
			"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " +
			"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " +
			"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " +
			"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " +
			"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " +
			"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " +
			"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " +
			"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " +
			"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " +
			"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " +
			"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " +
			"		round(sum(t.valor), 2) valor_total, " +
			"		t.* " +
			"	from " +
			"		(" + QUERY_DRE_CENTRO_CUSTO + ") t " +
			"	group by " +
			"		t.id_grupo_contas " +
			"	order by " +
			"		t._ordem, t.indice " +
			" ";	
			
			queryFinal += " union all ("+QUERY_DRE_GROUP_CENTRO_CUSTO+") ";
		}
		
		
		
		String whereFinal = " 1=1 ";
		if (ocultarItensSemMovimentacao){
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		// Sorting by _ordem and then by the indice text places each group row before its account
		// rows and each account row before its cost-center rows.
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal+" order by t._ordem, t.indice ";
		return QueryFactory.getInstance().newInstance(DreGrupoContasCC.class).select(queryFinal);	
	}	
	
	/**
	 * Rebuilds all stored tables for one year and client: the per-account import runs for
	 * REGIME_CAIXA, REGIME_COMPETENCIA and REGIME_VENCIMENTO, and only then the group import,
	 * which aggregates the tb_dre_gerencial_cc rows just written.
	 */
	@Override
	@Deprecated
	public void importarMovimentacaoDre(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {		
		importarMovimentacaoDreGerencial(ano, DreGerencialCC.REGIME_CAIXA, idCliente, usuario);
		importarMovimentacaoDreGerencial(ano, DreGerencialCC.REGIME_COMPETENCIA, idCliente, usuario);
		importarMovimentacaoDreGerencial(ano, DreGerencialCC.REGIME_VENCIMENTO, idCliente, usuario);
		
		importarMovimentacaoDreGrupoContas(ano, idCliente, usuario);
	}	
	
	/**
	* Recalcula o DRE gerencial por centro de custo do ano e regime informados,
	* somando as movimentacoes por plano de contas, centro de custo e mes.
	*/
	@Deprecated
	public void importarMovimentacaoDreGerencial(Integer ano, String regime, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		//DELETE
		executeQuery("delete from tb_dre_gerencial_cc where ano = " + ano + " and regime = '" + literal(regime) + "' and id_plano_conta in (select pc.id_plano_conta from tb_plano_conta pc where pc.id_cliente = " + idCliente + ") ", usuario);
		
		//INSERT	
		String queryDataBase = "mcc.data_vencimento";
		// Extra conditions go after the pc.id_cliente test, so each one starts with and.
		String where = "";		

		// The regime picks the date that places a movement in a year and month. REGIME_CAIXA uses
		// data_liquidacao and falls back to data_pagamento when it is null, REGIME_COMPETENCIA
		// uses data_competencia, and any other value, null included, uses data_vencimento. Only
		// the non-cash branches drop rows whose is_encargo_desconto is not 0. A movement whose
		// chosen date is null gets a null year and fails the year filter, so it is never counted.
		if (DreGerencial.REGIME_CAIXA.equals(regime)) {
			queryDataBase = " coalesce(mcc.data_liquidacao, mcc.data_pagamento) ";
		} else if (DreGerencial.REGIME_COMPETENCIA.equals(regime)) {
			queryDataBase = " mcc.data_competencia ";
			where += " and mcc.is_encargo_desconto = 0 ";
		} else {
			queryDataBase = " mcc.data_vencimento ";
			where += " and mcc.is_encargo_desconto = 0 ";
		}
		
		// Sums the tb_movimentacao_centro_custo values of active transactions per account, cost
		// center, year and month of the chosen date. The left join looks for a stored row with the
		// same key so its id_dre_gerencial can be reused. After the delete above, a match exists
		// only if a row for that key is still present; otherwise the id is null and the row is
		// queued for insertion. tipo_movimento_transacao is not in the group by, so it comes from
		// one transaction of each group.
		String query = " " +
		"select " + 
		"			pc.operacao AS operacao, " + 
		"		pc.id_cliente AS _idCliente, " + 
		"		month(" + queryDataBase + ") AS mes, " + 
		"		'TOTAL' AS descMes, " +
		"		0 nrSubPlanos, " +
		"		pc.descricao AS planoContaDescricao, " + 
		"		round(sum(mcc.valor), 2)  AS valor, " + 
		"		dre.id_dre_gerencial id_dre_gerencial, " + 
		"		'" + literal(regime) + "' regime, " +
		"		pc.indice AS indice, " +
		"		pc.codigo AS codigo, " +
		"		count_char(pc.codigo, '.') nivel, " +
		"		pc.id_plano_conta AS id_plano_conta, " +
		"		cc.id_centro_custo, " +
		"		year(" + queryDataBase + ") AS ano, " + 
		"		t.operacao tipo_movimento_transacao, " +
		"		dre.id_org id_org, " + 
		"		dre.id_usuario_criacao id_usuario_criacao, " + 
		"		dre.id_usuario_alteracao id_usuario_alteracao,  " + 
		"		dre.data_alteracao data_alteracao, " + 
		"		dre.data_criacao data_criacao " +
		"	from " + 
		"		tb_movimentacao_centro_custo mcc " + 
		"		inner join tb_plano_conta pc on pc.id_plano_conta = mcc.id_plano_conta " + 
		"		inner join tb_transacao t on t.id_transacao = mcc.id_transacao " + 
		"		inner join tb_centro_custo cc on  cc.id_centro_custo = mcc.id_centro_custo " +
		"		left join tb_dre_gerencial_cc dre on dre.id_plano_conta = pc.id_plano_conta " + 
		"											and dre.id_centro_custo = cc.id_centro_custo " +
		"											and dre.ano = year(" + queryDataBase + ") " +	
		"											and dre.mes = month(" + queryDataBase + ") " +
		" 											and dre.regime = '" + literal(regime) + "' " +	
		"	where " + 
		"		t.status = 'ATIVO' " + 
		"		and year(" + queryDataBase + ") = " + ano + "" +
		"		and pc.id_cliente = " + idCliente + " " +
		" 	" + where + "" + 
		"	group by " + 
		"		mcc.id_plano_conta, " + 
		"		mcc.id_centro_custo, " + 
		"		year(" + queryDataBase + "), " + 
		"		month(" + queryDataBase + ") " + 			 
		"";
		
		ArrayList<DreGerencialCC> dres = QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(query);
		
		// No aggregated rows means nothing to update or insert.
		if (dres.isEmpty()){
			return;
		}
			
		// Rows that matched a stored id are updated one at a time; the rest are collected and
		// written by a single bulkInsert call, with setDadosBasicos told which of the two cases
		// applies.
		ArrayList<DreGerencialCC> inserts = new ArrayList<DreGerencialCC>();
		for (DreGerencialCC dre : dres) {
			if (dre.getIdDreGerencial() != null) {
				dre.setDadosBasicos(usuario, false);
				this.update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
			
		}
		this.bulkInsert(inserts,null, 500, usuario);
	}	
	
	
	/**
	 * Rebuilds tb_dre_grupo_contas_cc for a year and client in two passes. The first pass
	 * aggregates the stored per-account values into each account's group. The second computes the
	 * groups whose operacao is '=' from the rows the first pass wrote, so the first bulkInsert has
	 * to finish before that select runs.
	 */
	@Deprecated
	public void importarMovimentacaoDreGrupoContas(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		// The delete covers every regime and cost center of the client's groups for the year,
		// whereas the per-account import deletes one regime at a time.
		executeQuery("delete from tb_dre_grupo_contas_cc where ano = " + ano + " and id_grupo_contas in (select gc.id_grupo_contas from tb_grupo_contas gc where gc.id_cliente = " + idCliente + ") ", usuario);
		
		// Each stored account value reaches its account's group through pc.id_grupo_contas. The
		// account's operacao is mapped to a sign, SOMA to '+' and anything else to '-', and the
		// value is negated when that sign differs from the group's operacao: 200 on a SOMA account
		// in a '-' group becomes -200. One row results per group, cost center, year, month and
		// regime, with the month label built from v_mes.sigla.
		String query = " " + 
		"select " + 
		"			gc.operacao AS _operacao, " + 
		"		gc.id_cliente AS _idCliente, " + 
		"		gc.ordem _ordem, " + 
		"		ger.mes AS mes, " + 
		"		concat(ger.ano, '/', m.sigla) AS descMes, " +
		"		gc.descricao _grupoContas, " + 
		"		round(sum((case when gc.operacao <> if(pc.operacao = 'SOMA', '+', '-') then -1 else 1 end) * ger.valor), 2) AS valor, " + 
		"		dre.id_dre_grupo_contas id_dre_grupo_contas, " + 
		"		ger.regime, " +
		"		concat(gc.ordem, '') indice, " +
		"		gc.nivel _nivel, " +
		"		gc.cor _cor, " +
		"		gc.id_grupo_contas, " +
		"		ger.id_centro_custo, " +
		"		ger.ano AS ano, " +
		"		dre.id_org id_org, " + 
		"		dre.id_usuario_criacao id_usuario_criacao, " + 
		"		dre.id_usuario_alteracao id_usuario_alteracao, " + 
		"		dre.data_alteracao data_alteracao, " + 
		"		dre.data_criacao data_criacao " +
		"	from " + 
		"		tb_dre_gerencial_cc ger " + 
		"		inner join tb_plano_conta pc on pc.id_plano_conta = ger.id_plano_conta " + 
		"		inner join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas " + 
		"		inner join v_mes m on m.nr = ger.mes " + 
		"		left join tb_dre_grupo_contas_cc dre on dre.id_grupo_contas = gc.id_grupo_contas " + 
		"											and dre.id_centro_custo = ger.id_centro_custo " +
		"											and dre.ano = ger.ano " +	
		"											and dre.mes = ger.mes " +
		" 											and dre.regime = ger.regime " +	
		"	where " + 
		"		ger.ano = " + ano + " " +
		"		and gc.id_cliente = " + idCliente + " " +		
		"	group by " + 
		"		gc.id_grupo_contas, " + 
		"		ger.id_centro_custo, " + 
		"		ger.ano, " + 
		"		ger.mes, " + 
		"		ger.regime " + 			 
		"";
		
		ArrayList<DreGrupoContasCC> dres = QueryFactory.getInstance().newInstance(DreGrupoContasCC.class).select(query);
		
		// Returning here also skips the calculated-group pass below.
		if (dres.isEmpty()){
			return;
		}
			
		// Same split as the per-account import: matched rows are updated one by one, new ones go
		// to a single bulkInsert.
		ArrayList<DreGrupoContasCC> inserts = new ArrayList<DreGrupoContasCC>();
		for (DreGrupoContasCC dre : dres) {
			if (dre.getIdDreGrupoContas() != null) {
				dre.setDadosBasicos(usuario, false);
				this.update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
			
		}
		this.bulkInsert(inserts,null, 500, usuario);
		
		// -------- conta calculada --------
		query = " " + 
		"select " + 
		"			gc.operacao AS _operacao, " + 
		"		gc.id_cliente AS _idCliente, " + 
		"		gc.ordem _ordem, " + 
		"		m.nr AS mes, " + 
		"		concat(dre.ano, '/', m.sigla) AS descMes, " +
		"		gc.descricao _grupoContas, " + 
		"		abs(round(sum((case when item.operacao = '-' then -1 else 1 end) * dre.valor), 2)) AS valor, " + 
		"		null id_dre_grupo_contas, " + 
		"		dre.regime, " +
		"		concat(gc.ordem, '') indice, " +
		"		gc.nivel _nivel, " +
		"		gc.cor _cor, " +
		"		gc.id_grupo_contas, " +
		"		dre.id_centro_custo, " +
		"		dre.ano AS ano, " +
		"		dre.id_org id_org, " + 
		"		dre.id_usuario_criacao id_usuario_criacao, " + 
		"		dre.id_usuario_alteracao id_usuario_alteracao, " + 
		"		dre.data_alteracao data_alteracao, " + 
		"		dre.data_criacao data_criacao " +
		"	from " + 
		"		tb_grupo_contas gc " + 
		"		inner join tb_dre_grupo_contas_cc dre " + 
		"		inner join tb_grupo_contas item on item.id_grupo_contas = dre.id_grupo_contas " +
		"		inner join tb_grupo_calculo calc on calc.id_grupo_pai = gc.id_grupo_contas and calc.id_grupo_filho = item.id_grupo_contas " +
		"		inner join v_mes m on m.nr = dre.mes " + 
		"	where " + 
		"		gc.operacao = '=' " + 
		" 		and dre.ano = " + ano + " " +
		"		and gc.id_cliente = " + idCliente + " " +
		"	group by " + 
		"		gc.id_grupo_contas, " + 
		"		dre.id_centro_custo, " + 
		"		dre.ano, " + 
		"		dre.mes, " + 
		"		dre.regime " + 			 
		"" ;
		
		// The calculated query takes groups with operacao '=' and, through tb_grupo_calculo, each
		// child group listed for them, summing the children's stored values per cost center, year,
		// month and regime. A child with operacao '-' subtracts, any other adds, and the absolute
		// value of the sum is kept: children of 300 and '-' 120 give 180, and children of 100 and
		// '-' 250 give abs(-150) = 150.
		dres = QueryFactory.getInstance().newInstance(DreGrupoContasCC.class).select(query);

		
		// No calculated groups for this year and client means nothing more to write.
		if (dres.isEmpty()){
			return;
		}
			
		inserts = new ArrayList<DreGrupoContasCC>();
		for (DreGrupoContasCC dre : dres) {
			if (dre.getIdDreGrupoContas() != null) {
				dre.setDadosBasicos(usuario, false);
				this.update(dre, usuario);
			} else {
				dre.setDadosBasicos(usuario, true);
				inserts.add(dre);
			}
			
		}
		this.bulkInsert(inserts,null, 500, usuario);
	}

	/**
	 * Compares each account group between ano and the year before. REGIME_CAIXA uses payment year
	 * and month and counts only rows with is_pagto = 1; any other regime uses competence year and
	 * month with is_pagto = 0. Each result row carries month columns, per-year totals, av_ values
	 * relative to the year's RECEITA_LIQUIDA total, and ah_ano_atual as the change from the
	 * previous year. regime must not be null, since equals is called on it, and the caller's where
	 * fragment must be empty or begin with and.
	 */
	@Override
	public ArrayList<DreComparativo> findDreComparativoAnual(Integer ano, String regime,
			Integer trimestre, String meses, Integer idCliente, Integer idOrg, Integer idCentroCusto, String tipoMovimento,
			boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, String where, Usuario usuario)
			throws GenericException, RemoteException {
		
		where += " and gc2.dre = 1 ";
		if(ano == null){
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		// These field_ strings are spliced into every level of the query, so switching them
		// changes the date basis of the grouping, the month join and the year filter together.
		String field_mov2_ano = "mov2.ano_competencia";
		String field_mov2_mes = "mov2.mes_competencia";
		String field_mov2_ispagto = "and mov2.is_pagto = 0";
		String field_mov2_isencdesc = "and mov2.is_encargo_desconto = 0";
		String field_regime = DreGerencial.REGIME_COMPETENCIA;
		
		// Only an exact REGIME_CAIXA switches to payment dates; rows with is_encargo_desconto
		// other than 0 are excluded under both regimes.
		if(regime.equals(DreGerencial.REGIME_CAIXA)){
			field_mov2_ano = "mov2.ano_pagamento";
			field_mov2_mes = "mov2.mes_pagamento";
			field_mov2_ispagto = "and mov2.is_pagto = 1";
			field_mov2_isencdesc = "and mov2.is_encargo_desconto = 0";
			field_regime = DreGerencial.REGIME_CAIXA;			
		}
		
		// For ano N the year filter becomes in (N, N-1), and anoAnterior is also emitted as the
		// constant column ano_anterior so the later levels can tell the two years apart by
		// comparing it with ano.
		int anoAnterior = ano -1;
		   
		where += " and "+field_mov2_ano+" in ("+ano+", "+anoAnterior+") ";
		
		if (idCliente != null) {
			where += " and mov2.id_cliente= " + idCliente + " ";
		}
		if (trimestre != null && (trimestre >= 1 && trimestre <= 4)) {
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
		// meses is a comma list of month numbers checked by listaIds. It is combined with any
		// quarter filter and both must hold, so quarter 1 with meses "2,5" leaves only month 2.
		if (!Validate.isNullOrEmpty(meses)) {
			where += " and m.nr in (" + listaIds(meses) + ") ";
		}
		if(idCentroCusto != null) {
			where += " and mov2.id_centro_custo = "+idCentroCusto+" ";
		}

		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where += " and mov2.operacao = '" + literal(tipoMovimento) + "' ";
		}
		
		if(idOrg != null){
			where += " and mov2.id_org = "+idOrg+" ";
		}
		
		
		
		// Same two-step sign handling and v_grupo_contas roll-up as in findDreGrupoContas3, but
		// grouped by the regime's year and month, so each group yields separate rows for each of
		// the two years; gc.indicador is carried along so the revenue query can pick its groups.
		String QUERY_DRE_GRUPO = "  " +
		"	select " + 
		"		gc.operacao AS _operacao, " + 
		"		gc.id_cliente AS _idCliente, " + 
		"		gc.ordem _ordem, " + 
		"		dre.mes, " + 
		"		dre.desc_mes AS descMes, " +
		"		gc.descricao _grupoContas, " + 
		"		round(sum(dre.valor * (case when dre.operacao_grupo <> gc.operacao then (-1) else 1 end)), 2) AS valor, " + 
		"		null id_dre_grupo_contas, " + 
		"		'"+field_regime+"' regime, " +
		"		concat(gc.ordem, '') indice, " +
		"		gc.sigla _sigla, " +
		"		gc.nivel _nivel, " +
		"		gc.cor _cor, " +
		"		gc.id_grupo_contas, " +
		"		gc.indicador, " +
		"		null id_centro_custo, " +
		"		dre.ano, " +
		"		"+anoAnterior+" ano_anterior, " +
		"		dre.id_org id_org, " + 
		"		0 id_usuario_criacao, " + 
		"		0 id_usuario_alteracao, " + 
		"		current_date data_alteracao, " + 
		"		current_date data_criacao " +
		" " + 
		"	from " + 
		"		( " + 
		"			select " + 
		"				mov2.id_grupo_contas, " + 
		"				round(sum(mov2.valor * (case when gc2.operacao <> mov2.op then (-1) else 1 end)),2) valor, " +	
		"		    	"+field_mov2_mes+" mes, " + 
		"				"+field_mov2_ano+" ano, " + 
		"		    	mov2.id_centro_custo, " + 
		"				mov2.id_org, " + 
		"		    	gc2.operacao operacao_grupo, " +
		"		    	gc2.ordem, " + 
		"				concat("+field_mov2_ano+", '/', m.sigla) desc_mes " + 
		"			from " + 
		"				v_movimento_contabil mov2 " + 
		"		    	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = mov2.id_grupo_contas " + 
		"				inner join v_mes m on m.nr = "+field_mov2_mes+" " + 
		"			where " + 
		"				mov2.status_transacao = 'ATIVO' " +
		"		    	"+field_mov2_ispagto+" " +
		"		    	"+field_mov2_isencdesc+" " +
		"		    	and mov2.is_baixa = 0  " +
		"				" + where + " " +
		"			group by " + 
		"				mov2.id_grupo_contas, " + 
		"		    	"+field_mov2_ano+", " + 
		"				"+field_mov2_mes+" " + 	
		"		) dre " + 
		"		inner join v_grupo_contas gc on gc.id_grupo_filho = dre.id_grupo_contas " +
		"	group by " + 
		"			gc.id_grupo_contas, dre.ano, dre.mes " +
		"	order by " + 
		"		gc.ordem, dre.ano, dre.mes " +
		"" ;
		
		// The month columns and valor_total add both years together, since they test only t.mes;
		// valor_ano_anterior and valor_ano_atual split the same values by comparing t.ano with
		// t.ano_anterior.
		String QUERY_DRE_GROUP_GRUPOS_CONTA = " " + 
		"	select  " + 
		"		convert('PLANO' using latin1) tipo_consulta, " +
		"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " + 
		"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " + 
		"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " + 
		"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " + 
		"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " + 
		"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " + 
		"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " + 
		"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " + 
		"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " + 
		"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " + 
		"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " + 
		"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " + 
		"		round(sum(t.valor), 2) valor_total, " +
		"		round(sum(case when t.ano =  t.ano_anterior then t.valor else null end), 2) valor_ano_anterior, " +
		"		round(sum(case when t.ano <> t.ano_anterior then t.valor else null end), 2) valor_ano_atual, " +
		"		t.* " +
		"	from " + 
		"		(" + QUERY_DRE_GRUPO + ") t " + 		
		"	group by " + 
		"		t.id_grupo_contas " + 
		"	order by " + 
		"		t._ordem " +
		" ";	
		
		// Without detail only the group pivot is compared; the revenue query is joined to it at
		// the end in either case.
		String queryFinal = " " + QUERY_DRE_GROUP_GRUPOS_CONTA + " ";
		
		// Produces a single row with the RECEITA_LIQUIDA total of each year, computed from its own
		// copy of the group query; account detail rows are not part of it.
		String QUERY_DRE_RECEITA_LIQUIDA = " " + 
		"	select  " + 
		"round(sum(case when r.ano =  r.ano_anterior and r.indicador = 'RECEITA_LIQUIDA' then r.valor else null end), 2) receita_liquida_ano_anterior, " +
		"round(sum(case when r.ano <> r.ano_anterior and r.indicador = 'RECEITA_LIQUIDA' then r.valor else null end), 2) receita_liquida_ano_atual " +
		"	from " + 
		"		(" + QUERY_DRE_GRUPO + ") r " +
		"" ;	
		
		// Account detail keyed by the regime's year and month; indicador is null, so these rows
		// never match RECEITA_LIQUIDA, and ordem*1000 + id_plano_conta keeps their ids apart from
		// the group ids in the pivot.
		if (detalharPlanosConta) {
			String QUERY_DRE_PLANOS = " " + 
			"select " + 
			"		dre.op _operacao, " + 
			"		gc.id_cliente AS _idCliente, " + 
			"		gc.ordem _ordem, " + 
			"		dre.mes AS mes, " + 
			"		dre.desc_mes AS descMes, " + 
			"		dre.plano_conta _grupoContas, " + 
			"		round(sum(dre.valor), 2) AS valor, " + 
			"		null id_dre_grupo_contas, " + 
			"		'"+field_regime+"' regime, " +
			"		concat(gc.ordem, '', dre.indice) indice, " +
			"		gc.sigla _sigla," +
			"		5 _nivel, " + 
			"		null _cor, " + 
			"		((gc.ordem * 1000) + dre.id_plano_conta) id_grupo_contas, " + 
			"		null indicador, " +
			"		dre.id_centro_custo, " +
			"		dre.ano AS ano, " +
			"		"+anoAnterior+" ano_anterior, " +
			"		dre.id_org id_org, " +
			"		0 id_usuario_criacao, " +
			"		0 id_usuario_alteracao, " + 
			"		current_date data_alteracao, " + 
			"		current_date data_criacao " +
			
			"	from " + 
			"		( " + 
			"			select " + 
			"				mov2.id_grupo_contas, " + 
			"				round(sum(mov2.valor * (case when gc2.operacao <> mov2.op then (-1) else 1 end)),2) valor, " +	
			"		    	"+field_mov2_mes+" mes, " + 
			"				"+field_mov2_ano+" ano, " + 
			"		    	mov2.id_centro_custo, " + 
			"				mov2.id_plano_conta, " + 
			"				mov2.op, " + 
			"				mov2.plano_conta, " + 
			"				mov2.indice, " + 
			"				mov2.id_org, " + 
			"		     	gc2.operacao operacao_grupo, " +
			"		    	gc2.ordem, " + 
			"				concat(mov2.ano_competencia, '/', m.sigla) desc_mes " + 
			"			from " + 
			"				v_movimento_contabil mov2 " + 
			"		     	inner join tb_grupo_contas gc2 on gc2.id_grupo_contas = mov2.id_grupo_contas " + 
			"				inner join v_mes m on m.nr = "+field_mov2_mes+" " + 
			"			where " + 
			"				mov2.status_transacao = 'ATIVO' " +
			"		     	"+field_mov2_ispagto+" " +
			"		     	"+field_mov2_isencdesc+" " +
			"		     	and mov2.is_baixa = 0  " +
			"				" + where + " " +
			"			group by " + 
			"				mov2.id_grupo_contas, " + 
			"				mov2.id_plano_conta, " +
			"		     	"+field_mov2_ano+", " + 
			"				"+field_mov2_mes+" " + 
			"		) dre " + 
			"		inner join tb_grupo_contas gc on gc.id_grupo_contas = dre.id_grupo_contas " + 
			"	group by " + 
			"			gc.id_grupo_contas, dre.id_plano_conta, dre.ano, dre.mes " +
			"	order by " + 
			"		dre.indice, dre.ano, dre.mes " +
			" " ;
			
			String QUERY_DRE_GROUP_PLANOS = " " +
			"	select  " +
			"		convert('PLANO' using latin1) tipo_consulta, " +
			"		round(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, " +
			"		round(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, " +
			"		round(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, " +
			"		round(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, " +
			"		round(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, " +
			"		round(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, " +
			"		round(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, " +
			"		round(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, " +
			"		round(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, " +
			"		round(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, " +
			"		round(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, " +
			"		round(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, " +
			"		round(sum(t.valor), 2) valor_total, " +
			"		round(sum(case when t.ano =  t.ano_anterior then t.valor else null end), 2) valor_ano_anterior, " +
			"		round(sum(case when t.ano <> t.ano_anterior then t.valor else null end), 2) valor_ano_atual, " +
			"		t.* " +
			"	from " +
			"		(" + QUERY_DRE_PLANOS + ") t" +
			"	group by " +
			"		t.id_grupo_contas " +
			"	order by " +
			"		t._ordem, t.indice " +
			" ";	
			// Replaces queryFinal with the union of the group and account pivots, each
			// parenthesised so it can keep its own order by.
			queryFinal = "("+QUERY_DRE_GROUP_GRUPOS_CONTA+") union all "+"("+QUERY_DRE_GROUP_PLANOS+") ";
		}
		
		
		String whereFinal = " 1=1 ";
		if (ocultarItensSemMovimentacao){
			whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
		}
		
		// The single revenue row is cross joined with every result row, so each row divides by the
		// same yearly totals. av_ values are percentages of that year's RECEITA_LIQUIDA total
		// rounded to one decimal, and ah_ano_atual is the change over the previous year as a
		// percentage rounded to two: previous 200, current 250 and current revenue 1000 give
		// av_ano_atual 25.0 and ah_ano_atual 25.00. A null or zero divisor yields null in MySQL's
		// default mode.
		queryFinal = " " +
		"select " + 
		"		round((t.valor_ano_anterior/r.receita_liquida_ano_anterior*100), 1) av_ano_anterior, " +
		"		round((t.valor_ano_atual/r.receita_liquida_ano_atual*100), 1) av_ano_atual, " +
		"		round((t.valor_ano_atual - t.valor_ano_anterior)/t.valor_ano_anterior*100, 2) ah_ano_atual, " +
		"		t.* " + 
		"	from " + 
		"		("+queryFinal+") t, " + 
		" 	("+QUERY_DRE_RECEITA_LIQUIDA+") r " + 
		"	where " + 
		"		"+whereFinal+" " + 
		"	order by " + 
		"		t._ordem, t.indice " + 
		"" ;
		
		return QueryFactory.getInstance().newInstance(DreComparativo.class).select(queryFinal);		
	}	
}
