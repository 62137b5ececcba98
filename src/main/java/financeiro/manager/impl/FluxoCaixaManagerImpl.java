package financeiro.manager.impl;
import base.util.StringUtil;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.FluxoCaixaData;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.SaldoConta;
import financeiro.persistencia.tables.dre.GrupoContas;
import financeiro.persistencia.tables.grafico.GraficoReceitasDespesasMensal;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Builds SQL text from the arguments and returns rows mapped onto persistence table classes. Every
 * query except buscaPlanosFluxoProjetado runs through QueryFactory.
 */
public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements FluxoCaixaManager{
	
	public FluxoCaixaManagerImpl() throws RemoteException {
		super();
	}	
	
	@Override
	public ArrayList<PlanoConta> buscaPlanosFluxoProjetado(Date 
			dataInicio, Date dataFim, Integer idOrg) throws 
				RemoteException, GenericException { 

		// The "1=1" seed lets every optional filter be appended starting with " and". A null
		// argument leaves its filter out.
		String where = "1=1";
		if (dataInicio != null)
			where += " and v.data >= '"+Util.dateFormat.format(dataInicio)+"' ";
		if (dataFim != null) 
			where += " and v.data <= '"+Util.dateFormat.format(dataFim)+"' ";
		if (idOrg != null)
			where += " and v.id_org = " + idOrg + "  ";
		String query = "SELECT distinct id_plano_conta, descricao, codigo, operacao FROM v_fluxo_caixa_plano_conta v where "+where+" order by indice";
		ArrayList<PlanoConta> result = new ArrayList<>();
		Transaction trx = DataModulo.newTransaction();
		try {					
			trx.startTransaction();
			ResultSet rs = trx.executeQuery(query);
			while(rs.next()) {
				PlanoConta p = new PlanoConta();
				p.setIdPlanoConta(rs.getInt("id_plano_conta"));
				p.setDescricao(rs.getString("descricao"));
				p.setCodigo(rs.getString("codigo"));
				p.setOperacao(rs.getString("operacao"));
				result.add(p);
			}
			// The result set is closed before commit. A failure to close is only printed and does
			// not abort the commit.
			try { rs.close();} catch(Exception e2) { e2.printStackTrace(); }
			
			trx.commitTransaction();
		}  catch (SQLException e) {
			e.printStackTrace();
			// A failed rollback is printed and swallowed, so the caller receives the original
			// error wrapped in GenericException.
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();	
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
        	// The connection is closed on every path. An exception thrown from this finally block
        	// replaces any exception already propagating from the catch blocks.
        	try { trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
        }        
		return result; 		
	} 
	 
	@Override
	public ArrayList<FluxoCaixaProjetado> findFluxoProjetado(Integer 
			numeroMesesProjecao, Integer idOrg, Integer idCliente) throws 
				RemoteException, GenericException { 

		// This filter is added only to the transaction half of the union. The closing balance row
		// is always summed over every org of the client.
		String where = "";		
		if (idOrg != null)
			where += "" +
						" and o.id_org = " + idOrg + " " +
						"";
		
		
		// Builds a running balance with the MySQL variable @saldo_dia, reset to 0 by the derived
		// table nr. The first union row is the sum of each account's latest closing. Every later
		// row adds the net of open transactions due that day. With a closing of 1000, then a day
		// of +200 and a day of -50, the rows read 1000, 1200 and 1150. This relies on the union
		// rows being read in that order.
		String query = " " +
				" select  " +
				"	tx.data_vencimento data, @saldo_dia := round(@saldo_dia + tx.saldo, 2) saldo, 'PREVISTO' fluxo " +
				" from " +	
				"	(select @saldo_dia := 0) nr, " +
				"	((select " +
				"		max(cc.data_fechamento) data_vencimento," + 
				"		round(sum(cc.total_saldo_final), 2) saldo " +
				"	from " +
				"		tb_caixa_conta cc, " + 
				"		tb_org o  " +
				"	where  " +
				"		cc.id_org = o.id_org " +
				"		and cc.data_fechamento is not null " +
				"		and not exists( " +
				"			select  " +
				"				cc2.id_caixa_conta " +
				"			from  " +
				"				tb_caixa_conta cc2 " +
				"			where  " +
				"				cc2.id_agencia_conta = cc.id_agencia_conta " +
				"				and cc2.data_fechamento > cc.data_fechamento) " +
				"		and o.id_cliente = "+idCliente+" " +
				"	) union all ( " +
				"		select " +
				"			t.data_vencimento,  " +
				"			round(sum(if(t.operacao = '+', t.valor, ((-1)*t.valor))), 2) valor " +
				"		from  " +
				"			tb_transacao t, " +
				"			tb_org o " +
				"		where  " +
				"			t.id_org = o.id_org " +
				"			and t.status = 'ATIVO' " +	
				"			and t.situacao = 'ABERTO' " +				
				"			and o.id_cliente = "+idCliente+" " +
				"			"+where+"   " +
				"			and t.data_vencimento > coalesce((select max(cc.data_fechamento) from tb_caixa_conta cc, tb_org o where cc.id_org = o.id_org and cc.data_fechamento is not null and o.id_cliente = o.id_cliente), current_date) " +
				"			and t.data_vencimento < date_add(coalesce((select max(cc.data_fechamento) from tb_caixa_conta cc, tb_org o where cc.id_org = o.id_org and cc.data_fechamento is not null and o.id_cliente = o.id_cliente), current_date), interval "+numeroMesesProjecao+" month) " +
				"		group by " +
				"			t.data_vencimento " +
				"		order by  " +
				"			data_vencimento)  " +
				"	) tx ";
		
		return QueryFactory.getInstance().newInstance(FluxoCaixaProjetado.class).select(query);			
	}



    @Override
    public ArrayList<SaldoConta> findSaldoConta(Integer idCliente) throws
        RemoteException, GenericException {
        // With no date there is no cutoff and no account status filter, so every account's latest
        // closing is returned.
        return findSaldoConta(idCliente, null);
    }



	public ArrayList<SaldoConta> findSaldoConta(Integer 
			idCliente, Date data) throws RemoteException, 
			GenericException { 		

		String where = "";
		// With a date, only closings up to that date count. Accounts inactivated after that date
		// still appear, so the result reflects the accounts as they stood on that day.
		if (data != null) {
			where += " and cc.data_fechamento <= '"+DateUtil.getDateForQuery(data)+"' ";
			where += " and (ac.status = 'ATIVO' or ac.data_inativacao > '"+DateUtil.getDateForQuery(data)+"' )";
		}
		
		// latest closing of each account, limited to the given date when there is one
		where += " " +
				" and cc.data_fechamento = ( " +        
				"	select " +
				"		c2.data_fechamento " +        
				"	from " +
				"		tb_caixa_conta c2 " +        
				"	where " +
				"		c2.id_agencia_conta = cc.id_agencia_conta " +
				(data != null ? "		and c2.data_fechamento <= '"+data+"'  " : "") +
				"			order by " +
				"				c2.data_fechamento desc " +
				"			limit 1 " +
				"		) " +
		"";		
		
		String query = " " +
				" select " + 
				"	t.* " + 
				"from " + 
				"	( " + 
				"select  " +
				"	ac.id_agencia_conta,  " +
				"	ac.nome conta,  " +
				"	cc.total_saldo_final saldo,  " +
				"	cc.data_fechamento " +
				"from  " +
				"	tb_caixa_conta cc,  " +
				"	tb_agencia_conta ac,  " +
				"	tb_agencia ag,  " +
				"	tb_banco b " +
				"where " +
				"	cc.id_agencia_conta = ac.id_agencia_conta " +
				"	and ac.id_agencia= ag.id_agencia " +
				"	and ag.id_banco = b.id_banco " +
				"	and cc.data_fechamento is not null " +
				"	and b.id_cliente = "+idCliente+" " +
				"	"+where+"" +
				"order by  " +
				"	conta asc, id_agencia_conta, data_fechamento desc) t group by  " +
				"	t.id_agencia_conta order by  " +
				"	t.conta " +
				" ";
		return QueryFactory.getInstance().newInstance(SaldoConta.class).select(query);			
	} 
	  
    @Override
    public ArrayList<FluxoCaixaData> findFluxoProjetadoAnalise(Date dataInicio, Date dataFim, Integer idOrg, Integer idCliente) throws RemoteException, GenericException {
    	 // Each null argument skips its filter. When idOrg is given, grouping and the
    	 // prior-balance subqueries also split by org, so balances are per org rather than per
    	 // client.
    	 String where = "";
         if (dataInicio != null)
             where += " and v.data >= '"+Util.dateFormat.format(dataInicio)+"' ";
         if (dataFim != null) 
             where += " and v.data <= '"+Util.dateFormat.format(dataFim)+"' ";
         if (idOrg != null)
             where += " and v.id_org = " + idOrg + "  ";
         if (idCliente != null)
             where += " and v.id_cliente = " + idCliente + "  ";
         // The derived table t seeds @saldo with the cumulative net of all effective entries
         // before the first date in the filtered range. Each output row then shows @saldo before
         // the update as saldo_anterior and after it as saldo_atual. A seed of 500 and a day with
         // entradas 100 and saidas 30 gives 500 and 570. When the seed query finds no row, @saldo
         // is null: the first saldo_anterior comes out null and ifnull treats it as 0 in the sum.
         String query = "select "+  
        		 			"t.data, "+
        				    "@saldo saldo_anterior, "+
        				    "t.entradas, "+
        				    "t.saidas, "+
        				    "@saldo := round((ifnull(@saldo,0)+t.entradas-t.saidas),2) saldo_atual, "+
        				    "ds.sigla diaSemana, t.id_org, t.id_cliente "+
        				"from v_dia_semana ds, "+
        				    "(select @saldo := (select round(ifnull((select sum(entradas - saidas) from v_fluxo_caixa_efetivo where data < v.data and id_cliente = v.id_cliente "+(idOrg!= null? "and id_org = v.id_org" : "")+") , 0),2) saldo_anterior from v_fluxo_caixa_efetivo v where 1=1 "+where+" group by v.data, v.id_cliente "+(idOrg!= null? ", v.id_org":"")+" limit 1)) t,  "+
        				    "((select v.data,  round(ifnull((select sum(entradas - saidas) from v_fluxo_caixa_efetivo where data < v.data and id_cliente = v.id_cliente "+(idOrg!= null? "and id_org = v.id_org" : "")+") , 0),2) saldo_anterior, "+
        				    "		round(sum(v.entradas),2) entradas, "+
        				    "		round(sum(v.saidas),2) saidas, "+
        				    "		round((round(ifnull((select sum(entradas - saidas) from v_fluxo_caixa_efetivo where data < v.data and id_cliente = v.id_cliente "+(idOrg!= null? "and id_org = v.id_org" : "")+") , 0),2) + round(sum(v.entradas),2) - round(sum(v.saidas),2)),2) saldo, "+
        				    "		v.id_org, "+ 
        				    "	  'EFETIVO' fluxo, v.id_cliente "+
        				    "from v_fluxo_caixa_efetivo v "+
        				    "where 1=1 "+where+" group by v.data, v.id_cliente "+(idOrg!= null? ", v.id_org" : "")+") "+
        				    "union all (select v.data, round(ifnull((select sum(entradas - saidas) from v_fluxo_caixa_previsto where data < v.data and id_cliente = v.id_cliente "+(idOrg!= null? "and id_org = v.id_org" : "")+") , 0),2) saldo_anterior, "+
        				    "			round(sum(v.entradas),2) entradas, "+
        				    "			round(sum(v.saidas),2) saidas, "+
        				    "			round((round(ifnull((select sum(entradas - saidas) from v_fluxo_caixa_previsto where data < v.data and id_cliente = v.id_cliente "+(idOrg!= null? "and id_org = v.id_org" : "")+") , 0),2) + round(sum(v.entradas),2) - round(sum(v.saidas),2)),2) saldo, "+
        				    "			v.id_org, 'PREVISTO' fluxo, v.id_cliente "+
        				    "from v_fluxo_caixa_previsto v "+
        				    "where 1=1 and v.data > (select max(data) from v_fluxo_caixa_efetivo where id_cliente = v.id_cliente " +
        				    (idOrg!= null? " and id_org = v.id_org ":"") + ") "+where+" group by v.data, v.id_cliente"+(idOrg!= null? ", v.id_org":"")+")) t "+
        				    "where dayofweek(t.data) = ds.nr "+
        				    " order by data ";
        return QueryFactory.getInstance().newInstance(FluxoCaixaData.class).select(query);
    }
    
    
    @Override
    public ArrayList<GraficoReceitasDespesasMensal> findReceitasDespesasForGrafico(Integer idCliente, GrupoContas grupo) throws RemoteException, GenericException {
    	String where = "";
    	// A transaction is kept when at least one of its items uses a plan account belonging to
    	// the chosen group. With no group, or a group without an id, every transaction counts.
    	if (grupo != null && grupo.getIdGrupoContas() != null)
    		where = " and exists(" +
    				"			select " +
    				"				ti.id_transacao_item " +
    				"			from " +
    				"				tb_transacao_item ti " +
    				"				inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " +
    				"			where " +
    				"				ti.id_transacao = t.id_transacao " +
    				"				and ti.id_plano_conta = pc.id_plano_conta " +
    				"				and pc.id_grupo_contas =  "+grupo.getIdGrupoContas()+" " +
    				"	) ";
    			
    	
    	// The inner join with tb_transacao_recebimento limits this to transactions that have an
    	// active receipt. The receipt date and value are used when present, falling back to the
    	// due date and the transaction value. The window runs from 12 months before the first of
    	// the current month up to, but not including, 7 months after it: 19 calendar months.
    	String query = 
    			"select " +
    			    "round(sum(if(t.operacao = '+', t.valor, 0)),2) total_receitas, "+
    			    "round(sum(if(t.operacao = '-', t.valor, 0)),2) total_despesas, "+
    			    "round(( round(sum(if(t.operacao = '+', t.valor, 0)),2)- round(sum(if(t.operacao = '-', t.valor, 0)),2)), 2) saldo, "+
    			    "t.nrMes mes, "+
    			    "t.ano, "+
    			    "t.descMes "+
    			"from "+
    			    "(select "+
    			        "t.id_transacao, "+
    			        "t.operacao, " +
    			        "date(coalesce(tr.data_recebimento, t.data_vencimento)) data_movimentacao, "+
    			        "round(coalesce(tr.valor_recebido, t.valor), 2) valor, "+
    			        "mes.nr nrMes, "+
    			        "mes.mes, "+
    			        "year(date(coalesce(tr.data_recebimento, t.data_vencimento))) ano, "+
    			        "cast(concat(mes.mes,'/',year(date(coalesce(tr.data_recebimento, t.data_vencimento)))) as char) descMes "+
    			    "from "+
    			        "tb_org o "+
    			        "inner join tb_transacao t "+  
    			        "inner join tb_mes mes "+
    			        "inner join tb_transacao_recebimento tr on (t.id_transacao = tr.id_transacao and tr.status = 'ATIVO') "+
    			    "where "+
    			        "t.id_org = o.id_org "+  
    			        "and t.status = 'ATIVO' "+ 
    			        "and o.id_cliente = "+idCliente+" "+
    			        where+
    			        "and month(coalesce(tr.data_recebimento, t.data_vencimento)) = mes.nr "+  
    			        "and date(coalesce(tr.data_recebimento, t.data_vencimento)) >= date_add(date(concat(year(current_date),'-',month(current_date), '-01')), interval -12 month) "+  
    			        "and date(coalesce(tr.data_recebimento, t.data_vencimento)) < date_add(date(concat(year(current_date),'-',month(current_date), '-01')), interval 7 month) "+  
    			    "order by data_movimentacao) t "+  
    			"group by "+ 
    			    "t.ano, " +
    			    "t.nrMes " +
    			"order by "+ 
    			    "t.ano, " +
    			    "t.nrMes";
    			   
    	return QueryFactory.getInstance().newInstance(GraficoReceitasDespesasMensal.class).select(query);
    }
    
    
    @Override
    public ArrayList<GraficoReceitasDespesasMensal> findDadosLucratividadeRealizadoForGrafico(Integer idCliente, Integer ano, GrupoContas grupo) throws RemoteException, GenericException {
    	String where = "";
    	if (grupo != null && grupo.getIdGrupoContas() != null) {
    		// Expands the group to itself plus its direct children in tb_grupo_calculo. Children
    		// of children are not included.
    		String whereGrupo = " gc.id_grupo_contas in (" +
    				"select " +
    				"		t.id_grupo_contas " +
    				"	from " +
    				"		((select " +
    				"			gc.id_grupo_contas " +
    				"		from " +
    				"			tb_grupo_contas gc " +
    				"		where " +
    				"			gc.id_grupo_contas = "+grupo.getIdGrupoContas()+") " +
    				"		union all " +
    				"		(select " +
    				"			calc.id_grupo_filho " +
    				"		from " +
    				"			tb_grupo_contas gc " +
    				"			inner join tb_grupo_calculo calc on calc.id_grupo_pai = gc.id_grupo_contas " +
    				"		where " +
    				"			gc.id_grupo_contas = "+grupo.getIdGrupoContas()+")) t) ";
    		
    		
    		ArrayList<GrupoContas> grupos = findByOthersFields(new GrupoContas(), null, whereGrupo, null, null);
    		// If the lookup returns no groups, where stays empty and the chart covers all
    		// transactions of the client.
    		if (!grupos.isEmpty()) {
    			String ids = StringUtil.commafyIds(grupos, "idGrupoContas");
 
	    		where = " and exists(" +
	    				"			select " +
	    				"				ti.id_transacao_item " +
	    				"			from " +
	    				"				tb_transacao_item ti " +
	    				"				inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " +
	    				"			where " +
	    				"				ti.id_transacao = t.id_transacao " +
	    				"				and ti.id_plano_conta = pc.id_plano_conta " +
	    				"				and pc.id_grupo_contas in ("+ids+") " +
	    				"	) ";
    		}	
    	}

    	// Dates use the liquidation date, falling back to the receipt date. Because the year is
    	// fixed to ano, grouping by month number alone gives one row per month. Months without
    	// movement are absent from the result.
    	String query =  
    			"select "+
    			"	round(sum(if(t.operacao = '+', t.valor, 0)),2) total_receitas, "+
    			"	round(sum(if(t.operacao = '-', t.valor, 0)),2) total_despesas, "+
    			"	round(( "+
    			"		round(sum(if(t.operacao = '+', t.valor, 0)),2)- "+
    			"		round(sum(if(t.operacao = '-', t.valor, 0)),2)), 2) saldo, "+
    			"	t.nrMes mes, "+
    			"	t.ano, "+
    			"	t.descMes "+
    			"from "+
    			"	(select "+
    			"		t.id_transacao, "+
    			"		t.operacao, "+
    			"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_movimentacao, "+
    			"		round(tr.valor_recebido, 2) valor, "+
    			"		mes.nr nrMes, "+
    			"		mes.sigla mes, "+
    			"		year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano, "+
    			"		cast(concat(mes.sigla,'/',year(date(coalesce(tr.data_liquidacao, tr.data_recebimento)))) as char) descMes "+
    			"	from "+
    			"		tb_org o "+
    			"		inner join tb_transacao t "+
    			"		inner join tb_mes mes "+
    			"		inner join tb_transacao_recebimento tr on (t.id_transacao = tr.id_transacao and tr.status = 'ATIVO') "+
    			"	where "+
    			"		t.id_org = o.id_org "+
    			"		and t.status = 'ATIVO' "+
    			"		and o.id_cliente =  "+idCliente+" "+
    			"		and month(coalesce(tr.data_liquidacao, tr.data_recebimento)) = mes.nr "+
    			"		and year(coalesce(tr.data_liquidacao, tr.data_recebimento)) = "+ano+" "+	
    			where+
    			"	order by "+
    			"		data_movimentacao) t group by "+
    			"	t.nrMes order by "+
    			"	t.ano, t.nrMes "+
    			"";
    			   
    	return QueryFactory.getInstance().newInstance(GraficoReceitasDespesasMensal.class).select(query);
    }
    
    
    @Override
    public ArrayList<GraficoReceitasDespesasMensal> findDadosFaturamentoRealizadoForGrafico(Integer idCliente, Integer ano, GrupoContas grupo) throws RemoteException, GenericException {
    	String where = "";
    	if (grupo != null && grupo.getIdGrupoContas() != null) {
    		String whereGrupo = " gc.id_grupo_contas in (" +
    				"select " +
    				"		t.id_grupo_contas " +
    				"	from " +
    				"		((select " +
    				"			gc.id_grupo_contas " +
    				"		from " +
    				"			tb_grupo_contas gc " +
    				"		where " +
    				"			gc.id_grupo_contas = "+grupo.getIdGrupoContas()+") " +
    				"		union all " +
    				"		(select " +
    				"			calc.id_grupo_filho " +
    				"		from " +
    				"			tb_grupo_contas gc " +
    				"			inner join tb_grupo_calculo calc on calc.id_grupo_pai = gc.id_grupo_contas " +
    				"		where " +
    				"			gc.id_grupo_contas = "+grupo.getIdGrupoContas()+")) t) ";
    		
    		ArrayList<GrupoContas> grupos = findByOthersFields(new GrupoContas(), null, whereGrupo, null, null);
    		if (!grupos.isEmpty()) {
    			String ids = StringUtil.commafyIds(grupos, "idGrupoContas");
	    		
	    		where = " and exists(" +
	    				"			select " +
	    				"				ti.id_transacao_item " +
	    				"			from " +
	    				"				tb_transacao_item ti " +
	    				"				inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " +
	    				"			where " +
	    				"				ti.id_transacao = t.id_transacao " +
	    				"				and ti.id_plano_conta = pc.id_plano_conta " +
	    				"				and pc.id_grupo_contas in ("+ids+") " +
	    				"	) ";
    		}
    	}    		

    	// Only '+' transactions pass the filter, so total_despesas is always 0 and saldo equals
    	// total_receitas. Movement is dated by the receipt date only.
    	String query =  
    			"select "+
    			"	round(sum(if(t.operacao = '+', t.valor, 0)),2) total_receitas, "+
    			"	round(sum(if(t.operacao = '-', t.valor, 0)),2) total_despesas, "+
    			"	round(( "+
    			"		round(sum(if(t.operacao = '+', t.valor, 0)),2)- "+
    			"		round(sum(if(t.operacao = '-', t.valor, 0)),2)), 2) saldo, "+
    			"	t.nrMes mes, "+
    			"	t.ano, "+
    			"	t.descMes "+
    			"from "+
    			"	(select "+
    			"		t.id_transacao, "+
    			"		t.operacao, "+
    			"		date(tr.data_recebimento) data_movimentacao, "+
    			"		round(tr.valor_recebido, 2) valor, "+
    			"		mes.nr nrMes, "+
    			"		mes.sigla mes, "+
    			"		year(date(tr.data_recebimento)) ano, "+
    			"		cast(concat(mes.sigla,'/',year(date(tr.data_recebimento))) as char) descMes "+
    			"	from "+
    			"		tb_org o "+
    			"		inner join tb_transacao t "+
    			"		inner join tb_mes mes "+
    			"		inner join tb_transacao_recebimento tr on (t.id_transacao = tr.id_transacao and tr.status = 'ATIVO') "+
    			"	where "+
    			"		t.id_org = o.id_org "+
    			"		and t.status = 'ATIVO' "+
    			"		and o.id_cliente =  "+idCliente+" "+
    			"		and month(tr.data_recebimento) = mes.nr "+
    			"		and year(tr.data_recebimento) = "+ano+" "+	
    			where+	
    			"		and t.operacao = '+' "+
    			"	order by "+
    			"		data_movimentacao) t group by "+
    			"	t.nrMes order by "+
    			"	t.ano, t.nrMes "+
    			"";
    			   
    	return QueryFactory.getInstance().newInstance(GraficoReceitasDespesasMensal.class).select(query);
    }
    
}
