/*
 * Builds SQL text for chart-of-accounts lookups and passes each string to the QueryFactory select
 * for the matching result class. One method totals transaction values and their active receipts
 * per account, filtered by due-date range, transaction ids, org and operation. The others fill a
 * PlanoConta template with client and operation, take the generated select, and append fixed
 * filters for account type, optional natureza and a row limit, ordered by indice.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.PlanoContaManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaSaldo;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class PlanoContaManagerImpl extends ObjectManagerImpl implements PlanoContaManager {
	public PlanoContaManagerImpl() throws RemoteException {
		super();
	}
	
	/**
	 * Dereferences pcs, so it must not be null; a null date or a null or empty transacoes list
	 * just drops that filter.
	 */
	public ArrayList<PlanoContaSaldo> findPlanosContaWithTotais(PlanoContaSaldo pcs, Date dataVencimentoInicio, Date dataVencimentoFim, ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		String where = "";
		if (dataVencimentoInicio != null) {
			where += " and t.data_vencimento >= '" + Util.dateFormat.format(dataVencimentoInicio) + "' ";
		}
		if (dataVencimentoFim != null) {
			where += " and t.data_vencimento <= '" + Util.dateFormat.format(dataVencimentoFim) + "' ";
		}
		if (transacoes != null && transacoes.size() > 0) {
			// Starting the list with -1 lets every id be prefixed by a comma, so ids 5 and 9 give
			// ' and t.id_transacao in (-1,5,9) '.
			String str = " and t.id_transacao in (-1";
			for (Transacao transacao : transacoes) {
				str += "," + transacao.getIdTransacao();
			}
			str += ") ";
			where += str;
		}
		// The left join keeps transactions with no active receipts, and ifnull turns their
		// receipt, discount and charge sums into 0. Grouping by id_transacao yields one row per
		// transaction before the outer sum.
		String queryTransacoes = "(select t.id_plano_conta, t.valor, ifnull(sum(tr.valor_recebido), 0) valor_recebido, ifnull(sum(tr.valor_descontos), 0) valor_descontos, ifnull(sum(tr.valor_encargos), 0) valor_encargos from tb_transacao t left join tb_transacao_recebimento tr on (t.id_transacao = tr.id_transacao and tr.status = 'ATIVO') where t.status = 'ATIVO' " + where + " group by t.id_transacao)";
		// Accounts are joined to the per-transaction rows in the where clause, so an account with
		// no matching transaction is not returned. The outer sums roll transactions up to their
		// account.
		String query = "select pc.*, ifnull(sum(t2.valor), 0) valor, ifnull(sum(t2.valor_recebido), 0) valorRecebido, ifnull(sum(t2.valor_descontos), 0) valorDescontos, ifnull(sum(t2.valor_encargos), 0) valorEncargos, indice(pc.codigo) indice from tb_plano_conta pc, " + queryTransacoes + " t2 where t2.id_plano_conta = pc.id_plano_conta " +  
		(pcs.getId_org() != null ? " and pc.id_org = " + pcs.getId_org() : "");
		if (pcs.getOperacao() != null) {
			query += " and pc.operacao = '" + escapeLiteral(pcs.getOperacao()) + "'";
		}
		query += " group by pc.id_plano_conta order by indice ";
		
		return (ArrayList<PlanoContaSaldo>) QueryFactory.getInstance().newInstance(PlanoContaSaldo.class).select(query);
	}
	
	/**
	 * Doubles each backslash and each single quote so the text stays inside the surrounding quoted
	 * literal, for example a'b becomes a''b. A null value throws NullPointerException, which the
	 * caller avoids by checking first.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public ArrayList<PlanoConta> findPlanosDisponiveis(PlanoConta planoConta, Integer idCliente, String operacao, Usuario usuario) throws GenericException, RemoteException {
		// Changes the caller's planoConta: idCliente is always overwritten, even with null.
		// operacao is set only when given, so a null keeps any value already on the template.
		planoConta.setIdCliente(idCliente);
		if (operacao != null) {
			planoConta.setOperacao(operacao);
		}
		String query = Select.getSelect(planoConta);
		
		// The appended filters begin with 'and', so they extend the where clause of the generated
		// select. order by must come after them.
		query += " and pc.tipo_conta = 'A' ";
		query += " order by indice ";
		
		return (ArrayList<PlanoConta>) QueryFactory.getInstance().newInstance(planoConta.getClass()).select(query);
	}
	
	public ArrayList<PlanoConta> findPlanosDisponiveis(PlanoConta planoConta, Integer idCliente, String operacao, Integer limit, Usuario usuario) throws GenericException, RemoteException {
		planoConta.setIdCliente(idCliente);
		if (operacao != null) {
			planoConta.setOperacao(operacao);
		}
		String query = Select.getSelect(planoConta);
		
		query += " and pc.tipo_conta = 'A' ";
		query += " order by indice ";
		// limit goes after order by, so the first rows by indice are the ones kept.
		if (limit != null) {
			query += " limit " + limit;
		}
		return (ArrayList<PlanoConta>) QueryFactory.getInstance().newInstance(planoConta.getClass()).select(query);
	}
	
	public ArrayList<PlanoConta> findPlanosDisponiveisAtivos(PlanoConta planoConta, Integer idCliente, String operacao, Integer limit, Usuario usuario) throws GenericException, RemoteException {
		planoConta.setIdCliente(idCliente);
		if (operacao != null) {
			planoConta.setOperacao(operacao);
		}
		String query = Select.getSelect(planoConta);
		
		// Same as findPlanosDisponiveis with a limit, narrowed to natureza ATIVO.
		query += " and pc.natureza = 'ATIVO' ";
		query += " and pc.tipo_conta = 'A' ";
		query += " order by indice ";
		if (limit != null) {
			query += " limit " + limit;
		}
		return (ArrayList<PlanoConta>) QueryFactory.getInstance().newInstance(planoConta.getClass()).select(query);
	}
	
	public ArrayList<PlanoConta> findPlanosDisponiveisPassivos(PlanoConta planoConta, Integer idCliente, String operacao, Integer limit, Usuario usuario) throws GenericException, RemoteException {
		planoConta.setIdCliente(idCliente);
		if (operacao != null) {
			planoConta.setOperacao(operacao);
		}
		String query = Select.getSelect(planoConta);
		
		// Mirror of the ATIVO variant, narrowed to natureza PASSIVO.
		query += " and pc.natureza = 'PASSIVO' ";
		query += " and pc.tipo_conta = 'A' ";
		query += " order by indice ";
		if (limit != null) {
			query += " limit " + limit;
		}
		return (ArrayList<PlanoConta>) QueryFactory.getInstance().newInstance(planoConta.getClass()).select(query);
	}
}
