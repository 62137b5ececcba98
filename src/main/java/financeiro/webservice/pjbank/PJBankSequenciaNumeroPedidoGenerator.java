/*
 * Issues per-gateway order numbers from a counter row stored under the gateway's id. Callers go
 * through the lazily created singleton, whose getNumeroPedido is synchronized, so within one JVM
 * only one thread at a time reads, bumps and commits the counter in its own transaction before the
 * new value is returned.
 */
package financeiro.webservice.pjbank;

import financeiro.persistencia.tables.PJBankSequenciaNumeroPedido;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class PJBankSequenciaNumeroPedidoGenerator {

	// Variables

	public static PJBankSequenciaNumeroPedidoGenerator instance;

	// Constructors

	private PJBankSequenciaNumeroPedidoGenerator() {
	}

	/**
	 * Synchronized so two threads making the first call at the same moment cannot each build their
	 * own instance.
	 */
	public static synchronized PJBankSequenciaNumeroPedidoGenerator getInstance() {
		if (instance == null) {
			instance = new PJBankSequenciaNumeroPedidoGenerator();
		}
		return instance;
	}

	/**
	 * Returns 1 when the gateway has no row yet, inserting that row, and otherwise the stored
	 * number plus one, so 5 becomes 6. Any failure inside the transaction is rolled back and
	 * rethrown as GenericException; if the rollback also fails, its error is printed and the
	 * original cause is still the one wrapped.
	 */
	public synchronized Integer getNumeroPedido(BoletoGateway bg, IUsuario usuario) throws RemoteException, GenericException {

		ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);

		Transaction trxx = DataModulo.newTransaction();

		PJBankSequenciaNumeroPedido seq = null;

		try {
			trxx.startTransaction();

			seq = om.findById(PJBankSequenciaNumeroPedido.class, bg.getIdBoletoGateway(), trxx, usuario);

			if (seq == null) {
				seq = new PJBankSequenciaNumeroPedido();
				seq.setIdBoletoGateway(bg.getIdBoletoGateway());
				seq.setNumeroPedido(1);
				seq.setDadosBasicos(usuario, true);
				trxx.insert(seq, usuario);
			} else {
				seq.setNumeroPedido(seq.getNumeroPedido() + 1);
				seq.setDadosBasicos(usuario, false);
				trxx.update(seq, usuario);
			}

			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				// Runs on success and failure alike; a close error is also rethrown as
				// GenericException.
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

		return seq.getNumeroPedido();
	}

}
