/*
 * Maps tb_repasse_polo_config, a row of repasse settings: porcentagemTributacao,
 * repassePoloUtilizaValorRecebido, four ordem percentual strings, and default organization, plano
 * de conta and centro de custo ids for gestor and supervisor. The exception-priority and
 * ignored-service tables in this package point back to it through id_repasse_polo_configuracao. It
 * implements ICacheObject with a fixed id, so every instance reports the same cache identity.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

@Table(value = "tb_repasse_polo_config", generator = "gen_tb_repasse_polo_config", excludeFields = "id_org")
@QueryDefault(
		alias = "rconf",
		from = " tb_repasse_polo_config rconf ",
		where = " 1=1 ")
public class RepassePoloConfiguracao extends Base implements ICacheObject {
	private Integer idRepassePoloConfiguracao;
	private String nomeServidor;
	/**
	 * Constants declared beside dataImportacao, which is a free String column. No code here
	 * restricts dataImportacao to these values.
	 */
	public final static String DATA_PAGAMENTO = "DATA_PAGAMENTO";
	public final static String DATA_LIQUIDACAO = "DATA_LIQUIDACAO";
	private String dataImportacao;
	/**
	 * Stored as a Double with no range check.
	 */
	private Double porcentagemTributacao;
	private Integer repassePoloUtilizaValorRecebido;
	/**
	 * The four ordem percentual fields are plain strings. Nothing in this class parses or
	 * validates their content.
	 */
	private String ordemPercentualCursoBase;
	private String ordemPercentualOrganizacao;
	private String ordemPercentualParceiroCaptacao;
	private String ordemPercentualUnidadeFisica;
	private Integer idOrganizacaoDefault;
	private Integer idPlanoContasGestorDefault;
	private Integer idPlanoContasSupervisorDefault;
	private Integer idCentroCustoGestorDefault;
	private Integer idCentroCustoSupervisorDefault;

	/**
	 * Returns the constant 1 whatever idRepassePoloConfiguracao holds, so two instances loaded
	 * from different rows report the same id to ICacheObject.
	 */
	@Override
	public Integer getIdCacheObject() {
		return 1;
	}

	@Field(value = "id_repasse_polo_configuracao", isPrimaryKey = true)
	public Integer getIdRepassePoloConfiguracao() {
		return idRepassePoloConfiguracao;
	}

	public void setIdRepassePoloConfiguracao(Integer idRepassePoloConfiguracao) {
		this.idRepassePoloConfiguracao = idRepassePoloConfiguracao;
	}

	@Field("nome_servidor")
	public String getNomeServidor() {
		return nomeServidor;
	}

	public void setNomeServidor(String nomeServidor) {
		this.nomeServidor = nomeServidor;
	}


	@Field("data_importacao")
	public String getDataImportacao() {
		return dataImportacao;
	}

	public void setDataImportacao(String dataImportacao) {
		this.dataImportacao = dataImportacao;
	}

	@Field("porcentagem_tributacao")
	public Double getPorcentagemTributacao() {
		return porcentagemTributacao;
	}

	public void setPorcentagemTributacao(Double porcentagemTributacao) {
		this.porcentagemTributacao = porcentagemTributacao;
	}

	@Field("repasse_polo_utiliza_valor_recebido")
	public Integer getRepassePoloUtilizaValorRecebido() {
		return repassePoloUtilizaValorRecebido;
	}

	public void setRepassePoloUtilizaValorRecebido(Integer repassePoloUtilizaValorRecebido) {
		this.repassePoloUtilizaValorRecebido = repassePoloUtilizaValorRecebido;
	}

	@Field("id_organizacao_default")
	public Integer getIdOrganizacaoDefault() {
		return idOrganizacaoDefault;
	}

	public void setIdOrganizacaoDefault(Integer idOrganizacaoDefault) {
		this.idOrganizacaoDefault = idOrganizacaoDefault;
	}

	@Field("id_plano_conta_gestor_default")
	public Integer getIdPlanoContasGestorDefault() {
		return idPlanoContasGestorDefault;
	}

	public void setIdPlanoContasGestorDefault(Integer idPlanoContasGestorDefault) {
		this.idPlanoContasGestorDefault = idPlanoContasGestorDefault;
	}

	@Field("id_plano_conta_supervisor_default")
	public Integer getIdPlanoContasSupervisorDefault() {
		return idPlanoContasSupervisorDefault;
	}

	public void setIdPlanoContasSupervisorDefault(Integer idPlanoContasSupervisorDefault) {
		this.idPlanoContasSupervisorDefault = idPlanoContasSupervisorDefault;
	}

	@Field("id_centro_custo_gestor_default")
	public Integer getIdCentroCustoGestorDefault() {
		return idCentroCustoGestorDefault;
	}

	public void setIdCentroCustoGestorDefault(Integer idCentroCustoGestorDefault) {
		this.idCentroCustoGestorDefault = idCentroCustoGestorDefault;
	}

	@Field("id_centro_custo_supervisor_default")
	public Integer getIdCentroCustoSupervisorDefault() {
		return idCentroCustoSupervisorDefault;
	}

	public void setIdCentroCustoSupervisorDefault(Integer idCentroCustoSupervisorDefault) {
		this.idCentroCustoSupervisorDefault = idCentroCustoSupervisorDefault;
	}

	@Field("ordem_percentual_curso_base")
	public String getOrdemPercentualCursoBase() {
		return ordemPercentualCursoBase;
	}

	public void setOrdemPercentualCursoBase(String ordemPercentualCursoBase) {
		this.ordemPercentualCursoBase = ordemPercentualCursoBase;
	}

	@Field("ordem_percentual_organizacao")
	public String getOrdemPercentualOrganizacao() {
		return ordemPercentualOrganizacao;
	}

	public void setOrdemPercentualOrganizacao(String ordemPercentualOrganizacao) {
		this.ordemPercentualOrganizacao = ordemPercentualOrganizacao;
	}

	@Field("ordem_percentual_parceiro_captacao")
	public String getOrdemPercentualParceiroCaptacao() {
		return ordemPercentualParceiroCaptacao;
	}

	public void setOrdemPercentualParceiroCaptacao(String ordemPercentualParceiroCaptacao) {
		this.ordemPercentualParceiroCaptacao = ordemPercentualParceiroCaptacao;
	}

	@Field("ordem_percentual_unidade_fisica")
	public String getOrdemPercentualUnidadeFisica() {
		return ordemPercentualUnidadeFisica;
	}

	public void setOrdemPercentualUnidadeFisica(String ordemPercentualUnidadeFisica) {
		this.ordemPercentualUnidadeFisica = ordemPercentualUnidadeFisica;
	}

}
