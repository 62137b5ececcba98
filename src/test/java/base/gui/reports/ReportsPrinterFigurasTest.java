/*
 * Checks the figures that compiled Jasper reports print, filled through ReportsPrinter.preenche.
 * Each database test inserts its own rows on one Transaction, starting from an id base taken from
 * the clock. It fills one or two reports with string parameters on that connection, then deletes
 * the rows in finally, children before the rows they point to. The cash-closing test fills from a
 * bean list with no connection. linhas and junta flatten every printed page into texts with their
 * vertical position, so a test can look for a value by its text or by its place after a label.
 */
package base.gui.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.MovimentoCaixa;
import financeiro.reports.FechamentoCaixaUsuarioBean;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded. The figures and texts the reports
 * print are those of the rows (or beans) put in.
 */
class ReportsPrinterFigurasTest {

	/**
	 * Expected amounts are formatted like the report's, grouping and two decimals, e.g. 1500 as
	 * 1,500.00, in the separators of the JVM's default locale.
	 */
	private static final DecimalFormat VALOR = new DecimalFormat("#,##0.00");

	@Test
	void reciboTotalizaOsPagamentosDaParcela() throws Exception {
		// The ids change from run to run; this test uses id, id+1 and id+2 for its receipts.
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome, cpf, id_cliente, status) values (" + id + ", 'Pagador recibo " + id + "', '12345678909', 1, 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, descricao, operacao, valor, valor_original, data_vencimento, id_pagador, id_org, situacao) values ("
					+ id + ", 'Mensalidade', '+', 300, 300, '2091-03-10', " + id + ", 1, 'PAGO')");
			banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, descricao, valor) values (" + id + ", " + id + ", 'Mensalidade de março', 300)");
			// Two active receipts, 120.5 and 179.5, and one cancelled receipt of 50, all on the
			// same transaction.
			banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, data_recebimento, valor_recebido, valor_descontos, valor_encargos, status) values ("
					+ id + ", " + id + ", '2091-03-09', 120.5, 0, 0, 'ATIVO'), (" + (id + 1) + ", " + id + ", '2091-03-10', 179.5, 0, 0, 'ATIVO'), ("
					+ (id + 2) + ", " + id + ", '2091-03-10', 50, 0, 0, 'CANCELADO')");

			Map<String, Object> par = new HashMap<>();
			par.put("ID_TRANSACAO_RECEBIMENTO", String.valueOf(id));
			// ID_TRANSACAO_RECEBIMENTO selects only the first receipt, so the single receipt shows
			// 120.50 and the item's description.
			List<String> simples = textos(ReportsPrinter.getInstance().preenche("relRecibo.jasper", par, banco.getConnection(), null));
			assertTrue(simples.contains(VALOR.format(120.5)) && simples.contains("Mensalidade de março"), simples.toString());
			assertTrue(simples.stream().anyMatch(t -> t.startsWith("Recebemos de Pagador recibo " + id) && t.contains(VALOR.format(120.5))), simples.toString());

			par.clear();
			par.put("P_IDS_TRANSACAO", String.valueOf(id));
			// The grouped receipt is chosen by transaction. The active receipts add up to 120.5 +
			// 179.5 = 300. Counting the cancelled 50 would give 350, which the assertion rules
			// out.
			List<String> agrupado = textos(ReportsPrinter.getInstance().preenche("relReciboAgrupadoPadrao.jasper", par, banco.getConnection(), null));
			assertTrue(agrupado.stream().anyMatch(t -> t.startsWith("Recebemos de") && t.contains(VALOR.format(300))), agrupado.toString());
		} finally {
			banco.execute("delete from tb_transacao_recebimento where id_transacao = " + id);
			banco.execute("delete from tb_transacao_item where id_transacao = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}

	@Test
	void dreSomaOsPlanosEDaOResultadoDoAno() throws Exception {
		// This test uses ids id through id+3; its base lies in a different range from the other
		// tests.
		int id = 990_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			// The child plan's code is the parent's code with ".1" added; the expense plan is
			// marked SUBTRAI.
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, indice, operacao, id_cliente, status) values ("
					+ id + ", 'Receitas DRE', 'R" + id + "', 'R" + id + "', 'SOMA', 1, 'ATIVO'), ("
					+ (id + 1) + ", 'Mensalidades DRE', 'R" + id + ".1', 'R" + id + ".1', 'SOMA', 1, 'ATIVO'), ("
					+ (id + 2) + ", 'Despesas DRE', 'D" + id + "', 'D" + id + "', 'SUBTRAI', 1, 'ATIVO')");
			// The fourth row, 999, is under COMPETENCIA, so P_REGIME CAIXA keeps it out; with it,
			// January expenses would be 1399.
			banco.execute("insert into tb_dre_gerencial (id_dre_gerencial, id_plano_conta, ano, mes, regime, valor, id_org) values ("
					+ id + ", " + (id + 1) + ", 2091, 1, 'CAIXA', 1000, 1), (" + (id + 1) + ", " + (id + 1) + ", 2091, 2, 'CAIXA', 500, 1), ("
					+ (id + 2) + ", " + (id + 2) + ", 2091, 1, 'CAIXA', 400, 1), (" + (id + 3) + ", " + (id + 2) + ", 2091, 1, 'COMPETENCIA', 999, 1)");

			Map<String, Object> par = new HashMap<>();
			par.put("P_ID_ORG", "1");
			par.put("P_ANO", "2091");
			par.put("P_REGIME", "CAIXA");
			List<String> anual = textos(ReportsPrinter.getInstance().preenche("relDreGerencialAnual.jasper", par, banco.getConnection(), null));
			// Receitas: jan 1000, fev 500, total 1500; Despesas: jan 400; Resultado: jan 600, fev 500, ano 1100.
			assertTrue(anual.contains(VALOR.format(1500)) && anual.contains(VALOR.format(400)), anual.toString());
			// Only the texts after the "Resultado" label are searched, so the 500 found there is
			// February's result and not the revenue line's 500.
			int resultado = anual.indexOf("Resultado");
			assertTrue(resultado >= 0, anual.toString());
			assertTrue(anual.subList(resultado, anual.size()).containsAll(List.of(VALOR.format(600), VALOR.format(500), VALOR.format(1100))), anual.toString());

			// P_TRIMESTRE 1 is added to the same map, so organization, year and regime still
			// apply; both months fall in it, giving 1100.
			par.put("P_TRIMESTRE", "1");
			List<String> trimestral = textos(ReportsPrinter.getInstance().preenche("relDreGerencialTrimestral.jasper", par, banco.getConnection(), null));
			// With no "Resultado" label, indexOf gives -1 and subList throws instead of failing
			// the assertion.
			assertTrue(trimestral.subList(trimestral.indexOf("Resultado"), trimestral.size()).contains(VALOR.format(1100)), trimestral.toString());
		} finally {
			banco.execute("delete from tb_dre_gerencial where id_dre_gerencial between " + id + " and " + (id + 3));
			banco.execute("delete from tb_plano_conta where id_plano_conta between " + id + " and " + (id + 2));
			banco.closeConnection();
		}
	}

	@Test
	void dreMesesSelecionadosMostraOsMesesMarcados() throws Exception {
		int id = 950_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			// A group and a plan inside it, so both the per-plan and the per-group report have a
			// row to show.
			banco.execute("insert into tb_grupo_contas (id_grupo_contas, descricao, id_cliente, ordem) values (" + id + ", 'Grupo DRE " + id + "', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status, id_grupo_contas) values (" + id + ", 'Plano DRE " + id + "', 'P" + id
					+ "', 'SOMA', 1, 'ATIVO', " + id + ")");
			// Dates and amounts of three movements; January's 999 lies outside the selected
			// months.
			String[][] movimentos = { { "2091-01-10", "999" }, { "2091-11-10", "300" }, { "2091-12-05", "200" } };
			for (int i = 0; i < movimentos.length; i++) {
				banco.execute("insert into tb_transacao (id_transacao, operacao, valor, data_vencimento, data_competencia, id_plano_conta, id_org, status) values (" + (id + i) + ", '+', "
						+ movimentos[i][1] + ", '" + movimentos[i][0] + "', '" + movimentos[i][0] + "', " + id + ", 1, 'ATIVO')");
				banco.execute("insert into tb_movimento_contabil (id_movimento_contabil, id_transacao, id_org, is_bruto, valor_movimento) values (" + (id + i) + ", " + (id + i) + ", 1, 1, "
						+ movimentos[i][1] + ")");
			}
			// Nov and Dez checked, as FrameDreContabil sends them: their labels and their numbers
			Map<String, Object> par = new HashMap<>();
			par.put("P_ID_ORG", "1");
			par.put("P_ANO", "2091");
			par.put("P_MES_1", "Nov");
			par.put("P_MES_2", "Dez");
			// The month numbers select the data, while P_MES_1 and P_MES_2 are only the column
			// labels.
			par.put("P_MESES", "11,12");
			for (String[] rel : new String[][] { { "relDREGerencialMesesSelecionadosContabil.jasper", "Plano de contas", "Plano DRE " + id },
					{ "relDREResultadosMesesSelecionadosContabil.jasper", "Grupo de contas", "Grupo DRE " + id } }) {
				List<String> textos = textos(ReportsPrinter.getInstance().preenche(rel[0], par, banco.getConnection(), null));
				// The header label and the row label are the anchors; the two texts right after
				// each are compared.
				int cabecalho = textos.indexOf(rel[1]), linha = textos.indexOf(rel[2]);
				assertEquals(List.of("Nov", "Dez"), textos.subList(cabecalho + 1, cabecalho + 3), rel[0] + " " + textos);
				assertEquals(List.of(VALOR.format(300), VALOR.format(200)), textos.subList(linha + 1, linha + 3), rel[0] + " " + textos);
				// The total is 300 + 200 = 500, and January's 999 must not appear anywhere.
				assertTrue(textos.contains(VALOR.format(500)) && !textos.contains(VALOR.format(999)), rel[0] + " " + textos);
			}
		} finally {
			banco.execute("delete from tb_movimento_contabil where id_movimento_contabil between " + id + " and " + (id + 2));
			banco.execute("delete from tb_transacao where id_transacao between " + id + " and " + (id + 2));
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_grupo_contas where id_grupo_contas = " + id);
			banco.closeConnection();
		}
	}

	@Test
	void fechamentoDeCaixaPoeCadaListaAbaixoDaAnteriorComSuaOperacao() throws Exception {
		// The rows as FrameCadastroFechamentoCaixaConta3 hands them in: MovimentoCaixa carries operacao, no sigla.
		ArrayList<Movimentacao> dinheiro = new ArrayList<>();
		// Amounts are 10, 20 and 30; the third row is an outflow.
		for (int i = 1; i <= 3; i++) {
			MovimentoCaixa mc = new MovimentoCaixa();
			mc.setDescricao("Entrada " + i);
			mc.setOperacao(i < 3 ? "+" : "-");
			mc.setValor(10d * i);
			dinheiro.add(mc.toMovimento());
		}
		FechamentoCaixaUsuarioBean fechamento = new FechamentoCaixaUsuarioBean();
		fechamento.setCaixasConta(new CaixaConta());
		fechamento.setMovimentacao(dinheiro);
		// Filled from the bean list with no connection and no parameters.
		List<Texto> linhas = linhas(ReportsPrinter.getInstance().preenche("relFechamentoCaixa.jasper", new HashMap<>(), null, List.of(fechamento)));
		// The next list's heading must start at least 12 points below the last cash row.
		assertTrue(y(linhas, "Movimentação em cheque") >= y(linhas, "Entrada 3") + 12, linhas.toString());
		// The operation sign is printed on the same line as its row.
		assertTrue(linhas.contains(new Texto("-", y(linhas, "Entrada 3"))), linhas.toString());
	}

	@Test
	void disponibilidadeContaAsTransferenciasConfirmadas() throws Exception {
		int id = 930_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_agencia_conta (id_agencia_conta, nome, id_org, status) values (" + id + ", 'Caixa A " + id + "', 1, 'ATIVO'), ("
					+ (id + 1) + ", 'Conta B " + id + "', 1, 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, operacao, valor, data_vencimento, id_org, status, situacao) values (" + id + ", '+', 100, '2091-01-10', 1, 'ATIVO', 'PAGO')");
			banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, id_agencia_conta, data_recebimento, valor_recebido, status) values ("
					+ id + ", " + id + ", " + id + ", '2091-01-10', 100, 'ATIVO')");
			// A confirmed transfer of 30 and a pending transfer of 5, both from A to B.
			banco.execute("insert into tb_transferencia (id_transferencia, id_conta_origem, id_conta_destino, valor, data, status, id_org) values (" + id + ", " + id + ", " + (id + 1)
					+ ", 30, '2091-01-11', 'CONFIRMADA', 1), (" + (id + 1) + ", " + id + ", " + (id + 1) + ", 5, '2091-01-11', 'PENDENTE', 1)");

			Map<String, Object> par = new HashMap<>();
			par.put("P_ID_ORG", "1");
			par.put("P_ANO", "2091");
			List<String> saldos = textos(ReportsPrinter.getInstance().preenche("relDisponibilidadeSaldoCaixaAnual.jasper", par, banco.getConnection(), null));
			// December closes each row: A 100 - 30, B 30; the pending transfer is not done yet.
			assertEquals(VALOR.format(70), saldos.get(saldos.indexOf("Caixa A " + id) + 12), saldos.toString());
			assertEquals(VALOR.format(30), saldos.get(saldos.indexOf("Conta B " + id) + 12), saldos.toString());
		} finally {
			banco.execute("delete from tb_transferencia where id_transferencia in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_transacao_recebimento where id_transacao = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_agencia_conta where id_agencia_conta in (" + id + ", " + (id + 1) + ")");
			banco.closeConnection();
		}
	}

	@Test
	void receitasPorCentroDeCustoContamORecebidoNoMesDoPagamentoEPrevisaoOAberto() throws Exception {
		int id = 920_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			// The code takes the id's last four digits, e.g. 923456 gives C3456. The indice column
			// is inserted null.
			banco.execute("insert into tb_centro_custo (id_centro_custo, descricao, codigo, indice, id_cliente, status) values (" + id + ", 'Centro', 'C" + id % 10_000 + "', null, 1, 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, operacao, valor, data_vencimento, id_org, status, situacao) values (" + id + ", '+', 75, '2091-01-20', 1, 'ATIVO', 'PARCIAL')");
			banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, valor) values (" + id + ", " + id + ", 75)");
			banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_transacao_item, id_centro_custo, valor) values (" + id + ", " + id + ", " + id + ", 75)");
			banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, data_recebimento, valor_recebido, status) values (" + id + ", " + id + ", '2091-12-10', 45, 'ATIVO')");

			Map<String, Object> par = new HashMap<>();
			par.put("P_ID_ORG", "1");
			// The indice is read back from the stored row and sent as the report parameter,
			// instead of being taken from the insert.
			ResultSet centro = banco.getConnection().createStatement().executeQuery("select indice from tb_centro_custo where id_centro_custo = " + id);
			centro.next();
			par.put("P_INDICE_CENTRO_CUSTO", centro.getString(1));
			par.put("P_PAGAMENTO_INICIO", "2091-12-01");
			par.put("P_PAGAMENTO_FIM", "2091-12-31");
			List<String> recebido = textos(ReportsPrinter.getInstance().preenche("relReceitasCentroCustoSinteticoPorPeriodo.jasper", par, banco.getConnection(), null));
			// Of the 75 only 45 was paid, on 10 December, so the payment-period report shows 45 in
			// 12/2091 and never the full 75.
			assertTrue(recebido.contains(VALOR.format(45)) && recebido.contains("12/2091") && !recebido.contains(VALOR.format(75)), recebido.toString());

			par.remove("P_PAGAMENTO_INICIO");
			par.remove("P_PAGAMENTO_FIM");
			par.put("P_VENCIMENTO_INICIO", "2091-01-01");
			par.put("P_VENCIMENTO_FIM", "2091-01-31");
			// The forecast by due date shows the open part, 75 - 45 = 30.
			List<String> previsto = textos(ReportsPrinter.getInstance().preenche("relReceitasCentroCustoPrevisaoPeriodo.jasper", par, banco.getConnection(), null));
			assertTrue(previsto.contains(VALOR.format(30)) && !previsto.contains(VALOR.format(75)), previsto.toString());
		} finally {
			banco.execute("delete from tb_transacao_recebimento where id_transacao = " + id);
			banco.execute("delete from tb_transacao_centro_custo where id_transacao_centro_custo = " + id);
			banco.execute("delete from tb_transacao_item where id_transacao_item = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_centro_custo where id_centro_custo = " + id);
			banco.closeConnection();
		}
	}

	@Test
	void fechamentosDiarioESaldosMostramChequesETotal() throws Exception {
		int id = 910_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_agencia_conta (id_agencia_conta, nome, id_org, status) values (" + id + ", 'Caixa " + id + "', 1, 'ATIVO')");
			// The stored closing has balance 0 + 190 - 50 = 140, checks 125 and total 140 + 125 =
			// 265.
			banco.execute("insert into tb_caixa_conta (id_caixa_conta, id_agencia_conta, id_org, data_fechamento, saldo_anterior, entradas, saidas, saldo, cheque_saldo_final, total_saldo_final) values ("
					+ id + ", " + id + ", 1, '2091-05-05 18:00:00', 0, 190, 50, 140, 125, 265)");

			Map<String, Object> par = new HashMap<>();
			// The cash ids are passed as a parenthesised list in text, not as a number.
			par.put("P_ID_CAIXAS", " ( " + id + " ) ");
			par.put("P_DATA_FECHAMENTO_DE", "2091-05-05");
			par.put("P_DATA_FECHAMENTO_ATE", "2091-05-05");
			List<String> diario = textos(ReportsPrinter.getInstance().preenche("relFechamentoCaixaDiario.jasper", par, banco.getConnection(), null));
			assertTrue(diario.containsAll(List.of(VALOR.format(140), VALOR.format(125), VALOR.format(265))), diario.toString());

			par.put("P_ID_ORG", "1");
			par.put("P_DATA_FECHAMENTO", "2091-05-05");
			List<String> saldos = textos(ReportsPrinter.getInstance().preenche("relSaldoGeralCaixaFechamento.jasper", par, banco.getConnection(), null));
			int linha = saldos.indexOf("Caixa " + id);
			// Only the ten texts from the account's name onward are searched, so the values must
			// belong to this row.
			assertTrue(linha >= 0 && saldos.subList(linha, linha + 10).containsAll(List.of(VALOR.format(125), VALOR.format(265))), saldos.toString());
		} finally {
			banco.execute("delete from tb_caixa_conta where id_caixa_conta = " + id);
			banco.execute("delete from tb_agencia_conta where id_agencia_conta = " + id);
			banco.closeConnection();
		}
	}

	private static int y(List<Texto> linhas, String texto) {
		// Takes the first text equal to the given one; if it is missing, orElseThrow ends the test
		// with NoSuchElementException.
		return linhas.stream().filter(t -> t.texto().equals(texto)).findFirst().orElseThrow().y();
	}

	private static List<String> textos(JasperPrint print) {
		return linhas(print).stream().map(Texto::texto).toList();
	}

	/**
	 * One printed text and its top, in points from the top of its page.
	 */
	private record Texto(String texto, int y) {
	}

	/** The texts of the pages, lists' rows included, each with its top in points from its page's top. */
	private static List<Texto> linhas(JasperPrint print) {
		List<Texto> textos = new ArrayList<>();
		for (JRPrintPage pagina : print.getPages())
			junta(pagina.getElements(), 0, textos);
		return textos;
	}

	/**
	 * Element positions inside a frame are relative to the frame, so each frame's y is added on
	 * the way down; e.g. a frame at 100 holding a text at 5 gives 105. Only texts are kept; texts
	 * with no full text and any other elements are skipped.
	 */
	private static void junta(List<JRPrintElement> elementos, int y, List<Texto> textos) {
		for (JRPrintElement e : elementos)
			if (e instanceof JRPrintFrame)
				junta(((JRPrintFrame) e).getElements(), y + e.getY(), textos);
			else if (e instanceof JRPrintText && ((JRPrintText) e).getFullText() != null)
				textos.add(new Texto(((JRPrintText) e).getFullText(), y + e.getY()));
	}
}
