/*
 * Runs for each persistence event registered on TransacaoBaixa and vetoes a change by throwing
 * GenericException. The order is fixed: a consolidated baixa or a negative valorBaixa is rejected
 * for any event, and then deletions are refused. After an insert completes, the baixa is handed to
 * FinanceiroController.afterBaixa with the same trx. Before an insert, the baixa is refused if any
 * month marked CONSOLIDADO ends on or after its dataBaixa.
 */
package financeiro.persistencia.tables;

import financeiro.controller.FinanceiroController;

import java.sql.ResultSet;
import java.sql.SQLException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class TransacaoBaixaEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {

		TransacaoBaixa bx = (TransacaoBaixa) entity;

		if (bx.getConsolidado() != null && bx.getConsolidado().intValue() == 1) {
			throw new GenericException("Não é permitido alterar uma baixa consolidada");
		}

		if (bx.getValorBaixa() < 0) {
			throw new GenericException("Valor invalido para a baixa da transação: " + bx.getValorBaixa());
		}

		if (EventType.AFTER_DELETE.equals(eventType) || EventType.BEFORE_DELETE.equals(eventType)) {
			throw new GenericException("Não é permitida a exclusão de baixas");
		} else if (EventType.AFTER_INSERT.equals(eventType)) {

		} else if (EventType.AFTER_UPDATE.equals(eventType)) {

		}

		// The baixa, its transaction and the user go to afterBaixa, so that follow-up work shares
		// this persistence transaction.
		if (EventType.AFTER_INSERT.equals(eventType)) {
			FinanceiroController.getInstance().afterBaixa(bx, trx, usuario);
		}

		if (EventType.BEFORE_INSERT.equals(eventType)) {
			ResultSet rs = null;
			try {
				// Each consolidation row is turned into the last day of its month. For example, a
				// consolidated month ending on the 31st rejects a baixa dated the 15th of that
				// month or any earlier day, but allows one dated the 1st of the next month.
				String queryConsolidacao = "select id_consolidacao_financeira from tb_consolidacao_financeira where last_day(date(concat(ano, '-', mes, '-01'))) >= date('" + Util.dateFormat.format(bx.getDataBaixa()) + "') and situacao = 'CONSOLIDADO' ";
				rs = trx.executeQuery(queryConsolidacao);
				if(rs.next()) {
					throw new GenericException("Não é permitido realizar baixas com datas anteriores a consolidação financeira");
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				try {
					rs.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

	}

}
