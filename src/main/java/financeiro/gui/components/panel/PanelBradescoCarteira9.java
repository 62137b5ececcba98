/*
 * Configures the sequence panel for Bradesco carteira 9. Sequência 1 is fixed at 0, Sequência 4
 * holds the current two-digit year, and Sequência 2 is a read-only copy of Código Cedente
 * left-padded to 7 characters when that field loses focus. validaCamposConta must be called with
 * the selected account before validaRegrasSequencias, because the check-digit flags start false
 * and would otherwise always block validation. Validation runs the common checks, then required
 * fields, then lengths and cedente consistency, and last the agency and account lengths and check
 * digits.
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

public class PanelBradescoCarteira9 extends AbstractPanelCarteira {
    
    /**
     * Set only by validaCamposConta; until then both are false and validation stops with a missing
     * check-digit message.
     */
    protected boolean possuiDVAgencia;
    protected boolean possuiDVConta;
    
    @Override
    public void initLabels() {
        this.lbSequencia1 = new Label("Sequência 1:");
        this.lbSequencia2 = new Label("Cedente (Sem DV):");
        this.lbSequencia3 = new Label("N° Sequencial Remessa:");
        this.lbSequencia4 = new Label("Ano Corrente:");
        this.lbSequencia5 = new Label("Nosso Número:");
    }

    @Override
    public void initTextFields() {
        this.tfSequencia1.setValue("0");
        this.tfSequencia1.setEnabled(false);
        
        this.tfSequencia2.setEnabled(false);
        
        // %ty gives the last two digits of the year. It is set once here, so a panel left open
        // into a new year keeps the old value.
        this.tfSequencia4.setValue(String.format("%ty", Year.now()));
        this.tfSequencia4.setEnabled(false);
        
        this.tfCodigoCedente.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                validaCodigoUnidadeCedente();
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });
    }

    @Override
    public boolean validaRegrasSequencias() {
        if(!super.validaCampos()) {
            return false;
        }
        
        // Sequência 2 is filled only by the focus handler, so it is still empty if Código Cedente
        // never lost focus.
        if(Validate.isNullOrEmpty(this.tfSequencia2.getValue())) {
            MessagesDialog.informMessage(this, "A sequência Cedente (Sem DV) deve ser informada.");
            return false;
        }
        
        if(Validate.isNullOrEmpty(this.tfSequencia3.getValue())) {
            MessagesDialog.informMessage(this, "A sequência N° Sequencial Remessa deve ser informada.");
            return false;
        }
        
        if(Validate.isNullOrEmpty(this.tfSequencia5.getValue())) {
            MessagesDialog.informMessage(this, "A sequência Nosso Número deve ser informada.");
            return false;
        }
        
        if(Validate.isNullOrEmpty(this.tfCNPJCedente.getValue())) {
           MessagesDialog.informMessage(this, "Informe o campo CNPJ");
           return false;
       }
        
        String cedente = this.tfSequencia2.getValue();
        // A code longer than 7 characters, such as 12345678, is copied unpadded and rejected here.
        if(cedente.length() != 7) {
            MessagesDialog.informMessage(this, "A sequência cedente deve possuir 7 dígitos.");
            return false;
        }
        
        // The typed code is left-padded with zeros to 7 characters, as done for Sequência 2, and
        // compared with the 7-character cedente.
        String cedenteFormatted = StringUtil.lpad(this.tfCodigoCedente.getValue(), 7, '0');
        // Catches a code edited after the copy, e.g. Sequência 2 holding 0001234 while Código
        // Cedente now reads 1235.
        if(!cedenteFormatted.equals(cedente)) {
            MessagesDialog.informMessage(this, "A sequência cedente deve ser igual ao campo Código Cedente.");
            return false;
        }
        
        
        // Nosso número must be exactly 9 characters; 12345678 fails.
        if(this.tfSequencia5.getValue().length() != 9) {
            MessagesDialog.informMessage(this, "A sequência Nosso Número deve possuir 9 dígitos.");
            return false;
        }
        
        // Skipped when the number is null or empty; agency 123 fails, 1234 passes.
        if(!Validate.isNullOrEmpty(this.numeroAgencia) && this.numeroAgencia.length() != 4) {
            MessagesDialog.informMessage(this, "O número da agência selecionada não possui 4 dígitos.");
            return false;
        }
        
        if(!Validate.isNullOrEmpty(this.numeroConta) && this.numeroConta.length() != 7) {
            MessagesDialog.informMessage(this, "O número da conta selecionada não possui 7 dígitos.");
            return false;
        }
        
        // The account's check-digit checks run last, after all field rules have passed.
        if(!this.possuiDVAgencia) {
            MessagesDialog.informMessage(this, "O cadastro de agência selecionado não possui dígito verificador.");
            return false;
        }
        
        if(!this.possuiDVConta) {
            MessagesDialog.informMessage(this, "O cadastro de conta selecionado não possui dígito verificador.");
            return false;
        }
        
        return true;
    }

    @Override
    public void validaCamposConta(AgenciaConta conta) {
        
        // Only stores the account data, with no messages; conta must not be null, since it is
        // dereferenced at once.
        this.numeroAgencia = conta.get_numeroAgencia();
        this.numeroConta = conta.getNumero();
        this.possuiDVAgencia = !Validate.isNullOrEmpty(conta.get_dvAgencia());
        this.possuiDVConta = !Validate.isNullOrEmpty(conta.getDvConta());
        
    }

    @Override
    public void validaCodigoUnidadeCedente() {
        if(this.tfCodigoCedente != null && !Validate.isNullOrEmpty(this.tfCodigoCedente.getValue())) {
            
            // Codes shorter than 7 digits are left-padded with zeros
            if(this.tfCodigoCedente.getValue().length() < 7) {
                String codigo = StringUtil.lpad(this.tfCodigoCedente.getValue(), 7, '0');
                this.tfSequencia2.setValue(codigo);
            } else {
                // Codes of 7 or more characters are copied unchanged, so an over-long code is
                // rejected later by the 7-character check.
                this.tfSequencia2.setValue(this.tfCodigoCedente.getValue());
            }
            
        }
    }
    
    @Override
    public String getClasseNossoNumero() {
        return "financeiro.boleto.emissao.BradescoNossoNumero";
    }

    @Override
    public String getClasseDV() {
        return "financeiro.boleto.emissao.BradescoDigitoVerificador";
    }
    
    @Override
    public String getClasseRemessa() {
        return "financeiro.boleto.remessa.BradescoRemessa";
    }

}
