package base.gui.reports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded. The figures a receipt and a DRE
 * report print are those of the rows put in.
 */
class ReportsPrinterFigurasTest {

	private static final DecimalFormat VALOR = new DecimalFormat("#,##0.00");

	@Test
	void reciboTotalizaOsPagamentosDaParcela() throws Exception {
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome, cpf, id_cliente, status) values (" + id + ", 'Pagador recibo " + id + "', '12345678909', 1, 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, descricao, operacao, valor, valor_original, data_vencimento, id_pagador, id_org, situacao) values ("
					+ id + ", 'Mensalidade', '+', 300, 300, '2091-03-10', " + id + ", 1, 'PAGO')");
			banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, data_recebimento, valor_recebido, valor_descontos, valor_encargos, status) values ("
					+ id + ", " + id + ", '2091-03-09', 120.5, 0, 0, 'ATIVO'), (" + (id + 1) + ", " + id + ", '2091-03-10', 179.5, 0, 0, 'ATIVO'), ("
					+ (id + 2) + ", " + id + ", '2091-03-10', 50, 0, 0, 'CANCELADO')");

			Map<String, Object> par = new HashMap<>();
			par.put("ID_TRANSACAO_RECEBIMENTO", String.valueOf(id));
			List<String> simples = textos(ReportsPrinter.getInstance().preenche("relRecibo.jasper", par, banco.getConnection(), null));
			assertTrue(simples.contains(VALOR.format(120.5)), simples.toString());
			assertTrue(simples.stream().anyMatch(t -> t.startsWith("Recebemos de Pagador recibo " + id) && t.contains(VALOR.format(120.5))), simples.toString());

			par.clear();
			par.put("P_IDS_TRANSACAO", String.valueOf(id));
			List<String> agrupado = textos(ReportsPrinter.getInstance().preenche("relReciboAgrupadoPadrao.jasper", par, banco.getConnection(), null));
			assertTrue(agrupado.stream().anyMatch(t -> t.startsWith("Recebemos de") && t.contains(VALOR.format(300))), agrupado.toString());
		} finally {
			banco.execute("delete from tb_transacao_recebimento where id_transacao = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}

	@Test
	void dreSomaOsPlanosEDaOResultadoDoAno() throws Exception {
		int id = 990_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, indice, operacao, id_cliente, status) values ("
					+ id + ", 'Receitas DRE', 'R" + id + "', 'R" + id + "', 'SOMA', 1, 'ATIVO'), ("
					+ (id + 1) + ", 'Mensalidades DRE', 'R" + id + ".1', 'R" + id + ".1', 'SOMA', 1, 'ATIVO'), ("
					+ (id + 2) + ", 'Despesas DRE', 'D" + id + "', 'D" + id + "', 'SUBTRAI', 1, 'ATIVO')");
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
			int resultado = anual.indexOf("Resultado");
			assertTrue(resultado >= 0, anual.toString());
			assertTrue(anual.subList(resultado, anual.size()).containsAll(List.of(VALOR.format(600), VALOR.format(500), VALOR.format(1100))), anual.toString());

			par.put("P_TRIMESTRE", "1");
			List<String> trimestral = textos(ReportsPrinter.getInstance().preenche("relDreGerencialTrimestral.jasper", par, banco.getConnection(), null));
			assertTrue(trimestral.subList(trimestral.indexOf("Resultado"), trimestral.size()).contains(VALOR.format(1100)), trimestral.toString());
		} finally {
			banco.execute("delete from tb_dre_gerencial where id_dre_gerencial between " + id + " and " + (id + 3));
			banco.execute("delete from tb_plano_conta where id_plano_conta between " + id + " and " + (id + 2));
			banco.closeConnection();
		}
	}

	private static List<String> textos(JasperPrint print) {
		List<String> textos = new ArrayList<>();
		for (JRPrintPage pagina : print.getPages())
			for (JRPrintElement e : pagina.getElements())
				if (e instanceof JRPrintText && ((JRPrintText) e).getFullText() != null)
					textos.add(((JRPrintText) e).getFullText());
		return textos;
	}
}
