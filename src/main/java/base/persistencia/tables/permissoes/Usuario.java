/*
 * Maps tb_usuario. The default query's left joins bring in the user's organization, employee, the
 * employee's perfil and the user group as lookup fields. It implements IUsuario through idUsuario
 * and idOrganizacao, and usesDarkTheme reads its per-user theme flag.
 */
package base.persistencia.tables.permissoes;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;

/**
 * A user of the system. senha holds the SHA-256 hex of the plain password (see
 * UsuarioManager.findByLoginSenha).
 */
@Table(value = "tb_usuario", generator = "gen_tb_usuario")
@QueryDefault(alias = "u",
		from = "tb_usuario u "
			+ "left join tb_org o on (o.id_org = u.id_org) "
			+ "left join tb_funcionario f on (f.id_funcionario = u.id_funcionario) "
			+ "left join tb_perfil p on (p.id_perfil = f.id_perfil) "
			+ "left join tb_grupo_usuario gu on (gu.id_grupo_usuario = u.id_grupo_usuario) ",
		where = "1=1")
public class Usuario extends Base implements IUsuario, Serializable {

	private Integer idUsuario;
	private String nome;
	private String descricao;
	private String login;
	private String senha;
	private String status;
	private Integer idGrupoUsuario;
	private Integer idFuncionario;
	private Integer flagAcessoTodasContas;
	private Integer temaEscuro;
	/**
	 * The underscore fields come from joined tables, not from tb_usuario. Because the joins are
	 * left joins, they stay null when the user has no matching organization, employee, perfil or
	 * group.
	 */
	private Integer _idCliente;
	private String _nomePerfil;
	private String _funcionario;
	private Integer _idSetor;
	private String _tipoGrupoUsuario;

	public Usuario() {
	}

	/**
	 * Sets only the key; every other field stays null.
	 */
	public Usuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field(value = "id_usuario", isPrimaryKey = true)
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * login and status are marked MatchMode.EXACT, unlike the other columns here.
	 */
	@Field(value = "login", matchMode = MatchMode.EXACT)
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Field("senha")
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("id_grupo_usuario")
	public Integer getIdGrupoUsuario() {
		return idGrupoUsuario;
	}

	public void setIdGrupoUsuario(Integer idGrupoUsuario) {
		this.idGrupoUsuario = idGrupoUsuario;
	}

	@Field("id_funcionario")
	public Integer getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Integer idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	@Field("flag_acesso_todas_contas")
	public Integer getFlagAcessoTodasContas() {
		return flagAcessoTodasContas;
	}

	public void setFlagAcessoTodasContas(Integer flagAcessoTodasContas) {
		this.flagAcessoTodasContas = flagAcessoTodasContas;
	}

	@Field("tema_escuro")
	public Integer getTemaEscuro() {
		return temaEscuro;
	}

	public void setTemaEscuro(Integer temaEscuro) {
		this.temaEscuro = temaEscuro;
	}

	/**
	 * The client of the user's organization, read from o.id_cliente.
	 */
	@Lookup(alias = "_idCliente", column = "id_cliente", columnAlias = "o")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}

	@Lookup(alias = "_nomePerfil", column = "nome", columnAlias = "p")
	public String get_nomePerfil() {
		return _nomePerfil;
	}

	public void set_nomePerfil(String _nomePerfil) {
		this._nomePerfil = _nomePerfil;
	}

	/**
	 * Reads p.nome, the same column as _nomePerfil, so the two always hold the same value.
	 */
	@Lookup(alias = "_funcionario", column = "nome", columnAlias = "p")
	public String get_funcionario() {
		return _funcionario;
	}

	public void set_funcionario(String _funcionario) {
		this._funcionario = _funcionario;
	}

	/**
	 * Read from the employee row f. It is null when idFuncionario is null or matches no employee.
	 */
	@Lookup(alias = "_idSetor", column = "id_setor", columnAlias = "f")
	public Integer get_idSetor() {
		return _idSetor;
	}

	public void set_idSetor(Integer _idSetor) {
		this._idSetor = _idSetor;
	}

	/**
	 * Holds gu.tipo, the column in which GrupoUsuario.TIPO_ADMIN marks administrator groups.
	 */
	@Lookup(alias = "_tipoGrupoUsuario", column = "tipo", columnAlias = "gu")
	public String get_tipoGrupoUsuario() {
		return _tipoGrupoUsuario;
	}

	public void set_tipoGrupoUsuario(String _tipoGrupoUsuario) {
		this._tipoGrupoUsuario = _tipoGrupoUsuario;
	}

	@Override
	public Integer idUsuario() {
		return idUsuario;
	}

	@Override
	public Integer idOrganizacao() {
		return getId_org();
	}

	/**
	 * The user chose the dark look (temaEscuro = 1).
	 */
	public boolean usesDarkTheme() {
		// The null check comes first because comparing a null Integer with 1 would unbox it and
		// throw NullPointerException. With it, null gives false and 1 gives true; 0 or any other
		// value gives false.
		return temaEscuro != null && temaEscuro == 1;
	}

	@Override
	public String toString() {
		// Returns nome, null while unset.
		return nome;
	}
}
