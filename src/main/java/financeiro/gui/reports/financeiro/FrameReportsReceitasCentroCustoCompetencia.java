/*
 * Variant of the revenue-by-cost-center frame that adds a competência date range. It runs the
 * parent initComponents, retitles the window and loads its own three report files into the
 * inherited combo. It then swaps the parent's panel for a new grid that also holds the competência
 * fields. getParametrosExtras starts from the parent's map and appends competência keys and text.
 * validaCampos replaces the parent's rule entirely, so only a competência date is required.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;
import java.util.Map;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "relatorio.receitas.centro.custo.competencia")
public class FrameReportsReceitasCentroCustoCompetencia extends FrameReportsReceitasCentroCusto {

	protected SQLData tfCompetenciaInicio;
	protected SQLData tfCompetenciaFim;

	public FrameReportsReceitasCentroCustoCompetencia(Window owner, boolean modal) {
		// The modal argument is ignored; the frame is always built modal.
		super(owner, true);
	}

	@Override
	public String getJasperReportName() {
		return tfTipoRelatorio.getValue();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// Runs after the parent's call, so this title wins.
		initTelaInfo("Receitas por Centro de Custo / Compet\u00EAncia", "Informe os par\u00E2metros...", null);

		// Built with the frame as argument, unlike the parent's SQLData controls.
		tfCompetenciaInicio = new SQLData(this);
		tfCompetenciaFim = new SQLData(this);

		tfTipoRelatorio.setItens("relReceitasCentroCustoCompetencia.jasper,Receitas Por Centro de Custo - Padr\u00E3o;"
								  + "relReceitasCentroCustoCompetenciaPaisagem.jasper,Receitas Por Centro de Custo - Detalhar Conv\u00EAnios;"
								  + "relReceitasCentroCustoCompetenciaSintetico.jasper,Receitas Por Centro de Custo - Sint\u00E9tico"
								  );

		// This local panel shadows the inherited panel field, which keeps pointing at the parent's
		// panel that is removed below.
		Panel panel = new Panel();

		panel.add(new Label("Tipo do Relat\u00F3rio:"), label().line(0));
		panel.add(tfTipoRelatorio, grid().col(1).line(0).west().width(3).fill());

		panel.add(new Label("Data Pagamento de:"), label().line(1));
		panel.add(tfPagamentoInicio, grid().col(1).line(1).west());
		panel.add(new Label("At\u00E9:"), label().line(1).col(2));
		panel.add(tfPagamentoFim, grid().col(3).line(1).west());

		panel.add(new Label("Data Compet\u00EAncia de:"), label().line(2).col(0));
		panel.add(tfCompetenciaInicio, grid().line(2).col(1).west());
		panel.add(new Label("At\u00E9:"), label().line(2).col(2));
		panel.add(tfCompetenciaFim, grid().line(2).col(3).west());

		panel.add(new Label("Centro de Custo:"), label().line(3));
		panel.add(tfCentroCusto, grid().col(1).line(3).width(4).fill());

		panel.add(new Label("Plano de Conta:"), label().line(5));
		panel.add(tfPlanoConta, grid().col(1).line(5).width(4).fill());

		panel.add(new Label("Conta:"), label().line(6));
		panel.add(tfConta, grid().col(1).line(6).width(4).fill());

		panel.add(new Label("Tipo:"), label().line(7));
		panel.add(tfTipoRecebimento, grid().col(1).line(7).width(4).fill());

		panel.add(tfDetalharReceitas, grid().col(1).line(8).width(4).fill());
		panel.add(tfResumirCaixaConta, grid().col(1).line(9).width(4).fill());
		panel.add(tfOcultarTipoPagto, grid().col(1).line(10).width(4).fill());

		// Removes the parent's panel, added during super.initComponents(), so only this grid is
		// shown.
		panelCenter.removeAll();
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	protected boolean validaCampos() {
		// Passes with either competência end set. Payment and due dates are not checked here,
		// because the parent rule is never called.
		if (tfCompetenciaInicio.getValue() == null && tfCompetenciaFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a Data de Compet\u00EAncia para este relat\u00F3rio.");
			return false;
		}

		return true;
	}

	@Override
	public Map<String, Object> getParametrosExtras() {
		// The parent map already holds the payment, lookup and check-box keys. Its P_PARAMETROS
		// ends in " | " when any filter was set.
		Map<String, Object> extras = super.getParametrosExtras();

		if (tfCompetenciaInicio.getValue() != null || tfCompetenciaFim.getValue() != null) {
			String parVencimento = "Compet\u00EAncia de ";

			if (tfCompetenciaInicio.getValue() != null) {
				extras.put("P_COMPETENCIA_INICIO", formatDataRelatorio(tfCompetenciaInicio.getValue()));
				parVencimento += DateUtil.getDataDDMMYYYY(tfCompetenciaInicio.getValue());
			}

			if (tfCompetenciaFim.getValue() != null) {
				extras.put("P_COMPETENCIA_FIM", formatDataRelatorio(tfCompetenciaFim.getValue()));
				parVencimento = parVencimento + " at\u00E9 " + DateUtil.getDataDDMMYYYY(tfCompetenciaFim.getValue());
			}

			// Appends to the parent summary. With payments set it reads "Pagamentos de A até B | |
			// Competência de C até D". With no other filter it starts with "| ".
			extras.put("P_PARAMETROS", extras.get("P_PARAMETROS") + "| " + parVencimento);
		}

		return extras;
	}
}
