package financeiro.gui.lov;

import base.security.Session;

import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.persistencia.tables.Servico;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class ServicoLov extends ObjectLov {

	/**
	 * Optional type filter. While it is null, the tipo from the base filter is left unchanged.
	 */
	private String tipo = null;
	
	/**
	 * Construtor
	 * @param window
	 */
	public ServicoLov(Window window) {
		super(window);
		this.init();
	}
	
	/**
	 * Construtor
	 */
	public ServicoLov() {
		this.init();
	}	
	
	/**
	 * inicializa os dados das LOVs
	 */
	private void init() {
		this.setClasse(Servico.class);
		this.setFieldCodigo("idServico");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaServico.class.getName());
		this.setText("int");
	}	

	/**
	 * Operacao default para pesquisa e validacao. Pode ser NULL caso
	 * nao seja necessario filtrar por um tipo de operacao especifico.
	 * @return retorna operacao default da LOV
	 */
	public String getOperacaoDefault(){ return null; }	
	
	public Object populaObjeto() {
		// Expects the base to return a Servico. The organization is always replaced by the
		// session's, and tipo is applied only when set.
		Servico servico = (Servico)super.populaObjeto();
		servico.setId_org(Session.getOrganizacao().getId_org());      		
		if (this.tipo != null) {
			servico.setTipo(tipo);
		}
		
		return servico;
	}


	/**
	 * Sobrecarga do metodo para retornar o objeto como Servico.
	 */
	public Servico getObject(){
		return (Servico)super.getObject();
	}
	
	
	/* Map com os parâmetros utilizados para geração de relatórios */
	public Map<String, Object> getParameters(){
		Map<String, Object> map = new HashMap<String, Object>();
		Servico servico = this.getObject();
		if (servico!=null){
			// The id is sent as a String under P_ID_SERVICO.
			map.put("P_ID_SERVICO", servico.getIdServico().toString());
		}
		return map;
	}
	
	
	public String getTipo() {
		return tipo;
	}
	
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
