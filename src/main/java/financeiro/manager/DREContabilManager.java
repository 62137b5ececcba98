/*
 * Declares the accounting income-statement and cash-flow queries. Each takes year, regime,
 * quarter, client, organisation, a String of cost-centre ids and a movement type, followed by long
 * runs of boolean switches and filter Strings. Months arrive as a List of String in most methods,
 * as a String in the annual comparisons, and as an ArrayList of Integer in
 * findFluxoGerencialContabil. Deprecated finders sit beside V2 versions.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.DREContabilManagerImpl;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGerencialContabil;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;
import financeiro.persistencia.tables.dre.DreGrupoContasDemonstrativoFluxoCaixa;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to DREContabilManagerImpl.
 */
@RMI(DREContabilManagerImpl.class)
public interface DREContabilManager extends ObjectManager  {
	
	/**
	 * Deprecated. findDreGerencialContabilV2 declares an identical parameter list, so a call moves
	 * over by changing only the method name.
	 */
	@Deprecated
	ArrayList<DreGerencialCC> findDreGerencialContabil(Integer ano,String regime,Integer trimestre,Integer idCliente,Integer idOrg,String idsCentroCusto,String tipoMovimento,boolean ocultarItensSemMovimentacao,boolean incluirEncargosDescontos,boolean incluirBaixas,List<String>meses, String where, String idsGrupoContas, boolean isSintetico,boolean incluirMovimentacaoNaoCompoeFaturamento,Usuario usuario) throws GenericException,RemoteException;

	/**
	 * Deprecated. findDreGrupoContasContabilV2 declares an identical parameter list.
	 */
	@Deprecated
	ArrayList<DreGrupoContasCC> findDreGrupoContasContabil(Integer ano,String regime,Integer trimestre,Integer idCliente,Integer idOrg,String idsCentroCusto,String tipoMovimento,boolean detalharPlanosConta,boolean detalharCentroCusto,boolean ocultarItensSemMovimentacao,boolean incluirEncargosDescontos,boolean incluirBaixas,List<String>meses, String where, String idsGc, boolean incluirMovimentacaoNaoCompoeFaturamento, Usuario usuario) throws GenericException,RemoteException;
	
	/**
	 * This method is deprecated. findDreComparativoAnualContabilV2 declares an identical parameter
	 * list.
	 */
	@Deprecated
	ArrayList<DreComparativo> findDreComparativoAnualContabil(Integer ano,Integer anoComp,String regime,Integer trimestre,String meses,String mesesComp,Integer idCliente,Integer idOrg,String idsCentroCusto,String tipoMovimento, boolean detalharPlanosConta,boolean ocultarItensSemMovimentacao,
	String where,boolean incluirEncargosDescontos,boolean incluirBaixas,Usuario usuario) throws GenericException,RemoteException;

	/**
	 * Takes two years (ano and anoComp) and two month Strings (meses and mesesComp). Each pair has
	 * the same type, so reversing one compiles silently.
	 */
	ArrayList<DreComparativo> findDreComparativoAnualContabilV2(Integer ano, Integer anoComp, String regime, Integer trimestre, String meses, String mesesComp, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento, boolean detalharPlanosConta,boolean ocultarItensSemMovimentacao, String where, boolean incluirEncargosDescontos, boolean incluirBaixas, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Same parameters as findDreGrupoContasContabilV2 minus the final
	 * incluirMovimentacaoNaoCompoeFaturamento flag. It has five booleans in a row, from
	 * detalharPlanosConta to incluirBaixas.
	 */
	ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixaContabil(Integer ano,String regime, Integer trimestre,Integer idCliente, Integer idOrg,String idsCentroCusto,String tipoMovimento,boolean detalharPlanosConta,boolean detalharCentroCusto,boolean ocultarItensSemMovimentacao,boolean incluirEncargosDescontos,boolean incluirBaixas,List<String>meses, String where, String idsGc,Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Its six booleans come in a run of five and then a lone
	 * incluirMovimentacaoNaoCompoeFaturamento just before the Usuario.
	 */
	ArrayList<DreGrupoContasCC> findDreGrupoContasContabilV2(Integer ano,String regime, Integer trimestre,Integer idCliente, Integer idOrg,String idsCentroCusto,String tipoMovimento,boolean detalharPlanosConta,boolean detalharCentroCusto,boolean ocultarItensSemMovimentacao,boolean incluirEncargosDescontos,boolean incluirBaixas,List<String>meses, String where, String idsGc, boolean incluirMovimentacaoNaoCompoeFaturamento, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Its booleans come in two runs: ocultarItensSemMovimentacao, incluirEncargosDescontos and
	 * incluirBaixas, then isSintetico and incluirMovimentacaoNaoCompoeFaturamento after
	 * idsGrupoContas.
	 */
	ArrayList<DreGerencialCC> findDreGerencialContabilV2(Integer ano,String regime, Integer trimestre,Integer idCliente, Integer idOrg,String idsCentroCusto,String tipoMovimento,boolean ocultarItensSemMovimentacao,boolean incluirEncargosDescontos,boolean incluirBaixas,List<String>meses, String where, String idsGrupoContas, boolean isSintetico,boolean incluirMovimentacaoNaoCompoeFaturamento,Usuario usuario) throws GenericException,RemoteException;

	/**
	 * This V2 drops detalharCentroCusto, which findDreResultadosPorCaixaContabil still takes, so the
	 * boolean arguments shift by one when migrating.
	 */
	ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixaContabilV2(Integer ano,String regime, Integer trimestre,Integer idCliente, Integer idOrg,String idsCentroCusto,String tipoMovimento,boolean detalharPlanosConta,boolean ocultarItensSemMovimentacao,boolean incluirEncargosDescontos,boolean incluirBaixas,List<String>meses, String where, String idsGc,Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Its meses are an ArrayList of Integer, not the List of String used elsewhere.
	 */
	ArrayList<DreGerencialContabil> findFluxoGerencialContabil(Integer ano, String regime,Integer trimestre, Integer idCliente, Integer idOrg,String idsCentroCusto,Integer idGrupoContas, String tipoMovimento, boolean ocultarItensSemMovimentacao, String where, boolean isSintetico, ArrayList<Integer> meses, Usuario usuario) throws GenericException, RemoteException;
}
