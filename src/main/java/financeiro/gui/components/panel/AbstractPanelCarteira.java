/*
 * Base for the bank-specific carteira setup panels. It lays out a bordered grid of beneficiary,
 * cedente unit, cedente code, five sequence fields and CNPJ, and checks the two fields common to
 * all banks. Subclasses give the five sequence labels their text, set field defaults and locks,
 * apply per-bank validation and name the classes for nosso número, check digit and remittance.
 * Call order matters: initLabels must run before initPanelSequencias, because the grid adds the
 * lbSequencia labels that only initLabels creates, and initTextFields must run after it, since it
 * configures fields created there. numeroAgencia and numeroConta are filled by a subclass's
 * validaCamposConta and read during its validation.
 */
package financeiro.gui.components.panel;

import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

public abstract class AbstractPanelCarteira extends Panel {
    
    /**
     * Created by the subclass's initLabels; their text gives the five generic sequences their
     * meaning for each bank.
     */
    protected Label lbSequencia1;
    protected Label lbSequencia2;
    protected Label lbSequencia3;
    protected Label lbSequencia4;
    protected Label lbSequencia5;
    
    protected TextField tfBeneficiario;
    
    /**
     * Generic inputs whose meaning, defaults and length rules come from the subclass.
     */
    protected TextField tfSequencia1;
    protected TextField tfSequencia2;
    protected TextField tfSequencia3;
    protected TextField tfSequencia4;
    protected TextField tfSequencia5;
    protected TextField tfUnidadeCedente;
    protected TextField tfCodigoCedente;
    protected TextField tfCNPJCedente;
    
    protected Panel panelSequencias;
   
    /**
     * Agency and account numbers of the selected account, kept by a subclass's validaCamposConta
     * for later length checks; null until then.
     */
    protected String numeroAgencia;
    protected String numeroConta;
    
    /**
     * Creates every text field and builds the five-row grid. Calling it again replaces the fields
     * and drops any listeners or values initTextFields gave the old ones.
     */
    public void initPanelSequencias() {
        this.tfBeneficiario = new TextField();
        this.tfUnidadeCedente = new TextField();
        this.tfUnidadeCedente.setPreferredSize(125);
        this.tfCodigoCedente = new TextField();
        this.tfCodigoCedente.setPreferredSize(125);
        this.tfSequencia1 = new TextField();
        this.tfSequencia2 = new TextField();
        this.tfSequencia3 = new TextField();
        this.tfSequencia4 = new TextField();
        this.tfSequencia5 = new TextField();
        this.tfCNPJCedente = new TextField();
        
        panelSequencias = Panel.withBorderedTitle("Configurações/Sequências");
        
        // Grid row counter; each increment moves the next pairs down, with labels in columns 0 and
        // 2 and fields in 1 and 3.
        Integer line = 0;
        
        this.panelSequencias.add(Label.with("Cedente (Beneficiário):"), label().pos(line, 0));
        // The beneficiary field spans five columns, so it stretches across the width taken by the
        // two label/field pairs below it.
        this.panelSequencias.add(tfBeneficiario, grid().pos(line, 1).west().fill().width(5));
        
        line++;

        this.panelSequencias.add(Label.with("Unidade Cedente:"), label().pos(line, 0));
        this.panelSequencias.add(this.tfUnidadeCedente, grid().pos(line, 1).west().fill());
        this.panelSequencias.add(Label.with("Código Cedente:"), label().pos(line, 2));
        this.panelSequencias.add(this.tfCodigoCedente, grid().pos(line, 3).west().fill());

        line++;

        this.panelSequencias.add(this.lbSequencia1, label().pos(line, 0));
        this.panelSequencias.add(this.tfSequencia1, grid().pos(line, 1).west().fill());
        this.panelSequencias.add(this.lbSequencia2, label().pos(line, 2));
        this.panelSequencias.add(this.tfSequencia2, grid().pos(line, 3).west().fill());

        line++;

        this.panelSequencias.add(this.lbSequencia3, label().pos(line, 0));
        this.panelSequencias.add(this.tfSequencia3, grid().pos(line, 1).west().fill());
        this.panelSequencias.add(this.lbSequencia4, label().pos(line, 2));
        this.panelSequencias.add(this.tfSequencia4, grid().pos(line, 3).west().fill());
        
        line++;
        
        this.panelSequencias.add(this.lbSequencia5, label().pos(line, 0));
        this.panelSequencias.add(this.tfSequencia5, grid().pos(line, 1).west().fill());
        this.panelSequencias.add(Label.with("CNPJ:"), label().pos(line, 2));
        this.panelSequencias.add(this.tfCNPJCedente, grid().pos(line, 3).west().fill());
    }

