package jdaap.gui.components.table;

/**
 * Describes one column of a TableBase: its title, the row property it shows (or "$nr" for the
 * row number), its width, whether it can be edited and, for searches, the SQL column it stands for.
 */
public class CellConfig {

	private String nome;
	private String field;
	private Integer width;
	private boolean editable;
	private String sqlField;

	public CellConfig(String nome, String field, Integer width) {
		this(nome, field, width, false, null);
	}

	public CellConfig(String nome, String field, Integer width, boolean editable) {
		this(nome, field, width, editable, null);
	}

	public CellConfig(String nome, String field, Integer width, String sqlField) {
		this(nome, field, width, false, sqlField);
	}

	public CellConfig(String nome, String field, Integer width, boolean editable, String sqlField) {
		this.nome = nome;
		this.field = field;
		this.width = width;
		this.editable = editable;
		this.sqlField = sqlField;
	}

	public String getNome() {
		return nome;
	}

	public String getAtributo() {
		return field;
	}

	public Integer getWidth() {
		return width;
	}

	public boolean isEditable() {
		return editable;
	}

	public String getSqlField() {
		return sqlField;
	}
}
