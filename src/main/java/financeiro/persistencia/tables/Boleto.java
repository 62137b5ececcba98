/*
 * Boleto is a persistent bank-slip record mapped to tb_boleto, and it also acts as the data source
 * for e-mail templates. Getters marked @Field read and write the slip's own columns. Getters
 * marked @Lookup take read-only values from the tables joined in the default query: payer profile,
 * receipt method, agency and bank, organisation, altering user, file, gateway and gateway
 * registration. Some lookups split a correlated subquery across columnAlias and column.
 * processTagsReplacing fills a message template from these loaded values, so the tags it fills
 * only have data when the slip was read through that default query.
 */
package financeiro.persistencia.tables;

import base.mail.Mailable;
import base.util.TableEmailTag;
import base.util.validate.Validate;

import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.regex.Matcher;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The generator gen_tb_boleto is named for the key. The FROM clause uses inner joins for receipt
 * method, payer, account, agency, bank and organisation, so a slip lacking any of those rows is
 * absent from default query results. The user, file, gateway and registration joins are left
 * joins, so their lookups read NULL when the row is missing.
 */
@Table(value = "tb_boleto", excludeFields = {}, generator = "gen_tb_boleto")
@QueryDefault(alias = "b", from = ""
		+ "tb_boleto b "
		+ "JOIN tb_metodo_recebimento mr " 
		+ "\tON (mr.id_metodo_recebimento = b.id_metodo_recebimento) "
		+ "JOIN tb_perfil pag "
		+ "\t\t\tON (pag.id_perfil = b.id_pagador) "
		+ "JOIN tb_agencia_conta ac "
		+ "\t\tON (ac.id_agencia_conta = mr.id_agencia_conta) "
		+ "JOIN tb_agencia a "
		+ "\t\t\t\tON (a.id_agencia = ac.id_agencia) "
		+ "JOIN tb_banco banc "
		+ "\t\t\tON (banc.id_banco = a.id_banco) "
		+ "JOIN tb_org o "
		+ "\t\t\t\t\tON (o.id_org = b.id_org) "
		+ "left join tb_usuario u "
		+ "\t\tON (u.id_usuario = b.id_usuario_alteracao) "
		+ "left join tb_boleto_arquivo ba "
		+ "ON (ba.id_boleto_arquivo = b.id_boleto_arquivo) "
		+ "left join tb_boleto_gateway bg "
		+ "ON (bg.id_boleto_gateway = mr.id_boleto_gateway) "
		+ "left join tb_boleto_registro br "
		+ "ON (br.id_boleto = b.id_boleto) ", where = " 1=1 " )
public class Boleto extends Base implements IBoletoEmail, Serializable, Mailable{

	// Primary key; the constructor taking only this value leaves every other property null.
	private Integer idBoleto;
	private Integer idMetodoRecebimento;
	private Integer idAgenciaConta;
	private Integer idBoletoRateio;
	private String nossoNumero;
	private String digitoVerificador;
	private Date dataVencimento;
	private Date dataEmissao;
	private Double valorBoleto;
	private Integer liberadoWeb;
	// Filled from mr.liberacao_impressao_web, unlike liberadoWeb, which is this table's own
	// liberado_web column.
	private Integer _liberacaoImpressaoWeb;
	// Status values stored in the status column and compared exactly by getStatus's mapping.
	public static final String ABERTO = "ABERTO";
	public static final String RECEBIDO = "RECEBIDO";
	public static final String CANCELADO = "CANCELADO";
	public static final String NAO_ENCONTRADO = "NAO_ENCONTRADO";
	private String status;

	private Date dataRemessa;
	private String arquivoRemessa;
	private Date dataRemessaCancelamento;
	private String arquivoRemessaCancelamento;
	private Integer idPagador;
	// Each field from here down to _idTipoRecebimentoCedente is filled by a @Lookup on a joined
	// table and has no column of its own in tb_boleto.
	private String _pagador;
	private String _email;
	private String _metodoRecebimento;
	private String _cedente;
	private String _carteira;
	private String _codigoCedente;
	private String _numeroAgencia;
	private Integer _idTipoRecebimentoCedente;
	
