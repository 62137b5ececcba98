/*
 * Maps one row of tb_boleto_gateway_documento_anexo, an attachment that belongs to a gateway
 * document. The default query joins each attachment to its document and then to that document's
 * gateway. This lets a search filter or read by the gateway id without storing it on the
 * attachment. Besides its own status, the row keeps the file id and status reported by Asaas, and
 * a rejection note.
 */
package financeiro.persistencia.tables.asaas;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_boleto_gateway_documento_anexo", generator = "gen_tb_boleto_gateway_documento_anexo", excludeFields = "id_org")
@QueryDefault(alias = "bgda", from = " tb_boleto_gateway_documento_anexo bgda "
		+ " join tb_boleto_gateway_documento bgd on (bgd.id_boleto_gateway_documento = bgda.id_boleto_gateway_documento) "
		+ "	join tb_boleto_gateway bg " + "			 on (bg.id_boleto_gateway = bgd.id_boleto_gateway) ", where = " 1=1 ")
public class BoletoGatewayDocumentoAnexo extends Base {
	/**
	 * Primary key of the attachment row. It has no isAutoIncrement flag, unlike the log tables,
	 * and the table names its own generator.
	 */
	private Integer idBoletoGatewayDocumentoAnexo;
	private Integer idBoletoGatewayDocumento;
	
	/**
	 * Values for the status column, read with an exact match. An attachment may hold one of these
	 * while asaasStatus holds whatever Asaas reports, so the two columns are kept apart.
	 */
	public static final String PENDENTE = "PENDENTE";
	public static final String AGUARDANDO_VALIDACAO = "AGUARDANDO_VALIDACAO";
	public static final String APROVADO = "APROVADO";
	public static final String INDEFERIDO = "INDEFERIDO";
	
	private String asaasFileid;
	private String asaasStatus;
	private String observacaoRejeicao;
	private String status;
	
	/**
	 * Not a column of this table: it is filled from bg.id_boleto_gateway, which the default query
	 * reaches through the document join.
	 */
	private Integer _idBoletoGateway;
	
	@Field(value = "id_boleto_gateway_documento_anexo", isPrimaryKey = true)
	public Integer getIdBoletoGatewayDocumentoAnexo() {
		return idBoletoGatewayDocumentoAnexo;
	}

	public void setIdBoletoGatewayDocumentoAnexo(Integer idBoletoGatewayDocumentoAnexo) {
		this.idBoletoGatewayDocumentoAnexo = idBoletoGatewayDocumentoAnexo;
	}

	/**
	 * The owning document is marked updatable = false, unlike the other columns.
	 */
	@Field(value = "id_boleto_gateway_documento", updatable = false)
	public Integer getIdBoletoGatewayDocumento() {
		return idBoletoGatewayDocumento;
	}

	public void setIdBoletoGatewayDocumento(Integer idBoletoGatewayDocumento) {
		this.idBoletoGatewayDocumento = idBoletoGatewayDocumento;
	}

	@Field("asaas_fileid")
	public String getAsaasFileid() {
		return asaasFileid;
	}

	public void setAsaasFileid(String asaasFileid) {
		this.asaasFileid = asaasFileid;
	}

	@Field(value = "asaas_status", matchMode = MatchMode.EXACT)
	public String getAsaasStatus() {
		return asaasStatus;
	}

	public void setAsaasStatus(String asaasStatus) {
		this.asaasStatus = asaasStatus;
	}

	@Field("observacao_rejeicao")
	public String getObservacaoRejeicao() {
		return observacaoRejeicao;
	}

	public void setObservacaoRejeicao(String observacaoRejeicao) {
		this.observacaoRejeicao = observacaoRejeicao;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * The alias matches the field name, so a query result that carries _idBoletoGateway is set
	 * through this getter and setter pair.
	 */
	@Lookup(columnAlias = "bg", column = "id_boleto_gateway", alias = "_idBoletoGateway")
	public Integer get_idBoletoGateway() {
		return _idBoletoGateway;
	}

	public void set_idBoletoGateway(Integer _idBoletoGateway) {
		this._idBoletoGateway = _idBoletoGateway;
	}
}
