/*
 * Represents a recurring charge set up on a credit card with a gateway, stored in
 * tb_recorrencia_cartao_credito. Its own columns are the ids, a status and a message. The default
 * query joins the card (cc), the card owner's profile (p, via cc.id_perfil) and the gateway
 * configuration (ccg). The @Lookup getters read the advance days, payer name and profile id from
 * those joins. Each join is a plain join, so a recurrence whose card, profile or gateway row is
 * missing is left out of the default query.
 */
package financeiro.persistencia.tables.cartao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_recorrencia_cartao_credito", generator = "gen_tb_recorrencia_cartao_credito", excludeFields = "")
@QueryDefault(alias = "arcc", from = " tb_recorrencia_cartao_credito arcc "
		+ "\tjoin tb_cartao_credito cc "
		+ "\t\t\ton (cc.id_cartao_credito = arcc.id_cartao_credito) "
		+ "\tjoin tb_perfil p "
		+ "\t\t\t\t\ton (p.id_perfil = cc.id_perfil) "
		+ " join tb_cartao_credito_gateway ccg "
		+ "\ton (ccg.id_cartao_credito_gateway = arcc.id_cartao_credito_gateway) ", 
			where = " 1=1 ")
public class RecorrenciaCartaoCredito extends Base {

	private Integer idRecorrenciaCartaoCredito;
	private Integer idCartaoCredito;
	private Integer idCartaoCreditoGateway;
	
	/**
	 * Named status strings for this entity; comparing getStatus() against these keeps the spelling
	 * in one place.
	 */
	public static final String ATIVA = "ATIVA";
	public static final String CANCELADA = "CANCELADA";
	public static final String ERRO = "ERRO";
	
	/**
	 * Status column, matched with MatchMode.EXACT_V2 in queries.
	 */
	private String status;
	/**
	 * Free-text message column stored next to the status.
	 */
	private String mensagem;
	
	/**
	 * Days of advance for the recurrence, taken from the gateway configuration
	 * (ccg.dias_antecipacao_recorrencia) and not stored per recurrence.
	 */
	private Integer _diasAntecipacao;
	
	/**
	 * Name of the profile that owns the card, since p is joined through cc.id_perfil.
	 */
	private String _pagador;
	private Integer _idPerfil;
	
	@Field(value = "id_recorrencia_cartao_credito", isPrimaryKey = true)
	public Integer getIdRecorrenciaCartaoCredito() {
		return this.idRecorrenciaCartaoCredito;
	}
	public void setIdRecorrenciaCartaoCredito(Integer idRecorrenciaCartaoCredito) {
		this.idRecorrenciaCartaoCredito = idRecorrenciaCartaoCredito;
	}
	
	@Field(value = "id_cartao_credito")
	public Integer getIdCartaoCredito() {
		return this.idCartaoCredito;
	}
	public void setIdCartaoCredito(Integer idCartaoCredito) {
		this.idCartaoCredito = idCartaoCredito;
	}
	
	@Field(value= "status", matchMode=MatchMode.EXACT_V2)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Field(value= "id_cartao_credito_gateway")
	public Integer getIdCartaoCreditoGateway() {
		return idCartaoCreditoGateway;
	}
	public void setIdCartaoCreditoGateway(Integer idCartaoCreditoGateway) {
		this.idCartaoCreditoGateway = idCartaoCreditoGateway;
	}
	
	@Field(value= "mensagem")
	public String getMensagem() {
		return mensagem;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	@Lookup(columnAlias="ccg", column="dias_antecipacao_recorrencia", alias="_diasAntecipacao")
	public Integer get_diasAntecipacao() {
		return _diasAntecipacao;
	}
	public void set_diasAntecipacao(Integer diasAntecipacao) {
		this._diasAntecipacao = diasAntecipacao;
	}
	

	@Lookup(columnAlias = "p", column = "nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String pagador) {
		this._pagador = pagador;
	}
	
	@Lookup(columnAlias = "p", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}
	public void set_idPerfil(Integer idPerfil) {
		this._idPerfil = idPerfil;
	}


	/**
	 * Shows only the card id and the payer name, so the recurrence id and status do not appear in
	 * logs built from this.
	 */
	@Override
	public String toString() {
		return "RecorrenciaCartaoCredito [idCartaoCredito=" + idCartaoCredito + ", _pagador=" + _pagador + "]";
	}
}
