/*
 * Declares the remote operations for NotaFiscalConsumidor records, bound by @RMI to
 * NotaFiscalConsumidorManagerImpl. It shares most operation names with the avulsa manager, adds
 * transaction numbering and building notes from Transacao lists, and has no carta operations. The
 * field-name constants repeat the avulsa manager's values as separate fields. Every method
 * declares RemoteException and GenericException.
 */
package financeiro.manager.nfse;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.nfse.NotaFiscalConsumidorManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(NotaFiscalConsumidorManagerImpl.class)
public interface NotaFiscalConsumidorManager extends ObjectManager
{

	/**
	 * Ten comma-separated names, equal in value to the avulsa manager's constant of the same name.
	 */
	public final static String NOTA_FISCAL_RETORNO_CONSULTA_PADRAO = "handle,chave,situacao,nnf,motivo,email,dtemissao,dtautorizacao,dtcancelamento,idintegracao";

	/**
	 * Seven names. The cancellation and certificate lists below use only names from this list:
	 * three and two of them.
	 */
	public final static String NOTA_FISCAL_RETORNO_AUTORIZADA = "motivo,situacao,nnf,chave,handle,cstat,lote";
	public final static String NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO = "handle,nnf,motivo";
	public final static String NOTA_FISCAL_RETORNO_VENCIMENTO_CERTIFICADO = "handle,motivo";

	/**
	 * Equal in value to NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO, but kept as its own
	 * constant.
	 */
	public final static String NOTA_FISCAL_RETORNO_RESOLVE = "handle,nnf,motivo";

	/**
	 * Works on a whole list of notes and, unlike registrarLog, takes no caller Transaction.
	 */
	public void registrarNumeracaoTransacao(ArrayList<NotaFiscalConsumidor> notas, Usuario usuario) throws RemoteException, GenericException;

	public void forcarResolve(final NotaFiscalConsumidor notaFiscal, final boolean isResolverNotasCanceladas, final Usuario usuario) throws RemoteException,
			GenericException;

	/**
	 * Unlike the avulsa counterpart, it also takes the NotaFiscalServicoGateway to use.
	 */
	public void replicarNotas(final ArrayList<NotaFiscalConsumidor> notas, final NotaFiscalServicoGateway notaGateway, final Usuario usuario)
			throws RemoteException, GenericException;

	/**
	 * tr is the caller's Transaction.
	 */
	public void registrarLog(final NotaFiscalConsumidor nota, final String acao, final String descricao, final String mensagemRetorno, final String nfseStatusAnterior,
			final String nfseStatusNovo, final Usuario usuario2, final Transaction tr) throws RemoteException, GenericException;

	/**
	 * Returns a NotaFiscalConsumidor instead of void; org is the only parameter without final.
	 */
	public NotaFiscalConsumidor processar(final NotaFiscalConsumidor notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, Org org)
			throws RemoteException, GenericException;

	public void enviarEmail(final NotaFiscalConsumidor notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, final Org org,
			final boolean isRefreshObjects) throws RemoteException, GenericException;

	/**
	 * Adds isEnvioDireto to the overload above; the other five parameters are the same.
	 */
	public void enviarEmail(final NotaFiscalConsumidor notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, final Org org,
			final boolean isRefreshObjects, final boolean isEnvioDireto) throws RemoteException, GenericException;

	/**
	 * Takes three parameters, with no isCarta flag as in the avulsa manager's downloadPDF.
	 */
	public RMIFile downloadPDF(final NotaFiscalConsumidor notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario) throws RemoteException,
			GenericException;

	/**
	 * dataCompetencia is a java.sql.Date while opcaoTipoResponsavel is a String, and
	 * isAgruparMesmoPagador is passed alongside dataCompetencia.
	 */
	public void geraNotaFiscal(ArrayList<Transacao> transacoes, NotaFiscalProduto produto, NotaFiscalEmpresa empresa, Date dataCompetencia,
			String opcaoTipoResponsavel, boolean isAgruparMesmoPagador, Org org, Usuario usuario, boolean isLiberarParaTransmissao) throws RemoteException, GenericException;

	/**
	 * Returns an ordered LinkedList of strings for a single note.
	 */
	public LinkedList<String> geraTx2(NotaFiscalConsumidor notaFiscal, Usuario usuario) throws RemoteException, GenericException;

	public void liberarNotasParaTransmissao(final ArrayList<NotaFiscalConsumidor> notas, Usuario usuario) throws RemoteException, GenericException;

}
