/*
 * Maps one row of tb_nota_fiscal_configuracao to a bean that the swa persistency layer reads and
 * writes through the @Field-annotated getters, each tied to one column. Each private field is
 * reached only through its getter and setter pair, and no method holds any logic. The class also
 * implements ICacheObject with a constant cache id, so every instance presents the same key to
 * that cache. The values it carries are the SaaS login, grupo and processing-server address, the
 * per-tomador validation switches, and the DANFE, emission, tax-estimate and automation settings.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

/**
 * The column id_org is excluded from the mapping, so this configuration carries no org scope, and
 * the default query's where " 1=1 " applies no filter of its own.
 */
@Deprecated
@Table(value="tb_nota_fiscal_configuracao", generator="gen_tb_nota_fiscal_configuracao", excludeFields="id_org")
@QueryDefault(alias="cf", from=" tb_nota_fiscal_configuracao cf "
		, where=" 1=1 ")
public class NotaFiscalConfiguracao extends Base implements ICacheObject {
	
	private Integer idNotaFiscalConfiguracao;
	private String ipServidorProcessamento;
	private String saasUsuario;
	/**
	 * Held and returned as a plain String, read from and written to saas_senha like any other
	 * column.
	 */
	private String saasSenha;
	private String saasGrupo;
	/**
	 * Integer, like every switch below, so a column left empty arrives as null; unboxing it to int
	 * would throw NullPointerException.
	 */
	private Integer quantidadeTentativasParaRejeicao;
	private Integer validarTomadorCep;
	private Integer validarTomadorTelefone;
	private Integer validarTomadorCelular;
	private Integer validarTomadorEmail;
	private Integer validarCodigoIBGECidadeTomador;
	private Integer validarTomadorEndereco;
	private Integer validarTomadorEnderecoNumSomenteNumero;
	private Integer validarTomadorRg;
	private Integer validarTomadorNumeroZero;
	private String formatoImpressaoDanfe;
	private String tipoEmissaoNFe;
	private Integer homologacao;
	private Integer habilitarValorAproximadoTributos;
	/**
	 * Only Double field in the bean; it pairs with habilitarValorAproximadoTributos, which is
	 * stored separately as an Integer.
	 */
	private Double aliquotaValorAproximadoTributos;
	private Integer habilitarTransacoesFies;
	private Integer habilitarAutomatizacao;
	private String tomadorAutomatizacao;
	private Integer idUsuarioPadrao;
	
	
	/**
	 * Cache.
	 */
	public Integer getIdCacheObject() {
		// Always 1, whatever the row's primary key, so any two instances of this class share one
		// cache id.
		return 1;
	}

	/**
	 * Marked as the primary key column for findByPrimaryKey-style lookups and updates.
	 */
	@Field(value="id_nota_fiscal_configuracao", isPrimaryKey=true)
	public Integer getIdNotaFiscalConfiguracao() {
		return idNotaFiscalConfiguracao;
	}
	
	public void setIdNotaFiscalConfiguracao(Integer idNotaFiscalConfiguracao) {
		this.idNotaFiscalConfiguracao = idNotaFiscalConfiguracao;
	}
	@Field("saas_usuario")
	public String getSaasUsuario() {
		return saasUsuario;
	}
	
	public void setSaasUsuario(String saasUsuario) {
		this.saasUsuario = saasUsuario;
	}
	
	@Field("saas_senha")
	public String getSaasSenha() {
		return saasSenha;
	}
	
	public void setSaasSenha(String saasSenha) {
		this.saasSenha = saasSenha;
	}
	
	@Field("saas_grupo")
	public String getSaasGrupo() {
		return saasGrupo;
	}
	
	public void setSaasGrupo(String saasGrupo) {
		this.saasGrupo = saasGrupo;
	}
	
	/**
	 * The only field here with a matchMode (EXACT_V2); every other field keeps the annotation's
	 * default.
	 */
	@Field(value="ip_servidor_processamento", matchMode=MatchMode.EXACT_V2)
	public String getIpServidorProcessamento() {
		return ipServidorProcessamento;
	}
	
	public void setIpServidorProcessamento(String ipServidorProcessamento) {
		this.ipServidorProcessamento = ipServidorProcessamento;
	}

	/**
	 * Getters appear in a different order from the field declarations, and the mapping depends
	 * only on the annotation on each getter.
	 */
	@Field("validar_codigo_ibge_cidade_tomador")
	public Integer getValidarCodigoIBGECidadeTomador() {
		return validarCodigoIBGECidadeTomador;
	}
	
	public void setValidarCodigoIBGECidadeTomador(
			Integer validarCodigoIBGECidadeTomador) {
		this.validarCodigoIBGECidadeTomador = validarCodigoIBGECidadeTomador;
	}

	@Field("quantidade_tentativas_para_rejeicao")
	public Integer getQuantidadeTentativasParaRejeicao() {
		return quantidadeTentativasParaRejeicao;
	}
	
	public void setQuantidadeTentativasParaRejeicao(
			Integer quantidadeTentativasParaRejeicao) {
		this.quantidadeTentativasParaRejeicao = quantidadeTentativasParaRejeicao;
	}
	

	@Field("validar_tomador_cep")
	public Integer getValidarTomadorCep() {
		return validarTomadorCep;
	}
	
	public void setValidarTomadorCep(Integer validarTomadorCep) {
		this.validarTomadorCep = validarTomadorCep;
	}

