/*
 * The nota fiscal gateway choices, two constants compared by name.
 */
package base.persistencia.tables.nota.fiscal;

public enum GatewayNotaFiscal {
	PLUGNOTAS, MANAGER_SAAS
}
