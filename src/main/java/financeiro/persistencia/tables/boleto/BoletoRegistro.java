/*
 * Maps one row of tb_boleto_registro to a persistence bean and gathers, on the same object, values
 * read from the tables joined to it. Its own columns are bound through @Field getters; values from
 * the boleto, its payment method, the gateway configuration, the payer profile, the account,
 * agency, city and state come in through @Lookup getters whose columnAlias must match an alias in
 * the @QueryDefault joins. BoletoRegistroEvent is registered to run after every insert and update.
 * Beyond plain accessors, a static helper turns a status string into a display label, and
 * getSicoobBoleto builds a SicoobBoleto from own and joined values. The ISchedulable methods
 * identify the row by its primary key and a fixed type tag.
 */
package financeiro.persistencia.tables.boleto;

import base.persistencia.tables.job.ISchedulable;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.webservice.sicoob.transientes.SicoobBoleto;

import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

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
 * New primary keys come from the generator named here. id_org is listed in excludeFields, and the
 * organisation id this class exposes is read from the joined boleto row (b.id_org) through
 * _idOrgBoleto instead. The from clause uses INNER joins for boleto, payment method, gateway,
 * payer profile, account, agency and bank, so a registro lacking any of those rows drops out of
 * the default query. City and state are LEFT joins, so _cidade and _uf can come back null while
 * the row is still returned. The where clause is always true, so the default query adds no filter
 * of its own.
 */
@Table(value= "tb_boleto_registro", generator = "gen_tb_boleto_registro", excludeFields = {"id_org"})
@QueryDefault(alias = "br", from = ""
		+ "tb_boleto_registro br  "
		+ "INNER JOIN tb_boleto b "
		+ "\t\t\t\tON (b.id_boleto = br.id_boleto)  "
		+ "INNER JOIN tb_metodo_recebimento mr "
		+ "ON (mr.id_metodo_recebimento = b.id_metodo_recebimento)  "
		+ "INNER JOIN tb_boleto_gateway bg "
		+ "\tON (bg.id_boleto_gateway = br.id_boleto_gateway)  "
		+ "INNER JOIN tb_perfil pag "
		+ "\t\t\tON (pag.id_perfil = b.id_pagador) "
		+ "\tINNER JOIN tb_agencia_conta ac "
		+ "\t\tON (ac.id_agencia_conta = bg.id_agencia_conta) "
		+ "\tINNER JOIN tb_agencia a "
		+ "\t\t\tON (a.id_agencia = ac.id_agencia) "
		+ "\tINNER JOIN tb_banco banc "
		+ "\t\t\tON (banc.id_banco = a.id_banco) "
		+ "\tLEFT JOIN tb_cidade cid"
		+ "\t\t\t"
		+ "\tON (cid.id_cidade = pag.id_cidade) "
		+ "\tLEFT JOIN tb_estado est"
		+ "\t\t\t\tON (est.id_estado = cid.id_estado) ", where = ""
		+ " 1=1 ")
@Events(events = { 
		@Event(eventClass = BoletoRegistroEvent.class, eventType = EventType.AFTER_INSERT),
		@Event(eventClass = BoletoRegistroEvent.class, eventType = EventType.AFTER_UPDATE)})
public class BoletoRegistro extends Base implements ISchedulable {
	// Most fields from here to quantidadeTentativas are columns of tb_boleto_registro bound by the
	// @Field on their getter. The exceptions are jurosPercentual and instrucoesBancarias, whose
	// getters carry no mapping annotation.
	private Integer idBoletoRegistro;
	private Integer idBoletoGateway;
	private Integer idBoleto;
	private Date dataPagamento;
	private Date dataCredito;
	private Date dataLiquidacao;
	private Double valorRecebido;
	private Double valorTarifa;
	private String tokenFacilitador;
	private String linkBoleto;
	private String linkInfo;
	private String nossoNumero;
	private String digitoVerificador;
	private String linhaDigitavel;
	private String codigoBarras;
	private String credencial;
	private Integer idUnico;
	// valor, juros, multa and the three descontos tiers are copied into the SicoobBoleto request
	// by getSicoobBoleto, so a change of type or meaning here reaches that payload.
	private Double valor;
	private Double juros;
	private Double multa;
	private Double jurosPercentual;
	private Double descontos;
	private Double descontos2;
	private Double descontos3;
	// The three discount tiers run in parallel: descontosN holds the amount, datadescontoN the
	// date and diasdescontoN a day count. getSicoobBoleto uses only the amount and the date.
	private Integer diasdesconto;
	private Integer diasdesconto2;
	private Integer diasdesconto3;
	private Date datadesconto;
	private Date datadesconto2;
	private Date datadesconto3;
	private Integer gerouContaPagarTarifa;
	private String ambienteRegistro;
	private Date dataVencimentoAtualizado;
	private String instrucoes;
	// Carries no @Field, so the persistence annotations in this class do not bind the list to any
	// column.
	private ArrayList<BoletoInstrucaoBancaria> instrucoesBancarias;
	// status holds the enum form of the registration state, while statusApi keeps a raw string in
	// its own column. The two are stored independently, and neither setter updates the other.
	private BoletoRegistroStatus status;
	private String statusApi;
	private String mensagemRetorno;
	private String registroRejeicaoMotivo;
	private String dadosEnviados;
	private String dadosRetornados;
	private Integer quantidadeTentativas;
	// Deprecated lookups of the gateway's credencial and chave columns, distinct from the row's
	// own credencial column.
	@Deprecated
	private String _credencial;
	@Deprecated
	private String _chave;
	// Underscore-prefixed fields in this block are filled from joined rows: the gateway (bg), the
	// agency (a) and the agency account (ac). Values written to them are not bound to
	// tb_boleto_registro columns by @Field.
	private Integer _idAgenciaConta;
	private Integer _idTipoRecebimento;
	private Integer _idPlanoContaOperacional;
	private Integer _idPagadorOperacional;
	private String _agenciaNumero;
	private String _agenciaDv;
	private String _agenciaContaNumero;
	private String _agenciaContaDv;
	private String _tipoChavePix;
	private String _chavePix;
	// sicoobHtmlBoleto and sicoobDadosEnviados are own columns. The _sicoob fields after them are
	// gateway lookups that getSicoobBoleto reads for client, cooperative, access key, account,
	// e-mail flag and municipality.
	private String sicoobHtmlBoleto;
	private String sicoobDadosEnviados;
	private String _sicoobNumeroCliente;
	private String _sicoobCooperativa;
	private String _sicoobChaveAcesso;
	private String _sicoobNumeroContaCorrente;
	private String _sicoobRecebeBoletoEmail;
	private String _sicoobCodigoMunicipio;
	// The first three maxipago fields are own columns matched in EXACT_V2 mode. The underscore
	// ones are gateway settings read through lookups.
	private String maxipagoTransactionID;
	private String maxipagoOrderID;
	private Integer maxipagoNrNotificacoesRecebidasWebhook;
	private String _maxipagoVersion;
	private String _maxipagoMerchantId;
	private String _maxipagoMerchantKey;
	private String _maxipagoBoletoProcessorId;
	private String _maxipagoCartaoProcessorId;
	// cieloPaymentId is an own column; the underscore cielo fields are gateway lookups.
	private String cieloPaymentId;
	private String _cieloMerchantId;
	private String _cieloMerchantKey;
	private String _cieloBoletoProvider;
	private String _cieloIdConv;
	private String _cieloNumeroConvenioCobranca;
	
