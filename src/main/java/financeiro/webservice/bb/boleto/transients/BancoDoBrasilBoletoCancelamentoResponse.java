/*
 * Extends BancoDoBrasilBoletoResponseErrors with three String fields, each with a getter and
 * setter and null until set.
 */
package financeiro.webservice.bb.boleto.transients;

public class BancoDoBrasilBoletoCancelamentoResponse extends
		BancoDoBrasilBoletoResponseErrors {

	private String numeroContratoCobranca;
	/**
	 * The date and time are kept as raw text, so any parsing or formatting falls to the caller;
	 * the contract number is text too and keeps any leading zeros it is given.
	 */
	private String dataBaixa;
	private String horarioBaixa;

	public BancoDoBrasilBoletoCancelamentoResponse() {
		super();
	}

	public String getNumeroContratoCobranca() {
		return numeroContratoCobranca;
	}

	public void setNumeroContratoCobranca(String numeroContratoCobranca) {
		this.numeroContratoCobranca = numeroContratoCobranca;
	}

	public String getDataBaixa() {
		return dataBaixa;
	}

	public void setDataBaixa(String dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	public String getHorarioBaixa() {
		return horarioBaixa;
	}

	public void setHorarioBaixa(String horarioBaixa) {
		this.horarioBaixa = horarioBaixa;
	}

}
