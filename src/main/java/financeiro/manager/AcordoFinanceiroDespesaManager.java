/*
 * Declares the remote contract for listing, preparing, inserting and deleting
 * AcordoFinanceiroDespesa records, with @RMI naming AcordoFinanceiroDespesaManagerImpl as the
 * implementing class. Every method takes the acting Usuario last and may throw GenericException or
 * the RemoteException of a failed remote call.
 */
package financeiro.manager;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.AcordoFinanceiroDespesaManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiroDespesa;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.PlanoContaDespesa;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(AcordoFinanceiroDespesaManagerImpl.class)
public interface AcordoFinanceiroDespesaManager extends ObjectManager {
    
    /**
     * Filters by a Perfil, a java.sql.Date range and a status given as a plain String, so the
     * accepted status values are not fixed by this signature.
     */
    ArrayList<AcordoFinanceiroDespesa> findAcordos(Perfil perfil, Date dataInicio, Date dataFim, String status, Usuario usuario) throws GenericException, RemoteException;

    void excluirAcordo(AcordoFinanceiroDespesa acordo, Usuario usuario) throws GenericException, RemoteException;

    AcordoFinanceiroDespesa inserirAcordo(AcordoFinanceiroDespesa acordo, ArrayList<Transacao> selectedTransacoes, ArrayList<AcordoFinanceiroItem> itens, PlanoContaDespesa planoContaDespesa, Usuario usuario) throws GenericException, RemoteException;

    AcordoFinanceiroDespesa initAcordoFinanceiro(ArrayList<Transacao> selectedTransacoes, Usuario usuario) throws GenericException, RemoteException;
}
