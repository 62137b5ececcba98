/*
 * Deprecated holder of one lazily created shared instance; startThread reads the
 * tarefa.agendada.movimento.contabil.disabled system property and returns early when it is "1".
 */
package financeiro.tarefa.agendada.movimento.contabil;

@Deprecated
public class ThreadMovimentoContabilServiceFactory {

	private static ThreadMovimentoContabilServiceFactory instance;

	private ThreadMovimentoContabilServiceFactory() {
	}

	public static ThreadMovimentoContabilServiceFactory getInstance() {
		if (instance == null) {
			instance = new ThreadMovimentoContabilServiceFactory();
		}
		return instance;
	}

	public void startThread() {
		String tarefaDisabled = System.getProperty("tarefa.agendada.movimento.contabil.disabled");
		if ("1".equals(tarefaDisabled)) {
			return;
		}
	}

}
