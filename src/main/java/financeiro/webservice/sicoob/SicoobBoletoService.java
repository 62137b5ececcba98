package financeiro.webservice.sicoob;

import financeiro.webservice.pjbank.PJBankException;
import financeiro.webservice.sicoob.transientes.SicoobBoleto;

/**
 * Provides registration of Sicoob boletos.
 */
public interface SicoobBoletoService {

	/**
	 * Registers a boleto on Sicoob server.
	 * @param boleto
	 * @return the response body returned by the server
	 * @throws PJBankException
	 */
	public String registrarBoleto(SicoobBoleto boleto) throws PJBankException;
	
}
