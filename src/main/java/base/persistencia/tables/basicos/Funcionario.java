/*
 * Persistence bean for tb_funcionario, linking an employee row to a perfil and to an optional
 * user, setor and department, with a payroll number and a status. The default query inner-joins
 * tb_perfil under alias p, so an employee whose perfil row is missing is not returned by it. The
 * name and CPF are not stored on tb_funcionario; the two lookups read them from the joined perfil.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_funcionario", generator = "gen_tb_funcionario")
@QueryDefault(alias = "f",
		from = "tb_funcionario f "
			+ "join tb_perfil p on (p.id_perfil = f.id_perfil) ",
		where = "1=1")
public class Funcionario extends Base {

	private Integer idFuncionario;
	/**
	 * Join key to p.id_perfil; the source of _nome and _cpf.
	 */
	private Integer idPerfil;
	private Integer idUsuario;
	/**
	 * Refers to a tb_setor row by its id_setor, the key of Setor.
	 */
	private Integer idSetor;
	private Integer idDepartamento;
	private String numeroFolha;
	private String status;
	private String _nome;
	private String _cpf;

	@Field(value = "id_funcionario", isPrimaryKey = true)
	public Integer getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Integer idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("id_setor")
	public Integer getIdSetor() {
		return idSetor;
	}

	public void setIdSetor(Integer idSetor) {
		this.idSetor = idSetor;
	}

	@Field("id_departamento")
	public Integer getIdDepartamento() {
		return idDepartamento;
	}

	public void setIdDepartamento(Integer idDepartamento) {
		this.idDepartamento = idDepartamento;
	}

	/**
	 * Filters on numero_folha compare the whole value, so "12" does not find "123".
	 */
	@Field(value = "numero_folha", matchMode = MatchMode.EXACT)
	public String getNumeroFolha() {
		return numeroFolha;
	}

	public void setNumeroFolha(String numeroFolha) {
		this.numeroFolha = numeroFolha;
	}

	/**
	 * Kept as a String, not as the Status enum, and filtered by exact value.
	 */
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Read from p.nome of the joined perfil, not stored on tb_funcionario.
	 */
	@Lookup(alias = "_nome", column = "nome", columnAlias = "p")
	public String get_nome() {
		return _nome;
	}

	public void set_nome(String _nome) {
		this._nome = _nome;
	}

	/**
	 * Read from p.cpf of the joined perfil.
	 */
	@Lookup(alias = "_cpf", column = "cpf", columnAlias = "p")
	public String get_cpf() {
		return _cpf;
	}

	public void set_cpf(String _cpf) {
		this._cpf = _cpf;
	}
}
