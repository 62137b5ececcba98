/*
 * Maps one line of a material request to tb_produto_solicitacao_material. The line names a stock
 * item through idProdutoEstoque, and the product, unit and account are reached through that item.
 * Getters and setters cover the line's own columns, and the underscore-prefixed properties are
 * lookups read from the default query's joins. Three string constants sit beside the situacao
 * column.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join here is inner. The default query therefore returns only lines whose request, stock
 * item, product, unit and product account all exist, so a product without an id_plano_conta hides
 * all its lines. The account always comes from the product, since the line has no account column.
 */
@Table(value = "tb_produto_solicitacao_material", generator = "gen_tb_produto_solicitacao_material", excludeFields={""})
@QueryDefault(alias = "psm", from = "tb_produto_solicitacao_material psm "
		+ " join tb_solicitacao_material sm on sm.id_solicitacao_material = psm.id_solicitacao_material "
		+ " join tb_produto_estoque pe on pe.id_produto_estoque = psm.id_produto_estoque "
		+ " join tb_produto p on p.id_produto = pe.id_produto "
		+ " join tb_unidade_medida um on um.id_unidade_medida = p.id_unidade_medida "
		+ " join tb_plano_conta pl on pl.id_plano_conta = p.id_plano_conta ", where = " 1=1 ")
public class ProdutoSolicitacaoMaterial extends Base implements Serializable {

	private Integer idProdutoSolicitacaoMaterial;

	private Integer idSolicitacaoMaterial;

	private Integer idProdutoEstoque;

	private Double quantidade;
	
	// Public static strings whose text equals their names. They match the purchase-request line's
	// values, not the header forms ending in A.
	public static String AGUARDANDO = "AGUARDANDO";
	public static String APROVADO = "APROVADO";
	public static String REJEITADO = "REJEITADO";
	private String situacao;
	
	private String _produto;
	private String _unidadeMedida;
	// Product id reached through the stock item, since the line itself stores only
	// idProdutoEstoque.
	private Integer _idProduto;
	private Integer _idPlanoConta;
	private String _planoConta;

	@Field(value = "id_produto_solicitacao_material", isPrimaryKey = true)
	public Integer getIdProdutoSolicitacaoMaterial() {
		return idProdutoSolicitacaoMaterial;
	}

	public void setIdProdutoSolicitacaoMaterial(Integer idProdutoSolicitacaoMaterial) {
		this.idProdutoSolicitacaoMaterial = idProdutoSolicitacaoMaterial;
	}

	@Field("id_solicitacao_material")
	public Integer getIdSolicitacaoMaterial() {
		return idSolicitacaoMaterial;
	}

	public void setIdSolicitacaoMaterial(Integer idSolicitacaoMaterial) {
		this.idSolicitacaoMaterial = idSolicitacaoMaterial;
	}

	@Field("id_produto_estoque")
	public Integer getIdProdutoEstoque() {
		return idProdutoEstoque;
	}

	public void setIdProdutoEstoque(Integer idProdutoEstoque) {
		this.idProdutoEstoque = idProdutoEstoque;
	}

	@Field("quantidade")
	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}

	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	// Plain product name. Because the joins are inner, there is no free-text fallback like the one
	// on the purchase-request line.
	@Lookup(alias = "_produto", column = "nome", columnAlias="p")
	public String get_produto() {
		return _produto;
	}

	public void set_produto(String _produto) {
		this._produto = _produto;
	}

	@Lookup(alias = "_unidadeMedida", column = "sigla", columnAlias="um")
	public String get_unidadeMedida() {
		return _unidadeMedida;
	}

	public void set_unidadeMedida(String _unidadeMedida) {
		this._unidadeMedida = _unidadeMedida;
	}

	@Lookup(alias = "_idProduto", column = "id_produto", columnAlias="p")
	public Integer get_idProduto() {
		return _idProduto;
	}

	public void set_idProduto(Integer _idProduto) {
		this._idProduto = _idProduto;
	}

	@Lookup(alias = "_idPlanoConta", column = "id_plano_conta", columnAlias="pl")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	@Lookup(alias = "_planoConta", column = "descricao", columnAlias="pl")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
}
