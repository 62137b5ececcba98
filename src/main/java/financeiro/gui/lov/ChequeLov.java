/*
 * Lookup field for Cheque records that builds directly on LovComponent and keeps the chosen cheque
 * in its own cheque field. Typing a code runs findByCodigo, a primary-key fetch scoped to the
 * session organization. Typing a number runs findByDescricao, which lists the cheques
 * ChequeManager reports as available for payments and keeps the first. Both end in refresh, which
 * copies the cheque into the text fields; getValue, valida and getParameters read the same field.
 */
package financeiro.gui.lov;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.Cheque;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.border.Border;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.LovComponent;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ChequeLov extends LovComponent {

	public static String P_ID_CHEQUE = "P_ID_CHEQUE";

	/**
	 * Null means nothing is chosen; valida then fails and refresh blanks both fields.
	 */
	Cheque cheque = null;

	public ChequeLov() {

	}

	public void findByCodigo() {
		Cheque c = null;
		ObjectManager manager = null;
		try {
			manager = FacadeFactoryLocal.newInstance(ObjectManager.class);
			c = new Cheque();
			// Integer.parseInt throws NumberFormatException on blank or non-numeric text, which
			// the catches below do not handle.
			c.setIdCheque(Integer.parseInt(tfCodigo.getText()));
			c.setId_org(Session.getOrganizacao().getIdOrg());

			Cheque obj = manager.findByPrimaryKey(c, Session.getUsuario());
			if (obj != null) {
				this.cheque = obj;
				refresh();
			} else {

				this.cheque = null;
				refresh();
				tfDescricao.setText("");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}

	public void findByDescricao() {
		Cheque obj = null;
		try {
			obj = new Cheque();
			// Only the number is read back from this filter; the search call receives the text
			// exactly as typed, with no wildcard added.
			obj.setChequeNumero(tfDescricao.getText());
			obj.setId_org(Session.getOrganizacao().getIdOrg());

			ChequeManager cm= FacadeFactoryLocal.newInstance(ChequeManager.class);
			objetos = cm.findChequesDisponiveisParaPagamentos(obj.getChequeNumero(), Session.getUsuario());
			if (objetos != null && objetos.size() > 0) {
				this.cheque = (Cheque)objetos.get(0);
				refresh();
			} else {

				this.cheque = null;
				refresh();
				tfDescricao.setText("");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}

	public Cheque getObject() {
		return cheque;
	}

	public void pesquisar() {

	}


	public void refresh() {
		if (this.cheque != null) {
			if(cheque.getIdCheque() != null) {
				tfCodigo.setText(cheque.getIdCheque().toString());
			}

			// The description shows only the cheque number, even when it is null, while descObjeto
			// adds holder and amount.
			String descricao = cheque.getChequeNumero();

			tfDescricao.setText(descricao);
		} else {
			tfCodigo.setText("");
			tfDescricao.setText("");
		}
	}

	public void setObject(Object objeto) {
		// Any argument that is not a Cheque clears the selection; listeners still receive the
		// original argument.
		this.cheque = null;
		if (objeto instanceof Cheque) {
			this.cheque = (Cheque) objeto;
		}
		refresh();
		eventSelection(objeto);
	}

	public Object getValue() {
		return cheque;
	}

	public boolean isObrigorio() {
		return true;
	}

	public void valida() throws GuiException {
		if(cheque== null ){
			throw new GuiException("Informe o Cheque.");
		}
	}

	public Map<String,Object>getParameters() {
		Map<String,Object> par = new HashMap(0);
		if (cheque != null) {
			par.put(P_ID_CHEQUE, cheque.getIdCheque().toString()); //pesquisa key
		}
		return par;
	}


	public String descObjeto(Object objeto) {
		if (objeto instanceof Cheque) {
			Cheque cheque = (Cheque) objeto;
			if (cheque.getChequeNumero() != null) {
				// e.g. number 000123, holder X and value 150.0 give "000123 - X - 150.0"; a null
				// number falls back to " - ".
				return cheque.getChequeNumero() + " - " + cheque.getTitular() +" - " + cheque.getValorCheque();
			}
		}
		return " - ";
	}

	/**
	 * limpa o formulario
	 */
	public void clear() {
		// Unlike setObject, clearing does not call eventSelection.
		this.cheque = null;
		refresh();
	}

	/**
	 * aqui voce pode colocar um comportamento para caso o campo seja selecionado por algum objeto
	 * @param objeto
	 */
	public void eventSelection(Object objeto) {

	}

	public boolean isComponentSimples() {
		return false;
	}


	public void setComponentBorder(Border border) {
		setBorder(border);
	}

	/**
	 * Form value writes go through setObject, so they clear the selection on non-Cheque input and
	 * call eventSelection.
	 */
	public void setValue(Object objeto) {
		this.setObject(objeto);
	}

	@Override
	public void requestFocusComponent() {
		this.tfDescricao.requestFocus();
	}


	public Component getComponentEditor() {
		return this.tfDescricao;
	}
}
