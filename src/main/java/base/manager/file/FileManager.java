package base.manager.file;

import base.manager.impl.file.FileManagerImpl;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The files the server keeps in its folders (pasta "certificado-digital": the certificates of
 * the bank APIs).
 */
@RMI(FileManagerImpl.class)
public interface FileManager extends ObjectManager {

	String FOLDER_TMP = System.getProperty("java.io.tmpdir");

	String PASTA_CERTIFICADO_DIGITAL = "certificado-digital";

	/**
	 * The file nome of the folder, or null when there is none.
	 */
	RMIFile downloadArquivo(String nome, String pasta, Usuario usuario) throws RemoteException, GenericException;
}
