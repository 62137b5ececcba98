/*
 * Bean read from tb_transacao that carries a transaction's amounts (original value, current value,
 * sum of items, balance, amount paid, charges and discounts) together with its due date and the
 * profile, name and organization it belongs to. Each getter's @Field binds it to a column, and
 * each setter only stores what it receives, with no conversion or checks, so a null column value
 * stays null. It overlaps with InconsistenciaValorOriginal, which shares the table and generator
 * but keeps fewer amounts and adds a status.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Lists the organization and audit columns in excludeFields, the same list
 * InconsistenciaValorOriginal uses.
 */
@Table(value = "tb_transacao", generator = "gen_tb_transacao", excludeFields = { "id_org", "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" })
public class InconsistenciaValor extends Base implements Serializable {
	// Amounts are boxed Double and ids boxed Integer, so any of them can be null and callers must
	// check before unboxing.
	private Integer idTransacao;
	private Date dataVencimento;
	private Double valorOriginal;
	private Double valor;
	private Double valorSomaItens;
	private Double saldo;
	private Double valorPago;
	private Double valorEncargos;
	private Double valorDescontos;
	private Integer idPerfil;
	private String nome;
	private String organizacao;
	
	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return this.idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field(value = "data_vencimento")
	public Date getDataVencimento() {
		return this.dataVencimento;
	}
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	
	@Field(value = "saldo")
	public Double getSaldo() {
		return this.saldo;
	}
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	@Field(value = "id_perfil")
	public Integer getIdPerfil() {
		return this.idPerfil;
	}
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	@Field(value = "nome")
	public String getNome() {
		return this.nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	@Field(value = "valor_original")
	public Double getValorOriginal() {
		return this.valorOriginal;
	}
	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}
	
	// Bound to valor_soma_itens, while InconsistenciaValorOriginal binds its valorSomaItens
	// property to soma_itens_nao_convenios instead.
	@Field(value = "valor_soma_itens")
	public Double getValorSomaItens() {
		return this.valorSomaItens;
	}
	public void setValorSomaItens(Double valorSomaItens) {
		this.valorSomaItens = valorSomaItens;
	}
	
	@Field(value = "valor")
	public Double getValor() {
		return this.valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field(value = "valor_pago")
	public Double getValorPago() {
		return this.valorPago;
	}
	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}
	
	@Field(value = "valor_encargos")
	public Double getValorEncargos() {
		return this.valorEncargos;
	}
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
	
	@Field(value = "valor_descontos")
	public Double getValorDescontos() {
		return this.valorDescontos;
	}
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	
	// The only getter here whose @Field gives no column name.
	@Field()
	public String getOrganizacao() {
		return this.organizacao;
	}
	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}
}
