/*
 * Two tests of the receipt screen against a live database, each creating its own uniquely named
 * plan, cost centre and payer. The first attaches a per-day charge to a late parcel and types
 * payment dates through digita. It checks the amount shown, a refused half-typed date and the
 * stored receipt. The second removes a permission, asks for a discount over the total, cancels the
 * master login and checks that no parcel got a discount, restoring the permission in finally.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Permissao;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoEncargo;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A late parcel is received on a payment day typed digit by digit over the day shown, then Enter:
 * the screen shows that day's charges and receives the parcel with them; a day half typed is none.
 * A discount over the total whose master login is cancelled gives no parcel a share of it.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroTransacaoRecebimentoTest {

	/**
	 * Gives the field the focus, its text selected or the caret at its start, and types the text one
	 * key at a time, each key an event of its own as a user's; '\n' is Enter.
	 */
	static void digita(JTextComponent campo, boolean selecionado, String texto) throws Exception {
		// requestFocus is queued again on each poll until the field owns the focus, since one
		// request may not take effect at once.
		DialogCloser.aguarda(new ArrayList<String>(), () -> {
			SwingUtilities.invokeLater(campo::requestFocus);
			return campo.isFocusOwner();
		});
		// With selecionado the whole text is selected, so the first key replaces it; otherwise the
		// caret goes to the start and the digits land over the text shown.
		SwingUtilities.invokeAndWait(() -> campo.select(0, selecionado ? campo.getText().length() : 0));
		for (char c : texto.toCharArray())
			SwingUtilities.invokeAndWait(() -> {
				long agora = System.currentTimeMillis();
				// Enter goes as KEY_PRESSED. The other characters go as KEY_TYPED, which AWT
				// requires to carry VK_UNDEFINED.
				if (c == '\n')
					campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_PRESSED, agora, 0, KeyEvent.VK_ENTER, c));
				else
					campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_TYPED, agora, 0, KeyEvent.VK_UNDEFINED, c));
			});
	}

	/** Charges at 2 decimals, as Financeiros Gerais sets them. */
	static void configuraEncargos(ObjectManager om) throws Exception {
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		// Writes only when the configuration is missing or has no decimal places; an existing
		// value such as 4 is left as it is.
		ConfiguracaoFinanceiro salva = om.findByPrimaryKey(config, Session.getUsuario());
		if (salva == null) {
			config.setCasaDecimalEncargo(2);
			om.insert(config, Session.getUsuario());
		} else if (salva.getCasaDecimalEncargo() == null) {
			salva.setCasaDecimalEncargo(2);
			om.update(salva, Session.getUsuario());
		}
	}

	@Test
	void oDiaDigitadoTrazSeusEncargosERecebeComEles() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// At most 8 digits, keeping this run's names and codes apart from earlier ones.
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
		TipoRecebimento dinheiro = new TipoRecebimento();
		dinheiro.setDescricao("Dinheiro " + numero);
		// A cash type, so saving needs no extra dialog such as the cheque one.
		dinheiro.setTipoRecebimento("DINHEIRO");
		dinheiro.setStatus("ATIVO");
		dinheiro.setIdCliente(1);
		dinheiro.setIsCartao(0);
		om.insert(Arrays.asList(plano, centro, pagador, dinheiro), Session.getUsuario());
		configuraEncargos(om);
		// interest of 1,00 a day late, on this parcel alone
		Encargo juros = new Encargo();
		juros.setDescricao("Juros " + numero);
		juros.setTipoCalculo("VALOR");
		juros.setPeriodo("DIA");
		juros.setValor(1.0);
		juros.setStatus("ATIVO");
		// Not a default charge, so only the TransacaoEncargo below puts it on the parcel.
		juros.setEncargoPadrao(0);
		juros.setIdPlanoConta(plano.getIdPlanoConta());
		om.insert(juros, Session.getUsuario());
		// One parcel of 100.0 dated 2024-03-01, which any run after that day sees as late.
		Transacao parcela = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(plano, pagador, centro, null,
				"Mensalidade", 1, 100.0, Date.valueOf("2024-03-01"), Date.valueOf("2024-03-01"), Session.getUsuario()).get(0);
		// The charge row bound to this parcel, at 1.0 per day.
		TransacaoEncargo encargo = new TransacaoEncargo(parcela.getIdTransacao());
		encargo.setIdEncargo(juros.getIdEncargo());
		encargo.setDescricao(juros.getDescricao());
		encargo.setPeriodo("DIA");
		encargo.setValor(1.0);
		om.insert(encargo, Session.getUsuario());

		SwingUtilities.invokeAndWait(() -> {
			FrameCadastroFinanceiroPagador financeiro = new FrameCadastroFinanceiroPagador(null, false, pagador);
			financeiro.tbParcelas.getSelectionModel().setSelectionInterval(0, 0);
			// Queued so invokeAndWait returns before the receipt screen opens.
			SwingUtilities.invokeLater(financeiro.btReceber::doClick);
		});
		List<String> mensagens = new ArrayList<String>();
		FrameCadastroTransacaoRecebimento[] recebimento = new FrameCadastroTransacaoRecebimento[1];
		DialogCloser.aguarda(mensagens, () -> (recebimento[0] = (FrameCadastroTransacaoRecebimento) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroTransacaoRecebimento && w.isShowing()).findFirst().orElse(null)) != null);
		SwingUtilities.invokeAndWait(() -> {
			recebimento[0].getLovTipoRecebimento().setValue(dinheiro.getIdTipoRecebimento());
			// Type and account are filled in so that Salvar has what it needs.
			recebimento[0].getLovConta().setValue(1);
		});
		// The date chooser's editor is a text component, so digita can type into it.
		JTextComponent dia = (JTextComponent) recebimento[0].getDtPagamento().getDateEditor();
		// over the day shown, digit by digit: ten days late
		digita(dia, false, "11/03/2024\n");
		// the amount to pay, with that day's charges
		DialogCloser.aguarda(mensagens, () -> Double.valueOf(110.0).equals(recebimento[0].getTfValorPagamento().getValue()));
		// The 10 days from 01/03 to 11/03 at 1,00 a day give 10,00 of charges, so 100 + 10 = 110.
		assertEquals(110.0, recebimento[0].getTfValorPagamento().getValue());
		// a day half typed is none: Salvar asks for it
		digita(dia, true, "11/03/2");
		// Queued so the warning it shows is gathered while the test thread waits.
		SwingUtilities.invokeLater(() -> recebimento[0].salvarCadastro(null));
		DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty());
		assertEquals(List.of("Favor selecionar a data do pagamento."), mensagens);
		// Emptied so the next check sees only what the second save produces.
		mensagens.clear();
		digita(dia, true, "11/03/2024\n");
		SwingUtilities.invokeLater(() -> recebimento[0].salvarCadastro(null));
		// The screen closing marks a successful save.
		DialogCloser.aguarda(mensagens, () -> !recebimento[0].isDisplayable());
		assertEquals(List.of(), mensagens);
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select concat_ws('|', t.situacao, date(tr.data_recebimento), tr.valor_recebido, tr.valor_encargos)"
				+ " from tb_transacao t join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao where t.id_transacao = ?",
				List.<Object>of(parcela.getIdTransacao()))) {
			rs.next();
			// Expects situacao PAGO, the typed day, 110 received and 10 of charges.
			assertEquals("PAGO|2024-03-11|110|10", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	void descontoSobTotalComLoginMasterCanceladoNaoDescontaNenhumaParcela() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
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
		om.insert(Arrays.asList(plano, centro, pagador), Session.getUsuario());
		configuraEncargos(om);
		// Two parcels from 200.0, both dated 2024-03-01.
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(plano, pagador, centro, null,
				"Mensalidade", 2, 200.0, Date.valueOf("2024-03-01"), Date.valueOf("2024-03-01"), Session.getUsuario());
		// the first parcel's charges cover the discount, the second has none
		Encargo multa = new Encargo();
		multa.setDescricao("Multa " + numero);
		multa.setTipoCalculo("VALOR");
		// A VISTA charge of 20.0, put only on the first parcel below.
		multa.setPeriodo("VISTA");
		multa.setValor(20.0);
		multa.setStatus("ATIVO");
		multa.setEncargoPadrao(0);
		multa.setIdPlanoConta(plano.getIdPlanoConta());
		om.insert(multa, Session.getUsuario());
		TransacaoEncargo encargo = new TransacaoEncargo(parcelas.get(0).getIdTransacao());
		encargo.setIdEncargo(multa.getIdEncargo());
		encargo.setDescricao(multa.getDescricao());
		encargo.setPeriodo("VISTA");
		encargo.setValor(20.0);
		om.insert(encargo, Session.getUsuario());
		// the user may not give discounts over the charges without a master login
		Permissao permissao = new Permissao();
		permissao.setIdGrupoUsuario(Session.getUsuario().getIdGrupoUsuario());
		permissao.setItemPermissao("realizar.desconto.acima.permitido");
		// Removed for the admin's group, so the discount needs a master login; the finally block
		// inserts it back for later tests.
		om.delete(permissao, Session.getUsuario());
		try {
			FrameCadastroTransacaoRecebimento[] tela = new FrameCadastroTransacaoRecebimento[1];
			// Built straight from both parcels, without the payer's financial screen.
			SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroTransacaoRecebimento((Window) null, false, parcelas));
			// The click is queued from the event thread, so it runs after events already pending,
			// and the test thread is not blocked by the dialog it opens.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.invokeLater(tela[0].btAdicionarDescontoSobTotal::doClick));
			Window[] dialogo = new Window[1];
			// Polls up to 200 times, 100 ms apart, for the first showing option pane.
			for (int i = 0; i < 200 && (dialogo[0] = Arrays.stream(Window.getWindows())
					.filter(w -> w.isShowing() && DialogCloser.optionPane(w) != null).findFirst().orElse(null)) == null; i++)
				Thread.sleep(100);
			JOptionPane valor = DialogCloser.optionPane(dialogo[0]);
			SwingUtilities.invokeAndWait(() -> {
				((DoubleTextField) ((Object[]) valor.getMessage())[1]).setValue(10.0);
				valor.setValue(JOptionPane.OK_OPTION);
			});
			// Waits for the master login window; its messages go to a throwaway list.
			DialogCloser.aguarda(new ArrayList<String>(), () -> (dialogo[0] = Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof FrameLoginUsuarioMaster && w.isShowing()).findFirst().orElse(null)) != null);
			// Disposing the login window cancels it.
			SwingUtilities.invokeAndWait(dialogo[0]::dispose);
			// An empty task waits until events already queued, including those the dispose set
			// off, have run.
			SwingUtilities.invokeAndWait(() -> {
			});
			// jtParcelas is private, so it is read by reflection.
			Field f = FrameCadastroTransacaoRecebimento.class.getDeclaredField("jtParcelas");
			f.setAccessible(true);
			// The rows are taken before the screen is disposed.
			ArrayList<?> linhas = ((TableBase) f.get(tela[0])).getDados();
			SwingUtilities.invokeAndWait(tela[0]::dispose);
			// Each of the two parcels must hold no discount.
			assertEquals(List.of(0, 0), linhas.stream().map(t -> ((Transacao) t).getDescontos().size()).toList());
		} finally {
			om.insert(permissao, Session.getUsuario());
		}
	}
}
