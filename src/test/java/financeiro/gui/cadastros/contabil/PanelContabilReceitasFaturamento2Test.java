package financeiro.gui.cadastros.contabil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * Exporting the billing tab when the movements' value and date cannot be added (the seed's
 * organization has no financial configuration with discount and charge accounts): the user is
 * told and no row goes to the export. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class PanelContabilReceitasFaturamento2Test {

	@Test
	void semValorEDataDoMovimentoNadaEExportado() throws Exception {
		PesquisaMovimentoContabil2 mov = new PesquisaMovimentoContabil2();
		mov.setId_org(1);
		mov.setValorBruto(100d);
		PanelContabilReceitasFaturamento2[] panel = new PanelContabilReceitasFaturamento2[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new PanelContabilReceitasFaturamento2(null);
			panel[0].table.setDados(new ArrayList<PesquisaMovimentoContabil2>(List.of(mov)));
		});
		DialogCloser closer = DialogCloser.start("erro da exportação");
		ArrayList<PesquisaMovimentoContabil2> movs = panel[0].getDadosExportacao();
		assertNotNull(closer.message());
		assertEquals(List.of(), movs);
	}
}
