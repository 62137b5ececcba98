/*
 * Declares the remote contract for repasse processing. Transactions are queued, and each
 * RepassePolosFilaImportacao is turned into RepasseTransacao records and then into their
 * movements. Imports can be cancelled and purged, and financial entries are generated from a
 * RepasseFatura. criaRepasseTransacao returns the same list type that criaRepasseMovimento takes,
 * so its result can be passed straight on.
 */
package financeiro.manager.repasse.polos.v2;

import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.repasse.polos.v2.RepassePolosV2ManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.repasse.polos.RepasseFatura;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConta;
import financeiro.persistencia.tables.repasse.polos.RepassePolosFilaImportacao;
import financeiro.persistencia.tables.repasse.polos.RepasseTransacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value=RepassePolosV2ManagerImpl.class)
public interface RepassePolosV2Manager extends ObjectManager {
    /**
     * The Boolean flags are boxed, so callers can pass null. This method receives the caller's
     * Transaction, while addTransacaoAFila and cancelaImportacao take none.
     */
    public RepassePoloConta defineVigenciaGestorSupervisor(UnidadeFisica polo, Boolean gestor, Date dataConsulta,
            Boolean persistir, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
    /**
     * Returns nothing, so the caller gets no handle to the queued entry; idRepassePeriodo is boxed
     * and filtros is a free-form String.
     */
    public void addTransacaoAFila(List<Transacao> transacoes, Integer idRepassePeriodo, String filtros, Usuario usuario) throws GenericException, RemoteException;
    public List<RepasseTransacao> criaRepasseTransacao(RepassePolosFilaImportacao repassePolosFilaImportacao, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;
    /**
     * estornar is a boxed Boolean chosen per call, so one signature serves both of its values.
     */
    public void criaRepasseMovimento(RepassePolosFilaImportacao repassePolosFilaImportacao, List<RepasseTransacao> repasseTransacaoList, Boolean estornar,
            Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
    public void cancelaImportacao(List<RepassePolosFilaImportacao> listaFilas, Usuario usuario)
            throws GenericException, RemoteException;
    /**
     * Takes no arguments, not even a Usuario, so the caller cannot narrow which records it covers.
     */
    public void removeRepassesEMovimentosCancelados()
            throws GenericException, RemoteException;
    public void finalizaThread(RepassePolosFilaImportacao repassePolosFilaImportacao, Usuario usuario)
            throws GenericException, RemoteException;
    /**
     * Discounts, dates and the comprovante flag are separate boxed parameters, and tipoFatura is a
     * plain String, so the compiler checks none of their values.
     */
    public void geraFinanceiroDaFatura(RepasseFatura repasseFatura, Integer idPlanoConta, Integer idCentroCusto, 
            Double descontos, String motivoDesconto, Date dataVencimento, Date dataCompetencia, Boolean hasComprovante, String tipoFatura, Usuario usuario)
            throws GenericException, RemoteException;

}
