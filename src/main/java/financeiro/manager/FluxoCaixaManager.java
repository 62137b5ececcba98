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
    ArrayList<PlanoConta> buscaPlanosFluxoProjetado(Date dataInicio, Date dataFim, Integer idOrg) throws RemoteException, GenericException;
    /**
     * Here the year is an Integer, whereas the contabil queries below take ano as a String
     * alongside a periodo String.
     */
    ArrayList<FluxoCaixaProjetado> findFluxoProjetado(Integer ano, Integer idOrg, Integer planoConta) throws RemoteException, GenericException;
    ArrayList<FluxoCaixaData> findFluxoProjetadoAnalise(Date dataInicio, Date dataFim, Integer idOrg, Integer idConta) throws RemoteException, GenericException;

    ArrayList<GraficoReceitasDespesasMensal> findReceitasDespesasForGrafico(Integer idOrg, GrupoContas grupoContas) throws RemoteException, GenericException;
    ArrayList<GraficoReceitasDespesasMensal> findDadosLucratividadeRealizadoForGrafico(Integer idPlanoConta, Integer idConta, GrupoContas grupoContas) throws RemoteException, GenericException;
    ArrayList<GraficoReceitasDespesasMensal> findDadosFaturamentoRealizadoForGrafico(Integer idPlanoConta, Integer idConta, GrupoContas grupoContas) throws RemoteException, GenericException;
    ArrayList<SaldoConta> findSaldoConta(Integer idOrg) throws RemoteException, GenericException;

    ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(Integer idOrg, String periodo, Integer idConta, Integer idUnidade, Integer idArquivo, Integer idGrupoContas, String cenario, boolean agruparContas, String tipo, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<FluxoCaixaProjetado> findFluxoProjetadoAno(Integer idOrg, Integer ano, Integer idUnidade, String cenario) throws RemoteException, GenericException;
    /**
     * This returns a single FluxoCaixaProjetado for one date, not a list.
     */
    FluxoCaixaProjetado findSaldoForFluxoCaixa(Date data, Integer idOrg) throws RemoteException, GenericException;

    ArrayList<DreGerencialCC> findFluxoGerencial(Integer idOrg, String periodo, Integer idAgrupamento, Integer idConta, Integer idUnidade, Integer idArquivo, String cenario, boolean agruparContas, String tipo, Usuario usuario) throws GenericException, RemoteException;
    /**
     * The return type is a raw ArrayList with no element type, so callers must cast each element
     * themselves.
     */
    ArrayList findFluxoCaixaMes(Integer idOrg, Integer ano, Integer moment, String cenario) throws GenericException, RemoteException;
    /**
     * centrosAtivos is a list of Integer ids. soPlanosIndicador and agruparContas are independent
     * booleans, and swapping them still compiles.
     */
    ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorContaContabil(Integer idOrg, String periodo, Integer idAgrupamento, Integer idConta, Integer idUnidade, String cenario, String tipo, boolean agruparContas, boolean soPlanosIndicador, String ano, ArrayList<Integer> centrosAtivos, Usuario usuario) throws GenericException, RemoteException;

    /**
     * In this signature moment comes before tipo, which differs from the order in
     * findFluxoCaixaPorContaContabil. agrupar and exibirSemAgrupamento are both passed, so
     * positional calls must be checked against each signature.
     */
    ArrayList<DreGerencialContabil> findFluxoGerencialContabil(Integer idOrg, String periodo, Integer idAgrupamento, Integer idConta, Integer idUnidade, String cenario, Integer moment, String tipo, boolean agrupar, String ano, boolean exibirSemAgrupamento, ArrayList<Integer> centrosAtivos, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<DreGerencialCC> findFluxoGerencialContabilPrev(Integer idOrg, String periodo, Integer idAgrupamento, Integer idConta, Integer idUnidade, String cenario, Integer moment, String tipo, boolean soPlanosIndicador, String ano, Usuario usuario) throws GenericException, RemoteException;
    /**
     * ym is declared as List<String>, unlike the ArrayList parameters elsewhere, so any List
     * implementation is accepted.
     */
    ArrayList<FluxoCaixaPlanoContaDetalhado> findFluxoCaixaPorContaContabilDoMes(Integer idOrg, String periodo, List<String> ym, Integer idConta, Integer idUnidade, String cenario, String tipo, boolean soPlanosIndicador, String ano, Usuario usuario) throws GenericException, RemoteException;

}
