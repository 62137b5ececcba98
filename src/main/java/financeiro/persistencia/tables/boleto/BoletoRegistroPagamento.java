/*
 * Holds one payment-verification record for a boleto, built from a gateway's payment report and
 * persisted in the table named on the class. Three constructors and two static factories each map
 * one response type onto the same columns: amounts paid, net and fee, identifying numbers, and
 * due, payment and credit dates. Where the source gives dates as text, they are parsed, and a date
 * is left null when it is blank or fails to parse. Every such path starts the record in AGUARDANDO
 * and calls setDadosBasicos with the user last. The underscore-prefixed properties are not set by
 * those paths; they are bound through @Lookup to columns of the default query's joins, so they
 * carry payer, boleto and registration data only on records read through that query.
 */
package financeiro.persistencia.tables.boleto;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoConsultaByDatasResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoDetalhamentoResponse;
import financeiro.webservice.maxipago.DataContract.Reports.Record;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;

import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query pairs each payment row with its boleto and that boleto's org through inner
 * joins, so a row whose id_boleto has no boleto, or whose boleto has no org, is not returned. The
 * registration, gateway, payer profile, city and state come through left joins, so their lookup
 * values are null when a link is missing. The gateway is reached through the registration, and
 * city and state through the payer's profile. The where clause 1=1 adds no filter.
 */
@Table(
		value="tb_boleto_registro_pagamento_pjbank",
		generator="gen_tb_boleto_registro_pagamento_pjbank",
		excludeFields="id_org"
)
@QueryDefault(
	alias="brpp", 
	from="tb_boleto_registro_pagamento_pjbank brpp " +
				" INNER JOIN tb_boleto b " + 
				"\t\t\t\tON (b.id_boleto = brpp.id_boleto) " +
				" INNER JOIN tb_org o " +
				"\t\t\t\t\tON (o.id_org = b.id_org) " +
				" LEFT JOIN tb_boleto_registro br " + 
				"\tON br.id_boleto_registro = brpp.id_boleto_registro" +
				" LEFT JOIN tb_boleto_gateway bg " + 
				"\t\tON (bg.id_boleto_gateway = br.id_boleto_gateway) " +
				" LEFT JOIN tb_perfil pag " + 
				"\t\t\tON (pag.id_perfil = b.id_pagador) " + 
				"\tLEFT JOIN tb_cidade cid" + 
				"\t\t\t\tON (cid.id_cidade = pag.id_cidade) " + 
				"\tLEFT JOIN tb_estado est" + 
				"\t\t\t\tON (est.id_estado = cid.id_estado) ",
			where=" 1=1 "
)
public class BoletoRegistroPagamento extends Base {

	/**
	 * Primary key, auto-incremented; objects built by the constructors or factories leave it null.
	 */
	private Integer idBoletoRegistroPagamentoPjbank;
	private Integer idBoletoGateway;
	/**
	 * Link to the boleto registration; of the building paths only the constructor taking a
	 * BoletoRegistro and fromBancoDoBrasilConsultaByDatas set it.
	 */
	private Integer idBoletoRegistro;
	private Integer idBoleto;
	private String msg;
	/**
	 * valor and valor_original get the same value in every path except the first constructor,
	 * which copies each from its own response field.
	 */
	private Double valor;
	private Double valor_pago;
	private Double valor_liquido;
	private Double valor_tarifa;
	private Double valor_original;
	private String nosso_numero;
	/**
	 * The *_original fields, link, link_info, id_unico and registro_* columns are filled only by
	 * the first constructor; the other paths leave them null.
	 */
	private String nosso_numero_original;
	private String pedido_numero;
	private String banco_numero;
	private String token_facilitador;
	private Integer id_unico;
	private Integer id_unico_original;
	private Date data_vencimento;
	private Date data_pagamento;
	private Date data_credito;
	private String link;
	private String link_info;
	private String pagador;
	private String registro_sistema_bancario;
	private Date data_registro_sistema_bancario;
	/**
	 * Copied as given from the first constructor's response; no other path sets it.
	 */
	private Integer duplicado;
	private String registro_rejeicao_motivo;
	

	private BoletoRegistroStatus _statusBoletoRegistro;
	
	/**
	 * Interest, fine and up to three discount tiers with their day counts and dates, all read from
	 * the registration row through lookups.
	 */
	private Double _juros;
	private Double _multa;
	private Double _descontos;
	private Double _descontos2;
	private Double _descontos3;
	private Integer _diasdesconto;
	private Integer _diasdesconto2;
	private Integer _diasdesconto3;
	private Date _datadesconto;
	private Date _datadesconto2;
	private Date datadesconto3;
	private Integer _gerouContaPagarTarifa;
	
