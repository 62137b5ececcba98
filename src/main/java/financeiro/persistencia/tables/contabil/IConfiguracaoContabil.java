/*
 * Declares accessors for grouping settings and a client code, plus two string constants.
 */
package financeiro.persistencia.tables.contabil;

public interface IConfiguracaoContabil {
	String TRANSACAO = "TRANSACAO";
	String PLANO_CONTA = "PLANO_CONTA";

	String getAgruparPor();

	String getAgruparDespesasPor();

	String getCodigoCliente();
}
