package base.storage;

/**
 * A record with a stored file: where the file goes and what it belongs to.
 */
public interface IStorable {

	/** The folder of the file in the storage, e.g. "7/financeiro/remessas/". */
	public String pathPattern();

	/** The kind of record, e.g. "REMESSA_BANCARIA". */
	public String storageTipoReferencia();

	/** The id of the record the file belongs to. */
	public Integer storageIdReferencia();

	/** The name of the file. */
	public String localFilename();

	/** The local folder a copy of the file is kept in. */
	public String localFoldername();
}
