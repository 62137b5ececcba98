/*
 * Maps one accounting configuration row per client and lets the default query bring that client's
 * organization data with it. The plain fields are stored columns of tb_config_geral_contabil. The
 * underscore-prefixed fields are filled from the joined tb_org row.
 */
package financeiro.persistencia.tables.contabil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query inner-joins tb_org on id_cliente. A configuration whose client has no tb_org
 * row is left out of its results, and a client with several tb_org rows yields one result row per
 * match.
 */
@Table(value = "tb_config_geral_contabil", generator = "gen_tb_config_geral_contabil", excludeFields = "id_org")
@QueryDefault(
	alias = "cgc",
	from = "tb_config_geral_contabil cgc" +
				"\tjoin tb_org org on (org.id_cliente = cgc.id_cliente) ",
	where = " 1=1 "
)
public class ConfigGeralContabil extends Base {

	private Integer idCliente;
	private Integer codSistemaContabilTerceiro;

	private String _cnpj;
	private String _inscricaoEstadual;
	private String _nomeFantasia;

	/**
	 * id_cliente is the primary key, so each client has at most one configuration row.
	 */
	@Field(value = "id_cliente", isPrimaryKey = true)
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}

	@Field(value = "cod_sistema_contabil_terceiro")
	public Integer getCodSistemaContabilTerceiro() {
		return codSistemaContabilTerceiro;
	}

	public void setCodSistemaContabilTerceiro(Integer codSistemaContabilTerceiro) {
		this.codSistemaContabilTerceiro = codSistemaContabilTerceiro;
	}


	@Lookup(columnAlias = "org", column = "cnpj", alias = "_cnpj")
	public String get_cnpj() {
		return _cnpj;
	}

	public void set_cnpj(String _cnpj) {
		this._cnpj = _cnpj;
	}


	@Lookup(columnAlias = "org", column = "inscricao", alias = "_inscricaoEstadual")
	public String get_inscricaoEstadual() {
		return _inscricaoEstadual;
	}

	public void set_inscricaoEstadual(String _inscricaoEstadual) {
		this._inscricaoEstadual = _inscricaoEstadual;
	}


	@Lookup(columnAlias = "org", column = "nome_fantasia", alias = "_nomeFantasia")
	public String get_nomeFantasia() {
		return _nomeFantasia;
	}

	public void set_nomeFantasia(String _nomeFantasia) {
		this._nomeFantasia = _nomeFantasia;
	}

}
