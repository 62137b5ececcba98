package org.jboleto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;

import org.jboleto.control.Generator;
import org.junit.jupiter.api.Test;

class JBoletoTest {

	@Test
	void boletoBanrisulVaiParaPdf() throws Exception {
		JBoletoBean bean = new JBoletoBean("");
		bean.setAgencia("1102");
		bean.setCodCliente("9000150");
		bean.setNossoNumero("22832563");
		bean.setDataVencimento("01/03/2025");
		bean.setValorBoleto("123.45");
		bean.setNomeSacado("FULANO DE TAL");

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Generator generator = new Generator(pdf);
		JBoleto jBoleto = new JBoleto(generator, bean, 41, null);
		generator.close();

		Banco banco = jBoleto.getBoleto();
		// due-date factor 1007 (restarted at 1000 on 22/02/2025), value in cents, free field with
		// the double check digit
		assertEquals("04191100700000123452111029000150228325634059", banco.getCodigoBarras());
		assertEquals("04192.11107 29000.150226 83256.340593 1 10070000012345", banco.getLinhaDigitavel());
		assertEquals("22832563-51", banco.getNossoNumeroFormatted());

		PdfReader reader = new PdfReader(pdf.toByteArray());
		assertEquals(1, reader.getNumberOfPages());
		String texto = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(texto.contains(banco.getLinhaDigitavel()));
		assertTrue(texto.contains("FULANO DE TAL"));
	}
}
