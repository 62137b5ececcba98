package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.gui.lov.BancoLov;
import financeiro.persistencia.tables.Agencia;
import financeiro.persistencia.tables.Banco;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A new agência opens under its bank, and the bank stays when the focus leaves the bank's code
 * box (which shows the bank's id and cannot be edited here). Needs the MariaDB
 * of .ci/run and a display (Xvfb).
 */
class FrameCadastroAgenciaTest {

	@Test
	void novaAgenciaMantemOBanco() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Banco banco = new Banco();
		banco.setNome("Banco de teste da agência");
		banco.setNumero("341");
		banco.setIdCliente(1);
		om.insert(banco, Session.getUsuario());
		try {
			Agencia agencia = new Agencia();
			agencia.setIdBanco(banco.getIdBanco());
			FrameCadastroAgencia[] tela = new FrameCadastroAgencia[1];
			SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroAgencia(null, agencia));
			Field f = FrameCadastroAgencia.class.getDeclaredField("tfIdBanco");
			f.setAccessible(true);
			BancoLov lov = (BancoLov) f.get(tela[0]);
			assertEquals(banco.getIdBanco(), lov.getValue());
			// the focus moves on from the code box, as a click into Nome does
			SwingUtilities.invokeAndWait(() -> {
				for (FocusListener l : lov.getTfCodigo().getFocusListeners())
					l.focusLost(new FocusEvent(lov.getTfCodigo(), FocusEvent.FOCUS_LOST));
			});
			assertEquals(banco.getIdBanco(), lov.getValue());
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			om.delete(banco, Session.getUsuario());
		}
	}

	@Test
	void bancoEscolhidoBuscadoDeNovoPeloCodigo() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Banco banco = new Banco();
		banco.setNome("Banco de teste do código");
		banco.setNumero("341");
		banco.setIdCliente(1);
		om.insert(banco, Session.getUsuario());
		try {
			BancoLov lov = new BancoLov();
			// the bank chosen, then Enter in its code box, which searches that code again
			SwingUtilities.invokeAndWait(() -> {
				lov.setObject(banco);
				lov.getTfCodigo().postActionEvent();
			});
			assertEquals(banco.getIdBanco(), lov.getObject() == null ? null : lov.getObject().getIdBanco());
		} finally {
			om.delete(banco, Session.getUsuario());
		}
	}
}
