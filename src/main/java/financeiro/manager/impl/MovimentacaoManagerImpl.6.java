package financeiro.manager.impl;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.manager.MovimentacaoManager;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Rebuilds the movement rows in tb_movimentacao_item for a set of transactions. The work runs as a
 * fixed sequence of SQL statements inside one database transaction. Each insert is followed by an
 * adjustment that pushes rounding remainders back into the generated rows.
 */
public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {

	
	/**
	 * Selects transactions by consolidation id, by a comma-separated id list, or by both combined
	 * with AND. Every statement below splices in the same filter. That filter always refers to
	 * alias t and its id_transacao column, so each statement must alias as t a table that has that
	 * column.
	 */
	@Override
	@Deprecated
	public void processarDadosTransacaoItem(Integer idConsolidacaoFinanceira, String idsTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException {
		
		// Each id is parsed as a long and written back, so only digits, minus signs and commas
		// reach the SQL text. Input such as "1, 2,3" becomes "1,2,3".
		if (idsTransacao != null && !idsTransacao.isEmpty()){
			idsTransacao = listaIds(idsTransacao);
		}
		
		boolean closeConnection = false;
		
		Transaction trxx = null;
		
		// trxx is always null at this point, so a new transaction is always opened.
		// closeConnection is then true, and this method both commits and closes it.
		if (trxx == null){
			trxx = DataModulo.newTransaction();
			
			closeConnection = true;
		}
		
		// With neither filter, where stays empty and the deletes below would have no condition.
		// The method returns instead of running them.
		if ((idConsolidacaoFinanceira == null) && (idsTransacao == null || idsTransacao.isEmpty())){
			return;
		}
		
		String where = "";
		
		// The id is an Integer, so concatenating it adds only its decimal digits to the SQL.
		if (idConsolidacaoFinanceira != null){

			where += " exists("+
					 "select "+
					 "		ct.id_transacao "+
					 "	from "+
					 "		tb_consolidacao_transacao ct "+
					 "	where "+
					 "		ct.id_transacao = t.id_transacao "+
					 "		and ct.id_consolidacao_financeira = "+idConsolidacaoFinanceira+") ";
		}
		
		// When both filters are present they are joined with AND, so a transaction must satisfy
		// both.
		if (idsTransacao != null && !idsTransacao.isEmpty()){
			
			if (!where.isEmpty()) where+=" and ";
			
			where += " t.id_transacao in ("+idsTransacao+") ";
		}
		
		try {
			
			trxx.startTransaction();
			
			// The old rows for the selected transactions are cleared before anything is
			// regenerated. Otherwise this run would duplicate movement rows. The fin_calcula_*
			// working tables are joined by id_transacao below, so stale rows in them would feed
			// old totals into the new values.
			trxx.execute("delete t from tb_movimentacao_item t where "+where+" ");
			trxx.execute("delete t from fin_calcula_transacao t where "+where+" ");
			trxx.execute("delete t from fin_calcula_item t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_pagto t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_item t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_dedutor t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_convenio t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_baixa t where "+where+" ");
			
			String query = "";
					
			// Totalizar por transação o valor dos itens que aplicam convênio, valor total dos itens originais e dos itens dedutores
			query =   " insert into fin_calcula_transacao("+
					"		id_transacao, "+
					"		valor_aplica_convenios,"+
					"		valor_itens_originais,"+
					"		valor_itens_dedutor) "+
					"	select "+
					"		t.id_transacao, "+
					"		round(coalesce(sum(case when ti.aplica_convenio = 1 then ti.valor else 0 end), 0), 2) valor_aplica_convenios, "+
					"		round(coalesce(sum(case when ti.id_convenio is null and t.operacao = pc.op then ti.valor else 0 end), 0), 2) valor_itens_originais,  "+
					"		round(coalesce(sum(case when ti.id_convenio is null and t.operacao <> pc.op then ti.valor else 0 end), 0), 2) valor_itens_dedutor "+
					"	from "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"	where "+
					"		"+where+
					"  group by "+
					"		t.id_transacao ";
			
			// Only transactions with at least one item whose plan account exists get a row here.
			// Every generation step below inner-joins fin_calcula_transacao, so a transaction
			// without a row here gets no movement rows at all.
			trxx.execute(query);


			// This column list is reused by every insert ... select below. The match is
			// positional, so each select must return its 32 columns in exactly this order; the
			// select aliases are not used for matching.
			String queryFields = " insert into tb_movimentacao_item( "+
				" id_movimentacao_item, "+
				"	id_transacao, "+
				"	id_transacao_item, "+
				"	id_plano_conta, "+
				"	id_perfil , "+
				"	id_agencia_conta ,"+
				"	id_tipo_recebimento , "+
				"	data_vencimento , "+
				"	data_competencia, "+
				"	data_recebimento, "+
				"	data_liquidacao, "+
				"	data_pagamento , "+
				"	item, "+
				"	situacao, "+
				"	valor , "+
				"	id_usuario_criacao, "+
				"	id_usuario_alteracao, "+
				"	data_criacao, "+
				"	data_alteracao , "+
				"	valor_convenio, "+
				"	valor_encargos, "+
				"	valor_descontos, "+
				"	id_convenio , "+
				"	id_transacao_recebimento, "+
				"	is_encargo_desconto, "+
				"	is_encargo, "+
				"	is_desconto, "+
				"	is_item_dedutor, "+
				"	id_item_dedutor, "+
				"	id_item_convenio, "+
				"	deduzir_original, "+
				"	id_transacao_baixa) ";
			
			// Produces 'BAIXADA' rows for each convenio item against each item of the transaction.
			// A convenio item, or the item itself, keeps its full value. An original item gets a
			// negative share of the convenio, using a percentage rounded to 4 places. Example:
			// conv.valor 30.00, ti.valor 200.00, valor_aplica_convenios 500.00 gives 40.0000%, so
			// the row is -12.00. Transactions with valor_aplica_convenios = 0 are filtered out,
			// which avoids dividing by zero.
			String queryBaixaConvenios = " select "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		null data_pagamento, "+
					"		ti.descricao item, "+
					"		'BAIXADA' situacao, "+
					"		case "+
					"			when ti.id_transacao_item = conv.id_transacao_item then ti.valor "+
					"			when ti.id_convenio is not null then ti.valor "+
					"			else round((-1) * conv.valor * case when ti.id_convenio is null then round(ti.valor/ct.valor_aplica_convenios*100, 4) else null end / 100, 2) "+
					"			end valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		case when ti.id_convenio is not null then ti.valor else null end valor_convenio, "+
					"		null valor_encargos, "+
					"		null valor_descontos, "+
					"		ti.id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		conv.id_transacao_item id_item_convenio, "+
					"		conv_ti.deduzir_valor_original deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_item conv on conv.id_transacao = t.id_transacao "+
					"		inner join tb_convenio c on c.id_convenio = conv.id_convenio "+
					"		left join tb_convenio conv_ti on conv_ti.id_convenio = ti.id_convenio "+
					"	where "+
					"		ct.valor_aplica_convenios > 0 "+
					"		and t.operacao = pc.op  "+
					"	and ( "+
					"			ti.id_convenio is null            or "+
					"			(ti.id_convenio is not null and ti.id_convenio = conv.id_convenio) "+
					"		) "+
					"		and "+where;
							
			// @id is seeded from the current max(id_movimentacao_item) and then incremented per
			// row. Each insert re-seeds it, so ids continue after the rows written by earlier
			// steps. Example: max 120 and three rows gives 121, 122, 123.
			trxx.execute(queryFields + queryBaixaConvenios);
			
			// Criar ajustes para os convênios
			String queryAjusteConvenio = "insert into fin_calcula_ajuste_convenio( "+
					"		id_transacao, "+
					"		id_movimentacao_item, "+
					"		saldo_convenio)"+
					"	select "+
					"		mov.id_transacao, "+
					"		min(case when mov.id_transacao_item <> conv.id_transacao_item then conv.id_movimentacao_item else null end) id_movimentacao_item, "+
					"		round( "+
					"			mov.valor - "+
					"			round(sum(case when mov.id_transacao_item <> conv.id_transacao_item then conv.valor else 0 end), 2) "+
					"			,2) saldo_convenio "+
					"	from "+
					"		tb_movimentacao_item mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_convenio c on c.id_convenio = mov.id_convenio "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"		inner join tb_movimentacao_item conv on conv.id_transacao = mov.id_transacao and conv.id_item_convenio = mov.id_transacao_item "+
					"	where "+
					"		"+where+
					"	group by "+
					"		mov.id_transacao "+
					"	having "+
					"		saldo_convenio <> 0 ";
			
			queryAjusteConvenio = 		"	update "+
					"		fin_calcula_ajuste_convenio t "+
					"		inner join tb_movimentacao_item mov on mov.id_movimentacao_item = t.id_movimentacao_item "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_convenio, 2) "+
					"	where "+
					"		"+where;
			
			// Produces 'BAIXADA' rows with is_item_dedutor = 1. Each original item gets a share of
			// each deductor item (an item whose account op differs from the transaction's
			// operacao), and the deductor item gets one row with its own full value. Example:
			// ded.valor 50.00, ti.valor 300.00, valor_itens_originais 1000.00 gives 30.0000%, so
			// the share is 15.00. The not(...) condition stops a deductor item from receiving a
			// share of another deductor.
			String queryBaixaItensDedutores = " select "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		null data_pagamento, "+
					"		ti.descricao item, "+
					"		'BAIXADA' situacao, "+
					"		case "+
					"			when ti.id_transacao_item = ded.id_transacao_item then ti.valor  "+
					"			else round(ded.valor * round(ti.valor/ct.valor_itens_originais*100, 4) / 100, 2)  "+
					"			end valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		null valor_encargos, "+
					"		null valor_descontos, "+
					"		ti.id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		1 is_item_dedutor, "+
					"		ded.id_transacao_item id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		0 deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_item ded on ded.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc_ded on pc_ded.id_plano_conta = ded.id_plano_conta "+
					"	where "+
					"		ct.valor_itens_originais > 0 "+
					"		and ti.id_convenio is null "+
					"		and pc_ded.op <> t.operacao "+
					"		and not(pc.op <> t.operacao and ti.id_transacao_item <> ded.id_transacao_item) "+
					"		and "+where;
					
			trxx.execute(queryFields + queryBaixaItensDedutores);
			
			// Criar ajustes para os dedutores
			
			String queryAjusteDedutor = "insert into fin_calcula_ajuste_dedutor( "+
					"		id_transacao, "+
					"		id_movimentacao_item, "+
					"		saldo_dedutor)"+
					"	select "+
					"		mov.id_transacao, "+
					"		min(case when mov.id_transacao_item <> ded.id_transacao_item then ded.id_movimentacao_item else null end) id_movimentacao_item, "+
					"		round( "+
					"			mov.valor - "+
					"			round(sum(case when mov.id_transacao_item <> ded.id_transacao_item then ded.valor else 0 end), 2) "+
					"			,2) saldo_dedutor "+
					"	from "+
					"		tb_movimentacao_item mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"		inner join tb_movimentacao_item ded on ded.id_transacao = mov.id_transacao and ded.id_item_dedutor = mov.id_transacao_item "+
					"		inner join tb_plano_conta pc_ded on pc_ded.id_plano_conta =  ded.id_plano_conta "+
					"	where "+
					"		t.operacao <> pc.op "+
					"		and "+where+
					"	group by "+
					"		mov.id_transacao, mov.id_transacao_item "+
					"	having "+
					"		saldo_dedutor <> 0 ";
			
			// Per deductor item, the sum of its share rows is compared with its own row's value.
			// Only a non-zero remainder is kept, and it is attached to the share row with the
			// lowest id. Example: 10.00 split over three equal items gives 3.33 each, leaving a
			// remainder of 0.01.
			trxx.execute(queryAjusteDedutor);
			
			queryAjusteDedutor = 		"	update "+
					"		fin_calcula_ajuste_dedutor t "+
					"		inner join tb_movimentacao_item mov on mov.id_movimentacao_item = t.id_movimentacao_item "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_dedutor, 2) "+
					"	where "+
					"		"+where;
		
			// Adds the remainder to that one share row, so the shares of each deductor add up to
			// its value exactly. In the example above, one row becomes 3.34.
			trxx.execute(queryAjusteDedutor);
	
			// Produces one 'PAGO' row per active receipt and original item. valor is the item's
			// share of the principal. The shares of charges and discounts are stored alongside it.
			// Example: received 105.00, encargos 10.00, descontos 5.00 gives a principal of
			// 100.00; a 25% item gets 25.00, encargos 2.50 and descontos 1.25. data_pagamento
			// prefers the settlement date over the receipt date.
			String queryMovPagos = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		tr.id_agencia_conta, "+
					"		tr.id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		date(tr.data_recebimento) data_recebimento, "+
					"		date(tr.data_liquidacao) data_liquidacao, "+
					"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento, "+
					"		ti.descricao item, "+
					"		'PAGO' situacao, "+
					"		round((tr.valor_recebido - tr.valor_encargos + tr.valor_descontos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		round((tr.valor_encargos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor_encargos, "+
					"		round((tr.valor_descontos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor_descontos, "+
					"		null id_convenio, "+
					"		tr.id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "+
					"	where "+
					"		tr.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
					
			trxx.execute(queryFields + queryMovPagos);
			
			// Charge shares become separate rows flagged is_encargo_desconto = 1, so the item
			// totals further down leave them out. The plan account comes from
			// tb_config_financeiro: '+' operations use the encargos account, all others the
			// despesas one. Because of the inner join, an org with no config row gets no charge
			// rows.
			String queryMovEncargos = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		case "+
					"			when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "+
					"			else conf.id_plano_conta_processa_dados_encargos_despesas "+
					"			end id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		tr.id_agencia_conta, "+
					"		tr.id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		date(tr.data_recebimento) data_recebimento, "+
					"		date(tr.data_liquidacao) data_liquidacao, "+
					"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento, "+
					"		ti.descricao item, "+
					"		'PAGO' situacao, "+
					"		round((tr.valor_encargos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		0 valor_encargos, "+
					"		0 valor_descontos, "+
					"		null id_convenio, "+
					"		tr.id_transacao_recebimento, "+
					"		1 is_encargo_desconto, "+
					"		1 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "+
					"		inner join tb_config_financeiro conf on conf.id_org = t.id_org "+
					"	where "+
					"		tr.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and tr.valor_encargos > 0 "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
					
			trxx.execute(queryFields + queryMovEncargos);

			// Same as the charges step, with the discounts amount and the descontos accounts, and
			// is_desconto = 1.
			String queryMovDescontos = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		case "+
					"			when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "+
					"			else conf.id_plano_conta_processa_dados_descontos_despesas "+
					"			end id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		tr.id_agencia_conta, "+
					"		tr.id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		date(tr.data_recebimento) data_recebimento, "+
					"		date(tr.data_liquidacao) data_liquidacao, "+
					"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento, "+
					"		ti.descricao item, "+
					"		'PAGO' situacao, "+
					"		round((tr.valor_descontos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		0 valor_encargos, "+
					"		0 valor_descontos, "+
					"		null id_convenio, "+
					"		tr.id_transacao_recebimento, "+
					"		1 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		1 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "+
					"		inner join tb_config_financeiro conf on conf.id_org = t.id_org "+
					"	where "+
					"		tr.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and tr.valor_descontos > 0 "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
			
			trxx.execute(queryFields + queryMovDescontos);
			
			// Criar ajustes para os pagamentos
			
			String queryAjustePagos = "insert into fin_calcula_ajuste_pagto( "+
					"		id_transacao, "+
					"		id_transacao_recebimento, "+
					"		id_transacao_item, "+
					"		id_transacao_item_encargo, "+
					"		id_transacao_item_desconto, "+
					"		saldo_pago, "+
					"		saldo_pago_encargos, "+
					"		saldo_pago_descontos, "+
					"		saldo_encargos, "+
					"		saldo_descontos) "+
					"select "+
					"		mov.id_transacao, "+
					"		mov.id_transacao_recebimento,"+
					"		min(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.id_transacao_item else null end) id_transacao_item, "+
					"		min(case when coalesce(mov.is_encargo, 0) = 1 then mov.id_transacao_item else null end) id_transacao_item_encargo, "+
					"		min(case when coalesce(mov.is_desconto, 0) = 1 then mov.id_transacao_item else null end) id_transacao_item_desconto,  "+
					"	round( "+
					"			round(tr.valor_recebido + tr.valor_descontos - tr.valor_encargos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.valor else 0 end), 2)  "+
					"			,2) saldo_pago, "+
					"		round( "+
					"			round(tr.valor_encargos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.valor_encargos else 0 end), 2)  "+
					"			,2) saldo_pago_encargos, "+
					"		round( "+
					"			round(tr.valor_descontos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.valor_descontos else 0 end), 2)  "+
					"			,2) saldo_pago_descontos, "+
					"		round( "+
					"			round(tr.valor_encargos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo, 0) = 1 then mov.valor else 0 end), 2)  "+
					"			,2) saldo_encargos,  "+
					"		round( "+
					"			round(tr.valor_descontos, 2) - "+
					"			round(sum(case when coalesce(mov.is_desconto, 0) = 1 then mov.valor else 0 end), 2)  "+
					"			,2) saldo_descontos "+
					"	from  "+
					"		tb_movimentacao_item  mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mov.id_transacao_recebimento "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"	where  "+
					"		mov.situacao = 'PAGO'  "+
					"		and coalesce(mov.is_item_dedutor, 0) = 0 "+
					"		and "+where+
					"	group by  "+
					"		tr.id_transacao_recebimento";

			// Per receipt, the amount received is compared with the sum of its principal rows, and
			// the same is done for the charge and discount columns and the separate charge and
			// discount rows. Deductor rows are excluded. Each remainder is tied to the lowest item
			// id of its kind.
			trxx.execute(queryAjustePagos);
			
			// Corrects the principal row of that lowest item. All three remainders are added in
			// one update, and rows where every remainder is zero are skipped.
			queryAjustePagos = 		"	update "+
					"		fin_calcula_ajuste_pagto t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item "+
					"										and mov.id_transacao_recebimento = t.id_transacao_recebimento "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_pago, 2),     "+
					"	mov.valor_encargos = round(mov.valor_encargos + t.saldo_pago_encargos, 2),     "+
					"	mov.valor_descontos = round(mov.valor_descontos + t.saldo_pago_descontos, 2) "+
					"	where "+
					"		coalesce(mov.is_encargo_desconto, 0) = 0     "+
					"	and ( "+
					"			t.saldo_pago <> 0          "+
					"	or t.saldo_pago_encargos  <> 0          "+
					"	or t.saldo_pago_descontos <> 0 "+
					"		) "+
					"		and "+where;

			trxx.execute(queryAjustePagos);

			// Adds the charge remainder to the charge row of the lowest item, so the charge rows
			// of a receipt add up to tr.valor_encargos.
			queryAjustePagos = 		"	update "+
					"		fin_calcula_ajuste_pagto t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item_encargo "+
					"										and mov.id_transacao_recebimento = t.id_transacao_recebimento "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_encargos, 2) "+
					"	where "+
					"		coalesce(mov.is_encargo, 0) = 1 "+
					"		and t.saldo_encargos <> 0  "+
					"		and "+where;

			trxx.execute(queryAjustePagos);
			
			// Adds the discount remainder the same way, so the discount rows add up to
			// tr.valor_descontos.
			queryAjustePagos = 		"	update "+
					"		fin_calcula_ajuste_pagto t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item_desconto "+
					"										and mov.id_transacao_recebimento = t.id_transacao_recebimento "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_descontos, 2) "+
					"	where "+
					"		coalesce(mov.is_desconto, 0) = 1 "+
					"		and t.saldo_descontos <> 0  "+
					"		and "+where;

			trxx.execute(queryAjustePagos);
			
			// One row per active write-off and original item. situacao is copied from tipo_baixa,
			// and valor is the item's share of valor_baixa, computed the same way as for payments.
			String queryMovBaixas = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		bx.data_baixa data_pagamento, "+
					"		ti.descricao item, "+
					"		bx.tipo_baixa situacao, "+
					"		round(bx.valor_baixa * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		0 valor_encargos, "+
					"		0 valor_descontos, "+
					"		null id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		bx.id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_baixa bx on bx.id_transacao = t.id_transacao "+
					"	where "+
					"		bx.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
					
			trxx.execute(queryFields + queryMovBaixas);
		
			// Criar ajustes para as baixas
			
			String queryAjusteBaixas = "insert into fin_calcula_ajuste_baixa( "+
					"		id_transacao, "+
					"		id_transacao_baixa, "+
					"		id_transacao_item, "+
					"		saldo_baixa) "+
					"select "+
					"		mov.id_transacao, "+
					"		mov.id_transacao_baixa,"+
					"		min(mov.id_transacao_item) id_transacao_item,  "+
					"	round(bx.valor_baixa - round(sum(mov.valor), 2) ,2) saldo_baixa "+
					"	from  "+
					"		tb_movimentacao_item  mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_transacao_baixa bx on bx.id_transacao_baixa = mov.id_transacao_baixa "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"	where  "+
					"		mov.id_transacao_baixa is not null  "+
					"		and coalesce(mov.is_item_dedutor, 0) = 0 "+
					"		and "+where+
					"	group by  "+
					"		bx.id_transacao_baixa ";

			// Per write-off, valor_baixa minus the sum of its rows becomes the remainder, assigned
			// to the lowest item id.
			trxx.execute(queryAjusteBaixas);
			
			queryAjusteBaixas = 		"	update "+
					"		fin_calcula_ajuste_baixa t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item "+
					"										and mov.id_transacao_baixa = t.id_transacao_baixa "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_baixa, 2) "+
					"	where "+
					"		coalesce(mov.is_encargo_desconto, 0) = 0     "+
					"	and t.saldo_baixa <> 0 "+
					"		and "+where;

			trxx.execute(queryAjusteBaixas);
			 
			// Consolidar o valor do item: soma dos valores movimentados do item em tb_movimentacao_item
			
			String querySaldoAplicado = "insert into fin_calcula_item( "+
					"		id_transacao, "+
					"		id_transacao_item, "+
					"		saldo) "+
					"	select "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		round(coalesce(sum(mov.valor), 0), 2) saldo "+
					"	from "+
					"		fin_calcula_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join tb_transacao trans on trans.id_transacao = t.id_transacao "+
					"		left join tb_movimentacao_item mov on mov.id_transacao_item = ti.id_transacao_item and mov.is_encargo_desconto <> 1 "+
					" where "+
					"		pc.op = trans.operacao and "+where+
					"	group by "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item ";
					
					
			// This must run after every generation and adjustment step above, because the balance
			// reads the final row values. The left join gives 0 for an item that has no rows yet.
			// Charge and discount rows are excluded, while convenio, deductor, payment and
			// write-off rows all count.
			trxx.execute(querySaldoAplicado);
			

			
			// Gerar itens a abrir
			
			String queryItensAberto =  " select "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		null data_pagamento, "+
					"		ti.descricao item, "+
					"		'ABERTO' situacao, "+
					"		round(ti.valor - cit.saldo, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		null valor_encargos, "+
					"		null valor_descontos, "+
					"		ti.id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join fin_calcula_item cit on cit.id_transacao_item = ti.id_transacao_item "+
					"	where "+
					"		ti.valor <> cit.saldo "+
					"		and ti.id_convenio is null "+
					"		and pc.op = t.operacao "+
					"		and "+where;
		
			// Produces an 'ABERTO' row for whatever part of each original item is not yet covered.
			// Example: an item of 200.00 with rows summing to 150.00 gets an open row of 50.00. If
			// the rows exceed the item, the open value is negative.
			trxx.execute(queryFields + queryItensAberto);
			
			// Criar ajustes para os itens
			
			String queryAjusteItens = "insert into fin_calcula_ajuste_item( "+
					"		id_transacao,  "+
					"	id_transacao_item, "+
					"		id_movimentacao_item, "+
					"		saldo_item, "+
					"		saldo_convenios) "+
					"	select    "+
					"	mov.id_transacao,  "+
					"	ti.id_transacao_item,  "+
					"		mov.id_movimentacao_item,  "+
					"	round( "+
					"			round(ti.valor, 2) - "+
					"			round(sum(mov.valor), 2)  "+
					"			,2) saldo_item,  "+
					"	round( "+
					"			round(case when ti.id_convenio is not null then ti.valor else 0 end, 2) - "+
					"			round(sum(case when ti.id_convenio is not null then mov.valor else 0 end), 2)  "+
					"			,2) saldo_convenios "+
					"	from  "+
					"		tb_movimentacao_item  mov  "+
					"	inner join tb_transacao_item ti on ti.id_transacao_item = mov.id_transacao_item  "+
					"	inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta  "+
					"	inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"	where   "+
					"	coalesce(mov.is_encargo_desconto, 0) = 0 "+
					"		and "+where+
					"	group by  "+
					"		ti.id_transacao_item";
			
			// Per item, the item value is compared with the sum of its non-charge, non-discount
			// rows. Rows with a zero remainder are inserted too, and the update below skips them.
			trxx.execute(queryAjusteItens);
			
			queryAjusteItens =		"	update "+
					"		fin_calcula_ajuste_item t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item "+
					"										and mov.id_movimentacao_item = t.id_movimentacao_item "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_item, 2) "+
					"	where "+
					"		t.saldo_item <> 0 "+
					"		and "+where;
			
			// Adds the remainder to the movement row recorded for that item, so the item's rows
			// add up to ti.valor.
			trxx.execute(queryAjusteItens);

			// Only the transaction opened by this method is committed here. Nothing is committed
			// before this point.
			if (closeConnection){
				trxx.commitTransaction();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failed rollback is only printed. The original exception is still the one wrapped
			// and thrown.
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// An exception thrown from this block replaces any exception already leaving the try
			// block.
			try{
				if (closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e1){
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
	/**
	 * Turns a comma-separated list into canonical long values joined by commas. Any part that is
	 * not a long makes the whole call fail with GenericException, including an empty part as in
	 * "1,,2" or ",1".
	 */
	private static String listaIds(String ids) throws GenericException {
		StringBuilder sb = new StringBuilder();
		// split drops trailing empty parts, so "1,2," gives "1,2", and a string made only of
		// commas gives an empty result.
		for (String parte : ids.split(",")) {
			if (sb.length() > 0) sb.append(',');
			try {
				sb.append(Long.parseLong(parte.trim()));
			} catch (NumberFormatException e) {
				throw new GenericException(e);
			}
		}
		return sb.toString();
	}
	
}
