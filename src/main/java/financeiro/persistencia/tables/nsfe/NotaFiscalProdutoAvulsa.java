/*
 * Maps one item row of a consumer-side nota fiscal, stored in tb_nota_fiscal_produto_avulsa, onto
 * a bean with one private field, one getter and one setter per column. Each getter carries a
 * @Field naming its column. The class-level @Table names the table and its generator, and
 * @QueryDefault supplies the FROM text that joins each item to its parent note under the alias
 * nf_pa. The class holds values only: no method validates, converts or computes anything, so tax
 * amounts, bases and totals are exactly what a caller set or what was read from the row.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The table name is split into "t" + "b_..." but Java folds constant concatenation at compile
 * time, so the annotation receives tb_nota_fiscal_produto_avulsa, the same name the FROM clause
 * uses; renaming the table means changing both. The FROM clause is an inner JOIN, so an item whose
 * id_nota_fiscal_consumidor_avulsa has no matching parent row is absent from any result built on
 * it. The WHERE text 1=1 is always true and filters nothing.
 */
@Table(
		value = "t" + "b_nota_fiscal_produto_avulsa",
		generator = "gen_tb_nota_fiscal_produto_avulsa",
		excludeFields = { "id_org" }
)
@QueryDefault(
		alias = "nf_pa",
		from =
				 " tb_nota_fiscal_produto_avulsa nf_pa \t" +
				 "JOIN tb_nota_fiscal_consumidor_avulsa nfe \t\t\t\t" +
				 "ON (nfe.id_nota_fiscal_consumidor_avulsa = nf_pa.id_nota_fiscal_consumidor_avulsa ) ",
		where = " 1=1 "
)
public class NotaFiscalProdutoAvulsa extends Base {

	// Primary key of the row, as declared on its getter's @Field; as a boxed Integer it is null
	// until set or loaded.
	private Integer idNotaFiscalProdutoAvulsa;
	// Foreign key to the parent note and the column the default FROM clause joins on, so leaving
	// it null or pointing it at a missing parent hides the item from that query.
	private Integer idNotaFiscalConsumidorAvulsa;
	private String descricao;
	private String origemMercadoria;
	private String codigoProdutoGTIN;
	private String codigoNCM;
	private String codigoCEST;
	private String tributacaoICMS;
	private String modalidadeBaseCalculoICMS;
	private String codigoProduto;
	// Every amount, base, rate and quantity below is a boxed Double: each may be null, and
	// arithmetic on one unboxes it and throws NullPointerException on null, so check for null
	// before computing with these values.
	private Double valorBaseCalculoICMS;
	private String codigoCFOP;
	private Double aliquotaICMS;
	private Double valorICMS;
	private Double valorICMSDesonerado;
	private String codigoSituacaoPIS;
	private Double valorBaseCalculoPIS;
	private Double aliquotaPIS;
	private Double valorPIS;
	private String codigoSituacaoCOFINS;
	private Double valorBaseCalculoCOFINS;
	private Double aliquotaCOFINS;
	private Double valorCOFINS;
	private String codigoEnquadramentoIPI;
	private Double valorBaseCalculoIPI;
	private Double aliquotaIPI;
	private Double valorIPI;
	private String unidadeComercial;
	// The item carries two separate unit and quantity pairs, unidadeComercial with
	// quantidadeComercial and unidadeTributavel with quantidadeTributavel plus
	// valorUnitarioTributavel; the class keeps them independent and converts nothing between them.
	private Double quantidadeComercial;
	private String unidadeTributavel;
	private String unidadeTributavelGTIN;
	private Double quantidadeTributavel;
	private Double valorUnitarioTributavel;
	// Stored exactly as given; nothing in this class derives it from the quantity and unit-value
	// fields or checks it against them.
	private Double valorTotal;
	private String indicadorEscalaRelevante;
	private String cnpjFabricante;

	// Marked isPrimaryKey but, unlike the key of NotaFiscalProdutoPlanoConta, not isAutoIncrement;
	// the @Table separately names gen_tb_nota_fiscal_produto_avulsa as the table's generator.
	@Field(value = "id_nota_fiscal_produto_avulsa", isPrimaryKey = true)
	public Integer getIdNotaFiscalProdutoAvulsa() {
		return idNotaFiscalProdutoAvulsa;
	}
	public void setIdNotaFiscalProdutoAvulsa(Integer idNotaFiscalProdutoAvulsa) {
		this.idNotaFiscalProdutoAvulsa = idNotaFiscalProdutoAvulsa;
	}

