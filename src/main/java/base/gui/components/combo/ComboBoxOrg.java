/*
 * Combo of Org beans loaded through ObjectManager.findByOthersFields. refresh saves the current
 * selection and rebuilds the list, optionally starting with an "all" entry. It calls populaObjeto,
 * which both builds the example bean with the session's client and sets the where filter, then
 * restores the selection. getObject maps the "all" entry to null because it has no id.
 */
package base.gui.components.combo;

import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

/**
 * The organizations of the session's client; with somenteOrgsGrupoUsuario, only those listed for
 * the user's group.
 */
public class ComboBoxOrg extends AbstractComboBoxFlex {

	private static final long serialVersionUID = 1L;

	/**
	 * Rebuilt on every populaObjeto call, so the query must read it only after populaObjeto has
	 * run, as refresh does.
	 */
	protected String where;

	protected boolean somenteOrgsGrupoUsuario;

	public ComboBoxOrg() {
		this(true);
	}

	/**
	 * isTriggerRefresh: load the organizations now.
	 */
	public ComboBoxOrg(boolean isTriggerRefresh) {
		// descricao is the shown field and id_org the value field.
		super(new ArrayList(0), "descricao", "id_org");
		if (isTriggerRefresh)
			refresh();
	}

	@Override
	public void refresh() {
		// Saved before clear and put back after setDados, so a reload keeps the same organization
		// chosen.
		Object selecionada = getValue();
		clear();
		ArrayList orgs = new ArrayList(0);
		if (itemTodos) {
			Org todas = new Org();
			todas.setDescricao(legendaTodos);
			orgs.add(todas);
		}
		// Must run before the query, because it sets where.
		Org org = populaObjeto();
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			orgs.addAll(om.findByOthersFields(org, Session.getUsuario(), where, " tb_org.descricao ", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setDados(orgs);
		if (selecionada != null)
			setValue(selecionada);
	}

	@Override
	public Org populaObjeto() {
		where = "";
		Org org = new Org();
		org.setIdCliente(Session.getOrganizacao().getIdCliente());
		if (somenteOrgsGrupoUsuario)
			where = " tb_org.id_org in (select id_org from tb_grupo_usuario_lista_org where id_grupo_usuario = "
					+ Session.getUsuario().getIdGrupoUsuario() + ") ";
		return org;
	}

	@Override
	public Org getObject() {
		Org org = (Org) super.getObject();
		// The "all" entry has no id_org, so choosing it yields null.
		if (org != null && org.getId_org() != null)
			return org;
		return null;
	}

	public void setWidth(int largura) {
		setPreferredSize(largura);
	}

	public void setSomenteOrgsGrupoUsuario(boolean somenteOrgsGrupoUsuario) {
		this.somenteOrgsGrupoUsuario = somenteOrgsGrupoUsuario;
	}

	/**
	 * The chosen organization's description for a report's parameter line.
	 */
	public String getDescParameterRelatorio() {
		Org org = getObject();
		return "Organização: " + (org == null ? legendaTodos : org.getDescricao());
	}
}
