package base.persistencia.tables.permissoes;

import java.io.Serializable;

/**
 * An entry of the permission catalogue: its key, the text shown for it, its value and the group
 * it is listed under.
 */
public class ItemPermissao implements Serializable {

	private static final long serialVersionUID = 1L;

	private String item;
	private String descricao;
	private Integer valor;
	private String grupo;

	public ItemPermissao(String item, String descricao, Integer valor, String grupo) {
		this.item = item;
		this.descricao = descricao;
		this.valor = valor;
		this.grupo = grupo;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getValor() {
		return valor;
	}

	public void setValor(Integer valor) {
		this.valor = valor;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
}
