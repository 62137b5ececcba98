/*
 * Models the body sent to register a boleto, one Serializable bean per JSON object. Nested beans
 * cover the beneficiary, payer, currency, interest, fine, discounts and divergent receipt. Field
 * names are the snake_case wire keys themselves, so field-based Gson mapping and Jackson's
 * getter-derived names both produce the same keys without annotations. Renaming a field therefore
 * changes the key sent and read. Callers fill the bean through setters; it performs no formatting,
 * padding or validation itself.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;
import java.util.List;

/**
 * Corpo do registro de boleto da versão 1 da API do Itaú; valores em texto com zeros à esquerda e sem separadores.
 */
public class ItauBoleto implements Serializable {

	/**
	 * This and the next two type codes are boxed Integers, so an unset code stays null and, under
	 * default Gson settings, is omitted rather than sent as 0.
	 */
	private Integer tipo_ambiente;
	private Integer tipo_registro;
	private Integer tipo_cobranca;
	/**
	 * Unlike the numeric type codes above, the product and subproduct codes are carried as text.
	 */
	private String tipo_produto;
	private String subproduto;
	/**
	 * Nested beneficiary object. Left null until set; nothing here builds a default.
	 */
	private ItauBoletoBeneficiario beneficiario;
	private String identificador_titulo_empresa;
	private String titulo_aceite;
	/**
	 * Nested payer object, including its list of e-mail groups.
	 */
	private ItauBoletoPagador pagador;
	private String tipo_carteira_titulo;
	private ItauBoletoMoeda moeda;
	/**
	 * The check digit is carried in its own field, so callers must set both values and keep them
	 * consistent.
	 */
	private String nosso_numero;
	private String digito_verificador_nosso_numero;
	/**
	 * Plain text with no length or digit check in this class.
	 */
	private String codigo_barras;
	/**
	 * Carried as a string, not a date. The caller must already have formatted it, and so must the
	 * issue date below.
	 */
	private String data_vencimento;
	/**
	 * Per the class comment, a value is written as digits without a decimal separator and padded
	 * with leading zeros. For example, 150.00 becomes 15000, zero-padded to whatever width the
	 * caller uses.
	 */
	private String valor_cobrado;
	private String seu_numero;
	private String especie;
	private String data_emissao;
	/**
	 * Another boxed code, null when unset.
	 */
	private Integer tipo_pagamento;
	private String indicador_pagamento_parcial;
	private ItauBoletoJuros juros;
	private ItauBoletoMulta multa;
	/**
	 * A list, so several discount entries can be sent. It may be null or empty; nothing here
	 * checks either case.
	 */
	private List<ItauBoletoGrupoDesconto> grupo_desconto;
	/**
	 * Nested object holding only the authorization type for receiving a divergent amount.
	 */
	private ItauBoletoRecebimentoDivergente recebimento_divergente;

	public Integer getTipo_ambiente() {
		return tipo_ambiente;
	}

	public void setTipo_ambiente(Integer tipo_ambiente) {
		this.tipo_ambiente = tipo_ambiente;
	}

	public Integer getTipo_registro() {
		return tipo_registro;
	}

	public void setTipo_registro(Integer tipo_registro) {
		this.tipo_registro = tipo_registro;
	}

	public Integer getTipo_cobranca() {
		return tipo_cobranca;
	}

	public void setTipo_cobranca(Integer tipo_cobranca) {
		this.tipo_cobranca = tipo_cobranca;
	}

	public String getTipo_produto() {
		return tipo_produto;
	}

	public void setTipo_produto(String tipo_produto) {
		this.tipo_produto = tipo_produto;
	}

	public String getSubproduto() {
		return subproduto;
	}

	public void setSubproduto(String subproduto) {
		this.subproduto = subproduto;
	}

	public ItauBoletoBeneficiario getBeneficiario() {
		return beneficiario;
	}

