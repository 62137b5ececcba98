package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Classe Agencia associativa a uma conta bancaria.
 */
@Table(value = "tb_agencia",  generator = "gen_tb_agencia", excludeFields = "id_org")
@ValidateDelete(itens = {@ValidateItem(query = "tb_agencia_conta where id_agencia = :pk", message = "Não é possivel excluir esta Agência pois existem contas associadas a ela.")})
public class Agencia extends Base implements Serializable {
	private static final long 	serialVersionUID = 1L;
	// Primary key id_agencia, generated from gen_tb_agencia; the @Table annotation lists id_org in
	// excludeFields. @ValidateDelete blocks deletion while any tb_agencia_conta row has this
	// id_agencia, and reports the message given there.
	private Integer								idAgencia;
	private Integer								idBanco;
	// numero and dvAgencia are kept as strings, so leading zeros such as in 0012 are not lost as
	// they would be in an Integer.
	private String 								numero;
	private String 								nome;
	private String 								dvAgencia;
	private String 								endereco; 
	private String 								cidade;
	private String 								estado; 
	private String 								cep; 
	private String 								pais;
	private String 								fone;
	private String								nomeContato;
	private String								emailContato;
	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns nome unchanged, so an agency with no nome set gives null here rather than text.
		return this.getNome();
	}	
	
	/**
	 * @param cep the cep to set
	 */
	public void setCep(String cep) {
		this.cep = cep;
	}
	
	/**
	 * @return the cep
	 */
	@Field
	public String getCep() {
		return cep;
	}
	
	/**
	 * @param cidade the cidade to set
	 */
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	
	/**
	 * @return the cidade
	 */
	@Field
	public String getCidade() {
		return cidade;
	}
	
	/**
	 * @param endereco the endereco to set
	 */
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	
	/**
	 * @return the endereco
	 */
	@Field
	public String getEndereco() {
		return endereco;
	}
	
	/**
	 * @param estado the estado to set
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	/**
	 * @return the estado
	 */
	@Field
	public String getEstado() {
		return estado;
	}
	
	/**
	 * @param fone the fone to set
	 */
	public void setFone(String fone) {
		this.fone = fone;
	}
	
	/**
	 * @return the fone
	 */
	@Field
	public String getFone() {
		return fone;
	}
	
	/**
	 * @param id_agencia the idAgencia to set
	 */
	public void setIdAgencia(Integer id_agencia) {
		// The parameter name differs from the field, but the value always goes into idAgencia.
		this.idAgencia = id_agencia;
	}
	
	/**
	 * @return the idAgencia
	 */
	@Field(value = "id_agencia", isPrimaryKey = true)
	public Integer getIdAgencia() {
		return idAgencia;
	}
	
	/**
	 * @param nome the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	/**
	 * @return the nome
	 */
	@Field
	public String getNome() {
		return nome;
	}
	
	/**
	 * @param numero the numero to set
	 */
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	/**
	 * @return the numero
	 */
	@Field
	public String getNumero() {
		return numero;
	}
	
	/**
	 * @param pais the pais to set
	 */
	public void setPais(String pais) {
		this.pais = pais;
	}
	
	/**
	 * @return the pais
	 */
	@Field
	public String getPais() {
		return pais;
	}

	/**
	 * @return the dvAgencia
	 */
	@Field(value = "dv_agencia")
	public String getDvAgencia() {
		return dvAgencia;
	}

	/**
	 * @param dvAgencia the dvAgencia to set
	 */
	public void setDvAgencia(String dvAgencia) {
		this.dvAgencia = dvAgencia;
	}

	/**
	 * @return the idBanco
	 */
	@Field(value = "id_banco")
	public Integer getIdBanco() {
		return idBanco;
	}

	/**
	 * @param idBanco the idBanco to set
	 */
	public void setIdBanco(Integer idBanco) {
		this.idBanco = idBanco;
	}
	
	/**
	 * @return the nomeContato
	 */
	@Field(value = "nome_contato")
	public String getNomeContato() {
		return nomeContato;
	}

	/**
	 * @param nomeContato the nomeContato to set
	 */
	public void setNomeContato(String nomeContato) {
		this.nomeContato = nomeContato;
	}

	/**
	 * @return the emailContato
	 */
	@Field(value = "email_contato")
	public String getEmailContato() {
		return emailContato;
	}

	/**
	 * @param emailContato the emailContato to set
	 */
	public void setEmailContato(String emailContato) {
		this.emailContato = emailContato;
	}
}