	// The JSON sent and received for bolItau calls is stored in own columns. The underscore
	// bolItau fields are gateway lookups, and the client id maps to a column spelled
	// itau_bol_client_id.
	private String bolItauJsonEnvio;
	private String bolItauJsonRetorno;
	private Integer _bolItauTipoCarteiraTitulo;
	private String _bolItauBeneficiarioCnpjCpf;
	private String _bolItauChave;
	private String _bolItauIdentificador;
	private String _bolItauClientId;
	private String _bolItauClientSecret;
	private String _bolItauVersion;
	// The first three bolBB fields are own columns. Convenio, carteira, variacao, modalidade, app
	// key, client id, secret and version are gateway lookups.
	private Integer bolBBNumeroContratoCobranca;
	private Integer bolBBCodigoCliente;
	private String bolBBNumero;
	private Integer _bolBBNumeroConvenio;
	private Integer _bolBBNumeroCarteira;
	private Integer _bolBBNumeroVariacaoCarteira;
	private Integer _bolBBCodigoModalidade;
	private String _bolBBGwDevAppKey;
	private String _bolBBClientId;
	private String _bolBBClientSecret;
	private String _bolBBVersion;
	// Joined values from the boleto (b), the payer profile (pag), city (cid), state (est), gateway
	// (bg) and payment method (mr). getSicoobBoleto reads several of them, including due date,
	// issue date, payer name, documents and address.
	private Date _dataVencimento;
	private Date _dataEmissao;
	private String _statusBoleto;
	private Date _dataRemessa;
	private String _arquivoRemessa;
	private Integer _idPagador;
	private String _pagador;
	private String _cnpj;
	private String _cpf;
	private String _tipoPessoa;
	private String _endereco;
	private String _numero;
	private String _complemento;
	private String _bairro;
	private String _cidade;
	private String _uf;
	private String _cep;
	private String _email;
	private String _celular;
	private Integer _idUsuarioProcessamento;
	private String _gateway;
	private String _ambiente;
	private String _serverName;
	private Integer _baixarBoletoConsiderandoDataCredito;
	private Integer _utilizarConfigMetodoRecebimento;
	private Integer _atualizarinformacoesBoleto;
	private Integer _idOrgBoleto;
	private Integer _diasProtesto;
	// alterouAlgumaInformacao, registroPagamento and retornaNotificacao have no mapping annotation
	// on their getters, so only code that sets them explicitly gives them a value.
	private Boolean alterouAlgumaInformacao;
	private BoletoRegistroPagamento registroPagamento;
	private String retornaNotificacao;
	
	// Has a leading underscore like the lookups, but its getter carries no @Lookup, so no query
	// fills it.
	private String _motivoTransacao;
	
	// asaasCobrancaId is matched in EXACT_V2 mode. verificadoIntegradora is an Integer column used
	// as a flag, and obsIntegracao holds free text.
	private String asaasCobrancaId;
	private String asaasCustomerId;
	private String asaasInvoiceNumber;
	private Integer verificadoIntegradora;
	private String obsIntegracao;
	
	// getNet ids are plain @Field columns. The two _getnet values come from gateway lookups, and
	// the four bol*Pix fields after them are own columns.
	private String getNetOurNumber;
	private String getNetPaymentId;
	private String getNetBoletoId;
	private Integer _getnetHabilitarAntifraude;
	private String _getnetPrefixoAntifraudeOrderId;
	private String bolUrlPix;
	private String bolTxidPix;
	private String bolEmvPix;
	private String bolQRCodePix;
	
	// Mapped to numero_pedido_pjbank and inconsistencia_processada_pjbank. The column names do not
	// follow the field names, so search by column when tracing them in SQL.
	private Integer pjBankNumeroPedido;
	private Integer pjBankInconsistenciaProcessada;
	
	// A String with no mapping annotation, unlike the numeric juros and jurosPercentual.
	private String valorJurosPeriodo;
	
	private Integer isCobrancaAntecipada;
	
	// The only primary-key field. getJobIdReferencia returns this same value, so it stays null
	// until the key is assigned.
	@Field(value="id_boleto_registro", isPrimaryKey=true)
	public Integer getIdBoletoRegistro() {
		return idBoletoRegistro;
	}
	public void setIdBoletoRegistro(Integer idBoletoRegistro) {
		this.idBoletoRegistro = idBoletoRegistro;
	}

	@Field("id_boleto_gateway")
	public Integer getIdBoletoGateway() {
		return idBoletoGateway;
	}
	public void setIdBoletoGateway(Integer idBoletoGateway) {
		this.idBoletoGateway = idBoletoGateway;
	}

	@Field("id_boleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}
	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	@Field("data_pagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}
	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	@Field("data_liquidacao")
	public Date getDataLiquidacao() {
		return dataLiquidacao;
	}
	public void setDataLiquidacao(Date dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}

	@Field("valor_recebido")
	public Double getValorRecebido() {
		return valorRecebido;
	}
	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	@Field("valor_tarifa")
	public Double getValorTarifa() {
		return valorTarifa;
	}
	public void setValorTarifa(Double valorTarifa) {
		this.valorTarifa = valorTarifa;
	}
	
	// Declared with EXACT_V2 match mode, as are status, statusApi and the external transaction
	// ids. Other @Field columns use the annotation's default mode.
	@Field(value="token_facilitador", matchMode = MatchMode.EXACT_V2)
	public String getTokenFacilitador() {
		return tokenFacilitador;
	}
	public void setTokenFacilitador(String tokenFacilitador) {
		this.tokenFacilitador = tokenFacilitador;
	}
	
	// The column is typed by the BoletoRegistroStatus enum, so a stored value that matches no
	// constant cannot be represented in this field.
	@Field(value="status", matchMode = MatchMode.EXACT_V2)
	public BoletoRegistroStatus getStatus() {
		return status;
	}
	public void setStatus(BoletoRegistroStatus status) {
		this.status = status;
	}
	
	@Field("gerou_conta_pagar_tarifa")
	public Integer getGerouContaPagarTarifa() {
		return gerouContaPagarTarifa;
	}
	public void setGerouContaPagarTarifa(Integer gerouContaPagarTarifa) {
		this.gerouContaPagarTarifa = gerouContaPagarTarifa;
	}
	
	// A free string, not the enum. getDescricaoStatusRegistroBancario accepts strings like this
	// one, including values outside the enum.
	@Field(value="status_api", matchMode = MatchMode.EXACT_V2)
	public String getStatusApi() {
		return statusApi;
	}
	public void setStatusApi(String statusApi) {
		this.statusApi = statusApi;
	}
	// Maps a status string to a Portuguese display label by comparing it, in order, with the
	// toString of each BoletoRegistroStatus constant and then with two literal codes; the first
	// match wins. A null or empty input returns null. Any other string comes back wrapped in
	// double brackets, e.g. "XYZ" gives "[[XYZ]]", so an unmapped status stays visible rather than
	// disappearing. Because the match uses toString, renaming a constant or overriding its
	// toString changes which label is chosen.
	public static String getDescricaoStatusRegistroBancario(String status) {
		if(status != null && !status.isEmpty()) {
			if(BoletoRegistroStatus.ENVIADO.toString().equals(status)) {
				return "Em processo de registro";
			} else if(BoletoRegistroStatus.CONFIRMADO.toString().equals(status)) {
				return "Registro bancário confirmado";
			} else if(BoletoRegistroStatus.PENDENTE.toString().equals(status)) {
				return "Registro bancário pendente";
			} else if(BoletoRegistroStatus.BAIXADO.toString().equals(status)) {
				return "Registro bancário baixado";
			} else if(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.toString().equals(status)) {
				return "Aguardando Autorização";
			} else if(BoletoRegistroStatus.AUTORIZADO.toString().equals(status)) {
				return "Autorizado";
			} else if(BoletoRegistroStatus.CANCELADO.toString().equals(status)) {
				return "Cancelado";
			} else if(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO.toString().equals(status)) {
				return "Em processo de cancelamento";
			} else if(BoletoRegistroStatus.REJEITADO.toString().equals(status)) {
				return "Rejeitado";
			} else if(BoletoRegistroStatus.RECEBIDO.toString().equals(status)) {
				return "Recebido";
			} else if(BoletoRegistroStatus.ERRO_CANCELAMENTO.toString().equals(status)) {
				return "Erro ao Cancelar com Integradora";
			} else if("AGUARDANDO-VERIFICACAO".equals(status)) {
				return "Aguardando verificação";
			} else if("BAIXADO/INVALIDADO".equals(status)) {
				return "Baixado/Invalidado";
			} else {
				// The fallback keeps the raw code inside the label, which makes new or misspelled
				// statuses easy to spot in the UI.
				return "[["+status+"]]";
			}
		}
		// Reached only when status is null or empty; callers must handle a null label.
		return null;
	}
	
	// getSicoobBoleto sends this value as valorTitulo without any null check or rounding.
	@Field("valor")
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}

	// Used as percTaxaMora in getSicoobBoleto, and only when it is non-null.
	@Field("juros")
	public Double getJuros() {
		return juros;
	}
	public void setJuros(Double juros) {
		this.juros = juros;
	}

	// Passed as percTaxaMulta in getSicoobBoleto even when null.
	@Field("multa")
	public Double getMulta() {
		return multa;
	}
	public void setMulta(Double multa) {
		this.multa = multa;
	}

	@Field("link_boleto")
	public String getLinkBoleto() {
		return linkBoleto;
	}
	public void setLinkBoleto(String linkBoleto) {
		this.linkBoleto = linkBoleto;
	}

	// getSicoobBoleto appends digitoVerificador directly to this value to form numTitulo. For
	// example, "12345" with "6" gives "123456". By Java string concatenation, a null part becomes
	// the text "null".
	@Field("nosso_numero")
	public String getNossoNumero() {
		return nossoNumero;
	}
	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	@Field("linha_digitavel")
	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}
	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	// The row's own credencial column, separate from the deprecated _credencial lookup on the
	// gateway.
	@Field("credencial")
	public String getCredencial() {
		return credencial;
	}
	public void setCredencial(String credencial) {
		this.credencial = credencial;
	}

