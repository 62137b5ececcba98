package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.gui.cadastros.boleto.FrameRecebimentoBoleto;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import swa.persistency.manager.ObjectManager;

/**
 * A boleto found by its nosso número and received through Receber Parcela is shown again as it
 * is stored: RECEBIDO, with both settling buttons off, so it cannot be settled a second time; on
 * this screen and on the bar code one (FrameRecebimentoBoleto). A receipt left unsaved claims no
 * success. On the bar code screen, a master login that authorised one baixa does not sign the
 * next boleto's. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroRecebimentoBoletoPadraoTest {

	@Test
	void receberParcelaMostraOBoletoRecebido() throws Exception {
		FrameCadastroRecebimentoBoletoPadrao tela = new FrameCadastroRecebimentoBoletoPadrao(null, false);
		recebeEMostraRecebido(tela, () -> tela.findBoletoByNossoNumero(null), () -> tela.receberParcela(null));
	}

	@Test
	void receberParcelaPeloCodigoDeBarrasMostraOBoletoRecebido() throws Exception {
		FrameRecebimentoBoleto tela = new FrameRecebimentoBoleto(null, false);
		recebeEMostraRecebido(tela, () -> tela.findBoletoByNossoNumero(null), () -> tela.receberParcela(null));
	}

	@Test
	void baixaSeguinteAAutorizadaPeloMasterFicaComOOperador() throws Throwable {
		FrameRecebimentoBoleto tela = new FrameRecebimentoBoleto(null, false);
		List<String> mensagens = new ArrayList<String>();
		baixa(tela, () -> {
			// as calculaOutrasDeducoes leaves it when a master login authorises the deduction
			Usuario master = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
			master.setIdUsuario(1_000_000);
			Field user = FrameRecebimentoBoleto.class.getDeclaredField("user");
			user.setAccessible(true);
			user.set(tela, master);
		}, mensagens);
		Boleto seguinte = baixa(tela, () -> {
		}, mensagens);
		List<Integer> usuarios = new ArrayList<Integer>();
		for (TransacaoRecebimento tr : FacadeFactoryLocal.newInstance(BoletoManager.class).getRecebimentos(seguinte, Session.getUsuario()))
			usuarios.add(tr.getIdUsuarioRecebimento());
		assertEquals(List.of(Session.getUsuario().getIdUsuario()), usuarios, "messages: " + mensagens);
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	/** A new boleto found on the bar code screen by its nosso número, then (after antes) written off there. */
	private static Boleto baixa(FrameRecebimentoBoleto tela, Executable antes, List<String> mensagens) throws Throwable {
		Boleto boleto = FrameCadastroRetornoBancarioTest.novoBoleto();
		boleto.setNossoNumero(String.valueOf(System.nanoTime() % 100_000_000_000L));
		FacadeFactoryLocal.newInstance(ObjectManager.class).update(boleto, Session.getUsuario());
		TextField nossoNumero = (TextField) campo(tela, "tfNossoNumero");
		SwingUtilities.invokeAndWait(() -> {
			nossoNumero.setText(boleto.getNossoNumero());
			tela.findBoletoByNossoNumero(null);
		});
		antes.execute();
		boolean[] baixou = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			tela.baixarBoleto(null);
			baixou[0] = true;
		});
		DialogCloser.aguarda(mensagens, () -> baixou[0]);
		return boleto;
	}

	@Test
	void recebimentoFechadoSemSalvarNaoOfereceORecibo() throws Exception {
		FrameCadastroRecebimentoBoletoPadrao tela = new FrameCadastroRecebimentoBoletoPadrao(null, false);
		List<String> mensagens = new ArrayList<String>();
		boolean[] recebeu = new boolean[1];
		FrameCadastroTransacaoRecebimento dialogo = abreRecebimento(tela, () -> tela.findBoletoByNossoNumero(null), () -> tela.receberParcela(null), mensagens, recebeu);
		SwingUtilities.invokeAndWait(dialogo::dispose);
		DialogCloser.aguarda(mensagens, () -> recebeu[0]);
		assertEquals(List.of(), mensagens);
		assertEquals("ABERTO", ((Boleto) tela.getObjeto()).getStatus());
		assertTrue(((JButton) campo(tela, "btReceberParcela")).isEnabled());
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	private static void recebeEMostraRecebido(AbstractFrameCadastro tela, Runnable pesquisa, Runnable receberParcela) throws Exception {
		List<String> mensagens = new ArrayList<String>();
		boolean[] recebeu = new boolean[1];
		FrameCadastroTransacaoRecebimento dialogo = abreRecebimento(tela, pesquisa, receberParcela, mensagens, recebeu);
		JButton baixar = (JButton) campo(tela, "btBaixarBoleto");
		JButton receber = (JButton) campo(tela, "btReceberParcela");
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setIdMetodoRecebimento(((Boleto) tela.getObjeto()).getIdMetodoRecebimento());
		mr = FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(mr, Session.getUsuario());
		int tipo = mr.getIdTipoRecebimento();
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

	/** A new boleto found on the screen by its nosso número, and Receber Parcela pressed: the receipt window it opens. */
	private static FrameCadastroTransacaoRecebimento abreRecebimento(AbstractFrameCadastro tela, Runnable pesquisa, Runnable receberParcela, List<String> mensagens, boolean[] recebeu) throws Exception {
		Boleto boleto = FrameCadastroRetornoBancarioTest.novoBoleto();
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// each new método numbers its boletos from 1: the nosso número is made unique here
		boleto.setNossoNumero(String.valueOf(System.nanoTime() % 100_000_000_000L));
		om.update(boleto, Session.getUsuario());
		TextField nossoNumero = (TextField) campo(tela, "tfNossoNumero");
		JButton receber = (JButton) campo(tela, "btReceberParcela");
		SwingUtilities.invokeAndWait(() -> {
			nossoNumero.setText(boleto.getNossoNumero());
			pesquisa.run();
		});
		assertTrue(receber.isEnabled());
		SwingUtilities.invokeLater(() -> {
			receberParcela.run();
			recebeu[0] = true;
		});
		Window[] recebimento = new Window[1];
		DialogCloser.aguarda(mensagens, () -> (recebimento[0] = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroTransacaoRecebimento && w.isShowing()).findFirst().orElse(null)) != null);
		return (FrameCadastroTransacaoRecebimento) recebimento[0];
	}
}
