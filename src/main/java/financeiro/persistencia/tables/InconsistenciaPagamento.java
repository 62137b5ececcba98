/*
 * Holds one row of a receipt inconsistency query. Each getter carries an @Field column name, and
 * that name, not the property name, ties the value to its query column. The setters only assign.
 * Nothing here computes or checks a value: saldo is taken as the query returns it, and every
 * amount is a Double wrapper, so a property that is never set stays null rather than zero.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.beans.Base;

/**
 * A settled transaction whose receipts and write-offs, net of encargos and descontos, do not add
 * up to its value: one row of the receipt inconsistency queries (saldo is what is left).
 */
public class InconsistenciaPagamento extends Base implements Serializable {
	/**
	 * All properties use wrapper types, so reading an unset one gives null; unboxing it into a
	 * primitive throws a NullPointerException.
	 */
	private Integer idPerfil;
	private String nome;
	private Integer idTransacao;
	/**
	 * java.sql.Date holds a date without a time of day.
	 */
	private Date dataVencimento;
	private String situacao;
	private Double valor;
	private Double valorPago;
	private Double valorEncargos;
	private Double valorDescontos;
	/**
	 * Not derived from valor, valorPago, valorEncargos and valorDescontos in this class; any rule
	 * linking them lives in the query that fills the column.
	 */
	private Double saldo;
	private String organizacao;

	/**
	 * The annotation sits on the getter, so a renamed query column needs only this string changed,
	 * while the property name can stay.
	 */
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

	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	@Field("valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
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
