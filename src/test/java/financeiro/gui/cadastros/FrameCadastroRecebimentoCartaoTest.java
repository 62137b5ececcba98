/*
 * Checks that saving a card receipt is all or nothing when its second installment cannot be
 * inserted. A new card TipoRecebimento and one stored RecebimentoCartaoParcela are inserted first.
 * The screen is then built on the Swing thread with two installments listed, and the second
 * installment is given the stored one's id. salvar runs through invokeLater while aguarda collects
 * the single expected message. Counts by the receipt's unique code must then find neither header
 * nor installment. The finally block deletes any matching rows along with the two records
 * inserted.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A card receipt whose second installment cannot be inserted is not saved at all: neither its
 * header nor its first installment stays. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroRecebimentoCartaoTest {

	/**
	 * Looks up fields declared on FrameCadastroRecebimentoCartao itself, whatever the runtime
	 * class of tela.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = FrameCadastroRecebimentoCartao.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void parcelaQueFalhaNaoDeixaORecebimentoPelaMetade() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// A code unique to the run, typed into the screen and used afterwards to find, count and
		// delete the receipt's rows.
		String codigo = "OP" + System.nanoTime();
		TipoRecebimento cartao = new TipoRecebimento();
		cartao.setDescricao("Cartão " + codigo);
		cartao.setStatus("ATIVO");
		cartao.setIdCliente(1);
		// A maximum of 3 installments leaves room for the 2 asked for below.
		cartao.setIsCartao(1);
		cartao.setMaximoParcelas(3);
		// an installment already stored, whose id the second one of the receipt carries
		RecebimentoCartaoParcela guardada = new RecebimentoCartaoParcela();
		// Both records are inserted in one call; guardada's id is read afterwards to be reused by
		// the receipt's second installment.
		om.insert(List.of(cartao, guardada), Session.getUsuario());
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(1);
		AgenciaConta conta = new AgenciaConta();
		conta.setIdAgenciaConta(1);
		Transacao transacao = new Transacao();
		transacao.setOperacao(Transacao.RECEITA);
		// Opened before the try, so finally can use the same connection for the deletes and close
		// it.
		Transaction trx = DataModulo.newTransaction();
		try {
			FrameCadastroRecebimentoCartao[] tela = new FrameCadastroRecebimentoCartao[1];
			SwingUtilities.invokeAndWait(() -> {
				// invokeAndWait takes a Runnable, which cannot throw checked exceptions, so
				// reflection errors are wrapped in IllegalStateException.
				try {
					tela[0] = new FrameCadastroRecebimentoCartao(null, false, perfil, Date.valueOf("2026-03-10"), 100.0, conta, cartao, transacao);
					((TextField) campo(tela[0], "tfTitular")).setValue("Titular " + codigo);
					((TextField) campo(tela[0], "tfCodigo")).setValue(codigo);
					((IntTextField) campo(tela[0], "tfParcelas")).setValue(2);
					// Builds the installment rows from tfParcelas; index 1 is the second of the
					// two.
					tela[0].listarParcelas();
					ArrayList<?> parcelas = ((TableBase) campo(tela[0], "tableParcelas")).getDados();
					((RecebimentoCartaoParcela) parcelas.get(1)).setIdRecebimentoCartaoParcela(guardada.getIdRecebimentoCartaoParcela());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			List<String> mensagens = new ArrayList<String>();
			SwingUtilities.invokeLater(tela[0]::salvar);
			// Waits for the first message; exactly one is expected.
			DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty());
			assertEquals(1, mensagens.size());
			// After the failure the screen must hold no receipt.
			assertNull(tela[0].getRecebimentoCartao());
			// Counts installments attached to a header with this code; the next query counts the
			// header alone.
			try (ResultSet rs = trx.executeQuery("select count(*) from tb_recebimento_cartao rc join tb_recebimento_cartao_parcela p"
					+ " on p.id_recebimento_cartao = rc.id_recebimento_cartao where rc.codigo = ?", List.<Object>of(codigo))) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			try (ResultSet rs = trx.executeQuery("select count(*) from tb_recebimento_cartao where codigo = ?", List.<Object>of(codigo))) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			// Installments are deleted first, joined to their header by id_recebimento_cartao,
			// then the header itself.
			for (String sql : new String[] { "delete p from tb_recebimento_cartao_parcela p join tb_recebimento_cartao rc on rc.id_recebimento_cartao = p.id_recebimento_cartao where rc.codigo = ?",
					"delete from tb_recebimento_cartao where codigo = ?" })
				try (PreparedStatement ps = trx.getConnection().prepareStatement(sql)) {
					ps.setString(1, codigo);
					ps.executeUpdate();
				}
			// The stored installment and the card type are removed through ObjectManager before
			// the connection closes.
			om.delete(guardada, Session.getUsuario());
			om.delete(cartao, Session.getUsuario());
			trx.closeConnection();
		}
	}
}
