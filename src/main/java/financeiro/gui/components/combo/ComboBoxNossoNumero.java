/*
 * Builds a selection list of the classes in the financeiro.boleto.emissao package that are
 * assignable to BancoNossoNumero, sorted by name, with a leading prompt whose value is empty.
 */
package financeiro.gui.components.combo;

import base.util.scan.ClassFilter;
import base.util.scan.ClassScan;

import financeiro.manager.BancoNossoNumero;

import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.util.Sorter;

@SuppressWarnings("all")
public class ComboBoxNossoNumero extends Combo {

	public ComboBoxNossoNumero() {
		try {
	    	ArrayList<Class<?>> classes = ClassScan.getPackageClasses("financeiro.boleto.emissao", false, new ClassFilter() {
				public boolean accept(Class<?> clazz) {
		    		return BancoNossoNumero.class.isAssignableFrom(clazz);
				}
			});
	    	classes = Sorter.sortByAttribute("name", classes, true);
			// itens no formato "valor,legenda;" por opcao
			String itens = ",Selecione um Nosso Número;";
			for (Class<?> clazz : classes) {
				itens += clazz.getName() + "," + clazz.getSimpleName() + ";";
			}
			setItens(itens);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
