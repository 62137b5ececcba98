/*
 * Fills a combo with the payment-guide types of the session's organization, sorted by description
 * and optionally narrowed by a status string. refresh() rebuilds the list from the filter made in
 * populaObjeto(). Both refresh() and a selection change then ask the transaction combo held in
 * comboGuiaPagtoTransacao, when present, to reload, so a dependent list follows the chosen type.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

@SuppressWarnings("all")
public class ComboBoxGuiaPagtoTipo extends AbstractComboBoxFlex {
	private String status;
	private ComboBoxGuiaPagtoTransacao comboGuiaPagtoTransacao;
	
	/**
	 * The constructor loads while status is still null, so the first list has no status filter.
	 * Call setStatus and then refresh() to narrow it.
	 */
	public ComboBoxGuiaPagtoTipo() {
		super(new ArrayList(), "descricao", "idGuiaPagtoTipo");
		refresh();
	}
	
	public void changeSelectionEvent() {
		super.changeSelectionEvent();
		if (comboGuiaPagtoTransacao != null) comboGuiaPagtoTransacao.refresh();
	}
	
	public void refresh() {
		clear();
		ArrayList<GuiaPagtoTipo> tipos = new ArrayList<>();
		GuiaPagtoTipo tipo = populaObjeto();
		if (tipo != null) {
			try {
				ArrayList al = with().findByOthersFields(tipo, Session.getUsuario(), "", " gpt.descricao ", null);
				tipos.addAll(al);
				setDados(tipos);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		// This runs even when the type query failed, so the dependent combo reloads against
		// whatever type is now selected, or none.
		if (comboGuiaPagtoTransacao != null) comboGuiaPagtoTransacao.refresh();
	}
	
	public void addItemTodos(ArrayList tipos) {
		GuiaPagtoTipo tipo = new GuiaPagtoTipo();
		tipo.setDescricao("-- Todos --");
		tipos.add(tipo);
	}
	
	public GuiaPagtoTipo populaObjeto() {
		GuiaPagtoTipo tipo = new GuiaPagtoTipo();
		tipo.setId_org(Session.getOrganizacao().getId_org());
		// A null or an empty status leaves the filter's status unset, so setStatus("") and
		// setStatus(null) give the same query.
		if (status != null) if (!status.equals("")) tipo.setStatus(status);
		return tipo;
	}
	
	public GuiaPagtoTipo getObject() {
		GuiaPagtoTipo tipo = (GuiaPagtoTipo) super.getObject();
		if (tipo != null) if (tipo.getIdGuiaPagtoTipo() != null ) {
			return tipo;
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

}
