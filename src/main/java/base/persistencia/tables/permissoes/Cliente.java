/*
 * Maps tb_cliente: a client with a description, a DNS name and an HTTPS port. Org and Perfil carry
 * its key as idCliente. The table annotation lists id_org in excludeFields.
 */
package base.persistencia.tables.permissoes;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cliente", generator = "gen_tb_cliente", excludeFields = {"id_org"})
public class Cliente extends Base {

	private Integer idCliente;
	private String descricao;
	private String urlDNS;
	// An Integer, so a missing port reads as null rather than 0.
	private Integer portaHttps;

	@Field(value = "id_cliente", isPrimaryKey = true)
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("url_dns")
	public String getUrlDNS() {
		return urlDNS;
	}

	public void setUrlDNS(String urlDNS) {
		this.urlDNS = urlDNS;
	}

	@Field("porta_https")
	public Integer getPortaHttps() {
		return portaHttps;
	}

	public void setPortaHttps(Integer portaHttps) {
		this.portaHttps = portaHttps;
	}
}
