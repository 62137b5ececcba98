/*
 * Plain bean for rows of tb_folha_item: a coded item with a description and a value. It relates to
 * a FolhaFuncionario through idFolhaFuncionario and codFuncionario, and to a competence through
 * idGuiaPagtoCompetencia. The default query reads tb_folha_item alone, and its where clause "1=1"
 * applies no filter.
 */
package financeiro.persistencia.tables.guia.pagamento;

import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_folha_item", generator = "gen_tb_folha_item", excludeFields = "")
@QueryDefault(alias = "fi", from = " tb_folha_item fi ", where = " 1=1  ")
public class FolhaItem extends Base {

	private Integer idFolhaItem;
	private Integer idFolhaFuncionario;
	private String codItem;
	private String codFuncionario;
	/**
	 * valor is held as text, not as a number, so any arithmetic on it needs a parse step first.
	 */
	private String valor;
	private String descricao;
	/**
	 * The competence id is stored directly here, even though the linked FolhaFuncionario carries
	 * the same field.
	 */
	private Integer idGuiaPagtoCompetencia;

	public FolhaItem() {
	}

	public Integer getIdFolhaItem() {
		return idFolhaItem;
	}

	public void setIdFolhaItem(Integer idFolhaItem) {
		this.idFolhaItem = idFolhaItem;
	}

	public Integer getIdFolhaFuncionario() {
		return idFolhaFuncionario;
	}

	public void setIdFolhaFuncionario(Integer idFolhaFuncionario) {
		this.idFolhaFuncionario = idFolhaFuncionario;
	}

	public String getCodItem() {
		return codItem;
	}

	public void setCodItem(String codItem) {
		this.codItem = codItem;
	}

	public String getCodFuncionario() {
		return codFuncionario;
	}

	public void setCodFuncionario(String codFuncionario) {
		this.codFuncionario = codFuncionario;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getIdGuiaPagtoCompetencia() {
		return idGuiaPagtoCompetencia;
	}

	public void setIdGuiaPagtoCompetencia(Integer idGuiaPagtoCompetencia) {
		this.idGuiaPagtoCompetencia = idGuiaPagtoCompetencia;
	}

}
