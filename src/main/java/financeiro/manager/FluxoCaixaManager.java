/*
 * Declares remote queries over FluxoCaixa data, bound by @RMI to FluxoCaixaManagerImpl. They cover
 * projected flow over a date range, a year or a number of months, per-account and gerencial
 * breakdowns by ano, regime and trimestre, chart series and saldo lookups. Results are ArrayLists
 * of persistence table types, except findSaldoForFluxoCaixa, which returns a single
 * FluxoCaixaProjetado, and findFluxoCaixaMes, which returns a raw ArrayList. Methods that take a
 * Usuario put it last. The projected, chart, saldo and monthly queries take none.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.FluxoCaixaManagerImpl;
import financeiro.persistencia.tables.FluxoCaixaData;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.SaldoConta;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGerencialContabil;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado;
import financeiro.persistencia.tables.dre.GrupoContas;
import financeiro.persistencia.tables.grafico.GraficoReceitasDespesasMensal;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(FluxoCaixaManagerImpl.class)
public interface FluxoCaixaManager extends ObjectManager {
    /**
     * Of the three projected-flow methods here, this is the only one with no idCliente. The two
     * after it take idOrg followed by idCliente.
     */
    ArrayList<PlanoConta> buscaPlanosFluxoProjetado(Date dataInicio, Date dataFim, Integer idOrg) throws RemoteException, GenericException;
    /**
     * numeroMesesProjecao, idOrg and idCliente are all Integer, so any reordering of them still
     * compiles.
     */
    ArrayList<FluxoCaixaProjetado> findFluxoProjetado(Integer numeroMesesProjecao, Integer idOrg, Integer idCliente) throws RemoteException, GenericException;
    ArrayList<FluxoCaixaData> findFluxoProjetadoAnalise(Date dataInicio, Date dataFim, Integer idOrg, Integer idCliente) throws RemoteException, GenericException;

    /**
     * This chart query takes no ano. The two after it insert ano between idCliente and
     * grupoContas.
     */
    ArrayList<GraficoReceitasDespesasMensal> findReceitasDespesasForGrafico(Integer idCliente, GrupoContas grupoContas) throws RemoteException, GenericException;
    ArrayList<GraficoReceitasDespesasMensal> findDadosLucratividadeRealizadoForGrafico(Integer idCliente, Integer ano, GrupoContas grupoContas) throws RemoteException, GenericException;
    ArrayList<GraficoReceitasDespesasMensal> findDadosFaturamentoRealizadoForGrafico(Integer idCliente, Integer ano, GrupoContas grupoContas) throws RemoteException, GenericException;
    /**
     * Only idCliente is passed, with no org, period or user.
     */
    ArrayList<SaldoConta> findSaldoConta(Integer idCliente) throws RemoteException, GenericException;

    /**
     * idCliente, idOrg and idCentroCusto are three Integers in a row, and regime, tipoMovimento
     * and where are all Strings, so a misordered positional call can still compile.
     */
    ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, Integer idCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, String where, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<FluxoCaixaProjetado> findFluxoProjetadoAno(Integer ano, Integer idOrg, Integer idCliente, String where) throws RemoteException, GenericException;
    /**
     * For one date and client, a single row is returned rather than a list.
     */
    FluxoCaixaProjetado findSaldoForFluxoCaixa(Date data, Integer idCliente) throws RemoteException, GenericException;

    /**
     * Takes the same ten parameters in the same order as findFluxoCaixaPorConta. Only the returned
     * element type, DreGerencialCC, differs.
     */
    ArrayList<DreGerencialCC> findFluxoGerencial(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, Integer idCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, String where, Usuario usuario) throws GenericException, RemoteException;
    /**
     * The raw ArrayList return leaves the element type unstated, so callers must cast each
     * element.
     */
    ArrayList findFluxoCaixaMes(Integer ano, Integer mes, Integer idOrg, String where) throws GenericException, RemoteException;
    /**
     * meses is a list of Integer. ocultarItensSemMovimentacao and detalharPlanosConta are independent
     * booleans, and swapping them still compiles.
     */
    ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorContaContabil(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipo, boolean ocultarItensSemMovimentacao, boolean detalharPlanosConta, String where, ArrayList<Integer> meses, Usuario usuario) throws GenericException, RemoteException;

    /**
     * In this signature idGrupoContas comes before tipo, which differs from the order in
     * findFluxoCaixaPorContaContabil. ocultarItensSemMovimentacao and isSintetico are both passed, so
     * positional calls must be checked against each signature.
     */
    ArrayList<DreGerencialContabil> findFluxoGerencialContabil(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, Integer idGrupoContas, String tipo, boolean ocultarItensSemMovimentacao, String where, boolean isSintetico, ArrayList<Integer> meses, Usuario usuario) throws GenericException, RemoteException;
    /**
     * Parameters match findFluxoGerencialContabil up to where. This variant drops isSintetico and
     * meses and returns DreGerencialCC instead of DreGerencialContabil.
     */
    ArrayList<DreGerencialCC> findFluxoGerencialContabilPrev(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, Integer idGrupoContas, String tipo, boolean ocultarItensSemMovimentacao, String where, Usuario usuario) throws GenericException, RemoteException;
    /**
     * mes is declared as List<String>, unlike the ArrayList parameters elsewhere, so any List
     * implementation is accepted.
     */
    ArrayList<FluxoCaixaPlanoContaDetalhado> findFluxoCaixaPorContaContabilDoMes(Integer ano, String regime, List<String> mes, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipo, boolean ocultarItensSemMovimentacao, String where, Usuario usuario) throws GenericException, RemoteException;

}
