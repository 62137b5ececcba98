/*
 * Holds one row of the integration settings as a bean. The row carries the client and secret ids,
 * the environment, a base URL and a complemento for each environment, on/off flags for the
 * integration and its automatic syncs, a stored access token with its expiry, and ids stamped by
 * the sync. Each getter with @Field names the column it is bound to, and the private fields hold
 * the values. The setters store what they are given with no checks, so callers must keep ranges
 * and allowed values. The class has no logic beyond these accessors and the two environment
 * constants.
 */
package financeiro.persistencia.tables.dynamics;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_configuracao_dynamics",generator="gen_tb_configuracao_dynamics",excludeFields="id_org")
@QueryDefault(alias="cd"
  ,from=" tb_configuracao_dynamics cd"
  ,where=" 1=1 "
  )
public class ConfiguracaoDynamics extends Base implements Serializable{
	
	/**
	 * Primary key column; the setter takes any Integer, including null.
	 */
	@Field(value = "id_configuracao_dynamics",isPrimaryKey=true)
	public Integer getIdConfiguracaoDynamics() {
		return idConfiguracaoDynamics;
	}
	public void setIdConfiguracaoDynamics(Integer idConfiguracaoDynamics) {
		this.idConfiguracaoDynamics = idConfiguracaoDynamics;
	}
	
	private Integer idConfiguracaoDynamics;
	
