/*
 * Declares the remote operations for NotaFiscalConsumidorAvulsa records. These cover saving a
 * note, releasing notes for transmission, processing through a NotaFiscalServicoGateway,
 * replicating, forcing a resolve, emailing, fetching a PDF as RMIFile, building Tx2 output, and
 * handling a NotaFiscalConsumidorCartaCorrecao. The @RMI annotation binds the interface to
 * NotaFiscalConsumidorAvulsaManagerImpl, and every method declares RemoteException and
 * GenericException. The comma-separated name lists below have the same values as the same-named
 * constants in NotaFiscalConsumidorManager, but they are separate fields, so editing one does not
 * change the other.
 */
package financeiro.manager.nfse;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.nfse.NotaFiscalConsumidorAvulsaManagerImpl;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorCartaCorrecao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(NotaFiscalConsumidorAvulsaManagerImpl.class)
public interface NotaFiscalConsumidorAvulsaManager extends ObjectManager
{
	/**
	 * Ten comma-separated names. Like every list in this interface, it contains both handle and
	 * motivo.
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
	 * Same value as NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO ("handle,nnf,motivo"), yet
	 * declared separately, so either can change without the other.
	 */
	public final static String NOTA_FISCAL_RETORNO_RESOLVE = "handle,nnf,motivo";

	public void forcarResolve(final NotaFiscalConsumidorAvulsa notaFiscal, final boolean isResolverNotasCanceladas, final Usuario usuario)
			throws RemoteException, GenericException;

	/**
	 * Takes only the notes and the user. The NotaFiscalConsumidorManager counterpart also takes a
	 * NotaFiscalServicoGateway.
	 */
	public void replicarNotas(final ArrayList<NotaFiscalConsumidorAvulsa> notas, final Usuario usuario) throws RemoteException, GenericException;

	/**
	 * tr is the caller's Transaction.
	 */
	public void registrarLog(final NotaFiscalConsumidorAvulsa nota, final String acao, final String descricao, final String mensagemRetorno,
			final String nfseStatusAnterior, final String nfseStatusNovo, final Usuario usuario2, final Transaction tr) throws RemoteException, GenericException;

	/**
	 * Returns a NotaFiscalConsumidorAvulsa instead of void, and takes gateway, usuario and org
	 * without the final modifier used on notaFiscal.
	 */
	public NotaFiscalConsumidorAvulsa processar(final NotaFiscalConsumidorAvulsa notaFiscal, NotaFiscalServicoGateway gateway, Usuario usuario,
			Org org) throws RemoteException, GenericException;

	public void enviarEmail(final NotaFiscalConsumidorAvulsa notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, final Org org,
			boolean isRefreshObjects) throws RemoteException, GenericException;

	/**
	 * Adds isEnvioDireto to the overload above.
	 */
	public void enviarEmail(final NotaFiscalConsumidorAvulsa notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, final Org org,
			boolean isRefreshObjects, boolean isEnvioDireto) throws RemoteException, GenericException;

	/**
	 * Unlike the other downloadPDF methods, this one takes an extra boolean, isCarta.
	 */
	public RMIFile downloadPDF(final NotaFiscalConsumidorAvulsa notaFiscal, final NotaFiscalServicoGateway gateway, final Usuario usuario, boolean isCarta)
			throws RemoteException, GenericException;

	/**
	 * Returns an ordered LinkedList of strings for one note. geraTx2CartaCorrecao returns the same
	 * type for a note together with a carta.
	 */
	public LinkedList<String> geraTx2(NotaFiscalConsumidorAvulsa notaFiscal, Usuario usuario) throws RemoteException, GenericException;

	public void liberarNotasParaTransmissao(final ArrayList<NotaFiscalConsumidorAvulsa> notas, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Returns the saved NotaFiscalConsumidorAvulsa, so callers can read the stored state from the
	 * result.
	 */
	public NotaFiscalConsumidorAvulsa salvarNotaAvulsa(NotaFiscalConsumidorAvulsa notaAvulsa, Usuario usuario) throws RemoteException, GenericException;

	public LinkedList<String> geraTx2CartaCorrecao(NotaFiscalConsumidorAvulsa notaFiscal, NotaFiscalConsumidorCartaCorrecao carta, Usuario usuario)
			throws RemoteException, GenericException;

	/**
	 * Returns a String, while the other carta operation, geraTx2CartaCorrecao, returns a list.
	 */
	public String transmitirCarta(NotaFiscalConsumidorAvulsa notaFiscal, NotaFiscalConsumidorCartaCorrecao carta, Usuario usuario)
			throws RemoteException, GenericException;
}
