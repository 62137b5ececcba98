/*
 * Builds MySQL report queries over a client's transactions, receipts, accounting movements and
 * bank closings, and returns the rows mapped to beans for cash-flow reports and charts. Most
 * methods grow a where string from optional arguments, splice it into nested SELECTs and pass the
 * text to QueryFactory. One method instead reads its ResultSet inside its own Transaction. The
 * yearly per-group reports fold the rows into RECEITAS and DESPESAS totals and a GERAÇÃO DE CAIXA
 * difference. Two of them add a running SALDO row opened by findSaldoForFluxoCaixa, which sums the
 * per-account balances of findSaldoConta.
 */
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
import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;
import financeiro.persistencia.tables.FluxoCaixaMes;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import base.util.validate.Validate;
import java.util.Iterator;
import financeiro.persistencia.tables.dre.DreGerencialContabil;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado;
import java.util.List;

/**
 * Holds no fields, so each call depends only on its arguments and the database. The inherited
 * findByPrimaryKey, findByCache and findByOthersFields load the gratuity configuration and the
 * account groups used as filters.
 */
public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements FluxoCaixaManager{
	
	public FluxoCaixaManagerImpl() throws RemoteException {
		super();
	}	
	
	/**
	 * Lists the distinct plan accounts (id, description, code, operation) found in the
	 * v_fluxo_caixa_plano_conta view between the optional dates and for the optional org, ordered
	 * by the view's indice column. Rows are read by hand from a ResultSet inside a Transaction
	 * that this method opens and always closes, so failures reach the caller as GenericException
	 * after a rollback.
	 */
	@Override
	public ArrayList<PlanoConta> buscaPlanosFluxoProjetado(Date 
			dataInicio, Date dataFim, Integer idOrg) throws 
				RemoteException, GenericException { 

		// Starting from 1=1 lets each optional filter be appended with a leading and. With all
		// three arguments null the query covers every row of the view, and both date bounds are
		// inclusive.
		String where = "1=1";
		// Dates go in as quoted literals formatted by the shared Util.dateFormat, so that text
		// must be one the database reads as a date for the comparison on v.data.
		if (dataInicio != null)
			where += " and v.data >= '"+Util.dateFormat.format(dataInicio)+"' ";
		if (dataFim != null) 
			where += " and v.data <= '"+Util.dateFormat.format(dataFim)+"' ";
		// idOrg is written as a bare number. This method takes no client argument, so scope comes
		// only from the org and the dates.
		if (idOrg != null)
			where += " and v.id_org = " + idOrg + "  ";
		// distinct collapses repeated appearances of the same account from different dates or
		// orgs, since only the four account columns are selected.
		String query = "SELECT distinct id_plano_conta, descricao, codigo, operacao FROM v_fluxo_caixa_plano_conta v where "+where+" order by indice";
		// result is filled in the order the query returns rows, so callers receive accounts sorted
		// by the view's indice.
		ArrayList<PlanoConta> result = new ArrayList<>();
		// A new Transaction is opened per call and not shared with other methods here; the finally
		// block releases its connection on every path.
		Transaction trx = DataModulo.newTransaction();
		try {					
			trx.startTransaction();
			// executeQuery runs the assembled SQL text as is. The ResultSet is closed before the
			// commit.
			ResultSet rs = trx.executeQuery(query);
			// Each row becomes a fresh PlanoConta. Per JDBC, getInt yields 0 when id_plano_conta
			// is null, while the string getters yield null.
			while(rs.next()) {
				PlanoConta p = new PlanoConta();
				// Column labels must match the select list exactly. The indice column is used only
				// for ordering and is not copied into the bean.
				p.setIdPlanoConta(rs.getInt("id_plano_conta"));
				p.setDescricao(rs.getString("descricao"));
				p.setCodigo(rs.getString("codigo"));
				p.setOperacao(rs.getString("operacao"));
				result.add(p);
			}
			// Closing is wrapped on its own, so a failure there is only printed and the accounts
			// already read are still returned.
			try { rs.close();} catch(Exception e2) { e2.printStackTrace(); }
			
			// The commit only ends the transaction; nothing was written.
			trx.commitTransaction();
		}  catch (SQLException e) {
			// SQL errors are printed, rolled back and rethrown wrapped in GenericException. A
			// rollback failure is printed as well, and the wrapped original still propagates.
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			// Everything else, including runtime exceptions from the mapping loop, gets the same
			// print, rollback and wrapping.
			e.printStackTrace();	
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
        	// closeConnection runs on every path. If it fails it throws GenericException, which
        	// replaces whatever the try block was about to return or throw.
        	try { trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
        }        
		// result is never null; no matching rows give an empty list.
		return result; 		
	} 
	 
	@Override
	public ArrayList<FluxoCaixaProjetado> findFluxoProjetado(Integer 
			numeroMesesProjecao, Integer idOrg, Integer idCliente) throws 
				RemoteException, GenericException { 

		// idOrg reaches only the transaction branch, so the closing balances in the first branch
		// always cover every org of the client. idCliente is written unquoted in four places; a
		// null becomes the text null, and = null matches no row.
		String where = "";		
		if (idOrg != null)
			where += "" +
						" and o.id_org = " + idOrg + " " +
						"";
		
		
		// (select @saldo_dia := 0) nr resets the variable on each run, so earlier calls on the
		// same connection do not carry their sums over. Expenses enter negated through
		// if(t.operacao = '+', valor, -valor). Example: closings totalling 1000.00, then due dates
		// netting +200.00 and -50.00, give saldo 1000.00, 1200.00 and 1150.00, every row labelled
		// PREVISTO.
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
				"			and t.data_vencimento > coalesce((select max(cc.data_fechamento) from tb_caixa_conta cc, tb_org o where cc.id_org = o.id_org and cc.data_fechamento is not null and o.id_cliente = "+idCliente+"), current_date) " +
				"			and t.data_vencimento < date_add(coalesce((select max(cc.data_fechamento) from tb_caixa_conta cc, tb_org o where cc.id_org = o.id_org and cc.data_fechamento is not null and o.id_cliente = "+idCliente+"), current_date), interval "+numeroMesesProjecao+" month) " +
				"		group by " +
				"			t.data_vencimento " +
				"		order by  " +
				"			data_vencimento)  " +
				"	) tx ";
		
		// The anchor date is the client's latest closing date, or today when no closing exists.
		// The window runs strictly after the anchor and strictly before the anchor plus
		// numeroMesesProjecao months: with 3, due dates from the day after the anchor up to the
		// day before anchor plus three months count. Rows map to FluxoCaixaProjetado through the
		// data, saldo and fluxo aliases.
		return QueryFactory.getInstance().newInstance(FluxoCaixaProjetado.class).select(query);			
	}



    /**
     * Same as the two-argument form with no date. It returns each account's latest closing ever,
     * with no check of the account's active status.
     */
    @Override
    public ArrayList<SaldoConta> findSaldoConta(Integer idCliente) throws
        RemoteException, GenericException {
        return findSaldoConta(idCliente, null);
    }



	/**
	 * Returns one row per bank account of the client, reached through agency and bank, with the
	 * final balance and date of that account's latest closing. Accounts never closed are left out.
	 * With data set, only closings on or before that day count, and the account must be ATIVO or
	 * have been inactivated after data, so an account inactivated earlier drops out.
	 */
	public ArrayList<SaldoConta> findSaldoConta(Integer 
			idCliente, Date data) throws RemoteException, 
			GenericException { 		

		// The where string is built in two parts. Optional date filters come first, then the
		// correlated subquery that pins each row to its account's newest qualifying closing.
		String where = "";
		// These outer filters format data with DateUtil.getDateForQuery. The correlated subquery
		// appended next writes data through java.sql.Date.toString, which gives yyyy-mm-dd.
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
		
		// The inner select lists candidate closings ordered by account name, id and newest date,
		// and the outer group by id_agencia_conta keeps one row per account. The subquery already
		// limits data_fechamento to each account's newest date, so the kept row is that closing.
		// Two closings of one account on the same date would both qualify, and only one survives
		// the grouping. The final order is by account name.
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
		// Rows map to SaldoConta through id_agencia_conta, conta, saldo and data_fechamento. A
		// null idCliente makes b.id_cliente = null, which matches nothing, so the list comes back
		// empty.
		return QueryFactory.getInstance().newInstance(SaldoConta.class).select(query);			
	} 
	  
    @Override
    public ArrayList<FluxoCaixaData> findFluxoProjetadoAnalise(Date dataInicio, Date dataFim, Integer idOrg, Integer idCliente) throws RemoteException, GenericException {
    	 // Every filter uses the alias v and is reused three times: in the seed subquery and in
    	 // both branches. Forecast days therefore obey the same date, org and client limits as the
    	 // effective ones.
    	 String where = "";
         if (dataInicio != null)
             where += " and v.data >= '"+Util.dateFormat.format(dataInicio)+"' ";
         if (dataFim != null) 
             where += " and v.data <= '"+Util.dateFormat.format(dataFim)+"' ";
         // With idOrg given, every prior-balance subquery also matches id_org = v.id_org and the
         // grouping adds v.id_org, so balances are kept per org. Without it they are kept per
         // client across all its orgs.
         if (idOrg != null)
             where += " and v.id_org = " + idOrg + "  ";
         // A null idCliente adds no client filter, so days of every client in the views appear.
         // The prior-day sums still correlate on each row's own id_cliente.
         if (idCliente != null)
             where += " and v.id_cliente = " + idCliente + "  ";
         // The derived table s seeds @saldo with the cumulative net of all effective entries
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
        				    "(select @saldo := (select round(ifnull((select sum(entradas - saidas) from v_fluxo_caixa_efetivo where data < v.data and id_cliente = v.id_cliente "+(idOrg!= null? "and id_org = v.id_org" : "")+") , 0),2) saldo_anterior from v_fluxo_caixa_efetivo v where 1=1 "+where+" group by v.data, v.id_cliente "+(idOrg!= null? ", v.id_org":"")+" limit 1)) s,  "+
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
        // Forecast rows need a date later than the effective view's max date for the same client.
        // If that client has no effective rows, the max is null, the comparison is never true, and
        // no forecast days appear. Rows are ordered by date.
        return QueryFactory.getInstance().newInstance(FluxoCaixaData.class).select(query);
    }
    
    
    /**
     * Builds a 19-month chart series, from the first day of the month twelve months back up to,
     * but not including, the first day of the month seven months ahead; with current month M,
     * months M-12 through M+6 appear when they have data. Only active transactions of the client
     * with an active receipt row take part, because tb_transacao_recebimento is inner-joined. Each
     * uses the receipt date and amount, falling back to the due date and full value when those are
     * null.
     */
    @Override
    public ArrayList<GraficoReceitasDespesasMensal> findReceitasDespesasForGrafico(Integer idCliente, GrupoContas grupo) throws RemoteException, GenericException {
    	String where = "";
    	// A group filter applies only when both the group and its id are set. It keeps
    	// transactions with at least one item whose plan account belongs directly to that group;
    	// child groups are not included here.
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
    			
    	
    	// The joins have no ON clauses and rely on the where conditions to link org, transaction
    	// and month, and tb_mes is matched on the month number of the movement date. Receitas sum
    	// '+' values and despesas '-' values, and saldo is their difference after each side is
    	// rounded: 1500.00 and 900.50 give 599.50. Rows are grouped and ordered by year then
    	// month, and descMes joins the mes column, a slash and the year.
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
    			   
    	// Returns the list mapped to GraficoReceitasDespesasMensal. Months without matching
    	// transactions are absent from it, not zero rows.
    	return QueryFactory.getInstance().newInstance(GraficoReceitasDespesasMensal.class).select(query);
    }
    
    
    /**
     * Monthly realized receipts and expenses for one year. Each receipt is dated by its
     * liquidation date when present and by its receipt date otherwise, and valued by the amount
     * received. Only active transactions with an active receipt row count.
     */
    @Override
    public ArrayList<GraficoReceitasDespesasMensal> findDadosLucratividadeRealizadoForGrafico(Integer idCliente, Integer ano, GrupoContas grupo) throws RemoteException, GenericException {
    	String where = "";
    	// The group filter widens to the chosen group plus the groups listed as its children in
    	// tb_grupo_calculo, one level deep.
    	if (grupo != null && grupo.getIdGrupoContas() != null) {
    		// whereGrupo is a condition on alias gc handed to findByOthersFields. Its union
    		// returns the chosen id and each id recorded as its child; union all may repeat an id,
    		// which the in clause tolerates.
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
    		
    		
    		// Loads the matching GrupoContas rows through the inherited lookup.
    		ArrayList<GrupoContas> grupos = findByOthersFields(new GrupoContas(), null, whereGrupo, null, null);
    		// When the lookup returns nothing, where stays empty and the chart covers all groups
    		// instead of coming back empty.
    		if (!grupos.isEmpty()) {
    			// commafyIds joins the idGrupoContas of the loaded groups for the in list below. A
    			// transaction stays when any of its items points at an account in one of those
    			// groups.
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

    	// Rows are grouped by month only, because the year filter already fixes the year, and
    	// descMes combines mes.sigla with the year. A receipt counts in the month and year of
    	// coalesce(data_liquidacao, data_recebimento), so one liquidated in the following year
    	// leaves this year's chart.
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
    			   
    	// Returns one row per month with movement; month numbers come from tb_mes.
    	return QueryFactory.getInstance().newInstance(GraficoReceitasDespesasMensal.class).select(query);
    }
    
    
    /**
     * Same as the profitability series, but dated only by data_recebimento and restricted to '+'
     * transactions. total_despesas is therefore 0 in every row, and saldo equals total_receitas.
     */
    @Override
    public ArrayList<GraficoReceitasDespesasMensal> findDadosFaturamentoRealizadoForGrafico(Integer idCliente, Integer ano, GrupoContas grupo) throws RemoteException, GenericException {
    	String where = "";
    	// Group expansion works as in the profitability chart: the chosen group plus its direct
    	// children in tb_grupo_calculo.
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
    		
    		// An empty lookup leaves the series unfiltered by group.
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

    	// A liquidation date does not move a receipt here. Month and year come from
    	// data_recebimento, and its month joins tb_mes for the sigla.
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
    			   
    	// Returns the monthly rows; months with no receipts are absent.
    	return QueryFactory.getInstance().newInstance(GraficoReceitasDespesasMensal.class).select(query);
    }

	
	
	/*
	 * FLUXO DE CAIXA
	 */
	@Override
	public ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(final Integer ano, 
																   final String regime,
																	final Integer trimestre, 
																	final Integer idCliente, final Integer idOrg, final Integer idCentroCusto, 
																	final String tipoMovimento,
																	final boolean ocultarItensSemMovimentacao,
																	final String where,
																	final Usuario usuario)
			throws GenericException, RemoteException {

			// Assembles a yearly cash-flow table by account group with one column per month. It
			// covers forecast amounts of unpaid movements by due month, realized amounts of paid
			// movements by payment month, and open amounts. A null ano is rejected at once because
			// every branch filters on it.
			if (ano == null)
				throw new GenericException("Parâmetro \"ano\" deve ser informado");
			

			
			// where1 starts from the caller's fragment, which must be non-null and either empty or
			// begin with and, because it is spliced after other conditions in both branches. All
			// later filters use the mov2 alias of v_movimento_contabil.
			String where1 = where;
			if (idCliente != null)
				where1 += " and mov2.id_cliente= " + idCliente + " ";
			
			// The configuration object created here is replaced by the lookup result two lines
			// below.
			ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
			// whereSit stays empty unless the configuration asks to hide certain situations.
			String whereSit = "";
			// When the configuration exists and its flag equals 1, transactions whose situacao is
			// CAN, BXD or ACD are left out. The condition is added only to the forecast branch, so
			// realized amounts keep them.
			cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
			if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1))
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			
			// A quarter from 1 to 4 keeps months in its three-month range, reading the payment
			// month for paid rows and the due month otherwise; trimestre 3 keeps months 7 to 9.
			// Any other value, including null, keeps the whole year.
			if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
				if (trimestre.equals(1))
					where1 += " and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) >= 1 and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) <= 3 ";
				else if (trimestre.equals(2))
					where1 += " and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) >= 4 and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) <= 6 ";
				else if (trimestre.equals(3))
					where1 += " and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) >= 7 and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) <= 9 ";
				else if (trimestre.equals(4))
					where1 += " and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) >= 10 and (case when mov2.is_pagto = 1 then mov2.mes_pagamento else mov2.mes_vencimento end) <= 12 ";				
			}
			
			// Cost center, type and org filters narrow both branches because they share where1.
			if (idCentroCusto != null)
				where1 += " and mov2.id_centro_custo = " + idCentroCusto + " ";
			
			// aspas e barras escapadas para o literal SQL
			if (tipoMovimento != null && !tipoMovimento.trim().isEmpty())
				where1 += " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' "; 
			
			if (idOrg != null)
				where1 += " and mov2.id_org = " + idOrg + " "; 
				
				
			/*
			 * O QUE ENTRA NUMA QUERY DE FC?
			 * 
			 * - Saldo no início (Saldo final do ano anterior);
			 * - Receitas / Despesas (Agrupado pelo id_grupo_conta);
			 * - TOTALIZADOR MENSAL das Receitas / Despesas;
			 * - Saldo ao final do mês (Saldo do mês anterior + Receitas/Despesas do mês atual);
			 */
			
			/*
			 * SOMA DA RECEITA / DESPESA NÃO BAIXADAS
			 */
			String QUERY_FLUXO_PREV = 
					"select " + 
					"\t\t\t\tmov2.operacao, " + 
					"\t\t\t\tmov2.data_vencimento, " + 
					"\t\t\t\tmov2.data_pagamento, " + 
					"\t\t\t\tround(sum(mov2.valor * (case when mov2.operacao <> mov2.op then (-1) else 1 end)),2) valor_prev, " + 
					"\t\t\t\t0 valor_real," + 
					"\t\t\t\tround(sum(" + 
					"\t\t\t\t\tcase when t.situacao = 'ABERTO' then mov2.valor else null end" + 
					"\t\t\t\t\t* (case when mov2.operacao <> mov2.op then (-1) else 1 end)" + 
					"\t\t\t\t),2) valor_aber, " + 
					"\t\t\t\tcoalesce(gc.id_grupo_contas, concat(coalesce(pc.id_plano_conta, mov2.id_plano_conta), 'pc')) id_grupo, " + 
					"\t\t\t\tcoalesce(pc.id_plano_conta, mov2.id_plano_conta) id_plano_conta, " + 
					"\t\t\t\tcoalesce(pc.op, mov2.op) op, " +
					"\t\t\t\tcoalesce(gc.descricao, coalesce(pc.descricao, mov2.plano_conta)) plano_conta, "+
					"\t\t\t\tcoalesce(concat('0', gc.ordem), concat('99999', mov2.indice)) indice, " + 
					"\t\t\t\tcoalesce(pc.codigo, mov2.codigo_plano_conta) codigo, " + 
					"\t\t\t\tcoalesce(pc.tipo_conta, mov2.tipo_conta) tipo_conta, " + 
					"\t\t\t\tmov2.mes_vencimento mes, " + 
					"\t\t\t\tmov2.ano_vencimento ano, " + 
					"\t\t\t\tmov2.id_cliente, " +
					"\t\t\t\tmov2.id_org " +
					"\t\t\tfrom " +
					"\t\t\t\tv_movimento_contabil mov2 " +
					"\t\t\t\tinner join tb_transacao t on t.id_transacao = mov2.id_transacao " +
					"\t\t\t\tleft join tb_transacao_item ti on ti.id_transacao_item = mov2.id_item_convenio " +
					"\t\t\t\tleft join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " + 
					"\t\t\t\tleft join tb_grupo_contas gc on coalesce(pc.id_grupo_contas, mov2.id_grupo_contas) = gc.id_grupo_contas " +
					"\t\t\twhere " +
					"\t\t\t\tt.status = 'ATIVO' " +
					" \t   \t\t" + whereSit /* Remove as possiveis baixas dos acordos para o fluxo, conforme a configuração */ +
					"  \t\t\t\tand mov2.is_encargo_desconto = 0 " + 
					"\t\t\t\tand mov2.is_baixa = 0 " + 
					"\t\t\t\tand mov2.is_pagto = 0 " + 
					"\t\t\t\tand mov2.ano_vencimento = " + ano + " " +
					"\t\t\t\t" + where1 + " " +
					"\t\t\tgroup by " +
					"\t\t\t\toperacao, " +
					"\t\t\t\tid_grupo, " + 
					"\t\t\t\tano, " + 
					"\t\t\t\tmes ";
			
			/*
			 * SOMA DA RECEITA / DESPESA BAIXADAS
			 */
			String QUERY_FLUXO_REAL =
					"select " + 
					"\t\t\t\tmov2.operacao, " + 
					"\t\t\t\tmov2.data_vencimento, " + 
					"\t\t\t\tmov2.data_pagamento, " + 
					"\t\t\t\t0 valor_prev, " + 
					"\t\t\t\tround(sum(mov2.valor * (case when mov2.operacao <> mov2.op then (-1) else 1 end)),2) valor_real," + 
					"\t\t\t\t0 valor_aber, " + 
					"\t\t\t\tcoalesce(gc.id_grupo_contas, concat(mov2.id_plano_conta, 'pc')) id_grupo, " + 
					"\t\t\t\tmov2.id_plano_conta, " + 
					"\t\t\t\tmov2.op, " +
					"\t\t\t\tcoalesce(gc.descricao, mov2.plano_conta) plano_conta, "+
					"\t\t\t\tcoalesce(concat('0', gc.ordem), concat('99999', mov2.indice)) indice, " + 
					"\t\t\t\tmov2.codigo_plano_conta codigo, " + 
					"\t\t\t\tmov2.tipo_conta, " + 
					"\t\t\t\tmov2.mes_pagamento mes, " + 
					"\t\t\t\tmov2.ano_pagamento ano, " + 
					"\t\t\t\tmov2.id_cliente, " +
					"\t\t\t\tmov2.id_org " +
					"\t\t\tfrom " +
					"\t\t\t\tv_movimento_contabil mov2 " +
					"\t\t\t\tleft join tb_grupo_contas gc on mov2.id_grupo_contas = gc.id_grupo_contas " +
					"\t\t\twhere " +
					"\t\t\t\tmov2.status_transacao = 'ATIVO' " +
					"\t\t\t\tand mov2.is_encargo_desconto = 0 " + 
					"\t\t\t\tand mov2.is_baixa = 0 " + 
					"\t\t\t\tand mov2.is_pagto = 1 " + 
					"\t\t\t\tand mov2.ano_pagamento = " + ano + " " +
					"\t\t\t\t" + where1 + " " +
					"\t\t\tgroup by " +
					"\t\t\t\toperacao, " +
					"\t\t\t\tid_grupo, " + 
					"\t\t\t\tano, " + 
					"\t\t\t\tmes ";
			
			/*
			 * Agrupamento de todas as receitas / despesas (previstas e realizadas) por grupo e mês
			 */
			String QUERY_FC_ITENS = 
				"\tselect " + 
				"\t\tcase when mov.operacao = '+' then 1 else 2 end ord_receita_despesa, " +
				"\t\tmov.operacao, " +
				"\t\tmov.id_cliente AS _idCliente, " +
				"\t\tmov.mes, " +
 				"\t\tconcat(mov.mes, 'm') descMes, " +
				"\t\tcount(distinct mov.id_plano_conta)-1 as nrSubPlanos, " +
				"\t\tcount_char(mov.codigo, '.') nivel, " +
				"\t\tmov.plano_conta planoContaDescricao, " +
				"\t\tmov.tipo_conta, " +
				"\t\tround(sum(mov.valor_prev), 2) valor, " +
				"\t\tround(sum(mov.valor_prev), 2) valor_prev, " +
				"\t\tround(sum(mov.valor_aber), 2) valor_aber, " +
				"\t\tround(sum(mov.valor_real), 2) valor_real, " +
				"\t\tmov.op _operacao, " +
				"\t\tnull id_dre_gerencial, " +
				"\t\t'CAIXA' regime, " +
				"\t\tconcat(case when mov.operacao = '+' then '1' else '2' end, mov.indice) AS indice, " +					    
				"\t\tmov.codigo AS codigo, " +
				"\t\tmov.id_plano_conta, " +
				"\t\tmov.id_grupo, " +
				"\t\tmov.ano, " +
				"\t\tmov.id_org, " +
				"\t\t0 id_usuario_criacao, " +
				"\t\t0 id_usuario_alteracao, " +
				"\t\tcurrent_date data_alteracao, " +
				"\t\tcurrent_date data_criacao " +
				"\tfrom " +
				"\t\t(" +
				"\t\t\t(" + QUERY_FLUXO_PREV + ") " +					
				"\t\t\tunion all " +
				"\t\t\t(" + QUERY_FLUXO_REAL + ")" +
				"\t\t) mov " +
				"\tgroup by " +
				"\t\tmov.id_grupo, " +
				"\t\tmov.ano, " +
				"\t\tmov.mes ";
						
			/*
			 * Agrupamento de todas as receitas / despesas
			 */			
			String QUERY_DRE_GROUP_PLANO = 
					
					"\tselect  " + 
					"\t\tconvert('PLANO' using latin1) tipo_consulta, " + 
					
					"\t\tround(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, " + 
					"\t\tround(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_jan_real, " + 
					"\t\tround(sum(case when t.mes = 1 then t.valor_aber else null end), 2) valor_jan_aber, " + 
					
					"\t\tround(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, " + 
					"\t\tround(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_fev_real, " + 
					"\t\tround(sum(case when t.mes = 2 then t.valor_aber else null end), 2) valor_fev_aber, " + 
					
					"\t\tround(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, " + 
					"\t\tround(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_mar_real, " + 
					"\t\tround(sum(case when t.mes = 3 then t.valor_aber else null end), 2) valor_mar_aber, " + 
					
					"\t\tround(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, " +
					"\t\tround(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_abr_real, " +
					"\t\tround(sum(case when t.mes = 4 then t.valor_aber else null end), 2) valor_abr_aber, " +
					
					"\t\tround(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, " +
					"\t\tround(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_mai_real, " +
					"\t\tround(sum(case when t.mes = 5 then t.valor_aber else null end), 2) valor_mai_aber, " +
					
					"\t\tround(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, " +
					"\t\tround(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_jun_real, " +
					"\t\tround(sum(case when t.mes = 6 then t.valor_aber else null end), 2) valor_jun_aber, " +
					
					"\t\tround(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, " +
					"\t\tround(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_jul_real, " +
					"\t\tround(sum(case when t.mes = 7 then t.valor_aber else null end), 2) valor_jul_aber, " +
					
					"\t\tround(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, " +
					"\t\tround(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_ago_real, " +
					"\t\tround(sum(case when t.mes = 8 then t.valor_aber else null end), 2) valor_ago_aber, " +
					
					"\t\tround(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, " +
					"\t\tround(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_set_real, " +
					"\t\tround(sum(case when t.mes = 9 then t.valor_aber else null end), 2) valor_set_aber, " +
					
					"\t\tround(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, " + 
					"\t\tround(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_out_real, " + 
					"\t\tround(sum(case when t.mes = 10 then t.valor_aber else null end), 2) valor_out_aber, " + 
					
					"\t\tround(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, " + 
					"\t\tround(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_nov_real, " + 
					"\t\tround(sum(case when t.mes = 11 then t.valor_aber else null end), 2) valor_nov_aber, " + 				
					
					"\t\tround(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, " + 
					"\t\tround(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_dez_real, " + 
					"\t\tround(sum(case when t.mes = 12 then t.valor_aber else null end), 2) valor_dez_aber, " +				

						
					"\t\tround(sum(t.valor_prev), 2) valor_total_prev, " + 
					"\t\tround(sum(t.valor_real), 2) valor_total_real, " + 
					"\t\tround(sum(t.valor_aber), 2) valor_total_aber, " + 
					
					"\t\tt.* " +
					"\tfrom " +
					"\t\t(" + QUERY_FC_ITENS + ") t " +						
					"\tgroup by " +
					"\t\tt.operacao, t.id_grupo " + 
					" order by " +
					"\t\tt.ord_receita_despesa, " +
					"\t\tt.indice ";				
					
			 /*
			  * Query Agrupada - QUERY FINAL DO FC
			  */
			 String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
			 
			 // The final SQL nests four levels built above. The forecast branch sums unpaid,
			 // non-charge, non-write-off movements due in ano, negating a value when the
			 // movement's operacao differs from its op, so 100.00 on a '+' movement whose op is
			 // '-' counts as -100.00. The realized branch does the same for paid movements dated
			 // by payment. The items level unions the two and regroups by group, year and month.
			 // The pivot level spreads the months into valor_<mes>_prev, _real and _aber columns
			 // per operation and group.
			 String whereFinal = " 1=1 ";
			 // Rows without an account group get an id_grupo made of the plan account id plus the
			 // suffix pc, so each ungrouped account forms its own row and never merges with a
			 // numeric group id. indice is '0' plus the group order, or '99999' plus the account
			 // indice, prefixed by 1 for receitas and 2 for despesas. Ordering therefore puts
			 // receitas first and, inside each side, grouped rows before ungrouped ones.
			 queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
			 
			/*
			 * EXECUTA A QUERY FINAL
			 */			
			ArrayList<FluxoCaixaPlanoConta> dados = (ArrayList<FluxoCaixaPlanoConta>)QueryFactory.getInstance()
					.newInstance(FluxoCaixaPlanoConta.class)
					.select(queryFinal);
			
			// Detail rows are kept in query order, so each list follows the receita-then-despesa
			// and indice ordering of the SQL.
			ArrayList<FluxoCaixaPlanoConta> receitas = new ArrayList<>();
			ArrayList<FluxoCaixaPlanoConta> despesas = new ArrayList<>();
			
			// Total rows are plain beans built here and tagged with tipo T. Their month fields
			// start null and are filled by the loop.
			FluxoCaixaPlanoConta receita = new FluxoCaixaPlanoConta();
			// Transacao.RECEITA and Transacao.DESPESA supply the operation codes the loop below
			// compares against.
			receita.setOperacao(Transacao.RECEITA);
			receita.setPlanoContaDescricao("RECEITAS");
			receita.setTipoConta("T");
			
			FluxoCaixaPlanoConta despesa = new FluxoCaixaPlanoConta();
			despesa.setOperacao(Transacao.DESPESA);
			despesa.setPlanoContaDescricao("DESPESAS");
			despesa.setTipoConta("T");
			
			// fc points at whichever total row the current detail row feeds.
			FluxoCaixaPlanoConta fc = null;
			
			
			// A row goes under RECEITAS when its operacao equals Transacao.RECEITA; every other
			// value, null included, goes under DESPESAS.
			for (FluxoCaixaPlanoConta caixa : dados) {
				
				
				if (Transacao.RECEITA.equals(caixa.getOperacao())) {
					 fc = receita;
					 receitas.add(caixa);
				} else {
					fc = despesa;
					despesas.add(caixa);
				}
				// Nulls count as 0.0 on both sides, and each sum is rounded to 2 places. A null
				// January total plus a row with 150.25 gives 150.25, and a later row with 49.75
				// brings it to 200.00. The same accumulation repeats for every month and measure
				// below.
				fc.setValorJanPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanPrev(), 0.0), 2));
				fc.setValorJanReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanReal(), 0.0), 2));
				// A row's valor_aber sums only movements of ABERTO transactions, because the SQL
				// feeds null for any other situacao and sum skips nulls. A month with no open
				// movements arrives null and adds as 0.0.
				fc.setValorJanAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanAber(), 0.0), 2));
				
				fc.setValorFevPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevPrev(), 0.0), 2));
				fc.setValorFevReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevReal(), 0.0), 2));
				fc.setValorFevAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevAber(), 0.0), 2));
				
				fc.setValorMarPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarPrev(), 0.0), 2));
				fc.setValorMarReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarReal(), 0.0), 2));
				fc.setValorMarAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarAber(), 0.0), 2));
				
				fc.setValorAbrPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrPrev(), 0.0), 2));
				fc.setValorAbrReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrReal(), 0.0), 2));
				fc.setValorAbrAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrAber(), 0.0), 2));
				
				fc.setValorMaiPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiPrev(), 0.0), 2));
				fc.setValorMaiReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiReal(), 0.0), 2));
				fc.setValorMaiAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiAber(), 0.0), 2));
				
				fc.setValorJunPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunPrev(), 0.0), 2));
				fc.setValorJunReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunReal(), 0.0), 2));
				fc.setValorJunAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunAber(), 0.0), 2));
				
				fc.setValorJulPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulPrev(), 0.0), 2));
				fc.setValorJulReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulReal(), 0.0), 2));
				fc.setValorJulAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulAber(), 0.0), 2));
				
				fc.setValorAgoPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoPrev(), 0.0), 2));
				fc.setValorAgoReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoReal(), 0.0), 2));
				fc.setValorAgoAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoAber(), 0.0), 2));
				
				fc.setValorSetPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetPrev(), 0.0), 2));
				fc.setValorSetReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetReal(), 0.0), 2));
				fc.setValorSetAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetAber(), 0.0), 2));
				
				fc.setValorOutPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutPrev(), 0.0), 2));
				fc.setValorOutReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutReal(), 0.0), 2));
				fc.setValorOutAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutAber(), 0.0), 2));
				
				fc.setValorNovPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovPrev(), 0.0), 2));
				fc.setValorNovReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovReal(), 0.0), 2));
				fc.setValorNovAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovAber(), 0.0), 2));
				
				fc.setValorDezPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezPrev(), 0.0), 2));
				fc.setValorDezReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezReal(), 0.0), 2));
				fc.setValorDezAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezAber(), 0.0), 2));
				
				
				// The yearly totals accumulate each row's own yearly columns from the SQL rather
				// than re-adding the months.
				fc.setValorTotalPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalPrev(), 0.0), 2));
				fc.setValorTotalReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalReal(), 0.0), 2));
				fc.setValorTotalAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalAber(), 0.0), 2));
				
			}
			
			// GERAÇÃO DE CAIXA is receitas minus despesas for every month and measure, tagged GC
			// with operation =. January real receipts of 200.00 against expenses of 120.50 give
			// 79.50.
			FluxoCaixaPlanoConta geracaoCaixa = new FluxoCaixaPlanoConta();
			geracaoCaixa.setOperacao("=");
			geracaoCaixa.setPlanoContaDescricao("GERAÇÃO DE CAIXA (RESULTADO)");
			geracaoCaixa.setTipoConta("GC");
			
			// Missing totals count as 0.0, so a month with only expenses yields a negative
			// generation.
			geracaoCaixa.setValorJanPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanPrev(), 0.0), 2));
			geracaoCaixa.setValorJanReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanReal(), 0.0), 2));
			geracaoCaixa.setValorJanAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanAber(), 0.0), 2));
			
			geracaoCaixa.setValorFevPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevPrev(), 0.0), 2));
			geracaoCaixa.setValorFevReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevReal(), 0.0), 2));
			geracaoCaixa.setValorFevAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevAber(), 0.0), 2));
			
			geracaoCaixa.setValorMarPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarPrev(), 0.0), 2));
			geracaoCaixa.setValorMarReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarReal(), 0.0), 2));
			geracaoCaixa.setValorMarAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarAber(), 0.0), 2));
			
			geracaoCaixa.setValorAbrPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrPrev(), 0.0), 2));
			geracaoCaixa.setValorAbrReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrReal(), 0.0), 2));			
			geracaoCaixa.setValorAbrAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrAber(), 0.0), 2));
			
			geracaoCaixa.setValorMaiPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiPrev(), 0.0), 2));
			geracaoCaixa.setValorMaiReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiReal(), 0.0), 2));			
			geracaoCaixa.setValorMaiAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiAber(), 0.0), 2));
			
			geracaoCaixa.setValorJunPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunPrev(), 0.0), 2));
			geracaoCaixa.setValorJunReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunReal(), 0.0), 2));			
			geracaoCaixa.setValorJunAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunAber(), 0.0), 2));
			
			geracaoCaixa.setValorJulPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulPrev(), 0.0), 2));
			geracaoCaixa.setValorJulReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulReal(), 0.0), 2));			
			geracaoCaixa.setValorJulAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulAber(), 0.0), 2));
			
			geracaoCaixa.setValorAgoPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoPrev(), 0.0), 2));
			geracaoCaixa.setValorAgoReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoReal(), 0.0), 2));			
			geracaoCaixa.setValorAgoAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoAber(), 0.0), 2));
			
			geracaoCaixa.setValorSetPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetPrev(), 0.0), 2));
			geracaoCaixa.setValorSetReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetReal(), 0.0), 2));	
			geracaoCaixa.setValorSetAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetAber(), 0.0), 2));
			
			geracaoCaixa.setValorOutPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutPrev(), 0.0), 2));
			geracaoCaixa.setValorOutReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutReal(), 0.0), 2));			
			geracaoCaixa.setValorOutAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutAber(), 0.0), 2));
			
			geracaoCaixa.setValorNovPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovPrev(), 0.0), 2));
			geracaoCaixa.setValorNovReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovReal(), 0.0), 2));	
			geracaoCaixa.setValorNovAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovAber(), 0.0), 2));
			
			geracaoCaixa.setValorDezPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezPrev(), 0.0), 2));
			geracaoCaixa.setValorDezReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezReal(), 0.0), 2));			
			geracaoCaixa.setValorDezAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezAber(), 0.0), 2));
			
			
			// The yearly generation columns subtract the yearly totals in the same way.
			geracaoCaixa.setValorTotalPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalPrev(), 0.0), 2));
			geracaoCaixa.setValorTotalReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalReal(), 0.0), 2));			
			geracaoCaixa.setValorTotalAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalAber(), 0.0), 2));
			
			// Saldo inicial: saldo no último dia do ano anterior
			Date ultimoDiaAnoAnterior = DateUtil.getSqlDate(31, 12, (ano - 1));
			// The opening balance is the sum of each bank account's latest closing on or before 31
			// December of the previous year. findSaldoForFluxoCaixa returns an object whose saldo
			// starts at 0.0, so with no closings the running balance starts at zero.
			FluxoCaixaProjetado saldo = findSaldoForFluxoCaixa(ultimoDiaAnoAnterior, idCliente);
			
			// All three running values start at zero and are reseeded from the opening balance
			// below.
			Double resPrev = 0.0, resReal = 0.0, resAber = 0.0;
			
			Integer mesAtual = DateUtil.getMesCalendario(DateUtil.getCurrentDate());
			// The guard leaves the zero start in place when no saldo is present.
			if (saldo != null && saldo.getSaldo() != null) {
				resPrev = saldo.getSaldo();
				resReal = saldo.getSaldo();
				resAber = saldo.getSaldo();
			}
					
			// Saldo acumulado mês a mês a partir do saldo inicial
			FluxoCaixaPlanoConta resultadoCaixa = new FluxoCaixaPlanoConta();
			resultadoCaixa.setOperacao("=");
			// The label shows the opening balance formatted as money, read before the first month
			// is added to resPrev.
			resultadoCaixa.setPlanoContaDescricao("SALDO (Inicial: " + StringUtil.formataValorMonetario(resPrev) + ") ");
			resultadoCaixa.setTipoConta("RES");

			// Each month adds its generation to the running value and stores the result, so the
			// next month builds on it. An opening of 1000.00 with generation 200.00 in January and
			// -50.00 in February gives 1200.00 and then 1150.00. Forecast and realized balances
			// run separately, and this row's open column is set to null.
			resultadoCaixa.setValorJanPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorJanPrev(), 2));
			resultadoCaixa.setValorJanReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJanReal(), 2));
			resultadoCaixa.setValorJanAber(null);
			
			// February starts from January's stored balance, and the same chaining continues month
			// by month through December.
			resultadoCaixa.setValorFevPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorFevPrev(), 2));
			resultadoCaixa.setValorFevReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorFevReal(), 2));
			resultadoCaixa.setValorFevAber(null);
			
			resultadoCaixa.setValorMarPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorMarPrev(), 2));
			resultadoCaixa.setValorMarReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMarReal(), 2));
			resultadoCaixa.setValorMarAber(null);
			
			resultadoCaixa.setValorAbrPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorAbrPrev(), 2));
			resultadoCaixa.setValorAbrReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAbrReal(), 2));
			resultadoCaixa.setValorAbrAber(null);
			
			resultadoCaixa.setValorMaiPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorMaiPrev(), 2));
			resultadoCaixa.setValorMaiReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMaiReal(), 2));
			resultadoCaixa.setValorMaiAber(null);
			
			resultadoCaixa.setValorJunPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorJunPrev(), 2));
			resultadoCaixa.setValorJunReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJunReal(), 2));
			resultadoCaixa.setValorJunAber(null);
			
			resultadoCaixa.setValorJulPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorJulPrev(), 2));
			resultadoCaixa.setValorJulReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJulReal(), 2));
			resultadoCaixa.setValorJulAber(null);
			
			resultadoCaixa.setValorAgoPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorAgoPrev(), 2));
			resultadoCaixa.setValorAgoReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAgoReal(), 2));
			resultadoCaixa.setValorAgoAber(null);
			
			resultadoCaixa.setValorSetPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorSetPrev(), 2));
			resultadoCaixa.setValorSetReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorSetReal(), 2));
			resultadoCaixa.setValorSetAber(null);
			
			resultadoCaixa.setValorOutPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorOutPrev(), 2));
			resultadoCaixa.setValorOutReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorOutReal(), 2));
			resultadoCaixa.setValorOutAber(null);
			
			resultadoCaixa.setValorNovPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorNovPrev(), 2));
			resultadoCaixa.setValorNovReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorNovReal(), 2));
			resultadoCaixa.setValorNovAber(null);
			
			resultadoCaixa.setValorDezPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorDezPrev(), 2));
			resultadoCaixa.setValorDezReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorDezReal(), 2));
			resultadoCaixa.setValorDezAber(null);
			
			// This row's yearly total columns hold the December balance, not a sum of months,
			// because they take the final running values.
			resultadoCaixa.setValorTotalPrev(resPrev);
			resultadoCaixa.setValorTotalReal(resReal);
			resultadoCaixa.setValorTotalAber(null);
			
			// The output order is fixed: RECEITAS, its detail rows, DESPESAS, its detail rows,
			// GERAÇÃO DE CAIXA, then SALDO.
			ArrayList<FluxoCaixaPlanoConta> dadosFinal = new ArrayList<FluxoCaixaPlanoConta>();
			dadosFinal.add(receita);
			dadosFinal.addAll(receitas);
			
			dadosFinal.add(despesa);
			dadosFinal.addAll(despesas);
			
			dadosFinal.add(geracaoCaixa);
			
			dadosFinal.add(resultadoCaixa);
			
			return dadosFinal;
	}

	/**
	 * Sums the saldo of every account row that findSaldoConta returns for data, rounding to 2
	 * places after each addition, and attaches each account row to the result's saldoContas list.
	 * With no accounts the result still exists, dated data, with saldo 0.0.
	 */
	@Override
	public FluxoCaixaProjetado findSaldoForFluxoCaixa(Date data, Integer idCliente) throws RemoteException, GenericException {
		// Passing the date applies both the closing-date limit and the active-at-date check of
		// findSaldoConta.
		ArrayList<SaldoConta> saldos = findSaldoConta(idCliente, data);
		FluxoCaixaProjetado saldo = new FluxoCaixaProjetado();
		// Seeding 0.0 keeps the sum defined when the list is empty.
		saldo.setSaldo(0d);
		saldo.setData(data);
		for(SaldoConta saldoConta : saldos){
			// Two accounts at 1500.25 and -200.10 give 1300.15.
			saldo.setSaldo(FinanceiroUtil.soma(saldo.getSaldo(), saldoConta.getSaldo(), 2));
			saldo.getSaldoContas().add(saldoConta);
		}
		return saldo;
	}

	@Override
	public ArrayList<FluxoCaixaProjetado> findFluxoProjetadoAno(Integer ano, Integer idOrg, Integer idCliente, String where) throws RemoteException, GenericException {
		// where must be a non-null fragment that is empty or begins with and. idOrg adds an org
		// filter on alias o, and the fragment is spliced into both transaction branches.
		if(idOrg!=null)
			where += " and o.id_org = "+ idOrg+ " ";
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		// The configuration is looked up without a user here. The situacao exclusion applies only
		// to the realized branch; the forecast branch instead requires situacao ABERTO.
		cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), null);
		// A missing configuration row leaves whereSit empty, so nothing is hidden.
		if(cg != null){
			if(cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)){
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			}
		}
		// Both branches take movements strictly after the previous year's last day and on or
		// before this year's last day.
		Date ultimoDiaAno = DateUtil.getSqlDate(31, 12, ano);
		Date ultimoDiaAnoAnterior = DateUtil.getSqlDate(31, 12, ano-1);
		// The opening balance is written into the SQL as a numeric literal through Double's text
		// form, so the first row exists even when the year has no movement.
		FluxoCaixaProjetado saldo = findSaldoForFluxoCaixa(ultimoDiaAnoAnterior, idCliente);
		// Grouping by month and yearweek splits a week that spans two months into two rows, each
		// dated by its latest movement. Forecast rows also need a due date on or after today, so
		// for a past year only the opening and realized rows remain. Amounts are signed by
		// operacao: '+' adds and anything else subtracts.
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

		// Example: an opening of 1000.00, a week of receipts netting 300.00, then a forecast week
		// netting -120.00 give saldo 1000.00, 1300.00 and 1180.00.
		return QueryFactory.getInstance().newInstance(FluxoCaixaProjetado.class).select(query);
	}
	
	/**
	 * Per-account DRE for paid movements of the year. Movements are summed per plan account, year
	 * and payment month. Each sum is then counted under every account of the same client whose
	 * indice is a prefix of the movement account's indice, so amounts roll up the account tree.
	 * Finally the result is pivoted into one column per month.
	 */
	@Override
	public ArrayList<DreGerencialCC> findFluxoGerencial(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, Integer idCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao,  String where, Usuario usuario) throws GenericException, RemoteException {
		
		// ano is required; it becomes the payment-year filter appended next.
		if(ano==null)
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		
		where += " and mov2.ano_pagamento = "+ano+" ";
		if(idCliente!=null)
			where += " and mov2.id_cliente= "+idCliente+" ";
		
		// Quarters filter on m.nr, the tb_mes row joined on the payment month, so trimestre 2
		// keeps payments made in April to June. Other values keep the whole year.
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
		// The cost center filter reads mov2.id_centro_custo directly from the view.
		if(idCentroCusto!=null)
			where += " and mov2.id_centro_custo = "+idCentroCusto+" ";
		// tipoMovimento is compared with mov2.operacao after backslashes and single quotes are
		// doubled.
		if(tipoMovimento!=null && !tipoMovimento.trim().isEmpty())
			where +=" and mov2.operacao = '"+tipoMovimento.replace("\\", "\\\\").replace("'", "''")+"' ";
		
		if(idOrg!=null)
			where+=" and mov2.id_org = "+idOrg+" ";
		
		// The inner select sums movements per account and payment month. The outer select counts
		// each sum under every account whose indice prefixes it, so a movement on an account with
		// indice 0102 counts under 0102 and 01. The sign flips when the movement's op differs from
		// the receiving account's op: 80.00 from an op '-' movement lands as -80.00 under an op
		// '+' ancestor. nrSubPlanos is the number of distinct movement accounts folded in, minus
		// one.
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
		
		// The grouped query is wrapped once more so that whereFinal can filter on the computed
		// valor_total column.
		String queryFinal = " "+QUERY_DRE_GROUP_PLANO+" ";
		String whereFinal = " 1=1 ";
		
		// With the flag set, accounts whose yearly total is null or 0 are dropped. An account
		// whose months cancel out, such as 50.00 and -50.00, is dropped as well.
		if(ocultarItensSemMovimentacao)
			whereFinal+= " and coalesce(t.valor_total, 0) <> 0 ";
		
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal;
		
		// Rows map to DreGerencialCC, ordered by account indice.
		return QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(queryFinal);
		
	}

	/**
	 * Gives one row per day of the chosen month. Days up to today come from active receipts, dated
	 * by liquidation date or else receipt date. Days after today come from active transactions due
	 * then, counted at full value whatever their situacao. The two date ranges never overlap, so
	 * each day matches at most one grouped row, and days without movement show 0 through COALESCE.
	 */
	@Override
	public ArrayList<FluxoCaixaMes> findFluxoCaixaMes(Integer ano, Integer mes, Integer idOrg, String where) throws RemoteException, GenericException {
		// where must be non-null and either empty or begin with AND. It is spliced into both
		// branches, and both alias tb_transacao as t.
		if(idOrg!=null)
			where+= " AND t.id_org = "+ idOrg+ " ";
		
		// v_dia_mes supplies the candidate day numbers and tb_mes the month. The last condition
		// drops days beyond the month's length, computed with LAST_DAY on the first of the month
		// built from the year literal, so February of a non-leap year stops at day 28.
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
		
		// Rows map to FluxoCaixaMes through dia, valor_receitas, valor_despesas and resultado_dia.
		return QueryFactory.getInstance().newInstance(FluxoCaixaMes.class).select(query);
	}

	/**
	 * Yearly cash-flow table by account group, read straight from tb_movimento_contabil. It gives
	 * forecast and open amounts of unpaid movements by due month, and realized amounts of paid
	 * movements by movement month, split into paid within the due month and paid outside it. With
	 * detalharPlanosConta it adds per-account rows under each group, shown but not totalled.
	 * Totals, generation and a running SALDO row follow as in findFluxoCaixaPorConta.
	 */
	@Override
	public ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorContaContabil(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, boolean detalharPlanosConta, String where, ArrayList<Integer> meses, Usuario usuario ) throws GenericException, RemoteException {

		// ano is required; both branches filter on it.
		if(ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		// removendo meses negativos
		Iterator<Integer> iterator = meses.iterator();
		// Negative entries are removed from the caller's own list through the iterator, which
		// avoids a ConcurrentModificationException. meses must be non-null, and zero or values
		// above 12 stay in the list.
		while (iterator.hasNext()){
		  Integer i = iterator.next();
		    if (i < 0){
		    	 iterator.remove();
		    }
		}
		
		//criando where meses
		String whereMesesPrevisto = "";
		String whereMesesRealizado = "";
		// A non-empty list restricts forecast rows by t.mes_vencimento and realized rows by
		// mov2.mes_movimento. An empty list, including one emptied by the removal above, keeps all
		// months.
		if(Validate.isNotEmpty(meses)) {
			whereMesesPrevisto = " and t.mes_vencimento in ("+ StringUtil.commafyIntegers(meses)+") ";
			whereMesesRealizado = " and mov2.mes_movimento in ("+ StringUtil.commafyIntegers(meses)+") ";
		}
		
		// A valid quarter clears the month-list filters and replaces them with its range, so
		// trimestre 4 keeps months 10 to 12 in both branches. Any other value leaves the month
		// list in force.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			//se trimestre for informado ele substitui a seleção de meses
			whereMesesPrevisto = "";
			whereMesesRealizado = "";
			
			if (trimestre.equals(1)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 1 and mov2.mes_movimento <= 3 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 1 and t.mes_vencimento <= 3 ";
			} else if (trimestre.equals(2)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 4 and mov2.mes_movimento <= 6 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 4 and t.mes_vencimento <= 6 ";
			} else if (trimestre.equals(3)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 7 and mov2.mes_movimento <= 9 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 7 and t.mes_vencimento <= 9 ";
			} else if (trimestre.equals(4)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 10 and mov2.mes_movimento <= 12 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 10 and t.mes_vencimento <= 12 ";
			}
		}
		
		// idsCentroCusto goes through parseIds, so only integers are written into the in list. The
		// subquery keeps movements whose transaction cost-center row is linked, through its item,
		// to one of those centers and to the same transaction.
		if (!Validate.isNullOrEmpty(idsCentroCusto)) {
		    
		    where += " and mov2.id_transacao_centro_custo in ("
		            + "select "
		            + "\ttcc.id_transacao_centro_custo from "
		            + "\ttb_transacao_centro_custo tcc "
		            + "\t\tjoin tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item where "
		            + "\ttcc.id_centro_custo in (" + StringUtil.commafyIntegers(parseIds(idsCentroCusto)) + ") "
		            + "\tand ti2.id_transacao = mov2.id_transacao ) ";
		}

		// Backslashes and single quotes are doubled before the value is placed inside the quoted
		// literal.
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where = where + " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		
		if (idOrg != null) {
			where += " and mov2.id_org = " + idOrg + " ";
		}

		// Incrementa Where se estiver habilitado endentendimento de Gratuidades para não Contabilizar Acordos e Baixas
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		// Configuration comes from the inherited cache lookup here. With the flag equal to 1, the
		// situacao exclusion is applied to the forecast branch and, when detail is requested, to
		// both detail branches.
		cg = super.findByCache(new ConfiguracaoGratuidades(), usuario);
		if(cg != null && Validate.eq(cg.getOcultarBaixasAcordosFluxoCaixa(), 1)){
			whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
		}
		
		// The forecast branch covers unpaid, non-charge, non-write-off, non-advance and
		// non-convenio movements due in ano. valor_prev flips the sign for items tied to a
		// convenio, negative items, or accounts whose op differs from the transaction operation.
		// It then subtracts the convenio movements attached to each item, so an item of 1000.00
		// with a 150.00 convenio movement gives 850.00. Rows are grouped by operation, group, year
		// and due month, and labelled with the group description and id, or SEM GRUPO CONTAS.
		String QUERY_FLUXO_PREV = 
			"select " +
			"\t\t\t\tt.operacao operacao, "
			+ "\t\t\t\tt.data_vencimento, "
			+ "\t\t\t\tNULL data_pagamento,  "
			+ "\t\t\t\tROUND("
			+ "\t\t\t\t\tSUM(mov2.valor_movimento * (CASE WHEN mov2.id_item_convenio IS NOT NULL OR mov2.is_convenio = 1 or ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)) - "
			+ "\t\t\t\t\tsum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 )) "
			+ "\t\t\t\t, 2) valor_prev, "
			+ "\t\t\t\t0 valor_real,    "
			+ "\t\t\t0 valor_real_mes, "
			+ "\t\t\t\t0 valor_real_fora, "
			+ "\t\t\t\tROUND( SUM(mov2.valor_movimento * (CASE WHEN t.situacao not in ('ABERTO','PARCIAL') THEN 0 " 
			+ " WHEN ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)  ) - "
			+ "\t\t\t\t\tsum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where t.situacao in ('ABERTO', 'PARCIAL') AND mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 )) - "
		    + "\t\t\t\t\tsum(coalesce((SELECT sum( mov4.valor_movimento * (case when mov4.is_pagto = 1 then 1 when mov4.is_desconto then (1) when mov4.is_encargo = 1 then (-1) else 0 end ) ) FROM tb_movimento_contabil mov4 where t.situacao = 'PARCIAL' AND mov2.id_transacao = mov4.id_transacao and mov2.id_transacao_item  = mov4.id_transacao_item and (mov4.is_pagto = 1 or mov4.is_encargo = 1 or mov4.is_desconto = 1 ) ),0 )) "
			+ "\t\t\t\t, 2) valor_aber, "
			+ "\t\t\t\tgc.id_grupo_contas id_grupo, "
			+ "\t\t\t\tpc.id_plano_conta id_plano_conta, "
			+ "\t\t\t\tt.operacao op, "
			+ "\t\t\t\tCOALESCE( concat(gc.descricao, ' (', gc.id_grupo_contas, ')'), 'SEM GRUPO CONTAS') plano_conta, "
			+ "\t\t\t\tCOALESCE(CONCAT('0', gc.ordem), "
			+ "\t\t\t\tCONCAT('99999', pc.indice)) indice, "
			+ "\t\t\t\tpc.codigo codigo, "
			+ "\t\t\t\tpc.tipo_conta tipo_conta, "
			+ "\t\t\t\tt.mes_vencimento mes, "
			+ "\t\t\t\tt.ano_vencimento ano, "
			+ "\t\t\t\tNULL id_cliente, "
			+ "\t\t\t\tmov2.id_org "
			+ "\t\t\tFROM"
			+ "\t\t\t\ttb_movimento_contabil mov2"
			+ "\t\t\t\t\tINNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item "
			+ "\t\t\t\t\tinner JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao "
			+ "\t\t\t\t\tinner JOIN tb_plano_conta pc ON pc.id_plano_conta = ti.id_plano_conta"
			+ "\t\t\t\t\tleft JOIN tb_grupo_contas gc ON pc.id_grupo_contas = gc.id_grupo_contas"
			+ "\t\t\t\t\tINNER JOIN tb_org o ON o.id_org = t.id_org "
			+ "\t\t\twhere "
			+ "\t\t\t\tt.status = 'ATIVO' " + whereSit + "\t\t\t\tand mov2.is_encargo_desconto = 0 "
			+ "\t\t\t\tand mov2.is_baixa = 0 "
			+ "\t\t\t\tand mov2.is_pagto = 0 "
			+ "\t\t\t\tand mov2.is_adiantamento = 0 "
			+ "\t\t\t\tand mov2.is_liquidacao_adiantamento = 0  "
			+ "\t\t\t\tand mov2.is_convenio = 0"
				+ "\t\t\t\tAND t.ano_vencimento = " + ano 
				+ " \t\t\t\t" + where
				+ " \t\t\t\t" + whereMesesPrevisto + " "
				+ (idCliente != null ? " and pc.id_cliente = " + idCliente + " " : " ")
			+ "\t\t\tgroup by " 
				+ "\t\t\t\toperacao, "
				+ "\t\t\t\tid_grupo, "
				+ "\t\t\t\tano, "
				+ "\t\t\t\tmes ";  
		
		// The realized branch covers paid movements of ano by movement month. valor_real_mes keeps
		// payments made in the same month and year as the due date, and valor_real_fora keeps the
		// rest. 300.00 due in March and paid in March counts as in-month; paid in April, it counts
		// as outside under April. No situacao exclusion is added to this branch.
		String QUERY_FLUXO_REAL = 
				"select                     " +
				"t.operacao operacao,                     " +
				"t.data_vencimento,                     " +
				"mov2.data_movimento data_pagamento,                     " +
				"0 valor_prev, "
				+ "\t\t\t\t\t round(sum(mov2.valor_movimento), 2 ) valor_real, "
				+ "\t\t\t\t\t round(sum( if(mov2.mes_movimento = t.mes_vencimento "
				+ "and mov2.ano_movimento = t.ano_vencimento, mov2.valor_movimento, 0  ) ), 2)  "
				+ "valor_real_mes, "
				+ "\t\t\t\t\t round(sum( if(mov2.mes_movimento = t.mes_vencimento "
				+ "and mov2.ano_movimento = t.ano_vencimento,0 ,mov2.valor_movimento ) ), 2) "
				+ "valor_real_fora,                     "
				+ "0 valor_aber, "
				+ "\t\t\t\t\t gc.id_grupo_contas id_grupo,                     "
				+ "pc2.id_plano_conta,                     "
				+ "t.operacao op,                     "
				+ "coalesce(concat(gc.descricao, ' (', gc.id_grupo_contas, ')'), 'SEM GRUPO CONTAS') plano_conta,                     "
				+ "coalesce(concat('0', gc.ordem), concat('99999', pc2.indice)) indice,                     "
				+ "pc2.codigo codigo,                     "
				+ "pc2.tipo_conta,                     "
				+ "mov2.mes_movimento mes,                     "
				+ "mov2.ano_movimento ano,                     "
				+ "NULL id_cliente,                     "
				+ "mov2.id_org  "
				+ "\t\t\tFROM                    "
				+ "tb_movimento_contabil mov2                     "
				+ "\t\tINNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                "
				+ "\t\tINNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao                "
				+ "\t\tINNER JOIN tb_plano_conta pc2 ON pc2.id_plano_conta = ti2.id_plano_conta                "
				+ "\t\tLEFT JOIN tb_grupo_contas gc on pc2.id_grupo_contas = gc.id_grupo_contas \t\t\t\t "
				+ "\t\tINNER JOIN tb_org o on o.id_org = t.id_org "
				+ "\t\t\twhere "
				+ "\t\t\t\tt.status = 'ATIVO' "
						+ "\t\t\t\tand mov2.is_encargo_desconto = 0 "
						+ "\t\t\t\tand mov2.is_baixa = 0 "
						+ "\t\t\t\tand mov2.is_pagto = 1 "
						+ "\t\t\t\tand mov2.ano_movimento = " + ano 
						+ " \t\t\t\t" + where 
						+ " \t\t\t\t" + whereMesesRealizado + " "
						+ (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ")
            + "\t\t\tgroup by " +
            "\t\t\t\toperacao, " +
            "\t\t\t\tid_grupo, " +
            "\t\t\t\tano, " +
            "\t\t\t\tmes ";

		// montando a query de itens (previsto + realizado)
		String QUERY_FC_ITENS = "\tselect "
			+ "\t\tcase when mov.operacao = '+' then 1 else 2 end ord_receita_despesa, "
			+ "\t\tmov.operacao, "
			+ "\t\tmov.id_cliente AS _idCliente, "
			+ "\t\tmov.mes, "
			+ "\t\tconcat(mov.mes, 'm') descMes, "
			+ "\t\tcount(distinct mov.id_plano_conta)-1 as nrSubPlanos, "
			+ "\t\tcount_char(mov.codigo, '.') nivel, "
			+ "\t\tmov.plano_conta planoContaDescricao, "
			+ "\t\tmov.tipo_conta, "
			+ "\t\tround(sum(mov.valor_prev), 2) valor, "
			+ "\t\tround(sum(mov.valor_prev), 2) valor_prev, "
			+ "\t\tround(sum(mov.valor_aber), 2) valor_aber, "
			+ "\t\tround(sum(mov.valor_real), 2) valor_real, "
			+ "\t\tround(sum(mov.valor_real_mes), 2) valor_real_mes, "
			+ "\t\tround(sum(mov.valor_real_fora), 2) valor_real_fora, "
			+ "\t\tmov.op _operacao, "
			+ "\t\tnull id_dre_gerencial, "
			+ "\t\t'CAIXA' regime, "
			+ "\t\tconcat(case when mov.operacao = '+' then '1' else '2' end, mov.indice) AS indice, "
			+ "\t\tmov.codigo AS codigo, "
			+ "\t\tmov.id_plano_conta, "
			+ "\t\tmov.id_grupo, "
			+ "\t\tmov.ano, "
			+ "\t\tmov.id_org, "
			+ "\t\t0 id_usuario_criacao, "
			+ "\t\t0 id_usuario_alteracao, "
			+ "\t\tcurrent_date data_alteracao, "
			+ "\t\tcurrent_date data_criacao, "
			+ "     1 calcularFluxoCaixa "
			+ "  \tfrom "
			+ "\t\t("
			+ "\t\t\t(" + QUERY_FLUXO_PREV + ") "
			+ "\t\t\tunion all "
			+ "\t\t\t(" + QUERY_FLUXO_REAL + ")"
			+ "\t\t) mov "
			+ "\tgroup by "
			+ "\t\tmov.operacao, "
			+ "\t\tmov.id_grupo, "
			+ "\t\tmov.ano, "
			+ "\t\tmov.mes ";

		// Pivots the union into one row per operation and group, with five measures per month plus
		// yearly totals. prioridade 0 marks these group rows, and the items level sets
		// calcularFluxoCaixa to 1; the detail query uses 1 and 0 respectively.
		String QUERY_DRE_GROUP_PLANO = "\tselect  "
			+ "\t\t0 AS prioridade, "
			+ "\t\tconvert('PLANO' using latin1) tipo_consulta, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_jan_real, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_real_mes else null end), 2) valor_jan_real_mes, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_real_fora else null end), 2) valor_jan_real_fora, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_aber else null end), 2) valor_jan_aber, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_fev_real, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_real_mes else null end), 2) valor_fev_real_mes, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_real_fora else null end), 2) valor_fev_real_fora, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_aber else null end), 2) valor_fev_aber, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_mar_real, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_real_mes else null end), 2) valor_mar_real_mes, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_real_fora else null end), 2) valor_mar_real_fora, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_aber else null end), 2) valor_mar_aber, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_abr_real, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_real_mes else null end), 2) valor_abr_real_mes, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_real_fora else null end), 2) valor_abr_real_fora, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_aber else null end), 2) valor_abr_aber, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_mai_real, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_real_mes else null end), 2) valor_mai_real_mes, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_real_fora else null end), 2) valor_mai_real_fora, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_aber else null end), 2) valor_mai_aber, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_jun_real, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_real_mes else null end), 2) valor_jun_real_mes, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_real_fora else null end), 2) valor_jun_real_fora, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_aber else null end), 2) valor_jun_aber, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_jul_real, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_real_mes else null end), 2) valor_jul_real_mes, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_real_fora else null end), 2) valor_jul_real_fora, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_aber else null end), 2) valor_jul_aber, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_ago_real, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_real_mes else null end), 2) valor_ago_real_mes, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_real_fora else null end), 2) valor_ago_real_fora, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_aber else null end), 2) valor_ago_aber, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_set_real, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_real_mes else null end), 2) valor_set_real_mes, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_real_fora else null end), 2) valor_set_real_fora, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_aber else null end), 2) valor_set_aber, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_out_real, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_real_mes else null end), 2) valor_out_real_mes, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_real_fora else null end), 2) valor_out_real_fora, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_aber else null end), 2) valor_out_aber, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_nov_real, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_real_mes else null end), 2) valor_nov_real_mes, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_real_fora else null end), 2) valor_nov_real_fora, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_aber else null end), 2) valor_nov_aber, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_dez_real, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_real_mes else null end), 2) valor_dez_real_mes, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_real_fora else null end), 2) valor_dez_real_fora, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_aber else null end), 2) valor_dez_aber, "
			+ "\t\tround(sum(t.valor_prev), 2) valor_total_prev, "
			+ "\t\tround(sum(t.valor_real), 2) valor_total_real, "
			+ "\t\tround(sum(t.valor_real_mes), 2) valor_total_real_mes, "
			+ "\t\tround(sum(t.valor_real_fora), 2) valor_total_real_fora, "
			+ "\t\tround(sum(t.valor_aber), 2) valor_total_aber, "
			
			// INCLUINDO CAMPOS DA CONSULTA DOS ITENS
			+ "\t\tt.* "

			+ "\tfrom "
			+ "\t\t("+QUERY_FC_ITENS+") t "
			+ "\tgroup by "
			+ "\t\tt.operacao, t.id_grupo "
			+ " order by "
			+ "\t\tt.ord_receita_despesa, "
			+ "\t\tt.indice ";
		
		// Stays blank unless detail rows are requested.
		String queryDetalhe = " ";

		// The detail query repeats both branches but also groups by plan account, labels rows with
		// the account description and id, and applies the situacao exclusion in both branches. Its
		// indice still comes from the group order when a group exists, so ordering by indice and
		// then prioridade places each group row just before its own account rows.
		if (detalharPlanosConta) {
			String QUERY_DETALHE_PLANO_CONTA = "    select "
			+ "            1 AS prioridade, "
			+ "            convert('PLANO' using latin1) tipo_consulta, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_aber, "
			+ "            round(sum(t.valor_prev), "
			+ "            2) valor_total_prev, "
			+ "            round(sum(t.valor_real), "
			+ "            2) valor_total_real, "
			+ "            round(sum(t.valor_real_mes), "
			+ "            2) valor_total_real_mes, "
			+ "            round(sum(t.valor_real_fora), "
			+ "            2) valor_total_real_fora, "
			+ "            round(sum(t.valor_aber), "
			+ "            2) valor_total_aber, "
			+ "            t.* "
			+ "          from "
			+ "            ( select "
			+ "                case "
			+ "                     when mov.operacao = '+' then 1 "
			+ "                     else 2 "
			+ "                 end ord_receita_despesa, "
			+ "                mov.operacao, "
			+ "                mov.id_cliente AS _idCliente, "
			+ "                mov.mes, "
			+ "                concat(mov.mes, "
			+ "                'm') descMes, "
			+ "                count(distinct mov.id_plano_conta)-1 as nrSubPlanos, "
			+ "                count_char(mov.codigo, "
			+ "                '.') nivel, "
			+ "                mov.plano_conta planoContaDescricao, "
			+ "                mov.tipo_conta, "
			+ "                round(sum(mov.valor_prev), "
			+ "                2) valor, "
			+ "                round(sum(mov.valor_prev), "
			+ "                2) valor_prev, "
			+ "                round(sum(mov.valor_aber), "
			+ "                2) valor_aber, "
			+ "                round(sum(mov.valor_real), "
			+ "                2) valor_real, "
			+ "                round(sum(mov.valor_real_mes), "
			+ "                2) valor_real_mes, "
			+ "                round(sum(mov.valor_real_fora), "
			+ "                2) valor_real_fora, "
			+ "                mov.op _operacao, "
			+ "                null id_dre_gerencial, "
			+ "                'CAIXA' regime, "
			+ "                concat(case "
			+ "                     when mov.operacao = '+' then '1' "
			+ "                     else '2' "
			+ "                 end, "
			+ "                mov.indice) AS indice, "
			+ "                mov.codigo AS codigo, "
			+ "                mov.id_plano_conta, "
			+ "                mov.id_grupo, "
			+ "                mov.ano, "
			+ "                mov.id_org, "
			+ "                0 id_usuario_criacao, "
			+ "                0 id_usuario_alteracao, "
			+ "                current_date data_alteracao, "
			+ "                current_date data_criacao, "
			+ "               0 calcularFluxoCaixa "
			+ "                from "
			+ "                (   (select "
			+ "                    t.operacao operacao, "
			+ "                    t.data_vencimento, "
			+ "                    NULL data_pagamento, "
			+ "                    ROUND( "
			+ "    SUM(mov2.valor_movimento * (CASE "
			+ "                         WHEN mov2.id_item_convenio IS NOT NULL "
			+ "                         OR mov2.is_convenio = 1 "
			+ "                         or ti.valor < 0 "
			+ "                         OR t.operacao <> pc.op THEN (-1) "
			+ "                         ELSE 1 "
			+ "                     END)) - "
			+ "     sum(coalesce((SELECT "
			+ "                        sum(mov3.valor_movimento) "
			+ "                     FROM "
			+ "                        tb_movimento_contabil mov3 "
			+ "                     where "
			+ "                        mov2.id_transacao = mov3.id_transacao "
			+ "                         and mov3.id_item_convenio = mov2.id_transacao_item "
			+ "                         and mov3.is_convenio = 1 ), "
			+ "                    0 )) "
			+ "    , "
			+ "                    2) valor_prev, "
			+ "                    0 valor_real, "
			+ "                    0 valor_real_mes, "
			+ "                    0 valor_real_fora, "
			+ "                    ROUND( SUM(mov2.valor_movimento * (CASE "
			+ "                         WHEN t.situacao not in ('ABERTO', "
			+ "                        'PARCIAL') THEN 0  "
			+ "                         WHEN ti.valor < 0 "
			+ "                         OR t.operacao <> pc.op THEN (-1) "
			+ "                         ELSE 1 "
			+ "                     END)  ) - "
			+ "     sum(coalesce((SELECT "
			+ "                        sum(mov3.valor_movimento) "
			+ "                     FROM "
			+ "                        tb_movimento_contabil mov3 "
			+ "                     where "
			+ "                        t.situacao in ('ABERTO', 'PARCIAL') "
			+ "                         AND mov2.id_transacao = mov3.id_transacao "
			+ "                         and mov3.id_item_convenio = mov2.id_transacao_item "
			+ "                         and mov3.is_convenio = 1 ), "
			+ "                    0 )) - "
			+ "     sum(coalesce((SELECT "
			+ "                        sum( mov4.valor_movimento * (case "
			+ "                             when mov4.is_pagto = 1 then 1 "
			+ "                             when mov4.is_desconto then (1) "
			+ "                             when mov4.is_encargo = 1 then (-1) "
			+ "                             else 0 "
			+ "                         end ) ) "
			+ "                     FROM "
			+ "                        tb_movimento_contabil mov4 "
			+ "                     where "
			+ "                        t.situacao = 'PARCIAL' "
			+ "                         AND mov2.id_transacao = mov4.id_transacao "
			+ "                         and mov2.id_transacao_item  = mov4.id_transacao_item "
			+ "                         and (mov4.is_pagto = 1 "
			+ "                         or mov4.is_encargo = 1 "
			+ "                         or mov4.is_desconto = 1 ) ), "
			+ "                    0 ))" + "     , "
			+ "                    2) valor_aber, "
			+ "                    gc.id_grupo_contas id_grupo, "
			+ "                    pc.id_plano_conta id_plano_conta, "
			+ "                    t.operacao op, "
			+ "                    COALESCE( concat(pc.descricao, "
			+ "                    ' (', "
			+ "                    pc.id_plano_conta, "
			+ "                    ')'), "
			+ "                    'SEM GRUPO CONTAS') plano_conta, "
			+ "                    COALESCE(CONCAT('0', "
			+ "                    gc.ordem), "
			+ "                    CONCAT('99999', "
			+ "                    pc.indice)) indice, "
			+ "                    pc.codigo codigo, "
			+ "                    pc.tipo_conta tipo_conta, "
			+ "                    t.mes_vencimento mes, "
			+ "                    t.ano_vencimento ano, "
			+ "                    NULL id_cliente, "
			+ "                    mov2.id_org "
			+ "                    FROM "
			+ "                    tb_movimento_contabil mov2 "
			+ " "
			+ "                     INNER JOIN"
			+ "                    tb_transacao_item ti "
			+ "                         ON ti.id_transacao_item = mov2.id_transacao_item "
			+ " "
			+ "                      inner JOIN"
			+ "                    tb_transacao t "
			+ "                         ON t.id_transacao = mov2.id_transacao "
			+ " "
			+ "                      inner JOIN"
			+ "                    tb_plano_conta pc "
			+ "                         ON pc.id_plano_conta = ti.id_plano_conta "
			+ " "
			+ "                     left JOIN"
			+ "                    tb_grupo_contas gc "
			+ "                         ON pc.id_grupo_contas = gc.id_grupo_contas "
			+ " "
			+ "                     INNER JOIN"
			+ "                    tb_org o "
			+ "                         ON o.id_org = t.id_org "
			+ "                    where "
			+ "                    t.status = 'ATIVO'      " + whereSit
			+ "                    and mov2.is_encargo_desconto = 0 "
			+ "                         and mov2.is_baixa = 0 "
			+ "                         and mov2.is_pagto = 0 "
			+ "                         and mov2.is_adiantamento = 0 "
			+ "                         and mov2.is_liquidacao_adiantamento = 0  "
			+ "                          and mov2.is_convenio = 0"
			+ "                         AND t.ano_vencimento = " + ano 
			+ " \t\t\t\t\t\t" + where
			+ " \t\t\t\t\t\t" + whereMesesPrevisto
			+ " \t\t\t\t\t\t" + (idCliente != null ? " and pc.id_cliente = " + idCliente + " " : " ")
			+ "                group by "
			+ "                    operacao, "
			+ "                    id_grupo, "
			+ "                    id_plano_conta, "
			+ "                    ano, "
			+ "                    mes )"
			+ "                    union "
			+ "                all    ("
			+ "                    select "
			+ "                        t.operacao operacao, "
			+ "                        t.data_vencimento, "
			+ "                        mov2.data_movimento data_pagamento, "
			+ "                        0 valor_prev, "
			+ "                    round(sum(mov2.valor_movimento), "
			+ "                        2 ) valor_real, "
			+ "                    round(sum( if(mov2.mes_movimento = t.mes_vencimento "
			+ "                         and mov2.ano_movimento = t.ano_vencimento, "
			+ "                        mov2.valor_movimento, "
			+ "                        0  ) ), "
			+ "                        2)  valor_real_mes, "
			+ "                    round(sum( if(mov2.mes_movimento = t.mes_vencimento "
			+ "                         and mov2.ano_movimento = t.ano_vencimento, "
			+ "                        0 ,"
			+ "                        mov2.valor_movimento ) ), "
			+ "                        2) valor_real_fora, "
			+ "                        0 valor_aber, "
			+ "                    gc.id_grupo_contas id_grupo, "
			+ "                        pc2.id_plano_conta, "
			+ "                        t.operacao op, "
			+ "                    coalesce(concat(pc2.descricao, "
			+ "                        ' (', "
			+ "                        pc2.id_plano_conta ,"
			+ "                         ')'), "
			+ "                        'SEM GRUPO CONTAS') plano_conta, "
			+ "                    coalesce(concat('0', "
			+ "                        gc.ordem), "
			+ "                        concat('99999', "
			+ "                        pc2.indice)) indice, "
			+ "                        pc2.codigo codigo, "
			+ "                        pc2.tipo_conta, "
			+ "                        mov2.mes_movimento mes, "
			+ "                        mov2.ano_movimento ano, "
			+ "                        NULL id_cliente, "
			+ "                        mov2.id_org "
			+ " "
			+ "                         FROM "
			+ "                        tb_movimento_contabil mov2 "
			+ "                         "
			+ "                         INNER JOIN"
			+ "                        tb_transacao_item ti2 "
			+ "                             ON ti2.id_transacao_item = mov2.id_transacao_item "
			+ "                                      "
			+ "                         INNER JOIN"
			+ "                        tb_transacao t "
			+ "                             ON t.id_transacao = mov2.id_transacao "
			+ "                                      "
			+ "                         INNER JOIN"
			+ "                        tb_plano_conta pc2 "
			+ "                             ON pc2.id_plano_conta = ti2.id_plano_conta "
			+ "                                      "
			+ "                         LEFT JOIN"
			+ "                        tb_grupo_contas gc "
			+ "                             on pc2.id_grupo_contas = gc.id_grupo_contas "
			+ "                            "
			+ "                        INNER JOIN"
			+ "                        tb_org o "
			+ "                             on o.id_org = t.id_org "
			+ "                        where "
			+ "                        t.status = 'ATIVO'      " + whereSit
			+ "                        and mov2.is_encargo_desconto = 0 "
			+ "                             and mov2.is_baixa = 0 "
			+ "                             and mov2.is_pagto = 1 "
			+ "                             and mov2.ano_movimento = " + ano 
						+ " \t\t\t\t\t\t\t" + where 
						+ " \t\t\t\t\t\t\t" + whereMesesRealizado 
						+ " \t\t\t\t\t\t\t" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ")
			+ "                    group by "
			+ "                        operacao, "
			+ "                        id_grupo, "
			+ "                        id_plano_conta, "
			+ "                        ano, "
			+ "                        mes "
			+ "                 )"
			+ "               ) mov "
			+ "          group by "
			+ "            mov.operacao, "
			+ "            mov.id_grupo, "
			+ "            mov.id_plano_conta, "
			+ "            mov.ano, "
			+ "            mov.mes ) t "
			+ "          group by "
			+ "            t.operacao, "
			+ "            t.id_grupo, "
			+ "            t.id_plano_conta "
			+ "        order by "
			+ "            t.ord_receita_despesa, "
			+ "            t.indice  ";		
			
			queryDetalhe = " " + QUERY_DETALHE_PLANO_CONTA + " ";
		}

		String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
		
		String whereFinal = " 1=1 ";
		
		// une as linhas por grupo com o detalhamento por plano de conta, quando solicitado
		queryFinal = 
			detalharPlanosConta ? "select * from ((" + queryFinal + ") union all (" + queryDetalhe + ")) t where " + whereFinal + " order by t.indice, t.prioridade"
			: "select * from (" + queryFinal + ") t where " + whereFinal;

		// Rows map to FluxoCaixaPlanoConta. With detail on, the list mixes group rows and account
		// rows.
		ArrayList<FluxoCaixaPlanoConta> dados = QueryFactory
				.getInstance().newInstance(FluxoCaixaPlanoConta.class).select(queryFinal);
		
		// Adicionando total de receitas e despesas
		ArrayList<FluxoCaixaPlanoConta> receitas = new ArrayList<>();
		ArrayList<FluxoCaixaPlanoConta> despesas = new ArrayList<>();
				
		FluxoCaixaPlanoConta receita = new FluxoCaixaPlanoConta();
		receita.setOperacao(Transacao.RECEITA);
		receita.setPlanoContaDescricao("RECEITAS");
		receita.setTipoConta("T");
		
		FluxoCaixaPlanoConta despesa = new FluxoCaixaPlanoConta();
		despesa.setOperacao(Transacao.DESPESA);
		despesa.setPlanoContaDescricao("DESPESAS");
		despesa.setTipoConta("T");
		
		FluxoCaixaPlanoConta fc;
		// Every row, group or detail, goes into the receitas or despesas list by operacao, so
		// detail rows still display under their side.
		for (FluxoCaixaPlanoConta caixa : dados) {
			// fc is cleared for each row before its side is chosen.
			fc = null;
			if(Transacao.RECEITA.equals(caixa.getOperacao())) {
				fc = receita;
				receitas.add(caixa);
			} else {
				fc = despesa;
				despesas.add(caixa);
			}
			
			// Rows whose flag is not 1 only get nine leading spaces in their description, for
			// indentation, and skip the totals. The detail rows carry calcularFluxoCaixa 0, and
			// adding them would count their amounts a second time next to their group row.
			if(caixa.getIsCalculaFluxoCaixa() != 1) {
				 String concat = "         ";
				 caixa.setPlanoContaDescricao(concat.concat(caixa.getPlanoContaDescricao()));
				 //não calcula, só aparece
				 continue;
			}
			
			//calcula fluxo de caixa
			fc.setValorJanPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanPrev(), 0.0), 2));
			// Totals add each measure with nulls as 0.0 and 2-place rounding, and the in-month and
			// outside-month realized columns accumulate alongside.
			fc.setValorJanReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanReal(), 0.0), 2));
			fc.setValorJanRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanRealMes(), 0.0), 2));
			fc.setValorJanRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanRealFora(), 0.0), 2));
			// A row's valor_aber comes only from ABERTO or PARCIAL transactions. For PARCIAL ones,
			// payments and discounts already recorded are subtracted and charges added back, so an
			// item of 1000.00 with a payment of 400.00 and a charge of 20.00 remains open at
			// 620.00.
			fc.setValorJanAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanAber(), 0.0), 2));
			
			fc.setValorFevPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevPrev(), 0.0), 2));
			fc.setValorFevReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevReal(), 0.0), 2));
			fc.setValorFevRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevRealMes(), 0.0), 2));
			fc.setValorFevRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevRealFora(), 0.0), 2));
			fc.setValorFevAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevAber(), 0.0), 2));
			
			fc.setValorMarPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarPrev(), 0.0), 2));
			fc.setValorMarReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarReal(), 0.0), 2));
			fc.setValorMarRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarRealMes(), 0.0), 2));
			fc.setValorMarRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarRealFora(), 0.0), 2));
			fc.setValorMarAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarAber(), 0.0), 2));
			
			fc.setValorAbrPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrPrev(), 0.0), 2));
			fc.setValorAbrReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrReal(), 0.0), 2));
			fc.setValorAbrRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrRealMes(), 0.0), 2));
			fc.setValorAbrRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrRealFora(), 0.0), 2));
			fc.setValorAbrAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrAber(), 0.0), 2));
			
			fc.setValorMaiPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiPrev(), 0.0), 2));
			fc.setValorMaiReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiReal(), 0.0), 2));
			fc.setValorMaiRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiRealMes(), 0.0), 2));
			fc.setValorMaiRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiRealFora(), 0.0), 2));
			fc.setValorMaiAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiAber(), 0.0), 2));
			
			fc.setValorJunPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunPrev(), 0.0), 2));
			fc.setValorJunReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunReal(), 0.0), 2));
			fc.setValorJunRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunRealMes(), 0.0), 2));
			fc.setValorJunRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunRealFora(), 0.0), 2));
			fc.setValorJunAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunAber(), 0.0), 2));
			
			fc.setValorJulPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulPrev(), 0.0), 2));
			fc.setValorJulReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulReal(), 0.0), 2));
			fc.setValorJulRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulRealMes(), 0.0), 2));
			fc.setValorJulRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulRealFora(), 0.0), 2));
			fc.setValorJulAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulAber(), 0.0), 2));
			
			fc.setValorAgoPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoPrev(), 0.0), 2));
			fc.setValorAgoReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoReal(), 0.0), 2));
			fc.setValorAgoRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoRealMes(), 0.0), 2));
			fc.setValorAgoRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoRealFora(), 0.0), 2));
			fc.setValorAgoAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoAber(), 0.0), 2));
			
			fc.setValorSetPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetPrev(), 0.0), 2));
			fc.setValorSetReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetReal(), 0.0), 2));
			fc.setValorSetRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetRealMes(), 0.0), 2));
			fc.setValorSetRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetRealFora(), 0.0), 2));
			fc.setValorSetAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetAber(), 0.0), 2));
			
			fc.setValorOutPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutPrev(), 0.0), 2));
			fc.setValorOutReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutReal(), 0.0), 2));
			fc.setValorOutRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutRealMes(), 0.0), 2));
			fc.setValorOutRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutRealFora(), 0.0), 2));
			fc.setValorOutAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutAber(), 0.0), 2));
			
			fc.setValorNovPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovPrev(), 0.0), 2));
			fc.setValorNovReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovReal(), 0.0), 2));
			fc.setValorNovRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovRealMes(), 0.0), 2));
			fc.setValorNovRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovRealFora(), 0.0), 2));
			fc.setValorNovAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovAber(), 0.0), 2));
			
			fc.setValorDezPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezPrev(), 0.0), 2));
			fc.setValorDezReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezReal(), 0.0), 2));
			fc.setValorDezRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezRealMes(), 0.0), 2));
			fc.setValorDezRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezRealFora(), 0.0), 2));
			fc.setValorDezAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezAber(), 0.0), 2));
			
			// The yearly totals accumulate from each row's own yearly columns.
			fc.setValorTotalPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalPrev(), 0.0), 2));
			fc.setValorTotalReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalReal(), 0.0), 2));
			fc.setValorTotalRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalRealMes(), 0.0), 2));
			fc.setValorTotalRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalRealFora(), 0.0), 2));
			fc.setValorTotalAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalAber(), 0.0), 2));
		}
		
		// Generation is receitas minus despesas for all five measures of every month and of the
		// year.
		FluxoCaixaPlanoConta geracaoCaixa = new FluxoCaixaPlanoConta();
		geracaoCaixa.setOperacao("=");
		geracaoCaixa.setPlanoContaDescricao("GERAÇÃO DE CAIXA (RESULTADO)");
		geracaoCaixa.setTipoConta("GC");
		// Example: January forecast receitas of 1000.00 and despesas of 1250.00 give -250.00.
		geracaoCaixa.setValorJanPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanPrev(), 0.0), 2));
		geracaoCaixa.setValorJanReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanReal(), 0.0), 2));
		geracaoCaixa.setValorJanRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanRealMes(), 0.0), 2));
		geracaoCaixa.setValorJanRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanRealFora(), 0.0), 2));
		geracaoCaixa.setValorJanAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanAber(), 0.0), 2));
		geracaoCaixa.setValorFevPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevPrev(), 0.0), 2));
		geracaoCaixa.setValorFevReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevReal(), 0.0), 2));
		geracaoCaixa.setValorFevRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevRealMes(), 0.0), 2));
		geracaoCaixa.setValorFevRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevRealFora(), 0.0), 2));
		geracaoCaixa.setValorFevAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevAber(), 0.0), 2));
		geracaoCaixa.setValorMarPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarPrev(), 0.0), 2));
		geracaoCaixa.setValorMarReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarReal(), 0.0), 2));
		geracaoCaixa.setValorMarRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarRealMes(), 0.0), 2));
		geracaoCaixa.setValorMarRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarRealFora(), 0.0), 2));
		geracaoCaixa.setValorMarAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarAber(), 0.0), 2));
		geracaoCaixa.setValorAbrPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrPrev(), 0.0), 2));
		geracaoCaixa.setValorAbrReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrReal(), 0.0), 2));
		geracaoCaixa.setValorAbrRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrRealMes(), 0.0), 2));
		geracaoCaixa.setValorAbrRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrRealFora(), 0.0), 2));
		geracaoCaixa.setValorAbrAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrAber(), 0.0), 2));
		geracaoCaixa.setValorMaiPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiPrev(), 0.0), 2));
		geracaoCaixa.setValorMaiReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiReal(), 0.0), 2));
		geracaoCaixa.setValorMaiRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiRealMes(), 0.0), 2));
		geracaoCaixa.setValorMaiRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiRealFora(), 0.0), 2));
		geracaoCaixa.setValorMaiAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiAber(), 0.0), 2));
		geracaoCaixa.setValorJunPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunPrev(), 0.0), 2));
		geracaoCaixa.setValorJunReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunReal(), 0.0), 2));
		geracaoCaixa.setValorJunRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunRealMes(), 0.0), 2));
		geracaoCaixa.setValorJunRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunRealFora(), 0.0), 2));
		geracaoCaixa.setValorJunAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunAber(), 0.0), 2));
		geracaoCaixa.setValorJulPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulPrev(), 0.0), 2));
		geracaoCaixa.setValorJulReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulReal(), 0.0), 2));
		geracaoCaixa.setValorJulRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulRealMes(), 0.0), 2));
		geracaoCaixa.setValorJulRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulRealFora(), 0.0), 2));
		geracaoCaixa.setValorJulAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulAber(), 0.0), 2));
		geracaoCaixa.setValorAgoPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoPrev(), 0.0), 2));
		geracaoCaixa.setValorAgoReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoReal(), 0.0), 2));
		geracaoCaixa.setValorAgoRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoRealMes(), 0.0), 2));
		geracaoCaixa.setValorAgoRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoRealFora(), 0.0), 2));
		geracaoCaixa.setValorAgoAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoAber(), 0.0), 2));
		geracaoCaixa.setValorSetPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetPrev(), 0.0), 2));
		geracaoCaixa.setValorSetReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetReal(), 0.0), 2));
		geracaoCaixa.setValorSetRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetRealMes(), 0.0), 2));
		geracaoCaixa.setValorSetRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetRealFora(), 0.0), 2));
		geracaoCaixa.setValorSetAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetAber(), 0.0), 2));
		geracaoCaixa.setValorOutPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutPrev(), 0.0), 2));
		geracaoCaixa.setValorOutReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutReal(), 0.0), 2));
		geracaoCaixa.setValorOutRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutRealMes(), 0.0), 2));
		geracaoCaixa.setValorOutRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutRealFora(), 0.0), 2));
		geracaoCaixa.setValorOutAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutAber(), 0.0), 2));
		geracaoCaixa.setValorNovPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovPrev(), 0.0), 2));
		geracaoCaixa.setValorNovReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovReal(), 0.0), 2));
		geracaoCaixa.setValorNovRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovRealMes(), 0.0), 2));
		geracaoCaixa.setValorNovRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovRealFora(), 0.0), 2));
		geracaoCaixa.setValorNovAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovAber(), 0.0), 2));
		geracaoCaixa.setValorDezPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezPrev(), 0.0), 2));
		geracaoCaixa.setValorDezReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezReal(), 0.0), 2));
		geracaoCaixa.setValorDezRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezRealMes(), 0.0), 2));
		geracaoCaixa.setValorDezRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezRealFora(), 0.0), 2));
		geracaoCaixa.setValorDezAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezAber(), 0.0), 2));
		geracaoCaixa.setValorTotalPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalPrev(), 0.0), 2));
		geracaoCaixa.setValorTotalReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalReal(), 0.0), 2));
		geracaoCaixa.setValorTotalRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalRealMes(), 0.0), 2));
		geracaoCaixa.setValorTotalRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalRealFora(), 0.0), 2));
		geracaoCaixa.setValorTotalAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalAber(), 0.0), 2));
		
		Date ultimoDiaAnoAnterior = DateUtil.getSqlDate(31, 12, (ano - 1));
		// The opening balance is the sum of the accounts' latest closings on or before 31 December
		// of the previous year.
		FluxoCaixaProjetado saldo = findSaldoForFluxoCaixa(ultimoDiaAnoAnterior, idCliente);

		Double resPrev = 0.0;
		Double resReal = 0.0;
		Double resRealMes = 0.0;
		Double resRealFora = 0.0;
		Double resAber = 0.0;
		
		// mesAtual is the current calendar month. Forecast and open balances are computed only for
		// months from the current one onward and set to 0 for earlier months.
		Integer mesAtual = DateUtil.getMesCalendario(DateUtil.getCurrentDate());
		
		// All five running values start at the opening balance when one is present.
		if(saldo != null && saldo.getSaldo() != null) {
			resPrev = saldo.getSaldo();
			resReal = saldo.getSaldo();
			resRealMes = saldo.getSaldo();
			resRealFora = saldo.getSaldo();
			resAber = saldo.getSaldo();
		}
		
		FluxoCaixaPlanoConta resultadoCaixa = new FluxoCaixaPlanoConta();
		resultadoCaixa.setOperacao("=");
		// The label takes the opening balance before January changes resPrev.
		resultadoCaixa.setPlanoContaDescricao("SALDO (Inicial: " + StringUtil.formataValorMonetario(resPrev.doubleValue()) + ") ");
		resultadoCaixa.setTipoConta("RES");
		
		// The January forecast is filled only when the current month is January. At that point
		// resPrev still holds the opening balance, the same value as resReal.
		resultadoCaixa.setValorJanPrev(
				resPrev = (mesAtual == 1 ? FinanceiroUtil.soma(resPrev.doubleValue(), geracaoCaixa.getValorJanPrev().doubleValue(), 2) : 0d));
		// Realized balances run every month from the opening balance, whatever the current month.
		resultadoCaixa.setValorJanReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJanReal(), 2));
		resultadoCaixa
				.setValorJanRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorJanRealMes(), 2));
		// The in-month and outside-month realized balances each run from the full opening balance,
		// so each carries the opening amount on its own.
		resultadoCaixa.setValorJanRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorJanRealFora(), 2));
		resultadoCaixa
				.setValorJanAber(resAber = (mesAtual == 1 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorJanAber().doubleValue(), 2) : 0d));
		
		// From February on, a month's forecast balance is the realized running balance through the
		// previous month plus that month's forecast generation. With opening 1000.00, January
		// realized generation 200.00 and February forecast 50.00, viewed in February, the forecast
		// balance reads 1250.00 while January's reads 0.
		resultadoCaixa.setValorFevPrev(
				resPrev = (mesAtual <= 2 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorFevPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorFevReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorFevReal(), 2));
		resultadoCaixa
				.setValorFevRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorFevRealMes(), 2));
		resultadoCaixa.setValorFevRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorFevRealFora(), 2));
		// The open balance restarts from 0 whenever an earlier month is blanked, so the opening
		// balance reaches it only when the current month is January. With March as the current
		// month, January and February read 0 and March equals March's open generation.
		resultadoCaixa
				.setValorFevAber(resAber = (mesAtual <= 2 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorFevAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorMarPrev(resPrev = (mesAtual <= 3 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorMarPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorMarReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMarReal(), 2));
		resultadoCaixa
				.setValorMarRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorMarRealMes(), 2));
		resultadoCaixa.setValorMarRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorMarRealFora(), 2));
		resultadoCaixa
				.setValorMarAber(resAber = (mesAtual <= 3 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorMarAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorAbrPrev(resPrev = (mesAtual <= 4 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorAbrPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorAbrReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAbrReal(), 2));
		resultadoCaixa
				.setValorAbrRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorAbrRealMes(), 2));
		resultadoCaixa.setValorAbrRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorAbrRealFora(), 2));
		resultadoCaixa
				.setValorAbrAber(resAber = (mesAtual <= 4 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorAbrAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorMaiPrev(resPrev = (mesAtual <= 5 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorMaiPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorMaiReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMaiReal(), 2));
		resultadoCaixa
				.setValorMaiRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorMaiRealMes(), 2));
		resultadoCaixa.setValorMaiRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorMaiRealFora(), 2));
		resultadoCaixa
				.setValorMaiAber(resAber = (mesAtual <= 5 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorMaiAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorJunPrev(resPrev = (mesAtual <= 6 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorJunPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorJunReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJunReal(), 2));
		resultadoCaixa
				.setValorJunRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorJunRealMes(), 2));
		resultadoCaixa.setValorJunRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorJunRealFora(), 2));
		resultadoCaixa
				.setValorJunAber(resAber = (mesAtual <= 6 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorJunAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorJulPrev(resPrev = (mesAtual <= 7 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorJulPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorJulReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJulReal(), 2));
		resultadoCaixa
				.setValorJulRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorJulRealMes(), 2));
		resultadoCaixa.setValorJulRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorJulRealFora(), 2));
		resultadoCaixa
				.setValorJulAber(resAber = (mesAtual <= 7 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorJulAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorAgoPrev(resPrev = (mesAtual <= 8 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorAgoPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorAgoReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAgoReal(), 2));
		resultadoCaixa
				.setValorAgoRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorAgoRealMes(), 2));
		resultadoCaixa.setValorAgoRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorAgoRealFora(), 2));
		resultadoCaixa
				.setValorAgoAber(resAber = (mesAtual <= 8 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorAgoAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorSetPrev(resPrev = (mesAtual <= 9 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorSetPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorSetReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorSetReal(), 2));
		resultadoCaixa
				.setValorSetRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorSetRealMes(), 2));
		resultadoCaixa.setValorSetRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorSetRealFora(), 2));
		resultadoCaixa
				.setValorSetAber(resAber = (mesAtual <= 9 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorSetAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorOutPrev(resPrev = (mesAtual <= 10 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorOutPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorOutReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorOutReal(), 2));
		resultadoCaixa
				.setValorOutRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorOutRealMes(), 2));
		resultadoCaixa.setValorOutRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorOutRealFora(), 2));
		resultadoCaixa
				.setValorOutAber(resAber = (mesAtual <= 10 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorOutAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorNovPrev(resPrev = (mesAtual <= 11 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorNovPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorNovReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorNovReal(), 2));
		resultadoCaixa
				.setValorNovRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorNovRealMes(), 2));
		resultadoCaixa.setValorNovRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorNovRealFora(), 2));
		resultadoCaixa
				.setValorNovAber(resAber = (mesAtual <= 11 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorNovAber().doubleValue(), 2) : 0d));
		
		// mesAtual <= 12 holds for any calendar month, so December's forecast and open balances
		// are always computed.
		resultadoCaixa.setValorDezPrev(resPrev = (mesAtual <= 12 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorDezPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorDezReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorDezReal(), 2));
		resultadoCaixa
				.setValorDezRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorDezRealMes(), 2));
		resultadoCaixa.setValorDezRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorDezRealFora(), 2));
		resultadoCaixa
				.setValorDezAber(resAber = (mesAtual <= 12 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorDezAber().doubleValue(), 2) : 0d));
		
		// The SALDO row's yearly columns take the December running values.
		resultadoCaixa.setValorTotalPrev(resPrev);
		resultadoCaixa.setValorTotalReal(resReal);
		resultadoCaixa.setValorTotalRealMes(resRealMes);
		resultadoCaixa.setValorTotalRealFora(resRealFora);
		resultadoCaixa.setValorTotalAber(resAber);

		// Same fixed output order as the simpler report: each side's total followed by its rows,
		// then generation, then balance.
		ArrayList<FluxoCaixaPlanoConta> dadosFinal = new ArrayList<>();
		dadosFinal.add(receita);
		dadosFinal.addAll(receitas);
		dadosFinal.add(despesa);
		dadosFinal.addAll(despesas);
		dadosFinal.add(geracaoCaixa);
		dadosFinal.add(resultadoCaixa);

		return dadosFinal;
	}

	/**
	 * Turns a comma-separated id string into integers: each part is trimmed, empty parts are
	 * skipped, and any other part that is not an integer raises GenericException naming
	 * idsCentroCusto. "3, 7,,12" gives 3, 7 and 12, while "3;7" fails. Integer.valueOf accepts a
	 * leading sign, so "-4" passes as -4. The caller checks for null or empty first.
	 */
	private static ArrayList<Integer> parseIds(String ids) throws GenericException {
		ArrayList<Integer> lista = new ArrayList<>();
		for (String parte : ids.split(",")) {
			String valor = parte.trim();
			if (valor.isEmpty()) {
				continue;
			}
			try {
				lista.add(Integer.valueOf(valor));
			} catch (NumberFormatException e) {
				// The message names the parameter; the NumberFormatException is not attached as
				// the cause.
				throw new GenericException("Parâmetro \"idsCentroCusto\" inválido");
			}
		}
		return lista;
	}

    /**
     * Per-account report with realized amounts by movement month and forecast amounts by due month
     * for the year. Each is summed per account, rolled up to every account whose indice prefixes
     * it, and pivoted into real and prev columns per month.
     */
    @Override
    @Deprecated
    public ArrayList<DreGerencialContabil> findFluxoGerencialContabil(final Integer ano, final String regime, final Integer trimestre, final Integer idCliente, final Integer idOrg, final String idsCentroCusto, final Integer idGrupoContas, final String tipoMovimento, final boolean ocultarItensSemMovimentacao, String where, final boolean isSintetico, final ArrayList<Integer> meses, final Usuario usuario) throws GenericException, RemoteException {
        if (ano == null) {
            throw new GenericException("Parâmetro \"ano\" deve ser informado");
        }
        // Before splicing, the id list must match [0-9,\s]+, so only digits, commas and whitespace
        // get through. "4, 9" passes, while "4;9" is rejected with GenericException.
        if (!Validate.isNullOrEmpty(idsCentroCusto)) {
            // only a comma separated list of ids may reach the SQL text
            if (!idsCentroCusto.matches("[0-9,\\s]+")) {
                throw new GenericException("Parâmetro \"idsCentroCusto\" inválido");
            }
            where = where + " and mov2.id_transacao_centro_custo in (select tcc.id_transacao_centro_custo from tb_transacao_centro_custo tcc  where tcc.id_centro_custo in (" + idsCentroCusto + ") ) ";
        }
        // The group id is written inside quotes and compared with gc.id_grupo_contas, which both
        // branches join.
        if (idGrupoContas != null) {
            where = where + " and gc.id_grupo_contas = '" + idGrupoContas + "' ";
        }
        // tipoMovimento is matched against mov2.operacao after backslashes and single quotes are
        // doubled.
        if ((tipoMovimento != null) && !tipoMovimento.trim().isEmpty()) {
            where = where + " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (idOrg != null) {
            where = where + " and mov2.id_org = " + idOrg + " ";
        }
        ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
        String whereSit = "";
        // When the configuration flag equals 1, the situacao exclusion reaches both the realized
        // and the forecast parts.
        cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
        if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
            whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
        }
        String where2 = "";
        // isSintetico keeps only receiving accounts of tipo_conta S, the accounts the prefix
        // roll-up lands on.
        if (isSintetico) {
            where2 = " and pc.tipo_conta = 'S' ";
        }
        String whereMesVencimento = "";
        String whereMesMovimento = "";
        // A non-empty month list limits realized rows by movement month and forecast rows by due
        // month. Negative months are not removed here.
        if (Validate.isNotEmpty(meses)) {
            whereMesMovimento = whereMesMovimento + " and mov2.mes_movimento in (" + StringUtil.commafyIntegers(meses) + ") ";
            whereMesVencimento = whereMesVencimento + " and t.mes_vencimento in (" + StringUtil.commafyIntegers(meses) + ") ";
        }
        // The realized part sums paid movements per account and movement month. The forecast part
        // sums unpaid, non-advance movements per account and due month, negating convenio and
        // financing movements. The outer select adds each sum to every account whose indice
        // prefixes the movement account's, flipping the sign when their op values differ: a
        // realized 100.00 from an op '-' account counts as -100.00 under an op '+' ancestor.
        String QUERY_DRE_ITENS = "\tselect \t\tpc.op operacao, \t\tdre.id_cliente AS _idCliente, \t\tdre.mes mes, \t\tdre.desc_mes descMes, \t\tcount(distinct dre.id_plano_conta)-1 as nrSubPlanos, \t\tcount_char(pc.codigo, '.') nivel, \t\tpc.descricao as planoContaDescricao, \t\tpc.tipo_conta,  \tround(sum(CASE WHEN dre.op <> pc.op THEN round(dre.valor_prev*(-1), 2) ELSE dre.valor_prev END), 2) valor_prev,\t\tround(sum(case when dre.op <> pc.op then round(dre.valor_real*(-1), \t2) else dre.valor_real end), 2) valor_real, \t\tpc.op _operacao, \t\tnull id_dre_gerencial, \t\t'CAIXA' regime, \t\tpc.indice AS indice, \t\tpc.codigo AS codigo, \t\tpc.id_plano_conta, \t\tdre.ano ano, \t\tdre.id_org, \t\t0 id_usuario_criacao, \t\t0 id_usuario_alteracao, \t\tcurrent_date data_alteracao, \t\tcurrent_date data_criacao \tfrom \t\t(\t\t\tselect                     pc2.id_plano_conta,                     pc2.indice,                     NULL id_cliente,                     pc2.op,                     round(sum(mov2.valor_movimento),                     2) valor_real,  \t\t\t\t  0 as valor_prev,                    mov2.mes_movimento mes,                     mov2.ano_movimento ano,                     '' desc_mes,                     mov2.id_org    \t\t\tfrom           \ttb_movimento_contabil mov2                  INNER JOIN tb_transacao_item ti \tON ti.id_transacao_item = mov2.id_transacao_item                  INNER JOIN tb_transacao t \t\tON t.id_transacao = ti.id_transacao                                  INNER JOIN tb_plano_conta pc2 \tON pc2.id_plano_conta = ti.id_plano_conta                                \t\t\t\t  LEFT JOIN tb_grupo_contas gc \t\tON gc.id_grupo_contas = pc2.id_grupo_contas                 JOIN tb_org o ON o.id_org = t.id_org                                \t\t\twhere \t\t\t\tt.status = 'ATIVO' "
                + whereSit
                + "\t\t\t\tand mov2.is_pagto = 1 \t\t\t\tand mov2.is_encargo_desconto = 0 \t\t\t\tand mov2.is_baixa = 0 "
                + ((idCliente != null) ? " and pc2.id_cliente = " + idCliente + " " : "")
                + "             and mov2.ano_movimento = " + ano + "\t\t\t\t" + where + " \t\t\t\t" + whereMesMovimento
                + " \t\t\tgroup by \t\t\t\t pc2.op, \t\t\t\t pc2.id_plano_conta,                ano,                mes UNION ALL \t\tSELECT \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    tpc.indice, \t\t\t\t    tpc.id_cliente, \t\t\t\t    tpc.op,    \t\t\t\t0 as valor_real, \t\t\t\tROUND(SUM( mov2.valor_movimento * (CASE WHEN mov2.is_convenio = 1 THEN -1 \t\t\t\t\t\t\t\t\t\t\t\t\t\tWHEN mov2.is_financiamento = 1 THEN -1 \t\t\t\t\t\t\t\t\t\t\t\t\t\tELSE 1 END) ), 2) AS valor_prev, \t\t\t\t    t.mes_vencimento  mes, \t\t\t\t\tt.ano_vencimento ano, \t\t\t\t\t'' desc_mes,\t\t\t\t\tmov2.id_org id_org \t\t\t\tFROM \t\t\t\t\ttb_movimento_contabil mov2 \t\t\t\t\tINNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item \t\t\t\t\tINNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao  \t\t\t\tINNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta \t\t\t\t  \tLEFT JOIN tb_grupo_contas gc on gc.id_grupo_contas = tpc.id_grupo_contas                 \tJOIN tb_org o ON o.id_org = t.id_org                                \t\t\t\tWHERE 1=1\t\t\t\t    "
                + where + " \t\t\t\t" + whereMesVencimento
                + " \t\t\t\t    AND t.status = 'ATIVO'              \tand t.ano_vencimento = " + ano + whereSit
                + ((idCliente != null) ? " and tpc.id_cliente = " + idCliente + " " : "")
                + "\t\t\t\t    and mov2.is_encargo_desconto = 0                    and mov2.is_baixa = 0                    and mov2.is_pagto = 0                    and mov2.is_adiantamento = 0                    and mov2.is_liquidacao_adiantamento = 0 \t\t\t\tgroup by \t\t\t\t\ttpc.op, \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    ano,\t\t\t\t\tmes  \t\t) dre \t\tinner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') \twhere \t\t1=1   "
                + ((idCliente != null) ? " and pc.id_cliente = " + idCliente + " " : "") + where2
                + "\tgroup by \t\tpc.id_plano_conta, \t\tdre.ano, \t\tdre.mes  order by \t\tpc.indice, dre.mes ";
        // The pivot gives twelve real and twelve prev month columns, each with a total, one row
        // per account, ordered by indice.
        String QUERY_DRE_GROUP_PLANO = "\tselect  \t\tconvert('PLANO' using latin1) tipo_consulta, \t\tround(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_real_jan, \t\tround(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_real_fev, \t\tround(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_real_mar, \t\tround(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_real_abr, \t\tround(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_real_mai, \t\tround(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_real_jun, \t\tround(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_real_jul, \t\tround(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_real_ago, \t\tround(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_real_set, \t\tround(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_real_out, \t\tround(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_real_nov, \t\tround(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_real_dez, \t\tround(sum(t.valor_real), 2) valor_real_total, \t\tround(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_prev_jan, \t\tround(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_prev_fev, \t\tround(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_prev_mar, \t\tround(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_prev_abr, \t\tround(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_prev_mai, \t\tround(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_prev_jun, \t\tround(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_prev_jul, \t\tround(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_prev_ago, \t\tround(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_prev_set, \t\tround(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_prev_out, \t\tround(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_prev_nov, \t\tround(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_prev_dez, \t\tround(sum(t.valor_prev), 2) valor_prev_total, \t\tt.* \tfrom \t\t("
                + QUERY_DRE_ITENS + ") t \tgroup by \t\tt.id_plano_conta  order by \t\tt.indice ";
        String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
        String whereFinal = " 1=1 ";
        // Hiding keeps an account if either total is non-zero, so an account with only forecast
        // amounts stays.
        if (ocultarItensSemMovimentacao) {
            whereFinal += " and (coalesce(t.valor_prev_total, 0) <> 0 OR coalesce(t.valor_real_total, 0) <> 0) ";
        }
        queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
        return QueryFactory.getInstance().newInstance(DreGerencialContabil.class).select(queryFinal);
    }

    /**
     * Forecast-only per-account report for the year. Unpaid movements of transactions due within
     * the year are summed per account and due month, where the account may be the movement's debit
     * or its credit account. The sums are then rolled up by indice prefix and pivoted by month.
     */
    @Override
    @Deprecated
    public ArrayList<DreGerencialCC> findFluxoGerencialContabilPrev(final Integer ano, final String regime, final Integer trimestre, final Integer idCliente, final Integer idOrg, final String idsCentroCusto, final Integer idGrupoContas, final String tipoMovimento, final boolean ocultarItensSemMovimentacao, String where, final Usuario usuario) throws GenericException, RemoteException {
        if (ano == null) {
            throw new GenericException("Parâmetro \"ano\" deve ser informado");
        }
        where = where + " and t.data_vencimento >= '" + ano + "-01-01' ";
        where = where + " and t.data_vencimento <= '" + ano + "-12-31' ";
        // The client filter applies to tpc, the movement's own account. The outer join also
        // requires the ancestor account to share that client.
        if (idCliente != null) {
            where = where + " and tpc.id_cliente= " + idCliente + " ";
        }
        // Quarters filter on m.nr, the month of the due date, so trimestre 1 keeps January to
        // March.
        if ((trimestre != null) && ((trimestre >= 1) && (trimestre <= 4))) {
            if (trimestre.equals(1)) {
                where = where + " and m.nr >= 1 and m.nr <= 3 ";
            } else if (trimestre.equals(2)) {
                where = where + " and m.nr >= 4 and m.nr <= 6 ";
            } else if (trimestre.equals(3)) {
                where = where + " and m.nr >= 7 and m.nr <= 9 ";
            } else if (trimestre.equals(4)) {
                where = where + " and m.nr >= 10 and m.nr <= 12 ";
            }
        }
        if (!Validate.isNullOrEmpty(idsCentroCusto)) {
            // only a comma separated list of ids may reach the SQL text
            if (!idsCentroCusto.matches("[0-9,\\s]+")) {
                throw new GenericException("Parâmetro \"idsCentroCusto\" inválido");
            }
            where = where + " and mov2.id_transacao_centro_custo in (select tcc.id_transacao_centro_custo from tb_transacao_centro_custo tcc  where tcc.id_centro_custo in (" + idsCentroCusto + ") ) ";
        }
        if (idGrupoContas != null) {
            where = where + " and gc.id_grupo_contas = '" + idGrupoContas + "' ";
        }
        if ((tipoMovimento != null) && !tipoMovimento.trim().isEmpty()) {
            where = where + " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (idOrg != null) {
            where = where + " and mov2.id_org = " + idOrg + " ";
        }
        ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
        String whereSit = "";
        // With the flag equal to 1, the situacao exclusion joins the single branch.
        cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
        if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
            whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
        }
        // Each movement contributes its value signed as in the forecast of the contábil cash-flow
        // report, net of the convenio movements on its item. The year is written as a literal into
        // ano_vencimento and desc_mes, so desc_mes reads the year, a slash and the month sigla.
        String QUERY_DRE_ITENS = "\tselect \t\tpc.op operacao, \t\tdre.id_cliente AS _idCliente, \t\tdre.mes_vencimento mes, \t\tdre.desc_mes descMes, \t\tcount(distinct dre.id_plano_conta)-1 as nrSubPlanos, \t\tcount_char(pc.codigo, '.') nivel, \t\tpc.descricao as planoContaDescricao, \t\tpc.tipo_conta,      round(sum(dre.valor), 2) valor, \t\tpc.op _operacao, \t\tnull id_dre_gerencial, \t\t'CAIXA' regime, \t\tpc.indice AS indice, \t\tpc.codigo AS codigo, \t\tpc.id_plano_conta, \t\tdre.ano_vencimento ano, \t\tnull id_org, \t\t0 id_usuario_criacao, \t\t0 id_usuario_alteracao, \t\tcurrent_date data_alteracao, \t\tcurrent_date data_criacao \tfrom \t\t( \t\tSELECT \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    tpc.indice, \t\t\t\t    tpc.id_cliente, \t\t\t\t    tpc.op,  \t\t\t\tROUND(\t\t\t\t\t\tSUM(mov.valor_movimento * (CASE WHEN mov.id_item_convenio IS NOT NULL OR mov.is_convenio = 1 or ti.valor < 0 OR t.operacao <> tpc.op THEN (-1) ELSE 1 END)) - \t\t\t\t\t\tsum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov.id_transacao_item and mov3.is_convenio = 1 ),0 )) \t\t\t\t\t, 2) valor, \t\t\t\t    m.nr mes_vencimento, \t\t\t\t\t"
                + ano + " ano_vencimento, \t\t\t\t\tCONCAT('" + ano
                + "', '/', m.sigla) desc_mes \t\t\t\tFROM \t\t\t\t\ttb_movimento_contabil mov \t\t\t\t\tINNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov.id_transacao_item \t\t\t\t\tINNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao \t\t\t\t    INNER JOIN tb_plano_conta tpc ON (tpc.id_plano_conta = mov.id_conta_debito OR tpc.id_plano_conta = mov.id_conta_credito)     \t\t\t\t\tINNER JOIN tb_mes m ON month(t.data_vencimento) = m.nr  \t\t\t\tWHERE 1=1\t\t\t\t    "
                + where + " \t\t\t\t    AND t.status = 'ATIVO'     " + whereSit
                + "\t\t\t\t    AND mov.is_pagto = 0       \t\t\t\tgroup by \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    m.nr \t\t) dre \t\tinner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') and dre.id_cliente = pc.id_cliente \t\tleft join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas \twhere \t\tdre.id_cliente = pc.id_cliente   \tgroup by \t\tpc.id_plano_conta, \t\tdre.ano_vencimento, \t\tdre.mes_vencimento  order by \t\tpc.indice, dre.mes_vencimento ";
        String QUERY_DRE_GROUP_PLANO = "\tselect  \t\tconvert('PLANO' using latin1) tipo_consulta, \t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, \t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, \t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, \t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, \t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, \t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, \t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, \t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, \t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, \t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, \t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, \t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, \t\tround(sum(t.valor), 2) valor_total, \t\tt.* \tfrom \t\t("
                + QUERY_DRE_ITENS + ") t \tgroup by \t\tt.id_plano_conta  order by \t\tt.indice ";
        String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
        String whereFinal = " 1=1 ";
        // When hiding is requested, accounts with a null or zero yearly total are dropped.
        if (ocultarItensSemMovimentacao) {
            whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
        }
        queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
        return QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(queryFinal);
    }

	/**
	 * Gives yearly totals per operation and account group for a chosen set of months. The measures
	 * are forecast net, gross and convenio amounts, deductions, open amounts, amounts paid against
	 * those due months, and charges, discounts and write-offs. Rows fold into RECEITAS, DESPESAS
	 * and a GERAÇÃO DE CAIXA row, with no running balance.
	 */
	@Override
	public ArrayList<FluxoCaixaPlanoContaDetalhado> findFluxoCaixaPorContaContabilDoMes(
			Integer ano, String regime, List<String> mes,
			Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento,
			boolean ocultarItensSemMovimentacao, String where,
			Usuario usuario)
			throws GenericException, RemoteException {
		
		if(ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		// Month strings pass through juntarNumeros, which rejects anything non-numeric, so ["1",
		// "2"] becomes the in list (1, 2). mes must be non-null.
		String meses = ""; 
		
		if (!mes.isEmpty()) {
		
			//mantem os valores separados por virgula para o IN da consulta SQL
			String aux = " " + juntarNumeros(mes.toArray(new String[0]), "mes") + " ";
			meses = (meses + " (" + aux + ") ");
		} else {
			// An empty list selects every month number in tb_mes.
			meses = " (select nr from tb_mes) ";
		}
		
		// Cost-center ids are split on commas and checked by juntarNumeros, so "4, 9" becomes 4, 9
		// and any non-numeric part raises GenericException.
		if (!Validate.isNullOrEmpty(idsCentroCusto)){ 
			
			where = where +
					" and mov2.id_transacao_centro_custo in " +
					"(select tcc.id_transacao_centro_custo " +
					" from tb_transacao_centro_custo tcc " +
					" where tcc.id_centro_custo in (" +
					juntarNumeros(idsCentroCusto.split(","), "idsCentroCusto") + ") ) ";
		}
		
		// Here the type filter applies to t.operacao, the transaction's operation, in every
		// branch.
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// escapa barras e aspas para o valor nao sair do literal SQL
			where += " and t.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		
		if(idOrg != null) {
			where += " and mov2.id_org = " + idOrg + " ";
		}
		
		
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		// The configuration comes from the cache; flag 1 adds the situacao exclusion to the
		// forecast branch only.
		cg = super.findByCache(new ConfiguracaoGratuidades(), usuario);
		if(cg != null) {
			if(cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			}
		}
		
		/* LISTA DE QUERIES PARA CONSOLIDAÇÃO DO FLUXO DE CAIXA PONTUAL */
		
		
		// retorna valores previstos no ano e mes de vencimento
		final String QUERY_FLUXO_PREV = 
			"select " +
			"			t.operacao operacao, " +
			"			t.data_vencimento, " +
			"			NULL data_pagamento, "  +
			"			ROUND( " +
			"				SUM(mov2.valor_movimento * (CASE WHEN mov2.id_item_convenio IS NOT NULL OR mov2.is_convenio = 1 or ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)) - " +
			"				sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 ))  " +
			"			, 2) valor_prev, "  +
			
			"			ROUND( " +
			"				SUM(mov2.valor_movimento * (CASE WHEN mov2.id_item_convenio IS NOT NULL OR mov2.is_convenio = 1 or ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)) " +
			"			, 2) valor_prev_bruto, "  +

			"			ROUND( " +
			"				sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 ))   " +
			"			, 2) valor_conv, "  +

			"			ROUND( " +
			"				sum(coalesce((SELECT sum(mov5.valor_movimento) FROM tb_movimento_contabil mov5 where mov2.id_transacao = mov5.id_transacao and mov5.id_item_dedutor = mov2.id_transacao_item and mov5.is_item_dedutor = 1 ),0 ))   " +
			"			, 2) valor_ded," +
			"			0 valor_real,  " +
			"			0 valor_real_mes,  " +
			"			0 valor_real_fora,  " +
			"			0 valor_pago," +
			"			ROUND( SUM(mov2.valor_movimento * (CASE WHEN t.situacao not in ('ABERTO','PARCIAL') THEN 0  WHEN ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)  ) -  " +
			"				sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where t.situacao in ('ABERTO', 'PARCIAL') AND mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 ))  -  " +
			"				sum(coalesce((SELECT sum( mov4.valor_movimento * (case when mov4.is_pagto = 1 then 1 when mov4.is_desconto then (1) when mov4.is_encargo = 1 then (-1) else 0 end ) ) FROM tb_movimento_contabil mov4 where t.situacao = 'PARCIAL' AND mov2.id_transacao = mov4.id_transacao and mov2.id_transacao_item = mov4.id_transacao_item and (mov4.is_pagto = 1 or mov4.is_encargo = 1 or mov4.is_desconto = 1 ) ),0 ))   " +
			"			, 2) valor_aber,  " +
			"			0 valor_encargo, " +
			"			0 valor_desconto, " +
			"			0 valor_baixa, " +
			"		gc.id_grupo_contas id_grupo, " +
			"			pc.id_plano_conta id_plano_conta, " +
			"			t.operacao op, " +
			"			COALESCE(gc.descricao, 'SEM GRUPO CONTAS') plano_conta, " +
			"			COALESCE(CONCAT('0', gc.ordem), " +
			"			CONCAT('99999', pc.indice)) indice, " +
			"			pc.codigo codigo, " +
			"			pc.tipo_conta tipo_conta, " +
			"			1  mes, " +
			"			t.ano_vencimento ano, " +
			"			NULL id_cliente, " +
			"			mov2.id_org " +
			"		FROM" +
			"			tb_movimento_contabil mov2" +
			"				INNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item " +
			"				inner JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao " +
			"				inner JOIN tb_plano_conta pc ON pc.id_plano_conta = ti.id_plano_conta" +
			"				left JOIN tb_grupo_contas gc ON pc.id_grupo_contas = gc.id_grupo_contas" +
			"				inner JOIN tb_org o ON o.id_org = t.id_org " +
			"		where " +
			"			t.status = 'ATIVO' " + whereSit +
			"			and mov2.is_encargo_desconto = 0 " +
			"			and mov2.is_baixa = 0 " +
			"			and mov2.is_pagto = 0 " +
			"			and mov2.is_adiantamento = 0  " +
			"			and mov2.is_convenio = 0 " +
			"			and mov2.is_liquidacao_adiantamento = 0 " +
			"			AND t.ano_vencimento = " + ano + "  " +
			"			AND t.mes_vencimento in " + meses +
			"			" + where + " " +
			"			" + (idCliente != null ? " and pc.id_cliente = " + idCliente + " " : " ") +
			" 		" +
			"		group by " +
			"			operacao, " +
			"			id_grupo, " +
			"			ano, " +
			"			mes ";
		
		// retorna valores realizados no ano e mes do movimento
		final String QUERY_FLUXO_REAL = 
			"select                 " +
			"				t.operacao operacao,                 " +
			"				t.data_vencimento,                 " +
			"				mov2.data_movimento data_pagamento,                 " +
			"				0 valor_prev, " +
			"				 0 valor_prev_bruto, " +
			"				 0 valor_conv, " +
			"				 0 valor_ded, " +
			"				 round(sum(mov2.valor_movimento), 2 ) valor_real, " +
			"				 round(sum( if(month(mov2.data_movimento) = month(t.data_vencimento) and year(mov2.data_movimento) = year(t.data_vencimento), mov2.valor_movimento, 0  ) ), 2)  valor_real_mes, " +
			"				 round(sum( if(month(mov2.data_movimento) = month(t.data_vencimento) and year(mov2.data_movimento) = year(t.data_vencimento),0 ,mov2.valor_movimento ) ), 2) valor_real_fora, " +
			"				 0 valor_pago,                " +
			"				0 valor_aber, " +
			"				 0 valor_encargo, " +
			"				 0 valor_desconto, " +
			"				 0 valor_baixa, " +
			"				 gc.id_grupo_contas id_grupo,                 " +
			"				pc2.id_plano_conta,                 " +
			"				t.operacao op,                 " +
			"				coalesce(gc.descricao, 'SEM GRUPO CONTAS') plano_conta,                 " +
			"				coalesce(concat('0',                 " +
			"				gc.ordem),                 " +
			"				concat('99999',                 " +
			"				pc2.indice)) indice,                 " +
			"				pc2.codigo codigo,                 " +
			"				pc2.tipo_conta,                 " +
			"				mov2.mes_movimento mes,                 " +
			"				mov2.ano_movimento ano,                 " +
			"				NULL id_cliente,                 " +
			"				mov2.id_org " +
			" 			FROM                " +
			"				tb_movimento_contabil mov2                 " +
			"					INNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                " +
			"			INNER JOIN tb_transacao t 		ON t.id_transacao = mov2.id_transacao                " +
			"			INNER JOIN tb_plano_conta pc2 	ON pc2.id_plano_conta = ti2.id_plano_conta                " +
			"			LEFT JOIN tb_grupo_contas gc 	ON pc2.id_grupo_contas = gc.id_grupo_contas " +
			"				 LEFT JOIN tb_org o 			ON o.id_org = mov2.id_org " +
			" 			where " +
			"				t.status = 'ATIVO' " +
			"				and mov2.is_encargo_desconto = 0 " +
			"				and mov2.is_baixa = 0 " +
			"				and mov2.is_pagto = 1 " +
			"				and mov2.ano_movimento = " + ano + "  " +
			"				AND mov2.mes_movimento in " + meses +
			"				" + where + " " +
			"				" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ") +
			" 			" +
			" 			group by " +
			"				operacao, " +
			"				id_grupo, " +
			"				ano, " +
			"				mes ";

		// retorna valores pagos no ano e mes de vencimento
		final String QUERY_FLUXO_PAGO = 
			"select                 " +
			"				t.operacao operacao,                 " +
			"				t.data_vencimento,                 " +
			"				mov2.data_movimento data_pagamento,                 " +
			"				0 valor_prev, " +
			"				 0 valor_prev_bruto, " +
			"				 0 valor_conv, " +
			"				 0 valor_ded, " +
			"				 0 valor_real, " +
			"				 0  valor_real_mes, " +
			"				 0 valor_real_fora, " +
			"				 round(sum(mov2.valor_movimento), 2 ) valor_pago,                " +
			"				0 valor_aber, " +
			"				 0 valor_encargo, " +
			"				 0 valor_desconto, " +
			"				 0 valor_baixa, " +
			"				 gc.id_grupo_contas id_grupo,                 " +
			"				pc2.id_plano_conta,                 " +
			"				t.operacao op,                 " +
			"				coalesce(gc.descricao, 'SEM GRUPO CONTAS') plano_conta,                 " +
			"				coalesce(concat('0',                 " +
			"				gc.ordem),                 " +
			"				concat('99999',                 " +
			"				pc2.indice)) indice,                 " +
			"				pc2.codigo codigo,                 " +
			"				pc2.tipo_conta,                 " +
			"				t.mes_vencimento mes,                 " +
			"				t.ano_vencimento ano,                 " +
			"				NULL id_cliente,                 " +
			"				mov2.id_org " +
			" 			FROM              " +
			"				tb_movimento_contabil mov2                 " +
			"					INNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                " +
			"			INNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao                " +
			"			INNER JOIN tb_plano_conta pc2 ON pc2.id_plano_conta = ti2.id_plano_conta                " +
			"			LEFT JOIN tb_grupo_contas gc on pc2.id_grupo_contas = gc.id_grupo_contas " +
			"				 INNER JOIN tb_org o on o.id_org = mov2.id_org " +
			" 			where " +
			"				t.status = 'ATIVO' " +
			"				and mov2.is_encargo_desconto = 0 " +
			"				and mov2.is_baixa = 0 " +
			"				and mov2.is_pagto = 1 " +
			"				and t.ano_vencimento = " + ano + "  " +
			"				AND t.mes_vencimento in " + meses +
			"				" + where + " " +
			"				" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ") +
			" 			" +
			" 			group by " +
			"				operacao, " +
			"				id_grupo, " +
			"				ano, " +
			"				mes ";
		
		// Charges, discounts and write-offs of unpaid, non-gross, non-convenio movements, grouped
		// by due year and month. valor_baixa is the write-off value minus its charges plus its
		// discounts, so 500.00 with 20.00 of charges and 10.00 of discounts gives 490.00. Charges
		// and discounts count only when the movement is not itself a write-off.
		final String QUERY_FLUXO_EDB = 
			"select                 " +
			"				t.operacao operacao,                 " +
			"				t.data_vencimento,                 " +
			"				mov2.data_movimento data_pagamento,                 " +
			"				0 valor_prev, " +
			"				 0 valor_prev_bruto, " +
			"				 0 valor_conv, " +
			"				 0 valor_ded, " +
			"				 0 valor_real, " +
			"				 0  valor_real_mes, " +
			"				 0 valor_real_fora, " +
			"				 0 valor_pago,                " +
			"				0 valor_aber, " +
			"				 round(SUM( CASE WHEN mov2.is_encargo = 1 AND is_baixa = 0 THEN mov2.valor_movimento ELSE 0 END ), 2) valor_encargo, " +
			"				 round(SUM( CASE WHEN mov2.is_desconto = 1 AND is_baixa = 0 THEN mov2.valor_movimento ELSE 0 END ), 2) valor_desconto,  " +
			"				 round(SUM( CASE WHEN mov2.is_baixa = 1 AND mov2.is_encargo_desconto = 0 THEN mov2.valor_movimento - mov2.valor_encargos + mov2.valor_descontos ELSE 0 END ), 2) valor_baixa, " +
			"				 gc.id_grupo_contas id_grupo,                 " +
			"				pc2.id_plano_conta,                 " +
			"				t.operacao op,                 " +
			"				coalesce(gc.descricao, 'SEM GRUPO CONTAS') plano_conta,                 " +
			"				coalesce(concat('0',                 " +
			"				gc.ordem),                 " +
			"				concat('99999',                 " +
			"				pc2.indice)) indice,                 " +
			"				pc2.codigo codigo,                 " +
			"				pc2.tipo_conta,                 " +
			"				t.mes_vencimento mes,                 " +
			"				t.ano_vencimento ano,                 " +
			"				NULL id_cliente,                 " +
			"				mov2.id_org " +
			" 			FROM                " +
			"				tb_movimento_contabil mov2                 " +
			"					INNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                " +
			"			INNER JOIN tb_transacao t 		ON t.id_transacao = mov2.id_transacao                " +
			"			INNER JOIN tb_plano_conta pc2 	ON pc2.id_plano_conta = ti2.id_plano_conta                " +
			"			LEFT JOIN tb_grupo_contas gc 	on pc2.id_grupo_contas = gc.id_grupo_contas " +
			"				 INNER JOIN tb_org o 			on o.id_org = mov2.id_org " +
			" 			where " +
			"				t.status = 'ATIVO' " +
			"				and mov2.is_bruto = 0 " +
			"				and mov2.is_convenio = 0 " +
			"				and mov2.is_pagto = 0 " +
			"				and (mov2.is_encargo = 1 or mov2.is_desconto = 1 or mov2.is_baixa = 1 ) " +
			"				and t.ano_vencimento = " + ano + "  " +
			"				AND t.mes_vencimento in " + meses +
			"				" + where + " " +
			"				" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ") +
			" 			" +
			" 			group by " +
			"				operacao, " +
			"				id_grupo, " +
			"				ano, " +
			"				mes ";
		
		// retorna os itens do fluxo de caixa
		final String QUERY_FC_ITENS = 
		
			"	select " +
			"		case when mov.operacao = '+' then 1 else 2 end ord_receita_despesa, " +
			"		mov.operacao, " +
			"		mov.id_cliente AS _idCliente, " +
			"		mov.mes, " +
			"		concat(mov.mes, 'm') descMes, " +
			"		count(distinct mov.id_plano_conta)-1 as nrSubPlanos, " +
			"		count_char(mov.codigo, '.') nivel, " +
			"		mov.plano_conta planoContaDescricao, " +
			"		mov.tipo_conta, " +
			"		round(sum(mov.valor_prev), 2) valor_prev, " +
			"		round(sum(mov.valor_prev_bruto), 2) valor_prev_bruto, " +
			"		round(sum(mov.valor_conv), 2) valor_conv, " +
			"		round(sum(mov.valor_ded), 2) valor_ded, " +
			"		round(sum(mov.valor_aber), 2) valor_aber, " +
			"		round(sum(mov.valor_real), 2) valor_real, " +
			"		round(sum(mov.valor_real_mes), 2) valor_real_mes, " +
			"		round(sum(mov.valor_real_fora), 2) valor_real_fora, " +
			"		round(sum(mov.valor_pago), 2) valor_pago, " +
			"		round(sum(mov.valor_encargo), 2) valor_encargo, " +
			"		round(sum(mov.valor_desconto), 2) valor_desconto, " +
			"		round(sum(mov.valor_baixa), 2) valor_baixa, " +
			"		mov.op _operacao, " +
			"		null id_dre_gerencial, " +
			"		'CAIXA' regime, " +
			"		concat(case when mov.operacao = '+' then '1' else '2' end, mov.indice) AS indice, " +
			"		mov.codigo AS codigo, " +
			"		mov.id_plano_conta, " +
			"		mov.id_grupo, " +
			"		mov.ano, " +
			"		mov.id_org, " +
			"		0 id_usuario_criacao, " +
			"		0 id_usuario_alteracao, " +
			"		current_date data_alteracao, " +
			"		current_date data_criacao " +
			"	from " +
			"		( " +
			"			(" + QUERY_FLUXO_PREV + ") " +
			"			union all " +
			"			(" + QUERY_FLUXO_PAGO + ")" +
			"			union all " +
			"			(" + QUERY_FLUXO_EDB + ")" +
			"		) mov " +
			"	group by " +
			"		mov.operacao, " +
			"		mov.id_grupo, " +
			"		mov.ano, " +
			"		mov.mes ";

		// One row per operation and group, summing each measure over all selected months. The
		// forecast branch sets mes to 1 while the paid and write-off branches use the due month;
		// this changes only the intermediate grouping, because these totals span all months. Paid
		// amounts, summed by due month, stand beside the forecast of the same months.
		final String QUERY_DRE_GROUP_PLANO = 
			"	select " +
			"		convert('PLANO' using latin1) tipo_consulta, " +
			"		round(sum(t.valor_prev), 2) valor_prev_total, " +
			"		round(sum(t.valor_prev_bruto), 2) valor_prev_bruto_total, " +
			"		round(sum(t.valor_conv), 2) valor_conv_total, " +
			"		round(sum(t.valor_ded), 2) valor_ded_total, " +
			"		round(sum(t.valor_aber), 2) valor_aber_total, " +
			"		round(sum(t.valor_pago), 2) valor_pago_total, " +
			"		round(sum(t.valor_encargo), 2) valor_encargo_total, " +
			"		round(sum(t.valor_desconto), 2) valor_desconto_total, " +
			"		round(sum(t.valor_baixa), 2) valor_baixa_total, " +
			"		t.* " +
			"	from " +
			"		(" + QUERY_FC_ITENS + ") t " +
			"	group by " +
			"		t.operacao, t.id_grupo  order by " +
			"		t.ord_receita_despesa, " +
			"		t.indice ";

		// The wrapper adds no extra filter; rows map to FluxoCaixaPlanoContaDetalhado.
		String queryFinal = 
			"select * " +
			"from (" + QUERY_DRE_GROUP_PLANO + ") t " +
			"where 1=1 ";
		
		// retorna o resultado conforme a query acima
		ArrayList<FluxoCaixaPlanoContaDetalhado> dados = QueryFactory.getInstance().newInstance(
				FluxoCaixaPlanoContaDetalhado.class).select(queryFinal);
		

		ArrayList<FluxoCaixaPlanoContaDetalhado> receitas = new ArrayList<FluxoCaixaPlanoContaDetalhado>();
		ArrayList<FluxoCaixaPlanoContaDetalhado> despesas = new ArrayList<FluxoCaixaPlanoContaDetalhado>();
		
		//inclui item RECEITAS
		FluxoCaixaPlanoContaDetalhado receita = new FluxoCaixaPlanoContaDetalhado();
		receita.setOperacao(Transacao.RECEITA);
		receita.setPlanoContaDescricao("RECEITAS");
		receita.setTipoConta("T");
		
		//inclui item DESPESAS
		FluxoCaixaPlanoContaDetalhado despesa = new FluxoCaixaPlanoContaDetalhado();
		despesa.setOperacao(Transacao.DESPESA);
		despesa.setPlanoContaDescricao("DESPESAS");		
		despesa.setTipoConta("T");
		
		// A row goes under RECEITAS when operacao equals Transacao.RECEITA and under DESPESAS
		// otherwise. Its nine totals are added with nulls as 0.0 and 2-place rounding.
		for(FluxoCaixaPlanoContaDetalhado caixa : dados) {
			FluxoCaixaPlanoContaDetalhado fc = null;
			if(Transacao.RECEITA.equals(caixa.getOperacao())) {
				fc = receita;
				receitas.add(caixa);
			} else {
				fc = despesa;
				despesas.add(caixa);
			}
			
			// A forecast total of 850.00 on one receita row and 150.00 on another gives a RECEITAS
			// forecast of 1000.00.
			fc.setValorPrevTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorPrevTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorPrevTotal(), 0.0), 2));
			fc.setValorPrevBrutoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorPrevBrutoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorPrevBrutoTotal(), 0.0), 2));
			fc.setValorConvTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorConvTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorConvTotal(), 0.0), 2));
			fc.setValorDedTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDedTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorDedTotal(), 0.0), 2));
			fc.setValorAberTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAberTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorAberTotal(), 0.0), 2));
			fc.setValorPagoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorPagoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorPagoTotal(), 0.0), 2));
			fc.setValorEncargoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorEncargoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorEncargoTotal(), 0.0), 2));
			fc.setValorDescontoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDescontoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorDescontoTotal(), 0.0), 2));
			fc.setValorBaixaTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorBaixaTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorBaixaTotal(), 0.0), 2));
		}
		
		FluxoCaixaPlanoContaDetalhado geracaoCaixa = new FluxoCaixaPlanoContaDetalhado();
		geracaoCaixa.setOperacao("=");
		geracaoCaixa.setPlanoContaDescricao("GERAÇÃO DE CAIXA (RESULTADO)");		
		geracaoCaixa.setTipoConta("GC");
		
		// Each generation measure is receitas minus despesas, and deductions, charges and
		// write-offs are subtracted the same way.
		geracaoCaixa.setValorPrevTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorPrevTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorPrevTotal(), 0.0), 2));
		geracaoCaixa.setValorPrevBrutoTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorPrevBrutoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorPrevBrutoTotal(), 0.0), 2));
		geracaoCaixa.setValorConvTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorConvTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorConvTotal(), 0.0), 2));
		geracaoCaixa.setValorDedTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDedTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDedTotal(), 0.0), 2));
		geracaoCaixa.setValorAberTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAberTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAberTotal(), 0.0), 2));
		geracaoCaixa.setValorPagoTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorPagoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorPagoTotal(), 0.0), 2));
		geracaoCaixa.setValorEncargoTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorEncargoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorEncargoTotal(), 0.0), 2));
		geracaoCaixa.setValorDescontoTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDescontoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDescontoTotal(), 0.0), 2));
		geracaoCaixa.setValorBaixaTotal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorBaixaTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorBaixaTotal(), 0.0), 2));

		// Output ends with the generation row; this report has no balance row.
		ArrayList<FluxoCaixaPlanoContaDetalhado> dadosFinal = new ArrayList<FluxoCaixaPlanoContaDetalhado>();
		dadosFinal.add(receita);
		dadosFinal.addAll(receitas);
		dadosFinal.add(despesa);
		dadosFinal.addAll(despesas);
		dadosFinal.add(geracaoCaixa);
		
		return dadosFinal;
	}

	/**
	 * Parses every value as a long after trimming, then rebuilds the list from the parsed numbers
	 * joined by a comma and a space, so " 3" and "012" become 3, 12. A null, blank or non-numeric
	 * value raises GenericException naming parametro, so only numbers reach the SQL text. An empty
	 * array gives an empty string.
	 */
	private static String juntarNumeros(String[] valores, String parametro) throws GenericException {
		StringBuilder sb = new StringBuilder();
		for (String valor : valores) {
			try {
				long numero = Long.parseLong(valor == null ? "" : valor.trim());
				// The separator is added only before the second and later numbers.
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(numero);
			} catch (NumberFormatException e) {
				throw new GenericException("Parâmetro \"" + parametro + "\" deve conter apenas números");
			}
		}
		return sb.toString();
	}
}
