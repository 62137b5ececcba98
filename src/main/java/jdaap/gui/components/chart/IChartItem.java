package jdaap.gui.components.chart;

/**
 * One value of a chart: valor() of the series categoria() at the point lineValue() of the
 * category axis (categoriaColumn(), when not null, names that point instead); ordem() orders the
 * items before they are drawn (null keeps their order).
 */
public interface IChartItem {

	String categoria();

	Comparable lineValue();

	Integer ordem();

	Double valor();

	String categoriaColumn();
}
