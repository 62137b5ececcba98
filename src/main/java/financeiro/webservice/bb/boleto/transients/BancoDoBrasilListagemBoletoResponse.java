/*
 * Carries a listing reply on top of what BancoDoBrasilBoletoResponseErrors holds: a continuation
 * indicator, a record count, a next index and a list of BancoDoBrasilBoletoConsultaByDatasResponse
 * entries. Each field is only stored and returned, and nothing checks one against another.
 */
package financeiro.webservice.bb.boleto.transients;

import java.util.List;

public class BancoDoBrasilListagemBoletoResponse extends BancoDoBrasilBoletoResponseErrors {
	private String indicadorContinuidade;
	private Integer quantidadeRegistros;
	private Integer proximoIndice;
	/**
	 * Has no default, so getBoletos returns null until setBoletos is called, and callers must
	 * check before iterating; the Integer fields also stay null when unset.
	 */
	private List<BancoDoBrasilBoletoConsultaByDatasResponse> boletos;

	public String getIndicadorContinuidade() {
		return indicadorContinuidade;
	}

	public void setIndicadorContinuidade(String indicadorContinuidade) {
		this.indicadorContinuidade = indicadorContinuidade;
	}

	public Integer getQuantidadeRegistros() {
		return quantidadeRegistros;
	}

	public void setQuantidadeRegistros(Integer quantidadeRegistros) {
		this.quantidadeRegistros = quantidadeRegistros;
	}

	public Integer getProximoIndice() {
		return proximoIndice;
	}

	public void setProximoIndice(Integer proximoIndice) {
		this.proximoIndice = proximoIndice;
	}

	public List<BancoDoBrasilBoletoConsultaByDatasResponse> getBoletos() {
		return boletos;
	}

	public void setBoletos(List<BancoDoBrasilBoletoConsultaByDatasResponse> boletos) {
		this.boletos = boletos;
	}

}
