/*
 * Lists, inactivates and unlinks bank agency accounts for a user. The listing builds one SQL
 * string from the entity's base select plus filters: users with the access-all flag see every
 * account, others only accounts linked to them in tb_usuario_agencia_conta and not blocked for the
 * requested operation. Both write methods open their own transaction, commit on success, roll back
 * and rethrow as GenericException on any failure, and close the connection in finally.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.AgenciaContaInativacao;
import financeiro.persistencia.tables.Cheque;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class AgenciaContaManagerImpl extends ObjectManagerImpl implements AgenciaContaManager{
	
	public AgenciaContaManagerImpl() throws RemoteException {
		super();
	}
	/**
	 * Método que retorna as Agencias/Contas em que o usuario está vinculado
	 * @param agenciaConta
	 * @param usuario
	 * @return
	 */
	@Override
	public ArrayList<AgenciaConta> findContasByUsuario(AgenciaConta agenciaConta,Usuario usuario) throws RemoteException, GenericException{
		// A limit of -1 means no LIMIT clause is appended, since only positive limits are applied.
		return findContasByUsuario(agenciaConta,usuario,-1);
	}
	/**
	 * Método que retorna as Agencias/Contas em que o usuario está vinculado
	 * @param agenciaConta
	 * @param usuario
	 * @param limit
	 * @return
	 */
	@Override
	public ArrayList<AgenciaConta> findContasByUsuario(AgenciaConta agenciaConta,Usuario usuario,int limit) throws RemoteException, GenericException{
		return findContasByUsuario(agenciaConta, usuario, limit,null);
	}
	
	@Override
	public ArrayList<AgenciaConta> findContasByUsuario(AgenciaConta agenciaConta, Usuario usuario, int limit, String operacao)throws RemoteException, GenericException{
		
		// A null or empty operation becomes "NORMAL", which matches none of the blocking filters
		// below, so only the user link is checked.
		if(Validate.isNullOrEmpty(operacao))
			operacao = "NORMAL";
		
		// With no user no query runs and the method returns null, not an empty list.
		if(usuario != null){
			if(agenciaConta == null){
				// Creating an empty filter here keeps the later calls on agenciaConta, such as
				// get_idCliente, from failing on null input.
				agenciaConta = new AgenciaConta();
			}
			String query = Select.getSelect(agenciaConta);
			String where = " ";
			String whereBloqueio = "";
			
			// Only a flag value of exactly 1 grants access to all accounts; null or any other
			// value falls into the per-user branch.
			if(usuario.getFlagAcessoTodasContas() != null && usuario.getFlagAcessoTodasContas() == 1){
				
				if(agenciaConta != null){
					if(agenciaConta.getIdAgenciaConta() != null)
						where = where + " and ac.id_agencia_conta = "+agenciaConta.getIdAgenciaConta();
					if(agenciaConta.getNome() != null)
						where = where + " and ac.nome like '"+escaparTexto(agenciaConta.getNome())+"%' ";			
				}
				
			}else{
				
				/*Filtra pelo estado de bloqueio de transações e acesso ao caixa*/
				if("PAGAMENTO".equals(operacao)){
					// Each operation adds at most one blocking column; a null column counts as
					// unblocked through coalesce to 0.
					whereBloqueio = whereBloqueio + " and coalesce(uac.bloquear_pagamento,0) = 0 ";
				}else if("RECEBIMENTO".equals(operacao)){
					whereBloqueio = whereBloqueio + " and  coalesce(uac.bloquear_recebimento,0) = 0";
				}else if("TRANSFERENCIA".equals(operacao)){
					whereBloqueio = whereBloqueio + " and  coalesce(uac.bloquear_transferencia,0) = 0 ";
				}
				
				// This is a separate if, but because the operation strings differ it never adds to
				// one of the three filters above.
				if("VISUALIZACAO_CAIXA".equals(operacao)){
					whereBloqueio = whereBloqueio + " and coalesce(uac.bloquear_acesso_caixa,0) = 0 ";
				}
				
				// The subquery is appended to the base select before the where filters, so filters
				// added later narrow the set of linked accounts.
				query = query + " and ac.id_agencia_conta in ( select \t\t\t\t\t\t\t\t\tuac.id_agencia_conta \t\t\t\t\t\t\t\tfrom \t\t\t\t\t\t\t\t\ttb_usuario_agencia_conta uac \t\t\t\t\t\t\t\twhere \t\t\t\t\t\t\t\t\tuac.id_agencia_conta = ac.id_agencia_conta \t\t\t\t\t\t\t\t\tand uac.id_usuario = "+ usuario.getIdUsuario()+whereBloqueio+" ) ";
				if(agenciaConta != null){
					if(agenciaConta.getIdAgenciaConta() != null)
						where = where + " and ac.id_agencia_conta = "+agenciaConta.getIdAgenciaConta();
					if(agenciaConta.getNome() != null)	
						where = where + " and ac.nome like '"+escaparTexto(agenciaConta.getNome())+"%' ";			
				}
			}
			
				// The client filter applies in both branches, including users with access to all
				// accounts.
				if(agenciaConta.get_idCliente() != null){
					where += " and b.id_cliente = "+agenciaConta.get_idCliente();
				}
							
				query = query + where + " order by ac.nome";
				
				// For example, a limit of 10 yields "... order by ac.nome LIMIT 10".
				if(limit>0){
					query = query + " LIMIT "+limit;
				}
				try {
					return (ArrayList<AgenciaConta>) QueryFactory.getInstance().newInstance(AgenciaConta.class).select(query);
				}catch(GenericException e){
					e.printStackTrace();
					// The exception is rethrown after printing, so callers still see the query
					// failure.
					throw e;
				}
			}
			return null;
	}
	
	/**
	 * Escapa barras invertidas e aspas simples para uso seguro dentro de um literal SQL
	 */
	private static String escaparTexto(String valor){
		// Backslashes are doubled and single quotes doubled, so a name such as D'Or becomes D''Or
		// inside the like pattern.
		return valor.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Metodo que inativa uma conta
	 * @param conta
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	@Override
	public AgenciaConta inativarConta(AgenciaConta conta, Usuario usuario) throws GenericException, RemoteException{
		Transaction trxx = DataModulo.newTransaction();
		try{
			trxx.startTransaction();
			// This and the cheque check below throw inside the try, so the catch wraps them in a
			// new GenericException after rolling back.
			if(!"ATIVO".equals(conta.getStatus())){
				throw new GenericException("A conta informada não está ativa");	
			}
			
			//Verifica se a conta possui algum cheque não cancelado
			Cheque ch = new Cheque();
			ch.setIdAgenciaConta(conta.getIdAgenciaConta());
			// The final argument 1 requests a single row, which is enough to know that a
			// non-cancelled cheque exists.
			ArrayList<Cheque> cheques = (ArrayList<Cheque>)findByOthersFields(ch, usuario, " ch.situacao <> 'CANCELADO' " , null, 1) ;
			if(Validate.isNotEmpty(cheques)){				
				GenericException ge = new GenericException("Esta Conta possui Cheques e não pode ser inativada."
						+	"\nTransfira todos os cheques para uma outra Conta primeiro para depois inativá-la."); 
				ge.setObjetoAnexo(conta);
				throw ge;
			}
			
			AgenciaContaInativacao contaInativ = new AgenciaContaInativacao();
			// Inactivation is written through a separate entity update carrying the INATIVO
			// status, while the creation user and date are copied from the account.
			contaInativ.setStatus(AgenciaConta.INATIVO);
			contaInativ.setIdAgenciaConta(conta.getIdAgenciaConta());
			
			contaInativ.setId_usuario_criacao(conta.getId_usuario_criacao());
			contaInativ.setData_criacao(conta.getData_criacao());
			contaInativ.setDadosBasicos(usuario,false );
			trxx.update(contaInativ, usuario);
			
			trxx.commitTransaction();
			// The account is reloaded after commit so the caller receives the stored state,
			// including the new status.
			conta = this.findByOnlyPrimaryKey(conta, trxx, usuario);
			return conta;
		}catch(Exception e){
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}		
	}
	/**
	 * Metodo que remove uma associação de usuario com agencia/conta
	 * @param contas
	 * @param userDestino
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void removerAgenciaContaUsuario(ArrayList<AgenciaConta> contas,Usuario userDestino, Usuario usuario) throws GenericException, RemoteException {
		// Validation happens before any connection is opened, so an empty list or a missing user
		// id fails without touching the database.
		if(Validate.isEmpty(contas) || userDestino == null || userDestino.getIdUsuario() == null || usuario == null || usuario.getIdUsuario() == null){
			throw new GenericException("Parâmetros obrigatórios não informados para esta operação");
		}
		Transaction trxx = DataModulo.newTransaction();
		try{
			trxx.startTransaction();
			// All deletes share one transaction, so a failure on any account rolls back the links
			// already removed.
			for(AgenciaConta agencia : contas){
				String sql = "delete from tb_usuario_agencia_conta where id_usuario = "+userDestino.getIdUsuario()+" and id_agencia_conta = "+agencia.getIdAgenciaConta()+";";
				trxx.execute(sql);
			}
			trxx.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
}
