/*
 * Declares the remote contract, bound by @RMI to its implementation class, for working on a
 * ConsolidacaoFinanceira. It covers period creation, carregar methods that return an int,
 * verificar checks that return a String, and find queries that return typed lists. Many of those
 * queries are paired with a getSql method taking the same arguments and returning a String. It
 * also opens and closes a consolidation, cancels chosen transactions, agreements or caixa
 * accounts, and moves transactions between plan accounts. Every method except
 * carregaResumoConsolidacaoFinanceira takes a Usuario, and each deprecated method sits beside a
 * counterpart with the suffix 3 and an identical parameter list.
 */
package financeiro.manager.gestao;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.gestao.ConsolidacaoFinanceiraManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.InconsistenciaPagamento;
import financeiro.persistencia.tables.InconsistenciaValor;
import financeiro.persistencia.tables.InconsistenciaValorLiquido;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraLog;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraResumo;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Every method can throw RemoteException from java.rmi, so a caller must handle a failed remote
 * call as well as GenericException.
 */
@RMI(ConsolidacaoFinanceiraManagerImpl.class)
public interface ConsolidacaoFinanceiraManager extends ObjectManager {

	/**
	 * One of the two methods keyed by a client id instead of a ConsolidacaoFinanceira; idCliente
	 * is a boxed Integer and can be passed as null.
	 */
	public boolean validaConfiguracoesFinanceiras(Usuario usuarioLogado, Integer idCliente) throws GenericException, RemoteException;
	
