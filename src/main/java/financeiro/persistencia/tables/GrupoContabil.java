/*
 * Maps tb_grupo_contabil to a bean holding an id, a description, a compoe_faturamento Integer flag
 * and an operacao string, with id_org left out of the mapped fields. @QueryDefault reads from the
 * table under the alias gcon with an always-true filter. @ValidateDelete lists one check that
 * looks for tb_plano_conta rows whose id_grupo_contabil equals this record's key, with the message
 * shown for that case.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_grupo_contabil", generator = "gen_tb_grupo_contabil", excludeFields = "id_org")
@QueryDefault(alias="gcon", from=" tb_grupo_contabil gcon ", where= " 1=1 ")
@ValidateDelete(itens=@ValidateItem(query = " tb_plano_conta WHERE id_grupo_contabil = :pk ", message = "Este Grupo Contábil está associado a registros de Plano de Contas!"))
public class GrupoContabil extends Base implements Serializable {
	private Integer idGrupoContabil;
	private String descricao;
	/**
	 * Integer rather than boolean, so it is null until set and any test on it must allow for that.
	 */
	private Integer compoeFaturamento;
	private final static String RECEITA = "RECEITA";
	private final static String DESPESA = "DESPESA";
	private String operacao;
	
	/**
	 * @return the idGrupoContabil
	 */
	@Field(value="id_grupo_contabil", isPrimaryKey=true)
	public Integer getIdGrupoContabil() {
		return idGrupoContabil;
	}

	/**
	 * @param idGrupoContabil the idGrupoContabil to set
	 */
	public void setIdGrupoContabil(Integer idGrupoContabil) {
		this.idGrupoContabil = idGrupoContabil;
	}

	/**
	 * @return the descricao
	 */
	@Field
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @return the compoeFaturamento
	 */
	@Field(value="compoe_faturamento")
	public Integer getCompoeFaturamento() {
		return compoeFaturamento;
	}

	/**
	 * @param compoeFaturamento the compoeFaturamento to set
	 */
	public void setCompoeFaturamento(Integer compoeFaturamento) {
		this.compoeFaturamento = compoeFaturamento;
	}

	/**
	 * @return the operacao
	 */
	@Field
	public String getOperacao() {
		return operacao;
	}

	/**
	 * @param operacao the operacao to set
	 */
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
}
