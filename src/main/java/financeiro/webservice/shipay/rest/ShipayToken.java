/*
 * Persistent Shipay token row in tb_shipay_token, keyed in practice by PIX gateway and
 * environment, holding the access and refresh tokens; tokenExpirou judges staleness from the
 * last-change timestamp inherited from Base.
 */
package financeiro.webservice.shipay.rest;

import java.sql.Timestamp;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_shipay_token", generator = "gen_tb_shipay_token", excludeFields = "id_org") 
@QueryDefault(alias = "st", from = "tb_shipay_token st", where = " 1=1 ")
public class ShipayToken extends Base
{
	private Integer idShipayToken;
	private Integer idPixGateway;
	private String access_token;
	private String refresh_token;

	/**
	 * Environment values; ambiente is copied from the gateway whenever a token is created or
	 * looked up.
	 */
	public static final String PRODUCAO = "PRODUCAO";
	public static final String HOMOLOGACAO = "HOMOLOGACAO";
	private String ambiente;
	
	@Field(value="id_shipay_token", isPrimaryKey = true)
	public Integer getIdShipayToken() {
		return idShipayToken;
	}
	public void setIdShipayToken(Integer idShipayToken) {
		this.idShipayToken = idShipayToken;
	}
	
	@Field
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	
	@Field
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
	
	/**
	 * Matched with MatchMode.EXACT, since the security service finds rows by gateway id and this
	 * value together.
	 */
	@Field(value = "ambiente", matchMode = MatchMode.EXACT)
	public String getAmbiente()
	{
		return ambiente;
	}
	public void setAmbiente(String ambiente)
	{
		this.ambiente = ambiente;
	}
	
	/**
	 * Iremos considerar que após 4000 minutos, o token expirou
	 * @return true se o token expirou ou nunca foi alterado
	 */
	public boolean tokenExpirou()
	{
		// A row with no change timestamp counts as expired, which forces a renewal.
		if( getData_alteracao() == null )
			return true;
		Integer minutos = 4000;
		Timestamp alteracao = getData_alteracao();
		Timestamp expiraEm = new Timestamp(alteracao.getTime());
		// 4000 minutes is 4000 * 60 * 1000 = 240,000,000 ms, about 66 h 40 min, which fits in an
		// int before it is added to the long epoch time; a token changed at 10:00 on day 1 expires
		// at 04:40 on day 4.
		expiraEm.setTime(alteracao.getTime() + (minutos * 60 * 1000));
		
		// before is strict, so at exactly the expiry instant the token already counts as expired.
		if( DateUtil.getTimestamp().before(expiraEm) )
			return false;
		return true;
	}
}
