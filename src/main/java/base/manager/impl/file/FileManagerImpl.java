/*
 * Serves files from the server's certificate folder over RMI. downloadArquivo resolves the name
 * through getArquivo and wraps an existing regular file as an RMIFile, answering null when nothing
 * is there.
 */
package base.manager.impl.file;

import base.manager.file.FileManager;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class FileManagerImpl extends ObjectManagerImpl implements FileManager {

	public FileManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public RMIFile downloadArquivo(String nome, String pasta, Usuario usuario) throws RemoteException, GenericException {
		File arquivo = getArquivo(nome, pasta, usuario);
		// A missing file or a directory gives null rather than an error.
		if (!arquivo.isFile()) {
			return null;
		}
		try {
			return new RMIFile(arquivo);
		} catch (IOException e) {
			throw new GenericException(e);
		}
	}

	/**
	 * The file nome in the server's folder pasta (whether it exists or not).
	 */
	public File getArquivo(String nome, String pasta, Usuario usuario) throws GenericException {
		// Only the certificate folder is known; any other pasta, including null, is refused.
		if (!PASTA_CERTIFICADO_DIGITAL.equals(pasta)) {
			throw new GenericException("Pasta de arquivos desconhecida: " + pasta);
		}
		String diretorio = Application.getInstance().getDiretorioCertificadoDigital();
		if (diretorio == null) {
			throw new GenericException("A pasta dos certificados digitais não foi configurada.");
		}
		File arquivo = new File(diretorio, nome);
		try {
			// Both paths are made canonical and a separator is appended to the base. A name such
			// as "../x", or one reaching a sibling folder whose name merely starts with the same
			// text, resolves outside the base and is refused.
			String base = new File(diretorio).getCanonicalPath() + File.separator;
			if (!arquivo.getCanonicalPath().startsWith(base)) {
				throw new GenericException("Arquivo inválido: " + nome);
			}
		} catch (IOException e) {
			throw new GenericException(e);
		}
		return arquivo;
	}
}
