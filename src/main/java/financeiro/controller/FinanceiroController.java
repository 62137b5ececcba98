/*
 * Keeps one shared controller that passes financial events on to a pluggable IFinanceiroController
 * hook. The hook must be registered with setIfinanceiro first. Until then, both after-methods do
 * nothing.
 */
package financeiro.controller;

import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoRecebimento;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;

public class FinanceiroController {
	
	private static FinanceiroController instance = null;
	private IFinanceiroController ifinanceiro = null;
	
	private FinanceiroController(){
	}
	
	/**
	 * Creates the single instance on first use. The method is synchronized so that two concurrent
	 * first calls cannot build two instances.
	 */
	public static synchronized FinanceiroController getInstance() {		
		if(instance == null)
			instance = new FinanceiroController();
		return instance;
	}
	
	public IFinanceiroController getIfinanceiro() {
		return ifinanceiro;
	}

	public void setIfinanceiro(IFinanceiroController ifinanceiro) {
		this.ifinanceiro = ifinanceiro;
	}

	/**
	 * Returns silently when the record or the hook is null. A GenericException thrown by the hook
	 * reaches the caller.
	 */
	public void afterRecebimento(TransacaoRecebimento tr,Transaction trx, IUsuario usuario) throws GenericException  {
		if(tr != null && ifinanceiro != null) {
			this.ifinanceiro.actionAfterRecebimento(tr,trx,usuario);
		}			
	}
	
	/**
	 * Unlike afterRecebimento, this method catches any exception from the hook, including the
	 * RemoteException the interface declares, prints it and swallows it, so callers never see this
	 * call fail.
	 */
	public void afterBaixa(TransacaoBaixa tb,Transaction trx, IUsuario usuario) throws GenericException  {
		try {
			if(tb != null && ifinanceiro != null) {
				this.ifinanceiro.actionAfterBaixa(tb,trx,usuario);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
}
