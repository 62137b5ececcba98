/*
 * Declares the remote operations for NotaFiscal and NotaFiscalLote, bound by @RMI to
 * NotaFiscalManagerImpl. The operations cover numbering, processing single notes sequentially or
 * with an Org, processing lots, cancellation, email, PDF, Tx2 output, release for transmission,
 * RPS numbering, and creating and updating NotaFiscalGuiaRetencao records. Several methods take a
 * caller Transaction so they join the caller's work. The field-name constants use different names
 * from the consumer managers' lists, for example nnota and nlote where those use nnf and chave.
 */
package financeiro.manager.nfse;

import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.nfse.impl.NotaFiscalValidacaoException;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(NotaFiscalManagerImpl.class)
public interface NotaFiscalManager extends ObjectManager
{
	/**
	 * Fifteen comma-separated names, starting with idintegracao rather than handle.
	 */
	public final static String NOTA_FISCAL_RETORNO_CONSULTA_PADRAO = "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota";

	/**
	 * Four names. NOTA_FISCAL_RETORNO_RESOLVE holds exactly this value,
	 * "handle,nlote,nnota,motivo", as a separate constant.
	 */
	public final static String NOTA_FISCAL_RETORNO_AUTORIZADA = "handle,nlote,nnota,motivo";
	/**
	 * Four names: it includes nprotocolo and replaces nlote with it compared with the authorized
	 * list.
	 */
	public final static String NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO = "handle,nnota,nprotocolo,motivo";
	public final static String NOTA_FISCAL_RETORNO_VENCIMENTO_CERTIFICADO = "handle,motivo";

	public final static String NOTA_FISCAL_RETORNO_RESOLVE = "handle,nlote,nnota,motivo";

