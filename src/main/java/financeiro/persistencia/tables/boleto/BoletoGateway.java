/*
 * Holds one stored configuration row as a mutable bean. Its annotated getters map each property
 * either to a column of tb_boleto_gateway or, for the underscore-prefixed properties, to a column
 * of a table joined in the default query. Beyond the required id, account and receipt-type fields,
 * most properties form groups named by a shared prefix, one group per provider, and they are read
 * and written only through plain getters and setters. The interface methods gateway(),
 * credencial(), descricao(), ambiente() and isCredenciada() read through the getters, so they
 * follow the current field values. One static helper, getCorAsaasStatusConta, turns an
 * account-status string into a Color for display, and instances share nothing but the class's
 * static fields.
 */
package financeiro.persistencia.tables.boleto;

import base.gui.GuiUtil;
import base.util.validate.Validate;

import java.awt.Color;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * Declares one event, BoletoGatewayEvent, bound to EventType.AFTER_UPDATE. No insert or delete
 * event is declared in this annotation, so code that must react to those paths needs a separate
 * declaration.
 */
@Events(
	events = @Event(eventClass = BoletoGatewayEvent.class, eventType = EventType.AFTER_UPDATE)
)
@Table( 
	excludeFields = {"id_org"}, 
	value = "tb_boleto_gateway", 
	generator = "gen_tb_boleto_gateway")
@QueryDefault(
	from = "tb_boleto_gateway bg " + 
			"\tjoin tb_agencia_conta ac " + 
			"\ton (ac.id_agencia_conta = bg.id_agencia_conta) " + 
			"\tjoin tb_agencia a " + 
			"\t\t\ton (a.id_agencia = ac.id_agencia) " + 
			"\tjoin tb_banco b " + 
			"\t\t\ton (b.id_banco = a.id_banco) " + 
			"\tjoin tb_tipo_recebimento tr on (tr.id_tipo_recebimento = bg.id_tipo_recebimento) " + 
			"\tjoin tb_plano_conta pc " + 
			"\t\ton (pc.id_plano_conta = bg.id_plano_conta_operacional) " + 
			"\tjoin tb_perfil pf " + 
			"\t\t\ton (pf.id_perfil = bg.id_pagador_operacional)" +
			"\tleft join tb_centro_custo cc on (cc.id_centro_custo = bg.id_centro_custo_operacional) " +
			"\tleft join tb_usuario usp" +
			"\ton (usp.id_usuario = bg.id_usuario_processamento) ",
	where = " 1=1 ", alias = "bg")
public class BoletoGateway extends Base implements IBoletoGateway
{

	//campos obrigatórios
	private Integer idBoletoGateway; //ID
	private Integer idAgenciaConta; //CONTA REPASSE
	private Integer idTipoRecebimento; //MEIO RECEBIMENTO
	
	//campos opcionais
	private String tipoChavePix;
	private String chavePix;
	
	public static final String GERAR_COM_QRCODE = "GERAR_COM_QRCODE";
	public static final String GERAR_SEM_QRCODE = "GERAR_SEM_QRCODE";
	// Stored as free text in gerar_qrcode_boleto. Nothing in this class restricts it to
	// GERAR_COM_QRCODE or GERAR_SEM_QRCODE, so null or any other string passes through unchanged.
	private String gerarQrCodeBoleto;
	
	//aplicável apenas para configs globais da empresa. Da a opção de gerar uma vista/cartão com esse plano de conta, e baixar
	private Integer idPlanoContaOperacional;
	// Unlike idPlanoContaOperacional and idPagadorOperacional, this id is only left-joined (cc) in
	// the default query, so it may stay null without dropping the row; _centroCusto and
	// _centroCustoCodigo are then null too.
	private Integer idCentroCustoOperacional;
	private Integer gerarContaPagarTarifa;
	private Integer baixarContaPagarTarifa;
	// Inner-joined to tb_perfil in the default query, so a value with no matching profile, or a
	// null, removes the row from that query's results.
	private Integer idPagadorOperacional;

	// Boxed Integer like the other flag fields here, so an unset column arrives as null, and
	// unboxing it into an int or boolean test throws NullPointerException.
	private Integer baixaViaRetornoBancario;
	
	//se marcado, na interface de lancamento do pagador, aparecerá uma tela de cadastro especifica para operar dados relacionados ao gateway, e 
	//o campo agencia_conta_contas_receber será ignorado.
	private Integer utilizarConfigMetodoRecebimento;
	
	private String serverName;
	
    // Left-joined to tb_usuario (usp) in the default query, so it can be null, and
    // _usuarioProcessamento is then null as well.
    private Integer idUsuarioProcessamento;
    private Integer isCartao;	
	
	private String gateway;
	private String ambiente;
	private String status;
	private String descricao;
	private String nomeEmpresa;
	private String cnpj;
	
	private String contaRepasse;
	private String agenciaRepasse;
	private String bancoRepasse;
	
	private String ddd;
	private String telefone;
	private String email;
	
	// Persisted in its own column, credenciada; isCredenciada() does not read it and instead
	// derives its answer from gateway and credencial.
	private Integer credenciada;
	private String credencial;
	private String chave;
	
	private String contaVirtual;
	private String agenciaVirtual;
	
	private String sicoobNumeroCliente;
	private String sicoobCooperativa;
	private String sicoobChaveAcesso;
	
	//nao fica dentro da chave
	private String sicoobNumeroContaCorrente;
	private String sicoobRecebeBoletoEmail;
	private String sicoobCodigoMunicipio;
	
	private String maxipagoVersion;
	private String maxipagoMerchantId;
	private String maxipagoMerchantKey;
	private String maxipagoBoletoProcessorId;
	private String maxipagoCartaoProcessorId;

	private String cieloMerchantId;
	private String cieloMerchantKey;
	private String cieloBoletoProvider;
	
	private String cieloIdConv;

	private String cieloNumeroConvenioCobranca;

	private Integer cieloTokenizarCartao;
	
	private Integer bolItauTipoCarteiraTitulo; 
	private String bolItauBeneficiarioCnpjCpf; 

	private String bolItauChave;
	private String bolItauIdentificador;
	
	private String bolItauClientId;
	private String bolItauClientSecret;
	
	// Value constants grouped beside bolItauVersion; no code in this class compares against them.
	// They are public static but not final, unlike the string constants above.
	public static String V1 = "V1";
	public static String V2 = "V2";
	public static String V2_BOLECODE = "V2_BOLECODE";
	// Its getter is the only version field using MatchMode.EXACT_V2; getBolBBVersion declares no
	// matchMode.
	private String bolItauVersion;
	
