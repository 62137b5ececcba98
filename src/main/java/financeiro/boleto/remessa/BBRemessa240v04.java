/*
 * Returns the parent's same two blanks, so lot headers come out unchanged.
 */
package financeiro.boleto.remessa;

public class BBRemessa240v04 extends BBRemessa240{
	@Override
	protected String getFormaLancamento(){
		return "  ";
	}
}
