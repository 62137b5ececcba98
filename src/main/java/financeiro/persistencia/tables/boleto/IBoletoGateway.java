/*
 * Shared contract for boleto gateway configurations, with the string codes used for them. It
 * defines gateway codes, PIX key types and environments as interface constants, which are
 * implicitly public static final. Implementers expose a description, a gateway code, an
 * environment and a credential, and also whether they are credentialed and which account and
 * receipt type they use.
 */
package financeiro.persistencia.tables.boleto;

public interface IBoletoGateway {
	static final String PJBANK = "PJBANK";
	static final String PAGSEGURO = "PAGSEGURO";
	static final String IUGU = "IUGU";
	static final String BOLETO_SICOOB = "BOLETO_SICOOB";
	static final String MAXIPAGO = "MAXIPAGO";
	static final String CIELO = "CIELO";
	static final String BOLETO_ITAU = "BOLETO_ITAU";
	static final String BOLETO_ITAU_V2 = "BOLETO_ITAU_V2";
	static final String BOLETO_BANCO_BRASIL = "BOLETO_BANCO_BRASIL";
	static final String ASAAS = "ASAAS";
	static final String GETNET = "GETNET";


	/**
	 * Holds eight of the eleven codes: PAGSEGURO, IUGU and BOLETO_ITAU_V2 are declared but left
	 * out of this list.
	 */
	public static final String[] GATEWAYS = { PJBANK, BOLETO_SICOOB, MAXIPAGO, CIELO, BOLETO_ITAU, BOLETO_BANCO_BRASIL, ASAAS, GETNET};

	String descricao();

	String gateway();

	String ambiente();

	String credencial();

	/**
	 * Key type codes; the same names as the document types CPF and CNPJ, plus phone, e-mail and
	 * random keys.
	 */
	static final String CPF = "CPF";
	static final String CNPJ = "CNPJ";
	static final String CELULAR = "CELULAR";
	static final String EMAIL = "EMAIL";
	static final String ALEATORIA = "ALEATORIA";

	static final String PRODUCAO = "PRODUCAO";
	static final String HOMOLOGACAO = "HOMOLOGACAO";

	/**
	 * Homologation is listed before production.
	 */
	public static final String[] AMBIENTES = { HOMOLOGACAO, PRODUCAO };

	public boolean isCredenciada();

	public Integer getIdAgenciaConta();

	public Integer getIdTipoRecebimento();
}
