package financeiro.boleto.emissao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import financeiro.persistencia.tables.MetodoRecebimento;

import org.junit.jupiter.api.Test;

class DigitoVerificadorTest {

	@Test
	void banrisulDuploDigito() throws Exception {
		BanrisulDigitoVerificador dv = new BanrisulDigitoVerificador();
		String dados = dv.getDadosParaCalculoDigito(new MetodoRecebimento(), "00009194", null, null);
		assertEquals("38", dv.calculaDigitoVerificador(dados));
		assertTrue(dv.validaDigitoVerificador(dados, "38"));
		// modulo 11 gives remainder 1 with the first modulo 10 digit (6), so it is advanced to 7
		assertEquals("78", dv.calculaDigitoVerificador("00000016"));
	}

	@Test
	void itauDacSobreAgenciaContaCarteiraNossoNumero() throws Exception {
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.set_numeroAgencia("0057");
		mr.set_numeroConta("12345");
		mr.setCarteira("110");
		ItauDigitoVerificador dv = new ItauDigitoVerificador();
		String dados = dv.getDadosParaCalculoDigito(mr, "12345678", null, null);
		assertEquals("00571234511012345678", dados);
		assertEquals("8", dv.calculaDigitoVerificador(dados));
	}

	@Test
	void hsbcCnrDigitos() throws Exception {
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setSequencia2("8351202");
		mr.setSequencia3("4");
		HSBCDigitoVerificadorCNR dv = new HSBCDigitoVerificadorCNR();
		String dados = dv.getDadosParaCalculoDigito(mr, "239104761", null, null);
		// first digit over the nosso número, then the identifier, then the digit over
		// nosso número + digit + identifier summed with the beneficiary code
		assertEquals("942", dv.calculaDigitoVerificador(dados));
	}
}
