/*
 * Maps one row of tb_grupo_calculo, which links a parent account group to a child account group by
 * their ids. The default query joins the row twice to tb_grupo_contas: once as gcp for the parent
 * and once as gcf for the child. Every lookup getter reads from gcf, so the description, order,
 * operation, acronym, level and index filled in here belong to the child group, never the parent.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner joins. A calculation row whose id_grupo_pai or id_grupo_filho has no
 * matching row in tb_grupo_contas therefore drops out of the default query. The id_org column is
 * named in excludeFields.
 */
@Table(value = "tb_grupo_calculo", generator = "gen_tb_grupo_calculo",excludeFields = "id_org")
@QueryDefault(
		alias = "gcl",
		from = " tb_grupo_calculo gcl " +
				"inner join tb_grupo_contas gcp on gcp.id_grupo_contas = gcl.id_grupo_pai " +
				"inner join tb_grupo_contas gcf on gcf.id_grupo_contas = gcl.id_grupo_filho ",
		where = " 1=1 ")
public class GrupoCalculo extends Base {
	private static final long serialVersionUID = 1L;

	/**
	 * idGrupoPai and idGrupoFilho both hold tb_grupo_contas ids; the default query's joins use
	 * them to reach the parent (gcp) and child (gcf) rows.
	 */
	private Integer idGrupoCalculo;
	private Integer idGrupoPai;
	private Integer idGrupoFilho;
	
	private String _descricao;
	private String _ordem;
	private String _operacao;
	private String _sigla;
	/**
	 * _nivel is the one Integer lookup, matching the Integer nivel column of GrupoContas; the
	 * other lookups are Strings, as the same columns are in that class.
	 */
	private Integer _nivel;
	private String _indice;
	
	@Field(value = "id_grupo_calculo",isPrimaryKey = true)
	public Integer getIdGrupoCalculo() {
		return idGrupoCalculo;
	}

	public void setIdGrupoCalculo(Integer idGrupoCalculo) {
		this.idGrupoCalculo = idGrupoCalculo;
	}

	@Field(value = "id_grupo_pai")
	public Integer getIdGrupoPai() {
		return idGrupoPai;
	}

	public void setIdGrupoPai(Integer idGrupoPai) {
		this.idGrupoPai = idGrupoPai;
	}

	@Field(value = "id_grupo_filho")
	public Integer getIdGrupoFilho() {
		return idGrupoFilho;
	}

	public void setIdGrupoFilho(Integer idGrupoFilho) {
		this.idGrupoFilho = idGrupoFilho;
	}

	@Lookup(columnAlias = "gcf", column="descricao", alias = "_descricao")
	public String get_descricao() {
		return _descricao;
	}

	public void set_descricao(String _descricao) {
		this._descricao = _descricao;
	}

	@Lookup(columnAlias="gcf",column = "ordem",alias = "_ordem")
	public String get_ordem() {
		return _ordem;
	}

	public void set_ordem(String _ordem) {
		this._ordem = _ordem;
	}

	@Lookup(columnAlias="gcf",column = "operacao",alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Lookup(columnAlias="gcf",column = "sigla",alias = "_sigla")
	public String get_sigla() {
		return _sigla;
	}

	public void set_sigla(String _sigla) {
		this._sigla = _sigla;
	}

	@Lookup(columnAlias = "gcf",column = "nivel",alias = "_nivel")
	public Integer get_nivel() {
		return _nivel;
	}

	public void set_nivel(Integer _nivel) {
		this._nivel = _nivel;
	}
	@Lookup(columnAlias = "gcf",column = "indice", alias = "_indice")
	public String get_indice() {
		return _indice;
	}

	public void set_indice(String _indice) {
		this._indice = _indice;
	}
}