	/**
	 * Payer identity and address read from the joined profile, city and state rows; null when the
	 * boleto has no matching payer.
	 */
	private Integer _idPagador;
	private String _pagador ;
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
	
	/**
	 * Due date, issue date and status of the boleto itself, read through the inner-joined boleto
	 * row.
	 */
	private Date _dataVencimento;
	private Date _dataEmissao;
	
	private String _statusBoleto;
	
	/**
	 * Processing states stored in situacao_processamento; every constructor that takes gateway
	 * data and both factories start at AGUARDANDO, while the no-argument constructor leaves the
	 * state null.
	 */
	public static final String AGUARDANDO = "AGUARDANDO";
	public static final String PROCESSADO = "PROCESSADO";
	public static final String REQUER_ATENCAO = "REQUER_ATENCAO";
	public static final String ERRO = "ERRO";
	/**
	 * Both are persisted columns; no path in this class fills msgProcessado.
	 */
	private String situacaoProcessamento;
	private String msgProcessado;
	
	private String _org;
	
	/**
	 * Set only by the constructor taking a Record, from that report's transaction and order ids.
	 */
	private String maxipagoTransactionID;
	private String maxipagoOrderID;
	
	/**
	 * Of these three, only bolBBNumero is set in this class, by both Banco do Brasil factories;
	 * the contract and client codes stay null unless set through their setters.
	 */
	private Integer bolBBNumeroContratoCobranca;
	private Integer bolBBCodigoCliente;
	private String bolBBNumero;
	

	/**
	 * Shared parser for the first constructor's date strings, read month first, then day, then
	 * four-digit year.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * Copies a payment response field by field: amounts, identifiers and links are taken as given,
	 * while the four dates arrive as text and are parsed with sdf. idBoletoRegistro is not set
	 * here.
	 */
	public BoletoRegistroPagamento(PJBankResponseBoletoPagamento retorno, Integer idBoletoGateway, Integer idBoleto, Usuario usuario) {
		this.situacaoProcessamento = AGUARDANDO;
		this.idBoletoGateway = idBoletoGateway;
		this.idBoleto = idBoleto;
		
		this.msg = retorno.getMsg();
		this.valor = retorno.getValor();
		this.valor = retorno.getValor();
		this.valor_pago = retorno.getValor_pago();
		this.valor_liquido = retorno.getValor_liquido();
		this.valor_tarifa = retorno.getValor_tarifa();
		this.valor_original = retorno.getValor_original();
		this.nosso_numero = retorno.getNosso_numero();
		this.nosso_numero_original = retorno.getNosso_numero_original();
		this.pedido_numero = retorno.getPedido_numero();
		this.token_facilitador = retorno.getToken_facilitador();
		this.banco_numero = retorno.getBanco_numero();
		this.id_unico = retorno.getId_unico();
		this.id_unico_original = retorno.getId_unico_original();
		this.link = retorno.getLink();
		this.link_info = retorno.getLink_info();
		this.pagador = retorno.getPagador();
		this.registro_sistema_bancario = retorno.getRegistro_sistema_bancario();
		this.registro_rejeicao_motivo = retorno.getRegistro_rejeicao_motivo();
		this.duplicado = retorno.getDuplicado();
		
		// Blank date strings are skipped so the date stays null; a string that does not parse
		// prints its stack trace and also leaves the date null, so a bad date never stops
		// construction.
		if(!Validate.isNullOrEmpty(retorno.getData_vencimento())){
			try {this.data_vencimento = DateUtil.getSQLDate(sdf.parse(retorno.getData_vencimento()));}catch (Exception e) { e.printStackTrace();}
		}
		if(!Validate.isNullOrEmpty(retorno.getData_pagamento())){
			try {this.data_pagamento = DateUtil.getSQLDate(sdf.parse(retorno.getData_pagamento()));}catch (Exception e) { e.printStackTrace();}
		}
		if(!Validate.isNullOrEmpty(retorno.getData_credito())){
			try {this.data_credito = DateUtil.getSQLDate(sdf.parse(retorno.getData_credito()));}catch (Exception e) { e.printStackTrace();}
		}
		if(!Validate.isNullOrEmpty(retorno.getData_registro_sistema_bancario())){
			try {this.data_registro_sistema_bancario = DateUtil.getSQLDate(sdf.parse(retorno.getData_registro_sistema_bancario()));}catch (Exception e) { e.printStackTrace();}
		}
		
		
		// setDadosBasicos runs only after every field is assigned; the other building paths keep
		// the same order.
		super.setDadosBasicos(usuario, true);
		
	}
	
