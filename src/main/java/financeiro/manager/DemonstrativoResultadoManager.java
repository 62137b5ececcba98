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
     * The bounds are java.sql.Date values, so only the day is carried. idProjecao and usuario are
     * passed alongside the range.
     */
    ArrayList<DemonstrativoResultado> findDemonstrativoResultadoPeriodo(Date dataInicio, Date dataFim, Integer idProjecao, Usuario usuario) throws RemoteException, GenericException;
    ArrayList<DRESaldo> findDemonstrativoSaldosByProjecao(Integer idProjecao) throws GenericException, RemoteException;
    ArrayList<GraficoProjecao> findDreGraficoProjecao(Integer idProjecao) throws GenericException, RemoteException;
    /**
     * Here ano is a String, while the import methods below take the year as an Integer, so callers
     * must convert between the two.
     */
    ArrayList<VariavelFinanceiraValor> findValoresVariavel(Integer idProjecao, Integer idVariavel, String ano) throws GenericException, RemoteException;

    ArrayList<PlanoContaProjecaoEconomicaCalculo> findResultados(PlanoContaProjecaoEconomicaCalculo planoContaProjecaoEconomicaCalculo, Usuario usuario) throws GenericException, RemoteException;
    /**
     * cenario is free text rather than an id, and exibirDetalhes is the only flag here.
     */
    ArrayList<DreGerencial> findDreGerencial(Integer idOrg, String periodo, Integer idCentroCusto, Integer idGrupo, String cenario, boolean exibirDetalhes, Usuario usuario) throws GenericException, RemoteException;
    /**
     * This call has two booleans in a row, so swapping exibir3alocamentos and exibirTodasContas
     * still compiles.
     */
    ArrayList<DreGrupoContas> findDreGrupoContas(Integer idOrg, String periodo, Integer idCentroCusto, Integer idGrupo, boolean exibir3alocamentos, boolean exibirTodasContas, Usuario usuario) throws GenericException, RemoteException;

    /**
     * The five import methods share the same parameters (idOrg, ano, usuario) and return nothing.
     */
    void importarMovimentacaoDreRealizado(Integer idOrg, Integer ano, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreCompetencia(Integer idOrg, Integer ano, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreVencimento(Integer idOrg, Integer ano, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreGrupoContas(Integer idOrg, Integer ano, Usuario usuario) throws GenericException, RemoteException;
    void importarMovimentacaoDreRealizadoByFinanceiro(Integer idOrg, Integer ano, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<DreRealizadoAnual> findDreRealizadoAnual(Integer idOrg, Integer anoAtual, String cenario, Usuario usuario) throws GenericException, RemoteException;

    ArrayList<PlanoConta> findPlanosDisponiveisIndicador(String ano, Integer idIndicador, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<PlanoConta> findPlanosVinculadosIndicador(String ano, Integer idIndicador, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Unlike the other imports, this one takes no idOrg, only the year and the user.
     */
    void importarAnoConsolidacaoAuto(Integer ano, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<PlanoConta> findPlanosDisponiveisGrupoContas(Integer idGrupoConta, Integer idOrg, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<PlanoConta> findPlanosVinculadosGrupoContas(Integer idGrupoConta, Integer idOrg, Usuario usuario) throws GenericException, RemoteException;

}
