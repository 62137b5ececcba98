package base.persistencia.tables.historico;

import base.persistencia.tables.permissoes.Usuario;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;

/**
 * A change recorded on a record: the subclass names the table and carries, as columns of the same
 * names, the properties of the changed record that it keeps (see setObject).
 */
public class HistoricoRegistro extends Base implements IHistoricoRegistro {

	private Integer idHistoricoRegistro;
	private String tipo;
	private Date data;
	private Integer idUsuario;

	@Field(value = "id_historico_registro", isPrimaryKey = true)
	public Integer getIdHistoricoRegistro() {
		return idHistoricoRegistro;
	}

	public void setIdHistoricoRegistro(Integer idHistoricoRegistro) {
		this.idHistoricoRegistro = idHistoricoRegistro;
	}

	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field("data")
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	/**
	 * Copies into this record each column the subclass declares whose property the object has
	 * under the same name and type, and the object's organization; records the user.
	 */
	@Override
	public void setObject(Base object, Usuario usuario) throws GenericException {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(getClass()).getPropertyDescriptors()) {
				Method getter = pd.getReadMethod();
				Field field = getter == null ? null : getter.getAnnotation(Field.class);
				if (field == null || getter.getDeclaringClass().isAssignableFrom(HistoricoRegistro.class) || pd.getWriteMethod() == null) {
					continue;
				}
				for (PropertyDescriptor source : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors()) {
					if (source.getName().equals(pd.getName()) && source.getReadMethod() != null
							&& pd.getPropertyType().isAssignableFrom(source.getPropertyType())) {
						pd.getWriteMethod().invoke(this, source.getReadMethod().invoke(object));
					}
				}
			}
		} catch (Exception e) {
			throw new GenericException(e);
		}
		setId_org(object.getId_org());
		if (usuario != null) {
			this.idUsuario = usuario.getIdUsuario();
		}
	}
}
