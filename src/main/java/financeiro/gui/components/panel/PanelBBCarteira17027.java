/*
 * Configures the sequence panel for a carteira whose code is fixed at 027. Sequência 4 is locked
 * to 4 and Sequência 5 to 027, while Sequência 2 (N° Cedente) is read-only and filled from Código
 * Cedente when that field loses focus. Validation runs the common checks, then requires a
 * 3-character nosso número, a 7-character cedente and a 3-character remittance sequence. It shares
 * the nosso número and check digit classes with the 019 panel but names BBRemessa as its
 * remittance class.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

public class PanelBBCarteira17027 extends AbstractPanelCarteira {

    @Override
    public void initLabels() {
        this.lbSequencia1 = new Label("Nosso Número:");
        this.lbSequencia2 = new Label("N° Cedente:");
        this.lbSequencia3 = new Label("N° Sequencial Remessa:");
        this.lbSequencia4 = new Label("Sequência 4:");
        this.lbSequencia5 = new Label("Carteira:");
    }

    @Override
    public void initTextFields() {
        // Read-only; its only source is the copy made from Código Cedente.
        this.tfSequencia2.setEnabled(false);
        
        this.tfCodigoCedente.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // Each time the code field loses focus the copy is refreshed, so a value typed
                // without leaving the field is not yet in Sequência 2.
                validaCodigoUnidadeCedente();
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });
        
        this.tfSequencia4.setValue("4");
        this.tfSequencia4.setEnabled(false);
        
        this.tfSequencia5.setValue("027");
        this.tfSequencia5.setEnabled(false);
    }

    @Override
    public boolean validaRegrasSequencias() {
        if(!super.validaCampos()) {
            return false;
        }
        
        String nossoNumero = this.tfSequencia1.getValue();
        if(Validate.isNullOrEmpty(nossoNumero)) {
            MessagesDialog.informMessage(this, "Informe a sequência Nosso Número.");
            return false;
        }
        
        // A length test only: 012 passes, 12 and 0123 fail.
        if(nossoNumero.length() != 3) {
            MessagesDialog.informMessage(this, "A sequência Nosso Número deve ter 3 dígitos");
            return false;
        }
        
        String codigoCedente = this.tfSequencia2.getValue();
        // The copied code is not padded here, so it must already be 7 characters; 1234567 passes,
        // 12345 fails.
        if(codigoCedente.length() != 7) {
            MessagesDialog.informMessage(this, "A sequência número cedente deve ter 7 dígitos");
            return false;
        }
        
        String sequencialRemessa = this.tfSequencia3.getValue();
        if(Validate.isNullOrEmpty(sequencialRemessa)) {
            MessagesDialog.informMessage(this, "Informe a sequência N° Sequencial Remessa.");
            return false;
        }
        
        if(sequencialRemessa.length() != 3) {
            MessagesDialog.informMessage(this, "A sequência N° Sequencial Remessa deve ter 3 dígitos");
            return false;
        }
        
        return true;
    }
    
    @Override
    public void validaCamposConta(AgenciaConta conta) {
    }
    
    @Override
    public void validaCodigoUnidadeCedente() {
        // An empty code leaves the previous Sequência 2 value untouched.
        if(!Validate.isNullOrEmpty(this.tfCodigoCedente.getValue())) {
            this.tfSequencia2.setValue(this.tfCodigoCedente.getValue());
        }
    }

    @Override
    public String getClasseNossoNumero() {
        return "financeiro.boleto.emissao.BBNossoNumeroCarteira17Tipo1";
    }

    @Override
    public String getClasseDV() {
        return "financeiro.boleto.emissao.BBDigitoVerificador";
    }

    @Override
    public String getClasseRemessa() {
        return "financeiro.boleto.remessa.BBRemessa";
    }

}
