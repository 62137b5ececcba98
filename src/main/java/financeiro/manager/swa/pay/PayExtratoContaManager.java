/*
 * Declares remote operations over the statements of a BoletoGateway: checking or re-importing a
 * date range, and identifying the movement behind one PayExtratoConta.
 */
package financeiro.manager.swa.pay;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.PayExtratoContaManagerImpl;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;

import java.rmi.RemoteException;
import java.sql.Date;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager para controle de extrato de conta bancária.
 */
@RMI(value=PayExtratoContaManagerImpl.class)
public interface PayExtratoContaManager extends ObjectManager {

	/**
	 * Returns a primitive int, so a completed call yields a number and never null.
	 */
	public int verificaExtratoContaByDatas(BoletoGateway gateway, Date dataInicio, Date dataFim, Usuario usuario) throws RemoteException, GenericException;
	/**
	 * Takes the same gateway and date range as the check above.
	 */
	public void reimportarExtratoBancario(BoletoGateway gateway, Date dataInicial, Date dataFinal, Usuario usuario) throws RemoteException, GenericException;
	public void identificarMovimentacao(PayExtratoConta extrato, Usuario usuario) throws RemoteException, GenericException;
}
