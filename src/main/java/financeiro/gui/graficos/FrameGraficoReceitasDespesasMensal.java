/*
 * Shows monthly income, expenses and balance side by side as grouped bars, reusing the
 * profitability screen's layout, account-group filter and listeners. initComponents lets the
 * parent build everything, then swaps the header, tilts the axis labels and hides the item labels
 * and the total. carregar replaces the parent's query with findReceitasDespesasForGrafico and
 * turns each monthly row into three chart items.
 */
package financeiro.gui.graficos;

import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.grafico.GraficoReceitasDespesasMensal;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.messages.MessagesDialog;

import org.jfree.chart.axis.CategoryLabelPositions;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "grafico.receitas.despesas.mensal")
public class FrameGraficoReceitasDespesasMensal extends FrameGraficoLucratividade {

	public FrameGraficoReceitasDespesasMensal(Window w, boolean modal) {
		super(w, modal);
	}

	public void initComponents() {
		super.initComponents();
		this.initTelaInfo("Gráfico Receitas x Despesas Mensal", "", "chart_receitas_despesas_40.png");
		// Category axis labels are drawn slanted 45 degrees downward.
		this.chart.setLabelPosition(CategoryLabelPositions.DOWN_45);

		this.chart.setItemLabelVisible(false);
		// carregar here never calls updateTotal, so the total label and field are hidden.
		this.lbTotal.setVisible(false);
		this.tfTotal.setVisible(false);
	}

	public void carregar() throws GuiException {
		// Set on every load so the legend names the three series.
		this.chart.setIncludeLegenda(true);
		ArrayList<IChartItem> itens = new ArrayList<IChartItem>();

		try {

			try {

				ArrayList<IChartItem> itensFinal = new ArrayList<IChartItem>();
				FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
				// The year combo is neither read nor checked for null, so a load runs whichever
				// year is selected, or none. The query gets only the client id and the account
				// group.
				itens.addAll(gm.findReceitasDespesasForGrafico(Session.getOrganizacao().getIdCliente(), this.tfGrupoContas.getObject()));

				// Each row yields three items in the order Receitas, Despesas, Saldo, taken from
				// totalReceitas, totalDespesas and saldo. Example: 12 monthly rows give 36 items
				// in three series. Each row must be a GraficoReceitasDespesasMensal or the cast
				// throws.
				for (IChartItem item : itens) {
					GraficoReceitasDespesasMensal rm = (GraficoReceitasDespesasMensal) item;
					GraficoReceitasDespesasMensal receitas = new GraficoReceitasDespesasMensal();
					receitas.setCategoria("Receitas");
					receitas.setMes(rm.getMes());
					receitas.setDescMes(rm.getDescMes());
					receitas.setSaldo(rm.getTotalReceitas());
					itensFinal.add(receitas);

					GraficoReceitasDespesasMensal despesas = new GraficoReceitasDespesasMensal();
					despesas.setCategoria("Despesas");
					despesas.setMes(rm.getMes());
					despesas.setSaldo(rm.getTotalDespesas());
					despesas.setDescMes(rm.getDescMes());
					itensFinal.add(despesas);

					GraficoReceitasDespesasMensal resumo = new GraficoReceitasDespesasMensal();
					resumo.setCategoria("Saldo");
					resumo.setMes(rm.getMes());
					resumo.setSaldo(rm.getSaldo());
					resumo.setDescMes(rm.getDescMes());
					itensFinal.add(resumo);
				}
				this.chart.getBase().setValues(itensFinal);
				this.chart.updateChart();

			} catch (RemoteException e) {
				// Printed and shown to the user; the chart keeps its previous data.
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);

		}
	}

}
