/*
 * Maps one simplified product record in tb_nota_fiscal_produto_simplificado, holding descricao,
 * codigoNCM, codigoCEST, unidadeComercial, valorComercial, codigoProdutoGTIN,
 * indicadorEscalaRelevante, cnpjFabricante and origemMercadoria. Its default query reads the
 * single table under the alias nf_ps with no join. A @ValidateDelete rule attaches a check and a
 * message to deleting a row.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(
		value = "t" + "b_nota_fiscal_produto_simplificado",
		generator = "gen_tb_nota_fiscal_produto_simplificado",
		excludeFields = { "id_org" }
)
@QueryDefault(
		alias = "nf_ps",
		from = " tb_nota_fiscal_produto_simplificado nf_ps ",
		where = " 1=1 "
)
@ValidateDelete(
		itens = {
			@ValidateItem(
					query = " tb_nota_fiscal_consumidor where id_nota_fiscal_produto = :pk ",
					message = "Não é possível excluir este Produto por conter Nota Fiscal vinculada"
			),
		}
)
public class NotaFiscalProdutoSimplificado extends Base {

	private Integer idNotaFiscalProdutoSimplificado;
	private String descricao;
	private String codigoNCM;
	private String codigoCEST;
	private String unidadeComercial;
	// valorComercial is the only amount in this class, a boxed Double that is null until set; the
	// class has no quantity or tax field.
	private Double valorComercial;
	private String codigoProdutoGTIN;
	private String indicadorEscalaRelevante;
	private String cnpjFabricante;
	private String origemMercadoria;

	// Primary key, flagged isPrimaryKey but not isAutoIncrement.
	@Field(value = "id_nota_fiscal_produto_simplificado", isPrimaryKey = true)
	public Integer getIdNotaFiscalProdutoSimplificado() {
		return idNotaFiscalProdutoSimplificado;
	}
	public void setIdNotaFiscalProdutoSimplificado(Integer idNotaFiscalProdutoSimplificado) {
		this.idNotaFiscalProdutoSimplificado = idNotaFiscalProdutoSimplificado;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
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

	@Field("valor_comercial")
	public Double getValorComercial() {
		return valorComercial;
	}
	public void setValorComercial(Double valorComercial) {
		this.valorComercial = valorComercial;
	}

	@Field("codigo_produto_gtin")
	public String getCodigoProdutoGTIN() {
		return codigoProdutoGTIN;
	}
	public void setCodigoProdutoGTIN(String codigoProdutoGTIN) {
		this.codigoProdutoGTIN = codigoProdutoGTIN;
	}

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

	@Field("origem_mercadoria")
	public String getOrigemMercadoria() {
		return origemMercadoria;
	}
	public void setOrigemMercadoria(String origemMercadoria) {
		this.origemMercadoria = origemMercadoria;
	}
}
