/*
 * Holds seven Integer counts that summarise a consolidation, one per kind of record, with no key,
 * lookup or default query of its own.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_")
public class ConsolidacaoFinanceiraResumo extends Base {

	private static final long serialVersionUID = -6436727440075393834L;

	private Integer quantidadeTransacoes;
	private Integer quantidadePagamentos;
	private Integer quantidadeCancelamentos;
	private Integer quantidadeAcordos;
	private Integer quantidadeBaixas;
	private Integer quantidadeCaixasContas;
	private Integer quantidadeTransferenciasCaixas;

	/**
	 * This is the only constructor and it takes no arguments, so every count starts as null rather
	 * than zero until set. Code that unboxes or sums the counts has to handle null.
	 */
	public ConsolidacaoFinanceiraResumo() {

	}

	@Field("quantidadeTransacoes")
	public Integer getQuantidadeTransacoes() {
		return quantidadeTransacoes;
	}

	public void setQuantidadeTransacoes(Integer quantidadeTransacoes) {
		this.quantidadeTransacoes = quantidadeTransacoes;
	}
	
	@Field("quantidadePagamentos")
	public Integer getQuantidadePagamentos() {
		return quantidadePagamentos;
	}
	
	public void setQuantidadePagamentos(Integer quantidadePagamentos) {
		this.quantidadePagamentos = quantidadePagamentos;
	}

	@Field("quantidadeCancelamentos")
	public Integer getQuantidadeCancelamentos() {
		return quantidadeCancelamentos;
	}

	public void setQuantidadeCancelamentos(Integer quantidadeCancelamentos) {
		this.quantidadeCancelamentos = quantidadeCancelamentos;
	}
	
	@Field("quantidadeAcordos")
	public Integer getQuantidadeAcordos() {
		return quantidadeAcordos;
	}
	
	public void setQuantidadeAcordos(Integer quantidadeAcordos) {
		this.quantidadeAcordos = quantidadeAcordos;
	}
	
	@Field("quantidadeBaixas")
	public Integer getQuantidadeBaixas() {
		return quantidadeBaixas;
	}
	
	public void setQuantidadeBaixas(Integer quantidadeBaixas) {
		this.quantidadeBaixas = quantidadeBaixas;
	}
	
	@Field("quantidadeCaixasContas")
	public Integer getQuantidadeCaixasContas() {
		return quantidadeCaixasContas;
	}

	public void setQuantidadeCaixasContas(Integer quantidadeCaixasContas) {
		this.quantidadeCaixasContas = quantidadeCaixasContas;
	}
	
	@Field("quantidadeTransferenciasCaixas")
	public Integer getQuantidadeTransferenciasCaixas() {
		return quantidadeTransferenciasCaixas;
	}
	
	public void setQuantidadeTransferenciasCaixas(Integer quantidadeTransferenciasCaixas) {
		this.quantidadeTransferenciasCaixas = quantidadeTransferenciasCaixas;
	}
	
}
