/*
 * Describes rps numbering: a starting lote, per-series numeracao entries and an
 * automatic-numbering flag. PlugNotasEmpresa sets all three and always turns numeracaoAutomatica
 * on.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.util.ArrayList;

public class PlugNotasEmpresaRps 
{
//    {
//		"lote":1000,
//		"numeracao": [{
//			"numeroInicial": 1,
//			"serie": "001",
//			"numeroLote": 1
//			}, {
//			"numeroInicial": 1,
//			"serie": "AP",
//			"numeroLote": 1
//		}],
//		"numeracaoAutomatica": true
//    }
    
    private Integer lote;
    /**
     * Held by reference through setNumeracao, so later edits to the list the caller built show up
     * here.
     */
    private ArrayList<PlugNotasEmpresaRpsNumeracao> numeracao;
    private Boolean numeracaoAutomatica;

	public Integer getLote()
	{
		return lote;
	}

	public void setLote(Integer lote)
	{
		this.lote = lote;
	}

	public ArrayList<PlugNotasEmpresaRpsNumeracao> getNumeracao()
	{
		return numeracao;
	}

	public void setNumeracao(ArrayList<PlugNotasEmpresaRpsNumeracao> numeracao)
	{
		this.numeracao = numeracao;
	}

	public Boolean isNumeracaoAutomatica()
	{
		return numeracaoAutomatica;
	}

	public void setNumeracaoAutomatica(Boolean numeracaoAutomatica)
	{
		this.numeracaoAutomatica = numeracaoAutomatica;
	}
}
