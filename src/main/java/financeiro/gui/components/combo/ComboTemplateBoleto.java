/*
 * Offers a fixed set of boleto print templates. Each entry is a "code,description;" pair whose
 * description comes from AbstractReportInterface.getDescTemplate for that same code, so the code
 * is stored as the value while the looked-up text is shown.
 */
package financeiro.gui.components.combo;

import base.gui.reports.pdf.AbstractReportInterface;

import jdaap.gui.components.combo.Combo;

public class ComboTemplateBoleto extends Combo {

    public ComboTemplateBoleto() {
        // The order of this concatenation is the order users see. A new template needs its code
        // written twice, once as the value and once as the getDescTemplate argument, followed by
        // ";".
        String itens = "M02_03BOLETOS,"+ AbstractReportInterface.getDescTemplate("M02_03BOLETOS") + ";"
                     + "M03_03BOLETOS,"+ AbstractReportInterface.getDescTemplate("M03_03BOLETOS") + ";"
                     + "M04_02BOLETOS,"+ AbstractReportInterface.getDescTemplate("M04_02BOLETOS") + ";"
                     + "M05_ENVELOPE,"+ AbstractReportInterface.getDescTemplate("M05_ENVELOPE") + ";"
                     + "M06_02BOLETOS," + AbstractReportInterface.getDescTemplate("M06_02BOLETOS") + ";"
                     + "M01_02BOLETOS_CAIXA," + AbstractReportInterface.getDescTemplate("M01_02BOLETOS_CAIXA") + ";"
                     + "M08_02BOLETOS_BANRI," + AbstractReportInterface.getDescTemplate("M08_02BOLETOS_BANRI") + ";"
                     + "M09_02BOLETOS_SAFRA," + AbstractReportInterface.getDescTemplate("M09_02BOLETOS_SAFRA") + ";"
                     + "M10_03BOLETOS," + AbstractReportInterface.getDescTemplate("M10_03BOLETOS") + ";"
                     + "M11_02BOLETOS_CRESOL," + AbstractReportInterface.getDescTemplate("M11_02BOLETOS_CRESOL") + ";"
                     + "M12_01BOLETOS_CRESOL," + AbstractReportInterface.getDescTemplate("M12_01BOLETOS_CRESOL") + ";"
                     + "M13_03BOLETOS," + AbstractReportInterface.getDescTemplate("M13_03BOLETOS") + ";";
        // The string is passed in one call, so the items are set once at construction.
        setItens(itens);
    }

}
