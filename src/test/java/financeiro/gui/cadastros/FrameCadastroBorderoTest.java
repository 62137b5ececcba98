/*
 * Inserts two active borderô boletos, gives the second a refund value in memory only, selects both
 * in the screen's table and runs descontadoBanco. A background responder started by
 * DialogCloser.respondeSim collects the dialog texts into mensagens. The test polls for the
 * refusal, then reads the first boleto's status from the database to show it was not saved as
 * discounted.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.BorderoBoleto;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * "Descontado Banco" on two boletos of a borderô, the second with a refund value: the screen
 * refuses the selection and neither boleto is saved as discounted. Needs the MariaDB of .ci/run
 * and a display (Xvfb).
 */
class FrameCadastroBorderoTest {

	@Test
	void selecaoComBoletoEstornadoNaoDescontaNenhum() throws Exception {
		// The responder thread adds to this list while the test thread reads it, which is why it
		// is a copy-on-write list.
		List<String> mensagens = new CopyOnWriteArrayList<String>();
		Thread responder = DialogCloser.respondeSim(mensagens);
		try {
			Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<BorderoBoleto> boletos = new ArrayList<BorderoBoleto>();
			// The first boleto has no refund and the second has 25, so a refusal must come from
			// the second one alone while the first stays unchanged too.
			for (double estorno : new double[] { 0, 25 }) {
				BorderoBoleto bb = new BorderoBoleto();
				bb.setStatus(BorderoBoleto.ATIVO);
				bb.setDadosBasicos(Session.getUsuario(), true);
				om.insert(bb, Session.getUsuario());
				// The refund is set after the insert, so only the objects in the table carry it
				// and the stored rows do not.
				bb.set_valorExtorno(estorno);
				boletos.add(bb);
			}
			FrameCadastroBordero[] tela = new FrameCadastroBordero[1];
			SwingUtilities.invokeAndWait(() -> {
				tela[0] = new FrameCadastroBordero(null, false);
				try {
					// The boleto table is a private field, read through reflection so the boletos
					// can be loaded without a search.
					Field f = FrameCadastroBordero.class.getDeclaredField("tableBoletos");
					f.setAccessible(true);
					TableBase table = (TableBase) f.get(tela[0]);
					table.setDados(boletos);
					table.setRowSelectionInterval(0, 1);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			SwingUtilities.invokeLater(tela[0]::descontadoBanco);
			// Waits up to 100 × 100 ms, about 10 seconds, for the first dialog text.
			for (int i = 0; i < 100 && mensagens.isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(List.of("Não é possivel descontar um boleto que contém valor estorno"), mensagens);
			Transaction trx = DataModulo.newTransaction();
			// The boleto without a refund would be the one discounted if the refusal were partial,
			// so its stored status must still be ATIVO.
			try (ResultSet rs = trx.executeQuery("select status from tb_bordero_boleto where id_bordero_boleto = ?", List.<Object>of(boletos.get(0).getIdBorderoBoleto()))) {
				rs.next();
				assertEquals(BorderoBoleto.ATIVO, rs.getString(1));
			} finally {
				trx.closeConnection();
			}
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			// The responder is stopped even when an assertion fails, so it does not keep running
			// after the test.
			responder.interrupt();
		}
	}
}
