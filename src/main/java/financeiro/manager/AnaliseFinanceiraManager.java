/*
 * A single remote call, implemented by AnaliseFinanceiraManagerImpl, returns
 * AnaliseFinanceiraReceita rows for a year and month; both are boxed Integers, so the signature
 * allows null.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.AnaliseFinanceiraManagerImpl;
import financeiro.persistencia.tables.gestao.AnaliseFinanceiraReceita;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(AnaliseFinanceiraManagerImpl.class)
public interface AnaliseFinanceiraManager extends ObjectManager {

    ArrayList<AnaliseFinanceiraReceita> findReceitasForAnaliseFinanceira(Integer ano, Integer mes, Usuario usuario) throws GenericException, RemoteException;
}
