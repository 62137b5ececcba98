package base.storage;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

/**
 * Keeps the storage in step with an {@link IStorable} record: once the record is deleted, its
 * stored files and their {@link StorageFile} rows go too. On insert the file is already stored
 * (the manager uploads it before inserting), so nothing is left to do.
 */
public class StorableEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		if (!EventType.AFTER_DELETE.equals(eventType) || !(entity instanceof IStorable)) {
			return;
		}
		IStorable storable = (IStorable) entity;
		if (storable.storageIdReferencia() == null) {
			return;
		}
		List<StorageFile> files = new ArrayList<>();
		try (ResultSet rs = trx.executeQuery("select id_storage_file, caminho from tb_storage_file where tipo_referencia = ? and id_referencia = ?",
				Arrays.asList(storable.storageTipoReferencia(), storable.storageIdReferencia()))) {
			while (rs.next()) {
				StorageFile f = new StorageFile();
				f.setIdStorageFile(rs.getInt(1));
				f.setCaminho(rs.getString(2));
				files.add(f);
			}
		} catch (java.sql.SQLException e) {
			throw new GenericException(e);
		}
		try {
			for (StorageFile f : files) {
				trx.delete(f, usuario);
				if (f.getCaminho() != null) {
					new File(f.getCaminho()).delete();
				}
			}
		} catch (java.sql.SQLException e) {
			throw new GenericException(e);
		}
	}
}
