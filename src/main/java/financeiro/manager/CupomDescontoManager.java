/*
 * Declares discount-coupon operations: looking a coupon up by its code inside the caller's
 * Transaction, and removing a coupon.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.CupomDescontoManagerImpl;
import financeiro.persistencia.tables.cupom.CupomDesconto;

import java.rmi.RemoteException;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to CupomDescontoManagerImpl.
 */
@RMI(CupomDescontoManagerImpl.class)
public interface CupomDescontoManager extends ObjectManager {

	// Métodos personalizados
	CupomDesconto obterCupomDesconto(String codigo, Transaction conn, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Takes the coupon object rather than its code, and no Transaction.
	 */
	void removerCupomDesconto(CupomDesconto cupom, Usuario usuario) throws GenericException, RemoteException;

}