	public void registrarNumeracaoTransacao(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Unlike the consumer managers' forcarResolve, it also takes the NotaFiscalEmpresa.
	 */
	public void forcarResolve(final NotaFiscal notaFiscal, final NotaFiscalEmpresa empresa, final boolean isResolverNotasCanceladas, final Usuario usuario)
			throws RemoteException, GenericException;

	public void replicarNotas(final ArrayList<NotaFiscal> notas, final Usuario usuario) throws RemoteException, GenericException;

	public void registrarLog(final NotaFiscal nota, final String acao, final String descricao, final String mensagemRetorno, final String nfseStatusAnterior, final String nfseStatusNovo,
			final Usuario usuario2, final Transaction tr) throws RemoteException, GenericException;

	public NotaFiscal processar(final NotaFiscal notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, Org org) throws RemoteException,
			GenericException;

	/**
	 * Same parameters as processar except that no Org is passed.
	 */
	public NotaFiscal processarSequencial(final NotaFiscal notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario)
			throws RemoteException, GenericException;

	/**
	 * Returns the NotaFiscal and takes a caller Transaction but no gateway.
	 * NotaFiscalGatewayManager.cancelamentoManual returns void and takes a gateway instead.
	 */
	public NotaFiscal cancelamentoManual(final NotaFiscal nota, final String motivo, boolean permissaoTodosStatus, Usuario usuario, Transaction transaction)
			throws RemoteException, GenericException;

	/**
	 * The only method here that declares ManagerSaasAuthenticationException, so callers of lot
	 * processing must handle it.
	 */
	public NotaFiscalLote processarLote(NotaFiscalLote notaFiscalLote, NotaFiscalServicoGateway gateway, Usuario usuario) throws RemoteException,
			GenericException, ManagerSaasAuthenticationException;

	public void enviarEmail(final NotaFiscal notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, final Org org, final boolean isRefreshObjects)
			throws RemoteException, GenericException;

	/**
	 * The sixth parameter is isThrowException, whereas the consumer managers' overload at this
	 * position takes isEnvioDireto.
	 */
	public void enviarEmail(final NotaFiscal notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, final Org org,
			final boolean isRefreshObjects, final boolean isThrowException) throws RemoteException, GenericException;

	/**
	 * The only method in this interface that declares NotaFiscalGatewayException.
	 */
	public RMIFile downloadPDF(final NotaFiscal notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario) throws RemoteException,
			GenericException, NotaFiscalGatewayException;

	/**
	 * Mirrors the consumer manager's geraNotaFiscal but takes a NotaFiscalServico instead of a
	 * NotaFiscalProduto.
	 */
	public void geraNotaFiscal(ArrayList<Transacao> transacoes, NotaFiscalServico servico, NotaFiscalEmpresa empresa, Date dataCompetencia,
			String opcaoTipoResponsavel, boolean isAgruparMesmoPagador, Org org, Usuario usuario, boolean isLiberarParaTransmissao) throws RemoteException, GenericException;

	public LinkedList<String> geraTx2(NotaFiscal notaFiscal, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Lot form of geraTx2, returning one ordered LinkedList of strings for the whole
	 * NotaFiscalLote.
	 */
	public LinkedList<String> geraTx2Lote(NotaFiscalLote notaFiscalLote, Usuario usuario) throws RemoteException, GenericException;

	public void liberarNotasParaTransmissao(final ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Same signature as liberarNotasParaTransmissao.
	 */
	public void liberarNotasParaTransmissaoIntegracao(final ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * The numbers are boxed Integers, so null can be passed. The gateway here is base's
	 * GatewayNotaFiscal, not the NotaFiscalServicoGateway used elsewhere, and the update runs in
	 * the caller's Transaction.
	 */
	public void atualizarNumeracaoRps(final Integer idNotaFiscalEmpresa, final GatewayNotaFiscal gatewayNotaFiscal, final Integer numeroRps,
			final Integer numeroLote, final String cnpjEmpresa, Transaction transaction, Usuario usuario)
			throws RemoteException, GenericException;

	/**
	 * Returns a boxed Integer, which may be null.
	 */
	public Integer getNumeroRpsLote(String gen, final Usuario usuario) throws RemoteException, GenericException;

	/**
	 * parcelas and valorBruto are boxed, so null can be passed. Takes IUsuario, unlike most
	 * methods in this interface.
	 */
	public ArrayList<Transacao> criaContaReceberComGuiaRetencao(PlanoConta planoConta, Perfil perfil, CentroCusto centroCusto, UnidadeFisica unidade,
			String descricao, final Integer parcelas, Double valorBruto, Date dataVencimento, Date dataCompetencia, final Servico servico,
			final NotaFiscalServico notaFiscalServico, final IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Works on an existing transaction identified by a boxed Integer id, whereas
	 * criaContaReceberComGuiaRetencao returns newly built Transacao objects.
	 */
	public void geraGuiaRetencaoParaTransacaoExistente(final Integer idTransacao, final NotaFiscalServico servicoNota, final Usuario usuario)
			throws RemoteException, GenericException;

	/**
	 * dataCompetencia is a java.sql.Date and opcaoTipoResponsavel is a String.
	 * isLiberarParaTransmissao is a separate boolean;
	 * tr is the caller's Transaction.
	 */
	public void gerarNotasByGuias(ArrayList<NotaFiscalGuiaRetencao> listaGuias, NotaFiscalServicoGateway servicoGateway, Org org, Date dataCompetencia,
			boolean isLiberarParaTransmissao, String opcaoTipoResponsavel, Transaction tr, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Returns a NotaFiscalServico distinct from the argument in identity.
	 */
	public NotaFiscalServico copiarServico(NotaFiscalServico servico, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Lot counterpart of registrarLog: it takes the lot's previous and new status strings and the
	 * caller's Transaction.
	 */
	public void registrarLogLote(NotaFiscalLote lote, final String acao, final String descricao, final String mensagemRetorno, final String loteStatusAnterior, final String loteStatusNovo,
			final Usuario usuario2, final Transaction tr) throws RemoteException, GenericException;

	/**
	 * Same parameters as criarLotes below. Callers choose this method when existing lots may be
	 * reused and criarLotes when they are not.
	 */
	public List<NotaFiscalLote> findOrCreateLotesByEmpresaAndNotas(NotaFiscalEmpresa notaFiscalEmpresa, ArrayList<NotaFiscal> notas, Usuario usuario)
			throws GenericException, RemoteException;

	public List<NotaFiscalLote> criarLotes(NotaFiscalEmpresa notaFiscalEmpresa, ArrayList<NotaFiscal> notas, Usuario usuario) throws GenericException,
			RemoteException;

	/**
	 * Takes a NotaFiscalLote object rather than a bare id and returns the lot found.
	 */
	public NotaFiscalLote findLoteById(NotaFiscalLote notaFiscalLoteRetorno, Usuario usuario) throws GenericException, RemoteException;

	public void removerNotaFiscaldoLote(NotaFiscal nota, Usuario usuario) throws GenericException, RemoteException;

	public void liberarLoteParaTransmissao(NotaFiscalLote loteNotaFiscal, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * The only method here that declares NotaFiscalValidacaoException.
	 */
	public void forcarProcessamentoNotaFiscal(NotaFiscal nota, Usuario usuario) throws GenericException, RemoteException, NotaFiscalValidacaoException;

	/**
	 * The new situation is passed as NotaFiscalGuiaRetencaoSituacaoEnum, so only values of that
	 * enum are accepted.
	 */
	public void alterarSituacaoGuiaRetencaoById(Integer idGuiaRetencao, NotaFiscalGuiaRetencaoSituacaoEnum situacaoEnum, Usuario usuario)
			throws GenericException, RemoteException;

	/**
	 * Returns a boxed Integer count for one note id, which may be null.
	 */
	public Integer getQuantidadeTentativas(Integer idNotaFiscal, Usuario usuario) throws GenericException, RemoteException;

}
