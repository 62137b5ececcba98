/*
 * Creates a cash account on its registration screen, then transfers 75.0 to it from account 1 on
 * the transfer screen, leaving that screen's date as it starts. Private fields are reached by
 * reflection through campo and set on the event thread. Each save is queued with invokeLater, and
 * aguarda waits for it while gathering messages. SQL then reads the confirmed transfer with its
 * two cash movements.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.gui.components.combo.boleto.ComboBoxAgencia;
import financeiro.gui.lov.BancoLov;
import financeiro.persistencia.tables.AgenciaConta;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A cash account entered on its screen (whose agency can be chosen), then a transfer to it from
 * the seeded account on the menu's transfer screen, with the date the screen starts with: one
 * confirmed transfer, a debit on the origin and a credit on the destination. Needs the MariaDB of
 * .ci/run and a display (Xvfb).
 */
class FrameCadastroTransferenciaTest {

	/**
	 * Gathers the messages shown during every wait of the test.
	 */
	private final List<String> mensagens = new ArrayList<String>();

	private void aguarda(BooleanSupplier condicao) throws Exception {
		DialogCloser.aguarda(mensagens, condicao);
	}

	@Test
	void transfereEntreContasComADataDaTela() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// Unique per run, and used later to find the new account by name.
		String nome = "Caixa " + System.nanoTime() % 100_000_000;
		FrameCadastroAgenciaConta cadastro = new FrameCadastroAgenciaConta(null, false, new AgenciaConta());
		ComboBoxAgencia agencia = (ComboBoxAgencia) campo(cadastro, "tfAgencia");
		SwingUtilities.invokeAndWait(() -> {
			((BancoLov) campo(cadastro, "tfBanco")).setObject(1);
			agencia.setValue(1);
			((TextField) campo(cadastro, "tfNome")).setValue(nome);
			((TextField) campo(cadastro, "tfNumero")).setValue("9");
			((Combo) campo(cadastro, "tfTipoConta")).setValue(AgenciaConta.CAIXA);
		});
		// The agency chooser must remain enabled once the type is set to cash.
		assertTrue(agencia.isEnabled());
		SwingUtilities.invokeLater(() -> cadastro.salvarCadastro(null));
		// The screen closing marks the save as done.
		aguarda(() -> !cadastro.isDisplayable());
		assertEquals(List.of(), mensagens);
		AgenciaConta caixa = new AgenciaConta();
		caixa.setNome(nome);
		// Finds the new account by its unique name to learn its id.
		caixa = (AgenciaConta) FacadeFactoryLocal.newInstance(ObjectManager.class).findByOthersFields(caixa, Session.getUsuario()).get(0);
		FrameCadastroTransferencia tela = (FrameCadastroTransferencia) Application.novaTela(FrameCadastroTransferencia.class);
		Integer destino = caixa.getIdAgenciaConta();
		SwingUtilities.invokeAndWait(() -> {
			tela.lovContaOrigem.setValue(1);
			tela.lovContaDestino.setValue(destino);
			tela.tfValor.setValue(75.0);
		});
		SwingUtilities.invokeLater(() -> tela.salvarCadastro(null));
		// Waits for both the screen to close and its message to be gathered.
		aguarda(() -> !tela.isDisplayable() && !mensagens.isEmpty());
		assertEquals(List.of("Transferência realizada com sucesso!"), mensagens);
		Transaction trx = DataModulo.newTransaction();
		// Ordered by operacao, so the destination's '+' movement comes before the origin's '-'
		// one, giving "CONFIRMADA|<destino>|+|75 ; CONFIRMADA|1|-|75".
		try (ResultSet rs = trx.executeQuery("select group_concat(concat_ws('|', t.status, mc.id_agencia_conta, mc.operacao, mc.valor) order by mc.operacao"
				+ " separator ' ; ') from tb_transferencia t join tb_movimento_caixa mc on mc.id_transferencia = t.id_transferencia"
				+ " where t.id_conta_destino = ?", List.<Object>of(destino))) {
			rs.next();
			assertEquals("CONFIRMADA|" + destino + "|+|75 ; CONFIRMADA|1|-|75", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}

	/**
	 * Wraps reflection failures in an unchecked exception, so it can be called inside the Runnable
	 * given to invokeAndWait, which cannot throw checked ones.
	 */
	private static Object campo(Object tela, String nome) {
		try {
			java.lang.reflect.Field campo = tela.getClass().getDeclaredField(nome);
			campo.setAccessible(true);
			return campo.get(tela);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
