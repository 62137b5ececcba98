/*
 * Maps tb_asaas_conta with just a key, drawn from the generator gen_tb_asaas_conta, and a name.
 * Unlike the other Asaas tables here, its @Table excludes no inherited columns.
 */
package financeiro.persistencia.tables.asaas;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An account at Asaas, chosen by its name in AsaasContaLov.
 */
@Table(value = "tb_asaas_conta", generator = "gen_tb_asaas_conta")
@QueryDefault(alias = "aco", from = " tb_asaas_conta aco ", where = " 1=1 ")
public class AsaasConta extends Base implements Serializable {
	private Integer idAsaasConta;
	private String nome;

	@Field(value = "id_asaas_conta", isPrimaryKey = true)
	public Integer getIdAsaasConta() {
		return idAsaasConta;
	}

	public void setIdAsaasConta(Integer idAsaasConta) {
		this.idAsaasConta = idAsaasConta;
	}

	/**
	 * nome is the only descriptive column and has no matchMode given, so it uses the default one.
	 */
	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
