/*
 * Builds boletos through the org.jboleto layouts and checks the bar code, the digitable line and
 * the formatted fields for Banrisul, Banco do Brasil and Itaú. The first test also renders one
 * boleto through a Generator into a byte buffer and reads its text back with PdfReader. The second
 * test only builds layouts with getInstanceBanco, without a generator.
 */
package org.jboleto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;

import org.jboleto.bancos.Itau;
import org.jboleto.control.Generator;
import org.junit.jupiter.api.Test;

class JBoletoTest {

	@Test
	void boletoBanrisulVaiParaPdf() throws Exception {
		// An empty start value makes every field that is not set read "" rather than null.
		JBoletoBean bean = new JBoletoBean("");
		bean.setAgencia("1102");
		bean.setCodCliente("9000150");
		bean.setNossoNumero("22832563");
		bean.setDataVencimento("01/03/2025");
		bean.setValorBoleto("123.45");
		bean.setNomeSacado("FULANO DE TAL");

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Generator generator = new Generator(pdf);
		// Bank number 41 with no class name selects the Banrisul layout.
		JBoleto jBoleto = new JBoleto(generator, bean, 41, null);
		generator.close();

		Banco banco = jBoleto.getBoleto();
		// due-date factor 1007 (restarted at 1000 on 22/02/2025), value in cents, free field with
		// the double check digit
		assertEquals("04191100700000123452111029000150228325634059", banco.getCodigoBarras());
		// The first field is 0419 plus the free field's first five digits 21110 and their modulo
		// 10 digit 7; the fourth field is the bar code's check digit 1, and the last is the factor
		// and the value.
		assertEquals("04192.11107 29000.150226 83256.340593 1 10070000012345", banco.getLinhaDigitavel());
		assertEquals("22832563-51", banco.getNossoNumeroFormatted());

		PdfReader reader = new PdfReader(pdf.toByteArray());
		assertEquals(1, reader.getNumberOfPages());
		String texto = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(texto.contains(banco.getLinhaDigitavel()));
		assertTrue(texto.contains("FULANO DE TAL"));
	}

	@Test
	void codigoBarrasBancoDoBrasilEItau() {
		// Banco do Brasil, 7-digit convênio: six zeros, the 17-digit nosso número and the carteira
		Banco bb = JBoleto.getInstanceBanco(bean("1234", "123456", "18", "12345670000000042"), 1, null);
		assertEquals("00194100700000123450000001234567000000004218", bb.getCodigoBarras());
		assertEquals("00190.00009 01234.567004 00000.042184 4 10070000012345", bb.getLinhaDigitavel());

		// Itaú: carteira, nosso número and its DAC 8, agency, account and its DAC 7, 000
		Banco itau = JBoleto.getInstanceBanco(bean("0057", "12345", "110", "12345678"), 341, "");
		assertEquals("34197100700000123451101234567880057123457000", itau.getCodigoBarras());
		assertEquals("34191.10121 34567.880058 71234.570001 7 10070000012345", itau.getLinhaDigitavel());
		assertEquals("110/12345678-8", itau.getNossoNumeroFormatted());
		assertEquals("0057/12345-7", itau.getAgenciaCodCedenteFormatted());

		// a layout class named in classe_banco wins over the bank number
		assertInstanceOf(Itau.class, JBoleto.getInstanceBanco(bean("0057", "12345", "110", "12345678"), 1, "org.jboleto.bancos.Itau"));
	}

	/**
	 * A fixed due date and value give every bar code here the same factor 1007 and cents
	 * 0000012345.
	 */
	private static JBoletoBean bean(String agencia, String conta, String carteira, String nossoNumero) {
		JBoletoBean bean = new JBoletoBean("");
		bean.setAgencia(agencia);
		bean.setContaCorrente(conta);
		bean.setCarteira(carteira);
		bean.setNossoNumero(nossoNumero);
		bean.setDataVencimento("01/03/2025");
		bean.setValorBoleto("123.45");
		return bean;
	}
}
