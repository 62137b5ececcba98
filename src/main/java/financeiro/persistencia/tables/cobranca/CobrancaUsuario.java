/*
 * Persistent bean assigning a payer, identified by the pair idPagador and tipoPagador, to a
 * collection user, with a status. Before insert, a validation query looks for an ATIVO row for the
 * same payer type and id that already has a user. When one exists, the insert is rejected with the
 * message that the cobrança is already allocated. The class declares no @QueryDefault.
 */
package financeiro.persistencia.tables.cobranca;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Entidade mapeando a tabela tb_cobranca_usuario do banco de dados.
 */
@Table(value = "tb_cobranca_usuario", generator = "gen_tb_cobranca_usuario", excludeFields = "")
@ValidateInsert(itens = {
		@ValidateItem(
				query = " tb_cobranca_usuario where id_usuario_cobranca is not null and status = 'ATIVO' and tipo_pagador = ':tipoPagador' and id_pagador = ':idPagador' ",
				message = "Esta cobrança já está alocada para outro usuário")
})
@SuppressWarnings("serial")

public class CobrancaUsuario extends Base {


	private Integer idCobrancaUsuario;
	// Paired with tipoPagador to identify the payer, both in the insert check and in the row
	// itself.
	private Integer idPagador;
	private String tipoPagador;
	// Existing rows whose user id is null never block an insert, because the check requires
	// id_usuario_cobranca is not null.
	private Integer idUsuarioCobranca;
	// Only rows with status 'ATIVO' count in the insert check, so a row in any other status leaves
	// the payer free for a new assignment.
	private String status;

	@Field(value = "id_cobranca_usuario", isPrimaryKey = true)

	public Integer getIdCobrancaUsuario() {
		return idCobrancaUsuario;
	}

	public void setIdCobrancaUsuario(Integer idCobrancaUsuario) {
		this.idCobrancaUsuario = idCobrancaUsuario;
	}

	@Field(value = "id_pagador")

	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field(value = "tipo_pagador")

	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}


	@Field(value = "id_usuario_cobranca")
	public Integer getIdUsuarioCobranca() {
		return idUsuarioCobranca;
	}

	public void setIdUsuarioCobranca(Integer idUsuarioCobranca) {
		this.idUsuarioCobranca = idUsuarioCobranca;
	}

	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
