/*
 * Filter over a fixed list of seven cheque situations. Each entry is a Cheque carrying only its
 * situacao, which serves as both the shown text and the value.
 */
package financeiro.gui.table.filters;

import financeiro.persistencia.tables.Cheque;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;

public class ChequeSituacaoFilter extends ObjectFilter {
	
	public ChequeSituacaoFilter(Window owner, String field) {
		super(owner, field);
		
		// refresh loads the rows before selection is reset. After that, only ABERTO, DEPOSITADO
		// and DEVOLVIDO start selected, and updateUI repaints the table and header to show it.
		refresh();
		setAllItensSelected(false);
		selectedValues.add(Cheque.ABERTO);
		selectedValues.add(Cheque.DEPOSITADO);
		selectedValues.add(Cheque.DEVOLVIDO);
		
		table.updateUI();
		table.getTableHeader().updateUI();
	}

	@Override
	public ArrayList findValues() {
		// The typed text is not consulted; the same seven entries are returned in this order every
		// time.
		ArrayList<Cheque> cheques = new ArrayList<Cheque>();
		
		Cheque c = new Cheque();
		c.setSituacao(Cheque.ABERTO);
		cheques.add(c);

		c = new Cheque();
		c.setSituacao(Cheque.DEPOSITADO);
		cheques.add(c);

		c = new Cheque();
		c.setSituacao(Cheque.REPASSADO);
		cheques.add(c);

		c = new Cheque();
		c.setSituacao(Cheque.RESGATADO);
		cheques.add(c);
		
		c = new Cheque();
		c.setSituacao(Cheque.DEVOLVIDO);
		cheques.add(c);
		
		c = new Cheque();
		c.setSituacao(Cheque.CONCILIADO);
		cheques.add(c);

		c = new Cheque();
		c.setSituacao(Cheque.CANCELADO);
		cheques.add(c);
		
		return cheques;
	}

	@Override
	public String getFieldDescricao() {
		return "situacao";
	}

	@Override
	public String getFieldValue() {
		return "situacao";
	}
	
}
