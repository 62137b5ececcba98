/*
 * Maps tb_conciliacao_financeira: one row per ano and mes with a situacao, the closing user and
 * time, and a client id. The default query joins v_mes to label the month and tb_usuario to bring
 * in the closing user's name. Both of these fill underscore-prefixed lookup properties.
 */
package financeiro.persistencia.tables.gestao;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner join drops any row whose mes has no match in v_mes.nr, and the where clause repeats
 * that join condition. The left join keeps rows that have no closing user, which leaves
 * _usuarioFechamento null.
 */
@Table(value = "tb_conciliacao_financeira", generator = "gen_tb_conciliacao_financeira", excludeFields = { "id_org" })
@QueryDefault(from = " tb_conciliacao_financeira cf"
		+ " inner join v_mes m on m.nr = cf.mes"
		+ " left join tb_usuario u on u.id_usuario = cf.id_usuario_fechamento ", 
		where = " m.nr = cf.mes ", 
		alias = "cf")
public class ConciliacaoFinanceira extends Base {

	private Integer idConciliacaoFinanceira;
	private Integer ano;
	private Integer mes;
	
	// Status strings declared next to situacao; setSituacao does not check values against them.
	public static String FECHADO = "FECHADO";
	public static String CONCILIACAO = "CONCILIACAO";
	
	private String situacao;
	private Integer idUsuarioFechamento;
	private Timestamp dataFechamento;
	private String _usuarioFechamento;
	private Integer idCliente;
	private String _descricao;
	
	@Field(value = "id_conciliacao_financeira", isPrimaryKey = true)
	public Integer getIdConciliacaoFinanceira() {
		return idConciliacaoFinanceira;
	}
	public void setIdConciliacaoFinanceira(Integer idConciliacaoFinanceira) {
		this.idConciliacaoFinanceira = idConciliacaoFinanceira;
	}	
 	@Field(value = "ano")
	public Integer getAno() {
		return ano;
	}
	public void setAno(Integer ano) {
		this.ano = ano;
	}
	
 	@Field(value = "mes")
	public Integer getMes() {
		return mes;
	}
	public void setMes(Integer mes) {
		this.mes = mes;
	}
	// The concat expression is split between columnAlias and column. Only when the two pieces are
	// joined with a dot do they read concat(cf.ano,'/',m.sigla), which gives ano, a slash, and
	// then the month's sigla from v_mes.
	@Lookup(columnAlias = "concat(cf", column = "ano,'/',m.sigla)", alias = "_descricao")
	public String get_descricao() {
		return _descricao;
	}
	public void set_descricao(String _descricao) {
		this._descricao = _descricao;
	}
	@Field(value = "situacao")
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	// Only the user id is stored; the name arrives through the tb_usuario join in
	// _usuarioFechamento.
	@Field(value = "id_usuario_fechamento")
	public Integer getIdUsuarioFechamento() {
		return idUsuarioFechamento;
	}
	public void setIdUsuarioFechamento(Integer idUsuarioFechamento) {
		this.idUsuarioFechamento = idUsuarioFechamento;
	}
	@Field(value="data_fechamento")
	public Timestamp getDataFechamento() {
		return dataFechamento;
	}
	public void setDataFechamento(Timestamp dataFechamento) {
		this.dataFechamento = dataFechamento;
	}
	@Lookup(columnAlias = "u", column = "nome", alias = "_usuarioFechamento")
	public String get_usuarioFechamento() {
		return _usuarioFechamento;
	}
	public void set_usuarioFechamento(String _usuarioFechamento) {
		this._usuarioFechamento = _usuarioFechamento;
	}
	@Field(value = "id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}
	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	
}
