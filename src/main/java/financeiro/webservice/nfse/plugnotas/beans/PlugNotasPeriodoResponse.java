/*
 * Holds one page of invoice summaries along with the hash given for the next page.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.util.ArrayList;

public class PlugNotasPeriodoResponse {

	private String hashProximaPagina;
	/**
	 * The notas list is null until setNotas runs and is returned as stored, without a copy.
	 */
	private ArrayList<PlugNotasNotaFiscalResumo> notas;

	public String getHashProximaPagina() {
		return hashProximaPagina;
	}

	public void setHashProximaPagina(String hashProximaPagina) {
		this.hashProximaPagina = hashProximaPagina;
	}

	public ArrayList<PlugNotasNotaFiscalResumo> getNotas() {
		return notas;
	}

	public void setNotas(ArrayList<PlugNotasNotaFiscalResumo> notas) {
		this.notas = notas;
	}

}
