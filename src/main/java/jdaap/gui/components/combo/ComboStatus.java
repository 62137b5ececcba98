package jdaap.gui.components.combo;

/**
 * Combo of a record's status: ATIVO or INATIVO.
 */
public class ComboStatus extends Combo {

	public ComboStatus() {
		super("ATIVO,Ativo;INATIVO,Inativo");
	}
}
