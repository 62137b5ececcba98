/*
 * Compiles each .jrxml file of the reports folder in name order and fills it through
 * ReportsPrinter over one open transaction, with sample parameters from exemplo and, for a layout
 * without a query, a single bean from bean. Each filled report is exported to an in-memory PDF. A
 * failure in one layout is recorded and the loop moves on. One final assertion then lists every
 * broken layout with its innermost cause.
 */
package base.gui.reports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado;
import financeiro.reports.FechamentoCaixaUsuarioBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded. Every layout of
 * src/main/resources/reports compiles and fills: over the seed database with sample parameters, or,
 * for a layout without a query, over one bean of the class its screen passes.
 */
class ReportsPrinterLayoutsTest {

	@Test
	void todosOsLayoutsCompilamEPreenchem() throws Exception {
		// listFiles returns null if the folder is missing from the working directory; the next
		// assertion turns that into a plain failure.
		File[] layouts = new File("src/main/resources/reports").listFiles((d, n) -> n.endsWith(".jrxml"));
		assertTrue(layouts != null && layouts.length > 0);
		// Sorting keeps the fill order and the failure list stable between runs.
		Arrays.sort(layouts);
		List<String> falhas = new ArrayList<>();
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			for (File layout : layouts) {
				// ReportsPrinter and bean both take the compiled name, e.g. a.jrxml becomes
				// a.jasper.
				String jasper = layout.getName().replace(".jrxml", ".jasper");
				try {
					JasperReport relatorio = JasperCompileManager.compileReport(layout.getPath());
					Map<String, Object> parametros = new HashMap<>();
					// Only parameters the layout declares get a sample value; the engine's
					// built-in parameters are skipped.
					for (JRParameter p : relatorio.getParameters())
						if (!p.isSystemDefined())
							parametros.put(p.getName(), exemplo(p.getName()));
					// A layout with a query gets null data next to the connection; one without a
					// query reads a one-element collection.
					Collection<?> dados = relatorio.getQuery() == null ? List.of(bean(jasper)) : null;
					JasperPrint print = ReportsPrinter.getInstance().preenche(jasper, parametros, trx.getConnection(), dados);
					// The layout name is the message, so an empty report is named in the failure
					// list.
					assertFalse(print.getPages().isEmpty(), jasper);
					JasperExportManager.exportReportToPdf(print);
				} catch (Throwable e) {
					Throwable causa = e;
					// Walks to the innermost cause, e.g. a wrapped SQL error is listed as "name:
					// outer / inner".
					while (causa.getCause() != null)
						causa = causa.getCause();
					falhas.add(jasper + ": " + e + (causa != e ? " / " + causa : ""));
				}
			}
		} finally {
			trx.closeConnection();
		}
		assertTrue(falhas.isEmpty(), String.join("\n", falhas));
	}

	/**
	 * A sample value as the screens send it: ids and numbers as text, dates as yyyy-MM-dd, id lists,
	 * the months checked (P_MES_1, …) by their labels.
	 */
	private static Object exemplo(String nome) {
		// Checked first, so these names get null even where a later rule would match them.
		if (nome.equals("P_TIPO_PARCELA") || nome.equals("P_SITUACAO_CHECK") || nome.startsWith("P_ORG_IMAGEM") || nome.equals("P_IMAGEM"))
			return null;
		if (nome.matches(".*(INICIO|INICIAL|ANTERIOR)$"))
			return "2000-01-01";
		if (nome.matches(".*(_FIM|FINAL|TERMINO|_DATA|REFERENCIA|FECHAMENTO)$"))
			return "2099-12-31";
		// Must come before the P_ID rule, or P_IDS names would get "1" instead of an id list.
		if (nome.startsWith("P_IDS") || nome.equals("P_BOLETOS") || nome.equals("P_TRANSACOES"))
			return "(-1, 1, 2)";
		if (nome.equals("P_ANO"))
			return "2024";
		// Must come before the P_MES rule: P_MES_1 gets "Nov", while P_MES itself gets "1".
		if (nome.startsWith("P_MES_"))
			return "Nov";
		if (nome.startsWith("P_MES") || nome.equals("P_TRIMESTRE"))
			return "1";
		if (nome.startsWith("P_ID") || nome.startsWith("ID_"))
			return "1";
		return null;
	}

	/**
	 * Picks by name prefix; any other layout without a query gets an empty FluxoCaixaPlanoConta.
	 */
	private static Object bean(String jasper) {
		if (jasper.startsWith("relFechamentoCaixa")) {
			FechamentoCaixaUsuarioBean bean = new FechamentoCaixaUsuarioBean();
			bean.setCaixasConta(new CaixaConta());
			// ArrayList wraps List.of so the bean gets mutable lists, each holding one empty
			// Movimentacao.
			bean.setMovimentacao(new ArrayList<>(List.of(new Movimentacao())));
			bean.setTipoMovimentacao(new ArrayList<>(List.of(new Movimentacao())));
			return bean;
		}
		if (jasper.startsWith("relRecebimentosRetornoBancario"))
			return new Boleto();
		if (jasper.startsWith("relFluxoDetalhado"))
			return new FluxoCaixaPlanoContaDetalhado();
		return new FluxoCaixaPlanoConta();
	}
}
