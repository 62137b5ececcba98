/*
 * Text combo for choosing where the service taker comes from: the transaction payer, the
 * transaction responsible or the current financial responsible, alone or as a fallback pair. Each
 * choice's enum-style constant is its key.
 */
package financeiro.gui.components.combo.nfse;

import jdaap.gui.components.combo.Combo;

public class ComboNfseOpcaoTomador extends Combo
{
	public ComboNfseOpcaoTomador ()
	{
		// The first item has an empty key and serves as the prompt; the string ends with a
		// semicolon after the last item.
		String itens = ",-Selecione uma opção de tomador-;"+
					   "UTILIZAR_SOMENTE_PAGADOR_TRANSACAO,Utilizar somente o Pagador da transação;"+
					   "UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO,Utilizar somente o Responsável da transação;"+
					   "UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE,Utilizar somente o Responsável Financeiro vigente;"+
					   "UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO,Utilizar somente o pagador ou Responsável da transação;"+
					   "UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE,Utilizar somente o Responsável da transação ou Resp. Financeiro vigente;";
		
		setItens(itens);
	}
}
