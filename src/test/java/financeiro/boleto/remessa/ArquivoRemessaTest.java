/*
 * Builds bank remittance files through several AbstractArquivoRemessa subclasses and checks the
 * text each one writes, line by line and column by column. The static builders boleto and remessa
 * make one fixed payer, beneficiary and receiving method, and each test changes only the fields
 * its case needs. The gerar helper writes the file into the JUnit temporary directory, splits it
 * on CRLF and requires every line to have the layout's width (240 or 400). The registros240 helper
 * turns a CNAB 240 file into a short string of record types, so a test can check the order of
 * records with one comparison.
 */
package financeiro.boleto.remessa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TransacaoEncargo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jboleto.remessa.Remessa;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import swa.persistency.exceptions.GenericException;

class ArquivoRemessaTest {

	/**
	 * JUnit creates a new temporary directory for each test, so every test writes its own
	 * remessa.rem and no file is left over from another test.
	 */
	@TempDir
	Path dir;

	/**
	 * Only id, nosso número, name, value and juros change between boletos; all other fields are
	 * fixed values the assertions are compared against. When juros is non-null it is set as the
	 * daily rate as well.
	 */
	static BoletoRemessa boleto(int id, String nossoNumero, String nome, double valor, Double juros) {
		BoletoRemessa br = new BoletoRemessa();
		br.setIdBoleto(id);
		br.setNossoNumero(nossoNumero);
		br.setDigitoVerificador("3");
		br.setNome(nome);
		br.setCpf("123.456.789-09");
		br.setLogradouro("RUA DAS FLORES");
		br.setNumero("10");
		br.setBairro("CENTRO");
		br.setCep("90000-000");
		br.setCidade("PORTO ALEGRE");
		br.setUf("RS");
		br.setValorBoleto(valor);
		br.setValorJuros(juros);
		br.setValorJurosPeriodo(TransacaoEncargo.DIA);
		br.setValorJurosDia(juros);
		br.setDataVencimento(Date.valueOf("2025-03-10"));
		br.setDataDocumento(Date.valueOf("2025-02-20"));
		br.setCnpjCedente("11.222.333/0001-81");
		br.setCedente("ESCOLA EXEMPLO");
		br.setUnidadeCedente("ESCOLA EXEMPLO");
		br.setAgencia("1234");
		br.setDvAgencia("5");
		br.setConta("67890");
		br.setDvConta("1");
		br.setCodigoCedente("123456");
		return br;
	}

	/**
	 * The sequential string is what the headers are expected to show zero-padded, for example "5"
	 * as "000005".
	 */
	static Remessa remessa(String sequencial) {
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.set_numeroAgencia("1234");
		mr.setCodigoCedente("123456");
		mr.setCedente("ESCOLA EXEMPLO");
		mr.setCarteira("1");
		mr.setSequencia4("07");
		mr.setSequencia5("019");
		Remessa remessa = new Remessa();
		remessa.setMetodoRecebimento(mr);
		remessa.setNumeroSequencialRemessa(sequencial);
		return remessa;
	}

	/**
	 * The boletos are copied into a new ArrayList, so the generator gets a list it can change
	 * without touching the varargs array.
	 */
	private List<String> gerar(AbstractArquivoRemessa arquivo, Remessa remessa, int tamanho, BoletoRemessa... boletos) throws Exception {
		File file = dir.resolve("remessa.rem").toFile();
		arquivo.gerarArquivoRemessa(file, new ArrayList<>(Arrays.asList(boletos)), remessa, false);
		// Splitting on CRLF also checks that the generator ends its lines with CRLF: with bare LF
		// the whole file would be one line and fail the width check.
		List<String> linhas = Arrays.asList(Files.readString(file.toPath()).split("\r\n"));
		for (String linha : linhas) {
			assertEquals(tamanho, linha.length(), linha);
		}
		return linhas;
	}

