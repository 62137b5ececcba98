/*
 * Lookup field for financing programs, keyed by idProgramaFinanciamento and described by nome.
 * Both constructors share init. pesquisar finds an owner window if none was given, runs the search
 * and shows the screen. populaObjeto, getObject and getParameters supply the filter, the typed
 * selection and report parameters.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaProgramaFinanciamento;
import financeiro.persistencia.tables.ProgramaFinanciamento;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdaap.gui.components.lov.ObjectLov;

public class ProgramaFinanciamentoLov extends ObjectLov {

public ProgramaFinanciamentoLov() {
	super();
	this.init();
}

	public ProgramaFinanciamentoLov(Window window) {
		super(window);
		this.init();
	}
	
	private void init() {
		this.setClasse(ProgramaFinanciamento.class);
		this.setFieldCodigo("idProgramaFinanciamento");
		this.setFieldDescricao("nome");
		this.setTelaConsulta(FrameConsultaProgramaFinanciamento.class.getName());
		this.setText("int");
	}	

	public void pesquisar() {
		// With no window passed in, the window holding this component is looked up on the first
		// search and kept in the field for later calls.
		if (this.window==null)
			this.window = SwingUtilities.windowForComponent(this);

		FrameConsultaProgramaFinanciamento frame = new FrameConsultaProgramaFinanciamento(this.window,true,this);
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(window, frame);
	}
	
	
	public Object populaObjeto() {
		// A null from the base class is replaced by an empty ProgramaFinanciamento, so this method
		// never returns null.
		ProgramaFinanciamento pf = (ProgramaFinanciamento)super.populaObjeto();
		if (pf == null) {
			pf = new ProgramaFinanciamento();
		}
		
		return pf;
	}


	public String getDefaultOrderBy() {
		// Results are ordered by program name, ascending.
		return "pf.nome asc";
	}
	
	
	/**
	 * Operacao default para pesquisa e validacao. Pode ser NULL caso
	 * nao seja necessario filtrar por um tipo de operacao especifico.
	 * @return retorna operacao default da LOV
	 */
	public String getOperacaoDefault(){
		return null;
	}
	
	public ProgramaFinanciamento getObject(){
		return (ProgramaFinanciamento)super.getObject();
	}
	
	/* Map com os parâmetros utilizados para geração de relatórios */
	public Map<String, Object> getParameters(){
		Map<String, Object> map = new HashMap<String, Object>();
		ProgramaFinanciamento prog = this.getObject();
		if (prog!=null){
			// Report parameter holds the id as text, and the map stays empty without a selection.
			map.put("P_ID_PROGRAMA_FINANCIAMENTO", prog.getIdProgramaFinanciamento().toString());
		}
		return map;
	}
}
