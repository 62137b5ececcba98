/*
 * Checks two paths of AcordoFinanceiroManager.inserirAcordo against the database, each time
 * changing the financial configuration of the admin's org and restoring it in finally. The first
 * test leaves the encargo, desconto and juros plans empty and expects the refusal message. The
 * second creates its own revenue and expense plans, a cost centre and a two-parcel receivable
 * through ContaReceberManager, renegotiates them into three parcels with monthly honorários, and
 * reads the honorário rows back by SQL. Both depend on the admin/admin login and on the org's
 * configuration row, which is inserted when missing and deleted again afterwards.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * An acordo asked for while the financial configuration names the acordo's plano de contas but not
 * those of its encargos, descontos and juros: it is refused with the message that tells where to
 * set them. An acordo of two parcels of 75 renegotiated in three of 50 with honorários of 12.5 % a
 * month: each new parcel's honorário is 6.25, 18.75 in all, as FrameCadastroDadosAcordo shows it.
 * Needs the MariaDB of .ci/run.
 */
class AcordoFinanceiroManagerImplTest {

	@Test
	void acordoSemPlanosDeEncargosDizOQueConfigurar() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(admin.getId_org());
		// Looks up the org's configuration; when none exists one is inserted, and finally deletes
		// it instead of restoring it.
		ConfiguracaoFinanceiro existente = om.findByPrimaryKey(config, admin);
		config = existente != null ? existente : om.insert(config, admin);
		// Read again so the earlier values survive, because config can be the same object as
		// existente and is changed in place below.
		ConfiguracaoFinanceiro antes = om.findByPrimaryKey(config, admin);
		// Only the acordo plan is set; the three plans the check requires are nulled.
		config.setIdPlanoContaAcordo(1);
		config.setGerarBaixaAcordoFinanceiro(0);
		config.setIdPlanoContaEncargoAcordoFinanceiro(null);
		config.setIdPlanoContaDescontoAcordoFinanceiro(null);
		config.setIdPlanoContaEncargoJurosSobreJuros(null);
		om.update(config, admin);
		try {
			AcordoFinanceiro acordo = new AcordoFinanceiro();
			acordo.setAcrescimoEncargos(0.0);
			acordo.setEncargosCalculados(0.0);
			acordo.setAcrescimoDesconto(0.0);
			acordo.setDescontosCalculados(0.0);
			Transacao parcela = new Transacao();
			// A single parcel with id -1 and one empty item are enough to reach the plan check.
			parcela.setIdTransacao(-1);
			GenericException e = assertThrows(GenericException.class, () -> FacadeFactoryLocal.newInstance(AcordoFinanceiroManager.class).inserirAcordo(acordo,
					new ArrayList<Transacao>(List.of(parcela)), new ArrayList<AcordoFinanceiroItem>(List.of(new AcordoFinanceiroItem())), false, null, "DESKTOP", admin));
			// Only the opening of the message is compared.
			assertTrue(e.getMessage().startsWith("Para realizar acordo financeiro devem ser informados os planos de conta"), e.getMessage());
		} finally {
			// Writes back the values read before the change, or removes the row the test created.
			if (existente != null)
				om.update(antes, admin);
			else
				om.delete(config, admin);
		}
	}

	@Test
	void honorarioDeCadaParcelaComPercentualFracionado() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The receivable item, the acordo plan and both encargo plans use the SOMA plan; the
		// desconto plan uses the SUBTRAI one.
		PlanoConta receita = plano(om, admin, "SOMA");
		PlanoConta despesa = plano(om, admin, "SUBTRAI");
		CentroCusto centro = new CentroCusto();
		// The cost centre's code reuses the new plan's id, so each run's code differs.
		centro.setCodigo("AC" + receita.getIdPlanoConta());
		centro.setDescricao("Centro acordo");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		om.insert(centro, admin);
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(admin.getId_org());
		ConfiguracaoFinanceiro existente = om.findByPrimaryKey(config, admin);
		config = existente != null ? existente : om.insert(config, admin);
		ConfiguracaoFinanceiro antes = om.findByPrimaryKey(config, admin);
		config.setIdPlanoContaAcordo(receita.getIdPlanoConta());
		config.setIdPlanoContaEncargoAcordoFinanceiro(receita.getIdPlanoConta());
		config.setIdPlanoContaEncargoJurosSobreJuros(receita.getIdPlanoConta());
		config.setIdPlanoContaDescontoAcordoFinanceiro(despesa.getIdPlanoConta());
		config.setGerarBaixaAcordoFinanceiro(0);
		om.update(config, admin);
		Transaction banco = DataModulo.newTransaction();
		try {
			// two parcels of 75 due on the 10th of March and April 2090
			TransacaoItem item = new TransacaoItem();
			item.setValor(75.0);
			item.setIdPlanoConta(receita.getIdPlanoConta());
			item.setOperacao("SOMA");
			RateioCentroCusto rateio = new RateioCentroCusto();
			rateio.setIdCentroCusto(centro.getIdCentroCusto());
			rateio.setPercentual(100.0);
			FormaPagamento forma = new FormaPagamento();
			forma.setTipoVencimento("DIA_FIXO");
			forma.setDiaVencimento(10);
			forma.setMesInicio(3);
			forma.setAnoInicio(2090);
			forma.setNumeroParcelas(2);
			Perfil pagador = new Perfil();
			pagador.setIdPerfil(1);
			// Returns the two parcels created from the single 75 item, passed whole to
			// inserirAcordo as the parcels being renegotiated.
			ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(ContaReceberManager.class).criarContaReceber("Mensalidade", new ArrayList<>(List.of(item)),
					new ArrayList<ICentroCusto>(List.of(rateio)), forma, "", pagador, "", null, null, null, admin);
			AcordoFinanceiro acordo = new AcordoFinanceiro();
			acordo.setAcrescimoEncargos(0.0);
			acordo.setEncargosCalculados(0.0);
			acordo.setAcrescimoDesconto(0.0);
			acordo.setDescontosCalculados(0.0);
			acordo.setPercentualHonorariosMensal(12.5);
			ArrayList<AcordoFinanceiroItem> itens = new ArrayList<>();
			// Three new parcels of 50, due 2090-05-10, 2090-06-10 and 2090-07-10; the "2090-0"
			// prefix only works because mes stays below 10.
			for (int mes = 5; mes <= 7; mes++) {
				AcordoFinanceiroItem nova = new AcordoFinanceiroItem();
				nova.setValor(50.0);
				nova.setDataVencimento(Date.valueOf("2090-0" + mes + "-10"));
				itens.add(nova);
			}
			// The returned acordo carries the id used to query its honorários.
			acordo = FacadeFactoryLocal.newInstance(AcordoFinanceiroManager.class).inserirAcordo(acordo, parcelas, itens, false, null, "DESKTOP", admin);
			StringBuilder honorarios = new StringBuilder();
			// Ordering by the row id lists the honorários in the order they were written.
			try (ResultSet rs = banco.executeQuery("select valor_honorario from tb_transacao_acordo_financeiro_honorario where id_acordo_financeiro = " + acordo.getIdAcordoFinanceiro()
					+ " order by id_transacao_acordo_financeiro_honorario")) {
				while (rs.next())
					honorarios.append(rs.getDouble(1)).append(' ');
			}
			// Each new parcel gives 50 × 12.5 / 100 = 6.25, which Double.toString renders as
			// "6.25"; every value is followed by a space, the last one included.
			assertEquals("6.25 6.25 6.25 ", honorarios.toString());
		} finally {
			// The connection is closed before the configuration is restored.
			banco.closeConnection();
			if (existente != null)
				om.update(antes, admin);
			else
				om.delete(config, admin);
		}
	}

	/**
	 * Inserts an active plan with the given operation and returns the stored plan, whose id the
	 * callers read; its code is "AC" followed by nanoTime modulo 100 000.
	 */
	private static PlanoConta plano(ObjectManager om, Usuario admin, String operacao) throws Exception {
		PlanoConta plano = new PlanoConta();
		plano.setCodigo("AC" + System.nanoTime() % 100_000);
		plano.setDescricao("Acordo " + operacao);
		plano.setOperacao(operacao);
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		return om.insert(plano, admin);
	}
}
