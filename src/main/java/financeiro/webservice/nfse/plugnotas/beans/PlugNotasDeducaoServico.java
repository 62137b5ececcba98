/*
 * A bean of two fields for a service deduction, with accessors only.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.io.Serializable;

/**
 * Dedução do serviço: o tipo e a descrição.
 */
public class PlugNotasDeducaoServico implements Serializable {

	/**
	 * Boxed Integer, so an unset type stays null instead of becoming 0.
	 */
	private Integer tipo;
	private String descricao;

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
