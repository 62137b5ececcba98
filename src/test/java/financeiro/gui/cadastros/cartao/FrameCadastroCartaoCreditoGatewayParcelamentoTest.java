/*
 * Seeds a card gateway row and fills the installment screen of that gateway with a scheme whose
 * status is INATIVO. It saves the scheme on the event thread while DialogCloser.aguarda watches
 * for messages, then reads the saved status back from the database before deleting both rows.
 */
package financeiro.gui.cadastros.cartao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGatewayParcelamento;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The installment scheme of a card gateway is saved with the status chosen on the screen.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroCartaoCreditoGatewayParcelamentoTest {

	@Test
	void salvaAParcelaComOStatusEscolhido() throws Exception {
		int id = 980_000 + (int) (System.nanoTime() % 20_000);
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_cartao_credito_gateway (id_cartao_credito_gateway, descricao, gateway, adquirente, id_agencia_conta, status) values ("
					+ id + ", 'Getnet', 'GETNET', 'GETNET', 1, 'ATIVO')");
			// Only the id is set on the gateway object; the screen is given it without loading the
			// row.
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(id);
			CartaoCreditoGatewayParcelamento parcela = new CartaoCreditoGatewayParcelamento();
			parcela.setOrigem("MENSALIDADE");
			parcela.setJuros(2.0);
			parcela.setMinimoParcelas(1);
			parcela.setMaximoParcelas(3);
			parcela.setStatus("INATIVO");

			FrameCadastroCartaoCreditoGatewayParcelamento[] tela = new FrameCadastroCartaoCreditoGatewayParcelamento[1];
			SwingUtilities.invokeAndWait(() -> {
				tela[0] = new FrameCadastroCartaoCreditoGatewayParcelamento(null, false, gateway);
				tela[0].setObjeto(parcela);
			});
			List<String> mensagens = new ArrayList<String>();
			AtomicBoolean feito = new AtomicBoolean();
			SwingUtilities.invokeLater(() -> {
				// Run with invokeLater so that any dialog the save opens does not also block the
				// test thread. feito is set only after actionSalvar returns.
				tela[0].actionSalvar(null);
				feito.set(true);
			});
			DialogCloser.aguarda(mensagens, feito::get);
			// The list handed to DialogCloser.aguarda must still be empty once the save has
			// returned.
			assertEquals(List.of(), mensagens);

			try (ResultSet rs = banco.executeQuery("select status from tb_cartao_credito_gateway_parcelamento where id_cartao_credito_gateway = " + id)) {
				// If no scheme was saved, next returns false and getString fails, so a missing row
				// also fails the test.
				rs.next();
				assertEquals("INATIVO", rs.getString(1));
			}
		} finally {
			// The scheme is deleted before the gateway it points to.
			banco.execute("delete from tb_cartao_credito_gateway_parcelamento where id_cartao_credito_gateway = " + id);
			banco.execute("delete from tb_cartao_credito_gateway where id_cartao_credito_gateway = " + id);
			banco.closeConnection();
		}
	}
}
