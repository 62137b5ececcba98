package base.server;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.job.StatusFilaProcessamento;
import base.server.tarefa.agendada.TarefaAgendada;
import base.server.tarefa.agendada.TarefaAgendadaController;
import base.server.tarefa.agendada.TarefaAgendadaCron;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.util.scan.ClassScan;

import financeiro.boleto.BoletoGatewayServiceFactory;
import financeiro.nfse.NotaFiscalServiceFactory;
import financeiro.tarefa.agendada.nfse.TarefaAgendadaEnvioNotasPlugNotas;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

import swa.persistency.manager.ObjectManagerServerCache;

/**
 * The server of queued jobs and scheduled tasks. Its settings come from the classpath file
 * config.properties: server.name (the name this server answers to in the gateways' and notas'
 * server name columns), server.tmp (folder of temporary files, the system's temporary folder
 * when unset), server.url.rest.api (base address of the REST API, ending in "/") and
 * server.certificado.dir (folder of the banks' digital certificates) and the Nexxera exchange
 * folders server.nexxera.inbox, .outbox, .sentbox, .readbox and .readbox.extratos. The folders
 * that callers join with a file name come back ending in a separator. {@link #setting} reads any
 * setting, a system property of the same key first; {@link #url} points an outside service's
 * address at its setting (asaas.url, bb.url, …).
 * <p>
 * {@link #main} starts the scheduled tasks (the TarefaAgendada and TarefaAgendadaCron classes of
 * the task packages, but TarefaAgendadaEnvioNotasPlugNotas, which NotaFiscalServiceFactory registers
 * with the NFS-e threads of each active ManagerSaaS gateway) in Quartz, starts those, then runs the
 * queue until stopped: every few seconds it hands each waiting FilaProcessamento row to the
 * IJobDelegator of the job packages that accepts it.
 */
public class Application {

	/** The package of the queue's jobs, with its subpackages. */
	private static final String PACOTE_JOBS = "financeiro.jobs";

	/** The packages of the scheduled tasks, with their subpackages when true. */
	private static final Object[][] PACOTES_TAREFAS = { { "financeiro.tarefa.agendada", true }, { "financeiro.boleto", false }, { "financeiro.pix", false } };

	/** Rows taken from the queue in one pass. */
	private static final int LIMITE_FILA = 100;

	/** Pause between two passes of the queue, in milliseconds. */
	private static final long INTERVALO_FILA = 5000;

	private static ArrayList<IJobDelegator> jobs;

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

	public static void main(String[] args) throws Exception {
		getInstance();
		for (Object[] pacote : PACOTES_TAREFAS) {
			for (Class<?> c : ClassScan.getPackageClasses((String) pacote[0], (Boolean) pacote[1],
					classe -> !Modifier.isAbstract(classe.getModifiers()) && (TarefaAgendada.class.isAssignableFrom(classe) || TarefaAgendadaCron.class.isAssignableFrom(classe))
							&& classe != TarefaAgendadaEnvioNotasPlugNotas.class)) {
				try {
					Object tarefa = c.getConstructor().newInstance();
					if (tarefa instanceof TarefaAgendadaCron) {
						TarefaAgendadaController.getInstance().addTarefaAgendadaCron((TarefaAgendadaCron) tarefa);
					} else {
						TarefaAgendadaController.getInstance().addTarefaAgendada((TarefaAgendada) tarefa);
					}
					System.out.println("Tarefa agendada: " + c.getName());
				} catch (Exception e) {
					System.out.println("Tarefa não agendada: " + c.getName());
					e.printStackTrace();
				}
			}
		}
		BoletoGatewayServiceFactory.getInstance().startThread();
		NotaFiscalServiceFactory.getInstance().startMultithreadByEmpresa();
		System.out.println("Servidor iniciado: " + getJobs().size() + " jobs na fila de processamento");
		while (true) {
			try {
				processarFila();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Thread.sleep(INTERVALO_FILA);
		}
	}

	/**
	 * One pass of the queue: each waiting row goes to the first job whose validaObjeto accepts it
	 * and is marked PROCESSANDO, then PROCESSADO, or ERRO with the job's message; a row no job
	 * accepts is marked ERRO. Returns the number of rows taken.
	 */
	public static int processarFila() throws Exception {
		FilaProcessamentoManager fpm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
		ArrayList<FilaProcessamento> fila = fpm.findAguardando(LIMITE_FILA);
		for (FilaProcessamento processo : fila) {
			IJobDelegator job = null;
			for (IJobDelegator j : getJobs()) {
				if (j.validaObjeto(processo)) {
					job = j;
					break;
				}
			}
			if (job == null) {
				fpm.atualizarStatus(processo, StatusFilaProcessamento.ERRO.name(), "Nenhum job aceita a rotina " + processo.getRotina());
				continue;
			}
			fpm.atualizarStatus(processo, StatusFilaProcessamento.PROCESSANDO.name(), null);
			try {
				job.execute(processo);
				fpm.atualizarStatus(processo, StatusFilaProcessamento.PROCESSADO.name(), null);
			} catch (Exception e) {
				fpm.atualizarStatus(processo, StatusFilaProcessamento.ERRO.name(), e.getMessage());
			}
		}
		return fila.size();
	}

	/** The jobs of {@link #PACOTE_JOBS}, one instance each. */
	private static synchronized ArrayList<IJobDelegator> getJobs() throws Exception {
		if (jobs == null) {
			ArrayList<IJobDelegator> lista = new ArrayList<>();
			for (Class<?> c : ClassScan.getPackageClasses(PACOTE_JOBS, true,
					classe -> !classe.isInterface() && !Modifier.isAbstract(classe.getModifiers()) && IJobDelegator.class.isAssignableFrom(classe))) {
				lista.add((IJobDelegator) c.getConstructor().newInstance());
			}
			jobs = lista;
		}
		return jobs;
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

	/** The setting of the key: the system property of that name first, then config.properties; def when unset or blank. */
	public String setting(String key, String def) {
		String v = System.getProperty(key, config.getProperty(key));
		return v == null || v.trim().isEmpty() ? def : v.trim();
	}

	/**
	 * The address of an outside service: when the setting key (such as asaas.url) is set, its
	 * scheme, host and port take the place of those of endereco, the path and query staying;
	 * unset, endereco as it is.
	 */
	public String url(String key, String endereco) {
		String base = setting(key, null);
		if (base == null || endereco == null) {
			return endereco;
		}
		return base.replaceAll("/+$", "") + endereco.replaceFirst("^[a-zA-Z]+://[^/?#]*", "");
	}
}
