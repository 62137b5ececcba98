/*
 * Drop-down of NotaFiscalProduto records sorted by description, optionally narrowed to the company
 * chosen in a linked NotaFiscalEmpresaLov. refresh rebuilds the list: an optional "all products"
 * placeholder goes first, then the rows fetched through ObjectManager, and the combined list is
 * handed to setDados. getObject reports the placeholder as no selection.
 */
package financeiro.gui.components.combo.nfse;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

public class ComboBoxNfeProduto extends AbstractComboBoxFlex 
{
	/**
	 * Read only inside refresh, so it must be set before refresh runs: use the constructor with
	 * false, call setLvEmpresa, then refresh.
	 */
	private NotaFiscalEmpresaLov lvEmpresa;
	
	public ComboBoxNfeProduto()
	{
		super (new ArrayList<NotaFiscalProduto>(0), "descricao# - #idNotaFiscalProduto", "idNotaFiscalProduto");
		refresh();
	}

	/***
	 * Flag 'isTriggerRefresh' indica se os dados devem ser buscados ao instanciar o combo
	 */
	public ComboBoxNfeProduto(boolean isTriggerRefresh)
	{
		super (new ArrayList<NotaFiscalProduto>(0), "descricao# - #idNotaFiscalProduto", "idNotaFiscalProduto");
		
		if(isTriggerRefresh)
			refresh();
	}
	
	public void refresh() 
	{
		clear();
		
		ArrayList<NotaFiscalProduto> situacoes = new ArrayList<NotaFiscalProduto>(0);
		// The placeholder is added before the query results so it stays at the top of the list.
		addItemTodos(situacoes);
		
		NotaFiscalProduto prod = populaObjeto();
		
		if(prod == null)
			return;
		
		try
		{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<NotaFiscalProduto> al = new ArrayList<NotaFiscalProduto>();
			
			// The company filter applies only when the lookup holds an object with a non-null id;
			// otherwise every product the query returns for the session user is loaded.
			if(lvEmpresa != null && lvEmpresa.getObject() != null && lvEmpresa.getObject().getIdNotaFiscalEmpresa() != null)
				al = om.findByOthersFields(prod, Session.getUsuario(), " nf_prod.id_nota_fiscal_empresa = '" + lvEmpresa.getObject().getIdNotaFiscalEmpresa() + "'", "nf_prod.descricao asc", null);
			else
				al = om.findByOthersFields(prod, Session.getUsuario(), null, "nf_prod.descricao asc", null);
			
			situacoes.addAll(al);
			setDados(situacoes);
		}
		catch(Exception e)
		{
			// On failure setDados is never reached, so the combo is left as clear() left it.
			e.printStackTrace();
		}		
	}
	
	@SuppressWarnings("unchecked")
	public void addItemTodos(ArrayList objs)
	{
		if(itemTodos)
		{
			NotaFiscalProduto cb = new NotaFiscalProduto();
			cb.setDescricao("-- Todos os produtos --");
			
			objs.add(cb);
		}
	}

	@Override
	public NotaFiscalProduto populaObjeto()
	{	
		return new NotaFiscalProduto();
	}
	
	@Override
	public NotaFiscalProduto getObject()
	{
		NotaFiscalProduto sit = (NotaFiscalProduto) super.getObject();
		
		// An item with a null id, such as the placeholder from addItemTodos, which sets only a
		// description, counts as no selection and yields null.
		if(sit != null && sit.getIdNotaFiscalProduto() != null)
			return sit;
		else
			return null;
	}

	public NotaFiscalEmpresaLov getLvEmpresa() {
		return lvEmpresa;
	}

	public void setLvEmpresa(NotaFiscalEmpresaLov lvEmpresa) {
		this.lvEmpresa = lvEmpresa;
	}
}
