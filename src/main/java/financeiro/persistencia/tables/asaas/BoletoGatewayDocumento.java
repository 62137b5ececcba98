/*
 * Maps tb_boleto_gateway_documento, one row per document, tied to a boleto gateway through
 * idBoletoGateway. Two static helpers serve the local status: getCorStatus and getDescricaoStatus
 * read the same four constants and give each a light colour from GuiUtil and a Portuguese label.
 * The status from Asaas is kept apart in asaasStatus, and nothing here maps one status onto the
 * other.
 */
package financeiro.persistencia.tables.asaas;

import base.gui.GuiUtil;

import java.awt.Color;
import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A document Asaas asks of a boleto gateway account for its accreditation (asaasId, asaasTipo and
 * asaasStatus as Asaas gives them); status is the local one, one of the constants below.
 */
@Table(value = "tb_boleto_gateway_documento", generator = "gen_tb_boleto_gateway_documento", excludeFields = "id_org")
@QueryDefault(alias = "bgd", from = " tb_boleto_gateway_documento bgd ", where = " 1=1 ")
public class BoletoGatewayDocumento extends Base implements Serializable {
	/**
	 * These are the four local status values; both helpers recognise only these exact strings.
	 */
	public static final String PENDENTE = "PENDENTE";
	public static final String AGUARDANDO_VALIDACAO = "AGUARDANDO_VALIDACAO";
	public static final String APROVADO = "APROVADO";
	public static final String INDEFERIDO = "INDEFERIDO";

	/**
	 * Calls equals on the constant, so a null status causes no error and falls through to null, as
	 * any unknown value does. Example: "APROVADO" gives GuiUtil.getVerdeClaro(), while "aprovado"
	 * gives null, so a caller must allow for no colour.
	 */
	public static Color getCorStatus(String status) {
		if (APROVADO.equals(status)) {
			return GuiUtil.getVerdeClaro();
		}
		if (AGUARDANDO_VALIDACAO.equals(status)) {
			return GuiUtil.getAmareloClaro();
		}
		if (INDEFERIDO.equals(status)) {
			return GuiUtil.getVermelhoClaro();
		}
		if (PENDENTE.equals(status)) {
			return GuiUtil.getLaranjaClaro();
		}
		return null;
	}

	/**
	 * Unlike getCorStatus, an unknown status is returned unchanged rather than null: null gives
	 * null, and "EXPIRADO" gives "EXPIRADO".
	 */
	public static String getDescricaoStatus(String status) {
		if (APROVADO.equals(status)) {
			return "Aprovado";
		}
		if (AGUARDANDO_VALIDACAO.equals(status)) {
			return "Aguardando validação";
		}
		if (INDEFERIDO.equals(status)) {
			return "Indeferido";
		}
		if (PENDENTE.equals(status)) {
			return "Pendente";
		}
		return status;
	}

	private Integer idBoletoGatewayDocumento;
	private Integer idBoletoGateway;
	private String asaasId;
	private String asaasTipo;
	private String asaasStatus;
	private String descricao;
	private String observacaoRejeicao;
	private String status;

	@Field(value = "id_boleto_gateway_documento", isPrimaryKey = true)
	public Integer getIdBoletoGatewayDocumento() {
		return idBoletoGatewayDocumento;
	}

	public void setIdBoletoGatewayDocumento(Integer idBoletoGatewayDocumento) {
		this.idBoletoGatewayDocumento = idBoletoGatewayDocumento;
	}

	@Field("id_boleto_gateway")
	public Integer getIdBoletoGateway() {
		return idBoletoGateway;
	}

	public void setIdBoletoGateway(Integer idBoletoGateway) {
		this.idBoletoGateway = idBoletoGateway;
	}

	@Field("asaas_id")
	public String getAsaasId() {
		return asaasId;
	}

	public void setAsaasId(String asaasId) {
		this.asaasId = asaasId;
	}

	@Field("asaas_tipo")
	public String getAsaasTipo() {
		return asaasTipo;
	}

	public void setAsaasTipo(String asaasTipo) {
		this.asaasTipo = asaasTipo;
	}

	/**
	 * asaasStatus and the local status are both matched exactly; asaasId, asaasTipo and descricao
	 * use the default match.
	 */
	@Field(value = "asaas_status", matchMode = MatchMode.EXACT)
	public String getAsaasStatus() {
		return asaasStatus;
	}

	public void setAsaasStatus(String asaasStatus) {
		this.asaasStatus = asaasStatus;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * observacaoRejeicao is free text, and nothing here ties it to the INDEFERIDO status.
	 */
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
}
