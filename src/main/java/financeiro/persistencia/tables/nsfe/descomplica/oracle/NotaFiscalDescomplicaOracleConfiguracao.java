/*
 * Maps one row of im_oracle_configuracao per client, keyed by idCliente, holding an Integer
 * module-access flag and a service URL. It implements ICacheObject and reports idCliente as its
 * cache id, so the cache key and the primary key are the same value and a client has one cached
 * entry.
 */
package financeiro.persistencia.tables.nsfe.descomplica.oracle;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

@Table (value = "im_oracle_configuracao", generator = "gen_im_oracle_configuracao", excludeFields = "id_org")
@QueryDefault (
	  alias = "conf"
	, from  = "im_oracle_configuracao conf "
	, where = " 1=1 "
)
public class NotaFiscalDescomplicaOracleConfiguracao extends Base implements ICacheObject{
	
	private Integer idCliente;
	// Stored as Integer, not Boolean; the accepted values are not defined in this class.
	private Integer habilitarAcessoAoModulo;
	private String urlServico;
	

	// Returns the same field as getIdCliente, so it is null until setIdCliente is called, and
	// changing idCliente afterwards changes the key this object reports.
	@Override
	public Integer getIdCacheObject() {
		return idCliente;
	}

	/**
	 * Obtem idCliente
	 *
	 * @return IdCliente
	 */
	@Field(value = "id_cliente", isPrimaryKey = true)
	public Integer getIdCliente() {
		return idCliente;
	}

	/**
	 * Define idCliente
	 *
	 * @param idCliente 
	 */
	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}

	/**
	 * Obtem habilitarAcessoAoModulo
	 *
	 * @return HabilitarAcessoAoModulo
	 */
	@Field("habilitar_acesso_modulo")
	public Integer getHabilitarAcessoAoModulo() {
		return habilitarAcessoAoModulo;
	}

	/**
	 * Define habilitarAcessoAoModulo
	 *
	 * @param habilitarAcessoAoModulo 
	 */
	public void setHabilitarAcessoAoModulo(Integer habilitarAcessoAoModulo) {
		this.habilitarAcessoAoModulo = habilitarAcessoAoModulo;
	}

	/**
	 * Obtem urlServico
	 *
	 * @return UrlServico
	 */
	@Field("url_servico")
	public String getUrlServico() {
		return urlServico;
	}

	/**
	 * Define urlServico
	 *
	 * @param urlServico 
	 */
	public void setUrlServico(String urlServico) {
		this.urlServico = urlServico;
	}

}
