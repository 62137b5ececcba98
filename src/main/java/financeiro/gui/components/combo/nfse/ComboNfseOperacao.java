/*
 * Text combo of operation codes A, B, C, D and J plus NAO_INFORMADO; the keys are the codes, and
 * each lettered label repeats its letter with a description.
 */
package financeiro.gui.components.combo.nfse;

import jdaap.gui.components.combo.Combo;

public class ComboNfseOperacao extends Combo
{
	public ComboNfseOperacao ()
	{
		String itens = "A,A - Sem Dedução;"+
			   		   "B,B - Com Dedução/Materiais;"+
			   		   "C,C - Imune/Isenta de ISSQN;"+
			   		   "D,D - Devolução/Simples Remessa;"+
			   		   "J,J - Intermediação;"+
			   		   "NAO_INFORMADO,Não informado";
		
		setItens(itens);
	}
}
