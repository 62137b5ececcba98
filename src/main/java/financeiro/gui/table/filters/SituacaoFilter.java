/*
 * Filter over a fixed list of transaction situations. Each entry is a Transacao holding only its
 * situacao, which is both the value and the described field.
 */
package financeiro.gui.table.filters;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;

public class SituacaoFilter extends ObjectFilter {
	
	public SituacaoFilter(Window owner, String field) {
		super(owner, field);
	}

	@Override
	public ArrayList findValues() {
		// These seven strings are returned in this order regardless of the typed text. The last
		// three are codes used as they stand.
		ArrayList<Transacao> transacoes = new ArrayList<>();
		Transacao t = new Transacao();
		t.setSituacao("ABERTO");
		transacoes.add(t);
		
		t = new Transacao();
		t.setSituacao("PAGO");
		transacoes.add(t);
		
		t = new Transacao();
		t.setSituacao("PARCIAL");
		transacoes.add(t);
		
		t = new Transacao();
		t.setSituacao("BAIXADA");
		transacoes.add(t);
		
		t = new Transacao();
		t.setSituacao("ACD");
		transacoes.add(t);
		
		t = new Transacao();
		t.setSituacao("CAN");
		transacoes.add(t);
		
		t = new Transacao();
		t.setSituacao("BXD");
		transacoes.add(t);
		
		return transacoes;
	}

	@Override
	public String getFieldDescricao() {
		return "situacao";
	}

	@Override
	public String getFieldValue() {
		return "situacao";
	}
	
	@Override
	public String getSqlStatement() {
		// All items selected means no condition, so null is returned.
		if (isAllSelected()){
			return null;
		}
		return super.getSqlStatement();
	}

	@Override
	public String descObject(Object object) {
		return null;
	}
	
}
