/*
 * Configures a Cresol carteira panel where Sequência 1 is fixed at "0", Sequência 4 holds the
 * two-digit current year and Sequência 2 is derived from Código Cedente, all three read-only.
 * validaCamposConta must run with the selected account before validaRegrasSequencias. The account
 * length and check-digit rules read the agency number, account number and DV flags that it stores.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.time.Year;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

public class PanelCresolCarteira1 
	extends AbstractPanelCarteira {

	protected boolean possuiDVAgencia;
	
	/**
	 * Stays false until validaCamposConta sees a non-blank account check digit, so validation
	 * fails while no account has been passed in.
	 */
	protected boolean possuiDVConta;

	public PanelCresolCarteira1() {
		super();
	}
	
	public void initLabels() {

		lbSequencia1 = new Label("Sequência 1:");
		lbSequencia2 = new Label("Cedente (Sem DV):");
		lbSequencia3 = new Label("N° Sequencial Remessa:");
		lbSequencia4 = new Label("Ano Corrente:");
		lbSequencia5 = new Label("Nosso Número:");
	}

	public void initTextFields() {

		tfSequencia1.setValue("0");
		tfSequencia1.setEnabled(false);
		
		tfSequencia2.setEnabled(false);
				
		// %ty formats the last two digits of the current year.
		tfSequencia4.setValue(String.format("%ty", Year.now()));
		tfSequencia4.setEnabled(false);
		
		tfCodigoCedente.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

				validaCodigoUnidadeCedente();
				
			}
			public void focusGained(FocusEvent e) { }
		});
	}

	/**
	 * Checks run in order and stop at the first failure: required fields, the 7-character cedente,
	 * its match with the padded Código Cedente, and an 11-character Nosso Número. Then come the
	 * agency and account lengths, each skipped when that number is blank, and finally the account
	 * check digit.
	 */
	public boolean validaRegrasSequencias() {

		if(!super.validaCampos()) return false;
		
		if(Validate.isNullOrEmpty(tfSequencia2.getValue())) {
			
			MessagesDialog.informMessage(this, "A sequência Cedente (Sem DV) deve ser informada.");
			return false;
		}
		if(Validate.isNullOrEmpty(tfSequencia3.getValue())) {
			
			MessagesDialog.informMessage(this, "A sequência N° Sequencial Remessa deve ser informada.");
			return false;
		}
		if(Validate.isNullOrEmpty(tfSequencia5.getValue())) {
			
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve ser informada.");
			return false;
		}
		
		if(Validate.isNullOrEmpty(tfCNPJCedente.getValue())) {
			
			MessagesDialog.informMessage(this, "Informe o campo CNPJ");
			return false;
		}
		
		String cedente = tfSequencia2.getValue();
		if(cedente.length() != 7) {
			
			MessagesDialog.informMessage(this, "A sequência cedente deve possuir 7 dígitos.");
			return false;
		}
		
		// The typed code is left-padded with zeros to 7 characters, as done for Sequência 2, and
		// compared with the 7-character cedente.
		String cedenteFormatted = StringUtil.lpad(tfCodigoCedente.getValue(), 7, '0');
		if(!cedenteFormatted.equals(cedente)) {
			
			MessagesDialog.informMessage(this, "A sequência cedente deve ser igual ao campo Código Cedente.");
			return false;
		}
		
		if(tfSequencia5.getValue().length() != 11) {
			
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve possuir 11 dígitos.");
			return false;
		}
		
		if(!Validate.isNullOrEmpty(numeroAgencia) && numeroAgencia.length() != 4) {
			
			MessagesDialog.informMessage(this, "O número da agência selecionada não possui 4 dígitos.");
			return false;
		}
		
		if(!Validate.isNullOrEmpty(numeroConta) && numeroConta.length() != 5) {
			
			MessagesDialog.informMessage(this, "O número da conta selecionada não possui 7 dígitos.");
			return false;
		}
		
		if(!possuiDVConta) {
			
			MessagesDialog.informMessage(this, "O cadastro de conta selecionado não possui dígito verificador.");
			return false;
		}

		return true;
	}

	public void validaCamposConta(AgenciaConta conta) {
		
		// numeroAgencia and numeroConta are inherited fields read by the length checks in
		// validaRegrasSequencias.
		this.numeroAgencia = conta.get_numeroAgencia();
		this.numeroConta = conta.getNumero();
		this.possuiDVAgencia = !Validate.isNullOrEmpty(conta.get_dvAgencia());
		this.possuiDVConta = !Validate.isNullOrEmpty(conta.getDvConta());
	}
	
	/**
	 * Left-pads shorter codes with zeros to 7 characters, so "1234" becomes "0001234". Codes of 7
	 * or more characters are copied as typed, and a longer one then fails the 7-character check.
	 */
	public void validaCodigoUnidadeCedente() {
		
		if(tfCodigoCedente == null || 
				Validate.isNullOrEmpty(tfCodigoCedente.getValue()))
			return;
		
		if(tfCodigoCedente.getValue().length() < 7) {
			
			String codigo = StringUtil.lpad(tfCodigoCedente.getValue(), 7, '0');
			tfSequencia2.setValue(codigo);
			
		} else tfSequencia2.setValue(tfCodigoCedente.getValue());
	}
	
	public String getClasseNossoNumero() {
		
		return "financeiro.boleto.emissao.CresolNossoNumeroCNAB400";
	}
	
	public String getClasseDV() {
		return "financeiro.boleto.emissao.CresolDigitoVerificadorCNAB400";
	}
	
	public String getClasseRemessa() {
		return "financeiro.boleto.remessa.CresolRemessaCNAB400";
	}
}
