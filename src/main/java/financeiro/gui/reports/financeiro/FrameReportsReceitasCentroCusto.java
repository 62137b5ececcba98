/*
 * Collects filters for the revenue-by-cost-center report and turns them into Jasper parameters.
 * initComponents creates every input control and lays them out on a grid panel inside panelCenter.
 * getJasperReportName hands back the report chosen in the type combo, and validaCampos gates the
 * run on a complete date range. getParametrosExtras maps each filled control to a P_ key and
 * builds a readable summary in P_PARAMETROS. The competência and previsão frames inherit the
 * protected controls, the panel and the type label, and rebuild the layout and combo items after
 * calling this initComponents.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;
import base.gui.reports.AbstractFrameReports;

import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.PlanoContaFullLov;
import financeiro.gui.lov.PlanoContaLov;
import financeiro.gui.lov.TipoRecebimentoLov;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "relatorio.receitas.centro.custo")
public class FrameReportsReceitasCentroCusto extends AbstractFrameReports {

	/**
	 * Due-date range, created in initComponents but not placed on this frame's panel; the previsão
	 * frame is the one that puts it on screen.
	 */
	protected SQLData tfVencimentoInicio;
	protected SQLData tfVencimentoFim;
	protected SQLData tfPagamentoInicio;
	protected SQLData tfPagamentoFim;

	protected CentroCustoLov tfCentroCusto;
	/**
	 * Declared as PlanoContaFullLov but assigned a PlanoContaLov in initComponents, which compiles
	 * only because PlanoContaLov is a subtype of it.
	 */
	protected PlanoContaFullLov tfPlanoConta;
	protected ContaLov tfConta;
	protected TipoRecebimentoLov tfTipoRecebimento;
	/**
	 * Its value becomes the report name, and each subclass replaces the item list with its own
	 * reports.
	 */
	protected Combo tfTipoRelatorio;
	protected Check tfDetalharReceitas;
	protected Check tfResumirCaixaConta;
	protected Check tfOcultarTipoPagto;

	/**
	 * The label and panel are kept as fields, not locals, so the previsão frame can clear this
	 * panel and re-add the label in its own layout.
	 */
	protected Label lbTipoRelatorio;
	protected Panel panel;

	public FrameReportsReceitasCentroCusto(final Window owner, final boolean modal) {
		super(owner, modal);
	}

	@Override
	public String getJasperReportName() {
		return tfTipoRelatorio.getValue();
	}

	@Override
	protected void initComponents() {
		// Sets this frame's title; subclasses call initTelaInfo again after
		// super.initComponents(), so their title replaces this one.
		initTelaInfo("F31 - Receitas por Centro de Custo", "Informe os par\u00E2metros...", null);

		tfVencimentoInicio = new SQLData();
		tfVencimentoFim = new SQLData();
		tfPagamentoInicio = new SQLData();
		tfPagamentoFim = new SQLData();

		tfCentroCusto = new CentroCustoLov();
		tfPlanoConta = new PlanoContaLov();
		tfConta = new ContaLov();
		tfTipoRecebimento = new TipoRecebimentoLov();

		tfTipoRelatorio = new Combo();
		// Items are separated by semicolons, and each holds a .jasper file name, a comma and the
		// caption shown to the user.
		tfTipoRelatorio.setItens("relReceitasCentroCusto.jasper,Receitas Por Centro de Custo - Padr\u00E3o;"
								  + "relReceitasCentroCustoPaisagem.jasper,Receitas Por Centro de Custo - Detalhar Conv\u00EAnios;"
								  + "relReceitasCentroCustoSintetico.jasper,Receitas Por Centro de Custo - Sint\u00E9tico;"
								  + "relReceitasCentroCustoSinteticoPorPeriodo.jasper,Receitas Por Centro de Custo - Sint\u00E9tico por Per\u00EDodo;"
								  + "relReceitasCentroCustoPorOrganizacao.jasper,Receitas Por Centro de Custo - Organiza\u00E7\u00E3o;"
								  + "relReceitasCentroCustoPorOrganizacaoTotal.jasper,Receitas Por Centro de Custo - Organiza\u00E7\u00E3o - Total"
								  );

		tfDetalharReceitas = new Check("Detalhar Receitas");
		tfResumirCaixaConta = new Check("Resumir Caixa/Conta (CX/BCO)");
		tfOcultarTipoPagto = new Check("Ocultar Tipo de Pagto");

		tfCentroCusto.setPreferredSize(300, 23);
		tfPlanoConta.setPreferredSize(400, 23);
		tfConta.setPreferredSize(300, 23);
		tfTipoRecebimento.setPreferredSize(300, 23);

		panel = new Panel();
		lbTipoRelatorio = new Label("Tipo Relat\u00F3rio:");
		// @formatter:off
		panel.add(lbTipoRelatorio, label().line(0));
		panel.add(tfTipoRelatorio, grid().col(1).line(0).width(4).fill());
		panel.add(new Label("Data Pagamento de:"), label().line(2));
		panel.add(tfPagamentoInicio, grid().col(1).line(2).west());
		panel.add(new Label("At\u00E9:"), label().line(2).col(2));
		panel.add(tfPagamentoFim, grid().col(3).line(2).west());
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
		// @formatter:on
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	public Map<String, Object> getParametrosExtras() {
		// Keys are added only for controls that hold a value, so an unset filter is simply absent
		// from the map.
		Map<String, Object> extras = new HashMap<>();

		// Each date range yields two outputs: the value from formatDataRelatorio under its own P_
		// key, and dd/MM/yyyy text for the summary. A full range reads "Vencimentos de A até B".
		// With only the end set it reads "Vencimentos de  até B" (two spaces), and with only the
		// start it stops after A.
		String parVencimento = "";
		if (tfVencimentoInicio.getValue() != null || tfVencimentoFim.getValue() != null) {
			parVencimento = parVencimento + "Vencimentos de ";

			if (tfVencimentoInicio.getValue() != null) {
				extras.put("P_VENCIMENTO_INICIO", formatDataRelatorio(tfVencimentoInicio.getValue()));
				parVencimento = parVencimento + DateUtil.getDataDDMMYYYY(tfVencimentoInicio.getValue());
			}

			if (tfVencimentoFim.getValue() != null) {
				extras.put("P_VENCIMENTO_FIM", formatDataRelatorio(tfVencimentoFim.getValue()));
				parVencimento = parVencimento + " até " + DateUtil.getDataDDMMYYYY(tfVencimentoFim.getValue());
			}
		}

		String parPagamento = "";
		if (tfPagamentoInicio.getValue() != null || tfPagamentoFim.getValue() != null) {
			parPagamento = parPagamento + "Pagamentos de ";

			if (tfPagamentoInicio.getValue() != null) {
				extras.put("P_PAGAMENTO_INICIO", formatDataRelatorio(tfPagamentoInicio.getValue()));
				parPagamento = parPagamento + DateUtil.getDataDDMMYYYY(tfPagamentoInicio.getValue());
			}

			if (tfPagamentoFim.getValue() != null) {
				extras.put("P_PAGAMENTO_FIM", formatDataRelatorio(tfPagamentoFim.getValue()));
				parPagamento = parPagamento + " até " + DateUtil.getDataDDMMYYYY(tfPagamentoFim.getValue());
			}
		}
		// Centro de Custo
		String parCentroCusto = "";
		// The id and índice go to the report as strings. The summary reads like " Centro de Custo:
		// 7 - Descr (COD) ", with leading and trailing spaces.
		if (tfCentroCusto.getObject() != null) {
			extras.put("P_ID_CENTRO_CUSTO", tfCentroCusto.getObject().getIdCentroCusto().toString());
			extras.put("P_INDICE_CENTRO_CUSTO", tfCentroCusto.getObject().getIndice().toString());
			parCentroCusto = " Centro de Custo: " + tfCentroCusto.getObject().getIdCentroCusto() + " - " + tfCentroCusto.getObject().getDescricao() + " ("
					+ tfCentroCusto.getObject().getCodigo() + ") ";
		}
		// Plano de conta
		String parPlanoConta = "";
		if (tfPlanoConta.getObject() != null) {
			extras.put("P_ID_PLANO_CONTA", tfPlanoConta.getObject().getIdPlanoConta().toString());
			extras.put("P_INDICE_PLANO_CONTA", tfPlanoConta.getObject().getIndice().toString());
			parPlanoConta = " Plano de Conta: " + tfPlanoConta.getObject().getIdPlanoConta() + " - " + tfPlanoConta.getObject().getDescricao() + " ("
					+ tfPlanoConta.getObject().getCodigo() + ") ";
		}
		// Conta
		String parConta = "";
		// Only the id is passed for the account, and the summary shows its name rather than an id
		// and code.
		if (tfConta.getObject() != null) {
			extras.put("P_ID_AGENCIA_CONTA", tfConta.getObject().getIdAgenciaConta().toString());
			parConta = " Conta/Caixa: " + tfConta.getObject().getNome() + " ";
		}
		// Tipo de recebimento
		String parTipoRecebimento = "";
		if (tfTipoRecebimento.getObject() != null) {
			extras.put("P_ID_TIPO_RECEBIMENTO", tfTipoRecebimento.getObject().getIdTipoRecebimento().toString());
			parTipoRecebimento = " Tipo: " + tfTipoRecebimento.getObject().getDescricao() + " ";
		}

		// Each non-empty piece is followed by " | ". With payments and a cost center set, the
		// result is "Pagamentos de A até B |  Centro de Custo: ... | ". The string therefore ends
		// with the separator, and it is empty when no filter is set.
		String parametros = (!parVencimento.equals("") ? parVencimento + " | " : "")
				+ (!parPagamento.equals("") ? parPagamento + " | " : "")
				+ (!parCentroCusto.equals("") ? parCentroCusto + " | " : "")
				+ (!parPlanoConta.equals("") ? parPlanoConta + " | " : "")
				+ (!parConta.equals("") ? parConta + " | " : "")
				+ (!parTipoRecebimento.equals("") ? parTipoRecebimento + " | " : "");

		extras.put("P_PARAMETROS", parametros);
		// The three check boxes are always sent, converted with toString, whether ticked or not.
		extras.put("P_DETALHAR_ITENS", tfDetalharReceitas.getValue().toString());
		extras.put("P_RESUMIR_CONTA", tfResumirCaixaConta.getValue().toString());
		extras.put("P_OCULTAR_TIPO_RECEBIMENTO", tfOcultarTipoPagto.getValue().toString());

		return extras;
	}

	/**
	 * Exige ao menos um intervalo completo, de vencimento ou de pagamento.
	 */
	@Override
	protected boolean validaCampos() {
		// True whenever the due-date range is incomplete, meaning both ends are empty or exactly
		// one is filled.
		boolean validaVencimento = (tfVencimentoInicio.getValue() == null && tfVencimentoFim.getValue() == null)
				|| (tfVencimentoInicio.getValue() != null && tfVencimentoFim.getValue() == null)
				|| (tfVencimentoInicio.getValue() == null && tfVencimentoFim.getValue() != null);

		boolean validaPagamento = (tfPagamentoInicio.getValue() == null && tfPagamentoFim.getValue() == null)
				|| (tfPagamentoInicio.getValue() != null && tfPagamentoFim.getValue() == null)
				|| (tfPagamentoInicio.getValue() == null && tfPagamentoFim.getValue() != null);

		// Blocks the run only when both ranges are incomplete. A payment start with no end and no
		// due dates makes both flags true and shows the message. Two payment dates pass even with
		// the due dates empty.
		if (validaVencimento && validaPagamento) {
			MessagesDialog.informMessage(this, "Informe ao menos um intervalo de datas seja de vencimento ou pagamento");
			return false;
		}

		return true;
	}
}
