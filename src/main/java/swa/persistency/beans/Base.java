package swa.persistency.beans;

import java.sql.Timestamp;
import java.util.List;

import swa.persistency.Entity;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.engine.Select;
import swa.persistency.engine.Update;
import swa.persistency.engine.Util;
import swa.persistency.engine.Util.Property;
import swa.persistency.exceptions.GenericException;

/**
 * Base of the beans: the organization and audit columns that most tables carry (a table without
 * them lists them in @Table(excludeFields)).
 */
public class Base implements Entity, Cloneable {

	private Integer id_org;
	private Integer id_usuario_criacao;
	private Integer id_usuario_alteracao;
	private Timestamp data_criacao;
	private Timestamp data_alteracao;
	private boolean buscaIndexada;

	@Field("id_org")
	public Integer getId_org() {
		return id_org;
	}

	public void setId_org(Integer id_org) {
		this.id_org = id_org;
	}

	@Field(value = "id_usuario_criacao", updatable = false)
	public Integer getId_usuario_criacao() {
		return id_usuario_criacao;
	}

	public void setId_usuario_criacao(Integer id_usuario_criacao) {
		this.id_usuario_criacao = id_usuario_criacao;
	}

	@Field("id_usuario_alteracao")
	public Integer getId_usuario_alteracao() {
		return id_usuario_alteracao;
	}

	public void setId_usuario_alteracao(Integer id_usuario_alteracao) {
		this.id_usuario_alteracao = id_usuario_alteracao;
	}

	@Field(value = "data_criacao", updatable = false)
	public Timestamp getData_criacao() {
		return data_criacao;
	}

	public void setData_criacao(Timestamp data_criacao) {
		this.data_criacao = data_criacao;
	}

	@Field("data_alteracao")
	public Timestamp getData_alteracao() {
		return data_alteracao;
	}

	public void setData_alteracao(Timestamp data_alteracao) {
		this.data_alteracao = data_alteracao;
	}

	/**
	 * With an indexed search the text values of this object, as a filter, are compared with like
	 * as they are (the caller puts the % where it wants), so that an index on the column serves.
	 */
	public boolean isBuscaIndexada() {
		return buscaIndexada;
	}

	public void setBuscaIndexada(boolean buscaIndexada) {
		this.buscaIndexada = buscaIndexada;
	}

	/**
	 * Stamps the user and time of the write (of the creation too when insert), and the user's
	 * organization when none is set.
	 */
	public void setDadosBasicos(IUsuario usuario, boolean insert) {
		Timestamp agora = new Timestamp(System.currentTimeMillis());
		Integer idUsuario = usuario == null ? null : usuario.idUsuario();
		if (getId_org() == null && usuario != null) {
			setId_org(usuario.idOrganizacao());
		}
		if (insert) {
			setId_usuario_criacao(idUsuario);
			setData_criacao(agora);
		}
		setId_usuario_alteracao(idUsuario);
		setData_alteracao(agora);
	}

	/**
	 * The default select of this bean, its set values as conditions.
	 */
	public String toSelect() {
		return toSelect(null, null);
	}

	public String toSelect(String where, String order) {
		try {
			return Select.build(getClass(), this, true, where, null, order, null, false).literal();
		} catch (GenericException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * "update table set column = value, ... where " followed by the condition of the primary key
	 * when it is set; otherwise the caller appends its own condition.
	 */
	public String toUpdate() {
		try {
			return Update.toUpdate(this);
		} catch (GenericException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * A copy of this bean as a new record: the key that insert fills (an auto-increment column, or
	 * the one of the table's sequence) is left empty, so that inserting the copy gives it its own;
	 * a caller that edits the same row sets the key back.
	 */
	@Override
	public Object clone() {
		try {
			Object copia = super.clone();
			List<Property> chaves = Util.getPrimaryKeys(getClass());
			Table table = Util.findAnnotation(getClass(), Table.class);
			if (chaves.size() == 1 && (chaves.get(0).autoIncrement || table != null && !table.generator().isEmpty())) {
				chaves.get(0).set(copia, null);
			}
			return copia;
		} catch (CloneNotSupportedException | GenericException e) {
			throw new IllegalStateException(e);
		}
	}
}
