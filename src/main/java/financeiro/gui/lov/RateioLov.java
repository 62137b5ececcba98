package financeiro.gui.lov;

import base.security.Session;

import financeiro.gui.consultas.FrameConsultaRateioPlanoConta;
import financeiro.persistencia.tables.Rateio;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lista de valores para Rateios
 */
public class RateioLov extends ObjectLov {

	/**
	 * Defaults to true, so only ATIVO rateios are searched unless setBuscaSomenteAtivos(false) is
	 * called first.
	 */
	private boolean buscaSomenteAtivos = true;

	/**
	 * Construtor
	 */
	public RateioLov() {
		super();
		this.init();
	}

	public RateioLov(Window window) {
		super(window);
		this.init();
	}

	private void init() {
		this.setClasse(Rateio.class);
		this.setFieldCodigo("idRateio");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaRateioPlanoConta.class.getName());
		this.setText("int");
	}

	/**
	 * Builds the search filter. It is always scoped to the session's client. Status is forced to
	 * ATIVO only when buscaSomenteAtivos is set; otherwise it stays as the base left it.
	 */
	public Object populaObjeto() {
		Rateio r = (Rateio)super.populaObjeto();
		if (r == null) {
			r = new Rateio();
		}

		r.setIdCliente(Session.getOrganizacao().getIdCliente());
		if (buscaSomenteAtivos){
			r.setStatus("ATIVO");
		}
		return r;
	}

	public String getDefaultOrderBy() {
		return "r.descricao asc";
	}

	/**
	 * Operacao default para pesquisa e validacao. Pode ser NULL caso
	 * nao seja necessario filtrar por um tipo de operacao especifico.
	 * @return retorna operacao default da LOV
	 */
	public String getOperacaoDefault(){
		return null;
	}

	public Rateio getObject(){
		return (Rateio)super.getObject();
	}

	/* Map com os parâmetros utilizados para geração de relatórios */
	public Map<String, Object> getParameters(){
		Map<String, Object> map = new HashMap<String, Object>();
		Rateio rateio = this.getObject();
		if (rateio!=null){
			// The id is sent as a String under P_ID_RATEIO.
			map.put("P_ID_RATEIO", rateio.getIdRateio().toString());
		}
		return map;
	}

	public void setBuscaSomenteAtivos(boolean buscaSomenteAtivos) {
		this.buscaSomenteAtivos = buscaSomenteAtivos;
	}
}
