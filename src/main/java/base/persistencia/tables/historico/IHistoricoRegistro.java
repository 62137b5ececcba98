package base.persistencia.tables.historico;

import base.persistencia.tables.permissoes.Usuario;

import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;

/**
 * A history record that takes its values from the record that changed.
 */
public interface IHistoricoRegistro {

	void setObject(Base object, Usuario usuario) throws GenericException;
}
