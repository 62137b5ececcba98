/*
 * Drives the conta a pagar screens end to end through Swing: it sets their fields on the event
 * dispatch thread, then checks either the split table or the rows written to the database. Private
 * widgets are reached by reflection through campo. Each screen that opens asynchronously is found
 * by janela, which polls the open windows. Dialog messages seen are recorded in mensagens, and a
 * clean run asserts that list is empty; the first test closes dialogs with its own watcher thread,
 * the second hands the list to DialogCloser.respondeSim. A number from System.nanoTime tags codes,
 * descriptions and cheque numbers so runs against the same database don't collide.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A talão of two cheques is registered, then a payable to the seeded perfil, split between two
 * centros de custo (a percentage typed into the split), saved on the conta a pagar screen (no nota
 * fiscal, no number of installments), is paid at once ("Salvar Pagar") with the second cheque from
 * the seeded account. A value typed into the split that equals its row's percentage is taken too.
 * On the second conta a pagar screen, a payable of one plan (not several items) is split between
 * two centros and saved. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroContaPagarTest {

	/**
	 * Filled by the dialog-watching thread while the test thread reads it, hence a copy-on-write
	 * list; its contents are also put into janela's failure message.
	 */
	private final List<String> mensagens = new CopyOnWriteArrayList<String>();

	/**
	 * Starts at the runtime class and moves up the superclasses until one declares the name, so
	 * widgets declared in a parent screen class are found too. Any ReflectiveOperationException
	 * just moves the search up a level; if no class declares the name, getSuperclass finally
	 * returns null and the next getDeclaredField call throws NullPointerException.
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

	/**
	 * Polls up to 200 rounds and returns the first showing window of the requested class; the
	 * sleep sits in the loop update, so a window already open returns at once and the total wait
	 * is about 20 seconds. On timeout the error names the class and lists the messages collected
	 * so far.
	 */
	private <T extends Window> T janela(Class<T> classe) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (classe.isInstance(w) && w.isShowing())
					return classe.cast(w);
		throw new AssertionError(classe.getSimpleName() + " did not open: " + mensagens);
	}

	/** An expense plan and two cost centres "Centro <numero> 1" and "2", inserted. */
	private PlanoConta planoComDoisCentros(ObjectManager om, int numero) throws Exception {
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Despesa " + numero);
		// The plan code is the number plus a dot and each centre's code and index extend it, e.g.
		// 1234. then 1234.1 and 1234.2; the descriptions carry the same number that the tests
		// later type into the centre search.
		plano.setCodigo(numero + ".");
		plano.setOperacao("SUBTRAI");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		// Needs a session already started, since the insert runs as Session.getUsuario(); each
		// test calls Application.iniciarSessao before this.
		om.insert(plano, Session.getUsuario());
		for (int i = 1; i <= 2; i++) {
			CentroCusto centro = new CentroCusto();
			centro.setDescricao("Centro " + numero + " " + i);
			centro.setCodigo(numero + "." + i);
			centro.setIndice(numero + "." + i);
			centro.setStatus("ATIVO");
			centro.setIdCliente(1);
			om.insert(centro, Session.getUsuario());
		}
		return plano;
	}

	@Test
	void pagaAContaComUmChequeDoTalao() throws Exception {
		// Taken modulo 100 000 000 so it fits an int with room for numero + 1, the second cheque
		// of the talão.
		int numero = (int) (System.nanoTime() % 100_000_000);
		// Every 100 ms the watcher scans the windows and, for each showing option-pane dialog not
		// met before, records its message and disposes it on the event thread. The set vistas
		// keeps a dialog from being recorded twice while its dispose is still pending, and
		// Thread.interrupted is checked each round so interrupt ends the loop.
		Thread fechar = new Thread(() -> {
			for (Set<Window> vistas = new HashSet<Window>(); !Thread.interrupted(); LockSupport.parkNanos(100_000_000))
				for (Window w : Window.getWindows())
					if (w.isShowing() && DialogCloser.optionPane(w) != null && vistas.add(w)) {
						Object m = DialogCloser.optionPane(w).getMessage();
						// When the message is an Object array only its first element is recorded.
						mensagens.add(String.valueOf(m instanceof Object[] ? ((Object[]) m)[0] : m));
						SwingUtilities.invokeLater(w::dispose);
					}
		});
		// A daemon thread cannot keep the JVM alive after the tests end.
		fechar.setDaemon(true);
		fechar.start();
		try {
			Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			PlanoConta plano = planoComDoisCentros(om, numero);
			TipoRecebimento cheque = new TipoRecebimento();
			cheque.setDescricao("Cheque " + numero);
			cheque.setStatus("ATIVO");
			cheque.setIdCliente(1);
			cheque.setIsCartao(0);
			om.insert(cheque, Session.getUsuario());
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(1);
			// The configuration row for org 1 is inserted only when missing, so repeated runs
			// don't insert a duplicate key.
			if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
				om.insert(config, Session.getUsuario());
			// Posted with invokeLater and then found by polling, so the test thread keeps running
			// while the screen is built on the event thread.
			SwingUtilities.invokeLater(() -> Application.abrirTela(FrameCadastroChequeNovoTalao.class));
			FrameCadastroChequeNovoTalao talao = janela(FrameCadastroChequeNovoTalao.class);
			// Registers a talão of cheques numero and numero + 1 in series T, and opens the conta
			// a pagar screen in the same task, only after the talão is saved.
			SwingUtilities.invokeAndWait(() -> {
				((ObjectLov) campo(talao, "tfPagador")).setValue(1);
				((ObjectLov) campo(talao, "tfConta")).setValue(1);
				((TextField) campo(talao, "tfSerie")).setValue("T");
				((IntTextField) campo(talao, "tfNumeroInicio")).setValue(numero);
				((IntTextField) campo(talao, "tfNumeroFim")).setValue(numero + 1);
				talao.salvarCadastro(null);
				Application.abrirTela(FrameCadastroContaPagar.class);
			});
			FrameCadastroContaPagar tela = janela(FrameCadastroContaPagar.class);
			SwingUtilities.invokeAndWait(() -> {
				tela.lovPlanoConta.setValue(plano.getIdPlanoConta());
				tela.lovFornecedor.setValue(1);
				tela.tfDescricao.setValue("Aluguel " + numero);
				tela.tfValor.setValue(1500.0);
				tela.tfDataVencimento.setValue(new Date(System.currentTimeMillis()));
				// Recomputes the net value from the fields just set; the split amounts checked
				// below derive from this 1500.
				tela.calcularValorLiquido();
			});
			// Opens the centre picker, which janela then waits for.
			SwingUtilities.invokeLater(tela::adicionarCentroCusto);
			FrameConsultaCentroCustoDisponivel centros = janela(FrameConsultaCentroCustoDisponivel.class);
			SwingUtilities.invokeAndWait(() -> {
				centros.getFramePesquisa().getTfSearch().setValue("Centro " + numero);
				centros.pesquisar();
				// Selects the first two result rows, expected to be this run's two centres, and
				// confirms with the picker's private button.
				centros.getFramePesquisa().getTable().getSelectionModel().setSelectionInterval(0, 1);
				((JButton) campo(centros, "btSelecionar")).doClick();
			});
			// the split of two centros, 50 % each, takes 30 % typed into the first; the second follows
			FrameCadastroRateioConfiguracaoTest.digita(tela.tableCentroCusto, 0, "%", "30");
			List<RateioCentroCusto> split = tela.tableCentroCusto.getDados();
			// Worked numbers: 30 % of 1500 is 450, and the second row takes the remaining 70 %,
			// 1050.
			assertEquals(List.of(30d, 450d, 70d, 1050d), List.of(split.get(0).getPercentual(), split.get(0).getValor(), split.get(1).getPercentual(), split.get(1).getValor()));
			// Posted, because the click opens the payment screen, which the test then waits for.
			SwingUtilities.invokeLater(tela.btSalvarPagar::doClick);
			FrameCadastroTransacaoRecebimento pagamento = janela(FrameCadastroTransacaoRecebimento.class);
			SwingUtilities.invokeLater(() -> {
				// Pays with the cheque type inserted above, from account 1; the click is posted,
				// since saving leads on to the cheque register screen.
				pagamento.getLovTipoRecebimento().setValue(cheque.getIdTipoRecebimento());
				pagamento.getLovConta().setValue(1);
				((JButton) campo(pagamento, "btSalvar")).doClick();
			});
			FrameCadastroChequeContaPagar registro = janela(FrameCadastroChequeContaPagar.class);
			SwingUtilities.invokeAndWait(() -> {
				TextField tfNumero = (TextField) campo(registro, "tfNumero");
				// Picks the second cheque, numero + 1, and fires the field's action listeners as
				// pressing Enter would, before saving.
				tfNumero.setValue(String.valueOf(numero + 1));
				tfNumero.postActionEvent();
				registro.salvarCadastro(null);
			});
			// Waits up to about 10 seconds for the payment screen to be disposed; the test goes on
			// even if it stays open, and the checks below then tell.
			for (int i = 0; i < 100 && pagamento.isDisplayable(); i++)
				Thread.sleep(100);
			assertEquals(List.of(), mensagens);
		} finally {
			// Stops the watcher even when a step above fails.
			fechar.interrupt();
		}
		Transaction trx = DataModulo.newTransaction();
		// Joins the paid transaction of this run to its receipt, cheque and cash movement, and a
		// subquery reads the state of the unused first cheque. Expected: value 1500 received in
		// full into account 1, cheque numero + 1 REPASSADO, a cash movement of 1500 with operation
		// '-', and cheque numero still ABERTO.
		try (ResultSet rs = trx.executeQuery("select concat_ws('|', t.valor, tr.valor_recebido, tr.id_agencia_conta, ch.cheque_numero, ch.situacao, mc.valor, mc.operacao,"
				+ " (select situacao from tb_cheque where serie = 'T' and cheque_numero = ?)) from tb_transacao t join tb_transacao_item ti on ti.id_transacao = t.id_transacao"
				+ " join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao join tb_cheque ch on ch.id_cheque = tr.id_cheque"
				+ " join tb_movimento_caixa mc on mc.id_transacao_recebimento = tr.id_transacao_recebimento where ti.descricao = ? and t.situacao = 'PAGO'",
				List.<Object>of(String.valueOf(numero), "Aluguel " + numero))) {
			// If the join finds no row, next returns false and getString fails with an
			// SQLException instead of an assertion message.
			rs.next();
			assertEquals("1500|1500|1|" + (numero + 1) + "|REPASSADO|1500|-|ABERTO", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	void contaDeUmSoPlanoRateadaEntreDoisCentrosESalva() throws Exception {
		int numero = (int) (System.nanoTime() % 100_000_000);
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		PlanoConta plano = planoComDoisCentros(om, numero);
		Thread responde = DialogCloser.respondeSim(mensagens);
		// A one-element array lets the lambda run on the event thread hand the screen back to the
		// test thread.
		FrameCadastroContaPagar2[] tela = new FrameCadastroContaPagar2[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Built directly with no parent rather than through Application, and shown before
				// its fields are filled.
				tela[0] = new FrameCadastroContaPagar2(null, false);
				tela[0].setVisible(true);
				// the screen opens for several items: one plan is chosen instead
				tela[0].cbAdicionarItem.doClick();
				tela[0].lovPlanoConta.setValue(plano.getIdPlanoConta());
				tela[0].lovFornecedor.setValue(1);
				tela[0].tfDescricao.setValue("Luz " + numero);
				tela[0].tfValor.setValue(900.0);
				tela[0].tfDataVencimento.setValue(new Date(System.currentTimeMillis()));
			});
			// The click opens the centre picker, so it is posted and the picker awaited.
			SwingUtilities.invokeLater(tela[0].btAdicionarCentroCusto::doClick);
			FrameConsultaCentroCustoDisponivel centros = janela(FrameConsultaCentroCustoDisponivel.class);
			SwingUtilities.invokeAndWait(() -> {
				centros.getFramePesquisa().getTfSearch().setValue("Centro " + numero);
				centros.pesquisar();
				centros.getFramePesquisa().getTable().getSelectionModel().setSelectionInterval(0, 1);
				((JButton) campo(centros, "btSelecionar")).doClick();
			});
			// No percentages are typed on this screen, so the 900 reaching the two centres comes
			// from the screen's own split; the result is checked in the database.
			SwingUtilities.invokeLater(tela[0].btSalvar::doClick);
			String rateio = null;
			// Polls up to 100 times, 100 ms apart, until the split rows of the item "Luz numero"
			// count 2 and sum 900, each round with a new transaction; the assertion after the loop
			// reports the last read and the messages seen.
			for (int i = 0; i < 100 && !"2|900".equals(rateio); i++, Thread.sleep(100)) {
				Transaction trx = DataModulo.newTransaction();
				try (ResultSet rs = trx.executeQuery("select concat_ws('|', count(*), sum(tcc.valor)) from tb_transacao_centro_custo tcc"
						+ " join tb_transacao_item ti on ti.id_transacao_item = tcc.id_transacao_item where ti.descricao = ?", List.<Object>of("Luz " + numero))) {
					rs.next();
					rateio = rs.getString(1);
				} finally {
					trx.closeConnection();
				}
			}
			assertEquals("2|900", rateio, "messages: " + mensagens);
		} finally {
			responde.interrupt();
			// Disposed on the event thread even when the save check fails.
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		}
	}

	@Test
	void valorDigitadoIgualAoPercentualDaLinhaEAceito() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroContaPagar[] tela = new FrameCadastroContaPagar[1];
		SwingUtilities.invokeAndWait(() -> {
			// Opened synchronously through Application.abrirTela inside invokeAndWait, its result
			// cast to the screen.
			tela[0] = (FrameCadastroContaPagar) Application.abrirTela(FrameCadastroContaPagar.class);
			tela[0].tfValor.setValue(1000.0);
			tela[0].calcularValorLiquido();
			// Two rows at 50 % and 500 each are put straight into the table, matching the 1000 set
			// above, without picking any centre.
			ArrayList<RateioCentroCusto> split = new ArrayList<RateioCentroCusto>();
			for (int i = 0; i < 2; i++) {
				RateioCentroCusto rateio = new RateioCentroCusto();
				rateio.setPercentual(50.0);
				rateio.setValor(500.0);
				split.add(rateio);
			}
			tela[0].tableCentroCusto.setDados(split);
		});
		// 50 typed as the value of a row at 50 %: that row becomes 5 %, the other takes the rest
		FrameCadastroRateioConfiguracaoTest.digita(tela[0].tableCentroCusto, 0, "Valor", "50");
		List<RateioCentroCusto> split = tela[0].tableCentroCusto.getDados();
		// Worked numbers: 50 out of 1000 is 5 %, leaving 95 % and 950 for the second row.
		assertEquals(List.of(5d, 50d, 95d, 950d), List.of(split.get(0).getPercentual(), split.get(0).getValor(), split.get(1).getPercentual(), split.get(1).getValor()));
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
