package jdaap.gui.components.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import financeiro.gui.components.combo.ComboTipoParcela;

/**
 * Options "VALUE,Label;…" as the report filter of parcel types reads them: the value chosen,
 * trimmed and never null, and the label as the selected item the screens compare.
 */
class ComboTest {

	@Test
	void givesTheValueAndTheLabelOfTheOptionChosen() {
		ComboTipoParcela combo = new ComboTipoParcela();
		// the first option " ,Normal" is chosen at start and its blank value means Normal
		assertEquals("", combo.getValue());
		assertTrue(combo.isNormal());
		assertEquals("Normal", combo.getSelectedItem());

		combo.setValue("TODOS");
		assertTrue(combo.isTodos());
		assertFalse(combo.isNormal());
		assertEquals("-- Todos --", combo.getSelectedItem());

		combo.setSelectedItem("RC - Reemb. Convênio");
		assertTrue(combo.isReembolsoConvenio());
	}
}
