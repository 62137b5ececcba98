/*
 * Checks the discount coupon screen's save. A code containing a space is refused with a message
 * and nothing is stored; the same code without the space is saved once; then a second screen given
 * that code gets exactly one message and saves nothing. preenche builds and fills a screen on the
 * event thread, salva clicks Salvar and waits, and cupons counts stored rows with the code after
 * each step. Field access uses campo from FrameCadastroEncargoTest.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.PlanoConta;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A discount coupon is saved from its screen, once its own validation accepts the code; a second
 * coupon with the same code then finds it and is refused. Needs the MariaDB of .ci/run and a
 * display.
 */
class FrameCadastroCupomDescontoTest {

	/**
	 * Opens its own transaction, reads the single count row and closes the connection in every
	 * case.
	 */
	private static int cupons(String codigo) throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select count(*) from tb_cupom_desconto where codigo_cupom = ?", List.<Object>of(codigo))) {
			rs.next();
			return rs.getInt(1);
		} finally {
			trx.closeConnection();
		}
	}

	private static FrameCadastroCupomDesconto preenche(String codigo, Convenio convenio) throws Exception {
		// A one-element array carries the screen out of the event-thread lambda.
		FrameCadastroCupomDesconto[] tela = new FrameCadastroCupomDesconto[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				tela[0] = new FrameCadastroCupomDesconto(null, false);
				((TextField) campo(tela[0], "tfCodigoCupom")).setValue(codigo);
				((ObjectLov) campo(tela[0], "tfConvenio")).setValue(convenio.getIdConvenio());
				((Combo) campo(tela[0], "tfStatus")).setValue("ATIVO");
				((IntTextField) campo(tela[0], "tfQtdMaxima")).setValue(10);
			} catch (Exception e) {
				// Checked reflection exceptions can't leave the Runnable, so they are rethrown
				// unchecked and invokeAndWait reports them as an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		return tela[0];
	}

	/** Presses Salvar and waits until the condition holds or a message is shown (closing it). */
	private static List<String> salva(FrameCadastroCupomDesconto tela, BooleanSupplier salvo) throws Exception {
		// A fresh list per call, so the result holds only this save's messages.
		List<String> mensagens = new ArrayList<String>();
		SwingUtilities.invokeLater(((JButton) campo(tela, "btSalvar"))::doClick);
		// Stops as soon as a message appears or the condition holds; with () -> false it waits for
		// a message only.
		DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty() || salvo.getAsBoolean());
		return mensagens;
	}

	@Test
	void salvaOCupomValidadoEEncontraOCodigoRepetido() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		long numero = System.nanoTime() % 100_000_000;
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Convênios " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, Session.getUsuario());
		Convenio convenio = new Convenio();
		convenio.setDescricao("Parceria " + numero);
		convenio.setIdPlanoConta(plano.getIdPlanoConta());
		convenio.setStatus("ATIVO");
		convenio.setPerdeAposVencimento(0);
		om.insert(convenio, Session.getUsuario());
		String codigo = "PROMO" + numero;

		// The space in this code draws the expected refusal; cupons checks the code without it,
		// which must still be absent.
		FrameCadastroCupomDesconto tela = preenche("PROMO " + numero, convenio);
		assertEquals(List.of("Código do Cupom inválido"), salva(tela, () -> false));
		assertEquals(0, cupons(codigo));
		SwingUtilities.invokeAndWait(() -> {
			try {
				((TextField) campo(tela, "tfCodigoCupom")).setValue(codigo);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Done once the saved coupon has an id, with no message shown.
		assertEquals(List.of(), salva(tela, () -> tela.getObjeto() != null && tela.getObjeto().getIdCupomDesconto() != null));
		assertNotNull(tela.getObjeto());
		assertEquals(1, cupons(codigo));

		FrameCadastroCupomDesconto outra = preenche(codigo, convenio);
		// Only the number of messages is checked, not their text; the second screen keeps no saved
		// object and the count stays 1.
		assertEquals(1, salva(outra, () -> false).size());
		assertEquals(null, outra.getObjeto());
		assertEquals(1, cupons(codigo));
		SwingUtilities.invokeAndWait(() -> {
			tela.dispose();
			outra.dispose();
		});
	}
}
