/*
 * Inserts and deletes calculation groups, and after each change it calls the database procedure
 * atualiza_view_grupo_contas to rebuild the account-group view. The rebuild can join a caller's
 * transaction or run in one opened here.
 */
package financeiro.manager.impl;

import financeiro.manager.GrupoContasManager;
import financeiro.persistencia.tables.dre.GrupoCalculo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class GrupoContasManagerImpl extends ObjectManagerImpl implements GrupoContasManager {
	
	public GrupoContasManagerImpl() throws RemoteException {
		super();
	}
	
	@Override
	public void insertGruposCalculo(ArrayList<GrupoCalculo> dados, IUsuario usuario)
			throws GenericException, RemoteException {
		super.insert(dados, usuario);
		// Passing null makes the view refresh run in a transaction of its own, opened, committed
		// and closed inside processarViewGrupos.
		processarViewGrupos(null);
	}
	
	@Override
	public void removerGruposCalculo(ArrayList<GrupoCalculo> dados, IUsuario usuario)
			throws GenericException, RemoteException {
		super.deleteAll(dados, usuario);
		processarViewGrupos(null);
	}

	public void processarViewGrupos(Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trx.startTransaction();

				trx.execute("call atualiza_view_grupo_contas()");
				
				// A transaction passed in by the caller is not committed here; the caller commits
				// it, though it is still rolled back here if the procedure call fails.
				if (closeConnection)
					trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				throw new GenericException(e);
			} finally {
				if (closeConnection)
					trx.closeConnection();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}		
	}
}
