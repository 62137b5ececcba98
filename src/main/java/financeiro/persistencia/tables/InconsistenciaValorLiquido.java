/*
 * Holds one row of a net value inconsistency query. Each getter's @Field annotation gives the
 * query column that fills it, and the setters only assign. Nothing is computed or validated here:
 * saldo and the items' sum arrive from the query as they are, and wrapper types leave any unset
 * property null.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.beans.Base;

/**
 * A transaction whose net value differs from the sum of its items: one row of the net value
 * inconsistency queries (soma_itens is the items' sum, saldo the difference).
 */
public class InconsistenciaValorLiquido extends Base implements Serializable {
	private Integer idPerfil;
	private String nome;
	private Integer idTransacao;
	private Date dataVencimento;
	private String situacao;
	private Double valor;
	/**
	 * A separate column from situacao; both are kept, and neither is derived from the other.
	 */
	private String status;
	/**
	 * The column is soma_itens while the property is valorSomaItens, so only the annotation on its
	 * getter links the two.
	 */
	private Double valorSomaItens;
	/**
	 * Taken as the query returns it; the class does not recompute it from valor and
	 * valorSomaItens.
	 */
	private Double saldo;
	private String organizacao;

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Renaming this property keeps the mapping only while the annotation still says soma_itens.
	 */
	@Field("soma_itens")
	public Double getValorSomaItens() {
		return valorSomaItens;
	}

	public void setValorSomaItens(Double valorSomaItens) {
		this.valorSomaItens = valorSomaItens;
	}

	@Field("saldo")
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

	@Field("organizacao")
	public String getOrganizacao() {
		return organizacao;
	}

	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}
}
