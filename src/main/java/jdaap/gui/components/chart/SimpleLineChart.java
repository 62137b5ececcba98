/*
 * Draws a vertical line chart of the items in getBase() into this panel, with a legend always
 * shown. Each updateChart builds a new JFreeChart from a fresh dataset and replaces the panel's
 * content. The font, label direction and colors are those set before that call.
 */
package jdaap.gui.components.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;

/**
 * Line chart, one line for each series of the items of getBase(), drawn by updateChart with the
 * colors given (in series order).
 */
public class SimpleLineChart extends JPanel {

	private ChartBase base = new ChartBase();
	private ArrayList<Color> colors = new ArrayList<Color>();
	private boolean labelUp90;

	public SimpleLineChart() {
		super(new BorderLayout());
	}

	public ChartBase getBase() {
		return base;
	}

	public ArrayList<Color> getColors() {
		return colors;
	}

	public void setColors(ArrayList<Color> colors) {
		this.colors = colors;
	}

	/** Category labels written upwards, at 90 degrees. */
	public void setLabelUp90(boolean labelUp90) {
		this.labelUp90 = labelUp90;
	}

	/**
	 * Subclasses may override this to change the category label font.
	 */
	protected Font getCategoryFont() {
		return new Font("SansSerif", Font.PLAIN, 10);
	}

	public void updateChart() {
		JFreeChart chart = ChartFactory.createLineChart(base.getTitulo(), null, null, base.getDataset(), PlotOrientation.VERTICAL, true, true, false);
		CategoryPlot plot = chart.getCategoryPlot();
		plot.getDomainAxis().setTickLabelFont(getCategoryFont());
		if (labelUp90) {
			plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		}
		// Color i paints series i, in the order each categoria first appears after sorting by
		// ordem; series past the list keep the default paint, and a null list sets none.
		for (int i = 0; colors != null && i < colors.size(); i++) {
			plot.getRenderer().setSeriesPaint(i, colors.get(i));
		}
		removeAll();
		add(new ChartPanel(chart), BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
