package swa.persistency;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import swa.persistency.exceptions.GenericException;

/**
 * Opens the JDBC connections to the MariaDB that the classpath file config.properties names
 * (db.host, db.port, db.name, db.user, db.password).
 */
public class DataModulo {

	private static Properties settings;

	/**
	 * A transaction on a connection of its own, opened at its first use.
	 */
	public static Transaction newTransaction() {
		return new Transaction();
	}

	static synchronized Properties getSettings() throws GenericException {
		if (settings == null) {
			Properties p = new Properties();
			try (InputStream in = DataModulo.class.getClassLoader().getResourceAsStream("config.properties")) {
				if (in == null) {
					throw new GenericException("Arquivo de configuração config.properties não encontrado no classpath");
				}
				p.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new GenericException("Erro ao ler config.properties: " + e.getMessage(), e);
			}
			settings = p;
		}
		return settings;
	}

	static Connection openConnection() throws SQLException {
		Properties p;
		try {
			p = getSettings();
		} catch (GenericException e) {
			throw new SQLException(e.getMessage(), e);
		}
		String url = "jdbc:mariadb://" + p.getProperty("db.host", "localhost") + ":" + p.getProperty("db.port", "3306") + "/"
				+ p.getProperty("db.name", "");
		return DriverManager.getConnection(url, p.getProperty("db.user"), p.getProperty("db.password"));
	}
}
