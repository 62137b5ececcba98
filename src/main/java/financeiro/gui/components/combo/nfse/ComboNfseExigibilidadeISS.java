/*
 * Integer combo of ISS exigibility codes 0 to 7, written as "value,label" items joined by
 * semicolons; each label repeats its code, and 0 means not informed.
 */
package financeiro.gui.components.combo.nfse;

import jdaap.gui.components.combo.ComboInt;

public class ComboNfseExigibilidadeISS extends ComboInt
{
	public ComboNfseExigibilidadeISS ()
	{
		String itens = "0,0 - Não informado;"+
						"1,1 - Exigível;"+ 
						"2,2 - Não incidência;"+
						"3,3 - Isenção;"+
						"4,4 - Exportação;"+
						"5,5 - Imunidade;"+
						"6,6 - Exigibilidade Suspensa por Decisão Judicial;"+
						"7,7 - Exigibilidade Suspensa por Processo Administrativo";

		setItens(itens);
	}
}
