/*
 * Holds one row of tb_boleto_remessa as a bean. The row covers a slip's identifiers and nosso
 * número, the sacado's name and address, and the bank, agency, account and cedente data. It also
 * covers amounts, interest and fine values, three discount tiers, protest and baixa day counts,
 * and the remittance and cancellation file names and dates. Each value sits in a private field
 * behind a getter and setter that add no logic. Getters marked @Field tie a property to a column,
 * with id_boleto as the primary key. The other getters carry no column name, and these include the
 * two lists of BoletoRateioConta and BoletoInstrucaoBancaria objects.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is an empty array, so no column is named for exclusion here, whereas
 * BoletoTransacao and BoletoValor both list id_org.
 */
@Table(value = "tb_boleto_remessa", generator = "gen_tb_boleto_remessa", excludeFields = {})
public class BoletoRemessa extends Base implements Serializable {

	private Integer idBoleto;
	private Integer idBoletoRateio;
	private Integer idMetodoRecebimento;
	private String nome;
	private String extra;
	private Integer idPagador;
	private String tipoPagador;
	private String nossoNumero;
	private String digitoVerificador;
	private java.sql.Date dataVencimento;
	private java.sql.Date dataDocumento;
	// Its getter has no @Field, so unlike most properties here it names no column in this class.
	private Boolean remessa;

	private Double valorBoleto;

	// valorMulta, valorJuros, valorJurosDia, valorJurosPeriodo, percentualMulta and
	// percentualJuros all have getters without @Field, so none of these six carries a column name
	// here.
	private Double valorMulta;
	private Double valorJuros;
	private Double valorJurosDia;
	// Held as text rather than a number, unlike the other valor and percentual properties beside
	// it.
	private String valorJurosPeriodo;
	private Double percentualMulta;
	private Double percentualJuros;
	// The discount tiers pair each valorDescontosN with dataDescontoN. The three amounts map to
	// valor_descontos, valor_descontos_2 and valor_descontos_3, while the three dates have getters
	// without @Field.
	private Double valorDescontos;
	private Double valorDescontos2;
	private Double valorDescontos3;

	private String nomeComercial;
	// cpf, cnpj and cnpjCedente use a bare @Field with no value, so their column names come from
	// the annotation's default rather than from a string written here.
	private String cpf;
	private String cnpj;
	private String cnpjCedente;
	// cep through uf map to columns prefixed sacado_ (sacado_cep … sacado_uf), while the property
	// names drop that prefix; search by column name when tracing them.
	private String cep;
	private String logradouro;
	private String complemento;
	private String numero;
	private String bairro;
	private String cidade;
	private String uf;
	private String banco;
	private String bancoNumero;
	private String agencia;
	// The two check-digit columns are ordered differently: the agency digit maps to dv_agencia but
	// the account digit to conta_dv.
	private String dvAgencia;
	private String conta;
	private String dvConta;
	private String codigoCedente;
	private String cedente;
	private String carteira;
	private String unidadeCedente;

	// Integer wrappers, so an unset day count stays null rather than 0; they map to dias_protesto
	// and dias_baixa.
	private Integer diasProtesto;
	private Integer diasBaixa;

	// The remittance and cancellation-remittance date/file pairs use separate columns, so one row
	// can carry both at once.
	private java.sql.Date dataRemessa;
	private String arquivoRemessa;

	private java.sql.Date dataRemessaCancelamento;
	private String arquivoRemessaCancelamento;

	private java.sql.Date dataDesconto;
	private java.sql.Date dataDesconto2;
	private java.sql.Date dataDesconto3;

	private String instrucoes;
	// Starts as an empty list, so getRateioContas returns a non-null list unless setRateioContas
	// is later given null.
	private ArrayList<BoletoRateioConta> rateioContas = new ArrayList<BoletoRateioConta>();
	// No initialiser, so getInstrucoesBancarias returns null until a list is set; check before
	// iterating.
	private ArrayList<BoletoInstrucaoBancaria> instrucoesBancarias;

	// Leaves every field null except rateioContas, whose initialiser runs after super() and gives
	// it an empty list.
	public BoletoRemessa() {
		super();
	}

	// Fills only the key: new BoletoRemessa(42) has idBoleto 42 while every other scalar field
	// stays null.
	public BoletoRemessa(Integer idBoleto) {
		super();
		this.idBoleto = idBoleto;
	}

