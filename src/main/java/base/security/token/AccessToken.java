/*
 * Maps tb_access_token through getter annotations, with id_org left out of the mapping by
 * excludeFields. A token row points at its owner only through the pair idReferencia and
 * tipoReferencia, not through a loaded object.
 */
package base.security.token;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A single-use key that lets another system act for a record (tipoReferencia USUARIO: a user)
 * until dataExpiracao.
 */
@Table(value = "tb_access_token", generator = "gen_tb_access_token", excludeFields = {"id_org"})
public class AccessToken extends Base {

	private Integer idAccessToken;
	// The key's text itself; nothing in this class generates or checks it.
	private String token;
	private Integer idReferencia;
	private String tipoReferencia;
	private Timestamp dataExpiracao;

	@Field(value = "id_access_token", isPrimaryKey = true)
	public Integer getIdAccessToken() {
		return idAccessToken;
	}

	public void setIdAccessToken(Integer idAccessToken) {
		this.idAccessToken = idAccessToken;
	}

	@Field("token")
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	// This is the only field that sets a matchMode, to EXACT; the other fields keep the library's
	// default mode.
	@Field(value = "tipo_referencia", matchMode = MatchMode.EXACT)
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	// Held as a Timestamp, so the expiry keeps the time of day as well as the date.
	@Field("data_expiracao")
	public Timestamp getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(Timestamp dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}
}
