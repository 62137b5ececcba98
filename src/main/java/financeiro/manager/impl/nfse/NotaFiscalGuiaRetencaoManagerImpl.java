/*
 * Lookups of NotaFiscalGuiaRetencao records with situation ATIVA, by guide id, by one transacao id
 * or by a list of transacoes. Each method fills an example bean with the filter fields and hands
 * it to the ObjectManagerImpl finders. It uses the Transaction overload when the caller passes
 * one, so the read sees that transaction's uncommitted work, and the plain overload otherwise.
 */
package financeiro.manager.impl.nfse;

import base.util.StringUtil;

import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;

import java.rmi.RemoteException;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalGuiaRetencaoManagerImpl extends ObjectManagerImpl implements NotaFiscalGuiaRetencaoManager {

	public NotaFiscalGuiaRetencaoManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public NotaFiscalGuiaRetencao findGuiaRetencaoAtivaById(Integer idNotaFiscalGuiaRetencao, Transaction trxx) throws RemoteException, GenericException {
		
		// A null id is rejected with GenericException instead of running an unfiltered primary-key
		// lookup.
		if(idNotaFiscalGuiaRetencao == null) {
			throw new GenericException("Informe o id para a consulta");
		}
		
		NotaFiscalGuiaRetencao guia = new NotaFiscalGuiaRetencao();
		guia.setIdNotaFiscalGuiaRetencao(idNotaFiscalGuiaRetencao);
		// The example bean carries ATIVA along with the id, so the lookup is filtered by situation
		// as well as by key.
		guia.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
		
		if (trxx==null) {
			guia = super.findByPrimaryKey(guia, null);
		} else {
			guia = super.findByPrimaryKey(guia, trxx, null);
		}
		
		return guia;
	}

	@Override
	public List<NotaFiscalGuiaRetencao> findGuiasRetencaoAtivasByListTransacao(List<Transacao> transacoes, Transaction trxx) throws RemoteException, GenericException {
		
		NotaFiscalGuiaRetencao notaFiscalGuiaRetencao = new NotaFiscalGuiaRetencao();
		notaFiscalGuiaRetencao.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);		
		
		if (trxx==null) {
			// The IN clause on nfgr.id_transacao is built from each element's idTransacao, and
			// ATIVA comes from the example bean.
			return super.findByOthersFields(notaFiscalGuiaRetencao, null, " nfgr.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") ", null, null);			
		} else {
			return super.findByOthersFields(notaFiscalGuiaRetencao, trxx, null, " nfgr.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") ", null, null);			
		}
		
	}

	@Override
	public List<NotaFiscalGuiaRetencao> findGuiasRetencaoAtivasByIdTransacao(Integer idTransacao,Transaction trxx) throws RemoteException, GenericException {
		NotaFiscalGuiaRetencao guia = new NotaFiscalGuiaRetencao();
		guia.setIdTransacao(idTransacao);
		guia.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
		
		if (trxx==null) {
			// Filtering comes only from the bean's idTransacao and ATIVA fields, with no extra
			// where clause.
			return super.findByOthersFields(guia, null, null, null, null);			
		} else {
			return super.findByOthersFields(guia, trxx, null, null, null, null);			
		}
		
	}
	

}
