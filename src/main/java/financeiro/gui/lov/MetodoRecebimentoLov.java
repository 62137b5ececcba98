/*
 * Receiving-method lookup that builds its own SQL filter and runs it through the screen
 * controller's manager for both text and code lookups. The filter keeps methods whose account has
 * no company or belongs to the company of the session organization. It adds name and id
 * conditions, forces ATIVO, and returns at most 20 ordered by name descending. findPrimaryKey
 * reuses that search and takes the first hit. populaObjeto applies the optional status to the
 * query example.
 */
package financeiro.gui.lov;

import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaMetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.constructor.TelaController;

public class MetodoRecebimentoLov extends ObjectLov{
	
	/**
	 * Null by default. When set, populaObjeto copies it onto the example. findOtherFields filters
	 * on ATIVO whatever this holds.
	 */
	private String status = null;
	
	public MetodoRecebimentoLov(){
		init();
	}
	public MetodoRecebimentoLov(Window window){
		super(window);
		init();
	}
	/**
	 * Inicia a lov.
	 */
	private void init(){
		setFieldCodigo("idMetodoRecebimento");
		setFieldDescricao("nome");
		setClasse(MetodoRecebimento.class);
		setText("int");
	}

	public MetodoRecebimento getObject(){
		return (MetodoRecebimento) super.getObject();
	}
	
	/**
	 * Instancia o frame de pesquisar.
	 */
	public void pesquisar(){
		FrameConsultaMetodoRecebimento fc = new FrameConsultaMetodoRecebimento(window, true, this);
		fc.setModal(true);
		new FrameConfig(fc);
	}

	@Override
	public ArrayList findOtherFields(Object obj) throws GuiException {
		ITelaManager m = TelaController.getInstance().getManager();
		ArrayList<MetodoRecebimento> mrs = new ArrayList<MetodoRecebimento>();
		try{
			MetodoRecebimento mr = (MetodoRecebimento)obj;
			// For example, an account with no company qualifies for every organization, while one
			// whose company has no tb_org row for the session organization is excluded.
			String where = " mr.id_agencia_conta in ("
						+ "            select "
						+ "                ac.id_agencia_conta "
						+ "             from "
						+ "                 tb_agencia_conta ac "
						+ "                     WHERE "
						+ " 	ac.id_empresa IS NULL OR ac.id_empresa IN (SELECT e.id_empresa FROM tb_empresa e "
						+ " 	JOIN tb_org o ON o.id_empresa = e.id_empresa WHERE o.id_org = '" + Session.getOrganizacao().getId_org() + "')"
						+ "         ) ";
			// aspas simples duplicadas para o texto digitado nao quebrar o SQL
			if(mr.getNome()!=null&&!mr.getNome().isEmpty())
				where += "and (UPPER(mr.nome) like UPPER('%" + mr.getNome().replace("'", "''") + "%') ) ";
			// A typed code must still pass the account and ATIVO filters, so an inactive method's
			// code resolves to null in findPrimaryKey.
			if(mr.getIdMetodoRecebimento()!=null)
				where += " and mr.id_metodo_recebimento = '"+mr.getIdMetodoRecebimento()+"' ";
			where += " and mr.status = 'ATIVO' ";
			// Names are ordered Z to A, with a limit of 20.
			mrs = m.findByOtherFields(new MetodoRecebimento(), " mr.nome desc ", where, 20);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A GuiException is rethrown as it is. Any other failure, such as an argument that is
			// not a MetodoRecebimento, is wrapped with its message.
			if (e instanceof GuiException)
				throw (GuiException) e;
			throw new GuiException(e.getMessage());
		}
		return mrs;
		
	}

	@Override
	public Object findPrimaryKey(Object obj) throws GuiException {
		// Reuses the text search's filter, so the result is the first row of that name-descending
		// list, or null when nothing matches.
		ArrayList mrs = findOtherFields(obj);
		if(Validate.isNotEmpty(mrs)){
			return mrs.get(0);
		}else{
			return null;
		}
	}
	
	public Map<String, Object> getParameters(){
		 Map<String, Object> par = new HashMap<String, Object>(0);
		 if(getObject()!=null){
			// With nothing selected the map is returned empty.
			par.put("P_ID_METODO_RECEBIMENTO", getObject().getIdMetodoRecebimento().toString());
		 }
		 return par;
	}

	public Object populaObjeto(){
		MetodoRecebimento mr = (MetodoRecebimento) super.populaObjeto();
		if(status!=null)
			mr.setStatus(status);
		return mr;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
