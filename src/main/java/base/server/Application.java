package base.server;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * The server of queued jobs and scheduled tasks. Its settings come from the classpath file
 * config.properties: server.name (the name this server answers to in the gateways' and notas'
 * server name columns), server.tmp (folder of temporary files, the system's temporary folder
 * when unset), server.url.rest.api (base address of the REST API, ending in "/") and
 * server.certificado.dir (folder of the banks' digital certificates) and the Nexxera exchange
 * folders server.nexxera.inbox, .outbox, .sentbox, .readbox and .readbox.extratos. The folders
 * that callers join with a file name come back ending in a separator.
 */
public class Application {

	private static Application instance;

	private final Properties config = new Properties();

	private Application() {
		try (InputStream in = Application.class.getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				config.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized Application getInstance() {
		if (instance == null) {
			instance = new Application();
		}
		return instance;
	}

	/** The name of this server; a system property of the same key wins over the file. */
	public String getServerName() {
		return setting("server.name", null);
	}

	public String getTmp() {
		return setting("server.tmp", System.getProperty("java.io.tmpdir"));
	}

	public String getUrlRestApi() {
		return setting("server.url.rest.api", null);
	}

	/** The system's temporary folder. */
	public String getSystemTemp() {
		return System.getProperty("java.io.tmpdir");
	}

	public String getDiretorioCertificadoDigital() {
		return pasta("server.certificado.dir");
	}

	public String getDiretorioNexxeraInbox() {
		return pasta("server.nexxera.inbox");
	}

	public String getDiretorioNexxeraOutbox() {
		return pasta("server.nexxera.outbox");
	}

	public String getDiretorioNexxeraSentbox() {
		return pasta("server.nexxera.sentbox");
	}

	public String getDiretorioNexxeraReadbox() {
		return pasta("server.nexxera.readbox");
	}

	public String getDiretorioNexxeraReadboxExtratos() {
		return pasta("server.nexxera.readbox.extratos");
	}

	/** The date format of the SQL the server writes: yyyy-MM-dd. */
	public SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	private String pasta(String key) {
		String dir = setting(key, null);
		return dir == null || dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	private String setting(String key, String def) {
		String v = System.getProperty(key, config.getProperty(key));
		return v == null || v.trim().isEmpty() ? def : v.trim();
	}
}
