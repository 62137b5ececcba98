/*
 * Builds the list of remittance-file classes at construction by scanning the
 * financeiro.boleto.remessa package for classes assignable to AbstractArquivoRemessa. It sorts
 * them by name and feeds them to setItens as "value,label;" pairs.
 */
package financeiro.gui.components.combo;

import base.util.scan.ClassFilter;
import base.util.scan.ClassScan;

import financeiro.boleto.remessa.AbstractArquivoRemessa;

import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.util.Sorter;

public class ComboBoxRemessa extends Combo {

    public ComboBoxRemessa() {
        try {
            //Busca neste pacote as classes que estendem AbstractArquivoRemessa
            ArrayList<Class<?>> classes = ClassScan.getPackageClasses("financeiro.boleto.remessa", false, new ClassFilter() {

                @Override
                public boolean accept(Class<?> clazz) {
                    // isAssignableFrom also accepts AbstractArquivoRemessa itself when the scan
                    // returns it.
                    return (AbstractArquivoRemessa.class.isAssignableFrom(clazz));
                }

            });
            classes = Sorter.sortByAttribute("name", classes, true);

            // The first entry has an empty value. Each class then adds its fully qualified name as
            // the value and its simple name as the label.
            String itens = ",Selecione uma Remessa;";
            for (Class<?> clazz : classes) {
                itens += clazz.getName() + "," + clazz.getSimpleName() + ";";
            }
            this.setItens(itens);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
