/*
 * Links one convenio to one organization as a row of tb_convenio_org, keyed by id_convenio_org.
 * The default query joins tb_convenio and tb_org so the two lookups can fill each side's
 * descricao. The insert and update checks keep each convenio–organization pair unique.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * Both joins are inner joins, so a link whose convenio or organization row is missing is left out
 * of the default query; where 1=1 adds no filter. The update check skips the row's own
 * id_convenio_org, so re-saving link 7 with an unchanged pair matches only other rows and is not
 * reported as a duplicate.
 */
@Table(value="tb_convenio_org", generator="gen_tb_convenio_org", excludeFields={"id_org"})
@QueryDefault(alias="co", 
from="tb_convenio_org co "+

"join tb_convenio c on c.id_convenio = co.id_convenio "+
"join tb_org o on o.id_org = co.id_organizacao ",
where=" 1=1 "
)
@ValidateInsert(itens=@ValidateItem(
		query=" tb_convenio_org where id_convenio = :idConvenio and id_organizacao = :idOrganizacao ",	
		message="Este convênio já está cadastrado nesta organização"
))
@ValidateUpdate(itens=@ValidateItem(
		query=" tb_convenio_org where id_convenio = :idConvenio and id_organizacao = :idOrganizacao and id_convenio_org <> :idConvenioOrg " ,		
		message="Este convênio já está cadastrado nesta organização"
))
public class ConvenioOrg extends Base{

	
	private Integer idConvenioOrg;
	private Integer idOrganizacao;
	private Integer idConvenio;
	
	// Labels read from the joined tb_convenio and tb_org through @Lookup; neither has a @Field.
	private String _convenio;
	private String _org;
	
	@Field( value="id_convenio_org", isPrimaryKey=true)
	public Integer getIdConvenioOrg() {
		return idConvenioOrg;
	}
	public void setIdConvenioOrg(Integer idConvenioOrg) {
		this.idConvenioOrg = idConvenioOrg;
	}
	
	
	
	@Field("id_organizacao")
	public Integer getIdOrganizacao() {
		return idOrganizacao;
	}
	public void setIdOrganizacao(Integer idOrganizacao) {
		this.idOrganizacao = idOrganizacao;
	}
	
	
	@Field("id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}
	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}
	
	@Lookup(columnAlias = "c", column = "descricao", alias="_convenio")
	public String get_convenio() {
		return _convenio;
	}
	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}
	
	@Lookup(columnAlias = "o", column = "descricao", alias="_org")
	public String get_org() {
		return _org;
	}
	public void set_org(String _org) {
		this._org = _org;
	}

	
}