	// Maps to the column the default FROM clause joins on, so the name here and the name in that
	// clause must stay the same.
	@Field("id_nota_fiscal_consumidor_avulsa")
	public Integer getIdNotaFiscalConsumidorAvulsa() {
		return idNotaFiscalConsumidorAvulsa;
	}
	public void setIdNotaFiscalConsumidorAvulsa(Integer idNotaFiscalConsumidorAvulsa) {
		this.idNotaFiscalConsumidorAvulsa = idNotaFiscalConsumidorAvulsa;
	}

	// Each column name is written out in its @Field rather than derived from the property, e.g.
	// getCodigoProdutoGTIN maps to codigo_produto_gtin and getValorICMSDesonerado to
	// valor_icms_desonerado.
	@Field("origem_mercadoria")
	public String getOrigemMercadoria() {
		return origemMercadoria;
	}
	public void setOrigemMercadoria(String origemMercadoria) {
		this.origemMercadoria = origemMercadoria;
	}

	@Field("codigo_produto_gtin")
	public String getCodigoProdutoGTIN() {
		return codigoProdutoGTIN;
	}
	public void setCodigoProdutoGTIN(String codigoProdutoGTIN) {
		this.codigoProdutoGTIN = codigoProdutoGTIN;
	}

	@Field("unidade_tributavel_gtin")
	public String getUnidadeTributavelGTIN() {
		return unidadeTributavelGTIN;
	}
	public void setUnidadeTributavelGTIN(String unidadeTributavelGTIN) {
		this.unidadeTributavelGTIN = unidadeTributavelGTIN;
	}

	@Field("tributacao_icms")
	public String getTributacaoICMS() {
		return tributacaoICMS;
	}
	public void setTributacaoICMS(String tributacaoICMS) {
		this.tributacaoICMS = tributacaoICMS;
	}

	@Field("modalidade_base_calculo_icms")
	public String getModalidadeBaseCalculoICMS() {
		return modalidadeBaseCalculoICMS;
	}
	public void setModalidadeBaseCalculoICMS(String modalidadeBaseCalculoICMS) {
		this.modalidadeBaseCalculoICMS = modalidadeBaseCalculoICMS;
	}

	@Field("codigo_produto")
	public String getCodigoProduto() {
		return codigoProduto;
	}
	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	@Field("codigo_cfop")
	public String getCodigoCFOP() {
		return codigoCFOP;
	}
	public void setCodigoCFOP(String codigoCFOP) {
		this.codigoCFOP = codigoCFOP;
	}

	@Field("aliquota_icms")
	public Double getAliquotaICMS() {
		return aliquotaICMS;
	}
	public void setAliquotaICMS(Double aliquotaICMS) {
		this.aliquotaICMS = aliquotaICMS;
	}

	@Field("codigo_situacao_pis")
	public String getCodigoSituacaoPIS() {
		return codigoSituacaoPIS;
	}
	public void setCodigoSituacaoPIS(String codigoSituacaoPIS) {
		this.codigoSituacaoPIS = codigoSituacaoPIS;
	}

	@Field("aliquota_pis")
	public Double getAliquotaPIS() {
		return aliquotaPIS;
	}
	public void setAliquotaPIS(Double aliquotaPIS) {
		this.aliquotaPIS = aliquotaPIS;
	}

	@Field("codigo_situacao_cofins")
	public String getCodigoSituacaoCOFINS() {
		return codigoSituacaoCOFINS;
	}
	public void setCodigoSituacaoCOFINS(String codigoSituacaoCOFINS) {
		this.codigoSituacaoCOFINS = codigoSituacaoCOFINS;
	}

