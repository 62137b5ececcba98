/*
 * Lists the payment-guide competences of the session's organization in a combo, newest first, and
 * returns the selected one. The constructor loads at once through refresh(), which builds a filter
 * with populaObjeto() and replaces the combo's data with the query result. getObject() drops
 * entries without an id, such as the placeholder built by addItemTodos(), so callers get either a
 * stored competence or null.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

@SuppressWarnings("all")
public class ComboBoxGuiaPagtoCompetencia extends AbstractComboBoxFlex {
	private String status;
	private ComboBoxGuiaPagtoTipo comboGuiaPagtoTipo;
	private GuiaPagtoTipo guiaPagtoTipo;
	
	public ComboBoxGuiaPagtoCompetencia() {
		super(new ArrayList(), "_competencia", "idGuiaPagtoCompetencia");
		refresh();
	}
	
	public void changeSelectionEvent() {
		super.changeSelectionEvent();
	}
	
	public void refresh() {
		// Clearing first means that if the query throws, the combo is left empty instead of
		// keeping stale rows, because setDados is then never reached.
		clear();
		ArrayList<GuiaPagtoCompetencia> transs = new ArrayList<>();
		GuiaPagtoCompetencia trans = populaObjeto();
		if (trans != null) {
			try {
				// The where clause " 1=1 " adds no condition. Rows are ordered by year, then
				// month, then creation date, all descending, so the latest competence comes first.
				ArrayList al = with().findByOthersFields(trans, Session.getUsuario(), " 1=1 "," gcom.ano desc, gcom.mes desc, gcom.data_criacao desc", null);
				transs.addAll(al);
				setDados(transs);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList transs) {
		GuiaPagtoCompetencia trans = new GuiaPagtoCompetencia();
		trans.set_competencia("-- Todos --");
		transs.add(trans);
	}
	
	public GuiaPagtoCompetencia populaObjeto() {
		GuiaPagtoCompetencia trans = new GuiaPagtoCompetencia();
		// Only the organization id from the current session is set on the filter, so every refresh
		// is scoped to that organization.
		trans.setId_org(Session.getOrganizacao().getId_org());
		GuiaPagtoTipo guia = guiaPagtoTipo;
		if (comboGuiaPagtoTipo != null) if (comboGuiaPagtoTipo.getObject() != null) guia = comboGuiaPagtoTipo.getObject();
		return trans;
	}
	
	public GuiaPagtoCompetencia getObject() {
		GuiaPagtoCompetencia trans = (GuiaPagtoCompetencia) super.getObject();
		if (trans != null) if (trans.getIdGuiaPagtoCompetencia() != null ) {
			return trans;
		} else {
			return null;
		}
		return null;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ComboBoxGuiaPagtoTipo getComboGuiaPagtoTipo() {
		return comboGuiaPagtoTipo;
	}

	public void setComboGuiaPagtoTipo(ComboBoxGuiaPagtoTipo comboGuiaPagtoTipo) {
		this.comboGuiaPagtoTipo = comboGuiaPagtoTipo;
	}

	public GuiaPagtoTipo getGuiaPagtoTipo() {
		return guiaPagtoTipo;
	}

	public void setGuiaPagtoTipo(GuiaPagtoTipo guiaPagtoTipo) {
		this.guiaPagtoTipo = guiaPagtoTipo;
	}

}
