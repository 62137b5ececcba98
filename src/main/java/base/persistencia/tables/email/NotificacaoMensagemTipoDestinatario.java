/*
 * Kinds of recipient for tipoDestinatario. PERFIL is the only value, matched by name.
 */
package base.persistencia.tables.email;

public enum NotificacaoMensagemTipoDestinatario {
	PERFIL
}
