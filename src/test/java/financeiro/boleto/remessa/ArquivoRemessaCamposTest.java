package financeiro.boleto.remessa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import financeiro.persistencia.tables.BoletoRateioConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jboleto.remessa.Remessa;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import base.persistencia.tables.permissoes.Usuario;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/** Field widths and record layout of the remessa writers, built as ArquivoRemessaTest builds its input. */
class ArquivoRemessaCamposTest {

	@TempDir
	Path dir;

	private static BoletoRemessa boleto(int id, String nossoNumero, double valor) {
		BoletoRemessa br = ArquivoRemessaTest.boleto(id, nossoNumero, "MARIA SILVA", valor, null);
		br.setConta("1234567");
		return br;
	}

	private static Remessa remessa(String sequencial) {
		Remessa remessa = ArquivoRemessaTest.remessa(sequencial);
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		mr.set_numeroConta("67890");
		mr.set_dvConta("1");
		mr.setCarteira("109");
		mr.setSequencia3(sequencial);
		remessa.setNomeEmpresa("ESCOLA EXEMPLO");
		return remessa;
	}

	private List<String> linhas(File file, int tamanho) throws Exception {
		List<String> linhas = Arrays.asList(Files.readString(file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).split("\r\n"));
		for (String linha : linhas) {
			assertEquals(tamanho, linha.length(), linha);
		}
		return linhas;
	}

	private List<String> gerar(AbstractArquivoRemessa arquivo, Remessa remessa, int tamanho, BoletoRemessa... boletos) throws Exception {
		File file = dir.resolve("remessa.rem").toFile();
		arquivo.gerarArquivoRemessa(file, new ArrayList<>(Arrays.asList(boletos)), remessa, false);
		return linhas(file, tamanho);
	}

	/** Cancellation: occurrence 02 (pedido de baixa) at 109-110 and the 8-digit CEP keep the record at 400. */
	@Test
	void cresolCnab400Cancelamento() throws Exception {
		File file = dir.resolve("cancelamento.rem").toFile();
		new CresolRemessaCNAB400().gerarArquivoRemessaCancelamento(file, new ArrayList<>(Arrays.asList(boleto(11, "9194", 150.0))), remessa("5"), false);
		List<String> linhas = linhas(file, 400);
		assertEquals("02", linhas.get(1).substring(108, 110));
		assertEquals("90000000", linhas.get(1).substring(326, 334));
	}

	/** Carteira 109 with single-digit protest days: two digits at 392-393, record of 400. */
	@Test
	void itauCarteira109DiasProtesto() throws Exception {
		BoletoRemessa br = boleto(11, "12345678", 150.0);
		br.setCarteira("109");
		Remessa remessa = remessa("5");
		((MetodoRecebimento) remessa.getMetodoRecebimento()).setDiasProtesto(5);
		List<String> linhas = gerar(new ItauRemessa(), remessa, 400, br);
		assertEquals("05", linhas.get(1).substring(391, 393));
	}

	/** Carteira 98 and the plain HSBC file: header, detail and trailer of 400, the payer's inscription type at 219-220. */
	@Test
	void hsbcCarteira98() throws Exception {
		Remessa remessa = remessa("5");
		((MetodoRecebimento) remessa.getMetodoRecebimento()).set_dvConta("67");
		for (AbstractArquivoRemessa arquivo : new AbstractArquivoRemessa[] { new HSBCRemessaCarteira98(), new HSBCRemessa() }) {
			List<String> linhas = gerar(arquivo, remessa, 400, boleto(11, "1234567", 150.0));
			assertEquals("01" + "00012345678909", linhas.get(1).substring(218, 234));
		}
	}

	/** Fine and total in cents at two decimals, city padded with blanks, a payer without bairro. */
	@Test
	void realValoresEmCentavos() throws Exception {
		BoletoRemessa br = boleto(11, "1234567", 150.0);
		br.setValorMulta(10.5);
		br.setCarteira("20");
		BoletoRemessa br2 = boleto(12, "1234568", 80.5);
		br2.setCarteira("20");
		br2.setBairro(null);
		List<String> linhas = gerar(new RealRemessa(), remessa("5"), 400, br, br2);
		assertEquals("0000000001050", linhas.get(1).substring(75, 88));
		assertEquals(true, linhas.get(1).contains("PORTO ALEGRE   RS"), linhas.get(1));
		assertEquals("0000000023050", linhas.get(3).substring(7, 20));
	}

