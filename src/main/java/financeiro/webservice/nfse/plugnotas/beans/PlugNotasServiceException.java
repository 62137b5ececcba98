package financeiro.webservice.nfse.plugnotas.beans;

import financeiro.nfse.exceptions.NotaFiscalGatewayException;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasServiceException}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada para lançar exceções ocorridas em qualquer operação nescessária do módulo de Nota Fiscal.
 *  Esta classe herda alguns métodos da superclasse <code>{@link NotaFiscalGatewayException}</code>.
 * </html>
 */

public class PlugNotasServiceException extends NotaFiscalGatewayException {

	/**
	 * Use this when there is no underlying exception to wrap.
	 */
	public PlugNotasServiceException(String message) {
		super(message);
	}
	
	/**
	 * Wraps an underlying failure so it can be handled as a NotaFiscalGatewayException.
	 */
	public PlugNotasServiceException(Throwable cause) {
		super(cause);
	}

}
