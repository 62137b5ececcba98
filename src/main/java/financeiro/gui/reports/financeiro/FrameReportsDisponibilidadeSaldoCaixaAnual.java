/*
 * Extends the standard financial report form with a required year and an optional account-type
 * choice for the annual cash-balance report. The two fields are not assigned in this class, so
 * they must already be set when initComponents uses them after the parent builds its panel.
 * validaCampos accepts only a positive year, and getParametrosExtras adds that year to the
 * parent's parameters.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;
import java.util.Map;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM",value="relatorio.caixa.disponibilidade.saldo.caixa.anual")
public class FrameReportsDisponibilidadeSaldoCaixaAnual extends FrameReportsFinanceiroPadrao {
						
	public FrameReportsDisponibilidadeSaldoCaixaAnual(Window owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * The annotation ties the field to the P_ANO parameter name and gives it a validation message.
	 */
	@Component(value = "P_ANO", messageValidate = "Informe o ano de referência")
	private IntTextField tfAno;
	
	@Component("P_TIPO_CONTA")
	private Combo tfTipoConta;
	
	@Override
	protected boolean validaCampos() {
		// A null year, zero or a negative year is rejected with the message; only 1 or more
		// passes.
		if(tfAno.getValue() != null && tfAno.getValue() > 0) {
			return true;
		} else {
			MessagesDialog.informMessage(this, "Informe um Ano para a emissão do relatório");
			return false;
		}
	}
	
	@Override
	protected void initComponents() {
		super.initComponents();
		
		initTelaInfo("F84 - Disponibilidade de Saldo em Caixa Anual", "Informe os parâmetros...", null);

		// The empty value under "Todas as contas" means no account-type restriction; the other two
		// values pick cash or bank accounts only.
		tfTipoConta.setItens(",Todas as contas;" +
							  "CAIXA,Somente contas de caixa;" +
							  "CONTA_BANCARIA,Somente contas bancárias;" );
		
		tfAno.setPreferredSize(150);
		
		// Rows 2 and 3 are used for the year and account type on the panel the parent built.
		panel.add(Label.with("Ano:*"), label().line(2));
		panel.add(tfAno, grid().line(2).col(1).west().width(3).fill());
		panel.add(Label.with("Tipo:"), label().line(3));
		panel.add(tfTipoConta, grid().line(3).col(1).west().width(3).fill());
	}
	
	@Override
	public String getJasperReportName() {
		return "relDisponibilidadeSaldoCaixaAnual.jasper";
	}
	
	/**
	 * The parent's parameters and the year asked for.
	 */
	@Override
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = super.getParametrosExtras();
		// The year is sent as decimal text and replaces any P_ANO already in the parent's map.
		extras.put("P_ANO", tfAno.getValue().toString());
		
		return extras;
	}
}
