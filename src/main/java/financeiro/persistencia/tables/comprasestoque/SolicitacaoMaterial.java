/*
 * Maps a material request header to tb_solicitacao_material: requester, status, notes, comment,
 * request date and deadline. The default query joins the employee and profile and optionally the
 * sector. Correlated subqueries summarize the request's lines from
 * tb_produto_solicitacao_material, the table ProdutoSolicitacaoMaterial maps. Unlike the purchase
 * request header, it carries no cost center.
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
 * Employee and profile are inner joins, so requests lacking either row are left out of the default
 * query. The sector is a left join, and a missing sector only leaves _setor null.
 */
@Table(value = "tb_solicitacao_material", generator = "gen_tb_solicitacao_material", excludeFields={""})
@QueryDefault(alias = "sm", from = "tb_solicitacao_material sm "
		+ " join tb_funcionario f on f.id_funcionario = sm.id_funcionario "
		+ " join tb_perfil p on p.id_perfil = f.id_perfil "
		+ " left join tb_setor s on s.id_setor = f.id_setor ", where = " 1=1 ")
public class SolicitacaoMaterial extends Base implements Serializable {

	private Integer idSolicitacaoMaterial;

	private Integer idFuncionario;
	
	// Public static strings whose text equals their names. They use the same forms as the purchase
	// request header, not the line forms ending in O.
	public static String AGUARDANDO = "AGUARDANDO";
	public static String APROVADA = "APROVADA";
	public static String APROVADA_PARCIALMENTE = "APROVADA_PARCIALMENTE";
	public static String REJEITADA = "REJEITADA";
	private String situacao;

	private String observacao;

	private String comentario;

	private java.sql.Date dataSolicitacao;

	private String _setor;
	private String _funcionario;
	private Integer _quantidadeProdutos;
	private String _produtos;
	
	private Date prazo;

	@Field(value = "id_solicitacao_material", isPrimaryKey = true)
	public Integer getIdSolicitacaoMaterial() {
		return idSolicitacaoMaterial;
	}

	public void setIdSolicitacaoMaterial(Integer idSolicitacaoMaterial) {
		this.idSolicitacaoMaterial = idSolicitacaoMaterial;
	}

	@Field("id_funcionario")
	public Integer getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Integer idFuncionario) {
		this.idFuncionario = idFuncionario;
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

	// The name comes from the profile row p, reached through the employee, not from
	// tb_funcionario.
	@Lookup(alias = "_funcionario", column = "nome", columnAlias="p")
	public String get_funcionario() {
		return _funcionario;
	}

	public void set_funcionario(String _funcionario) {
		this._funcionario = _funcionario;
	}

	// Alias, dot and column form a correlated count of x.id_produto_estoque for this request. Only
	// lines with a null stock item are skipped, so two ordinary lines give 2.
	@Lookup(alias = "_quantidadeProdutos", columnAlias = "(select count(x", column = "id_produto_estoque) from tb_produto_solicitacao_material x where x.id_solicitacao_material = sm.id_solicitacao_material) ")
	public Integer get_quantidadeProdutos() {
		return _quantidadeProdutos;
	}

	public void set_quantidadeProdutos(Integer _quantidadeProdutos) {
		this._quantidadeProdutos = _quantidadeProdutos;
	}

	// Names reach the product through inner joins to the stock item and the product, so a line
	// whose stock item or product row is missing adds no name. group_concat gives null when no
	// line qualifies.
	@Lookup(alias = "_produtos", columnAlias = "(select group_concat(px", column = "nome) from tb_produto_solicitacao_material x "
			+ "join tb_produto_estoque pex on pex.id_produto_estoque = x.id_produto_estoque  "
			+ " join tb_produto px on px.id_produto = pex.id_produto where x.id_solicitacao_material = sm.id_solicitacao_material) ")
	public String get_produtos() {
		return _produtos;
	}

	public void set_produtos(String _produtos) {
		this._produtos = _produtos;
	}

	@Field("prazo")
	public Date getPrazo() {
		return prazo;
	}

	public void setPrazo(Date prazo) {
		this.prazo = prazo;
	}

	@Field("comentario")
	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
}
