/*
 * Keeps a record's files in a folder on this server, at directory/pathPattern/localFilename, where
 * the directory comes from the storage configuration of the record's organization. Upload writes
 * the bytes and reports the outcome in the returned StorageFile instead of throwing.
 * insertStorageFile saves that StorageFile in the caller's transaction, and
 * rollbackTransactionFile can delete the written file if that transaction is undone. Downloads
 * read the same path back.
 */
package base.manager.impl.storage;

import base.manager.storage.StorageManager;
import base.persistencia.tables.config.ConfiguracaoStorage;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.storage.IStorable;
import base.storage.StorageFile;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Stand-in for the S3 storage the calls are named after: the files go to the folder of the
 * organization's ConfiguracaoStorage on this server.
 */
public class StorageManagerImpl extends ObjectManagerImpl implements StorageManager {

	private static final String REMOTO = "REMOTO";
	private static final String ERRO = "ERRO";

	public StorageManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public StorageFile uploadFilesS3V2(IStorable storable, RMIFile arquivo, IUsuario usuario) throws RemoteException, GenericException {
		StorageFile file = new StorageFile();
		file.setTipoReferencia(storable.storageTipoReferencia());
		file.setIdReferencia(storable.storageIdReferencia());
		file.setNomeArquivo(storable.localFilename());
		ConfiguracaoStorage configuracao = getConfiguracao(storable, usuario);
		// A missing configuration or folder is reported as status ERRO with a reason, and no file
		// is written.
		if (configuracao == null || configuracao.getDiretorio() == null) {
			file.setStatus(ERRO);
			file.setMotivoInconsistencia("O armazenamento de arquivos da organização não foi configurado.");
			return file;
		}
		File destino = getArquivo(configuracao, storable);
		try {
			// writeByteArrayToFile creates any missing parent folders and overwrites a file
			// already at that path.
			FileUtils.writeByteArrayToFile(destino, arquivo.getContent());
			file.setCaminho(destino.getAbsolutePath());
			// REMOTO together with the absolute path marks success. An I/O failure leaves ERRO
			// with the exception's message and no path.
			file.setStatus(REMOTO);
		} catch (IOException e) {
			file.setStatus(ERRO);
			file.setMotivoInconsistencia(e.getMessage());
		}
		return file;
	}

	@Override
	public StorageFile insertStorageFile(StorageFile file, IStorable storable, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
		file.setTipoReferencia(storable.storageTipoReferencia());
		file.setIdReferencia(storable.storageIdReferencia());
		file.setIdStorageFile(getGen(file, trx));
		file.setDadosBasicos(usuario, true);
		try {
			// The insert joins the caller's trx, which this method neither commits nor closes.
			trx.insert(file, usuario);
		} catch (SQLException e) {
			throw new GenericException(e);
		}
		return file;
	}

	@Override
	public void rollbackTransactionFile(StorageFile file, IUsuario usuario) throws RemoteException, GenericException {
		// Only a file that was written has a path, so for any other file the call does nothing; a
		// failed delete is ignored.
		if (file != null && file.getCaminho() != null) {
			FileUtils.deleteQuietly(new File(file.getCaminho()));
		}
	}

	@Override
	public RMIFile downloadAsRMIFile(ConfiguracaoStorage configuracao, IStorable storable, Usuario usuario) throws RemoteException, GenericException {
		if (configuracao == null) {
			configuracao = getConfiguracao(storable, usuario);
		}
		if (configuracao == null || configuracao.getDiretorio() == null) {
			throw new GenericException("O armazenamento de arquivos da organização não foi configurado.");
		}
		File arquivo = getArquivo(configuracao, storable);
		// A missing file gives null rather than an error, whereas a missing configuration throws.
		if (!arquivo.isFile()) {
			return null;
		}
		try {
			return new RMIFile(arquivo);
		} catch (IOException e) {
			throw new GenericException(e);
		}
	}

	private File getArquivo(ConfiguracaoStorage configuracao, IStorable storable) {
		// Example: folder /dados, pathPattern "org1/docs" and name "a.pdf" give
		// /dados/org1/docs/a.pdf.
		return new File(new File(configuracao.getDiretorio(), storable.pathPattern()), storable.localFilename());
	}

	// The configuration of the record's organization, or of the user's when the record has none.
	private ConfiguracaoStorage getConfiguracao(IStorable storable, IUsuario usuario) throws RemoteException, GenericException {
		// Records that are not Base entities always take the user's organization.
		Integer idOrg = storable instanceof Base ? ((Base) storable).getId_org() : null;
		if (idOrg == null && usuario != null) {
			idOrg = usuario.idOrganizacao();
		}
		if (idOrg == null) {
			return null;
		}
		ConfiguracaoStorage filtro = new ConfiguracaoStorage();
		filtro.setId_org(idOrg);
		return findByCache(filtro, usuario);
	}
}
