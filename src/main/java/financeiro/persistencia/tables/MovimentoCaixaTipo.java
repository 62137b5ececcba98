/*
 * Persistence bean mapped to table tb_xx, whose rows give an account, a date, a value, entry and
 * exit totals, a type and an operation, with no default query of its own. toMovimento turns a row
 * into the same Movimentacao used for single cash movements, filling the text fields this table
 * lacks with empty strings.
 */
package financeiro.persistencia.tables;

import financeiro.beansutils.Movimentacao;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_xx", generator = "gen_tb_xx", excludeFields = "id_org")
public class MovimentoCaixaTipo extends Base implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	private Integer idMovimentoCaixa;
	
	private Integer idCaixaConta;
	
	/**
	 * A plain field here, without the deprecation it carries on MovimentoCaixa.
	 */
	private Integer idTipoRecebimento;
	
	private Integer idAgenciaConta;
	
	private Timestamp dataHora;
	
	private Double valor;
	
	/**
	 * valor_entradas and valor_saidas are held apart from valor, and toMovimento copies both
	 * without combining them.
	 */
	private Double valorEntradas;
	
	private Double valorSaidas;
	
	private String tipo;
	
	private String operacao;
	
	/**
	 * Unlike MovimentoCaixa.toMovimento, this passes the entry and exit totals through and uses
	 * valor itself as the saldo, so a row with valor 150.0 shows a balance of 150.0. Description,
	 * sigla, name and user are set to empty strings, not null.
	 */
	public Movimentacao toMovimento(){
		Movimentacao m = new Movimentacao();
		
		m.setIdAgenciaConta(getIdAgenciaConta());
		m.setDataHora(getDataHora());
		m.setDescricao("");
		m.setValor(getValor());
		m.setValorEntradas(getValorEntradas());
		m.setValorSaidas(getValorSaidas());
		m.setIdTipoRecebimento(getIdTipoRecebimento());
		m.setTipo(getTipo());
		m.setOperacao(getOperacao());
		m.setOperacaoSigla("");
		m.setSaldo(getValor());
		m.setNome("");
		// The movement key also serves as the Movimentacao code.
		m.setCodigo(getIdMovimentoCaixa());
		m.setUsuarioOperacao("");
	
		return m;
	}
	
	@Field(value = "id_movimento_caixa", isPrimaryKey = true)
	public Integer getIdMovimentoCaixa() {
		return idMovimentoCaixa;
	}

	public void setIdMovimentoCaixa(Integer idMovimentoCaixa) {
		this.idMovimentoCaixa = idMovimentoCaixa;
	}

	@Field(value = "id_caixa_conta")
	public Integer getIdCaixaConta() {
		return idCaixaConta;
	}

	public void setIdCaixaConta(Integer idCaixaConta) {
		this.idCaixaConta = idCaixaConta;
	}

	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Field(value = "data_hora")
	public Timestamp getDataHora() {
		return dataHora;
	}

	public void setDataHora(Timestamp dataHora) {
		this.dataHora = dataHora;
	}

	@Field(value = "valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field(value = "id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}

	@Field(value = "valor_entradas")
	public Double getValorEntradas() {
		return valorEntradas;
	}

	public void setValorEntradas(Double valorEntradas) {
		this.valorEntradas = valorEntradas;
	}

	@Field(value = "valor_saidas")
	public Double getValorSaidas() {
		return valorSaidas;
	}

	public void setValorSaidas(Double valorSaidas) {
		this.valorSaidas = valorSaidas;
	}

	@Field(value = "tipo")
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field(value = "operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	
}
