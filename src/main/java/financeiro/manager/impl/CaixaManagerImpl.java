/*
 * Computes cash-register closing figures per bank account (tb_agencia_conta) and writes the cash
 * movement rows those figures read. getSqlMovimentacao builds a period's movements on the fly as a
 * UNION ALL over receipts, transfers, and cheque and card events, and buscaSaldoCaixaPorConta,
 * buscaMovimentacaoCaixa and buscaMovimentacaoCaixaPorTipoRecebimento wrap that text. The methods
 * ending in 2 read stored MovimentoCaixa movements instead; the insert...For methods add those
 * rows and the cancel...For methods mark them CANCELADO inside a caller's Transaction. Opening
 * balances come from the latest tb_caixa_conta closing dated before the requested day, so closings
 * chain forward in date order, and abrirCaixa deletes them from a chosen day onward.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.beansutils.Movimentacao;
import financeiro.manager.CaixaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Caixa;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.CaixaContaHistorico;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MovimentoCaixa;
import financeiro.persistencia.tables.MovimentoCaixaTipo;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.Transferencia;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * The query methods build SQL text from their arguments and hand it to a QueryFactory selector or
 * to the Transaction they receive. Persistence calls such as insert, delete, findByOthersFields,
 * findByPrimaryKey, findObjectByQuery and getGen come from ObjectManagerImpl.
 */
@SuppressWarnings("serial")
public class CaixaManagerImpl extends ObjectManagerImpl implements CaixaManager{
	
	/**
	 * No fields are declared or set in this class, so all state lives in the arguments and the
	 * database.
	 */
	public CaixaManagerImpl() throws RemoteException {}
	
