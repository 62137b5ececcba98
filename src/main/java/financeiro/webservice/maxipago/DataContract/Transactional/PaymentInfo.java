/*
 * Subclass of Payment with no members of its own, so it behaves exactly as Payment.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

public class PaymentInfo extends Payment
{
}
