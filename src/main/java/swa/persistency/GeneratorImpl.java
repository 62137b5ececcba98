/*
 * Reads the next value of a sequence either on a connection of its own or inside a caller's
 * transaction, wrapping SQL errors in GenericException with the sequence name.
 */
package swa.persistency;

import java.sql.SQLException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

/**
 * Values of the MariaDB sequences.
 */
public class GeneratorImpl {

	/**
	 * The next value of the sequence, read on a connection of its own.
	 */
	public int getGen(String sequence) throws GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			return trx.nextVal(sequence);
		} catch (SQLException e) {
			throw new GenericException("Erro ao ler o gerador " + sequence + ": " + e.getMessage(), e);
		} finally {
			try {
				// The own connection is closed even on failure; a close error is only logged, so
				// it hides neither the value nor the first error.
				trx.closeConnection();
			} catch (SQLException e) {
				LogController.getInstance().print("Erro ao fechar a conexão: " + e.getMessage());
			}
		}
	}

	public int getGen(String sequence, Transaction trx) throws GenericException {
		if (trx == null) {
			return getGen(sequence);
		}
		try {
			return trx.nextVal(sequence);
		} catch (SQLException e) {
			throw new GenericException("Erro ao ler o gerador " + sequence + ": " + e.getMessage(), e);
		}
	}
}
