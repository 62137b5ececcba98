/*
 * Builds and runs a monthly revenue analysis over consolidated financial periods.
 * getQueryAnaliseFinanceira assembles the SQL text, and findReceitas runs it through the
 * persistence query factory into AnaliseFinanceiraResumo rows. Those rows feed two callers:
 * processarDadosAnaliseFinanceiraGeral replaces one year's stored summary inside a transaction,
 * and findReceitasForAnaliseFinanceira regroups the gross value per month into a revenue series.
 * The query attaches three per-month aggregates to each consolidation period: amounts placed by
 * due date, paid amounts placed by payment date, and write-offs placed by payment date.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.AnaliseFinanceiraManager;
import financeiro.persistencia.tables.gestao.AnaliseFinanceiraReceita;
import financeiro.persistencia.tables.gestao.AnaliseFinanceiraResumo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class AnaliseFinanceiraManagerImpl extends ObjectManagerImpl implements AnaliseFinanceiraManager {

	private static final long serialVersionUID = 1L;

	public AnaliseFinanceiraManagerImpl() throws RemoteException {
	}

	/**
	 * Returns SQL text only and runs nothing; the year and optional month are concatenated
	 * straight into the text as numbers. The usuario argument is not read here.
	 */
	public String getQueryAnaliseFinanceira(Integer ano, Integer mes, Usuario usuario) throws GenericException, RemoteException{
		
		// The year is written into the outer filter and into each of the three subqueries' one-row
		// year table, so the query cannot be built without it.
		if(ano == null){
			throw new GenericException("Ano não informado");
		}
		
		// Only the x1 subquery places movements by this column; x2 and x3 use mov.data_pagamento
		// directly.
		String dataRef = "mov.data_vencimento";
		// Appended after the outer where; a null mes keeps every consolidated month of the year.
		String where = " and cf.ano = "+ano+" ";
		if(mes != null){
			where+=" and cf.mes = "+mes+" ";
		}
		
		//select base
		String query = "select \n";
			query+="	cf.ano, \n";
			query+="    cf.mes,\n";
			query+="    m.sigla desc_mes, \n";
			// Constant columns, so each row is tagged as the general grouping with a positive
			// operation.
			query+="    'GERAL' agrupador, \n";
			query+="    '+' operacao, \n";
			
			query+="    \n";
			query+="    x1.valor_bruto, \n";
			query+="    x1.valor_convenios, \n";
			query+="    x1.valor_liquido, \n";
			query+="    \n";
	
			query+="	x1.valor_conv_entidades_externas, \n";
			query+="    x1.valor_conv_ies_integral, \n";
			query+="    x1.valor_conv_ies_parcial, \n";
			query+="    x1.valor_conv_prouni_integral, \n";
			query+="    x1.valor_conv_prouni_parcial, \n";
			query+="    x1.valor_conv_outros, \n";
			
			query+="	\n";
			query+="    x1.valor_antecipado, \n";
			query+="    x1.valor_antecipado_encargos, \n";
			query+="    x1.valor_antecipado_descontos, \n";
			query+="    \n";
			
			query+="    x2.valor_pago, \n";
			query+="    x2.valor_encargos, \n";
			query+="    x2.valor_descontos, \n";
			query+="    \n";
			
			query+="    x2.valor_pago_mes, \n";
			query+="    x2.valor_pago_mes_encargos, \n";
			query+="    x2.valor_pago_mes_descontos, \n";
			query+="    \n";
			
			query+="    x2.valor_pago_a_vencer, \n";
			query+="    x2.valor_pago_a_vencer_encargos, \n";
			query+="    x2.valor_pago_a_vencer_descontos, \n";
			query+="    \n";
			
			query+="    x2.valor_pago_atraso, \n";
			query+="    x2.valor_pago_atraso_encargos, \n";
			query+="    x2.valor_pago_atraso_descontos, \n";
			query+="    \n";
			
			query+="    x3.valor_baixa_cancelamento, \n";
			query+="    x3.valor_baixa_acordo, \n";
			query+="    x3.valor_baixa_diversa, \n";
			query+="    \n";

	
			// Paid-in-period value: (paid in the same month + anticipated + paid late) minus their
			// encargos plus their descontos, with each group rounded to 2 places and then the
			// total rounded again. Example: 100 + 50 + 20 = 170, encargos 10, descontos 5 gives
			// 170 - 10 + 5 = 165.
			query+="    round(\n";
			query+="		round(coalesce(x2.valor_pago_mes, 0) + coalesce(x1.valor_antecipado, 0) + coalesce(x2.valor_pago_atraso, 0), 2) -\n";
			query+="		round(coalesce(x2.valor_pago_mes_encargos, 0) + coalesce(x1.valor_antecipado_encargos, 0) + coalesce(x2.valor_pago_atraso_encargos, 0), 2) +\n";
			query+="		round(coalesce(x2.valor_pago_mes_descontos, 0) + coalesce(x1.valor_antecipado_descontos, 0) + coalesce(x2.valor_pago_atraso_descontos, 0), 2), 2) valor_pago_competencia, \n";
			
			
			// Open balance for the month: net value minus the three write-off totals minus the
			// same paid amount as above, rounded only once at the end. Example: liquido 1000,
			// cancelamento 50, other write-offs 0, paid 165 gives 785.
			query+="    round(\n";
			query+="		coalesce(x1.valor_liquido, 0)- \n";
			query+="      coalesce(x3.valor_baixa_cancelamento, 0)- \n";
			query+="      coalesce(x3.valor_baixa_acordo, 0)- \n";
			query+="      coalesce(x3.valor_baixa_diversa, 0)- \n";
			
			query+="      ((coalesce(x2.valor_pago_mes, 0) + coalesce(x1.valor_antecipado, 0) + coalesce(x2.valor_pago_atraso, 0))- \n";
			query+="      (coalesce(x2.valor_pago_mes_encargos, 0) + coalesce(x1.valor_antecipado_encargos, 0) + coalesce(x2.valor_pago_atraso_encargos, 0))+ \n";
			query+="      (coalesce(x2.valor_pago_mes_descontos, 0) + coalesce(x1.valor_antecipado_descontos, 0) + coalesce(x2.valor_pago_atraso_descontos, 0))), 2) saldo_mes, \n";
			
			// The delinquency balances, id_org and id_centro_custo are fixed at zero in this
			// query; the subqueries' t.id_org is not carried into the outer select.
			query+="      0 saldo_inadimplencia_inicial, \n";
			query+="   0 saldo_inadimplencia_final, \n";
			query+="   	 \n";
			query+="	0 id_org, \n";
			query+="	0 id_centro_custo \n";
			
			query+=" from \n";
			query+="	tb_consolidacao_financeira cf \n";
		// The inner join supplies the month abbreviation and drops any consolidation row whose mes
		// has no v_mes entry.
		query+="   inner join v_mes m on m.nr = cf.mes \n";
		// Left joins keep periods with no movements; their x1/x2/x3 columns come back null, and
		// the derived columns above coalesce them to zero.
		query+="	left join ( \n";
		query+="		select \n";
		query+="		tano.ano, \n";
		     
		query+="        tmes.nr mes, \n";
		query+="        	\n";                      
		// Sign rule used in every sum: a movement counts as +valor when the transaction's operacao
		// matches the account's op and as -valor otherwise. A flag equal to 0 excludes the
		// movement from that column. Example: valor 30 with a mismatched op contributes -30.
		query+="        round(coalesce(sum(case when mov.is_bruto = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_bruto, \n";
		query+="        round(coalesce(sum(case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_convenios,\n";
		query+="		round(coalesce(sum(case when mov.is_liquido = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_liquido,\n";
		query+=" 		\n";
		query+="		round(coalesce(sum(\n";
		query+="			case when c.tipo_financiamento = 'NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS' then\n";
		query+="			case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end\n";
		query+="			else 0 end), 0), 2) valor_conv_entidades_externas,        \n";
		
		query+="		round(coalesce(sum(\n";
		// IES agreements are split on the payer's percentage: 100 or more counts as integral, and
		// below 100 counts as parcial, including a missing payer, which is coalesced to 0.
		query+="			case when c.tipo_financiamento = 'NAO_REEMBOLSAVEL_IES' and coalesce(cp.valor, 0) >= 100 then\n";
		query+="			case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end\n";
		query+="			else 0 end), 0), 2) valor_conv_ies_integral,        \n";
		
		query+="		round(coalesce(sum(\n";
		query+="			case when c.tipo_financiamento = 'NAO_REEMBOLSAVEL_IES' and coalesce(cp.valor, 0) < 100 then\n";
		query+="			case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end\n";
		query+="			else 0 end), 0), 2) valor_conv_ies_parcial,        \n";
		
		query+="		round(coalesce(sum(\n";
		query+="			case when c.tipo_financiamento = 'NAO_REEMBOLSAVEL_PROUNI_INTEGRAL' then\n";
		query+="			case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end\n";
		query+="			else 0 end), 0), 2) valor_conv_prouni_integral,        \n";
		
		query+="		round(coalesce(sum(\n";
		query+="			case when c.tipo_financiamento = 'NAO_REEMBOLSAVEL_PROUNI_PARCIAL' then\n";
		query+="			case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end\n";
		query+="			else 0 end), 0), 2) valor_conv_prouni_parcial,        \n";
		
		// Catches the remaining financing types. A movement without an agreement has a null
		// tipo_financiamento, so under SQL null logic the not in test is not true and the movement
		// lands in none of the agreement columns.
		query+="		round(coalesce(sum(\n";
		query+="			case when \n";
		query+="			c.tipo_financiamento not in (\n";
		query+="				 'NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS', \n";
		query+="				 'NAO_REEMBOLSAVEL_IES', \n";
		query+="				 'NAO_REEMBOLSAVEL_PROUNI_INTEGRAL', \n";
		query+="				 'NAO_REEMBOLSAVEL_PROUNI_PARCIAL') then\n";
		query+="			case when mov.is_convenio = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end\n";
		query+="			else 0 end), 0), 2) valor_conv_outros,\n";
		
		query+="	             \n";
		query+="       round(coalesce(sum(case when mov.is_antecipado = 0 then 0 when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_antecipado,\n";        
		// Anticipated encargos and descontos need both their own flag and is_antecipado to be
		// nonzero.
		query+="       round(coalesce(sum(case \n";
		query+="			when mov.is_encargo = 0 then 0\n";
		query+="			when mov.is_antecipado = 0 then 0\n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_antecipado_encargos,\n";
        
		query+="		round(coalesce(sum(case \n";
		query+="			when mov.is_desconto = 0 then 0 \n";
		query+="        	when mov.is_antecipado = 0 then 0\n";
		query+="			when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_antecipado_descontos, \n";
		query+="    	\n";
		query+="     t.id_org \n";
		query+="	from\n";
		// The one-row year table is cross joined with every v_mes month. Filtering year() and
		// month() of the reference date against them tags each movement with its month, and
		// grouping by tano.ano, tmes.nr then yields at most one row per month.
		query+="		(select "+ano+" ano) tano,\n";
		query+="    	v_mes tmes,\n";
		query+="		tb_movimentacao_item mov\n";
		query+="    	inner join tb_transacao t on t.id_transacao = mov.id_transacao \n";
		query+="		inner join tb_transacao_item ti on ti.id_transacao_item = mov.id_transacao_item  \n";
		query+="    	inner join tb_plano_conta pc on pc.id_plano_conta =  mov.id_plano_conta\n";
		query+="    	left join tb_convenio c on c.id_convenio =  mov.id_convenio\n";
		query+="		left join tb_convenio_pagador cp on cp.id_convenio_pagador = ti.id_convenio_pagador \n";
		query+="	where\n";
		query+="		year("+dataRef+") = tano.ano\n";
		query+="    	and month("+dataRef+") = tmes.nr\n";
		// Only positive, active transactions on accounts not hidden from the statement are
		// counted; the same filters are repeated in x2 and x3.
		query+="    	and t.operacao = '+'\n";
		query+="    	and coalesce(pc.ocultar_demonstrativo, 0) = 0\n";
		query+="    	and t.status = 'ATIVO'\n";
	
		query+="	group by \n";
		query+="		tano.ano, tmes.nr\n";
		query+="	) x1 on x1.ano = cf.ano and x1.mes = cf.mes \n";
								
		query+="	left join (\n";
		query+="	select \n";
		query+="		t.id_transacao,\n";
		query+="    	tano.ano, \n";
		query+="    	tmes.nr mes,\n";
		query+="    	\n";
		query+="    	\n"; 
		// Total paid in the payment month, with no flag filter, so encargos and descontos are
		// included in it.
		query+="    	round(coalesce(sum(case when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_pago,\n";
		query+="    	\n";
		
		query+="    	round(coalesce(sum(case \n";
		query+="			when mov.is_encargo = 0 then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_encargos,\n";    
		
		query+="       round(coalesce(sum(case \n";
		query+="			when mov.is_desconto = 0 then 0\n";
		query+="			when t.operacao = pc.op then mov.valor \n";
		// Discount sums are negated after summing, so discount movements netting to -5 report 5;
		// the paid-in-month, in-advance and late discount columns below do the same.
		query+="        	else mov.valor*(-1) end)*(-1), 0), 2) valor_descontos,\n";
		query+="    	\n";
		query+="    	\n";
		// Paid movements are split by comparing month ends: due and paid in the same month goes to
		// pago_mes, a later due month to a_vencer, and an earlier due month to atraso.
		query+="    	round(coalesce(sum(case \n";
		query+="			when not(last_day(mov.data_vencimento) = last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_pago_mes,\n";
		     
		query+="		round(coalesce(sum(case \n";
		query+="			when mov.is_encargo = 0 then 0 \n";
		query+="			when not(last_day(mov.data_vencimento) = last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_pago_mes_encargos,\n";
		     
		query+="		round(coalesce(sum(case \n";
		query+="			when mov.is_desconto = 0 then 0 \n";
		query+="			when not(last_day(mov.data_vencimento) = last_day(mov.data_pagamento)) then 0\n";
		query+="        	when t.operacao = pc.op then mov.valor\n";
		query+="        	else mov.valor*(-1) end)*(-1), 0), 2) valor_pago_mes_descontos,\n";
		query+="    	\n";
		query+="    	\n";
		query+="   	round(coalesce(sum(case \n";
		query+="			when not(last_day(mov.data_vencimento) > last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_pago_a_vencer,\n";
		     
		query+="   	round(coalesce(sum(case \n";
		query+="			when mov.is_encargo = 0 then 0\n";
		query+="			when not(last_day(mov.data_vencimento) > last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_pago_a_vencer_encargos,\n";
		     
		query+="		round(coalesce(sum(case \n";
		query+="			when mov.is_desconto = 0 then 0\n";
		query+="			when not(last_day(mov.data_vencimento) > last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end)*(-1), 0), 2) valor_pago_a_vencer_descontos,\n";
		    
		query+="    	\n";
		query+="    	\n";
		query+="		round(coalesce(sum(case \n";
		query+="			when not(last_day(mov.data_vencimento) < last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_pago_atraso,\n";
		     
		query+="		round(coalesce(sum(case \n";
		query+="			when mov.is_encargo = 0 then 0\n";
		query+="			when not(last_day(mov.data_vencimento) < last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end), 0), 2) valor_pago_atraso_encargos,\n";
		     
		query+="		round(coalesce(sum(case \n";
		query+="			when mov.is_desconto = 0 then 0\n";
		query+="			when not(last_day(mov.data_vencimento) < last_day(mov.data_pagamento)) then 0 \n";
		query+="        	when t.operacao = pc.op then mov.valor \n";
		query+="        	else mov.valor*(-1) end)*(-1), 0), 2) valor_pago_atraso_descontos,\n";           
		query+="		\n";
		query+=" 		t.id_org \n";
		query+="	from\n";
		query+="		(select "+ano+" ano) tano,\n";
		query+="    	v_mes tmes,\n";
		query+="		tb_movimentacao_item mov\n";
		query+="    	inner join tb_transacao t on t.id_transacao = mov.id_transacao\n";
		query+="    	inner join tb_plano_conta pc on pc.id_plano_conta =  mov.id_plano_conta\n";
		query+="    	left join tb_convenio c on c.id_convenio =  mov.id_convenio\n";
		query+="	where\n";
		query+="		year(mov.data_pagamento) = tano.ano\n";
		query+="    	and month(mov.data_pagamento) = tmes.nr\n";
		query+="    	and t.operacao = '+'\n";
		query+="    	and coalesce(pc.ocultar_demonstrativo, 0) = 0\n";
		query+="    	and t.status = 'ATIVO'\n";
		// x2 counts only movements in PAGO status, placed by the month of their payment date.
		query+="    	and mov.situacao = 'PAGO'\n";
		query+="	group by \n";
		query+="		tano.ano, tmes.nr\n";
		query+="	) x2 on x2.ano = cf.ano and x2.mes = cf.mes\n";
		query+="		\n";					
		query+="		\n";		
		query+="				left join (\n";
		query+="	select \n";
		query+="		t.id_transacao, \n";
		query+="  	tano.ano, \n";
		query+="    	tmes.nr mes,\n";
		query+="    	\n";                   
		query+="    	\n";                     
		// Write-offs are split by situacao code; any other code maps to null, which sum ignores,
		// and coalesce turns an empty sum into 0.
		query+="    	round(coalesce(sum(case when mov.situacao <> 'CAN' then null when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_baixa_cancelamento,\n";
		query+="    	round(coalesce(sum(case when mov.situacao <> 'ACD' then null when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_baixa_acordo,\n";
		query+="    	round(coalesce(sum(case when mov.situacao <> 'BXD' then null when t.operacao = pc.op then mov.valor else mov.valor*(-1) end), 0), 2) valor_baixa_diversa,\n"; 
		query+="		 	\n";
		query+=" 		t.id_org \n";
		query+="	from\n";
		query+="		(select "+ano+" ano) tano,\n";
		
		query+="    	v_mes tmes,\n";
		query+="		tb_movimentacao_item mov\n";
		query+="    	inner join tb_transacao t on t.id_transacao = mov.id_transacao\n";
		query+="    	inner join tb_plano_conta pc on pc.id_plano_conta =  mov.id_plano_conta\n";
		query+="	where\n";
		query+="		year(mov.data_pagamento) = tano.ano\n";
		query+="    	and month(mov.data_pagamento) = tmes.nr\n";
		query+="    	and t.operacao = '+'\n";
		query+="    	and coalesce(pc.ocultar_demonstrativo, 0) = 0\n";
		query+="    	and t.status = 'ATIVO'\n";
		// Only movements tied to a write-off transaction are aggregated in x3.
		query+="    	and mov.id_transacao_baixa is not null\n";
		query+="	group by \n";
		query+="		tano.ano, tmes.nr\n";
		query+="	) x3 on x3.ano = cf.ano and x3.mes =  cf.mes\n";
			
		query+=" where\n";
		// Repeats the month join condition, then appends the year and optional month filter built
		// above.
		query+="	m.nr = cf.mes "+where;

		return query;
	}
	
	/**
	 * Recomputes the stored analysis for every month of a year: it deletes the year's rows, reruns
	 * the query with no month filter and bulk inserts the result with 500 passed as the batch
	 * argument.
	 */
	public void processarDadosAnaliseFinanceiraGeral(Integer ano, Usuario usuario) throws GenericException, RemoteException{
		
		// Records that this method opened the transaction, so this method is the one that commits
		// it and closes the connection.
		boolean closeConnection = false;
		Transaction trxx = null;
		
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try{
			// The delete and the insert run on the same transaction, which is committed only after
			// the insert, so a rerun for the same year replaces the rows instead of adding to
			// them.
			trxx.startTransaction();
			
			//exclui registros anteriores
			trxx.execute(" delete from tb_analise_financeira_resumo where ano = "+ano);
			
			//pegar os dados
			ArrayList<AnaliseFinanceiraResumo> dados = findReceitas(ano, null, usuario);
			
			//inserir os dados
			bulkInsert(dados, trxx, 500, usuario, false);
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		}catch(Exception e){
			// On any failure the stack trace is printed, the connection is closed and the error is
			// rethrown wrapped in GenericException; finally then closes the connection again when
			// this method opened it.
			e.printStackTrace();
			try{trxx.closeConnection();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
		}finally{
			try{if(closeConnection){
				trxx.closeConnection();
			}}catch(SQLException e){e.printStackTrace();throw new GenericException(e);}
		}
	}
	
	/**
	 * A null mes returns one row per consolidated month of the year; each column maps onto an
	 * AnaliseFinanceiraResumo field.
	 */
	public ArrayList<AnaliseFinanceiraResumo> findReceitas(Integer ano, Integer mes, Usuario usuario) throws GenericException, RemoteException{
		
		String query = getQueryAnaliseFinanceira(ano, mes, usuario);
		return QueryFactory.getInstance().newInstance(AnaliseFinanceiraResumo.class).select(query);
	}

	@Override
	public ArrayList<AnaliseFinanceiraReceita> findReceitasForAnaliseFinanceira(Integer ano, Integer mes, Usuario usuario)
			throws GenericException, RemoteException {
		// Only the gross revenue series is built. Each month's valor_bruto is added under its
		// month number, and the returned list holds that single series.
		ArrayList<AnaliseFinanceiraResumo> dados = findReceitas(ano, mes, usuario);
		
		AnaliseFinanceiraReceita receitaBruta = new AnaliseFinanceiraReceita("Receita bruta", 1);
		for(AnaliseFinanceiraResumo res: dados){
			receitaBruta.addValue(res.getValorBruto(), res.getMes());
		}
		
		ArrayList<AnaliseFinanceiraReceita> receitas = new ArrayList<AnaliseFinanceiraReceita>();
			receitas.add(receitaBruta);

		return receitas;
	}
}