	/** A detail without instructions leaves no blank line before the next record. */
	@Test
	void real2SemInstrucoes() throws Exception {
		List<String> linhas = gerar(new RealRemessa2(), remessa("5"), 400, boleto(11, "1234567", 150.0), boleto(12, "1234568", 80.5));
		assertEquals(4, linhas.size());
	}

	/** The remessa number goes into 392-394 padded with zeros on the left. */
	@Test
	void santanderCnab400Sequencial() throws Exception {
		List<String> linhas = gerar(new SantanderRemessaCNAB400(), remessa("7"), 400, boleto(11, "1234567", 150.0));
		assertEquals("007", linhas.get(0).substring(391, 394));
	}

	/** A four-digit agency goes into 143-147 padded with zeros on the left. */
	@Test
	void santanderAgencia() throws Exception {
		List<String> linhas = gerar(new SantanderRemessa(), remessa("5"), 400, boleto(11, "1234567", 150.0));
		assertEquals("03301234", linhas.get(1).substring(139, 147));
	}

	/** A fine without interest is sent in segment R. */
	@Test
	void santanderCnab240MultaSemJuros() throws Exception {
		BoletoRemessa br = boleto(11, "1234567", 150.0);
		br.setValorMulta(3.0);
		List<String> linhas = gerar(new SantanderRemessaCNAB240(), remessa("5"), 240, br);
		assertEquals("R", linhas.get(4).substring(13, 14));
		assertEquals("1" + "10032025" + "000000000000300", linhas.get(4).substring(65, 89));
	}

	/** Juros (segment P) and multa (segment R) are charged from the day after the due date. */
	@Test
	void sicoob240JurosMultaNoDiaSeguinte() throws Exception {
		BoletoRemessa br = boleto(11, "1234567", 150.0);
		br.setValorJuros(0.05);
		br.setValorJurosDia(0.05);
		br.setValorMulta(3.0);
		List<String> linhas = gerar(new SicoobRemessa240(), remessa("5"), 240, br);
		assertEquals("1" + "11032025" + "000000000000005", linhas.get(2).substring(117, 141));
		assertEquals("1" + "11032025" + "000000000000300", linhas.get(4).substring(65, 89));
	}

	/** The split record is a line of its own, numbered after its detail. */
	@Test
	void santanderRateio() throws Exception {
		SantanderRemessaRateio arquivo = new SantanderRemessaRateio() {
			@Override
			public ArrayList<BoletoRateioConta> findRateiosByBoleto(BoletoRemessa boleto) {
				BoletoRateioConta a = new BoletoRateioConta();
				a.setCodigoReceptor("01");
				a.setPercentual(60d);
				BoletoRateioConta b = new BoletoRateioConta();
				b.setCodigoReceptor("02");
				b.setPercentual(40d);
				return new ArrayList<>(Arrays.asList(a, b));
			}
		};
		List<String> linhas = gerar(arquivo, remessa("5"), 400, boleto(11, "1234567", 150.0));
		assertEquals(4, linhas.size());
		assertEquals("2", linhas.get(2).substring(0, 1));
		assertEquals("0000000009000", linhas.get(2).substring(13, 26));
		for (int i = 0; i < linhas.size(); i++) {
			assertEquals(String.format("%06d", i + 1), linhas.get(i).substring(394));
		}
	}

	/** Needs the MariaDB of .ci/run: the next number comes from the stored sequence row, not from the method's copy read earlier. */
	@Test
	void evoluaSequencialDoBanco() throws Exception {
		int id = 900_000 + (int) (System.nanoTime() % 50_000);
		Transaction banco = DataModulo.newTransaction();
		banco.execute("insert into tb_sequencial_remessa_banco (id_sequencial_remessa_banco, id_banco, sequencial_remessa) values (" + id + ", 1, '44')");
		try {
			MetodoRecebimento mr = (MetodoRecebimento) remessa("3").getMetodoRecebimento();
			mr.setIdAgenciaConta(id);
			mr.setUtilizarSequencialRemessaBanco(1);
			mr.setIdSequencialRemessaBanco(id);
			mr.set_sequencialRemessa("41");
			Usuario usuario = new Usuario(1);
			usuario.setId_org(1);
			assertEquals("45", new EvoluaRemessa240().gerarConfigRemessa(mr, usuario).getNumeroSequencialRemessa());
		} finally {
			banco.execute("delete from tb_sequencial_remessa_banco where id_sequencial_remessa_banco = " + id);
			banco.closeConnection();
		}
	}
}
