/*
 * Holds an Integer, a Long and a String in a mutable, Serializable bean, with one getter and
 * setter pair per field.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

public class BancoDoBrasilBoletoAvalista implements Serializable {
	/**
	 * The boxed fields stay null until their setters run, and each setter stores its argument
	 * unchanged, with no range or null check.
	 */
	private Integer tipoRegistro;
	private Long numeroRegistro;
	private String nomeRegistro;

	public BancoDoBrasilBoletoAvalista() {
		super();
	}

	public Integer getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(Integer tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
	}

	public Long getNumeroRegistro() {
		return numeroRegistro;
	}

	public void setNumeroRegistro(Long numeroRegistro) {
		this.numeroRegistro = numeroRegistro;
	}

	public String getNomeRegistro() {
		return nomeRegistro;
	}

	public void setNomeRegistro(String nomeRegistro) {
		this.nomeRegistro = nomeRegistro;
	}

}
