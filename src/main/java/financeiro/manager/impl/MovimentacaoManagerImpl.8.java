package financeiro.manager.impl;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.MovimentacaoManager;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Builds the cost-center movements in tb_movimentacao_centro_custo for the selected transactions
 * from their items, receipts and baixas.
 */
public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {
	
	public void processarDadosCentrosCustoConvencnional(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao, String statusTransacao,Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		// A transaction opened here is committed and closed here; one supplied by the caller is
		// left open and uncommitted for the caller to finish.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		// With no filter the condition would be empty and every statement would end in a bare
		// where, which is invalid SQL.
		if(idConsolidacaoFinanceira == null && Validate.isNullOrEmpty(idsTransacao) && idTransacao == null) {
			return;
		}
		
		/**
		 * Filtro por consolidacao financeira
		 */
		String where = "";
		// Every statement below appends this text after " where " or " and ", and it reads only
		// t.id_transacao. Each statement must therefore alias as t a table that has id_transacao;
		// in the deletes and updates, t is the target or work table itself.
		if(idConsolidacaoFinanceira != null) {
			where += " exists("
					+ "select "
					+ 		"ct.id_transacao "
					+ "from "
					+ 		"tb_consolidacao_transacao ct "
					+ "where "
					+ 		"ct.id_transacao = t.id_transacao "
					+ 		"and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";
		}
		
		/**
		 * Parametros de ID-TRANSACAO
		 */
		if(idsTransacao != null && !idsTransacao.isEmpty()) {
			// The " and " is added only when a condition is already present, so any combination of
			// the three filters applies together.
			if(!where.isEmpty()) { where += " and "; }
			where += " t.id_transacao in (" + listaIdsTransacao(idsTransacao) + ") ";
		}
		
		if(idTransacao != null) {
			if(!where.isEmpty()) { where += " and "; }
			where += " t.id_transacao = " + idTransacao + " ";
		}
		
		
		try {
			trxx.startTransaction();
	
			/**
			 * limpando a movimentacao de centro de custo
			 */
			trxx.execute("delete t from tb_movimentacao_centro_custo t where " + where + " ");
			trxx.execute("delete t from fin_calcula_transacao t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_pagto t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_baixa t where " + where + " ");
			
			
			String queryFields = " insert into tb_movimentacao_centro_custo("
					+ " 	id_movimentacao_centro_custo, "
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
					+ "	data_pagamento, "
					+ "	data_baixa, "
					+ "	id_transacao_baixa, "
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
					+ "	is_bruto, "
					+ "	is_pagto, "
					+ "	is_encargo_desconto, "
					+ "	is_encargo, "
					+ "	is_desconto, "
					+ "	is_item_dedutor, "
					+ "	is_convenio, "
					+ "	is_baixa, "
					+ "	id_item_dedutor, "
					+ "	id_item_convenio, "
					+ "	id_movimentacao_item, "
					+ "	ano_competencia, "
					+ "	mes_competencia, "
					+ "	ano_vencimento, "
					+ "	mes_vencimento, "
					+ "	ano_pagamento, "
					+ "	mes_pagamento ) ";
			
			// Per-transaction totals that the later steps divide by. Non-convenio items whose
			// account op equals the transaction operation count as originais, and those with the
			// other op count as dedutor. Example: items of 100.00 and 50.00 on the same op, 30.00
			// on the other op and 20.00 with a convenio give originais of 150.00 and dedutor of
			// 30.00. A transaction without items gets no row here, and every inner join on this
			// table then drops it.
			String queryCalculaTransacao = " insert into fin_calcula_transacao("
					+ "		id_transacao, "
					+ "		id_item_aplica_convenio, "
					+ "		valor_aplica_convenios,"
					+ "		valor_itens_originais,"
					+ "		valor_itens_dedutor) "
					+ "	select "
					+ "		t.id_transacao, "
					+ "		min(case when ti.aplica_convenio = 1 then ti.id_transacao_item else null end) id_item_aplica_convenio, "
					+ "		round(coalesce(sum(case when coalesce(ti.aplica_convenio, 0) = 1 then ti.valor else 0 end), 0), 2) valor_aplica_convenios, "
					+ "		round(coalesce(sum(case when ti.id_convenio is null and t.operacao = pc.op then ti.valor else 0 end), 0), 2) valor_itens_originais, "
					+ " 		round(coalesce(sum(case when ti.id_convenio is null and t.operacao <> pc.op then ti.valor else 0 end), 0), 2) valor_itens_dedutor "
					+ "	from "
					+ "		tb_transacao t "
					+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "	where "
					+ "		" + where + " "
					+ " group by "
					+ "		t.id_transacao ";
						
			/**
			 * Inserindo fin_calcula_transacao
			 */
			trxx.execute(queryCalculaTransacao);
			
			
			/**
			 * Movimentacoes ITENS
			 * inserindo a movimentacao baseado nas transacao_item
			 * Considera itens convenio e itens dedutores
			 * 
			 * Obs.:
			 * valor_convenio preenchido somente no caso de item convenio
			 */
			String queryMovimentacaoTI = " select " 
					+ "		@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	ti.id_transacao_item, " 
					+ " 	tcc.id_centro_custo, " 
					+ " 	ti.id_plano_conta, " 
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	null data_pagamento , " 
					+ " 	null data_baixa, " 
					+ " 	null id_transacao_baixa, " 
					+ " 	left(ti.descricao,999) item, " 
					+ " 	t.situacao, " 
					+ " 	tcc.valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	case when c.id_convenio is not null then ti.valor else null end valor_convenio, "
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	ti.id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	case when c.id_convenio is null then 1 else 0 end is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	0 is_encargo_desconto, " 
					+ " 	0 is_encargo, " 
					+ " 	0 is_desconto, " 
					+ " 	case when pc.op <> t.operacao and c.id_convenio is null then 1 else 0 end is_item_dedutor, " 
					+ " 	case when c.id_convenio is not null then 1 else 0 end is_convenio, " 
					+ " 	0 is_baixa, " 
					+ " 	case when pc.op <> t.operacao and c.id_convenio is null then ti.id_transacao_item else null end id_item_dedutor,  " 
					+ " 	case when c.id_convenio is not null then fc.id_item_aplica_convenio else null end id_item_convenio, "
					+ " 	null id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ " 	month(t.data_competencia) mes_competencia, "
					+ " 	year(t.data_vencimento) ano_vencimento, "
					+ " 	month(t.data_vencimento) mes_vencimento, "
					+ " 	null ano_pagamento, " 
					+ " 	null mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_item ti "
					+ " 	inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ " 	inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ " 	inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ " 	inner join fin_calcula_transacao fc on fc.id_transacao = t.id_transacao "
					+ " 	left  join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 "
					+ " where "
					+ " 	ti.valor <> 0 "
					+ " 	and " + where;
			
			// Each insert seeds @id with the largest id already in tb_movimentacao_centro_custo
			// and adds 1 per row. Ids therefore continue from the rows written by earlier steps,
			// and the seed has to be repeated in every insert. The select list matches queryFields
			// by position, not by alias, so a new column has to go in the same place in every
			// query. This step writes one row per item and cost center, valued with the cost
			// center's value, and skips items with value 0. A convenio whose
			// deduzir_valor_original is set does not match the left join, so its item is written
			// as bruto rather than as convenio. A dedutor item also gets is_bruto 1, which is why
			// later steps also filter on is_item_dedutor = 0. These rows must exist before the
			// payment and baixa steps, which read them back.
			trxx.execute(queryFields + queryMovimentacaoTI);
			
			
			/**
			 * Gerando a movimentacao com base nos pagamentos
			 * inserindo a movimentacao de pagamento baseado nos recebimentos de cada item
			 * 
			 * Somente movimentacoes vindas dos itens brutos
			 */
			String queryMovimentacaoPagamentos = " select "
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, "
					+ " 	mcc.id_transacao_item, "
					+ " 	mcc.id_centro_custo, "
					+ " 	mcc.id_plano_conta, "
					+ " 	t.id_pagador id_perfil , "
					+ " 	tr.id_agencia_conta , "
					+ " 	tr.id_tipo_recebimento , "
					+ " 	t.data_vencimento , "
					+ " 	t.data_competencia, "
					+ " 	date(tr.data_recebimento) data_recebimento, "
					+ " 	date(tr.data_liquidacao) data_liquidacao, "
					+ " 	date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento , "
					+ " 	null data_baixa, "
					+ " 	null id_transacao_baixa, "
					+ " 	mcc.item, "
					+ " 	'PAGO' situacao, "
					+ " 	round(tr.valor_recebido * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor , "
					+ " 	t.id_usuario_criacao, "
					+ " 	t.id_usuario_alteracao, "
					+ " 	t.data_criacao, "
					+ " 	t.data_alteracao , "
					+ " 	0 valor_convenio, "
					+ " 	round(tr.valor_encargos * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor_encargos, " 
					+ " 	round(tr.valor_descontos * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	tr.id_transacao_recebimento, "
					+ " 	0 is_bruto, "
					+ " 	1 is_pagto, "
					+ " 	0 is_encargo_desconto, "
					+ "     0 is_encargo, "
					+ "     0 is_desconto, "
					+ " 	0 is_item_dedutor, "
					+ " 	0 is_convenio, "
					+ " 	0 is_baixa, "
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, "
					+ " 	mcc.id_movimentacao_centro_custo id_movimentacao_item, "
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ " 	year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano_pagamento, " 
					+ " 	month(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_recebimento tr " 
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " 	inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = tr.id_transacao " 
					+ " where " 
					+ " 	tr.status = 'ATIVO' "
					+ " 	and mcc.is_bruto = 1 " 
					+ " 	and mcc.is_item_dedutor = 0 "
					+ " 	and ct.valor_itens_originais > 0 "
					+ " 	and mcc.valor > 0 "
					+ " 	and " + where;
			
			// Splits each active receipt over the bruto, non-dedutor rows of its transaction in
			// proportion to their share of valor_itens_originais. The ratio is rounded to 6 places
			// and the amount to 2. Example: rows of 100.00 and 200.00 with originais of 300.00 and
			// a receipt of 150.00 give 50.00 and 100.00. The conditions valor_itens_originais > 0
			// and valor > 0 keep the division from running on zero. data_pagamento, ano_pagamento
			// and mes_pagamento use the liquidation date when present, otherwise the receipt date.
			trxx.execute(queryFields + queryMovimentacaoPagamentos);
			
			
			
			/**
			 * Aplicar valores de ajustes de pagamento para o centro de custo
			 */
			
			String queryAjustePagos = "insert into fin_calcula_ajuste_pagto("
					+ " 	id_transacao, "
					+ " 	id_transacao_recebimento, " 
					+ " 	id_transacao_item, "
					+ " 	id_transacao_item_encargo, "
					+ " 	id_transacao_item_desconto, "
					+ " 	id_movimentacao_centro_custo, "
					+ " 	saldo_pago, "
					+ " 	saldo_pago_encargos, " 
					+ " 	saldo_pago_descontos, "
					+ " 	saldo_encargos, " 
					+ " 	saldo_descontos) " 
					+ " select "
					+ " 	mcc.id_transacao, "
					+ " 	mcc.id_transacao_recebimento,"
					+ " 	mcc.id_transacao_item, "
					+ " 	null id_transacao_item_encargo, "
					+ " 	null id_transacao_item_desconto, "
					+ " 	mcc.id_movimentacao_centro_custo,  "
					+ " 	round(tr.valor_recebido - round(sum(mcc.valor), 2), 2) saldo_pago, "
					+ " 	0 saldo_pago_encargos, "
					+ " 	0 saldo_pago_descontos, "
					+ " 	round(tr.valor_encargos - round(sum(mcc.valor_encargos), 2), 2) saldo_encargos,  "
					+ " 	round(tr.valor_descontos - round(sum(mcc.valor_descontos), 2), 2) saldo_descontos "
					+ " from  "
					+ " 	tb_movimentacao_centro_custo mcc "
					+ " 	inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mcc.id_transacao_recebimento "
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " where  "
					+ " 	" + where + " "
					+ "	group by  "
					+ " 	tr.id_transacao_recebimento";
			
			// Groups the payment rows by receipt and stores, for each receipt, what rounding left
			// over: the receipt value minus the sum of its rows. Example: three rows of 100.00
			// with valor_itens_originais 300.00 and a receipt of 100.00 each get the ratio
			// 0.333333, so 33.33 three times, and saldo_pago is 0.01.
			// mcc.id_movimentacao_centro_custo is not grouped, so MySQL keeps one row of the group
			// for it, and the residual later lands on that row. This must run before the encargo
			// and desconto rows are inserted, because they carry the same id_transacao_recebimento
			// and would be summed in.
			trxx.execute(queryAjustePagos);

			/**
			 * Atualizando os valores atrelados ajustes de pagto
			 */
			queryAjustePagos = "	update "
					+ " 	fin_calcula_ajuste_pagto t "
					+ " 	inner join tb_movimentacao_centro_custo mov on mov.id_movimentacao_centro_custo = t.id_movimentacao_centro_custo "
					+ " set "
					+ " 	mov.valor = round(mov.valor + t.saldo_pago, 2),    "
					+ "	mov.valor_encargos = round(mov.valor_encargos + t.saldo_encargos, 2),    "
					+ "	mov.valor_descontos = round(mov.valor_descontos + t.saldo_descontos, 2) "
					+ " where    "
					+ " ( "
					+ "			t.saldo_pago <> 0          "
					+ " 	or t.saldo_encargos  <> 0          "
					+ " 	or t.saldo_descontos <> 0 "
					+ " 	) "
					+ " 	and " + where; 
			
			// Adds the stored residuals to the kept row, so the rows of each receipt sum exactly
			// to that receipt's valor_recebido, valor_encargos and valor_descontos. The encargo
			// and desconto steps below copy these adjusted amounts.
			trxx.execute(queryAjustePagos);
			
			
			
			/**
			 * ENCARGOS pagos
			 * inserindo a movimentacao de pagamento baseado nos recebimentos
			 */
			String queryMovimentacaoEncargos = " select "
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, "
					+ " 	mcc.id_transacao_item, "
					+ " 	mcc.id_centro_custo, "
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "
					+ " 		else conf.id_plano_conta_processa_dados_encargos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , "
					+ " 	tr.id_agencia_conta , "
					+ " 	tr.id_tipo_recebimento , "
					+ " 	t.data_vencimento , "
					+ " 	t.data_competencia, "
					+ " 	date(tr.data_recebimento) data_recebimento, "
					+ " 	date(tr.data_liquidacao) data_liquidacao, "
					+ " 	date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento , "
					+ " 	null data_baixa, "
					+ " 	null id_transacao_baixa, "
					+ " 	mcc.item, "
					+ " 	'PAGO' situacao, "
					+ " 	mcc.valor_encargos valor , "
					+ " 	t.id_usuario_criacao, "
					+ " 	t.id_usuario_alteracao, "
					+ " 	t.data_criacao, "
					+ " 	t.data_alteracao , "
					+ " 	0 valor_convenio, "
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	tr.id_transacao_recebimento, "
					+ " 	0 is_bruto, "
					+ " 	0 is_pagto, "
					+ " 	1 is_encargo_desconto, "
					+ "     1 is_encargo, "
					+ "     0 is_desconto, "
					+ " 	0 is_item_dedutor, "
					+ " 	0 is_convenio, "
					+ " 	0 is_baixa, "
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, "
					+ " 	mcc.id_movimentacao_item, "
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ " 	year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano_pagamento, " 
					+ " 	month(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_recebimento tr "
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = tr.id_transacao "
					+ " 										and mcc.id_transacao_recebimento = tr.id_transacao_recebimento "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_encargos > 0 "
					+ " 	and " + where;
					
			// Writes one encargo row per payment row that has encargos, valued at its adjusted
			// valor_encargos. The account comes from the tb_config_financeiro row of the
			// transaction's org: the '+' operation takes the first account and any other operation
			// the despesas one. An org without a config row gets no encargo rows. The filter
			// is_encargo_desconto = 0 keeps the rows added here from being read as sources.
			trxx.execute(queryFields + queryMovimentacaoEncargos);
			
			
			/**
			 * DESCONTOS pagos
			 * inserindo a movimentacao de pagamento baseado nos recebimentos
			 */
			String queryMovimentacaoDescontos = " select "
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, "
					+ " 	mcc.id_transacao_item, "
					+ " 	mcc.id_centro_custo, "
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "
					+ " 		else conf.id_plano_conta_processa_dados_descontos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , "
					+ " 	tr.id_agencia_conta , "
					+ " 	tr.id_tipo_recebimento , "
					+ " 	t.data_vencimento , "
					+ " 	t.data_competencia, "
					+ " 	date(tr.data_recebimento) data_recebimento, "
					+ " 	date(tr.data_liquidacao) data_liquidacao, "
					+ " 	date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento , "
					+ " 	null data_baixa, "
					+ " 	null id_transacao_baixa, "
					+ " 	mcc.item, "
					+ " 	'PAGO' situacao, "
					+ " 	mcc.valor_descontos valor , "
					+ " 	t.id_usuario_criacao, "
					+ " 	t.id_usuario_alteracao, "
					+ " 	t.data_criacao, "
					+ " 	t.data_alteracao , "
					+ " 	0 valor_convenio, "
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	tr.id_transacao_recebimento, "
					+ " 	0 is_bruto, "
					+ " 	0 is_pagto, "
					+ " 	1 is_encargo_desconto, "
					+ "     0 is_encargo, "
					+ "     1 is_desconto, "
					+ " 	0 is_item_dedutor, "
					+ " 	0 is_convenio, "
					+ " 	0 is_baixa, "
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, "
					+ " 	mcc.id_movimentacao_item, "
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ " 	year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano_pagamento, " 
					+ " 	month(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_recebimento tr "
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = tr.id_transacao "
					+ " 										and mcc.id_transacao_recebimento = tr.id_transacao_recebimento "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_descontos > 0 "
					+ " 	and  " + where;
					
			// Same as the encargo step, for descontos and the desconto accounts.
			trxx.execute(queryFields + queryMovimentacaoDescontos);
			
			
			/**
			 * Movimentacao de baixas
			 * inserindo a movimentacao de baixas
			 */
			String queryMovimentacaoBaixas = " select " 
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	mcc.id_transacao_item, " 
					+ " 	mcc.id_centro_custo, " 
					+ " 	mcc.id_plano_conta, " 
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	bx.data_baixa data_pagamento , " 
					+ " 	bx.data_baixa, " 
					+ " 	bx.id_transacao_baixa, " 
					+ " 	mcc.item, " 
					+ " 	t.situacao, " 
					+ " 	round(bx.valor_baixa * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	0 valor_convenio, " 
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	0 is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	0 is_encargo_desconto, " 
					+ "		0 is_encargo, "
					+ " 	0 is_desconto, "
					+ " 	0 is_item_dedutor, " 
					+ " 	0 is_convenio, " 
					+ " 	1 is_baixa, " 
					+ " 	null id_item_dedutor,  " 
					+ " 	null id_item_convenio, " 
					+ " 	mcc.id_movimentacao_centro_custo id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ "		year(bx.data_baixa) ano_pagamento, "
					+ "		month(bx.data_baixa) mes_pagamento "
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_baixa bx " 
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " 	inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = t.id_transacao " 
					+ " where "
					+ " 	bx.status = 'ATIVO' " 
					+ " 	and mcc.is_bruto = 1 " 
					+ " 	and mcc.is_item_dedutor = 0 " 
					+ " 	and mcc.valor > 0 " 
					+ " 	and ct.valor_itens_originais > 0 " 
					+ " 	and  " + where;
					
			// Splits each active baixa over the bruto, non-dedutor rows with the same proportion
			// used for receipts. situacao is taken from the transaction, not set to PAGO.
			trxx.execute(queryFields + queryMovimentacaoBaixas);
			
			/**
			 * Aplicar valores de ajuste de baixas nos centros de custo
			 */
			String queryAjusteBaixas = "insert into fin_calcula_ajuste_baixa("
					+ " 	id_transacao, "
					+ " 	id_transacao_baixa, " 
					+ " 	id_transacao_item, "
					+ " 	id_movimentacao_centro_custo, "
					+ " 	saldo_baixa,"
					+ " 	saldo_encargos,"
					+ " 	saldo_descontos) "
					+ "select "
					+ " 	mcc.id_transacao, "
					+ " 	mcc.id_transacao_baixa,"
					+ " 	min(mcc.id_transacao_item) id_transacao_item, "
					+ " 	mcc.id_movimentacao_centro_custo,  "
					+ " 	round(bx.valor_baixa - round(sum(mcc.valor), 2) ,2) saldo_baixa, "
					+ " 	round(bx.valor_encargos - round(sum(mcc.valor_encargos), 2), 2) saldo_encargos,  "
					+ " 	round(bx.valor_descontos - round(sum(mcc.valor_descontos), 2), 2) saldo_descontos "
					+ " from  "
					+ " 	tb_movimentacao_centro_custo mcc "
					+ " 	inner join tb_transacao_baixa bx on bx.id_transacao_baixa = mcc.id_transacao_baixa "
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " where  "
					+ " 	" + where + " "
					+ "	group by  "
					+ " 	bx.id_transacao_baixa ";
					
			// Same residual step for baixas. Baixa rows are inserted with valor_encargos and
			// valor_descontos set to 0, so saldo_encargos and saldo_descontos here hold the full
			// amounts of the baixa. All of it goes onto the one row kept for the group: a baixa
			// with encargos of 5.00 spread over three rows yields a single encargo row of 5.00.
			// This must run before the baixa encargo and desconto inserts, which read these
			// columns.
			trxx.execute(queryAjusteBaixas);

			/**
			 * Atualizando os valores atrelados ajustes de baixa
			 */			
			queryAjusteBaixas = "	update "
					+ " 	fin_calcula_ajuste_baixa t "
					+ " 	inner join tb_movimentacao_centro_custo mov on mov.id_movimentacao_centro_custo = t.id_movimentacao_centro_custo "
					+ " set "
					+ " 	mov.valor = round(mov.valor + t.saldo_baixa, 2),    "
					+ "	mov.valor_encargos = round(mov.valor_encargos + t.saldo_encargos, 2),    "
					+ "	mov.valor_descontos = round(mov.valor_descontos + t.saldo_descontos, 2) "
					+ " where    "
					+ " ( "
					+ "			t.saldo_baixa <> 0          "
					+ " 	or t.saldo_encargos  <> 0          "
					+ " 	or t.saldo_descontos <> 0 "
					+ " 	) "
					+ " 	and " + where; 
			
			trxx.execute(queryAjusteBaixas);
			
			/**
			 * ENCARGOS baixas
			 * inserindo a movimentacao de baixas vinculado ao plano de encargos configurado
			 */
			String queryBaixaEncargos = " select " 
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	mcc.id_transacao_item, " 
					+ " 	mcc.id_centro_custo, " 
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "
					+ " 		else conf.id_plano_conta_processa_dados_encargos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	bx.data_baixa data_pagamento , " 
					+ " 	bx.data_baixa, " 
					+ " 	bx.id_transacao_baixa, " 
					+ " 	mcc.item, " 
					+ " 	t.situacao, " 
					+ " 	mcc.valor_encargos valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	0 valor_convenio, " 
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	0 is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	1 is_encargo_desconto, " 
					+ "		1 is_encargo, " 
					+ " 	0 is_desconto, " 
					+ " 	0 is_item_dedutor, " 
					+ " 	0 is_convenio, " 
					+ " 	1 is_baixa, " 
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, " 
					+ " 	mcc.id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ "		year(bx.data_baixa) ano_pagamento, "
					+ "		month(bx.data_baixa) mes_pagamento "
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_baixa bx " 
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = t.id_transacao " 
					+ " 										and mcc.id_transacao_baixa = bx.id_transacao_baixa "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_encargos > 0 "
					+ " 	and  " + where;
					
			// Encargo rows for baixas, joined to the baixa rows by id_transacao_baixa; the values
			// come from the adjustment above.
			trxx.execute(queryFields + queryBaixaEncargos);
			
			
			/**
			 * DESCONTOS baixas
			 * inserindo a movimentacao de baixas vinculado ao plano de descontos configurado
			 */
			String queryBaixaDescontos = " select " 
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	mcc.id_transacao_item, " 
					+ " 	mcc.id_centro_custo, " 
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "
					+ " 		else conf.id_plano_conta_processa_dados_descontos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	bx.data_baixa data_pagamento , " 
					+ " 	bx.data_baixa, " 
					+ " 	bx.id_transacao_baixa, " 
					+ " 	mcc.item, " 
					+ " 	t.situacao, " 
					+ " 	mcc.valor_descontos valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	0 valor_convenio, " 
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	0 is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	1 is_encargo_desconto, " 
					+ "		0 is_encargo, " 
					+ " 	1 is_desconto, " 
					+ " 	0 is_item_dedutor, " 
					+ " 	0 is_convenio, " 
					+ " 	1 is_baixa, " 
					+ " 	null id_item_dedutor,  " 
					+ " 	null id_item_convenio, " 
					+ " 	mcc.id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ "		year(bx.data_baixa) ano_pagamento, "
					+ "		month(bx.data_baixa) mes_pagamento "
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_baixa bx " 
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = bx.id_transacao " 
					+ " 										and mcc.id_transacao_baixa = bx.id_transacao_baixa "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_descontos > 0 "
					+ " 	and  " + where ;
					
			trxx.execute(queryFields + queryBaixaDescontos);
			
			if(closeConnection) {
				trxx.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The rollback runs on whichever transaction is in use, including one supplied by the
			// caller.
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}				
	}

	/**
	 * Rebuilds the id list from parsed longs, so only numbers reach the SQL. Parts are trimmed and
	 * blank ones skipped, so " 12, ,7" gives "12,7". A non-numeric part raises GenericException,
	 * and a string holding only commas gives an empty result.
	 */
	private String listaIdsTransacao(String idsTransacao) throws GenericException {
		StringBuilder ids = new StringBuilder();
		for(String id : idsTransacao.split(",")) {
			String valor = id.trim();
			if(valor.isEmpty()) { continue; }
			long numero;
			try {
				numero = Long.parseLong(valor);
			} catch (NumberFormatException e) {
				throw new GenericException(e);
			}
			if(ids.length() > 0) { ids.append(","); }
			ids.append(numero);
		}
		return ids.toString();
	}



	@Override
	public void processarDadosTransacaoAutomatico(Integer idTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		// A null id returns before the configuration is looked up.
		if(idTransacao == null) {
			return;
		}
		
		processarDadosTransacaoAutomatico(null, idTransacao, trxx, usuario);
	}
	/**
	 * Does something only when the cached ConfiguracaoGratuidades exists and its
	 * processarDadosTransacaoAutomatico flag equals 1; otherwise nothing is done.
	 */
	public void processarDadosTransacaoAutomatico(String idsTransacao, Integer idTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		ConfiguracaoGratuidades config = (ConfiguracaoGratuidades) findByCache(new ConfiguracaoGratuidades(), usuario);
		if(config != null && Validate.eq(config.getProcessarDadosTransacaoAutomatico(), 1)) {
			processarDadosCentrosCusto3(null, idsTransacao, idTransacao, null, trxx, usuario);
		}
	}
	
}
