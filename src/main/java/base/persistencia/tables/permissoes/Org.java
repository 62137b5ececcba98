/*
 * Maps tb_org: one organization with its names, tax numbers, address and logo image, linked to a
 * client (idCliente) and a company (idEmpresa). getId_org is marked @IgnoreMe, so the inherited
 * id_org is not mapped a second time. setId_org writes idOrg, so a value set through either name
 * is the key.
 */
package base.persistencia.tables.permissoes;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.IgnoreMe;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Organization (a unit of the client company). Its key id_org is the id_org that every other
 * table carries, so getId_org and getIdOrg are the same value.
 */
@Table(value = "tb_org", generator = "gen_tb_org")
public class Org extends Base implements Serializable {

	private Integer idOrg;
	private String descricao;
	/**
	 * The client this organization belongs to. Usuario reads this column as _idCliente through its
	 * join on tb_org.
	 */
	private Integer idCliente;
	private Integer idEmpresa;
	private String nomeFantasia;
	private String nomeComercial;
	private String nomeReduzido;
	private String cnpj;
	private String inscricao;
	private String inscricaoMunicipal;
	private String endereco;
	private String enderecoFone;
	private String cidade;
	private String cep;
	/**
	 * Raw image bytes. The getter hands out this same array, so a caller's changes to it change
	 * this object.
	 */
	private byte[] imagem;

	public Org() {
	}

	/**
	 * Sets only the key; every other field stays null.
	 */
	public Org(Integer idOrg) {
		this.idOrg = idOrg;
	}

	/**
	 * Key plus description, which is enough for toString, since it returns descricao.
	 */
	public Org(Integer idOrg, String descricao) {
		this.idOrg = idOrg;
		this.descricao = descricao;
	}

	/**
	 * Primary key, drawn from gen_tb_org. Other tables hold this value in their id_org column.
	 */
	@Field(value = "id_org", isPrimaryKey = true)
	public Integer getIdOrg() {
		return idOrg;
	}

	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}

	@Field("id_empresa")
	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	@Field("nome_fantasia")
	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	@Field("nome_comercial")
	public String getNomeComercial() {
		return nomeComercial;
	}

	public void setNomeComercial(String nomeComercial) {
		this.nomeComercial = nomeComercial;
	}

	@Field("nome_reduzido")
	public String getNomeReduzido() {
		return nomeReduzido;
	}

	public void setNomeReduzido(String nomeReduzido) {
		this.nomeReduzido = nomeReduzido;
	}

	@Field("cnpj")
	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	@Field("inscricao")
	public String getInscricao() {
		return inscricao;
	}

	public void setInscricao(String inscricao) {
		this.inscricao = inscricao;
	}

	@Field("inscricao_municipal")
	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	@Field("endereco")
	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	@Field("endereco_fone")
	public String getEnderecoFone() {
		return enderecoFone;
	}

	public void setEnderecoFone(String enderecoFone) {
		this.enderecoFone = enderecoFone;
	}

	@Field("cidade")
	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	@Field("cep")
	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	@Field("imagem")
	public byte[] getImagem() {
		return imagem;
	}

	public void setImagem(byte[] imagem) {
		this.imagem = imagem;
	}

	// The same column as idOrg, so not mapped a second time.
	@Override
	@IgnoreMe
	public Integer getId_org() {
		return idOrg;
	}

	@Override
	public void setId_org(Integer id_org) {
		this.idOrg = id_org;
	}

	@Override
	public String toString() {
		// Returns descricao, null while unset.
		return descricao;
	}
}
