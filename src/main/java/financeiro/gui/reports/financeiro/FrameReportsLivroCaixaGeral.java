/*
 * Sets up and checks the parameter form for the general cash-book report, then turns its inputs
 * into report parameters. initComponents builds two checkboxes, an account list and an
 * account-type combo. It lays them out beside the liquidation date, payment-type, organisation and
 * instalment-type fields inherited from FrameReportsFinanceiroPadrao. validaCampos demands a full
 * date range and at least one selected account. getParametrosExtras adds the flags, the
 * account-type filter and the selected account ids to the map built by the superclass, which runs
 * the report named by getJasperReportName.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import financeiro.gui.components.list.ListAgenciaConta;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Window;
import java.util.Map;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="relatorio.livro.caixa.geral")
public class FrameReportsLivroCaixaGeral extends FrameReportsFinanceiroPadrao {

	private static final long serialVersionUID = -3632203240244518431L;
	
	private Check tfTotalDia;
	private Check tfTransferencias;
	private ListAgenciaConta lAgenciaConta;
	/**
	 * Not created in this class; initComponents calls setItens on it, so it must already be
	 * non-null by the time that runs.
	 */
	@Component( value = "P_TIPO_CONTA")
	private Combo tfTipoConta;
	
	public FrameReportsLivroCaixaGeral(Window owner, boolean modal) {
		super(owner, true);
	}
	
	@Override
	public String getJasperReportName() {
		return "relLivroCaixaGeral.jasper";
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		
		initTelaInfo( "Livro Caixa", "Informe os parâmetros...", null );
		tfTotalDia = new Check("Apresentar total do dia");
		tfTransferencias = new Check("Apresentar valores de transferências");
		
		lAgenciaConta = new ListAgenciaConta();
		// Loads the list's entries before it is shown; validaCampos and getParametrosExtras later
		// read its selection.
		lAgenciaConta.refresh();
		lAgenciaConta.setPreferredSize(280, 200);
		
		tfTipoConta.setItens(",--- Todos ---;"
								+ AgenciaConta.CAIXA + ",Caixa;"
								+ AgenciaConta.CONTA_BANCARIA + ",Conta Bancária;"
								+ AgenciaConta.INVESTIMENTO + ",Investimento");
		
		String label = "";

		panel.add( new Label("Pagto/Liquidação de:"), label().line(1));
		panel.add( tfDataLiquidacaoInicio, grid().col(1).line(1).west() );
		panel.add( new Label("Até:"), label().line(0).col(2).line(1));
		panel.add( tfDataLiquidacaoFim, grid().col(3).line(0).line(1).west() );
		
		panel.add( Label.html("Selecione as Contas/Caixas <br>para o relatório:"), label().line(2).north() );
		panel.add( lAgenciaConta, grid().col(1).line(2).west().width(3).fill() );
		
		panel.add( new Label("Tipo Pagto:"), label().line(3) );
		panel.add( tfTipoRecebimento, grid().col(1).line(3).west().width(3).fill() );
		
		panel.add( new Label("Organização:"), label().line(4) );
		panel.add( tfOrg, grid().col(1).line(4).west().width(3).fill() );
		
		panel.add( new Label("Tipo Parcela:"), label().line(5) );
		panel.add( tfTipoParcela, grid().col(1).line(5).west().width(3).fill() );

		panel.add( new Label("Tipo Conta:"), label().line(6) );
		panel.add( tfTipoConta, grid().pos(6, 1).west().width(3).fill() );
		
		panel.add( tfTotalDia, grid().col(1).line(7).west().width(3).fill());
		panel.add( tfTransferencias, grid().col(1).line(8).west().width(3).fill());

	}
	
	@Override
	protected boolean validaCampos() {
		// Both ends of the range are required. If either is missing, one message is shown and the
		// method stops before the account check runs.
		boolean dataPagamento = tfDataLiquidacaoInicio.getValue() == null ||
			tfDataLiquidacaoFim.getValue() == null;
		
		if ( dataPagamento ){
			MessagesDialog.informMessage( this,
					"Informe o intervalo de data de pagamento/liquidação para gerar o relatório");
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
		
		// Each flag is put as the string "1" only when its box is checked; an unchecked box leaves
		// the key out of the map.
		if ( tfTransferencias.isSelected() ) {
			par.put("P_TRANSFERENCIAS", "1");
		}
		
		if ( tfTotalDia.isSelected() ) {
			par.put("P_TOTAL_DIA", "1");
		}

		if ( ! tfTipoConta.getValue().isEmpty() ) {
			par.put("P_TIPO_CONTA", tfTipoConta.getValue().toString());
			// Appends the chosen label, e.g. "Tipo Conta: Caixa | ", to the inherited parametros
			// text and puts it again under P_PARAMETROS, so the map holds the extended text.
			parametros += "Tipo Conta: " + tfTipoConta.getSelectedItem() + " | ";
			par.put("P_PARAMETROS", parametros);
		}
		
		if   ( ! lAgenciaConta.getSelectedItens().isEmpty() ) {
			String ids = lAgenciaConta.commafyIds("idAgenciaConta");
			par.put("P_IDS_AGENCIA_CONTA", ids);
		}

		return par;
	}
	
}
