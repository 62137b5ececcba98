/*
 * The sync states of an empresa, three constants compared by name.
 */
package base.persistencia.tables.nota.fiscal;

public enum StatusSincronizacaoEmpresa {
	SINCRONIZADA, NAO_SINCRONIZADA, AGUARDANDO_ATUALIZACAO
}
