package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A parcel is received with a cheque from the payer's financial screen, and the cheque dialog is
 * closed by its title bar, which is its Voltar: nothing is received. Needs the MariaDB of .ci/run
 * and a display.
 */
class FrameCadastroTransacaoRecebimentoChequeTest {

	private final List<String> mensagens = new ArrayList<String>();

	private <T extends Window> T janela(Class<T> classe) throws Exception {
		Window[] achada = new Window[1];
		DialogCloser.aguarda(mensagens, () -> (achada[0] = Arrays.stream(Window.getWindows())
				.filter(w -> classe.isInstance(w) && w.isShowing()).findFirst().orElse(null)) != null);
		return classe.cast(achada[0]);
	}

	@Test
	void fecharOChequePelaBarraDeTituloNaoRecebe() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		long numero = System.nanoTime() % 100_000_000;
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Mensalidades " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		CentroCusto centro = new CentroCusto();
		centro.setDescricao("Centro " + numero);
		centro.setCodigo(numero + ".");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		TipoRecebimento cheque = new TipoRecebimento();
		cheque.setDescricao("Cheque " + numero);
		cheque.setStatus("ATIVO");
		cheque.setIdCliente(1);
		cheque.setIsCartao(0);
		om.insert(Arrays.asList(plano, centro, pagador, cheque), Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		Transacao parcela = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(plano, pagador, centro, null,
				"Mensalidade", 1, 150.0, Date.valueOf("2031-01-15"), Date.valueOf("2031-01-01"), Session.getUsuario()).get(0);

		SwingUtilities.invokeAndWait(() -> {
			FrameCadastroFinanceiroPagador financeiro = new FrameCadastroFinanceiroPagador(null, false, pagador);
			financeiro.tbParcelas.getSelectionModel().setSelectionInterval(0, 0);
			SwingUtilities.invokeLater(financeiro.btReceber::doClick);
		});
		FrameCadastroTransacaoRecebimento recebimento = janela(FrameCadastroTransacaoRecebimento.class);
		SwingUtilities.invokeAndWait(() -> {
			recebimento.getLovTipoRecebimento().setValue(cheque.getIdTipoRecebimento());
			recebimento.getLovConta().setValue(1);
		});
		Boolean[] recebeu = new Boolean[1];
		SwingUtilities.invokeLater(() -> recebeu[0] = recebimento.salvarCadastro(null));
		FrameCadastroTransacaoRecebimentoCheque dialogo = janela(FrameCadastroTransacaoRecebimentoCheque.class);
		SwingUtilities.invokeLater(() -> dialogo.dispatchEvent(new WindowEvent(dialogo, WindowEvent.WINDOW_CLOSING)));
		DialogCloser.aguarda(mensagens, () -> recebeu[0] != null);
		assertEquals(List.of(), mensagens);
		assertEquals(false, recebeu[0]);
		assertTrue(recebimento.isDisplayable());
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select concat(t.situacao, ' ', (select count(*) from tb_transacao_recebimento tr where tr.id_transacao = t.id_transacao))"
				+ " from tb_transacao t where t.id_transacao = ?", List.<Object>of(parcela.getIdTransacao()))) {
			rs.next();
			assertEquals("ABERTO 0", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
		SwingUtilities.invokeAndWait(recebimento::dispose);
	}
}
