/*
 * Maps one row of tb_pix_gateway to a bean holding a PIX gateway's bank account, receipt type,
 * operational links, environment, status, PIX key, per-provider credentials and fee settings.
 * Getters annotated with @Field map columns of the table itself. The underscore-prefixed
 * properties carry @Lookup instead and are filled from tables joined by the class-level default
 * query, using the aliases ac, b and bg declared there. The same values also reach callers through
 * the IPixGateway methods near the end, most of which delegate to the getters. Deletion is guarded
 * by five checks, each pairing a query on a referencing table with a user-facing message.
 */
package financeiro.persistencia.tables.pix;

import base.persistencia.tables.basicos.Status;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.IgnoreMe;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * The default query inner-joins account, agency, bank and receipt type, so a gateway whose account
 * → agency → bank chain or receipt type has no matching row drops out of default results. The
 * operational payer, chart-of-accounts and reference boleto-gateway joins are left joins, so a
 * missing match only leaves the related lookups null. The where clause 1=1 adds no filter, and
 * id_org is listed in excludeFields.
 */
@Table(value="tb_pix_gateway", generator = "gen_tb_pix_gateway", excludeFields = "id_org")
@QueryDefault(
		alias = "pg",
		from = "tb_pix_gateway pg "
		+ "	inner join tb_agencia_conta ac "
		+ "		on (ac.id_agencia_conta = pg.id_agencia_conta) "
		+ "	inner join tb_agencia a "
		+ "			on (a.id_agencia = ac.id_agencia) "
		+ "	inner join tb_banco b "
		+ "				on (b.id_banco = a.id_banco) "
		+ "	inner join tb_tipo_recebimento tr "
		+ "	on (tr.id_tipo_recebimento = pg.id_tipo_recebimento) "
		+ "	left join tb_perfil pf "
		+ "				on (pf.id_perfil = pg.id_pagador_operacional) "
		+ "	left join tb_plano_conta pc "
		+ "		on (pc.id_plano_conta = pg.id_plano_conta_operacional) "
		+ "	left join tb_boleto_gateway bg "
		+ "		on (bg.id_boleto_gateway = pg.id_boleto_gateway_referencia) ",
		where = " 1=1 "
		)
@ValidateDelete(
		itens = {
				@ValidateItem(
						query = "tb_asaas_cliente where id_gateway = :idPixGateway and tipo_gateway = 'PIX' ", 
						message = "Não é possivel excluir este gateway porque está associado a um cliente Asaas."
				),
				@ValidateItem(
						query = "tb_configuracao_galeria_curso where id_pix_gateway = :idPixGateway ", 
						message = "Não é possivel excluir este gateway porque está associado a uma configuração de galeria curso."
				),
				@ValidateItem(
						query = "tb_pagamento_pix_transacao where id_pix_gateway = :idPixGateway ", 
						message = "Não é possivel excluir este gateway porque está associado a um pagamento."
				),
				@ValidateItem(
						query = "tb_pix_gateway_liberacao_org where id_pix_gateway = :idPixGateway ", 
						message = "Não é possivel excluir este gateway porque está associado uma liberação org."
				),
				@ValidateItem(
						query = "tb_shipay_token where id_pix_gateway = :idPixGateway ", 
						message = "Não é possivel excluir este gateway porque está associado a um token shipay."
				)
		})
public class PixGateway extends Base implements IPixGateway {
	
