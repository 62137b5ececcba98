/*
 * Declares a remote interface, bound by @RMI to GrupoContasManagerImpl, with two batch calls that
 * insert or remove a list of GrupoCalculo for a user.
 */
package financeiro.manager;

import financeiro.manager.impl.GrupoContasManagerImpl;
import financeiro.persistencia.tables.dre.GrupoCalculo;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(GrupoContasManagerImpl.class)
public interface GrupoContasManager extends ObjectManager {

    /**
     * Both methods take the IUsuario interface type, not the Usuario class the other managers use.
     */
    void insertGruposCalculo(ArrayList<GrupoCalculo> grupos, IUsuario usuario) throws GenericException, RemoteException;
    void removerGruposCalculo(ArrayList<GrupoCalculo> grupos, IUsuario usuario) throws GenericException, RemoteException;

}
