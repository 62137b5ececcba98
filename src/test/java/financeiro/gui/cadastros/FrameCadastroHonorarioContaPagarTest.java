/*
 * Sets up a revenue plan, a cost centre and the organisation's financial configuration, then
 * creates two collection companies, each with one receivable renegotiated into an acordo, and
 * gathers each acordo's unbilled honorário rows in a map keyed by the company's perfil. The
 * honorário screen is built from that map on the event thread, and its rows are read as "name
 * count total" strings into a sorted set, so their order does not matter. In the finally the
 * configuration is written back as it was read, or deleted when it was inserted here.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.manager.ContaReceberManager;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoAcordoFinanceiroHonorario;
import financeiro.persistencia.tables.TransacaoItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * Two empresas de cobrança, each with an acordo made through it: one of three parcels of 50 with
 * honorários of 12.5 %, one of two parcels of 100 with 25 %. Built with their unbilled honorário
 * rows per empresa's perfil, the screen shows each empresa's name, count and total (its rows are a
 * class private to the screen). Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroHonorarioContaPagarTest {

	@Test
	void mostraCadaEmpresaComQuantidadeETotal() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Application.iniciarSessao(admin);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The new revenue plan's id also goes into the cost centre's code, keeping that code
		// different between runs.
		PlanoConta receita = plano(om, admin, "SOMA");
		CentroCusto centro = new CentroCusto();
		centro.setCodigo("HC" + receita.getIdPlanoConta());
		centro.setDescricao("Centro honorários");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		om.insert(centro, admin);
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(admin.getId_org());
		// existente decides what the finally does: write back the stored values or delete the row
		// inserted here.
		ConfiguracaoFinanceiro existente = om.findByPrimaryKey(config, admin);
		config = existente != null ? existente : om.insert(config, admin);
		// Read before the setters below, antes holds the values written back in the finally.
		ConfiguracaoFinanceiro antes = om.findByPrimaryKey(config, admin);
		// The acordo, encargo and juros-sobre-juros accounts all point at the new revenue plan,
		// and the discount account at a new SUBTRAI plan.
		config.setIdPlanoContaAcordo(receita.getIdPlanoConta());
		config.setIdPlanoContaEncargoAcordoFinanceiro(receita.getIdPlanoConta());
		config.setIdPlanoContaEncargoJurosSobreJuros(receita.getIdPlanoConta());
		config.setIdPlanoContaDescontoAcordoFinanceiro(plano(om, admin, "SUBTRAI").getIdPlanoConta());
		config.setGerarBaixaAcordoFinanceiro(0);
		om.update(config, admin);
		try {
			Map<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> map = new HashMap<>();
			// Three parcels of 50, together 150, at 12.5 % give the expected total 150 × 0.125 =
			// 18.75 over 3 rows.
			String a = acordo(om, admin, receita, centro, map, 12.5, 50.0, 50.0, 50.0);
			// Two parcels of 100, together 200, at 25 % give 200 × 0.25 = 50.0 over 2 rows.
			String b = acordo(om, admin, receita, centro, map, 25.0, 100.0, 100.0);
			// A sorted set makes the check ignore row order; two equal rows would collapse into
			// one.
			TreeSet<String> vistos = new TreeSet<>();
			SwingUtilities.invokeAndWait(() -> {
				FrameCadastroHonorarioContaPagar tela = new FrameCadastroHonorarioContaPagar(null, map);
				// Columns 1, 2 and 3 are joined with spaces into the form of the expected strings:
				// name, count and total.
				for (int i = 0; i < tela.tbParcelas.getRowCount(); i++)
					vistos.add(tela.tbParcelas.getValueAt(i, 1) + " " + tela.tbParcelas.getValueAt(i, 2) + " " + tela.tbParcelas.getValueAt(i, 3));
				tela.dispose();
			});
			assertEquals(new TreeSet<>(List.of(a + " 3 18.75", b + " 2 50.0")), vistos);
		} finally {
			// The values read into antes are written back over those set above, or the inserted
			// row is deleted.
			if (existente != null)
				om.update(antes, admin);
			else
				om.delete(config, admin);
		}
	}

	/**
	 * An acordo through a new empresa de cobrança of one parcel renegotiated in the given parcels
	 * with the given honorários; its unbilled honorário rows go into the map under the empresa's
	 * perfil. Answers the empresa's name.
	 */
	private static String acordo(ObjectManager om, Usuario admin, PlanoConta receita, CentroCusto centro,
			Map<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> map, double percentual, Double... valores) throws Exception {
		// nanoTime keeps each company's name different; that name is returned and compared with
		// the screen's column.
		Perfil perfil = new Perfil();
		perfil.setNome("Cobradora " + System.nanoTime());
		perfil.setTipoPessoa("JURIDICA");
		perfil.setIdCliente(1);
		om.insert(perfil, admin);
		EmpresaCobranca empresa = new EmpresaCobranca();
		empresa.setNome(perfil.getNome());
		empresa.setStatus("ATIVO");
		empresa.setIdCliente(1);
		// The company is linked to its new perfil by id.
		empresa.setIdPerfil(perfil.getIdPerfil());
		om.insert(empresa, admin);
		TransacaoItem item = new TransacaoItem();
		// The original parcel's single item is the sum of the new parcels, e.g. 50 + 50 + 50 =
		// 150, so the acordo renegotiates the whole amount.
		item.setValor(List.of(valores).stream().mapToDouble(Double::doubleValue).sum());
		item.setIdPlanoConta(receita.getIdPlanoConta());
		item.setOperacao("SOMA");
		// All of the item goes to the one cost centre.
		RateioCentroCusto rateio = new RateioCentroCusto();
		rateio.setIdCentroCusto(centro.getIdCentroCusto());
		rateio.setPercentual(100.0);
		FormaPagamento forma = new FormaPagamento();
		// One parcel due on day 10, starting in March 2090.
		forma.setTipoVencimento("DIA_FIXO");
		forma.setDiaVencimento(10);
		forma.setMesInicio(3);
		forma.setAnoInicio(2090);
		forma.setNumeroParcelas(1);
		Perfil pagador = new Perfil();
		pagador.setIdPerfil(1);
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(ContaReceberManager.class).criarContaReceber("Mensalidade", new ArrayList<>(List.of(item)),
				new ArrayList<ICentroCusto>(List.of(rateio)), forma, "", pagador, "", null, null, null, admin);
		AcordoFinanceiro acordo = new AcordoFinanceiro();
		// Encargos and descontos are zero, so the acordo items carry only the given values.
		acordo.setAcrescimoEncargos(0.0);
		acordo.setEncargosCalculados(0.0);
		acordo.setAcrescimoDesconto(0.0);
		acordo.setDescontosCalculados(0.0);
		acordo.setPercentualHonorariosMensal(percentual);
		acordo.setIdEmpresaCobranca(empresa.getIdEmpresaCobranca());
		ArrayList<AcordoFinanceiroItem> itens = new ArrayList<>();
		for (int i = 0; i < valores.length; i++) {
			AcordoFinanceiroItem nova = new AcordoFinanceiroItem();
			nova.setValor(valores[i]);
			// Due on day 10 from May 2090: i = 0 gives "2090-05-10", i = 1 "2090-06-10", i = 2
			// "2090-07-10"; the fixed "0" before the month fits only while 5 + i stays a single
			// digit.
			nova.setDataVencimento(Date.valueOf("2090-0" + (5 + i) + "-10"));
			itens.add(nova);
		}
		acordo = FacadeFactoryLocal.newInstance(AcordoFinanceiroManager.class).inserirAcordo(acordo, parcelas, itens, false, null, "DESKTOP", admin);
		TransacaoAcordoFinanceiroHonorario honorario = new TransacaoAcordoFinanceiroHonorario();
		honorario.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
		// Filter for the lookup below: this acordo's rows with faturado 0.
		honorario.setFaturado(0);
		ArrayList<TransacaoAcordoFinanceiroHonorario> honorarios = om.findByOthersFields(honorario, admin);
		for (TransacaoAcordoFinanceiroHonorario h : honorarios)
			map.computeIfAbsent(h.get_idPerfilEmpresaCobranca(), k -> new ArrayList<>()).add(h);
		return perfil.getNome();
	}

	private static PlanoConta plano(ObjectManager om, Usuario admin, String operacao) throws Exception {
		PlanoConta plano = new PlanoConta();
		// nanoTime modulo 100_000 keeps the last five digits, e.g. ...123456789 gives "HC56789".
		plano.setCodigo("HC" + System.nanoTime() % 100_000);
		plano.setDescricao("Honorários " + operacao);
		plano.setOperacao(operacao);
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		return om.insert(plano, admin);
	}
}
