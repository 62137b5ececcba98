/*
 * Lists the saved cash closings of the session's organization within a date range and shows the
 * per-account rows of the selected one. Reopening a closing deletes the selected record and then
 * runs the query again with the same dates. inicializeConsultaCaixa must run first, so that
 * selecting a row in table loads that closing's CaixaConta rows into tbContas.
 */
package financeiro.gui.actions;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.Caixa;
import financeiro.persistencia.tables.CaixaConta;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.table.ComponentTable;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@DaapAction
public class ConsultaCaixaAction extends AbstractDaapAction {
	
	@Component
	private ComponentTable table;
	@Component
	private SQLData tfDataInicio;
	@Component
	private SQLData tfDataFim;
	@Component
	private ComponentTable tbContas;

	public ConsultaCaixaAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}

	public Object inicializeConsultaCaixa(Object objeto) throws GuiException {
		// Exceptions cannot leave this callback, so failures are shown in a dialog instead.
		this.table.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				try {
					listarContas(null);
				} catch (GuiException e) {
					e.printStackTrace();
					MessagesDialog.showException(owner, e);
				}
			}
		});
		return null;
	}
	
	public Object consultaFechamentos(Object objeto) throws GuiException {
		table.clear();
		// The query is rejected only when both dates are empty. A single bound is passed on, with
		// the other date as null.
		if(tfDataInicio.getValue() == null && tfDataFim.getValue() == null) {
			MessagesDialog.informMessage(owner, "Informe algum parametro para a consulta.");
			return null;
		}
		try{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Caixa caixa = new Caixa();
			// Only the organization id is set on this template. findByOthersFieldsDatas receives
			// it together with both dates, the " data " column and the "data asc " ordering.
			caixa.setId_org(Session.getOrganizacao().getIdOrg());
		    ArrayList al = om.findByOthersFieldsDatas(caixa,tfDataInicio.getValue(),tfDataFim.getValue()," data ","data asc ", Session.getUsuario());
		    table.setDados(al);
		}catch(RemoteException e){
			e.printStackTrace();
			throw new GuiException(e);
		}catch(GenericException e){
			e.printStackTrace();
			throw new GuiException(e);
		}
		return null;
	}

	public Object abrirCaixa(Object objeto) throws GuiException {
		// With no closing selected, the method does nothing.
		Caixa caixa = (Caixa)table.getOnlySelectedItem();
		if (caixa != null){
			if(MessagesDialog.confirmMessageSimNao(owner, "Abrir Caixa", "Deseja realmente realizar a abertura do caixa a partir desta data?\nObs: Serão reabertos todos os caixas fechados posteriores a este.")) {
				// Failures are printed and rethrown.
				try{
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					om.delete(caixa, Session.getUsuario());
					// Reloading the list afterwards removes the deleted closing from the table.
					consultaFechamentos(objeto);
				}catch(RemoteException e){
					e.printStackTrace();
					throw new GuiException(e);
				}catch(GenericException e){
					e.printStackTrace();
					throw new GuiException(e);
				}
			}
		}
		return null;
	}
	
	public Object listarContas(Object objeto) throws GuiException {
		Caixa caixa = (Caixa)table.getOnlySelectedItem();
		if (caixa != null){
			// tbContas is cleared only when a closing is selected. With none selected, the
			// previous rows stay.
			tbContas.clear();
			try{
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				CaixaConta cc = new CaixaConta();
				// Only idCaixa is set on the template, so the query returns the rows linked to
				// this closing: the same id that CaixaAction.registrarFechamento writes into each
				// CaixaConta.
				cc.setIdCaixa(caixa.getIdCaixa());
				tbContas.setDados(om.findByOthersFields(cc, Session.getUsuario()));
			}catch(RemoteException e){
				e.printStackTrace();
				throw new GuiException(e);
			}catch(GenericException e){
				e.printStackTrace();
				throw new GuiException(e);
			}
		}
		return null;
	}
}
