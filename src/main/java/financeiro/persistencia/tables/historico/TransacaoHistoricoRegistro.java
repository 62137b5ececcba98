/*
 * Maps one row of tb_transacao_historico_registro, a change record for a transaction that carries
 * the transaction id, a due date and a value on top of what HistoricoRegistro provides. Two
 * lookups give the profile id and the name of the employee whose user made the change, reached
 * from thr through tb_usuario, tb_funcionario and tb_perfil.
 */
package financeiro.persistencia.tables.historico;

import base.persistencia.tables.historico.HistoricoRegistro;
import base.persistencia.tables.historico.IHistoricoRegistro;
import base.persistencia.tables.permissoes.Usuario;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;

/**
 * Every join is inner, so a record is returned only when its transaction has a payer of type
 * 'PERFIL' and an org, and its user is linked to an employee profile. A user with several
 * tb_funcionario rows repeats the record. The where clause repeats the org join condition.
 */
@QueryDefault(
    alias = "thr",
    from = " tb_transacao_historico_registro thr " +
    		"\tINNER JOIN tb_transacao t " +
    		"\tON (t.id_transacao = thr.id_transacao) " +
    		"\tINNER JOIN tb_perfil pf " +
    		"\tON (pf.id_perfil = t.id_pagador AND t.tipo_pagador = 'PERFIL') " +
    		"\tINNER JOIN tb_org org" +
    		"\t\tON (org.id_org = t.id_org) " +
    		"\tINNER JOIN tb_usuario us" +
    		"\tON (us.id_usuario = thr.id_usuario) " +
    		"\tINNER JOIN tb_funcionario func ON (func.id_usuario = us.id_usuario) " +
    		"\tINNER JOIN tb_perfil pfu" +
    		"\tON (pfu.id_perfil = func.id_perfil) ",
    where = " org.id_org = t.id_org "
)
@Table(
    value = "tb_transacao_historico_registro",
    generator = "gen_tb_transacao_historico_registro",
    excludeFields = {}
)
public class TransacaoHistoricoRegistro extends HistoricoRegistro implements IHistoricoRegistro {

	// Only calls the superclass version and adds no step of its own.
	@Override
	public void setObject(Base object, Usuario usuario) throws GenericException {
		super.setObject(object, usuario);
	}

    private Integer idTransacao;
	private Date dataVencimento;
	private Double valor;

	//lookups
	private Integer _idPerfilUsuarioAlteracao;
	private String _nomePerfilUsuarioAlteracao;

	//tipos
	public static final String ALTERACAO_DATA_VENCIMENTO = "ALTERACAO_DATA_VENCIMENTO";
	public static final String ALTERACAO_CONVENIO = "ALTERACAO_CONVENIO";
	public static final String ALTERACAO_DATA_PROTESTADO = "ALTERACAO_DATA_PROTESTADO";
	public static final String ALTERACAO_DATA_SPC = "ALTERACAO_DATA_SPC";

	@Field(
	    value = "id_transacao"
    )
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field(
	    value = "data_vencimento"
    )
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field(
	    value = "valor"
    )
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Lookup(
		alias = "_idPerfilUsuarioAlteracao",
		columnAlias = "pfu",
		column = "id_perfil"
	)
	public Integer get_idPerfilUsuarioAlteracao() {
		return _idPerfilUsuarioAlteracao;
	}

	public void set_idPerfilUsuarioAlteracao(Integer _idPerfilUsuarioAlteracao) {
		this._idPerfilUsuarioAlteracao = _idPerfilUsuarioAlteracao;
	}

	@Lookup(
		alias = "_nomePerfilUsuarioAlteracao",
		columnAlias = "pfu",
		column = "nome"
	)
	public String get_nomePerfilUsuarioAlteracao() {
		return _nomePerfilUsuarioAlteracao;
	}

	public void set_nomePerfilUsuarioAlteracao(String _nomePerfilUsuarioAlteracao) {
		this._nomePerfilUsuarioAlteracao = _nomePerfilUsuarioAlteracao;
	}
}
