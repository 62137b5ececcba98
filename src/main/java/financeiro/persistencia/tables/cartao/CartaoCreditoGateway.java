/*
 * Maps one row of tb_cartao_credito_gateway to a bean through annotations on its getters. @Field
 * getters are the table's own columns, while @Lookup getters, whose fields start with an
 * underscore, read columns from the tables joined in the default query under the aliases tr and
 * bg. The default query inner-joins tb_tipo_recebimento, so a gateway row with no matching tipo
 * recebimento is not returned. It left-joins tb_boleto_gateway, so a row with no boleto gateway
 * still comes back, with every bg column null. getPermiteParcelamento is computed from a tr lookup
 * on each call rather than read from a column.
 */
package financeiro.persistencia.tables.cartao;

import base.util.validate.Validate;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Keys pair with the gen_tb_cartao_credito_gateway generator, and id_org is excluded for this
 * table. The where clause 1=1 filters nothing, so only the inner join narrows the rows.
 */
@Table(value = "tb_cartao_credito_gateway", generator = "gen_tb_cartao_credito_gateway", excludeFields = { "id_org" })
@QueryDefault(alias = "gat", from = "tb_cartao_credito_gateway gat " + " inner join tb_tipo_recebimento tr on tr.id_tipo_recebimento  = gat.id_tipo_recebimento "
		+ "left join tb_boleto_gateway bg on bg.id_boleto_gateway = gat.id_boleto_gateway ", where = "1=1")
public class CartaoCreditoGateway extends Base {
	// cartao_credito_gateway
	private Integer idCartaoCreditoGateway;
	private Integer idAgenciaConta;
	// Join key to tb_tipo_recebimento: the tr lookups and getPermiteParcelamento read the row it
	// points to.
	private Integer idTipoRecebimento;
	// Join key to tb_boleto_gateway through the left join; when it is null or matches nothing,
	// every bg lookup below reads null.
	private Integer idBoletoGateway;
	private String descricao;
	public static final String BRASPAG = "BRASPAG";
	public static final String PJBANK = "PJBANK";
	public static final String MAXIPAGO = "MAXIPAGO";
	public static final String ASAAS = "ASAAS";
	public static final String GETNET = "GETNET";
	private String gateway;
	private String url;
	private String merchantId;
	private String merchantKey;
	public static final String CIELO = "CIELO";
	public static final String CIELO30 = "CIELO30";
	public static final String REDECARD = "REDECARD";
	public static final String REDESITEF = "REDESITEF";
	public static final String CIELOSITEF = "CIELOSITEF";
	public static final String SANTANDERSITEF = "SANTANDERSITEF";
	public static final String TESTE = "TESTE";
	private String adquirente;
	private Integer autorizaVisa;
	private Integer autorizaMaster;
	private Integer autorizaAura;
	private Integer autorizaAmex;
	private Integer autorizaElo;
	private Integer autorizaHipercard;
	private Integer autorizaDiners;
	private Integer autorizaDiscover;
	private Integer autorizaJcb;
	private String status;
	private Integer diasAntecipacaoRecorrencia;
	private Integer possuiSuporteTokenizacao;
	private Integer habilitarOpcaoParcelamento;
	private Integer idEncargoParcelamento;
	private Double valorMinimoParcela;

	// tipo_recebimento
	private Integer _maximoParcelas;
	private Integer _maximoParcelasAdicionaisInadimplencia;

	/* BOLETOGATEWAY */
	private String _ambiente;
	// These values, and the getnet ones below, come from the joined tb_boleto_gateway row rather
	// than from this table's own columns.
	private String _pjbankCredencial;
	private String _pjbankChave;
	private String _maxipagoMerchantId;
	private String _maxipagoMerchantKey;
	private String _maxipagoProcessorIdCartao;
	private String _cieloMerchantId;
	private String _cieloMerchantKey;
	private Integer _cieloTokenizarCartao;

	private String _getnetSallerId;
	private String _getnetClientId;
	private String _getnetClientSecret;

	private Boolean permiteParcelamento;

