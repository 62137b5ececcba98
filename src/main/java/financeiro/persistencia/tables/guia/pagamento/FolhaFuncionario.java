/*
 * Plain bean for rows of tb_folha_funcionario. Each row holds an employee code plus nome, funcao
 * and dpto as text, and carries ids that relate it to a GuiaPagtoCompetencia and to a
 * GuiaPagtoFuncionario.
 */
package financeiro.persistencia.tables.guia.pagamento;

import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty, so no inherited column is excluded. The default query's where clause
 * "1=1" is always true, so it filters nothing.
 */
@Table(value = "tb_folha_funcionario", generator = "gen_tb_folha_funcionario", excludeFields = "")
@QueryDefault(alias = "ff", from = " tb_folha_funcionario ff ", where = " 1=1 ")
public class FolhaFuncionario extends Base {

	private Integer idFolhaFuncionario;
	/**
	 * FolhaItem also stores codFuncionario, next to idFolhaFuncionario, so items can be matched to
	 * this entry by either the code or the id.
	 */
	private String codFuncionario;
	private String nome;
	private String funcao;
	private String dpto;
	/**
	 * The two ids are plain Integers, and nothing in this class checks that the referenced rows
	 * exist.
	 */
	private Integer idGuiaPagtoCompetencia;
	private Integer idGuiaPagtoFuncionario;

	public FolhaFuncionario() {
	}

	public Integer getIdFolhaFuncionario() {
		return idFolhaFuncionario;
	}

	public void setIdFolhaFuncionario(Integer idFolhaFuncionario) {
		this.idFolhaFuncionario = idFolhaFuncionario;
	}

	public String getCodFuncionario() {
		return codFuncionario;
	}

	public void setCodFuncionario(String codFuncionario) {
		this.codFuncionario = codFuncionario;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getFuncao() {
		return funcao;
	}

	public void setFuncao(String funcao) {
		this.funcao = funcao;
	}

	public String getDpto() {
		return dpto;
	}

	public void setDpto(String dpto) {
		this.dpto = dpto;
	}

	public Integer getIdGuiaPagtoCompetencia() {
		return idGuiaPagtoCompetencia;
	}

	public void setIdGuiaPagtoCompetencia(Integer idGuiaPagtoCompetencia) {
		this.idGuiaPagtoCompetencia = idGuiaPagtoCompetencia;
	}

	public Integer getIdGuiaPagtoFuncionario() {
		return idGuiaPagtoFuncionario;
	}

	public void setIdGuiaPagtoFuncionario(Integer idGuiaPagtoFuncionario) {
		this.idGuiaPagtoFuncionario = idGuiaPagtoFuncionario;
	}

}
