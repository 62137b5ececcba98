/*
 * A serializable row bean for one account movement, carrying amounts, totals, balance, descriptive
 * labels and the operating user. Each property is a private wrapper-typed field with a plain
 * getter and setter, so an unset value stays null rather than zero. Only the getters carry @Field,
 * which ties each property to the swa.persistency mapping. The class holds no logic or validation,
 * so any combination of values can be stored.
 */
package financeiro.beansutils;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;

@Table("")
public class Movimentacao implements Serializable {

	private static final long serialVersionUID = -5945575492577398673L;
    private Integer idAgenciaConta;
	private Timestamp dataHora;
    private String descricao;
    private Double valor;
    /**
     * Kept apart from valor so a row can carry separate incoming and outgoing totals alongside a
     * single signed or net amount.
     */
    private Double valorEntradas;
    private Double valorSaidas;
    private Integer idTipoRecebimento;
    private String tipo;
    private String operacao;
    private String operacaoSigla;
    private Double saldo;
    private String nome;
    private Integer codigo;
    private String usuarioOperacao;
    
    @Field
    public Timestamp getDataHora() {
		return dataHora;
	}
	public void setDataHora(Timestamp dataHora) {
		this.dataHora = dataHora;
	}
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	@Field
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	@Field
	public Double getSaldo() {
		return saldo;
	}
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	@Field
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	@Field
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	@Field
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}
	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}
	@Field
	public String getOperacaoSigla() {
		return operacaoSigla;
	}
	public void setOperacaoSigla(String operacaoSigla) {
		this.operacaoSigla = operacaoSigla;
	}
	@Field("valor_entradas")
	public Double getValorEntradas() {
		return valorEntradas;
	}
	public void setValorEntradas(Double valorEntradas) {
		this.valorEntradas = valorEntradas;
	}
	@Field("valor_saidas")
	public Double getValorSaidas() {
		return valorSaidas;
	}
	public void setValorSaidas(Double valorSaidas) {
		this.valorSaidas = valorSaidas;
	}
	@Field
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	@Field
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
	@Field
	public String getUsuarioOperacao() {
		return usuarioOperacao;
	}
	public void setUsuarioOperacao(String usuarioOperacao) {
		this.usuarioOperacao = usuarioOperacao;
	}
    
}
