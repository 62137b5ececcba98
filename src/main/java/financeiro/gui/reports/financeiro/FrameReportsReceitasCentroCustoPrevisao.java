/*
 * Forecast variant of the revenue-by-cost-center frame, driven by due dates. It reuses the
 * parent's controls and panel, clears that panel and re-adds only the type combo, due-date range,
 * cost center, plan of accounts and detail check box. The combo offers two forecast report files.
 * Parameters come unchanged from the parent, and validaCampos demands a complete due-date range.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;
import java.util.Map;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "relatorio.receitas.centro.custo.previsao")
public class FrameReportsReceitasCentroCustoPrevisao extends FrameReportsReceitasCentroCusto {

	public FrameReportsReceitasCentroCustoPrevisao(final Window owner, final boolean modal) {
		// Always modal; the modal argument is not used.
		super(owner, true);
	}

	@Override
	public String getJasperReportName() {
		return tfTipoRelatorio.getValue();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		initTelaInfo("Previs\u00E3o de Receitas por Centro de Custo", "Informe os par\u00E2metros...", null);

		// Clears the panel the parent already placed in panelCenter, so that container itself
		// needs no change. Controls left off, such as the account and payment dates, are still
		// read by the inherited getParametrosExtras.
		panel.removeAll();
		tfTipoRelatorio.setItens("relReceitasCentroCustoPrevisaoPeriodo.jasper,Prev. Rec. Por Centro de Custo - Por Per\u00EDodo;"
								  + "relReceitasCentroCustoPrevisao.jasper,Prev. Rec. Por Centro de Custo - Por Vencimento"
								  );

		panel.add(lbTipoRelatorio, label().line(0));
		panel.add(tfTipoRelatorio, grid().col(1).line(0).width(4).fill());
		panel.add(new Label("Data Vencimento de:"), label().line(1));
		panel.add(tfVencimentoInicio, grid().line(1).col(1).west());
		panel.add(new Label("At\u00E9:"), label().line(1).col(2));
		panel.add(tfVencimentoFim, grid().col(3).line(1).west());
		panel.add(new Label("Centro de Custo:"), label().line(3));
		panel.add(tfCentroCusto, grid().col(1).line(3).width(4).fill());
		panel.add(new Label("Plano de Conta:"), label().line(5));
		panel.add(tfPlanoConta, grid().col(1).line(5).width(4).fill());

		panel.add(tfDetalharReceitas, grid().col(1).line(8).width(4).fill());
	}

	@Override
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = super.getParametrosExtras();

		return extras;
	}

	@Override
	protected boolean validaCampos() {
		// True when either end of the due-date range is empty. For example, a start date with no
		// end shows the message and returns false.
		boolean validaVencimento = (tfVencimentoInicio.getValue() == null && tfVencimentoFim.getValue() == null)
				|| (tfVencimentoInicio.getValue() != null && tfVencimentoFim.getValue() == null)
				|| (tfVencimentoInicio.getValue() == null && tfVencimentoFim.getValue() != null);

		if (validaVencimento) {
			MessagesDialog.informMessage(this, "Informe o intervalo de vencimento");
			return false;
		}

		return true;
	}
}
