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
 * The RMI annotation binds this interface to ConciliacaoFinanceiraManagerImpl. Every call may fail
 * with RemoteException.
 */
@RMI(ConciliacaoFinanceiraManagerImpl.class)
public interface ConciliacaoFinanceiraManager extends ObjectManager {

	void sincronizarPeriodosConciliacao(Integer idEmpresa, Integer ano, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Methods with a Transaction tools parameter run on the caller's transaction instead of their
	 * own.
	 */
	void removerPeriodoConciliacao(ConciliacaoFinanceira conciliacao, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	String processarConciliacao(String tipo, ConciliacaoFinanceira conciliacao, Integer item, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens(ConciliacaoFinanceira conciliacao, Integer item, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	ArrayList<InconsistenciaPagamento> findInconsistenciasRecebimento(ConciliacaoFinanceira conciliacao, Integer item, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginal(ConciliacaoFinanceira conciliacao, Integer item, Usuario usuario, Transaction tools) throws GenericException, RemoteException;
	
	ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal(ConciliacaoFinanceira conciliacao, Integer item, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	/**
	 * This method returns a String, whereas the date-range variant below returns a list of
	 * InconsistenciaValorOriginal.
	 */
	String verificarInconsistenciasBoletosDuplicados(ConciliacaoFinanceira conciliacao, Integer item, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	/**
	 * This lookup is keyed by a date range, idEmpresa and a ConsolidacaoFinanceira, not by a
	 * ConciliacaoFinanceira and item like the checks above.
	 */
	ArrayList<InconsistenciaValorOriginal> findInconsistenciasBoletosDuplicados(Date dataInicial, Date dataFinal, Integer idEmpresa, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction tools) throws GenericException, RemoteException;
	
	void ajusteTransacaoRecebimento(Integer item, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * This method is deprecated. ajusteTransacaoValorOriginal3 declares the same parameters.
	 */
	@Deprecated
	void ajusteTransacaoValorOriginal(String filtro,Usuario usuario) throws GenericException,RemoteException;
	void ajusteTransacaoValorOriginal3(String filtro,Usuario usuario) throws GenericException,RemoteException;
	void ajusteTransacaoCasasDecimais(String filtro,Usuario usuario) throws GenericException,RemoteException;

	
	/**
	 * This method is deprecated. ajusteTransacaoValorLiquido3 declares the same parameters.
	 */
	@Deprecated
	void ajusteTransacaoValorLiquido(String tipoDeAjuste,Usuario usuario) throws GenericException, RemoteException;
	void ajusteTransacaoValorLiquido3(String tipoDeAjuste,Usuario usuario) throws GenericException, RemoteException;
	
	ArrayList<InconsistenciaValorOriginal> findInconsistenciasTransacoesParciais(Date dataInicial, Date dataFinal, Integer idEmpresa, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction tools) throws GenericException, RemoteException;

	ArrayList<InconsistenciaValorOriginal> findInconsistenciasGrupoContabil(Date dataInicial,Date dataFinal,Integer idEmpresa,ConsolidacaoFinanceira consolidacao,Usuario usuario,Transaction tools) throws GenericException,RemoteException;
	/**
	 * This method takes the same parameters as findInconsistenciasGrupoContabil but returns a
	 * String. Keep both signatures in step.
	 */
	String getSqlFindInconsistenciasGrupoContabil(Date dataInicial,Date dataFinal,Integer idEmpresa,ConsolidacaoFinanceira c, Usuario usuario,Transaction tools) throws GenericException,RemoteException;
	
	
	ArrayList<InconsistenciaValorOriginal> findInconsistenciasConveniosFinanciamento(Date dataInicial,Date dataFinal,Integer idEmpresa,ConsolidacaoFinanceira consolidacao,Usuario usuario,Transaction tools) throws GenericException,RemoteException;
	/**
	 * This method mirrors the parameter list of findInconsistenciasConveniosFinanciamento and
	 * returns a String. Change both together.
	 */
	String getSqlFindInconsistenciasConveniosFinanciamento(Date dataInicial, Date dataFinal, Integer idEmpresa, ConsolidacaoFinanceira c, Usuario usuario, Transaction tools) throws GenericException,RemoteException;

	
	
}
