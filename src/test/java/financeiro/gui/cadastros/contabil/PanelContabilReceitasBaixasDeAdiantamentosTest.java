/*
 * Builds the advance-settlements panel in a packed frame on the event thread, loads two movements,
 * and reads the footer total under the Valor column.
 */
package financeiro.gui.cadastros.contabil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBaseTest;

import org.junit.jupiter.api.Test;

/**
 * The "Valor" column of the advance settlements tab shows the gross value, and its footer total
 * adds that same value, not the paid one (run under Xvfb).
 */
class PanelContabilReceitasBaixasDeAdiantamentosTest {

	@Test
	void totalDoValorSomaOValorMostrado() throws Exception {
		ArrayList<PesquisaMovimentoContabil> dados = new ArrayList<PesquisaMovimentoContabil>();
		// Each pair is gross then paid: the gross values add to 150 and the paid values to 130, so
		// a total of 150 shows the footer sums the gross value.
		for (double[] valores : new double[][] { { 100, 80 }, { 50, 50 } }) {
			PesquisaMovimentoContabil mov = new PesquisaMovimentoContabil();
			mov.setValorBruto(valores[0]);
			mov.setValorPago(valores[1]);
			dados.add(mov);
		}
		Object[] total = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			PanelContabilReceitasBaixasDeAdiantamentos panel = new PanelContabilReceitasBaixasDeAdiantamentos(null);
			JFrame frame = new JFrame();
			frame.add(panel);
			frame.pack();
			panel.table.setDados(dados);
			int coluna = panel.table.getColumnModel().getColumnIndex("Valor");
			// Two getParent calls reach the scroll pane from the table; getColumnIndex throws if
			// no column has the header Valor.
			total[0] = TableBaseTest.footer((JScrollPane) panel.table.getParent().getParent()).getValueAt(0, coluna);
			frame.dispose();
		});
		assertEquals(150d, total[0]);
	}
}
