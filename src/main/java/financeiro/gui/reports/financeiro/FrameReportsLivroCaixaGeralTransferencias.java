/*
 * Sets up the transfers variant of the cash-book report form. It has the same account list and
 * account-type combo as the general form, but no checkboxes and no payment-type or instalment-type
 * fields. The inherited liquidation date fields are labelled here as the transfer date range.
 * validaCampos requires both dates and at least one account, and getParametrosExtras adds the
 * account-type filter and the selected account ids to the superclass map. It shares the
 * relatorio.livro.caixa.geral permission key with the general cash-book form.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import financeiro.gui.components.list.ListAgenciaConta;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Window;
import java.util.Map;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="relatorio.livro.caixa.geral")
public class FrameReportsLivroCaixaGeralTransferencias extends FrameReportsFinanceiroPadrao {

	private static final long serialVersionUID = -3632203240244518431L;

	private ListAgenciaConta lAgenciaConta;
	/**
	 * Never instantiated here; initComponents calls setItens on it, so it must be non-null when
	 * that runs.
	 */
	@Component( value = "P_TIPO_CONTA")
	private Combo tfTipoConta;
	
	public FrameReportsLivroCaixaGeralTransferencias(Window owner, boolean modal) {
		super(owner, true);
	}
	
	@Override
	public String getJasperReportName() {
		return "relLivroCaixaGeralTransferencias.jasper";
	}
	

	@Override
	protected void initComponents() {
		super.initComponents();
		
		initTelaInfo( "Livro Caixa - Transferências", "Informe os parâmetros...", null );

		lAgenciaConta = new ListAgenciaConta();
		lAgenciaConta.refresh();
		lAgenciaConta.setPreferredSize(280, 200);
		
		tfTipoConta.setItens(",--- Todos ---;"
								+ AgenciaConta.CAIXA + ",Caixa;"
								+ AgenciaConta.CONTA_BANCARIA + ",Conta Bancária;"
								+ AgenciaConta.INVESTIMENTO + ",Investimento");
		
		String label = "";

		panel.add( new Label("Transferência de:"), label().line(1));
		panel.add( tfDataLiquidacaoInicio, grid().col(1).line(1).west() );
		panel.add( new Label("Até:"), label().line(0).col(2).line(1));
		panel.add( tfDataLiquidacaoFim, grid().col(3).line(0).line(1).west() );
		
		panel.add( Label.html("Selecione as Contas/Caixas <br>para o relatório:"), label().line(2).north() );
		panel.add( lAgenciaConta, grid().col(1).line(2).west().width(3).fill() );
		

		panel.add( new Label("Organização:"), label().line(4) );
		panel.add( tfOrg, grid().col(1).line(4).west().width(3).fill() );
		

		panel.add( new Label("Tipo Conta:"), label().line(6) );
		panel.add( tfTipoConta, grid().pos(6, 1).west().width(3).fill() );
		

	}
	
	@Override
	protected boolean validaCampos() {
		// Checks run in order: a missing date stops with one message before the account selection
		// is looked at.
		boolean dataPagamento = tfDataLiquidacaoInicio.getValue() == null ||
			tfDataLiquidacaoFim.getValue() == null;
		
		if ( dataPagamento ){
			MessagesDialog.informMessage( this,
					"Informe o intervalo de data de transferência para gerar o relatório");
			return false;
		}
		
		if ( lAgenciaConta.getSelectedItens().size() == 0
				|| lAgenciaConta.getSelectedItens().isEmpty() ) {
			
			MessagesDialog.informMessage(this, "É necessário selecionar ao menos uma conta/caixa");
			return false;
			
		}
		
		return true;
	}
	
	@Override
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> par = super.getParametrosExtras();

		
		if ( ! tfTipoConta.getValue().isEmpty() ) {
			par.put("P_TIPO_CONTA", tfTipoConta.getValue().toString());
			// Picking Investimento appends "Tipo Conta: Investimento | " to parametros and puts
			// the result under P_PARAMETROS.
			parametros += "Tipo Conta: " + tfTipoConta.getSelectedItem() + " | ";
			par.put("P_PARAMETROS", parametros);
		}
		
		// The ids are added only when the selection is non-empty; otherwise the key is absent from
		// the map.
		if   ( ! lAgenciaConta.getSelectedItens().isEmpty() ) {
			String ids = lAgenciaConta.commafyIds("idAgenciaConta");
			par.put("P_IDS_AGENCIA_CONTA", ids);
		}

		return par;
	}
}