	/** Record type (position 8) and segment (position 14) of each CNAB 240 line. */
	private static String registros240(List<String> linhas) {
		StringBuilder sb = new StringBuilder();
		for (String linha : linhas) {
			sb.append(linha.charAt(7));
			// Only type 3 (detail) lines carry a segment letter, so a file of two P/Q pairs reads
			// "0 1 3P 3Q 3P 3Q 5 9".
			if (linha.charAt(7) == '3') {
				sb.append(linha.charAt(13));
			}
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void bancoDoBrasilCnab240() throws Exception {
		List<String> linhas = gerar(new BBRemessa240(), remessa("5"), 240,
				boleto(11, "1234567000000011", "MARIA SILVA", 150.0, null),
				boleto(12, "1234567000000012", "JOAO SOUZA", 80.5, null));

		// The order is file header, lot header, a P and a Q segment for each boleto, lot trailer,
		// file trailer.
		assertEquals("0 1 3P 3Q 3P 3Q 5 9", registros240(linhas));
		assertTrue(linhas.get(0).startsWith("00100000"));
		assertEquals("000005", linhas.get(0).substring(157, 163));
		assertTrue(linhas.get(2).contains("1234567000000011"));
		// A value of 150.0 is written in cents, zero-padded to 15 digits: 15000 becomes
		// "000000000015000".
		assertTrue(linhas.get(2).contains("000000000015000"));
		assertTrue(linhas.get(3).contains("MARIA SILVA"));
		assertTrue(linhas.get(5).contains("JOAO SOUZA"));
		// The lot count is the lot header, four detail segments and the lot trailer: 1 + 4 + 1 =
		// 6.
		assertEquals("000006", linhas.get(6).substring(17, 23));
		// The file trailer holds 1 lot and then the 8 records of the whole file, each count padded
		// to 6 digits.
		assertEquals("000001000008", linhas.get(7).substring(17, 29));
	}

	@Test
	void banrisulCnab400() throws Exception {
		List<String> linhas = gerar(new BanrisulRemessa(), remessa("5"), 400,
				boleto(11, "00009194", "MARIA SILVA", 150.0, null),
				boleto(12, "00009195", "JOAO SOUZA", 80.5, null));

		// The CNAB 400 file has a header, one type 1 record for each boleto and a trailer, so two
		// boletos give 4 lines.
		assertEquals(4, linhas.size());
		assertTrue(linhas.get(0).startsWith("01REMESSA"));
		assertTrue(linhas.get(1).startsWith("1") && linhas.get(2).startsWith("1"));
		// The nosso número "00009194" is followed by the check digit "3" that the boleto builder
		// sets.
		assertTrue(linhas.get(1).contains("000091943"));
		assertTrue(linhas.get(1).contains("MARIA SILVA"));
		assertTrue(linhas.get(2).contains("JOAO SOUZA"));
		assertTrue(linhas.get(3).startsWith("9"));
		// The trailer's total is the sum of the boletos in cents: 150.00 + 80.50 = 230.50, written
		// as 23050 padded to 13 digits.
		assertEquals("0000000023050", linhas.get(3).substring(27, 40));
		for (int i = 0; i < linhas.size(); i++) {
			// The last 6 columns of each line hold its 1-based sequence number, so line index 0
			// carries "000001".
			assertEquals(String.format("%06d", i + 1), linhas.get(i).substring(394));
		}
	}

	@Test
	void caixaSigcb240CarteiraE() throws Exception {
		List<String> linhas = gerar(new CaixaRemessaSIGCB240E(), remessa("7"), 240,
				boleto(11, "14000000000000011", "MARIA SILVA", 150.0, 0.05),
				boleto(12, "14000000000000012", "JOAO SOUZA", 80.5, null));

		// Only the first boleto has juros, and only it gets an R segment, which gives 7 records in
		// the lot and 9 in the file.
		assertEquals("0 1 3P 3Q 3R 3P 3Q 5 9", registros240(linhas));
		assertTrue(linhas.get(0).startsWith("10400000"));
		assertEquals("000007", linhas.get(0).substring(157, 163));
		assertEquals("00000007", linhas.get(1).substring(183, 191));
		assertEquals("14000000000000011", linhas.get(2).substring(40, 57));
		// The due date is written as day, month and four-digit year, 8 digits.
		assertEquals("10032025", linhas.get(2).substring(77, 85));
		assertEquals("000000000015000", linhas.get(2).substring(85, 100));
		// Juros code 1, the day after the due date as the start of interest, and the daily value
		// 0.05 in cents (5) padded to 15 digits.
		assertEquals("1" + "11032025" + "000000000000005", linhas.get(2).substring(117, 141));
		assertEquals("MARIA SILVA", linhas.get(3).substring(33, 73).trim());
		// The second boleto, with no juros, is written with a different juros code in the same
		// column.
		assertEquals("3", linhas.get(5).substring(117, 118));
		// Segment numbers inside the lot run from 1 to 5 over the P, Q, R, P, Q records.
		assertEquals("00001", linhas.get(2).substring(8, 13));
		assertEquals("00005", linhas.get(6).substring(8, 13));
		assertEquals("000007", linhas.get(7).substring(17, 23));
		assertEquals("000001000009", linhas.get(8).substring(17, 29));
	}

	/** A file that cannot be written stops the generation instead of passing for a written one. */
	@Test
	void arquivoNaoGravadoLancaErro() {
		// The temporary directory itself is passed as the output file, so it cannot be opened for
		// writing, and generation must end in GenericException.
		assertThrows(GenericException.class, () -> new BanrisulRemessa().gerarArquivoRemessa(dir.toFile(),
				new ArrayList<>(Arrays.asList(boleto(11, "00009194", "MARIA SILVA", 150.0, null))), remessa("5"), false));
	}

	/** Juros by a period other than day or month still fill the 12 columns of the interest field. */
	@Test
	void banrisulJurosPeriodoUnico() throws Exception {
		BoletoRemessa br = boleto(11, "00009194", "MARIA SILVA", 150.0, 2.0);
		// The rest of the test is the width check in gerar: a juros period other than day or month
		// must still give 400-column lines.
		br.setValorJurosPeriodo(TransacaoEncargo.UNICO);
		gerar(new BanrisulRemessa(), remessa("5"), 400, br);
	}

	/** A boleto of no carteira 11 or 12 keeps the nosso número field, so the record stays 400 columns. */
	@Test
	void caixaSicobSemCarteira() throws Exception {
		Remessa remessa = remessa("5");
		remessa.setNomeEmpresa("ESCOLA EXEMPLO");
		gerar(new CaixaRemessaSICOB(), remessa, 400, boleto(11, "9000001", "MARIA SILVA", 150.0, null));
	}

	/** A multa without juros is sent in segment R. */
	@Test
	void caixaSigcb240MultaSemJuros() throws Exception {
		BoletoRemessa br = boleto(11, "14000000000000011", "MARIA SILVA", 150.0, null);
		br.setValorMulta(3.0);
		List<String> linhas = gerar(new CaixaRemessaSIGCB240(), remessa("7"), 240, br);
		assertEquals("0 1 3P 3Q 3R 5 9", registros240(linhas));
		// The R segment carries the multa code 1, the due date and the multa of 3.0 as 300 cents.
		assertEquals("1" + "10032025" + "000000000000300", linhas.get(4).substring(65, 89));
	}

	/** A positive discount is sent with code 1, not 0 (no discount). */
	@Test
	void caixaSicob240Desconto() throws Exception {
		BoletoRemessa br = boleto(11, "9000001", "MARIA SILVA", 150.0, null);
		br.setValorDescontos(5.0);
		br.setCodigoCedente("8701234567890123");
		br.setCarteira("11");
		List<String> linhas = gerar(new CaixaRemessaSICOB240(), remessa("7"), 240, br);
		// The discount of 5.0 goes with code 1, the due date and 500 cents in columns 142 to 165
		// of the P segment.
		assertEquals("1" + "10032025" + "000000000000500", linhas.get(2).substring(141, 165));
	}

	/** The beneficiary's CNPJ goes with inscription type 02 when the payer has only a CPF. */
	@Test
	void bbC6TipoInscricaoCedente() throws Exception {
		Remessa remessa = remessa("5");
		remessa.setNomeEmpresa("ESCOLA EXEMPLO");
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		mr.set_dvAgencia("5");
		mr.set_numeroConta("67890");
		mr.set_dvConta("1");
		mr.setSequencia2("123456");
		List<String> linhas = gerar(new BBRemessaC6(), remessa, 400, boleto(11, "12345678901", "MARIA SILVA", 150.0, null));
		// Columns 2 to 17 of the detail record hold the inscription type "02" followed by the CNPJ
		// of boleto's beneficiary with its punctuation removed.
		assertEquals("02" + "11222333000181", linhas.get(1).substring(1, 17));
	}

	/** A payer's address without complemento is written without the text NULL. */
	@Test
	void enderecoSemComplemento() throws Exception {
		Remessa remessa = remessa("5");
		remessa.setNomeEmpresa("ESCOLA EXEMPLO");
		File file = dir.resolve("remessa.rem").toFile();
		for (AbstractArquivoRemessa arquivo : Arrays.asList(new BRBRemessa400(), new BancoNordesteRemessa())) {
			arquivo.gerarArquivoRemessa(file, new ArrayList<>(Arrays.asList(boleto(11, "9000001", "MARIA SILVA", 150.0, null))), remessa, false);
			String detalhe = Files.readString(file.toPath()).split("\r\n")[1];
			assertTrue(detalhe.contains("RUA DAS FLORES 10 "), detalhe);
			assertFalse(detalhe.contains("NULL"), detalhe);
		}
	}

	/** A payer's accented city takes one byte, as the return reader (RMIFile.getReader) reads it. */
	@Test
	void santanderCnab400CidadeAcentuada() throws Exception {
		BoletoRemessa br = boleto(11, "1234567", "MARIA SILVA", 150.0, null);
		br.setCidade("Florianópolis");
		br.setUf("SC");
		Remessa remessa = remessa("5");
		((MetodoRecebimento) remessa.getMetodoRecebimento()).setSequencia3("5");
		File file = dir.resolve("remessa.rem").toFile();
		new SantanderRemessaCNAB400().gerarArquivoRemessa(file, new ArrayList<>(Arrays.asList(br)), remessa, false);
		byte[] bytes = Files.readAllBytes(file.toPath());
		String texto = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		for (String linha : texto.split("\r\n")) {
			assertEquals(400, linha.length(), linha);
		}
		// Skips the header and reads the detail line back through the application's own reader,
		// which must give the accented city again.
		java.io.BufferedReader leitor = new java.io.BufferedReader(new base.persistencia.tables.file.RMIFile(file).getReader());
		leitor.readLine();
		assertTrue(leitor.readLine().toUpperCase().contains("FLORIANÓPOLIS"));
	}
}
