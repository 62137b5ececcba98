/*
 * Lists the payment-guide transactions for one guide type, ordered by situation and then
 * competence. populaObjeto() picks the type: the type selected in comboGuiaPagtoTipo wins,
 * otherwise the guiaPagtoTipo field is used. With neither, the filter is null and refresh() leaves
 * the combo empty. The constructor's own refresh runs before either reference can be set, so the
 * first list is always empty and callers must set one and call refresh().
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTransacao;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

@SuppressWarnings("all")
public class ComboBoxGuiaPagtoTransacao extends AbstractComboBoxFlex {
	private String status;
	private ComboBoxGuiaPagtoTipo comboGuiaPagtoTipo;
	private GuiaPagtoTipo guiaPagtoTipo;
	
	public ComboBoxGuiaPagtoTransacao() {
		super(new ArrayList(), "_competencia", "idGuiaPagtoTransacao");
		refresh();
	}
	
	/**
	 * Empty override: selecting a transaction starts no further reload.
	 */
	public void changeSelectionEvent() {
	}
	
	public void refresh() {
		clear();
		ArrayList<GuiaPagtoTransacao> transs = new ArrayList<>();
		GuiaPagtoTransacao trans = populaObjeto();
		if (trans != null) {
			try {
				ArrayList al = with().findByOthersFields(trans, Session.getUsuario(), "", " _situacao, _competencia ", null);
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
		GuiaPagtoTransacao trans = new GuiaPagtoTransacao();
		trans.set_competencia("-- Todos --");
		transs.add(trans);
	}
	
	public GuiaPagtoTransacao populaObjeto() {
		GuiaPagtoTransacao trans = new GuiaPagtoTransacao();
		trans.setId_org(Session.getOrganizacao().getId_org());
		// A null or empty status adds no status condition.
		if (status != null) if (!status.equals("")) trans.set_status(status);
		GuiaPagtoTipo guia = guiaPagtoTipo;
		// Example: with guiaPagtoTipo set to type A and type B selected in the linked combo, B is
		// used. If the linked combo shows its placeholder, its getObject() returns null and A is
		// kept.
		if (comboGuiaPagtoTipo != null) if (comboGuiaPagtoTipo.getObject() != null) guia = comboGuiaPagtoTipo.getObject();
		// sem tipo de guia selecionado nao ha filtro valido
		if (guia == null) return null;
		// A type without an id is treated like no type, because the query cannot be narrowed by
		// it.
		if (guia.getIdGuiaPagtoTipo() != null) trans.setIdGuiaPagtoTipo(guia.getIdGuiaPagtoTipo());
		else return null;
		return trans;
	}
	
	public GuiaPagtoTransacao getObject() {
		GuiaPagtoTransacao trans = (GuiaPagtoTransacao) super.getObject();
		if (trans != null) if (trans.getIdGuiaPagtoTransacao() != null ) {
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