    public abstract void initLabels();
    
    public abstract void initTextFields();
    
    /**
     * Returns false after showing a message for the first failing rule, true when all pass.
     */
    public abstract boolean validaRegrasSequencias();
    
    /**
     * Receives the selected account so the panel can keep its data for its own validation.
     */
    public abstract void validaCamposConta(AgenciaConta conta);
    
    /**
     * In the subclasses here, runs when Código Cedente loses focus and copies that code into
     * Sequência 2.
     */
    public abstract void validaCodigoUnidadeCedente();
    
    public Panel getPanelSequencias() {
        return this.panelSequencias;
    }
    
    /**
     * Checks only beneficiary and cedente code, stopping at the first empty one with a dialog;
     * sequence fields are left to the subclass.
     */
    public boolean validaCampos() {
        if(Validate.isNullOrEmpty(this.tfBeneficiario.getValue())) {
            MessagesDialog.informMessage(this, "Informe o cedente.");
            return false;
        }
        
        if(Validate.isNullOrEmpty(this.tfCodigoCedente.getValue())) {
            MessagesDialog.informMessage(this, "Informe o código do cedente.");
            return false;
        }
        
        return true;
    }
    
    /**
     * These return fully qualified class names as strings, one each for nosso número, check digit
     * and remittance.
     */
    public abstract String getClasseNossoNumero();
    
    public abstract String getClasseDV();
    
    public abstract String getClasseRemessa();

    public TextField getTfSequencia1() {
        return tfSequencia1;
    }

    /**
     * Setters only swap the reference; the new field is not added to panelSequencias, which keeps
     * showing the old component.
     */
    public void setTfSequencia1(TextField tfSequencia1) {
        this.tfSequencia1 = tfSequencia1;
    }

    public TextField getTfSequencia2() {
        return tfSequencia2;
    }

    public void setTfSequencia2(TextField tfSequencia2) {
        this.tfSequencia2 = tfSequencia2;
    }

    public TextField getTfSequencia3() {
        return tfSequencia3;
    }

    public void setTfSequencia3(TextField tfSequencia3) {
        this.tfSequencia3 = tfSequencia3;
    }

    public TextField getTfSequencia4() {
        return tfSequencia4;
    }

    public void setTfSequencia4(TextField tfSequencia4) {
        this.tfSequencia4 = tfSequencia4;
    }

    public TextField getTfSequencia5() {
        return tfSequencia5;
    }

    public void setTfSequencia5(TextField tfSequencia5) {
        this.tfSequencia5 = tfSequencia5;
    }

    public TextField getTfUnidadeCedente() {
        return tfUnidadeCedente;
    }

    public void setTfUnidadeCedente(TextField tfUnidadeCedente) {
        this.tfUnidadeCedente = tfUnidadeCedente;
    }

    public TextField getTfCodigoCedente() {
        return tfCodigoCedente;
    }

    public void setTfCodigoCedente(TextField tfCodigoCedente) {
        this.tfCodigoCedente = tfCodigoCedente;
    }

    public TextField getTfCNPJCedente() {
        return tfCNPJCedente;
    }

    public void setTfCNPJCedente(TextField tfCNPJCedente) {
        this.tfCNPJCedente = tfCNPJCedente;
    }

    public TextField getTfBeneficiario() {
        return tfBeneficiario;
    }

    public void setTfBeneficiario(TextField tfBeneficiario) {
        this.tfBeneficiario = tfBeneficiario;
    }
    
    
    
    
}
