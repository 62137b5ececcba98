/*
 * Maps the configuration row for the Director support service: two client ids, one for the company
 * and one for the server, plus a REST token. Like the other installation-wide tables here, it
 * lists id_org under excludeFields.
 */
package base.persistencia.tables.director;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * How this installation identifies itself to the Director support service (client ids and REST token).
 */
@Table(value = "tb_director_configuracao", generator = "gen_tb_director_configuracao", excludeFields = {"id_org"})
public class DirectorConfiguracao extends Base {

	private Integer idDirectorConfiguracao;
	private Integer idClienteEmpresa;
	private Integer idClienteServidor;
	// Kept as plain text by this bean.
	private String tokenRest;

	@Field(value = "id_director_configuracao", isPrimaryKey = true)
	public Integer getIdDirectorConfiguracao() {
		return idDirectorConfiguracao;
	}

	public void setIdDirectorConfiguracao(Integer idDirectorConfiguracao) {
		this.idDirectorConfiguracao = idDirectorConfiguracao;
	}

	@Field("id_cliente_empresa")
	public Integer getIdClienteEmpresa() {
		return idClienteEmpresa;
	}

	public void setIdClienteEmpresa(Integer idClienteEmpresa) {
		this.idClienteEmpresa = idClienteEmpresa;
	}

	@Field("id_cliente_servidor")
	public Integer getIdClienteServidor() {
		return idClienteServidor;
	}

	public void setIdClienteServidor(Integer idClienteServidor) {
		this.idClienteServidor = idClienteServidor;
	}

	@Field("token_rest")
	public String getTokenRest() {
		return tokenRest;
	}

	public void setTokenRest(String tokenRest) {
		this.tokenRest = tokenRest;
	}
}
