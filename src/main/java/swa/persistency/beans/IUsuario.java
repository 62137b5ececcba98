package swa.persistency.beans;

/**
 * The user on whose behalf a write or a find runs.
 */
public interface IUsuario {

	Integer idUsuario();

	Integer idOrganizacao();
}
