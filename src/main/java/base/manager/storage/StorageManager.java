package base.manager.storage;

import base.manager.impl.storage.StorageManagerImpl;
import base.persistencia.tables.config.ConfiguracaoStorage;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.storage.IStorable;
import base.storage.StorageFile;

import java.rmi.RemoteException;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The files of the records (IStorable), kept in the storage folder that the organization's
 * ConfiguracaoStorage names, under the record's pathPattern and localFilename.
 */
@RMI(StorageManagerImpl.class)
public interface StorageManager extends ObjectManager {

	/**
	 * Stores the file for the record. The StorageFile returned has status REMOTO once stored,
	 * ERRO with motivoInconsistencia when not; its row is written by insertStorageFile.
	 */
	StorageFile uploadFilesS3V2(IStorable storable, RMIFile arquivo, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Writes the row of a stored file, in trx (the record's own transaction).
	 */
	StorageFile insertStorageFile(StorageFile file, IStorable storable, Usuario usuario, Transaction trx) throws RemoteException, GenericException;

	/**
	 * Removes a stored file whose record was not saved.
	 */
	void rollbackTransactionFile(StorageFile file, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * The stored file of the record, or null when it has none.
	 */
	RMIFile downloadAsRMIFile(ConfiguracaoStorage configuracao, IStorable storable, Usuario usuario) throws RemoteException, GenericException;
}
