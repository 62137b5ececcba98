/*
 * Read-only contract for one checkout line: description, value, quantity, payer and organization.
 */
package financeiro.persistencia.tables.checkout;

public interface CheckoutItem {

	String getDescricaoItem();
	
	double getValorItem();
	
	int getQuantidadeItem();
	
	/**
	 * Payer and organization ids are boxed Integers, so unlike value and quantity they can be
	 * null.
	 */
	Integer getIdPagadorItem();
	String getNomePagadorItem();
	
	Integer getIdOrgItem();
	
}
