/*
 * Callback contract that FinanceiroController invokes after a TransacaoRecebimento or a
 * TransacaoBaixa is handled. Each call passes the record, the persistence Transaction and the
 * acting user. Only actionAfterBaixa also declares RemoteException.
 */
package financeiro.controller;

import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;

public interface IFinanceiroController {

	public void actionAfterRecebimento(TransacaoRecebimento tr,Transaction trx, IUsuario usuario) throws GenericException;
	
	public void actionAfterBaixa(TransacaoBaixa tr,Transaction trx, IUsuario usuario) throws GenericException, RemoteException;
}
