/*
 * Seeds a payer, a receipt type and a card gateway under one generated id, then fills the new-card
 * screen through reflection with a third party's card. It saves the card and checks the stored
 * card through CartaoCreditoManager's secure view. The server.hash property and the seeded rows
 * exist only for the run and are removed in finally, together with the card the save created.
 */
package financeiro.gui.cadastros.cartao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The new card screen saves a card of a third party, typed in its masked number field, for the
 * payer: the card keeps the number's digits, its brand and the status chosen. Needs the MariaDB of .ci/run and a
 * display (Xvfb).
 */
class FrameCadastroCartaoCreditoTest {

	/**
	 * getDeclaredField sees only fields declared in FrameCadastroCartaoCredito itself, not
	 * inherited ones; setAccessible lets private fields be read.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = FrameCadastroCartaoCredito.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void salvaOCartaoDeTerceiroComOsDigitosDoNumero() throws Exception {
		int id = 940_000 + (int) (System.nanoTime() % 20_000);
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// Set per run from the id and cleared in finally, so other tests in the same JVM do not
		// inherit it.
		System.setProperty("server.hash", "hash-" + id);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome, id_cliente, status) values (" + id + ", 'Pagador cartão', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Cartão', 'ATIVO', 1, 1)");
			// The gateway references the receipt type inserted just above, so that insert must
			// come first.
			banco.execute("insert into tb_cartao_credito_gateway (id_cartao_credito_gateway, descricao, gateway, adquirente, id_agencia_conta, id_tipo_recebimento, status) values ("
					+ id + ", 'Braspag', 'BRASPAG', 'TESTE', 1, " + id + ", 'ATIVO')");
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(id);
			Perfil pagador = om.findByPrimaryKey(perfil, Session.getUsuario());
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(id);
			CartaoCreditoGateway braspag = om.findByPrimaryKey(gateway, Session.getUsuario());

			FrameCadastroCartaoCredito[] tela = new FrameCadastroCartaoCredito[1];
			// The screen is built in one event-thread task and filled in a second, so the fields
			// are set only after construction has finished.
			SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroCartaoCredito(null, false, pagador, braspag));
			SwingUtilities.invokeAndWait(() -> {
				try {
					((TextField) campo(tela[0], "numeroCartao")).setValue("5105105105105100");
					((TextField) campo(tela[0], "titularCartao")).setValue("JOSE TERCEIRO");
					((TextField) campo(tela[0], "codigoSeguranca")).setValue("321");
					((FormattedField) campo(tela[0], "dataValidade")).setValue("11/2031");
					((Check) campo(tela[0], "percenteTerceiro")).setSelected(true);
					((TextField) campo(tela[0], "proprietarioNome")).setValue("José Terceiro");
					((TextField) campo(tela[0], "proprietarioCpf")).setValue("529.982.247-25");
					((Combo) campo(tela[0], "status")).setSelectedItem("Inativo");
				} catch (Exception e) {
					// Reflection throws checked exceptions that a Runnable cannot pass on;
					// wrapping them makes invokeAndWait report the failure.
					throw new IllegalStateException(e);
				}
			});
			SwingUtilities.invokeLater(() -> tela[0].actionSalvar(null));
			ArrayList<String> mensagens = new ArrayList<String>();
			// The wait ends when the success message appears; the next assertion then requires it
			// to be the only message collected.
			DialogCloser.aguarda(mensagens, () -> mensagens.contains("Processo concluído."));
			assertEquals("[Processo concluído.]", mensagens.toString());

			// The card id is generated by the save, so the card is found through the payer's id
			// instead.
			try (ResultSet rs = banco.executeQuery("select id_cartao_credito from tb_cartao_credito where id_perfil = " + id)) {
				rs.next();
				CartaoCredito cartao = new CartaoCredito();
				cartao.setIdCartaoCredito(rs.getInt(1));
				cartao = om.findByPrimaryKey(cartao, Session.getUsuario());
				CartaoCreditoSecure seguro = FacadeFactoryLocal.newInstance(CartaoCreditoManager.class).getSecureCartaoCredito(cartao, true);
				assertEquals("5105105105105100", seguro.getNumeroCartao());
				assertEquals(CartaoCredito.MASTERCARD, seguro.getBandeira());
				// The CPF was typed with dots and a dash, and only its eleven digits are expected
				// back: 529.982.247-25 becomes 52998224725.
				assertEquals("52998224725", seguro.getProprietarioCpf());
				// The combo item Inativo is expected to be stored as INATIVO.
				assertEquals("INATIVO", cartao.getStatus());
			}
		} finally {
			System.clearProperty("server.hash");
			banco.execute("delete from tb_cartao_credito where id_perfil = " + id);
			banco.execute("delete from tb_cartao_credito_gateway where id_cartao_credito_gateway = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}
}
