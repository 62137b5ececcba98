package base.beansutils;

import java.io.File;

import base.persistencia.tables.permissoes.Usuario;
import swa.persistency.beans.Base;

/**
 * A file attached to an {@link EmailObject}, shown under filename (the file's own name when none is given).
 */
public class EmailAnexo extends Base {

	private File file;
	private String filename;
	private Usuario usuario;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFilename() {
		return filename != null ? filename : (file != null ? file.getName() : null);
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
}
