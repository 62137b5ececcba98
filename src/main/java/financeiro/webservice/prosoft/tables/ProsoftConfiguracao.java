/*
 * Persistence bean for one Prosoft configuration row per organization, keyed by id_organizacao,
 * holding a client code and two grouping options; the export screen loads it by primary key and
 * builds the file name from getCodigoCliente.
 */
package financeiro.webservice.prosoft.tables;

import financeiro.persistencia.tables.contabil.IConfiguracaoContabil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * id_org is excluded from the mapped fields; the organization is stored through id_organizacao
 * instead.
 */
@Table(value="tb_prosoft_configuracao", 
		generator = "gen_tb_prosoft_configuracao",
		excludeFields = "id_org")
@QueryDefault(alias="conf", from=" tb_prosoft_configuracao conf ", where=" 1=1 ")
public class ProsoftConfiguracao extends Base implements IConfiguracaoContabil {

	private Integer idOrganizacao;
	private Integer codigo;
	private String agruparPor;
	private String agruparDespesasPor;
	
	@Field(value="id_organizacao", isPrimaryKey=true)
	public Integer getIdOrganizacao() {
		return idOrganizacao;
	}
	public void setIdOrganizacao(Integer idOrganizacao) {
		this.idOrganizacao = idOrganizacao;
	}

	@Field("agrupar_por")
	public String getAgruparPor() {
		return agruparPor;
	}
	public void setAgruparPor(String agruparPor) {
		this.agruparPor = agruparPor;
	}

	@Field("codigo")
	public Integer getCodigo() {
		return this.codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	/**
	 * Client code is the numeric codigo as a decimal string, so 42 gives "42", and null when no
	 * code is set.
	 */
	@Override
	public String getCodigoCliente() {
		if (this.codigo == null) {
			return null;
		}
		return String.valueOf(this.codigo);
	}
	
	@Field("agrupar_despesas_por")
	public String getAgruparDespesasPor() {
		return agruparDespesasPor;
	}
	public void setAgruparDespesasPor(String agruparDespesasPor) {
		this.agruparDespesasPor = agruparDespesasPor;
	}
}
