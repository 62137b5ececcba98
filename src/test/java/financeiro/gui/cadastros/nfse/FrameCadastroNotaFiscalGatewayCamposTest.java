/*
 * Checks that the NFS-e token and certificate screens reject blank input. Each test builds a
 * screen on the event thread with a null third argument, starts a DialogCloser, calls
 * validaCampos, and expects false plus the matching message.
 */
package financeiro.gui.cadastros.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.lang.reflect.Field;
import java.sql.Date;

import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The NFS-e gateway's token and certificate screens refuse a blank token and a blank
 * certificate description with their messages. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroNotaFiscalGatewayCamposTest {

	@BeforeEach
	void sessao() throws Exception {
		// validaCampos runs under an admin session opened before each test.
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
	}

	@Test
	void recusaOTokenEmBranco() throws Exception {
		FrameCadastroNotaFiscalServicoGatewayToken[] tela = new FrameCadastroNotaFiscalServicoGatewayToken[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroNotaFiscalServicoGatewayToken(null, false, null));
		// The closer is started before validaCampos, so the message dialog that validation opens
		// is closed and its text kept.
		DialogCloser closer = DialogCloser.start("token");
		boolean[] valido = new boolean[1];
		// The boolean array carries the result out of the event-thread lambda.
		SwingUtilities.invokeAndWait(() -> valido[0] = tela[0].validaCampos());
		assertFalse(valido[0]);
		assertEquals("Informe o token", closer.message());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void recusaOCertificadoSemDescricao() throws Exception {
		FrameCadastroNotaFiscalCertificado[] tela = new FrameCadastroNotaFiscalCertificado[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroNotaFiscalCertificado(null, false, null));
		Field f = FrameCadastroNotaFiscalCertificado.class.getDeclaredField("tfDataValidade");
		f.setAccessible(true);
		((SQLData) f.get(tela[0])).setValue(new Date(System.currentTimeMillis()));
		DialogCloser closer = DialogCloser.start("descricao");
		boolean[] valido = new boolean[1];
		SwingUtilities.invokeAndWait(() -> valido[0] = tela[0].validaCampos());
		assertFalse(valido[0]);
		assertEquals("Informe a descrição do certificado !", closer.message());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
