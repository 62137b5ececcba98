/*
 * Reaches the cheque dialog the way a user does. abrirCheque builds a fresh payer with one open
 * parcel and a cheque receipt type, clicks Receber on the payer's financial screen, fills the
 * receipt screen and queues its salvarCadastro, whose Boolean result lands in recebeu. One test
 * closes the dialog and the other fills and saves it; both wait for recebeu and then check the
 * database. An AfterEach disposes every window, so a failing test leaves nothing open for the
 * next.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A parcel is received with a cheque from the payer's financial screen: the cheque dialog opens
 * with today as Data de Recebimento and the cheque is stored with it; closed by its title bar,
 * which is its Voltar, nothing is received. Needs the MariaDB of .ci/run and a display.
 */
class FrameCadastroTransacaoRecebimentoChequeTest {

	/**
	 * Gathers the messages seen by every wait in a test; tests assert on it after their actions.
	 */
	private final List<String> mensagens = new ArrayList<String>();

	/**
	 * Polls until a showing window of the given class exists and returns the first one found,
	 * typed by the cast.
	 */
	private <T extends Window> T janela(Class<T> classe) throws Exception {
		Window[] achada = new Window[1];
		DialogCloser.aguarda(mensagens, () -> (achada[0] = Arrays.stream(Window.getWindows())
				.filter(w -> classe.isInstance(w) && w.isShowing()).findFirst().orElse(null)) != null);
		return classe.cast(achada[0]);
	}

	/**
	 * Set by abrirCheque; the date test finds the stored cheque by this payer's id.
	 */
	private Perfil pagador;

	private Transacao parcela;

	private FrameCadastroTransacaoRecebimento recebimento;

	/**
	 * Boxed so it has three states: null while salvarCadastro has not returned, then true or false
	 * as it returned.
	 */
	private final Boolean[] recebeu = new Boolean[1];

	/**
	 * An open parcel of a new payer received from the payer's financial screen with a cheque type:
	 * the cheque dialog that Salvar opens.
	 */
	private FrameCadastroTransacaoRecebimentoCheque abrirCheque() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// At most 8 digits, so each run's names and codes differ from earlier ones.
		long numero = System.nanoTime() % 100_000_000;
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Mensalidades " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		CentroCusto centro = new CentroCusto();
		centro.setDescricao("Centro " + numero);
		centro.setCodigo(numero + ".");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		TipoRecebimento cheque = new TipoRecebimento();
		cheque.setDescricao("Cheque " + numero);
		cheque.setStatus("ATIVO");
		cheque.setIdCliente(1);
		cheque.setIsCartao(0);
		om.insert(Arrays.asList(plano, centro, pagador, cheque), Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		// Inserted only when organisation 1 has no configuration yet.
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		// One open parcel of 150.0 with dates in 2031; get(0) is that parcel.
		parcela = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(plano, pagador, centro, null,
				"Mensalidade", 1, 150.0, Date.valueOf("2031-01-15"), Date.valueOf("2031-01-01"), Session.getUsuario()).get(0);

		SwingUtilities.invokeAndWait(() -> {
			FrameCadastroFinanceiroPagador financeiro = new FrameCadastroFinanceiroPagador(null, false, pagador);
			// Selects the only parcel so Receber acts on it.
			financeiro.tbParcelas.getSelectionModel().setSelectionInterval(0, 0);
			// Queued so invokeAndWait returns before the receipt screen opens.
			SwingUtilities.invokeLater(financeiro.btReceber::doClick);
		});
		recebimento = janela(FrameCadastroTransacaoRecebimento.class);
		SwingUtilities.invokeAndWait(() -> {
			// The cheque type chosen here is what makes Salvar open the cheque dialog.
			recebimento.getLovTipoRecebimento().setValue(cheque.getIdTipoRecebimento());
			recebimento.getLovConta().setValue(1);
		});
		// salvarCadastro returns only after the cheque dialog closes, so it is queued. Its result
		// is stored for the tests to wait on.
		SwingUtilities.invokeLater(() -> recebeu[0] = recebimento.salvarCadastro(null));
		return janela(FrameCadastroTransacaoRecebimentoCheque.class);
	}

	/**
	 * Runs after each test, passed or failed, so no window outlives it.
	 */
	@AfterEach
	void fecharJanelas() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	void fecharOChequePelaBarraDeTituloNaoRecebe() throws Exception {
		FrameCadastroTransacaoRecebimentoCheque dialogo = abrirCheque();
		// A WINDOW_CLOSING event is what the title bar's close button sends.
		SwingUtilities.invokeLater(() -> dialogo.dispatchEvent(new WindowEvent(dialogo, WindowEvent.WINDOW_CLOSING)));
		DialogCloser.aguarda(mensagens, () -> recebeu[0] != null);
		assertEquals(List.of(), mensagens);
		// false means the receipt's save reported nothing received.
		assertEquals(false, recebeu[0]);
		// The receipt screen stays open for another try.
		assertTrue(recebimento.isDisplayable());
		Transaction trx = DataModulo.newTransaction();
		// Joins the parcel's situacao with its receipt count; an unreceived parcel gives "ABERTO
		// 0".
		try (ResultSet rs = trx.executeQuery("select concat(t.situacao, ' ', (select count(*) from tb_transacao_recebimento tr where tr.id_transacao = t.id_transacao))"
				+ " from tb_transacao t where t.id_transacao = ?", List.<Object>of(parcela.getIdTransacao()))) {
			rs.next();
			assertEquals("ABERTO 0", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T campo(Object tela, String nome) throws Exception {
		Field campo = tela.getClass().getDeclaredField(nome);
		campo.setAccessible(true);
		return (T) campo.get(tela);
	}

	@Test
	void chequeAbreComADataDeHojeEGuardaComEla() throws Exception {
		FrameCadastroTransacaoRecebimentoCheque dialogo = abrirCheque();
		SQLData dataRecebimento = campo(dialogo, "dtRecebimento");
		SQLData dataDeposito = campo(dialogo, "dtDataDeposito");
		JFormattedTextField cnpj = campo(dialogo, "tfCNPJ");
		List<JTextField> campos = new ArrayList<JTextField>();
		for (String nome : new String[] { "tfBanco", "tfAgencia", "tfConta", "tfSerie", "tfChequeNumero", "tfTitular" })
			campos.add(campo(dialogo, nome));
		// Checked before any input, so it is the date the dialog opens with; String.valueOf turns
		// a missing date into "null", which fails clearly.
		assertEquals(LocalDate.now().toString(), String.valueOf(dataRecebimento.getSQLDate()));
		SwingUtilities.invokeAndWait(() -> {
			// Every listed text field gets "1", enough for the dialog to accept them.
			campos.forEach(c -> c.setText("1"));
			cnpj.setValue("11444777000161");
			dataDeposito.setDate(Date.valueOf("2031-01-20"));
		});
		// Queued so the dialog can show messages while the test thread waits.
		SwingUtilities.invokeLater(() -> dialogo.salvarCadastro(null));
		DialogCloser.aguarda(mensagens, () -> recebeu[0] != null);
		assertEquals(true, recebeu[0]);
		Transaction trx = DataModulo.newTransaction();
		// The payer is new, so only this test's cheque matches.
		try (ResultSet rs = trx.executeQuery("select date(data_recebimento) from tb_cheque where id_pagador = ?", List.<Object>of(pagador.getIdPerfil()))) {
			assertTrue(rs.next());
			assertEquals(Date.valueOf(LocalDate.now()), rs.getDate(1));
		} finally {
			trx.closeConnection();
		}
	}
}