	@Field("id_unico")
	public Integer getIdUnico() {
		return idUnico;
	}
	public void setIdUnico(Integer idUnico) {
		this.idUnico = idUnico;
	}

	// First discount tier. getSicoobBoleto sends it only together with a non-null datadesconto.
	@Field("descontos")
	public Double getDescontos() {
		return descontos;
	}
	public void setDescontos(Double descontos) {
		this.descontos = descontos;
	}

	@Field("mensagem_retorno")
	public String getMensagemRetorno() {
		return mensagemRetorno;
	}
	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	// Sent as descInstrucao1 by getSicoobBoleto. The instrucoesBancarias list is not consulted
	// there.
	@Field("instrucoes")
	public String getInstrucoes() {
		return instrucoes;
	}
	public void setInstrucoes(String instrucoes) {
		this.instrucoes = instrucoes;
	}

	@Field("link_info")
	public String getLinkInfo() {
		return linkInfo;
	}
	public void setLinkInfo(String linkInfo) {
		this.linkInfo = linkInfo;
	}
	
	@Field("data_vencimento_atualizado")
	public Date getDataVencimentoAtualizado() {
		return dataVencimentoAtualizado;
	}
	public void setDataVencimentoAtualizado(Date dataVencimentoAtualizado) {
		this.dataVencimentoAtualizado = dataVencimentoAtualizado;
	}

	@Field("data_credito")
	public Date getDataCredito() {
		return dataCredito;
	}
	public void setDataCredito(Date dataCredito) {
		this.dataCredito = dataCredito;
	}

	@Field("ambiente_registro")
	public String getAmbienteRegistro() {
		return ambienteRegistro;
	}
	public void setAmbienteRegistro(String ambienteRegistro) {
		this.ambienteRegistro = ambienteRegistro;
	}

	@Field("bol_bb_numero_contrato_cobranca")
	public Integer getBolBBNumeroContratoCobranca() {
		return bolBBNumeroContratoCobranca;
	}
	public void setBolBBNumeroContratoCobranca(Integer bolBBNumeroContratoCobranca) {
		this.bolBBNumeroContratoCobranca = bolBBNumeroContratoCobranca;
	}

	@Field("bol_bb_codigo_cliente")
	public Integer getBolBBCodigoCliente() {
		return bolBBCodigoCliente;
	}
	public void setBolBBCodigoCliente(Integer bolBBCodigoCliente) {
		this.bolBBCodigoCliente = bolBBCodigoCliente;
	}

	@Field("bol_bb_numero")
	public String getBolBBNumero() {
		return bolBBNumero;
	}
	public void setBolBBNumero(String bolBBNumero) {
		this.bolBBNumero = bolBBNumero;
	}
	
	// Reads bg.credencial from the joined gateway row.
	@Deprecated
	@Lookup(columnAlias = "bg", column="credencial", alias="_credencial")
	public String get_credencial() {
		return _credencial;
	}
	@Deprecated
	public void set_credencial(String _credencial) {
		this._credencial = _credencial;
	}
	// Reads bg.chave from the joined gateway row.
	@Deprecated
	@Lookup(columnAlias = "bg", column="chave", alias="_chave")
	public String get_chave() {
		return _chave;
	}
	@Deprecated
	public void set_chave(String _chave) {
		this._chave = _chave;
	}
	