	// Its getter has neither @Field nor @Lookup, so any value comes from code that calls the
	// setter.
	private Double _valor_atualizado;
	
	// The getters of dataLiquidacao, dataRecebimento, the discount, interest, fine and received
	// amounts, observacaoRetorno, motivoOcorrencia and linhaDigitavel carry no mapping annotation.
	// Only dataProcessamentoBanco and codigoBarras in this group are mapped.
	private Date dataLiquidacao;
	private Date dataRecebimento;
	private Double valorDescontos;
	private Double valorJuros;
	private Double valorMulta;
	private Double valorRecebido;
	private String observacaoRetorno;  
	private Date dataProcessamentoBanco;
	private String motivoOcorrencia;
	private String codigoBarras;
	private String linhaDigitavel;
	private String _bancoNumero;
	private Integer idTransacaoRecebimentoBoleto;
	// Starts as null rather than an empty list, so readers must check for null before iterating.
	private ArrayList<Boleto> boletosDuplicados = null;
	private String _usuarioCancelamento;
	private String _organizacao;
	
	// Plain in-memory flag with no mapping; false unless a caller sets it.
	private boolean valorPagoAMaior = false;
	private Integer isAssessoriaCobranca;
	
	// Both split lists stay null until set; only idBoletoRateio is a mapped column.
	private ArrayList<BoletoRateioConta> rateiosConta;
	private ArrayList<BoletoRateioRetorno> rateiosRetorno;
	
	private String _situacaoTransacao;
	
	private Double valorBaixado;
	// In-memory flag paired with valorBaixado; neither has a mapping annotation.
	private boolean inconsistenciaBaixa = false;
	
	private Integer _isScpcSerasa;
	private Integer quantidadeRenovacoes;
	private Integer _idBoletoGateway;
	private Integer _utilizarConfigMetodoRecebimento;
	// Read from br.status of the left-joined registration, so the column is NULL for a slip with
	// no registration row.
	private BoletoRegistroStatus _statusBoletoRegistroGateway;
	private String _mensagemRetorno;
	private String _gateway;
	private String _bolBBVersion;
	
	private Integer idBoletoArquivo;
	private String _boletoArquivo;
	
	// emailStatus and cpfCnpj come from the payer row (pag), while the underscore fields below
	// hold payer details used as template tag values.
	private String emailStatus;
	private String cpfCnpj;
	private String _rg;
	private String _tipoPessoa;
	private String _sexo;
	private String _login;
	private String _senha;
	private String _fone;
	private String _celular;

	private Date _dataNascimento;
	private Date dataEnvioEmail;
	
	public Boleto() {

	}	
	
