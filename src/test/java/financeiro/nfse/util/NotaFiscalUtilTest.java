/*
 * Checks the tomador CPF and CNPJ validation in NotaFiscalUtil with no database, building notas in
 * memory. An empty result means valid; otherwise the error text must contain the expected message.
 */
package financeiro.nfse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

class NotaFiscalUtilTest {

	/**
	 * Sets only the name, person type, CPF and CNPJ of the tomador, and passes an empty gateway,
	 * so any error comes from these fields.
	 */
	private static String erros(String tipoPessoa, String cpf, String cnpj) {
		NotaFiscal nf = new NotaFiscal();
		nf.set_nomeTomador("Tomador");
		nf.set_tipoPessoaTomador(tipoPessoa);
		nf.set_cpfTomador(cpf);
		nf.set_cnpjTomador(cnpj);
		return NotaFiscalUtil.getErrosValidacao(nf, new NotaFiscalServicoGateway());
	}

	@Test
	void cpfDoTomadorPessoaFisica() {
		assertEquals("", erros("FISICA", "529.982.247-25", null));
		assertEquals("", erros("FISICA", "52998224725", null));
		assertTrue(erros("FISICA", "529.982.247-26", null).contains("CPF incorreto"));
		assertTrue(erros("FISICA", "111.111.111-11", null).contains("CPF incorreto"));
	}

	@Test
	void cnpjDoTomadorPessoaJuridica() {
		assertEquals("", erros("JURIDICA", null, "11.222.333/0001-81"));
		assertTrue(erros("JURIDICA", null, "11.222.333/0001-82").contains("CNPJ incorreto"));
		assertTrue(erros("JURIDICA", null, null).contains("não possui o CNPJ"));
	}
}
