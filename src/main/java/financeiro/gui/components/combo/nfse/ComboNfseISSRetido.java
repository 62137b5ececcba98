/*
 * Integer combo with two choices: 1 for ISS withheld and 2 for not withheld.
 */
package financeiro.gui.components.combo.nfse;

import jdaap.gui.components.combo.ComboInt;

public class ComboNfseISSRetido extends ComboInt
{
	public ComboNfseISSRetido ()
	{
		String itens = "1,1 - ISS Retido;"+
					   "2,2 - ISS Não Retido";
		setItens(itens);
	}
}