	/**
	 * All eight carregar methods from here down take the same consolidation and user pair and
	 * return an int; the signature does not say what the number counts.
	 */
	public int carregarTransacoes(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarPagamentos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarCancelamentos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarAcordos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarFechamentosCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarAgenciaConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarBaixas(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public int carregarTransferencias(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The period bounds are java.sql.Date, not java.util.Date, so callers holding a java.util.Date
	 * must convert first. The method returns nothing, so any periods it creates have to be read
	 * back through other calls.
	 */
	public void criarPeriodosConsolidacao(Date dtInicioConsolidacao, Date dtFimConsolidacao, Integer idCliente, Usuario usuarioLogado) throws GenericException, RemoteException;

	
	/**
	 * Each verificar method returns a String rather than rows; the find method of the same theme
	 * declares the typed list of rows.
	 */
	public String verificarInconsistenciasRecebimento(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated; verificarInconsistenciasValorOriginalSomaItens3 below has the same parameters
	 * and return type, so moving a caller changes only the method name.
	 */
	@Deprecated
	public String verificarInconsistenciasValorOriginalSomaItens(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String verificarInconsistenciasValorOriginalSomaItens3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated; the suffix-3 version below takes the same consolidation and user and also
	 * returns a String.
	 */
	@Deprecated
	public String verificarInconsistenciasValorLiquidoSomaItens(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String verificarInconsistenciasValorLiquidoSomaItens3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated; the suffix-3 version below shares this exact signature apart from the name.
	 */
	@Deprecated
	public String verificarInconsistenciasValorLiquidoMaiorQueOriginal(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String verificarInconsistenciasValorLiquidoMaiorQueOriginal3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String verificarInconsistenciasCentroCusto(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String verificarInconsistenciasFechamentoCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;

	public String verificarInconsistenciasAgenciaConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated; verificarInconsistenciasCasasDecimais3 below is its same-signature counterpart.
	 */
	@Deprecated
	public String verificarInconsistenciasCasasDecimais(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String verificarInconsistenciasCasasDecimais3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;	
	
	public String verificarInconsistenciasGrupoContabil(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException; 
	
	public String verificarInconsistenciasConveniosFinanciamento(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String verificarInconsistenciasConvenioPlanoConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String verificarInconsistenciasItensNegativos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated find method; the suffix-3 version below returns the same
	 * InconsistenciaValorLiquido list type from the same arguments.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	/**
	 * getSql companions take exactly the arguments of their find method, so one consolidation and
	 * user pair serves both calls; the result is a String.
	 */
	public String getSqlFindInconsistenciasValorLiquidoSomaItens3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Returns MovimentacaoTransacao from the dre package instead of Transacao, unlike most queries
	 * here.
	 */
	public ArrayList<MovimentacaoTransacao> findInconsistenciasCentroCusto(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String getSqlFindInconsistenciasCentroCusto(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Neither this query nor findInconsistenciasAgenciaConta below declares a getSql companion.
	 */
	public ArrayList<CaixaConta> findInconsistenciasFechamentoCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;

	public ArrayList<AgenciaConta> findInconsistenciasAgenciaConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public ArrayList<InconsistenciaPagamento> findInconsistenciasRecebimento(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindInconsistenciasRecebimento(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated; findInconsistenciasValorOriginalSomaItens3 below returns the same element type,
	 * but it has no getSql companion.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginalSomaItens(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginalSomaItens3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Deprecated; the suffix-3 version below returns InconsistenciaValor, not one of the more
	 * specific inconsistency types used by the neighbouring queries.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;

	/**
	 * Deprecated; like its suffix-3 counterpart it returns InconsistenciaValorOriginal, the same
	 * element type as the valor-original queries.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasCasasDecimais(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasCasasDecimais3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindInconsistenciasCasasDecimais3(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;

	/**
	 * Callers must use these names exactly as declared, including the spelling Inconsistentecias;
	 * the verificar method below uses a different stem.
	 */
	public ArrayList<Transacao> findInconsistenteciasTransacoesComPlanoContaSintetico(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindInconsistenteciasTransacoesComPlanoContaSintetico(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String verificarTransacoesComPlanoContaSintetico(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Returns TransacaoItem, the same list type that ajustarItensConvenioPlanoConta accepts, so
	 * its result can be passed straight to that method.
	 */
	public ArrayList<TransacaoItem> findInconsistenteciasConvenioPlanoConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindInconsistenteciasConvenioPlanoConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Also returns TransacaoItem elements, but only the convenio-plano-conta query's result type
	 * shares a name with an adjustment method in this contract.
	 */
	public ArrayList<TransacaoItem> findInconsistenciasItensNegativos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindInconsistenciasItensNegativos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Takes a boolean that shares the method's name, besides the consolidation and user;
	 * abrirConsolidacao below takes no such flag.
	 */
	public void fecharConsolidacao(ConsolidacaoFinanceira consolidacao, boolean fecharConsolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public void abrirConsolidacao(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * From here to findHistorico, each find method except findAgenciaConta has a getSql partner
	 * right after it with the same arguments.
	 */
	public ArrayList<Transacao> findTransacoesConsolidacao(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindTransacoesConsolidacao(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;

	public ArrayList<TransacaoRecebimento> findTransacoesRecebimento(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindTransacoesRecebimento(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public ArrayList<Transacao> findCancelamentos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindCancelamentos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public ArrayList<AcordoFinanceiro> findAcordos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindAcordos(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public ArrayList<TransacaoBaixa> findBaixas(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindBaixas(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public ArrayList<CaixaConta> findFechamentosCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindFechamentosCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Shares its name stem with findInconsistenciasAgenciaConta and returns the same AgenciaConta
	 * list type, but it has no getSql companion.
	 */
	public ArrayList<AgenciaConta> findAgenciaConta(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public ArrayList<Transferencia> findTransferenciasCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindTransferenciasCaixa(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Returns ConsolidacaoFinanceiraLog entries, the only query here typed on the log table.
	 */
	public ArrayList<ConsolidacaoFinanceiraLog> findHistorico(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	public String getSqlFindHistorico(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The cancel methods each take the consolidation plus the exact list to act on, typed to match
	 * a find method: Transacao here, AcordoFinanceiro and CaixaConta below.
	 */
	public void cancelarConsolidacaoTransacao(ConsolidacaoFinanceira consolidacao, ArrayList<Transacao> transacoes, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Like the other verificar checks, it returns a String and takes only the consolidation and
	 * user.
	 */
	public String verificarInconsistenciasAuditoria(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String verificarInconsistenciasBoletosDuplicados(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Returns nothing, so any processed data must be read back through other methods.
	 */
	public void processarDadosCCAuditoria(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The AcordoFinanceiro list type matches the return of findAcordos, so that query's result can
	 * be passed in directly.
	 */
	public void cancelarConsolidacaoAcordo(ConsolidacaoFinanceira consolidacao, ArrayList<AcordoFinanceiro> acordos, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The only method that takes an AgenciaConta with no ConsolidacaoFinanceira; it returns a
	 * primitive boolean.
	 */
	public boolean validaSaldoAgenciaConta(AgenciaConta agenciaConta, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The CaixaConta list type matches the return of findFechamentosCaixa and
	 * findInconsistenciasFechamentoCaixa.
	 */
	public void cancelarConsolidacaoCaixaConta(ConsolidacaoFinanceira consolidacao, ArrayList<CaixaConta> caixasContas, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	public String verificarInconsistenciasTransacoesParciais(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Declared as java.util.List rather than ArrayList, so callers cannot count on a concrete
	 * ArrayList being returned.
	 */
	public List<PlanoConta> findPlanosContaInconsistentes(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The transactions arrive as an ArrayList of Transacao; both
	 * plan-account ids are boxed Integer and may be passed as null.
	 */
	public void alterarPlanosDeContaDasTransacoes(ArrayList<Transacao> transacoes, ConsolidacaoFinanceira consolidacao, Integer idPlanoContaAntigo, Integer idPlanoContaNovo, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * The only method with no Usuario argument; it loads by a boxed Integer id and returns a
	 * ConsolidacaoFinanceiraResumo.
	 */
	public ConsolidacaoFinanceiraResumo carregaResumoConsolidacaoFinanceira(Integer id) throws GenericException, RemoteException;
	
	/**
	 * Takes no ConsolidacaoFinanceira, so the items themselves carry all the context the call
	 * receives.
	 */
	public void ajustarItensConvenioPlanoConta(ArrayList<TransacaoItem> itens, Usuario usuarioLogado) throws GenericException, RemoteException;
	
	/**
	 * Returns an int like the carregar methods and takes the same consolidation and user pair.
	 */
	public int removerCacheTransacoes(ConsolidacaoFinanceira consolidacao, Usuario usuarioLogado) throws GenericException, RemoteException;
}