	// Builds a slip carrying only its key, with every other field null.
	public Boleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	
	@Field(value = "id_boleto", isPrimaryKey = true)
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	@Field("id_metodo_recebimento")
	public Integer getIdMetodoRecebimento() {
		return idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field("nosso_numero")
	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field("data_emissao")
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	// MatchMode.EXACT asks for the status filter to compare whole values, such as the ABERTO or
	// CANCELADO constants.
	@Override
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("digito_verificador")
	public String getDigitoVerificador() {
		return digitoVerificador;
	}

	public void setDigitoVerificador(String digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}

	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public Double getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(Double valorJuros) {
		this.valorJuros = valorJuros;
	}

	public Double getValorMulta() {
		return valorMulta;
	}

	public void setValorMulta(Double valorMulta) {
		this.valorMulta = valorMulta;
	}

	public Double getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	public Date getDataLiquidacao() {
		return dataLiquidacao;
	}

	public void setDataLiquidacao(Date dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}

	// This id is also the join key to the payer profile (pag), which feeds the name, e-mail and
	// personal-data lookups.
	@Field("id_pagador")			
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	// Payer name from tb_perfil; the e-mail methods and the NOMEDAPESSOA, <NOME> and
	// <NOME_IMPRESSAO> tags all read this value.
	@Lookup(column="nome", columnAlias="pag", alias="_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	
	@Lookup(column="nome", columnAlias="mr", alias="_metodoRecebimento")
	public String get_metodoRecebimento() {
		return _metodoRecebimento;
	}

	public void set_metodoRecebimento(String _metodoRecebimento) {
		this._metodoRecebimento = _metodoRecebimento;
	}

	@Field("data_remessa")
	public Date getDataRemessa() {
		return dataRemessa;
	}

	public void setDataRemessa(Date dataRemessa) {
		this.dataRemessa = dataRemessa;
	}
	
	@Field("arquivo_remessa")
	public String getArquivoRemessa() {
		return arquivoRemessa;
	}

	public void setArquivoRemessa(String arquivoRemessa) {
		this.arquivoRemessa = arquivoRemessa;
	}
	
	public String getObservacaoRetorno() {
		return observacaoRetorno;
	}

	public void setObservacaoRetorno(String observacaoRetorno) {
		this.observacaoRetorno = observacaoRetorno;
	}
	
	// Maps to column data_retorno, whose name differs from the property's.
	@Field("data_retorno")
	public Date getDataProcessamentoBanco() {
		return dataProcessamentoBanco;
	}

	public void setDataProcessamentoBanco(Date dataProcessamentoBanco) {
		this.dataProcessamentoBanco = dataProcessamentoBanco;
	}

	public String getMotivoOcorrencia() {
		return motivoOcorrencia;
	}

	public void setMotivoOcorrencia(String motivoOcorrencia) {
		this.motivoOcorrencia = motivoOcorrencia;
	}

	public ArrayList<Boleto> getBoletosDuplicados() {
		return boletosDuplicados;
	}

	public void setBoletosDuplicados(ArrayList<Boleto> boletosDuplicados) {
		this.boletosDuplicados = boletosDuplicados;
	}

	@Field("codigo_barras")
	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	@Lookup(column="cedente", columnAlias="mr", alias="_cedente")
	public String get_cedente() {
		return _cedente;
	}

	public void set_cedente(String _cedente) {
		this._cedente = _cedente;
	}

	@Lookup(column="carteira", columnAlias="mr", alias="_carteira")
	public String get_carteira() {
		return _carteira;
	}

	public void set_carteira(String _carteira) {
		this._carteira = _carteira;
	}

	@Lookup(column="codigo_cedente", columnAlias="mr", alias="_codigoCedente")
	public String get_codigoCedente() {
		return _codigoCedente;
	}

	public void set_codigoCedente(String _codigoCedente) {
		this._codigoCedente = _codigoCedente;
	}

	@Lookup(column="numero", columnAlias="a", alias="_numeroAgencia")
	public String get_numeroAgencia() {
		return _numeroAgencia;
	}

	public void set_numeroAgencia(String _numeroAgencia) {
		this._numeroAgencia = _numeroAgencia;
	}
	
	// The pieces join around the dot into a correlated subquery, (select
	// tr.id_transacao_recebimento from ... limit 1). It returns the receipt transaction that
	// points back to this slip, where both that receipt and the transaction linked through
	// tb_boleto_transacao have status ATIVO. LIMIT 1 keeps the result scalar, and the value is
	// NULL when nothing matches.
	@Lookup(column="id_transacao_recebimento from tb_transacao_recebimento tr "
			+ "\tjoin tb_boleto_transacao bt on bt.id_transacao = tr.id_transacao "
			+ " join tb_transacao t2 on t2.id_transacao = bt.id_transacao where  bt.id_boleto = b.id_boleto and t2.status = 'ATIVO' AND tr.status = 'ATIVO' and tr.id_boleto_recebimento = b.id_boleto limit 1)", 
			columnAlias="(select tr", alias="idTransacaoRecebimentoBoleto"  )
	public Integer getIdTransacaoRecebimentoBoleto() {
		return idTransacaoRecebimentoBoleto;
	}

	public void setIdTransacaoRecebimentoBoleto(Integer idTransacaoRecebimentoBoleto) {
		this.idTransacaoRecebimentoBoleto = idTransacaoRecebimentoBoleto;
	}

	@Lookup(column="nome", columnAlias="u", alias="_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}

	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}

	public Double get_valor_atualizado() {
		return _valor_atualizado;
	}

	public void set_valor_atualizado(Double _valor_atualizado) {
		this._valor_atualizado = _valor_atualizado;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	// Bank number comes through the chain mr to ac to a to banc, so it depends on the receipt
	// method's account.
	@Lookup(column="numero", columnAlias="banc", alias="_bancoNumero")
	public String get_bancoNumero() {
		return _bancoNumero;
	}

	public void set_bancoNumero(String _bancoNumero) {
		this._bancoNumero = _bancoNumero;
	}

	public boolean isValorPagoAMaior() {
		return valorPagoAMaior;
	}

	public void setValorPagoAMaior(boolean valorPagoAMaior) {
		this.valorPagoAMaior = valorPagoAMaior;
	}
	
	@Field(value="is_assessoria_cobranca")
	public Integer getIsAssessoriaCobranca() {
		return isAssessoriaCobranca;
	}

	public void setIsAssessoriaCobranca(Integer isAssessoriaCobranca) {
		this.isAssessoriaCobranca = isAssessoriaCobranca;
	}

	@Field("valor_boleto")
	public Double getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(Double valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	@Lookup(column="descricao", columnAlias="o", alias="_organizacao")
	public String get_organizacao() {
		return _organizacao;
	}

	public void set_organizacao(String _organizacao) {
		this._organizacao = _organizacao;
	}
	
	@Field(value="liberado_web")
	public Integer getLiberadoWeb() {
		return liberadoWeb;
	}

	public void setLiberadoWeb(Integer liberadoWeb) {
		this.liberadoWeb = liberadoWeb;
	}

	@Lookup(column="liberacao_impressao_web", columnAlias="mr", alias="_liberacaoImpressaoWeb")
	public Integer get_liberacaoImpressaoWeb() {
		return _liberacaoImpressaoWeb;
	}

	public void set_liberacaoImpressaoWeb(Integer _liberacaoImpressaoWeb) {
		this._liberacaoImpressaoWeb = _liberacaoImpressaoWeb;
	}

	@Field(value="id_boleto_rateio")
	public Integer getIdBoletoRateio() {
		return idBoletoRateio;
	}

	public void setIdBoletoRateio(Integer idBoletoRateio) {
		this.idBoletoRateio = idBoletoRateio;
	}
	
	public ArrayList<BoletoRateioRetorno> getRateiosRetorno() {
		return rateiosRetorno;
	}

	public void setRateiosRetorno(ArrayList<BoletoRateioRetorno> rateiosRetorno) {
		this.rateiosRetorno = rateiosRetorno;
	}

	public ArrayList<BoletoRateioConta> getRateiosConta() {
		return rateiosConta;
	}

	public void setRateiosConta(ArrayList<BoletoRateioConta> rateiosConta) {
		this.rateiosConta = rateiosConta;
	}

	// Assembled as (SELECT case when t2.status = 'ATIVO' then t2.situacao else t2.status end ...).
	// For an active linked transaction this yields its situacao; otherwise it yields the status
	// itself, for example CANCELADO. LIMIT 1 without ORDER BY takes one transaction when several
	// are linked. The value feeds the <TRANSACAO_SITUACAO> tag.
	@Lookup(column = "status = 'ATIVO' then t2.situacao  "
				+ "\telse t2.status end sit "
			+ "\tfrom "
			+ "\t\ttb_boleto b2  "
			+ "\tinner join tb_boleto_transacao bt2 on bt2.id_boleto = b2.id_boleto "
			+ "\t\tinner join tb_transacao t2 on t2.id_transacao = bt2.id_transacao "
			+ " WHERE "
			+ "\t\tb2.id_boleto = b.id_boleto "
			+ "\tLIMIT 1 )", columnAlias="(SELECT \t\tcase \t\twhen t2", alias="_situacaoTransacao")
	public String get_situacaoTransacao() {
		return _situacaoTransacao;
	}

	public void set_situacaoTransacao(String _situacaoTransacao) {
		this._situacaoTransacao = _situacaoTransacao;
	}

	public Double getValorBaixado() {
		return valorBaixado;
	}

	public void setValorBaixado(Double valorBaixado) {
		this.valorBaixado = valorBaixado;
	}

	public boolean isInconsistenciaBaixa() {
		return inconsistenciaBaixa;
	}

	public void setInconsistenciaBaixa(boolean inconsistenciaBaixa) {
		this.inconsistenciaBaixa = inconsistenciaBaixa;
	}
	
	
	@Lookup(column="id_tipo_recebimento", columnAlias="mr", alias="_idTipoRecebimentoCedente")
	public Integer get_idTipoRecebimentoCedente() {
		return _idTipoRecebimentoCedente;
	}

	public void set_idTipoRecebimentoCedente(Integer _idTipoRecebimentoCedente) {
		this._idTipoRecebimentoCedente = _idTipoRecebimentoCedente;
	}
	
	// Same split-subquery form as _situacaoTransacao: reads is_scpc_serasa from one linked
	// transaction, and is NULL when no transaction is linked.
	@Lookup(column = "is_scpc_serasa "
			+ "\tfrom "
			+ "\t\ttb_boleto b3  "
			+ "\tinner join tb_boleto_transacao bt3 on bt3.id_boleto = b3.id_boleto "
			+ "\t\tinner join tb_transacao t3 on t3.id_transacao = bt3.id_transacao "
			+ " WHERE "
			+ "\t\tb3.id_boleto = b.id_boleto "
			+ "\tLIMIT 1 )", columnAlias="( SELECT t3", alias="_isScpcSerasa")
	public Integer get_isScpcSerasa() {
		return _isScpcSerasa;
	}

	public void set_isScpcSerasa(Integer _isScpcSerasa) {
		this._isScpcSerasa = _isScpcSerasa;
	}
	@Field(value = "quantidade_renovacoes")
	public Integer getQuantidadeRenovacoes() {
		return quantidadeRenovacoes;
	}

	public void setQuantidadeRenovacoes(Integer quantidadeRenovacoes) {
		this.quantidadeRenovacoes = quantidadeRenovacoes;
	}

	// Joined gateway id from the receipt method; the bg lookups below read the same gateway row.
	@Lookup(columnAlias = "mr", column = "id_boleto_gateway", alias = "_idBoletoGateway")
	public Integer get_idBoletoGateway() {
		return _idBoletoGateway;
	}

	public void set_idBoletoGateway(Integer _idBoletoGateway) {
		this._idBoletoGateway = _idBoletoGateway;
	}

	@Field(value="id_boleto_arquivo")
	public Integer getIdBoletoArquivo() {
		return idBoletoArquivo;
	}

	public void setIdBoletoArquivo(Integer idBoletoArquivo) {
		this.idBoletoArquivo = idBoletoArquivo;
	}

	@Lookup(column="email", columnAlias="pag", alias="_email")
	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}
	
	@Lookup(column="nome_arquivo", columnAlias="ba", alias="_boletoArquivo")
	public String get_boletoArquivo() {
		return _boletoArquivo;
	}
	
	public void set_boletoArquivo(String _boletoArquivo) {
		this._boletoArquivo = _boletoArquivo;
	}	
	
	// idBoleto, idPagador, getEmail and getPagador return the same fields as the ordinary getters,
	// under the names IBoletoEmail requires.
	@Override
	public Integer idBoleto() {
		return idBoleto;
	}

	@Override
	public Integer idPagador() {
		return idPagador;
	}

	@Override
	public String getEmail() {
		return _email;
	}

	// Slips carry no student id here, so this always returns null.
	@Override
	public Integer getIdAluno() {
		return null;
	}

	@Override
	public String getPagador() {
		return _pagador;
	}

	// From the left-joined gateway, so this is NULL when the receipt method has no gateway.
	@Lookup(column="utilizar_config_metodo_recebimento", columnAlias="bg", alias="_utilizarConfigMetodoRecebimento")
	public Integer get_utilizarConfigMetodoRecebimento() {
		return _utilizarConfigMetodoRecebimento;
	}

	public void set_utilizarConfigMetodoRecebimento(Integer _utilizarConfigMetodoRecebimento) {
		this._utilizarConfigMetodoRecebimento = _utilizarConfigMetodoRecebimento;
	}

	@Lookup(column="status", columnAlias="br", alias="_statusBoletoRegistroGateway")
	public BoletoRegistroStatus get_statusBoletoRegistroGateway() {
		return _statusBoletoRegistroGateway;
	}

	public void set_statusBoletoRegistroGateway(BoletoRegistroStatus _statusBoletoRegistroGateway) {
		this._statusBoletoRegistroGateway = _statusBoletoRegistroGateway;
	}

	@Lookup(column="mensagem_retorno", columnAlias="br", alias="_mensagemRetorno")
	public String get_mensagemRetorno() {
		return _mensagemRetorno;
	}

	public void set_mensagemRetorno(String _mensagemRetorno) {
		this._mensagemRetorno = _mensagemRetorno;
	}

	@Field("data_remessa_cancelamento")
	public Date getDataRemessaCancelamento() {
		return dataRemessaCancelamento;
	}

	public void setDataRemessaCancelamento(Date dataRemessaCancelamento) {
		this.dataRemessaCancelamento = dataRemessaCancelamento;
	}
	
	@Field("arquivo_remessa_cancelamento")
	public String getArquivoRemessaCancelamento() {
		return arquivoRemessaCancelamento;
	}

	public void setArquivoRemessaCancelamento(String arquivoRemessaCancelamento) {
		this.arquivoRemessaCancelamento = arquivoRemessaCancelamento;
	}
	// Assembled as IF(pag.tipo_pessoa = 'JURIDICA', mask_cnpj(pag.cnpj), mask_cpf(pag.cpf)). A
	// JURIDICA payer gets the masked CNPJ, and any other type, including NULL, gets the masked
	// CPF; the masking is done by those database functions.
	@Lookup(column = "tipo_pessoa = 'JURIDICA', mask_cnpj(pag.cnpj), mask_cpf(pag.cpf))", columnAlias = "IF(pag", alias = "cpfCnpj")
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	// Returns the template unchanged when the object is null or the message is empty. Otherwise it
	// casts to Boleto, so any other Mailable type throws ClassCastException. Each tag is used as a
	// regex pattern by replaceAll; the bracketed tags contain no metacharacters and match
	// literally. Because a tag such as <NOME> ends in '>', replacing it leaves <NOME_IMPRESSAO>
	// untouched.
	public String processTagsReplacing(Mailable object, String mensagem) {
		if (object == null || Validate.isNullOrEmpty(mensagem)) {
			return mensagem;
		}
		Boleto boleto = (Boleto) object;

		// The bare word NOMEDAPESSOA is replaced by the HTML-escaped payer name wrapped in strong
		// tags. The other tags insert raw values.
		mensagem = mensagem.replaceAll("NOMEDAPESSOA", textoTag("<strong>" + escapeHtml(boleto.get_pagador()) + "</strong>"));
		mensagem = mensagem.replaceAll("<TIPO_PESSOA>", textoTag(boleto.get_tipoPessoa()));
		mensagem = mensagem.replaceAll("<NOME>", textoTag(boleto.get_pagador()));
		mensagem = mensagem.replaceAll("<NOME_IMPRESSAO>", textoTag(boleto.get_pagador()));
		mensagem = mensagem.replaceAll("<RG>", textoTag(boleto.get_rg()));
		// The masked document fills only the tag matching the person type. For a JURIDICA payer,
		// <CNPJ> gets the value and <CPF> becomes empty; for FISICA it is the reverse; any other
		// type empties both.
		mensagem = mensagem.replaceAll("<CPF>", textoTag("FISICA".equals(boleto.get_tipoPessoa()) ? boleto.getCpfCnpj() : ""));
		mensagem = mensagem.replaceAll("<CNPJ>", textoTag("JURIDICA".equals(boleto.get_tipoPessoa()) ? boleto.getCpfCnpj() : ""));
		mensagem = mensagem.replaceAll("<SEXO>", textoTag(boleto.get_sexo()));
		// Gender suffixes: with no sexo both tags become empty; MASCULINO gives "o" for <GENERO>
		// and "" for <GENERO2>; any other value gives "a" for both.
		mensagem = mensagem.replaceAll("<GENERO>", Validate.isNullOrEmpty(boleto.get_sexo()) ? "" : !"MASCULINO".equals(boleto.get_sexo()) && boleto.get_sexo() != null ? "a" : "o");
		mensagem = mensagem.replaceAll("<GENERO2>", Validate.isNullOrEmpty(boleto.get_sexo()) ? "" : !"MASCULINO".equals(boleto.get_sexo()) && boleto.get_sexo() != null ? "a" : "");
		mensagem = mensagem.replaceAll("<LOGIN>", textoTag(boleto.get_login()));
		mensagem = mensagem.replaceAll("<SENHA>", textoTag(boleto.get_senha()));
		mensagem = mensagem.replaceAll("<EMAIL>", textoTag(boleto.get_email()));
		mensagem = mensagem.replaceAll("<TELEFONE>", textoTag(boleto.get_fone()));
		mensagem = mensagem.replaceAll("<CELULAR>", textoTag(boleto.get_celular()));
		// Requires idPagador to be set, since toString on a null Integer throws
		// NullPointerException.
		mensagem = mensagem.replaceAll("<CODIGO_PERFIL>", boleto.getIdPagador().toString());
		// When the birth date is null this replacement is skipped, so <DATA_NASCIMENTO> remains in
		// the text as written.
		if (boleto.get_dataNascimento() != null) {
			mensagem = mensagem.replaceAll("<DATA_NASCIMENTO>", textoTag(DateUtil.getDataDDMMYYYY(boleto.get_dataNascimento())));
		}
		// These four slip-specific tags are the ones tagsDisponiveis adds on top of the core list.
		mensagem = mensagem.replaceAll("<TRANSACAO_DATA_VENCIMENTO>", textoTag(DateUtil.getDataDDMMYYYY(boleto.getDataVencimento())));
		mensagem = mensagem.replaceAll("<TRANSACAO_SITUACAO>", textoTag(boleto.get_situacaoTransacao()));
		mensagem = mensagem.replaceAll("<BOLETO_NOSSO_NUMERO>", textoTag(boleto.getNossoNumero()));
		mensagem = mensagem.replaceAll("<BOLETO_STATUS>", textoTag(boleto.getStatus()));
		return mensagem;
	}
	
	// Null becomes "", so a missing value removes the tag. quoteReplacement escapes backslash and
	// dollar, so replaceAll inserts them literally instead of reading "$1" as a group reference;
	// for example "R$10" becomes "R\$10" and appears as "R$10".
	private static String textoTag(String valor) {
		return valor == null ? "" : Matcher.quoteReplacement(valor);
	}
	
	// Replaces the five HTML-significant characters and copies the rest, so "A&B <x>" becomes
	// "A&amp;B &lt;x&gt;". Null passes through as null.
	private static String escapeHtml(String texto) {
		if (texto == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public ArrayList<TableEmailTag> tagsDisponiveis() {
		// The copy constructor gives a new list, so the four additions below do not change the
		// list returned by getCoreTagsPessoaFisica.
		ArrayList<TableEmailTag> tags = new ArrayList<TableEmailTag>(getCoreTagsPessoaFisica());
		tags.add(new TableEmailTag("<TRANSACAO_DATA_VENCIMENTO>","Retorna a data de vencimento da transação no formato dd/mm/yyyy."));
		tags.add(new TableEmailTag("<TRANSACAO_SITUACAO>","Retorna a situação da transação."));
		tags.add(new TableEmailTag("<BOLETO_NOSSO_NUMERO>","Retorna o nosso número do boleto"));
		tags.add(new TableEmailTag("<BOLETO_STATUS>","Retorna o status do boleto"));
		return tags;
	}

	// The recipient address, profile id and name come from the payer lookups, so they are null
	// unless the slip was loaded with the pag join.
	public String getEmailDestinatario() {
		return get_email();
	}
	
	@Override
	public Integer getEmailIdPerfil() {
		return getIdPagador();
	}

	public String getEmailNomeDestinatario() {
		return get_pagador();
	}

	// Payer's e-mail status from the profile row, exposed next to the recipient address.
	@Lookup(column = "email_status", columnAlias = "pag", alias="emailStatus")
	public String getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(String emailStatus) {
		this.emailStatus = emailStatus;
	}

	@Lookup(column = "tipo_pessoa", columnAlias = "pag", alias="_tipoPessoa")
	public String get_tipoPessoa() {
		return _tipoPessoa;
	}

	public void set_tipoPessoa(String _tipoPessoa) {
		this._tipoPessoa = _tipoPessoa;
	}

	@Lookup(column = "sexo", columnAlias = "pag", alias="_sexo")
	public String get_sexo() {
		return _sexo;
	}

	public void set_sexo(String _sexo) {
		this._sexo = _sexo;
	}

	@Lookup(column = "login", columnAlias = "pag", alias="_login")
	public String get_login() {
		return _login;
	}

	public void set_login(String _login) {
		this._login = _login;
	}

	// Payer's senha column, used only to fill the <SENHA> tag.
	@Lookup(column = "senha", columnAlias = "pag", alias="_senha")
	public String get_senha() {
		return _senha;
	}

	public void set_senha(String _senha) {
		this._senha = _senha;
	}

	@Lookup(column = "fone", columnAlias = "pag", alias="_fone")
	public String get_fone() {
		return _fone;
	}

	public void set_fone(String _fone) {
		this._fone = _fone;
	}

	@Lookup(column = "celular", columnAlias = "pag", alias="_celular")
	public String get_celular() {
		return _celular;
	}

	public void set_celular(String _celular) {
		this._celular = _celular;
	}

	// Birth date from the profile; only this tag is guarded against null in processTagsReplacing.
	@Lookup(column = "data_nascimento", columnAlias = "pag", alias="_dataNascimento")
	public Date get_dataNascimento() {
		return _dataNascimento;
	}

	public void set_dataNascimento(Date _dataNascimento) {
		this._dataNascimento = _dataNascimento;
	}

	@Lookup(column = "rg", columnAlias = "pag", alias="_rg")
	public String get_rg() {
		return _rg;
	}

	public void set_rg(String _rg) {
		this._rg = _rg;
	}

	// Own column, unlike the payer-derived e-mail fields around it.
	@Field(value="data_envio_email")
	public Date getDataEnvioEmail() {
		return dataEnvioEmail;
	}

	public void setDataEnvioEmail(Date dataEnvioEmail) {
		this.dataEnvioEmail = dataEnvioEmail;
	}

	// Gateway name and the version below come from the left-joined gateway row and are NULL when
	// the receipt method has no gateway.
	@Lookup(column="gateway", columnAlias="bg", alias="_gateway")
	public String get_gateway() {
		return _gateway;
	}

	public void set_gateway(String _gateway) {
		this._gateway = _gateway;
	}

	@Lookup(column="bol_bb_version", columnAlias="bg", alias="_bolBBVersion")
	public String get_bolBBVersion() {
		return _bolBBVersion;
	}

	public void set_bolBBVersion(String _bolBBVersion) {
		this._bolBBVersion = _bolBBVersion;
	}

}
