/*
 * Configures a Sicoob carteira panel with Sequências 1 to 3 defaulting to "0" but editable, and
 * Sequência 4 fixed to the two-digit current year. Validation, after the inherited field checks,
 * requires Sequências 1, 2, 3 and 5 and accepts a Sequencial Livre of exactly 5 characters.
 * Sequência 4 is not checked.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import java.time.Year;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

public class PanelSicoobCarteira1 
	extends AbstractPanelCarteira {

	public PanelSicoobCarteira1() {
		super();
	}
	
	public void initLabels() {

		lbSequencia1 = new Label("Sequência 1:");
		lbSequencia2 = new Label("Sequência 2:");
		lbSequencia3 = new Label("Sequência 3:");

		lbSequencia4 = new Label("Ano Corrente:");
		lbSequencia5 = new Label("Sequencial Livre:");
	}

	public void initTextFields() {

		tfSequencia1.setValue("0");
		tfSequencia2.setValue("0");
		tfSequencia3.setValue("0");
		
		// %ty yields the last two digits of the current year, set once when the fields are
		// initialised.
		tfSequencia4.setValue(String.format("%ty", Year.now()));
		tfSequencia4.setEnabled(false);
	}

	public boolean validaRegrasSequencias() {

		if(!super.validaCampos()) return false;
		
		if(Validate.isNullOrEmpty(tfSequencia1.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 1.");
			return false;
		}
		
		if(Validate.isNullOrEmpty(tfSequencia2.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 2.");
			return false;
		}
		
		if(Validate.isNullOrEmpty(tfSequencia3.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 3.");
			return false;
		}
		
		if(Validate.isNullOrEmpty(tfSequencia5.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 5.");
			return false;
		}
		
		// No padding is applied, so "42" fails and must be typed as "00042".
		if(tfSequencia5.getValue().length() != 5) {
			
			MessagesDialog.informMessage(this, "A sequência 5 deve ter 5 dígitos.");
			return false;
		}
		return true;
	}

	public void validaCamposConta(AgenciaConta conta) { }

	public void validaCodigoUnidadeCedente() { }
	
	public String getClasseNossoNumero() {
		
		return "financeiro.boleto.remessa.SicoobNossoNumero240";
	}
	
	public String getClasseDV() {
		return "financeiro.boleto.emissao.SicoobDigitoVerificador";
	}
	
	public String getClasseRemessa() {
		return "financeiro.boleto.remessa.SicoobRemessa240";
	}
}
