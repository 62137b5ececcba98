/*
 * Declares a remote service interface, tied by the @RMI annotation to
 * DemonstrativoResultadoManagerImpl, whose methods either return an ArrayList of persistence table
 * types or return nothing. Each method declares both RemoteException and GenericException, so
 * callers must handle a failed remote call separately from the service's own errors. The three
 * projection lookups take only ids and no Usuario. All the other methods take a Usuario as their
 * last parameter.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.gui.actions.grafico.GraficoProjecao;
import financeiro.manager.impl.DemonstrativoResultadoManagerImpl;
import financeiro.persistencia.tables.DRESaldo;
import financeiro.persistencia.tables.DemonstrativoResultado;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaProjecaoEconomicaCalculo;
import financeiro.persistencia.tables.VariavelFinanceiraValor;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGrupoContas;
import financeiro.persistencia.tables.dre.DreRealizadoAnual;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(DemonstrativoResultadoManagerImpl.class)
public interface DemonstrativoResultadoManager extends ObjectManager {
    /**
     * The bounds are java.sql.Date values, so only the day is carried. idOrg and usuario are
     * passed alongside the range.
     */
    ArrayList<DemonstrativoResultado> findDemonstrativoResultadoPeriodo(Date dataInicio, Date dataFim, Integer idOrg, Usuario usuario) throws RemoteException, GenericException;
    ArrayList<DRESaldo> findDemonstrativoSaldosByProjecao(Integer idProjecao) throws GenericException, RemoteException;
    /**
     * Returns GraficoProjecao, which is imported from the gui actions package rather than from the
     * persistence tables, so this interface depends on that package.
     */
    ArrayList<GraficoProjecao> findDreGraficoProjecao(Integer idProjecao) throws GenericException, RemoteException;
    /**
     * idProjecao comes before idPeriodoProjecao and both are Integer, so swapping them still
     * compiles. The String variavel is the only non-id argument.
     */
    ArrayList<VariavelFinanceiraValor> findValoresVariavel(Integer idProjecao, Integer idPeriodoProjecao, String variavel) throws GenericException, RemoteException;

    /**
     * The criteria argument has the same type as the elements of the returned list.
     */
    ArrayList<PlanoContaProjecaoEconomicaCalculo> findResultados(PlanoContaProjecaoEconomicaCalculo planoContaProjecaoEconomicaCalculo, Usuario usuario) throws GenericException, RemoteException;
    /**
     * tipoMovimento is free text rather than an id, and ocultarItensSemMovimentacao is the only flag here.
     */
    ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre, Integer idCliente, String tipoMovimento, boolean ocultarItensSemMovimentacao, Usuario usuario) throws GenericException, RemoteException;
    /**
     * This call has two booleans in a row, so swapping detalharPlanosConta and ocultarItensSemMovimentacao
     * still compiles.
     */
    ArrayList<DreGrupoContas> findDreGrupoContas(Integer ano, String regime, Integer trimestre, Integer idCliente, boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, Usuario usuario) throws GenericException, RemoteException;

    /**
     * The five import methods share the same parameters (ano, idCliente, usuario) and return nothing.
     */
    void importarMovimentacaoDreRealizado(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreCompetencia(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreVencimento(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreGrupoContas(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreRealizadoByFinanceiro(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    /**
     * ano and idCliente are both Integer, so swapping them compiles. Keep the ano, idCliente order
     * used by the import methods above. naturezaConta is passed as free text.
     */
    ArrayList<DreRealizadoAnual> findDreRealizadoAnual(Integer ano, Integer idCliente, String naturezaConta, Usuario usuario) throws GenericException, RemoteException;

    /**
     * This lookup and the next have identical parameters (indicador, idCliente, usuario) and
     * return types, so only the method name tells a call to one from a call to the other.
     */
    ArrayList<PlanoConta> findPlanosDisponiveisIndicador(String indicador, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<PlanoConta> findPlanosVinculadosIndicador(String indicador, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Unlike the other imports, this one takes no year, only idCliente and the user.
     */
    void importarAnoConsolidacaoAuto(Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    /**
     * This pair mirrors the indicador pair above but takes idGrupoConta instead. idGrupoConta and
     * idCliente are both Integer, so swapping them compiles.
     */
    ArrayList<PlanoConta> findPlanosDisponiveisGrupoContas(Integer idGrupoConta, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<PlanoConta> findPlanosVinculadosGrupoContas(Integer idGrupoConta, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;

}
