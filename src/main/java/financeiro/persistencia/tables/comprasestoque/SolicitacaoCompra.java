/*
 * Maps a purchase request header to tb_solicitacao_compra: requester, cost center, approval
 * status, receipt status, notes, request date, deadline and a material-request column. The default
 * query joins the requesting employee and their profile, plus an optional sector and cost center.
 * It also computes per-request summaries of the product lines through correlated subqueries. Those
 * lines live in tb_produto_solicitacao_compra, are mapped by ProdutoSolicitacaoCompra, and read
 * their request date from this header.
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
 * Employee and profile are inner joins, so a request whose employee or profile row is missing is
 * left out of the default query. Sector and cost center are left joins, and a missing row only
 * leaves _setor or _centroCusto null.
 */
@Table(value = "tb_solicitacao_compra", generator = "gen_tb_solicitacao_compra", excludeFields={""})
@QueryDefault(alias = "sc", from = "tb_solicitacao_compra sc "
		+ " join tb_funcionario f on f.id_funcionario = sc.id_funcionario "
		+ " join tb_perfil p on p.id_perfil = f.id_perfil "
		+ " left join tb_setor s on s.id_setor = f.id_setor "
		+ " left join tb_centro_custo cc on cc.id_centro_custo = sc.id_centro_custo ", where = " 1=1 ")
public class SolicitacaoCompra extends Base implements Serializable {

	private Integer idSolicitacaoCompra;

	private Integer idFuncionario;

	private Integer idCentroCusto;
	
	// Header statuses use the forms APROVADA and REJEITADA and add APROVADA_PARCIALMENTE, none of
	// which equals a product-line constant.
	public static String AGUARDANDO = "AGUARDANDO";
	public static String APROVADA = "APROVADA";
	public static String APROVADA_PARCIALMENTE = "APROVADA_PARCIALMENTE";
	public static String REJEITADA = "REJEITADA";
	private String situacao;
	
	public static String RECEBIDO = "RECEBIDO";
	private String situacaoRecebimento;
	
	private String observacao;

	private java.sql.Date dataSolicitacao;

	// Uses the same column name as the primary key of SolicitacaoMaterial. It is not joined in the
	// default query, so no lookup here reads from it.
	private Integer idSolicitacaoMaterial;
	
	private Date prazo;

	private String _setor;
	private String _funcionario;
	private Integer _quantidadeProdutos;
	private String _produtos;
	private String _centroCusto;

	@Field(value = "id_solicitacao_compra", isPrimaryKey = true)
	public Integer getIdSolicitacaoCompra() {
		return idSolicitacaoCompra;
	}

	public void setIdSolicitacaoCompra(Integer idSolicitacaoCompra) {
		this.idSolicitacaoCompra = idSolicitacaoCompra;
	}

	@Field("id_funcionario")
	public Integer getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Integer idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	@Field("id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}

	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}

	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field("observacao")
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Field("data_solicitacao")
	public java.sql.Date getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(java.sql.Date dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	@Lookup(alias = "_setor", column = "descricao", columnAlias="s")
	public String get_setor() {
		return _setor;
	}

	public void set_setor(String _setor) {
		this._setor = _setor;
	}

	// The name comes from the profile row p, reached through the employee, not from tb_funcionario
	// itself.
	@Lookup(alias = "_funcionario", column = "nome", columnAlias="p")
	public String get_funcionario() {
		return _funcionario;
	}

	public void set_funcionario(String _funcionario) {
		this._funcionario = _funcionario;
	}

	// The split makes alias, dot and column read as a correlated subquery: select
	// count(x.id_produto) from the request-line table where x.id_solicitacao_compra =
	// sc.id_solicitacao_compra. count skips nulls, so free-text lines without a product are not
	// counted. Three lines, one with no id_produto, give 2.
	@Lookup(alias = "_quantidadeProdutos", columnAlias = "(select count(x", column = "id_produto) from tb_produto_solicitacao_compra x where x.id_solicitacao_compra = sc.id_solicitacao_compra) ")
	public Integer get_quantidadeProdutos() {
		return _quantidadeProdutos;
	}

	public void set_quantidadeProdutos(Integer _quantidadeProdutos) {
		this._quantidadeProdutos = _quantidadeProdutos;
	}

	// The same split builds a subquery where group_concat joins one name per line, using the
	// product name when linked and the line's descricao otherwise. A request with no lines gives
	// null.
	@Lookup(alias = "_produtos", columnAlias = "(select group_concat(coalesce(px", column = "nome, x.descricao) ) from tb_produto_solicitacao_compra x left join tb_produto px on px.id_produto = x.id_produto where x.id_solicitacao_compra = sc.id_solicitacao_compra) ")
	public String get_produtos() {
		return _produtos;
	}

	public void set_produtos(String _produtos) {
		this._produtos = _produtos;
	}

	@Lookup(alias = "_centroCusto", column = "descricao", columnAlias="cc")
	public String get_centroCusto() {
		return _centroCusto;
	}

	public void set_centroCusto(String _centroCusto) {
		this._centroCusto = _centroCusto;
	}

	@Field("id_solicitacao_material")
	public Integer getIdSolicitacaoMaterial() {
		return idSolicitacaoMaterial;
	}

	public void setIdSolicitacaoMaterial(Integer idSolicitacaoMaterial) {
		this.idSolicitacaoMaterial = idSolicitacaoMaterial;
	}

	@Field("prazo")
	public Date getPrazo() {
		return prazo;
	}

	public void setPrazo(Date prazo) {
		this.prazo = prazo;
	}

	@Field("situacao_recebimento")
	public String getSituacaoRecebimento() {
		return situacaoRecebimento;
	}

	public void setSituacaoRecebimento(String situacaoRecebimento) {
		this.situacaoRecebimento = situacaoRecebimento;
	}
}
