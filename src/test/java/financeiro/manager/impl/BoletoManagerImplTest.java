/*
 * Tests that feed hand-built CNAB 400 and CNAB 240 return lines to BoletoManager and the banks'
 * nosso-número classes, checking which date, value and reason each reading yields. Lines are made
 * by padding a string to the layout's width and writing fields with StringBuilder.replace, whose
 * 0-based, end-exclusive indexes mean replace(94, 100, ...) fills columns 95-100. The database
 * tests build a MetodoRecebimento naming the bank's nosso-número and check-digit classes, then
 * read the file as the seed's admin user. The due-date tests and the parallel test call the parser
 * classes directly, with no database.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.boleto.emissao.BBDigitoVerificador;
import financeiro.boleto.emissao.BBNossoNumero;
import financeiro.boleto.emissao.BBNossoNumeroCarteira17Tipo1;
import financeiro.boleto.emissao.BBSwaPayCieloNossoNumeroCarteira17Tipo1;
import financeiro.boleto.emissao.BancoNordesteDigitoVerificador;
import financeiro.boleto.emissao.BancoNordesteNossoNumero;
import financeiro.boleto.emissao.BradescoDigitoVerificador;
import financeiro.boleto.emissao.BradescoNossoNumero;
import financeiro.boleto.emissao.CaixaEconomicaDigitoVerificador;
import financeiro.boleto.emissao.CaixaEconomicaDigitoVerificador240;
import financeiro.boleto.emissao.CaixaEconomicaNossoNumero;
import financeiro.boleto.emissao.CaixaEconomicaNossoNumero240;
import financeiro.boleto.emissao.CaixaEconomicaNossoNumeroSigcb240;
import financeiro.boleto.emissao.CaixaEconomicaNossoNumeroSigcb400;
import financeiro.boleto.emissao.CresolDigitoVerificador;
import financeiro.boleto.emissao.CresolNossoNumero;
import financeiro.boleto.emissao.ItauDigitoVerificador;
import financeiro.boleto.emissao.ItauNossoNumero;
import financeiro.boleto.emissao.ItauNossoNumero240;
import financeiro.boleto.emissao.MercantilNossoNumero;
import financeiro.boleto.emissao.SicoobCorrespondenteBBNossoNumeroCarteira17Tipo1;
import financeiro.manager.BancoNossoNumero;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * An Itaú CNAB 400 return file written by the bank on 17/12/26 (its header's DDMMAA at positions
 * 95-100): each boleto read from it carries that day as the bank's processing date. Needs the
 * MariaDB of .ci/run.
 */
class BoletoManagerImplTest {

