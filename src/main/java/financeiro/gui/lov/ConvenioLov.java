package financeiro.gui.lov;

import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaConvenio;
import financeiro.persistencia.tables.Convenio;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.constructor.TelaController;

/**
 * TODO: MELHORAR A FERRAMENTA DE BUSCA NA LOV usando nome na busca
 */
public class ConvenioLov extends ObjectLov{
	
	/**
	 * Read only by populaObjeto. findOtherFields filters on ATIVO whatever this holds.
	 */
	private boolean buscaSomenteAtivos = false;
	/**
	 * When true, findOtherFields skips the organization subquery and searches all agreements.
	 */
	private boolean todosConvenios = false;
	
	
	public ConvenioLov(){
		super();
		init();
	}
	
	public ConvenioLov(Window window){
		super(window);
		init();
	}
	
	private void init(){
		setClasse(Convenio.class);
		setFieldCodigo("idConvenio");
		setFieldDescricao("descricao");
		setTelaConsulta(FrameConsultaConvenio.class.getName());
		setText("int");
	}

	public Object populaObjeto() {
		Convenio c = (Convenio)super.populaObjeto();
		// A null from the base becomes an empty Convenio, so the status can still be set and
		// callers get an object.
		if(c==null)
			c = new Convenio();
		if(buscaSomenteAtivos) c.setStatus("ATIVO");
		return c;
	}
	
	/**
	 * caso deseje ser setado para todos os convenios independente se eles pertencem a organização
	 * @param todos
	 */
	public void setTodosConvenios(boolean todos){
		this.todosConvenios = todos;
	}

	/**
	 * Order clause written against the same alias c that the filter in findOtherFields uses.
	 */
	public String getDefaultOrderBy(){
		return "c.descricao asc";
	}
	
	public String getOperacaoDefault(){
		return null;
	}
	
	public Convenio getObject() {
		return (Convenio)super.getObject();
	}
	
	public Map<String, Object> getParameters(){
		 Map<String, Object> map = new HashMap<String, Object>();
		 Convenio conv = getObject();
		 if(conv != null)
		 	map.put("P_ID_CONVENIO", conv.getIdConvenio().toString());
		 return map;
	}
	
	
	
	public void setBuscaSomenteAtivos(boolean buscaSomenteAtivos) {
		this.buscaSomenteAtivos = buscaSomenteAtivos;
	}

	public ArrayList findOtherFields(Object obj) throws GuiException {
		ITelaManager m = TelaController.getInstance().getManager();
		ArrayList<Convenio> cs = new ArrayList<Convenio>();
		try{
			Convenio c = (Convenio)obj;
			// 1=1 lets each later condition begin with and.
			String where = " 1=1 and c.status = 'ATIVO' ";
			// For example, an agreement with no tb_convenio_org row passes for every organization,
			// while one linked only to another organization is dropped.
			if(!todosConvenios){
				where += " and (c.id_convenio in ("
						+ "            select "
						+ "                co.id_convenio "
						+ "             from "
						+ " 				tb_convenio_org co "
						+ "                 "
						+ "                     WHERE "
						+ " 	co.id_organizacao = '" + Session.getOrganizacao().getId_org() + "')"
						+ " 	"
						+ " 	"
						+ " 	OR "
						+ " "
						+ " 	  c.id_convenio not in (select co.id_convenio from tb_convenio_org co) "
						+ " 	        "
						+ " 	) ";
			}
			// aspas simples duplicadas para o texto digitado nao quebrar o SQL
			if(c.getDescricao()!=null&&!c.getDescricao().isEmpty())
				where += " and (UPPER(c.descricao) like UPPER('%" + c.getDescricao().replace("'", "''") + "%') ) ";
			// A typed code still has to pass the ATIVO and organization filters, so a code outside
			// them finds nothing.
			if(c.getIdConvenio()!=null)
				where += " and c.id_convenio = '"+c.getIdConvenio()+"' ";
			// An empty Convenio is the example and all filtering lives in where. There is no order
			// argument and the limit is 10.
			cs = m.findByOtherFields(new Convenio(),null,where,10);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A GuiException is rethrown as it is. Any other failure, including a
			// ClassCastException from an argument that is not a Convenio, is wrapped with its
			// message.
			if (e instanceof GuiException)
				throw (GuiException) e;
			throw new GuiException(e.getMessage());
		}
		return cs;

	}

	@Override
	public Object findPrimaryKey(Object obj) throws GuiException {
		// Uses the text search's filter, so a code lookup obeys the same ATIVO and organization
		// rules and returns the first match or null.
		ArrayList mrs = findOtherFields(obj);
		if(Validate.isNotEmpty(mrs)){
			return mrs.get(0);
		}else{
			return null;
		}
	}

}