	private Integer bolBBNumeroConvenio;
	private Integer bolBBNumeroCarteira;
	private Integer bolBBNumeroVariacaoCarteira;
	private Integer bolBBCodigoModalidade;
	private String bolBBGwDevAppKey;
	private String bolBBClientId;
	private String bolBBClientSecret;

	// Value constants grouped beside bolBBVersion; nothing in this class checks bolBBVersion
	// against them.
	public static String BB_V1 = "BB_V1";
	public static String BB_V2 = "BB_V2";
	private String bolBBVersion;
	
	// Value constants grouped beside asaasTipoConta; the setter accepts any string, so these are
	// not enforced here.
	public static final String ASAAS_CONTA_CLIENTE = "CONTA_CLIENTE";
	public static final String ASAAS_CONTA_SWA = "CONTA_SWA";
	
	private String asaasTipoConta;
	private String asaasTokenApi;
	private Integer asaasHabilitarNotificacaoCliente;
	private String asaasWalletId;
	private String asaasAccountId;

	private String asaasNome;
	private String asaasDoc;
	private String asaasTipoEmpresa;
	private String asaasEmail;
	private String asaasTelefone;
	private String asaasCelular;
	private String asaasEndereco;
	private String asaasEnderecoNum;
	private String asaasComplemento;
	private String asaasCep;
	private String asaasCidade;

	private Integer asaasNaoUtilizarContaRepasse;

	//dados da conta bancaria na qual o usuario recebe suas transferencias
	private String asaasRepasseContaNumero;
	private String asaasRepasseContaDv;
	
	private Integer asaasRepasseInfoId;
	private String asaasRepasseContaStatus;
	private String asaasRepasseDenialReason;
	private Integer asaasRepasseMainAccount;

	private String asaasRepasseTipoConta;
	private String asaasRepasseAgencia;
	private String asaasRepasseBancoNum;
	private String asaasRepasseTitularDoc;
	private String asaasRepasseTitularNome;
	
	//controla se o valor sera subscrito automaticamente da subconta para a conta mae
	private Integer asaasTransferenciaAutomatica; 
	
	private Integer asaasAdicionarInfoOrganizacao; 
	
	private String asaasContaMaeApiKey;
	private String asaasContaMaeDescricao;
	private Integer asaasContaMaeId;
	
	// The four status values that getCorAsaasStatusConta recognises. A new status string needs its
	// own branch there, or it is drawn with the white fallback.
	public static final String ASAAS_STATUS_CONTA_LOCAL = "LOCAL";
	public static final String ASAAS_STATUS_CONTA_DOCUMENTACAO = "DOCUMENTACAO";
	public static final String ASAAS_STATUS_CONTA_APROVADA = "APROVADA";
	public static final String ASAAS_STATUS_CONTA_NEGADA = "NEGADA";
	
	private String asaasStatusConta;
	
	private String getnetSallerId;
	private String getnetClientId;
	private String getnetClientSecret;
	
	private Integer getnetHabilitarAntifraude;
	private String getnetPrefixoAntifraudeOrderId;
	
	// Underscore-prefixed fields are filled through @Lookup from the joined tables of the default
	// query, not from tb_boleto_gateway columns.
	private String _contaBancaria;
	private String _banco;
	private Integer _idBanco;
	private String _planoConta;
	private String _planoContaCodigo;
	private String _centroCusto;
	private String _centroCustoCodigo;
	
	private String _pagadorPadrao;

	private Integer baixarBoletoConsiderandoDataCredito;
	
	private Integer atualizarinformacoesBoleto;
	private String _agenciaNumero;
	private String _agenciaDv;
	private String _agenciaContaNumero;
	private String _agenciaContaDv;

	//dia_minimo_busca_api: considerando a data "now", quantos dias deverão ser abatidos para guiar a data inicial de busca  
	//dia_maximo_busca_api: considerando a data "now", quantos dias serão adicionados para guiar a data final de busca  
	
	private Integer diaMinimoBuscaApi;
	// Both offsets are boxed, so callers must handle null before doing date arithmetic with them.
	private Integer diaMaximoBuscaApi;
	
	private String _tipoRecebimento;
	
	private String _usuarioProcessamento;
	


	// Primary-key column of the row; setting it to null or to another id changes which row the
	// persistence layer treats this bean as.
	@Field( value="id_boleto_gateway", isPrimaryKey = true)
	public Integer getIdBoletoGateway()
	{
		return idBoletoGateway;
	}

	public void setIdBoletoGateway(Integer idBoletoGateway)
	{
		this.idBoletoGateway = idBoletoGateway;
	}

	@Override
	@Field( value="id_agencia_conta")
	public Integer getIdAgenciaConta()
	{
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta)
	{
		this.idAgenciaConta = idAgenciaConta;
	}

	@Override
    @Field( value="id_tipo_recebimento")
	public Integer getIdTipoRecebimento()
	{
		return idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento)
	{
		this.idTipoRecebimento = idTipoRecebimento;
	}

    // Matched with MatchMode.EXACT_V2. Its value feeds both gateway() and the PJBANK comparison in
    // isCredenciada().
    @Field( value="gateway", matchMode = MatchMode.EXACT_V2)
	public String getGateway()
	{
		return gateway;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	// Also uses MatchMode.EXACT_V2; most other string columns declare no matchMode.
	@Field( value="status", matchMode = MatchMode.EXACT_V2)
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	@Field( value="descricao")
	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}
	
    @Field( value="nome_empresa")
	public String getNomeEmpresa()
	{
		return nomeEmpresa;
	}

	public void setNomeEmpresa(String nomeEmpresa)
	{
		this.nomeEmpresa = nomeEmpresa;
	}

	@Field( value="cnpj")
	public String getCnpj()
	{
		return cnpj;
	}

	public void setCnpj(String cnpj)
	{
		this.cnpj = cnpj;
	}

	// Repasse text fields are persisted separately from idAgenciaConta and the account lookups;
	// nothing here keeps them in step.
	@Field( value="conta_repasse")
	public String getContaRepasse()
	{
		return contaRepasse;
	}

	public void setContaRepasse(String contaRepasse)
	{
		this.contaRepasse = contaRepasse;
	}

	@Field( value="agencia_repasse")
	public String getAgenciaRepasse()
	{
		return agenciaRepasse;
	}

