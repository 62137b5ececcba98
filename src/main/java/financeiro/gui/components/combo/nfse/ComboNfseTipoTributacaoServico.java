/*
 * Integer combo of service taxation types 1 to 7, from ISS-exempt to taxable outside the
 * municipality; each item is "value,label" with the code repeated in the label.
 */
package financeiro.gui.components.combo.nfse;

import jdaap.gui.components.combo.ComboInt;

public class ComboNfseTipoTributacaoServico extends ComboInt
{
	public ComboNfseTipoTributacaoServico ()
	{
		String itens = "1,1 - Isenta de ISS;"   +         
					   "2,2 - Imune;"+           
					   "3,3 - Não incidência no município;"+                 
					   "4,4 - Não tributável;"+                    
					   "5,5 - Retida;"+
					   "6,6 - Tributável dentro do município;"+
					   "7,7 - Tributável fora do município";
		setItens(itens);
	}
}
