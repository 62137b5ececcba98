/*
 * Maps one row of tb_nota_fiscal_guia_retencao. It holds the ids of the transaction and invoice
 * records it refers to, a total, a liquid and a deductions value, and a rate and an amount for
 * each of ISS, INSS, PIS, COFINS, CSLL and IRRF. It also holds a retained ISS amount and a
 * situacao drawn from NotaFiscalGuiaRetencaoSituacaoEnum. No value is computed here; amounts and
 * rates are stored exactly as callers set them, and related records must be loaded separately by
 * their ids.
 */
package financeiro.persistencia.tables.nsfe;

import financeiro.persistencia.tables.TransacaoItem;

import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_guia_retencao", generator = "gen_tb_nota_fiscal_guia_retencao", excludeFields = "id_org")
@QueryDefault(
        alias = "nfgr",
        from = " tb_nota_fiscal_guia_retencao nfgr ",
        where = " 1=1 "
)
public class NotaFiscalGuiaRetencao extends Base {

    public NotaFiscalGuiaRetencao() {
    }

    private Integer idNotaFiscalGuiaRetencao;
    /**
     * Plain integer foreign keys with no join in the default query. Each may be null, since
     * nothing in this class requires them.
     */
    private Integer idTransacao;
    private Integer idNotaFiscalServico;
    private Integer idNotaFiscal;
    /**
     * All amount and rate fields are boxed Doubles, so an unset value is null, and unboxing one in
     * arithmetic throws NullPointerException.
     */
    private Double valorTotal;
    private Double valorLiquido;
    private Double valorDeducoes;
    /**
     * The class keeps no link between a rate and its amount; for example, valorIss is never
     * derived from aliquotaIss and valorTotal here.
     */
    private Double aliquotaIss;
    private Double aliquotaInss;
    private Double aliquotaPis;
    private Double aliquotaCofins;
    private Double aliquotaCsll;
    private Double aliquotaIrrf;
    private Double valorIss;
    /**
     * Kept in its own valor_iss_retido column, separate from valorIss, and nothing in this class
     * ties the two together.
     */
    private Double valorIssRetido;
    private Double valorInss;
    private Double valorPis;
    private Double valorCofins;
    private Double valorCsll;
    private Double valorIrrf;
    /**
     * Mapped to the situacao column like the other fields, and null until a caller sets ATIVA or
     * CANCELADA.
     */
    private NotaFiscalGuiaRetencaoSituacaoEnum situacao;

    private ArrayList<TransacaoItem> itens;

    @Field(value = "id_nota_fiscal_guia_retencao", isPrimaryKey = true)
    public Integer getIdNotaFiscalGuiaRetencao() {
        return idNotaFiscalGuiaRetencao;
    }

    public void setIdNotaFiscalGuiaRetencao(Integer idNotaFiscalGuiaRetencao) {
        this.idNotaFiscalGuiaRetencao = idNotaFiscalGuiaRetencao;
    }

    @Field("id_transacao")
    public Integer getIdTransacao() {
        return idTransacao;
    }

    public void setIdTransacao(Integer idTransacao) {
        this.idTransacao = idTransacao;
    }

    @Field("id_nota_fiscal_servico")
    public Integer getIdNotaFiscalServico() {
        return idNotaFiscalServico;
    }

    public void setIdNotaFiscalServico(Integer idNotaFiscalServico) {
        this.idNotaFiscalServico = idNotaFiscalServico;
    }

    @Field("id_nota_fiscal")
    public Integer getIdNotaFiscal() {
        return idNotaFiscal;
    }

    public void setIdNotaFiscal(Integer idNotaFiscal) {
        this.idNotaFiscal = idNotaFiscal;
    }

    @Field("valor_total")
    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    @Field("valor_liquido")
    public Double getValorLiquido() {
        return valorLiquido;
    }

    public void setValorLiquido(Double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    @Field("valor_deducoes")
    public Double getValorDeducoes() {
        return valorDeducoes;
    }

    public void setValorDeducoes(Double valorDeducoes) {
        this.valorDeducoes = valorDeducoes;
    }

    @Field("aliquota_iss")
    public Double getAliquotaIss() {
        return aliquotaIss;
    }

    public void setAliquotaIss(Double aliquotaIss) {
        this.aliquotaIss = aliquotaIss;
    }

    @Field("aliquota_inss")
    public Double getAliquotaInss() {
        return aliquotaInss;
    }

    public void setAliquotaInss(Double aliquotaInss) {
        this.aliquotaInss = aliquotaInss;
    }

    @Field("aliquota_pis")
    public Double getAliquotaPis() {
        return aliquotaPis;
    }

    public void setAliquotaPis(Double aliquotaPis) {
        this.aliquotaPis = aliquotaPis;
    }

    @Field("aliquota_cofins")
    public Double getAliquotaCofins() {
        return aliquotaCofins;
    }

    public void setAliquotaCofins(Double aliquotaCofins) {
        this.aliquotaCofins = aliquotaCofins;
    }

    @Field("aliquota_csll")
    public Double getAliquotaCsll() {
        return aliquotaCsll;
    }

    public void setAliquotaCsll(Double aliquotaCsll) {
        this.aliquotaCsll = aliquotaCsll;
    }

    @Field("aliquota_irrf")
    public Double getAliquotaIrrf() {
        return aliquotaIrrf;
    }

    public void setAliquotaIrrf(Double aliquotaIrrf) {
        this.aliquotaIrrf = aliquotaIrrf;
    }

    @Field("valor_iss")
    public Double getValorIss() {
        return valorIss;
    }

    public void setValorIss(Double valorIss) {
        this.valorIss = valorIss;
    }

    @Field("valor_iss_retido")
    public Double getValorIssRetido() {
        return valorIssRetido;
    }

    public void setValorIssRetido(Double valorIssRetido) {
        this.valorIssRetido = valorIssRetido;
    }

    @Field("valor_inss")
    public Double getValorInss() {
        return valorInss;
    }

    public void setValorInss(Double valorInss) {
        this.valorInss = valorInss;
    }

    @Field("valor_pis")
    public Double getValorPis() {
        return valorPis;
    }

    public void setValorPis(Double valorPis) {
        this.valorPis = valorPis;
    }

    @Field("valor_cofins")
    public Double getValorCofins() {
        return valorCofins;
    }

    public void setValorCofins(Double valorCofins) {
        this.valorCofins = valorCofins;
    }

    @Field("valor_csll")
    public Double getValorCsll() {
        return valorCsll;
    }

    public void setValorCsll(Double valorCsll) {
        this.valorCsll = valorCsll;
    }

    @Field("valor_irrf")
    public Double getValorIrrf() {
        return valorIrrf;
    }

    public void setValorIrrf(Double valorIrrf) {
        this.valorIrrf = valorIrrf;
    }

    /**
     * Returns the same list instance passed to setItens, or null if setItens was never called.
     */
    public ArrayList<TransacaoItem> getItens() {
        return itens;
    }

    public void setItens(ArrayList<TransacaoItem> itens) {
        this.itens = itens;
    }

    @Field("situacao")
    public NotaFiscalGuiaRetencaoSituacaoEnum getSituacao() {
        return situacao;
    }

    public void setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum situacao) {
        this.situacao = situacao;
    }
}