	@Test
	void retornoItauDataDeProcessamentoDoBanco() throws Exception {
		// The reading method names, by class name, the nosso-número parser and the check-digit
		// calculator the manager uses for this file.
		MetodoRecebimento itau = new MetodoRecebimento();
		itau.setClassNossoNumero(ItauNossoNumero.class.getName());
		itau.setClassDigitoVerificador(ItauDigitoVerificador.class.getName());
		itau.setNaoValidarDigitoVerificador(1);
		// Header of 400 columns: record "02RETORNO" in columns 1-9, bank code 341 in 77-79, and
		// "171226" in 95-100, which read as DDMMAA gives the 2026-12-17 asserted below.
		StringBuilder header = new StringBuilder(" ".repeat(400)).replace(0, 9, "02RETORNO").replace(76, 79, "341").replace(94, 100, "171226");
		// a payment (06) of nosso número 99999999, which no boleto has
		StringBuilder detalhe = new StringBuilder("1" + "0".repeat(399)).replace(85, 93, "99999999").replace(108, 110, "06");
		// Detail and trailer "9" follow the header, one per line; ISO-8859-1 gives one byte per
		// character, so the RMIFile length equals the character count.
		byte[] arquivo = (header + "\n" + detalhe + "\n9\n").getBytes(StandardCharsets.ISO_8859_1);
		ArrayList<Boleto> boletos = FacadeFactoryLocal.newInstance(BoletoManager.class).findBoletosByArquivoRetorno(
				new RMIFile(arquivo, "itau.ret", "itau.ret", "text/plain", (long) arquivo.length), itau,
				FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// The nosso número matches no boleto, yet the line still comes back as one Boleto, which
		// is what lets the dates of an unknown payment be checked.
		assertEquals(1, boletos.size());
		assertEquals("2026-12-17", boletos.get(0).getDataProcessamentoBanco().toString());
	}

	/** Reads a return file of the given lines with the bank's classes, the digit not checked. */
	private static ArrayList<Boleto> ler(Class<?> nossoNumero, Class<?> digito, CharSequence... linhas) throws Exception {
		// Same setup as the Itaú test: check-digit validation turned off with 1, so made-up nosso
		// números are not rejected.
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setClassNossoNumero(nossoNumero.getName());
		mr.setClassDigitoVerificador(digito.getName());
		mr.setNaoValidarDigitoVerificador(1);
		// Every line, including the last, ends in "\n" before encoding.
		byte[] arquivo = (String.join("\n", linhas) + "\n").getBytes(StandardCharsets.ISO_8859_1);
		return FacadeFactoryLocal.newInstance(BoletoManager.class).findBoletosByArquivoRetorno(
				new RMIFile(arquivo, "retorno.ret", "retorno.ret", "text/plain", (long) arquivo.length), mr,
				FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
	}

	/**
	 * A Caixa CNAB 240 entry confirmed (02) on 17/12/2026: its segment U has no credit date, so
	 * nothing was settled.
	 */
	@Test
	void retornoCaixa240SemDataDeCreditoNaoTemLiquidacao() throws Exception {
		// CNAB 240 file header: bank 104, lot 0000, record type 0, and "17122026" in columns
		// 144-151.
		StringBuilder header = new StringBuilder(" ".repeat(240)).replace(0, 8, "10400000").replace(143, 151, "17122026");
		// Segment T of lot 0001, sequence 00001, movement 02, with nosso número "9999999999" in
		// columns 47-56.
		StringBuilder t = new StringBuilder(" ".repeat(240)).replace(0, 17, "1040001300001T 02").replace(46, 56, "9999999999");
		// Segment U has "17122026" in columns 138-145 and blanks over columns 146-153; the first
		// becomes the receipt date, and the blank credit date must leave the settlement date null.
		StringBuilder u = new StringBuilder("0".repeat(240)).replace(0, 17, "1040001300002U 02").replace(137, 145, "17122026").replace(145, 153, " ".repeat(8));
		ArrayList<Boleto> boletos = ler(CaixaEconomicaNossoNumero240.class, CaixaEconomicaDigitoVerificador240.class, header, t, u);
		assertEquals(1, boletos.size());
		assertEquals("2026-12-17", boletos.get(0).getDataRecebimento().toString());
		assertNull(boletos.get(0).getDataLiquidacao());
	}

	/**
	 * Entries rejected: Caixa's reason is three digits at 80-82, Bradesco's five two-digit codes
	 * at 319-328.
	 */
	@Test
	void retornoMotivoDaEntradaRejeitada() throws Exception {
		// Caixa 400 header with bank code 104; this header is reused, with only the bank code
		// changed, for the Bradesco case further down.
		StringBuilder header = new StringBuilder(" ".repeat(400)).replace(0, 9, "02RETORNO").replace(76, 79, "104").replace(94, 100, "171226");
		// Nosso número in columns 63-72, rejection reason "010" in columns 80-82 and occurrence
		// "99" in columns 109-110.
		StringBuilder detalhe = new StringBuilder("1" + "0".repeat(399)).replace(62, 72, "9999999999").replace(79, 82, "010").replace(108, 110, "99");
		assertEquals("Inclusão de Título já Existente",
				ler(CaixaEconomicaNossoNumero.class, CaixaEconomicaDigitoVerificador.class, header, detalhe, "9").get(0).getMotivoOcorrencia());
		// SIGCB 400 reads a 17-digit nosso número from columns 57-73, which overwrites the earlier
		// number; the reason "010" stays in place, so both readings rest on the same code.
		detalhe.replace(56, 73, "99999999999999999");
		// The SIGCB text joins the occurrence, the reason and "Boleto = " plus the 17 digits, with
		// two spaces before the bar.
		assertEquals("Entrada Rejeitada  | Inclusão de título já existente na base  Boleto = 99999999999999999",
				ler(CaixaEconomicaNossoNumeroSigcb400.class, CaixaEconomicaDigitoVerificador.class, header, detalhe, "9").get(0).getMotivoOcorrencia());
		// Only the bank code changes to 237; the header date stays as it was.
		header.replace(76, 79, "237");
		// Fresh detail of zeros: occurrence 03 in columns 109-110 and the pairs 10, 20, 00, 00, 00
		// in columns 319-328; the expected text carries one reason and an 11-zero nosso número.
		detalhe = new StringBuilder("1" + "0".repeat(399)).replace(108, 110, "03").replace(318, 328, "1020000000");
		assertEquals("Entrada Rejeitada  | Carteira inválida Boleto = 00000000000",
				ler(BradescoNossoNumero.class, BradescoDigitoVerificador.class, header, detalhe, "9").get(0).getMotivoOcorrencia());
	}

	/** Caixa SIGCB 400: occurrence 20 is a title still open (em ser), not a payment. */
	@Test
	void retornoCaixaSigcb400EmSer() throws Exception {
		// Same Caixa 400 header as in the rejection test.
		StringBuilder header = new StringBuilder(" ".repeat(400)).replace(0, 9, "02RETORNO").replace(76, 79, "104").replace(94, 100, "171226");
		// 17-digit nosso número in columns 57-73 and occurrence 20 in columns 109-110.
		StringBuilder detalhe = new StringBuilder("1" + "0".repeat(399)).replace(56, 73, "99999999999999999").replace(108, 110, "20");
		// The expected text ends in a space, so trimming the message would break this assertion.
		assertEquals("Em Ser ", ler(CaixaEconomicaNossoNumeroSigcb400.class, CaixaEconomicaDigitoVerificador.class, header, detalhe, "9").get(0).getMotivoOcorrencia());
	}

	/** Two BB carteira 17 return files read at once: each line keeps its own settlement date. */
	@Test
	void liquidacaoBBCarteira17EmParalelo() throws Exception {
		// Two threads, so both readers can run at the same time.
		ExecutorService leitores = Executors.newFixedThreadPool(2);
		ArrayList<Future<String>> lidas = new ArrayList<>();
		// Each date goes as DDMMAA into columns 176-181 of a detail line whose record type is "7".
		for (String data : new String[] {"171226", "010325"}) {
			String linha = new StringBuilder("7" + "0".repeat(399)).replace(175, 181, data).toString();
			// Each task builds its own parser, reads its line once, then 500 more times, and
			// returns "divergiu" if any reading differs from the first; the asserted result also
			// has to match that task's own date.
			lidas.add(leitores.submit(() -> {
				BBNossoNumeroCarteira17Tipo1 bnn = new BBNossoNumeroCarteira17Tipo1();
				String primeira = String.valueOf(bnn.getDataLiquidacao(linha));
				for (int i = 0; i < 500; i++) {
					if (!primeira.equals(String.valueOf(bnn.getDataLiquidacao(linha)))) return "divergiu";
				}
				return primeira;
			}));
		}
		// get() waits for the first task, whose "171226" must give 2026-12-17, while the second's
		// "010325" must give 2025-03-01.
		assertEquals("2026-12-17", lidas.get(0).get());
		assertEquals("2025-03-01", lidas.get(1).get());
		leitores.shutdown();
	}

	/** Banco do Nordeste writes its processing date as DDMMAA at 95-100 of the header. */
	@Test
	void retornoBancoNordesteDataDeProcessamento() throws Exception {
		// Header with bank code 004 and "171226" in columns 95-100.
		StringBuilder header = new StringBuilder(" ".repeat(400)).replace(0, 9, "02RETORNO").replace(76, 79, "004").replace(94, 100, "171226");
		// Seven-digit nosso número in columns 63-69 and occurrence 02, a confirmation rather than
		// a payment, so only the header date is checked.
		StringBuilder detalhe = new StringBuilder("1" + "0".repeat(399)).replace(62, 69, "9999999").replace(108, 110, "02");
		assertEquals("2026-12-17",
				ler(BancoNordesteNossoNumero.class, BancoNordesteDigitoVerificador.class, header, detalhe, "9").get(0).getDataProcessamentoBanco().toString());
	}

	/** CNAB 240 segment U: paid on 17/12/2026 (columns 138-145), credited on 18/12/2026 (146-153). */
	private static String segmentoU(String banco) {
		// The bank code plus "00013" (lot 0001, record type 3) plus 232 zeros makes 240 columns;
		// "00002U 06" is sequence 2, segment U, movement 06; "000000000012345" in columns 78-92
		// reads as 123.45 with two implied decimals; the two 8-digit dates fill columns 138-153.
		return new StringBuilder(banco + "00013" + "0".repeat(232)).replace(8, 17, "00002U 06").replace(77, 92, "000000000012345")
				.replace(137, 153, "1712202618122026").toString();
	}

	/**
	 * Itaú CNAB 240: for this bank the settlement date comes from the credit date, not the payment
	 * date.
	 */
	@Test
	void retornoItau240DataDeCredito() throws Exception {
		// Header of "341" plus 237 zeros, 240 columns.
		String header = new StringBuilder("341" + "0".repeat(237)).toString();
		// a payment (06) of nosso número 99999999, which no boleto has
		String t = new StringBuilder("341" + "00013" + "0".repeat(232)).replace(8, 17, "00001T 06").replace(60, 68, "99999999").toString();
		// Segment T then segment U, the order in which a payment appears in the lot.
		ArrayList<Boleto> boletos = ler(ItauNossoNumero240.class, ItauDigitoVerificador.class, header, t, segmentoU("341"));
		assertEquals(1, boletos.size());
		// Columns 146-153 hold "18122026", so 2026-12-18 shows the credit date was taken, not
		// 2026-12-17.
		assertEquals("2026-12-18", boletos.get(0).getDataLiquidacao().toString());
	}

	/**
	 * Sicoob as correspondent of BB in the CNAB 240 layout, header of bank 001.
	 */
	@Test
	void retornoSicoobCorrespondenteBB240() throws Exception {
		String header = "001" + "0".repeat(237);
		// Twenty-digit nosso número in columns 38-57 of segment T.
		String t = new StringBuilder("001" + "00013" + "0".repeat(232)).replace(8, 17, "00001T 06").replace(37, 57, "99999999999999999999").toString();
		ArrayList<Boleto> boletos = ler(SicoobCorrespondenteBBNossoNumeroCarteira17Tipo1.class, BBDigitoVerificador.class, header, t, segmentoU("001"));
		assertEquals(1, boletos.size());
		// 123.45 comes from columns 78-92 of segment U, and the receipt date from columns 138-145.
		assertEquals(123.45, boletos.get(0).getValorRecebido());
		assertEquals("2026-12-17", boletos.get(0).getDataRecebimento().toString());
	}

	/**
	 * Cresol return in the 400 layout, its header carrying bank code 237.
	 */
	@Test
	void retornoCresolSemDataDePagamento() throws Exception {
		String header = new StringBuilder(" ".repeat(400)).replace(0, 9, "02RETORNO").replace(76, 79, "237").replace(94, 100, "171226").toString();
		// occurrence 06 of nosso número 99999999999, which no boleto has, with its payment date left blank
		String detalhe = new StringBuilder("1" + "0".repeat(399)).replace(70, 81, "99999999999").replace(108, 116, "06      ").toString();
		ArrayList<Boleto> boletos = ler(CresolNossoNumero.class, CresolDigitoVerificador.class, header, detalhe, "9");
		assertEquals(1, boletos.size());
		assertNull(boletos.get(0).getDataRecebimento());
	}

	/**
	 * Mercantil's due date is DDMMAA, so "171226" must come out as 2026-12-17.
	 */
	@Test
	void vencimentoDDMMAAMercantil() {
		// occurrence 06 at columns 109-110, due date 17/12/26 at columns 147-152
		String detalhe = new StringBuilder("1" + "0".repeat(399)).replace(108, 110, "06").replace(146, 152, "171226").toString();
		assertEquals("2026-12-17", new MercantilNossoNumero().getDataVencimento(detalhe).toString());
	}

	/**
	 * The due date of segment T is read the same way by each listed CNAB 240 class.
	 */
	@Test
	void vencimentoSegmento240() {
		// segment T, due date 17/12/2026 at columns 74-81, as the banks of the 240 layout read it
		String t = new StringBuilder("001" + "00013" + "0".repeat(232)).replace(8, 17, "00001T 06").replace(73, 81, "17122026").toString();
		// String.valueOf turns a null date into "null", so a class that finds no date fails the
		// assertion instead of throwing; the message names the class that failed.
		for (BancoNossoNumero banco : new BancoNossoNumero[] { new BBNossoNumeroCarteira17Tipo1(), new BBNossoNumero(),
				new BBSwaPayCieloNossoNumeroCarteira17Tipo1(), new BancoNordesteNossoNumero(), new CaixaEconomicaNossoNumero240(), new CaixaEconomicaNossoNumeroSigcb240() })
			assertEquals("2026-12-17", String.valueOf(banco.getDataVencimento(t)), banco.getClass().getSimpleName());
	}

	/**
	 * The remessa screen's "somente com CPF/CNPJ": the seed's boletos, whose pagadores have no
	 * CPF or CNPJ, are listed without it and left out with it.
	 */
	@Test
	void remessaSomenteComCpfCnpj() throws Exception {
		// The seed's admin user, as the remessa query needs one.
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		BoletoManager bm = FacadeFactoryLocal.newInstance(BoletoManager.class);
		// The argument after admin is the only one that differs between the two calls; with it
		// false the seed's boletos must be listed, so the list cannot be empty.
		assertFalse(bm.findBoletosRemessa(new BoletoRemessa(), null, null, null, null, false, false, null, admin, false, false, false).isEmpty());
		// With the flag true, each listed entry needs a CPF or a CNPJ; an empty list passes, which
		// is the expected result for the seed's boletos.
		for (BoletoRemessa br : bm.findBoletosRemessa(new BoletoRemessa(), null, null, null, null, false, false, null, admin, true, false, false))
			assertFalse(Validate.isNullOrEmpty(br.getCpf()) && Validate.isNullOrEmpty(br.getCnpj()), "boleto " + br.getIdBoleto() + " sem CPF/CNPJ");
	}
}
