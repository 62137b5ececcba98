/*
 * Builds the cash-movement report form from the superclass's payment date fields, account lookup
 * and organisation field, and keeps the superclass's validation unchanged.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import financeiro.gui.lov.ContaLov;

import java.awt.Window;

import jdaap.gui.components.label.Label;

@Permissao(type="FORM", value="relatorio.financeiro.movimentacao.caixa")
public class FrameReportsMovimentacaoDeCaixa extends FrameReportsFinanceiroPadrao {

	public FrameReportsMovimentacaoDeCaixa(Window owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Only delegates, so the field checks for this form are whatever FrameReportsFinanceiroPadrao
	 * enforces.
	 */
	@Override
	protected boolean validaCampos() {
		return super.validaCampos();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// Puts the account lookup into the VISUALIZACAO_CAIXA mode of ContaLov before it is added
		// to the panel.
		tfConta.setOperacao(ContaLov.VISUALIZACAO_CAIXA);
		
		initTelaInfo( "F78 - Relatório de Movimentação de Caixa", "Informe os parâmetros...", null );
		//Adicionando os componentes na tela
		panel.add( Label.with("Pagamentos de:*"),
				label());
		panel.add( tfDataPagamentoInicio, 
				grid().col(1).west() );
		panel.add( Label.with("Até:*"),
				label().line(0).col(2) );
		panel.add( tfDataPagamentoFim,
				grid().line(0).col(3).west() );
		
		panel.add( new Label("Conta/Caixa:"), label().line(2));
		panel.add( tfConta, grid().line(2).col(1).west().width(3).fill() );
		
		panel.add( new Label("Org:"), label().line(3));
		panel.add( tfOrg, grid().line(3).col(1).west().width(3).fill() );
		
	}
	
	@Override
	public String getJasperReportName() {
		// The superclass uses this file name to run the report with the collected parameters.
		return "relMovimentacaoCaixaPadrao.jasper";
	}
}
