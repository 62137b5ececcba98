/*
 * Picks the first year from 1990 onward that has no consolidation periods and creates periods for
 * it, then a plan, a cost centre and a cash receipt type. The financial configuration for
 * organization 1 is inserted only if it is missing. Next come a receivable in two parcels, with
 * the first parcel received. For each period of that year it loads transactions and payments and
 * runs processarDados3, with habilitarMovimentoContabil set to 1 only during that loop and
 * restored in finally. Finally it opens the cash-flow screen on the event thread and reads the
 * RECEITAS row's month and total columns.
 */
package financeiro.gui.cadastros.fluxo.caixa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.ContaReceberManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A receivable in two parcels, the March one paid and the April one open, consolidated as the DRE
 * screens do, shows on the monthly cash flow under its months as foreseen, realised and open. Needs the
 * MariaDB of .ci/run and a display (Xvfb).
 */
class FrameFluxoCaixaOperacionalTest {

	@Test
	void mostraCadaParcelaNoSeuMes() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		int ano = 1990;
		ConsolidacaoFinanceira periodo = new ConsolidacaoFinanceira();
		// Raises ano until no period exists for it; for example, if 1990 and 1991 are taken, ano
		// ends at 1992. The loop body is empty because the work happens in the update clause.
		for (periodo.setAno(ano); !om.findByOthersFields(periodo, Session.getUsuario()).isEmpty(); periodo.setAno(++ano))
			;
		FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class).criarPeriodosConsolidacao(Date.valueOf(ano + "-01-01"), Date.valueOf(ano + "-12-31"), 1, Session.getUsuario());
		PlanoConta plano = new PlanoConta();
		plano.setCodigo(String.valueOf(ano));
		plano.setDescricao("Receita " + ano);
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, Session.getUsuario());
		CentroCusto centro = new CentroCusto();
		centro.setCodigo(String.valueOf(ano));
		centro.setDescricao("Centro " + ano);
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		om.insert(centro, Session.getUsuario());
		TipoRecebimento dinheiro = new TipoRecebimento();
		dinheiro.setStatus("ATIVO");
		dinheiro.setTipoRecebimento(TipoRecebimento.DINHEIRO);
		dinheiro.setIdCliente(1);
		om.insert(dinheiro, Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		// The configuration is inserted only when absent and is never removed afterwards.
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		Perfil pagador = new Perfil();
		// Payer and bank account carry only their ids, which is all the calls below read from
		// them.
		pagador.setIdPerfil(1);
		AgenciaConta conta = new AgenciaConta();
		conta.setIdAgenciaConta(1);

		// two parcels of 750 due on 10 March and 10 April; the first paid that day
		TransacaoItem item = new TransacaoItem();
		item.setValor(750.0);
		item.setIdPlanoConta(plano.getIdPlanoConta());
		item.setOperacao(plano.getOperacao());
		RateioCentroCusto rateio = new RateioCentroCusto();
		rateio.setIdCentroCusto(centro.getIdCentroCusto());
		rateio.setPercentual(100.0);
		FormaPagamento forma = new FormaPagamento();
		forma.setTipoVencimento("DIA_FIXO");
		forma.setDiaVencimento(10);
		forma.setMesInicio(3);
		forma.setAnoInicio(ano);
		forma.setNumeroParcelas(2);
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(ContaReceberManager.class).criarContaReceber("Mensalidade", new ArrayList<>(List.of(item)),
				new ArrayList<ICentroCusto>(List.of(rateio)), forma, "2", pagador, "", null, null, null, Session.getUsuario());
		// Receives the first parcel in cash at its due date for its full 750.0, leaving the second
		// parcel open.
		FacadeFactoryLocal.newInstance(TransacaoManager.class).receberTransacao(new ArrayList<>(List.of(parcelas.get(0))), conta, null,
				new Timestamp(parcelas.get(0).getDataVencimento().getTime()), null, "", dinheiro.getIdTipoRecebimento(), 750.0, null, null, null, false, null, Session.getUsuario(), null, null);
		// the consolidation's data, then "Processar dados consolidação" of the DRE screens into the
		// accounting movements the cash flow reads (habilitarMovimentoContabil, kept only meanwhile)
		ConfiguracaoGratuidades gratuidades = om.findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
		boolean nova = gratuidades == null;
		// The previous flag is kept, or null when the configuration row is new, so it can be put
		// back afterwards.
		Integer movimentoContabil = nova ? null : gratuidades.getHabilitarMovimentoContabil();
		gratuidades = nova ? new ConfiguracaoGratuidades() : gratuidades;
		gratuidades.setHabilitarMovimentoContabil(1);
		gratuidades = nova ? om.insert(gratuidades, Session.getUsuario()) : om.update(gratuidades, Session.getUsuario());
		try {
			ConsolidacaoFinanceiraManager consolidacao = FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class);
			// periodo still holds the year chosen above, so this loops over exactly the periods
			// created for it.
			for (Object o : om.findByOthersFields(periodo, Session.getUsuario())) {
				consolidacao.carregarTransacoes((ConsolidacaoFinanceira) o, Session.getUsuario());
				consolidacao.carregarPagamentos((ConsolidacaoFinanceira) o, Session.getUsuario());
				FacadeFactoryLocal.newInstance(MovimentacaoManager.class).processarDados3(((ConsolidacaoFinanceira) o).getIdConsolidacaoFinanceira(), Session.getUsuario());
			}
		} finally {
			// Restores the flag; a configuration row created here is deleted rather than updated.
			gratuidades.setHabilitarMovimentoContabil(movimentoContabil);
			gratuidades = nova ? om.delete(gratuidades, Session.getUsuario()) : om.update(gratuidades, Session.getUsuario());
		}

		// An effectively final copy of ano for the lambda.
		int consultado = ano;
		StringBuilder linha = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			FrameFluxoCaixaOperacional tela = new FrameFluxoCaixaOperacional(null, false);
			tela.tfAno.setAno(consultado);
			tela.carregarFluxoCaixaPorConta();
			TableBase meses = tela.tableFluxoCaixaMensal;
			// the plan columns stand fixed at the left, drawn by the screen's own renderer
			JTable fixas = (JTable) ((JScrollPane) meses.getParent().getParent()).getRowHeader().getView();
			for (int i = 0; i < meses.getRowCount(); i++)
				// the year holds only this test's rows, so its receipts total is this plan's
				if ("RECEITAS".equals(((JLabel) fixas.prepareRenderer(fixas.getCellRenderer(i, 1), i, 1)).getText()))
					for (String coluna : new String[] { "Prev.03", "Real.03", "Aber.03", "Prev.04", "Real.04", "Aber.04", "Prev.T", "Real.T", "Aber.T" })
						linha.append(meses.getValueAt(i, meses.getColumnModel().getColumnIndex(coluna))).append(' ');
			tela.dispose();
		});
		// March foreseen 750, realised 750 and open 0; April 750, 0 and 750; totals 1500, 750 and
		// 750.
		assertEquals("750.0 750.0 0.0 750.0 0.0 750.0 1500.0 750.0 750.0 ", linha.toString());
	}
}