	/**
	 * Builds a record from a report Record. The boleto id is the report's reference number, so a
	 * reference that is not a plain integer makes Integer.parseInt throw NumberFormatException and
	 * construction fails. valor and pagador come from the caller, not the report.
	 */
	public BoletoRegistroPagamento(Record maxipago, Integer idBoletoGateway, Double valor, String pagador, Usuario usuario) {
		this.situacaoProcessamento = AGUARDANDO;
		this.idBoletoGateway = idBoletoGateway;
		this.idBoleto = Integer.parseInt(maxipago.getReferenceNumber());

		// Amounts arrive as text with commas as thousands separators, stripped before parsing, so
		// "1,234.50" becomes 1234.50. The paid amount has no blank check: an empty string throws
		// NumberFormatException and a null one throws on replaceAll.
		double paidAmount = Double.parseDouble(maxipago.getPaidAmount().replaceAll(",", ""));
		double bankFee = 0D;
		
		if(!Validate.isNullOrEmpty(maxipago.getBankFee())){
			bankFee = Double.parseDouble(maxipago.getBankFee().replaceAll(",", ""));
			
			// The fee is added onto the paid amount: a paid amount of "98.00" with a fee of "2.00"
			// stores 100.0 as valor_pago and 2.0 as valor_tarifa. With no fee, bankFee stays 0 and
			// the paid amount is kept as reported.
			paidAmount = paidAmount + bankFee;
		}
		
		// The net amount defaults to 0 when the report leaves it blank; it is never derived from
		// the paid amount and the fee.
		double netAmount = 0D;
		if(!Validate.isNullOrEmpty(maxipago.getNetAmount())){
			netAmount = Double.parseDouble(maxipago.getNetAmount().replaceAll(",", ""));
		}
		
		Date dataPagamento = null;
		try {
			// Dates here use year-month-day. The payment date has no blank check, so a missing
			// value fails inside the try and leaves the date null, the same outcome as the checked
			// dates below.
			dataPagamento = DateUtil.getSQLDate(new SimpleDateFormat("yyyy-MM-dd").parse(maxipago.getDateOfPayment()));
		} catch (Exception e) { e.printStackTrace(); }
		
		Date dataCredito = null;
		if(!Validate.isNullOrEmpty(maxipago.getDateOfFunding())){
			try {
				dataCredito = DateUtil.getSQLDate(new SimpleDateFormat("yyyy-MM-dd").parse(maxipago.getDateOfFunding()));
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		Date dataVencimento = null;
		if(!Validate.isNullOrEmpty(maxipago.getExpirationDate())){
			try {
				dataVencimento = DateUtil.getSQLDate(new SimpleDateFormat("yyyy-MM-dd").parse(maxipago.getExpirationDate()));
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		// The same fixed message is written by every path except the first constructor, which
		// copies the response's own message.
		this.msg = "verificação de pagamento";
		this.valor = valor;
		this.valor_pago = paidAmount;
		this.valor_liquido = netAmount;
		this.valor_tarifa = bankFee;
		this.valor_original = valor;
		// nosso_numero takes the boleto number, while pedido_numero repeats the reference number
		// already parsed into idBoleto.
		this.nosso_numero = maxipago.getBoletoNumber();
		this.pedido_numero = maxipago.getReferenceNumber();
		this.banco_numero = maxipago.getBankOfPayment();
		
		this.maxipagoOrderID = maxipago.getOrderId();
		this.maxipagoTransactionID = maxipago.getTransactionId();
		
		this.pagador = pagador;
		this.data_vencimento = dataVencimento;
		this.data_pagamento = dataPagamento;
		this.data_credito = dataCredito;
		
		super.setDadosBasicos(usuario, true);
		
	}

	/**
	 * Builds a record from a single-charge query. The boleto and registration ids come from br,
	 * which must not be null; valor and pagador come from the caller.
	 */
	public BoletoRegistroPagamento(AsaasCobrancaConsultaUnicaResponse cobranca, Integer idBoletoGateway, Double valor, String pagador, Usuario usuario, BoletoRegistro br) {
		this.situacaoProcessamento = AGUARDANDO;
		this.idBoletoGateway = idBoletoGateway;
		this.idBoleto = br.getIdBoleto();
		this.idBoletoRegistro = br.getIdBoletoRegistro();
		double paidAmount = cobranca.getValue();
		
		double netAmount = cobranca.getNetValue();

		// The fee is not read from the response; it is computed from the charge value and the net
		// value through FinanceiroUtil.subtrai with a precision argument of 2.
		double bankFee = FinanceiroUtil.subtrai(paidAmount, netAmount, 2);
		
		// The client-reported payment date wins when present; otherwise the gateway's payment date
		// is used, which may itself be null.
		Date dataPagamento = cobranca.getClientPaymentDate() != null ? cobranca.getClientPaymentDate() : cobranca.getPaymentDate();
		
		Date dataCredito = cobranca.getCreditDate();
		
		Date dataVencimento = cobranca.getDueDate();
		
		this.msg = "verificação de pagamento";
		this.valor = valor;
		this.valor_pago = paidAmount;
		this.valor_liquido = netAmount;
		this.valor_tarifa = bankFee;
		this.valor_original = valor;
		// The invoice number fills all three identifier columns, and the charge id goes into
		// token_facilitador, which the first constructor instead fills from its own token field.
		this.nosso_numero = cobranca.getInvoiceNumber();
		this.pedido_numero = cobranca.getInvoiceNumber();
		this.banco_numero = cobranca.getInvoiceNumber();
		
		this.token_facilitador = cobranca.getId();
		
		this.pagador = pagador;
		this.data_vencimento = dataVencimento;
		this.data_pagamento = dataPagamento;
		this.data_credito = dataCredito;
		
		super.setDadosBasicos(usuario, true);
		
	}

	/**
	 * Used by both static factories, which then fill the fields directly; it sets no processing
	 * state and does not call setDadosBasicos.
	 */
	public BoletoRegistroPagamento() {
		super();
	}

	@Field(value = "id_boleto_registro_pagamento_pjbank", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdBoletoRegistroPagamentoPjbank() {
		return idBoletoRegistroPagamentoPjbank;
	}

	public void setIdBoletoRegistroPagamentoPjbank(Integer idBoletoRegistroPagamentoPjbank) {
		this.idBoletoRegistroPagamentoPjbank = idBoletoRegistroPagamentoPjbank;
	}

	@Field
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field
	public Double getValor_pago() {
		return valor_pago;
	}

	public void setValor_pago(Double valor_pago) {
		this.valor_pago = valor_pago;
	}

	@Field
	public Double getValor_liquido() {
		return valor_liquido;
	}

	public void setValor_liquido(Double valor_liquido) {
		this.valor_liquido = valor_liquido;
	}

	@Field
	public Double getValor_tarifa() {
		return valor_tarifa;
	}

	public void setValor_tarifa(Double valor_tarifa) {
		this.valor_tarifa = valor_tarifa;
	}

	@Field
	public Double getValor_original() {
		return valor_original;
	}

	public void setValor_original(Double valor_original) {
		this.valor_original = valor_original;
	}
	
	/**
	 * Exact match mode is set only here, on pedido_numero and on the registration status lookup;
	 * the other fields use the annotation default.
	 */
	@Field(value="nosso_numero", matchMode=MatchMode.EXACT)
	public String getNosso_numero() {
		return nosso_numero;
	}

	public void setNosso_numero(String nosso_numero) {
		this.nosso_numero = nosso_numero;
	}

	@Field
	public String getNosso_numero_original() {
		return nosso_numero_original;
	}

	public void setNosso_numero_original(String nosso_numero_original) {
		this.nosso_numero_original = nosso_numero_original;
	}

	@Field(value="pedido_numero", matchMode=MatchMode.EXACT)
	public String getPedido_numero() {
		return pedido_numero;
	}

	public void setPedido_numero(String pedido_numero) {
		this.pedido_numero = pedido_numero;
	}

	@Field
	public String getBanco_numero() {
		return banco_numero;
	}

	public void setBanco_numero(String banco_numero) {
		this.banco_numero = banco_numero;
	}

	@Field
	public String getToken_facilitador() {
		return token_facilitador;
	}

	public void setToken_facilitador(String token_facilitador) {
		this.token_facilitador = token_facilitador;
	}

	@Field
	public Integer getId_unico() {
		return id_unico;
	}

	public void setId_unico(Integer id_unico) {
		this.id_unico = id_unico;
	}

	@Field
	public Integer getId_unico_original() {
		return id_unico_original;
	}

	public void setId_unico_original(Integer id_unico_original) {
		this.id_unico_original = id_unico_original;
	}

	@Field
	public Date getData_vencimento() {
		return data_vencimento;
	}

	public void setData_vencimento(Date data_vencimento) {
		this.data_vencimento = data_vencimento;
	}

	@Field
	public Date getData_pagamento() {
		return data_pagamento;
	}

	public void setData_pagamento(Date data_pagamento) {
		this.data_pagamento = data_pagamento;
	}

	@Field
	public Date getData_credito() {
		return data_credito;
	}

	public void setData_credito(Date data_credito) {
		this.data_credito = data_credito;
	}

	@Field
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Field
	public String getLink_info() {
		return link_info;
	}

	public void setLink_info(String link_info) {
		this.link_info = link_info;
	}

	@Field
	public String getPagador() {
		return pagador;
	}

	public void setPagador(String pagador) {
		this.pagador = pagador;
	}

	@Field
	public String getRegistro_sistema_bancario() {
		return registro_sistema_bancario;
	}

	public void setRegistro_sistema_bancario(String registro_sistema_bancario) {
		this.registro_sistema_bancario = registro_sistema_bancario;
	}

	
	@Field
	public Date getData_registro_sistema_bancario() {
		return data_registro_sistema_bancario;
	}

	public void setData_registro_sistema_bancario(Date data_registro_sistema_bancario) {
		this.data_registro_sistema_bancario = data_registro_sistema_bancario;
	}

	@Field
	public Integer getDuplicado() {
		return duplicado;
	}

	public void setDuplicado(Integer duplicado) {
		this.duplicado = duplicado;
	}

	@Field
	public String getRegistro_rejeicao_motivo() {
		return registro_rejeicao_motivo;
	}

	public void setRegistro_rejeicao_motivo(String registro_rejeicao_motivo) {
		this.registro_rejeicao_motivo = registro_rejeicao_motivo;
	}

	
	/**
	 * id_boleto must point at a boleto that has an org for this record to appear in the default
	 * query, because both joins are inner.
	 */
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
	
	/**
	 * id_boleto_registro drives the left join to the registration, so when it is null every br
	 * lookup and the gateway join yield null.
	 */
	@Field("id_boleto_registro")
	public Integer getIdBoletoRegistro() {
		return idBoletoRegistro;
	}
	
	public void setIdBoletoRegistro(Integer idBoletoRegistro) {
		this.idBoletoRegistro = idBoletoRegistro;
	}
	
	/**
	 * Payer lookups read the profile joined as pag through the boleto's id_pagador; they are null
	 * when the boleto has no payer or the profile is missing.
	 */
	@Lookup(columnAlias="pag", column="id_perfil", alias="_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}
	public void set_idPagador(Integer _idPagador) {
		this._idPagador = _idPagador;
	}
	
	@Lookup(columnAlias="pag", column="nome", alias="_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	
	@Lookup(columnAlias="pag", column="cnpj", alias="_cnpj")
	public String get_cnpj() {
		return _cnpj;
	}
	public void set_cnpj(String _cnpj) {
		this._cnpj = _cnpj;
	}
	
	@Lookup(columnAlias="pag", column="cpf", alias="_cpf")
	public String get_cpf() {
		return _cpf;
	}
	public void set_cpf(String _cpf) {
		this._cpf = _cpf;
	}
	
	@Lookup(columnAlias="pag", column="tipo_pessoa", alias="_tipoPessoa")
	public String get_tipoPessoa() {
		return _tipoPessoa;
	}
	public void set_tipoPessoa(String _tipoPessoa) {
		this._tipoPessoa = _tipoPessoa;
	}
	
	@Lookup(columnAlias="pag", column="logradouro", alias="_endereco")
	public String get_endereco() {
		return _endereco;
	}
	public void set_endereco(String _endereco) {
		this._endereco = _endereco;
	}
	
	@Lookup(columnAlias="pag", column="numero", alias="_numero")
	public String get_numero() {
		return _numero;
	}
	public void set_numero(String _numero) {
		this._numero = _numero;
	}
	
	@Lookup(columnAlias="pag", column="complemento", alias="_complemento")
	public String get_complemento() {
		return _complemento;
	}
	public void set_complemento(String _complemento) {
		this._complemento = _complemento;
	}
	
	@Lookup(columnAlias="pag", column="bairro", alias="_bairro")
	public String get_bairro() {
		return _bairro;
	}
	public void set_bairro(String _bairro) {
		this._bairro = _bairro;
	}
	
	/**
	 * City and state come through the payer's profile, so they need both the profile and its
	 * id_cidade; the state also needs the city's id_estado.
	 */
	@Lookup(columnAlias="cid", column="descricao", alias="_cidade")
	public String get_cidade() {
		return _cidade;
	}
	public void set_cidade(String _cidade) {
		this._cidade = _cidade;
	}
	
	@Lookup(columnAlias="est", column="sigla", alias="_uf")
	public String get_uf() {
		return _uf;
	}
	public void set_uf(String _uf) {
		this._uf = _uf;
	}
	
	@Lookup(columnAlias="pag", column="cep", alias="_cep")
	public String get_cep() {
		return _cep;
	}
	public void set_cep(String _cep) {
		this._cep = _cep;
	}
	
	@Lookup(columnAlias="pag", column="email", alias="_email")
	public String get_email() {
		return _email;
	}
	public void set_email(String _email) {
		this._email = _email;
	}

	
	/**
	 * Read from the inner-joined boleto, so a returned row always has a boleto behind these
	 * values, though a column may still be null.
	 */
	@Lookup(columnAlias="b", column="data_vencimento", alias="_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}
	@Lookup(columnAlias="b", column="data_emissao", alias="_dataEmissao")
	public Date get_dataEmissao() {
		return _dataEmissao;
	}
	public void set_dataEmissao(Date _dataEmissao) {
		this._dataEmissao = _dataEmissao;
	}
	@Lookup(columnAlias="b", column="status", alias="_statusBoleto")
	public String get_statusBoleto() {
		return _statusBoleto;
	}
	public void set_statusBoleto(String _statusBoleto) {
		this._statusBoleto = _statusBoleto;
	}
	/**
	 * Registration lookups; all of them are null on rows with no linked registration.
	 */
	@Lookup(columnAlias="br", column="status", alias="_statusBoletoRegistro", matchMode=MatchMode.EXACT)
	public BoletoRegistroStatus get_statusBoletoRegistro() {
		return _statusBoletoRegistro;
	}
	public void set_statusBoletoRegistro(BoletoRegistroStatus _statusBoletoRegistro) {
		this._statusBoletoRegistro = _statusBoletoRegistro;
	}
	@Lookup(columnAlias="br", column="juros", alias="_juros")
	public Double get_juros() {
		return _juros;
	}
	public void set_juros(Double _juros) {
		this._juros = _juros;
	}
	@Lookup(columnAlias="br", column="multa", alias="_multa")
	public Double get_multa() {
		return _multa;
	}
	public void set_multa(Double _multa) {
		this._multa = _multa;
	}

	@Lookup(columnAlias="br", column="descontos", alias="_descontos")
	public Double get_descontos() {
		return _descontos;
	}
	public void set_descontos(Double _descontos) {
		this._descontos = _descontos;
	}
	
	@Lookup(columnAlias="br", column="descontos2", alias="_descontos2")
	public Double get_descontos2() {
		return _descontos2;
	}
	public void set_descontos2(Double _descontos2) {
		this._descontos2 = _descontos2;
	}
	
	@Lookup(columnAlias="br", column="descontos3", alias="_descontos3")
	public Double get_descontos3() {
		return _descontos3;
	}
	public void set_descontos3(Double _descontos3) {
		this._descontos3 = _descontos3;
	}
	
	
	@Lookup(columnAlias="br", column="diasdesconto", alias="_diasdesconto")
	public Integer get_diasdesconto() {
		return _diasdesconto;
	}
	public void set_diasdesconto(Integer _diasdesconto) {
		this._diasdesconto = _diasdesconto;
	}
	@Lookup(columnAlias="br", column="diasdesconto2", alias="_diasdesconto2")
	public Integer get_diasdesconto2() {
		return _diasdesconto2;
	}
	public void set_diasdesconto2(Integer _diasdesconto2) {
		this._diasdesconto2 = _diasdesconto2;
	}
	
	@Lookup(columnAlias="br", column="diasdesconto3", alias="_diasdesconto3")
	public Integer get_diasdesconto3() {
		return _diasdesconto3;
	}
	public void set_diasdesconto3(Integer _diasdesconto3) {
		this._diasdesconto3 = _diasdesconto3;
	}
	
	@Lookup(columnAlias="br", column="datadesconto", alias="_datadesconto")
	public Date get_datadesconto() {
		return _datadesconto;
	}
	
	public void set_datadesconto(Date _datadesconto) {
		this._datadesconto = _datadesconto;
	}
	
	@Lookup(columnAlias="br", column="datadesconto2", alias="_datadesconto2")
	public Date get_datadesconto2() {
		return _datadesconto2;
	}
	public void set_datadesconto2(Date _datadesconto2) {
		this._datadesconto2 = _datadesconto2;
	}

	@Lookup(columnAlias="br", column="datadesconto3", alias="_datadesconto3")
	public Date getDatadesconto3() {
		return datadesconto3;
	}

	public void setDatadesconto3(Date datadesconto3) {
		this.datadesconto3 = datadesconto3;
	}

	@Lookup(columnAlias="br", column="gerou_conta_pagar_tarifa", alias="_gerouContaPagarTarifa")
	public Integer get_gerouContaPagarTarifa() {
		return _gerouContaPagarTarifa;
	}
	public void set_gerouContaPagarTarifa(Integer _gerouContaPagarTarifa) {
		this._gerouContaPagarTarifa = _gerouContaPagarTarifa;
	}

	/**
	 * Every building path stores one of the four constants above, but the setter accepts any
	 * string.
	 */
	@Field("situacao_processamento")
	public String getSituacaoProcessamento() {
		return situacaoProcessamento;
	}
	public void setSituacaoProcessamento(String situacaoProcessamento) {
		this.situacaoProcessamento = situacaoProcessamento;
	}
	
	@Field("msg_processado")
	public String getMsgProcessado() {
		return msgProcessado;
	}
	public void setMsgProcessado(String msgProcessado) {
		this.msgProcessado = msgProcessado;
	}
	/**
	 * Description of the org reached through the boleto; the inner join means a returned row
	 * always has one.
	 */
	@Lookup(columnAlias="o", column="descricao", alias="_org")
	public String get_org() {
		return _org;
	}
	public void set_org(String _org) {
		this._org = _org;
	}
	

	/**
	 * Set only by the constructor taking a Record.
	 */
	@Field("maxipago_transaction_id")
	public String getMaxipagoTransactionID() {
		return maxipagoTransactionID;
	}
	public void setMaxipagoTransactionID(String maxipagoTransactionID) {
		this.maxipagoTransactionID = maxipagoTransactionID;
	}
	
	@Field("maxipago_order_id")
	public String getMaxipagoOrderID() {
		return maxipagoOrderID;
	}
	public void setMaxipagoOrderID(String maxipagoOrderID) {
		this.maxipagoOrderID = maxipagoOrderID;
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
	
	/**
	 * Builds a record from a date-range query result plus its registration. The registration
	 * supplies the gateway, boleto and registration ids and the due date; the response supplies
	 * amounts, numbers and the payment and credit dates.
	 */
	public static BoletoRegistroPagamento fromBancoDoBrasilConsultaByDatas(BancoDoBrasilBoletoConsultaByDatasResponse bbBoleto, BoletoRegistro registro, Usuario usuario) {
		BoletoRegistroPagamento thiz = new BoletoRegistroPagamento();
		
		Date dataPagamento = null;
		Date dataCredito = null;
		
		
		// The string "01.01.0001" is handled like a missing credit date and leaves dataCredito
		// null. Other values are parsed as day.month.year, and a failure prints its stack trace
		// and leaves the date null.
		if(bbBoleto.getDataCreditoLiquidacao() != null && !"01.01.0001".equals(bbBoleto.getDataCreditoLiquidacao())){
			try {dataCredito = DateUtil.getSQLDate(new SimpleDateFormat("dd.MM.yyyy").parse(bbBoleto.getDataCreditoLiquidacao()));}catch (Exception e) { e.printStackTrace();}
		}
		
		// The payment date comes from the movement date, in the same day.month.year layout.
		if(dataPagamento == null && bbBoleto.getDataMovimento() != null) {
			try {dataPagamento = DateUtil.getSQLDate(new SimpleDateFormat("dd.MM.yyyy").parse(bbBoleto.getDataMovimento()));}catch (Exception e) { e.printStackTrace();}
		}
		
		// With no credited amount the fee stays 0; otherwise it is computed from the paid value
		// and the credited value through FinanceiroUtil.subtrai with precision 2.
		Double tarifa = 0D;
		if(bbBoleto.getValorCreditoCedente() != null){
			tarifa = FinanceiroUtil.subtrai(bbBoleto.getValorPago(), bbBoleto.getValorCreditoCedente(), 2);
		}
		
		thiz.situacaoProcessamento = AGUARDANDO;
		thiz.idBoletoGateway = registro.getIdBoletoGateway();
		thiz.idBoleto = registro.getIdBoleto();
		thiz.idBoletoRegistro = registro.getIdBoletoRegistro();
		thiz.bolBBNumero = bbBoleto.getNumeroBoletoBB();
		thiz.msg = "verificação de pagamento";
		thiz.valor = bbBoleto.getValorOriginal();
		thiz.valor_pago = bbBoleto.getValorPago();
		// The net value is computed from the paid value and that fee through the same helper, so
		// with no credited amount it works from a fee of 0.
		thiz.valor_liquido = FinanceiroUtil.subtrai(bbBoleto.getValorPago(), tarifa, 2);
		thiz.valor_tarifa = tarifa;
		thiz.valor_original = bbBoleto.getValorOriginal();
		// The bank's boleto number fills nosso_numero as well as bolBBNumero, and pedido_numero
		// takes the issuer's title number.
		thiz.nosso_numero = bbBoleto.getNumeroBoletoBB();
		thiz.pedido_numero = bbBoleto.getNumeroTituloCedenteCobranca();
		thiz.pagador = bbBoleto.getNumeroBoletoBB();
		// The due date is taken from the registration's lookup, not from the response.
		thiz.data_vencimento = registro.get_dataVencimento();
		thiz.data_pagamento = dataPagamento;
		thiz.data_credito = dataCredito;
		thiz.setDadosBasicos(usuario, true);
		
		return thiz;
	}

	
	/**
	 * Builds a record from a detailed single-boleto query. The boleto id is parsed from the
	 * issuer's title number, so a non-integer value throws NumberFormatException. The face value,
	 * nosso_numero, payer and due date come from the registration, not the response.
	 */
	public static BoletoRegistroPagamento fromBancoDoBrasilVerificaPagamento(BancoDoBrasilBoletoDetalhamentoResponse bbBoleto, BoletoRegistro registro, Usuario usuario) {
		
		Date dataPagamento = null;
		Date dataCredito = null;
		

		if(bbBoleto.getDataCreditoLiquidacao() != null && !"01.01.0001".equals(bbBoleto.getDataCreditoLiquidacao())){
			try {dataCredito = DateUtil.getSQLDate(new SimpleDateFormat("dd.MM.yyyy").parse(bbBoleto.getDataCreditoLiquidacao()));}catch (Exception e) { e.printStackTrace();}
		}
		
		// The payment date is the title's receipt date in day.month.year; it is null when the
		// field is absent or does not parse.
		if(bbBoleto.getDataRecebimentoTitulo() != null){
			try {dataPagamento = DateUtil.getSQLDate(new SimpleDateFormat("dd.MM.yyyy").parse(bbBoleto.getDataRecebimentoTitulo()));}catch (Exception e) { e.printStackTrace();}
		}
		
		Double tarifa = 0D;
		
		// The paid amount is taken from the nested sacado object when that object exists and its
		// value is present and positive; otherwise the top-level field is used. A nested 0 with a
		// top-level 150.0 yields 150.0.
		Double valorPagoSacado = bbBoleto.getSacado() != null &&  bbBoleto.getSacado().getValorPagoSacado() != null && bbBoleto.getSacado().getValorPagoSacado() > 0 ? bbBoleto.getSacado().getValorPagoSacado() : bbBoleto.getValorPagoSacado();
		
		// The fee is computed only when a credited amount exists; otherwise it stays 0.
		if(bbBoleto.getValorCreditoCedente() != null){
			tarifa = FinanceiroUtil.subtrai(valorPagoSacado, bbBoleto.getValorCreditoCedente(), 2);
		}
		
		BoletoRegistroPagamento thiz = new BoletoRegistroPagamento();
		thiz.situacaoProcessamento = AGUARDANDO;
		thiz.idBoletoGateway = registro.getIdBoletoGateway();
		thiz.idBoleto = Integer.parseInt(bbBoleto.getNumeroTituloCedenteCobranca());
		thiz.bolBBNumero = registro.getBolBBNumero();
		thiz.msg = "verificação de pagamento";
		thiz.valor = registro.getValor();
		thiz.valor_pago = valorPagoSacado;
		// With a credited amount, net is that amount and the fee is derived from it. Without one,
		// net equals the paid amount and the fee stays 0, so a paid 150.0 with no credit gives net
		// 150.0 and fee 0.
		thiz.valor_liquido = bbBoleto.getValorCreditoCedente() == null ? valorPagoSacado : bbBoleto.getValorCreditoCedente();
		thiz.valor_tarifa = tarifa;
		thiz.valor_original = registro.getValor();
		// nosso_numero and the payer are copied from the registration, not from the response.
		thiz.nosso_numero = registro.getNossoNumero();
		thiz.pedido_numero = bbBoleto.getNumeroTituloCedenteCobranca();
		thiz.pagador = registro.get_pagador();
		thiz.data_vencimento = registro.get_dataVencimento();
		thiz.data_pagamento = dataPagamento;
		thiz.data_credito = dataCredito;
		thiz.setDadosBasicos(usuario, true);
		
		return thiz;
	}

}
