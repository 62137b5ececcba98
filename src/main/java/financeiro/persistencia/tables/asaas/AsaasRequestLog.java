/*
 * Maps tb_asaas_request_log, one row per logged Asaas request, with tipo, tokenApi and enpoint as
 * free strings. Its @Table leaves out id_org and both user columns, but not data_criacao or
 * data_alteracao.
 */
package financeiro.persistencia.tables.asaas;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * One call made to the Asaas API: the endpoint, the kind of call and the API token used; its
 * time is data_criacao.
 */
@Table(value = "tb_asaas_request_log", generator = "gen_tb_asaas_request_log", excludeFields = { "id_org", "id_usuario_criacao", "id_usuario_alteracao" })
@QueryDefault(alias = "arl", from = " tb_asaas_request_log arl ", where = " 1=1 ")
public class AsaasRequestLog extends Base implements Serializable {
	private Integer idAsaasRequestLog;
	private String tipo;
	private String tokenApi;
	private String enpoint;

	@Field(value = "id_asaas_request_log", isPrimaryKey = true)
	public Integer getIdAsaasRequestLog() {
		return idAsaasRequestLog;
	}

	public void setIdAsaasRequestLog(Integer idAsaasRequestLog) {
		this.idAsaasRequestLog = idAsaasRequestLog;
	}

	@Field("tipo")
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	// The token is stored exactly as given, so each log row carries the token used for that call.
	@Field("token_api")
	public String getTokenApi() {
		return tokenApi;
	}

	public void setTokenApi(String tokenApi) {
		this.tokenApi = tokenApi;
	}

	// The bean property is enpoint, but this @Field maps it to the column endpoint, so queries by
	// column use endpoint.
	@Field("endpoint")
	public String getEnpoint() {
		return enpoint;
	}

	public void setEnpoint(String enpoint) {
		this.enpoint = enpoint;
	}
}
