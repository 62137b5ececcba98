package financeiro.manager;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.MovimentacaoManagerImpl;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.MovimentacaoInconsistencia;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(MovimentacaoManagerImpl.class)
public interface MovimentacaoManager extends ObjectManager {
    //Ajustes de consistencia
    /** Ajuste automatico de alguns dados para fins de consistencia. */
    void zerarValorTransacaoCancelada(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException;
    /** Ajuste automatico de alguns dados para fins de consistencia. */
    void ajustarValorOriginalZeradoComConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException;
    /** Ajuste automatico de alguns dados para fins de consistencia. */
    void ajustarPlanoContaConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException ;
    /** Ajuste automatico de alguns dados para fins de consistencia. */
    void ajustarAplicacaoConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException ;

    //Rateio de centro de custos
    CentroCusto addCentroCusto(CentroCusto centroCusto, ArrayList<MovimentacaoTransacao> transacoes, Org org, Usuario usuario) throws RemoteException, GenericException ;
    /**
     * All twenty parameters are positional, including three pairs of Date bounds, four Integer
     * values and two booleans. Swapping two of the same type still compiles, so keep the declared
     * order.
     */
    ArrayList<MovimentacaoTransacao> findMovimentacaoTransacao(Perfil perfil, String descricao, Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, PlanoConta planoConta, CentroCusto centroCusto, boolean somenteInconsistencias, boolean somenteNaoProcessados, String tipoMovimentacao, String statusTransacao, String tipoParcela, Integer idCliente, Integer idOrg, Integer limite, ConsolidacaoFinanceira consolidacao, Usuario usuario) throws RemoteException, GenericException ;

    /**
     * This processing method and the removal method below both key on idTransacao, but only processing
     * takes a statusTransacao.
     */
    void processarDadosCentroCustoTransacao(Integer idTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException;
    void removerDadosProcessadosCentroCustoTransacao(Integer idTransacao, Usuario usuario) throws GenericException, RemoteException;
    /**
     * The inconsistency lookup and adjustment take only usuario, with no id or period.
     */
    ArrayList<MovimentacaoInconsistencia> findInconsistenciasMovimentacaoCentroCusto(Usuario usuario) throws GenericException, RemoteException;
    void ajustarInconsistenciasMovimentacao(Usuario usuario) throws GenericException, RemoteException;

    /**
     * This takes MovimentacaoTransacao objects, whereas removerCentroCustoTransacoes3 takes
     * Integer ids plus a Transaction.
     */
    void removerCentroCusto(ArrayList<MovimentacaoTransacao> transacoes, Org org, Usuario usuario) throws RemoteException, GenericException ;
    /** Versao antiga do rateio. */
    @Deprecated
    void aplicarRateioCentroCusto(Rateio rateio, ArrayList<MovimentacaoTransacao> transacoes, Org org, Usuario usuario) throws RemoteException, GenericException ;

    // --------- Outra versao deste rateio
    void aplicarRateioCentroCusto3(Rateio rateio, ArrayList<Integer> transacoes, Org org, Usuario usuario) throws RemoteException, GenericException;
    /**
     * idsTransacao is declared as a List, so any List implementation is accepted, unlike the
     * ArrayList parameters around it.
     */
    void ajustarRateioCentroCusto(List<Integer> idsTransacao, Usuario usuario) throws RemoteException, GenericException;
    //---------------------------------------------------------------------------------------------------
    void processarAuditoriaConsolidacao(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws RemoteException, GenericException ;
    /**
     * One audit method selects by an idsTransacoes String, and processarAuditoriaConsolidacao selects by
     * a ConsolidacaoFinanceira.
     */
    void processarAuditoria(String idsTransacoes, Usuario usuario) throws RemoteException, GenericException ;
    /**
     * somenteInconsistencias is the only flag, and org is passed as an Org object rather than an id.
     */
    ArrayList<TransacaoAuditoria> findTransacoesAuditoria(ConsolidacaoFinanceira consolidacao, Org org, String search, boolean somenteInconsistencias, Usuario usuario) throws RemoteException, GenericException ;

    ArrayList<PlanoConta> findDistinctPlanosByTransacoes(String idsTransacoes, Usuario usuario) throws GenericException, RemoteException;
    /**
     * The two overloads differ only by idsTransacaoItem. planoOrigem comes before planoDestino, and both
     * are PlanoConta, so swapping them compiles.
     */
    void alterarPlanoContaEmLote(String idsTransacao, PlanoConta planoOrigem, PlanoConta planoDestino, Usuario usuario) throws GenericException, RemoteException;
    void alterarPlanoContaEmLote(String idsTransacao, String idsTransacaoItem, PlanoConta planoOrigem, PlanoConta planoDestino, Usuario usuario) throws GenericException, RemoteException;

    /** Setando automaticamente os plano conta nas transacaoItens baseando-se no planoConta da transacao. */
    @Deprecated
    void processarDadosTransacaoItem(Integer idConsolidacaoFinanceira, String idsTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException;

    //============================================================
    /** Processar datas que apresentam alguma inconsistencia para fins de consistencias. */
    @Deprecated
    void processarAuditoria2(Integer idConsolidacaoFinanceira, Usuario usuario) throws RemoteException, GenericException ;
    /** Executa o rateio de centros de custo automatico pela Leitura com conta convenio. */
    @Deprecated
    void processarDadosCentrosCusto2(Integer idConsolidacaoFinanceira, String idsTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException ;
    /** Executar as tarefas autonomas do financeiro para consistencia. */
    @Deprecated
    void processarDados2(Integer idConsolidacaoFinanceira, Usuario usuario) throws GenericException, RemoteException;
    //============================================================

    /** Executar as tarefas autonomas do financeiro para consistencia. */
    void processarDados3(Integer idConsolidacaoFinanceira, Usuario usuario) throws GenericException, RemoteException ;
    /** Executa o rateio de centros de custo automatico pela Leitura com conta convenio. */
    void processarDadosCentrosCusto3(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao, String statusTransacao, Transaction transaction, Usuario usuario) throws GenericException, RemoteException ;
    /** Setando automaticamente os plano conta nas transacaoItens. */
    void processarDadosTransacaoAutomatico(Integer idTransacao, Transaction transaction, Usuario usuario) throws GenericException, RemoteException ;
    /** Criacao de um item de movimentacao. */
    <T extends Base> T insertItemMovimentacao(T item, Integer idTransacao, Usuario usuario) throws GenericException, RemoteException;
    /** Atualizar um item de movimentacao. */
    <T extends Base> T updateItemMovimentacao(T item, Integer idTransacao, Usuario usuario) throws GenericException, RemoteException;
    /** Remover um item de movimentacao. */
    <T extends Base> T deleteItemMovimentacao(T item, Integer idTransacao, Usuario usuario) throws GenericException, RemoteException;
    /** Adiciona o centro de custo aos itens de movimentacao informados. */
    void addCentroCusto3(Integer idCentroCusto, ArrayList<Integer> ids, Org org, Usuario usuario) throws RemoteException, GenericException ;
    /** Adiciona o centro de custo aos itens de movimentacao informados. */
    void addCentroCusto3(Integer idCentroCusto, ArrayList<Integer> ids, Org org, Usuario usuario, boolean isSomenteEmItensSemCentroCusto) throws RemoteException, GenericException ;
    /** Remover centros de custos dos itens de movimentacao. */
    void removerCentroCustoTransacoes3(ArrayList<Integer> idsTransacao, Org org, Transaction transaction, Usuario usuario) throws RemoteException, GenericException ;
}
