/*
 * Builds a plan of accounts, two cost centres, an open transaction of 100 and one item of 100, and
 * splits that item 100% and 0% between the centres. The rateio screen, built on the Swing thread
 * for that transaction, runs its equal split and is disposed, while a helper thread handles its
 * dialogs. After waiting for the completion message, the test reads the item's centre rows back
 * and expects both at 50% and 50.0. Every row is removed by plain SQL in the finally block, child
 * rows before parents.
 */
package financeiro.gui.dre;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * Splitting an item equally among its cost centres, as adding or removing one does, gives each
 * centre its share of the item's value. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroEdicaoRateioCentroCustoTest {

	@Test
	void aDivisaoIgualDaOValorDeCadaCentro() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The clock's remainder, at most eight digits, keeps codes and descriptions unique per
		// run; e.g. 12345678 gives plan code "12345678." and centre codes "12345678.0" and
		// "12345678.1".
		long n = System.nanoTime() % 100_000_000;
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Mensalidade " + n); plano.setCodigo(n + "."); plano.setOperacao("SOMA"); plano.setTipoConta("A"); plano.setStatus("ATIVO"); plano.setIdCliente(1);
		CentroCusto[] centros = new CentroCusto[2];
		for (int i = 0; i < 2; i++) {
			centros[i] = new CentroCusto();
			centros[i].setDescricao("Centro " + n + "." + i); centros[i].setCodigo(n + "." + i); centros[i].setStatus("ATIVO"); centros[i].setIdCliente(1);
		}
		// The plan and both centres go in one insert call, which fills the ids read below.
		om.insert(new ArrayList<Object>(List.of(plano, centros[0], centros[1])), Session.getUsuario());
		Transacao transacao = new Transacao();
		transacao.setId_org(1); transacao.setIdPagador(1); transacao.setTipoPagador("PERFIL"); transacao.setOperacao("+"); transacao.setStatus("ATIVO");
		transacao.setSituacao("ABERTO"); transacao.setValor(100.0); transacao.setValorOriginal(100.0); transacao.setNumeroParcela("1/1"); transacao.setOrigem("OUTROS");
		transacao.setDataVencimento(Date.valueOf("2027-01-10")); transacao.setDataCompetencia(Date.valueOf("2027-01-10"));
		om.insert(transacao, Session.getUsuario());
		TransacaoItem item = new TransacaoItem();
		item.setIdTransacao(transacao.getIdTransacao()); item.setValor(100.0); item.setDescricao("Mensalidade"); item.setIdPlanoConta(plano.getIdPlanoConta());
		om.insert(item, Session.getUsuario());
		// the whole item in the first centre, none in the second, as a centre just added finds it
		for (int i = 0; i < 2; i++) {
			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
			tcc.setIdTransacaoItem(item.getIdTransacaoItem()); tcc.setIdCentroCusto(centros[i].getIdCentroCusto());
			tcc.setPercentual(i == 0 ? 100.0 : 0.0); tcc.setValor(i == 0 ? 100.0 : 0.0); tcc.setStatus("ATIVO");
			om.insert(tcc, Session.getUsuario());
		}
		List<String> mensagens = new CopyOnWriteArrayList<String>();
		// DialogCloser's helper thread collects dialog texts into mensagens, the list searched for
		// the completion message below; it is interrupted in the finally block.
		Thread responder = DialogCloser.respondeSim(mensagens);
		try {
			SwingUtilities.invokeAndWait(() -> {
				FrameCadastroEdicaoRateioCentroCusto tela = new FrameCadastroEdicaoRateioCentroCusto(null, false, transacao);
				// Worked case: two centres sharing an item of 100 give 100 / 2 = 50 and 50% each,
				// replacing the stored 100 and 0.
				tela.calculaRateioPercentualIgualmente();
				tela.dispose();
			});
			// the ledger reprocessing that follows ends with its message
			for (int i = 0; i < 100 && !mensagens.contains("Processo concluído."); i++)
				Thread.sleep(100);
			TransacaoCentroCusto filtro = new TransacaoCentroCusto();
			filtro.setIdTransacaoItem(item.getIdTransacaoItem());
			List<String> valores = new ArrayList<String>();
			for (Object tcc : om.findByOthersFields(filtro, Session.getUsuario()))
				valores.add(((TransacaoCentroCusto) tcc).getPercentual() + "|" + ((TransacaoCentroCusto) tcc).getValor());
			// Each row is rendered as percentual and valor joined by "|", e.g. "50.0|50.0"; since
			// both expected entries are equal, the order of the rows does not matter.
			assertEquals(List.of("50.0|50.0", "50.0|50.0"), valores, "messages: " + mensagens);
		} finally {
			responder.interrupt();
			// Cleanup runs raw deletes ordered centre links, items, transaction, centres and plan,
			// so no row is removed before one that refers to it.
			Transaction banco = DataModulo.newTransaction();
			banco.execute("delete from tb_transacao_centro_custo where id_transacao_item = " + item.getIdTransacaoItem());
			banco.execute("delete from tb_transacao_item where id_transacao = " + transacao.getIdTransacao());
			banco.execute("delete from tb_transacao where id_transacao = " + transacao.getIdTransacao());
			banco.execute("delete from tb_centro_custo where id_centro_custo in (" + centros[0].getIdCentroCusto() + ", " + centros[1].getIdCentroCusto() + ")");
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + plano.getIdPlanoConta());
			banco.closeConnection();
		}
	}
}
