/*
 * Holds two checks on the reajuste search screen. The first puts the logged-in admin in a fresh
 * group that holds the reajuste control key, opens the screen through the security layer and
 * expects it to show with no message. The second stores a plan of accounts, a service and a
 * reajuste under a unique name and selects that row in the screen's private table. It runs the
 * copy action while a background thread answers the dialogs, then expects one saved row named
 * "Cópia de" plus the name, with a new id, and a single message. Each check deletes what it stored
 * in a finally block.
 */
package financeiro.gui.consultas.reajuste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Permissao;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * Copying a reajuste on its search screen saves the copy under a new id; the screen opens for a
 * group holding the key of the reajuste control. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameConsultaReajusteMensalidadeTest {

	@Test
	void abreParaOGrupoComAChaveDoControleDeReajustes() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// A group id of 3,000,000 plus the clock's remainder modulo 1,000,000, e.g. 3,123,456 for
		// a remainder of 123,456, so the permission lands on a group unlikely to hold others.
		int grupo = 3_000_000 + (int) (System.nanoTime() % 1_000_000);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Permissao permissao = new Permissao();
		permissao.setIdGrupoUsuario(grupo);
		permissao.setItemPermissao("reajuste.mensalidade.controle.geral");
		om.insert(permissao, null);
		try {
			// The session user is moved into that group, so the screen's permission check runs
			// against the key just stored.
			Session.getUsuario().setIdGrupoUsuario(grupo);
			List<String> mensagens = new ArrayList<String>();
			FrameConsultaReajusteMensalidade[] tela = new FrameConsultaReajusteMensalidade[1];
			// invokeLater rather than invokeAndWait lets the test thread go on to wait and deal
			// with any message box the opening raises, instead of blocking on it.
			SwingUtilities.invokeLater(() -> GuiSecurity.show(null, tela[0] = new FrameConsultaReajusteMensalidade(null, false)));
			// Waits until the screen is showing; the empty list expected next means no message
			// appeared on the way.
			DialogCloser.aguarda(mensagens, () -> tela[0] != null && tela[0].isShowing());
			assertEquals(List.of(), mensagens);
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			// The permission is removed even when opening fails, so the generated group leaves no
			// key behind.
			om.delete(permissao, null);
		}
	}

	@Test
	void copiaOReajusteSobNovoId() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		String nome = "Reajuste " + System.nanoTime();
		PlanoConta plano = new PlanoConta();
		plano.setDescricao(nome);
		// The code is the clock's remainder followed by a dot, e.g. "12345678.", so repeated runs
		// do not reuse a code.
		plano.setCodigo(System.nanoTime() % 100_000_000 + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		// Each insert fills the generated id that the next row refers to, so plan, service and
		// reajuste must be stored in this order.
		om.insert(plano, Session.getUsuario());
		Servico servico = new Servico();
		servico.setDescricao(nome);
		servico.setIdPlanoConta(plano.getIdPlanoConta());
		servico.setStatus("ATIVO");
		om.insert(servico, Session.getUsuario());
		ReajusteMensalidade reajuste = new ReajusteMensalidade();
		reajuste.setDescricao(nome);
		reajuste.setIdServico(servico.getIdServico());
		reajuste.setPercentual(10.0);
		reajuste.setDataInicio(Date.valueOf("2000-01-01"));
		reajuste.setStatus("ATIVO");
		om.insert(reajuste, Session.getUsuario());
		ArrayList<ReajusteMensalidade> copias = new ArrayList<ReajusteMensalidade>();
		try {
			FrameConsultaReajusteMensalidade[] tela = new FrameConsultaReajusteMensalidade[1];
			SwingUtilities.invokeAndWait(() -> tela[0] = new FrameConsultaReajusteMensalidade(null, false));
			// The table is private and read by reflection; renaming the field breaks the test.
			Field f = FrameConsultaReajusteMensalidade.class.getDeclaredField("tbReajustes");
			f.setAccessible(true);
			TableBase tabela = (TableBase) f.get(tela[0]);
			// A CopyOnWriteArrayList, because the answering thread adds to it while the test
			// thread later reads it.
			List<String> mensagens = new CopyOnWriteArrayList<String>();
			// A separate thread is needed because the copy action runs on the Swing thread and
			// waits inside its confirmation; this thread watches the open windows from outside,
			// polling every 100 ms.
			Thread confirma = new Thread(() -> {
				// answers OK to the confirmation and closes any other message, keeping its text
				while (!Thread.interrupted()) {
					for (Window w : Window.getWindows()) {
						JOptionPane pane = w.isShowing() ? DialogCloser.optionPane(w) : null;
						if (pane != null) {
							mensagens.add(String.valueOf(pane.getMessage()));
							// setValue and dispose are queued on the Swing thread, which a modal
							// dialog's loop keeps dispatching while it waits.
							SwingUtilities.invokeLater(() -> {
								pane.setValue(JOptionPane.OK_OPTION);
								w.dispose();
							});
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends the thread, which is how the
						// interrupt after the copy stops it.
						return;
					}
				}
			});
			// A daemon thread cannot keep the JVM alive if it is left running.
			confirma.setDaemon(true);
			confirma.start();
			SwingUtilities.invokeAndWait(() -> {
				// Selects each row carrying the unique name; setSelectionInterval replaces the
				// previous selection, so the last match is the one selected.
				for (int i = 0; i < tabela.getDados().size(); i++)
					if (nome.equals(((ReajusteMensalidade) tabela.getDados().get(i)).getDescricao()))
						tabela.getSelectionModel().setSelectionInterval(i, i);
				tela[0].actionCopiarReajuste();
				tela[0].dispose();
			});
			confirma.interrupt();
			ReajusteMensalidade filtro = new ReajusteMensalidade();
			// The copy is looked up by the description it is expected to receive: "Cópia de " plus
			// the original name.
			filtro.setDescricao("Cópia de " + nome);
			copias.addAll(om.findByOthersFields(filtro, Session.getUsuario()));
			assertEquals(1, copias.size(), "copies saved; messages: " + mensagens);
			assertNotEquals(reajuste.getIdReajusteMensalidade(), copias.get(0).getIdReajusteMensalidade());
			// The confirmation is the one expected message; any error box shown along the way
			// raises the count above one.
			assertTrue(mensagens.size() == 1, "only the confirmation shows: " + mensagens);
		} finally {
			// Rows are deleted copies first, then reajuste, service and plan, the reverse of their
			// creation, so each goes before what it refers to.
			for (ReajusteMensalidade copia : copias)
				om.delete(copia, Session.getUsuario());
			om.delete(reajuste, Session.getUsuario());
			om.delete(servico, Session.getUsuario());
			om.delete(plano, Session.getUsuario());
		}
	}
}
