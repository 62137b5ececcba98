/*
 * Maps rows of tb_movimento_contabil onto a plain bean for the persistency library. The @Table and
 * @QueryDefault annotations name the source, and each getter's @Field names the column it stands
 * for; the setters carry no annotation. The default query reads that single table under alias v
 * with no join, and its where clause 1=1 adds no filter, so any narrowing has to be added on top
 * of it. Besides the movement's own amount, date and competence month and year, the bean carries
 * underscore-prefixed transaction values and a set of Integer flag columns.
 */
package financeiro.persistencia.tables.dre;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The generator name gen_tb_movimento_contabil is the same one that PesquisaSaldoContabil and its
 * subclass name. The empty excludeFields lists no column name.
 */
@Table(
        value = "tb_movimento_contabil",
        generator = "gen_tb_movimento_contabil",
        excludeFields = {})
@QueryDefault(alias = "v",
    from = " tb_movimento_contabil v ",
    where = "1=1")
public class PesquisaMovimentoContabilTransacao extends Base {
    // Primary key, flagged through isPrimaryKey on its getter rather than on this field.
    private Integer idMovimentoContabil;
    private Integer idTransacao;
    private Double valorMovimento;
    // Underscore-prefixed fields keep the underscore in their getter and setter names; the link to
    // a column comes only from the @Field value, here transacao_valor.
    private Double _transacaoValor;
    private Date dataMovimento;
    private Integer anoCompetencia;
    private Integer mesCompetencia;
    private Date _transacaoDataCompetencia;
    private Integer _transacaoMesCompetencia;
    private Integer _transacaoAnoCompetencia;
    // The flag fields are Integer, not boolean, and nothing here converts them, so callers compare
    // the numbers themselves and must handle null, which a wrapper type allows.
    private Integer isBruto;
    private Integer isPagto;
    private Integer isBaixa;
    private Integer isConvenio;
    private Integer isDesconto;
    private Integer isEncargo;
    private Integer isFinanciamento;
    private Integer isAdiantamento;
    private Integer isLiquidacaoAdiantamento;
    private Integer isItemDedutor;

    // Mappings sit on getters only, so a new property needs its @Field on the getter or no column
    // is named for it.
    @Field(value = "id_movimento_contabil", isPrimaryKey = true)
    public Integer getIdMovimentoContabil() {
        return idMovimentoContabil;
    }

    public void setIdMovimentoContabil(Integer idMovimentoContabil) {
        this.idMovimentoContabil = idMovimentoContabil;
    }

    @Field("id_transacao")
    public Integer getIdTransacao() {
        return idTransacao;
    }

    public void setIdTransacao(Integer idTransacao) {
        this.idTransacao = idTransacao;
    }

    @Field("valor_movimento")
    public Double getValorMovimento() {
        return valorMovimento;
    }

    public void setValorMovimento(Double valorMovimento) {
        this.valorMovimento = valorMovimento;
    }

    @Field("transacao_valor")
    public Double get_transacaoValor() {
        return _transacaoValor;
    }

    public void set_transacaoValor(Double _transacaoValor) {
        this._transacaoValor = _transacaoValor;
    }
    
    @Field("data_movimento")
	public Date getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
    
    // Unlike the other transaction fields, this getter maps data_competencia with no transacao_
    // prefix, so a column rename must follow the annotation value rather than the field name.
    @Field("data_competencia")
	public Date get_transacaoDataCompetencia() {
		return _transacaoDataCompetencia;
	}
	public void set_transacaoDataCompetencia(Date _transacaoDataCompetencia) {
		this._transacaoDataCompetencia = _transacaoDataCompetencia;
	}
    
    // Kept apart from mesCompetencia and anoCompetencia further down, which map mes_competencia
    // and ano_competencia; the two pairs are separate columns and this class does not keep them in
    // step.
    @Field("transacao_mes_competencia")
	public Integer get_transacaoMesCompetencia() {
		return _transacaoMesCompetencia;
	}
	public void set_transacaoMesCompetencia(Integer _transacaoMesCompetencia) {
		this._transacaoMesCompetencia = _transacaoMesCompetencia;
	}
    @Field("transacao_ano_competencia")
    public Integer get_transacaoAnoCompetencia() {
		return _transacaoAnoCompetencia;
	}
	public void set_transacaoAnoCompetencia(Integer _transacaoAnoCompetencia) {
		this._transacaoAnoCompetencia = _transacaoAnoCompetencia;
	}
	@Field("is_bruto")
    public Integer getIsBruto() {
        return isBruto;
    }

    public void setIsBruto(Integer isBruto) {
        this.isBruto = isBruto;
    }

    @Field("is_pagto")
    public Integer getIsPagto() {
        return isPagto;
    }

    public void setIsPagto(Integer isPagto) {
        this.isPagto = isPagto;
    }

    @Field("is_baixa")
    public Integer getIsBaixa() {
        return isBaixa;
    }

    public void setIsBaixa(Integer isBaixa) {
        this.isBaixa = isBaixa;
    }

    @Field("is_convenio")
    public Integer getIsConvenio() {
        return isConvenio;
    }

    public void setIsConvenio(Integer isConvenio) {
        this.isConvenio = isConvenio;
    }

    @Field("is_desconto")
    public Integer getIsDesconto() {
        return isDesconto;
    }

    public void setIsDesconto(Integer isDesconto) {
        this.isDesconto = isDesconto;
    }

    @Field("is_encargo")
    public Integer getIsEncargo() {
        return isEncargo;
    }

    public void setIsEncargo(Integer isEncargo) {
        this.isEncargo = isEncargo;
    }

    @Field("is_financiamento")
    public Integer getIsFinanciamento() {
        return isFinanciamento;
    }

    public void setIsFinanciamento(Integer isFinanciamento) {
        this.isFinanciamento = isFinanciamento;
    }

    @Field("is_adiantamento")
    public Integer getIsAdiantamento() {
        return isAdiantamento;
    }

    public void setIsAdiantamento(Integer isAdiantamento) {
        this.isAdiantamento = isAdiantamento;
    }

    @Field("is_liquidacao_adiantamento")
    public Integer getIsLiquidacaoAdiantamento() {
        return isLiquidacaoAdiantamento;
    }

    public void setIsLiquidacaoAdiantamento(Integer isLiquidacaoAdiantamento) {
        this.isLiquidacaoAdiantamento = isLiquidacaoAdiantamento;
    }

    @Field("is_item_dedutor")
    public Integer getIsItemDedutor() {
        return isItemDedutor;
    }

    public void setIsItemDedutor(Integer isItemDedutor) {
        this.isItemDedutor = isItemDedutor;
    }

	@Field("ano_competencia")
    public Integer getAnoCompetencia() {
		return anoCompetencia;
	}

	public void setAnoCompetencia(Integer anoCompetencia) {
		this.anoCompetencia = anoCompetencia;
	}

	@Field("mes_competencia")
	public Integer getMesCompetencia() {
		return mesCompetencia;
	}

	public void setMesCompetencia(Integer mesCompetencia) {
		this.mesCompetencia = mesCompetencia;
	}

    
    
}