	public void setAgenciaRepasse(String agenciaRepasse)
	{
		this.agenciaRepasse = agenciaRepasse;
	}

	
	@Field( value="banco_repasse")
	public String getBancoRepasse()
	{
		return bancoRepasse;
	}

	public void setBancoRepasse(String bancoRepasse)
	{
		this.bancoRepasse = bancoRepasse;
	}
	
	@Field( value="ddd")
	public String getDdd()
	{
		return ddd;
	}

	public void setDdd(String ddd)
	{
		this.ddd = ddd;
	}

	@Field( value="telefone")
	public String getTelefone()
	{
		return telefone;
	}

	public void setTelefone(String telefone)
	{
		this.telefone = telefone;
	}

	@Field( value="email")
	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	// Besides being persisted, the credential decides isCredenciada() together with gateway.
	@Field( value="credencial")
	public String getCredencial()
	{
		return credencial;
	}

	public void setCredencial(String credencial)
	{
		this.credencial = credencial;
	}

	@Field( value="chave")
	public String getChave()
	{
		return chave;
	}

	public void setChave(String chave)
	{
		this.chave = chave;
	}

	@Field( value="conta_virtual")
	public String getContaVirtual()
	{
		return contaVirtual;
	}

	public void setContaVirtual(String contaVirtual)
	{
		this.contaVirtual = contaVirtual;
	}

	@Field( value="agencia_virtual")
	public String getAgenciaVirtual()
	{
		return agenciaVirtual;
	}

	public void setAgenciaVirtual(String agenciaVirtual)
	{
		this.agenciaVirtual = agenciaVirtual;
	}
	
    // Column name gerar_qrcode_boleto; the getter name spells QrCode, so a search by property name
    // will not find the column.
    @Field( value="gerar_qrcode_boleto")
	public String getGerarQrCodeBoleto()
	{
		return gerarQrCodeBoleto;
	}

	public void setGerarQrCodeBoleto(String gerarQrCodeBoleto)
	{
		this.gerarQrCodeBoleto = gerarQrCodeBoleto;
	}
    
    // Reads nome from the account table aliased ac. The same join also supplies
    // _agenciaContaNumero and _agenciaContaDv.
    @Lookup(columnAlias="ac", column="nome",alias="_contaBancaria")
    public String get_contaBancaria()
	{
		return _contaBancaria;
	}

	public void set_contaBancaria(String _contaBancaria)
	{
		this._contaBancaria = _contaBancaria;
	}

	// Bank name from alias b. Because the agency and bank joins are inner joins, it is set on
	// every row the default query returns.
	@Lookup(columnAlias="b", column="nome",alias="_banco")
	public String get_banco()
	{
		return _banco;
	}
	public void set_banco(String _banco)
	{
		this._banco = _banco;
	}
	
	// Bank id read through two joins: bg to ac by id_agencia_conta, ac to a by id_agencia, then a
	// to b by id_banco. Changing idAgenciaConta in memory does not refresh it.
	@Lookup(columnAlias="b", column="id_banco",alias="_idBanco")
	public Integer get_idBanco()
	{
		return _idBanco;
	}
	
	public void set_idBanco(Integer _idBanco)
	{
		this._idBanco = _idBanco;
	}

	// Interface accessor that delegates to getGateway(), so overriding the getter also changes
	// this result.
	@Override
	public String gateway()
	{
		return getGateway();
	}

	// Delegates to getCredencial(); same source as isCredenciada's second condition.
	@Override
	public String credencial()
	{
		return getCredencial();
	}
	
	// Both conditions must hold. The gateway must equal the PJBANK constant inherited from the
	// interface, and the credential must pass the Validate.isNullOrEmpty check negated. Calling
	// equals on the constant means a null gateway yields false instead of throwing. For example,
	// gateway equal to PJBANK with credencial null gives false.
	@Override
	public boolean isCredenciada()
	{
		return PJBANK.equals(getGateway()) && !Validate.isNullOrEmpty(getCredencial());
	}

	// Delegates to getDescricao().
	@Override
	public String descricao()
	{
		return getDescricao();
	}
	
    @Field( value="ambiente")
	public String getAmbiente()
	{
		return ambiente;
	}

	public void setAmbiente(String ambiente)
	{
		this.ambiente = ambiente;
	}

	// Delegates to getAmbiente(); the stored value is free text.
	@Override
	public String ambiente()
	{
		return getAmbiente();
	}
	
	@Field( value="id_plano_conta_operacional")
	public Integer getIdPlanoContaOperacional()
	{
		return idPlanoContaOperacional;
	}

	public void setIdPlanoContaOperacional(Integer idPlanoContaOperacional)
	{
		this.idPlanoContaOperacional = idPlanoContaOperacional;
	}

    @Field( value="id_pagador_operacional")
	public Integer getIdPagadorOperacional()
	{
		return idPagadorOperacional;
	}

	public void setIdPagadorOperacional(Integer idPagadorOperacional)
	{
		this.idPagadorOperacional = idPagadorOperacional;
	}
	
    // Description from the chart-of-accounts row joined on id_plano_conta_operacional;
    // _planoContaCodigo comes from the same join.
    @Lookup(columnAlias="pc", column="descricao",alias="_planoConta")
	public String get_planoConta()
	{
		return _planoConta;
	}
	public void set_planoConta(String _planoConta)
	{
		this._planoConta = _planoConta;
	}

    // Name from tb_perfil joined on id_pagador_operacional, not on any account id.
    @Lookup(columnAlias="pf", column="nome",alias="_pagadorPadrao")
	public String get_pagadorPadrao()
	{
		return _pagadorPadrao;
	}
	public void set_pagadorPadrao(String _pagadorPadrao)
	{
		this._pagadorPadrao = _pagadorPadrao;
	}

	// Persisted flag kept apart from the derived isCredenciada().
	@Field( value="credenciada")
	public Integer getCredenciada()
	{
		return credenciada;
	}

	public void setCredenciada(Integer credenciada)
	{
		this.credenciada = credenciada;
	}

