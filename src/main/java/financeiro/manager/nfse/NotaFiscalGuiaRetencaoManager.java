/*
 * Declares remote lookups of NotaFiscalGuiaRetencao records by guide id, by a list of Transacao,
 * or by one transaction id, bound by @RMI to NotaFiscalGuiaRetencaoManagerImpl. Each method takes
 * a Transaction from the caller, so the lookups run inside that caller's transaction.
 */
package financeiro.manager.nfse;

import financeiro.manager.impl.nfse.NotaFiscalGuiaRetencaoManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;

import java.rmi.RemoteException;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(NotaFiscalGuiaRetencaoManagerImpl.class)
public interface NotaFiscalGuiaRetencaoManager extends ObjectManager
{

	public NotaFiscalGuiaRetencao findGuiaRetencaoAtivaById(final Integer idGuiaRetencao, final Transaction tr) throws RemoteException, GenericException;

	/**
	 * Takes a List of Transacao and returns a List of guides; the element counts of the two lists
	 * are not tied together by the signature.
	 */
	public List<NotaFiscalGuiaRetencao> findGuiasRetencaoAtivasByListTransacao(List<Transacao> transacoes, final Transaction tr) throws RemoteException,
			GenericException;

	/**
	 * The id is a boxed Integer, so null can be passed.
	 */
	public List<NotaFiscalGuiaRetencao> findGuiasRetencaoAtivasByIdTransacao(Integer idTransacao, final Transaction tr) throws RemoteException,
			GenericException;

}
