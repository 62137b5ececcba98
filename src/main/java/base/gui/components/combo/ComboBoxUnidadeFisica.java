/*
 * Combo of UnidadeFisica beans with status ATIVO, queried through ObjectManager using populaObjeto
 * as the example bean and ordered by name. It can be restricted by idsUf and can start with an
 * "all" entry. It loads in its constructor and, unlike ComboBoxOrg, does not restore the selection
 * when refreshed.
 */
package base.gui.components.combo;

import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.security.Session;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

/**
 * The active physical units (câmpus/polos); with setIdsUf, only those of the given ids.
 */
public class ComboBoxUnidadeFisica extends AbstractComboBoxFlex {

	private static final long serialVersionUID = 1L;

	private String idsUf;

	public ComboBoxUnidadeFisica() {
		super(new ArrayList(0), "nome", "idUnidadeFisica");
		refresh();
	}

	@Override
	public void refresh() {
		clear();
		ArrayList ufs = new ArrayList(0);
		if (itemTodos) {
			UnidadeFisica todas = new UnidadeFisica();
			todas.setNome(legendaTodos);
			ufs.add(todas);
		}
		// idsUf is inserted as a comma-separated id list: "1,4" gives " uf.id_unidade_fisica in
		// (1,4) ", and null or empty applies no filter.
		String where = idsUf == null || idsUf.isEmpty() ? "" : " uf.id_unidade_fisica in (" + idsUf + ") ";
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ufs.addAll(om.findByOthersFields(populaObjeto(), Session.getUsuario(), where, " uf.nome ", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setDados(ufs);
	}

	@Override
	public UnidadeFisica populaObjeto() {
		UnidadeFisica uf = new UnidadeFisica();
		uf.setStatus("ATIVO");
		return uf;
	}

	@Override
	public UnidadeFisica getObject() {
		UnidadeFisica uf = (UnidadeFisica) super.getObject();
		// The "all" entry has no idUnidadeFisica, so choosing it yields null.
		if (uf != null && uf.getIdUnidadeFisica() != null)
			return uf;
		return null;
	}

	/**
	 * Takes effect only at the next refresh.
	 */
	public void setIdsUf(String idsUf) {
		this.idsUf = idsUf;
	}
}
