/*
 * Maps one stored OAuth token per row of tb_swa_pay_oauth_token, holding the access and refresh
 * tokens, token type, lifetime in seconds, client id and the gateway it belongs to. tokenExpirou
 * judges whether the token is still usable from the data_alteracao timestamp inherited from Base.
 * getFirst picks the first element of a query result, or null.
 */
package financeiro.persistencia.tables.swa.pay;

import base.util.validate.Validate;

import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
		value = "tb_swa_pay_oauth_token",
		generator = "gen_tb_swa_pay_oauth_token",
		excludeFields = { "id_org" })
@QueryDefault(
		alias = "oauth",
		from = "tb_swa_pay_oauth_token oauth",
		where = " 1=1 ")
public class SwaPayOAuthToken extends Base {
	
	private Integer idSwaPayOAuthToken;
	private String access_token;
	private String token_type;
	private Integer expires_in;
	private String refresh_token;
	private String clientId;
	private String gateway;
	private Integer idPixGateway;
	
	
	@Field(
			value = "id_swa_pay_oauth_token",
			isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdSwaPayOAuthToken() {
		return idSwaPayOAuthToken;
	}
	public void setIdSwaPayOAuthToken(Integer idSwaPayOAuthToken) {
		this.idSwaPayOAuthToken = idSwaPayOAuthToken;
	}
	
	
	@Field("access_token")
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	
	
	@Field("expires_in")
	public Integer getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(Integer expires_in) {
		this.expires_in = expires_in;
	}
	
	
	@Field("token_type")
	public String getToken_type() {
		return token_type;
	}
	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}
	
	@Field(value = "gateway", matchMode = MatchMode.EXACT)
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	// Unchecked cast: the caller's target type decides T, so a wrong type surfaces as a
	// ClassCastException where the result is used. Returns null whenever Validate.isNotEmpty
	// rejects the list.
	public static <T> T getFirst(ArrayList<?> arrayList) {
		if (Validate.isNotEmpty(arrayList)) {
			return (T) arrayList.get(0);
		}
		return null;
	}
	
	// O token expira em data_alteracao + expires_in, contado em minutos inteiros
	public boolean tokenExpirou() {
		// A token with no data_alteracao counts as expired.
		if (getData_alteracao() == null) {
			return true;
		}
		// Integer division drops leftover seconds: expires_in 3599 gives 59 minutes, so the token
		// expires 59 minutes after data_alteracao. expires_in must not be null once data_alteracao
		// is set, because intValue is called on it.
		Integer minutos = getExpires_in().intValue() / 60;
		Timestamp alteracao = getData_alteracao();
		Timestamp expiraEm = new Timestamp(alteracao.getTime());
		expiraEm.setTime(alteracao.getTime() + (minutos*60*1000));
		// before() is strict, so at the exact expiry instant given by DateUtil.getTimestamp() the
		// token already counts as expired.
		if (DateUtil.getTimestamp().before(expiraEm)) {
			return false;
		} else {
			return true;
		}
	}
	
	@Field("refresh_token")
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	
	@Field("id_pix_gateway")
	public Integer getIdPixGateway() {
		return idPixGateway;
	}
	public void setIdPixGateway(Integer idPixGateway) {
		this.idPixGateway = idPixGateway;
	}

	@Field("client_id")
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
}
