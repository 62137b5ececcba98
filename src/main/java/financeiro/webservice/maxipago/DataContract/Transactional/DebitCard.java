/*
 * Subclass of CreditCard with no members of its own, so it behaves exactly as CreditCard.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

public class DebitCard extends CreditCard
{
}