	@Field("aliquota_cofins")
	public Double getAliquotaCOFINS() {
		return aliquotaCOFINS;
	}
	public void setAliquotaCOFINS(Double aliquotaCOFINS) {
		this.aliquotaCOFINS = aliquotaCOFINS;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
	// The parameter is spelled descrição with ç and ã, which Java allows in identifiers; the file
	// must be compiled with a source encoding that reads those characters as written.
	public void setDescricao(String descrição) {
		this.descricao = descrição;
	}

	@Field("codigo_ncm")
	public String getCodigoNCM() {
		return codigoNCM;
	}
	public void setCodigoNCM(String codigoNCM) {
		this.codigoNCM = codigoNCM;
	}

	@Field("codigo_cest")
	public String getCodigoCEST() {
		return codigoCEST;
	}
	public void setCodigoCEST(String codigoCEST) {
		this.codigoCEST = codigoCEST;
	}

	@Field("unidade_comercial")
	public String getUnidadeComercial() {
		return unidadeComercial;
	}
	public void setUnidadeComercial(String unidadeComercial) {
		this.unidadeComercial = unidadeComercial;
	}

	@Field("unidade_tributavel")
	public String getUnidadeTributavel() {
		return unidadeTributavel;
	}
	public void setUnidadeTributavel(String unidadeTributavel) {
		this.unidadeTributavel = unidadeTributavel;
	}

	@Field("valor_base_calculo_icms")
	public Double getValorBaseCalculoICMS() {
		return valorBaseCalculoICMS;
	}
	public void setValorBaseCalculoICMS(Double valorBaseCalculoICMS) {
		this.valorBaseCalculoICMS = valorBaseCalculoICMS;
	}

	@Field("valor_icms")
	public Double getValorICMS() {
		return valorICMS;
	}
	public void setValorICMS(Double valorICMS) {
		this.valorICMS = valorICMS;
	}

	@Field("valor_icms_desonerado")
	public Double getValorICMSDesonerado() {
		return valorICMSDesonerado;
	}
	public void setValorICMSDesonerado(Double valorICMSDesonerado) {
		this.valorICMSDesonerado = valorICMSDesonerado;
	}

	@Field("valor_base_calculo_pis")
	public Double getValorBaseCalculoPIS() {
		return valorBaseCalculoPIS;
	}
	public void setValorBaseCalculoPIS(Double valorBaseCalculoPIS) {
		this.valorBaseCalculoPIS = valorBaseCalculoPIS;
	}

	@Field("valor_pis")
	public Double getValorPIS() {
		return valorPIS;
	}
	public void setValorPIS(Double valorPIS) {
		this.valorPIS = valorPIS;
	}

	@Field("valor_base_calculo_cofins")
	public Double getValorBaseCalculoCOFINS() {
		return valorBaseCalculoCOFINS;
	}
	public void setValorBaseCalculoCOFINS(Double valorBaseCalculoCOFINS) {
		this.valorBaseCalculoCOFINS = valorBaseCalculoCOFINS;
	}

	@Field("valor_cofins")
	public Double getValorCOFINS() {
		return valorCOFINS;
	}
	public void setValorCOFINS(Double valorCOFINS) {
		this.valorCOFINS = valorCOFINS;
	}

	@Field("valor_base_calculo_ipi")
	public Double getValorBaseCalculoIPI() {
		return valorBaseCalculoIPI;
	}
	public void setValorBaseCalculoIPI(Double valorBaseCalculoIPI) {
		this.valorBaseCalculoIPI = valorBaseCalculoIPI;
	}

	@Field("aliquota_ipi")
	public Double getAliquotaIPI() {
		return aliquotaIPI;
	}
	public void setAliquotaIPI(Double aliquotaIPI) {
		this.aliquotaIPI = aliquotaIPI;
	}

	@Field("valor_ipi")
	public Double getValorIPI() {
		return valorIPI;
	}
	public void setValorIPI(Double valorIPI) {
		this.valorIPI = valorIPI;
	}

	@Field("quantidade_tributavel")
	public Double getQuantidadeTributavel() {
		return quantidadeTributavel;
	}
	public void setQuantidadeTributavel(Double quantidadeTributavel) {
		this.quantidadeTributavel = quantidadeTributavel;
	}

	@Field("valor_unitario_tributavel")
	public Double getValorUnitarioTributavel() {
		return valorUnitarioTributavel;
	}
	public void setValorUnitarioTributavel(Double valorUnitarioTributavel) {
		this.valorUnitarioTributavel = valorUnitarioTributavel;
	}

	@Field("quantidade_comercial")
	public Double getQuantidadeComercial() {
		return quantidadeComercial;
	}
	public void setQuantidadeComercial(Double quantidadeComercial) {
		this.quantidadeComercial = quantidadeComercial;
	}

	@Field("valor_total")
	public Double getValorTotal() {
		return valorTotal;
	}
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	// Plain String with no format check here; NotaFiscalProdutoSimplificado maps the same
	// indicador_escala_relevante and cnpj_fabricante columns.
	@Field("indicador_escala_relevante")
	public String getIndicadorEscalaRelevante() {
		return indicadorEscalaRelevante;
	}
	public void setIndicadorEscalaRelevante(String indicadorEscalaRelevante) {
		this.indicadorEscalaRelevante = indicadorEscalaRelevante;
	}

	@Field("cnpj_fabricante")
	public String getCnpjFabricante() {
		return cnpjFabricante;
	}
	public void setCnpjFabricante(String cnpjFabricante) {
		this.cnpjFabricante = cnpjFabricante;
	}

	// codigoEnquadramentoIPI is declared among the IPI fields but its getter comes last, so the
	// getters' order does not follow the field declarations; find a column by its @Field value,
	// not by position.
	@Field("codigo_enquadramento_ipi")
	public String getCodigoEnquadramentoIPI() {
		return codigoEnquadramentoIPI;
	}
	public void setCodigoEnquadramentoIPI(String codigoEnquadramentoIPI) {
		this.codigoEnquadramentoIPI = codigoEnquadramentoIPI;
	}
}
