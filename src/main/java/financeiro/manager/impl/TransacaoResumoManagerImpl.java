/*
 * Builds filter text for three transaction summary reports and hands it to the persistence query
 * layer. Each method appends one "and" condition for every non-null date bound or set flag, then
 * adds ordering with an optional limit. findTransacoesResumo and
 * findTransacoesRecebimentoHistorico pass where and orderBy separately to select with a prototype.
 * findTransacoesConveniosResumo instead assembles a complete grouped statement from
 * Select.getSelect. Conditions use aliases t, tr, b, p and c, which the generated selects must
 * provide.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.TransacaoResumoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TransacaoConvenioResumo;
import financeiro.persistencia.tables.TransacaoResumo;
import financeiro.persistencia.tables.TransacaoResumoHistorico;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoResumoManagerImpl extends ObjectManagerImpl implements TransacaoResumoManager {

	public TransacaoResumoManagerImpl() throws RemoteException {
		super();
	}
	
	// Escapa barras invertidas e aspas de valores inseridos em literais SQL
	private static String escapeSql(String valor) {
		// Doubles backslashes and single quotes before a value goes inside a quoted literal, e.g.
		// O'Neil becomes O''Neil.
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public ArrayList<TransacaoResumo> findTransacoesResumo(
			String codigo, String nome, String descricao,
			TransacaoResumo tresumo, Date dtVencimentoInicio, Date dtVencimentoFim,
			Date dtEmissaoInicio, Date dtEmissaoFim, Date dtPagamentoInicio,
			Date dtPagamentoFim, Date dtCompetenciaInicio, Date dtCompetenciaFim,
			Date dtRemessaInicio, Date dtRemessaFim, PlanoConta planoConta, 
			boolean somenteNaoContemBoleto, boolean somenteNaoContemRemessa, 
			Integer limit, Integer idOrg, String addWhere, Usuario usuario) throws GenericException, RemoteException {
		
		// Starting from "1=1" lets every condition begin with "and", whichever ones are present.
		String where = "1=1";
		
		// Bounds are inclusive and formatted with Util.dateFormat; giving both vencimento dates
		// yields a closed range.
		if (dtVencimentoInicio != null) {
			where += " and t.data_vencimento >= '" + Util.dateFormat.format(dtVencimentoInicio) + "' ";
		}
		
		if (dtVencimentoFim != null) {
			where += " and t.data_vencimento <= '" + Util.dateFormat.format(dtVencimentoFim) + "' ";
		}
		
		if (dtEmissaoInicio != null) {
			where += " and t.data_emissao >= '" + Util.dateFormat.format(dtEmissaoInicio) + "' ";
		}
		
		if (dtEmissaoFim != null) {
			where += " and t.data_emissao <= '" + Util.dateFormat.format(dtEmissaoFim) + "' ";
		}
		
		if (dtPagamentoInicio != null) {
			where += " and tr.data_recebimento >= '" + Util.dateFormat.format(dtPagamentoInicio) + "' ";
		}
		
		if (dtPagamentoFim != null) {
			where += " and tr.data_recebimento <= '" + Util.dateFormat.format(dtPagamentoFim) + "' ";
		}
		
		if (dtCompetenciaInicio != null) {
			where += " and t.data_competencia >= '" + Util.dateFormat.format(dtCompetenciaInicio) + "' ";
		}
		
		if (dtCompetenciaFim != null) {
			where += " and t.data_competencia <= '" + Util.dateFormat.format(dtCompetenciaFim) + "' ";
		}
		
		if (dtRemessaInicio != null) {
			where += " and b.data_remessa >= '" + Util.dateFormat.format(dtRemessaInicio) + "' ";
		}
		
		if (dtRemessaFim != null) {
			where += " and b.data_remessa <= '" + Util.dateFormat.format(dtRemessaFim) + "' ";
		}
		
		// The code is compared to id_pagador as a quoted literal.
		if (codigo != null && !codigo.isEmpty()) {
			where += " and t.id_pagador = '" + escapeSql(codigo) + "' ";
		}
		
		// Prefix match: "Ana" finds every name starting with Ana.
		if (nome != null && !nome.isEmpty()) {
			where += " and p.nome like ('" + escapeSql(nome) + "%') ";
		}
		
		// Parenthesized OR: matches the transaction's motivo, or any of its items' descriptions,
		// by prefix.
		if (descricao != null && !descricao.isEmpty()) {
			where += " and (t.motivo like ('" + escapeSql(descricao) + "%') ";
			where += " or t.id_transacao in (select ti2.id_transacao from tb_transacao_item ti2 where ti2.id_transacao = t.id_transacao and ti2.descricao like ('" + escapeSql(descricao) + "%'))) ";
		}
		
		// Keeps transactions with at least one item whose plan-account index starts with the given
		// index.
		if (planoConta != null) {
			where += " and t.id_transacao in (select ti2.id_transacao from tb_plano_conta pc2, tb_transacao_item ti2 where pc2.id_plano_conta = ti2.id_plano_conta and ti2.id_transacao = t.id_transacao and pc2.indice like ('" + (planoConta.getIndice() == null ? null : escapeSql(planoConta.getIndice())) + "%')) ";
		}
		
		if (idOrg != null) {
			where += " and t.id_org = " + idOrg + " ";
		}
		
		// With b.id_boleto null, only rows without a slip are kept.
		if (somenteNaoContemBoleto) {
			where += " and b.id_boleto is null ";
		}
		
		if (somenteNaoContemRemessa) {
			where += " and b.data_remessa is null ";
		}
		
		// Appended raw, so addWhere must begin with its own " and".
		if (addWhere != null) {
			where += addWhere;
		}
		
		// Holds only the sort columns, because select receives ordering separately; the optional
		// limit is appended after them.
		String orderBy = " p.nome, t.data_vencimento ";
		if (limit != null) {
			orderBy += " limit " + limit;
		}
		
		// The query class comes from tresumo's runtime class, so tresumo must not be null.
		return (ArrayList<TransacaoResumo>) QueryFactory.getInstance().newInstance(tresumo.getClass()).select(tresumo, where, orderBy); 
	}
	
	@Override
	public ArrayList<TransacaoConvenioResumo> findTransacoesConveniosResumo(
			TransacaoConvenioResumo tresumo, 
			Date dtVencimentoInicio, Date dtVencimentoFim, Integer limit,
			boolean agruparPorPagador, boolean somenteComReprovacoes, 
			Usuario usuario) throws GenericException, RemoteException {
		
		// Starts empty because these conditions are appended directly after the generated select.
		String where = "";
		
		if (dtVencimentoInicio != null) {
			where += " and t.data_vencimento >= '" + Util.dateFormat.format(dtVencimentoInicio) + "' ";
		}
		
		if (dtVencimentoFim != null) {
			where += " and t.data_vencimento <= '" + Util.dateFormat.format(dtVencimentoFim) + "' ";
		}
		
		String orderBy = " order by p.nome, t.data_vencimento, c.descricao ";
		if (limit != null) {
			orderBy += " limit " + limit;
		}
		
		// Parts are concatenated in the order SQL requires: select, filters, group by, having,
		// order by.
		String query = Select.getSelect(tresumo);
		query += where;
		
		// Groups per payer and payer type; without agruparPorPagador, each transaction also gets
		// its own row.
		String groupBy = " group by p.id_pagador, p.tipo";
		if (!agruparPorPagador) {
			groupBy += ", t.id_transacao";
		}
		
		String having = "";
		if (somenteComReprovacoes) {
			// Filters on the qtd column of the generated select, keeping groups where it is above
			// zero.
			having += " having qtd > 0 ";
		}
				
		query += groupBy + having + orderBy;
		
		return (ArrayList<TransacaoConvenioResumo>) QueryFactory.getInstance().newInstance(TransacaoConvenioResumo.class).select(query); 
	}
	
	@Override
	public ArrayList<TransacaoResumoHistorico> findTransacoesRecebimentoHistorico(
			TransacaoResumoHistorico tresumoHistorico, 
			Date dtVencimentoInicio,
			Date dtVencimentoFim,
			Date dtEmissaoInicio,
			Date dtEmissaoFim,
			Date dtPagamentoInicio,
			Date dtPagamentoFim,
			Date dtRemessaInicio, 
			Date dtRemessaFim,
			boolean somenteNaoContemBoleto,
			boolean somenteNaoContemRemessa,
			boolean somenteMatriculasAtivas,
			Integer limit, 
			Usuario usuario) throws GenericException, RemoteException {
		
		// Uses the same date and slip filters as findTransacoesResumo, without the text,
		// plan-account, org or extra-where filters.
		String where = "1=1";
		
		if (dtVencimentoInicio != null) {
			where += " and t.data_vencimento >= '" + Util.dateFormat.format(dtVencimentoInicio) + "' ";
		}
		
		if (dtVencimentoFim != null) {
			where += " and t.data_vencimento <= '" + Util.dateFormat.format(dtVencimentoFim) + "' ";
		}
		
		if (dtEmissaoInicio != null) {
			where += " and t.data_emissao >= '" + Util.dateFormat.format(dtEmissaoInicio) + "' ";
		}
		
		if (dtEmissaoFim != null) {
			where += " and t.data_emissao <= '" + Util.dateFormat.format(dtEmissaoFim) + "' ";
		}
		
		if (dtPagamentoInicio != null) {
			where += " and tr.data_recebimento >= '" + Util.dateFormat.format(dtPagamentoInicio) + "' ";
		}
		
		if (dtPagamentoFim != null) {
			where += " and tr.data_recebimento <= '" + Util.dateFormat.format(dtPagamentoFim) + "' ";
		}
		
		if (dtRemessaInicio != null) {
			where += " and b.data_remessa >= '" + Util.dateFormat.format(dtRemessaInicio) + "' ";
		}
		
		if (dtRemessaFim != null) {
			where += " and b.data_remessa <= '" + Util.dateFormat.format(dtRemessaFim) + "' ";
		}
		
		if (somenteNaoContemBoleto) {
			where += " and b.id_boleto is null ";
		}
		
		if (somenteNaoContemRemessa) {
			where += " and b.data_remessa is null ";
		}
		
		String orderBy = " p.nome, t.data_vencimento ";
		if (limit != null) {
			orderBy += " limit " + limit;
		}
		
		return (ArrayList<TransacaoResumoHistorico>) QueryFactory.getInstance().newInstance(TransacaoResumoHistorico.class).select(tresumoHistorico, where, orderBy); 
	}

}
