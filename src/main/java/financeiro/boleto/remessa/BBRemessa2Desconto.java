/*
 * Supplies a discount date per boleto, preferring the second discount date over the first.
 */
package financeiro.boleto.remessa;

import financeiro.persistencia.tables.BoletoRemessa;

import java.sql.Date;

public class BBRemessa2Desconto extends BBRemessa{

	@Override
	public Date getDataDesconto(BoletoRemessa br) {
		// With no second date, the first date is returned, which may itself be null.
		if ( br.getDataDesconto2() != null ){
			return br.getDataDesconto2();
		}else{
			return br.getDataDesconto();
		}
	}
	
}
