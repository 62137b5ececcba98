/*
 * Checks that the guide-type list returns the row the user confirmed. The test inserts an active
 * GUIA_UNICA type with a unique description, then builds the list on the event thread with that
 * type filter and wraps it in a FrameConfig. It selects the new type's row, clicks Selecionar, and
 * compares getSelectedObject's id with the inserted one.
 */
package financeiro.gui.cadastros.guia.pagamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The list of guide types, opened by the Guia de Pagamento screen to choose one: the user picks a
 * row and confirms it with Selecionar. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroGuiaPagtoListaTest {

	/**
	 * getDeclaredField only looks at FrameCadastroGuiaPagtoLista itself, so a field declared in a
	 * superclass would raise NoSuchFieldException.
	 */
	private static Object campo(Object tela, String nome) throws ReflectiveOperationException {
		Field f = FrameCadastroGuiaPagtoLista.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void selecionaOTipoDeGuiaEscolhido() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		GuiaPagtoTipo tipo = new GuiaPagtoTipo();
		// The nanoTime suffix keeps the description distinct across runs on the same database.
		tipo.setDescricao("INSS " + System.nanoTime());
		tipo.setIdPerfil(1);
		tipo.setStatus(GuiaPagtoTipo.ATIVO);
		tipo.setTipo(GuiaPagtoTipo.GUIA_UNICA);
		tipo.setDadosBasicos(Session.getUsuario(), true);
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(tipo, Session.getUsuario());
		FrameCadastroGuiaPagtoLista[] tela = new FrameCadastroGuiaPagtoLista[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroGuiaPagtoLista(null, false);
			// The filter is set before refreshCampos loads the rows, and the inserted type is a
			// GUIA_UNICA one, so it is among them.
			tela[0].setTipo(GuiaPagtoTipo.GUIA_UNICA);
			tela[0].refreshCampos();
			// After this step the test expects Selecionar to be on the screen, which the isShowing
			// assertion checks.
			new jdaap.gui.FrameConfig(tela[0]);
		});
		TableBase table = (TableBase) campo(tela[0], "table");
		JButton selecionar = (JButton) campo(tela[0], "btSelecionar");
		// Selection is done on the event thread; if no row carries the new id, nothing is selected
		// and the final id comparison fails.
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<?> dados = table.getDados();
			for (int i = 0; i < dados.size(); i++)
				if (tipo.getIdGuiaPagtoTipo().equals(((GuiaPagtoTipo) dados.get(i)).getIdGuiaPagtoTipo()))
					table.setRowSelectionInterval(i, i);
		});
		assertTrue(selecionar.isShowing(), "Selecionar is on the screen");
		// doClick runs the button's listeners on the event thread, and invokeAndWait waits for
		// them before getSelectedObject is read.
		SwingUtilities.invokeAndWait(selecionar::doClick);
		assertEquals(tipo.getIdGuiaPagtoTipo(), tela[0].getSelectedObject().getIdGuiaPagtoTipo());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
