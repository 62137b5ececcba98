/*
 * Records one card receipt as a row of tb_recebimento_cartao: receipt type, profile, payment date
 * and amount, bank account, cardholder and a code. Its default query reads the table alone with
 * the always-true where 1=1, so it adds no lookups or filters. Two delete checks block removal
 * while other tables still reference the receipt.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Both delete checks bind :pk and query tb_transacao_recebimento and tb_recebimento_cartao_parcela
 * on id_recebimento_cartao. Their messages say a card receipt tied to a transaction receipt or to
 * receipt installments cannot be deleted.
 */
@Table(value = "tb_recebimento_cartao", generator = "gen_tb_recebimento_cartao", excludeFields = "")
@ValidateDelete(itens={
    @ValidateItem(query= " tb_transacao_recebimento WHERE id_recebimento_cartao = :pk ", message="Este Recebimento em cartão está associado a um recebimento de transação!"),
    @ValidateItem(query= " tb_recebimento_cartao_parcela WHERE id_recebimento_cartao = :pk ", message="Este Recebimento em cartão está associado a parcela(s) de recebimento!"),
})
@QueryDefault(
    alias = "rc",
    from = " tb_recebimento_cartao rc ",
    where = "1=1"
)
public class RecebimentoCartao extends Base implements Serializable {
	private Integer idRecebimentoCartao;
	private Integer idTipoRecebimento;
	private Integer idPerfil;
	// dataPagamento is java.sql.Date, the JDBC date type, so a java.util.Date or LocalDate must be
	// converted before it is passed to the setter.
	private Date dataPagamento;
	// The amount is a nullable Double, and nothing here checks its sign or range.
	private Double valorPagamento;
	private Integer idAgenciaConta;
	private String titular;
	private String codigo;

	@Field(value="id_recebimento_cartao", isPrimaryKey = true)
	public Integer getIdRecebimentoCartao() {
		return idRecebimentoCartao;
	}

	public void setIdRecebimentoCartao(Integer idRecebimentoCartao) {
		this.idRecebimentoCartao = idRecebimentoCartao;
	}

	@Field(value="id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}

	@Field(value="data_pagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	@Field(value="valor_pagamento")
	public Double getValorPagamento() {
		return valorPagamento;
	}

	public void setValorPagamento(Double valorPagamento) {
		this.valorPagamento = valorPagamento;
	}
	
	@Field(value="id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Field(value="id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	// With no value, the column name for titular is left to the annotation default.
	@Field
	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}
	
	@Field(value="codigo")
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
