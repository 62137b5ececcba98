/*
 * Runs the purchase flow from end to end. A product saved through its own screen is quoted for an
 * approved request. Approving the quote opens the purchase screen, and saving that purchase
 * creates one payable. A background responder answers every dialog with yes and records its text.
 * Each failing assertion prints those messages. Setup rows go in dependency order: category,
 * account plan and cost centre first, then the product, then request, request line and quote, then
 * the quote item. The purchase window is found by polling the open windows, and the saved purchase
 * is found by polling the database. The second test uses only the quote screen and checks how it
 * recalculates a row total.
 */
package financeiro.gui.comprasestoque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.gui.cadastros.compras.FrameCadastroCompra;
import financeiro.manager.compras.CompraManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.comprasestoque.CategoriaProduto;
import financeiro.persistencia.tables.comprasestoque.OrcamentoCompra;
import financeiro.persistencia.tables.comprasestoque.Produto;
import financeiro.persistencia.tables.comprasestoque.ProdutoOrcamento;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A product registered on its screen (seeded unit of measure) is quoted for an approved purchase request; "Aprovar
 * Orçamento" opens the purchase, which saves with its payable. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroSolicitacaoCompraTest {

	/**
	 * Walks from the screen's class up through its superclasses until a class declares the named
	 * field, so inherited components can be reached. The loop has no other exit, so a name found
	 * nowhere ends in a NullPointerException once the walk passes Object.
	 */
	private static Object campo(Object tela, String nome) {
		for (Class<?> c = tela.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return f.get(tela);
			} catch (ReflectiveOperationException e) {
			}
	}

	/** Sets each named field to the value that follows it. */
	private static void preenche(Object tela, Object... pares) {
		// Takes the arguments as name–value pairs. For each pair it calls the first public
		// one-argument setValue whose parameter type accepts the value. For example, 1.0 boxes to
		// Double, so a setValue(String) is skipped. A pair that no setValue accepts is skipped
		// without error.
		for (int i = 0; i < pares.length; i += 2)
			for (Method m : campo(tela, (String) pares[i]).getClass().getMethods())
				if (m.getName().equals("setValue") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(pares[i + 1]))
					try {
						m.invoke(campo(tela, (String) pares[i]), pares[i + 1]);
						break;
					} catch (ReflectiveOperationException e) {
						// Any reflective failure becomes unchecked, because preenche is called
						// inside Swing lambdas that cannot throw checked exceptions.
						throw new RuntimeException(e);
					}
	}

	@Test
	void aprovaOOrcamentoEGeraACompraComAContaAPagar() throws Exception {
		// n makes the descriptions and codes unique, so this run's category, plan, centre, product
		// and invoice number cannot clash with an earlier run's.
		int n = (int) (System.nanoTime() % 100_000_000);
		// The responder thread appends while the test thread reads, so the list must tolerate
		// concurrent access.
		List<String> mensagens = new CopyOnWriteArrayList<String>();
		Thread responder = DialogCloser.respondeSim(mensagens);
		try {
			Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			CategoriaProduto categoria = new CategoriaProduto();
			categoria.setDescricao("Categoria " + n);
			PlanoConta plano = new PlanoConta();
			plano.setDescricao("Material " + n); plano.setCodigo(n + "."); plano.setOperacao("SUBTRAI"); plano.setTipoConta("A");
			plano.setStatus("ATIVO"); plano.setIdCliente(1);
			CentroCusto centro = new CentroCusto();
			centro.setDescricao("Centro " + n); centro.setCodigo(n + "."); centro.setStatus("ATIVO"); centro.setIdCliente(1);
			// The category, plan and centre are inserted before the product screen opens, because
			// the screen's fields are filled with their ids.
			om.insert(new ArrayList<Object>(List.of(categoria, plano, centro)), Session.getUsuario());
			FrameCadastroProduto[] cadastro = new FrameCadastroProduto[1];
			SwingUtilities.invokeAndWait(() -> {
				cadastro[0] = new FrameCadastroProduto(null, false);
				// actionInsert runs before the fields are filled; actionSalvar then saves what
				// preenche set. The whole sequence stays on the Swing thread.
				cadastro[0].actionInsert(null);
				preenche(cadastro[0], "tfNome", "Caneta " + n, "tfQuantidadeMinima", 1.0, "tfQuantidadeMaxima", 100.0, "tfStatus", "ATIVO",
						"tfIdCategoriaProduto", categoria.getIdCategoriaProduto(), "tfIdUnidadeMedida", 1, "tfIdPlanoConta", plano.getIdPlanoConta());
				cadastro[0].actionSalvar(null);
			});
			// The screen's private produto field holds the saved product. A null id here means the
			// save failed, and the recorded dialog texts show why.
			Produto produto = (Produto) campo(cadastro[0], "produto");
			assertNotNull(produto.getIdProduto(), mensagens.toString());
			// An approved request of 4 of the product, with a quote of 50.00 for them from the seeded perfil.
			SolicitacaoCompra solicitacao = new SolicitacaoCompra();
			solicitacao.setIdCentroCusto(centro.getIdCentroCusto()); solicitacao.setSituacao(SolicitacaoCompra.APROVADA);
			om.insert(solicitacao, Session.getUsuario());
			ProdutoSolicitacaoCompra pedido = new ProdutoSolicitacaoCompra();
			pedido.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra()); pedido.setIdProduto(produto.getIdProduto());
			pedido.setSituacao(ProdutoSolicitacaoCompra.APROVADO);
			OrcamentoCompra orcamento = new OrcamentoCompra();
			orcamento.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra()); orcamento.setIdFornecedor(1);
			orcamento.setIdCentroCusto(centro.getIdCentroCusto()); orcamento.setSituacao(OrcamentoCompra.AGUARDANDO); orcamento.setPossuiFrete(0);
			// The request line and the quote both need the request's id, so they are inserted
			// after the request. The quote item below needs ids from both of them, so it comes
			// last.
			om.insert(new ArrayList<Object>(List.of(pedido, orcamento)), Session.getUsuario());
			ProdutoOrcamento item = new ProdutoOrcamento();
			item.setIdOrcamentoCompra(orcamento.getIdOrcamentoCompra());
			item.setIdProdutoSolicitacaoCompra(pedido.getIdProdutoSolicitacaoCompra()); item.setIdProduto(produto.getIdProduto());
			// Quantity 4 with a total of 50.0. This total is the amount the payable is expected to
			// carry at the end.
			item.setIdPlanoConta(plano.getIdPlanoConta()); item.setQuantidade(4.0); item.setValorTotal(50.0);
			om.insert(item, Session.getUsuario());
			// invokeLater, not invokeAndWait, because approving opens the purchase window and may
			// show dialogs. The test thread has to stay free to poll for that window while the
			// responder answers them.
			SwingUtilities.invokeLater(() -> {
				FrameCadastroSolicitacaoCompra tela = new FrameCadastroSolicitacaoCompra(null, solicitacao, false);
				((TableBase) campo(tela, "tableOrcamentos")).getSelectionModel().setSelectionInterval(0, 0);
				tela.aprovarOrcamento();
			});
			FrameCadastroCompra compra = null;
			// Polls up to 100 times. Thread.sleep sits in the update part of the loop, so there is
			// a 100 ms pause after each scan, about 10 seconds in all. The loop stops as soon as a
			// purchase window is found.
			for (int i = 0; i < 100 && compra == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					compra = w instanceof FrameCadastroCompra && w.isShowing() ? (FrameCadastroCompra) w : compra;
			assertNotNull(compra, mensagens.toString());
			FrameCadastroCompra tc = compra;
			SwingUtilities.invokeAndWait(() -> {
				// Fills in the purchase date, invoice, due date and one installment. The due date
				// set here is the one the payable must show.
				preenche(tc, "tfDataCompra", Date.valueOf("2026-12-01"), "tfNotaFiscal", "NF" + n, "tfDataVencimento", Date.valueOf("2027-01-10"), "tfNrParcelas", 1);
				// The installment rows are built when this field loses focus, so its focus-lost
				// listeners are fired by hand; setting the value alone does not build them.
				Component parcelas = (Component) campo(tc, "tfNrParcelas"); // leaving it lists the installments
				for (FocusListener l : parcelas.getFocusListeners())
					l.focusLost(new FocusEvent(parcelas, FocusEvent.FOCUS_LOST));
			});
			// The click runs later on the Swing thread because saving may show dialogs, which the
			// responder answers while the test thread polls.
			SwingUtilities.invokeLater(((JButton) campo(tc, "btSalvar"))::doClick);
			// Re-reads the quote from the database every 100 ms, up to 100 times, until the save
			// has written the purchase id onto it.
			for (int i = 0; i < 100 && orcamento.getIdCompra() == null; i++, Thread.sleep(100))
				orcamento.setIdCompra(om.findByOnlyPrimaryKey(orcamento, Session.getUsuario()).getIdCompra());
			assertNotNull(orcamento.getIdCompra(), mensagens.toString());
			List<Transacao> contas = FacadeFactoryLocal.newInstance(CompraManager.class).findTransacoesCompra(orcamento.getIdCompra(), Session.getUsuario());
			// One string covers value, operation, status, due date and invoice together: 50.0 from
			// the quote item, "-" for a payable, ABERTO, 2027-01-10 from tfDataVencimento, and NF
			// plus n.
			assertEquals("50.0|-|ABERTO|2027-01-10|NF" + n, contas.get(0).getValor() + "|" + contas.get(0).getOperacao() + "|" + contas.get(0).getSituacao()
					+ "|" + contas.get(0).getDataVencimento() + "|" + contas.get(0).getNotaFiscal());
			SwingUtilities.invokeLater(tc::dispose);
		} finally {
			// Interrupting the responder stops it even when an assertion fails, so it cannot go on
			// answering dialogs in later tests.
			responder.interrupt();
		}
	}

	@Test
	void oNovoOrcamentoRecalculaOTotalDeUmaLinhaAindaNaoSalva() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ProdutoSolicitacaoCompra pedido = new ProdutoSolicitacaoCompra();
		pedido.setIdProduto(1); pedido.setQuantidade(4.0); pedido.setSituacao(ProdutoSolicitacaoCompra.APROVADO);
		Double[] total = new Double[1];
		SwingUtilities.invokeAndWait(() -> {
			// The request line is never saved and has no id. The quote screen is built from it in
			// memory.
			FrameCadastroOrcamentoCompra tela = new FrameCadastroOrcamentoCompra(null, new ArrayList<ProdutoSolicitacaoCompra>(List.of(pedido)), null, false);
			TableBase produtos = (TableBase) campo(tela, "tableProdutos");
			// Cells are found by column header, not by position. Unit value 12.5 and quantity 3.0
			// replace the line's quantity of 4.
			for (int c = 0; c < produtos.getColumnCount(); c++)
				if (produtos.getColumnName(c).equals("Val. Uni"))
					produtos.setValueAt(12.5, 0, c);
				else if (produtos.getColumnName(c).equals("Qtde."))
					produtos.setValueAt(3.0, 0, c);
			// The row object's total is read after the cell edits. 12.5 × 3.0 = 37.5 proves the
			// total was recalculated from the edited quantity and not from the original 4.
			total[0] = ((ProdutoOrcamento) produtos.getDados().get(0)).getValorTotal();
			tela.dispose();
		});
		assertEquals(37.5, total[0]);
	}
}
