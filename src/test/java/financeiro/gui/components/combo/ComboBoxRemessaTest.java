/*
 * Checks that ComboBoxRemessa lists fully qualified remessa class names from one package. It
 * starts with an empty first entry and keeps out classes of that package that are not remessas.
 */
package financeiro.gui.components.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jdaap.gui.components.combo.Combo;

class ComboBoxRemessaTest {

	@Test
	void listaAsRemessasDoPacote() {
		ComboBoxRemessa combo = new ComboBoxRemessa();
		List<String> valores = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			// Each entry is a Combo.Item, and its value is the class name string that gets
			// compared below.
			valores.add(((Combo.Item) combo.getItemAt(i)).getValue());
		}

		// The first entry has an empty value, which leaves room for a "no choice" option ahead of
		// the class names.
		assertEquals("", valores.get(0));
		assertTrue(valores.contains("financeiro.boleto.remessa.ItauRemessa"), valores.toString());
		assertTrue(valores.contains("financeiro.boleto.remessa.SicrediRemessa400"), valores.toString());
		assertTrue(valores.contains("financeiro.boleto.remessa.CaixaRemessaSIGCB240"), valores.toString());
		// classes of the package that are no remessa stay out
		assertFalse(valores.contains("financeiro.boleto.remessa.SicoobNossoNumero"), valores.toString());
		// More than 30 entries shows that the list is built from the whole package and not from
		// the three names checked above.
		assertTrue(valores.size() > 30, valores.toString());
	}
}
