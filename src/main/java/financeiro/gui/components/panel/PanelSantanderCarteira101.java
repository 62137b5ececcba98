/*
 * Configures a Santander carteira panel in which Sequências 1 to 4 hold fixed values and are
 * read-only, leaving only the Nosso Número editable. When that field loses focus it is zero-padded
 * to 7 characters. Validation, after the inherited field checks, requires it to be present and
 * exactly 7 characters long.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

public class PanelSantanderCarteira101 
	extends AbstractPanelCarteira {

	public PanelSantanderCarteira101() {
		super();
	}
	
	public void initLabels() {

		lbSequencia1 = new Label("Sequência 1:");
		lbSequencia2 = new Label("Sequência 2:");
		lbSequencia3 = new Label("Sequência 3:");
		lbSequencia4 = new Label("Sequência 4:");
		lbSequencia5 = new Label("Nosso Número:");
	}

	public void initTextFields() {

		tfSequencia1.setValue("00000000");
		tfSequencia1.setEnabled(false);
		
		tfSequencia2.setValue("0");
		tfSequencia2.setEnabled(false);
		
		tfSequencia3.setValue("0");
		tfSequencia3.setEnabled(false);
		
		tfSequencia4.setValue("0");
		tfSequencia4.setEnabled(false);
		
		tfSequencia5.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

				validaCampoNossoNumero();
				
			}
			public void focusGained(FocusEvent e) { }
		});
	}

	public boolean validaRegrasSequencias() {

		if(!super.validaCampos()) return false;
		
		String nossoNumero = tfSequencia5.getValue();
		if(Validate.isNullOrEmpty(nossoNumero)) {
			
			MessagesDialog.informMessage(this, "Informe a sequência Nosso Número.");
			return false;
		}
		// Padding runs on focus loss only, so a value not yet padded, such as "123", fails here.
		if(nossoNumero.length() != 7) {
			
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve ter 7 dígitos.");
			return false;
		}
		return true;
	}

	public void validaCamposConta(AgenciaConta conta) { }

	public void validaCodigoUnidadeCedente() { }
	
	/**
	 * Pads only non-blank values shorter than 7 characters, so "123" becomes "0000123". A value of
	 * 8 or more characters is left as typed and rejected by validaRegrasSequencias.
	 */
	public void validaCampoNossoNumero() {
		
		if(!Validate.isNullOrEmpty(tfSequencia5.getValue()) &&
				tfSequencia5.getValue().length() < 7) {
			
			String valor = StringUtil.lpad(tfSequencia5.getValue(), 7, '0');
			
			tfSequencia5.setValue(valor);
		}
	}
	
	public String getClasseNossoNumero() {
		
		return "financeiro.boleto.emissao.SantanderNossoNumero";
	}
	
	public String getClasseDV() {
		return "financeiro.boleto.emissao.SantanderDigitoVerificador";
	}
	
	public String getClasseRemessa() {
		return "financeiro.boleto.remessa.SantanderRemessa";
	}
}
