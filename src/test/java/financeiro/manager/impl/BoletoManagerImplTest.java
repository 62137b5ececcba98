package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.file.RMIFile;

import financeiro.boleto.emissao.ItauDigitoVerificador;
import financeiro.boleto.emissao.ItauNossoNumero;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * An Itaú CNAB 400 return file written by the bank on 17/12/26 (its header's DDMMAA at positions
 * 95-100): each boleto read from it carries that day as the bank's processing date. Needs the
 * MariaDB of .ci/run.
 */
class BoletoManagerImplTest {

	@Test
	void retornoItauDataDeProcessamentoDoBanco() throws Exception {
		MetodoRecebimento itau = new MetodoRecebimento();
		itau.setClassNossoNumero(ItauNossoNumero.class.getName());
		itau.setClassDigitoVerificador(ItauDigitoVerificador.class.getName());
		itau.setNaoValidarDigitoVerificador(1);
		StringBuilder header = new StringBuilder(" ".repeat(400)).replace(0, 9, "02RETORNO").replace(76, 79, "341").replace(94, 100, "171226");
		// a payment (06) of nosso número 99999999, which no boleto has
		StringBuilder detalhe = new StringBuilder("1" + "0".repeat(399)).replace(85, 93, "99999999").replace(108, 110, "06");
		byte[] arquivo = (header + "\n" + detalhe + "\n9\n").getBytes(StandardCharsets.ISO_8859_1);
		ArrayList<Boleto> boletos = FacadeFactoryLocal.newInstance(BoletoManager.class).findBoletosByArquivoRetorno(
				new RMIFile(arquivo, "itau.ret", "itau.ret", "text/plain", (long) arquivo.length), itau,
				FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		assertEquals(1, boletos.size());
		assertEquals("2026-12-17", boletos.get(0).getDataProcessamentoBanco().toString());
	}
}
