/*
 * Builds a read-only style summary of fees on boleto registrations, mapped onto
 * tb_boleto_registro. Each registration is joined to its boleto and, with an inner join, to its
 * PJBank payment row, so registrations without one drop out. Two lookups are written as SQL
 * expressions split across columnAlias and column, so that together they form the selected
 * expression.
 */
package financeiro.persistencia.tables.boleto;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_boleto_registro", generator = "gen_tb_boleto_registro", excludeFields = "id_org")
@QueryDefault(alias = "br", from = "tb_boleto_registro br "
		+ " INNER JOIN tb_boleto b on b.id_boleto = br.id_boleto "
		+ " INNER JOIN tb_boleto_registro_pagamento_pjbank brpp on brpp.id_boleto_registro = br.id_boleto_registro ", where = " 1=1 ")
public class BoletoRegistroTarifaQuery extends Base {
	/**
	 * id_org is excluded from the table mapping, so the organisation comes from the joined boleto
	 * instead.
	 */
	private Integer idOrg;
	private Integer idBoletoGateway;
	private BoletoRegistroStatus status;
	private Date dataPagamento;
	private Double totalTarifas;
	
	@Field("id_boleto_gateway")
	public Integer getIdBoletoGateway() {
		return idBoletoGateway;
	}

	public void setIdBoletoGateway(Integer idBoletoGateway) {
		this.idBoletoGateway = idBoletoGateway;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public BoletoRegistroStatus getStatus() {
		return status;
	}

	public void setStatus(BoletoRegistroStatus status) {
		this.status = status;
	}

	/**
	 * The two parts read as coalesce(br.data_liquidacao, coalesce(brpp.data_credito,
	 * br.data_pagamento)): the settlement date is used first, then the PJBank credit date, then
	 * the payment date. Example: with no settlement date and a credit date present, the credit
	 * date is returned.
	 */
	@Lookup(columnAlias = "coalesce(br", column = "data_liquidacao,coalesce(brpp.data_credito,br.data_pagamento))", alias = "dataPagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	/**
	 * The two parts read as round(sum(coalesce(br.valor_tarifa)),2), a total of fees rounded to
	 * two decimals. Example: fees 1.234 and 2.5 give 3.73.
	 */
	@Lookup(columnAlias = "round(sum(coalesce(br", column = "valor_tarifa)),2)", alias = "totalTarifas")
	public Double getTotalTarifas() {
		return totalTarifas;
	}

	public void setTotalTarifas(Double totalTarifas) {
		this.totalTarifas = totalTarifas;
	}

	@Lookup(columnAlias = "b", column = "id_org", alias = "idOrg")
	public Integer getIdOrg() {
		return idOrg;
	}

	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}
}
