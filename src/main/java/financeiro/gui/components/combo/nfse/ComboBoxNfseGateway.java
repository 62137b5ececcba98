/*
 * Drop-down of NotaFiscalServicoGateway records ordered by description. refresh clears the combo,
 * optionally puts a "select a gateway" placeholder first, then loads gateways through
 * ObjectManager using the template from populaObjeto, whose status is ATIVO, and passes the
 * combined list to setDados. getObject returns null while the placeholder is chosen.
 */
package financeiro.gui.components.combo.nfse;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.Status;
import base.security.Session;

import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

public class ComboBoxNfseGateway extends AbstractComboBoxFlex 
{
	/**
	 * Loads data at once; the boolean form lets the caller put the load off.
	 */
	public ComboBoxNfseGateway()
	{
		super (new ArrayList<NotaFiscalServicoGateway>(0), "descricao# - #idNotaFiscalServicoGateway", "idNotaFiscalServicoGateway");
		refresh();
	}

	/***
	 * Flag 'isTriggerRefresh' indica se os dados devem ser buscados ao instanciar o combo
	 */
	public ComboBoxNfseGateway(boolean isTriggerRefresh)
	{
		super (new ArrayList<NotaFiscalServicoGateway>(0), "descricao# - #idNotaFiscalServicoGateway", "idNotaFiscalServicoGateway");
		
		if(isTriggerRefresh)
			refresh();
	}
	
	public void refresh() 
	{
		clear();
		
		ArrayList<NotaFiscalServicoGateway> situacoes = new ArrayList<NotaFiscalServicoGateway>(0);
		addItemTodos(situacoes);
		
		NotaFiscalServicoGateway ser = populaObjeto();
		
		if(ser == null)
			return;
		
		try
		{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<NotaFiscalServicoGateway> al = new ArrayList<NotaFiscalServicoGateway>();
			// An always-true condition; no further filter is added to it here.
			String where = " 1=1 ";
			
			al = om.findByOthersFields(ser, Session.getUsuario(), where, "nfsg.descricao asc", null);
			
			situacoes.addAll(al);
			setDados(situacoes);
		}
		catch(Exception e)
		{
			// On failure setDados is skipped, so the combo stays empty after clear().
			e.printStackTrace();
		}	
	}
	
	@SuppressWarnings("unchecked")
	public void addItemTodos(ArrayList objs)
	{
		if(itemTodos)
		{
			NotaFiscalServicoGateway cb = new NotaFiscalServicoGateway();
			cb.setDescricao("-- Selecione um gateway --");
			
			objs.add(cb);
		}
	}

	@Override
	public NotaFiscalServicoGateway populaObjeto()
	{	
		NotaFiscalServicoGateway s = new NotaFiscalServicoGateway();
		// The template carries status ATIVO into findByOthersFields together with the session
		// user.
		s.setStatus(Status.ATIVO);
		return s;
	}
	
	@Override
	public NotaFiscalServicoGateway getObject()
	{
		NotaFiscalServicoGateway sit = (NotaFiscalServicoGateway) super.getObject();
		
		// The placeholder has only a description, so choosing it returns null here.
		if(sit != null && sit.getIdNotaFiscalServicoGateway() != null)
			return sit;
		else
			return null;
	}
}