	public void setBeneficiario(ItauBoletoBeneficiario beneficiario) {
		this.beneficiario = beneficiario;
	}

	public String getIdentificador_titulo_empresa() {
		return identificador_titulo_empresa;
	}

	public void setIdentificador_titulo_empresa(String identificador_titulo_empresa) {
		this.identificador_titulo_empresa = identificador_titulo_empresa;
	}

	public String getTitulo_aceite() {
		return titulo_aceite;
	}

	public void setTitulo_aceite(String titulo_aceite) {
		this.titulo_aceite = titulo_aceite;
	}

	public ItauBoletoPagador getPagador() {
		return pagador;
	}

	public void setPagador(ItauBoletoPagador pagador) {
		this.pagador = pagador;
	}

	public String getTipo_carteira_titulo() {
		return tipo_carteira_titulo;
	}

	public void setTipo_carteira_titulo(String tipo_carteira_titulo) {
		this.tipo_carteira_titulo = tipo_carteira_titulo;
	}

	public ItauBoletoMoeda getMoeda() {
		return moeda;
	}

	public void setMoeda(ItauBoletoMoeda moeda) {
		this.moeda = moeda;
	}

	public String getNosso_numero() {
		return nosso_numero;
	}

	public void setNosso_numero(String nosso_numero) {
		this.nosso_numero = nosso_numero;
	}

	public String getDigito_verificador_nosso_numero() {
		return digito_verificador_nosso_numero;
	}

	public void setDigito_verificador_nosso_numero(String digito_verificador_nosso_numero) {
		this.digito_verificador_nosso_numero = digito_verificador_nosso_numero;
	}

	public String getCodigo_barras() {
		return codigo_barras;
	}

	public void setCodigo_barras(String codigo_barras) {
		this.codigo_barras = codigo_barras;
	}

	public String getData_vencimento() {
		return data_vencimento;
	}

	public void setData_vencimento(String data_vencimento) {
		this.data_vencimento = data_vencimento;
	}

	public String getValor_cobrado() {
		return valor_cobrado;
	}

	public void setValor_cobrado(String valor_cobrado) {
		this.valor_cobrado = valor_cobrado;
	}

	public String getSeu_numero() {
		return seu_numero;
	}

	public void setSeu_numero(String seu_numero) {
		this.seu_numero = seu_numero;
	}

	public String getEspecie() {
		return especie;
	}

	public void setEspecie(String especie) {
		this.especie = especie;
	}

	public String getData_emissao() {
		return data_emissao;
	}

	public void setData_emissao(String data_emissao) {
		this.data_emissao = data_emissao;
	}

	public Integer getTipo_pagamento() {
		return tipo_pagamento;
	}

	public void setTipo_pagamento(Integer tipo_pagamento) {
		this.tipo_pagamento = tipo_pagamento;
	}

	public String getIndicador_pagamento_parcial() {
		return indicador_pagamento_parcial;
	}

	public void setIndicador_pagamento_parcial(String indicador_pagamento_parcial) {
		this.indicador_pagamento_parcial = indicador_pagamento_parcial;
	}

	public ItauBoletoJuros getJuros() {
		return juros;
	}

	public void setJuros(ItauBoletoJuros juros) {
		this.juros = juros;
	}

	public ItauBoletoMulta getMulta() {
		return multa;
	}

	public void setMulta(ItauBoletoMulta multa) {
		this.multa = multa;
	}

	public List<ItauBoletoGrupoDesconto> getGrupo_desconto() {
		return grupo_desconto;
	}

	public void setGrupo_desconto(List<ItauBoletoGrupoDesconto> grupo_desconto) {
		this.grupo_desconto = grupo_desconto;
	}

	public ItauBoletoRecebimentoDivergente getRecebimento_divergente() {
		return recebimento_divergente;
	}

	public void setRecebimento_divergente(ItauBoletoRecebimentoDivergente recebimento_divergente) {
		this.recebimento_divergente = recebimento_divergente;
	}
}
