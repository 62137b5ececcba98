package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {

	@Override
	public void processarAuditoria2(Integer idConsolidacaoFinanceira, Usuario usuario) throws RemoteException, GenericException {

		// Every statement that appends this filter must alias its main table as t, and that table
		// must have an id_transacao column. A null id gives "= null", which matches no rows.
		String where = " exists("
				+ "select "
				+ "		ct.id_transacao "
				+ "	from "
				+ "		tb_consolidacao_transacao ct "
				+ "	where "
				+ "		ct.id_transacao = t.id_transacao "
				+ "		and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";

		// Clears this consolidation's audit rows and scratch tables before rebuilding them, so a
		// rerun replaces the data instead of duplicating it. The four inserts below depend on
		// this.
		executeQuery("delete t from tb_transacao_auditoria t where " + where + " ", usuario);
		executeQuery("delete t from fin_calcula_auditoria_trans t where " + where + " ", usuario);
		executeQuery("delete t from fin_calcula_auditoria_pagto t where " + where + " ", usuario);
		executeQuery("delete t from fin_calcula_auditoria_mov   t where " + where + " ", usuario);

		String query = "";

		query = "insert into tb_transacao_auditoria( "
				+ "		id_transacao, "
				+ "		valor_original, "
				+ "		valor,     "
				+ "		id_usuario_criacao, "
				+ "		id_usuario_alteracao, "
				+ "		data_criacao, "
				+ "		data_alteracao, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		t.valor_original, "
				+ "		t.valor, "
				+ "		t.id_usuario_criacao, "
				+ "		t.id_usuario_alteracao, "
				+ "		t.data_criacao, "
				+ "		t.data_alteracao, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_transacao t "
				+ "where "
				+ "		" + where;

		executeQuery(query, usuario);

		// Signs follow the account: an item whose pc.op differs from the transaction's operacao
		// counts negative. soma_itens_liquido counts every item. soma_itens_bruto leaves out
		// agreement items that don't deduct from the original value, and valor_convenios holds
		// exactly those. Example: 100 plain plus -20 from such an agreement gives bruto 100,
		// liquido 80, convenios -20.
		query = " insert into fin_calcula_auditoria_trans ("
				+ "		id_transacao, "
				+ "		soma_itens_bruto, "
				+ "		soma_itens_liquido, "
				+ "		valor_convenios) "
				+ "	select "
				+ "			t.id_transacao, "
				+ "			round(sum(round("
				+ "				case when (c.id_convenio is null or c.deduzir_valor_original = 1) then ti.valor else 0 end "
				+ "				* if(pc.op = t.operacao, 1, -1), 2)), 2) soma_itens_bruto, "
				+ "			round(sum(round("
				+ "				ti.valor "
				+ "				* if(pc.op = t.operacao, 1, -1), 2)), 2) soma_itens_liquido,  "
				+ "		round(sum(round("
				+ "				case when (c.id_convenio is not null and coalesce(c.deduzir_valor_original,0) = 0) then ti.valor else 0 end "
				+ "				* if(pc.op = t.operacao, 1, -1), 2)), 2) valor_convenios "
				+ "		from "
				+ "			tb_transacao_item ti "
				+ "			inner join tb_transacao t on t.id_transacao = ti.id_transacao "
				+ "			inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
				+ "			left  join tb_convenio c on c.id_convenio = ti.id_convenio "
				+ "		where "
				+ "			ti.id_transacao = t.id_transacao "
				+ "			and ti.id_plano_conta = pc.id_plano_conta "
				+ "			and " + where
				+ "		group by "
				+ "			t.id_transacao ";

		executeQuery(query, usuario);

		// Only ATIVO receipts of ATIVO transactions count. A transaction with none gets no row
		// here, so the later update leaves its payment columns as the first insert left them.
		query = " insert into fin_calcula_auditoria_pagto ("
				+ "		id_transacao, "
				+ "		valor_pago, "
				+ "		valor_encargos, "
				+ "		valor_descontos) "
				+ "	select "
				+ "			t.id_transacao, "
				+ "			round(sum(tr.valor_recebido), 2) valor_pago, "
				+ "			round(sum(tr.valor_encargos), 2) valor_encargos, "
				+ "			round(sum(tr.valor_descontos), 2) valor_descontos "
				+ "		from "
				+ "			tb_transacao_recebimento tr "
				+ "			inner join tb_transacao t on t.id_transacao = tr.id_transacao "
				+ "		where "
				+ "			tr.id_transacao = t.id_transacao "
				+ "			and tr.status = 'ATIVO' "
				+ "			and t.status = 'ATIVO' "
				+ "			and " + where
				+ "		group by "
				+ "			t.id_transacao ";

		executeQuery(query, usuario);

		// The insert column list is matched by position, so the valor_pago alias fills
		// valor_pago_cc, and so on. The paid value is: paid non-charge amounts, minus paid
		// discounts, plus paid charges. Discounts and charges only count where
		// tb_config_financeiro points the matching account at an existing plan account. Example:
		// 100 - 5 + 2 = 97.
		query = " insert into fin_calcula_auditoria_mov ("
				+ "		id_transacao, "
				+ "		valor_bruto_cc, "
				+ "		valor_liquido_cc, "
				+ "		valor_convenios_cc, "
				+ "		valor_pago_cc, "
				+ "		valor_encargos_cc, "
				+ "		valor_descontos_cc) "
				+ " select "
				+ "			mcc.id_transacao, "
				+ "			round(sum("
				+ "				case when "
				+ "					not(mcc.id_convenio is not null and mcc.valor < 0 and coalesce(c.deduzir_valor_original,0)=0) "
				+ "					and coalesce(mcc.is_item_dedutor, 0) = 0 "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "				then mcc.valor else 0 end), 2) valor_bruto_cc,"
				+ "			round(sum("
				+ "				case when "
				+ "					coalesce(mcc.is_item_dedutor, 0) = 0 "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "				then mcc.valor else 0 end), 2) valor_liquido_cc, "
				+ "			round(sum("
				+ "				case when "
				+ "					mcc.id_convenio is not null "
				+ "					and coalesce(mcc.is_item_dedutor, 0) = 0 "
				+ "					and coalesce(c.deduzir_valor_original,0) = 0 "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "					and mcc.valor < 0 "
				+ "				then mcc.valor else 0 end), 2) valor_convenios_cc, "
				+ "			round( "
				+ "			round(coalesce(sum("
				+ "					case when "
				+ "						mcc.situacao = 'PAGO' "
				+ "						and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "					then mcc.valor else 0 end), 0), 2) -  "
				+ "			round(coalesce(sum("
				+ "					case when "
				+ "						mcc.situacao = 'PAGO' "
				+ "						and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "						and coalesce(mcc.is_desconto, 0) = 1 "
				+ "						and (pcrd.id_plano_conta is not null or pcdd.id_plano_conta is not null) "
				+ "					then mcc.valor else 0 end), 0), 2) +  "
				+ "			round(coalesce(sum("
				+ "					case when "
				+ "						mcc.situacao = 'PAGO' "
				+ "						and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "						and coalesce(mcc.is_encargo, 0) = 1 "
				+ "						and (pcre.id_plano_conta is not null or pcde.id_plano_conta is not null) "
				+ "					then mcc.valor else 0 end), 0), 2) "
				+ "				,2) valor_pago,  "
				+ "		round(coalesce(sum("
				+ "				case when "
				+ "					mcc.situacao = 'PAGO' "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "					and coalesce(mcc.is_encargo, 0) = 1 "
				+ "					and (pcre.id_plano_conta is not null or pcde.id_plano_conta is not null) "
				+ "				then mcc.valor else 0 end), 0), 2) valor_encargos,  "
				+ "		round(coalesce(sum("
				+ "				case when "
				+ "					mcc.situacao = 'PAGO' "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "					and coalesce(mcc.is_desconto, 0) = 1 "
				+ "					and (pcrd.id_plano_conta is not null or pcdd.id_plano_conta is not null) "
				+ "				then mcc.valor else 0 end), 0), 2) valor_descontos "
				+ "		from "
				+ "			tb_movimentacao_item mcc"
				+ "			inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
				+ "			inner join tb_transacao_item ti on ti.id_transacao_item = mcc.id_transacao_item "
				+ "			left join tb_convenio c on c.id_convenio = ti.id_convenio"
				+ "			left join tb_config_financeiro conf on conf.id_org = t.id_org "
				+ "			left join tb_plano_conta pcrd on pcrd.id_plano_conta = conf.id_plano_conta_processa_dados_descontos "
				+ "			left join tb_plano_conta pcre on pcre.id_plano_conta = conf.id_plano_conta_processa_dados_encargos "
				+ "			left join tb_plano_conta pcdd on pcdd.id_plano_conta = conf.id_plano_conta_processa_dados_descontos_despesas "
				+ "			left join tb_plano_conta pcde on pcde.id_plano_conta = conf.id_plano_conta_processa_dados_encargos_despesas "
				+ "		where "
				+ "			" + where
				+ " 		group by "
				+ "			mcc.id_transacao ";

		executeQuery(query, usuario);

		// These updates use inner joins, so audit rows with no matching scratch row keep the
		// values from the first insert. They must run after all the scratch inserts above.
		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_trans t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.soma_itens_bruto = t.soma_itens_bruto "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_trans t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.soma_itens_liquido = t.soma_itens_liquido "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_trans t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_convenios = t.valor_convenios "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_pagto t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_pago = t.valor_pago, "
				+ "		ta.valor_encargos = t.valor_encargos, "
				+ "		ta.valor_descontos = t.valor_descontos "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_bruto_cc = t.valor_bruto_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_liquido_cc = t.valor_liquido_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_convenios_cc = t.valor_convenios_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_pago_cc = t.valor_pago_cc, "
				+ "		ta.valor_encargos_cc = t.valor_encargos_cc, "
				+ "		ta.valor_descontos_cc = t.valor_descontos_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

	}

	@Override
	public void processarDadosCentrosCusto2(Integer idConsolidacaoFinanceira, String idsTransacao, String statusTransacao,
			Usuario usuario) throws GenericException, RemoteException {

		// trxx is declared null just above, so this branch always runs: the method always opens
		// its own transaction, and the commit and close below always apply to it.
		boolean closeConnection = false;
		Transaction trxx = null;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		// With neither a consolidation nor any transaction ids there is no filter to build, so the
		// method returns before running any statement.
		if (idConsolidacaoFinanceira == null && (idsTransacao == null || idsTransacao.isEmpty()))
			return;

		String where = "";

		if (idConsolidacaoFinanceira != null) {

			where = where + " exists("
					+ "select "
					+ "		ct.id_transacao "
					+ "	from "
					+ "		tb_consolidacao_transacao ct "
					+ "	where "
					+ "		ct.id_transacao = t.id_transacao "
					+ "		and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";
		}

		// When both filters are given they are combined with "and", so only transactions that are
		// in the consolidation and also in the list are rebuilt.
		if (idsTransacao != null && !idsTransacao.isEmpty()) {
			if (!where.isEmpty())
				where = where + " and ";
			where = where + " t.id_transacao in (" + listaIdsTransacao(idsTransacao) + ") ";
		}

		try {
			trxx.startTransaction();

			// Deletes this scope's cost-center rows and old adjustments before the insert. Without
			// this, the residue step would sum old and new shares together.
			trxx.execute("delete t from tb_movimentacao_centro_custo t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_centro_custo t where " + where + " ");

			String queryFields = " insert into tb_movimentacao_centro_custo("
					+ "  id_movimentacao_centro_custo, "
					+ "	id_transacao, "
					+ "	id_transacao_item, "
					+ "	id_centro_custo, "
					+ "	id_plano_conta, "
					+ "	id_perfil , "
					+ "	id_agencia_conta ,"
					+ "	id_tipo_recebimento , "
					+ "	data_vencimento , "
					+ "	data_competencia, "
					+ "	data_recebimento, "
					+ "	data_liquidacao, "
					+ "	data_pagamento , "
					+ "	item, "
					+ "	situacao, "
					+ "	valor , "
					+ "	id_usuario_criacao, "
					+ "	id_usuario_alteracao, "
					+ "	data_criacao, "
					+ "	data_alteracao , "
					+ "	valor_convenio, "
					+ "	valor_encargos, "
					+ "	valor_descontos, "
					+ "	id_convenio , "
					+ "	id_transacao_recebimento, "
					+ "	is_encargo_desconto, "
					+ "	is_encargo, "
					+ "	is_desconto, "
					+ "	is_item_dedutor, "
					+ "	id_item_dedutor, "
					+ "	id_item_convenio, "
					+ "	id_movimentacao_item) ";

			// @id is seeded once from the current max id and incremented per selected row, so new
			// ids follow the existing ones. Example: max 120 and three rows give 121, 122, 123.
			// The delete above runs first, so the seed is taken after this scope's old rows are
			// gone.
			String queryMovimentacaoCC = " select "
					+ "		@id := @id + 1 id_movimentacao_centro_custo, "
					+ "		mi.id_transacao, "
					+ "		mi.id_transacao_item, "
					+ "		tcc.id_centro_custo, "
					+ "		mi.id_plano_conta, "
					+ "		mi.id_perfil , "
					+ "		mi.id_agencia_conta , "
					+ "		mi.id_tipo_recebimento , "
					+ "		mi.data_vencimento , "
					+ "		mi.data_competencia, "
					+ "		mi.data_recebimento, "
					+ "		mi.data_liquidacao, "
					+ "		mi.data_pagamento , "
					+ "		mi.item, "
					+ "		mi.situacao, "
					+ "		coalesce(round(mi.valor * round(tcc.valor/ti.valor, 4), 2), 0) valor , "
					+ "		mi.id_usuario_criacao, "
					+ "		mi.id_usuario_alteracao, "
					+ "		mi.data_criacao, "
					+ "		mi.data_alteracao , "
					+ "		mi.valor_convenio, "
					+ "		mi.valor_encargos, "
					+ "		mi.valor_descontos, "
					+ "		mi.id_convenio , "
					+ "		mi.id_transacao_recebimento, "
					+ "		mi.is_encargo_desconto, "
					+ "		mi.is_encargo, "
					+ "		mi.is_desconto, "
					+ "		mi.is_item_dedutor, "
					+ "		mi.id_item_dedutor,  "
					+ "		mi.id_item_convenio, "
					+ "		mi.id_movimentacao_item "
					+ "	from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ "		tb_movimentacao_item mi "
					+ "		inner join tb_transacao_item ti on ti.id_transacao_item = mi.id_transacao_item "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ "	where "
					+ "		" + where;

			trxx.execute(queryFields + queryMovimentacaoCC);

			// Here ti is tb_movimentacao_item. saldo is the movement item value minus the sum of
			// its cost-center shares. The having clause keeps only items left with a residue. In
			// the example above, saldo is 100 - 99.99 = 0.01.
			String queryAjusteCC = "insert into fin_calcula_ajuste_centro_custo( "
					+ "		id_transacao, "
					+ "		id_transacao_item, "
					+ "		id_centro_custo, "
					+ "		id_movimentacao_centro_custo, "
					+ "		saldo)"
					+ "	select "
					+ "		t.id_transacao, "
					+ "		ti.id_transacao_item, "
					+ "		mcc.id_centro_custo, "
					+ "		min(mcc.id_movimentacao_centro_custo) id_movimentacao_centro_custo, "
					+ "		round(ti.valor - round(sum(mcc.valor), 2) ,2) saldo "
					+ "	from "
					+ "		tb_movimentacao_item ti "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = t.id_transacao "
					+ "														and mcc.id_movimentacao_item = ti.id_movimentacao_item "
					+ "	where "
					+ "		" + where
					+ "	group by "
					+ "		ti.id_movimentacao_item "
					+ "	having "
					+ "		saldo <> 0 ";

			trxx.execute(queryAjusteCC);

			// Adds each residue to the split row with the lowest id for that item, so the shares
			// add up to the item value again. In the example, that row becomes 33.34. This must
			// run after the insert above and before the commit.
			queryAjusteCC = "	update "
					+ "		fin_calcula_ajuste_centro_custo t "
					+ "		inner join tb_movimentacao_centro_custo mov on mov.id_movimentacao_centro_custo = t.id_movimentacao_centro_custo "
					+ "	set "
					+ "		mov.valor = round(mov.valor + t.saldo, 2) "
					+ "	where "
					+ "		" + where;

			trxx.execute(queryAjusteCC);

			if (closeConnection) {
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			// Rolls back every delete, insert and update of this call, then rethrows wrapped. A
			// rollback failure is only printed, so the original cause is the one thrown.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	/**
	 * Turns a comma-separated id list into a list of longs, so only numbers reach the in clause.
	 * Blank entries are skipped, e.g. "1, ,2" gives "1, 2". Any entry that isn't a number raises
	 * GenericException.
	 */
	private static String listaIdsTransacao(String idsTransacao) throws GenericException {
		StringBuilder ids = new StringBuilder();
		try {
			for (String id : idsTransacao.split(",")) {
				String valor = id.trim();
				if (valor.isEmpty())
					continue;
				if (ids.length() > 0)
					ids.append(", ");
				ids.append(Long.parseLong(valor));
			}
		} catch (NumberFormatException e) {
			throw new GenericException(e);
		}
		return ids.toString();
	}

	/**
	 * Rebuilds everything for one consolidation in a fixed sequence: transaction items, audit,
	 * cost centers, then the DRE imports and the financial analysis for the consolidation's year
	 * and client.
	 */
	@Override
	public void processarDados2(Integer idConsolidacaoFinanceira, Usuario usuario) throws GenericException,
			RemoteException {

		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setIdConsolidacaoFinanceira(idConsolidacaoFinanceira);
		// cf is loaded first because the DRE imports and the analysis need its year and client id.
		cf = (ConsolidacaoFinanceira) findByPrimaryKey(cf, usuario);

		processarDadosTransacaoItem(idConsolidacaoFinanceira, null, null, usuario);

		processarAuditoria2(idConsolidacaoFinanceira, usuario);

		processarDadosCentrosCusto2(idConsolidacaoFinanceira, null, null, usuario);

		DemonstrativoResultadoManager drm = new DemonstrativoResultadoManagerImpl();

		drm.importarMovimentacaoDreRealizado(cf.getAno(), cf.getIdCliente(), usuario);
		drm.importarMovimentacaoDreCompetencia(cf.getAno(), cf.getIdCliente(), usuario);
		drm.importarMovimentacaoDreVencimento(cf.getAno(), cf.getIdCliente(), usuario);
		drm.importarMovimentacaoDreGrupoContas(cf.getAno(), cf.getIdCliente(), usuario);

		new AnaliseFinanceiraManagerImpl().processarDadosAnaliseFinanceiraGeral(cf.getAno(), usuario);

	}

	@Override
	public void processarDados3(Integer idConsolidacaoFinanceira, Usuario usuario) throws GenericException,
			RemoteException {

		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setIdConsolidacaoFinanceira(idConsolidacaoFinanceira);
		cf = (ConsolidacaoFinanceira) findByPrimaryKey(cf, usuario);

		processarDadosCentrosCusto3(idConsolidacaoFinanceira, null, null, null, null, usuario);
	}

	/**
	 * Chooses the cost-center path from ConfiguracaoGratuidades. If there is no configuration or
	 * the accounting movement is disabled, the conventional path runs. If it is enabled, the work
	 * is queued when the processing queue is enabled, or run at once otherwise. The caller's trxx
	 * is passed through in every case.
	 */
	@Override
	public void processarDadosCentrosCusto3(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao,
			String statusTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {

		MovimentoContabilManager mcm = (MovimentoContabilManager) ObjectManagerServerCache.getInstance().newInstance(
				MovimentoContabilManager.class);

		ConfiguracaoGratuidades cg = (ConfiguracaoGratuidades) findByCache(new ConfiguracaoGratuidades(), usuario);
		if (cg != null && Validate.eq(cg.getHabilitarMovimentoContabil(), 1)) {
			if (Validate.eq(cg.getUtilizarFilaProcessamento(), 1)) {
				mcm.agendarProcessamentoMovimentoContabil(idConsolidacaoFinanceira, idsTransacao, idTransacao,
						statusTransacao, trxx, usuario);
			} else {
				mcm.processarMovimentoContabil(idConsolidacaoFinanceira, idsTransacao, idTransacao, statusTransacao,
						trxx, usuario);
			}
		} else {
			processarDadosCentrosCustoConvencnional(idConsolidacaoFinanceira, idsTransacao, idTransacao,
					statusTransacao, trxx, usuario);
		}

	}

}
