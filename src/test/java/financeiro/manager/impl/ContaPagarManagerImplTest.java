/*
 * Creates a chart account, a cost center and a supplier, then a payable of two items, 100.0 and
 * 50.0, with one split of 100% to that cost center. The split list is one for the whole payable,
 * yet the test requires each item's share to follow its own value. The values are read back from
 * the first transaction's items.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ContaPagarItem;
import financeiro.manager.ContaPagarManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A payable of two items, one split of the centros de custo for both: each item gets its own share.
 * Needs the MariaDB of .ci/run.
 */
class ContaPagarManagerImplTest {

	@Test
	void cadaItemTemSeuValorNoRateio() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// Suffix from nanoTime, used in the descriptions and codes so reruns do not clash.
		long numero = System.nanoTime() % 100_000_000;
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Despesas " + numero);
		// The code is the number followed by a dot.
		plano.setCodigo(numero + ".");
		plano.setOperacao("SUBTRAI");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		CentroCusto centro = new CentroCusto();
		centro.setDescricao("Centro " + numero);
		centro.setCodigo(numero + ".");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		Perfil fornecedor = new Perfil();
		fornecedor.setNome("Fornecedor " + numero);
		fornecedor.setIdCliente(1);
		// One insert sets the ids read by the items, the split and the call below.
		om.insert(Arrays.asList(plano, centro, fornecedor), Session.getUsuario());
		ArrayList<ContaPagarItem> itens = new ArrayList<ContaPagarItem>();
		// Each item carries the chart account's id and its SUBTRAI operation, and its own value.
		for (double valor : new double[] { 100.0, 50.0 }) {
			ContaPagarItem item = new ContaPagarItem();
			item.setDescricao("Item " + valor);
			item.setIdPlanoConta(plano.getIdPlanoConta());
			item.set_operacaoPlanoConta(plano.getOperacao());
			item.setValor(valor);
			itens.add(item);
		}
		// A single split of 100% to the new cost center.
		RateioCentroCusto rateio = new RateioCentroCusto();
		rateio.setIdCentroCusto(centro.getIdCentroCusto());
		rateio.setPercentual(100.0);
		// Fixed day 10, starting in March 2024, one installment, so one transaction is expected.
		FormaPagamento forma = new FormaPagamento();
		forma.setTipoVencimento(FormaPagamento.DIA_FIXO);
		forma.setDiaVencimento(10);
		forma.setMesInicio(3);
		forma.setAnoInicio(2024);
		forma.setNumeroParcelas(1);
		// Description, items, split, payment form, "1/1", supplier, an empty string and
		// 2024-03-01; the other arguments are left null.
		ArrayList<Transacao> transacoes = FacadeFactoryLocal.newInstance(ContaPagarManager.class).criarContaPagar("Despesa " + numero, itens,
				new ArrayList<ICentroCusto>(List.of(rateio)), forma, "1/1", fornecedor, "", Date.valueOf("2024-03-01"), null, null, null, Session.getUsuario());
		List<Double> valores = new ArrayList<Double>();
		// Reads the first cost-center share of each item.
		for (TransacaoItem item : transacoes.get(0).getItens())
			valores.add(item.getCentrosCusto().get(0).valor());
		// At 100% each item's share equals its own value, 100.0 and 50.0, not the total 150.0 on
		// both.
		assertEquals(List.of(100.0, 50.0), valores);
	}
}
