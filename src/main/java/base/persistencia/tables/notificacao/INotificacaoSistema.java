package base.persistencia.tables.notificacao;

/**
 * A notice as the screen it opens sees it.
 */
public interface INotificacaoSistema {

	/**
	 * The notice's parameters, as "name#value;" pairs.
	 */
	String getParameters();
}
