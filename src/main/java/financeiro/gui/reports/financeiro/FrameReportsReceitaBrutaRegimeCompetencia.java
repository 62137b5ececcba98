/*
 * Builds the gross revenue accrual-basis report form. It uses the inherited due-date fields as the
 * competence range and requires both of them before the report runs.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="relatorio.receita.bruta.regime.competencia")
public class FrameReportsReceitaBrutaRegimeCompetencia extends FrameReportsFinanceiroPadrao {

	public FrameReportsReceitaBrutaRegimeCompetencia(Window w, boolean modal) {
		super(w, modal);
	}
	
	@Override
	public String getJasperReportName() {
		return "relReceitaBrutaRegimeCompetencia.jasper";
	}
	
	@Override
	protected void initComponents() {
		super.initComponents();
		
		initTelaInfo( "F13 - Receita Bruta - Regime de Competência", "Informe os parâmetros...", null );
		
		panel.add( new Label("Competência de:"), label().line(1));
		panel.add(tfDataVencimentoInicio, grid().col(1).line(1).west());
		panel.add(new Label("Até:"), label().line(0).col(2).line(1));
		panel.add(tfDataVencimentoFim, grid().col(3).line(0).line(1).west());
		
		// Unlike the other forms here, this one adds panel to panelCenter itself, with a margin of
		// 10.
		panelCenter.add(panel, grid().margin(10));
		
	}
	
	@Override
	protected boolean validaCampos() {
		// The local is named dataPagamento but holds whether either due-date end is missing; if
		// so, one message is shown and false is returned.
		boolean dataPagamento = tfDataVencimentoInicio.getValue() == null ||
					tfDataVencimentoFim.getValue() == null;
				
		if ( dataPagamento ){
			MessagesDialog.informMessage( this, "Informe o intervalo de data de vencimento para gerar o relatório");
			return false;
		}
		
		return true;
	}

}
