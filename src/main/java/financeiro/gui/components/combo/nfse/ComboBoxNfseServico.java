/*
 * Drop-down of NotaFiscalServico records ordered by description, optionally narrowed by two linked
 * lookups: the company in lvEmpresa and the chart-of-accounts entry in tfPlanoContaLov. refresh
 * builds a SQL condition from whichever lookups hold an object with an id and queries through
 * ObjectManager with the template from populaObjeto (status ATIVO, session organization). An
 * optional "all services" placeholder goes ahead of the results. Both lookups are read only when
 * refresh runs, so set them first.
 */
package financeiro.gui.components.combo.nfse;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

public class ComboBoxNfseServico extends AbstractComboBoxFlex 
{
	private NotaFiscalEmpresaLov lvEmpresa;
	private PlanoContaReceitaLov tfPlanoContaLov;
	
	/**
	 * Loads at once, before any lookup can be set, so the list is unfiltered; use the boolean form
	 * with false when filters are needed.
	 */
	public ComboBoxNfseServico()
	{
		super (new ArrayList<NotaFiscalServico>(0), "descricao# - #idNotaFiscalServico", "idNotaFiscalServico");
		refresh();
	}

	/***
	 * Flag 'isTriggerRefresh' indica se os dados devem ser buscados ao instanciar o combo
	 */
	public ComboBoxNfseServico(boolean isTriggerRefresh)
	{
		super (new ArrayList<NotaFiscalServico>(0), "descricao# - #idNotaFiscalServico", "idNotaFiscalServico");
		
		if(isTriggerRefresh)
			refresh();
	}
	
	public void refresh() 
	{
		clear();
		
		ArrayList<NotaFiscalServico> situacoes = new ArrayList<NotaFiscalServico>(0);
		addItemTodos(situacoes);
		
		NotaFiscalServico ser = populaObjeto();
		
		if(ser == null)
			return;
		
		try
		{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<NotaFiscalServico> al = new ArrayList<NotaFiscalServico>();
			// Starting with 1=1 lets each optional condition be appended with a leading "and".
			String where = " 1=1 ";
			
			// Keeps only services linked to the chosen plano conta through
			// tb_nota_fiscal_servico_plano_conta; with id 12, the subquery matches rows where
			// x.id_plano_conta = 12.
			if(tfPlanoContaLov != null && tfPlanoContaLov.getObject() != null && tfPlanoContaLov.getObject().getIdPlanoConta() != null)
				where = where + " and nf_ser.id_nota_fiscal_servico in (select "+ 
							    "\tx.id_nota_fiscal_servico" +
								" from "+
								"\ttb_nota_fiscal_servico_plano_conta x "+
								"where "+
								"\tx.id_nota_fiscal_servico = nf_ser.id_nota_fiscal_servico "+
								"\tand x.id_plano_conta = "+tfPlanoContaLov.getObject().getIdPlanoConta()+" )";
			
			// The company condition is appended to where, so with both lookups set a service must
			// match both.
			if(lvEmpresa != null && lvEmpresa.getObject() != null && lvEmpresa.getObject().getIdNotaFiscalEmpresa() != null)
				al = om.findByOthersFields(ser, Session.getUsuario(), where + " and nf_ser.id_nota_fiscal_empresa = '" + lvEmpresa.getObject().getIdNotaFiscalEmpresa() + "'", "nf_ser.descricao asc", null);
			else
				al = om.findByOthersFields(ser, Session.getUsuario(), where, "nf_ser.descricao asc", null);
			
			situacoes.addAll(al);
			setDados(situacoes);
		}
		catch(Exception e)
		{
			// On failure setDados is skipped and the combo stays empty after clear().
			e.printStackTrace();
		}	
	}
	
	@SuppressWarnings("unchecked")
	public void addItemTodos(ArrayList objs)
	{
		if(itemTodos)
		{
			NotaFiscalServico cb = new NotaFiscalServico();
			cb.setDescricao("-- Todos os serviços --");
			
			objs.add(cb);
		}
	}

	@Override
	public NotaFiscalServico populaObjeto()
	{	
		// populaObjeto runs outside the try in refresh, so an exception here, such as from
		// Session.getOrganizacao(), reaches the caller.
		NotaFiscalServico s = new NotaFiscalServico();
		s.setStatus("ATIVO");
		s.setId_org(Session.getOrganizacao().getIdOrg());
		return s;
	}
	
	@Override
	public NotaFiscalServico getObject()
	{
		NotaFiscalServico sit = (NotaFiscalServico) super.getObject();
		
		// The placeholder carries no id, so selecting it returns null.
		if(sit != null && sit.getIdNotaFiscalServico() != null)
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

	public void setTfPlanoContaLov(PlanoContaReceitaLov tfPlanoContaLov) 
	{
		this.tfPlanoContaLov = tfPlanoContaLov;
	}
}
