/*
 * Persistent record of a bank REST access token, mapped to table tb_banco_itau_token through the
 * swa persistency annotations and keyed by id_banco_itau_token. Each row is tied to a PIX gateway
 * id and an environment, so tokens can be kept apart per gateway and per production or
 * homologation setting. Validity is judged by tokenExpirou, which reads the change timestamp
 * inherited from Base.
 */
package financeiro.webservice.itau.rest;

import java.sql.Timestamp;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table( value="tb_banco_itau_token", generator="gen_tb_banco_itau_token", excludeFields="id_org")
@QueryDefault( alias = "t", from ="tb_banco_itau_token t", where = " 1=1 " )
public class BancoItauToken extends Base {

	private Integer idBancoItauToken;
	private Integer idPixGateway;
	private String access_token;
	private Integer expires_in;
	
	public final static String PRODUCAO = "PRODUCAO";
	public final static String HOMOLOGACAO = "HOMOLOGACAO";
	private String ambiente;
	
	@Field( value="id_banco_itau_token", isPrimaryKey=true)
	public Integer getIdBancoItauToken() {
		return idBancoItauToken;
	}
	public void setIdBancoItauToken(Integer idBancoItauToken) {
		this.idBancoItauToken = idBancoItauToken;
	}
	@Field
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	@Field
	public Integer getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(Integer expires_in) {
		this.expires_in = expires_in;
	}
	
	@Field("id_pix_gateway")
	public Integer getIdPixGateway() {
		return idPixGateway;
	}
	public void setIdPixGateway(Integer idPixGateway) {
		this.idPixGateway = idPixGateway;
	}
	/**
	 * Matched with MatchMode.EXACT, so queries on ambiente compare the whole value, such as
	 * PRODUCAO or HOMOLOGACAO.
	 */
	@Field(value="ambiente",matchMode = MatchMode.EXACT)
	public String getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	/**
	 * True when there is no change timestamp, or when now is at or past data_alteracao plus
	 * expires_in seconds. For example, expires_in 3600 keeps the token valid for one hour after
	 * its last change. expires_in must be set once data_alteracao is, since unboxing a null
	 * Integer throws NullPointerException.
	 */
	public boolean tokenExpirou() {
		if(this.getData_alteracao()==null) {
			return true;
		}
		Timestamp alteracao = this.getData_alteracao();
		Timestamp expiraEm = new Timestamp(alteracao.getTime());
		expiraEm.setTime(alteracao.getTime() + (this.expires_in * 1000) );
		if(DateUtil.getTimestamp().before(expiraEm)) {
			//token ainda valido
			return false;
		}
		return true;
	}
	
}
