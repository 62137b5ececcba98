/*
 * Configures the Sicredi "carteira 1" panel of the bank-wallet form. It sets up fixed and
 * year-based sequence fields, runs the checks before the sequences are accepted, and assembles the
 * código cedente. validaCamposConta builds that code from the chosen account and records
 * numeroAgencia and numeroConta. validaRegrasSequencias later checks both values, and the focus
 * listener reuses them whenever the unidade cedente field gains or loses focus. The three
 * class-name getters tie the panel to the Sicredi nosso número, check-digit and 400-column remessa
 * classes.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.time.Year;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

public class PanelSicrediCarteira1 extends AbstractPanelCarteira {

	@Override
	public void initLabels() {
		this.lbSequencia1 = new Label("Sequência 1:");
		this.lbSequencia2 = new Label("Sequência 2:");
		this.lbSequencia3 = new Label("N° Sequencial Remessa:");
		this.lbSequencia4 = new Label("Ano Corrente:");
		this.lbSequencia5 = new Label("Nosso Número:");
	}
	
	@Override
	public void initTextFields() {
		// Sequences 1 and 2 are fixed at "1" and "0" and locked. Sequence 4 is locked to the last
		// two digits of the current year through the %ty conversion.
		this.tfSequencia1.setValue("1");
		this.tfSequencia1.setEnabled(false);

		this.tfSequencia2.setValue("0");
		this.tfSequencia2.setEnabled(false);

		this.tfSequencia4.setValue(String.format("%ty", Year.now()));		
		this.tfSequencia4.setEnabled(false);
		
		this.tfUnidadeCedente.setPlaceHolder("DV da Agência");
		
		// Recomposing on both focus events keeps tfCodigoCedente in step with whatever unidade
		// cedente the user typed.
		this.tfUnidadeCedente.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				validaCodigoUnidadeCedente();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				validaCodigoUnidadeCedente();
			}
		});
	}
	
	@Override
	public boolean validaRegrasSequencias() {
		// Checks stop at the first failure, each showing its own message, so the user sees one
		// problem at a time.
		if (!super.validaCampos()) {
			return false ;
		}
		
		if (Validate.isNullOrEmpty(tfSequencia3.getValue())) {
			MessagesDialog.informMessage(this, "Informe o número sequencial da remessa") ;
			return false ;
		}
		
		if (Validate.isNullOrEmpty(tfSequencia5.getValue())) {
			MessagesDialog.informMessage(this, "Informe a sequência Nosso Número.") ;
			return false ;
		}
		// Non-numeric text is reported to the user. Parsing drops leading zeros, as the
		// SicrediNossoNumero counter does, so "0234567" becomes 234567 and passes both checks
		// below, while "123456" is rejected.
		Integer nossoNumero ;
		try {
			nossoNumero = Integer.valueOf(tfSequencia5.getValue()) ;
		} catch (NumberFormatException e) {
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve ser apenas números.") ;
			return false ;
		}
		// A negative entry such as "-23456" starts with '-', which sorts below '2', so it fails
		// here too. "2345678" passes this check but fails the length check below.
		if (Integer.toString(nossoNumero).charAt(0) < '2') {
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve iniciar com um dígito maior que 1.") ;
			return false ;
		}
		if (Integer.toString(nossoNumero).length() != 6) {
			MessagesDialog.informMessage(this, "A sequência Nosso Número deve ter 6 dígitos.") ;
			return false ;
		}
		
		String unidadeCedente = tfUnidadeCedente.getValue() ;
		if (Validate.isNullOrEmpty(unidadeCedente)) {
			MessagesDialog.informMessage(this, "Informe a Unidade Cedente.") ;
			return false ;
		}
		
		// Once the value is known to be non-empty, exactly two characters are required, each
		// matching the digit-or-dot pattern on the next check.
		if (!Validate.isNullOrEmpty(unidadeCedente) && unidadeCedente.length() != 2) {
			MessagesDialog.informMessage(this, "A Unidade Cedente deve ter 2 dígitos.") ;
			return false ;
		}
		
		if (!Validate.isNullOrEmpty(unidadeCedente) && unidadeCedente.length() == 2 && !unidadeCedente.matches("[0-9.]+")) {
			MessagesDialog.informMessage(this, "A Unidade Cedente deve ser apenas números.") ;
			return false ;
		}
		
		// validando os dados das sequencias
		if (!Validate.isNullOrEmpty(this.numeroAgencia) && this.numeroAgencia.length() != 4) {
			MessagesDialog.informMessage(this, "O número da agência selecionada não possui 4 dígitos") ;
			return false ;
		}
		
		// Like the agency check above, this is skipped while numeroConta is empty; both values are
		// set only by validaCamposConta.
		if (!Validate.isNullOrEmpty(this.numeroConta) && numeroConta.length() != 5) {
			MessagesDialog.informMessage(this, "O número da conta selecionada não possui 5 dígitos") ;
			return false ;
		}
		
		String codigoCedente = tfCodigoCedente.getValue() ;
		// A 4-digit agency, a 2-digit unidade and a 5-digit account give 11 characters, e.g.
		// "0101" + "23" + "12345" = "01012312345".
		if (codigoCedente.length() != 9 && codigoCedente.length() != 11) {
			MessagesDialog.informMessage(this, "O código cedente deve ter 9 ou 11 dígitos.") ;
			return false ;
		}
		
		return true ;
	}
	
	/* (non-Javadoc)
	 * 
	 * O código cedente é formado por: agência + unidade cedente + conta.
	 * 
	 * @see financeiro.gui.components.panel.AbstractPanelCarteira#validaCamposConta(financeiro.persistencia.tables.AgenciaConta)
	 */
	@Override
	public void validaCamposConta(AgenciaConta conta) {
		String codigoCedente = "" ;
		this.numeroAgencia = conta.get_numeroAgencia() ;
		codigoCedente += this.numeroAgencia ;
		
		// The unidade cedente is taken from the text field when it holds two digits or dots.
		// Failing that, it comes from the account's agency DV under the same test, and otherwise
		// defaults to "00". Example: empty field, agency "0101", DV "23", account "12345" gives
		// "01012312345".
		if (!Validate.isNullOrEmpty(tfUnidadeCedente.getValue()) && tfUnidadeCedente.getValue().length() == 2 && tfUnidadeCedente.getValue().matches("[0-9.]+")) {
			codigoCedente += tfUnidadeCedente.getValue() ;
		} else if (!Validate.isNullOrEmpty(conta.get_dvAgencia()) && conta.get_dvAgencia().length() == 2 && conta.get_dvAgencia().matches("[0-9.]+"))  {
			codigoCedente += conta.get_dvAgencia() ;
		} else {
			codigoCedente += new String("00") ;
		}
		
		// numeroConta is kept on the panel so the focus listener and the length check can reuse
		// it.
		numeroConta = conta.getNumero() ;
		codigoCedente += this.numeroConta ;
		
		tfCodigoCedente.setValue(codigoCedente) ;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * O código cedente é formado por: agência + unidade cedente + conta.
	 * 
	 * @see financeiro.gui.components.panel.AbstractPanelCarteira#validaCodigoUnidadeCedente()
	 */
	@Override
	public void validaCodigoUnidadeCedente() {
		// Nothing changes until an account has set numeroAgencia. After that the field text is
		// used as typed, without the two-character test applied in validaCamposConta.
		if (!Validate.isNullOrEmpty(this.numeroAgencia)) {
			String codigoCedente = this.numeroAgencia + tfUnidadeCedente.getValue() + this.numeroConta ;
			tfCodigoCedente.setValue(codigoCedente) ;
		}
	}

	/**
	 * These getters return fully qualified class names as plain strings, so a misspelt name is not
	 * caught at compile time.
	 */
	@Override
	public String getClasseNossoNumero() {
		return "financeiro.boleto.emissao.SicrediNossoNumero";
	}

	@Override
	public String getClasseDV() {
		return "financeiro.boleto.emissao.SicrediDigitoVerificador";
	}

	@Override
	public String getClasseRemessa() {
		return "financeiro.boleto.remessa.SicrediRemessa400";
	}
}
