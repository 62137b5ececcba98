/*
 * Maps one product line of a purchase quote to tb_produto_orcamento, with getter and setter pairs
 * for its own columns and underscore-prefixed lookups filled from the joined rows of the default
 * query. That query always joins the quote header and optionally joins the product, its unit of
 * measure and a chart-of-accounts row. A line can therefore carry a catalog product or only free
 * text. New keys come from the generator gen_tb_produto_orcamento. No method computes anything:
 * each getter returns what the framework or a setter last stored.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The account join prefers the line's own id_plano_conta and falls back to the product's. With
 * po.id_plano_conta null and p.id_plano_conta 7, pl is account 7. The inner join to
 * tb_orcamento_compra drops lines whose quote row is missing, and where 1=1 adds no filter.
 */
@Table(value = "tb_produto_orcamento", generator = "gen_tb_produto_orcamento", excludeFields={""})
@QueryDefault(alias = "po", from = "tb_produto_orcamento po " + 
		"	JOIN tb_orcamento_compra oc ON (oc.id_orcamento_compra = po.id_orcamento_compra) " + 
		"	LEFT JOIN tb_produto p ON (po.id_produto = p.id_produto) " +
		"	LEFT JOIN tb_unidade_medida um ON (um.id_unidade_medida = p.id_unidade_medida) " +
		"   LEFT JOIN tb_plano_conta pl on (pl.id_plano_conta = coalesce(po.id_plano_conta, p.id_plano_conta) ) ", where = " 1=1 ")
public class ProdutoOrcamento extends Base implements Serializable {

	private Integer idProdutoOrcamento;

	private Integer idProduto;

	private Integer idOrcamentoCompra;

	private Integer idProdutoSolicitacaoCompra;

	private Double quantidade;

	private Double valorUnitario;

	// Stored as its own column, and nothing in this class ties it to quantidade times
	// valorUnitario. Setting quantidade 2 and valorUnitario 5.0 leaves this value as it was rather
	// than making it 10.0.
	private Double valorTotal;

	private Integer isEstoque;

	private String descricao;

	private String referenciaFabricante;

	private String justificativa;

	private Integer idPlanoConta;

	private String _produto;

	private String _unidadeMedida;
	
	private String _siglaUnidadeMedida;

	// Resolved account id read from pl, unlike idPlanoConta, which is only the line's own column.
	// In the example above idPlanoConta stays null while this holds 7.
	private Integer _idPlanoConta;

	private String _planoConta;

	@Field(value = "id_produto_orcamento", isPrimaryKey = true)
	public Integer getIdProdutoOrcamento() {
		return idProdutoOrcamento;
	}

	public void setIdProdutoOrcamento(Integer idProdutoOrcamento) {
		this.idProdutoOrcamento = idProdutoOrcamento;
	}

	@Field("id_produto")
	public Integer getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

	@Field("id_orcamento_compra")
	public Integer getIdOrcamentoCompra() {
		return idOrcamentoCompra;
	}

	public void setIdOrcamentoCompra(Integer idOrcamentoCompra) {
		this.idOrcamentoCompra = idOrcamentoCompra;
	}

	@Field("quantidade")
	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}

	@Field("valor_unitario")
	public Double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
	
	@Field("valor_total")
	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	// columnAlias and column are split around the dot that normally joins a table alias and a
	// column, so together they read coalesce(p.nome, po.descricao). For a line with no product,
	// the p row is absent and nome is null, so the line shows its own descricao.
	@Lookup(alias = "_produto", columnAlias="coalesce(p", column = "nome, po.descricao)")
	public String get_produto() {
		return _produto;
	}


	public void set_produto(String _produto) {
		this._produto = _produto;
	}

	// Holds the unit's description, while the abbreviation comes separately through
	// _siglaUnidadeMedida. The request-line classes map sigla into their _unidadeMedida instead.
	@Lookup(alias = "_unidadeMedida", column = "descricao", columnAlias="um")
	public String get_unidadeMedida() {
		return _unidadeMedida;
	}

	public void set_unidadeMedida(String _unidadeMedida) {
		this._unidadeMedida = _unidadeMedida;
	}

	@Lookup(alias = "_idPlanoConta", column = "id_plano_conta", columnAlias="pl")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	@Lookup(alias = "_siglaUnidadeMedida", column = "sigla", columnAlias="um")
	public String get_siglaUnidadeMedida() {
		return _siglaUnidadeMedida;
	}

	public void set_siglaUnidadeMedida(String _siglaUnidadeMedida) {
		this._siglaUnidadeMedida = _siglaUnidadeMedida;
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

	// Uses the same column name as the primary key of ProdutoSolicitacaoCompra, which lets a quote
	// line point back at a purchase request line.
	@Field("id_produto_solicitacao_compra")
	public Integer getIdProdutoSolicitacaoCompra() {
		return idProdutoSolicitacaoCompra;
	}

	public void setIdProdutoSolicitacaoCompra(Integer idProdutoSolicitacaoCompra) {
		this.idProdutoSolicitacaoCompra = idProdutoSolicitacaoCompra;
	}
}
