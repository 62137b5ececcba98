/*
 * Checks that moving a gratuidade revenue type down swaps its ordem with the next type's. The test
 * logs in as admin and inserts a fresh plano de contas with two revenue types whose ordem values
 * are consecutive. On the Swing event thread it opens the screen, selects the first type's row
 * through the private table field and calls moverAbaixo. It then reads both ordem values back from
 * the database.
 */
package financeiro.gui.cadastros.gratuidades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.gratuidades.GratuidadesTipoReceita;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The revenue types of the gratuidades, in their order: Abaixo moves the selected type past the
 * next one, which takes its place. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroGratuidadesTipoReceitaTest {

	@Test
	void abaixoTrocaOTipoComOSeguinte() throws Exception {
		// Every insert and the screen below run under this admin session, so the session must be
		// started first.
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		PlanoConta pc = new PlanoConta();
		pc.setDescricao("Mensalidades das gratuidades");
		// Taking nanoTime modulo 100_000_000 gives each run its own code; for example, 12345678901
		// becomes "45678901.".
		pc.setCodigo((System.nanoTime() % 100_000_000) + ".");
		pc.setOperacao("SOMA");
		pc.setTipoConta("A");
		pc.setStatus("ATIVO");
		pc.setIdCliente(1);
		om.insert(pc, Session.getUsuario());
		// The base is 1000 plus twice a value below 100,000, so it lies between 1000 and 200,998;
		// abs keeps it positive when the remainder is negative. A remainder of 123, for example,
		// gives 1246, so the two types get 1246 and 1247.
		int ordem = 1000 + (int) Math.abs(System.nanoTime() % 100_000) * 2;
		List<GratuidadesTipoReceita> tipos = new ArrayList<GratuidadesTipoReceita>();
		for (String receita : new String[] { "MENSALIDADE", "APOSTILA" }) {
			GratuidadesTipoReceita t = new GratuidadesTipoReceita();
			t.setTipoReceita(receita);
			t.setIdPlanoConta(pc.getIdPlanoConta());
			// tipos.size() grows after each insert, so MENSALIDADE gets ordem and APOSTILA gets
			// ordem + 1.
			t.setOrdem(ordem + tipos.size());
			t.setDadosBasicos(Session.getUsuario(), true);
			om.insert(t, Session.getUsuario());
			tipos.add(t);
		}
		// A lambda can only capture effectively final variables, so the one-element array lets the
		// event-thread code hand the frame back.
		FrameCadastroGratuidadesTipoReceita[] tela = new FrameCadastroGratuidadesTipoReceita[1];
		// invokeAndWait blocks until moverAbaixo has returned, so the database check below only
		// runs after the move.
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroGratuidadesTipoReceita(null, false);
			try {
				// The table field is private, so reflection is the only way to reach its rows.
				Field f = FrameCadastroGratuidadesTipoReceita.class.getDeclaredField("table");
				f.setAccessible(true);
				TableBase table = (TableBase) f.get(tela[0]);
				ArrayList<?> dados = table.getDados();
				// This selects the row whose id equals the first inserted type's id; if no row
				// matches, nothing is selected.
				for (int i = 0; i < dados.size(); i++)
					if (tipos.get(0).getIdGratuidadesTipoReceita().equals(((GratuidadesTipoReceita) dados.get(i)).getIdGratuidadesTipoReceita()))
						table.setRowSelectionInterval(i, i);
			} catch (ReflectiveOperationException e) {
				// The Runnable cannot throw checked reflection exceptions, so they are rethrown
				// unchecked and surface through invokeAndWait.
				throw new IllegalStateException(e);
			}
			tela[0].moverAbaixo();
		});
		Transaction trx = DataModulo.newTransaction();
		// The query subtracts the base ordem and lists only this plano's types, ordered by id.
		// Before the move it would read "0,1".
		try (ResultSet rs = trx.executeQuery("select group_concat(ordem - ? order by id_gratuidades_tipo_receita) from tb_gratuidades_tipo_receita where id_plano_conta = ?", List.<Object>of(ordem, pc.getIdPlanoConta()))) {
			rs.next();
			// "1,0" means the first type now sits one place below its old neighbour, which took
			// its place.
			assertEquals("1,0", rs.getString(1));
		} finally {
			// The connection is closed even when the assertion fails.
			trx.closeConnection();
		}
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