	// Primary key, filled by the gen_tb_pix_gateway generator named on @Table; each delete check
	// binds it as :idPixGateway.
	private Integer idPixGateway;
	// Inner-joined to tb_agencia_conta, which chains on to tb_agencia and tb_banco; the
	// _contaBancaria, _banco and _idBanco lookups all depend on this link.
	private Integer idAgenciaConta;
	// Inner-joined to tb_tipo_recebimento, so a value with no matching row hides this gateway from
	// default queries.
	private Integer idTipoRecebimento;
	private Integer idUsuarioProcessamento;
	// Left-joined to tb_perfil, so a null here keeps the gateway in results.
	private Integer idPagadorOperacional;
	// Left-joined to tb_plano_conta, so a null here keeps the gateway in results.
	private Integer idPlanoContaOperacional;
	// Unlike the two ids above, this one has no join in the default query.
	private Integer idCentroCustoOperacional;
	private String serverName;
	private String gateway;
	// Named environment strings; nothing in this class compares ambiente against them.
	public static String PRODUCAO = "PRODUCAO";
	public static String HOMOLOGACAO = "HOMOLOGACAO";
	private String ambiente;
	private Status status;
	private String descricao;
	private String tipoChavePix;
	private String chavePix;
	// Credentials are held as plain strings and mapped column by column like the other fields, and
	// the getters return them as stored.
	private String shipayClientId;
	private String shipayAccessKey;
	private String shipaySecretKey;
	// These two flags keep their column mappings although their getters are @Deprecated.
	private Integer desabilitarValidacaoSsl;
	private Integer utilizarApiLegada;
	private Integer padrao;
	// From here, underscore fields are filled by @Lookup from joined tables, not from columns of
	// tb_pix_gateway.
	private String _contaBancaria;
	private String _banco;
	private Integer _idBanco;
	private String bolBBGwDevAppKey;
	private String bolBBClientId;
	private String bolBBClientSecret;
	private String bolBBVersion;
	private String bbChavePixBeneficiario;
	private String itauClientId;
	private String itauClientSecret;
	private Integer gerarContaPagarTarifa;
	private Integer gerarTarifaAutomaticamente;
	private Integer baixarContaPagarTarifa;
	// Fee settings reach the interface under other names: tarifa through valorTarifa(),
	// valorMaximoTarifa through valorTarifaMaxima() and tipoTarifa through tipoTarifa().
	private Double tarifa;
	private String tipoTarifa;
	private Double valorMaximoTarifa;
	// Mapped to column valor_min_transacao, whose name is shortened relative to the field.
	private Double valorMinimoTransacao;
	private String emailFinanceiro;
	private String asaasTokenApi;
	private Integer asaasHabilitarNotificacaoCliente;
	
	// Drives the left join to tb_boleto_gateway; when this id is null or unmatched, the four bg
	// lookups below come back null.
	private Integer idBoletoGatewayReferencia;
	private String _asaasStatusConta;
	private String _asaasTipoConta;
	private String _boletoGatewatAsaasTokenApi;
	private String _descricaoBoletoGateway;
	
	private String sicrediClientId;
	private String sicrediClientSecret;

	@Override
	@Field(value="id_pix_gateway", isPrimaryKey = true)
	public Integer getIdPixGateway() {
		return idPixGateway;
	}

	public void setIdPixGateway(Integer idPixGateway) {
		this.idPixGateway = idPixGateway;
	}
	
