/*
 * Maps a row of tb_braspag_configuracao holding a url, a merchantId, a merchantKey and an
 * ipServidorHabilitado value, each bound to its column by @Field on the getter. It also implements
 * ICacheObject and reports a fixed cache id.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

@Table(value="tb_braspag_configuracao", generator="gen_tb_braspag_configuracao", excludeFields= {})
@QueryDefault(alias="conf", from="tb_braspag_configuracao conf ", where=" 1=1 ")
public class BraspagConfiguracao extends Base implements ICacheObject 
{
	private Integer idBraspagConfiguracao;
	private String url;
	private String merchantId;
	private String merchantKey;
	// Stored as a single String; nothing here parses it or checks its format.
	private String ipServidorHabilitado;
	
	@Field(value="id_braspag_configuracao", isPrimaryKey=true)
	public Integer getIdBraspagConfiguracao() {
		return idBraspagConfiguracao;
	}
	
	public void setIdBraspagConfiguracao(Integer idBraspagConfiguracao) {
		this.idBraspagConfiguracao = idBraspagConfiguracao;
	}
	
	@Field(value="url")
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Field(value="merchantid")
	public String getMerchantId() {
		return merchantId;
	}
	
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
	@Field(value="merchantkey")
	public String getMerchantKey() {
		return merchantKey;
	}
	
	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}
	
	@Field(value="ip_servidor_habilitado")
	public String getIpServidorHabilitado() {
		return ipServidorHabilitado;
	}
	
	public void setIpServidorHabilitado(String ipServidorHabilitado) {
		this.ipServidorHabilitado = ipServidorHabilitado;
	}
	
	@Override
	public Integer getIdCacheObject() {
		return 1;
	}
}
