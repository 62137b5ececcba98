/*
 * Fills a line chart with the balance series of the projection chosen in idProjecao. gerarGrafico
 * queries GraficoProjecao rows for it. It then prepends a Meta, a Previsto and an Efetivo point,
 * each holding the projection's initial balance, before redrawing the chart.
 */
package financeiro.gui.actions.grafico;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.Projecao;

import java.awt.Color;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.chart.SimpleLineChart;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.lov.ObjectLov;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@DaapAction
public class GraficoProjecaoAction extends AbstractDaapAction {

	@Component
	private SimpleLineChart chart;
	
	@Component
	private ObjectLov idProjecao;
	
	public GraficoProjecaoAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}
	
	public Object gerarGrafico(Object objeto) throws GuiException {
		
		// Values are cleared first, so with no projection chosen, or after a failed query, the
		// chart is redrawn empty.
		chart.getBase().setValues(new ArrayList());
		
		if (idProjecao.getValue() != null) {
			
			try {
				
				Projecao projecao = (Projecao) idProjecao.getObject();
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				
				GraficoProjecao g = new GraficoProjecao();
				g.setIdProjecao(projecao.getIdProjecao());
				ArrayList values = om.findByOthersFields(g, Session.getUsuario());

				// Each add(0) pushes to the front, so the final order is Efetivo, Previsto, Meta,
				// then the queried rows. All three seed points share the same early date and start
				// their lines at saldo inicial.
				g = new GraficoProjecao();
				g.setCategoria("Meta");
				g.setSaldo(projecao.getSaldoInicial());
				//utilizando esta data para que fique como a primeira da lista (1 de janeiro de 1980)
				g.setData(DateUtil.getSqlDateByFormat("dd/MM/yyyy", "01/01/1980"));
				values.add(0, g);
				
				g = new GraficoProjecao();
				g.setCategoria("Previsto");
				g.setSaldo(projecao.getSaldoInicial());
				g.setData(DateUtil.getSqlDateByFormat("dd/MM/yyyy", "01/01/1980"));
				values.add(0, g);
				
				g = new GraficoProjecao();
				g.setCategoria("Efetivo");
				g.setSaldo(projecao.getSaldoInicial());
				g.setData(DateUtil.getSqlDateByFormat("dd/MM/yyyy", "01/01/1980"));
				values.add(0, g);
				
				chart.getBase().setValues(values);
				
				chart.setColors(new ArrayList<Color>());
				chart.getColors().add(Color.RED);
				chart.getColors().add(Color.BLUE);
				chart.getColors().add(Color.BLACK);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		chart.updateChart();
		return null;
	}
}