	/**
	 * The secret id and client id form a credential pair kept as plain strings, stored as given
	 * with no trimming or null check.
	 */
	@Field(value = "secret_id")
	public String getSecretId() {
		return secretId;
	}
	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}
	private String secretId;
	@Field(value = "client_id")
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	private String clientId;
	
	/**
	 * Allowed values for ambiente, written without accents. The setter does not enforce them, so
	 * any other text, or null, matches neither constant; compare against these constants.
	 */
	public static final String PRODUCAO="PRODUCAO";
	public static final String HOMOLOGACAO="HOMOLOGACAO";
	@Field(value = "ambiente")
	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	
	/**
	 * PRODUÇÂO|HOMOLOCAÇÂO
	 */
	private String ambiente;
	
	/**
	 * Integer rather than boolean, so a null column reads back as null and must be handled apart
	 * from 0 and 1.
	 */
	@Field(value="habilitar_integracao_dynamics")
	public Integer getHabilitarIntegracaoDynamics() {
		return habilitarIntegracaoDynamics;
	}
	public void setHabilitarIntegracaoDynamics(Integer habilitarIntegracaoDynamics) {
		this.habilitarIntegracaoDynamics = habilitarIntegracaoDynamics;
	}
	/**
	 * 0 = Desabilitar
	 * 1 = Habilitar
	 */
	private Integer habilitarIntegracaoDynamics;
	
	/**
	 * Three automatic-sync switches, for receipts, sales orders and payers, each in its own
	 * Integer column. They are stored independently of habilitarIntegracaoDynamics; nothing here
	 * makes one depend on another.
	 */
	private Integer habilitarSincronizacaoAutomaticaRecebimentos;
	@Field(value = "habilitar_sincronizacao_automatica_recebimentos")
	public Integer getHabilitarSincronizacaoAutomaticaRecebimentos() {
		return habilitarSincronizacaoAutomaticaRecebimentos;
	}

	public void setHabilitarSincronizacaoAutomaticaRecebimentos(Integer habilitarSincronizacaoAutomaticaRecebimentos) {
		this.habilitarSincronizacaoAutomaticaRecebimentos = habilitarSincronizacaoAutomaticaRecebimentos;
	}
	// habilitarSincronizacaoAutomaticaOrdensVenda
	private Integer habilitarSincronizacaoAutomaticaOrdensVenda;
	@Field(value = "habilitar_sincronizacao_automatica_ordens_venda")
	public Integer getHabilitarSincronizacaoAutomaticaOrdensVenda() {
		return habilitarSincronizacaoAutomaticaOrdensVenda;
	}

	public void setHabilitarSincronizacaoAutomaticaOrdensVenda(Integer habilitarSincronizacaoAutomaticaOrdensVenda) {
		this.habilitarSincronizacaoAutomaticaOrdensVenda = habilitarSincronizacaoAutomaticaOrdensVenda;
	}
	private Integer habilitarSincronizacaoAutomaticaPagadores;
	@Field(value = "habilitar_sincronizacao_automatica_pagadores")
	public Integer getHabilitarSincronizacaoAutomaticaPagadores() {
		return habilitarSincronizacaoAutomaticaPagadores;
	}
	public void setHabilitarSincronizacaoAutomaticaPagadores(Integer habilitarSincronizacaoAutomaticaPagadores) {
		this.habilitarSincronizacaoAutomaticaPagadores = habilitarSincronizacaoAutomaticaPagadores;
	}
	/**
	 * Dia de competencia de corte
	 */
	@Field(value = "dia_competencia_corte")
	public Integer getDiaDeCompetenciaCorte() {
		return diaDeCompetenciaCorte;
	}

	/**
	 * Stores any Integer with no day-of-month range check, so 0 or 32 would be kept as is.
	 */
	public void setDiaDeCompetenciaCorte(Integer diaDeCompetenciaCorte) {
		this.diaDeCompetenciaCorte = diaDeCompetenciaCorte;
	}

	private Integer diaDeCompetenciaCorte;
	
	// urlRequestToken
	@Field(value="url_request_token")
	public String getUrlRequestToken() {
		return urlRequestToken;
	}

	public void setUrlRequestToken(String urlRequestToken) {
		this.urlRequestToken = urlRequestToken;
	}

	/**
	 * Token request address: one per row, not one per environment like the URL pairs below.
	 */
	private String urlRequestToken;
	// acess_token
	private String acessToken;
	/**
	 * Token and expiry share this row, so code that replaces the token should set both before
	 * saving; otherwise the stored expiry belongs to an older token.
	 */
	@Field(value="acess_token")
	public String getAcessToken() {
		return acessToken;
	}

	public void setAcessToken(String acessToken) {
		this.acessToken = acessToken;
	}
	/**
	 * Timestamp expiry; null means none has been recorded.
	 */
	@Field(value="data_expiracao_token")
	public Timestamp getDataExpiracaoToken() {
		return dataExpiracaoToken;
	}
	public void setDataExpiracaoToken(Timestamp dataExpiracaoToken) {
		this.dataExpiracaoToken = dataExpiracaoToken;
	}
	
	private Timestamp dataExpiracaoToken;
	
	/**
	 * Each environment has a base URL and a complemento in separate columns. The homologation pair
	 * is bound to url_homolog and url_homolog_complemento, not to names ending in homologacao.
	 */
	private String urlProducao;
	
	@Field(value="url_producao")
	public String getUrlProducao() {
		return urlProducao;
	}
	public void setUrlProducao(String urlProducao) {
		this.urlProducao = urlProducao;
	}
	private String urlProducaoComplemento;
	
	@Field(value="url_producao_complemento")
	public String getUrlProducaoComplemento() {
		return urlProducaoComplemento;
	}
	public void setUrlProducaoComplemento(String urlProducaoComplemento) {
		this.urlProducaoComplemento = urlProducaoComplemento;
	}
	private String urlHomologacao;
	
	@Field(value="url_homolog")
	public String getUrlHomologacao() {
		return urlHomologacao;
	}

	public void setUrlHomologacao(String urlHomologacao) {
		this.urlHomologacao = urlHomologacao;
	}
	private String urlHomologacaoComplemento;
	@Field(value="url_homolog_complemento")
	public String getUrlHomologacaoComplemento() {
		return urlHomologacaoComplemento;
	}
	public void setUrlHomologacaoComplemento(String urlHomologacaoComplemento) {
		this.urlHomologacaoComplemento = urlHomologacaoComplemento;
	}
	
	private Integer habilitarProcessoAutomaticoOrdemVenda;
	/**
	 * 0 = Desabilitar
	 * 1 = Habilitar
	 */
	@Field(value="habilitar_processo_automatico_ordem_venda")
	public Integer getHabilitarProcessoAutomaticoOrdemVenda() {
		return habilitarProcessoAutomaticoOrdemVenda;
	}
	public void setHabilitarProcessoAutomaticoOrdemVenda(Integer habilitarProcessoAutomaticoOrdemVenda) {
		this.habilitarProcessoAutomaticoOrdemVenda = habilitarProcessoAutomaticoOrdemVenda;
	}
	private Integer idUsuarioProcessamento;
	/**
	 * Informar aqui o id do usuário qu aparecerá relacionado aos registros de tb_ordem_venda_dynamics.id_usuario_sincronizacao
	 */
	@Field(value="id_usuario_processamento")
	public Integer getIdUsuarioProcessamento() {
		return idUsuarioProcessamento;
	}
	public void setIdUsuarioProcessamento(Integer idUsuarioProcessamento) {
		this.idUsuarioProcessamento = idUsuarioProcessamento;
	}
	/**
	 * dataAreaId and serverName are free strings stored as given; the bean gives them no format.
	 */
	private String dataAreaId;
	@Field(value="data_area_id")
	public String getDataAreaId() {
		return dataAreaId;
	}
	public void setDataAreaId(String dataAreaId) {
		this.dataAreaId = dataAreaId;
	}
	
	private String serverName;
	
	@Field(value="server_name")
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