	@Field("validar_tomador_telefone")
	public Integer getValidarTomadorTelefone() {
		return validarTomadorTelefone;
	}
	
	public void setValidarTomadorTelefone(Integer validarTomadorTelefone) {
		this.validarTomadorTelefone = validarTomadorTelefone;
	}
	
	@Field("validar_tomador_celular")	
	public Integer getValidarTomadorCelular() {
		return validarTomadorCelular;
	}
	
	public void setValidarTomadorCelular(Integer validarTomadorCelular) {
		this.validarTomadorCelular = validarTomadorCelular;
	}

	@Field("validar_tomador_email")
	public Integer getValidarTomadorEmail() {
		return validarTomadorEmail;
	}
	
	public void setValidarTomadorEmail(Integer validarTomadorEmail) {
		this.validarTomadorEmail = validarTomadorEmail;
	}
	
	@Field("validar_tomador_endereco")
	public Integer getValidarTomadorEndereco() {
		return validarTomadorEndereco;
	}
	
	public void setValidarTomadorEndereco(Integer validarTomadorEndereco) {
		this.validarTomadorEndereco = validarTomadorEndereco;
	}

	@Field("validar_tomador_rg")
	public Integer getValidarTomadorRg() {
		return validarTomadorRg;
	}
	
	public void setValidarTomadorRg(Integer validarTomadorRg) {
		this.validarTomadorRg = validarTomadorRg;
	}
	
	@Field("validar_tomador_endereco_num_somente_numero")
	public Integer getValidarTomadorEnderecoNumSomenteNumero() {
		return validarTomadorEnderecoNumSomenteNumero;
	}
	
	public void setValidarTomadorEnderecoNumSomenteNumero(
			Integer validarTomadorEnderecoNumSomenteNumero) {
		this.validarTomadorEnderecoNumSomenteNumero = validarTomadorEnderecoNumSomenteNumero;
	}
	
	/**
	 * String rather than a flag, so the permitted values are set by whoever reads it, not by this
	 * bean.
	 */
	@Field("formato_impressao_danfe")
	public String getFormatoImpressaoDanfe() {
		return formatoImpressaoDanfe;
	}
	
	public void setFormatoImpressaoDanfe(String formatoImpressaoDanfe) {
		this.formatoImpressaoDanfe = formatoImpressaoDanfe;
	}
	
	@Field("tipo_emissao_nfe")
	public String getTipoEmissaoNFe() {
		return tipoEmissaoNFe;
	}
	
	public void setTipoEmissaoNFe(String tipoEmissaoNFe) {
		this.tipoEmissaoNFe = tipoEmissaoNFe;
	}
	
	@Field("validar_tomador_numero_zero")
	public Integer getValidarTomadorNumeroZero() {
		return validarTomadorNumeroZero;
	}
	
	public void setValidarTomadorNumeroZero(Integer validarTomadorNumeroZero) {
		this.validarTomadorNumeroZero = validarTomadorNumeroZero;
	}
	
	/**
	 * Integer flag, mapped to the column homologacao, with nothing here limiting its values.
	 */
	@Field("homologacao")
	public Integer getHomologacao() {
		return homologacao;
	}
	
	public void setHomologacao(Integer homologacao) {
		this.homologacao = homologacao;
	}
	
	@Field("habilitar_valor_aproximado_tributos")
	public Integer getHabilitarValorAproximadoTributos() {
		return habilitarValorAproximadoTributos;
	}
	
	public void setHabilitarValorAproximadoTributos(
			Integer habilitarValorAproximadoTributos) {
		this.habilitarValorAproximadoTributos = habilitarValorAproximadoTributos;
	}
	
	@Field("aliquota_valor_aproximado_tributos")
	public Double getAliquotaValorAproximadoTributos() {
		return aliquotaValorAproximadoTributos;
	}
	
	public void setAliquotaValorAproximadoTributos(
			Double aliquotaValorAproximadoTributos) {
		this.aliquotaValorAproximadoTributos = aliquotaValorAproximadoTributos;
	}
	
	@Field("habilitar_transacoes_fies")
	public Integer getHabilitarTransacoesFies() {
		return habilitarTransacoesFies;
	}
	
	public void setHabilitarTransacoesFies(Integer habilitarTransacoesFies) {
		this.habilitarTransacoesFies = habilitarTransacoesFies;
	}
	
	/**
	 * Integer id of a user row, held as a plain value with no join or lookup in this class.
	 */
	@Field("id_usuario_padrao")
	public Integer getIdUsuarioPadrao() {
		return idUsuarioPadrao;
	}
	
	public void setIdUsuarioPadrao(Integer idUsuarioPadrao) {
		this.idUsuarioPadrao = idUsuarioPadrao;
	}
	
	@Field("habilitar_automatizacao")
	public Integer getHabilitarAutomatizacao() {
		return habilitarAutomatizacao;
	}
	
	public void setHabilitarAutomatizacao(Integer habilitarAutomatizacao) {
		this.habilitarAutomatizacao = habilitarAutomatizacao;
	}
	
	/**
	 * Free String column that sits beside the habilitarAutomatizacao flag, and neither setter
	 * checks the other.
	 */
	@Field("tomador_automatizacao")
	public String getTomadorAutomatizacao() {
		return tomadorAutomatizacao;
	}
	
	public void setTomadorAutomatizacao(String tomadorAutomatizacao) {
		this.tomadorAutomatizacao = tomadorAutomatizacao;
	}
}
