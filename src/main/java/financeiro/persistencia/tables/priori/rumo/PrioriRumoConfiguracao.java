/*
 * Holds the Rumo settings of one organization, keyed by id_organizacao: establishment codes, a
 * generator system name and a file export regime. The default query inner joins tb_org. So _cnpj,
 * _inscricaoEstadual and _nomeFantasia come from the organization row, and a settings row whose
 * organization is missing is not returned. The class also acts as an ICacheObject keyed by the
 * organization id. As an IConfiguracaoContabil, it answers the grouping questions with fixed
 * values rather than stored ones.
 */
package financeiro.persistencia.tables.priori.rumo;

import financeiro.persistencia.tables.contabil.IConfiguracaoContabil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

@Table(value="tb_priori_rumo_configuracao",generator="gen_tb_priori_rumo_configuracao",excludeFields={"id_org"})
@QueryDefault(alias="prc",from="tb_priori_rumo_configuracao prc" +
		"\tJOIN tb_org org ON (org.id_org = prc.id_organizacao) " 
		,where=" 1=1 ")
public class PrioriRumoConfiguracao extends Base implements ICacheObject,IConfiguracaoContabil{
	
	private Integer idOrganizacao;
	private String codigoEstabelecimentoMatrizPrioriRumo;
	private String codigoEstabelecimentoPrioriRumo;
	// This is a class-wide value shared by all instances. It is separate from
	// sistemaGeradorArquivo, which is stored for each organization.
	public static String SISTEMA_GERADOR = "JACAD";
	private String sistemaGeradorArquivo;
	
	// These String values are declared beside regimExportacaoArquivo. Nothing in this class checks
	// the stored regime against them.
	public static final String CAIXA = "CAIXA";
	public static final String COMPETENCIA = "COMPETENCIA";
	
	private String regimExportacaoArquivo;
	
	private String _cnpj;
	private String _inscricaoEstadual;
	private String _nomeFantasia;
	
	@Field(value="id_organizacao",isPrimaryKey=true)
	public Integer getIdOrganizacao() {
		return idOrganizacao;
	}
	public void setIdOrganizacao(Integer idOrganizacao) {
		this.idOrganizacao = idOrganizacao;
	}
	// The cache id is the organization id, the same value as the primary key.
	public Integer getIdCacheObject() {
		return getIdOrganizacao();
	}

	
	@Field("codigo_estabelecimento_priori_rumo")
	public String getCodigoEstabelecimentoPrioriRumo() {
		return codigoEstabelecimentoPrioriRumo;
	}
	public void setCodigoEstabelecimentoPrioriRumo(
			String codigoEstabelecimentoPrioriRumo) {
		this.codigoEstabelecimentoPrioriRumo = codigoEstabelecimentoPrioriRumo;
	}
	
	@Field("codigo_estabelecimento_matriz_priori_rumo")
	public String getCodigoEstabelecimentoMatrizPrioriRumo() {
		return codigoEstabelecimentoMatrizPrioriRumo;
	}
	public void setCodigoEstabelecimentoMatrizPrioriRumo(
			String codigoEstabelecimentoMatrizPrioriRumo) {
		this.codigoEstabelecimentoMatrizPrioriRumo = codigoEstabelecimentoMatrizPrioriRumo;
	}
	@Field("sistema_gerador_arquivo")
	public String getSistemaGeradorArquivo() {
		return sistemaGeradorArquivo;
	}
	public void setSistemaGeradorArquivo(String sistemaGeradorArquivo) {
		this.sistemaGeradorArquivo = sistemaGeradorArquivo;
	}
	
	@Lookup(columnAlias="org",column="cnpj",alias="_cnpj")
	public String get_cnpj() {
		return _cnpj;
	}		
	public void set_cnpj(String _cnpj) {
		this._cnpj = _cnpj;
	}
	// The column is org.inscricao, whose name differs from the property name.
	@Lookup(columnAlias="org",column="inscricao",alias="_inscricaoEstadual")
	public String get_inscricaoEstadual() {
		return _inscricaoEstadual;
	}
	public void set_inscricaoEstadual(String _inscricaoEstadual) {
		this._inscricaoEstadual = _inscricaoEstadual;
	}
	@Lookup(columnAlias="org",column="nome_fantasia",alias="_nomeFantasia")
	public String get_nomeFantasia() {
		return _nomeFantasia;
	}
	public void set_nomeFantasia(String _nomeFantasia) {
		this._nomeFantasia = _nomeFantasia;
	}
	@Field("regime_exportacao_arquivo")
	public String getRegimExportacaoArquivo() {
		return regimExportacaoArquivo;
	}
	public void setRegimExportacaoArquivo(String regimExportacaoArquivo) {
		this.regimExportacaoArquivo = regimExportacaoArquivo;
	}
	// Always returns PLANO_CONTA, a constant inherited from a supertype, whatever is stored.
	// getAgruparDespesasPor below returns the same value.
	@Override
	public String getAgruparPor() {
		return PLANO_CONTA;
	}
	@Override
	public String getAgruparDespesasPor() {
		return PLANO_CONTA;
	}
	// Always returns null, because this configuration stores no client code.
	@Override
	public String getCodigoCliente() {
		return null;
	}

	
	
}
