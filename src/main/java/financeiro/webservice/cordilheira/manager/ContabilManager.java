package financeiro.webservice.cordilheira.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.TransferenciaCordilheira;
import financeiro.persistencia.tables.contabil.IConfiguracaoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.cordilheira.tables.LoteContabil;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * 
 * Classe responsável pela geração de dados contabeis que será importado pelo Cordilheira.
 *
 */

@RMI(ContabilManagerImpl.class)
public interface ContabilManager extends ObjectManager
{

	/**
	 * Importa dados para a base contabil
	 * 
	 * @param consolidacao
	 * @param idOrganizacao
	 * @param configuracao 
	 * @param usuario
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public void importarDados(ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, IConfiguracaoContabil configuracao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Importar dados específicos para a DESPESA
	 * 
	 * @param consolidacao
	 * @param idOrganizacao
	 * @param configuracao
	 * @param usuario
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public void importarDadosDespesas(ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, IConfiguracaoContabil configuracao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Importar/gerar movimentos de despesa/receita por competência cujo a data de vencimento da conta esteja dentro do periodo informado
	 * 
	 * @param consolidacao
	 * @param idOrganizacao
	 * @param usuario
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public void gerarMovimentosContabeis(ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Deleta os movimentos do tipo informado
	 * 
	 * @param consolidacao
	 * @param tipoMovimento
	 * @param idPlanoContaProprio
	 * @param idFormaPagamento
	 * @param naoBancada
	 * @param usuario
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public void deleteMovimentos(ConsolidacaoFinanceira consolidacao, String tipoMovimento, Integer idPlanoContaProprio, Integer idFormaPagamento, boolean naoBancada, Usuario usuario) throws GenericException, RemoteException;
/*
*DESATIVADO*
*/
	@Deprecated
	public CordilheiraLoteContabil exportarArquivo(ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, String diretorio, IConfiguracaoContabil configuracao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Prosoft
	 * 
	 * @param consolidacao
	 * @param idOrganizacao
	 * @param diretorio
	 * @param configuracao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public CordilheiraLoteContabil exportarArquivoProsoft(ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, String diretorio, IConfiguracaoContabil configuracao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Priori (agrupado por movimento cordilheira)
	 * 
	 * @param consolidacao
	 * @param idOrganizacao
	 * @param diretorio
	 * @param usuario
	 * @param configuration
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public CordilheiraLoteContabil exportarArquivoPriori(ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, String diretorio, Usuario usuario, PrioriRumoConfiguracao configuration)
			throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Cordilheira
	 * 
	 * @param transferencias
	 * @param consolidacao
	 * @param idOrganizacao
	 * @param diretorio
	 * @param configuracao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public CordilheiraLoteContabil exportarArquivoTransferencia(ArrayList<TransferenciaCordilheira> transferencias, ConsolidacaoFinanceira consolidacao, Integer idOrganizacao, String diretorio, IConfiguracaoContabil configuracao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Sage 3.0
	 * 
	 * @param consolidacao
	 * @param movimentos
	 * @param diretorio
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public CordilheiraLoteContabil exportarArquivoSage3(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> movimentos, String diretorio, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Dominio
	 * 
	 * @param consolidacao
	 * @param movimentos
	 * @param diretorio
	 * @param extornar
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public LoteContabil exportarArquivoDominioJB(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> movimentos, String diretorio, boolean extornar, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Dominio
	 * 
	 * @param consolidacao
	 * @param movimentos
	 * @param diretorio
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public LoteContabil exportarArquivoDominioV2(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> movimentos, String diretorio, Integer idOrganizacao, Usuario usuario)
			throws GenericException, RemoteException;

	/**
	 * Lista as contas a serem parametrizadas afim de usar no pattern de arquivo do Dominio
	 * 
	 * @param consolidacao
	 * @param movimentos
	 * @param tipoTag
	 * @param conteudoTag
	 * @param isDebito
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public ArrayList<PesquisaMovimentoContabil> findParametrizacaoMovimentos(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> movimentos, String tipoTag, String conteudoTag, boolean isDebito, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Questor
	 * 
	 * @param consolidacao
	 * @param parametrizacaoMovimentos
	 * @param diretorio
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public LoteContabil exportarArquivoQuestor(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> parametrizacaoMovimentos, String diretorio, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Priori (layout 2)
	 * 
	 * @param consolidacao
	 * @param parametrizacaoMovimentos
	 * @param diretorio
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public LoteContabil exportarArquivoPriori2(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> parametrizacaoMovimentos, String diretorio, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Prosoft (layout 2)
	 * 
	 * @param consolidacao
	 * @param parametrizacaoMovimentos
	 * @param diretorio
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public LoteContabil exportarArquivoProsoft2(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> parametrizacaoMovimentos, String diretorio, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Gera um arquivo de formato especifico do Maxys
	 * 
	 * @param consolidacao
	 * @param parametrizacaoMovimentos
	 * @param diretorio
	 * @param idOrganizacao
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public LoteContabil exportarArquivoMaxys(ConsolidacaoFinanceira consolidacao, ArrayList<PesquisaMovimentoContabil> parametrizacaoMovimentos, String diretorio, Integer idOrganizacao, Usuario usuario) throws GenericException, RemoteException;

}
