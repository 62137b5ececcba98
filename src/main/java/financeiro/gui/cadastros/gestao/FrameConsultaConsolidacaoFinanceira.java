package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;

import java.awt.Window;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsultaConsolidacaoFinanceira extends FrameCadastroConsolidacaoFinanceiraLista {

    private Integer ano;

    public FrameConsultaConsolidacaoFinanceira(Window window, boolean modal) {
        super(window, modal);
        // Runs after the superclass setup; ano is still null at this point.
        refreshCampos();
    }

    public void initComponents() {
        super.initComponents();
        initTelaInfo("Consolidação Financeira - Consulta", "Períodos de Consolidação Financeira...", "consolidacao_financeira_40.png");
        // This view is read-only: creation, removal and the situação and ano filters are hidden.
        // getSituacao returns null and getAno the ano set by setAno to match.
        btNova.setVisible(false);
        btRemover.setVisible(false);
        lbSituacao.setVisible(false);
        tfSituacao.setVisible(false);
        lbAno.setVisible(false);
        tfAno.setVisible(false);
        lbSituacao.setVisible(false);
    }

    @Override
    protected String getSituacao() {
        return null;
    }

    public Integer getAno() {
        return ano;
    }

    public void setAno(Integer ano) {
        this.ano = ano;
        // Changing the year reloads the fields immediately.
        refreshCampos();
    }
}
