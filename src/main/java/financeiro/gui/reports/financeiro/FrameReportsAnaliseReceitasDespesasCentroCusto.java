/*
 * Builds a report form that filters by a movement date range and an optional cost centre.
 * initComponents creates the two date fields and the cost-centre picker, so it has to run before
 * validaCampos or getParametrosExtras read them. validaCampos lets the form through only when both
 * dates are filled. getParametrosExtras then turns the filled fields into report parameters, plus
 * a readable summary under P_PARAMETROS.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;
import base.gui.reports.AbstractFrameReports;

import financeiro.gui.lov.CentroCustoLov;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM",value="relatorio.analise.receitas.despesas.centro.custo")
public class FrameReportsAnaliseReceitasDespesasCentroCusto extends AbstractFrameReports {
				
	private static final long serialVersionUID = -3632203240244518431L;

	/**
	 * Start and end of the movement period; both are required by validaCampos.
	 */
	private SQLData tfMovimentacaoInicio;
	private SQLData tfMovimentacaoFim;
	/**
	 * Optional cost-centre filter; when empty, no cost-centre parameter is sent.
	 */
	private CentroCustoLov tfCentroCusto; 
	
	public FrameReportsAnaliseReceitasDespesasCentroCusto(Window frame, boolean modal) {
		super(frame, true);
	}

	@Override
	public String getJasperReportName() {
		return "relAnaliseReceitasDespesasCentroCusto.jasper";
	}

	@Override
	protected void initComponents() {
		initTelaInfo("Analise de Receitas e Despesas por Centro de Custo", "Informe os parâmetros...", null);
		tfMovimentacaoInicio = new SQLData();
		tfMovimentacaoFim = new SQLData();
		tfCentroCusto = new CentroCustoLov();
		tfCentroCusto.setPreferredSize(300, 23);
		
		Panel panel = new Panel();
		panel.add(new Label("Data Movimentação de:"), label().line(1));
		panel.add(tfMovimentacaoInicio, grid().col(1).line(1).west());
		
		panel.add(new Label("Até:"), label().line(1).col(2));
		panel.add(tfMovimentacaoFim, grid().col(3).line(1).west());

		panel.add(new Label("Centro de Custo:"), label().line(3));
		// The picker is widened to 300 and spans four grid columns, so long cost-centre
		// descriptions stay visible.
		panel.add(tfCentroCusto, grid().col(1).line(3).width(4).fill());
		
		panelCenter.add(panel, grid().margin(10));
	}
	
	@Override
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = new HashMap<>();

		String parDataMovimentacao = "";
		// The summary text starts only if at least one date is set; each date also goes into its
		// own parameter. With only an end date the text reads "Movimentação de  até dd/mm/yyyy".
		if ((tfMovimentacaoInicio.getValue() != null) || (tfMovimentacaoFim.getValue() != null)) {
			parDataMovimentacao += "Movimentação de ";
			if (tfMovimentacaoInicio.getValue() != null) {
				// The parameter value uses the parent's report date format, while the summary uses
				// the dd/mm/yyyy display form.
				extras.put("P_MOVIMENTACAO_INICIO", formatDataRelatorio(tfMovimentacaoInicio.getValue()));
				parDataMovimentacao += DateUtil.getDataDDMMYYYY(tfMovimentacaoInicio.getValue());
			}
			if (tfMovimentacaoFim.getValue() != null) {
				extras.put("P_MOVIMENTACAO_FIM", formatDataRelatorio(tfMovimentacaoFim.getValue()));
				parDataMovimentacao += " até " + DateUtil.getDataDDMMYYYY(tfMovimentacaoFim.getValue());
			}
		}

		String parCentroCusto = "";
		if(tfCentroCusto.getObject() != null) {
			// The id and the indice are both sent as strings, so the report can match either the
			// single cost centre or, through the indice, a wider group.
			extras.put("P_ID_CENTRO_CUSTO", tfCentroCusto.getObject().getIdCentroCusto().toString());
			extras.put("P_INDICE_CENTRO_CUSTO", tfCentroCusto.getObject().getIndice().toString());
			
			// For example, id 7, description "Obras" and code "1.2" give " Centro de Custo: 7 -
			// Obras (1.2) ".
			parCentroCusto = " Centro de Custo: " + tfCentroCusto.getObject().getIdCentroCusto() + " - " + tfCentroCusto.getObject().getDescricao() + " (" +  tfCentroCusto.getObject().getCodigo() + ") "; 
		}
		
		// Each non-empty piece is followed by " | ", and empty pieces are dropped; with no filters
		// at all, P_PARAMETROS is the empty string.
		String parametros = ((parDataMovimentacao.equals("")?"":parDataMovimentacao + " | ") +
				             (parCentroCusto.equals("")?"":parCentroCusto + " | "));
		
		extras.put("P_PARAMETROS", parametros);
		
		return extras;
	}
	
	@Override
	protected boolean validaCampos() {
		
		// This is true when either date is missing, so a half-open range is rejected and the user
		// sees the message.
		boolean validaDatas = (tfMovimentacaoInicio.getValue() == null || tfMovimentacaoFim.getValue() == null);
									
		if (validaDatas) {
			MessagesDialog.informMessage(this, "Informe o intervalo de datas de movimentação (vencimento ou pagamento)");
			return false;
		}
		
		return true;
	}
}
