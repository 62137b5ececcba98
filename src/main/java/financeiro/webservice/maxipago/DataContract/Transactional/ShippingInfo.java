/*
 * Subclass of Address with no members of its own, so it behaves exactly as Address.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

public class ShippingInfo extends Address
{
}
