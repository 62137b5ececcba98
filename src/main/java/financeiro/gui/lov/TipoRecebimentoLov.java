/*
 * Lookup field for receipt types, keyed by idTipoRecebimento and described by descricao.
 * populaObjeto scopes each search to the session's organization and client and to the optional
 * tipoRecebimento set by the caller. pesquisar opens a modal FrameConsultaTipoRecebimento after
 * running its search, and getParameters exposes the selected id for reports.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaTipoRecebimento;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class TipoRecebimentoLov extends ObjectLov {

	public static String P_ID_TIPO_RECEBIMENTO = "P_ID_TIPO_RECEBIMENTO";

	private String tipoRecebimento;
	
	/**Construtor da LOV.
	 * @param window
	 */
	public TipoRecebimentoLov(Window window) {
		super(window);
		this.init();
	}

	/**Construtor da LOV.
	 * 
	 */
	public TipoRecebimentoLov() {
		this.init();
	}

	/**
	 * Only fields, class and text mode are set here, and pesquisar constructs the search screen
	 * directly.
	 */
	private void init(){
		this.setFieldCodigo("idTipoRecebimento");
		this.setFieldDescricao("descricao");
		this.setClasse(TipoRecebimento.class);
		this.setText("int");
	}

	/**Extende o método {@link ObjectLov#populaObjeto()} com os dados necessários
	 * para as pesquisas.
	 */
	public Object populaObjeto() {
		// The org id, client id and tipoRecebimento are copied onto the filter each time.
		// tipoRecebimento is copied even when it is null.
		TipoRecebimento fp = (TipoRecebimento)super.populaObjeto();
		fp.setId_org(Session.getOrganizacao().getIdOrg());
		fp.setIdCliente(Session.getOrganizacao().getIdCliente());
		fp.setTipoRecebimento(tipoRecebimento);

		return fp;
	}

	public TipoRecebimento getObject(){
		return (TipoRecebimento)super.getObject();
	}

	public void pesquisar() {
		FrameConsultaTipoRecebimento fc = new FrameConsultaTipoRecebimento(this.window, true, this);
		fc.setModal(true);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this.window, fc);
	}

	/* Map com os parâmetros utilizados para geração de relatórios */
	public Map<String, Object> getParameters() {
		Map<String, Object> par = new HashMap<String, Object>(0);
		if (this.getObject()!=null) {
			// Unlike the other lookups, the id object is stored as is, not converted with
			// toString.
			par.put(P_ID_TIPO_RECEBIMENTO, this.getObject().getIdTipoRecebimento());
		}
		return par;
	}

	public String getTipoRecebimento() {
		return tipoRecebimento;
	}

	public void setTipoRecebimento(String tipoRecebimento) {
		this.tipoRecebimento = tipoRecebimento;
	}
}
