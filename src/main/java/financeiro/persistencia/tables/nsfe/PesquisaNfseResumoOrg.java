/*
 * Carries one summary row per org: its name and id plus two counts, authorized NFS-e and
 * transactions without an NFS-e. Every getter uses @Lookup with an alias equal to the property
 * name and an empty column, and none uses @Field, so values can only arrive through result columns
 * carrying those aliases. The class declares no @QueryDefault, so whatever query feeds it must
 * supply all four aliases.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields drops five audit and org columns, so none of them is mapped even though the class
 * also has an idOrg property filled by lookup.
 */
@Table(value="tb_blabla" , generator = "gen_blabla" , excludeFields = {"id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao", "id_org"})
public class PesquisaNfseResumoOrg extends Base {
	
	private String org;
	private Integer idOrg;
	private Integer qtdeNfseAutorizadas;
	private Integer qtdeTransacoesSemNfse;
	
	/**
	 * Obtem org
	 * 
	 * @return Org
	 */
	@Lookup (alias="org", column="")
	public String getOrg() {
		return org;
	}
	/**
	 * Define org
	 * 
	 * @param org
	 */
	public void setOrg(String org) {
		this.org = org;
	}

	
	/**
	 * Obtem qtdeNfseAutorizadas
	 * 
	 * @return QtdeNfseAutorizadas
	 */
	@Lookup (alias="qtdeNfseAutorizadas", column="")
	public Integer getQtdeNfseAutorizadas() {
		return qtdeNfseAutorizadas;
	}
	/**
	 * Define qtdeNfseAutorizadas
	 * 
	 * @param qtdeNfseAutorizadas
	 */
	public void setQtdeNfseAutorizadas(Integer qtdeNfseAutorizadas) {
		this.qtdeNfseAutorizadas = qtdeNfseAutorizadas;
	}
	
	/**
	 * Obtem qtdeTransacoesSemNfse
	 * 
	 * @return QtdeTransacoesSemNfse
	 */
	@Lookup (alias="qtdeTransacoesSemNfse", column="")
	public Integer getQtdeTransacoesSemNfse() {
		return qtdeTransacoesSemNfse;
	}
	/**
	 * Define qtdeTransacoesSemNfse
	 * 
	 * @param qtdeTransacoesSemNfse
	 */
	public void setQtdeTransacoesSemNfse(Integer qtdeTransacoesSemNfse) {
		this.qtdeTransacoesSemNfse = qtdeTransacoesSemNfse;
	}
	
	
	/**
	 * Obtem idOrg
	 * 
	 * @return IdOrg
	 */
	@Lookup (alias="idOrg", column="")
	public Integer getIdOrg() {
		return idOrg;
	}
	/**
	 * Define idOrg
	 * 
	 * @param idOrg
	 */
	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}

}
