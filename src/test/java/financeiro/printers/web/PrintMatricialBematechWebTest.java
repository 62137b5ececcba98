/*
 * Checks the text that PrintMatricialBematechWeb builds. The simple receipt must carry the
 * received amount written out in Portuguese words on a line of its own, plus the org's trade name.
 * The detailed receipt must repeat itself as a second copy when the user configuration asks for
 * two.
 */
package financeiro.printers.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.permissoes.Org;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

class PrintMatricialBematechWebTest {

	@Test
	void reciboEscreveOValorPorExtenso() {
		TransacaoRecebimento tr = new TransacaoRecebimento();
		tr.setIdTransacaoRecebimento(7);
		tr.set_pagador("FULANO DE TAL");
		tr.set_origemTransacao("MENSALIDADE");
		tr.set_dataVencimentoTransacao(Date.valueOf("2025-03-10"));
		tr.setDataRecebimento(Timestamp.valueOf("2025-03-09 10:00:00"));
		tr.setValorRecebido(1234.56);
		Org org = new Org();
		org.setNomeFantasia("ESCOLA");

		String recibo = new PrintMatricialBematechWeb(new ConfiguracaoUsuario()).getReciboToPrint(tr, org, null);

		// The newlines around the words make the amount a whole line of its own; 1234.56 splits
		// into 1234 reais (mil, duzentos, trinta e quatro) and 56 centavos.
		assertTrue(recibo.contains("\nmil duzentos e trinta e quatro reais e cinquenta e seis centavos\n"), recibo);
		assertTrue(recibo.contains("ESCOLA"), recibo);
	}

	@Test
	void valoresRedondosEUmReal() {
		// These are the edge cases of the wording: 1.0 is singular, a round two million takes "de
		// reais", 1100.05 joins mil and cem with "e", and 0.5 has no reais part at all.
		assertTrue(recibo(1.0).contains("\num real\n"));
		assertTrue(recibo(2000000.0).contains("\ndois milhões de reais\n"));
		assertTrue(recibo(1100.05).contains("\nmil e cem reais e cinco centavos\n"));
		assertTrue(recibo(0.5).contains("\ncinquenta centavos\n"));
	}

	@Test
	void reciboDetalhadoTemAsCopiasDaConfiguracaoDaImpressora() {
		ConfiguracaoUsuario config = new ConfiguracaoUsuario();
		// Two configured copies are what should make the detailed receipt print its "SEGUNDA VIA".
		config.setNumeroCopiasRecibo(2);
		Transacao t = new Transacao();
		t.set_pagador("FULANO DE TAL");
		ArrayList<Transacao> transacoes = new ArrayList<>();
		transacoes.add(t);
		String recibo = new PrintMatricialBematechWeb(config).getReciboDetalhadoToPrint(transacoes, new Org(), new ArrayList<>(), null);
		assertTrue(recibo.contains("SEGUNDA VIA"), recibo);
	}

	/**
	 * Leaves the payer and the org name unset, so the receipt differs between calls only in the
	 * amount.
	 */
	private static String recibo(double valor) {
		TransacaoRecebimento tr = new TransacaoRecebimento();
		tr.set_origemTransacao("MENSALIDADE");
		tr.set_dataVencimentoTransacao(Date.valueOf("2025-03-10"));
		tr.setDataRecebimento(Timestamp.valueOf("2025-03-09 10:00:00"));
		tr.setValorRecebido(valor);
		return new PrintMatricialBematechWeb(new ConfiguracaoUsuario()).getReciboToPrint(tr, new Org(), null);
	}
}
