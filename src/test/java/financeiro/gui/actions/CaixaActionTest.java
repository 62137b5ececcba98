/*
 * Runs the cash closing action against the database and checks that, when inserting one of its
 * account rows fails, no closing row is left for that date and exactly one message reaches the
 * user. Before the action it takes the id the closing's first account row is expected to get,
 * using the same transaction. The screen is a PanelComponents filled with components whose names
 * the action is expected to look up. The action runs on the event thread while the test thread
 * waits in DialogCloser.aguarda, and the finally block removes every row the test or the action
 * may have written.
 */
package financeiro.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Component;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.PanelComponents;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.table.ComponentTable;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A cash closing whose account row cannot be inserted is not kept without its rows, and the user
 * is told. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class CaixaActionTest {

	/**
	 * Runs a statement with a single int parameter on the transaction's connection; the statement
	 * is closed even when it fails.
	 */
	private static void executa(Transaction trx, String sql, int id) throws Exception {
		try (PreparedStatement ps = trx.getConnection().prepareStatement(sql)) {
			ps.setInt(1, id);
			ps.executeUpdate();
		}
	}

	@Test
	void fechamentoCujaContaFalhaNaoFicaSemSuasContas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Transaction trx = DataModulo.newTransaction();
		// the id the first account row of the closing will get is already taken
		int ocupado = trx.nextVal("gen_tb_caixa_conta") + 1;
		executa(trx, "insert into tb_caixa_conta (id_caixa_conta, id_agencia_conta) values (?, 1)", ocupado);
		try {
			PanelComponents panel = new PanelComponents();
			SQLData data = new SQLData();
			SQLData dataUltimo = new SQLData();
			DoubleTextField saldoUltimo = new DoubleTextField();
			// campos and nomes are parallel arrays: each component gets the name at the same
			// index, so both must keep the same length and order.
			Component[] campos = { dataUltimo, new DoubleTextField(), new DoubleTextField(), new DoubleTextField(), saldoUltimo, data,
					new DoubleTextField(), new DoubleTextField(), new DoubleTextField(), new DoubleTextField(), new ComponentTable() };
			String[] nomes = { "tfDatauf", "tfSaldoAnterioruf", "tfEntradasuf", "tfSaidasuf", "tfSaldouf", "tfData", "tfSaldoAnterior",
					"tfEntradas", "tfSaidas", "tfSaldo", "table" };
			for (int i = 0; i < campos.length; i++) {
				campos[i].setName(nomes[i]);
				panel.add(campos[i]);
			}
			CaixaAction acao = new CaixaAction(null, panel);
			// The previous closing is on the day before the one being closed, with a zero balance,
			// so the new closing starts from nothing.
			dataUltimo.setValue(Date.valueOf("1999-12-30"));
			saldoUltimo.setValue(0.0);
			data.setValue(Date.valueOf("1999-12-31"));
			List<String> mensagens = new ArrayList<String>();
			AtomicBoolean feito = new AtomicBoolean();
			// The action runs on the event thread, where its dialogs can show. An exception it
			// throws is added to mensagens like a message, and feito tells aguarda that it
			// finished.
			SwingUtilities.invokeLater(() -> {
				try {
					acao.registrarFechamento(null);
				} catch (Exception e) {
					mensagens.add(e.toString());
				}
				feito.set(true);
			});
			DialogCloser.aguarda(mensagens, feito::get);
			// Exactly one entry is expected: the message about the failed account insert, not a
			// silent pass and not a second message.
			assertEquals(1, mensagens.size());
			// A count of zero for the date shows that the closing row was not kept without its
			// account rows.
			try (ResultSet rs = trx.executeQuery("select count(*) from tb_caixa where data = '1999-12-31'")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		} finally {
			// Account rows go first, both the blocking row and any rows linked to a closing on
			// that date, and only then the closing rows they refer to.
			executa(trx, "delete from tb_caixa_conta where id_caixa_conta = ? or id_caixa in (select id_caixa from tb_caixa where data = '1999-12-31')", ocupado);
			trx.execute("delete from tb_caixa where data = '1999-12-31'");
			trx.closeConnection();
		}
	}
}
