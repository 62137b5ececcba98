/*
 * Maps one budget header row of tb_orcamento: id, description, year and a principal flag, plus a
 * read-only display label built inside the query. The default query makes no joins, and id_org is
 * excluded from mapping.
 */
package financeiro.persistencia.tables.orcamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table (value = "tb_orcamento", generator = "gen_tb_orcamento", excludeFields = "id_org")
@QueryDefault (
	    alias = "orc"
	  , from  = " tb_orcamento orc "
	  , where = " 1=1 "
)
public class Orcamento extends Base {
	
	public static String COMPETENCIA = "COMPETENCIA";
	public static String CAIXA = "CAIXA";
	
	private Integer idOrcamento;
	private String descricao;
	private Integer ano;
	private Integer principal;
	private String _orcamento;
	
	
	@Field(value = "id_orcamento", isPrimaryKey = true)
	public Integer getIdOrcamento() {
		return idOrcamento;
	}
	public void setIdOrcamento(Integer idOrcamento) {
		this.idOrcamento = idOrcamento;
	}
	
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field
	public Integer getAno() {
		return ano;
	}
	public void setAno(Integer ano) {
		this.ano = ano;
	}
	
	// The concat expression is split between columnAlias and column so that, read with a dot
	// between them, it becomes concat(orc.ano,' - ',descricao); ano 7 and descricao Base would
	// yield 7 - Base.
	@Lookup(columnAlias = "concat(orc",column = "ano,' - ',descricao)", alias = "_orcamento")
	public String get_orcamento() {
		return _orcamento;
	}
	public void set_orcamento(String _orcamento) {
		this._orcamento = _orcamento;
	}
	
	
	@Field
	public Integer getPrincipal() {
		return principal;
	}
	public void setPrincipal(Integer principal) {
		this.principal = principal;
	}
	
	

}
