/*
 * Declares the remote operations for collection-agency links: checking whether a Perfil has a
 * portfolio link, listing the agencies for a user, and unlinking defaulting payers. Every method
 * declares both GenericException and RemoteException, so each call can fail remotely as well as in
 * the business layer.
 */
package financeiro.manager.cobranca;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.cobranca.EmpresaCobrancaManagerImpl;
import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.IPagadorInadimplente;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation names EmpresaCobrancaManagerImpl, which is imported here, so this interface
 * refers to its implementation class at compile time.
 */
@RMI(EmpresaCobrancaManagerImpl.class)
public interface EmpresaCobrancaManager
    extends ObjectManager
{
    /**
     * Verifica se um Perfil possui vinculo de carteira na empresa de cobranca
     */
    public boolean possuiVinculoCarteiraEmpresaCobranca (final Perfil perfil, final Usuario usuario)
        throws GenericException, RemoteException;

    /**
     * This takes the IUsuario interface, while the other two methods need the concrete Usuario.
     */
    public List<EmpresaCobranca> findEmpresasCobrancaPorUsuario (final IUsuario usuario)        
        throws GenericException, RemoteException;

    /**
     * The list is declared as ArrayList rather than List, so callers must pass an ArrayList.
     * Nothing is returned.
     */
    public void desvincularDevedorEmpresaCobranca (final ArrayList<IPagadorInadimplente> inadimplentes, 
                                                   final Usuario user)
        throws GenericException, RemoteException;
}
