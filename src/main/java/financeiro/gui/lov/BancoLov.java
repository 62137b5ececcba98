/*
 * Lookup field for Banco records that keeps the selected bank in its own banco field rather than
 * the inherited selection, and drives the inherited code and description text fields directly.
 * Typing a code runs findByCodigo and typing a name runs findByDescricao; both lookups are scoped
 * to the session organization with indexed search. They, like setObject and clear, end in refresh,
 * which copies banco into the text fields. getValue, getParameters and valida read the same banco
 * field, so whichever call last set it decides what the form sees.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaBanco;
import financeiro.persistencia.tables.Banco;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.border.Border;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class BancoLov extends ObjectLov {
	
	public static String P_ID_BANCO = "P_ID_BANCO";

	/**
	 * Current selection; null means nothing is chosen, which valida rejects and refresh shows as
	 * blank fields.
	 */
	Banco banco = null;
	
	public BancoLov() {
	}

		
	public void findByCodigo() {
		Banco filtro = null;
		ObjectManager manager = null;
		try {
			manager = FacadeFactoryLocal.newInstance(ObjectManager.class);
			filtro = new Banco();
			// new Integer throws NumberFormatException on empty or non-numeric text, and the
			// catches below handle only RemoteException and GenericException.
			filtro.setIdBanco(new Integer(tfCodigo.getText()));
			filtro.setId_org(Session.getOrganizacao().getIdOrg());
			filtro.setBuscaIndexada(true);

			Banco obj = manager.findByPrimaryKey(filtro,Session.getUsuario());
			if (obj != null) {
				this.banco = obj;
				refresh();
			} else {
				this.banco = null;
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
		Banco obj;
		ObjectManager dm;
		try {
			obj = new Banco();
			obj.setBuscaIndexada(true);
			// Appends % so the typed name acts as a prefix pattern, e.g. typing Bra searches Bra%;
			// only the first match is kept.
			obj.setNome(tfDescricao.getText()+"%");
			obj.setId_org(Session.getOrganizacao().getIdOrg());

			dm = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// The result list is also stored in the inherited objetos field.
			objetos = dm.findByOthersFields(obj, Session.getUsuario());
			if (objetos != null && objetos.size() > 0) {
				this.banco = (Banco) objetos.get(0);
				refresh();
			} else {
				this.banco = null;
				refresh();
				tfDescricao.setText("");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}

	public Banco getObject() {
		return banco;
	}

	public void pesquisar() {
		FrameConsultaBanco fc = new FrameConsultaBanco(window, true,this);
		fc.setModal(true);
		GuiSecurity.show(window, fc);
	}

	/* (non-Javadoc)
	 * @see jdaap.gui.components.lov.ObjectLov#refresh()
	 */
    public void refresh() {
    	// Each field is overwritten only when its value is non-null, so a bank with a null name
    	// leaves the previous description text in place.
    	if (this.banco != null) {
    		if(banco.getIdBanco() != null) {
    			tfCodigo.setText(banco.getIdBanco().toString());
    		}
    		if(banco.getNome() != null) {
    			tfDescricao.setText(banco.getNome());
    		}
     	} else {
    		tfCodigo.setText("");
    		tfDescricao.setText("");
    	}
    }

	/**
	 * seta um banco ou o id do banco, neste caso, faz a consulta
	 */
	public void setObject(Object objeto) {
		// Starts from null, so any argument other than a Banco or Integer clears the selection. An
		// Integer such as 341 is written into the code field and resolved through findByCodigo.
		// Listeners then receive the original argument, not the loaded bank.
		this.banco = null;
		if (objeto instanceof Banco) {
			this.banco = (Banco) objeto;
		}
		if(objeto instanceof Integer) {
			tfCodigo.setText(objeto.toString());
			this.findByCodigo();
		}
		refresh();
        eventSelection(objeto);
	}

	public Object getValue() {
		// When getText() equals int, the numeric id is returned, or null when nothing is selected;
		// otherwise the Banco itself is returned.
		if ("int".equals(getText())) {
			if(banco != null) {
				return banco.getIdBanco();
			}
		}
		return banco;
	}

	public boolean isObrigorio() {
		return true;
	}

	public void valida() throws GuiException {
		if(banco == null ){
			throw new GuiException("Informe o Banco.");
		}
	}

	public Map<String,Object>getParameters() {
		Map<String,Object> par = new HashMap<String,Object>();
		if(this.banco != null) {
			par.put(P_ID_BANCO,this.banco.getIdBanco().toString()); //pesquisa key
		}
		return par;
	}
	
	/**
	 * Falls back to " - " for non-Banco arguments and for banks without a name.
	 */
	public String descObjeto(Object objeto) {
		if(objeto instanceof Banco) {
			if(((Banco)objeto).getNome() != null) {
				return ((Banco)objeto).getNome();
			}
		}
		return " - ";
	}

	/**
	 * limpa o formulario
	 */
	public void clear() {
		this.banco = null;
		refresh();
        // banco is already null here, so listeners receive null.
        eventSelection(banco);
	}

	public boolean isComponentSimples() {
		return false;
	}


	/* (non-Javadoc)
	 * @see jdaap.gui.InterfaceCampoForm#setComponentBorder(javax.swing.border.Border)
	 */
	public void setComponentBorder(Border border) {
		setBorder(border);
	}

	/* (non-Javadoc)
	 * @see jdaap.gui.formgenerico.CampoForm#setValue(java.lang.Object)
	 */
	public void setValue(Object objeto) {
		// Form value writes go through setObject, so an Integer triggers a database lookup.
		this.setObject(objeto);
	}

	/* (non-Javadoc)
	 * @see jdaap.gui.InterfaceCampoForm#requestFocusComponent()
	 */
	public void requestFocusComponent() {
		this.tfDescricao.requestFocus();
	}


	/* (non-Javadoc)
	 * @see jdaap.gui.InterfaceCampoForm#getComponentEditor()
	 */
	public Component getComponentEditor() {
		return this.tfDescricao;
	}
}
