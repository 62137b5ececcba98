/*
 * Builds a combo of the check-digit implementations found in the financeiro.boleto.emissao
 * package, sorted by class name. Each class assignable to BancoDigitoVerificador becomes an entry
 * written as its fully qualified name, a comma and its simple name, ended by a semicolon. These
 * follow a prompt entry with nothing before its comma. Any scan error is printed and leaves the
 * combo without items.
 */
package financeiro.gui.components.combo;

import base.util.scan.ClassFilter;
import base.util.scan.ClassScan;

import financeiro.manager.BancoDigitoVerificador;

import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.util.Sorter;

public class ComboBoxDigitoVerificador extends Combo {
	
	@SuppressWarnings("rawtypes")
	public ComboBoxDigitoVerificador() {
		super();
		try {
			ArrayList<Class<?>> classes = ClassScan.getPackageClasses("financeiro.boleto.emissao", false, new ClassFilter() {

				@Override
				public boolean accept(Class<?> clazz) {
					return BancoDigitoVerificador.class.isAssignableFrom(clazz);
				}
			});
			
			classes = Sorter.sortByAttribute("name", classes, true);
			String itens = ",Selecione um D\u00edgito Verificador;";
			for(Class<?> clazz : classes) {
					itens += clazz.getName() +","+ clazz.getSimpleName() +";";
			}
			super.setItens(itens);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
