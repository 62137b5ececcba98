/*
 * Blocks edits to a transaction's cost-centre link once its transaction is consolidated, by
 * throwing GenericException from a persistence event hook. Two row counts run in order through
 * ObjectManager inside the caller's transaction. First, for an existing record before update or
 * delete, a tb_consolidacao_centro_custo row with a non-null hash_code blocks the change. Then,
 * for any event, a consolidated parent transaction blocks it when
 * ConfiguracaoGratuidades.getNaoBloquearHashcode() equals 0.
 */
package financeiro.persistencia.tables;

import financeiro.config.ConfiguracaoGratuidades;

import java.rmi.RemoteException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class TransacaoCentroCustoEvent implements DAOEvent {
	@Override
	public void execute(Object entity, EventType event, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory)
			throws GenericException {

		TransacaoCentroCusto tcc = (TransacaoCentroCusto) entity;
		// Inserts and records without an id skip this check and reach only the second one.
		if (tcc != null && tcc.getIdTransacaoCentroCusto() != null && (EventType.BEFORE_DELETE.equals(event)
				|| EventType.BEFORE_UPDATE.equals(event))) {
			ObjectManager om;
			try {
				om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				String queryValidaConsolidacao = "select " + "\t\tccc.id_transacao_centro_custo "
						+ "\tfrom " + "\t\ttb_consolidacao_centro_custo ccc " + "\twhere "
						+ "\t\tccc.id_transacao_centro_custo = " + tcc.getIdTransacaoCentroCusto()
						+ "\t\tand ccc.hash_code is not null ";

				Integer rows = 0;
				rows = om.countNumberRowsQuery(queryValidaConsolidacao, usuario, trx);
				if (rows != null && rows > 0) {
					throw new GenericException(
							"Não é permitido alterar o centro de custo de uma transação consolidada");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// The parent transaction is found through the item id and is counted only when consolidado
		// = 1.
		String queryValidaTransacaoConsolidada = "select "
				+ "\t\ttx.id_transacao from "
				+ "\t\ttb_transacao tx "
				+ "\t\tjoin tb_transacao_item tix on tix.id_transacao = tx.id_transacao where "
				+ "\t\ttix.id_transacao_item = '" + tcc.getIdTransacaoItem() + "' "
				+ "\t\tand tx.consolidado = 1 ";

		Integer rows = 0;
		ConfiguracaoGratuidades conf = new ConfiguracaoGratuidades();
		try {
			rows = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class)
					.countNumberRowsQuery(queryValidaTransacaoConsolidada, usuario, trx);

			conf = ObjectManagerServerCache.getInstance()
					.getInstance(ObjectManager.class).findByCache(new ConfiguracaoGratuidades(), usuario);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Example: one matching transaction with the flag at 0 throws, while the same transaction
		// with the flag at 1 lets the change through.
		if (rows != null && rows > 0 && conf.getNaoBloquearHashcode().equals(0))
			throw new GenericException("Não é permitido alterar/inserir o centro de custo de uma transação consolidada");
	}
}
