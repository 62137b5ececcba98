/*
 * Declares remote operations for MetodoRecebimento records, bound by @RMI to
 * MetodoRecebimentoManagerImpl. These cover insert, update and delete with int results, lookups by
 * primary key, by agência-conta, by other fields or by user, and a per-method sequence setter and
 * getter. updateMetodoRecebimento and findByPrimaryKey each have an overload that also takes a
 * Transaction, placed just before usuario.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.MetodoRecebimentoManagerImpl;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimentoInstrucao;

import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(MetodoRecebimentoManagerImpl.class)
public interface MetodoRecebimentoManager extends ObjectManager{

    public int insertMetodoRecebimento(MetodoRecebimento vo,Usuario usuario) throws java.rmi.RemoteException,GenericException;
    public int updateMetodoRecebimento(MetodoRecebimento vo,Usuario usuario) throws java.rmi.RemoteException,GenericException;
    public int updateMetodoRecebimento(MetodoRecebimento vo,Transaction tran,Usuario usuario) throws java.rmi.RemoteException,GenericException;
    public int deleteMetodoRecebimento(Integer pk,Usuario usuario) throws java.rmi.RemoteException,GenericException;
    public MetodoRecebimento findByPrimaryKey(Integer pk,Usuario usuario) throws java.rmi.RemoteException,GenericException;
    public MetodoRecebimento findByPrimaryKey(Integer pk,Transaction tran,Usuario usuario) throws java.rmi.RemoteException,GenericException;
    /**
     * This method, findByOthersFields and findMetodoRercebimentoByUsuario return raw ArrayLists,
     * so callers must cast the elements.
     */
    public ArrayList findByAgenciaConta(Integer idAgenciaConta, Usuario usuario) throws java.rmi.RemoteException,GenericException ;
    public ArrayList findByOthersFields(MetodoRecebimento vo,Usuario usuario) throws java.rmi.RemoteException,GenericException ;

    /**
     * Takes no argument and no Usuario, unlike every other method in this interface.
     */
    public Integer getGen() throws java.rmi.RemoteException,GenericException ;

    /**
     * The user parameter here is named autenticacao and comes before idOrg rather than last.
     */
    public ArrayList findMetodoRercebimentoByUsuario(MetodoRecebimento metodoRecebimento, Usuario autenticacao, Integer idOrg) throws java.rmi.RemoteException,GenericException ;
    /**
     * Takes the instruction list with the new record and returns a MetodoRecebimento, while
     * insertMetodoRecebimento returns an int.
     */
    public MetodoRecebimento insertNovoMetodoRecebimento(MetodoRecebimento metodoRecebimento, ArrayList<MetodoRecebimentoInstrucao> instrucoesMetodo, Usuario usuario) throws java.rmi.RemoteException,GenericException;

    /**
     * The setter and the getter both take idMetodoRecebimento. Neither takes a Transaction, so each runs
     * as its own remote call.
     */
    public void atualizarGeneratorSequencial(Integer idMetodoRecebimento, Integer sequencia, Usuario usuario) throws java.rmi.RemoteException,GenericException;
    public Integer obterGeneratorSequencial(Integer idMetodoRecebimento, Usuario usuario) throws java.rmi.RemoteException,GenericException;

}
