/*
 * Declares the cheque operations callers can invoke: searching cheques, depositing them and
 * cancelling deposits, returning and cancelling cheques, transferring, redeeming, reversing and
 * reconciling them, and re-establishing the debt a cheque settled. Every method declares both
 * GenericException and RemoteException, so each caller must handle a failed remote call as well as
 * a business error. Some methods take a Transaction so they run inside the caller's unit of work;
 * the rest have no such parameter. The user argument is the concrete Usuario in some methods and
 * the IUsuario interface in others.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.ChequeManagerImpl;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to ChequeManagerImpl.
 */
@RMI(ChequeManagerImpl.class)
public interface ChequeManager extends ObjectManager {

	/**
	 * Takes 25 parameters, with long runs of the same type: seven Strings from tipoPagador to
	 * conta, four Dates, then nine booleans from depositados to disponiveisParaPagamentos, then
	 * two more Dates. A swapped argument inside any run still compiles, so match every position
	 * against this declaration when calling.
	 */
	ArrayList<Cheque> findCheques(Integer id, String tipoPagador, String pagador, String titular, String chequeNumero,
			String banco, String agencia, String conta, Date dataRecebimentoInicio, Date dataRecebimentoFim, Date dataPrevisaoInicial, Date dataPrevisaoFinal, boolean depositados,
			boolean devolucao1, boolean devolucao2, boolean baixados, boolean cancelados, boolean naoDepositados, boolean reapresentados, boolean utilizadosEmPagamentos, boolean disponiveisParaPagamentos, Date dataInicial, Date dataFinal, String whereComplement, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * A narrower lookup that takes only a cheque number and the user, without the status flags and
	 * date ranges of findCheques.
	 */
	ArrayList<Cheque> findChequesDisponiveisParaPagamentos(String chequeNumero, Usuario usuario) throws GenericException, RemoteException;

	void depositarCheque(Cheque cheque, AgenciaConta conta, Date data, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Takes the same cheque and AgenciaConta as depositarCheque but no date.
	 */
	void cancelarDeposito(Cheque cheque, AgenciaConta conta, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Takes the Transaction before the IUsuario, while estornaTransacaoCheque, criarMovimento and
	 * pagarComCheque take it after the user.
	 */
	void reestabelecerDividaChequeEvent(Cheque cheque, Transaction conn,IUsuario usuario) throws GenericException, RemoteException;

	/**
	 * One of two devolverCheque overloads. This one takes an account, a Date, a
	 * MotivoDevolucaoCheque and a Usuario. The later overload takes only a Timestamp and an
	 * IUsuario.
	 */
	void devolverCheque(Cheque cheque, AgenciaConta conta, Date data, MotivoDevolucaoCheque motivoDevolucaoCheque, Usuario usuario) throws RemoteException, GenericException;
	
	void reestabelecerDivida(Cheque cheque,IUsuario usuario) throws GenericException, RemoteException;
	
	/**
	 * Adds a cancelar flag and an int tipo to reestabelecerDivida. The declaration sets no range
	 * for tipo.
	 */
	void reestabelecerDivida2(Cheque cheque, boolean cancelar,int tipo,IUsuario usuario) throws GenericException, RemoteException;
	/**
	 * Takes three related records (Transacao, Cheque, TransacaoRecebimento) and then the caller's
	 * Transaction as the last argument.
	 */
	void estornaTransacaoCheque(Transacao t, Cheque cheque,TransacaoRecebimento r,IUsuario usuario,Transaction conn) throws GenericException, RemoteException;
	
	void deletarMovimento(Cheque cheque, IUsuario usuario) throws GenericException, RemoteException;
	
	/**
	 * Both observacao and tipoMovimento are plain Strings, so their order must match at every call.
	 */
	void criarMovimento(Cheque cheque, String observacao, String tipoMovimento, Integer idTransacao, Integer idTransferencia, IUsuario usuario, Transaction conn) throws GenericException, RemoteException;

	void cancelarCheque(Cheque cheque, String observacao, Timestamp dataOperacao, IUsuario usuario) throws GenericException, RemoteException;

	/**
	 * Works on a whole list of cheques. observacao, situacao and tipoRecebimento are all Strings,
	 * placed around idContaDestino and dataOperacao, so their order must be checked at each call.
	 */
	void transferirCheques(ArrayList<Cheque> cheques, String observacao, int idContaDestino, String situacao, Timestamp dataOperacao, String tipoRecebimento, IUsuario usuario) throws GenericException, RemoteException;

	/**
	 * The operation date is a java.sql.Date here and in estornarCheque. cancelarCheque,
	 * transferirCheques, the second devolverCheque and conciliarCheque take a Timestamp instead.
	 */
	void resgatarCheque(Cheque cheque, Date dataOperacao, IUsuario usuario) throws GenericException, RemoteException;

	void estornarCheque(ArrayList<Cheque> cheques, Date dataOperacao, IUsuario usuario) throws GenericException, RemoteException;

	void devolverCheque(Cheque cheque, Timestamp dataOperacao, IUsuario usuario) throws GenericException, RemoteException;

	void pagarComCheque(Cheque cheque, IUsuario usuario, Transaction conn) throws GenericException, RemoteException;

	void alterarStatusCheque(Cheque cheque, IUsuario usuario) throws GenericException, RemoteException;
	
	void conciliarCheque(Cheque cheque, Timestamp dataOperacao, IUsuario usuario) throws GenericException, RemoteException;

	/**
	 * Takes the concrete Usuario, unlike most of the cheque operations declared after
	 * devolverCheque's first overload.
	 */
	void cancelarDevolucaoCheque(Cheque cheque, Usuario usuario) throws RemoteException, GenericException;
}
