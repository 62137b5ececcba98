/*
 * Logs in, puts the bank instruction screen into insert mode, fills a description padded with two
 * spaces on each side, clicks Salvar, and counts the rows of tb_instrucao_bancaria whose
 * description equals the unpadded text, expecting exactly one. campo is the helper of
 * FrameCadastroEncargoTest.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A new bank instruction is inserted through the screen's insertState, which trims its
 * description. Needs the MariaDB of .ci/run and a display.
 */
class FrameCadastroInstrucaoBancariaTest {

	@Test
	void insereADescricaoSemEspacosNasPontas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// nanoTime makes the description unique, so a count of 1 can only be this run's row.
		String descricao = "Protestar " + System.nanoTime();
		List<String> mensagens = new ArrayList<String>();
		FrameCadastroInstrucaoBancaria tela = new FrameCadastroInstrucaoBancaria(null, false);
		JButton salvar = (JButton) campo(tela, "btSalvar");
		SwingUtilities.invokeAndWait(() -> {
			tela.actionInsert(null);
			try {
				((TextField) campo(tela, "tfDescricao")).setValue("  " + descricao + "  ");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The click is posted with invokeLater so a box it opens does not block this thread;
		// aguarda collects messages until Salvar turns disabled.
		SwingUtilities.invokeLater(salvar::doClick);
		DialogCloser.aguarda(mensagens, () -> !salvar.isEnabled());
		assertEquals(List.of(), mensagens);
		Transaction trx = DataModulo.newTransaction();
		// An exact match with a bound parameter, so a row stored with its spaces would count 0.
		try (ResultSet rs = trx.executeQuery("select count(*) from tb_instrucao_bancaria where descricao = ?", List.<Object>of(descricao))) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			// The connection is closed whether the query succeeds or not.
			trx.closeConnection();
		}
		SwingUtilities.invokeAndWait(tela::dispose);
	}
}
