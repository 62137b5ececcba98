/*
 * Holds one configuration row of tb_nota_fiscal_servico_gateway: the gateway, environment and
 * status it applies to, the token, webhook token and SaaS user, password and group strings, and a
 * set of Integer columns named for taker validations, sizes and sending options. Each private
 * field pairs with a getter that carries its @Field column mapping and a plain setter, and the
 * persistence layer reads and writes the row through these accessors. The class also implements
 * ISchedulable, handing its own key and a fixed type string to job code. getDescricaoGateway turns
 * the gateway value into display text.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.basicos.Ambiente;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.job.ISchedulable;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields keeps id_org out of the columns this class reads and writes, and the table
 * annotation names the generator, while the key field itself is declared without isAutoIncrement.
 */
@Table(value = "tb_nota_fiscal_servico_gateway", generator = "gen_tb_nota_fiscal_servico_gateway", excludeFields = { "id_org" })
@QueryDefault(alias = "nfsg", from = " tb_nota_fiscal_servico_gateway nfsg ", where = " 1=1 ")
public class NotaFiscalServicoGateway extends Base implements ISchedulable {
	// Primary key; it stays null until set or loaded, and getJobIdReferencia returns it unchanged.
	private Integer idNotaFiscalServicoGateway;
	private GatewayNotaFiscal gateway;
	private Ambiente ambiente;
	private Status status;
	private String descricao;
	private String token;
	private String webhookToken;
	private String saasUsuario;
	private String saasSenha;
	private String saasGrupo;
	// These switches and counts are Integer rather than boolean or int, so a row can hold null as
	// well as any number; code that reads them must handle null before unboxing or it throws
	// NullPointerException.
	private Integer envioSequencial;
	private Integer envioLote;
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
	// formatoImpressaoDanfe and tipoEmissaoNFe are free-form Strings; this class checks no allowed
	// set of values.
	private String  formatoImpressaoDanfe;
	private String tipoEmissaoNFe;
	private Integer habilitarValorAproximadoTributos;
	// The only Double setting in the class; no range or scale is enforced here.
	private Double aliquotaValorAproximadoTributos;
	private Integer habilitarTransacoesFies;
	private Integer habilitarAutomatizacao;
	private String tomadorAutomatizacao;
	private Integer idUsuarioPadrao;
	private String ipServidorProcessamento;
	private Integer tamanhoBairro;
	private Integer tamanhoEndereco;
	private Integer tamanhoComplementoEndereco;

