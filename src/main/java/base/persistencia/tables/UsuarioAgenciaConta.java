/*
 * Persistence bean for tb_usuario_agencia_conta, linking one user to one bank account through
 * idUsuario and idAgenciaConta. The default query joins tb_agencia_conta under alias ac, and the
 * two underscore lookups are filled from that join. Because the join is inner, a link whose
 * account row is missing is not returned by the default query.
 */
package base.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A bank account a user may use (when the user lacks flagAcessoTodasContas), with 0/1 blocks
 * for receiving, paying, transferring and cash access.
 */
@Table(value = "tb_usuario_agencia_conta", generator = "gen_tb_usuario_agencia_conta")
@QueryDefault(alias = "uac",
		from = "tb_usuario_agencia_conta uac "
			+ "join tb_agencia_conta ac on (ac.id_agencia_conta = uac.id_agencia_conta) ",
		where = "1=1")
public class UsuarioAgenciaConta extends Base {

	private Integer idUsuarioAgenciaConta;
	private Integer idUsuario;
	/**
	 * Join key to ac.id_agencia_conta in the default query.
	 */
	private Integer idAgenciaConta;
	/**
	 * The four block fields are Integer, so besides 0 and 1 a row may hold null.
	 */
	private Integer bloquearRecebimento;
	private Integer bloquearPagamento;
	private Integer bloquearTransferencia;
	private Integer bloquearAcessoCaixa;
	/**
	 * The underscore fields are not columns of this table; they are lookups that the default query
	 * fills from the joined account row.
	 */
	private String _numero;
	private String _conta;

	@Field(value = "id_usuario_agencia_conta", isPrimaryKey = true)
	public Integer getIdUsuarioAgenciaConta() {
		return idUsuarioAgenciaConta;
	}

	public void setIdUsuarioAgenciaConta(Integer idUsuarioAgenciaConta) {
		this.idUsuarioAgenciaConta = idUsuarioAgenciaConta;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Field("bloquear_recebimento")
	public Integer getBloquearRecebimento() {
		return bloquearRecebimento;
	}

	public void setBloquearRecebimento(Integer bloquearRecebimento) {
		this.bloquearRecebimento = bloquearRecebimento;
	}

	@Field("bloquear_pagamento")
	public Integer getBloquearPagamento() {
		return bloquearPagamento;
	}

	public void setBloquearPagamento(Integer bloquearPagamento) {
		this.bloquearPagamento = bloquearPagamento;
	}

	@Field("bloquear_transferencia")
	public Integer getBloquearTransferencia() {
		return bloquearTransferencia;
	}

	public void setBloquearTransferencia(Integer bloquearTransferencia) {
		this.bloquearTransferencia = bloquearTransferencia;
	}

	@Field("bloquear_acesso_caixa")
	public Integer getBloquearAcessoCaixa() {
		return bloquearAcessoCaixa;
	}

	public void setBloquearAcessoCaixa(Integer bloquearAcessoCaixa) {
		this.bloquearAcessoCaixa = bloquearAcessoCaixa;
	}

	@Lookup(alias = "_numero", column = "numero", columnAlias = "ac")
	public String get_numero() {
		return _numero;
	}

	public void set_numero(String _numero) {
		this._numero = _numero;
	}

	/**
	 * Read from ac.nome, the account's name, despite the field being called _conta.
	 */
	@Lookup(alias = "_conta", column = "nome", columnAlias = "ac")
	public String get_conta() {
		return _conta;
	}

	public void set_conta(String _conta) {
		this._conta = _conta;
	}
}
