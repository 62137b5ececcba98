package base.persistencia.tables.notificacao;

/**
 * A screen that a notice opens: it receives the notice and shows what it refers to.
 */
public interface INotificacaoFrame {

	void doNotificacaoFrame(INotificacaoSistema notificacao);
}
