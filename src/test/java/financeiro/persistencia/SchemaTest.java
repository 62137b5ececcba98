package financeiro.persistencia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;

/**
 * Needs the MariaDB of scripts/setup-db.sh with schema.sql, schema-functions.sql and seed.sql loaded.
 */
class SchemaTest {

	/**
	 * Beans whose default select is not meant to run: their rows come only from the managers' own queries.
	 */
	private static final Set<String> SEM_SELECT_PADRAO = Set.of(
			// empty table and from, or the placeholder table tb_blabla
			"financeiro.beansutils.Movimentacao",
			"financeiro.persistencia.tables.BoletoFinanceiro",
			"financeiro.persistencia.tables.nsfe.PesquisaNfseResumoOrg",
			// lookups over aliases (p, res, pcp, pc, pc2, gc) of the managers' queries, absent from the default from
			"financeiro.persistencia.tables.PagadorInadimplente",
			"financeiro.persistencia.tables.PlanoContaProjecao",
			"financeiro.persistencia.tables.dre.DreComparativo",
			"financeiro.persistencia.tables.dre.DreGerencial",
			"financeiro.persistencia.tables.dre.DreGerencialCC",
			"financeiro.persistencia.tables.dre.DreGerencialContabil",
			"financeiro.persistencia.tables.dre.DreRealizadoAnual",
			"financeiro.persistencia.tables.orcamento.PesquisaOrcamento",
			"financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta",
			"financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado",
			// monthly balances of MovimentoContabilManagerImpl.findMovimentacaoSaldo(2), not columns of the view
			"financeiro.persistencia.tables.dre.PesquisaSaldoContabil",
			"financeiro.persistencia.tables.dre.PesquisaSaldoContabil2",
			// alias of @QueryDefault other than the one of its from; only inserted, kept in memory or sent as JSON
			"financeiro.webservice.braspag.beans.BraspagCreditCard",
			"financeiro.webservice.braspag.beans.BraspagRecurrentPayment");

	@Test
	void selectPadraoDeCadaBeanRoda() throws Exception {
		List<String> falhas = new ArrayList<>();
		int beans = 0;
		Transaction trx = DataModulo.newTransaction();
		try {
			for (Class<?> c : classesComTable()) {
				if (SEM_SELECT_PADRAO.contains(c.getName())) {
					continue;
				}
				beans++;
				Select select = Select.build(c, null, true, "1=0", null, null, 1, false);
				String sql = select.getSql().replace("<WHERE_SUB_QUERY>", "");
				try (ResultSet rs = trx.executeQuery(sql, select.getParameters())) {
					rs.next();
				} catch (Exception e) {
					falhas.add(c.getName() + ": " + e.getMessage());
				}
			}
		} finally {
			trx.closeConnection();
		}
		assertTrue(beans > 0, "nenhum bean com @Table");
		assertTrue(falhas.isEmpty(), String.join("\n", falhas));
	}

	@Test
	void viewsEFuncoesRodam() throws Exception {
		String[] views = { "v_mes", "tb_mes", "v_dia_semana", "v_dia_mes", "v_grupo_contas", "vm_grupo_contas",
				"v_movimento_contabil", "v_movimento_contabil_3", "v_movimento_dre", "v_inconsistencia_contabil",
				"v_fluxo_caixa_efetivo", "v_fluxo_caixa_previsto", "v_fluxo_caixa_plano_conta", "v_fluxo_caixa_plano_conta_data",
				"v_fluxo_caixa_projetado", "v_fluxo_caixa_projetado_saldo", "v_fluxo_caixa_mes", "v_fluxo_caixa_conta_saldo",
				"v_grafico_projecao_financeira", "v_grafico_projecao_comparativo" };
		// 2026-12-19 is a Saturday; the fifth working day of December 2026 is Monday the 7th
		String[][] funcoes = {
				{ "mask_cnpj('12345678000195')", "12.345.678/0001-95" },
				{ "mask_cpf('12345678901')", "123.456.789-01" },
				{ "count_char('1.2.10', '.')", "2" },
				{ "indice('1.2.10')", "00001.00002.00010" },
				{ "proximo_dia_util_feriado('2026-12-19', 1)", "2026-12-21" },
				{ "anterior_dia_util_feriado('2026-12-19', 1)", "2026-12-18" },
				{ "quinto_dia_util('2026-12-15', 0, 1)", "2026-12-07" },
				{ "is_maior_idade('2010-01-01', '2026-12-17')", "MENOR_IDADE" },
				{ "get_descricao_mes(3, 1)", "MAR" },
				{ "coalesce(f_calcula_saldo_transacao(-1, current_date, 0), 0)", "0" } };
		Transaction trx = DataModulo.newTransaction();
		try {
			for (String v : views) {
				try (ResultSet rs = trx.executeQuery("select count(*) from " + v)) {
					assertTrue(rs.next(), v);
				}
			}
			for (String[] f : funcoes) {
				try (ResultSet rs = trx.executeQuery("select " + f[0])) {
					rs.next();
					assertEquals(f[1], rs.getString(1), f[0]);
				}
			}
			trx.startTransaction();
			trx.execute("call atualiza_view_grupo_contas()");
			trx.execute("call gratuidades()");
			trx.rollbackTransaction();
		} finally {
			trx.closeConnection();
		}
	}

	/**
	 * The classes of the build (the folder or jar that holds the persistence layer) with a @Table of their own or inherited.
	 */
	private static List<Class<?>> classesComTable() throws IOException, URISyntaxException, ClassNotFoundException {
		Path raiz = Paths.get(Select.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> classes = new ArrayList<>();
		try (Stream<Path> arquivos = Files.walk(raiz)) {
			for (Path p : (Iterable<Path>) arquivos::iterator) {
				String nome = raiz.relativize(p).toString();
				if (!nome.endsWith(".class")) {
					continue;
				}
				Class<?> c = Class.forName(nome.substring(0, nome.length() - 6).replace(p.getFileSystem().getSeparator(), "."),
						false, SchemaTest.class.getClassLoader());
				if (Util.getTable(c) != null) {
					classes.add(c);
				}
			}
		}
		return classes;
	}
}
