/*
 * Declares the remote contract, implemented by AgenciaContaManagerImpl, for searching AgenciaConta
 * records by a filter and a Usuario, inactivating one, and removing a set of them. The three
 * search overloads share the same filter object and differ only in the trailing limit and operacao
 * arguments.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.AgenciaContaManagerImpl;
import financeiro.persistencia.tables.AgenciaConta;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(AgenciaContaManagerImpl.class)
public interface AgenciaContaManager extends ObjectManager {

    /**
     * Each findContasByUsuario overload adds one filter to the one before it: first limit,
     * then operacao as well.
     */
    ArrayList<AgenciaConta> findContasByUsuario(AgenciaConta contaFilter, Usuario usuario) throws RemoteException, GenericException;

    /**
     * limit is a primitive int, so a caller cannot pass null to mean "no limit".
     */
    ArrayList<AgenciaConta> findContasByUsuario(AgenciaConta contaFilter, Usuario usuario, int limit) throws RemoteException, GenericException;

    ArrayList<AgenciaConta> findContasByUsuario(AgenciaConta contaFilter, Usuario usuario, int limit, String operacao) throws RemoteException, GenericException;

    AgenciaConta inativarConta(AgenciaConta conta, Usuario usuario)throws GenericException, RemoteException;

    /**
     * Takes two Usuario values, usuario and usuarioJson, and the signature does not say which one
     * the contas relate to.
     */
    void removerAgenciaContaUsuario(ArrayList<AgenciaConta> contas, Usuario usuario, Usuario usuarioJson) throws GenericException, RemoteException;
}
