/*
 * The first test saves a cost centre and then makes two passes, one for a SOMA plan and one for a
 * SUBTRAI plan. In each pass ContaReceberManager creates receivables with one item allocated
 * entirely to the centre and one parcel in March 2090, and the accounting movements of every
 * resulting transaction are processed. FluxoCaixaManager is then asked for month 3 of 2090
 * filtered to the centre, and the description and forecast total of its total rows are joined into
 * one string and compared. The second test only checks that the projected analysis returns a
 * non-null result with null filters.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.ContaReceberManager;
import financeiro.manager.FluxoCaixaManager;
import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The detailed cash flow (Fluxo Detalhado) of a centro de custo with a receita of 300 and a despesa
 * of 2000 due in March: its result row is receitas less despesas, -1700, as the monthly flow gives
 * it. The projected-flow analysis runs. Needs the MariaDB of .ci/run.
 */
class FluxoCaixaManagerImplTest {

	@Test
	void resultadoDoFluxoDetalhadoEReceitasMenosDespesas() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		CentroCusto centro = new CentroCusto();
		centro.setCodigo("FC" + System.nanoTime() % 100_000);
		centro.setDescricao("Centro fluxo");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		om.insert(centro, admin);
		// The SOMA pass makes an item of 300 and the SUBTRAI pass one of 2000. That gives the
		// expected result row of 300 − 2000 = −1700.
		for (String operacao : new String[] { "SOMA", "SUBTRAI" }) {
			PlanoConta plano = new PlanoConta();
			plano.setCodigo("FC" + System.nanoTime() % 100_000);
			plano.setDescricao("Fluxo " + operacao);
			plano.setOperacao(operacao);
			plano.setTipoConta("A");
			plano.setStatus("ATIVO");
			plano.setIdCliente(1);
			om.insert(plano, admin);
			TransacaoItem item = new TransacaoItem();
			item.setValor(operacao.equals("SOMA") ? 300.0 : 2000.0);
			item.setIdPlanoConta(plano.getIdPlanoConta());
			item.setOperacao(operacao);
			// At 100 percent, the whole item falls in the one centre the query filters on.
			RateioCentroCusto rateio = new RateioCentroCusto();
			rateio.setIdCentroCusto(centro.getIdCentroCusto());
			rateio.setPercentual(100.0);
			// One parcel, starting in month 3 of 2090 on day 10, places the only due date inside
			// the month "3" of 2090 queried below.
			FormaPagamento forma = new FormaPagamento();
			forma.setTipoVencimento("DIA_FIXO");
			forma.setDiaVencimento(10);
			forma.setMesInicio(3);
			forma.setAnoInicio(2090);
			forma.setNumeroParcelas(1);
			Perfil pagador = new Perfil();
			pagador.setIdPerfil(1);
			// the accounting movements the cash flow reads, as the consolidation makes them
			for (Transacao t : FacadeFactoryLocal.newInstance(ContaReceberManager.class).criarContaReceber("Fluxo", new ArrayList<>(List.of(item)),
					new ArrayList<ICentroCusto>(List.of(rateio)), forma, "", pagador, "", null, null, null, admin))
				FacadeFactoryLocal.newInstance(MovimentoContabilManager.class).processarMovimentoContabil(null, null, t.getIdTransacao(), null, null, admin);
		}
		// The month filter goes as a list of strings and the centre id as its String form.
		ArrayList<FluxoCaixaPlanoContaDetalhado> fluxo = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class).findFluxoCaixaPorContaContabilDoMes(2090, "CAIXA",
				List.of("3"), 1, null, String.valueOf(centro.getIdCentroCusto()), null, true, "", admin);
		StringBuilder linhas = new StringBuilder();
		// Only rows of tipoConta T or GC enter the string, so per-plan rows are left out. The
		// order of the rows in the returned list sets the order of the expected text.
		for (FluxoCaixaPlanoContaDetalhado linha : fluxo)
			if ("T".equals(linha.getTipoConta()) || "GC".equals(linha.getTipoConta()))
				linhas.append(linha.getPlanoContaDescricao()).append(' ').append(linha.getValorPrevTotal()).append("; ");
		assertEquals("RECEITAS 300.0; DESPESAS 2000.0; GERAÇÃO DE CAIXA (RESULTADO) -1700.0; ", linhas.toString());
	}

	@Test
	void analiseDoFluxoProjetadoExecuta() throws Exception {
		// Every argument but the last is null, so the test only proves the analysis runs and
		// returns something.
		assertNotNull(FacadeFactoryLocal.newInstance(FluxoCaixaManager.class).findFluxoProjetadoAnalise(null, null, null, 1));
	}
}
