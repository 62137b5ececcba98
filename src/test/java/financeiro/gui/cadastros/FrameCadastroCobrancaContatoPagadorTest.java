/*
 * Opens the payer's cobrança contact form through FrameCadastroFinanceiroPagador.abrirTelaCobranca
 * and counts contact rows before and after. A new payer and contact type are inserted first. The
 * form's appearance is waited for by scanning the open windows, then its fields are filled and its
 * save button clicked, and the test waits until the form closes.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.persistencia.tables.TipoCobrancaContato;

import java.awt.Window;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The payer's cobrança contact form opens "in insert state" (insertState): opening it adds no
 * row, saving it adds one. Needs the MariaDB of .ci/run and a display.
 */
class FrameCadastroCobrancaContatoPagadorTest {

	/** The contacts of the table, and of the payer. */
	private static String contatos(Perfil pagador) throws Exception {
		// Returns the total row count and the payer's row count in one string, for example "37 0",
		// so a single comparison checks both.
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select concat(count(*), ' ', count(case when id_pagador = ? then 1 end)) from tb_cobranca_contato_pagador",
				List.<Object>of(pagador.getIdPerfil()))) {
			rs.next();
			return rs.getString(1);
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	void abrirNaoGravaESalvarGravaUmContato() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Perfil pagador = new Perfil();
		pagador.setNome("Devedor " + System.nanoTime());
		pagador.setIdCliente(1);
		TipoCobrancaContato tipo = new TipoCobrancaContato();
		tipo.setDescricao("Telefonema");
		tipo.setStatus("ATIVO");
		om.insert(Arrays.asList(pagador, tipo), Session.getUsuario());
		List<String> mensagens = new ArrayList<String>();
		// Only the total is kept, since the new payer has no contacts yet.
		int antes = Integer.parseInt(contatos(pagador).split(" ")[0]);
		// Opening runs later on the event thread, so the test thread is free to wait until the
		// form is showing.
		SwingUtilities.invokeLater(() -> FrameCadastroFinanceiroPagador.abrirTelaCobranca(null, pagador));
		FrameCadastroCobrancaContatoPagador[] tela = new FrameCadastroCobrancaContatoPagador[1];
		DialogCloser.aguarda(mensagens, () -> (tela[0] = (FrameCadastroCobrancaContatoPagador) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroCobrancaContatoPagador && w.isShowing()).findFirst().orElse(null)) != null);
		// Opening the form must leave the total unchanged and add no contact for the payer.
		assertEquals(antes + " 0", contatos(pagador));
		SwingUtilities.invokeAndWait(() -> {
			try {
				((TextArea) campo(tela[0], "tfObservacao")).setValue("Promete pagar amanhã");
				((ObjectLov) campo(tela[0], "tfTipoCobranca")).setValue(tipo.getIdTipoCobrancaContato());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The click runs later on the event thread, and the next line waits until the form is
		// closed after the save.
		SwingUtilities.invokeLater(((JButton) campo(tela[0], "btSalvar"))::doClick);
		DialogCloser.aguarda(mensagens, () -> !tela[0].isDisplayable());
		// Any dialog shown during the save would appear here, so an empty list means the save
		// raised no message.
		assertEquals(List.of(), mensagens);
		// The save adds exactly one row, and that row belongs to this payer.
		assertEquals((antes + 1) + " 1", contatos(pagador));
	}
}
