package base.gui.security;

import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Permissao;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import swa.persistency.manager.ObjectManager;

/**
 * Answers whether the session user's group holds a permission key: a row of Permissao with the
 * group and the key.
 */
public class PermissoesController {

	private static PermissoesController instance;

	private PermissoesController() {
	}

	public static synchronized PermissoesController getInstance() {
		if (instance == null)
			instance = new PermissoesController();
		return instance;
	}

	/**
	 * True when the session user's group holds the key. origem is the asking screen or
	 * component; no message is shown here.
	 */
	public boolean validaPermissao(Object origem, String permissao) {
		Usuario usuario = Session.getUsuario();
		if (usuario == null || permissao == null)
			return false;
		Permissao p = new Permissao();
		p.setIdGrupoUsuario(usuario.getIdGrupoUsuario());
		p.setItemPermissao(permissao);
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			return om.findByPrimaryKey(p, usuario) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean validaPermissaoBotao(String permissao) {
		return validaPermissao(null, permissao);
	}
}
