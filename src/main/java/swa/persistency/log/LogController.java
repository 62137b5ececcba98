package swa.persistency.log;

import java.text.SimpleDateFormat;
import java.util.Date;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;

/**
 * The log of the program: lines on the standard output, stamped with the time.
 */
public class LogController implements ILogger {

	private static final LogController INSTANCE = new LogController();

	public static LogController getInstance() {
		return INSTANCE;
	}

	public ILogger getILogger() {
		return this;
	}

	@Override
	public void print(String message) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
	}

	/**
	 * A line about an operation of a user on an object (either may be null).
	 */
	public void log(Object objeto, IUsuario usuario, String descricao, Transaction trx) {
		print((usuario == null ? "" : "[usuario " + usuario.idUsuario() + "] ") + descricao
				+ (objeto == null ? "" : " " + objeto.getClass().getSimpleName()));
	}
}
