/*
 * Create/edit form for bank instructions, built on the generic registration frame. The @Component
 * annotations bind each field to an InstrucaoBancaria property: the code is always disabled, and
 * the description is required, with its own validation message. The Consultar button opens the
 * search frame. setObjeto loads a chosen record and refreshes the fields. Before both insert and
 * update, the description is trimmed so surrounding blanks are never stored.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaInstrucaoBancaria;
import financeiro.persistencia.tables.InstrucaoBancaria;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;

@Permissao(type = "FORM", value = "cadastro.instrucao.bancaria")
public class FrameCadastroInstrucaoBancaria extends AbstractFrameCadastro {

    private InstrucaoBancaria instrucaoBancaria;
    
    /**
     * Always disabled, so the code can only come from a loaded record.
     */
    @Component( value = "idInstrucaoBancaria", alwaysDisable = true)
    private IntTextField tfIdInstrucaoBancaria;
    
    @Component( value = "descricao", isObrigatorio = true, messageValidate = "Informe a Descrição desta instrução bancária")
    private TextField tfDescricao;
    
    public FrameCadastroInstrucaoBancaria(Window win, boolean modal) {
        super(win, modal);
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Instrução Bancária", "Preencha os campos para cadastrar...", null);
        tfIdInstrucaoBancaria.setPreferredSize(50);
        tfDescricao.setPreferredSize(350);
        Panel geral = new Panel();

        geral.add(new Label("Código:"), label().line(0));
        geral.add(tfIdInstrucaoBancaria, grid().line(0).col(1).west());
        // btConsultar comes from the base frame. Pressing it calls consultar below.
        geral.add(btConsultar, grid().line(0).col(2).west().width(2));

        geral.add(new Label("Descrição:"), label().line(1));
        geral.add(tfDescricao, grid().line(1).col(1).west().fill().width(3));

        panelCenter.add(geral);

        setResizable(false);
    }

    public void consultar() {
        // The search frame opens modal, with this frame as its owner.
        GuiSecurity.show(this, new FrameConsultaInstrucaoBancaria(this, true));
    }

    @Override
    public Object newInstanceObject() {
        // Returns a fresh, empty entity each time it is called.
        return new InstrucaoBancaria();
    }

    @Override
    public Object getObjeto() {
        return instrucaoBancaria;
    }

    public void setObjeto(Object objeto) {
        // Any object that is not an InstrucaoBancaria throws ClassCastException here.
        this.instrucaoBancaria = (InstrucaoBancaria) objeto;
        refreshCampos();
    }
    
    @Override
    public void insertState(ActionEvent ae) {
        // The trim runs before the base insert logic, so that logic sees the trimmed description.
        tfDescricao.setValue(tfDescricao.getValue().trim());
        super.insertState(ae);
    }

    @Override
    protected void updateData() throws Exception {
        tfDescricao.setValue(tfDescricao.getValue().trim());
        super.updateData();
    }
}
