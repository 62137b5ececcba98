/*
 * Maps one row of tb_nota_fiscal_produto, a product entry tied to a tb_nota_fiscal_empresa row. It
 * holds product codes and tax settings for ICMS, PIS, COFINS and IPI, mostly as a code or
 * situation string paired with a Double rate. The default query inner-joins
 * tb_nota_fiscal_empresa, so a product whose empresa row is missing is left out of default
 * results; no lookup here reads from that join. A delete check refuses removal while
 * tb_nota_fiscal_consumidor still refers to the product.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_produto", generator = "gen_tb_nota_fiscal_produto", excludeFields = "id_org")
@QueryDefault(from =
	" tb_nota_fiscal_produto nf_prod " +
	"	JOIN tb_nota_fiscal_empresa ne " +
	"					ON (ne.id_nota_fiscal_empresa = nf_prod.id_nota_fiscal_empresa) ",
	alias = "nf_prod", where = " 1=1 ")
@ValidateDelete(itens = {
		@ValidateItem(query = " tb_nota_fiscal_consumidor where id_nota_fiscal_produto = :pk ", message = "Não é possível excluir este Produto por conter Nota Fiscal vinculada")
})
public class NotaFiscalProduto extends Base {

	// Primary key; not flagged auto-increment, unlike tb_nota_fiscal_log.
	private Integer idNotaFiscalProduto;
	private String descricao;
	// Ties the product to its empresa and is also the join column of the default query.
	private Integer idNotaFiscalEmpresa;
	private String origemMercadoria;
	// GTIN, NCM, CEST and CFOP codes are kept as strings, so leading zeros survive; this class
	// checks no format or length.
	private String codigoProdutoGTIN;
	private String codigoNCM;
	private String codigoCEST;
	private String unidadeTributavelGTIN;
	private String tributacaoICMS;
	private String modalidadeBaseCalculoICMS;
	private String codigoProduto;
	private String codigoCFOP;
	// Rates are nullable Double wrappers; nothing in this class fixes whether they are percentages
	// or fractions, or checks their range.
	private Double aliquotaICMS;
	private String codigoSituacaoPIS;
	private Double aliquotaPIS;
	private String codigoSituacaoCOFINS;
	private Double aliquotaCOFINS;
	private String codigoEnquadramentoIPI;
	private Double aliquotaIPI;
	private String naturezaOperacao;
	private String indicadorEscalaRelevante;
	
	@Field(value = "id_nota_fiscal_produto", isPrimaryKey = true)
 	public Integer getIdNotaFiscalProduto() { return idNotaFiscalProduto; }
	public void setIdNotaFiscalProduto(Integer idNotaFiscalProduto) { this.idNotaFiscalProduto = idNotaFiscalProduto; }
	
	@Field(value = "descricao")
	public String getDescricao() { return this.descricao; }
	public void setDescricao(String descricao) { this.descricao = descricao; }
	
	@Field(value = "id_nota_fiscal_empresa")
	public Integer getIdNotaFiscalEmpresa() { return this.idNotaFiscalEmpresa; }
	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) { this.idNotaFiscalEmpresa = idNotaFiscalEmpresa; }
	
	@Field(value = "origem_mercadoria")
	public String getOrigemMercadoria() { return this.origemMercadoria; }
	public void setOrigemMercadoria(String origemMercadoria) { this.origemMercadoria = origemMercadoria; }
	
	@Field(value = "codigo_produto_gtin")
	public String getCodigoProdutoGTIN() { return this.codigoProdutoGTIN; }
	public void setCodigoProdutoGTIN(String codigoProdutoGTIN) { this.codigoProdutoGTIN = codigoProdutoGTIN; }
	
	@Field(value = "codigo_ncm")
	public String getCodigoNCM() { return this.codigoNCM; }
	public void setCodigoNCM(String codigoNCM) { this.codigoNCM = codigoNCM; }
	
	@Field(value = "codigo_cest")
	public String getCodigoCEST() { return this.codigoCEST; }
	public void setCodigoCEST(String codigoCEST) { this.codigoCEST = codigoCEST; }
	
	@Field(value = "unidade_tributavel_gtin")
	public String getUnidadeTributavelGTIN() { return this.unidadeTributavelGTIN; }
	public void setUnidadeTributavelGTIN(String unidadeTributavelGTIN) { this.unidadeTributavelGTIN = unidadeTributavelGTIN; }
	
	@Field(value = "tributacao_icms")
	public String getTributacaoICMS() { return this.tributacaoICMS; }
	public void setTributacaoICMS(String tributacaoICMS) { this.tributacaoICMS = tributacaoICMS; }
	
	@Field(value = "modalidade_base_calculo_icms")
	public String getModalidadeBaseCalculoICMS() { return this.modalidadeBaseCalculoICMS; }
	public void setModalidadeBaseCalculoICMS(String modalidadeBaseCalculoICMS) { this.modalidadeBaseCalculoICMS = modalidadeBaseCalculoICMS; }
	
	@Field(value = "codigo_produto")
	public String getCodigoProduto() { return this.codigoProduto; }
	public void setCodigoProduto(String codigoProduto) { this.codigoProduto = codigoProduto; }
	
	@Field(value = "codigo_cfop")
	public String getCodigoCFOP() { return this.codigoCFOP; }
	public void setCodigoCFOP(String codigoCFOP) { this.codigoCFOP = codigoCFOP; }
	
	@Field(value = "aliquota_icms")
	public Double getAliquotaICMS() { return this.aliquotaICMS; }
	public void setAliquotaICMS(Double aliquotaICMS) { this.aliquotaICMS = aliquotaICMS; }
	
	@Field(value = "codigo_situacao_pis")
	public String getCodigoSituacaoPIS() { return this.codigoSituacaoPIS; }
	public void setCodigoSituacaoPIS(String codigoSituacaoPIS) { this.codigoSituacaoPIS = codigoSituacaoPIS; }
	
	@Field(value = "aliquota_pis")
	public Double getAliquotaPIS() { return this.aliquotaPIS; }
	public void setAliquotaPIS(Double aliquotaPIS) { this.aliquotaPIS = aliquotaPIS; }
	
	@Field(value = "codigo_situacao_cofins")
	public String getCodigoSituacaoCOFINS() { return this.codigoSituacaoCOFINS; }
	public void setCodigoSituacaoCOFINS(String codigoSituacaoCOFINS) { this.codigoSituacaoCOFINS = codigoSituacaoCOFINS; }
	
	@Field(value = "aliquota_cofins")
	public Double getAliquotaCOFINS() { return this.aliquotaCOFINS; }
	public void setAliquotaCOFINS(Double aliquotaCOFINS) { this.aliquotaCOFINS = aliquotaCOFINS; }
	
	@Field(value = "natureza_operacao")
	public String getNaturezaOperacao() { return this.naturezaOperacao; }
	public void setNaturezaOperacao(String naturezaOperacao) { this.naturezaOperacao = naturezaOperacao; }
	
	@Field(value = "indicador_escala_relevante")
	public String getIndicadorEscalaRelevante() { return this.indicadorEscalaRelevante; }
	public void setIndicadorEscalaRelevante(String indicadorEscalaRelevante) { this.indicadorEscalaRelevante = indicadorEscalaRelevante; }
	
	// As with the PIS and COFINS pairs, the IPI rate is stored independently of its code; nothing
	// here ties a rate to a particular enquadramento value.
	@Field(value = "codigo_enquadramento_ipi")
	public String getCodigoEnquadramentoIPI() { return codigoEnquadramentoIPI; }
	public void setCodigoEnquadramentoIPI(String codigoEnquadramentoIPI) { this.codigoEnquadramentoIPI = codigoEnquadramentoIPI; }
	
	@Field(value = "aliquota_ipi")
	public Double getAliquotaIPI() { return aliquotaIPI; }
	public void setAliquotaIPI(Double aliquotaIPI) { this.aliquotaIPI = aliquotaIPI; }

}
