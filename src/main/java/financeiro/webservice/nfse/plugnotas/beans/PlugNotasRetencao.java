/*
 * Groups a service's retentions: one Number for other retentions plus a
 * PlugNotasDetalhamentoRetencao for each of the six taxes, PIS, COFINS, CSLL, INSS, IRRF and CPP.
 * It is reached through PlugNotasServico.getRetencao. No field is annotated as required, so any of
 * them may be null and callers must check each one separately.
 */
package financeiro.webservice.nfse.plugnotas.beans;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasRetencao}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade receber os dados apartir da api da plugnota sobre as retenções.
 * </html>
 */

public class PlugNotasRetencao {
    /**
     * outrasRetencoes is a bare Number amount, unlike the per-tax fields, which carry a detail
     * object.
     */
    private Number outrasRetencoes;
    /**
     * Each of the six tax fields shares the same detail type, so code handling one can handle all
     * of them.
     */
    private PlugNotasDetalhamentoRetencao pis;
    private PlugNotasDetalhamentoRetencao cofins;
    private PlugNotasDetalhamentoRetencao csll;
    private PlugNotasDetalhamentoRetencao inss;
    private PlugNotasDetalhamentoRetencao irrf;
    private PlugNotasDetalhamentoRetencao cpp;
    
	public Number getOutrasRetencoes() {
		return outrasRetencoes;
	}
	public void setOutrasRetencoes(Number outrasRetencoes) {
		this.outrasRetencoes = outrasRetencoes;
	}
	public PlugNotasDetalhamentoRetencao getPis() {
		return pis;
	}
	public void setPis(PlugNotasDetalhamentoRetencao pis) {
		this.pis = pis;
	}
	public PlugNotasDetalhamentoRetencao getCofins() {
		return cofins;
	}
	public void setCofins(PlugNotasDetalhamentoRetencao cofins) {
		this.cofins = cofins;
	}
	public PlugNotasDetalhamentoRetencao getCsll() {
		return csll;
	}
	public void setCsll(PlugNotasDetalhamentoRetencao csll) {
		this.csll = csll;
	}
	public PlugNotasDetalhamentoRetencao getInss() {
		return inss;
	}
	public void setInss(PlugNotasDetalhamentoRetencao inss) {
		this.inss = inss;
	}
	public PlugNotasDetalhamentoRetencao getIrrf() {
		return irrf;
	}
	public void setIrrf(PlugNotasDetalhamentoRetencao irrf) {
		this.irrf = irrf;
	}
	public PlugNotasDetalhamentoRetencao getCpp() {
		return cpp;
	}
	public void setCpp(PlugNotasDetalhamentoRetencao cpp) {
		this.cpp = cpp;
	}
    
}
