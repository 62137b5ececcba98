/*
 * Keeps a chart's title and items and turns the items, ordered by ordem, into the JFreeChart
 * category dataset the bar and line charts draw.
 */
package jdaap.gui.components.chart;

import java.util.ArrayList;
import java.util.Comparator;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Title and items of a chart, turned into JFreeChart's category dataset.
 */
public class ChartBase {

	private String titulo;
	private ArrayList<IChartItem> values = new ArrayList<IChartItem>();

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void setValues(ArrayList values) {
		// The items are copied, so later changes to the caller's list are not seen; null leaves
		// the chart with no items.
		this.values = values != null ? new ArrayList<IChartItem>(values) : new ArrayList<IChartItem>();
	}

	DefaultCategoryDataset getDataset() {
		ArrayList<IChartItem> itens = new ArrayList<IChartItem>(values);
		// Stable sort with nulls last: ordens 2, null, 1 come out as 1, 2, null.
		itens.sort(Comparator.comparing(IChartItem::ordem, Comparator.nullsLast(Comparator.naturalOrder())));
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (IChartItem item : itens) {
			Comparable coluna = item.categoriaColumn() != null ? item.categoriaColumn() : item.lineValue();
			String serie = item.categoria() != null ? item.categoria() : "";
			dataset.addValue(item.valor(), serie, coluna != null ? coluna : "");
		}
		return dataset;
	}
}
