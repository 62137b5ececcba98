package financeiro.webservice.nfse.plugnotas.beans;

import java.io.Serializable;

/**
 * Cidade da prestação do serviço: o código IBGE e a descrição.
 */
public class PlugNotasCidadePrestacaoNotaFiscal implements Serializable {

	private String codigo;
	private String descricao;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
