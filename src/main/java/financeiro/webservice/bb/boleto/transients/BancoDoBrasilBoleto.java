/*
 * Holds the request body for registering a boleto, filled field by field by the caller through
 * setters with no checks of its own. Dates are plain strings, both here and in the nested multa
 * and desconto objects, so this class does no formatting or validation and keeps each string
 * exactly as given. Interest, fee, up to three discounts and the payer are separate nested
 * objects, and every field is a wrapper or reference type, so any field left unset is null.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * Corpo do registro de boleto (POST /boletos) da API de cobrança; datas no formato dd.MM.aaaa do banco.
 */
public class BancoDoBrasilBoleto implements Serializable {

	/**
	 * Integer, so an agreement number above 2147483647 cannot be stored in this field.
	 */
	private Integer numeroConvenio;
	private Integer numeroCarteira;
	private Integer numeroVariacaoCarteira;
	private Integer codigoModalidade;
	/**
	 * dataEmissao and dataVencimento are strings, not dates; nothing here compares them, so a due
	 * date earlier than the issue date is not caught.
	 */
	private String dataEmissao;
	private String dataVencimento;
	/**
	 * valorOriginal and valorAbatimento are binary Doubles: 0.1 + 0.2 gives 0.30000000000000004,
	 * so sums should be rounded to two decimals before they are set.
	 */
	private Double valorOriginal;
	private Double valorAbatimento;
	private Integer quantidadeDiasProtesto;
	private Integer quantidadeDiasNegativacao;
	/**
	 * The indicator is a String while the day count below it is an Integer; the two are set
	 * independently and nothing here keeps them consistent.
	 */
	private String indicadorNumeroDiasLimiteRecebimento;
	private Integer numeroDiasLimiteRecebimento;
	private String codigoAceite;
	/**
	 * codigoTipoTitulo and descricaoTipoTitulo are separate fields, and the description is not
	 * derived from the code, so the caller has to keep them in step.
	 */
	private Integer codigoTipoTitulo;
	private String descricaoTipoTitulo;
	private String indicadorPermissaoRecebimentoParcial;
	/**
	 * Both title numbers are strings, so leading zeros survive unchanged, where a numeric type
	 * would drop them.
	 */
	private String numeroTituloBeneficiario;
	private String numeroTituloCliente;
	private Integer codigoTipoContaCaucao;
	/**
	 * jurosMora and multa are separate objects, each with its own tipo; leaving one null is not
	 * the same value as setting it with tipo 0.
	 */
	private BancoDoBrasilBoletoJuros jurosMora;
	private BancoDoBrasilBoletoMulta multa;
	/**
	 * The three discount slots share one type and are independent fields; nothing here moves
	 * segundoDesconto into an empty desconto or checks that their dates advance.
	 */
	private BancoDoBrasilBoletoDesconto desconto;
	private BancoDoBrasilBoletoDesconto segundoDesconto;
	private BancoDoBrasilBoletoDesconto terceiroDesconto;
	/**
	 * pagador is the only place where the payer is identified, and it stays null until set.
	 */
	private BancoDoBrasilBoletoPagador pagador;
	/**
	 * indicadorPix is a String flag; the Pix data itself comes back in the qrCode of
	 * BancoDoBrasilBoletoRegistroResponse.
	 */
	private String indicadorPix;

	public Integer getNumeroConvenio() {
		return numeroConvenio;
	}

	public void setNumeroConvenio(Integer numeroConvenio) {
		this.numeroConvenio = numeroConvenio;
	}

	public Integer getNumeroCarteira() {
		return numeroCarteira;
	}

