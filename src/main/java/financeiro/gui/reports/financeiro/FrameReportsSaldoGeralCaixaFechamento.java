/*
 * Prompts for a closing date and runs the fixed general cash balance closing report.
 * initComponents lays out one date field, and validaCampos rejects an empty date.
 * getParametrosExtras adds that date as dd/MM/yyyy text together with the client id from the
 * current session.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;
import base.gui.reports.AbstractFrameReports;
import base.security.Session;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import jdaap.annotations.Component;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "relatorio.saldo.geral.caixa.fechamento")
public class FrameReportsSaldoGeralCaixaFechamento extends AbstractFrameReports {

	/**
	 * The annotation carries the report parameter name, an empty-field message and the yyyy-MM-dd
	 * pattern for this date. The dd/MM/yyyy text under P_DATA_FECHAMENTO_STR is a separate value.
	 */
	@Component(value = "P_DATA_FECHAMENTO", messageValidate = "Informe a Data de Fechamento", dateFormatForJasperParam = "yyyy-MM-dd")
	private SQLData tfDataFechamento;

	public FrameReportsSaldoGeralCaixaFechamento(Window owner, final boolean modal) {
		// Always modal, whatever the argument.
		super(owner, true);
	}

	@Override
	public String getJasperReportName() {
		return "relSaldoGeralCaixaFechamento.jasper";
	}

	@Override
	protected void initComponents() {
		initTelaInfo("Saldo Geral Caixa - Fechamento", "Informe os par\u00E2metros...", null);
		Panel panel = new Panel();
		panel.add(new Label("Data Fechamento:"), label());
		panel.add(tfDataFechamento, grid().col(1).west());
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	public Map<String, Object> getParametrosExtras() {

		Map<String, Object> extras = new HashMap<>(0);
		// Formats the date the user chose, and format needs a non-null date; validaCampos is where
		// an empty date is turned away.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		extras.put("P_DATA_FECHAMENTO_STR", format.format(tfDataFechamento.getValue()));
		// The client id comes from the organization held in the session, not from a control on
		// this frame.
		extras.put("P_ID_CLIENTE", Session.getOrganizacao().getIdCliente().toString());

		return extras;
	}

	@Override
	protected boolean validaCampos() {
		if (tfDataFechamento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de fechamento");
			return false;
		}
		return true;
	}

	public SQLData getTfDataFechamento() {
		return tfDataFechamento;
	}
}