	@Field( value="server_name")
	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}
	
    @Field( value="id_usuario_processamento")
	public Integer getIdUsuarioProcessamento()
	{
		return idUsuarioProcessamento;
	}

	public void setIdUsuarioProcessamento(Integer idUsuarioProcessamento)
	{
		this.idUsuarioProcessamento = idUsuarioProcessamento;
	}

	// Boxed flag column; like the others it is null whenever the column is unset.
	@Field( value="baixar_boleto_considerando_data_credito")
	public Integer getBaixarBoletoConsiderandoDataCredito()
	{
		return baixarBoletoConsiderandoDataCredito;
	}

	public void setBaixarBoletoConsiderandoDataCredito(Integer baixarBoletoConsiderandoDataCredito)
	{
		this.baixarBoletoConsiderandoDataCredito = baixarBoletoConsiderandoDataCredito;
	}

    @Field( value="sicoob_numero_cliente")
	public String getSicoobNumeroCliente()
	{
		return sicoobNumeroCliente;
	}

	public void setSicoobNumeroCliente(String sicoobNumeroCliente)
	{
		this.sicoobNumeroCliente = sicoobNumeroCliente;
	}

    @Field( value="sicoob_cooperativa")
	public String getSicoobCooperativa()
	{
		return sicoobCooperativa;
	}

	public void setSicoobCooperativa(String sicoobCooperativa)
	{
		this.sicoobCooperativa = sicoobCooperativa;
	}

    @Field( value="sicoob_chave_acesso")
	public String getSicoobChaveAcesso()
	{
		return sicoobChaveAcesso;
	}

	public void setSicoobChaveAcesso(String sicoobChaveAcesso)
	{
		this.sicoobChaveAcesso = sicoobChaveAcesso;
	}

    @Field( value="sicoob_numero_conta_corrente")
	public String getSicoobNumeroContaCorrente()
	{
		return sicoobNumeroContaCorrente;
	}

	public void setSicoobNumeroContaCorrente(String sicoobNumeroContaCorrente)
	{
		this.sicoobNumeroContaCorrente = sicoobNumeroContaCorrente;
	}

    @Field( value="sicoob_recebe_boleto_email")
	public String getSicoobRecebeBoletoEmail()
	{
		return sicoobRecebeBoletoEmail;
	}

	public void setSicoobRecebeBoletoEmail(String sicoobRecebeBoletoEmail)
	{
		this.sicoobRecebeBoletoEmail = sicoobRecebeBoletoEmail;
	}
	
    @Field( value="sicoob_codigo_municipio")
	public String getSicoobCodigoMunicipio()
	{
		return sicoobCodigoMunicipio;
	}

	public void setSicoobCodigoMunicipio(String sicoobCodigoMunicipio)
	{
		this.sicoobCodigoMunicipio = sicoobCodigoMunicipio;
	}
	
    // Existing field comment describes the effect elsewhere; here it is only a boxed Integer with
    // no default, so null must be treated by callers.
    @Field( value="utilizar_config_metodo_recebimento")
	public Integer getUtilizarConfigMetodoRecebimento()
	{
		return utilizarConfigMetodoRecebimento;
	}

	public void setUtilizarConfigMetodoRecebimento(Integer utilizarConfigMetodoRecebimento)
	{
		this.utilizarConfigMetodoRecebimento = utilizarConfigMetodoRecebimento;
	}

    @Field( value="is_cartao")
	public Integer getIsCartao()
	{
		return isCartao;
	}

	public void setIsCartao(Integer isCartao)
	{
		this.isCartao = isCartao;
	}
	
    // Column name atualizar_informacoes_boleto; the getter spells it with a lowercase i in
    // informacoes.
    @Field( value="atualizar_informacoes_boleto")
	public Integer getAtualizarinformacoesBoleto()
	{
		return atualizarinformacoesBoleto;
	}

	public void setAtualizarinformacoesBoleto(Integer atualizarinformacoesBoleto)
	{
		this.atualizarinformacoesBoleto = atualizarinformacoesBoleto;
	}

    @Field( value="maxipago_version")
	public String getMaxipagoVersion()
	{
		return maxipagoVersion;
	}

	public void setMaxipagoVersion(String maxipagoVersion)
	{
		this.maxipagoVersion = maxipagoVersion;
	}

    @Field( value="maxipago_boleto_processor_id")
	public String getMaxipagoBoletoProcessorId()
	{
		return maxipagoBoletoProcessorId;
	}

	public void setMaxipagoBoletoProcessorId(String maxipagoBoletoProcessorId)
	{
		this.maxipagoBoletoProcessorId = maxipagoBoletoProcessorId;
	}

    @Field( value="maxipago_cartao_processor_id")
	public String getMaxipagoCartaoProcessorId()
	{
		return maxipagoCartaoProcessorId;
	}

	public void setMaxipagoCartaoProcessorId(String maxipagoCartaoProcessorId)
	{
		this.maxipagoCartaoProcessorId = maxipagoCartaoProcessorId;
	}


    @Field( value="maxipago_merchant_id")
	public String getMaxipagoMerchantId()
	{
		return maxipagoMerchantId;
	}

	public void setMaxipagoMerchantId(String maxipagoMerchantId)
	{
		this.maxipagoMerchantId = maxipagoMerchantId;
	}
	
    @Field( value="maxipago_merchant_key")
	public String getMaxipagoMerchantKey()
	{
		return maxipagoMerchantKey;
	}

	public void setMaxipagoMerchantKey(String maxipagoMerchantKey)
	{
		this.maxipagoMerchantKey = maxipagoMerchantKey;
	}

    @Field( value="cielo_merchant_id")
	public String getCieloMerchantId()
	{
		return cieloMerchantId;
	}

	public void setCieloMerchantId(String cieloMerchantId)
	{
		this.cieloMerchantId = cieloMerchantId;
	}
	
    @Field( value="cielo_merchant_key")
	public String getCieloMerchantKey()
	{
		return cieloMerchantKey;
	}

	public void setCieloMerchantKey(String cieloMerchantKey)
	{
		this.cieloMerchantKey = cieloMerchantKey;
	}


	// Uses MatchMode.EXACT_V2, like cieloIdConv and the other code-like columns.
	@Field( value="cielo_boleto_provider", matchMode = MatchMode.EXACT_V2)
	public String getCieloBoletoProvider()
	{
		return cieloBoletoProvider;
	}

	public void setCieloBoletoProvider(String cieloBoletoProvider)
	{
		this.cieloBoletoProvider = cieloBoletoProvider;
	}
	
    // Boxed flag; unboxing null throws.
    @Field( value="cielo_tokenizar_cartao")
	public Integer getCieloTokenizarCartao()
	{
		return cieloTokenizarCartao;
	}

	public void setCieloTokenizarCartao(Integer cieloTokenizarCartao)
	{
		this.cieloTokenizarCartao = cieloTokenizarCartao;
	}
	
    @Field( value="baixa_via_retorno_bancario")
	public Integer getBaixaViaRetornoBancario()
	{
		return baixaViaRetornoBancario;
	}

	public void setBaixaViaRetornoBancario(Integer baixaViaRetornoBancario)
	{
		this.baixaViaRetornoBancario = baixaViaRetornoBancario;
	}
	
    // Tariff flags, read along with idPlanoContaOperacional and idCentroCustoOperacional, are
    // stored independently; this class does not require the ids to be set when the flags are.
    @Field( value="gerar_conta_pagar_tarifa")
	public Integer getGerarContaPagarTarifa()
	{
		return gerarContaPagarTarifa;
	}

	public void setGerarContaPagarTarifa(Integer gerarContaPagarTarifa)
	{
		this.gerarContaPagarTarifa = gerarContaPagarTarifa;
	}
	
    @Field( value="baixar_conta_pagar_tarifa")
	public Integer getBaixarContaPagarTarifa()
	{
		return baixarContaPagarTarifa;
	}

	public void setBaixarContaPagarTarifa(Integer baixarContaPagarTarifa)
	{
		this.baixarContaPagarTarifa = baixarContaPagarTarifa;
	}

    @Field( value="id_centro_custo_operacional")
	public Integer getIdCentroCustoOperacional()
	{
		return idCentroCustoOperacional;
	}

	public void setIdCentroCustoOperacional(Integer idCentroCustoOperacional)
	{
		this.idCentroCustoOperacional = idCentroCustoOperacional;
	}
	
	
    // Matched with MatchMode.EXACT_V2.
    @Field( value="cielo_id_conv", matchMode = MatchMode.EXACT_V2)
	public String getCieloIdConv()
	{
		return cieloIdConv;
	}

	public void setCieloIdConv(String cieloIdConv)
	{
		this.cieloIdConv = cieloIdConv;
	}
	
	@Field( value="cielo_numero_convenio_cobranca")
	public String getCieloNumeroConvenioCobranca()
	{
		return cieloNumeroConvenioCobranca;
	}
	
	public void setCieloNumeroConvenioCobranca(String cieloNumeroConvenioCobranca)
	{
		this.cieloNumeroConvenioCobranca = cieloNumeroConvenioCobranca;
	}

	// Stored as Integer, while the related bolItauBeneficiarioCnpjCpf is a String mapped to column
	// bol_itau_cnpj_cpf.
	@Field( value="bol_itau_tipo_carteira_titulo")
	public Integer getBolItauTipoCarteiraTitulo()
	{
		return bolItauTipoCarteiraTitulo;
	}
	
	public void setBolItauTipoCarteiraTitulo(Integer bolItauTipoCarteiraTitulo)
	{
		this.bolItauTipoCarteiraTitulo = bolItauTipoCarteiraTitulo;
	}	

	@Field( value="bol_itau_cnpj_cpf")
	public String getBolItauBeneficiarioCnpjCpf() 
	{
		return bolItauBeneficiarioCnpjCpf;
	}

	public void setBolItauBeneficiarioCnpjCpf(String bolItauBeneficiarioCnpjCpf) 
	{
		this.bolItauBeneficiarioCnpjCpf = bolItauBeneficiarioCnpjCpf;
	}
	
	@Field( value="bol_itau_chave")
	public String getBolItauChave()
	{
		return bolItauChave;
	}

	public void setBolItauChave(String bolItauChave)
	{
		this.bolItauChave = bolItauChave;
	}
	
	@Field( value="bol_itau_identificador")
	public String getBolItauIdentificador()
	{
		return bolItauIdentificador;
	}

	public void setBolItauIdentificador(String bolItauIdentificador)
	{
		this.bolItauIdentificador = bolItauIdentificador;
	}

    @Field( value="itau_bol_client_id")
	public String getBolItauClientId()
	{
		return bolItauClientId;
	}

	public void setBolItauClientId(String bolItauClientId)
	{
		this.bolItauClientId = bolItauClientId;
	}
	
	@Field( value="bol_itau_client_secret")
	public String getBolItauClientSecret()
	{
		return bolItauClientSecret;
	}

	public void setBolItauClientSecret(String bolItauClientSecret)
	{
		this.bolItauClientSecret = bolItauClientSecret;
	}

	// Version text, compared elsewhere against V1, V2 or V2_BOLECODE; this class does not restrict
	// it.
	@Field( value="bol_itau_version", matchMode = MatchMode.EXACT_V2)
	public String getBolItauVersion()
	{
		return bolItauVersion;
	}

	public void setBolItauVersion(String bolItauVersion)
	{
		this.bolItauVersion = bolItauVersion;
	}
	
	// The four bolBB numeric settings are boxed Integers, so an unset column becomes null rather
	// than zero.
	@Field( value="bol_bb_numero_convenio")
	public Integer getBolBBNumeroConvenio()
	{
		return bolBBNumeroConvenio;
	}

	public void setBolBBNumeroConvenio(Integer bolBBNumeroConvenio)
    {
		this.bolBBNumeroConvenio = bolBBNumeroConvenio;
	}

	@Field( value="bol_bb_numero_carteira")
	public Integer getBolBBNumeroCarteira()
	{
		return bolBBNumeroCarteira;
	}

	public void setBolBBNumeroCarteira(Integer bolBBNumeroCarteira)
    {
		this.bolBBNumeroCarteira = bolBBNumeroCarteira;
	}

	@Field( value="bol_bb_numero_variacao_carteira")
	public Integer getBolBBNumeroVariacaoCarteira()
	{
		return bolBBNumeroVariacaoCarteira;
	}

	public void setBolBBNumeroVariacaoCarteira(Integer bolBBNumeroVariacaoCarteira)
    {
		this.bolBBNumeroVariacaoCarteira = bolBBNumeroVariacaoCarteira;
	}
	
	@Field( value="bol_bb_codigo_modalidade")
	public Integer getBolBBCodigoModalidade()
	{
		return bolBBCodigoModalidade;
	}

	public void setBolBBCodigoModalidade(Integer bolBBCodigoModalidade)
    {
		this.bolBBCodigoModalidade = bolBBCodigoModalidade;
	}
	
	@Field( value="bol_bb_gw_dev_app_key")
	public String getBolBBGwDevAppKey() 
	{
		return bolBBGwDevAppKey;
	}

	public void setBolBBGwDevAppKey(String bolBBGwDevAppKey) 
	{
		this.bolBBGwDevAppKey = bolBBGwDevAppKey;
	}

	@Field( value="bol_bb_client_id")
	public String getBolBBClientId()
	{
		return bolBBClientId;
	}

	public void setBolBBClientId(String bolBBClientId)
    {
		this.bolBBClientId = bolBBClientId;
	}

	@Field( value="bol_bb_client_secret")
	public String getBolBBClientSecret()
	{
		return bolBBClientSecret;
	}

	public void setBolBBClientSecret(String bolBBClientSecret)
    {
		this.bolBBClientSecret = bolBBClientSecret;
	}

	// Agency number from alias a. With _agenciaDv, _agenciaContaNumero and _agenciaContaDv it
	// gives the full agency and account identifiers from the joined rows.
	@Lookup(columnAlias="a", column="numero",alias="_agenciaNumero")
	public String get_agenciaNumero()
    {
		return _agenciaNumero;
	}

	public void set_agenciaNumero(String _agenciaNumero)
    {
		this._agenciaNumero = _agenciaNumero;
	}

	// Reads column dv_agencia from alias a.
	@Lookup(columnAlias="a", column="dv_agencia",alias="_agenciaDv")
	public String get_agenciaDv()
    {
		return _agenciaDv;
	}

	public void set_agenciaDv(String _agenciaDv)
    {
		this._agenciaDv = _agenciaDv;
	}

	// Account number from alias ac, the same row that supplies _contaBancaria.
	@Lookup(columnAlias="ac", column="numero",alias="_agenciaContaNumero")
	public String get_agenciaContaNumero()
    {
		return _agenciaContaNumero;
	}

	public void set_agenciaContaNumero(String _agenciaContaNumero)
    {
		this._agenciaContaNumero = _agenciaContaNumero;
	}

	// Reads column dv_conta from alias ac.
	@Lookup(columnAlias="ac", column="dv_conta",alias="_agenciaContaDv")
	public String get_agenciaContaDv()
    {
		return _agenciaContaDv;
	}

	public void set_agenciaContaDv(String _agenciaContaDv)
    {
		this._agenciaContaDv = _agenciaContaDv;
	}

	// No matchMode here, unlike getBolItauVersion.
	@Field( value="bol_bb_version")
	public String getBolBBVersion()
	{
		return bolBBVersion;
	}

	public void setBolBBVersion(String bolBBVersion)
    {
		this.bolBBVersion = bolBBVersion;
	}
	
	// Token stored as plain text in asaas_token_api, like the other key and secret columns.
	@Field( value="asaas_token_api")
	public String getAsaasTokenApi()
	{
		return asaasTokenApi;
	}

	public void setAsaasTokenApi(String asaasTokenApi)
    {
		this.asaasTokenApi = asaasTokenApi;
	}
	
	@Field( value="asaas_habilitar_notificacao_cliente")
	public Integer getAsaasHabilitarNotificacaoCliente()
	{
		return asaasHabilitarNotificacaoCliente;
	}

	public void setAsaasHabilitarNotificacaoCliente(Integer asaasHabilitarNotificacaoCliente)
    {
		this.asaasHabilitarNotificacaoCliente = asaasHabilitarNotificacaoCliente;
	}
	
	@Field( value="asaas_wallet_id")
	public String getAsaasWalletId()
	{
		return asaasWalletId;
	}

	public void setAsaasWalletId(String asaasWalletId)
    {
		this.asaasWalletId = asaasWalletId;
	}
	
	// Uses MatchMode.EXACT_V2; its values sit beside ASAAS_CONTA_CLIENTE and ASAAS_CONTA_SWA.
	@Field( value="asaas_tipo_conta", matchMode = MatchMode.EXACT_V2)
	public String getAsaasTipoConta()
	{
		return asaasTipoConta;
	}

	public void setAsaasTipoConta(String asaasTipoConta)
    {
		this.asaasTipoConta = asaasTipoConta;
	}

	@Field( value="asaas_nome")
	public String getAsaasNome()
	{
		return asaasNome;
	}

	public void setAsaasNome(String asaasNome)
    {
		this.asaasNome = asaasNome;
	}

	@Field( value="asaas_doc")
	public String getAsaasDoc()
	{
		return asaasDoc;
	}

	public void setAsaasDoc(String asaasDoc)
    {
		this.asaasDoc = asaasDoc;
	}

	@Field( value="asaas_tipo_empresa")
	public String getAsaasTipoEmpresa()
	{
		return asaasTipoEmpresa;
	}

	public void setAsaasTipoEmpresa(String asaasTipoEmpresa)
    {
		this.asaasTipoEmpresa = asaasTipoEmpresa;
	}

	@Field( value="asaas_email")
	public String getAsaasEmail()
	{
		return asaasEmail;
	}

	public void setAsaasEmail(String asaasEmail)
    {
		this.asaasEmail = asaasEmail;
	}

	@Field( value="asaas_telefone")
	public String getAsaasTelefone()
	{
		return asaasTelefone;
	}

	public void setAsaasTelefone(String asaasTelefone)
    {
		this.asaasTelefone = asaasTelefone;
	}

	@Field( value="asaas_celular")
	public String getAsaasCelular()
	{
		return asaasCelular;
	}

	public void setAsaasCelular(String asaasCelular)
    {
		this.asaasCelular = asaasCelular;
	}
	
	@Field( value="asaas_endereco")
	public String getAsaasEndereco()
	{
		return asaasEndereco;
	}

	public void setAsaasEndereco(String asaasEndereco)
    {
		this.asaasEndereco = asaasEndereco;
	}

	@Field( value="asaas_endereco_num")
	public String getAsaasEnderecoNum()
	{
		return asaasEnderecoNum;
	}

	public void setAsaasEnderecoNum(String asaasEnderecoNum)
    {
		this.asaasEnderecoNum = asaasEnderecoNum;
	}

	@Field( value="asaas_complemento")
	public String getAsaasComplemento()
	{
		return asaasComplemento;
	}

	public void setAsaasComplemento(String asaasComplemento)
    {
		this.asaasComplemento = asaasComplemento;
	}
	
	@Field( value="asaas_cidade")
	public String getAsaasCidade()
	{
		return asaasCidade;
	}

	public void setAsaasCidade(String asaasCidade)
    {
		this.asaasCidade = asaasCidade;
	}

	// The asaasRepasse fields hold the transfer account data described in the comment above the
	// field; they are independent of idAgenciaConta.
	@Field( value="asaas_repasse_conta_numero")
	public String getAsaasRepasseContaNumero()
	{
		return asaasRepasseContaNumero;
	}

	public void setAsaasRepasseContaNumero(String asaasRepasseContaNumero)
    {
		this.asaasRepasseContaNumero = asaasRepasseContaNumero;
	}

	@Field( value="asaas_repasse_conta_dv")
	public String getAsaasRepasseContaDv()
	{
		return asaasRepasseContaDv;
	}

	public void setAsaasRepasseContaDv(String asaasRepasseContaDv)
    {
		this.asaasRepasseContaDv = asaasRepasseContaDv;
	}

	@Field( value="asaas_repasse_agencia")
	public String getAsaasRepasseAgencia()
	{
		return asaasRepasseAgencia;
	}

	public void setAsaasRepasseAgencia(String asaasRepasseAgencia)
    {
		this.asaasRepasseAgencia = asaasRepasseAgencia;
	}

	@Field( value="asaas_repasse_banco_num")
	public String getAsaasRepasseBancoNum()
	{
		return asaasRepasseBancoNum;
	}

	public void setAsaasRepasseBancoNum(String asaasRepasseBancoNum)
    {
		this.asaasRepasseBancoNum = asaasRepasseBancoNum;
	}

	@Field( value="asaas_repasse_titular_doc")
	public String getAsaasRepasseTitularDoc()
	{
		return asaasRepasseTitularDoc;
	}

	public void setAsaasRepasseTitularDoc(String asaasRepasseTitularDoc)
    {
		this.asaasRepasseTitularDoc = asaasRepasseTitularDoc;
	}

	@Field( value="asaas_repasse_titular_nome")
	public String getAsaasRepasseTitularNome()
	{
		return asaasRepasseTitularNome;
	}

	public void setAsaasRepasseTitularNome(String asaasRepasseTitularNome)
    {
		this.asaasRepasseTitularNome = asaasRepasseTitularNome;
	}
	
	// Parent-account credentials, stored next to asaasContaMaeDescricao and asaasContaMaeId.
	@Field( value="asaas_conta_mae_api_key")
	public String getAsaasContaMaeApiKey()
	{
		return asaasContaMaeApiKey;
	}

	public void setAsaasContaMaeApiKey(String asaasContaMaeApiKey)
    {
		this.asaasContaMaeApiKey = asaasContaMaeApiKey;
	}
	
	@Field( value="asaas_cep")
	public String getAsaasCep()
	{
		return asaasCep;
	}

	public void setAsaasCep(String asaasCep)
    {
		this.asaasCep = asaasCep;
	}

	@Field( value="asaas_conta_mae_descricao")
	public String getAsaasContaMaeDescricao()
	{
		return asaasContaMaeDescricao;
	}

	public void setAsaasContaMaeDescricao(String asaasContaMaeDescricao)
    {
		this.asaasContaMaeDescricao = asaasContaMaeDescricao;
	}

	@Field( value="asaas_conta_mae_id")
	public Integer getAsaasContaMaeId()
	{
		return asaasContaMaeId;
	}

	public void setAsaasContaMaeId(Integer asaasContaMaeId)
    {
		this.asaasContaMaeId = asaasContaMaeId;
	}
	
	@Field( value="asaas_nao_utilizar_conta_repasse")
	public Integer getAsaasNaoUtilizarContaRepasse()
	{
		return asaasNaoUtilizarContaRepasse;
	}

	public void setAsaasNaoUtilizarContaRepasse(Integer asaasNaoUtilizarContaRepasse)
    {
		this.asaasNaoUtilizarContaRepasse = asaasNaoUtilizarContaRepasse;
	}
	
	// Uses MatchMode.EXACT_V2; the same string can be passed to getCorAsaasStatusConta for
	// display.
	@Field( value="asaas_status_conta", matchMode = MatchMode.EXACT_V2)
	public String getAsaasStatusConta()
	{
		return asaasStatusConta;
	}

	public void setAsaasStatusConta(String asaasStatusConta)
    {
		this.asaasStatusConta = asaasStatusConta;
	}

	// Static, so it needs no instance. It maps a status string to a Color by testing the four
	// ASAAS_STATUS_CONTA constants in order and returning white for anything else.
	public static Color getCorAsaasStatusConta(String status)
	{
		// The comparison is called on the constant, so a null status never throws and falls
		// through to the white fallback.
		if(ASAAS_STATUS_CONTA_LOCAL.equals(status))
		{
			return GuiUtil.getCinzaClaro();
		}
		else if(ASAAS_STATUS_CONTA_APROVADA.equals(status))
		{
			// Matches APROVADA exactly; the test is case-sensitive, so aprovada in lower case
			// reaches the fallback.
			return GuiUtil.getVerdeClaro();
		}
		else if(ASAAS_STATUS_CONTA_NEGADA.equals(status))
		{
			return GuiUtil.getVermelhoEscuro();
		}
		else if(ASAAS_STATUS_CONTA_DOCUMENTACAO.equals(status))
		{
			return GuiUtil.getAmareloClaro();
		}
		
		// Reached for null, unknown or differently cased statuses. For example, status NEGADA
		// returns getVermelhoEscuro(), while Negada returns Color.WHITE.
		return Color.WHITE;
	}
	
	
	@Field( value="asaas_transferencia_automatica")	
	public Integer getAsaasTransferenciaAutomatica()
	{
		return asaasTransferenciaAutomatica;
	}
	
	public void setAsaasTransferenciaAutomatica(Integer asaasTransferenciaAutomatica)
	{
		this.asaasTransferenciaAutomatica = asaasTransferenciaAutomatica;
	}

	// Boxed offset; per the field comment it is subtracted from now to give the search start.
	@Field( value="dia_minimo_busca_api")
	public Integer getDiaMinimoBuscaApi()
	{
		return diaMinimoBuscaApi;
	}

	public void setDiaMinimoBuscaApi(Integer diaMinimoBuscaApi)
	{
		this.diaMinimoBuscaApi = diaMinimoBuscaApi;
	}

	@Field( value="dia_maximo_busca_api")
	public Integer getDiaMaximoBuscaApi()
	{
		return diaMaximoBuscaApi;
	}

	public void setDiaMaximoBuscaApi(Integer diaMaximoBuscaApi)
	{
		this.diaMaximoBuscaApi = diaMaximoBuscaApi;
	}
	
	// Receipt-type description from tr. Because that is an inner join, the row exists only when
	// idTipoRecebimento matches a tb_tipo_recebimento row.
	@Lookup(columnAlias="tr", column="descricao",alias="_tipoRecebimento")
	public String get_tipoRecebimento()
	{
		return _tipoRecebimento;
	}

	public void set_tipoRecebimento(String _tipoRecebimento)
	{
		this._tipoRecebimento = _tipoRecebimento;
	}
	
	// Comes through a left join, so it is null when idCentroCustoOperacional is null or unmatched.
	@Lookup(columnAlias="cc", column="descricao",alias="_centroCusto")
	public String get_centroCusto()
	{
		return _centroCusto;
	}

	public void set_centroCusto(String _centroCusto)
	{
		this._centroCusto = _centroCusto;
	}
	
	// Code from the same pc join as _planoConta.
	@Lookup(columnAlias="pc", column="codigo",alias="_planoContaCodigo")
	public String get_planoContaCodigo()
	{
		return _planoContaCodigo;
	}

	public void set_planoContaCodigo(String _planoContaCodigo)
	{
		this._planoContaCodigo = _planoContaCodigo;
	}
	
	// Null under the same conditions as _centroCusto, since both come from alias cc.
	@Lookup(columnAlias="cc", column="codigo",alias="_centroCustoCodigo")
	public String get_centroCustoCodigo()
	{
		return _centroCustoCodigo;
	}

	public void set_centroCustoCodigo(String _centroCustoCodigo)
	{
		this._centroCustoCodigo = _centroCustoCodigo;
	}
	
	// Processing user's name from the left-joined usp alias; null when idUsuarioProcessamento is
	// unset or unmatched.
	@Lookup(columnAlias="usp", column="nome",alias="_usuarioProcessamento")
	public String get_usuarioProcessamento()
	{
		return _usuarioProcessamento;
	}

	public void set_usuarioProcessamento(String _usuarioProcessamento)
	{
		this._usuarioProcessamento = _usuarioProcessamento;
	}
	
	// Column and property are spelled saller; keep the spelling when querying or mapping.
	@Field( value="getnet_saller_id")
	public String getGetnetSallerId()
	{
		return getnetSallerId;
	}

	public void setGetnetSallerId(String getnetSallerId)
	{
		this.getnetSallerId = getnetSallerId;
	}

	@Field( value="getnet_client_id")
	public String getGetnetClientId()
	{
		return getnetClientId;
	}

	public void setGetnetClientId(String getnetClientId)
	{
		this.getnetClientId = getnetClientId;
	}

	@Field( value="getnet_client_secret")
	public String getGetnetClientSecret()
	{
		return getnetClientSecret;
	}

	public void setGetnetClientSecret(String getnetClientSecret)
	{
		this.getnetClientSecret = getnetClientSecret;
	}

	// Boxed flag; the order-id prefix in getnetPrefixoAntifraudeOrderId is stored independently of
	// it.
	@Field( value="getnet_habilitar_antifraude")
	public Integer getGetnetHabilitarAntifraude()
	{
		return getnetHabilitarAntifraude;
	}

	public void setGetnetHabilitarAntifraude(Integer getnetHabilitarAntifraude)
	{
		this.getnetHabilitarAntifraude = getnetHabilitarAntifraude;
	}

	@Field( value="getnet_prefixo_antifraude_order_id")
	public String getGetnetPrefixoAntifraudeOrderId()
	{
		return getnetPrefixoAntifraudeOrderId;
	}

	public void setGetnetPrefixoAntifraudeOrderId(String getnetPrefixoAntifraudeOrderId)
	{
		this.getnetPrefixoAntifraudeOrderId = getnetPrefixoAntifraudeOrderId;
	}
	
	// Column asaas_add_info_org is shorter than the property name, so SQL searches by property
	// name will not find it.
	@Field( value="asaas_add_info_org")
	public Integer getAsaasAdicionarInfoOrganizacao()
	{
		return asaasAdicionarInfoOrganizacao;
	}

	public void setAsaasAdicionarInfoOrganizacao(Integer asaasAdicionarInfoOrganizacao)
	{
		this.asaasAdicionarInfoOrganizacao = asaasAdicionarInfoOrganizacao;
	}
	
	// Repasse status fields are stored as given; nothing here checks asaasRepasseContaStatus
	// against the ASAAS_STATUS_CONTA constants.
	@Field( value="asaas_repasse_info_id")
	public Integer getAsaasRepasseInfoId()
	{
		return asaasRepasseInfoId;
	}

	public void setAsaasRepasseInfoId(Integer asaasRepasseInfoId)
	{
		this.asaasRepasseInfoId = asaasRepasseInfoId;
	}

	@Field( value="asaas_repasse_conta_status")
	public String getAsaasRepasseContaStatus()
	{
		return asaasRepasseContaStatus;
	}

	public void setAsaasRepasseContaStatus(String asaasRepasseContaStatus)
	{
		this.asaasRepasseContaStatus = asaasRepasseContaStatus;
	}

	@Field( value="asaas_repasse_denial_reason")
	public String getAsaasRepasseDenialReason()
	{
		return asaasRepasseDenialReason;
	}

	public void setAsaasRepasseDenialReason(String asaasRepasseDenialReason)
	{
		this.asaasRepasseDenialReason = asaasRepasseDenialReason;
	}

	// Boxed Integer flag, null when unset.
	@Field( value="asaas_repasse_main_account")
	public Integer getAsaasRepasseMainAccount()
	{
		return asaasRepasseMainAccount;
	}

	public void setAsaasRepasseMainAccount(Integer asaasRepasseMainAccount)
	{
		this.asaasRepasseMainAccount = asaasRepasseMainAccount;
	}
	
	@Field( value="asaas_repasse_tipo_conta")
	public String getAsaasRepasseTipoConta()
	{
		return asaasRepasseTipoConta;
	}

	public void setAsaasRepasseTipoConta(String asaasRepasseTipoConta)
    {
		this.asaasRepasseTipoConta = asaasRepasseTipoConta;
	}

	@Field( value="asaas_account_id")
	public String getAsaasAccountId()
	{
		return asaasAccountId;
	}

	public void setAsaasAccountId(String asaasAccountId)
	{
		this.asaasAccountId = asaasAccountId;
	}

	// Optional pix settings declared at the top of the class; the type and the key are stored
	// independently, so nothing keeps them consistent.
	@Field( value="tipo_chave_pix")
	public String getTipoChavePix()
	{
		return tipoChavePix;
	}

	public void setTipoChavePix(String tipoChavePix)
	{
		this.tipoChavePix = tipoChavePix;
	}

	@Field( value="chave_pix")
	public String getChavePix()
	{
		return chavePix;
	}

	public void setChavePix(String chavePix)
	{
		this.chavePix = chavePix;
	}
	
	
}
