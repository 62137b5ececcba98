package base.storage;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A file in the storage: the record it belongs to (tipoReferencia, idReferencia), its name, where
 * it is (caminho) and its status: "REMOTO" once stored, "ERRO" with the reason in
 * motivoInconsistencia.
 */
@Table(value = "tb_storage_file", generator = "gen_tb_storage_file")
public class StorageFile extends Base {

	private Integer idStorageFile;
	private String tipoReferencia;
	private Integer idReferencia;
	private String nomeArquivo;
	private String caminho;
	private String status;
	private String motivoInconsistencia;

	@Field(value = "id_storage_file", isPrimaryKey = true)
	public Integer getIdStorageFile() {
		return idStorageFile;
	}

	public void setIdStorageFile(Integer idStorageFile) {
		this.idStorageFile = idStorageFile;
	}

	@Field("tipo_referencia")
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field("nome_arquivo")
	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	/** The full path or address of the stored file. */
	@Field("caminho")
	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("motivo_inconsistencia")
	public String getMotivoInconsistencia() {
		return motivoInconsistencia;
	}

	public void setMotivoInconsistencia(String motivoInconsistencia) {
		this.motivoInconsistencia = motivoInconsistencia;
	}
}