	// Escapa um valor para uso dentro de um literal SQL entre aspas simples
	private static String escapeSql(String value) {
		// Backslashes are doubled first, then single quotes are doubled, so the input a'b\c
		// becomes a''b\\c and both characters stay literal inside '...'. A null value throws
		// NullPointerException, which is why both callers check for null before calling it.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Returns the org's most recent Caixa closing, or null when there is none, by sorting on data
	 * descending and taking the first row.
	 */
	@Override
	public Caixa buscaUltimoFechamento(Org org) throws GenericException, RemoteException {
		// The Caixa passed to select is an example row that carries only the org id; when org is
		// null, no id is set on it.
		Caixa caixa = new Caixa();
		if(org != null){
			caixa.setId_org(org.getId_org());
		}
		// Because the rows are ordered by data descending, element 0 is the latest closing. An
		// empty list falls through to the null return.
		ArrayList<Caixa> al = QueryFactory.getInstance().newInstance(Caixa.class).select(caixa, " 1=1 " ," data desc " );
		if(al.size() > 0){
			return al.get(0);
		}
		return null;
	}

	/**
	 * Seeds the org with a baseline Caixa whose entries, exits, balance and previous balance are
	 * all 0.0 and whose date is a fixed early day. Later lookups of the latest closing then find a
	 * row and start from zero.
	 */
	@Override
	public Caixa criarPrimeiroFechamento(Org org, IUsuario usuario) throws GenericException, RemoteException {
		Caixa caixa = new Caixa();
		if(org != null){
			caixa.setId_org(org.getId_org());
		}
		try {
			// The date literal always parses with this pattern, so the ParseException branch is
			// not reached in practice; parse declares the exception, so it is still wrapped in
			// GenericException. usuario must be non-null, because idUsuario() is read before the
			// insert.
			caixa.setData(DateUtil.getSQLDate(new SimpleDateFormat("dd/MM/yyyy").parse("01/01/1990")));
			caixa.setEntradas(0.0);
			caixa.setIdUsuario(usuario.idUsuario());
			caixa.setSaidas(0.0);
			caixa.setSaldo(0.0);
			caixa.setSaldoAnterior(0.0);
			caixa.setDadosBasicos(usuario, true);
			// insert returns the stored Caixa, and that object replaces the local reference so the
			// caller receives the persisted instance.
			caixa = insert(caixa, usuario);
			return caixa;
		} catch (ParseException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Returns one CaixaConta row per account of the org for the period from after the org's latest
	 * tb_caixa closing up to dataFechamento, with the id and audit columns left null. The first
	 * SELECT covers accounts that have rows in v_fluxo_caixa_conta_saldo in that window. The
	 * second covers the remaining accounts and carries their last tb_caixa_conta saldo forward
	 * with zero flows. org must be non-null, since its id is read while the text is built.
	 */
	@Override
	public ArrayList<CaixaConta> buscaSaldoCaixaConta(Date dataFechamento, Org org) throws GenericException, RemoteException {
		// The window is fc.data greater than the org's latest tb_caixa data and no later than
		// dataFechamento. Per account, saldo = (deposits − withdrawals) + (entries − exits) +
		// saldo_ultimo_fechamento; for example, deposits 100, withdrawals 30, entries 50, exits 20
		// and a previous 200 give 300. If the org has no tb_caixa row, the subquery yields NULL,
		// the comparison is never true, and every account falls through to the second SELECT.
		String query = 
				"(SELECT " +
						" null id_caixa, " +
						" null id_caixa_conta, " +
						" fc.id_agencia_conta, " +
						" fc.nome _agenciaConta, " +
						" fc.saldo_ultimo_fechamento saldo_anterior, " +
						" sum(fc.saques) saques, " +
						" sum(fc.depositos) depositos, " +
						" sum(fc.entradas) entradas, " +
						" sum(fc.saidas) saidas, " +
						" ((sum(fc.depositos)-sum(fc.saques))+ (sum(fc.entradas)- sum(fc.saidas))+ fc.saldo_ultimo_fechamento) saldo, " +
						" null id_usuario_criacao, " +
						" null id_usuario_alteracao," +
						" null data_criacao, " +
						" null data_alteracao," +
						" fc.id_org " +
						"FROM v_fluxo_caixa_conta_saldo fc " +
						"where fc.data > (select data from tb_caixa where id_org = "+org.getIdOrg()+" order by data desc limit 1) and fc.data <= '"+Util.dateFormat.format(dataFechamento)+"' "+
						"and fc.id_org = "+org.getIdOrg()+" " +
						"group by fc.id_agencia_conta) ";
		query +=  "union all ";
		// The NOT IN subquery repeats the first SELECT's window and org filter, so an account
		// appears in only one of the two halves. saldo_anterior and saldo both read the account's
		// most recent tb_caixa_conta saldo (by tb_caixa date), or 0 when it has none. The trailing
		// order by _agenciaConta sorts the whole union.
		query +=
				"(SELECT" +
						"	null id_caixa, " +
						" null id_caixa_conta, " +
						"	ac.id_agencia_conta, " +
						"	ac.nome _agenciaConta, " +
						"	ifnull((select cc.saldo from tb_caixa_conta cc, tb_caixa c where c.id_caixa = cc.id_caixa and id_agencia_conta = ac.id_agencia_conta order by c.data desc limit 1),0) saldo_anterior, " +
						"	0 saques, " +
						"	0 depositos," +
						"	0 entradas, " +
						"	0 saidas," +
						"	ifnull((select cc.saldo from tb_caixa_conta cc, tb_caixa c where c.id_caixa = cc.id_caixa and id_agencia_conta = ac.id_agencia_conta order by c.data desc limit 1),0) saldo," +
						" null id_usuario_criacao, " +
						" null id_usuario_alteracao," +
						" null data_criacao, " +
						" null data_alteracao," +
						" ac.id_org "+
						"FROM tb_agencia_conta ac " +
						"where  ac.id_org = "+org.getIdOrg()+" " +
						" and ac.id_agencia_conta not in " +
						"(SELECT fc.id_agencia_conta FROM v_fluxo_caixa_conta_saldo fc where fc.data > (select data from tb_caixa where id_org = "+org.getIdOrg()+" order by data desc limit 1) and fc.data <= '"+Util.dateFormat.format(dataFechamento)+"' "+
				"and fc.id_org = "+org.getIdOrg()+" group by fc.id_agencia_conta) ) order by _agenciaConta";
		
		return QueryFactory.getInstance().newInstance(CaixaConta.class).select(query);
	}

	/**
	 * Returns a single CaixaConta row for agenciaConta built from getSqlMovimentacao rows between
	 * ultimofechamento and fechamento. The movements are split into cash (DINHEIRO), cheque and
	 * card buckets, each with opening, deposit (TC), withdrawal (TD), entry (C), exit (D) and
	 * closing figures, plus totals across the buckets rounded to two places. The inner SELECT
	 * aggregates with no GROUP BY, so one row comes back even when the period has no movements,
	 * with every sum coalesced to 0.
	 */
	@Override
	public ArrayList<CaixaConta> buscaSaldoCaixaPorConta(
			Date ultimofechamento, AgenciaConta agenciaConta, Date fechamento, Org org) throws GenericException, RemoteException {

		
		StringBuilder query = new StringBuilder();
		
		query.append( "SELECT " );
		query.append( "	t.id_agencia_conta, " );
		query.append( "	t._agenciaConta, " );
		// The opening balances come from user variables, so the outer select casts them to
		// decimal(10,2). The per-bucket columns pass through unchanged.
		query.append( "	cast(t.saldo_anterior as decimal(10,2)) saldo_anterior, " );
		query.append( "	t.depositos, " );
		query.append( "	t.saques, " );
		query.append( "	t.entradas, " );
		query.append( "	t.saidas, " );
		query.append( "	t.saldo, " );
		
		query.append( "	cast(t.cheque_saldo_anterior as decimal(10, 2)) cheque_saldo_anterior, " );
		query.append( "	t.cheque_depositos, " );
		query.append( "	t.cheque_saques, " );
		query.append( "	t.cheque_entradas, " );
		query.append( "	t.cheque_saidas, " );
		query.append( "	t.cheque_saldo_final, " );
		
		query.append( "	cast(t.cartao_saldo_anterior as decimal(10, 2)) cartao_saldo_anterior, " );
		query.append( "	t.cartao_depositos, " );
		query.append( "	t.cartao_saques, " );
		query.append( "	t.cartao_entradas, " );
		query.append( "	t.cartao_saidas, " );
		query.append( "	t.cartao_saldo_final, " );
		
		// Each total adds the matching column of the three buckets and rounds it; for example, a
		// cash opening of 100, a cheque opening of 50 and a card opening of 0 give
		// total_saldo_anterior 150.
		query.append( "	round(t.cartao_saldo_anterior + t.cheque_saldo_anterior + t.saldo_anterior, 2) as total_saldo_anterior, " );
		query.append( "	round(t.cartao_depositos + t.cheque_depositos + t.depositos, 2) as total_depositos, " );
		query.append( "	round(t.cartao_saques + t.cheque_saques + t.saques, 2) as total_saques, " );
		query.append( "	round(t.cartao_entradas + t.cheque_entradas + t.entradas, 2) as total_entradas, " );
		query.append( "	round(t.cartao_saidas + t.cheque_saidas + t.saidas, 2) as total_saidas, " );
		query.append( "	round(t.cartao_saldo_final + t.cheque_saldo_final + t.saldo, 2) total_saldo_final " );
		
		query.append( "  from (" );
		
		query.append( "SELECT " );
		query.append( "	cc.id_agencia_conta, " );
		// The account name comes from a scalar subquery on the given account id, because the
		// movement rows carry no name column.
		query.append( "	(select nome from tb_agencia_conta a where a.id_agencia_conta = "+agenciaConta.getIdAgenciaConta()+") as _agenciaConta, " );
		// @saldoAnterior, @chequeSaldoAnterior and @cartaoSaldoAnterior are assigned by the nr1,
		// nr2 and nr3 derived tables in the FROM clause. Each is NULL when the account has no
		// earlier closing, hence the coalesce to 0.
		query.append( "	coalesce(@saldoAnterior, 0) as saldo_anterior, " );
		// Each flow column sums valor only for rows whose sigla and payment type both match; for
		// example, a DINHEIRO row with sigla TC counts only in depositos. These columns are
		// unsigned, and the sign is applied only in the closing balance.
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'TC'  and tipo_recebimento = 'DINHEIRO',  valor, 0)),0),2),0) as depositos, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'TD'  and tipo_recebimento = 'DINHEIRO', valor, 0)),0),2),0) as saques, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'C'  and tipo_recebimento = 'DINHEIRO', valor, 0)),0),2),0) as entradas, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'D'  and tipo_recebimento = 'DINHEIRO', valor, 0)),0),2),0) as saidas, " );
		// Closing = opening + the valor of each '+' row − the valor of each '-' row of the bucket,
		// skipping sigla CON. Example: an opening of 100, a '+' C row of 40 and a '-' TD row of 15
		// give entradas 40, saques 15 and saldo 125.
		query.append( "	coalesce(round((coalesce(@saldoAnterior, 0) + ifnull(sum(if(operacao = '+' and operacao_sigla <> 'CON'  and tipo_recebimento = 'DINHEIRO', valor, if(operacao= '-' and operacao_sigla <> 'CON'  and tipo_recebimento = 'DINHEIRO', valor*-1, 0))), 0)), 2),0) saldo, " );
		
		query.append( "	coalesce(@chequeSaldoAnterior,0) as cheque_saldo_anterior, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'TC' and tipo_recebimento = 'CHEQUE',  valor, 0)),0),2),0) as cheque_depositos, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'TD' and tipo_recebimento = 'CHEQUE', valor, 0)),0),2),0) as cheque_saques, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'C' and tipo_recebimento = 'CHEQUE', valor, 0)),0),2),0) as cheque_entradas, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'D' and tipo_recebimento = 'CHEQUE', valor, 0)),0),2),0) as cheque_saidas, " );
		query.append( "	coalesce(round((coalesce(@chequeSaldoAnterior, 0) + ifnull(sum(if(operacao = '+' and operacao_sigla <> 'CON'  and tipo_recebimento = 'CHEQUE', valor, if(operacao= '-' and operacao_sigla <> 'CON'  and tipo_recebimento = 'CHEQUE', valor*-1, 0))), 0)), 2),0) cheque_saldo_final, " );
		
		query.append( "	coalesce(@cartaoSaldoAnterior,0) as cartao_saldo_anterior, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'TC' and tipo_recebimento = 'CARTAO',  valor, 0)),0),2),0) as cartao_depositos, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'TD' and tipo_recebimento = 'CARTAO', valor, 0)),0),2),0) as cartao_saques, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'C' and tipo_recebimento = 'CARTAO', valor, 0)),0),2),0) as cartao_entradas, " );
		query.append( "	coalesce(round(ifnull(sum(if(operacao_sigla = 'D' and tipo_recebimento = 'CARTAO', valor, 0)),0),2),0) as cartao_saidas, " );
		query.append( "	coalesce(round((coalesce(@cartaoSaldoAnterior, 0) + ifnull(sum(if(operacao = '+' and operacao_sigla <> 'CON'  and tipo_recebimento = 'CARTAO', valor, if(operacao= '-' and operacao_sigla <> 'CON'  and tipo_recebimento = 'CARTAO', valor*-1, 0))), 0)), 2),0) cartao_saldo_final " );
		
		query.append( "FROM " );
		query.append( "( " );
		// A null payment type keeps every branch of getSqlMovimentacao, so all three buckets are
		// fed from the same derived table cc.
		query.append( getSqlMovimentacao( agenciaConta.getIdAgenciaConta(), ultimofechamento, fechamento, null ) );
		query.append( " ) as cc, " );
		// Each previous balance is the matching column of the account's latest tb_caixa_conta row
		// with data_fechamento strictly before fechamento, rounded to two places.
		query.append( " (select @saldoAnterior := round((select cc.saldo from tb_caixa_conta cc where cc.id_agencia_conta = "+agenciaConta.getIdAgenciaConta()+" and cc.data_fechamento < '"+Util.dateFormat.format(fechamento)+"' order by cc.data_fechamento desc limit 1),2)) nr1, " );
		query.append( " (select @chequeSaldoAnterior := round((select cc.cheque_saldo_final from tb_caixa_conta cc where cc.id_agencia_conta = "+agenciaConta.getIdAgenciaConta()+" and cc.data_fechamento < '"+Util.dateFormat.format(fechamento)+"' order by cc.data_fechamento desc limit 1),2)) nr2, " );
		query.append( " (select @cartaoSaldoAnterior := round((select cc.cartao_saldo_final from tb_caixa_conta cc where cc.id_agencia_conta = "+agenciaConta.getIdAgenciaConta()+" and cc.data_fechamento < '"+Util.dateFormat.format(fechamento)+"' order by cc.data_fechamento desc limit 1),2)) nr3 " );
		query.append( "  ) t " );
		
		return QueryFactory.getInstance().newInstance(CaixaConta.class).select(query.toString());
	}
	
	/**
	 * Lists the movements of agenciaConta between ultimoFechamento and fechamento as Movimentacao
	 * rows, optionally limited to one payment type, with a running balance in saldo.
	 */
	@Override
	public ArrayList<Movimentacao> buscaMovimentacaoCaixa( AgenciaConta agenciaConta, Date ultimoFechamento, Date fechamento, String tipoRecebimento) throws GenericException, RemoteException {
		
		String saldo = "saldo";
		// The seed column is chosen from three fixed names: cheque_saldo_final for CHEQUE,
		// cartao_saldo_final for CARTAO, and saldo for DINHEIRO, null or any other value. Only
		// these literals reach the SQL, never the caller's string.
		if( TipoRecebimento.CHEQUE.equals( tipoRecebimento ) ){
			saldo = "cheque_saldo_final";
		}
		else if( TipoRecebimento.CARTAO.equals( tipoRecebimento ) ){
			saldo = "cartao_saldo_final";
		}
		
		StringBuilder query = new StringBuilder();
		
		query.append( "SELECT " );
		
		query.append( "	t.id_agencia_conta as idAgenciaConta, " );
		query.append( "	t.codigo, " );
		query.append( "	t.dataHora, " );
		query.append( "	t.descricao, " );
		query.append( "	t.nome, " );
		query.append( "	t.valor, " );
		query.append( "	t.id_tipo_recebimento as idTipoRecebimento, " );
		query.append( "	t.tipo, " );
		query.append( "	t.operacao, " );
		query.append( "	t.operacao_sigla as operacaoSigla, " );
		query.append( "	t.usuarioOperacao, " );
		// @saldo is reassigned on each row: '+' adds valor, '-' subtracts it, and CON rows or any
		// other operation leave it unchanged; the result is rounded to two places. Example: a seed
		// of 200, then '+' 50 gives 250, then '-' 80 gives 170.
		query.append( "	@saldo := round(if(t.operacao = '+' and t.operacao_sigla <> 'CON', @saldo + t.valor, if(t.operacao = '-' and operacao_sigla <> 'CON', @saldo - t.valor, @saldo)), 2) as saldo " );
		query.append( "FROM " );
		query.append( "	( " );
		// When tipoRecebimento is set, getSqlMovimentacao drops rows of other payment types, so
		// the listed rows match the bucket whose closing seeds @saldo. With null, rows of all
		// types accumulate onto the cash balance.
		query.append( getSqlMovimentacao(agenciaConta.getIdAgenciaConta(), ultimoFechamento, fechamento, tipoRecebimento ) );
		query.append( " ) t, " );
		// Seeds @saldo with the chosen bucket's closing balance from the latest tb_caixa_conta row
		// dated strictly before the closing day. If no such row exists, @saldo starts at 0.
		query.append( " (select @saldo := coalesce((select cc."+saldo+" from tb_caixa_conta cc where cc.id_agencia_conta = " );
		// The account id is appended as a number, followed by a space that separates it from the
		// next condition.
		query.append(agenciaConta.getIdAgenciaConta()+" ");
		query.append( " and cc.data_fechamento < '"+Util.dateFormat.format(fechamento)+"' ");
		query.append( " order by cc.data_fechamento desc limit 1), 0)) sd " );
		
		// Rows are ordered only by dataHora; this ORDER BY sets no order among equal timestamps.
		query.append( "ORDER BY " );
		query.append( "	t.dataHora" );
		
		return QueryFactory.getInstance().newInstance(Movimentacao.class).select( query.toString() );
	}

	/**
	 * Builds, without running it, the SQL for every movement touching account idAgenciaConta after
	 * fechamentoAnterior and up to fechamento, as ten parenthesised SELECTs joined by UNION ALL.
	 * UNION ALL requires each branch to yield the same twelve columns in the same order:
	 * id_agencia_conta, codigo, dataHora, descricao, valor, nome, id_tipo_recebimento, tipo,
	 * tipo_recebimento, operacao, operacao_sigla, usuarioOperacao. Callers wrap the text in
	 * parentheses and use it as a derived table.
	 */
	public String getSqlMovimentacao(Integer idAgenciaConta, Date fechamentoAnterior, Date fechamento, String tipoRecebimento) throws GenericException, RemoteException{
		
		// Both bounds get ' 23:59' appended, giving the half-open window (previous closing day
		// 23:59, closing day 23:59]. A timestamp such as 23:59:30 on the closing day compares
		// greater than the upper bound, so it falls into the next period, which starts at that
		// same bound, instead of being lost.
		String dataFechamento = Util.dateFormat.format(fechamento);
		dataFechamento += " 23:59";
		String dataFechamentoAnterior = Util.dateFormat.format(fechamentoAnterior);
		dataFechamentoAnterior += " 23:59";
		
		StringBuilder query = new StringBuilder();
		
		// Recebimentos
		query.append("(SELECT ");
		
		query.append( "	tr.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, " );
		// dataHora is the liquidation date when set and otherwise the receipt date. The window
		// filter below uses the same expression, so listing and filtering agree.
		query.append( " 	coalesce(tr.data_liquidacao, tr.data_recebimento) AS dataHora , " );		
		// With more than one transaction item, the description is only the transaction's motivo
		// (empty when null or ''). With one item, it is motivo, a space and the item's
		// description. A linked cheque appends its number and the receipt date as dd/mm/yyyy.
		query.append( "	convert(concat(IF(COUNT(ti.id_transacao_item) > 1 , IF( t.motivo IS NULL OR t.motivo = '' ,'' , t.motivo) , " );
		query.append( "	CONVERT( group_concat(concat(t.motivo, ' ',ti.descricao) SEPARATOR ', ') USING latin1)), " );
		query.append( "	if(ch.id_cheque is not null, concat(' - Cheque: Nr. ', ch.cheque_numero, ' - Dt. Pgto ', date_format(tr.data_recebimento, '%d/%m/%Y')), '')) using latin1) descricao , " );
		query.append( "	tr.valor_recebido AS valor , " );
		query.append( "	p.nome as nome , " );
		query.append( "	ttr.id_tipo_recebimento, " );
		query.append( "	convert(ttr.descricao using latin1) AS tipo , " );
		query.append( "	ttr.tipo_recebimento , " );
		// operacao is the transaction's own sign, and operacao_sigla maps '+' to C and anything
		// else to D.
		query.append( "	convert(cast(t.operacao as char) using latin1) as operacao , " );
		query.append( "  convert(IF(t.operacao = '+' , 'C' , 'D' ) using latin1) AS operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao " );
		
		query.append( "FROM " );
		query.append( "	tb_transacao_recebimento tr " );
		query.append( " 	INNER JOIN tb_tipo_recebimento ttr ON( tr.id_tipo_recebimento = ttr.id_tipo_recebimento ) " );
		query.append( "	INNER JOIN tb_transacao t ON( t.id_transacao = tr.id_transacao) " );
		query.append( "	INNER JOIN tb_perfil p ON(p.id_perfil = t.id_pagador) " );
		// Joining tb_transacao_item yields one row per item. The GROUP BY on
		// id_transacao_recebimento below folds them back into one row per receipt, which is what
		// COUNT and group_concat above read.
		query.append( "	INNER JOIN tb_transacao_item ti ON(ti.id_transacao = t.id_transacao) " );
		query.append("	LEFT JOIN tb_cheque ch ON (tr.id_cheque = ch.id_cheque) ");
		// The inner join to tb_usuario drops receipts whose receiving user id has no tb_usuario
		// row.
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "WHERE	");
		// Only receipts and transactions with status ATIVO count here, so a change of either
		// status removes the movement from the result.
		query.append( "	t.status = 'ATIVO' " );
		query.append( "	and tr.status = 'ATIVO' " );
		// Filtra pela agencia_conta
		query.append( "	and tr.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		// Filtra pelo tipo de recebimento
		if( tipoRecebimento != null ){
			// Receipts are filtered on their payment type's tipo_recebimento, and the value passes
			// through escapeSql before it is quoted.
			query.append( "	and ttr.tipo_recebimento = '" );
			query.append( escapeSql(tipoRecebimento)+"' " );
		}
		query.append( "	AND coalesce(tr.data_liquidacao, tr.data_recebimento) > '" );
		query.append( dataFechamentoAnterior+"' ");
		query.append( "	AND coalesce(tr.data_liquidacao, tr.data_recebimento) <= '" );
		query.append( dataFechamento+"' " );
		query.append( "GROUP BY tr.id_transacao_recebimento) " );
	
		query.append( "UNION ALL " );
		
		// Transferências enviadas
		query.append( "(SELECT " );
		// Sent transfers are reported from the origin account's side as '-' with sigla TD and
		// id_tipo_recebimento -1, the marker both transfer branches share. tipo_recebimento
		// carries the transfer's tipo_movimentacao, so the bucket split places, for example, a
		// CHEQUE transfer in the cheque bucket.
		query.append( "	ac.id_agencia_conta, " );
		query.append( "	tr.id_transferencia codigo, " );
		query.append( "	tr.data AS dataHora , " );	
		query.append( "	convert(concat('Transf. para conta ', acDest.nome, '  ', ifnull(tr.observacao, ''), " );
		query.append( "		if(ch.id_cheque is not null, concat(' - Cheque: Nr. ', ch.cheque_numero), '')) using latin1) descricao , " );
		query.append( "	tr.valor, " );
		query.append( "	'' as nome , " );
		query.append( "	-1 id_tipo_recebimento, " );
		query.append( "	convert(cast('TRANSFERENCIA' as char) using latin1) tipo , " );
		query.append( "	tr.tipo_movimentacao tipo_recebimento , " );
		query.append( "	convert(cast('-' as char) using latin1) operacao, " );
		query.append( "	convert(cast('TD' as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append("FROM ");
		query.append("	tb_transferencia tr ");
		query.append("	inner join tb_agencia_conta ac on (ac.id_agencia_conta = tr.id_conta_origem) ");
		query.append( " 	inner join tb_agencia_conta acDest on (acDest.id_agencia_conta = tr.id_conta_destino) " );
		query.append( " 	LEFT JOIN tb_cheque ch ON (tr.id_cheque = ch.id_cheque) " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_criacao) ");
		query.append( "WHERE " );
		query.append( "	ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "	AND tr.data > '" );
		query.append( dataFechamentoAnterior+"' " );
		query.append( "	AND tr.data <= '" );
		query.append( dataFechamento+"' " );
		
		// Filtra pelo tipo de recebimento
		if( tipoRecebimento != null ){
			// For transfers, the payment-type filter applies to tipo_movimentacao.
			query.append( "	and tr.tipo_movimentacao = '" );
			query.append( escapeSql(tipoRecebimento)+"' " );
		}

		query.append( "GROUP BY tr.id_transferencia) " );
		
		query.append( "UNION ALL " );
		
		// Transferências recebidas
		query.append( "(SELECT " );
		// Received transfers mirror the branch above from the destination account's side: '+' with
		// sigla TC, and the origin account's name in the description.
		query.append( "	ac.id_agencia_conta, " );
		query.append( "	tr.id_transferencia codigo, " );
		query.append( "	tr.data AS dataHora , " );
		
		query.append( "	convert(concat('Transf. da conta ', acOrigem.nome, '  ', ifnull(tr.observacao, ''), " );
		query.append( "		if(ch.id_cheque is not null, concat(' - Cheque: Nr. ', ch.cheque_numero), '')) using latin1) descricao , " );
		query.append( "	tr.valor, " );
		query.append( "	'' as nome , " );
		query.append( "	-1 id_tipo_recebimento, " );
		query.append( "	convert(cast('TRANSFERENCIA' as char) using latin1) tipo , " );
		query.append( "	convert(tr.tipo_movimentacao using latin1) tipo_recebimento , " );
		query.append( "	convert(cast('+' as char) using latin1) operacao, " );
		query.append( "	convert(cast('TC' as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "	tb_transferencia tr " );
		query.append( "	inner join tb_agencia_conta ac on (ac.id_agencia_conta = tr.id_conta_destino) " );
		query.append( "	inner join tb_agencia_conta acOrigem on (acOrigem.id_agencia_conta = tr.id_conta_origem) " );
		query.append( " 	LEFT JOIN tb_cheque ch ON (tr.id_cheque = ch.id_cheque) " );
		// The user join here is a left join, so a received transfer is kept even without a
		// matching tb_usuario row, with usuarioOperacao null.
		query.append("	left JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_criacao) ");
		query.append( "WHERE " );
		query.append( "	ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "	AND tr.data > '" );
		query.append( dataFechamentoAnterior+"' " );
		query.append( "	AND tr.data <= '" );
		query.append( dataFechamento+"' " );
		
		// Filtra pelo tipo de recebimento
		if( tipoRecebimento != null ){
			query.append( "	and tr.tipo_movimentacao = '" );
			query.append( escapeSql(tipoRecebimento)+"' " );
		}
		
		query.append( "GROUP BY tr.id_transferencia) " );
		
		query.append( "UNION ALL " );

		// Cheques Conciliados apenas se for dinheiro ou nulo
		query.append( "(SELECT " );
		// A cheque reconciled in the window yields two rows. This one moves ch.valor_cheque into
		// the DINHEIRO bucket with the transaction's own sign, and the next branch takes the same
		// amount out of the CHEQUE bucket with the sign inverted. Example: a '+' receipt paid by a
		// cheque of 100 adds 100 to cheque when received; on reconciliation, cheque drops by 100
		// and cash rises by 100.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "ch.data_baixa AS dataHora , " );
		query.append( "convert(concat(cast(concat('Cheque Conciliado Nr. ', ch.cheque_numero) as char), ' - Dt. Pgto ', date_format(tr.data_recebimento, '%d/%m/%Y')) using latin1) descricao , " );
		query.append( "ch.valor_cheque valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CHEQUE CONCILIADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('DINHEIRO' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(t.operacao using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'C', 'D') as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		// The tables are listed with inner join but no ON; the pairing conditions sit in the WHERE
		// clause, and the account is matched through the cheque's own id_agencia_conta.
		query.append( "tb_cheque ch " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = ch.id_agencia_conta " );
		query.append( "and tr.id_cheque = ch.id_cheque " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento " );
		query.append( "and ttr.tipo_recebimento = 'CHEQUE'  " );
		
		// Appending and 1=2 makes the branch return no rows while keeping the UNION ALL intact.
		// This branch is kept only when the filter is null or DINHEIRO, the bucket its rows
		// report.
		if(tipoRecebimento != null && !TipoRecebimento.DINHEIRO.equals(tipoRecebimento)){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		// data_baixa is compared against the same 23:59 bounds as the branches above.
		query.append( "and ch.data_baixa > '"+dataFechamentoAnterior+"' " );
		query.append( "and ch.data_baixa <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "ch.id_cheque) " );
		
		query.append( "UNION ALL " );

		// Cheques Conciliados apenas se for cheque ou nulo
		query.append( "(SELECT " );
		// This is the CHEQUE-bucket counterpart of the previous branch: operation and sigla are
		// inverted, so the cheque of a '+' transaction leaves the cheque balance as D.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "ch.data_baixa AS dataHora , " );
		query.append( "convert(concat(cast(concat('Cheque Conciliado Nr. ', ch.cheque_numero) as char), ' - Dt. Pgto ', date_format(tr.data_recebimento, '%d/%m/%Y')) using latin1) descricao , " );
		query.append( "ch.valor_cheque valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CHEQUE CONCILIADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('CHEQUE' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(cast(if(t.operacao = '+', '-', '+') as char) using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'D', 'C') as char) using latin1) operacao_sigla, " );		
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "tb_cheque ch " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = ch.id_agencia_conta " );
		query.append( "and tr.id_cheque = ch.id_cheque " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento  " );
		query.append( "and ttr.tipo_recebimento = 'CHEQUE'  " );
		
		// This branch is kept only for a null or CHEQUE filter, matching the CHEQUE bucket it
		// reports.
		if( tipoRecebimento != null && !TipoRecebimento.CHEQUE.equals( tipoRecebimento ) ){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and ch.data_baixa > '"+dataFechamentoAnterior+"' " );
		query.append( "and ch.data_baixa <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "ch.id_cheque) " );
		
		query.append( "UNION ALL " );
		
		// Cheques Cancelados
		query.append( "(SELECT " );
		// A cancelled cheque is taken out of the CHEQUE bucket with the inverted sign. Unlike
		// reconciliation, no row adds the amount to another bucket.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "ch.data_cancelamento AS dataHora , " );
		query.append( "convert(concat(cast(concat('Cheque Cancelado Nr. ', ch.cheque_numero) as char), ' - Dt. Pgto ', date_format(tr.data_recebimento, '%d/%m/%Y')) using latin1) descricao , " );
		query.append( "ch.valor_cheque valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CHEQUE CANCELADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('CHEQUE' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(cast(if(t.operacao = '+', '-', '+') as char) using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'D', 'C') as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "tb_cheque ch " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = ch.id_agencia_conta " );
		query.append( "and tr.id_cheque = ch.id_cheque " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and ttr.tipo_recebimento = 'CHEQUE'  " );
		
		if( tipoRecebimento != null && !TipoRecebimento.CHEQUE.equals( tipoRecebimento ) ){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		// date() drops the time, so cancellation, rescue and reversal events are counted by
		// calendar day: days after the previous closing day, up to and including the closing day.
		query.append( "and date(ch.data_cancelamento) > '"+dataFechamentoAnterior+"' " );
		query.append( "and date(ch.data_cancelamento) <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "ch.id_cheque) " );
		
		query.append( "UNION ALL " );

		// Cheques Resgatados
		query.append( "(SELECT " );
		// Rescued cheques are handled like cancelled ones but keyed on data_resgate: the sign is
		// inverted and only the CHEQUE bucket is affected.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "ch.data_resgate AS dataHora , " );
		query.append( "convert(concat(cast(concat('Cheque Resgatado Nr. ', ch.cheque_numero) as char), ' - Dt. Pgto ', date_format(tr.data_recebimento, '%d/%m/%Y')) using latin1) descricao , " );
		query.append( "ch.valor_cheque valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CHEQUE RESGATADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('CHEQUE' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(cast(if(t.operacao = '+', '-', '+') as char) using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'D', 'C') as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "tb_cheque ch " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = ch.id_agencia_conta " );
		query.append( "and tr.id_cheque = ch.id_cheque " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and ttr.tipo_recebimento = 'CHEQUE'  " );
		
		if( tipoRecebimento != null && !TipoRecebimento.CHEQUE.equals( tipoRecebimento ) ){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and date(ch.data_resgate) > '"+dataFechamentoAnterior+"' " );
		query.append( "and date(ch.data_resgate) <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "ch.id_cheque) " );
		
		query.append( "UNION ALL " );

		// Cheques Estornados
		query.append( "(SELECT " );
		// Reversed cheques follow the same pattern, keyed on data_estorno.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "ch.data_estorno AS dataHora , " );
		query.append( "convert(concat(cast(concat('Cheque Estornado Nr. ', ch.cheque_numero) as char), ' - Dt. Pgto ', date_format(tr.data_recebimento, '%d/%m/%Y')) using latin1) descricao , " );
		query.append( "ch.valor_cheque valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CHEQUE ESTORNADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('CHEQUE' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(cast(if(t.operacao = '+', '-', '+') as char) using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'D', 'C') as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "tb_cheque ch " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = ch.id_agencia_conta " );
		query.append( "and tr.id_cheque = ch.id_cheque " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and ttr.tipo_recebimento = 'CHEQUE'  " );
		
		if( tipoRecebimento != null && !TipoRecebimento.CHEQUE.equals( tipoRecebimento ) ){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and date(ch.data_estorno) > '"+dataFechamentoAnterior+"' " );
		query.append( "and date(ch.data_estorno) <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "ch.id_cheque) " );
		
		query.append( "UNION ALL " );

		// Conciliação Cartão
		query.append( "(SELECT " );
		// Card reconciliation mirrors cheque reconciliation per installment. This branch takes
		// parc.valor_pago out of the CARTAO bucket with the inverted sign, and the next branch
		// adds it to DINHEIRO with the transaction's sign. The account is matched on the receipt's
		// id_agencia_conta, and each installment reconciled in the window gives one row.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "parc.data_conciliacao AS dataHora , " );
		query.append( "convert(concat(cast(concat('Conciliação Pagto. Cartão Cod. ', parc.id_recebimento_cartao_parcela) as char)) using latin1) descricao , " );
		query.append( "parc.valor_pago valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CARTAO CONCILIADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('CARTAO' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(cast(if(t.operacao = '+', '-', '+') as char) using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'D', 'C') as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "tb_recebimento_cartao_parcela parc " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = tr.id_agencia_conta ");
		query.append( "and tr.id_recebimento_cartao = parc.id_recebimento_cartao " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento  " );
		query.append( "and ttr.tipo_recebimento = 'CARTAO'  " );
		
		// This branch is kept only for a null or CARTAO filter.
		if( tipoRecebimento != null && !TipoRecebimento.CARTAO.equals( tipoRecebimento ) ){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and parc.data_conciliacao > '"+dataFechamentoAnterior+"' " );
		query.append( "and parc.data_conciliacao <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "parc.id_recebimento_cartao_parcela) " );
		
		query.append( "UNION ALL " );
		
		// Conciliação Cartão
		query.append( "(SELECT " );
		// This is the cash-side counterpart of the card reconciliation above; the check below
		// keeps it only for a null or DINHEIRO filter.
		query.append( "ac.id_agencia_conta, " );
		query.append( "	tr.id_transacao_recebimento codigo, "  );
		query.append( "parc.data_conciliacao AS dataHora , " );
		query.append( "convert(concat(cast(concat('Conciliação Cartão Cod. ', parc.id_recebimento_cartao_parcela) as char)) using latin1) descricao , " );
		query.append( "parc.valor_pago valor, " );
		query.append( "	p.nome as nome , " );
		query.append( "ttr.id_tipo_recebimento, " );
		query.append( "convert(cast('CARTAO CONCILIADO' as char) using latin1) tipo, " );
		query.append( "convert(cast('DINHEIRO' as char) using latin1) tipo_recebimento, " );
		query.append( "convert(t.operacao using latin1) operacao, " );
		query.append( "convert(cast(if(t.operacao = '+', 'C', 'D') as char) using latin1) operacao_sigla, " );
		query.append( "  ur.nome AS usuarioOperacao ");
		query.append( "FROM " );
		query.append( "tb_recebimento_cartao_parcela parc " );
		query.append( "inner join tb_transacao_recebimento tr " );
		query.append( "inner join tb_transacao t " );
		query.append( "inner join tb_perfil p " );
		query.append( "inner join tb_agencia_conta ac " );
		query.append( "inner join tb_tipo_recebimento ttr " );
		query.append("	JOIN tb_usuario ur on (ur.id_usuario = tr.id_usuario_recebimento) ");
		query.append( "where " );
		query.append( "ac.id_agencia_conta = " );
		query.append( idAgenciaConta+" " );
		query.append( "and ac.id_agencia_conta = tr.id_agencia_conta ");
		query.append( "and tr.id_recebimento_cartao = parc.id_recebimento_cartao " );
		query.append( "and t.id_pagador = p.id_perfil " );
		query.append( "and tr.id_transacao = t.id_transacao " );
		query.append( "and tr.id_tipo_recebimento = ttr.id_tipo_recebimento " );
		query.append( "and ttr.tipo_recebimento = 'CARTAO'  " );
		
		if( tipoRecebimento != null && !TipoRecebimento.DINHEIRO.equals( tipoRecebimento ) ){
			query.append("	and 1=2 ");
		}
		
		query.append( "and t.status = 'ATIVO' " );
		query.append( "and tr.status = 'ATIVO' " );
		query.append( "and parc.data_conciliacao > '"+dataFechamentoAnterior+"' " );
		query.append( "and parc.data_conciliacao <= '"+dataFechamento+"' " );
		query.append( "group by " );
		query.append( "parc.id_recebimento_cartao_parcela) " );
		
		// Only text is returned; nothing runs until a caller embeds it in a query.
		return query.toString();
	}

	/**
	 * Summarises the period's movements for agenciaConta per id_tipo_recebimento, with all payment
	 * types included, into Movimentacao rows whose other columns are null. Transfer rows all carry
	 * id -1, so they form one group. Example: a group with '+' 100 and '-' 30 gives valor_entradas
	 * 100, valor_saidas 30 and valor 70. valor treats any operation other than '+' as negative.
	 */
	@Override
	public ArrayList<Movimentacao> buscaMovimentacaoCaixaPorTipoRecebimento( AgenciaConta agenciaConta, Date ultimoFechamento, Date fechamento) throws GenericException, RemoteException {
			
		StringBuilder query = new StringBuilder();
		
		query.append( "SELECT " );
		query.append( "	null idAgenciaConta, " );
		query.append( "	null dataHora, " );
		query.append( "	null descricao, " );		
		query.append( "	round(sum(if(t.operacao = '+', t.valor, 0)), 2) as valor_entradas, " );
		query.append( "	round(sum(if(t.operacao = '-', t.valor, 0)), 2) as valor_saidas, " );
		query.append( "	round(sum(if(t.operacao = '+', t.valor, t.valor*-1)), 2) as valor, " );
		query.append( "	t.id_tipo_recebimento as idTipoRecebimento, " );
		query.append( "	t.tipo, " );
		query.append( "	null operacao, " );
		query.append( "	null operacaoSigla, " );
		query.append( "	null as saldo " );
		query.append( "FROM " );
		query.append( "	( " );
		query.append( getSqlMovimentacao( agenciaConta.getIdAgenciaConta(), ultimoFechamento, fechamento, null ) );
		query.append( " ) t " );
		// Rows with a null id_tipo_recebimento are excluded. A reconciled cheque adds a '+' row
		// and a '-' row of equal value under its receipt's type, so that group's entradas and
		// saidas both grow while its valor stays the same.
		query.append( "WHERE t.id_tipo_recebimento is not null " );
		query.append( "GROUP BY " );
		query.append( "t.id_tipo_recebimento " );
		query.append( "ORDER BY t.tipo " );
		
		return QueryFactory.getInstance().newInstance(Movimentacao.class).select( query.toString() );
	}
	
	/**
	 * Lists the cheques received on agenciaConta between the two closing days. It takes Cheque's
	 * generated select, cuts from its first lowercase 'group by' to the end, appends filters for
	 * account, receipt date, non-cancelled situation and ATIVO status, and then re-adds group by
	 * ch.id_cheque.
	 */
	@Override
	public ArrayList<Cheque> buscaMovimentacaoCheques(AgenciaConta agenciaConta, Date ultimoFechamento, Date fechamento) throws GenericException, RemoteException {
		// The window is (previous closing day 23:59, closing day 23:59] on trr.data_recebimento,
		// so a liquidation date plays no part here.
		String dataFechamento = Util.dateFormat.format(fechamento);
		dataFechamento += " 23:59";
		String dataFechamentoAnterior = Util.dateFormat.format(ultimoFechamento);
		dataFechamentoAnterior += " 23:59";
		
		String query = new Cheque().toSelect();
		
		// If the generated text has no 'group by', indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. replace then removes every occurrence of that tail
		// text.
		String group = query.substring(query.indexOf("group by"), query.length());
		
		query = query.replace(group, "");
		
		// The added conditions start with 'and' and are placed straight after the remaining select
		// text.
		query += " and trr.id_agencia_conta = "+agenciaConta.getIdAgenciaConta();
		query += " and trr.data_recebimento > '"+dataFechamentoAnterior+"' ";
		query += " and trr.data_recebimento <= '"+dataFechamento+"' ";
		query += " and ch.situacao <> '"+Cheque.CANCELADO+"' ";
		query += " and trr.status = '"+Transacao.ATIVO+"' ";
		query += " group by ch.id_cheque ";
		
		return QueryFactory.getInstance().newInstance(Cheque.class).select( query.toString() );
	}
	
	/**
	 * Reopens the register of cc's account by deleting each of its CaixaConta closings dated on or
	 * after cc's closing day from 00:00, with one delete call per row. A null cc does nothing, and
	 * only cc's account id and closing date are read.
	 */
	@Override
	public void abrirCaixa(CaixaConta cc, Usuario usuario) throws GenericException, RemoteException {
		if(cc != null){
			CaixaConta caixa = new CaixaConta();
			caixa.setIdAgenciaConta(cc.getIdAgenciaConta());
			ArrayList<CaixaConta> fechamentos = findByOthersFields(caixa, usuario, " cc.data_fechamento >= '"+Util.dateFormat.format(cc.getDataFechamento()) + " 00:00' " , "", null );
			
			for (CaixaConta caixaConta : fechamentos) {
				delete(caixaConta, usuario);
			}
		}
	}

	/**
	 * Returns the cash (DINHEIRO) balance of agenciaConta from stored movements. The latest
	 * closing before dataFechamento supplies the opening balances, and the period's movements
	 * supply credits, debits, deposits, withdrawals and the net. The cheque and card columns are
	 * fixed at 0, although total_saldo_anterior still adds all three previous buckets.
	 */
	@Override
	public ArrayList<CaixaConta> buscaSaldoConta2(
			Date ultimofechamento, AgenciaConta agenciaConta, Date dataFechamento) throws GenericException, RemoteException {
			
		String QUERY_MOVIMENTACAO = getQueryMovimentacaoCaixa2( agenciaConta.getIdAgenciaConta(), ultimofechamento, dataFechamento, null );
		
		// Picks the last tb_caixa_conta row with data_fechamento strictly before the closing day.
		// It is joined with an inner join below, so an account with no earlier closing gives an
		// empty list.
		String QUERY_SALDO_ANTERIOR = " 	select " +
				"		cc.id_agencia_conta, " +
				"		cc.saldo dinheiro_saldo_anterior, " +
				"		cc.cheque_saldo_final cheque_saldo_anterior, " +
				"		cc.cartao_saldo_final cartao_saldo_anterior " +
				"	from " +
				"		tb_caixa_conta cc " +
				"	where " +
				"		cc.id_agencia_conta = " + agenciaConta.getIdAgenciaConta() + " " +
				"		and cc.data_fechamento < '" + Util.dateFormat.format(dataFechamento) + "' " +
				"	order by " +
				"		cc.data_fechamento desc " +
				"	limit 1 ";
		
		// Aggregates with no GROUP BY, so one row comes back even for an empty period. In that
		// case its id_agencia_conta is NULL, the left join below finds no match, and the coalesces
		// turn every figure into 0. dinheiro_saldo counts every DINHEIRO '+' and '-' row
		// regardless of sigla.
		String QUERY_SALDO_MOVIMENTACOES = " select " +
				"		m.id_agencia_conta, " +
				"		round(sum(case when m.operacao = '+' and m.sigla = 'C'  and m.tipo_pagto = 'DINHEIRO' then m.valor else 0 end), 2) dinheiro_credito, " +
				"		round(sum(case when m.operacao = '-' and m.sigla = 'D'  and m.tipo_pagto = 'DINHEIRO' then m.valor else 0 end), 2) dinheiro_debito, " +
				"		round(sum(case when m.operacao = '+' and m.sigla = 'TC' and m.tipo_pagto = 'DINHEIRO' then m.valor else 0 end), 2) dinheiro_deposito, " +
				"		round(sum(case when m.operacao = '-' and m.sigla = 'TD' and m.tipo_pagto = 'DINHEIRO' then m.valor else 0 end), 2) dinheiro_saque, " +
				"		round(sum(case when m.operacao = '+' and m.tipo_pagto = 'DINHEIRO' then m.valor when m.operacao = '-' and m.tipo_pagto = 'DINHEIRO' then m.valor * (-1) else 0 end), 2) dinheiro_saldo " +
				"	from " +
				"		(" + QUERY_MOVIMENTACAO + ") m ";

		// saldo = previous cash balance + net cash movement. Example: previous 200, credits 50,
		// debits 20, deposits 10 and withdrawals 5 give 200 + 50 − 20 + 10 − 5 = 235.
		String QUERY_FINAL = "	SELECT " +
				"		t.id_agencia_conta, " +
				"		ac.nome _agenciaConta, " +
				"		cast(ant.dinheiro_saldo_anterior as decimal(10,2)) saldo_anterior, " +
				"		coalesce(t.dinheiro_deposito, 0) depositos, " +
				"		coalesce(t.dinheiro_saque, 0) saques, " +
				"		coalesce(t.dinheiro_credito, 0) entradas, " +
				"		coalesce(t.dinheiro_debito, 0) saidas, " +
				"		round(coalesce(ant.dinheiro_saldo_anterior, 0) + coalesce(t.dinheiro_saldo, 0), 2) saldo, " +
				"		0 cheque_saldo_anterior, " +
				"		0 cheque_depositos, " +
				"		0 cheque_saques, " +
				"		0 cheque_entradas, " +
				"		0 cheque_saidas, " +
				"		0 cheque_saldo_final, " +
				"		0 cartao_saldo_anterior, " +
				"		0 cartao_depositos, " +
				"		0 cartao_saques, " +
				"		0 cartao_entradas, " +
				"		0 cartao_saidas, " +
				"		0 cartao_saldo_final, " +
				"		round( " +
				"			coalesce(ant.dinheiro_saldo_anterior,0) + " +
				"			coalesce(ant.cheque_saldo_anterior,0) + " +
				"			coalesce(ant.cartao_saldo_anterior,0) , 2) as total_saldo_anterior, " +
				"		round(coalesce(t.dinheiro_deposito, 0), 2) as total_depositos, " +
				"		round(coalesce(t.dinheiro_saque, 0), 2) as total_saques, " +
				"		round(coalesce(t.dinheiro_credito, 0), 2) as total_entradas, " +
				"		round(coalesce(t.dinheiro_debito, 0), 2) as total_saidas, " +
				"		round(coalesce(ant.dinheiro_saldo_anterior, 0) + coalesce(t.dinheiro_saldo, 0), 2) total_saldo_final " +
				"	from " +
				"		tb_agencia_conta ac " +
				"		inner join ("+QUERY_SALDO_ANTERIOR+") ant on ant.id_agencia_conta = ac.id_agencia_conta " +
				" 	left join ("+QUERY_SALDO_MOVIMENTACOES+") t on t.id_agencia_conta = ac.id_agencia_conta";
		
		return QueryFactory.getInstance().newInstance(CaixaConta.class).select(QUERY_FINAL);
	}
	
	/**
	 * Builds, without running it, the select of MovimentoCaixa rows for one account in
	 * (fechamentoAnterior, fechamentoAtual] on data_idx, ordered by data_hora. The template
	 * carries the account id and ATIVO status into toSelect. The extra conditions, which start
	 * with 'and', are appended after that text.
	 */
	public String getQueryMovimentacaoCaixa2( Integer idAgenciaConta, Date fechamentoAnterior, Date fechamentoAtual, String tipoPagto ) throws GenericException, RemoteException{
		
		// Unlike getSqlMovimentacao, no ' 23:59' is appended here; the bounds are the formatted
		// days as they stand.
		String dataFechamento = Util.dateFormat.format(fechamentoAtual);
		String dataFechamentoAnterior = Util.dateFormat.format(fechamentoAnterior);
		
		MovimentoCaixa mov = new MovimentoCaixa();
		mov.setIdAgenciaConta(idAgenciaConta);
		mov.setStatus(Transacao.ATIVO);
		
		String where = " and mc.data_idx > '" + dataFechamentoAnterior + "' " +
				" and mc.data_idx <= '" + dataFechamento + "' ";
		
		// A non-null tipoPagto restricts mc.tipo_pagto to that value after escapeSql; null keeps
		// every payment type.
		if(tipoPagto != null){
			where += "	and mc.tipo_pagto = '" + escapeSql(tipoPagto) + "' ";
		}
		
		String order = " order by mc.data_hora ";
		
		String query = mov.toSelect() + where + order;
		
		return query;
	}
	
	/**
	 * Lists the account's stored movements for the period, optionally for one payment type, with a
	 * running balance in _saldo.
	 */
	@Override
	public ArrayList<MovimentoCaixa> buscaMovimentacaoCaixa2(AgenciaConta agenciaConta, Date ultimoFechamento, Date fechamento, String tipoRecebimento) throws GenericException, RemoteException {
		
		// The movement subquery already applies the payment-type filter. The running sum below
		// subtracts every row whose operacao is not '+', with no sigla excluded.
		String QUERY_MOVIMENTACAO = getQueryMovimentacaoCaixa2(agenciaConta.getIdAgenciaConta(), ultimoFechamento, fechamento, tipoRecebimento);
		
		// The seed column is chosen the same fixed way as in buscaMovimentacaoCaixa:
		// cheque_saldo_final, cartao_saldo_final, or saldo for anything else, including null.
		String saldo = "saldo";
		if( TipoRecebimento.CHEQUE.equals( tipoRecebimento ) ){
			saldo = "cheque_saldo_final";
		}
		else if( TipoRecebimento.CARTAO.equals( tipoRecebimento ) ){
			saldo = "cartao_saldo_final";
		}
		
		// date() on data_fechamento keeps any closing made on the closing day itself, whatever its
		// time, out of the seed lookup.
		String QUERY_SALDO_ANTERIOR = "	select " +
				"		cc." + saldo + " " +
				"	from " +
				"		tb_caixa_conta cc " +
				"	where " +
				"		cc.id_agencia_conta = " + agenciaConta.getIdAgenciaConta() + " " +
				" 	and date(cc.data_fechamento) < '" + Util.dateFormat.format(fechamento) + "' " +
				" order by " +
				"		cc.data_fechamento desc " +
				"	limit 1 ";
		
		// The running _saldo starts from the requested bucket's last closing before the closing day. Ties on
		// data_hora are ordered by id_movimento_caixa, so the accumulation follows insertion
		// order. Example: 50.00, then +20.00 gives 70.00, then -5.00 gives 65.00.
		String query = " 	select " +
				"		mc.id_movimento_caixa, " +
				"		mc.id_caixa_conta, " +
				"		mc.id_agencia_conta, " +
				"		mc.data_hora, " +
				"		mc.valor, " +
				"		mc.operacao, " +
				"		mc.tipo_pagto, " +
				"		mc.descricao, " +
				"		mc.status, " +
				"		mc.fechado, " +
				"		mc.id_transacao_recebimento, " +
				"		mc.id_transferencia, " +
				"		mc.id_cheque, " +
				"		mc._nome, " +
				"		mc._tipo, " +
				"		mc._dataVencimento, " +
				"		@saldo := round(@saldo + case when mc.operacao = '+' then mc.valor else mc.valor * (-1) end, 2) as _saldo " +
				"	from " +
				"		(select @saldo := coalesce(("+QUERY_SALDO_ANTERIOR+"), 0)) ant, " +
				"		("+QUERY_MOVIMENTACAO+") mc " +
				" order by " +
				"		mc.data_hora, mc.id_movimento_caixa ";
		
		return QueryFactory.getInstance().newInstance(MovimentoCaixa.class).select( query );
	}
	
	/**
	 * Writes one movement row for payment tr of transacao through the caller's trx and returns it;
	 * committing is left to the caller. The row takes a generated id, tr's account, value, cheque
	 * and receipt type, the transaction's sign, status ATIVO and fechado 0. It is not linked to
	 * any CaixaConta.
	 */
	public MovimentoCaixa insertMovimentoCaixaForPagamento( TransacaoRecebimento tr, Transacao transacao, String chequeNumero, Transaction trx, Usuario usuario) throws GenericException, RemoteException, SQLException {
		
		MovimentoCaixa mov = new MovimentoCaixa();
		
		// Preenche
		mov.setIdMovimentoCaixa(getGen(mov, trx));
		mov.setIdCaixaConta( null );
		mov.setIdAgenciaConta( tr.getIdAgenciaConta() );
		// dataHora is set again just below: to the liquidation date when present, otherwise to the
		// receipt date, the same choice getSqlMovimentacao makes.
		mov.setDataHora( tr.getDataLiquidacao() );
		
		// Verifica se foi liquidado ou não
		if( tr.getDataLiquidacao() != null ){
			mov.setDataHora( tr.getDataLiquidacao() );
		}
		else{
			mov.setDataHora( tr.getDataRecebimento() );
		}
		
		mov.setValor( tr.getValorRecebido() );
		mov.setOperacao( transacao.getOperacao() );
		
		// Sigla CREDITO is used when the operation equals Transacao.RECEITA, and DEBITO for any
		// other value.
		if( Transacao.RECEITA.equals( transacao.getOperacao() ) ){
			mov.setSigla( MovimentoCaixa.CREDITO );
		}
		else{
			mov.setSigla( MovimentoCaixa.DEBITO );
		}
		
		// Pega o tipo de recebimento pelo id_tipo_recebimento
		TipoRecebimento tipoR = new TipoRecebimento();
		// tipo_pagto stores the receipt type's tipo_recebimento, looked up by its id, so the
		// movement can later be filtered by payment type.
		tipoR.setIdTipoRecebimento( tr.getIdTipoRecebimento() );
		tipoR = findByPrimaryKey(tipoR, usuario );
		mov.setTipoPagto( tipoR.getTipoRecebimento() );
		
		String descricao = "";
		
		if(transacao.getMotivo() != null && !transacao.getMotivo().isEmpty()){
			descricao = transacao.getMotivo()+" ";
		}
		
		// Concatena as descrições dos itens da transação
		String query = "select "
					+ "group_concat(ti.descricao separator ', ') as descricao "
					+ "from tb_transacao_item ti "
					+ "where ti.id_transacao = "+transacao.getIdTransacao();
		// The item descriptions are joined with ', ' into one row, read inside trx, and placed
		// after the motivo and a space. Example: motivo X, items A and B, and cheque 7 give 'X A,
		// B - Cheque: Nr. 7 - Dt. Pgto ' followed by the receipt date.
		TransacaoItem item = findObjectByQuery(query , TransacaoItem.class, usuario, trx);
		if( item != null && item.getDescricao() != null ){
			descricao +=item.getDescricao();
		}
		
		if( chequeNumero != null && !chequeNumero.isEmpty() ){
			descricao += " - Cheque: Nr. "+chequeNumero+" - Dt. Pgto " + DateUtil.getDataDDMMYYYY(tr.getDataRecebimento());
		}
		
		// The trimmed text goes through StringUtil.cutStringAt with 599 before it is stored.
		mov.setDescricao(StringUtil.cutStringAt(descricao.trim(), 599));
		mov.setStatus( Transacao.ATIVO );
		mov.setFechado(0);
		
		mov.setIdTransacaoRecebimento( tr.getIdTransacaoRecebimento() );
		mov.setIdTransferencia( null );
		mov.setIdCheque( tr.getIdCheque() ) ;
		mov.setIdTipoRecebimento( tr.getIdTipoRecebimento() );
		mov.setDadosBasicos(usuario, true );
		trx.insert(mov, usuario);
		
		return mov;
	}
	
	/**
	 * Marks every movement still ATIVO and linked to the receipt as CANCELADO inside trx. The rows
	 * are kept but drop out of the ATIVO-filtered queries. A second run finds no ATIVO rows and
	 * changes nothing.
	 */
	public void cancelMovimentoCaixaForPagamento( TransacaoRecebimento tr, Transaction trx, Usuario usuario) throws GenericException, RemoteException, SQLException {
		trx.execute(
				"update 		" +
				"	tb_movimento_caixa 	" +
				"set 		" +
				"	status = '"+Transacao.CANCELADO+"' 	" +
				"where 		" +
				"	id_transacao_recebimento = "+tr.getIdTransacaoRecebimento()+" 		" +
				"and status = '"+Transacao.ATIVO+"' "
        );
	}
	
	/**
	 * Same as above for movements linked to a transfer; this covers both the credit and the debit
	 * row when both were inserted with this transfer id.
	 */
	public void cancelMovimentoCaixaForTransferencia( Transferencia transf, Transaction trx, Usuario usuario) throws GenericException, RemoteException, SQLException {
		trx.execute(
				"update 		" +
				"	tb_movimento_caixa 	" +
				"set 		" +
				"	status = '"+Transacao.CANCELADO+"' 	" +
				"where 		" +
				"	id_transferencia = "+transf.getIdTransferencia()+" 		" +
				"and status = '"+Transacao.ATIVO+"' "
        );
	}
	
	/**
	 * Writes one movement row for one side of transfer transf on account ac through the caller's
	 * trx and returns it. With Transacao.RECEITA, the row is a TRANSF_CREDITO described as coming
	 * from contaReferencia; any other operacao gives a TRANSF_DEBITO described as going to it. The
	 * transfer's tipo_movimentacao becomes the payment type, and id_tipo_recebimento -1 matches
	 * the transfer marker in getSqlMovimentacao.
	 */
	public MovimentoCaixa insertMovimentoCaixaForTransferencia( Transferencia transf, AgenciaConta ac, String contaReferencia, String operacao, String chequeNumero, Transaction trx, Usuario usuario) throws GenericException, RemoteException, SQLException {
		
		MovimentoCaixa mov = new MovimentoCaixa();
		
		// Preenche
		mov.setIdMovimentoCaixa(getGen(mov, trx));
		mov.setIdCaixaConta( null );
		mov.setIdAgenciaConta( ac.getIdAgenciaConta() );
		mov.setDataHora( transf.getData() );
		mov.setValor( transf.getValor() );
		mov.setOperacao( operacao );
		
		if( Transacao.RECEITA.equals( operacao ) ){
			mov.setSigla( MovimentoCaixa.TRANSF_CREDITO );
		}
		else{
			mov.setSigla( MovimentoCaixa.TRANSF_DEBITO );
		}
		
		// Pega o tipo de recebimento do tipo da transferencia
		mov.setTipoPagto( transf.getTipoMovimentacao() );
		
		String descricao = "";
		
		if( Transacao.RECEITA.equals( operacao ) ){
			descricao += "Transf. da conta " + contaReferencia + "  ";
		}
		else{
			descricao += "Transf. para conta " + contaReferencia + "  ";
		}
						
		if( transf.getObservacao() != null ){
			descricao +=transf.getObservacao();
		}
		
		if( chequeNumero != null && !chequeNumero.isEmpty() ){
			descricao += " - Cheque: Nr. "+chequeNumero;
		}
		
		mov.setDescricao(StringUtil.cutStringAt(descricao.trim(), 599));
		mov.setStatus( Transacao.ATIVO );
		mov.setFechado(0);	
		
		mov.setIdTransacaoRecebimento( null );
		mov.setIdTransferencia( transf.getIdTransferencia() );
		mov.setIdCheque( transf.getIdCheque() ) ;
		mov.setIdTipoRecebimento( -1 );
		mov.setDadosBasicos(usuario, true );
		trx.insert(mov, usuario);
		
		return mov;
	}
	
	/**
	 * Returns true when the account's cash balance since its latest closing is zero or null, and
	 * also when the account has no closing or buscaSaldoConta2 returns no row; otherwise it
	 * returns false. Throws GenericException when the account or the user is missing.
	 */
	public boolean validaSaldoConta2( AgenciaConta conta, Usuario usuario ) throws GenericException, RemoteException {
	
		// Valida se a conta foi informada
		if ( conta == null || conta.getIdAgenciaConta() == null ) {
			throw new GenericException( "Nenhuma conta informada." );
		}
		
		// Valida se foi recebido um usuário válido
		else if ( usuario == null || usuario.getIdUsuario() == null ) {
			throw new GenericException( "Nenhum Usuário informado." );
		}
		
		// Obtém a instância de CaixaManager
		CaixaManagerImpl cm = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
		
		CaixaConta cc = new CaixaConta();
		cc.setIdAgenciaConta( conta.getIdAgenciaConta() );
		// Only the single most recent closing of the account is fetched.
		ArrayList<CaixaConta> fechamentos = super.findByOthersFields(cc, usuario, "", " cc.data_fechamento desc ", 1);
		
		if( fechamentos.size() > 0 ){
			cc = fechamentos.get( 0 );
		}
		else{
			return true;
		}
				
		// Recebe a data do proximo dia do fechamento
		Date dataProx = DateUtil.getSQLDate( DateUtil.adicionaDias( cc.getDataFechamento(), 1 ) );
		
		TransacaoRecebimento tr = new TransacaoRecebimento(); 
		tr.setIdAgenciaConta( conta.getIdAgenciaConta() ); 
		tr.setStatus( Transacao.ATIVO );
		// Sorting on coalesce(data_liquidacao, data_recebimento) matches the date read just below,
		// with liquidation taking precedence.
		ArrayList<TransacaoRecebimento> recs = findByOthersFields(tr, usuario, "", " coalesce(tr.data_liquidacao, tr.data_recebimento) desc ", 1 );
		
		if( recs.isEmpty() == false ){
			tr = recs.get( 0 );
			
			Date dataRec = DateUtil.getSQLDate( tr.getDataRecebimento() );
    		
    		if( tr.getDataLiquidacao() != null ){
    			dataRec = DateUtil.getSQLDate( tr.getDataLiquidacao() );
    		}
			
			if( DateUtil.compareOnlyDates( dataRec, dataProx ) > 0 ){
				dataProx = dataRec;
			}
		}
				
		// The manager comes from ObjectManagerServerCache cast to this class, and a cached
		// instance of another class would throw ClassCastException. buscaSaldoConta2 seeds from
		// the latest closing before dataProx, which is cc itself because dataProx is at least one
		// day later.
		ArrayList<CaixaConta> saldos = cm.buscaSaldoConta2( DateUtil.getSQLDate( cc.getDataFechamento() ), conta, dataProx );
		
		if(!saldos.isEmpty()){
			
			CaixaConta caixa = saldos.get(0);
			
			// The saldo is rounded to two places in SQL, so an exact comparison with 0 decides the
			// result.
			if( caixa.getSaldo() == null || caixa.getSaldo() == 0 ){
				return true;
			}
			else{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Groups the account's ATIVO tb_movimento_caixa rows in (previous closing day 23:59, closing
	 * day 23:59] by receipt type, and returns entradas, saidas and valor = entradas − saidas per
	 * group. Rows without a receipt type, such as transfers, share group 0; that group's tipo is
	 * TRANSFERENCIA when the row it is taken from has sigla TD or TC, and '-' otherwise. Example:
	 * +100 and −40 give 100, 40 and 60.
	 */
	@Override
	public ArrayList<MovimentoCaixaTipo> buscaMovimentacaoCaixaPorTipoRecebimento2(AgenciaConta agenciaConta, Date ultimoFechamento, Date fechamento) throws GenericException, RemoteException {
		
		String dataFechamento = Util.dateFormat.format(fechamento);
		dataFechamento += " 23:59";
		String dataFechamentoAnterior = Util.dateFormat.format(ultimoFechamento);
		dataFechamentoAnterior += " 23:59";
		
		// Here tr is tb_tipo_recebimento and trr is tb_transacao_recebimento. Columns outside the
		// sums, such as id_movimento_caixa, data_hora and operacao, come from one row of each
		// group.
		String query = "select "
				+ " 	round((tmp.valor_entradas - tmp.valor_saidas),2) valor, "
				+ "	tmp.* from "
				+ " 	(SELECT "
				+ "		mc.id_movimento_caixa, "
				+ "		mc.id_caixa_conta, "
				+ "		mc.id_agencia_conta, "
				+ "		mc.id_tipo_recebimento, "
				+ "		mc.data_hora, "
				+ "		round(sum(case  "
				+ "	        when mc.operacao = '+'  "
				+ "	        /*and mc.tipo_pagto = 'DINHEIRO'*/ then mc.valor  "
				+ "	        else 0  "
				+ "	    end), "
				+ "	    2) valor_entradas, "
				+ "	    round(sum(case  "
				+ "	        when mc.operacao = '-'  "
				+ "	        /*and mc.tipo_pagto = 'DINHEIRO'*/ then mc.valor  "
				+ "	        else 0  "
				+ "	    end), "
				+ "	    2) valor_saidas, "
				+ "		mc.operacao, "
				+ "		(case  "
				+ " when tr.id_tipo_recebimento is not null then tr.descricao when mc.sigla in ('TD', 'TC') then 'TRANSFERENCIA' else '-' end) tipo "
				+ "	from  "
				+ "		tb_movimento_caixa mc  "
				+ "			left join tb_transacao_recebimento trr "
				+ "	on (trr.id_transacao_recebimento = mc.id_transacao_recebimento) "
				+ "			left join tb_tipo_recebimento tr "
				+ "		on tr.id_tipo_recebimento = trr.id_tipo_recebimento "
				+ "	where  "
				+ "		mc.id_agencia_conta = '"+agenciaConta.getIdAgenciaConta()+"'  "
				+ "		and mc.status = '"+Transacao.ATIVO+"' "
				+ "		and mc.data_hora > '"+dataFechamentoAnterior+"'  "
				+ "		and mc.data_hora <= '"+dataFechamento+"' "
				+ "	group by  "
				+ "		coalesce(tr.id_tipo_recebimento, 0) "
				+ "	order by "
				+ "		mc.id_movimento_caixa) tmp;";
	
		
		ArrayList<MovimentoCaixaTipo> result = QueryFactory.getInstance().newInstance(MovimentoCaixaTipo.class).select(query);
		
		return result;
	}
	
	/**
	 * Stores a CaixaContaHistorico snapshot of every balance field of caixaConta, tagged with
	 * operacao, the user and the closing date. With a null trxx, the method opens its own
	 * transaction, commits it and closes it. With a given trxx, it still calls startTransaction
	 * but leaves commit and close to the caller.
	 */
	public void registrarOperacaoCaixa(CaixaConta caixaConta, String operacao, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			CaixaContaHistorico hist = new CaixaContaHistorico();
			// The id comes from getGen on the same transaction, before any field is copied.
			hist.setIdCaixaContaHistorico(getGen(hist, trxx));
			hist.setIdAgenciaConta(caixaConta.getIdAgenciaConta());
			hist.setIdUsuario(usuario.getIdUsuario());
			hist.setOperacao(operacao);
			hist.setDataCaixa(DateUtil.getSQLDate(caixaConta.getDataFechamento()));
			hist.setDadosBasicos(usuario, true);
			
			hist.setSaldoAnterior(caixaConta.getSaldoAnterior());
			hist.setSaldo(caixaConta.getSaldo());
			hist.setEntradas(caixaConta.getEntradas());
			hist.setSaidas(caixaConta.getSaidas());
			hist.setSaques(caixaConta.getSaques());
			hist.setDepositos(caixaConta.getDepositos());
			hist.setChequeSaldoAnterior(caixaConta.getChequeSaldoAnterior());
			hist.setChequeDepositos(caixaConta.getChequeDepositos());
			hist.setChequeSaques(caixaConta.getChequeSaques());
			hist.setChequeEntradas(caixaConta.getChequeEntradas());
			hist.setChequeSaidas(caixaConta.getChequeSaidas());
			hist.setChequeSaldoFinal(caixaConta.getChequeSaldoFinal());
			hist.setCartaoSaldoAnterior(caixaConta.getCartaoSaldoAnterior());
			hist.setCartaoDepositos(caixaConta.getCartaoDepositos());
			hist.setCartaoSaques(caixaConta.getCartaoSaques());
			hist.setCartaoEntradas(caixaConta.getCartaoEntradas());
			hist.setCartaoSaidas(caixaConta.getCartaoSaidas());
			hist.setCartaoSaldoFinal(caixaConta.getCartaoSaldoFinal());
			hist.setTotalSaldoAnterior(caixaConta.getTotalSaldoAnterior());
			hist.setTotalDepositos(caixaConta.getTotalDepositos());
			hist.setTotalSaques(caixaConta.getTotalSaques());
			hist.setTotalEntradas(caixaConta.getTotalEntradas());
			hist.setTotalSaidas(caixaConta.getTotalSaidas());
			hist.setTotalSaldoFinal(caixaConta.getTotalSaldoFinal());
			
			trxx.insert(hist, usuario);

			if(closeConnection){
				trxx.commitTransaction();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Any failure rolls back trxx, including a transaction passed in by the caller,
				// and is rethrown as GenericException; a failure of the rollback itself is only
				// printed.
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally{
			try {
				// Only a transaction opened here is closed; a caller's transaction stays open.
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
}
