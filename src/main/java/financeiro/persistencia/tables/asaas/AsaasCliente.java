/*
 * Maps a tb_asaas_cliente row that ties a perfil (idPerfil) to an Asaas id (idAsaas) and names its
 * gateway by a kind (tipoGateway) and a key (idGateway). The default query left-joins both gateway
 * tables, and each join is guarded by tipo_gateway. For a given row, at most one of the two token
 * lookups can be filled, and the other stays null. The row also acts as an ISchedulable whose job
 * reference is its own primary key, under the type ASAAS_CLIENTE.
 */
package financeiro.persistencia.tables.asaas;

import base.persistencia.tables.job.ISchedulable;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Link of a payer (tb_perfil) to its customer at Asaas, one per gateway (boleto or pix) it is
 * charged through. The default query reads the API token of that gateway, which tells apart
 * customers of gateways of the same kind.
 */
@Table(value = "tb_asaas_cliente", generator = "gen_tb_asaas_cliente", excludeFields = "id_org")
@QueryDefault(alias = "ac", from = " tb_asaas_cliente ac "
		+ " left join tb_boleto_gateway bg on (bg.id_boleto_gateway = ac.id_gateway and ac.tipo_gateway = 'BOLETO') "
		+ " left join tb_pix_gateway pg on (pg.id_pix_gateway = ac.id_gateway and ac.tipo_gateway = 'PIX') ", where = " 1=1 ")
public class AsaasCliente extends Base implements ISchedulable, Serializable {
	private Integer idAsaasCliente;
	private Integer idPerfil;
	/**
	 * The default query's joins compare tipo_gateway with the literals 'BOLETO' and 'PIX', which
	 * are spelled the same as the enum constants.
	 */
	private AsaasClienteTipoGateway tipoGateway;
	/**
	 * Points into tb_boleto_gateway or tb_pix_gateway depending on tipoGateway, so the same number
	 * can stand for two different gateways under the two kinds.
	 */
	private Integer idGateway;
	private String idAsaas;
	private String idObject;
	private String _tokenApiBoletoGateway;
	private String _tokenApiPixGateway;

	@Field(value = "id_asaas_cliente", isPrimaryKey = true)
	public Integer getIdAsaasCliente() {
		return idAsaasCliente;
	}

	public void setIdAsaasCliente(Integer idAsaasCliente) {
		this.idAsaasCliente = idAsaasCliente;
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("tipo_gateway")
	public AsaasClienteTipoGateway getTipoGateway() {
		return tipoGateway;
	}

	public void setTipoGateway(AsaasClienteTipoGateway tipoGateway) {
		this.tipoGateway = tipoGateway;
	}

	@Field("id_gateway")
	public Integer getIdGateway() {
		return idGateway;
	}

	public void setIdGateway(Integer idGateway) {
		this.idGateway = idGateway;
	}

	@Field("id_asaas")
	public String getIdAsaas() {
		return idAsaas;
	}

	public void setIdAsaas(String idAsaas) {
		this.idAsaas = idAsaas;
	}

	@Field("id_object")
	public String getIdObject() {
		return idObject;
	}

	public void setIdObject(String idObject) {
		this.idObject = idObject;
	}

	/**
	 * A read-only value from the join alias bg; it is filled only on BOLETO rows and is null on
	 * PIX rows.
	 */
	@Lookup(columnAlias = "bg", column = "asaas_token_api", alias = "_tokenApiBoletoGateway")
	public String get_tokenApiBoletoGateway() {
		return _tokenApiBoletoGateway;
	}

	public void set_tokenApiBoletoGateway(String _tokenApiBoletoGateway) {
		this._tokenApiBoletoGateway = _tokenApiBoletoGateway;
	}

	@Lookup(columnAlias = "pg", column = "asaas_token_api", alias = "_tokenApiPixGateway")
	public String get_tokenApiPixGateway() {
		return _tokenApiPixGateway;
	}

	public void set_tokenApiPixGateway(String _tokenApiPixGateway) {
		this._tokenApiPixGateway = _tokenApiPixGateway;
	}

	/**
	 * Before the row is saved, idAsaasCliente can be null, and then the job reference is null too.
	 */
	@Override
	public Integer getJobIdReferencia() {
		return idAsaasCliente;
	}

	@Override
	public String getJobTipoReferencia() {
		return "ASAAS_CLIENTE";
	}
}
