/*
 * Maps one row of tb_transacao_resumo_inadimplente, which holds per-transaction amounts, days in
 * arrears and charge figures. Its default query reads the row joined to tb_transacao. Each getter
 * carries a Field annotation naming its column, and each setter only stores the value. As a
 * result, no figure is computed here and no relation between the amounts is enforced.
 */
package financeiro.persistencia.tables;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner join on id_transacao drops summary rows that have no matching row in tb_transacao.
 * where 1=1 is always true, so the default query applies no filter of its own.
 */
@Table(value = "tb_transacao_resumo_inadimplente", generator = "gen_tb_transacao_resumo_inadimplente", excludeFields = "")
@QueryDefault(alias = "tri", 
	from = " tb_transacao_resumo_inadimplente tri "
			+ " inner join tb_transacao t on (t.id_transacao = tri.id_transacao) ",
	where = " 1=1 ")
public class TransacaoResumoInadimplente extends Base {
	
	/**
	 * Own auto-increment key, separate from idTransacao; nothing in this class limits a
	 * transaction to one summary row.
	 */
	private Integer idTransacaoResumoInadimplente;
	private Integer idTransacao;
	private Integer idUnidadeFisica;
	/**
	 * Payer id and type are stored as a pair, as are reference id and type.
	 */
	private Integer idPagador;
	private String tipoPagador; 
	private Integer idReferencia; 
	private String tipoReferencia; 
	/**
	 * Amounts use Double wrappers, so an unset amount stays null rather than 0, and no rounding is
	 * applied in this class.
	 */
	private Double valorOriginal;
	private Double valorLiquido;
	private Double valorRecebido;
	private Double valorAPagar;
	/**
	 * The last receipt is a Timestamp that carries a time of day, while the due date is a
	 * date-only java.sql.Date.
	 */
	private Timestamp dataUltimoRecebimento;
	private Date dataVencimentoTransacao;
	/**
	 * Stored count; this class does not derive it from dataVencimentoTransacao.
	 */
	private Integer diasEmAtraso;
	/**
	 * Integer columns, not booleans, so callers compare numbers.
	 */
	private Integer perdaConvenios; 
	private Integer possuiConvenios; 
	
	/**
	 * Charge breakdown: the calculation base and the interest, convenio and discount amounts are
	 * separate columns, and this class keeps no total of them.
	 */
	private Double valorBaseCalculoEncargos; 
	private Double valorEncargoJuros; 
	private Double valorEncargoConvenio; 
	private Double valorDesconto; 
	
	/**
	 * Marked both primary key and auto-increment.
	 */
	@Field(value = "id_transacao_resumo_inadimplente", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdTransacaoResumoInadimplente() {
		return idTransacaoResumoInadimplente;
	}

	public void setIdTransacaoResumoInadimplente(Integer idTransacaoResumoInadimplente) {
		this.idTransacaoResumoInadimplente = idTransacaoResumoInadimplente;
	}

	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field(value = "id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	@Field(value = "id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field(value = "tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field(value = "id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field(value = "tipo_referencia")
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field(value = "valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	@Field(value = "valor_liquido")
	public Double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(Double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	@Field(value = "valor_recebido")
	public Double getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	@Field(value = "valor_a_pagar")
	public Double getValorAPagar() {
		return valorAPagar;
	}

	public void setValorAPagar(Double valorAPagar) {
		this.valorAPagar = valorAPagar;
	}

	@Field(value = "data_ultimo_recebimento")
	public Timestamp getDataUltimoRecebimento() {
		return dataUltimoRecebimento;
	}

	public void setDataUltimoRecebimento(Timestamp dataUltimoRecebimento) {
		this.dataUltimoRecebimento = dataUltimoRecebimento;
	}

	@Field(value = "data_vencimento_transacao")
	public Date getDataVencimentoTransacao() {
		return dataVencimentoTransacao;
	}

	public void setDataVencimentoTransacao(Date dataVencimentoTransacao) {
		this.dataVencimentoTransacao = dataVencimentoTransacao;
	}

	@Field(value = "dias_em_atraso")
	public Integer getDiasEmAtraso() {
		return diasEmAtraso;
	}

	public void setDiasEmAtraso(Integer diasEmAtraso) {
		this.diasEmAtraso = diasEmAtraso;
	}

	@Field(value = "perda_convenios")
	public Integer getPerdaConvenios() {
		return perdaConvenios;
	}

	public void setPerdaConvenios(Integer perdaConvenios) {
		this.perdaConvenios = perdaConvenios;
	}

	@Field(value = "possui_convenios")
	public Integer getPossuiConvenios() {
		return possuiConvenios;
	}

	public void setPossuiConvenios(Integer possuiConvenios) {
		this.possuiConvenios = possuiConvenios;
	}

	@Field(value = "valor_base_calculo_encargos")
	public Double getValorBaseCalculoEncargos() {
		return valorBaseCalculoEncargos;
	}

	public void setValorBaseCalculoEncargos(Double valorBaseCalculoEncargos) {
		this.valorBaseCalculoEncargos = valorBaseCalculoEncargos;
	}

	@Field(value = "valor_encargo_juros")
	public Double getValorEncargoJuros() {
		return valorEncargoJuros;
	}

	public void setValorEncargoJuros(Double valorEncargoJuros) {
		this.valorEncargoJuros = valorEncargoJuros;
	}

	@Field(value = "valor_encargo_convenio")
	public Double getValorEncargoConvenio() {
		return valorEncargoConvenio;
	}

	public void setValorEncargoConvenio(Double valorEncargoConvenio) {
		this.valorEncargoConvenio = valorEncargoConvenio;
	}

	@Field(value = "valor_desconto")
	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}
}
