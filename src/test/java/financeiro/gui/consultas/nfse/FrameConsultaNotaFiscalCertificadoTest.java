/*
 * Checks that the certificate dialog opened for one gateway lists only that gateway's
 * certificates. The test logs in as admin and gives each of two gateways an id from the object
 * manager's generator. It then stores one active certificate per gateway, described by that id. On
 * the Swing thread it builds the dialog for the first gateway and reads the rows of the dialog's
 * private certificate panel by reflection. Finally it disposes the dialog and expects exactly the
 * first gateway's description.
 */
package financeiro.gui.consultas.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.gui.components.panel.PanelEdit;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A gateway's certificate dialog lists that gateway's certificates alone, not another gateway's.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameConsultaNotaFiscalCertificadoTest {

	@Test
	void listaSoOsCertificadosDoGateway() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		NotaFiscalServicoGateway[] gateways = { new NotaFiscalServicoGateway(), new NotaFiscalServicoGateway() };
		for (NotaFiscalServicoGateway gateway : gateways) {
			// Only an id is taken from the generator; the gateway objects themselves are not
			// inserted here, and the certificates just carry the id.
			gateway.setIdNotaFiscalServicoGateway(om.getGen(gateway));
			NotaFiscalCertificado certificado = new NotaFiscalCertificado();
			certificado.setIdNotaFiscalServicoGateway(gateway.getIdNotaFiscalServicoGateway());
			certificado.setDescricao("Certificado " + gateway.getIdNotaFiscalServicoGateway());
			certificado.setStatus("ATIVO");
			om.insert(certificado, Session.getUsuario());
		}
		// A one-element array lets the lambda run on the Swing thread hand the built dialog back
		// to the test thread.
		FrameConsultaNotaFiscalCertificado[] tela = new FrameConsultaNotaFiscalCertificado[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameConsultaNotaFiscalCertificado(null, false, gateways[0]));
		// The panel field is private, so reflection opens it; renaming that field in the dialog
		// breaks this test.
		Field f = FrameConsultaNotaFiscalCertificado.class.getDeclaredField("panelCertificadoGateway");
		f.setAccessible(true);
		List<String> descricoes = new ArrayList<String>();
		// Reading the table and disposing both run on the Swing thread, where the dialog's
		// components live.
		SwingUtilities.invokeAndWait(() -> {
			try {
				for (Object certificado : ((PanelEdit) f.get(tela[0])).getTable().getDados())
					descricoes.add(((NotaFiscalCertificado) certificado).getDescricao());
			} catch (IllegalAccessException e) {
				// The lambda cannot throw the checked exception, so it is wrapped in an unchecked
				// one.
				throw new IllegalStateException(e);
			}
			tela[0].dispose();
		});
		// A list of exactly one entry: a certificate of the second gateway showing up as well
		// makes the comparison fail.
		assertEquals(List.of("Certificado " + gateways[0].getIdNotaFiscalServicoGateway()), descricoes);
	}
}
