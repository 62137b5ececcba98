/*
 * Creates an encargo through its screen and checks the button states after the save and that one
 * row was stored with the id shown. The screen is built on the event thread, Novo is clicked, the
 * private fields are set by reflection, and Salvar is posted. The test waits until Salvar is
 * disabled, which it takes as the end of the save. campo here is package-visible and is also used
 * by FrameCadastroCupomDescontoTest.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A charge is entered with Novo and Salvar on the encargo screen (which saves it itself): the
 * screen then shows it saved, in the normal state. Needs the MariaDB of .ci/run and a display.
 */
class FrameCadastroEncargoTest {

	/**
	 * Searches the class, then each superclass, for the declared field; only NoSuchFieldException
	 * moves the search up, so an access failure propagates, and a name declared nowhere ends in a
	 * NullPointerException once getSuperclass returns null.
	 */
	static Object campo(Object tela, String nome) throws Exception {
		for (Class<?> c = tela.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return f.get(tela);
			} catch (NoSuchFieldException e) {
			}
	}

	@Test
	void salvarTerminaNoEstadoNormalComOEncargoSalvo() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// Taken modulo 100 000 000; it tags the plan, the description and the order of this run.
		int numero = (int) (System.nanoTime() % 100_000_000);
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Multa " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(plano, Session.getUsuario());
		List<String> mensagens = new ArrayList<String>();
		FrameCadastroEncargo[] tela = new FrameCadastroEncargo[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Novo is clicked before any field is filled.
				tela[0] = new FrameCadastroEncargo(null, false);
				((JButton) campo(tela[0], "btInsert")).doClick();
				((TextField) campo(tela[0], "tfDescricao")).setValue("Multa " + numero);
				((ObjectLov) campo(tela[0], "tfIdPlanoConta")).setValue(plano.getIdPlanoConta());
				((Combo) campo(tela[0], "tfTipoCalculo")).setValue("PERCENTUAL");
				((Combo) campo(tela[0], "tfPeriodo")).setValue("UNICO");
				((Combo) campo(tela[0], "tfStatus")).setValue("ATIVO");
				((DoubleTextField) campo(tela[0], "tfValor")).setValue(2.0);
				((Check) campo(tela[0], "tfEncargoPadrao")).setValue(0);
				((IntTextField) campo(tela[0], "tfOrdem")).setValue(numero);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JButton salvar = (JButton) campo(tela[0], "btSalvar");
		SwingUtilities.invokeLater(salvar::doClick);
		// Waits until Salvar is disabled, collecting and closing any dialog that appears
		// meanwhile.
		DialogCloser.aguarda(mensagens, () -> !salvar.isEnabled());
		assertEquals(List.of(), mensagens);
		// Expected state after the save: Novo and Apagar enabled, Cancelar and the description
		// field disabled.
		assertTrue(((JButton) campo(tela[0], "btInsert")).isEnabled());
		assertTrue(((JButton) campo(tela[0], "btApagar")).isEnabled());
		assertFalse(((JButton) campo(tela[0], "btCancel")).isEnabled());
		assertFalse(((TextField) campo(tela[0], "tfDescricao")).isEnabled());
		Transaction trx = DataModulo.newTransaction();
		// Grouped by id so each distinct encargo with this description gives one row; exactly one
		// must exist, and its id must be the one the screen shows.
		try (ResultSet rs = trx.executeQuery("select id_encargo, count(*) from tb_encargo where descricao = ? group by id_encargo",
				List.<Object>of("Multa " + numero))) {
			assertTrue(rs.next());
			assertEquals(rs.getInt(1), ((IntTextField) campo(tela[0], "tfIdEncargo")).getValue());
			assertFalse(rs.next());
		} finally {
			trx.closeConnection();
		}
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
