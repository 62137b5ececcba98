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
 * The RMI annotation binds this interface to DREContabilManagerImpl. Dates in this interface are
 * passed as Strings.
 */
@RMI(DREContabilManagerImpl.class)
public interface DREContabilManager extends ObjectManager  {
	
	/**
	 * This method is deprecated. findDreGerencialContabilV2 takes the same parameter types in the
	 * same order, so calls can switch to it directly.
	 */
	@Deprecated
	ArrayList<DreGerencialCC> findDreGerencialContabil(Integer idEmpresa,String periodo,Integer idCentroCusto,Integer idContaGerencialPai,Integer exibirMovimentacao,String ordenacao,String ignorarCentroCusto,boolean incluirCentroCustoSuperior,boolean incluirMovimentacaoPaciente,boolean ocultarZerados,List<String>contas, String dataInicial, String dataFinal, boolean exibirSaldos,boolean exibirMovimentos,Usuario usuario) throws GenericException,RemoteException;

	/**
	 * This method is deprecated. findDreGrupoContasContabilV2 declares an identical parameter
	 * list.
	 */
	@Deprecated
	ArrayList<DreGrupoContasCC> findDreGrupoContasContabil(Integer idEmpresa,String periodo,Integer idCentroCusto,Integer idContaGerencialPai,Integer exibirMovimentacao,String ordenacao,String ignorarCentroCusto,boolean incluirCentroCustoSuperior,boolean incluirMovimentacao,boolean ocultarZerados,boolean considerarTodasClasses,boolean apenasMovimentos,List<String>contas, String dataInicial, String dataFinal, boolean exibirSaldos, Usuario usuario) throws GenericException,RemoteException;
	
	/**
	 * This method is deprecated. In findDreComparativoAnualContabilV2 the last boolean is
	 * detalhesPorOperadoras rather than incluirSuperioresCC. The types match, so a switched call
	 * compiles but that flag changes meaning.
	 */
	@Deprecated
	ArrayList<DreComparativo> findDreComparativoAnualContabil(Integer idEmpresa,Integer idVersao,String periodo,Integer idCentroCusto,String ignorarCentroCusto,String ocultarContaGerencial,Integer anoInicio,Integer anoFim,String periodoInicio,String periodoFim, boolean considerarTodasClasses,boolean apenasMovimentos,
	String coluna,boolean detalhesPorCentrosCusto,boolean incluirSuperioresCC,Usuario usuario) throws GenericException,RemoteException;

	ArrayList<DreComparativo> findDreComparativoAnualContabilV2(Integer idEmpresa, Integer idVersao, String periodo, Integer idCentroCusto, String ignorarCentroCusto, String ocultarContaGerencial, Integer anoInicio, Integer anoFim, String dataInicio, String dataFim, boolean considerarTodasClasses,boolean apenasMovimentos, String coluna, boolean detalhesPorCentrosCusto, boolean detalhesPorOperadoras, Usuario usuario) throws GenericException, RemoteException;

	ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixaContabil(Integer idEmpresa,String periodo, Integer idCentroCustoPai,Integer idContaGerencialPai, Integer exibirMovimentacao,String ordenacao,String ignorarCentroCusto,boolean incluirCentroCustoSuperior,boolean incluirMovimentacaoPaciente,boolean ocultarZerados,boolean considerarTodasClasses,boolean apenasMovimentos,List<String>contas, String dataInicial, String dataFinal,Usuario usuario) throws GenericException, RemoteException;

	ArrayList<DreGrupoContasCC> findDreGrupoContasContabilV2(Integer idEmpresa,String periodo, Integer idCentroCustoPai,Integer idContaGerencialPai, Integer exibirMovimentacao,String ordenacao,String ignorarCentroCusto,boolean incluirCentroCustoSuperior,boolean incluirMovimentacao,boolean ocultarZerados,boolean considerarTodasClasses,boolean apenasMovimentos,List<String>contas, String dataInicial, String dataFinal, boolean exibirSaldos, Usuario usuario) throws GenericException, RemoteException;

	ArrayList<DreGerencialCC> findDreGerencialContabilV2(Integer idEmpresa,String periodo, Integer idCentroCustoPai,Integer idContaGerencialPai, Integer exibirMovimentacao,String ordenacao,String ignorarCentroCusto,boolean incluirCentroCustoSuperior,boolean incluirMovimentacaoPaciente,boolean ocultarZerados,List<String>contas, String dataInicial, String dataFinal, boolean exibirSaldos,boolean exibirMovimentos,Usuario usuario) throws GenericException,RemoteException;

	/**
	 * This V2 drops apenasMovimentos, which findDreResultadosPorCaixaContabil still takes, so the
	 * boolean arguments shift by one when migrating.
	 */
	ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixaContabilV2(Integer idEmpresa,String periodo, Integer idCentroCustoPai,Integer idContaGerencialPai, Integer exibirMovimentacao,String ordenacao,String ignorarCentroCusto,boolean incluirCentroCustoSuperior,boolean incluirMovimentacaoPaciente,boolean ocultarZerados,boolean considerarTodasClasses,List<String>contas, String dataInicial, String dataFinal,Usuario usuario) throws GenericException, RemoteException;

	/**
	 * This method takes exibirZerados, while the other methods take ocultarZerados, so passing the
	 * same value inverts the effect. Its accounts are Integer ids, not the List of String used
	 * elsewhere.
	 */
	ArrayList<DreGerencialContabil> findFluxoGerencialContabil(Integer idEmpresa, String periodo,Integer idCentroCusto, Integer idContaGerencialPai, Integer exibirMovimentacao,String ordenacao,Integer idVersaoDre, String ocultarSubclasses, boolean exibirZerados, String ignorarCentroCusto, boolean incluirMovimentacaoPaciente, ArrayList<Integer> contasContabeisApuradas, Usuario usuario) throws GenericException, RemoteException;
}