	public void setNumeroCarteira(Integer numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public Integer getNumeroVariacaoCarteira() {
		return numeroVariacaoCarteira;
	}

	public void setNumeroVariacaoCarteira(Integer numeroVariacaoCarteira) {
		this.numeroVariacaoCarteira = numeroVariacaoCarteira;
	}

	public Integer getCodigoModalidade() {
		return codigoModalidade;
	}

	public void setCodigoModalidade(Integer codigoModalidade) {
		this.codigoModalidade = codigoModalidade;
	}

	public String getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(String dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	public Double getValorAbatimento() {
		return valorAbatimento;
	}

	public void setValorAbatimento(Double valorAbatimento) {
		this.valorAbatimento = valorAbatimento;
	}

	public Integer getQuantidadeDiasProtesto() {
		return quantidadeDiasProtesto;
	}

	public void setQuantidadeDiasProtesto(Integer quantidadeDiasProtesto) {
		this.quantidadeDiasProtesto = quantidadeDiasProtesto;
	}

	public Integer getQuantidadeDiasNegativacao() {
		return quantidadeDiasNegativacao;
	}

	public void setQuantidadeDiasNegativacao(Integer quantidadeDiasNegativacao) {
		this.quantidadeDiasNegativacao = quantidadeDiasNegativacao;
	}

	public String getIndicadorNumeroDiasLimiteRecebimento() {
		return indicadorNumeroDiasLimiteRecebimento;
	}

	public void setIndicadorNumeroDiasLimiteRecebimento(String indicadorNumeroDiasLimiteRecebimento) {
		this.indicadorNumeroDiasLimiteRecebimento = indicadorNumeroDiasLimiteRecebimento;
	}

	public Integer getNumeroDiasLimiteRecebimento() {
		return numeroDiasLimiteRecebimento;
	}

	public void setNumeroDiasLimiteRecebimento(Integer numeroDiasLimiteRecebimento) {
		this.numeroDiasLimiteRecebimento = numeroDiasLimiteRecebimento;
	}

	public String getCodigoAceite() {
		return codigoAceite;
	}

	public void setCodigoAceite(String codigoAceite) {
		this.codigoAceite = codigoAceite;
	}

	public Integer getCodigoTipoTitulo() {
		return codigoTipoTitulo;
	}

	public void setCodigoTipoTitulo(Integer codigoTipoTitulo) {
		this.codigoTipoTitulo = codigoTipoTitulo;
	}

	public String getDescricaoTipoTitulo() {
		return descricaoTipoTitulo;
	}

	public void setDescricaoTipoTitulo(String descricaoTipoTitulo) {
		this.descricaoTipoTitulo = descricaoTipoTitulo;
	}

	public String getIndicadorPermissaoRecebimentoParcial() {
		return indicadorPermissaoRecebimentoParcial;
	}

	public void setIndicadorPermissaoRecebimentoParcial(String indicadorPermissaoRecebimentoParcial) {
		this.indicadorPermissaoRecebimentoParcial = indicadorPermissaoRecebimentoParcial;
	}

	public String getNumeroTituloBeneficiario() {
		return numeroTituloBeneficiario;
	}

	public void setNumeroTituloBeneficiario(String numeroTituloBeneficiario) {
		this.numeroTituloBeneficiario = numeroTituloBeneficiario;
	}

	public String getNumeroTituloCliente() {
		return numeroTituloCliente;
	}

	public void setNumeroTituloCliente(String numeroTituloCliente) {
		this.numeroTituloCliente = numeroTituloCliente;
	}

	public Integer getCodigoTipoContaCaucao() {
		return codigoTipoContaCaucao;
	}

	public void setCodigoTipoContaCaucao(Integer codigoTipoContaCaucao) {
		this.codigoTipoContaCaucao = codigoTipoContaCaucao;
	}

	public BancoDoBrasilBoletoJuros getJurosMora() {
		return jurosMora;
	}

	public void setJurosMora(BancoDoBrasilBoletoJuros jurosMora) {
		this.jurosMora = jurosMora;
	}

	public BancoDoBrasilBoletoMulta getMulta() {
		return multa;
	}

	public void setMulta(BancoDoBrasilBoletoMulta multa) {
		this.multa = multa;
	}

	public BancoDoBrasilBoletoDesconto getDesconto() {
		return desconto;
	}

	public void setDesconto(BancoDoBrasilBoletoDesconto desconto) {
		this.desconto = desconto;
	}

	public BancoDoBrasilBoletoDesconto getSegundoDesconto() {
		return segundoDesconto;
	}

	public void setSegundoDesconto(BancoDoBrasilBoletoDesconto segundoDesconto) {
		this.segundoDesconto = segundoDesconto;
	}

	public BancoDoBrasilBoletoDesconto getTerceiroDesconto() {
		return terceiroDesconto;
	}

	public void setTerceiroDesconto(BancoDoBrasilBoletoDesconto terceiroDesconto) {
		this.terceiroDesconto = terceiroDesconto;
	}

	public BancoDoBrasilBoletoPagador getPagador() {
		return pagador;
	}

	public void setPagador(BancoDoBrasilBoletoPagador pagador) {
		this.pagador = pagador;
	}

	public String getIndicadorPix() {
		return indicadorPix;
	}

	public void setIndicadorPix(String indicadorPix) {
		this.indicadorPix = indicadorPix;
	}
}
