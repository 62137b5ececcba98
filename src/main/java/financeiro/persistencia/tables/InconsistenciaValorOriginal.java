/*
 * Bean read from tb_transacao that holds a transaction's original value beside a sum of items, its
 * balance, due date and status, and the profile, name and organization it belongs to. Compared
 * with InconsistenciaValor it leaves out the current, paid, charge and discount amounts and adds a
 * status. Getters carry the column mapping; setters only store values.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Same table, generator and excludeFields as InconsistenciaValor, so both beans read rows of the
 * same table.
 */
@Table(value = "tb_transacao", generator = "gen_tb_transacao", excludeFields = { "id_org", "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" })
public class InconsistenciaValorOriginal extends Base implements Serializable {
	private Integer idTransacao;
	private Date dataVencimento;
	private Double valorOriginal;
	private Double valorSomaItens;
	private Double saldo;
	private Integer idPerfil;
	private String nome;
	private String organizacao;
	private String status;
	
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
	
	// The property is named valorSomaItens but binds to soma_itens_nao_convenios, not
	// valor_soma_itens; renaming the getter does not change the column, the @Field value does.
	@Field(value = "soma_itens_nao_convenios")
	public Double getValorSomaItens() {
		return this.valorSomaItens;
	}
	public void setValorSomaItens(Double valorSomaItens) {
		this.valorSomaItens = valorSomaItens;
	}
	
	@Field()
	public String getOrganizacao() {
		return this.organizacao;
	}
	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}
	
	// Status and organizacao are the only getters here whose @Field leaves the column name
	// unstated.
	@Field()
	public String getStatus() {
		return this.status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
