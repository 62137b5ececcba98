/*
 * Checks both directions of the Asaas boleto charge as plain JSON. A BoletoRegistro and an
 * AsaasCliente are turned into an AsaasCobrancaRequest, serialized, and inspected field by field
 * in the JSON tree. A sample payment answer is parsed back into AsaasCobrancaConsultaUnicaResponse
 * and its values and dates are compared. No server or database is involved.
 */
package financeiro.webservice.asaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaRequest;
import financeiro.webservice.asaas.util.AsaasYyyyMmDdDateTypeAdapter;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * The boleto charge of the Asaas client: the request built by AsaasCobrancaRequest goes out with
 * the Asaas field names, and a charge answered by Asaas reads back through the service's Gson.
 */
class AsaasBoletoMessagesTest {

	@Test
	void cobrancaBoletoSaiComOsNomesDoAsaas() {
		BoletoRegistro boleto = new BoletoRegistro();
		boleto.setIdBoletoRegistro(321);
		boleto.set_motivoTransacao("Mensalidade 03/2030");
		boleto.set_dataVencimento(Date.valueOf("2030-03-10"));
		boleto.setValor(150.0);
		boleto.setJurosPercentual(1.0);
		boleto.setMulta(2.0);
		boleto.setDescontos(10.0);
		boleto.setDiasdesconto(5);
		AsaasCliente cliente = new AsaasCliente();
		cliente.setIdAsaas("cus_000005219613");

		// The boolean is passed as true; the assertions below check what it yields for a boleto
		// with interest, fine and discount all set.
		AsaasCobrancaRequest request = AsaasCobrancaRequest.createCobrancaBoletoRequest(boleto, cliente, true);
		// the same Gson as AsaasService.criarCobranca
		String json = new GsonBuilder().registerTypeAdapter(Date.class, new AsaasYyyyMmDdDateTypeAdapter()).create().toJson(request);
		JsonObject body = JsonParser.parseString(json).getAsJsonObject();

		assertEquals("cus_000005219613", body.get("customer").getAsString());
		assertEquals("BOLETO", body.get("billingType").getAsString());
		assertEquals("2030-03-10", body.get("dueDate").getAsString());
		assertEquals(150.0, body.get("value").getAsDouble());
		// idBoletoRegistro 321 travels as the string "321".
		assertEquals("321", body.get("externalReference").getAsString());
		// jurosPercentual 1.0 goes out as a PERCENTAGE interest, while descontos 10.0 with
		// diasdesconto 5 goes out as a FIXED discount with dueDateLimitDays 5.
		assertEquals("PERCENTAGE", body.getAsJsonObject("interest").get("type").getAsString());
		assertEquals(1.0, body.getAsJsonObject("interest").get("value").getAsDouble());
		assertEquals(2.0, body.getAsJsonObject("fine").get("value").getAsDouble());
		assertEquals(10.0, body.getAsJsonObject("discount").get("value").getAsDouble());
		assertEquals(5, body.getAsJsonObject("discount").get("dueDateLimitDays").getAsInt());
		assertEquals("FIXED", body.getAsJsonObject("discount").get("type").getAsString());
	}

	@Test
	void cobrancaRecebidaDoAsaasELidaDeVolta() {
		String answer = "{\"object\":\"payment\",\"id\":\"pay_080225913252\",\"dateCreated\":\"2030-02-20\","
				+ "\"customer\":\"cus_000005219613\",\"value\":150.0,\"netValue\":148.01,\"billingType\":\"BOLETO\","
				+ "\"status\":\"RECEIVED\",\"dueDate\":\"2030-03-10\",\"paymentDate\":\"2030-03-09\","
				+ "\"clientPaymentDate\":\"2030-03-08\",\"creditDate\":\"2030-03-11\",\"invoiceNumber\":\"00005492\","
				+ "\"invoiceUrl\":\"https://www.asaas.com/i/080225913252\",\"bankSlipUrl\":\"https://www.asaas.com/b/pdf/080225913252\","
				+ "\"externalReference\":\"321\",\"deleted\":false,\"anticipated\":false}";

		// the same Gson as AsaasService.consultarCobranca
		AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().getGsonBuilderForWebhook().create()
				.fromJson(answer, AsaasCobrancaConsultaUnicaResponse.class);

		assertEquals("pay_080225913252", cobranca.getId());
		assertEquals("cus_000005219613", cobranca.getCustomer());
		assertEquals("RECEIVED", cobranca.getStatus());
		assertEquals(150.0, cobranca.getValue());
		// value 150.0 and netValue 148.01 differ, so each getter is checked against its own field.
		assertEquals(148.01, cobranca.getNetValue());
		// The four dates are all different (paid 09, paid by the client 08, credited 11, due 10),
		// so a getter reading the wrong field would fail.
		assertEquals(Date.valueOf("2030-03-09"), cobranca.getPaymentDate());
		assertEquals(Date.valueOf("2030-03-08"), cobranca.getClientPaymentDate());
		assertEquals(Date.valueOf("2030-03-11"), cobranca.getCreditDate());
		assertEquals(Date.valueOf("2030-03-10"), cobranca.getDueDate());
		assertEquals("00005492", cobranca.getInvoiceNumber());
		assertFalse(cobranca.isAnticipated());
	}
}
