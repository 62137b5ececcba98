/*
 * Finds payers with outstanding receivables by building one MySQL-dialect select over
 * tb_transacao, joined to the payer profile, enrollment, class, course, physical unit,
 * collection-user and city tables. findInadimplentes adds a where clause built from the optional
 * filters that are set, then group by, having, order by and limit, and maps the rows to
 * PagadorInadimplente. After the select, each row's amount due is recomputed through
 * TransacaoManager from the row's grouped transaction ids. findInadimplentesPagos runs a fixed
 * query for payers who have a scheduled return contact and no overdue open transaction.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.PagadorInadimplenteManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.InadimplentePago;
import financeiro.persistencia.tables.PagadorInadimplente;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

@Deprecated
public class PagadorInadimplenteManagerImpl extends ObjectManagerImpl implements PagadorInadimplenteManager {

	public PagadorInadimplenteManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Every filter is optional: a null, or blank text, adds no condition. A call with all nulls
	 * and false flags returns every active, positive, incoming transaction whose origin is not
	 * REEMBOLSO_CONVENIO, grouped by payer. Numeric values are concatenated directly into the SQL
	 * text.
	 */
	public ArrayList<PagadorInadimplente> findInadimplentes(
		Integer idPagador, String tipoPagador, Integer idPagadorOrResponsavel,
		Integer idPeriodoLetivo, Integer idCurso, Integer idTurma,
		Integer idUnidadeFisica, Integer idUsuario, Integer idPlanoConta,
		Date dataRetornoInicio, Date dataRetornoFim, String compDias, Integer nrDias,
		Integer nrDiasEntre, Integer nrParcelas, Integer limite, String ra, String nome,
		Integer index1, boolean agruparTransacao, boolean somentePrevistoContato,
		boolean somenteNaoAlocados, boolean somenteEmAtraso, Usuario usuario, Date dataVencimentoInicio, Date dataVencimentoFim, String acessoriaCobranca, Integer ordemCarta)
		throws GenericException, RemoteException {

		// The base query ends inside a where clause with a trailing space, so each later filter
		// starts with "and". valor_convenios_nao_perdem sums, per transaction, the items whose
		// agreement neither lapses after the due date nor deducts from the original value.
		// idsTransacoes is the comma list of grouped transaction ids that is later passed to
		// calcValorDevedor.
		String query =
			"select p.id_perfil id_pagador, p.id_perfil, t.tipo_pagador, null index1, p.nome, " +
			"coalesce(res.tipo_pessoa, p.tipo_pessoa) tipo_pessoa, a.ra, IF(p.tipo_pessoa = 'JURIDICA', mask_cnpj(p.cnpj), mask_cpf(p.cpf)) cpf, " +
			"m.id_periodo_letivo, pl.descricao periodo_letivo, cur.id_curso, cur.nome curso, tur.id_turma, tur.nome turma, " +
			"p.fone, p.celular, p.email, uf.id_unidade_fisica, uf.nome unidade_fisica, t.id_transacao, convert(GROUP_CONCAT(t.id_transacao) using latin1) idsTransacoes, " +
			"t.data_vencimento, round(sum(t.valor),2) valor, datediff(current_date, t.data_vencimento) dias_atraso, " +
			"count(t.id_transacao) nr_parcelas, " +
			"round(sum(round(t.valor_original,2)),2) valorBrutoTotal, " + 
			"round(sum((\t" + 
			"\tselect " + 
			"\t\t\tround(sum(ti.valor), 2) valor_conv " + 
			"\t\tfrom " + 
			"\t\t\ttb_transacao_item ti " +
			"\t\t\tinner join tb_convenio c on c.id_convenio = ti.id_convenio " + 
			"\t\twhere " +  
			"\t\t\tti.id_transacao = t.id_transacao " + 
			"\t\t\tand coalesce(c.perde_apos_vencimento, 0) = 0 " +  
			"\t\t\tand coalesce(c.deduzir_valor_original, 0) = 0 " + 
			" )),2) valor_convenios_nao_perdem, " +
			"null id_responsavel, null tipo_responsavel, null cpfCnpj, null responsavel_financeiro, null telefone_responsavel, " +
			"null celular_responsavel, null email_responsavel, p.numero, p.complemento, p.logradouro, p.bairro, " +
			"(select concat(c.descricao,'/',est.sigla) from tb_cidade c, tb_estado est where c.id_cidade = p.id_cidade " +
			"and c.id_estado = est.id_estado) cidadeEstado, " +
			"coalesce(cid_res.descricao, cid.descricao) cidade, " +
			"coalesce(est_res.sigla, est.sigla) uf, " +
			"(select data_retorno from tb_cobranca_contato_pagador where id_pagador = p.id_perfil order by data_contato desc limit 1) data_retorno, " +
			"(select horario from tb_cobranca_contato_pagador where id_pagador = p.id_perfil order by data_contato desc limit 1) horario_retorno, " +
			// data de criacao da carta de cobranca de maior ordem que inclui a transacao
			"(select cct.data_criacao data_carta_cobranca " +
			"\tfrom tb_carta_cobranca cc " +
			"\tinner join tb_carta_cobranca_transacao cct on cct.id_carta_cobranca = cc.id_carta_cobranca " +
			"\twhere cct.id_transacao = t.id_transacao " +
			"\torder by cc.ordem desc limit 1) data_carta_cobranca,"+
			
			"u.id_usuario, pfu.nome usuario_cobranca, t.id_usuario_criacao, t.id_usuario_alteracao, t.data_criacao, t.data_alteracao, t.id_org from tb_transacao t " +
			"inner join tb_perfil p on t.id_pagador_responsavel = p.id_perfil " +
			"left join tb_perfil res on res.id_perfil = t.id_responsavel " +
			"left join tb_aluno a on (t.id_pagador = a.id_perfil and t.id_org = a.id_org) " +
			"left join tb_matricula m on (t.id_referencia = m.id_matricula and t.tipo_referencia = 'MATRICULA') " +
			"left  join tb_turma tur on (tur.id_turma = m.id_turma) " +
			"left join tb_periodo_letivo pl on (m.id_periodo_letivo = pl.id_periodo_letivo) " +
			"left join tb_curso cur on (cur.id_curso = m.id_curso) " +
			"left  join tb_unidade_fisica uf on (uf.id_unidade_fisica = tur.id_unidade_fisica) " +
			"left  join tb_cobranca_usuario cu on (cu.id_pagador = p.id_perfil and cu.status = 'ATIVO') " +
			"left  join tb_usuario u on (cu.id_usuario_cobranca = u.id_usuario) " +
			"left join tb_cidade cid on cid.id_cidade = p.id_cidade " +
			"left join tb_estado est on est.id_estado = cid.id_estado " +
			"left join tb_cidade cid_res on cid_res.id_cidade = res.id_cidade " +
			"left join tb_estado est_res on est_res.id_estado = cid_res.id_estado " +
			"left join tb_funcionario fun on fun.id_funcionario = u.id_funcionario " +
			"left join tb_perfil pfu on pfu.id_perfil = fun.id_perfil " +
			"where   t.status = 'ATIVO'  and t.operacao = '+'  and t.valor > 0 \tand t.origem NOT IN ('REEMBOLSO_CONVENIO') "; // não trazer as despesas

		String where = "";
		// A java.sql.Date concatenated into a string renders as yyyy-mm-dd, which the database
		// reads as a date literal.
		if(dataVencimentoInicio != null){
			where += "and t.data_vencimento >= '"+dataVencimentoInicio+"'";
		}
		
		if(dataVencimentoFim != null){
			where += "and t.data_vencimento <= '"+dataVencimentoFim+"'";
		}

		if (usuario != null) {
			where += " and t.id_org = " + usuario.getId_org() + " ";
		}

		// Keeps only unsettled transactions whose due date is before today, so a transaction due
		// today does not count as overdue.
		if (somenteEmAtraso) {
			where += " and t.situacao not in ('PAGO', 'BAIXADA', 'CONVENIO', 'RESPONSAVEL') and t.data_vencimento < current_date ";
		}

		if (idPagador != null) {
			where += " and t.id_pagador_responsavel = " + idPagador;
		}

		// Matches the profile either as the payer or as the responsible party, whereas idPagador
		// tests id_pagador_responsavel.
		if (idPagadorOrResponsavel != null) {
			where += " and (t.id_pagador = " + idPagadorOrResponsavel + " or t.id_responsavel = " + idPagadorOrResponsavel + ") ";
		}

		if (index1 != null) {
			where += " and p.id_perfil = " + index1;
		}

		if (idPeriodoLetivo != null) {
			where += " and pl.id_periodo_letivo = " + idPeriodoLetivo;
		}

		if (idCurso != null) {
			where += " and cur.id_curso = " + idCurso;
		}

		if (idTurma != null) {
			where += " and tur.id_turma = " + idTurma;
		}

		if (idUnidadeFisica != null) {
			where += " and uf.id_unidade_fisica = " + idUnidadeFisica;
		}

		if (idUsuario != null) {
			where += " and u.id_usuario = " + idUsuario;
		}

		// valores de texto escapados para uso em literal SQL
		if ((ra != null) && (!ra.trim().equals(""))) {
			where += " and a.ra = '" + ra.replace("\\", "\\\\").replace("'", "''") + "' ";
		}

		// This is a prefix match: "Ana" becomes like 'Ana%'. Backslashes and quotes are escaped
		// the same way as for ra, but % and _ in the name still act as wildcards.
		if ((nome != null) && (!nome.trim().equals(""))) {
			where += " and p.nome like '" + nome.replace("\\", "\\\\").replace("'", "''") + "%' ";
		}

		if (usuario != null && usuario.getId_org() != null) {
			where += " and t.id_org  = " + usuario.getId_org();
		}

		// Both return-date bounds compare the latest contact's data_retorno, using the same
		// subquery the select exposes as data_retorno, formatted with Util.dateFormat.
		if (dataRetornoInicio != null) {
			where += " and (select data_retorno from tb_cobranca_contato_pagador where id_pagador = p.id_perfil order by data_contato desc limit 1) >= '"
					+ Util.dateFormat.format(dataRetornoInicio) + "' ";
		}

		if (dataRetornoFim != null) {
			where += " and (select data_retorno from tb_cobranca_contato_pagador where id_pagador = p.id_perfil order by data_contato desc limit 1) <= '"
					+ Util.dateFormat.format(dataRetornoFim) + "' ";
		}
		
		// filtro por assessoria de cobranca
		if (acessoriaCobranca != null && acessoriaCobranca.toUpperCase().equals("EM_AC")){
			where += " AND  t.is_assessoria_cobranca = 1 ";
		}
		// The value is compared case-insensitively, and any value other than EM_AC or NAO_AC adds
		// no filter.
		if (acessoriaCobranca != null && acessoriaCobranca.toUpperCase().equals("NAO_AC")){
			where += " AND  t.is_assessoria_cobranca = 0 ";
		}
		
		// filtro por carta de cobranca
		if (ordemCarta != null ){
			where +=" and t.id_transacao in (select id_transacao from tb_carta_cobranca cc " +
					" inner join tb_carta_cobranca_transacao cct on cct.id_carta_cobranca = cc.id_carta_cobranca" +
					" where  cc.ordem = " + ordemCarta + " )";
		}

		// Rows collapse to one per payer profile, so valor and nr_parcelas are the sum and count
		// over all of that payer's matching transactions.
		String groupBy = " group by p.id_perfil ";

		// With agruparTransacao each transaction becomes its own row, so nr_parcelas is 1 and
		// idsTransacoes holds a single id.
		if (agruparTransacao) {
			groupBy += ", t.id_transacao ";
		}

		// Opens having with a condition that every row meets, since the inner join on tb_perfil
		// keeps p.id_perfil set, so each later condition can be prefixed with "and".
		String having = " having p.id_perfil is not null ";

		// A day comparison is added only when compDias is non-blank and nrDias is set. For
		// example, MAIOR_QUE with nrDias 30 appends "and dias_atraso > 30".
		if ((compDias != null) && (!compDias.trim().equals(""))) {

			if (compDias != null && nrDias != null) {
				having += " and ";

				if (PagadorInadimplente.MAIOR_QUE.equals(compDias)) {
					having += " dias_atraso > " + nrDias;
				} else if (PagadorInadimplente.MENOR_QUE.equals(compDias)) {
					having += " dias_atraso < " + nrDias;
				} else if (PagadorInadimplente.IGUAL.equals(compDias)) {
					having += " dias_atraso = " + nrDias;
				} else if (nrDiasEntre != null) {
					// Any other compDias with nrDiasEntre set becomes an inclusive range: nrDias
					// 30 and nrDiasEntre 60 keep rows that are 30 to 60 days late.
					having += " (dias_atraso >= " + nrDias + " and dias_atraso <= " + nrDiasEntre + ") ";
				} else {
					// Without an upper bound this filler keeps the "and" already appended valid
					// SQL and filters nothing.
					having += " 1 = 1 ";
				}
			}
		}

		// This compares the count of grouped transactions, so with agruparTransacao only
		// nrParcelas 1 can match.
		if (nrParcelas != null) {
			having += " and nr_parcelas = " + nrParcelas;
		}
		
		// data_retorno is the return date of the latest contact, so this keeps payers whose last
		// contact scheduled a return.
		if(somentePrevistoContato){
			having += " and data_retorno is not null ";
		}

		// id_usuario is null when the payer has no ATIVO tb_cobranca_usuario row, that is, no
		// collector is assigned.
		if (somenteNaoAlocados) {
			having += " and id_usuario is null ";
		}

		String limit = "";

		if (limite != null) {
			limit = " limit " + limite;
		}

		// data_carta_cobranca is the creation date of the highest-order collection letter that
		// includes the transaction.
		String orderBy = " order by t.data_vencimento, p.nome, data_carta_cobranca ";

		// The parts must be joined in this order, because SQL requires where, group by, having,
		// order by, then limit.
		query = query + where + groupBy + having + orderBy + limit;

		// The manager is fetched once and reused for every row of the result.
		TransacaoManager tm = ObjectManagerServerCache.getInstance().newInstance(TransacaoManager.class);
		ArrayList<PagadorInadimplente> alPagadorInadimplente = QueryFactory.getInstance().newInstance(PagadorInadimplente.class).select(query);
		for (PagadorInadimplente pagadorInadimplente : alPagadorInadimplente) {
			// Replaces the value read from the query with the debt computed from the row's
			// comma-separated transaction ids, making one call per row.
			pagadorInadimplente.setValorAPagar(tm.calcValorDevedor(pagadorInadimplente.getIdsTransacoes(), usuario));
			
		}
		return alPagadorInadimplente;
	}
	
	/**
	 * Returns profiles that have contact records, whose latest contact for the same pagador and
	 * tipo_pagador sets a return date, and that have no overdue unsettled transaction.
	 */
	public ArrayList<InadimplentePago> findInadimplentesPagos() throws GenericException, RemoteException {
		// The left join brings in only transactions that are past due and unsettled, so
		// count(distinct t.id_transacao) is 0 exactly when there are none, and having nrParcelas =
		// 0 keeps those profiles. No organization filter is applied.
		String query = "select p.id_perfil, p.nome, _latin1'PERFIL' tipo_pagador, count(distinct t.id_transacao) nrParcelas, p.id_usuario_criacao,p.id_usuario_alteracao,p.data_criacao,p.data_alteracao,t.id_org from tb_cobranca_contato_pagador ccp, tb_perfil p left join tb_transacao t on (t.id_pagador = p.id_perfil and t.data_vencimento < current_date and t.situacao not in ('PAGO', 'BAIXADA', 'CONVENIO', 'RESPONSAVEL')) where p.id_perfil = ccp.id_pagador and (select data_retorno from tb_cobranca_contato_pagador where id_pagador = ccp.id_pagador and tipo_pagador = ccp.tipo_pagador order by data_contato desc limit 1) is not null group by p.id_perfil having nrParcelas = 0";
		return QueryFactory.getInstance().newInstance(InadimplentePago.class).select(query);
	}

}
