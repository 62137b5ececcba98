package base.persistencia.tables.config;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Where the stored files of an organization go: a folder on the server (the stand-in for the S3
 * bucket the storage calls are named after).
 */
@Table(value = "tb_configuracao_storage", generator = "gen_tb_configuracao_storage")
public class ConfiguracaoStorage extends Base {

	private Integer idConfiguracaoStorage;
	private String diretorio;

	@Field(value = "id_configuracao_storage", isPrimaryKey = true)
	public Integer getIdConfiguracaoStorage() {
		return idConfiguracaoStorage;
	}

	public void setIdConfiguracaoStorage(Integer idConfiguracaoStorage) {
		this.idConfiguracaoStorage = idConfiguracaoStorage;
	}

	@Field("diretorio")
	public String getDiretorio() {
		return diretorio;
	}

	public void setDiretorio(String diretorio) {
		this.diretorio = diretorio;
	}
}
