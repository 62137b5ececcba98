/*
 * Holds the bank's reply to a boleto registration. It inherits error, erros and errors from
 * BancoDoBrasilBoletoResponseErrors, so one object carries both the registration fields and the
 * error fields, and a caller reads the inherited ones to tell a failed call from a success.
 */
package financeiro.webservice.bb.boleto.transients;

/**
 * Resposta do registro de boleto.
 */
public class BancoDoBrasilBoletoRegistroResponse extends BancoDoBrasilBoletoResponseErrors {

	/**
	 * numero is a String, so leading zeros in the boleto number are kept.
	 */
	private String numero;
	private Integer numeroCarteira;
	private Integer numeroVariacaoCarteira;
	private Integer codigoCliente;
	/**
	 * linhaDigitavel and codigoBarraNumerico are digit strings: a 44-digit barcode or a 47-digit
	 * typed line is far longer than the 19 digits a Long can hold.
	 */
	private String linhaDigitavel;
	private String codigoBarraNumerico;
	private Integer numeroContratoCobranca;
	/**
	 * qrCode may be null, so check it before reading url, txId or emv.
	 */
	private BancoDoBrasilBoletoQrCode qrCode;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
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

	public Integer getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(Integer codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	public String getCodigoBarraNumerico() {
		return codigoBarraNumerico;
	}

	public void setCodigoBarraNumerico(String codigoBarraNumerico) {
		this.codigoBarraNumerico = codigoBarraNumerico;
	}

	public Integer getNumeroContratoCobranca() {
		return numeroContratoCobranca;
	}

	public void setNumeroContratoCobranca(Integer numeroContratoCobranca) {
		this.numeroContratoCobranca = numeroContratoCobranca;
	}

	public BancoDoBrasilBoletoQrCode getQrCode() {
		return qrCode;
	}

	public void setQrCode(BancoDoBrasilBoletoQrCode qrCode) {
		this.qrCode = qrCode;
	}
}
