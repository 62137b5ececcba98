package base.gui.reports;

import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import jdaap.annotations.Component;
import jdaap.gui.components.data.SQLData;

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
		putDatasComponent(parametros);
		visualizaRelatorio(this, parametros, getJasperReportName());
		return true;
	}

	/**
	 * The date fields marked @Component(value, dateFormatForJasperParam): their dates as text in
	 * that pattern, under the name value.
	 */
	private void putDatasComponent(Map<String, Object> parametros) {
		for (Class<?> c = getClass(); c != AbstractFrameReports.class; c = c.getSuperclass()) {
			for (Field campo : c.getDeclaredFields()) {
				Component component = campo.getAnnotation(Component.class);
				if (component == null || component.dateFormatForJasperParam().isEmpty())
					continue;
				try {
					campo.setAccessible(true);
					Object data = campo.get(this) instanceof SQLData ? ((SQLData) campo.get(this)).getValue() : null;
					if (data != null)
						parametros.put(component.value(), new SimpleDateFormat(component.dateFormatForJasperParam()).format(data));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * A date as the reports' queries take it: yyyy-MM-dd.
	 */
	protected String formatDataRelatorio(Date data) {
		return data == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(data);
	}
}
