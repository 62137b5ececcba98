/*
 * Builds the receipts-by-receipt-type report form from the superclass's receipt date range,
 * receipt type, bank account and organisation fields. validaCampos requires both receipt dates and
 * an organisation before the report runs.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="relatorio.recebimentos.tipo.recebimento")
public class FrameReportsRecebimentoPorTipoRecebimento extends
		FrameReportsFinanceiroPadrao {

	public FrameReportsRecebimentoPorTipoRecebimento(Window owner, boolean modal) {
		super(owner, modal);
	}


	@Override
	protected boolean validaCampos() {
		if (this.tfDataRecebimentoInicio.getValue() == null || this.tfDataRecebimentoFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Selecione um intervalo dos recebimentos");
			return false;
		}
		
		// An organisation object without an id is rejected just like no selection. The date check
		// runs first, so when both fail only the date message appears.
		if (tfOrg.getObject() == null || tfOrg.getObject().getIdOrg() == null) {
			MessagesDialog.informMessage(this, "Selecione uma Organização");
			return false;
		}
		
		return true;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		initTelaInfo("F05 - Recebimentos por Tipo de Recebimento", "Informe os parâmetros...", null);
		// Sets the account field's preferred size to 380 before it is placed on the panel across
		// three columns.
		tfConta.setPreferredSize(380);
		//Adicionando os componentes na tela
		panel.add(new Label("Vencimentos de:"),
				label());
		panel.add(tfDataRecebimentoInicio, 
				grid().col(1).west());
		panel.add(new Label("Até:"),
				label().line(0).col(2));
		panel.add(tfDataRecebimentoFim,
				grid().col(3).line(0).west());
		
		panel.add( new Label("Tipo de Recebimento:"), label().line(2));
		panel.add( tfTipoRecebimento, grid().col(1).line(2).width(3).fill() );
		
		panel.add( new Label("Conta Bancária:"), label().line(3));
		panel.add( tfConta, grid().col(1).line(3).width(3).fill() );
		
		panel.add( new Label("Organização:"), label().line(4));
		panel.add( tfOrg, grid().col(1).line(4).width(3).fill() );
	}
	
	@Override
	public String getJasperReportName() {
		return "relRecebimentoPorTipoRecebimento.jasper";
	}

}
