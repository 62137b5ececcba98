package base.gui.components.combo;

import jdaap.gui.components.combo.Combo;

/**
 * Choice of a personalized document (letter template) of a kind (setTipoConsulta, such as
 * "COBRANCA"). The documents module that keeps those templates is not part of this program, so
 * refresh() offers only the empty choice ("no document").
 */
public class ComboBoxDocumentoPersonalizado extends Combo {

	private static final long serialVersionUID = 1L;

	private String tipoConsulta;

	public ComboBoxDocumentoPersonalizado() {
		refresh();
	}

	public void setTipoConsulta(String tipoConsulta) {
		this.tipoConsulta = tipoConsulta;
	}

	public void refresh() {
		setItens(",-- Nenhum --");
	}
}
