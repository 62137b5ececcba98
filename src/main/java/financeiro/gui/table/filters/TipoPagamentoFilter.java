/*
 * Filter listing the session client's TipoRecebimento records whose descricao starts with the
 * typed text, ordered by descricao. It can be limited to one tipoRecebimento, and selections map
 * to idTipoRecebimento.
 */
package financeiro.gui.table.filters;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class TipoPagamentoFilter extends ObjectFilter {
	
	/**
	 * When null, findValues leaves the type unset and lists every type. Because findValues reads
	 * it on each call, it must be set before the values are loaded.
	 */
	private String tipoRecebimento;
	
	public TipoPagamentoFilter(Window owner, String field) {
		super(owner, field);
	}

	@Override
	public ArrayList findValues() {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			TipoRecebimento tipo = new TipoRecebimento();
			// The client id comes from the session organization, so only that client's records
			// match. Typed "Che" becomes "Che%".
			tipo.setIdCliente(Session.getOrganizacao().getIdCliente());
			tipo.setDescricao(tfDescricao.getValue() + "%");
			if (tipoRecebimento != null){
				tipo.setTipoRecebimento(tipoRecebimento);
			}
			return om.findByOthersFields(tipo, Session.getUsuario(), "", " descricao ", null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return new ArrayList();
	}

	@Override
	public String getFieldDescricao() {
		return "descricao";
	}

	@Override
	public String getFieldValue() {
		return "idTipoRecebimento";
	}
	
	@Override
	public String getSqlStatement() {
		// Returns null when all items are selected, so the filter adds no condition.
		if (isAllSelected()){
			return null;
		}
		return super.getSqlStatement();
	}
	
	public String getTipoRecebimento() {
		return tipoRecebimento;
	}
	
	public void setTipoRecebimento(String tipoRecebimento) {
		this.tipoRecebimento = tipoRecebimento;
	}
	
}