	@Override
	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Override
	@Field("id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}

	@Field("gateway")
	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	// Status is a type, not a string. This column, server_name and tipo_tarifa are the only ones
	// here given an explicit matchMode: EXACT_V2 here, EXACT on the other two.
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
	
	@Field("tipo_chave_pix")
	public String getTipoChavePix() {
		return tipoChavePix;
	}

	public void setTipoChavePix(String tipoChavePix) {
		this.tipoChavePix = tipoChavePix;
	}

	@Field("chave_pix")
	public String getChavePix() {
		return chavePix;
	}

	public void setChavePix(String chavePix) {
		this.chavePix = chavePix;
	}

	// Read from ac.nome through the inner-joined account alias.
	@Lookup(columnAlias = "ac", column = "nome", alias="_contaBancaria")
	public String get_contaBancaria() {
		return _contaBancaria;
	}

	public void set_contaBancaria(String _contaBancaria) {
		this._contaBancaria = _contaBancaria;
	}
	
	// The b alias is reached only through the account and agency joins, so the bank name depends
	// on idAgenciaConta.
	@Lookup(columnAlias = "b", column = "nome", alias="_banco")
	public String get_banco() {
		return _banco;
	}

	public void set_banco(String _banco) {
		this._banco = _banco;
	}
	
	// The bank id comes from the joined tb_banco row, not from a column of tb_pix_gateway.
	@Lookup(columnAlias = "b", column = "id_banco", alias="_idBanco")
	public Integer get_idBanco() {
		return _idBanco;
	}

	public void set_idBanco(Integer _idBanco) {
		this._idBanco = _idBanco;
	}

	@Field("ambiente")
	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	// Compared with an EXACT match mode, unlike the plain-text fields around it.
	@Field(value="server_name", matchMode = MatchMode.EXACT)
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Field("shipay_client_id")
	public String getShipayClientId() {
		return shipayClientId;
	}

	public void setShipayClientId(String shipayClientId) {
		this.shipayClientId = shipayClientId;
	}

	@Field("id_usuario_processamento")
	public Integer getIdUsuarioProcessamento() {
		return idUsuarioProcessamento;
	}

	public void setIdUsuarioProcessamento(Integer idUsuarioProcessamento) {
		this.idUsuarioProcessamento = idUsuarioProcessamento;
	}

	@Field("id_pagador_operacional")
	public Integer getIdPagadorOperacional() {
		return idPagadorOperacional;
	}

	public void setIdPagadorOperacional(Integer idPagadorOperacional) {
		this.idPagadorOperacional = idPagadorOperacional;
	}

	@Field("id_plano_conta_operacional")
	public Integer getIdPlanoContaOperacional() {
		return idPlanoContaOperacional;
	}

	public void setIdPlanoContaOperacional(Integer idPlanoContaOperacional) {
		this.idPlanoContaOperacional = idPlanoContaOperacional;
	}

	@Field("id_centro_custo_operacional")
	public Integer getIdCentroCustoOperacional() {
		return idCentroCustoOperacional;
	}

	public void setIdCentroCustoOperacional(Integer idCentroCustoOperacional) {
		this.idCentroCustoOperacional = idCentroCustoOperacional;
	}
	
	@Field("gerar_conta_pagar_tarifa")
	public Integer getGerarContaPagarTarifa() {
		return gerarContaPagarTarifa;
	}

	public void setGerarContaPagarTarifa(Integer gerarContaPagarTarifa) {
		this.gerarContaPagarTarifa = gerarContaPagarTarifa;
	}
	
	@Field("tarifa")
	public Double getTarifa() {
		return tarifa;
	}

	public void setTarifa(Double tarifa) {
		this.tarifa = tarifa;
	}
	
	@Field("shipay_access_key")
	public String getShipayAccessKey() {
		return shipayAccessKey;
	}

	public void setShipayAccessKey(String shipayAccessKey) {
		this.shipayAccessKey = shipayAccessKey;
	}

	@Field("shipay_secret_key")
	public String getShipaySecretKey() {
		return shipaySecretKey;
	}

	public void setShipaySecretKey(String shipaySecretKey) {
		this.shipaySecretKey = shipaySecretKey;
	}
	
	// The getter is deprecated, yet desabilitarValidacaoSSL() below still reads through it, so the
	// value keeps reaching interface callers.
	@Deprecated
	@Field("desabilitar_validacao_ssl")
	public Integer getDesabilitarValidacaoSsl() {
		return desabilitarValidacaoSsl;
	}

	public void setDesabilitarValidacaoSsl(Integer desabilitarValidacaoSsl) {
		this.desabilitarValidacaoSsl = desabilitarValidacaoSsl;
	}

	@Deprecated
	@Field("utilizar_api_legada")
	public Integer getUtilizarApiLegada() {
		return utilizarApiLegada;
	}

	public void setUtilizarApiLegada(Integer utilizarApiLegada) {
		this.utilizarApiLegada = utilizarApiLegada;
	}
	
	@Field("gerar_tarifa_automaticamente")
	public Integer getGerarTarifaAutomaticamente() {
		return gerarTarifaAutomaticamente;
	}

	public void setGerarTarifaAutomaticamente(Integer gerarTarifaAutomaticamente) {
		this.gerarTarifaAutomaticamente = gerarTarifaAutomaticamente;
	}

	@Field("baixar_conta_pagar_tarifa")
	public Integer getBaixarContaPagarTarifa() {
		return baixarContaPagarTarifa;
	}

	public void setBaixarContaPagarTarifa(Integer baixarContaPagarTarifa) {
		this.baixarContaPagarTarifa = baixarContaPagarTarifa;
	}

	// The accessors from here on expose the same values as the getters through IPixGateway;
	// descricao(), gateway() and ambiente() simply delegate to getDescricao(), getGateway() and
	// getAmbiente().
	@Override
	public String descricao() {
		return getDescricao();
	}

	@Override
	public String gateway() {
		return getGateway();
	}

	@Override
	public String ambiente() {
		return getAmbiente();
	}
	
	@Field("padrao")
	public Integer getPadrao() {
		return padrao;
	}

	public void setPadrao(Integer padrao) {
		this.padrao = padrao;
	}
	
	@Override
	public Integer padrao() {
		return getPadrao();
	}
	
	// The interface name spells SSL in capitals while the getter uses Ssl; both return the same
	// field.
	@Override
	public Integer desabilitarValidacaoSSL() {
		return getDesabilitarValidacaoSsl();
	}

	@Override
	public Double valorTarifa() {
		return getTarifa();
	}

	@Field("bol_bb_gw_dev_app_key")
	public String getBolBBGwDevAppKey() {
		return bolBBGwDevAppKey;
	}

	public void setBolBBGwDevAppKey(String bolBBGwDevAppKey) {
		this.bolBBGwDevAppKey = bolBBGwDevAppKey;
	}

	@Field("bol_bb_client_id")
	public String getBolBBClientId() {
		return bolBBClientId;
	}

	public void setBolBBClientId(String bolBBClientId) {
		this.bolBBClientId = bolBBClientId;
	}

	@Field("bol_bb_client_secret")
	public String getBolBBClientSecret() {
		return bolBBClientSecret;
	}

	public void setBolBBClientSecret(String bolBBClientSecret) {
		this.bolBBClientSecret = bolBBClientSecret;
	}

	@Field("bol_bb_version")
	public String getBolBBVersion() {
		return bolBBVersion;
	}

	public void setBolBBVersion(String bolBBVersion) {
		this.bolBBVersion = bolBBVersion;
	}
	
	// Matched with EXACT mode, like server_name.
	@Field(value="tipo_tarifa", matchMode = MatchMode.EXACT)
	public String getTipoTarifa() {
		return tipoTarifa;
	}

	public void setTipoTarifa(String tipoTarifa) {
		this.tipoTarifa = tipoTarifa;
	}

	@Field("valor_maximo_tarifa")
	public Double getValorMaximoTarifa() {
		return valorMaximoTarifa;
	}

	public void setValorMaximoTarifa(Double valorMaximoTarifa) {
		this.valorMaximoTarifa = valorMaximoTarifa;
	}

	@Field("bb_chave_pix_beneficiario")
	public String getBbChavePixBeneficiario() {
		return bbChavePixBeneficiario;
	}

	public void setBbChavePixBeneficiario(String bbChavePixBeneficiario) {
		this.bbChavePixBeneficiario = bbChavePixBeneficiario;
	}

	@Field("itau_client_id")
	public String getItauClientId() {
		return itauClientId;
	}

	public void setItauClientId(String itauClientId) {
		this.itauClientId = itauClientId;
	}

	@Field("itau_client_secret")
	public String getItauClientSecret() {
		return itauClientSecret;
	}

	public void setItauClientSecret(String itauClientSecret) {
		this.itauClientSecret = itauClientSecret;
	}
	
	// Interface name and field name differ: valorMaximoTarifa is reported as valorTarifaMaxima.
	@Override
	public Double valorTarifaMaxima() {
		return getValorMaximoTarifa();
	}
	
	@Override
	public String tipoTarifa() {
		return getTipoTarifa();
	}

	@Field("email_financeiro")
	public String getEmailFinanceiro() {
		return emailFinanceiro;
	}

	public void setEmailFinanceiro(String emailFinanceiro) {
		this.emailFinanceiro = emailFinanceiro;
	}

	// This getter carries both @IgnoreMe and @Field. The linked boleto gateway's token is read
	// separately, as _boletoGatewatAsaasTokenApi.
	@IgnoreMe
	@Field("asaas_token_api")
	public String getAsaasTokenApi() {
		return asaasTokenApi;
	}

	public void setAsaasTokenApi(String asaasTokenApi) {
		this.asaasTokenApi = asaasTokenApi;
	}
	
	@Field("asaas_habilitar_notificacao_cliente")
	public Integer getAsaasHabilitarNotificacaoCliente() {
		return asaasHabilitarNotificacaoCliente;
	}

	public void setAsaasHabilitarNotificacaoCliente(Integer asaasHabilitarNotificacaoCliente) {
		this.asaasHabilitarNotificacaoCliente = asaasHabilitarNotificacaoCliente;
	}
	
	@Field("id_boleto_gateway_referencia")
	public Integer getIdBoletoGatewayReferencia() {
		return idBoletoGatewayReferencia;
	}

	public void setIdBoletoGatewayReferencia(Integer idBoletoGatewayReferencia) {
		this.idBoletoGatewayReferencia = idBoletoGatewayReferencia;
	}
	
	// Read from bg.asaas_status_conta; null whenever idBoletoGatewayReferencia finds no row.
	@Lookup(columnAlias = "bg", column = "asaas_status_conta", alias = "_asaasStatusConta")
	public String get_asaasStatusConta() {
		return _asaasStatusConta;
	}

	public void set_asaasStatusConta(String _asaasStatusConta) {
		this._asaasStatusConta = _asaasStatusConta;
	}
	
	// Read from bg.asaas_tipo_conta; null under the same condition as the status lookup above.
	@Lookup(columnAlias = "bg", column = "asaas_tipo_conta", alias = "_asaasTipoConta")
	public String get_asaasTipoConta() {
		return _asaasTipoConta;
	}

	public void set_asaasTipoConta(String _asaasTipoConta) {
		this._asaasTipoConta = _asaasTipoConta;
	}
	
	// Token of the referenced boleto gateway, kept apart from this row's own asaas_token_api
	// column.
	@Lookup(columnAlias = "bg", column = "asaas_token_api", alias = "_boletoGatewatAsaasTokenApi")
	public String get_boletoGatewatAsaasTokenApi() {
		return _boletoGatewatAsaasTokenApi;
	}

	public void set_boletoGatewatAsaasTokenApi(String _boletoGatewatAsaasTokenApi) {
		this._boletoGatewatAsaasTokenApi = _boletoGatewatAsaasTokenApi;
	}
	
	// Description of the referenced boleto gateway, distinct from this gateway's own descricao.
	@Lookup(columnAlias = "bg", column = "descricao", alias = "_descricaoBoletoGateway")
	public String get_descricaoBoletoGateway() {
		return _descricaoBoletoGateway;
	}

	public void set_descricaoBoletoGateway(String _descricaoBoletoGateway) {
		this._descricaoBoletoGateway = _descricaoBoletoGateway;
	}
	
	// Getter for valor_min_transacao; valorTransacaoMinimo() returns the same field without
	// calling it.
	@Field("valor_min_transacao")
	public Double getValorMinimoTransacao() {
		return valorMinimoTransacao;
	}

	public void setValorMinimoTransacao(Double valorMinimoTransacao) {
		this.valorMinimoTransacao = valorMinimoTransacao;
	}
	
	@Field("sicredi_client_id")
	public String getSicrediClientId() {
		return sicrediClientId;
	}

	public void setSicrediClientId(String sicrediClientId) {
		this.sicrediClientId = sicrediClientId;
	}

	@Field("sicredi_client_secret")
	public String getSicrediClientSecret() {
		return sicrediClientSecret;
	}

	public void setSicrediClientSecret(String sicrediClientSecret) {
		this.sicrediClientSecret = sicrediClientSecret;
	}

	// Unlike the accessors above, this method and chavePix() read their fields directly instead of
	// going through getValorMinimoTransacao() and getChavePix(), so a subclass overriding those
	// getters would not change what these return.
	@Override
	public Double valorTransacaoMinimo() {
		return valorMinimoTransacao;
	}

	@Override
	public String chavePix() {
		return chavePix;
	}

}
