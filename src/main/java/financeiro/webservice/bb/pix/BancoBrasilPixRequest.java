/*
 * Mutable bean for the debtor, the amount, the key and the payer request of an immediate charge.
 * Callers fill it through the setters. Nothing here checks or defaults a value, so each property
 * stays null until it is set.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;

/**
 * Corpo da cobrança imediata (PUT /cob/{txid}).
 */
public class BancoBrasilPixRequest implements Serializable {

	private BancoBrasilPixDevedor devedor;
	/**
	 * The amount lives in its own bean, whose single field holds it as a nullable Double.
	 */
	private BancoBrasilPixValor valor;
	private String chave;
	private String solicitacaoPagador;

	public BancoBrasilPixDevedor getDevedor() {
		return devedor;
	}

	public void setDevedor(BancoBrasilPixDevedor devedor) {
		this.devedor = devedor;
	}

	public BancoBrasilPixValor getValor() {
		return valor;
	}

	public void setValor(BancoBrasilPixValor valor) {
		this.valor = valor;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getSolicitacaoPagador() {
		return solicitacaoPagador;
	}

	public void setSolicitacaoPagador(String solicitacaoPagador) {
		this.solicitacaoPagador = solicitacaoPagador;
	}
}
