/*
 * Registration data for a boleto or Pix charge. Every field is boxed or a String, so each can be
 * left null. Field names keep their underscores and numbering as they stand, and the accessors are
 * generated from them unchanged, as in getPedido_numero. The class holds no logic and performs no
 * validation.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;

/**
 * Formulário do registro de boleto ou Pix (recebimentos/{credencial}/transacoes): cada campo preenchido vai como parâmetro do mesmo nome; vencimento em MM/dd/yyyy.
 */
public class PJBankBoleto implements Serializable {

	/**
	 * Boxed Integer, so an unset order number stays null rather than 0.
	 */
	private Integer pedido_numero;
	/**
	 * Held as text, so nothing here enforces the date format.
	 */
	private String vencimento;
	/**
	 * Money values are Double wrappers: null when unset, and subject to binary floating-point
	 * rounding, for example 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private Double valor;
	/**
	 * Interest and fine are stored as given; whether they are rates or amounts is not decided
	 * here.
	 */
	private Double juros;
	private Double multa;
	/**
	 * The first discount field has no number while its days field is diasdesconto1. The second and
	 * third are desconto2 and desconto3, with diasdesconto2 and diasdesconto3.
	 */
	private Double desconto;
	private Double desconto2;
	private Double desconto3;
	/**
	 * Day counts are boxed Integers with no range check, so negative or null values are accepted.
	 */
	private Integer diasdesconto1;
	private Integer diasdesconto2;
	private Integer diasdesconto3;
	/**
	 * Customer data is kept as separate text fields, one per address part.
	 */
	private String nome_cliente;
	/**
	 * Kept as a String, so leading zeros and any punctuation are preserved.
	 */
	private String cpf_cliente;
	private String endereco_cliente;
	private String numero_cliente;
	private String complemento_cliente;
	private String bairro_cliente;
	private String cidade_cliente;
	private String estado_cliente;
	/**
	 * Text, with no format or length check.
	 */
	private String cep_cliente;
	/**
	 * Free text carried as given.
	 */
	private String texto;
	/**
	 * Stored as a plain String; it is not parsed or validated as a URL.
	 */
	private String webhook;
	/**
	 * Text field, not a flag.
	 */
	private String pix;
	/**
	 * These two are Integers rather than Booleans, so any number or null can be set.
	 */
	private Integer nunca_atualizar_boleto;
	private Integer exibir_zoom_boleto;

	public Integer getPedido_numero() {
		return pedido_numero;
	}

	public void setPedido_numero(Integer pedido_numero) {
		this.pedido_numero = pedido_numero;
	}

	public String getVencimento() {
		return vencimento;
	}

	public void setVencimento(String vencimento) {
		this.vencimento = vencimento;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Double getJuros() {
		return juros;
	}

	public void setJuros(Double juros) {
		this.juros = juros;
	}

	public Double getMulta() {
		return multa;
	}

	public void setMulta(Double multa) {
		this.multa = multa;
	}

	public Double getDesconto() {
		return desconto;
	}

	public void setDesconto(Double desconto) {
		this.desconto = desconto;
	}

	public Double getDesconto2() {
		return desconto2;
	}

	public void setDesconto2(Double desconto2) {
		this.desconto2 = desconto2;
	}

	public Double getDesconto3() {
		return desconto3;
	}

	public void setDesconto3(Double desconto3) {
		this.desconto3 = desconto3;
	}

	public Integer getDiasdesconto1() {
		return diasdesconto1;
	}

	public void setDiasdesconto1(Integer diasdesconto1) {
		this.diasdesconto1 = diasdesconto1;
	}

	public Integer getDiasdesconto2() {
		return diasdesconto2;
	}

	public void setDiasdesconto2(Integer diasdesconto2) {
		this.diasdesconto2 = diasdesconto2;
	}

	public Integer getDiasdesconto3() {
		return diasdesconto3;
	}

	public void setDiasdesconto3(Integer diasdesconto3) {
		this.diasdesconto3 = diasdesconto3;
	}

	public String getNome_cliente() {
		return nome_cliente;
	}

	public void setNome_cliente(String nome_cliente) {
		this.nome_cliente = nome_cliente;
	}

	public String getCpf_cliente() {
		return cpf_cliente;
	}

	public void setCpf_cliente(String cpf_cliente) {
		this.cpf_cliente = cpf_cliente;
	}

	public String getEndereco_cliente() {
		return endereco_cliente;
	}

	public void setEndereco_cliente(String endereco_cliente) {
		this.endereco_cliente = endereco_cliente;
	}

	public String getNumero_cliente() {
		return numero_cliente;
	}

	public void setNumero_cliente(String numero_cliente) {
		this.numero_cliente = numero_cliente;
	}

	public String getComplemento_cliente() {
		return complemento_cliente;
	}

	public void setComplemento_cliente(String complemento_cliente) {
		this.complemento_cliente = complemento_cliente;
	}

	public String getBairro_cliente() {
		return bairro_cliente;
	}

	public void setBairro_cliente(String bairro_cliente) {
		this.bairro_cliente = bairro_cliente;
	}

	public String getCidade_cliente() {
		return cidade_cliente;
	}

	public void setCidade_cliente(String cidade_cliente) {
		this.cidade_cliente = cidade_cliente;
	}

	public String getEstado_cliente() {
		return estado_cliente;
	}

	public void setEstado_cliente(String estado_cliente) {
		this.estado_cliente = estado_cliente;
	}

	public String getCep_cliente() {
		return cep_cliente;
	}

	public void setCep_cliente(String cep_cliente) {
		this.cep_cliente = cep_cliente;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getWebhook() {
		return webhook;
	}

	public void setWebhook(String webhook) {
		this.webhook = webhook;
	}

	public String getPix() {
		return pix;
	}

	public void setPix(String pix) {
		this.pix = pix;
	}

	public Integer getNunca_atualizar_boleto() {
		return nunca_atualizar_boleto;
	}

	public void setNunca_atualizar_boleto(Integer nunca_atualizar_boleto) {
		this.nunca_atualizar_boleto = nunca_atualizar_boleto;
	}

	public Integer getExibir_zoom_boleto() {
		return exibir_zoom_boleto;
	}

	public void setExibir_zoom_boleto(Integer exibir_zoom_boleto) {
		this.exibir_zoom_boleto = exibir_zoom_boleto;
	}
}
