/*
 * Declares the cost-centre income-statement queries: management and account-group reports, an
 * annual comparison and an import of movements for a year and client. Each deprecated finder sits
 * beside a numbered version. The numbered versions take idOrg and a String of cost-centre ids in
 * place of a single idCentroCusto, plus where and idsGc Strings.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.DRECentroCustoManagerImpl;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to DRECentroCustoManagerImpl.
 */
@RMI(DRECentroCustoManagerImpl.class)
public interface DRECentroCustoManager extends ObjectManager  {
	
	/**
	 * This method is deprecated. findDreGerencial3 takes idOrg and idsCentroCusto in place of
	 * idCentroCusto, and adds where and idsGc.
	 */
	@Deprecated
	ArrayList<DreGerencialCC> findDreGerencial(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * regime, idsCentroCusto, tipoMovimento, where and idsGc are all Strings, so a misplaced one
	 * still compiles.
	 */
	ArrayList<DreGerencialCC> findDreGerencial3(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, String where, String idsGc, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * This method is deprecated. findDreGrupoContas3 adds idOrg, idsCentroCusto,
	 * tipoMovimento, detalharCentroCusto, where and idsGc.
	 */
	@Deprecated
	ArrayList<DreGrupoContasCC> findDreGrupoContas(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idCentroCusto, boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * Three booleans in a row (detalharPlanosConta, detalharCentroCusto,
	 * ocultarItensSemMovimentacao) can be swapped without a compile error.
	 */
	ArrayList<DreGrupoContasCC> findDreGrupoContas3(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento, boolean detalharPlanosConta, boolean detalharCentroCusto, boolean ocultarItensSemMovimentacao, String where, String idsGc, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Returns nothing and takes only the year, the client and the user.
	 */
	void importarMovimentacaoDre(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * tipoMovimento and where are Strings and are separated by other arguments, so check their
	 * positions when calling.
	 */
	ArrayList<DreComparativo> findDreComparativoAnual(Integer ano, String regime, Integer trimestre, String meses,  Integer idCliente, Integer idOrg, Integer idCentroCusto, String tipoMovimento, boolean detalharPlanosConta, boolean ocultarItensSemMovimentacao, String where, Usuario usuario) throws GenericException, RemoteException;
	
}
