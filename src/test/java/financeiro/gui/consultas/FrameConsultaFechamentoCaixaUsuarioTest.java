/*
 * Checks that the cash-closing lookup, opened the way the menu opens it with no account given,
 * lets the user pick an account and then lists that account's closings. It inserts a closing for
 * account 1 made by the session user, types code 1 into the account picker, presses Enter and then
 * Buscar. It then looks for the new closing among the rows and deletes the closing at the end.
 */
package financeiro.gui.consultas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.gui.lov.ContaLov;
import financeiro.persistencia.tables.CaixaConta;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The cash closing consulta opened from the menu, with no account given, lists the closings of
 * the account the user picks. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameConsultaFechamentoCaixaUsuarioTest {

	@Test
	void abertaPeloMenuListaOsFechamentosDaContaEscolhida() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		CaixaConta fechamento = new CaixaConta();
		// Account 1 matches the code typed into the picker below.
		fechamento.setIdAgenciaConta(1);
		fechamento.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
		fechamento.setDataFechamento(new Timestamp(System.currentTimeMillis()));
		// The object returned by insert replaces the local one; its id is read later to find the
		// row.
		fechamento = om.insert(fechamento, Session.getUsuario());
		try {
			// novaTela opens the screen as the menu does, with no account passed in.
			FrameConsultaFechamentoCaixaUsuario consulta = (FrameConsultaFechamentoCaixaUsuario) Application.novaTela(FrameConsultaFechamentoCaixaUsuario.class);
			Field f = FrameConsultaFechamentoCaixaUsuario.class.getDeclaredField("tfContaLov");
			f.setAccessible(true);
			ContaLov conta = (ContaLov) f.get(consulta);
			// With no account given, the account code must be editable so the user can choose one.
			assertTrue(conta.getTfCodigo().isEditable());
			List<String> mensagens = new ArrayList<String>();
			AtomicBoolean feito = new AtomicBoolean();
			// The steps run later on the Swing thread so aguarda can close any dialog they raise
			// until feito is set.
			SwingUtilities.invokeLater(() -> {
				// code 1 typed in the picker, then Enter, then Buscar
				conta.getTfCodigo().setText("1");
				// postActionEvent fires the field's action listeners, as Enter does, so the picker
				// resolves code 1 before the search.
				conta.getTfCodigo().postActionEvent();
				consulta.getFramePesquisa().getBtBuscar().doClick();
				feito.set(true);
			});
			DialogCloser.aguarda(mensagens, feito::get);
			assertEquals(List.of(), mensagens);
			Integer id = fechamento.getIdCaixaConta();
			// Other closings of account 1 may exist, so the check only requires that the new one
			// is among the rows.
			assertTrue(consulta.getFramePesquisa().getTable().getDados().stream().anyMatch(c -> id.equals(((CaixaConta) c).getIdCaixaConta())));
			SwingUtilities.invokeAndWait(consulta::dispose);
		} finally {
			om.delete(fechamento, Session.getUsuario());
		}
	}
}
