package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A talão of two cheques is registered, then a payable saved on the conta a pagar screen (no nota
 * fiscal, no number of installments) is paid at once ("Salvar Pagar") with the second cheque from
 * the seeded account. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroContaPagarTest {

	private final List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());

	private static Object campo(Object tela, String nome) {
		for (Class<?> c = tela.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return f.get(tela);
			} catch (ReflectiveOperationException e) {
			}
		}
		throw new IllegalArgumentException(nome);
	}

	/** Waits for the window to open, closing (and keeping the text of) every message shown meanwhile. */
	private <T extends Window> T janela(Class<T> classe) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? DialogCloser.optionPane(w) : null;
				if (pane != null) {
					mensagens.add(String.valueOf(pane.getMessage() instanceof Object[] ? ((Object[]) pane.getMessage())[0] : pane.getMessage()));
					SwingUtilities.invokeAndWait(w::dispose);
				} else if (classe.isInstance(w) && w.isShowing())
					return classe.cast(w);
			}
		}
		throw new AssertionError(classe.getSimpleName() + " did not open: " + mensagens);
	}

	private static void lov(Object tela, String nome, Object codigo) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((ObjectLov) campo(tela, nome)).setValue(codigo));
	}

	@Test
	void pagaAContaComUmChequeDoTalao() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		int numero = (int) (System.nanoTime() % 100_000_000);
		Perfil fornecedor = new Perfil();
		fornecedor.setNome("Fornecedor " + numero);
		fornecedor.setIdCliente(1);
		om.insert(fornecedor, Session.getUsuario());
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Despesa " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SUBTRAI");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, Session.getUsuario());
		CentroCusto centro = new CentroCusto();
		centro.setDescricao("Centro " + numero);
		centro.setCodigo(numero + ".");
		centro.setIndice(numero + ".");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		om.insert(centro, Session.getUsuario());
		TipoRecebimento cheque = new TipoRecebimento();
		cheque.setDescricao("Cheque " + numero);
		cheque.setStatus("ATIVO");
		cheque.setIdCliente(1);
		cheque.setIsCartao(0);
		om.insert(cheque, Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());

		Window[] telas = new Window[2];
		SwingUtilities.invokeAndWait(() -> telas[0] = Application.abrirTela(FrameCadastroChequeNovoTalao.class));
		lov(telas[0], "tfPagador", 1);
		lov(telas[0], "tfConta", 1);
		SwingUtilities.invokeAndWait(() -> {
			((TextField) campo(telas[0], "tfSerie")).setValue("T");
			((IntTextField) campo(telas[0], "tfNumeroInicio")).setValue(numero);
			((IntTextField) campo(telas[0], "tfNumeroFim")).setValue(numero + 1);
			((FrameCadastroChequeNovoTalao) telas[0]).salvarCadastro(null);
			telas[1] = Application.abrirTela(FrameCadastroContaPagar.class);
		});
		FrameCadastroContaPagar tela = (FrameCadastroContaPagar) telas[1];
		lov(tela, "lovPlanoConta", plano.getIdPlanoConta());
		lov(tela, "lovFornecedor", fornecedor.getIdPerfil());
		SwingUtilities.invokeAndWait(() -> {
			tela.tfDescricao.setValue("Aluguel " + numero);
			tela.tfValor.setValue(1500.0);
			tela.tfDataVencimento.setValue(new Date(System.currentTimeMillis()));
			tela.calcularValorLiquido();
		});
		SwingUtilities.invokeLater(tela::adicionarCentroCusto);
		FrameConsultaCentroCustoDisponivel centros = janela(FrameConsultaCentroCustoDisponivel.class);
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<CentroCusto> linhas = centros.getFramePesquisa().getTable().getDados();
			for (int i = 0; i < linhas.size(); i++)
				if (linhas.get(i).getIdCentroCusto().equals(centro.getIdCentroCusto()))
					centros.getFramePesquisa().getTable().getSelectionModel().setSelectionInterval(i, i);
			((JButton) campo(centros, "btSelecionar")).doClick();
		});
		SwingUtilities.invokeLater(tela.btSalvarPagar::doClick);

		FrameCadastroTransacaoRecebimento pagamento = janela(FrameCadastroTransacaoRecebimento.class);
		lov(pagamento, "lovTipoRecebimento", cheque.getIdTipoRecebimento());
		lov(pagamento, "lovConta", 1);
		SwingUtilities.invokeLater(((JButton) campo(pagamento, "btSalvar"))::doClick);
		FrameCadastroChequeContaPagar registro = janela(FrameCadastroChequeContaPagar.class);
		SwingUtilities.invokeAndWait(() -> {
			TextField tfNumero = (TextField) campo(registro, "tfNumero");
			tfNumero.setValue(String.valueOf(numero + 1));
			tfNumero.postActionEvent();
			registro.salvarCadastro(null);
		});
		for (int i = 0; i < 100 && pagamento.isDisplayable(); i++)
			Thread.sleep(100);
		assertEquals(List.of(), mensagens);

		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select concat_ws('|', t.valor, tr.valor_recebido, tr.id_agencia_conta, ch.cheque_numero, ch.situacao, mc.valor, mc.operacao,"
				+ " (select situacao from tb_cheque where serie = 'T' and cheque_numero = ?)) from tb_transacao t"
				+ " join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao join tb_cheque ch on ch.id_cheque = tr.id_cheque"
				+ " join tb_movimento_caixa mc on mc.id_transacao_recebimento = tr.id_transacao_recebimento where t.id_pagador = ? and t.situacao = 'PAGO'",
				List.<Object>of(String.valueOf(numero), fornecedor.getIdPerfil()))) {
			rs.next();
			assertEquals("1500|1500|1|" + (numero + 1) + "|REPASSADO|1500|-|ABERTO", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}
}
