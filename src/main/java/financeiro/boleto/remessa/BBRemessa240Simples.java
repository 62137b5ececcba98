/*
 * Emits the parent's remittance lines but with 7 as segment P's carteira digit.
 */
package financeiro.boleto.remessa;

public class BBRemessa240Simples extends BBRemessa240{
	@Override
	protected int getModalidadeCarteira(){
		return 7;
	}
}
