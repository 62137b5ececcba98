/*
 * Provides static helpers that fetch the cached TransacaoManager and forward an idTransacao and
 * user to its debit, report-encargos and encargos-and-descontos calculations. The first two print
 * any exception and return null; the third lets GenericException and RemoteException reach the
 * caller.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.TransacaoManager;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoCartaCobrancaManagerImpl extends ObjectManagerImpl implements ObjectManager {

	public TransacaoCartaCobrancaManagerImpl() throws RemoteException {
		super();
	}
	
	/**
	 * A null result covers every failure, so callers cannot tell a failed lookup from a null value
	 * returned by TransacaoManager.
	 */
	public static Double calculaValorDevedor(Integer idTransacao, Usuario usuario) {
		try {
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			return tm.calcValorDevedor(idTransacao, usuario);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Double calculaValorEncargosTransacaoReport(Integer idTransacao, Usuario usuario) {
		try {
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			return tm.calculaValorEncargosTransacaoReport(idTransacao, usuario);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Double calculaEncargosEDescontos(Integer idTransacao, Usuario usuario) throws GenericException, RemoteException {
		
		TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		return tm.calculaEncargosEDescontos(idTransacao, usuario);
	}
}
