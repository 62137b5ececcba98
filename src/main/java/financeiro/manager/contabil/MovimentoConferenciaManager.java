/*
 * Declares the remote operations for conferencia movements: processing one month of a year,
 * reading summaries for a year, and reading DRE transaction summaries chosen by a parameter map.
 * Each method takes an IUsuario and declares RemoteException and GenericException.
 */
package financeiro.manager.contabil;

import financeiro.manager.impl.contabil.MovimentoConferenciaManagerImpl;
import financeiro.persistencia.tables.dre.DreConferenciaTransacaoResumo;
import financeiro.persistencia.tables.dre.MovimentoConferenciaResumo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation names MovimentoConferenciaManagerImpl, which is imported here as the
 * implementation class.
 */
@RMI(MovimentoConferenciaManagerImpl.class)
public interface MovimentoConferenciaManager
    extends ObjectManager

{
    /**
     * Methodo de processamento de Movimentos de conferencias
     */
    public void processarPeriodo (final Integer ano, 
                                  final Integer mes, 
                                  final IUsuario usuario)
        throws RemoteException, 
               GenericException;

    /**
     * This takes only ano, while processarPeriodo takes both ano and mes.
     */
    public ArrayList<MovimentoConferenciaResumo> findResumo (final Integer ano, 
                                                             final IUsuario usuario)
        throws RemoteException, 
               GenericException;

    /**
     * Filters arrive as a Map of String to Object, so the compiler does not check the key names or
     * the value types. The keys that are read are not fixed by this signature.
     */
    public ArrayList<DreConferenciaTransacaoResumo> findDreConferenciaTransacaoResumo (final Map<String, Object> param, 
                                                                                       final IUsuario usuario)
        throws RemoteException, 
               GenericException;

}
