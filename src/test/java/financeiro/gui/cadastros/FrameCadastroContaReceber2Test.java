/*
 * Runs a conta a receber through to its first receipt. It inserts a payer, a revenue plan, a cost
 * centre, a two-installment payment form, a cash receipt type and a service of 200 tied to that
 * form, then fills the receivable screen and saves it. The payer's financial screen then opens the
 * receipt screen for the first installment, paid in cash into account 1. Every wait goes through
 * aguarda with the shared mensagens list, which must stay empty after each stage, and a final
 * query checks both installments and the cash movement of the paid one.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.ServicoFormaPagamento;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Window;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A receivable of a service paid in two installments is entered on the menu's conta a receber
 * screen (the service added with its button), and the payer's financial screen receives the first
 * installment in cash into the seeded account. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroContaReceber2Test {

	/**
	 * Collects dialog messages across all the waits of the test, so each empty check also covers
	 * the stages before it.
	 */
	private final List<String> mensagens = new ArrayList<String>();

	/**
	 * Waits through DialogCloser.aguarda until the condition holds, with messages of dialogs met
	 * meanwhile collected in mensagens.
	 */
	private void aguarda(BooleanSupplier condicao) throws Exception {
		DialogCloser.aguarda(mensagens, condicao);
	}

	@Test
	void lancaAContaDoServicoERecebeAPrimeiraParcela() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		int numero = (int) (System.nanoTime() % 100_000_000);
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Receita " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SOMA");
		plano.setIdCliente(1);
		CentroCusto centro = new CentroCusto();
		centro.setDescricao("Centro " + numero);
		centro.setCodigo(numero + ".");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		FormaPagamento forma = new FormaPagamento();
		forma.setDescricao("2x " + numero);
		forma.setTipoVencimento("DIA_FIXO");
		forma.setDiaVencimento(10);
		forma.setMesInicio(1);
		// Day 10 of the start month, two installments: the expected due dates are the 10th of two
		// consecutive months.
		forma.setAnoInicio(2031);
		forma.setNumeroParcelas(2);
		TipoRecebimento dinheiro = new TipoRecebimento();
		dinheiro.setDescricao("Dinheiro " + numero);
		dinheiro.setTipoRecebimento("DINHEIRO");
		dinheiro.setStatus("ATIVO");
		dinheiro.setIdCliente(1);
		dinheiro.setIsCartao(0);
		// Inserted in one call; afterwards each object carries its generated id, read below for
		// the service, the link and the screen fields.
		om.insert(Arrays.asList(pagador, plano, centro, forma, dinheiro), Session.getUsuario());
		Servico servico = new Servico();
		servico.setDescricao("Curso " + numero);
		servico.setIdPlanoConta(plano.getIdPlanoConta());
		servico.setTipo("SERVICO");
		servico.setStatus("ATIVO");
		// 200 over two installments gives the 100 per parcel checked at the end.
		servico.setValor(200.0);
		om.insert(servico, Session.getUsuario());
		ServicoFormaPagamento sfp = new ServicoFormaPagamento();
		sfp.setIdServico(servico.getIdServico());
		// Links the service to this form; setSelectedIndex(0) below then picks the first form the
		// screen offers for the service.
		sfp.setIdFormaPagamento(forma.getIdFormaPagamento());
		om.insert(sfp, Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		FrameCadastroContaReceber2 tela = (FrameCadastroContaReceber2) Application.novaTela(FrameCadastroContaReceber2.class);
		SwingUtilities.invokeAndWait(() -> {
			tela.lovPagador.setValue(pagador.getIdPerfil());
			tela.lovCentroCusto.setValue(centro.getIdCentroCusto());
			tela.lovServico.setValue(servico.getIdServico());
			tela.tfFormaPagamento.setSelectedIndex(0);
		});
		// Adding the service fills tableParcelas with the two installments the next wait counts.
		SwingUtilities.invokeLater(tela.btAdicionarServico::doClick);
		aguarda(() -> tela.tableParcelas.getDados().size() == 2);
		SwingUtilities.invokeLater(tela.btSalvarContaReceber::doClick);
		// The installment table empties once the save finishes, which is what the wait looks for.
		aguarda(() -> tela.tableParcelas.getDados().isEmpty());
		assertEquals(List.of(), mensagens);
		SwingUtilities.invokeAndWait(() -> {
			// Built on the event thread with the payer and its first installment row selected; the
			// Receber click is posted again so this invokeAndWait returns before the receipt
			// screen opens.
			FrameCadastroFinanceiroPagador financeiro = new FrameCadastroFinanceiroPagador(null, false, pagador);
			financeiro.tbParcelas.getSelectionModel().setSelectionInterval(0, 0);
			SwingUtilities.invokeLater(financeiro.btReceber::doClick);
		});
		FrameCadastroTransacaoRecebimento[] recebimento = new FrameCadastroTransacaoRecebimento[1];
		// Polls for a showing receipt window, storing it in the one-element array for the later
		// lambdas.
		aguarda(() -> (recebimento[0] = (FrameCadastroTransacaoRecebimento) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroTransacaoRecebimento && w.isShowing()).findFirst().orElse(null)) != null);
		SwingUtilities.invokeAndWait(() -> {
			recebimento[0].getLovTipoRecebimento().setValue(dinheiro.getIdTipoRecebimento());
			recebimento[0].getLovConta().setValue(1);
		});
		// Save is posted; disposal of the receipt screen is taken as the end of the save.
		SwingUtilities.invokeLater(() -> recebimento[0].salvarCadastro(null));
		aguarda(() -> !recebimento[0].isDisplayable());
		assertEquals(List.of(), mensagens);
		Transaction trx = DataModulo.newTransaction();
		// Lists this payer's transactions by due date, left-joined to any receipt and cash
		// movement. Expected: the first installment PAGO with 100 received into account 1 and a
		// '+' movement of 100, the second ABERTO with no receipt, since concat_ws skips the null
		// columns.
		try (ResultSet rs = trx.executeQuery("select group_concat(concat_ws('|', t.data_vencimento, t.valor, t.situacao, tr.valor_recebido, tr.id_agencia_conta,"
				+ " mc.valor, mc.operacao) order by t.data_vencimento separator ' ; ') from tb_transacao t"
				+ " left join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao"
				+ " left join tb_movimento_caixa mc on mc.id_transacao_recebimento = tr.id_transacao_recebimento where t.id_pagador = ?",
				List.<Object>of(pagador.getIdPerfil()))) {
			rs.next();
			assertEquals("2031-01-10|100|PAGO|100|1|100|+ ; 2031-02-10|100|ABERTO", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}
}
