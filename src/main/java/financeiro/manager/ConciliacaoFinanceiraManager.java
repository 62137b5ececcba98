/*
 * Declares the financial reconciliation operations: synchronizing reconciliation periods for a
 * year and client, processing reconciliation items, finding several kinds of inconsistency, and
 * adjusting transactions. Most finders receive the caller's Transaction. Some are keyed by a
 * ConciliacaoFinanceira, and others by a date range plus a ConsolidacaoFinanceira. Two getSql
 * methods return a String and take the same parameters as the finder declared just before each.
 * Deprecated adjustment methods sit beside numbered versions that have identical parameter lists.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.ConciliacaoFinanceiraManagerImpl;
import financeiro.persistencia.tables.InconsistenciaPagamento;
import financeiro.persistencia.tables.InconsistenciaValor;
import financeiro.persistencia.tables.InconsistenciaValorLiquido;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to ConciliacaoFinanceiraManagerImpl.
 */
@RMI(ConciliacaoFinanceiraManagerImpl.class)
public interface ConciliacaoFinanceiraManager extends ObjectManager {

	/**
	 * Takes no Transaction, so it is not bound to the caller's unit of work.
	 */
	void sincronizarPeriodosConciliacao(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Methods with a Transaction trx parameter run on the caller's transaction instead of their
	 * own.
	 */
	void removerPeriodoConciliacao(ConciliacaoFinanceira conciliacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	/**
	 * The reconciliation item arrives as a String, and the result is also returned as a String.
	 */
	String processarConciliacao(String itemConciliacao, ConciliacaoFinanceira conciliacao, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	/**
	 * The four finders from here on share one parameter list but return different element types:
	 * InconsistenciaValorLiquido, InconsistenciaPagamento, InconsistenciaValorOriginal and
	 * InconsistenciaValor.
	 */
	ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens(ConciliacaoFinanceira conciliacao, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	ArrayList<InconsistenciaPagamento> findInconsistenciasRecebimento(ConciliacaoFinanceira conciliacao, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginal(ConciliacaoFinanceira conciliacao, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException;
	
	ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal(ConciliacaoFinanceira conciliacao, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	/**
	 * Returns a single String rather than a list of inconsistencies.
	 */
	String verificarInconsistenciasBoletosDuplicados(ConciliacaoFinanceira conciliacao, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	/**
	 * This lookup is keyed by a date range, idCliente and a ConsolidacaoFinanceira, not by a
	 * ConciliacaoFinanceira like the checks above.
	 */
	ArrayList<InconsistenciaValorOriginal> findInconsistenciasBoletosDuplicados(Date dataInicial, Date dataFinal, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException;
	
	/**
	 * Takes one Integer transaction id. The ajuste methods below instead take idsTransacao as one
	 * String, and the declarations do not fix its format.
	 */
	void ajusteTransacaoRecebimento(Integer idTransacao, Usuario usuario) throws GenericException, RemoteException;
	
	@Deprecated
	void ajusteTransacaoValorOriginal(String idsTransacao,Usuario usuario) throws GenericException,RemoteException;
	/**
	 * Same parameters as the deprecated ajusteTransacaoValorOriginal above it.
	 */
	void ajusteTransacaoValorOriginal3(String idsTransacao,Usuario usuario) throws GenericException,RemoteException;
	/**
	 * Same shape as the other ajuste methods: a String of transaction ids plus the user, with no
	 * Transaction.
	 */
	void ajusteTransacaoCasasDecimais(String idsTransacao,Usuario usuario) throws GenericException,RemoteException;

	
	@Deprecated
	void ajusteTransacaoValorLiquido(String idsTransacao,Usuario usuario) throws GenericException, RemoteException;
	/**
	 * Same parameters as the deprecated ajusteTransacaoValorLiquido.
	 */
	void ajusteTransacaoValorLiquido3(String idsTransacao,Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * Same parameter list as findInconsistenciasBoletosDuplicados, keyed by date range, client and
	 * consolidation.
	 */
	ArrayList<InconsistenciaValorOriginal> findInconsistenciasTransacoesParciais(Date dataInicial, Date dataFinal, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException;

	ArrayList<InconsistenciaValorOriginal> findInconsistenciasGrupoContabil(Date dataInicial,Date dataFinal,Integer idCliente,ConsolidacaoFinanceira consolidacao,Usuario usuario,Transaction trx) throws GenericException,RemoteException;
	/**
	 * Pairs with findInconsistenciasGrupoContabil and takes the same arguments, with the
	 * consolidation parameter named c. It returns a String instead of the list of results.
	 */
	String getSqlFindInconsistenciasGrupoContabil(Date dataInicial,Date dataFinal,Integer idCliente,ConsolidacaoFinanceira c, Usuario usuario,Transaction trx) throws GenericException,RemoteException;
	
	
	ArrayList<InconsistenciaValorOriginal> findInconsistenciasConveniosFinanciamento(Date dataInicial,Date dataFinal,Integer idCliente,ConsolidacaoFinanceira consolidacao,Usuario usuario,Transaction trx) throws GenericException,RemoteException;
	/**
	 * Pairs with findInconsistenciasConveniosFinanciamento in the same way, returning a String
	 * instead of the list.
	 */
	String getSqlFindInconsistenciasConveniosFinanciamento(Date dataInicial, Date dataFinal, Integer idCliente, ConsolidacaoFinanceira c, Usuario usuario, Transaction trx) throws GenericException,RemoteException;

	
	
}
