/*
 * Bean for a row of tb_repasse_conta, a bank account record with a description, two profile ids
 * and bank, agency and account data, keyed by id_repasse_conta. Its default query inner-joins
 * tb_perfil on id_perfil so the profile name can be read into _nome; the table declaration lists
 * id_org in excludeFields, a column no property here maps.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Because the join to tb_perfil is inner, an account whose id_perfil matches no profile is not
 * returned by the default query.
 */
@Table(value = "tb_repasse_conta", generator = "gen_tb_repasse_conta", excludeFields = "id_org")
@QueryDefault(
		alias = "rc",
		from = " tb_repasse_conta rc " +
			   "	INNER JOIN tb_perfil p on p.id_perfil = rc.id_perfil ",
		where = " 1=1 "
	)
public class RepasseConta extends Base {

	private Integer idRepasseConta;
	private String  descricao;
	private Integer idPerfil;
	private Integer idPerfilResponsavel;
	/**
	 * Bank, compe, agency, account, agenciaDV and contaDV are kept as strings, so values with
	 * leading zeros such as '0012' keep them.
	 */
	private String  banco;
	private String  compe;
	private String  agencia;
	private String  agenciaDV;
	private String  conta;
	private String  contaDV;
	
	private String _nome;
	
	@Field(value = "id_repasse_conta", isPrimaryKey = true)
	public Integer getIdRepasseConta() {
		return idRepasseConta;
		
	}
	public void setIdRepasseConta(Integer idRepasseConta) {
		this.idRepasseConta = idRepasseConta;
		
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("id_perfil_responsavel")
	public Integer getIdPerfilResponsavel() {
		return idPerfilResponsavel;
	}
	public void setIdPerfilResponsavel(Integer idPerfilResponsavel) {
		this.idPerfilResponsavel = idPerfilResponsavel;
	}

	@Field("banco")
	public String getBanco() {
		return banco;
	}
	public void setBanco(String banco) {
		this.banco = banco;
	}

	@Field("compe")
	public String getCompe() {
		return compe;
	}
	public void setCompe(String compe) {
		this.compe = compe;
	}

	@Field("agencia")
	public String getAgencia() {
		return agencia;
	}
	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	@Field("agencia_dv")
	public String getAgenciaDV() {
		return agenciaDV;
	}
	public void setAgenciaDV(String agenciaDV) {
		this.agenciaDV = agenciaDV;
	}

	@Field("conta")
	public String getConta() {
		return conta;
	}
	public void setConta(String conta) {
		this.conta = conta;
	}

	@Field("conta_dv")
	public String getContaDV() {
		return contaDV;
	}
	public void setContaDV(String contaDV) {
		this.contaDV = contaDV;
	}
	
	/**
	 * The name comes from the profile joined through id_perfil, not from id_perfil_responsavel,
	 * which this query does not join.
	 */
	@Lookup(columnAlias = "p", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}
	public void set_nome(String _nome) {
		this._nome = _nome;
	}

}
