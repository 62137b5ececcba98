/*
 * Deserialisation target that keeps a single property, registro_sistema_bancario, from a boleto
 * information reply; the ignoreUnknown setting makes Jackson drop every other key instead of
 * failing.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PJBankRetornoInformacaoBoleto implements Serializable {

	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

	private String registro_sistema_bancario;

	public String getRegistro_sistema_bancario() {
		return registro_sistema_bancario;
	}

	public void setRegistro_sistema_bancario(String registro_sistema_bancario) {
		this.registro_sistema_bancario = registro_sistema_bancario;
	}

}
