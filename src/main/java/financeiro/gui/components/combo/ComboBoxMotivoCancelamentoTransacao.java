/*
 * Lists transaction-cancellation reasons ordered by description, with the "all" placeholder turned
 * off by default. refresh() builds a filter with no fields set through populaObjeto(), queries
 * with a where clause that adds no condition, and replaces the combo's data. getObject() returns
 * null for any entry without an id.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.MotivoCancelamentoTransacao;

import java.util.ArrayList;

@SuppressWarnings("all")
public class ComboBoxMotivoCancelamentoTransacao extends AbstractComboBoxFlex {
	
	public ComboBoxMotivoCancelamentoTransacao() {
		super(new ArrayList(), "descricao", "idMotivoCancelamentoTransacao");
		setItemTodos(false);
		refresh();
	}

	@Override
	public void changeSelectionEvent() {
		
	}

	public void refresh() {
		clear();
		ArrayList dados = new ArrayList(0);
		if(isItemTodos()) {
			addItemTodos(dados);
		}
		MotivoCancelamentoTransacao motivoCancelamento = (MotivoCancelamentoTransacao) populaObjeto();
		// The shown populaObjeto always returns a new object, so this return is not reached with
		// it.
		if (motivoCancelamento == null) return;
		try {
			String where = " 1=1 ";
			ArrayList<MotivoCancelamentoTransacao> motivos = with().findByOthersFields(motivoCancelamento,
					Session.getUsuario(), where, " mct.descricao ", null);
			dados.addAll(motivos);
			setDados(dados);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object populaObjeto() {
		return new MotivoCancelamentoTransacao();
	}
	
	@Override
	public MotivoCancelamentoTransacao getObject() {
		MotivoCancelamentoTransacao motivo = (MotivoCancelamentoTransacao) super.getObject();
		if (motivo == null) return null;
		if (motivo.getIdMotivoCancelamentoTransacao() == null ) return null;
		return motivo;
	}

	public void addItemTodos(ArrayList dados) {
		MotivoCancelamentoTransacao motivoCancelamento = new MotivoCancelamentoTransacao();
		motivoCancelamento.setDescricao("-- Todos --");
		dados.add(motivoCancelamento);
	}
}
