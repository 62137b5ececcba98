/*
 * Maps tb_maxipago_consumer, which stores the MaxiPago customer ids kept for a profile and an
 * environment value. The default query inner-joins tb_perfil, so a consumer whose profile row is
 * missing is not returned. It then left-joins city and state, so a profile without a city still
 * appears with a null city and state. Every underscore-prefixed property is a lookup read from
 * those joins, not a column of this table. Together they give the profile's name, address,
 * contact, birth date, sex and postal code in one result for building a customer record.
 */
package financeiro.persistencia.tables.boleto;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_maxipago_consumer", generator = "gen_tb_maxipago_consumer", excludeFields = "id_org")
@QueryDefault(alias = "mc", from = "tb_maxipago_consumer mc "
		+ " join tb_perfil p on p.id_perfil = mc.id_perfil "
		+ "	LEFT JOIN tb_cidade cid" + "				ON (cid.id_cidade = p.id_cidade) "
		+ "	LEFT JOIN tb_estado est" + "				ON (est.id_estado = cid.id_estado) ", where = " 1=1 ")
public class MaxipagoConsumer extends Base {
	/**
	 * The profile id alone is the primary key, so the mapping allows one consumer row per profile;
	 * there is no generated id column.
	 */
	private Integer idPerfil;
	private String ambiente;
	private String customerId;
	/**
	 * A second customer id column, stored separately from customerid.
	 */
	private String customerIdExt;
	private String _nome;
	private String _endereco;
	private String _complemento;
	private String _cidade;
	private String _estado;
	private String _celular;
	private String _email;
	/**
	 * java.sql.Date, so only the date part of the birth date is carried.
	 */
	private Date _dataNascimento;
	private String _sexo;
	private String _cep;
	
	@Field(value = "id_perfil", isPrimaryKey=true)
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("customerid")
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Field("customerid_ext")
	public String getCustomerIdExt() {
		return customerIdExt;
	}

	public void setCustomerIdExt(String customerIdExt) {
		this.customerIdExt = customerIdExt;
	}
	
	@Field("ambiente")
	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	@Lookup(columnAlias = "p", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}

	public void set_nome(String _nome) {
		this._nome = _nome;
	}

	@Lookup(columnAlias = "p", column = "logradouro", alias = "_endereco")
	public String get_endereco() {
		return _endereco;
	}

	public void set_endereco(String _endereco) {
		this._endereco = _endereco;
	}

	@Lookup(columnAlias = "p", column = "complemento", alias = "_complemento")
	public String get_complemento() {
		return _complemento;
	}

	public void set_complemento(String _complemento) {
		this._complemento = _complemento;
	}

	/**
	 * Comes from the left-joined city; null when the profile has no city or the id does not match.
	 */
	@Lookup(columnAlias = "cid", column = "descricao", alias = "_cidade")
	public String get_cidade() {
		return _cidade;
	}

	public void set_cidade(String _cidade) {
		this._cidade = _cidade;
	}

	/**
	 * Reached through the city, so it is null whenever the city is.
	 */
	@Lookup(columnAlias = "est", column = "sigla", alias = "_estado")
	public String get_estado() {
		return _estado;
	}

	public void set_estado(String _estado) {
		this._estado = _estado;
	}

	@Lookup(columnAlias = "p", column = "celular", alias = "_celular")
	public String get_celular() {
		return _celular;
	}

	public void set_celular(String _celular) {
		this._celular = _celular;
	}

	@Lookup(columnAlias = "p", column = "email", alias = "_email")
	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}

	@Lookup(columnAlias = "p", column = "data_nascimento", alias = "_dataNascimento")
	public Date get_dataNascimento() {
		return _dataNascimento;
	}

	public void set_dataNascimento(Date _dataNascimento) {
		this._dataNascimento = _dataNascimento;
	}

	@Lookup(columnAlias = "p", column = "sexo", alias = "_sexo")
	public String get_sexo() {
		return _sexo;
	}

	public void set_sexo(String _sexo) {
		this._sexo = _sexo;
	}

	@Lookup(columnAlias = "p", column = "cep", alias = "_cep")
	public String get_cep() {
		return _cep;
	}

	public void set_cep(String _cep) {
		this._cep = _cep;
	}
}
