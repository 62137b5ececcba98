package base.gui.security;

import base.persistencia.tables.permissoes.ItemPermissao;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Catalogue of the permission keys a module registers, by key, with description and group.
 */
public abstract class SecurityRepositoryBase {

	protected Map<String, ItemPermissao> repository = new LinkedHashMap<String, ItemPermissao>();

	public abstract Map<String, ItemPermissao> getRepository();

	protected void addItem(String item, String descricao, int valor, String grupo) {
		repository.put(item, new ItemPermissao(item, descricao, valor, grupo));
	}
}
