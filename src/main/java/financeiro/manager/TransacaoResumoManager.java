package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.TransacaoResumoManagerImpl;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TransacaoConvenioResumo;
import financeiro.persistencia.tables.TransacaoResumo;
import financeiro.persistencia.tables.TransacaoResumoHistorico;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager for TransacaoResumo entity.
 */
@RMI(TransacaoResumoManagerImpl.class)
public interface TransacaoResumoManager extends ObjectManager {
	
	/**
	 * @see TransacaoResumoManagerImpl#findTransacoesResumo
	 */
	public ArrayList<TransacaoResumo> findTransacoesResumo(String tipo, String situacao, String agrupamento, TransacaoResumo itensPesquisa, Date dataInicio, Date dataFim, Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataCreditoInicio, Date dataCreditoFim, Date dataCancelamentoInicio, Date dataCancelamentoFim, PlanoConta planoConta, boolean somenteAtivas, boolean somenteNaoConciliadas, Integer codigoInicial, Integer codigoFinal, String observacao, Usuario usuarioExecutor) throws GenericException, RemoteException;

	/**
	 * @see TransacaoResumoManagerImpl#findTransacoesConveniosResumo
	 */
	public ArrayList<TransacaoConvenioResumo> findTransacoesConveniosResumo(TransacaoConvenioResumo itensPesquisa, Date dataInicio, Date dataFim, Integer tipo, boolean somenteAtivas, boolean somenteNaoConciliadas, Usuario usuarioExecutor) throws GenericException, RemoteException;

	/**
	 * @see TransacaoResumoManagerImpl#findTransacoesRecebimentoHistorico
	 */
	public ArrayList<TransacaoResumoHistorico> findTransacoesRecebimentoHistorico(TransacaoResumoHistorico itensPesquisa, Date dataInicial, Date dataFinal, Date dataVencimentoInicial, Date dataVencimentoFinal, Date dataPagamentoInicial, Date dataPagamentoFinal, Date dataCreditoInicial, Date dataCreditoFinal, boolean exibirApenasNaoConciliados, boolean exibirApenasAtivos, boolean semTransacaoVinculada, Integer codigo, Usuario usuario) throws GenericException, RemoteException;

}
