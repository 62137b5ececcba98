/*
 * Builds the combined income and expense forecast form: a due-date range, an organisation field,
 * and a checkbox for open instalments only, which starts ticked. validaCampos requires both due
 * dates. getParametrosExtras adds the open-only flag and its description to the superclass map.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;
import java.util.Map;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="relatorio.previsao.receitas.despesas.total")
public class FrameReportsPrevisaoReceitasDespesasTotal extends FrameReportsFinanceiroPadrao {

	private Check tfSomenteParcelasAberto;

	public FrameReportsPrevisaoReceitasDespesasTotal(Window owner, boolean modal) {
		super(owner, modal);
	}

	@Override
	protected boolean validaCampos() {
		// If either due date is missing, one message is shown and the report is blocked; this
		// override does not check the organisation.
		boolean dataVencimento = this.tfDataVencimentoInicio.getValue() == null ||
			this.tfDataVencimentoFim.getValue() == null;
		
		if (dataVencimento) {
			MessagesDialog.informMessage(this, "Informe as datas de vencimento");
			return false;
		}
		return true;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		initTelaInfo("F73 - Previsão de Receitas/Despesas Total", "Informe os parâmetros...", null);
		tfSomenteParcelasAberto = new Check("Somente Parcelas em Aberto");
		// Starts checked, so unless the user clears it the report gets P_SOMENTE_ABERTO set to
		// "1".
		tfSomenteParcelasAberto.setSelected(true);
		//Adicionando os componentes na tela
		panel.add(new Label("Vencimentos de:"),
			label());
		panel.add(tfDataVencimentoInicio, 
				grid().col(1).west());
		panel.add(new Label("Até:"),
				label().line(0).col(2));
		panel.add(tfDataVencimentoFim,
				grid().col(3).line(0).west());
		
		panel.add(new Label("Organização:"),
			label().line(4));
		panel.add(tfOrg,
			grid().col(1).line(4).width(3).fill());
		
		panel.add(tfSomenteParcelasAberto,
				grid().col(1).line(5).width(3).fill());
		
	}
	
	@Override
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = super.getParametrosExtras();
		
		if ( tfSomenteParcelasAberto.isSelected() ){
			extras.put("P_SOMENTE_ABERTO", "1");
			// Adds the text to the shared parametros summary and puts it back under P_PARAMETROS;
			// when the box is unchecked, neither the flag nor the text is added.
			parametros += " Somente Parcelas em ABERTO ";
			extras.put("P_PARAMETROS", parametros);
		}
		return extras;
	}

	@Override
	public String getJasperReportName() {
		return "relPrevisaoReceitaDespesaTotal.jasper";
	}

}
