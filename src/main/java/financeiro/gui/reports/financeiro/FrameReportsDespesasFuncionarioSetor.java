/*
 * Builds a report form for expenses by sector. It filters by due-date and payment-date ranges,
 * sector, chart of accounts and status. initComponents creates every field before the other
 * methods read them. validaCampos needs at least one complete date range. getParametrosExtras
 * sends only the filled filters as parameters, and builds a " | "-joined summary for P_PARAMETROS
 * in the order due date, payment, sector, account, status.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;
import base.gui.components.lov.SetorLov;
import base.gui.reports.AbstractFrameReports;

import financeiro.gui.lov.PlanoContaFullLov;
import financeiro.gui.lov.PlanoContaLov;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM",value="relatorio.despesas.funcionario.setor")
public class FrameReportsDespesasFuncionarioSetor extends AbstractFrameReports {
				
	private static final long serialVersionUID = -3632203240244518431L;

	/**
	 * Due-date range; together with the payment range below, at least one of the two must be
	 * complete.
	 */
	private SQLData tfVencimentoInicio;
	private SQLData tfVencimentoFim;
	private SQLData tfPagamentoInicio;
	private SQLData tfPagamentoFim;
	private SetorLov tfSetor;
	/**
	 * Declared as PlanoContaFullLov but given a PlanoContaLov instance in initComponents.
	 */
	private PlanoContaFullLov tfPlanoConta; 
	private Combo tfSituacao;	
	
	public FrameReportsDespesasFuncionarioSetor(Window frame, boolean modal) {
		super(frame, true);
	}

	@Override
	public String getJasperReportName() {
		return "relDespesasFuncionarioSetor.jasper";
	}

	@Override
	protected void initComponents() {
		initTelaInfo("Despesas Departamento Pessoal/Setor", "Informe os parâmetros...", null);
		tfVencimentoInicio = new SQLData();
		tfVencimentoFim = new SQLData();
		tfPagamentoInicio = new SQLData();
		tfPagamentoFim = new SQLData();
		tfSetor = new SetorLov();
		tfPlanoConta = new PlanoContaLov();
		tfSituacao = new Combo();
		
		// Entries are "value,label" pairs separated by ";". The "all" entry has the value " ",
		// which getParametrosExtras trims to empty so that no status filter is sent.
		tfSituacao.setItens(" ,--TODOS--;" +
						    "ABERTO,ABERTO;" +
				  			"PAGO,PAGO");
		
		
		tfSetor.setPreferredSize(300, 23);
		tfPlanoConta.setPreferredSize(400, 23);
		
		Panel panel = new Panel();
		panel.add(new Label("Data Vencimento de:"), label());
		panel.add(tfVencimentoInicio, grid().col(1).west());
		
		// Row 0 pairs with the unnumbered row above, so the due-date start and end sit on the same
		// line.
		panel.add(new Label("Até:"), label().line(0).col(2));
		panel.add(tfVencimentoFim, grid().col(3).line(0).west());
				
		panel.add(new Label("Data Pagamento de:"), label().line(1));
		panel.add(tfPagamentoInicio, grid().col(1).line(1).west());
		
		panel.add(new Label("Até:"), label().line(1).col(2));
		panel.add(tfPagamentoFim, grid().col(3).line(1).west());
		
		panel.add(new Label("Setor:"), label().line(3));
		panel.add(tfSetor, grid().col(1).line(3).width(4).fill());
		
		panel.add(new Label("Plano de Conta:"), label().line(4));
		panel.add(tfPlanoConta, grid().col(1).line(4).width(4).fill());
		
		panel.add(new Label("Situação:"), label().line(5));
		panel.add(tfSituacao, grid().col(1).line(5).width(4).west());
		
		panelCenter.add(panel, grid().margin(10));
	}
	
	@Override
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = new HashMap<>();

		String parVencimento = "";
		// The summary text starts if either due date is set, and each set date becomes its own
		// parameter. A lone start date gives "Vencimentos de dd/mm/yyyy" with no "até" part.
		if (tfVencimentoInicio.getValue() != null || tfVencimentoFim.getValue() != null) {
			parVencimento += "Vencimentos de ";
			if (tfVencimentoInicio.getValue() != null) {
				extras.put("P_VENCIMENTO_INICIO", formatDataRelatorio(tfVencimentoInicio.getValue()));
				parVencimento += DateUtil.getDataDDMMYYYY(tfVencimentoInicio.getValue());
			}
			if (tfVencimentoFim.getValue() != null) {
				extras.put("P_VENCIMENTO_FIM", formatDataRelatorio(tfVencimentoFim.getValue()));
				parVencimento += " até " + DateUtil.getDataDDMMYYYY(tfVencimentoFim.getValue());
			}
		}
		
		String parPagamento = "";
		// Same pattern as the due-date block, using the payment fields and the P_PAGAMENTO_* keys.
		if (tfPagamentoInicio.getValue() != null || tfPagamentoFim.getValue() != null) {
			parPagamento += "Pagamentos de ";
			if (tfPagamentoInicio.getValue() != null) {
				extras.put("P_PAGAMENTO_INICIO", formatDataRelatorio(tfPagamentoInicio.getValue()));
				parPagamento += DateUtil.getDataDDMMYYYY(tfPagamentoInicio.getValue());
			}
			if (tfPagamentoFim.getValue() != null) {
				extras.put("P_PAGAMENTO_FIM", formatDataRelatorio(tfPagamentoFim.getValue()));
				parPagamento += " até " + DateUtil.getDataDDMMYYYY(tfPagamentoFim.getValue());
			}
		}
		
		String parSetor = "";
		if(tfSetor.getObject() != null) {
			// Only the sector id is sent; the description is used only in the summary text.
			extras.put("P_ID_SETOR", tfSetor.getObject().getIdSetor().toString());
			
			parSetor = " Setor: " + tfSetor.getObject().getIdSetor() + " - " + tfSetor.getObject().getDescricao(); 
		}
		
		String parPlanoConta = "";
		if(tfPlanoConta.getObject() != null) {
			extras.put("P_ID_PLANO_CONTA", tfPlanoConta.getObject().getIdPlanoConta().toString());
			// The indice is sent next to the id, so the report can also match by the account's
			// position in the chart.
			extras.put("P_INDICE_PLANO_CONTA", tfPlanoConta.getObject().getIndice().toString());
			
			parPlanoConta = " Plano de Conta: " + tfPlanoConta.getObject().getIdPlanoConta() + " - " + tfPlanoConta.getObject().getDescricao() + " (" +  tfPlanoConta.getObject().getCodigo() + ") "; 
		}

		String parSituacao = "";
		if(!tfSituacao.getValue().trim().equals("")) {
			extras.put("P_SITUACAO", tfSituacao.getValue().toString());
			
			parSituacao = " Situação: " + tfSituacao.getValue();
		}
		
		// For example, a due-date range plus status PAGO gives "Vencimentos de dd/mm/yyyy até
		// dd/mm/yyyy |  Situação: PAGO | ", and skipped filters leave no separator.
		String parametros = ((parVencimento.equals("")?"":parVencimento + " | ") +
				             (parPagamento.equals("")?"":parPagamento + " | ") +
				             (parSetor.equals("")?"":parSetor + " | ") +
				             (parPlanoConta.equals("")?"":parPlanoConta + " | ") +
				             (parSituacao.equals("") ? "" : parSituacao + " | "));
		
		extras.put("P_PARAMETROS", parametros);
		
		return extras;
	}
	
	@Override
	protected boolean validaCampos() {
		// Exige ao menos um intervalo completo (início e fim), de vencimento ou de pagamento
		boolean validaVencimento = (tfVencimentoInicio.getValue() == null && tfVencimentoFim.getValue() == null) ||
				  (tfVencimentoInicio.getValue() != null && tfVencimentoFim.getValue() == null) ||
                  (tfVencimentoInicio.getValue() == null && tfVencimentoFim.getValue() != null);
		
		boolean validaPagamento = (tfPagamentoInicio.getValue() == null && tfPagamentoFim.getValue() == null) ||
				                  (tfPagamentoInicio.getValue() != null && tfPagamentoFim.getValue() == null) ||
		                          (tfPagamentoInicio.getValue() == null && tfPagamentoFim.getValue() != null);

		// Blocks only when neither range is complete. A due-date start alone plus a full payment
		// range passes, and that lone start date is still sent as P_VENCIMENTO_INICIO.
		if (validaVencimento && validaPagamento) {	
			MessagesDialog.informMessage(this, "Informe ao menos um intervalo de datas seja de vencimento ou pagamento");
			return false;
		}
		
		return true;
	}
}
