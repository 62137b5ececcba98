/*
 * Draws a vertical bar chart of the items in getBase() into this panel. The title, items and
 * options set here are read only when updateChart runs. It builds a new JFreeChart from a fresh
 * dataset and replaces the panel's content, so any change shows only after the next call.
 */
package jdaap.gui.components.chart;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;

/**
 * Bar chart, one bar for each series of the items of getBase() at each category, drawn by
 * updateChart.
 */
public class SimpleBarChart extends JPanel {

	private ChartBase base = new ChartBase();
	private boolean includeLegenda;
	private boolean itemLabelVisible;
	private CategoryLabelPositions labelPosition;

	public SimpleBarChart() {
		super(new BorderLayout());
		setPreferredSize(new Dimension(ChartPanel.DEFAULT_WIDTH, ChartPanel.DEFAULT_HEIGHT));
	}

	public ChartBase getBase() {
		return base;
	}

	public void setIncludeLegenda(boolean includeLegenda) {
		this.includeLegenda = includeLegenda;
	}

	/** Whether each bar shows its value. */
	public void setItemLabelVisible(boolean itemLabelVisible) {
		this.itemLabelVisible = itemLabelVisible;
	}

	public void setLabelPosition(CategoryLabelPositions labelPosition) {
		this.labelPosition = labelPosition;
	}

	public void updateChart() {
		// No axis labels; legend as set, tooltips on, no URLs.
		JFreeChart chart = ChartFactory.createBarChart(base.getTitulo(), null, null, base.getDataset(), PlotOrientation.VERTICAL, includeLegenda, true, false);
		CategoryPlot plot = chart.getCategoryPlot();
		if (labelPosition != null) {
			plot.getDomainAxis().setCategoryLabelPositions(labelPosition);
		}
		if (itemLabelVisible) {
			// The generator supplies the text; the visible flag alone would draw none.
			plot.getRenderer().setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			plot.getRenderer().setBaseItemLabelsVisible(true);
		}
		// Removing first keeps a single chart; revalidate and repaint lay out and draw the new one
		// in a panel already shown.
		removeAll();
		add(new ChartPanel(chart), BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