	// Comes from the boleto row. getSicoobBoleto formats it with DateUtil.sdfYYYYMMDD for the due
	// date, so it must be loaded before that call.
	@Lookup(columnAlias = "b", column="data_vencimento", alias="_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}
	// The pag lookups read the payer's profile through b.id_pagador. The INNER join means a
	// registro whose payer profile is missing is absent from the default query altogether.
	@Lookup(columnAlias = "pag", column="id_perfil", alias="_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}
	public void set_idPagador(Integer _idPagador) {
		this._idPagador = _idPagador;
	}
	@Lookup(columnAlias = "pag", column="nome", alias="_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	@Lookup(columnAlias = "pag", column="cnpj", alias="_cnpj")
	public String get_cnpj() {
		return _cnpj;
	}
	public void set_cnpj(String _cnpj) {
		this._cnpj = _cnpj;
	}
	@Lookup(columnAlias = "pag", column="cpf", alias="_cpf")
	public String get_cpf() {
		return _cpf;
	}
	public void set_cpf(String _cpf) {
		this._cpf = _cpf;
	}
	// getSicoobBoleto compares this with "JURIDICA" exactly; any other value, including null or
	// different casing, makes it send _cpf instead of _cnpj.
	@Lookup(columnAlias = "pag", column="tipo_pessoa", alias="_tipoPessoa")
	public String get_tipoPessoa() {
		return _tipoPessoa;
	}
	public void set_tipoPessoa(String _tipoPessoa) {
		this._tipoPessoa = _tipoPessoa;
	}
	// In getSicoobBoleto, a null or empty value becomes "" and a non-empty one is trimmed; either
	// then goes through retiraFormatacao and trocaAcentuacao3. The same path applies to _bairro,
	// _cidade and _uf.
	@Lookup(columnAlias = "pag", column="logradouro", alias="_endereco")
	public String get_endereco() {
		return _endereco;
	}
	public void set_endereco(String _endereco) {
		this._endereco = _endereco;
	}
	@Lookup(columnAlias = "pag", column="numero", alias="_numero")
	public String get_numero() {
		return _numero;
	}
	public void set_numero(String _numero) {
		this._numero = _numero;
	}
	@Lookup(columnAlias = "pag", column="complemento", alias="_complemento")
	public String get_complemento() {
		return _complemento;
	}
	public void set_complemento(String _complemento) {
		this._complemento = _complemento;
	}
	@Lookup(columnAlias = "pag", column="bairro", alias="_bairro")
	public String get_bairro() {
		return _bairro;
	}
	public void set_bairro(String _bairro) {
		this._bairro = _bairro;
	}
	// Comes through the LEFT join on the payer's city, so it is null when the profile has no city
	// or the city row is missing.
	@Lookup(columnAlias = "cid", column="descricao", alias="_cidade")
	public String get_cidade() {
		return _cidade;
	}
	public void set_cidade(String _cidade) {
		this._cidade = _cidade;
	}
	// Reached through city then state, both LEFT joins, so it is null whenever either link is
	// missing.
	@Lookup(columnAlias = "est", column="sigla", alias="_uf")
	public String get_uf() {
		return _uf;
	}
	public void set_uf(String _uf) {
		this._uf = _uf;
	}
	// Unlike the other address lookups, getSicoobBoleto passes this to retiraFormatacao directly,
	// without the empty-string substitution or trim.
	@Lookup(columnAlias = "pag", column="cep", alias="_cep")
	public String get_cep() {
		return _cep;
	}
	public void set_cep(String _cep) {
		this._cep = _cep;
	}

	// Gateway-level setting read through bg; the registro itself has no column for it.
	@Lookup(columnAlias = "bg", column="id_usuario_processamento", alias="_idUsuarioProcessamento")
	public Integer get_idUsuarioProcessamento() {
		return _idUsuarioProcessamento;
	}
	public void set_idUsuarioProcessamento(Integer _idUsuarioProcessamento) {
		this._idUsuarioProcessamento = _idUsuarioProcessamento;
	}
	// Comes from the boleto row and is formatted as the issue date in getSicoobBoleto, so that
	// call needs it loaded.
	@Lookup(columnAlias = "b", column="data_emissao", alias="_dataEmissao")
	public Date get_dataEmissao() {
		return _dataEmissao;
	}
	public void set_dataEmissao(Date _dataEmissao) {
		this._dataEmissao = _dataEmissao;
	}
	
	// The parent boleto's status, kept apart from this registration's own status and statusApi. It
	// is matched in EXACT_V2 mode.
	@Lookup(columnAlias = "b", column="status", alias="_statusBoleto", matchMode = MatchMode.EXACT_V2)
	public String get_statusBoleto() {
		return _statusBoleto;
	}
	public void set_statusBoleto(String _statusBoleto) {
		this._statusBoleto = _statusBoleto;
	}
	
	// Gateway lookups identifying the account, receipt type, chart-of-accounts entry and
	// operational payer tied to the gateway configuration.
	@Lookup(columnAlias = "bg", column="id_agencia_conta", alias="_idAgenciaConta")
	public Integer get_idAgenciaConta() {
		return _idAgenciaConta;
	}
	public void set_idAgenciaConta(Integer _idAgenciaConta) {
		this._idAgenciaConta = _idAgenciaConta;
	}
	
	@Lookup(columnAlias = "bg", column="id_tipo_recebimento", alias="_idTipoRecebimento")
	public Integer get_idTipoRecebimento() {
		return _idTipoRecebimento;
	}
	public void set_idTipoRecebimento(Integer _idTipoRecebimento) {
		this._idTipoRecebimento = _idTipoRecebimento;
	}
	
	@Lookup(columnAlias = "bg", column="id_plano_conta_operacional", alias="_idPlanoContaOperacional")
	public Integer get_idPlanoContaOperacional() {
		return _idPlanoContaOperacional;
	}
	public void set_idPlanoContaOperacional(Integer _idPlanoContaOperacional) {
		this._idPlanoContaOperacional = _idPlanoContaOperacional;
	}
	
	@Lookup(columnAlias = "bg", column="id_pagador_operacional", alias="_idPagadorOperacional")
	public Integer get_idPagadorOperacional() {
		return _idPagadorOperacional;
	}
	public void set_idPagadorOperacional(Integer _idPagadorOperacional) {
		this._idPagadorOperacional = _idPagadorOperacional;
	}
	
	// The agency number and check digit come from a, and the account number and check digit from
	// ac; all four are reached through the gateway's id_agencia_conta.
	@Lookup(columnAlias = "a", column="numero", alias="_agenciaNumero")
	public String get_agenciaNumero() {
		return _agenciaNumero;
	}
	public void set_agenciaNumero(String _agenciaNumero) {
		this._agenciaNumero = _agenciaNumero;
	}
	@Lookup(columnAlias = "a", column="dv_agencia", alias="_agenciaDv")
	public String get_agenciaDv() {
		return _agenciaDv;
	}
	public void set_agenciaDv(String _agenciaDv) {
		this._agenciaDv = _agenciaDv;
	}
	@Lookup(columnAlias = "ac", column="numero", alias="_agenciaContaNumero")
	public String get_agenciaContaNumero() {
		return _agenciaContaNumero;
	}
	public void set_agenciaContaNumero(String _agenciaContaNumero) {
		this._agenciaContaNumero = _agenciaContaNumero;
	}
	@Lookup(columnAlias = "ac", column="dv_conta", alias="_agenciaContaDv")
	public String get_agenciaContaDv() {
		return _agenciaContaDv;
	}
	public void set_agenciaContaDv(String _agenciaContaDv) {
		this._agenciaContaDv = _agenciaContaDv;
	}
	
	// Pix key type and key configured on the gateway, read through bg.
	@Lookup(columnAlias = "bg", column="tipo_chave_pix", alias="_tipoChavePix")
	public String get_tipoChavePix() {
		return _tipoChavePix;
	}
	public void set_tipoChavePix(String _tipoChavePix) {
		this._tipoChavePix = _tipoChavePix;
	}
	
	@Lookup(columnAlias = "bg", column="chave_pix", alias="_chavePix")
	public String get_chavePix() {
		return _chavePix;
	}
	public void set_chavePix(String _chavePix) {
		this._chavePix = _chavePix;
	}
	
	// Gateway environment, distinct from ambienteRegistro, which this row stores in its own
	// column.
	@Lookup(columnAlias = "bg", column="ambiente", alias="_ambiente")
	public String get_ambiente() {
		return _ambiente;
	}
	public void set_ambiente(String _ambiente) {
		this._ambiente = _ambiente;
	}
	// The gateway identifier and the server name below are both matched in EXACT_V2 mode; their
	// setters follow after both getters.
	@Lookup(columnAlias = "bg", column="gateway", alias="_gateway", matchMode = MatchMode.EXACT_V2 )
	public String get_gateway() {
		return _gateway;
	}
	@Lookup(columnAlias = "bg", column="server_name", alias="_serverName", matchMode = MatchMode.EXACT_V2)
	public String get_serverName() {
		return _serverName;
	}
	public void set_gateway(String _gateway) {
		this._gateway = _gateway;
	}
	public void set_serverName(String _serverName) {
		this._serverName = _serverName;
	}
	// Integer flag read from the gateway configuration.
	@Lookup(columnAlias = "bg", column="baixar_boleto_considerando_data_credito", alias="_baixarBoletoConsiderandoDataCredito")
	public Integer get_baixarBoletoConsiderandoDataCredito() {
		return _baixarBoletoConsiderandoDataCredito;
	}
	public void set_baixarBoletoConsiderandoDataCredito(Integer _baixarBoletoConsiderandoDataCredito) {
		this._baixarBoletoConsiderandoDataCredito = _baixarBoletoConsiderandoDataCredito;
	}
	// An own column, even though it sits among the lookups.
	@Field("registro_rejeicao_motivo")
	public String getRegistroRejeicaoMotivo() {
		return registroRejeicaoMotivo;
	}
	public void setRegistroRejeicaoMotivo(String registroRejeicaoMotivo) {
		this.registroRejeicaoMotivo = registroRejeicaoMotivo;
	}
	// Supplies the organisation id from the boleto row, because id_org is excluded from this
	// table's mapping in @Table.
	@Lookup(columnAlias = "b", column="id_org", alias="_idOrgBoleto")
	public Integer get_idOrgBoleto() {
		return _idOrgBoleto;
	}
	public void set_idOrgBoleto(Integer _idOrgBoleto) {
		this._idOrgBoleto = _idOrgBoleto;
	}
	
	// Second and third discount amounts. Each is sent by getSicoobBoleto only when its matching
	// datadesconto is also set.
	@Field("descontos2")
	public Double getDescontos2() {
		return descontos2;
	}
	public void setDescontos2(Double descontos2) {
		this.descontos2 = descontos2;
	}
	
	@Field("descontos3")
	public Double getDescontos3() {
		return descontos3;
	}
	public void setDescontos3(Double descontos3) {
		this.descontos3 = descontos3;
	}
	
	// Day counts for the three tiers. getSicoobBoleto never reads them, so a tier with days but no
	// date is not sent through that path.
	@Field("diasdesconto")
	public Integer getDiasdesconto() {
		return diasdesconto;
	}
	public void setDiasdesconto(Integer diasdesconto) {
		this.diasdesconto = diasdesconto;
	}
	
	@Field("diasdesconto2")
	public Integer getDiasdesconto2() {
		return diasdesconto2;
	}
	public void setDiasdesconto2(Integer diasdesconto2) {
		this.diasdesconto2 = diasdesconto2;
	}
	
	@Field("diasdesconto3")
	public Integer getDiasdesconto3() {
		return diasdesconto3;
	}
	public void setDiasdesconto3(Integer diasdesconto3) {
		this.diasdesconto3 = diasdesconto3;
	}
	
	// Each date is formatted with DateUtil.sdfYYYYMMDD when its tier is sent. Tiers are checked
	// independently, so the third can be sent without the second.
	@Field("datadesconto")
	public Date getDatadesconto() {
		return datadesconto;
	}
	public void setDatadesconto(Date datadesconto) {
		this.datadesconto = datadesconto;
	}
	
	@Field("datadesconto2")
	public Date getDatadesconto2() {
		return datadesconto2;
	}
	public void setDatadesconto2(Date datadesconto2) {
		this.datadesconto2 = datadesconto2;
	}
	
	@Field("datadesconto3")
	public Date getDatadesconto3() {
		return datadesconto3;
	}
	public void setDatadesconto3(Date datadesconto3) {
		this.datadesconto3 = datadesconto3;
	}
	// The _sicoob lookups feed the header fields of the SicoobBoleto built in getSicoobBoleto;
	// each is passed through unchanged.
	@Lookup(columnAlias = "bg", column="sicoob_numero_cliente", alias="_sicoobNumeroCliente")
	public String get_sicoobNumeroCliente() {
		return _sicoobNumeroCliente;
	}
	public void set_sicoobNumeroCliente(String _sicoobNumeroCliente) {
		this._sicoobNumeroCliente = _sicoobNumeroCliente;
	}
	@Lookup(columnAlias = "bg", column="sicoob_cooperativa", alias="_sicoobCooperativa")
	public String get_sicoobCooperativa() {
		return _sicoobCooperativa;
	}
	public void set_sicoobCooperativa(String _sicoobCooperativa) {
		this._sicoobCooperativa = _sicoobCooperativa;
	}
	@Lookup(columnAlias = "bg", column="sicoob_chave_acesso", alias="_sicoobChaveAcesso")
	public String get_sicoobChaveAcesso() {
		return _sicoobChaveAcesso;
	}
	public void set_sicoobChaveAcesso(String _sicoobChaveAcesso) {
		this._sicoobChaveAcesso = _sicoobChaveAcesso;
	}
	
	@Lookup(columnAlias = "bg", column="sicoob_numero_conta_corrente", alias="_sicoobNumeroContaCorrente")
	public String get_sicoobNumeroContaCorrente() {
		return _sicoobNumeroContaCorrente;
	}
	public void set_sicoobNumeroContaCorrente(String _sicoobNumeroContaCorrente) {
		this._sicoobNumeroContaCorrente = _sicoobNumeroContaCorrente;
	}
	// When null or empty, getSicoobBoleto substitutes "0" for this value.
	@Lookup(columnAlias = "bg", column="sicoob_recebe_boleto_email", alias="_sicoobRecebeBoletoEmail")
	public String get_sicoobRecebeBoletoEmail() {
		return _sicoobRecebeBoletoEmail;
	}
	public void set_sicoobRecebeBoletoEmail(String _sicoobRecebeBoletoEmail) {
		this._sicoobRecebeBoletoEmail = _sicoobRecebeBoletoEmail;
	}
	@Lookup(columnAlias = "bg", column="sicoob_codigo_municipio", alias="_sicoobCodigoMunicipio")
	public String get_sicoobCodigoMunicipio() {
		return _sicoobCodigoMunicipio;
	}
	public void set_sicoobCodigoMunicipio(String _sicoobCodigoMunicipio) {
		this._sicoobCodigoMunicipio = _sicoobCodigoMunicipio;
	}
	// Copied into the SicoobBoleto e-mail as is, with no null handling.
	@Lookup(columnAlias = "pag", column="email", alias="_email")
	public String get_email() {
		return _email;
	}
	public void set_email(String _email) {
		this._email = _email;
	}
	@Lookup(columnAlias = "pag", column="celular", alias="_celular")
	public String get_celular() {
		return _celular;
	}
	public void set_celular(String _celular) {
		this._celular = _celular;
	}
	
	// Appended to nossoNumero to build numTitulo in getSicoobBoleto.
	@Field("digito_verificador")
	public String getDigitoVerificador() {
		return digitoVerificador;
	}
	public void setDigitoVerificador(String digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}
	// Integer flags from the gateway configuration.
	@Lookup(columnAlias = "bg", column="utilizar_config_metodo_recebimento", alias="_utilizarConfigMetodoRecebimento")
	public Integer get_utilizarConfigMetodoRecebimento() {
		return _utilizarConfigMetodoRecebimento;
	}
	public void set_utilizarConfigMetodoRecebimento(Integer _utilizarConfigMetodoRecebimento) {
		this._utilizarConfigMetodoRecebimento = _utilizarConfigMetodoRecebimento;
	}
	
	@Lookup(columnAlias = "bg", column="atualizar_informacoes_boleto", alias="_atualizarinformacoesBoleto")
	public Integer get_atualizarinformacoesBoleto() {
		return _atualizarinformacoesBoleto;
	}
	public void set_atualizarinformacoesBoleto(Integer _atualizarinformacoesBoleto) {
		this._atualizarinformacoesBoleto = _atualizarinformacoesBoleto;
	}
	
	// Gateway credentials and processor ids, read through bg. Only the merchant id uses EXACT_V2
	// matching.
	@Lookup(columnAlias = "bg", column="maxipago_version", alias="_maxipagoVersion")
	public String get_maxipagoVersion() {
		return _maxipagoVersion;
	}
	public void set_maxipagoVersion(String _maxipagoVersion) {
		this._maxipagoVersion = _maxipagoVersion;
	}
	
	@Lookup(columnAlias = "bg", column="maxipago_merchant_id", alias="_maxipagoMerchantId", matchMode = MatchMode.EXACT_V2)
	public String get_maxipagoMerchantId() {
		return _maxipagoMerchantId;
	}
	public void set_maxipagoMerchantId(String _maxipagoMerchantId) {
		this._maxipagoMerchantId = _maxipagoMerchantId;
	}
	
	@Lookup(columnAlias = "bg", column="maxipago_merchant_key", alias="_maxipagoMerchantKey")
	public String get_maxipagoMerchantKey() {
		return _maxipagoMerchantKey;
	}
	public void set_maxipagoMerchantKey(String _maxipagoMerchantKey) {
		this._maxipagoMerchantKey = _maxipagoMerchantKey;
	}
	
	@Lookup(columnAlias = "bg", column="maxipago_boleto_processor_id", alias="_maxipagoBoletoProcessorId")
	public String get_maxipagoBoletoProcessorId() {
		return _maxipagoBoletoProcessorId;
	}
	public void set_maxipagoBoletoProcessorId(String _maxipagoBoletoProcessorId) {
		this._maxipagoBoletoProcessorId = _maxipagoBoletoProcessorId;
	}
	
	@Lookup(columnAlias = "bg", column="maxipago_cartao_processor_id", alias="_maxipagoCartaoProcessorId")
	public String get_maxipagoCartaoProcessorId() {
		return _maxipagoCartaoProcessorId;
	}
	public void set_maxipagoCartaoProcessorId(String _maxipagoCartaoProcessorId) {
		this._maxipagoCartaoProcessorId = _maxipagoCartaoProcessorId;
	}
	// Transaction and order ids stored on the row and matched exactly, which lets a record be
	// found by an id the gateway reports back.
	@Field(value="maxipago_transaction_id", matchMode = MatchMode.EXACT_V2)
	public String getMaxipagoTransactionID() {
		return maxipagoTransactionID;
	}
	public void setMaxipagoTransactionID(String maxipagoTransactionID) {
		this.maxipagoTransactionID = maxipagoTransactionID;
	}
	
	@Field(value="maxipago_order_id", matchMode = MatchMode.EXACT_V2)
	public String getMaxipagoOrderID() {
		return maxipagoOrderID;
	}
	public void setMaxipagoOrderID(String maxipagoOrderID) {
		this.maxipagoOrderID = maxipagoOrderID;
	}
	// Stored as an Integer column and matched in EXACT_V2 mode, like the ids above.
	@Field(value="maxipago_nr_notificacoes_recebidas_webhook", matchMode = MatchMode.EXACT_V2)
	public Integer getMaxipagoNrNotificacoesRecebidasWebhook() {
		return maxipagoNrNotificacoesRecebidasWebhook;
	}
	public void setMaxipagoNrNotificacoesRecebidasWebhook(Integer maxipagoNrNotificacoesRecebidasWebhook) {
		this.maxipagoNrNotificacoesRecebidasWebhook = maxipagoNrNotificacoesRecebidasWebhook;
	}
	// No mapping annotation, so this flag only carries what a caller sets on the instance.
	public Boolean getAlterouAlgumaInformacao() {
		return alterouAlgumaInformacao;
	}
	public void setAlterouAlgumaInformacao(Boolean alterouAlgumaInformacao) {
		this.alterouAlgumaInformacao = alterouAlgumaInformacao;
	}
	
	// Gateway merchant settings for the cielo integration, read through bg.
	@Lookup(columnAlias = "bg", column="cielo_merchant_id", alias="_cieloMerchantId")
	public String get_cieloMerchantId() {
		return _cieloMerchantId;
	}
	public void set_cieloMerchantId(String _cieloMerchantId) {
		this._cieloMerchantId = _cieloMerchantId;
	}
	
	@Lookup(columnAlias = "bg", column="cielo_merchant_key", alias="_cieloMerchantKey")
	public String get_cieloMerchantKey() {
		return _cieloMerchantKey;
	}
	public void set_cieloMerchantKey(String _cieloMerchantKey) {
		this._cieloMerchantKey = _cieloMerchantKey;
	}
	
	@Lookup(columnAlias = "bg", column="cielo_boleto_provider", alias="_cieloBoletoProvider")
	public String get_cieloBoletoProvider() {
		return _cieloBoletoProvider;
	}
	public void set_cieloBoletoProvider(String _cieloBoletoProvider) {
		this._cieloBoletoProvider = _cieloBoletoProvider;
	}
	
	@Lookup(columnAlias = "bg", column="cielo_id_conv", alias="_cieloIdConv")
	public String get_cieloIdConv() {
		return _cieloIdConv;
	}
	public void set_cieloIdConv(String _cieloIdConv) {
		this._cieloIdConv = _cieloIdConv;
	}
	
	@Lookup(columnAlias = "bg", column="cielo_numero_convenio_cobranca", alias="_cieloNumeroConvenioCobranca")
	public String get_cieloNumeroConvenioCobranca() {
		return _cieloNumeroConvenioCobranca;
	}
	public void set_cieloNumeroConvenioCobranca(String _cieloNumeroConvenioCobranca) {
		this._cieloNumeroConvenioCobranca = _cieloNumeroConvenioCobranca;
	}
	// Own column with exact matching, so the row can be found by the payment id.
	@Field(value="cielo_payment_id", matchMode = MatchMode.EXACT_V2)
	public String getCieloPaymentId() {
		return cieloPaymentId;
	}
	public void setCieloPaymentId(String cieloPaymentId) {
		this.cieloPaymentId = cieloPaymentId;
	}
	
	// Own column kept next to linhaDigitavel. Nothing in this class derives one from the other.
	@Field("codigo_barras")
	public String getCodigoBarras() {
		return codigoBarras;
	}
	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}
	
	// Own columns for the HTML and the payload of the sicoob integration.
	@Field("sicoob_html_boleto")
	public String getSicoobHtmlBoleto() {
		return sicoobHtmlBoleto;
	}
	public void setSicoobHtmlBoleto(String sicoobHtmlBoleto) {
		this.sicoobHtmlBoleto = sicoobHtmlBoleto;
	}
	
	@Field("sicoob_dados_enviados")
	public String getSicoobDadosEnviados() {
		return sicoobDadosEnviados;
	}
	public void setSicoobDadosEnviados(String sicoobDadosEnviados) {
		this.sicoobDadosEnviados = sicoobDadosEnviados;
	}

	// Gateway settings for the bolItau integration, all read through bg.
	@Lookup(columnAlias = "bg", column = "bol_itau_tipo_carteira_titulo", alias = "_bolItauTipoCarteiraTitulo")
	public Integer get_bolItauTipoCarteiraTitulo() {
		return _bolItauTipoCarteiraTitulo;
	}
	public void set_bolItauTipoCarteiraTitulo(Integer _bolItauTipoCarteiraTitulo) {
		this._bolItauTipoCarteiraTitulo = _bolItauTipoCarteiraTitulo;
	}
	@Lookup(columnAlias = "bg", column = "bol_itau_cnpj_cpf", alias = "_bolItauBeneficiarioCnpjCpf")
	public String get_bolItauBeneficiarioCnpjCpf() {
		return _bolItauBeneficiarioCnpjCpf;
	}
	public void set_bolItauBeneficiarioCnpjCpf(String _bolItauBeneficiarioCnpjCpf) {
		this._bolItauBeneficiarioCnpjCpf = _bolItauBeneficiarioCnpjCpf;
	}
	@Lookup(columnAlias = "bg", column = "bol_itau_chave", alias = "_bolItauChave")
	public String get_bolItauChave() {
		return _bolItauChave;
	}
	public void set_bolItauChave(String _bolItauChave) {
		this._bolItauChave = _bolItauChave;
	}
	@Lookup(columnAlias = "bg", column = "bol_itau_identificador", alias = "_bolItauIdentificador")
	public String get_bolItauIdentificador() {
		return _bolItauIdentificador;
	}
	public void set_bolItauIdentificador(String _bolItauIdentificador) {
		this._bolItauIdentificador = _bolItauIdentificador;
	}
	@Lookup(columnAlias = "bg", column = "itau_bol_client_id", alias = "_bolItauClientId")
	public String get_bolItauClientId() {
		return _bolItauClientId;
	}
	public void set_bolItauClientId(String _bolItauClientId) {
		this._bolItauClientId = _bolItauClientId;
	}
	@Lookup(columnAlias = "bg", column = "bol_itau_client_secret", alias = "_bolItauClientSecret")
	public String get_bolItauClientSecret() {
		return _bolItauClientSecret;
	}
	public void set_bolItauClientSecret(String _bolItauClientSecret) {
		this._bolItauClientSecret = _bolItauClientSecret;
	}
	@Lookup(columnAlias = "bg", column = "bol_itau_version", alias = "_bolItauVersion")
	public String get_bolItauVersion() {
		return _bolItauVersion;
	}
	public void set_bolItauVersion(String _bolItauVersion) {
		this._bolItauVersion = _bolItauVersion;
	}
	// Gateway settings for the bolBB integration, all read through bg.
	@Lookup(columnAlias = "bg", column = "bol_bb_numero_convenio", alias = "_bolBBNumeroConvenio")
	public Integer get_bolBBNumeroConvenio() {
		return _bolBBNumeroConvenio;
	}
	public void set_bolBBNumeroConvenio(Integer _bolBBNumeroConvenio) {
		this._bolBBNumeroConvenio = _bolBBNumeroConvenio;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_numero_carteira", alias = "_bolBBNumeroCarteira")
	public Integer get_bolBBNumeroCarteira() {
		return _bolBBNumeroCarteira;
	}
	public void set_bolBBNumeroCarteira(Integer _bolBBNumeroCarteira) {
		this._bolBBNumeroCarteira = _bolBBNumeroCarteira;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_numero_variacao_carteira", alias = "_bolBBNumeroVariacaoCarteira")
	public Integer get_bolBBNumeroVariacaoCarteira() {
		return _bolBBNumeroVariacaoCarteira;
	}
	public void set_bolBBNumeroVariacaoCarteira(Integer _bolBBNumeroVariacaoCarteira) {
		this._bolBBNumeroVariacaoCarteira = _bolBBNumeroVariacaoCarteira;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_codigo_modalidade", alias = "_bolBBCodigoModalidade")
	public Integer get_bolBBCodigoModalidade() {
		return _bolBBCodigoModalidade;
	}
	public void set_bolBBCodigoModalidade(Integer _bolBBCodigoModalidade) {
		this._bolBBCodigoModalidade = _bolBBCodigoModalidade;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_gw_dev_app_key", alias = "_bolBBGwDevAppKey")
	public String get_bolBBGwDevAppKey() {
		return _bolBBGwDevAppKey;
	}
	public void set_bolBBGwDevAppKey(String _bolBBGwDevAppKey) {
		this._bolBBGwDevAppKey = _bolBBGwDevAppKey;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_client_id", alias = "_bolBBClientId")
	public String get_bolBBClientId() {
		return _bolBBClientId;
	}
	public void set_bolBBClientId(String _bolBBClientId) {
		this._bolBBClientId = _bolBBClientId;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_client_secret", alias = "_bolBBClientSecret")
	public String get_bolBBClientSecret() {
		return _bolBBClientSecret;
	}
	public void set_bolBBClientSecret(String _bolBBClientSecret) {
		this._bolBBClientSecret = _bolBBClientSecret;
	}
	@Lookup(columnAlias = "bg", column = "bol_bb_version", alias = "_bolBBVersion")
	public String get_bolBBVersion() {
		return _bolBBVersion;
	}
	public void set_bolBBVersion(String _bolBBVersion) {
		this._bolBBVersion = _bolBBVersion;
	}

	// The only lookup on mr, the payment method joined through b.id_metodo_recebimento.
	@Lookup(columnAlias = "mr", column="dias_protesto", alias="_diasProtesto")
	public Integer get_diasProtesto() {
		return _diasProtesto;
	}
	public void set_diasProtesto(Integer _diasProtesto) {
		this._diasProtesto = _diasProtesto;
	}
	// Remessa date and file name come from the parent boleto row.
	@Lookup(columnAlias = "b", column="data_remessa", alias="_dataRemessa")
	public Date get_dataRemessa() {
		return _dataRemessa;
	}
	public void set_dataRemessa(Date _dataRemessa) {
		this._dataRemessa = _dataRemessa;
	}
	@Lookup(columnAlias = "b", column="arquivo_remessa", alias="_arquivoRemessa")
	public String get_arquivoRemessa() {
		return _arquivoRemessa;
	}
	public void set_arquivoRemessa(String _arquivoRemessa) {
		this._arquivoRemessa = _arquivoRemessa;
	}
	// In-memory list with no column mapping. Getter and setter share the same reference.
	public ArrayList<BoletoInstrucaoBancaria> getInstrucoesBancarias() {
		return instrucoesBancarias;
	}
	public void setInstrucoesBancarias(ArrayList<BoletoInstrucaoBancaria> instrucoesBancarias) {
		this.instrucoesBancarias = instrucoesBancarias;
	}
	
	// Own columns holding the JSON sent and received by the bolItau integration.
	@Field("bol_itau_json_envio")
	public String getBolItauJsonEnvio() {
		return bolItauJsonEnvio;
	}
	public void setBolItauJsonEnvio(String bolItauJsonEnvio) {
		this.bolItauJsonEnvio = bolItauJsonEnvio;
	}
	
	@Field("bol_itau_json_retorno")
	public String getBolItauJsonRetorno() {
		return bolItauJsonRetorno;
	}
	public void setBolItauJsonRetorno(String bolItauJsonRetorno) {
		this.bolItauJsonRetorno = bolItauJsonRetorno;
	}
	
	// Generic sent and returned payloads, stored separately from the gateway-specific ones.
	@Field("dados_enviados")
	public String getDadosEnviados() {
		return dadosEnviados;
	}
	public void setDadosEnviados(String dadosEnviados) {
		this.dadosEnviados = dadosEnviados;
	}
	
	@Field("dados_retornados")
	public String getDadosRetornados() {
		return dadosRetornados;
	}
	public void setDadosRetornados(String dadosRetornados) {
		this.dadosRetornados = dadosRetornados;
	}
	// Stored attempt count; nothing in this class increments it.
	@Field("quantidade_tentativas")
	public Integer getQuantidadeTentativas() {
		return quantidadeTentativas;
	}
	public void setQuantidadeTentativas(Integer quantidadeTentativas) {
		this.quantidadeTentativas = quantidadeTentativas;
	}
	
	// Unannotated object reference, set only by callers.
	public BoletoRegistroPagamento getRegistroPagamento() {
		return registroPagamento;
	}
	
	public void setRegistroPagamento(BoletoRegistroPagamento registroPagamento) {
		this.registroPagamento = registroPagamento;
	}
	
	// Unannotated string, set only by callers.
	public String getRetornaNotificacao() {
		return retornaNotificacao;
	}
	
	public void setRetornaNotificacao(String retornaNotificacao) {
		this.retornaNotificacao = retornaNotificacao;
	}
	
	// Builds a fresh SicoobBoleto on each call from this row's columns and joined lookups, and
	// writes nothing back to the bean. It needs idBoleto to be non-null, because toString is
	// called on it, and the due and issue dates must be loaded for formatting. Several fields are
	// fixed constants rather than row data: codEspDocumento, codTipoVencimento, bolAceite, and
	// zero abatimento and IOF.
	public SicoobBoleto getSicoobBoleto() {
		SicoobBoleto b = new SicoobBoleto();

		b.setNumCliente(get_sicoobNumeroCliente());
		b.setCoopCartao(get_sicoobCooperativa());
		b.setChaveAcessoWeb(get_sicoobChaveAcesso());
		b.setNumContaCorrente(get_sicoobNumeroContaCorrente());

		String nome = get_pagador();
		// Picks the document by person type: a "JURIDICA" payer sends the CNPJ, anything else
		// sends the CPF.
		String cpf = "JURIDICA".equals(get_tipoPessoa())? get_cnpj() : get_cpf();

		b.setNomeSacado(nome);
		b.setCpfCGC(cpf);
		b.setDataNascimento(DateUtil.sdfYYYYMMDD.format(get_dataVencimento()));
		b.setEndereco(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(
				Validate.isNullOrEmpty(get_endereco())?"":get_endereco().trim())));
		b.setBairro(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(
				Validate.isNullOrEmpty(get_bairro())?"":get_bairro().trim())));
		b.setCidade(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(
				Validate.isNullOrEmpty(get_cidade())?"":get_cidade().trim())));
		b.setCep(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(get_cep())));
		b.setUf(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(
				Validate.isNullOrEmpty(get_uf())?"":get_uf().trim())));
		b.setCodMunicipio(get_sicoobCodigoMunicipio());
		b.setEmail(get_email());
		b.setBolRecebeBoletoEletronico(Validate.isNullOrEmpty(get_sicoobRecebeBoletoEmail())?"0" : get_sicoobRecebeBoletoEmail()); // "0" quando não configurado
		// Builds numTitulo by concatenating nossoNumero and digitoVerificador, e.g. "12345" and
		// "6" give "123456".
		b.setNumTitulo(getNossoNumero() + getDigitoVerificador());
		// seuNumero is the boleto id as decimal text, e.g. 987 gives "987".
		b.setSeuNumero(getIdBoleto().toString());
		b.setValorTitulo(getValor());
		b.setDataEmissao(DateUtil.sdfYYYYMMDD.format(get_dataEmissao()));
		b.setDataVencimentoTit(DateUtil.sdfYYYYMMDD.format(get_dataVencimento()));

		b.setCodEspDocumento("DM");
		b.setCodTipoVencimento("1");
		b.setPercTaxaMulta(getMulta());
		// Mora is set only for non-null juros, and an exception from that call is caught and
		// ignored so the rest of the object still gets built.
		try { if(getJuros() != null) b.setPercTaxaMora(getJuros()); } catch(Exception ex) {}
		b.setBolAceite("0");
		b.setValorAbatimento(0d);
		b.setValorIOF(0d);
		// A tier is sent only when both its date and its amount are non-null; for example,
		// datadesconto set with descontos null sends no first tier.
		if(getDatadesconto() != null && getDescontos() != null) {
			b.setDataPrimDesconto(DateUtil.sdfYYYYMMDD.format(getDatadesconto()));
			b.setValorPrimDesconto(getDescontos());
		}
		if(getDatadesconto2() != null && getDescontos2() != null) {
			b.setDataSegDesconto(DateUtil.sdfYYYYMMDD.format(getDatadesconto2()));
			b.setValorSegDesconto(getDescontos2());
		}
		if(getDatadesconto3() != null && getDescontos3() != null) {
			b.setDataTerDesconto(DateUtil.sdfYYYYMMDD.format(getDatadesconto3()));
			b.setValorTerDesconto(getDescontos3());
		}

		b.setDescInstrucao1(getInstrucoes());

		return b;
	}
	// Own Pix columns for URL, txid, EMV payload and QR code.
	@Field("bol_url_pix")
	public String getBolUrlPix() {
		return bolUrlPix;
	}
	public void setBolUrlPix(String bolUrlPix) {
		this.bolUrlPix = bolUrlPix;
	}
	@Field("bol_txid_pix")
	public String getBolTxidPix() {
		return bolTxidPix;
	}
	public void setBolTxidPix(String bolTxidPix) {
		this.bolTxidPix = bolTxidPix;
	}
	@Field("bol_emv_pix")
	public String getBolEmvPix() {
		return bolEmvPix;
	}
	public void setBolEmvPix(String bolEmvPix) {
		this.bolEmvPix = bolEmvPix;
	}
	@Field("bol_qrcode_pix")
	public String getBolQRCodePix() {
		return bolQRCodePix;
	}
	public void setBolQRCodePix(String bolQRCodePix) {
		this.bolQRCodePix = bolQRCodePix;
	}
	// No mapping annotation, so a value set here is not bound to a column by this class.
	public Double getJurosPercentual() {
		return jurosPercentual;
	}
	public void setJurosPercentual(Double jurosPercentual) {
		this.jurosPercentual = jurosPercentual;
	}
	// Not annotated, so only callers populate it.
	public String get_motivoTransacao() {
		return _motivoTransacao;
	}
	public void set_motivoTransacao(String _motivoTransacao) {
		this._motivoTransacao = _motivoTransacao;
	}
	// Own column matched in EXACT_V2 mode, so the row can be looked up by the charge id.
	@Field(value="asaas_cobranca_id", matchMode = MatchMode.EXACT_V2)
	public String getAsaasCobrancaId() {
		return asaasCobrancaId;
	}
	public void setAsaasCobrancaId(String asaasCobrancaId) {
		this.asaasCobrancaId = asaasCobrancaId;
	}
	
	@Field("asaas_customer_id")
	public String getAsaasCustomerId() {
		return asaasCustomerId;
	}
	public void setAsaasCustomerId(String asaasCustomerId) {
		this.asaasCustomerId = asaasCustomerId;
	}
	
	@Field("asaas_invoice_number")
	public String getAsaasInvoiceNumber() {
		return asaasInvoiceNumber;
	}
	public void setAsaasInvoiceNumber(String asaasInvoiceNumber) {
		this.asaasInvoiceNumber = asaasInvoiceNumber;
	}
	
	// Integer flag column, with free-text notes in obsIntegracao.
	@Field("verificado_integradora")
	public Integer getVerificadoIntegradora() {
		return verificadoIntegradora;
	}
	public void setVerificadoIntegradora(Integer verificadoIntegradora) {
		this.verificadoIntegradora = verificadoIntegradora;
	}
	@Field("obs_integracao")
	public String getObsIntegracao() {
		return obsIntegracao;
	}
	public void setObsIntegracao(String obsIntegracao) {
		this.obsIntegracao = obsIntegracao;
	}
	// Own columns holding the ids returned for the getNet integration.
	@Field("get_net_our_number")
	public String getGetNetOurNumber() {
		return getNetOurNumber;
	}
	public void setGetNetOurNumber(String getNetOurNumber) {
		this.getNetOurNumber = getNetOurNumber;
	}
	@Field("get_net_payment_id")
	public String getGetNetPaymentId() {
		return getNetPaymentId;
	}
	public void setGetNetPaymentId(String getNetPaymentId) {
		this.getNetPaymentId = getNetPaymentId;
	}
	@Field("get_net_boleto_id")
	public String getGetNetBoletoId() {
		return getNetBoletoId;
	}
	public void setGetNetBoletoId(String getNetBoletoId) {
		this.getNetBoletoId = getNetBoletoId;
	}
	// Antifraud settings read from the gateway configuration through bg.
	@Lookup(columnAlias = "bg", column="getnet_habilitar_antifraude", alias="_getnetHabilitarAntifraude")
	public Integer get_getnetHabilitarAntifraude() {
		return _getnetHabilitarAntifraude;
	}
	public void set_getnetHabilitarAntifraude(Integer _getnetHabilitarAntifraude) {
		this._getnetHabilitarAntifraude = _getnetHabilitarAntifraude;
	}
	@Lookup(columnAlias = "bg", column="getnet_prefixo_antifraude_order_id", alias="_getnetPrefixoAntifraudeOrderId")
	public String get_getnetPrefixoAntifraudeOrderId() {
		return _getnetPrefixoAntifraudeOrderId;
	}
	public void set_getnetPrefixoAntifraudeOrderId(String _getnetPrefixoAntifraudeOrderId) {
		this._getnetPrefixoAntifraudeOrderId = _getnetPrefixoAntifraudeOrderId;
	}
	// Unannotated and held as a String, unlike the numeric interest fields.
	public String getValorJurosPeriodo() {
		return valorJurosPeriodo;
	}
	public void setValorJurosPeriodo(String valorJurosPeriodo) {
		this.valorJurosPeriodo = valorJurosPeriodo;
	}
	// Integer column used as a flag.
	@Field("is_cobranca_antecipada")
	public Integer getIsCobrancaAntecipada() {
		return isCobrancaAntecipada;
	}
	public void setIsCobrancaAntecipada(Integer isCobrancaAntecipada) {
		this.isCobrancaAntecipada = isCobrancaAntecipada;
	}
	// Implements ISchedulable by returning the primary key, so a job is tied to this row only
	// after idBoletoRegistro is set.
	@Override
	public Integer getJobIdReferencia() {
		return getIdBoletoRegistro();
	}
	// A fixed tag that marks job references as coming from this table, whatever the row's content.
	@Override
	public String getJobTipoReferencia() {
		return "BOLETO_REGISTRO";
	}
	
	// Bound to numero_pedido_pjbank.
	@Field("numero_pedido_pjbank")
	public Integer getPjBankNumeroPedido() {
		return pjBankNumeroPedido;
	}
	public void setPjBankNumeroPedido(Integer pjBankNumeroPedido) {
		this.pjBankNumeroPedido = pjBankNumeroPedido;
	}
	
	// Bound to inconsistencia_processada_pjbank.
	@Field("inconsistencia_processada_pjbank")
	public Integer getPjBankInconsistenciaProcessada() {
		return pjBankInconsistenciaProcessada;
	}
	public void setPjBankInconsistenciaProcessada(Integer pjBankInconsistenciaProcessada) {
		this.pjBankInconsistenciaProcessada = pjBankInconsistenciaProcessada;
	}
}