	// Column mappings sit only on the getters; setters carry no annotation and just store the
	// value.
	@Field(value = "id_nota_fiscal_servico_gateway", isPrimaryKey=true)
	public Integer getIdNotaFiscalServicoGateway() {
		return idNotaFiscalServicoGateway;
	}
	public void setIdNotaFiscalServicoGateway(Integer idNotaFiscalServicoGateway) {
		this.idNotaFiscalServicoGateway = idNotaFiscalServicoGateway;
	}
	// gateway, ambiente, status and ipServidorProcessamento are the four fields declared with
	// MatchMode.EXACT_V2; the other @Field getters leave matchMode at the annotation's default.
	@Field(value = "gateway", matchMode = MatchMode.EXACT_V2)
	public GatewayNotaFiscal getGateway() {
		return gateway;
	}
	public void setGateway(GatewayNotaFiscal gateway) {
		this.gateway = gateway;
	}
	@Field(value = "ambiente", matchMode = MatchMode.EXACT_V2)
	public Ambiente getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(Ambiente ambiente) {
		this.ambiente = ambiente;
	}
	@Field(value = "status", matchMode = MatchMode.EXACT_V2)
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	@Field("token")
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	@Field("webhook_token")
	public String getWebhookToken() {
		return webhookToken;
	}
	public void setWebhookToken(String webhookToken) {
		this.webhookToken = webhookToken;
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
	@Field(value = "ip_servidor_processamento", matchMode = MatchMode.EXACT_V2)
	public String getIpServidorProcessamento() {
		return ipServidorProcessamento;
	}
	public void setIpServidorProcessamento(String ipServidorProcessamento) {
		this.ipServidorProcessamento = ipServidorProcessamento;
	}
	@Field("validar_codigo_ibge_cidade_tomador")
	public Integer getValidarCodigoIBGECidadeTomador() {
		return validarCodigoIBGECidadeTomador;
	}
	public void setValidarCodigoIBGECidadeTomador(Integer validarCodigoIBGECidadeTomador) {
		this.validarCodigoIBGECidadeTomador = validarCodigoIBGECidadeTomador;
	}
	// A stored count with no bound checked here; null, zero and negative values all pass through
	// the setter unchanged.
	@Field("quantidade_tentativas_para_rejeicao")
	public Integer getQuantidadeTentativasParaRejeicao() {
		return quantidadeTentativasParaRejeicao;
	}
	public void setQuantidadeTentativasParaRejeicao(Integer quantidadeTentativasParaRejeicao) {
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
	public void setValidarTomadorEnderecoNumSomenteNumero(Integer validarTomadorEnderecoNumSomenteNumero) {
		this.validarTomadorEnderecoNumSomenteNumero = validarTomadorEnderecoNumSomenteNumero;
	}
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
	@Field("habilitar_valor_aproximado_tributos")
	public Integer getHabilitarValorAproximadoTributos() {
		return habilitarValorAproximadoTributos;
	}
	public void setHabilitarValorAproximadoTributos(Integer habilitarValorAproximadoTributos) {
		this.habilitarValorAproximadoTributos = habilitarValorAproximadoTributos;
	}
	
	@Field("aliquota_valor_aproximado_tributos")
	public Double getAliquotaValorAproximadoTributos() {
		return aliquotaValorAproximadoTributos;
	}
	public void setAliquotaValorAproximadoTributos(Double aliquotaValorAproximadoTributos) {
		this.aliquotaValorAproximadoTributos = aliquotaValorAproximadoTributos;
	} 
	
	@Field("habilitar_transacoes_fies")
	public Integer getHabilitarTransacoesFies() {
		return habilitarTransacoesFies;
	}
	public void setHabilitarTransacoesFies(Integer habilitarTransacoesFies) {
		this.habilitarTransacoesFies = habilitarTransacoesFies;
	}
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
	@Field("tomador_automatizacao")
	public String getTomadorAutomatizacao() {
		return tomadorAutomatizacao;
	}
	public void setTomadorAutomatizacao(String tomadorAutomatizacao) {
		this.tomadorAutomatizacao = tomadorAutomatizacao;
	}
	@Field("envio_sequencial")
	public Integer getEnvioSequencial() {
		return envioSequencial;
	}
	public void setEnvioSequencial(Integer envioSequencial) {
		this.envioSequencial = envioSequencial;
	}
	
	// Returns "PlugNotas" only when gateway equals GatewayNotaFiscal.PLUGNOTAS; MANAGER_SAAS, any
	// other value and a null gateway all end with "Manager SaaS". Calling equals on the constant
	// makes a null gateway reach the fallback instead of throwing.
	public String getDescricaoGateway(){
		if(GatewayNotaFiscal.PLUGNOTAS.equals(getGateway())){
			return "PlugNotas";
		}
		if(GatewayNotaFiscal.MANAGER_SAAS.equals(getGateway())) {
			return "Manager SaaS";
		}
		return "Manager SaaS";
		
	}
	
	@Override
	public Integer getJobIdReferencia() {
		return getIdNotaFiscalServicoGateway();
	}
	
	@Override
	public String getJobTipoReferencia() {
		return "ENVIO_NFSE_GATEWAY";
	}

	// tamanhoBairro, tamanhoEndereco and tamanhoComplementoEndereco are mapped like the other
	// Integer settings; nothing in this class applies them to any address text.
	@Field("tamanho_bairro")
	public Integer getTamanhoBairro() {
		return tamanhoBairro;
	}
	
	public void setTamanhoBairro(Integer tamanhoBairro) {
		this.tamanhoBairro = tamanhoBairro;
	}
	
	@Field("tamanho_endereco")
	public Integer getTamanhoEndereco() {
		return tamanhoEndereco;
	}
	
	public void setTamanhoEndereco(Integer tamanhoEndereco) {
		this.tamanhoEndereco = tamanhoEndereco;
	}
	
	@Field("tamanho_complemento_endereco")
	public Integer getTamanhoComplementoEndereco() {
		return tamanhoComplementoEndereco;
	}
	
	public void setTamanhoComplementoEndereco(Integer tamanhoComplementoEndereco) {
		this.tamanhoComplementoEndereco = tamanhoComplementoEndereco;
	}
	
	@Field("envio_lote")
	public Integer getEnvioLote() {
		return envioLote;
	}
	public void setEnvioLote(Integer envioLote) {
		this.envioLote = envioLote;
	}
}
