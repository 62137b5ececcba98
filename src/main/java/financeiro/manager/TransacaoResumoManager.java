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
	public ArrayList<TransacaoResumo> findTransacoesResumo(String codigo, String nome, String descricao, TransacaoResumo itensPesquisa, Date dtVencimentoInicio, Date dtVencimentoFim, Date dtEmissaoInicio, Date dtEmissaoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dtCompetenciaInicio, Date dtCompetenciaFim, Date dtRemessaInicio, Date dtRemessaFim, PlanoConta planoConta, boolean somenteNaoContemBoleto, boolean somenteNaoContemRemessa, Integer limit, Integer idOrg, String addWhere, Usuario usuarioExecutor) throws GenericException, RemoteException;

	/**
	 * @see TransacaoResumoManagerImpl#findTransacoesConveniosResumo
	 */
	public ArrayList<TransacaoConvenioResumo> findTransacoesConveniosResumo(TransacaoConvenioResumo itensPesquisa, Date dtVencimentoInicio, Date dtVencimentoFim, Integer limit, boolean agruparPorPagador, boolean somenteComReprovacoes, Usuario usuarioExecutor) throws GenericException, RemoteException;

	/**
	 * @see TransacaoResumoManagerImpl#findTransacoesRecebimentoHistorico
	 */
	public ArrayList<TransacaoResumoHistorico> findTransacoesRecebimentoHistorico(TransacaoResumoHistorico itensPesquisa, Date dtVencimentoInicio, Date dtVencimentoFim, Date dtEmissaoInicio, Date dtEmissaoFim, Date dtPagamentoInicio, Date dtPagamentoFim, Date dtRemessaInicio, Date dtRemessaFim, boolean somenteNaoContemBoleto, boolean somenteNaoContemRemessa, boolean somenteMatriculasAtivas, Integer limit, Usuario usuario) throws GenericException, RemoteException;

}
