package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.TransferenciaManagerImpl;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Transferencia;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager for Transferencia entity.
 */
@RMI(TransferenciaManagerImpl.class)
public interface TransferenciaManager extends ObjectManager{

	/**
	 * @see TransferenciaManagerImpl#findTransferenciasComPendenciasPorConta
	 */
	public ArrayList<Transferencia> findTransferenciasComPendenciasPorConta(AgenciaConta agenciaConta, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * @see TransferenciaManagerImpl#insertTransferenciaEntreContas
	 */
	public Transferencia insertTransferenciaEntreContas(AgenciaConta contaOrigem, AgenciaConta contaDestino, Double valor, Timestamp data, String observacao, String tipoMovimento, Cheque cheque, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * @see TransferenciaManagerImpl#insertTransferenciaEntreContas
	 */
	public Transferencia insertTransferenciaEntreContas(AgenciaConta contaOrigem, AgenciaConta contaDestino, Double valor, Timestamp data, String observacao, String tipoMovimento, Cheque cheque, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;

	/**
	 * @see TransferenciaManagerImpl#cancelarTransferencia
	 */
	public Transferencia cancelarTransferencia(Integer codTransferencia, String motivo, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;

}
