/*
 * Declares the remote contract, implemented by CentroCustoManagerImpl, for listing available
 * CentroCusto records, dividing a percentage among ICentroCusto entries, updating them, and
 * calculating rateio percentages for a TransacaoItem.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.CentroCustoManagerImpl;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.TransacaoItem;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(CentroCustoManagerImpl.class)
public interface CentroCustoManager extends ObjectManager {

    /**
     * Besides the CentroCusto filter, this takes a where String and a boxed idCliente; the
     * signature does not fix the format of where.
     */
    ArrayList<CentroCusto> findCentrosCustoDisponiveis(CentroCusto centroCustoFilter, String where, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Adds limit to the overload above; it and idCliente are boxed Integers, so
     * the signature allows null.
     */
    ArrayList<CentroCusto> findCentrosCustoDisponiveis(CentroCusto centroCustoFilter, String where, Integer idCliente, Usuario usuario, Integer limit) throws GenericException, RemoteException;

    /**
     * percentual is a primitive double, and the divided ICentroCusto entries come back as the
     * return value rather than through a void call.
     */
    ArrayList<ICentroCusto> dividirPercentualEntreCentros(double percentual, ArrayList<ICentroCusto> centros, Usuario usuario) throws GenericException, RemoteException;
    
    void updateCentrosCusto(ArrayList<ICentroCusto> centrosCusto, Usuario usuario) throws GenericException, RemoteException;
    
    void calculaRateioPercentual(TransacaoItem iTransacaoItem, Usuario usuario) throws GenericException, RemoteException;
}
