/*
 * Drives the centro de custo screen by filling its private fields through reflection and calling
 * actionSalvar. The save is checked in the database and then through the search screen. Each test
 * gets a new client id in the session's organization, and the saved record is found by that id
 * alone. A second test checks that an empty description is refused with its message.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.persistencia.tables.CentroCusto;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * The centro de custo screen saves a new record from its fields through the screen manager, a
 * search screen then finds it, and an empty description is refused with its message. Needs the
 * MariaDB of .ci/run with the schema loaded, and a display (Xvfb).
 */
class FrameCadastroCentroCustoTest {

	/**
	 * Set before each test; the saved record is expected to carry it, and the lookup filters on
	 * it.
	 */
	private int idCliente;

	@BeforeEach
	void sessao() {
		// Gives a client id in the millions that no other run is likely to use: for example, a
		// nanoTime ending in 123456 gives 2123456.
		idCliente = 2_000_000 + (int) (System.nanoTime() % 1_000_000);
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(1);
		// The session holds user 1 and an organization with this run's client id, so the screen
		// saves under that client without any login.
		Session.setUsuario(usuario);
		Org org = new Org();
		org.setIdOrg(1);
		org.setIdCliente(idCliente);
		Session.setOrganizacao(org);
	}

	/**
	 * Reads a private field of the screen by name from the screen's own class.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = tela.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void salvaONovoCentroDeCustoEAConsultaOEncontra() throws Exception {
		FrameCadastroCentroCusto[] tela = new FrameCadastroCentroCusto[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroCentroCusto(null, false));
		((TextField) campo(tela[0], "tfDescricao")).setValue("Centro de teste da tela");
		((TextField) campo(tela[0], "tfCodigo")).setValue("7.31");
		((Combo) campo(tela[0], "tfStatus")).setValue("ATIVO");
		((Combo) campo(tela[0], "tfTipo")).setValue("A");
		boolean[] salvo = new boolean[1];
		// A successful save returns true and closes the screen, which the next check shows through
		// isDisplayable.
		SwingUtilities.invokeAndWait(() -> salvo[0] = tela[0].actionSalvar(null));
		assertTrue(salvo[0]);
		assertFalse(tela[0].isDisplayable());

		ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);
		CentroCusto filtro = new CentroCusto();
		filtro.setIdCliente(idCliente);
		// Filters only on the client id, so exactly one record shows that one record was saved and
		// that it went to this client.
		ArrayList<CentroCusto> gravados = om.findByOthersFields(filtro, null);
		try {
			assertEquals(1, gravados.size());
			assertEquals("Centro de teste da tela", gravados.get(0).getDescricao());
			assertEquals("7.31", gravados.get(0).getCodigo());

			FrameConsultaCentroCusto[] consulta = new FrameConsultaCentroCusto[1];
			SwingUtilities.invokeAndWait(() -> {
				consulta[0] = new FrameConsultaCentroCusto(null, false);
				consulta[0].getFramePesquisa().getTfSearch().setValue("teste da tela");
				// Searching for part of the description must find the record just saved, with the
				// same id.
				consulta[0].getFramePesquisa().pesquisar();
			});
			ArrayList<CentroCusto> achados = consulta[0].getFramePesquisa().getTable().getDados();
			assertEquals(1, achados.size());
			assertEquals(gravados.get(0).getIdCentroCusto(), achados.get(0).getIdCentroCusto());
			consulta[0].dispose();
		} finally {
			// The saved rows are deleted even when an assertion fails, so a later run is not
			// affected.
			om.deleteAll(gravados, null);
		}
	}

	@Test
	void recusaADescricaoVaziaComSuaMensagem() throws Exception {
		FrameCadastroCentroCusto[] tela = new FrameCadastroCentroCusto[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroCentroCusto(null, false));
		((TextField) campo(tela[0], "tfCodigo")).setValue("7.32");
		// Watches for the dialog before saving, so its text can be read afterwards.
		DialogCloser closer = DialogCloser.start("descricao");
		assertFalse(tela[0].actionSalvar(null));
		assertEquals("Informe a descrição", closer.message());
		tela[0].dispose();
	}
}
