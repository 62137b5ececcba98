/*
 * Maps tb_pix_gateway_liberacao_org, a link row that releases one PIX gateway to one organization
 * by their ids. Its default query inner-joins tb_pix_gateway and tb_org, so a link whose gateway
 * or organization row is missing drops out of default results. The two lookups carry the gateway
 * and organization descriptions. PixGateway's delete checks query this table for links to the
 * gateway being deleted.
 */
package financeiro.persistencia.tables.pix;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty here, whereas PixGateway excludes id_org.
 */
@Table(value="tb_pix_gateway_liberacao_org", generator = "gen_tb_pix_gateway_liberacao_org", excludeFields = "")
@QueryDefault(
		alias = "pglo",
		from = " tb_pix_gateway_liberacao_org pglo "
		+ " inner join tb_pix_gateway pg on pg.id_pix_gateway = pglo.id_pix_gateway "
		+ " inner join tb_org o on o.id_org = pglo.id_organizacao ",
		where = " 1=1 "
		)
public class PixGatewayLiberacaoOrg extends Base {
	
	private Integer idPixGatewayLiberacaoOrg;
	private Integer idPixGateway;
	/**
	 * Joined to tb_org on id_org, so this column name differs from the key it matches.
	 */
	private Integer idOrganizacao;
	private String _pixGateway;
	private String _org;

	@Field(value="id_pix_gateway_liberacao_org", isPrimaryKey = true)
	public Integer getIdPixGatewayLiberacaoOrg() {
		return idPixGatewayLiberacaoOrg;
	}

	public void setIdPixGatewayLiberacaoOrg(Integer idPixGatewayLiberacaoOrg) {
		this.idPixGatewayLiberacaoOrg = idPixGatewayLiberacaoOrg;
	}
	
	@Field("id_pix_gateway")
	public Integer getIdPixGateway() {
		return idPixGateway;
	}

	public void setIdPixGateway(Integer idPixGateway) {
		this.idPixGateway = idPixGateway;
	}

	@Field("id_organizacao")
	public Integer getIdOrganizacao() {
		return idOrganizacao;
	}

	public void setIdOrganizacao(Integer idOrganizacao) {
		this.idOrganizacao = idOrganizacao;
	}

	/**
	 * Both lookups read a descricao column, this one from the gateway (pg) and the next from the
	 * organization (o).
	 */
	@Lookup(columnAlias = "pg", column = "descricao", alias="_pixGateway")
	public String get_pixGateway() {
		return _pixGateway;
	}

	public void set_pixGateway(String _pixGateway) {
		this._pixGateway = _pixGateway;
	}

	@Lookup(columnAlias = "o", column = "descricao", alias="_org")
	public String get_org() {
		return _org;
	}

	public void set_org(String _org) {
		this._org = _org;
	}
	
}
