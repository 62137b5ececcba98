/*
 * Drives the bank-return screen against a live database in three tests. The first two build their
 * own payer, plan, cost centre, receipt type, BB receipt method and boleto through novoBoleto, so
 * runs never share rows. They then act on the screen on the Swing event thread and poll from the
 * test thread for the windows it opens. Work that opens a window is queued with invokeLater inside
 * invokeAndWait, so the test thread stays free to find and close that window. Outcomes are read
 * back with SQL on a fresh Transaction closed in finally. The third test compares database
 * connection counts before and after reading a received total.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoRecebimentoManager;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A boleto of a bank return is received through Receber Parcela: the receipt screen opens with
 * the return's payment day and the amount the bank paid, not the parcel's total. Cancelar
 * Recebimentos inactivates the receipt of the selected boleto. Reading the received total leaves no
 * connection open. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroRetornoBancarioTest {

	/**
	 * The boleto is settled for 190.0 while its parcel is 187.35, so the receipt screen showing
	 * 190.0 proves it took the bank's amount. mensagens must stay empty, so no message dialog may
	 * appear on the way.
	 */
	@Test
	void receberParcelaTrazOValorPagoPeloBanco() throws Exception {
		// novoBoleto also starts the session that Session.getUsuario needs here and in the later
		// screens.
		Boleto boleto = novoBoleto();
		// as the return file read it
		boleto.setMotivoOcorrencia("06 - LIQUIDACAO - RECEBIMENTO");
		// The payment day is today, the moment the test runs.
		boleto.setDataRecebimento(new Date(System.currentTimeMillis()));
		boleto.setValorRecebido(190.0);

		// Read into a local so the lambda captures a plain int, and the return screen works with
		// the boleto's own receipt method.
		int metodo = boleto.getIdMetodoRecebimento();
		// One-element arrays let event-thread lambdas hand results back to the test thread, since
		// captured locals must be effectively final.
		FrameCadastroRetornoBancario[] retorno = new FrameCadastroRetornoBancario[1];
		boolean[] recebeu = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			retorno[0] = new FrameCadastroRetornoBancario(null, false);
			retorno[0].tfMetodo.setValue(metodo);
			retorno[0].tbBoletos.setDados(new ArrayList<>(List.of(boleto)));
			retorno[0].tbBoletos.setRowSelectionInterval(0, 0);
			// receberParcela is queued rather than run here, so invokeAndWait returns even while
			// receberParcela waits on the window it opens.
			SwingUtilities.invokeLater(() -> {
				retorno[0].receberParcela();
				// Set only after receberParcela has returned, which the wait before the final
				// dispose relies on.
				recebeu[0] = true;
			});
		});
		List<String> mensagens = new ArrayList<String>();
		Window[] recebimento = new Window[1];
		// Polls until a showing receipt window exists and keeps it; any message dialogs seen
		// meanwhile land in mensagens.
		DialogCloser.aguarda(mensagens, () -> (recebimento[0] = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroTransacaoRecebimento && w.isShowing()).findFirst().orElse(null)) != null);
		assertEquals(List.of(), mensagens);
		assertEquals(190.0, ((FrameCadastroTransacaoRecebimento) recebimento[0]).getTfValorPagamento().getValue());
		// Closing the receipt window lets receberParcela carry on with reloading the return
		// screen.
		SwingUtilities.invokeAndWait(recebimento[0]::dispose);
		// the return screen then reloads its boletos, and says that it has no file to read
		DialogCloser.aguarda(mensagens, () -> recebeu[0]);
		// Disposed only after recebeu is true, so receberParcela is no longer using the screen.
		SwingUtilities.invokeAndWait(retorno[0]::dispose);
	}

	/** An open parcel of a new payer, of 187.35, with its boleto of a new BB método. */
	static Boleto novoBoleto() throws Exception {
		// Every manager call below passes Session.getUsuario, so the session must exist first.
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The remainder keeps at most 8 digits and makes names and codes unique per run; e.g.
		// 123456789012 % 100000000 gives 56789012, so the code becomes "56789012.".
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
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		TipoRecebimento boletoTipo = new TipoRecebimento();
		boletoTipo.setDescricao("Boleto " + numero);
		boletoTipo.setStatus("ATIVO");
		boletoTipo.setIdCliente(1);
		boletoTipo.setIsCartao(0);
		// One insert for all four; later calls read their ids from these same objects.
		om.insert(Arrays.asList(plano, centro, pagador, boletoTipo), Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		// The organisation-1 configuration is inserted only if absent, so repeated runs and other
		// tests share one row.
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setNome("BB 17/019 " + numero);
		mr.setIdAgenciaConta(1);
		mr.setIdTipoRecebimento(boletoTipo.getIdTipoRecebimento());
		mr.setCedente("ESCOLA EXEMPLO");
		mr.setCodigoCedente("1234567");
		mr.setCarteira("17/019");
		mr.setSequencia1("000");
		mr.setSequencia2("1234567");
		mr.setSequencia5("019");
		mr.setClassNossoNumero("financeiro.boleto.emissao.BBNossoNumeroCarteira17Tipo1");
		mr.setClassDigitoVerificador("financeiro.boleto.emissao.BBDigitoVerificador");
		mr.setClassArquivoRemessa("financeiro.boleto.remessa.BBRemessa240");
		// The returned instance replaces mr, and criarBoleto below uses it.
		mr = FacadeFactoryLocal.newInstance(MetodoRecebimentoManager.class).insertNovoMetodoRecebimento(mr, new ArrayList<>(), Session.getUsuario());
		// One parcel of 187.35 with dates in 2031, so nothing is late; get(0) takes that single
		// parcel.
		Transacao parcela = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(plano, pagador, centro, null,
				"Mensalidade", 1, 187.35, Date.valueOf("2031-01-15"), Date.valueOf("2031-01-01"), Session.getUsuario()).get(0);
		return FacadeFactoryLocal.newInstance(BoletoManager.class).criarBoleto(parcela, new ArrayList<>(), mr, false, Session.getUsuario());
	}

	/**
	 * Cancelar Recebimentos on a boleto received at the counter cancels that boleto's receipt,
	 * the one the search found.
	 */
	@Test
	void cancelarRecebimentosCancelaORecebimentoDoBoleto() throws Exception {
		// Receives the boleto's full 187.35 at the counter by barcode, so a receipt exists for
		// Cancelar Recebimentos to find.
		Boleto boleto = novoBoleto();
		boleto.setValorRecebido(187.35);
		FacadeFactoryLocal.newInstance(TransacaoManager.class).receberBoletoPorCodigoBarras(boleto, 0.0, 0.0, Session.getUsuario());
		SwingUtilities.invokeAndWait(() -> {
			FrameCadastroRetornoBancario retorno = new FrameCadastroRetornoBancario(null, false);
			retorno.tbBoletos.setDados(new ArrayList<>(List.of(boleto)));
			retorno.tbBoletos.setRowSelectionInterval(0, 0);
			// Queued so the confirmations and reason dialog it opens don't block this
			// invokeAndWait.
			SwingUtilities.invokeLater(retorno::cancelarRecebimentos);
		});
		FrameMotivoObservacao[] motivo = new FrameMotivoObservacao[1];
		// Up to 200 rounds, 100 ms apart, about 20 s. Each round clicks Sim on every showing
		// option pane, and the loop stops once the reason window shows.
		for (int i = 0; i < 200 && motivo[0] == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows()) {
				JButton sim = w.isShowing() && DialogCloser.optionPane(w) != null ? FrameCadastroFechamentoCaixaReciboTest.botao(w, "Sim") : null;
				if (sim != null)
					SwingUtilities.invokeAndWait(sim::doClick);
				if (w instanceof FrameMotivoObservacao && w.isShowing())
					motivo[0] = (FrameMotivoObservacao) w;
			}
		// The TextArea and JButton this test reads from the reason window under these names.
		TextArea texto = (TextArea) campo(motivo[0], "motivoObs");
		JButton confirmar = (JButton) campo(motivo[0], "btSalvar");
		SwingUtilities.invokeAndWait(() -> texto.setValue("Recebido em duplicidade"));
		// Queued so the test thread can go on to wait for the messages that saving produces.
		SwingUtilities.invokeLater(confirmar::doClick);
		List<String> mensagens = new ArrayList<String>();
		// Waits until the completion message has been gathered, which marks the cancellation as
		// done.
		DialogCloser.aguarda(mensagens, () -> mensagens.contains("Processo concluído."));
		Transaction trx = DataModulo.newTransaction();
		// group_concat joins every receipt of the boleto. One inactive receipt gives "INATIVO",
		// while two would give "INATIVO,INATIVO" and a leftover active one would fail the
		// assertion.
		try (ResultSet rs = trx.executeQuery("select group_concat(status) from tb_transacao_recebimento where id_boleto_recebimento = ?",
				List.<Object>of(boleto.getIdBoleto()))) {
			rs.next();
			assertEquals("INATIVO", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
		// Disposes every window still open, including the return screen.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/** The total that the bank return's boletos got in receipts is read without leaving a connection open. */
	@Test
	void totalBaixadoNaoDeixaConexaoAberta() throws Exception {
		// Counts the server sessions on the current schema from MariaDB's processlist.
		String conexoes = "select count(*) from information_schema.processlist where db = database()";
		Transaction trx = DataModulo.newTransaction();
		// The test's own connection is counted both before and after, so it cancels out.
		try (ResultSet antes = trx.executeQuery(conexoes)) {
			antes.next();
			// Three calls, so a connection left open per call would raise the count by 3.
			for (int i = 0; i < 3; i++)
				FacadeFactoryLocal.newInstance(TransacaoRecebimentoManager.class).valorTotalRecebidoJacad("0", null);
			try (ResultSet depois = trx.executeQuery(conexoes)) {
				depois.next();
				assertEquals(antes.getInt(1), depois.getInt(1));
			}
		} finally {
			trx.closeConnection();
		}
	}
}
