package base.util;

/**
 * A tag that an e-mail text may hold, with what it is replaced by.
 */
public class TableEmailTag {

	private String tag;
	private String descricao;

	public TableEmailTag(String tag, String descricao) {
		this.tag = tag;
		this.descricao = descricao;
	}

	public String getTag() {
		return tag;
	}

	public String getDescricao() {
		return descricao;
	}
}