	@Field(value = "id_boleto", isPrimaryKey = true)
	public Integer getIdBoleto() {
		return this.idBoleto;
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

	@Field("id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field("nosso_numero")
	public String getNossoNumero() {
		return this.nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	// Column nosso_numero_dv holds the check digit of nossoNumero; as a String it keeps any
	// leading zero or letter as given.
	@Field("nosso_numero_dv")
	public String getDigitoVerificador() {
		return this.digitoVerificador;
	}

	public void setDigitoVerificador(String digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}

	@Field("data_vencimento")
	public java.sql.Date getDataVencimento() {
		return this.dataVencimento;
	}

	public void setDataVencimento(java.sql.Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	// Boolean wrapper, so the value may be null as well as true or false; unwrap it with care.
	public Boolean getRemessa() {
		return remessa;
	}

	public void setRemessa(Boolean remessa) {
		this.remessa = remessa;
	}

	@Field("tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field("data_documento")
	public java.sql.Date getDataDocumento() {
		return this.dataDocumento;
	}

	public void setDataDocumento(java.sql.Date dataDocumento) {
		this.dataDocumento = dataDocumento;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return this.valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	@Field("nome_comercial")
	public String getNomeComercial() {
		return this.nomeComercial;
	}

	public void setNomeComercial(String nomeComercial) {
		this.nomeComercial = nomeComercial;
	}

	@Field
	public String getCpf() {
		return this.cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	@Field
	public String getCnpj() {
		return this.cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	@Field
	public String getCnpjCedente() {
		return cnpjCedente;
	}

	public void setCnpjCedente(String cnpjCedente) {
		this.cnpjCedente = cnpjCedente;
	}

	@Field("sacado_cep")
	public String getCep() {
		return this.cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	@Field("sacado_logradouro")
	public String getLogradouro() {
		return this.logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	@Field("sacado_complemento")
	public String getComplemento() {
		return this.complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	@Field("sacado_numero")
	public String getNumero() {
		return this.numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	@Field("sacado_bairro")
	public String getBairro() {
		return this.bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	@Field("sacado_cidade")
	public String getCidade() {
		return this.cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	@Field("sacado_uf")
	public String getUf() {
		return this.uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	@Field
	public String getBanco() {
		return this.banco;
	}

	public void setBanco(String banco) {
		this.banco = banco;
	}

	@Field("banco_numero")
	public String getBancoNumero() {
		return bancoNumero;
	}

	public void setBancoNumero(String bancoNumero) {
		this.bancoNumero = bancoNumero;
	}

	@Field
	public String getAgencia() {
		return this.agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	@Field("dv_agencia")
	public String getDvAgencia() {
		return this.dvAgencia;
	}

	public void setDvAgencia(String dvAgencia) {
		this.dvAgencia = dvAgencia;
	}

	@Field
	public String getConta() {
		return this.conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	@Field("conta_dv")
	public String getDvConta() {
		return this.dvConta;
	}

	public void setDvConta(String dvConta) {
		this.dvConta = dvConta;
	}

	@Field("codigo_cedente")
	public String getCodigoCedente() {
		return this.codigoCedente;
	}

	public void setCodigoCedente(String codigoCedente) {
		this.codigoCedente = codigoCedente;
	}

	@Field
	public String getCedente() {
		return this.cedente;
	}

	public void setCedente(String cedente) {
		this.cedente = cedente;
	}

	@Field
	public String getCarteira() {
		return this.carteira;
	}

	public void setCarteira(String carteira) {
		this.carteira = carteira;
	}

	@Field("unidade_cedente")
	public String getUnidadeCedente() {
		return unidadeCedente;
	}

	public void setUnidadeCedente(String unidadeCedente) {
		this.unidadeCedente = unidadeCedente;
	}

	@Field
	public String getInstrucoes() {
		return this.instrucoes;
	}

	public void setInstrucoes(String instrucoes) {
		this.instrucoes = instrucoes;
	}

	@Field("nome_sacado")
	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	// Bound to column sacado_curso, which the property name extra does not reflect; the column
	// name exists only in this annotation.
	@Field("sacado_curso")
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Field("data_remessa")
	public java.sql.Date getDataRemessa() {
		return this.dataRemessa;
	}

	public void setDataRemessa(java.sql.Date dataRemessa) {
		this.dataRemessa = dataRemessa;
	}

	@Field("arquivo_remessa")
	public String getArquivoRemessa() {
		return arquivoRemessa;
	}

	public void setArquivoRemessa(String arquivoRemessa) {
		this.arquivoRemessa = arquivoRemessa;
	}

	public java.sql.Date getDataDesconto() {
		return this.dataDesconto;
	}

	public void setDataDesconto(java.sql.Date dataDesconto) {
		this.dataDesconto = dataDesconto;
	}

	public Double getValorMulta() {
		return valorMulta;
	}

	public void setValorMulta(Double valorMulta) {
		this.valorMulta = valorMulta;
	}

	public Double getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(Double valorJuros) {
		this.valorJuros = valorJuros;
	}

	public String getValorJurosPeriodo() {
		return valorJurosPeriodo;
	}

	public void setValorJurosPeriodo(String valorJurosPeriodo) {
		this.valorJurosPeriodo = valorJurosPeriodo;
	}

	public Double getPercentualMulta() {
		return percentualMulta;
	}

	public void setPercentualMulta(Double percentualMulta) {
		this.percentualMulta = percentualMulta;
	}

	public Double getPercentualJuros() {
		return percentualJuros;
	}

	public void setPercentualJuros(Double percentualJuros) {
		this.percentualJuros = percentualJuros;
	}

	@Field("valor_boleto")
	public Double getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(Double valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	public Double getValorJurosDia() {
		return valorJurosDia;
	}

	public void setValorJurosDia(Double valorJurosDia) {
		this.valorJurosDia = valorJurosDia;
	}

	@Field("id_boleto_rateio")
	public Integer getIdBoletoRateio() {
		return idBoletoRateio;
	}

	public void setIdBoletoRateio(Integer idBoletoRateio) {
		this.idBoletoRateio = idBoletoRateio;
	}

	// Returns the stored list itself, so anything a caller adds or removes changes this object's
	// rateioContas.
	public ArrayList<BoletoRateioConta> getRateioContas() {
		return rateioContas;
	}

	// Replaces the reference outright; passing null makes later getRateioContas calls return null.
	public void setRateioContas(ArrayList<BoletoRateioConta> rateioContas) {
		this.rateioContas = rateioContas;
	}

	@Field("dias_protesto")
	public Integer getDiasProtesto() {
		return diasProtesto;
	}

	public void setDiasProtesto(Integer diasProtesto) {
		this.diasProtesto = diasProtesto;
	}

	@Field("valor_descontos_2")
	public Double getValorDescontos2() {
		return valorDescontos2;
	}

	public void setValorDescontos2(Double valorDescontos2) {
		this.valorDescontos2 = valorDescontos2;
	}

	public java.sql.Date getDataDesconto2() {
		return dataDesconto2;
	}

	public void setDataDesconto2(java.sql.Date dataDesconto2) {
		this.dataDesconto2 = dataDesconto2;
	}

	@Field("valor_descontos_3")
	public Double getValorDescontos3() {
		return valorDescontos3;
	}

	public void setValorDescontos3(Double valorDescontos3) {
		this.valorDescontos3 = valorDescontos3;
	}

	public java.sql.Date getDataDesconto3() {
		return dataDesconto3;
	}

	public void setDataDesconto3(java.sql.Date dataDesconto3) {
		this.dataDesconto3 = dataDesconto3;
	}

	@Field("dias_baixa")
	public Integer getDiasBaixa() {
		return diasBaixa;
	}

	public void setDiasBaixa(Integer diasBaixa) {
		this.diasBaixa = diasBaixa;
	}

	public ArrayList<BoletoInstrucaoBancaria> getInstrucoesBancarias() {
		return instrucoesBancarias;
	}

	public void setInstrucoesBancarias(ArrayList<BoletoInstrucaoBancaria> instrucoesBancarias) {
		this.instrucoesBancarias = instrucoesBancarias;
	}

	@Field("data_remessa_cancelamento")
	public java.sql.Date getDataRemessaCancelamento() {
		return dataRemessaCancelamento;
	}

	public void setDataRemessaCancelamento(java.sql.Date dataRemessaCancelamento) {
		this.dataRemessaCancelamento = dataRemessaCancelamento;
	}

	@Field("arquivo_remessa_cancelamento")
	public String getArquivoRemessaCancelamento() {
		return arquivoRemessaCancelamento;
	}

	public void setArquivoRemessaCancelamento(String arquivoRemessaCancelamento) {
		this.arquivoRemessaCancelamento = arquivoRemessaCancelamento;
	}
}
