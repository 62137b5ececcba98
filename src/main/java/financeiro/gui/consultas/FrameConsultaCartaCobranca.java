/*
 * Defines a search dialog for collection letters. The base select comes from
 * CartaCobranca.toSelect(), and rows are limited to the organization of the logged-in session.
 * Each row shows its organization description and status, and the typed text is also matched
 * against that organization description.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.cobranca.CartaCobranca;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "financeiro.carta.cobranca.consultar")
public class FrameConsultaCartaCobranca extends FramePesquisaDialog {

	public FrameConsultaCartaCobranca(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public FrameConsultaCartaCobranca(Window owner, boolean modal, IResultConsulta<CartaCobranca> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("Código", "idCartaCobranca", 100));
		columns.add(new CellConfig("Descricao", "descricao", 150));
		columns.add(new CellConfig("Tipo", "tipoValidacao", 150));
		columns.add(new CellConfig("Report", "report", 150));
		columns.add(new CellConfig("Organização", "_descricaoOrg", 150));
		columns.add(new CellConfig("Status", "status", 150));
		
		return columns;
	}
	
	@Override
	protected String getQuery() {
		return new CartaCobranca().toSelect();
	}
	
	@Override
	protected String getWhere() {
		// The leading " and " means the text is appended after an existing condition, and the cc
		// alias must match CartaCobranca.toSelect(). An organization with id 7 gives " and
		// cc.id_org = 7 ". The id is read at query time, so a session change is picked up on the
		// next search.
		return " and cc.id_org = " + Session.getOrganizacao().getIdOrg() + " ";
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class<CartaCobranca> getClasse() {
		return CartaCobranca.class;
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// org.descricao is searched through the org alias, which must be joined in the base select
		// alongside cc.
		return new String[]{"cc.id_carta_cobranca", "cc.descricao", "cc.tipo_validacao", "org.descricao"};
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Carta Cobrança";
	}
}
