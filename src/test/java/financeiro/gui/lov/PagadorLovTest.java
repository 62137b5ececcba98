package financeiro.gui.lov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The payer lookup: a code that is no number clears it, and a user tied to a company of
 * collection finds by name only the payers of that company. Needs the MariaDB of .ci/run and a
 * display (Xvfb).
 */
class PagadorLovTest {

	@Test
	void codigoNaoNumericoLimpaOPagador() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		PagadorLov lov = new PagadorLov();
		SwingUtilities.invokeAndWait(() -> {
			lov.getTfDescricao().setText("Administrador");
			lov.findByDescricao();
		});
		assertEquals(Integer.valueOf(1), lov.getObject().getIdPerfil());
		SwingUtilities.invokeAndWait(() -> {
			// "abc" typed in the code box, then Enter
			lov.getTfCodigo().setText("abc");
			lov.getTfCodigo().postActionEvent();
		});
		assertNull(lov.getObject());
		assertEquals("", lov.getTfDescricao().getText());
	}

	@Test
	void nomeDePagadorForaDaEmpresaDeCobrancaDoUsuario() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Transaction banco = DataModulo.newTransaction();
		// admin tied to a company of collection that has no payer
		banco.execute("insert into tb_usuario_empresa_cobranca (id_usuario_empresa_cobranca, id_usuario, id_empresa_cobranca) values (990001, 1, 990001)");
		try {
			PagadorLov lov = new PagadorLov();
			SwingUtilities.invokeAndWait(() -> {
				lov.getTfDescricao().setText("Administrador");
				lov.findByDescricao();
			});
			assertNull(lov.getObject());
		} finally {
			banco.execute("delete from tb_usuario_empresa_cobranca where id_usuario_empresa_cobranca = 990001");
			banco.closeConnection();
		}
	}
}
