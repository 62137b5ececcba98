/*
 * Keeps one sequence number per receiving method in tb_boleto_sequencial_generator, with one row
 * per id_metodo_recebimento. getSequencial increments the stored value and persists it,
 * updateSequencial overwrites it, and getCurrentSequencial only reads it. Callers share a single
 * instance obtained through getInstance. Each call opens its own transaction from DataModulo and
 * commits on success. On any exception it rolls back and rethrows the original message as
 * BoletoSequencialException. In every case it attempts to close the connection in finally.
 */
package financeiro.manager.impl.boleto.sequencial;

import java.sql.ResultSet;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.log.LogController;

public class BoletoSequencialGenerator {

	private static BoletoSequencialGenerator instance;

	private BoletoSequencialGenerator() {
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized BoletoSequencialGenerator getInstance() {
		if (instance == null) {
			instance = new BoletoSequencialGenerator();
		}
		return instance;
	}
	
	/**
	 * Recupera o sequencial a partir do método recebimento 
	 */
	public synchronized int getSequencial(Integer idMetodoRecebimento) throws BoletoSequencialException {
		// The method is synchronized on the shared instance, so calls in this JVM run one at a
		// time. Two callers of this method therefore never read the same stored value and hand out
		// the same number.
		LogController.getInstance().print("BoletoSequencialGenerator.getSequencial - entrou");

		if (idMetodoRecebimento == null) {
			throw new BoletoSequencialException("Código do método de recebimento é obrigatório");
		}

		Transaction trx = null;

		ResultSet rs = null;

		Integer sequencial = null;
		try {
			trx = DataModulo.newTransaction();
			trx.setTransactionIsolation();
			trx.startTransaction();

			rs = trx.executeQuery("select sequencial from tb_boleto_sequencial_generator where id_metodo_recebimento = " + idMetodoRecebimento);

			// At most the first row is read. With no row, sequencial stays null, which selects the
			// creation path below.
			if (rs.next()) {
				sequencial = rs.getInt("sequencial");
			}

			// On first use for a method the sequence starts at 1: a row holding 1 is inserted and
			// 1 is returned at once. The finally block still closes the result set and connection,
			// but the closing log line is skipped.
			if (sequencial == null) {
				LogController.getInstance().print("Sequencial não encontrado, criando uma nova sequencia para o método recebimento " + idMetodoRecebimento);
				trx.execute("insert into tb_boleto_sequencial_generator(id_metodo_recebimento, sequencial) values(" + idMetodoRecebimento + ", 1)");

				trx.commitTransaction();

				return 1;
			}
			
			// The stored value is the last number handed out, so the next one is that plus one. A
			// stored 41 is updated to 42, and 42 is returned.
			sequencial = sequencial + 1;

			trx.execute("update tb_boleto_sequencial_generator set sequencial = " + sequencial + " where id_metodo_recebimento = " + idMetodoRecebimento);

			trx.commitTransaction();
		}
		catch (Exception e) {
			// If opening failed, trx may still be null, and the rollback can fail too. That
			// failure is swallowed, so the caller receives the original message.
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (Exception ex) {
				;
			}
			throw new BoletoSequencialException(e.getMessage());
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception ex) {
					;
				}
			}
			
			try {
				trx.closeConnection();
			}
			catch (Exception ex) {
				;
			}
		}

		LogController.getInstance().print("BoletoSequencialGenerator.getSequencial - sequencial gerado: " + sequencial);

		return sequencial;
	}
	
	/**
	 * Sets the stored value outright instead of incrementing it. It uses MySQL's INSERT ... ON
	 * DUPLICATE KEY UPDATE, so a missing row is created and an existing one is overwritten,
	 * provided id_metodo_recebimento is a unique key. The value counts as already used: after
	 * updateSequencial(7, 100), the next getSequencial(7) returns 101.
	 */
	public void updateSequencial(Integer idMetodoRecebimento, Integer sequencial) throws BoletoSequencialException {
		LogController.getInstance().print("BoletoSequencialGenerator.updateSequencial - entrou");

		if (idMetodoRecebimento == null) {
			throw new BoletoSequencialException("Código do método de recebimento é obrigatório");
		}

		if (sequencial == null) {
			throw new BoletoSequencialException("A sequência inicial ou atual é obrigatória");
		}

		Transaction trx = null;

		try {
			trx = DataModulo.newTransaction();
			trx.setTransactionIsolation();
			trx.startTransaction();

			LogController.getInstance().print("Atualizando a sequencia para o método recebimento " + idMetodoRecebimento);
			trx.execute("insert into tb_boleto_sequencial_generator(" + 
				"\tid_metodo_recebimento, " + 
				"\tsequencial) values(" + 
				"\t" + idMetodoRecebimento + ", " + 
				"\t" + sequencial + 
				") ON DUPLICATE KEY UPDATE sequencial = VALUES(sequencial) ");

			trx.commitTransaction();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (Exception ex) {
				;
			}
			throw new BoletoSequencialException(e.getMessage());
		}
		finally {
			try {
				trx.closeConnection();
			}
			catch (Exception ex) {
				;
			}
		}

		LogController.getInstance().print("BoletoSequencialGenerator.updateSequencial - sequencial atualizado: " + sequencial);

	}
	
	/**
	 * Reads the stored value without changing it and returns 0 when the method has no row yet.
	 * This is the last number handed out, not the next one.
	 */
	public int getCurrentSequencial(Integer idMetodoRecebimento) throws BoletoSequencialException {
		LogController.getInstance().print("BoletoSequencialGenerator.getCurrentSequencial - entrou");

		if (idMetodoRecebimento == null) {
			throw new BoletoSequencialException("Código do método de recebimento é obrigatório");
		}

		Transaction trx = null;

		ResultSet rs = null;

		Integer sequencial = null;
		try {
			trx = DataModulo.newTransaction();
			trx.setTransactionIsolation();
			trx.startTransaction();

			rs = trx.executeQuery("select sequencial from tb_boleto_sequencial_generator where id_metodo_recebimento = " + idMetodoRecebimento);

			if (rs.next()) {
				sequencial = rs.getInt("sequencial");
			}

			trx.commitTransaction();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (Exception ex) {
				;
			}
			throw new BoletoSequencialException(e.getMessage());
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception ex) {
					;
				}
			}
			
			try {
				trx.closeConnection();
			}
			catch (Exception ex) {
				;
			}
		}

		LogController.getInstance().print("BoletoSequencialGenerator.getCurrentSequencial - sequencial encontrada: " + sequencial);

		return (sequencial != null ? sequencial : 0);
	}
}
