/*
 * Checks that saving a comment on an approved material request leaves the request's status,
 * request date and requester as they were. It inserts an employee and a request that references
 * it, fills the private comment field by reflection, and saves on the Swing thread. It then
 * reloads the request from the database and compares it. A yes-answering responder records any
 * dialog text, and the finally block deletes the request before its employee.
 */
package financeiro.gui.comprasestoque;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.basicos.Funcionario;
import base.security.Session;

import financeiro.persistencia.tables.comprasestoque.SolicitacaoMaterial;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A comment saved on an approved material request keeps the request's status, date and requester.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroSolicitacaoMaterialTest {

	@Test
	void oComentarioMantemSituacaoDataESolicitante() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The employee is inserted first because the request takes its id as the requester.
		Funcionario solicitante = new Funcionario();
		solicitante.setIdPerfil(1);
		solicitante.setStatus("ATIVO");
		om.insert(solicitante, Session.getUsuario());
		SolicitacaoMaterial solicitacao = new SolicitacaoMaterial();
		solicitacao.setSituacao(SolicitacaoMaterial.APROVADA);
		// A fixed date, so a save that overwrote it with another date would show up in the
		// comparison.
		solicitacao.setDataSolicitacao(Date.valueOf("2026-01-05"));
		solicitacao.setIdFuncionario(solicitante.getIdFuncionario());
		om.insert(solicitacao, Session.getUsuario());
		List<String> mensagens = new CopyOnWriteArrayList<String>();
		// The responder answers and records any dialog shown while saving; its messages are
		// attached to the assertion.
		Thread responder = DialogCloser.respondeSim(mensagens);
		try {
			// Building the screen, setting the comment, saving and disposing all happen in one
			// invokeAndWait, so the save has finished before the database is read.
			SwingUtilities.invokeAndWait(() -> {
				FrameCadastroSolicitacaoMaterial tela = new FrameCadastroSolicitacaoMaterial(null, solicitacao, false);
				try {
					Field f = FrameCadastroSolicitacaoMaterial.class.getDeclaredField("tfComentario");
					f.setAccessible(true);
					((TextArea) f.get(tela)).setValue("Entregar no almoxarifado");
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				tela.salvarComentario();
				tela.dispose();
			});
			// Reloads by primary key, so the values come from the database and not from the
			// in-memory object.
			SolicitacaoMaterial salva = om.findByOnlyPrimaryKey(solicitacao, Session.getUsuario());
			// The four values are joined into one string so that a single failure shows all of
			// them at once.
			assertEquals("Entregar no almoxarifado|APROVADA|2026-01-05|" + solicitante.getIdFuncionario(), salva.getComentario() + "|"
					+ salva.getSituacao() + "|" + salva.getDataSolicitacao() + "|" + salva.getIdFuncionario(), "messages: " + mensagens);
		} finally {
			// The request is deleted before the employee it references.
			responder.interrupt();
			om.delete(solicitacao, Session.getUsuario());
			om.delete(solicitante, Session.getUsuario());
		}
	}
}
