package financeiro.webservice.itau.boleto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import financeiro.webservice.itau.boleto.transientsv2.PessoaItauBoleto;

import org.junit.jupiter.api.Test;

/**
 * The payer of the Itaú boleto (version 2): a legal entity goes out, through the same Gson as
 * ItauBoletoV2ServiceImpl.registrarBoleto, with its CNPJ unformatted and padded to 14 digits in
 * the CNPJ field, and no CPF.
 */
class ItauBoletoMessagesTest {

	@Test
	void pagadorJuridicoSaiComOCnpj() {
		PessoaItauBoleto pessoa = new PessoaItauBoleto();
		pessoa.setTipo_pessoa("JURIDICA", "1.222.333/0001-81");

		JsonObject tipo = JsonParser.parseString(new Gson().toJson(pessoa)).getAsJsonObject().getAsJsonObject("tipo_pessoa");

		assertEquals("J", tipo.get("codigo_tipo_pessoa").getAsString());
		assertEquals("01222333000181", tipo.get("numero_cadastro_nacional_pessoa_juridica").getAsString());
		assertFalse(tipo.has("numero_cadastro_pessoa_fisica"));
	}
}
