/*
 * Maps an employment-link row that ties a funcionario to a departamento by their ids and holds a
 * payroll code. Unlike several beans here, it lists no excludeFields, so id_org stays in its
 * mapping.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_vinculo_empregaticio", generator = "gen_tb_vinculo_empregaticio")
public class VinculoEmpregaticio extends Base {

	private Integer idVinculoEmpregaticio;
	private Integer idFuncionario;
	private Integer idDepartamento;
	private String codigoFolha;

	@Field(value = "id_vinculo_empregaticio", isPrimaryKey = true)
	public Integer getIdVinculoEmpregaticio() {
		return idVinculoEmpregaticio;
	}

	public void setIdVinculoEmpregaticio(Integer idVinculoEmpregaticio) {
		this.idVinculoEmpregaticio = idVinculoEmpregaticio;
	}

	@Field("id_funcionario")
	public Integer getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Integer idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	@Field("id_departamento")
	public Integer getIdDepartamento() {
		return idDepartamento;
	}

	public void setIdDepartamento(Integer idDepartamento) {
		this.idDepartamento = idDepartamento;
	}

	/**
	 * The only column of this bean declared with MatchMode.EXACT. The two id columns are Integers,
	 * and nothing else here is text.
	 */
	@Field(value = "codigo_folha", matchMode = MatchMode.EXACT)
	public String getCodigoFolha() {
		return codigoFolha;
	}

	public void setCodigoFolha(String codigoFolha) {
		this.codigoFolha = codigoFolha;
	}
}
