/*
 * Stamps the plan-of-accounts record it receives with the session organization's client id and
 * saves it through the screen controller's manager. It then closes the owner window and returns
 * the saved record.
 */
package financeiro.gui.actions;

import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;

import java.awt.Window;

import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.constructor.TelaController;

@DaapAction
public class PlanoContaCadastroAction extends AbstractDaapAction {

	public PlanoContaCadastroAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}
	
	public Object salvarPlanoConta(Object objeto) throws GuiException {
		PlanoConta pc = (PlanoConta) objeto;
		pc.setIdCliente(Session.getOrganizacao().getIdCliente());
		
		pc = TelaController.getInstance().getManager().insertOrUpdate(pc);
		owner.dispose();
		
		return pc;
		
	}
}
