package financeiro.gui.table.filters;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;

/**
 * Options come from Transacao.situacoes, and every one starts selected through selectedValues.
 */
public class TransacaoSituacaoFilter extends ObjectFilter {

	public TransacaoSituacaoFilter(Window owner, String field) {
		super(owner, field);

		refresh();
		setAllItensSelected(false);
		String[] situacoes = Transacao.situacoes;
		for (int i = 0; i < situacoes.length; i++) {
			selectedValues.add(situacoes[i]);
		}
		
		table.updateUI();
		table.getTableHeader().updateUI();
	}

	@Override
	public ArrayList findValues() {
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		
		String[] situacoes = Transacao.situacoes;
		for (int i = 0; i < situacoes.length; i++) {
			// Blank text lists all situations. Otherwise a situation is kept when it contains
			// the typed text, ignoring case. For example, both "pago" and "pa" keep "PAGO".
			if (tfDescricao.getText().trim().equals("") || situacoes[i].toUpperCase().contains(tfDescricao.getText().toUpperCase())){
				Transacao t = new Transacao();
				t.setSituacao(situacoes[i]);
				transacoes.add(t);
			}
		}
		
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
	
}
