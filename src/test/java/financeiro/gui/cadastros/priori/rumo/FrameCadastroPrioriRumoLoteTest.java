/*
 * Checks that the lote screen colours a lançamento lacking its credit account in the Rumo columns.
 * The session's user and organização are set directly, without a login. On the event thread, the
 * test gives the lançamentos table a single row that has only a debit account, calls
 * updateRenderers, and reads the background each renderer produces for the debit and credit cells.
 */
package financeiro.gui.cadastros.priori.rumo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.persistencia.tables.priori.rumo.PrioriRumoLancamento;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

/**
 * The lote's lançamentos table marks a lançamento without its Rumo debit or credit account. Needs
 * the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroPrioriRumoLoteTest {

	@Test
	void lancamentoSemContaRumoEDestacado() throws Exception {
		// User 1 and organização 1 of client 1 are placed in the session without a database login.
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(1);
		Session.setUsuario(usuario);
		Org org = new Org();
		org.setIdOrg(1);
		org.setIdCliente(1);
		Session.setOrganizacao(org);

		Color[] fundo = new Color[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				FrameCadastroPrioriRumoLote tela = new FrameCadastroPrioriRumoLote(null, false);
				Field f = FrameCadastroPrioriRumoLote.class.getDeclaredField("tableLancamentosSelecionados");
				f.setAccessible(true);
				TableBase table = (TableBase) f.get(tela);
				PrioriRumoLancamento l = new PrioriRumoLancamento();
				// Only the debit account is set, so the credit account stays empty.
				l.setContaDebitoRumo("1.1.01");
				ArrayList<PrioriRumoLancamento> dados = new ArrayList<PrioriRumoLancamento>();
				dados.add(l);
				table.setDados(dados);
				// updateRenderers is called after setDados, so the renderers are built for the row
				// now in the table.
				tela.updateRenderers();
				int i = 0;
				// fundo[0] gets the debit cell's background and fundo[1] the credit cell's.
				for (String coluna : new String[] { "Conta Débito Rumo", "Conta Crédito Rumo" }) {
					TableCellRenderer r = table.getColumn(coluna).getCellRenderer();
					int col = table.getColumnModel().getColumnIndex(coluna);
					// The cell is rendered unselected and unfocused, so selection colours do not
					// hide the highlight.
					fundo[i++] = r.getTableCellRendererComponent(table, table.getValueAt(0, col), false, false, 0, col).getBackground();
				}
				tela.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The empty credit cell gets the (226, 184, 184) background, while the filled debit cell
		// does not.
		assertEquals(new Color(226, 184, 184), fundo[1]);
		assertNotEquals(new Color(226, 184, 184), fundo[0]);
	}
}
