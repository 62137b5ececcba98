/*
 * Edits a DiaPreferencialVencimento record with a read-only code, a day-of-month combo and a
 * status combo, all in one non-resizable panel. Record handling goes through the
 * AbstractFrameCadastro hooks. newInstanceObject supplies new records, setObjeto stores one and
 * calls refreshCampos, and consultar opens FrameConsultaDiaPreferencialVencimento with its search
 * already run.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaDiaPreferencialVencimento;
import financeiro.persistencia.tables.DiaPreferencialVencimento;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.combo.ComboStatus;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;

@Permissao (value = "financeiro.cadastro.dia.preferencial.vencimento", type = "FORM")
public class FrameCadastroDiaPreferencialVencimento extends AbstractFrameCadastro {

    private DiaPreferencialVencimento diaPreferencialVencimento;

    @Component("idDiaPreferencialVencimento")
    private IntTextField tfDiaPreferencialVencimento;
    @Component("dia")
    private ComboInt cbDia;
    @Component("status")
    private ComboStatus cbStatus;

    public FrameCadastroDiaPreferencialVencimento(Window window, boolean mod) {

        super(window, mod);
    }

    public void initComponents() {

        initTelaInfo("Cadastro dia preferencial de vencimento", "Informe os dados ..", null);

        // Offers days 1 to 31, each with a code equal to its caption, so the stored dia is the
        // number shown.
        cbDia.setItens("1,1;2,2;3,3;4,4;5,5;6,6;7,7;8,8;9,9;10,10;11,11;12,12;13,13;14,14;15,15;16,16;17,17;18,18;19,19;20,20;21,21;22,22;23,23;24,24;25,25;26,26;27,27;28,28;29,29;30,30;31,31");

        Panel geral = new Panel();
        geral.add(new Label("Código:"), label().line(1).col(1));
        geral.add(tfDiaPreferencialVencimento, grid().line(1).col(2).west().fill());
        geral.add(btConsultar, grid().line(1).col(3).west());

        geral.add(new Label("Dia:"), label().line(2).col(1));
        geral.add(cbDia, grid().line(2).col(2).fill());
        geral.add(new Label("Status:"), label().line(3).col(1).fill());
        geral.add(cbStatus, grid().line(3).col(2));

        panelCenter.add(geral);

        this.setResizable(false);

        // The code field is disabled after layout, so the user cannot type an id.
        tfDiaPreferencialVencimento.setEnabled(false);
    }

    @Override
    public Object getObjeto() {

        return diaPreferencialVencimento;
    }

    public void setObjeto(Object objeto) {

        // The cast throws ClassCastException for any type other than DiaPreferencialVencimento. A
        // null passes.
        diaPreferencialVencimento = (DiaPreferencialVencimento) objeto;
        refreshCampos();
    }

    @Override
    public Object newInstanceObject() {

        return new DiaPreferencialVencimento();
    }

    public void consultar() {

        FrameConsultaDiaPreferencialVencimento frame = new FrameConsultaDiaPreferencialVencimento(this, true);
        frame.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frame);
    }

    public java.awt.Component getComponentFocusInsertState() {

        // Both this method and getComponentFocusNormalState return btCancel, so the insert and
        // normal states name the same component.
        return btCancel;
    }

    public java.awt.Component getComponentFocusNormalState() {

        return btCancel;
    }
}
