/*
 * Configures a boleto carteira panel whose Sequência 2 and Unidade Cedente fields are read-only
 * copies of the Código Cedente and Beneficiário fields, refreshed whenever either source field
 * loses focus. Validation first runs the inherited field checks. It then requires Sequências 1 and
 * 3, a 2-character reference number and a 15-character Nosso Número, showing a dialog and
 * returning false at the first failure. Three getters return fully qualified class names as
 * strings for the nosso número, check digit and remittance logic.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

public class PanelCEFCarteira12 
	extends AbstractPanelCarteira {

	public PanelCEFCarteira12() {
		super();
	}
	
	public void initLabels() {

		lbSequencia1 = new Label("Sequência 1:");
		lbSequencia2 = new Label("N° Cedente:");
		lbSequencia3 = new Label("Sequência 3:");
		lbSequencia4 = new Label("N° Referência:");
		lbSequencia5 = new Label("Nosso Número:");
	}

	/**
	 * Both focus listeners call the same method, so leaving either source field refreshes both
	 * copies.
	 */
	public void initTextFields() {

		tfSequencia2.setEnabled(false);
		
		tfCodigoCedente.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

				validaCodigoUnidadeCedente();
				
			}
			public void focusGained(FocusEvent e) { }
		});
		
		tfUnidadeCedente.setEnabled(false);
		
		tfBeneficiario.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

				validaCodigoUnidadeCedente();
				
			}
			public void focusGained(FocusEvent e) { }
		});
	}

	public boolean validaRegrasSequencias() {

		if(!super.validaCampos()) return false;
		
		if(Validate.isNullOrEmpty(tfSequencia1.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 1.");
			return false;
		}
		
		if(Validate.isNullOrEmpty(tfSequencia3.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 3.");
			return false;
		}
		
		String numReferencia = tfSequencia4.getValue();
		if(Validate.isNullOrEmpty(numReferencia)) {
			
			MessagesDialog.informMessage(this, "Informe a sequência N° Referência.");
			return false;
		}
		if(numReferencia.length() != 2) {
			
			MessagesDialog.informMessage(this, "A sequência N° Referência deve ter 2 dígitos.");
			return false;
		}
		
		String nossoNumero = tfSequencia5.getValue();
		if(Validate.isNullOrEmpty(nossoNumero)) {
			
			MessagesDialog.informMessage(this, "Informe a sequência Nosso Número.");
			return false;
		}
		if(nossoNumero.length() != 15) {
			
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve ter 15 dígitos.");
			return false;
		}
		return true;
	}

	/**
	 * Account data plays no part in this carteira's checks.
	 */
	public void validaCamposConta(AgenciaConta conta) { }

	/**
	 * A blank source leaves its copy untouched, so clearing Código Cedente keeps the last value in
	 * Sequência 2 rather than blanking it.
	 */
	public void validaCodigoUnidadeCedente() {

		if(!Validate.isNullOrEmpty(tfCodigoCedente.getValue()))
			tfSequencia2.setValue(tfCodigoCedente.getValue());
		
		if(!Validate.isNullOrEmpty(tfBeneficiario.getValue()))
			tfUnidadeCedente.setValue(tfBeneficiario.getValue());
	}
	
	public String getClasseNossoNumero() {
		
		return "financeiro.boleto.emissao.CaixaEconomicaNossoNumeroSigcb240";
	}
	
	public String getClasseDV() {
		return "financeiro.boleto.emissao.CaixaEconomicaDigitoVerificadorSigcb240";
	}
	
	public String getClasseRemessa() {
		return "financeiro.boleto.remessa.CaixaRemessaSIGCB240E";
	}
}
