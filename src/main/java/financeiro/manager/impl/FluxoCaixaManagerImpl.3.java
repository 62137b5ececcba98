package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.FluxoCaixaMes;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.SaldoConta;
import financeiro.persistencia.tables.dre.DreGerencialCC;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements FluxoCaixaManager {

	@Override
	public FluxoCaixaProjetado findSaldoForFluxoCaixa(Date data, Integer idCliente) throws RemoteException, GenericException {
		ArrayList<SaldoConta> saldos = findSaldoConta(idCliente, data);
		FluxoCaixaProjetado saldo = new FluxoCaixaProjetado();
		saldo.setSaldo(0d);
		saldo.setData(data);
		for(SaldoConta saldoConta : saldos){
			saldo.setSaldo(FinanceiroUtil.soma(saldo.getSaldo(), saldoConta.getSaldo(), 2));
			saldo.getSaldoContas().add(saldoConta);
		}
		return saldo;
	}

	@Override
	public ArrayList<FluxoCaixaProjetado> findFluxoProjetadoAno(Integer ano, Integer idOrg, Integer idCliente, String where) throws RemoteException, GenericException {
		if(idOrg!=null)
			where += " and o.id_org = "+ idOrg+ " ";
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		cg = (ConfiguracaoGratuidades)super.findByPrimaryKey(new ConfiguracaoGratuidades(), null);
		if(cg != null){
			if(cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)){
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			}
		}
		Date ultimoDiaAno = DateUtil.getSqlDate(31, 12, ano);
		Date ultimoDiaAnoAnterior = DateUtil.getSqlDate(31, 12, ano-1);
		FluxoCaixaProjetado saldo = findSaldoForFluxoCaixa(ultimoDiaAnoAnterior, idCliente);
		String query = " select "  
						+" tx.data_mov data, "
						+"@saldo_dia := round(@saldo_dia + tx.saldo, 2) saldo, "
						+"tx.fluxo "
						+"from "
						+ "(select @saldo_dia := 0) nr, "
						+ "(" +
						"	(select " +
						"		date('"+DateUtil.getDateForQuery(ultimoDiaAnoAnterior)+"') data_mov, " +
						"		"+saldo.getSaldo()+" saldo, " +
						"		1 mes, " +
						"		'000000' semana, " +
						"		'REALIZADO' fluxo	 " +
						"	from " +
						"		dual " +
						"	) union all " +
						"	(select " +
						"		max(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_mov, " +
						"		round(sum(case when t.operacao = '+' then tr.valor_recebido else ((-1)*tr.valor_recebido) end), 2) valor, " +
						"		m.nr mes, " +
						"		yearweek(coalesce(tr.data_liquidacao, tr.data_recebimento)) semana, " +
						"		'REALIZADO' fluxo " +
						"	from" +
						"		tb_transacao_recebimento tr " +
						"		inner join tb_transacao t on t.id_transacao = tr.id_transacao " +
						"		inner join tb_org o on o.id_org = t.id_org " +
						"		inner join tb_mes m on m.nr = month(coalesce(tr.data_liquidacao, tr.data_recebimento)) " +
						"	where" +
						"		tr.status = 'ATIVO' " +
						"		and t.status = 'ATIVO'" +whereSit+
						"		and o.id_cliente = "+idCliente+ " "+ where +
						"		and date(coalesce(tr.data_liquidacao, tr.data_recebimento)) > '"+DateUtil.getDateForQuery(ultimoDiaAnoAnterior)+"' " +
						"		and date(coalesce(tr.data_liquidacao, tr.data_recebimento)) <= '"+DateUtil.getDateForQuery(ultimoDiaAno)+"' " +
						"	group by " +
						"		m.nr, semana " +
						"	order by " +
						"		data_mov " +
						"	) " +
						" union all " +
						"	(select " +
						"		max(t.data_vencimento) data_mov, " +
						"		round(sum(case when t.operacao = '+' then t.valor else ((-1)*t.valor) end), 2) valor, " +
						"		m.nr mes, " +
						"		yearweek(t.data_vencimento) semana, " +
						"		'PREVISTO' fluxo  " +
						"	from " +
						"		tb_transacao t  " +
						"		inner join tb_org o on o.id_org = t.id_org " +
						"		inner join tb_mes m on m.nr = month(t.data_vencimento) " +
						"	where " +
						"		t.id_org = o.id_org " +
						"		and t.status = 'ATIVO' " +
						"		and t.situacao = 'ABERTO' " +
						"		and o.id_cliente = "+idCliente+ " " + where + " " +
						"		and t.data_vencimento > '"+DateUtil.getDateForQuery(ultimoDiaAnoAnterior)+"' " +
						"		and t.data_vencimento <= '"+DateUtil.getDateForQuery(ultimoDiaAno)+"' " +
						"		and t.data_vencimento >= current_date " +
						"	group by " +
						"		m.nr, semana " +
						"	order by " +
						"		data_mov) " +
						") tx order by data_mov ";

		ArrayList<FluxoCaixaProjetado> dados = QueryFactory.getInstance().newInstance(FluxoCaixaProjetado.class).select(query);
		return dados;
	}
	
	@Override
	public ArrayList<DreGerencialCC> findFluxoGerencial(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, Integer idCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao,  String where, Usuario usuario) throws GenericException, RemoteException {
		
		if(ano==null)
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		
		where += " and mov2.ano_pagamento = "+ano+" ";
		if(idCliente!=null)
			where += " and mov2.id_cliente= "+idCliente+" ";
		
		if(trimestre != null && trimestre >= 1 && trimestre <= 4){
			if(trimestre.equals(1)){
				where += " and m.nr >= 1 and m.nr <= 3 ";
			}else if(trimestre.equals(2)){
				where += " and m.nr >= 4 and m.nr <= 6 ";
			}else if(trimestre.equals(3)){
				where += " and m.nr >= 7 and m.nr <= 9 ";
			}else if(trimestre.equals(4)){
				where += " and m.nr >= 10 and m.nr <= 12 ";
			}
					
		}
		if(idCentroCusto!=null)
			where += " and mov2.id_centro_custo = "+idCentroCusto+" ";
		if(tipoMovimento!=null && !tipoMovimento.trim().isEmpty())
			where +=" and mov2.operacao = '"+tipoMovimento.replace("\\", "\\\\").replace("'", "''")+"' ";
		
		if(idOrg!=null)
			where+=" and mov2.id_org = "+idOrg+" ";
		
		String QUERY_DRE_ITENS = 
				"	select " +
				"		dre.op operacao, " +
				"		dre.id_cliente AS _idCliente, " +
				"		dre.mes_pagamento mes, " +
				"		dre.desc_mes descMes, " +
				"		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, " +
				"		count_char(pc.codigo, '.') nivel, " +
				"		pc.descricao as planoContaDescricao, " +
				"		pc.tipo_conta, " +
				"		round(sum(case when dre.op <> pc.op then round(dre.valor*(-1), 	2) else dre.valor end), 2) valor, " +
				"		pc.op _operacao, " +
				"		null id_dre_gerencial, " +
				"		'CAIXA' regime, " +
				"		pc.indice AS indice, " +
				"		pc.codigo AS codigo, " +
				"		pc.id_plano_conta, " +
				"		dre.ano_pagamento ano, " +
				"		dre.id_org, " +
				"		0 id_usuario_criacao, " +
				"		0 id_usuario_alteracao, " +
				"		current_date data_alteracao, " +
				"		current_date data_criacao " +
				"	from " +
				"		(" +
				"			select " +
				"				mov2.id_plano_conta, " +
				"				mov2.indice, " +
				"				mov2.id_cliente, " +
				"				mov2.op, " +
				"				round(sum(mov2.valor),2) valor, " +
				"				mov2.mes_pagamento, " +
				"				mov2.ano_pagamento, " +
				"				concat(mov2.ano_pagamento, '/', m.sigla) desc_mes, " +
				"				mov2.id_org " +
				"			from " +
				"				v_movimento_contabil mov2 " +
				"				inner join tb_mes m on m.nr = mov2.mes_pagamento " +
				"			where " +
				"				mov2.status_transacao = 'ATIVO' " +
				"				and mov2.is_pagto = 1 " +
				"				and mov2.is_encargo_desconto = 0 " +
				"				and mov2.is_baixa = 0 " +
				"				"+where +
				" 			group by " +
				"				mov2.id_plano_conta, " +
				"				mov2.ano_pagamento, " +
				"				mov2.mes_pagamento " +
				"		) dre " +
				"		inner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') and dre.id_cliente = pc.id_cliente " +
				"	where " +
				"		dre.id_cliente = pc.id_cliente   " +
				"	group by " +
				"		pc.id_plano_conta, " +
				"		dre.ano_pagamento, " +
				"		dre.mes_pagamento " +
				" order by " +
				"		pc.indice, dre.mes_pagamento ";
		
		//Agrupa os itens por plano de contas, com o valor de cada mês em uma coluna
		String QUERY_DRE_GROUP_PLANO = 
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
				"		("+QUERY_DRE_ITENS+") t " +
				"	group by " +
				"		t.id_plano_conta " +
				" order by " +
				"		t.indice ";
		
		String queryFinal = " "+QUERY_DRE_GROUP_PLANO+" ";
		String whereFinal = " 1=1 ";
		
		if(ocultarItensSemMovimentacao)
			whereFinal+= " and coalesce(t.valor_total, 0) <> 0 ";
		
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal;
		
		return QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(queryFinal);
		
	}

	@Override
	public ArrayList<FluxoCaixaMes> findFluxoCaixaMes(Integer ano, Integer mes, Integer idOrg, String where) throws RemoteException, GenericException {
		if(idOrg!=null)
			where+= " AND t.id_org = "+ idOrg+ " ";
		
		String query =
				"SELECT "
				+ " x.dia AS dia, "
				+ " COALESCE(x.valor_receitas, 0) AS valor_receitas, "
				+ " COALESCE(x.valor_despesas, 0) AS valor_despesas, "
				+ " COALESCE(x.resultado_dia, 0) AS resultado_dia"
				+" FROM "
				+" (SELECT "+ano+" ano) ano "
				+" INNER JOIN v_dia_mes dm "
				+" INNER JOIN tb_mes m "
				+" LEFT JOIN ( "
				+"  SELECT     "+
				 " DAYOFMONTH(COALESCE(tr.data_liquidacao,tr.data_recebimento)) AS dia, "
				+"    MONTH(COALESCE(tr.data_liquidacao,tr.data_recebimento)) AS mes, "
				+"    ROUND(COALESCE(SUM(CASE WHEN t.operacao = '+' THEN tr.valor_recebido ELSE NULL END), 0),2) AS valor_receitas, "
				+"    ROUND(COALESCE(SUM(CASE WHEN t.operacao = '-' THEN tr.valor_recebido ELSE NULL END), 0),2) AS valor_despesas, "
				+"     "
				+"    ROUND( "
				+"     (ROUND(COALESCE(SUM(CASE WHEN t.operacao = '+' THEN tr.valor_recebido ELSE NULL END), 0),2) - ROUND(COALESCE(SUM(CASE WHEN t.operacao = '-' THEN tr.valor_recebido ELSE NULL END), 0),2)) "
				+"    ,2) AS resultado_dia "
				+"  FROM "
				+"    tb_transacao_recebimento tr "
				+"    INNER JOIN tb_transacao t ON t.id_transacao = tr.id_transacao "
				+"  WHERE "
				+"    MONTH(COALESCE(tr.data_liquidacao,tr.data_recebimento)) = "+mes+" "
				+"    AND YEAR(COALESCE(tr.data_liquidacao,tr.data_recebimento)) = "+ano+" "
				+"    AND DATE(COALESCE(tr.data_liquidacao,tr.data_recebimento)) <= CURRENT_DATE() "
				+"    AND t.`status` = 'ATIVO' "
				+"    AND tr.`status` = 'ATIVO' "
				+"    "+where
				+"   GROUP BY mes, dia "
				+"  UNION ALL "
				+"   SELECT     "
				+" DAYOFMONTH(t.data_vencimento) AS dia, "
				+"    MONTH(t.data_vencimento) AS mes, "
				+"    ROUND(COALESCE(SUM(CASE WHEN t.operacao = '+' THEN t.valor ELSE NULL END), 0),2) AS valor_receitas, "
				+"    ROUND(COALESCE(SUM(CASE WHEN t.operacao = '-' THEN t.valor ELSE NULL END), 0),2) AS valor_despesas, "
				+"    ROUND( "
				+"     (ROUND(COALESCE(SUM(CASE WHEN t.operacao = '+' THEN t.valor ELSE NULL END), 0),2) - ROUND(COALESCE(SUM(CASE WHEN t.operacao = '-' THEN t.valor ELSE NULL END), 0),2)) "
				+"    ,2) AS resultado_dia "
				+"  FROM "
				+"    tb_transacao t "
				+"  WHERE "
				+"    MONTH(t.data_vencimento) = "+mes+" "
				+"    AND YEAR(t.data_vencimento) = "+ano+" "
				+"    AND DATE(t.data_vencimento) > CURRENT_DATE() "
				+"    AND t.`status` = 'ATIVO' "
				+"    "+where
				+"   GROUP BY mes, dia "
				+" ) x ON x.mes = m.nr AND x.dia = dm.dia WHERE  m.nr = "+mes+" "
				+" AND DAYOFMONTH(LAST_DAY(DATE(CONCAT(ano.ano,'-',m.nr,'-','01')))) >= dm.dia";
		
		return QueryFactory.getInstance().newInstance(FluxoCaixaMes.class).select(query);
	}

}
