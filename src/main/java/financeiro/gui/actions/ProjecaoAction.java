/*
 * Deprecated action that adds nothing beyond the inherited constructor and a table field marked
 * @Component.
 */
package financeiro.gui.actions;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.table.ComponentTable;

@Deprecated
@DaapAction
public class ProjecaoAction extends AbstractDaapAction {
	
	@Component
	private ComponentTable table; 

	public ProjecaoAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}
	
}
