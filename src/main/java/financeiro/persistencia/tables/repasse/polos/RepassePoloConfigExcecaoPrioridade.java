/*
 * Maps one ordered entry of tb_repasse_polo_config_excecao_prioridade, which belongs to a
 * RepassePoloConfiguracao through idRepassePoloConfiguracao. Each entry pairs an ordem with a
 * reference id and a tipoReferencia label. The default query reads the table without joins.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_repasse_polo_config_excecao_prioridade", generator = "gen_tb_repasse_polo_config_excecao_prioridade", excludeFields = "id_org")
@QueryDefault(
		alias = "rpcep",
		from = " tb_repasse_polo_config_excecao_prioridade rpcep ",
		where = " 1=1 ")
public class RepassePoloConfigExcecaoPrioridade extends Base {

	private Integer idRepassePoloConfigExcecaoPrioridade;
	private Integer idRepassePoloConfiguracao;
	/**
	 * Position within its configuration. This class neither validates it nor rejects duplicates.
	 */
	private Integer ordem;
	/**
	 * A bare integer with no join in the default query, so no description of the referenced row is
	 * looked up here.
	 */
	private Integer idReferencia;
	/**
	 * Values offered for tipoReferencia. The setter accepts any string, so a value outside these
	 * three is stored as given.
	 */
	public final static String PARCEIRO = "PARCEIRO";
	public final static String CURSO_BASE = "CURSO_BASE";
	public final static String ORGANIZACAO = "ORGANIZACAO";
	private String tipoReferencia;
	private String descricao;

	public RepassePoloConfigExcecaoPrioridade() {
	}

	@Field(value = "id_repasse_polo_config_excecao_prioridade", isPrimaryKey = true)
	public Integer getIdRepassePoloConfigExcecaoPrioridade() {
		return idRepassePoloConfigExcecaoPrioridade;
	}

	public void setIdRepassePoloConfigExcecaoPrioridade(Integer idRepassePoloConfigExcecaoPrioridade) {
		this.idRepassePoloConfigExcecaoPrioridade = idRepassePoloConfigExcecaoPrioridade;
	}

	@Field("id_repasse_polo_configuracao")
	public Integer getIdRepassePoloConfiguracao() {
		return idRepassePoloConfiguracao;
	}

	public void setIdRepassePoloConfiguracao(Integer idRepassePoloConfiguracao) {
		this.idRepassePoloConfiguracao = idRepassePoloConfiguracao;
	}

	@Field("ordem")
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field("tipo_referencia")
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
