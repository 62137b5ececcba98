package jdaap.gui.reports;

import java.util.Map;

/**
 * A screen that hands the parameters of its reports to the report actions.
 */
public interface IFrameParametros {

	@SuppressWarnings("rawtypes")
	Map getParametrosRelatorio();
}
