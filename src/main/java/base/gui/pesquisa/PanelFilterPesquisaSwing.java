package base.gui.pesquisa;

import java.awt.Component;
import java.awt.Window;

import jdaap.gui.components.IComponent;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;

/**
 * One extra filter of a search window: a caption and its component, on the tab tabName. With a
 * fieldSql, a value chosen in the component becomes the condition "fieldSql = 'value'".
 */
public class PanelFilterPesquisaSwing extends Panel {

	private static final long serialVersionUID = 1L;

	protected String fieldSql;
	protected IComponent component;
	protected String tabName;

	public PanelFilterPesquisaSwing(Window owner, String descricao, String fieldSql, IComponent component) {
		this(owner, descricao, fieldSql, component, "Filtros");
	}

	public PanelFilterPesquisaSwing(Window owner, String descricao, String fieldSql, IComponent component, String tabName) {
		this.fieldSql = fieldSql;
		this.component = component;
		this.tabName = tabName == null ? "Filtros" : tabName;
		if (descricao != null)
			add(new Label(descricao), label().col(0));
		add((Component) component, grid().col(1).west().fill().expandHorizontal());
	}

	public String getTabName() {
		return tabName;
	}

	public IComponent getComponent() {
		return component;
	}

	/**
	 * " and fieldSql = 'value'" for a chosen value, or null.
	 */
	public String getSQLFilter() {
		if (fieldSql == null || component.getValue() == null || component.getValue().toString().trim().isEmpty())
			return null;
		return " and " + fieldSql + " = '" + component.getValue().toString().replace("'", "''") + "' ";
	}
}