	// Read from bg.id_usuario_processamento, so it belongs to the boleto gateway row, not to this
	// table.
	private Integer _idUsuarioProcessamento;

	// Primary key column, paired with the generator named on @Table.
	@Field(value = "id_cartao_credito_gateway", isPrimaryKey = true)
	public Integer getIdCartaoCreditoGateway() {
		return idCartaoCreditoGateway;
	}

	public void setIdCartaoCreditoGateway(Integer idCartaoCreditoGateway) {
		this.idCartaoCreditoGateway = idCartaoCreditoGateway;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field
	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	@Field
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// The column is given as merchantid, with no underscore; merchantkey below follows the same
	// spelling.
	@Field(value = "merchantid")
	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	@Field(value = "merchantkey")
	public String getMerchantKey() {
		return merchantKey;
	}

	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}

	@Field
	public String getAdquirente() {
		return adquirente;
	}

	public void setAdquirente(String adquirente) {
		this.adquirente = adquirente;
	}

	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	// Changing this id changes which maximo_parcelas and nr_parcelas_adicionais_inadimplencia the
	// tr lookups see on the next load through the default query.
	@Field(value = "id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}

	// This getter and the eight autoriza getters after it map to columns spelled auroriza_*. Their
	// annotation values must stay as written to match the table, even where the Java names are
	// renamed.
	@Field(value = "auroriza_visa")
	public Integer getAutorizaVisa() {
		return autorizaVisa;
	}

	public void setAutorizaVisa(Integer autorizaVisa) {
		this.autorizaVisa = autorizaVisa;
	}

	@Field(value = "auroriza_master")
	public Integer getAutorizaMaster() {
		return autorizaMaster;
	}

	public void setAutorizaMaster(Integer autorizaMaster) {
		this.autorizaMaster = autorizaMaster;
	}

	@Field(value = "auroriza_aura")
	public Integer getAutorizaAura() {
		return autorizaAura;
	}

	public void setAutorizaAura(Integer autorizaAura) {
		this.autorizaAura = autorizaAura;
	}

	@Field(value = "auroriza_amex")
	public Integer getAutorizaAmex() {
		return autorizaAmex;
	}

	public void setAutorizaAmex(Integer autorizaAmex) {
		this.autorizaAmex = autorizaAmex;
	}

	@Field(value = "auroriza_elo")
	public Integer getAutorizaElo() {
		return autorizaElo;
	}

	public void setAutorizaElo(Integer autorizaElo) {
		this.autorizaElo = autorizaElo;
	}

	@Field(value = "auroriza_hipercard")
	public Integer getAutorizaHipercard() {
		return autorizaHipercard;
	}

	public void setAutorizaHipercard(Integer autorizaHipercard) {
		this.autorizaHipercard = autorizaHipercard;
	}

	@Field(value = "auroriza_diners")
	public Integer getAutorizaDiners() {
		return autorizaDiners;
	}

	public void setAutorizaDiners(Integer autorizaDiners) {
		this.autorizaDiners = autorizaDiners;
	}

	@Field(value = "auroriza_discover")
	public Integer getAutorizaDiscover() {
		return autorizaDiscover;
	}

	public void setAutorizaDiscover(Integer autorizaDiscover) {
		this.autorizaDiscover = autorizaDiscover;
	}

	@Field(value = "auroriza_jcb")
	public Integer getAutorizaJcb() {
		return autorizaJcb;
	}

	public void setAutorizaJcb(Integer autorizaJcb) {
		this.autorizaJcb = autorizaJcb;
	}

	@Field(value = "status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field(value = "dias_antecipacao_recorrencia")
	public Integer getDiasAntecipacaoRecorrencia() {
		return diasAntecipacaoRecorrencia;
	}

	public void setDiasAntecipacaoRecorrencia(Integer diasAntecipacaoRecorrencia) {
		this.diasAntecipacaoRecorrencia = diasAntecipacaoRecorrencia;
	}

	// When this is null, the left join finds no bg row, so credentials, ambiente and the other bg
	// lookups all come back null.
	@Field(value = "id_boleto_gateway")
	public Integer getIdBoletoGateway() {
		return idBoletoGateway;
	}

	public void setIdBoletoGateway(Integer idBoletoGateway) {
		this.idBoletoGateway = idBoletoGateway;
	}

	// A lookup names the joined alias, the column in that table and the alias the value is
	// selected under; this one reads bg.credencial.
	@Lookup(columnAlias = "bg", column = "credencial", alias = "_pjbankCredencial")
	public String get_pjbankCredencial() {
		return _pjbankCredencial;
	}

	public void set_pjbankCredencial(String _pjbankCredencial) {
		this._pjbankCredencial = _pjbankCredencial;
	}

	// The lookup alias here is _pjbankAmbiente, while the property is _ambiente.
	@Lookup(columnAlias = "bg", column = "ambiente", alias = "_pjbankAmbiente")
	public String get_ambiente() {
		return _ambiente;
	}

	public void set_ambiente(String _ambiente) {
		this._ambiente = _ambiente;
	}

	@Lookup(columnAlias = "bg", column = "chave", alias = "_pjbankChave")
	public String get_pjbankChave() {
		return _pjbankChave;
	}

	public void set_pjbankChave(String _pjbankChave) {
		this._pjbankChave = _pjbankChave;
	}

	@Lookup(columnAlias = "bg", column = "maxipago_merchant_id", alias = "_maxipagoMerchantId")
	public String get_maxipagoMerchantId() {
		return _maxipagoMerchantId;
	}

	public void set_maxipagoMerchantId(String _maxipagoMerchantId) {
		this._maxipagoMerchantId = _maxipagoMerchantId;
	}

	@Lookup(columnAlias = "bg", column = "maxipago_merchant_key", alias = "_maxipagoMerchantKey")
	public String get_maxipagoMerchantKey() {
		return _maxipagoMerchantKey;
	}

	public void set_maxipagoMerchantKey(String _maxipagoMerchantKey) {
		this._maxipagoMerchantKey = _maxipagoMerchantKey;
	}

	@Lookup(columnAlias = "bg", column = "maxipago_cartao_processor_id", alias = "_maxipagoProcessorIdCartao")
	public String get_maxipagoProcessorIdCartao() {
		return _maxipagoProcessorIdCartao;
	}

	public void set_maxipagoProcessorIdCartao(String _maxipagoProcessorIdCartao) {
		this._maxipagoProcessorIdCartao = _maxipagoProcessorIdCartao;
	}

	// Among the bg lookups, only this one and the merchant key below set MatchMode.EXACT.
	@Lookup(columnAlias = "bg", column = "cielo_merchant_id", alias = "_cieloMerchantId", matchMode = MatchMode.EXACT)
	public String get_cieloMerchantId() {
		return _cieloMerchantId;
	}

	public void set_cieloMerchantId(String _cieloMerchantId) {
		this._cieloMerchantId = _cieloMerchantId;
	}

	@Lookup(columnAlias = "bg", column = "cielo_merchant_key", alias = "_cieloMerchantKey", matchMode = MatchMode.EXACT)
	public String get_cieloMerchantKey() {
		return _cieloMerchantKey;
	}

	public void set_cieloMerchantKey(String _cieloMerchantKey) {
		this._cieloMerchantKey = _cieloMerchantKey;
	}

	@Lookup(columnAlias = "bg", column = "cielo_tokenizar_cartao", alias = "_cieloTokenizarCartao")
	public Integer get_cieloTokenizarCartao() {
		return _cieloTokenizarCartao;
	}

	public void set_cieloTokenizarCartao(Integer _cieloTokenizarCartao) {
		this._cieloTokenizarCartao = _cieloTokenizarCartao;
	}

	// Read from tr.maximo_parcelas; getPermiteParcelamento derives its answer from this value.
	@Lookup(columnAlias = "tr", column = "maximo_parcelas", alias = "_maximoParcelas")
	public Integer get_maximoParcelas() {
		return _maximoParcelas;
	}

	public void set_maximoParcelas(Integer _maximoParcelas) {
		this._maximoParcelas = _maximoParcelas;
	}

	// Derived on each call from _maximoParcelas, not from a stored value. Validate.ge tests
	// whether that value is at least 1, so a maximum of 3 installments gives true and 0 gives
	// false.
	public boolean getPermiteParcelamento() {
		return Validate.ge(get_maximoParcelas(), 1);
	}

	public void setPermiteParcelamento(Boolean permiteParcelamento) {
		this.permiteParcelamento = permiteParcelamento;
	}

	// The column is tr.nr_parcelas_adicionais_inadimplencia, whose name differs from the property
	// name.
	@Lookup(columnAlias = "tr", column = "nr_parcelas_adicionais_inadimplencia", alias = "_maximoParcelasAdicionaisInadimplencia")
	public Integer get_maximoParcelasAdicionaisInadimplencia() {
		return _maximoParcelasAdicionaisInadimplencia;
	}

	public void set_maximoParcelasAdicionaisInadimplencia(Integer _maximoParcelasAdicionaisInadimplencia) {
		this._maximoParcelasAdicionaisInadimplencia = _maximoParcelasAdicionaisInadimplencia;
	}

	@Lookup(columnAlias = "bg", column = "id_usuario_processamento", alias = "_idUsuarioProcessamento")
	public Integer get_idUsuarioProcessamento() {
		return _idUsuarioProcessamento;
	}

	public void set_idUsuarioProcessamento(Integer _idUsuarioProcessamento) {
		this._idUsuarioProcessamento = _idUsuarioProcessamento;
	}

	// These three lookups read the getnet_* columns of the joined bg row.
	@Lookup(columnAlias = "bg", column = "getnet_saller_id", alias = "_getnetSallerId")
	public String get_getnetSallerId() {
		return _getnetSallerId;
	}

	public void set_getnetSallerId(String _getnetSallerId) {
		this._getnetSallerId = _getnetSallerId;
	}

	@Lookup(columnAlias = "bg", column = "getnet_client_id", alias = "_getnetClientId")
	public String get_getnetClientId() {
		return _getnetClientId;
	}

	public void set_getnetClientId(String _getnetClientId) {
		this._getnetClientId = _getnetClientId;
	}

	@Lookup(columnAlias = "bg", column = "getnet_client_secret", alias = "_getnetClientSecret")
	public String get_getnetClientSecret() {
		return _getnetClientSecret;
	}

	public void set_getnetClientSecret(String _getnetClientSecret) {
		this._getnetClientSecret = _getnetClientSecret;
	}

	// Own column of this table, separate from getPermiteParcelamento, which looks only at the tr
	// maximum.
	@Field(value = "habilitar_opcao_parcelamento")
	public Integer getHabilitarOpcaoParcelamento() {
		return habilitarOpcaoParcelamento;
	}

	public void setHabilitarOpcaoParcelamento(Integer habilitarOpcaoParcelamento) {
		this.habilitarOpcaoParcelamento = habilitarOpcaoParcelamento;
	}

	@Field(value = "id_encargo_parcelamento")
	public Integer getIdEncargoParcelamento() {
		return idEncargoParcelamento;
	}

	public void setIdEncargoParcelamento(Integer idEncargoParcelamento) {
		this.idEncargoParcelamento = idEncargoParcelamento;
	}

	@Field(value = "valor_minimo_parcela")
	public Double getValorMinimoParcela() {
		return valorMinimoParcela;
	}

	public void setValorMinimoParcela(Double valorMinimoParcela) {
		this.valorMinimoParcela = valorMinimoParcela;
	}

	// Own column of this table, distinct from the bg column cielo_tokenizar_cartao read by the
	// lookup above.
	@Field(value = "possui_suporte_tokenizacao")
	public Integer getPossuiSuporteTokenizacao() {
		return possuiSuporteTokenizacao;
	}

	public void setPossuiSuporteTokenizacao(Integer possuiSuporteTokenizacao) {
		this.possuiSuporteTokenizacao = possuiSuporteTokenizacao;
	}

}
