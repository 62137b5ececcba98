package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A boleto found by its nosso número and received through Receber Parcela is shown again as it
 * is stored: RECEBIDO, with both settling buttons off, so it cannot be settled a second time.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroRecebimentoBoletoPadraoTest {

	@Test
	void receberParcelaMostraOBoletoRecebido() throws Exception {
		Boleto boleto = FrameCadastroRetornoBancarioTest.novoBoleto();
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// each new método numbers its boletos from 1: the nosso número is made unique here
		boleto.setNossoNumero(String.valueOf(System.nanoTime() % 100_000_000_000L));
		om.update(boleto, Session.getUsuario());
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setIdMetodoRecebimento(boleto.getIdMetodoRecebimento());
		mr = (MetodoRecebimento) om.findByOnlyPrimaryKey(mr, Session.getUsuario());
		int tipo = mr.getIdTipoRecebimento();
		FrameCadastroRecebimentoBoletoPadrao tela = new FrameCadastroRecebimentoBoletoPadrao(null, false);
		TextField nossoNumero = (TextField) campo(tela, "tfNossoNumero");
		JButton baixar = (JButton) campo(tela, "btBaixarBoleto");
		JButton receber = (JButton) campo(tela, "btReceberParcela");
		boolean[] recebeu = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			nossoNumero.setText(boleto.getNossoNumero());
			tela.findBoletoByNossoNumero(null);
		});
		assertTrue(receber.isEnabled());
		SwingUtilities.invokeLater(() -> {
			tela.receberParcela(null);
			recebeu[0] = true;
		});
		List<String> mensagens = new ArrayList<String>();
		Window[] recebimento = new Window[1];
		DialogCloser.aguarda(mensagens, () -> (recebimento[0] = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroTransacaoRecebimento && w.isShowing()).findFirst().orElse(null)) != null);
		FrameCadastroTransacaoRecebimento dialogo = (FrameCadastroTransacaoRecebimento) recebimento[0];
		SwingUtilities.invokeAndWait(() -> {
			dialogo.getLovTipoRecebimento().setValue(tipo);
			dialogo.getLovConta().setValue(1);
		});
		SwingUtilities.invokeLater(() -> dialogo.salvarCadastro(null));
		DialogCloser.aguarda(mensagens, () -> recebeu[0]);
		assertEquals("RECEBIDO", ((Boleto) tela.getObjeto()).getStatus());
		assertFalse(baixar.isEnabled());
		assertFalse(receber.isEnabled());
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}
}
