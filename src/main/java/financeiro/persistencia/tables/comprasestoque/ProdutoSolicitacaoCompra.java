/*
 * Maps one product line of a purchase request to tb_produto_solicitacao_compra, pairing getters
 * and setters for its columns with lookups taken from the default query's joins. That query always
 * joins the request header, which supplies the request date. It optionally joins the product, its
 * unit and an account row. A line may name a catalog product through idProduto or describe an item
 * only in descricao, and the product lookup covers both cases. Three string constants sit beside
 * the situacao column.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Here the product's account wins and the line's own id_plano_conta is only the fallback, the
 * reverse of the quote-line mapping. With p.id_plano_conta 3 and psc.id_plano_conta 9, pl is
 * account 3. where 1=1 adds no filter.
 */
@Table(value = "tb_produto_solicitacao_compra", generator = "gen_tb_produto_solicitacao_compra", excludeFields={""})
@QueryDefault(alias = "psc", from = "tb_produto_solicitacao_compra psc "
		+ " join tb_solicitacao_compra sc on sc.id_solicitacao_compra = psc.id_solicitacao_compra "
		+ " left join tb_produto p on p.id_produto = psc.id_produto "
		+ " left join tb_unidade_medida um on um.id_unidade_medida = p.id_unidade_medida "
		+ " left join tb_plano_conta pl on (pl.id_plano_conta = coalesce(p.id_plano_conta, psc.id_plano_conta) )", where = " 1=1 ")
public class ProdutoSolicitacaoCompra extends Base implements Serializable {

	private Integer idProdutoSolicitacaoCompra;

	private Integer idSolicitacaoCompra;

	private Integer idProduto;

	private Double quantidade;

	private java.sql.Date _dataSolicitacao;
	
	// Public static strings whose text equals their names. The request header defines APROVADA and
	// REJEITADA, so a line value APROVADO never equals a header constant.
	public static String AGUARDANDO = "AGUARDANDO";
	public static String APROVADO = "APROVADO";
	public static String REJEITADO = "REJEITADO";
	private String situacao;
	private Integer isEstoque;
	private String descricao;
	private String referenciaFabricante;
	private String justificativa;
	private Integer idPlanoConta;
	
	private String _produto;
	private String _unidadeMedida;
	private String _planoConta;

	@Field(value = "id_produto_solicitacao_compra", isPrimaryKey = true)
	public Integer getIdProdutoSolicitacaoCompra() {
		return idProdutoSolicitacaoCompra;
	}

	public void setIdProdutoSolicitacaoCompra(Integer idProdutoSolicitacaoCompra) {
		this.idProdutoSolicitacaoCompra = idProdutoSolicitacaoCompra;
	}

	@Field("id_solicitacao_compra")
	public Integer getIdSolicitacaoCompra() {
		return idSolicitacaoCompra;
	}

	public void setIdSolicitacaoCompra(Integer idSolicitacaoCompra) {
		this.idSolicitacaoCompra = idSolicitacaoCompra;
	}

	@Field("id_produto")
	public Integer getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

	@Field("quantidade")
	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}
	// Taken from the header sc, which is inner-joined, so every line the default query returns
	// carries its request's date.
	@Lookup(alias = "_dataSolicitacao", column = "data_solicitacao", columnAlias="sc")
	public java.sql.Date get_dataSolicitacao() {
		return _dataSolicitacao;
	}

	public void set_dataSolicitacao(java.sql.Date _dataSolicitacao) {
		this._dataSolicitacao = _dataSolicitacao;
	}

	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field("is_estoque")
	public Integer getIsEstoque() {
		return isEstoque;
	}

	public void setIsEstoque(Integer isEstoque) {
		this.isEstoque = isEstoque;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("referencia_fabricante")
	public String getReferenciaFabricante() {
		return referenciaFabricante;
	}

	public void setReferenciaFabricante(String referenciaFabricante) {
		this.referenciaFabricante = referenciaFabricante;
	}

	@Field("justificativa")
	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}
	
	// Alias and column, joined by the dot, read coalesce(p.nome, psc.descricao). A line without a
	// linked product falls back to its own free-text descricao.
	@Lookup(alias = "_produto", columnAlias="coalesce(p", column = "nome, psc.descricao)")
	public String get_produto() {
		return _produto;
	}

	public void set_produto(String _produto) {
		this._produto = _produto;
	}

	// Unlike the quote line, this maps the unit abbreviation (sigla), not its description.
	@Lookup(alias = "_unidadeMedida", column = "sigla", columnAlias="um")
	public String get_unidadeMedida() {
		return _unidadeMedida;
	}

	public void set_unidadeMedida(String _unidadeMedida) {
		this._unidadeMedida = _unidadeMedida;
	}

	// The line's own account column. It decides pl only when no product is linked or the product
	// has no account.
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Lookup(alias = "_planoConta", column = "descricao", columnAlias="pl")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
}
