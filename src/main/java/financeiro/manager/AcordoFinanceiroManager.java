/*
 * Declares the remote contract for AcordoFinanceiro records, implemented by the class named in
 * @RMI. It offers the same find, init, insert and delete calls as the despesa manager, plus
 * billing of grouped transactions and scheduling of an e-mail notification. Only
 * agendarNotificacaoAcordoFinanceiro takes a caller-supplied Transaction; the other methods take
 * none.
 */
package financeiro.manager;

import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.AcordoFinanceiroManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoAcordoFinanceiroHonorario;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(AcordoFinanceiroManagerImpl.class)
public interface AcordoFinanceiroManager extends ObjectManager {
    
    ArrayList<AcordoFinanceiro> findAcordos(Perfil perfil, Date dataInicio, Date dataFim, String status, Usuario usuario) throws GenericException, RemoteException;

    void excluirAcordo(AcordoFinanceiro acordo, Usuario usuario) throws GenericException, RemoteException;

    /**
     * isAcessoriaCobranca, unidadeFisica and origem have no counterpart in the despesa version.
     */
    AcordoFinanceiro inserirAcordo(AcordoFinanceiro acordo, ArrayList<Transacao> selectedTransacoes, ArrayList<AcordoFinanceiroItem> itens, boolean isAcessoriaCobranca, UnidadeFisica unidadeFisica, String origem, Usuario usuario) throws GenericException, RemoteException;

    AcordoFinanceiro initAcordoFinanceiro(ArrayList<Transacao> selectedTransacoes, Usuario usuario) throws GenericException, RemoteException;

    /**
     * The map keys are Integers whose meaning the signature does not state, each mapped to a list
     * of TransacaoAcordoFinanceiroHonorario. dataVencimento, dataCompetencia, idPlanoConta and
     * idCentroCusto are single values for the whole call, and the two ids are boxed, so the
     * signature accepts null for them.
     */
    void faturarEmpresaCobranca(Map<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> transacoesComAcordoFinanceiroMap, Date dataVencimento, Date dataCompetencia, Integer idPlanoConta, Integer idCentroCusto, Usuario usuario) throws GenericException, RemoteException;
      
    /**
     * Takes the AcordoFinanceiro and the TemplateEmail to use, with the caller's Transaction
     * placed just before the Usuario.
     */
    void agendarNotificacaoAcordoFinanceiro(AcordoFinanceiro acordoFinanceiro, TemplateEmail templateEmail, Transaction transaction, Usuario usuario)
            throws RemoteException, GenericException;
}
