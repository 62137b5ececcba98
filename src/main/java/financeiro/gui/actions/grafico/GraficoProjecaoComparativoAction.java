/*
 * Fills a bar chart with the comparative projection rows for the projection picked in the
 * idProjecao list-of-values field. gerarGrafico clears the chart data and turns on the legend. If
 * a projection is selected, it asks ObjectManager for GraficoProjecaoComparativo rows carrying
 * that projection's id for the session user. It then redraws. Query errors are printed and shown
 * in a dialog, and the chart is still redrawn.
 */
package financeiro.gui.actions.grafico;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.Projecao;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.chart.SimpleBarChart;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@DaapAction
public class GraficoProjecaoComparativoAction extends AbstractDaapAction {

	@Component
	private SimpleBarChart chart;

	@Component
	private ObjectLov idProjecao;

	public GraficoProjecaoComparativoAction(Window owner,
											PanelComponents panel) {
		super(owner, panel);
	}

	public Object gerarGrafico(Object objeto) throws GuiException {
		// Clearing first means that no selection or a failed query leaves an empty chart rather
		// than the previous projection's bars.
		chart.getBase().setValues(new ArrayList<>());
		chart.setIncludeLegenda(true);
		if (idProjecao.getValue() != null) {
			try {
				Projecao projecao = (Projecao) idProjecao.getObject();
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				GraficoProjecaoComparativo g = new GraficoProjecaoComparativo();
				// Only the projection id is set on this bean, which is passed to
				// findByOthersFields as the lookup example.
				g.setIdProjecao(projecao.getIdProjecao());
				ArrayList values = om.findByOthersFields(g, Session.getUsuario());
				chart.getBase().setValues(values);
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			}
		}
		// Reached on every path, including after a caught error, so the chart always shows
		// whatever values were last set above.
		chart.updateChart();
		return null;
	}
}
