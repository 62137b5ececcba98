package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroTransacaoRecebimentoTest.digita;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The caixa closing screen lays its five buttons side by side, none over another, and underlines
 * Abrir Caixa's mnemonic alone (the others are built with none or the blank ' '); on closing
 * screen 3 a closing day typed key by key over the selected text is kept once committed (Enter),
 * and the screen answers again; opened on an account closed on a later day, it says once that the
 * closing day must come after. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroFechamentoCaixaContaTest {

	@Test
	void osCincoBotoesFicamLadoALado() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroFechamentoCaixaConta[] tela = new FrameCadastroFechamentoCaixaConta[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroFechamentoCaixaConta(null, false);
			tela[0].pack();
		});
		String[] nomes = { "btFecharCaixa", "btEmitirRelatorio", "btTransferencia", "btAbrirCaixa", "btDataLiquidacao" };
		Rectangle[] areas = new Rectangle[nomes.length];
		for (int i = 0; i < nomes.length; i++) {
			Field f = FrameCadastroFechamentoCaixaConta.class.getDeclaredField(nomes[i]);
			f.setAccessible(true);
			AbstractButton botao = (AbstractButton) f.get(tela[0]);
			assertTrue(botao.isVisible(), nomes[i]);
			assertEquals(nomes[i].equals("btAbrirCaixa") ? 0 : -1, botao.getDisplayedMnemonicIndex(), nomes[i]);
			areas[i] = botao.getBounds();
			for (int j = 0; j < i; j++)
				assertFalse(areas[i].intersects(areas[j]), nomes[i] + " over " + nomes[j]);
		}
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void digitarODiaDeFechamentoDaTela3Recarrega() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroFechamentoCaixaConta3 tela = (FrameCadastroFechamentoCaixaConta3) Application.novaTela(FrameCadastroFechamentoCaixaConta3.class);
		SwingUtilities.invokeLater(() -> tela.setVisible(true));
		DialogCloser.aguarda(new ArrayList<String>(), () -> tela.isShowing() && !carregando());
		Field f = FrameCadastroFechamentoCaixaConta3.class.getDeclaredField("dtFechamento");
		f.setAccessible(true);
		SQLData dia = (SQLData) f.get(tela);
		List<String> mensagens = new ArrayList<String>();
		// typed over the selected text, on the event thread, which holds the field the reload's loader reads
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> digita(dia.getDateEditor(), true, "18/12/2099\n"));
		DialogCloser.aguarda(mensagens, () -> !carregando());
		assertFalse(carregando());
		assertEquals(List.of(), mensagens);
		assertEquals("18/12/2099", dia.getDateFormatted());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void aTela3NumaContaFechadaDepoisDeHojeAvisaUmaVez() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// on the account the screen shows first
		AgenciaConta conta = new AgenciaConta();
		conta.set_idCliente(Session.getOrganizacao().getIdCliente());
		conta.setStatus("ATIVO");
		CaixaConta fechamento = new CaixaConta();
		fechamento.setIdAgenciaConta(FacadeFactoryLocal.newInstance(AgenciaContaManager.class)
				.findContasByUsuario(conta, Session.getUsuario(), -1, "VISUALIZACAO_CAIXA").get(0).getIdAgenciaConta());
		fechamento.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
		fechamento.setDataFechamento(new Timestamp(System.currentTimeMillis() + 3 * 86400000L));
		fechamento = om.insert(fechamento, Session.getUsuario());
		try {
			// opened from the menu, on the event thread
			Window[] tela = new Window[1];
			SwingUtilities.invokeLater(() -> tela[0] = Application.abrirTela(FrameCadastroFechamentoCaixaConta3.class));
			List<String> mensagens = new ArrayList<String>();
			DialogCloser.aguarda(mensagens, () -> tela[0] != null && !carregando());
			assertEquals(List.of("A data de fechamento deve ser posterior a data de fechamento anterior"), mensagens);
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			om.delete(fechamento, Session.getUsuario());
		}
	}

	private static boolean carregando() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof Dialog && "Aguarde...".equals(((Dialog) w).getTitle()));
	}
}
