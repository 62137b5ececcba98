package base.gui.reports;

import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import java.awt.Window;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Window of the parameters of a report: Gerar validates them and shows the report
 * getJasperReportName() with getParametrosExtras(), the title and the session's organization
 * and user.
 */
public abstract class AbstractFrameReports extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	public AbstractFrameReports(Window owner, boolean modal) {
		super(owner, modal);
		panelSouth.removeAll();
		btSalvar.setText("Gerar Relatório");
		panelSouth.add(btSalvar);
		panelSouth.add(btVoltar);
		btSalvar.setEnabled(true);
	}

	public abstract String getJasperReportName();

	public Map<String, Object> getParametrosExtras() {
		return new HashMap<String, Object>();
	}

	public String getTituloRelatorio() {
		return getTitle();
	}

	@Override
	public void changeState(boolean state) {
		mudaEstadoComponentes(true);
	}

	@Override
	public boolean actionSalvar(java.awt.event.ActionEvent ae) {
		if (!validaCampos())
			return false;
		Map<String, Object> parametros = new HashMap<String, Object>(getParametrosExtras());
		parametros.put("P_TITULO", getTituloRelatorio());
		parametros.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());
		parametros.put("P_ID_USUARIO", Session.getUsuario().getIdUsuario().toString());
		visualizaRelatorio(this, parametros, getJasperReportName());
		return true;
	}

	/**
	 * A date as the reports' queries take it: yyyy-MM-dd.
	 */
	protected String formatDataRelatorio(Date data) {
		return data == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(data);
	}
}
