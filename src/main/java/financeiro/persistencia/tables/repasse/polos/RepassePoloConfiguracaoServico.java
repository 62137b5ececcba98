/*
 * Maps tb_repasse_polo_config_servico, which lists services by id_servico_ignora under a
 * RepassePoloConfiguracao. The default query joins each row to its tb_servico row and to that
 * service's tb_org row. The three @Lookup properties expose the service description, the service
 * value and the organization description from those joins.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are INNER. A row whose id_servico_ignora matches no service, or whose service's
 * id_org matches no organization, is absent from the default query rather than returned with null
 * lookups.
 */
@Table(value = "tb_repasse_polo_config_servico", generator = "gen_tb_repasse_polo_config_servico", excludeFields = "id_org")
@QueryDefault(
		alias = "rpcs",
		from = " tb_repasse_polo_config_servico rpcs " +
				" inner join tb_servico s on (s.id_servico = rpcs.id_servico_ignora) " +
				" inner join tb_org o on (o.id_org = s.id_org) ",
		where = " 1=1 ")
public class RepassePoloConfiguracaoServico extends Base {

	private Integer idRepassePoloConfiguracaoServico;
	private Integer idRepassePoloConfiguracao;
	/**
	 * Key into tb_servico that the s join follows. It is stored as given, with no check in this
	 * class.
	 */
	private Integer idServicoIgnora;

	private String _descricaoServico;
	private Double _valorServico;
	private String _descricaoOrganizacao;

	public RepassePoloConfiguracaoServico() {
	}

	@Field(value = "id_repasse_polo_config_servico", isPrimaryKey = true)
	public Integer getIdRepassePoloConfiguracaoServico() {
		return idRepassePoloConfiguracaoServico;
	}

	public void setIdRepassePoloConfiguracaoServico(Integer idRepassePoloConfiguracaoServico) {
		this.idRepassePoloConfiguracaoServico = idRepassePoloConfiguracaoServico;
	}

	@Field("id_repasse_polo_configuracao")
	public Integer getIdRepassePoloConfiguracao() {
		return idRepassePoloConfiguracao;
	}

	public void setIdRepassePoloConfiguracao(Integer idRepassePoloConfiguracao) {
		this.idRepassePoloConfiguracao = idRepassePoloConfiguracao;
	}

	@Field("id_servico_ignora")
	public Integer getIdServicoIgnora() {
		return idServicoIgnora;
	}

	public void setIdServicoIgnora(Integer idServicoIgnora) {
		this.idServicoIgnora = idServicoIgnora;
	}

	/**
	 * Read from the joined service row, so it changes if the service is edited, not when this row
	 * is saved.
	 */
	@Lookup(columnAlias = "s", column = "descricao", alias = "_descricaoServico")
	public String get_descricaoServico() {
		return _descricaoServico;
	}

	public void set_descricaoServico(String _descricaoServico) {
		this._descricaoServico = _descricaoServico;
	}

	/**
	 * This is the service's own valor column, not a value held by the configuration row.
	 */
	@Lookup(columnAlias = "s", column = "valor", alias = "_valorServico")
	public Double get_valorServico() {
		return _valorServico;
	}

	public void set_valorServico(Double _valorServico) {
		this._valorServico = _valorServico;
	}

	/**
	 * Comes from the organization that owns the service, reached through s.id_org, not from any
	 * organization id on this row.
	 */
	@Lookup(columnAlias = "o", column = "descricao", alias = "_descricaoOrganizacao")
	public String get_descricaoOrganizacao() {
		return _descricaoOrganizacao;
	}

	public void set_descricaoOrganizacao(String _descricaoOrganizacao) {
		this._descricaoOrganizacao = _descricaoOrganizacao;
	}

}
