/*
 * Configures an Itaú carteira panel whose Sequências 1, 2 and 4 start at "0" but stay editable.
 * Validation requires every sequence to be filled and the Nosso Número to be exactly 8 characters,
 * stopping with a dialog at the first failure. Account data and cedente fields play no part, so
 * their hooks are empty.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

public class PanelItauCarteira109 
	extends AbstractPanelCarteira {

	public PanelItauCarteira109() {
		super();
	}
	
	public void initLabels() {

		lbSequencia1 = new Label("Sequência 1:");
		lbSequencia2 = new Label("Sequência 2:");
		lbSequencia3 = new Label("N° Sequencial Remessa:");
		lbSequencia4 = new Label("Sequência 4:");
		lbSequencia5 = new Label("Nosso Número:");
	}

	public void initTextFields() {

		tfSequencia1.setValue("0");
		tfSequencia2.setValue("0");
		tfSequencia4.setValue("0");
	}

	/**
	 * The inherited field checks run first; the sequence checks here run only if they pass.
	 */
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

		if(Validate.isNullOrEmpty(tfSequencia4.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe a sequência 4.");
			return false;
		}
		
		// Sequência 3 has no default, so on a fresh panel it is the first sequence that can fail.
		String sequencialRemessa = tfSequencia3.getValue();
		if(Validate.isNullOrEmpty(sequencialRemessa)) {
			
			MessagesDialog.informMessage(this, "Informe a sequência N° Sequencial Remessa.");
			return false;
		}
		
		String nossoNumero = tfSequencia5.getValue();
		if(Validate.isNullOrEmpty(nossoNumero)) {
			
			MessagesDialog.informMessage(this, "Informe a sequência Nosso Número.");
			return false;
		}
		// Any length other than 8 fails, for example 7 characters; no padding is applied here.
		if(nossoNumero.length() != 8) {
			
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve ter 8 dígitos.");
			return false;
		}
		
		return true;
	}

	public void validaCamposConta(AgenciaConta conta) { }
	
	public void validaCodigoUnidadeCedente() {}
	
	public String getClasseNossoNumero() {
		
		return "financeiro.boleto.emissao.ItauNossoNumero";
	}
	
	public String getClasseDV() {
		return "financeiro.boleto.emissao.ItauDigitoVerificador";
	}
	
	public String getClasseRemessa() {
		return "financeiro.boleto.remessa.ItauRemessa";
	}
}
