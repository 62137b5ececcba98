/*
 * Checks the Itaú Pix charge messages in both directions with one Gson, from ItauPixService's
 * getGsonBuilder(true), held in a field and shared by both tests. A request built by
 * ItauPixRequest for an individual payer is serialized and inspected, and a concluded charge
 * answer is parsed into ItauPixResponse.
 */
package financeiro.webservice.itau.pix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import base.persistencia.tables.perfil.Perfil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import financeiro.persistencia.tables.Transacao;

import java.sql.Timestamp;
import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * The Pix charge of the Itaú client: the request built by ItauPixRequest goes out with the field
 * names of the Pix API, and a paid charge answered by the bank reads back, as
 * ItauPixService.criarCobranca does both, through its getGsonBuilder(true).
 */
class ItauPixMessagesTest {

	private final Gson gson = ItauPixService.getInstance().getGsonBuilder(true).create();

	@Test
	void cobrancaPixSaiComOsNomesDaApiPix() {
		Perfil perfil = new Perfil();
		perfil.setTipoPessoa("FISICA");
		perfil.setCpf("12345678909");
		perfil.setNome("Maria da Silva");
		Transacao transacao = new Transacao();
		transacao.setValorAPagar(37.5);

		// Only the payer, amount, description and key are passed in; the 3600-second expiry
		// asserted below comes from the builder itself.
		ItauPixRequest request = ItauPixRequest.createCobrancaPixRequest(perfil, transacao, "Parcela 1", "chave@exemplo.com.br");
		JsonObject body = JsonParser.parseString(gson.toJson(request)).getAsJsonObject();

		assertEquals(3600, body.getAsJsonObject("calendario").get("expiracao").getAsInt());
		assertEquals("12345678909", body.getAsJsonObject("devedor").get("cpf").getAsString());
		// A FISICA payer sends cpf only; cnpj must be absent from devedor.
		assertFalse(body.getAsJsonObject("devedor").has("cnpj"));
		assertEquals("Maria da Silva", body.getAsJsonObject("devedor").get("nome").getAsString());
		// The double 37.5 goes out as the string "37.5", not padded to two decimals, while the
		// answer below carries "37.50" and keeps it as text.
		assertEquals("37.5", body.getAsJsonObject("valor").get("original").getAsString());
		assertEquals("chave@exemplo.com.br", body.get("chave").getAsString());
		assertEquals("Parcela 1", body.get("solicitacaoPagador").getAsString());
	}

	@Test
	void cobrancaPagaRespondidaPeloBancoELidaDeVolta() {
		String answer = "{\"calendario\":{\"criacao\":\"2030-03-10T10:00:00Z\",\"expiracao\":3600},"
				+ "\"txid\":\"7978c0c97ea847e78e8849634473c1f1\",\"revisao\":0,"
				+ "\"location\":\"pix.example.com/qr/v2/9d36b84fc70b478fb95c12729b90ca25\",\"status\":\"CONCLUIDA\","
				+ "\"devedor\":{\"cpf\":\"12345678909\",\"nome\":\"Maria da Silva\"},\"valor\":{\"original\":\"37.50\"},"
				+ "\"chave\":\"chave@exemplo.com.br\",\"solicitacaoPagador\":\"Parcela 1\","
				+ "\"pixCopiaECola\":\"00020101021226830014BR.GOV.BCB.PIX\","
				+ "\"pix\":[{\"endToEndId\":\"E12345678203003101000abcdef12345\",\"txid\":\"7978c0c97ea847e78e8849634473c1f1\","
				+ "\"valor\":\"37.50\",\"horario\":\"2030-03-10T10:05:30Z\"}]}";

		ItauPixResponse cobranca = gson.fromJson(answer, ItauPixResponse.class);

		assertEquals("7978c0c97ea847e78e8849634473c1f1", cobranca.getTxid());
		assertEquals("CONCLUIDA", cobranca.getStatus());
		assertEquals(3600, cobranca.getCalendario().getExpiracao());
		assertEquals("37.50", cobranca.getValor().getOriginal());
		assertEquals("00020101021226830014BR.GOV.BCB.PIX", cobranca.getPixCopiaECola());
		assertEquals("E12345678203003101000abcdef12345", cobranca.getPix().get(0).getEndToEndId());
		// horario is read as an instant in UTC, so the Z-suffixed time must equal Timestamp.from
		// of the same Instant.
		assertEquals(Timestamp.from(Instant.parse("2030-03-10T10:05:30Z")), cobranca.getPix().get(0).getHorario());
	}
}
