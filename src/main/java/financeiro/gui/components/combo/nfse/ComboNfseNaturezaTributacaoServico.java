/*
 * Integer combo of service taxation nature codes; codes 1 to 5 come first and 0, not informed, is
 * listed last, so the order is not numeric.
 */
package financeiro.gui.components.combo.nfse;

import jdaap.gui.components.combo.ComboInt;

public class ComboNfseNaturezaTributacaoServico extends ComboInt
{
	public ComboNfseNaturezaTributacaoServico ()
	{
		String itens = "1,1 - Simples Nacional;"+
					   "2,2 - Fixo;"+
					   "3,3 - Depósito em Juízo;"+
					   "4,4 - Exigibilidade suspensa por decisão judicial;"+
					   "5,5 - Exigibilidade suspensa por procedimento administrativo;"+
					   "0,0 - Não informada";
		setItens(itens);
	}
}
