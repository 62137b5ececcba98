/*
 * Edits a discount (Desconto) record in an AbstractFrameCadastro form. Fields tagged with
 * @Component are not created here, so initComponents only configures them and lays them out in two
 * panels: a "Dados do Desconto" grid with the consultar button beside the code, and an "Instruções
 * Bancárias" panel for the instruction text. Inherited code supplies the buttons, the estado value
 * and the super methods this class extends. changeState and refreshCampos both end by calling
 * actionValidarConvenio, which keeps the two convênio checkboxes coupled whenever estado is not
 * NORMAL. validaCampos adds a Dia Limite rule before the inherited validation runs.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.persistencia.tables.Desconto;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Cadastro de descontos.
 */
@Permissao(type = "FORM", value = "cadastro.desconto")
public class FrameCadastroDesconto extends AbstractFrameCadastro {

    /**
     * Record currently shown. setObjeto sets it and getObjeto returns it, while newInstanceObject
     * supplies a fresh Desconto.
     */
    protected Desconto desconto;

    //Campos
    @Component(value = "idDesconto", alwaysDisable = true)
    private IntTextField tfIdDesconto;
    /**
     * Each value string is the key the field is registered under. messageValidate appears only on
     * some fields and holds a per-field prompt such as "Informe a descrição".
     */
    @Component(value = "descricao", messageValidate = "Informe a descrição")
    private TextField tfDescricao;
    @Component(value = "idPlanoConta", messageValidate = "Informe o plano de conta")
    private PlanoContaDespesaLov tfPlanoConta;
    @Component("tipoCalculo")
    private Combo tfTipoCalculo;
    @Component("status")
    private Combo tfStatus;
    @Component(value = "valor", messageValidate = "Informe o valor")
    private DoubleTextField tfValor;
    @Component(value = "ordem", messageValidate = "Informe a ordem")
    private IntTextField tfOrdem;
    @Component(value = "descontoPadrao", messageValidate = "Informe a desconto padrão")
    private Check tfDescontoPadrao;
    @Component("dataLimite")
    private Combo tfDataLimiteTipo;
    @Component("diaVencimento")
    private IntTextField tfDiaLimite;
    @Component("descontoSob")
    private Combo tfDescontoSob;
    @Component("instrucao")
    private TextArea tfInstrucao;
    @Component("validarConvenio")
    private Check tfValidarConvenio;
    @Component("tipoVencimento")
    private Combo tfTipoVencimento;
    @Component("aplicarDescontoSobPerdaConvenio")
    private Check tfAplicarDescontoSobPerdaConvenio;
    @Component("considerarSabadosComoDiaUtil")
    private Check tfConsiderarSabadosComoDiaUtil;
    @Component("desconsiderarFinaisSemanaFeriados")
    private Check tfDesconsiderarFinaisSemanaFeriados;
    @Component("validarConvenioNaoReembolsavel")
    private Check tfValidarConvenioNaoReembolsavel;

    public FrameCadastroDesconto(Window pai, boolean modal) {
        super(pai, modal);
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Desconto", "Informe os dados do desconto...", "descontos_40.png");

        //Panel Central
        Panel geral = new Panel();

        tfPlanoConta.setText("int");

        //Especifico
        tfIdDesconto.setPreferredSize(100);
        tfPlanoConta.setPreferredSize(445);
        tfDescricao.setPreferredSize(445);
        tfValor.setPreferredSize(100);
        tfInstrucao.setPreferredSize(415, 100);
        tfOrdem.setPreferredSize(100);
        // Items are passed as code,caption pairs joined by semicolons, so "PERCENTUAL,Percentual"
        // yields the code PERCENTUAL with the caption Percentual.
        tfTipoCalculo.setItens("PERCENTUAL,Percentual;VALOR,Valor");
        tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
        tfDescontoPadrao.setText("Desconto Padrão.");
        tfTipoVencimento.setItens("DIA_FIXO,Dia Fixo;VENCIMENTO_UTIL,Vencimento Útil;VENCIMENTO_UTIL_ANT,Vencimento Útil Anterior;DIA_UTIL,Dia Útil");
        // If the combo's value equals Desconto.DIA_MES, validaCampos requires tfDiaLimite. The
        // other option ties the limit to the due date instead.
        tfDataLimiteTipo.setItens("VENCIMENTO_MES,Para pagamento até a data de vencimento;DIA_MES,Para pagamento até o dia XX(dia limite)");
        tfDescontoSob.setItens("VALOR_FINAL,Desconto deve ser calculado sob o valor final da parcela (valor original - convênios);VALOR_ORIGINAL,Desconto deve ser calculado sob o valor original;VALOR_ORIGINAL_SEM_CONVENIO,Desconto deve ser calculado sob o valor original sem convênios fixos (não perdem)");
        tfValidarConvenio.setText("Não aplicar este desconto para parcelas que possuem convênios da modalidade Bolsa.");
        // Both convênio checkboxes send their clicks to actionValidarConvenio, so changing either
        // one re-evaluates the pair together.
        tfValidarConvenio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                actionValidarConvenio();
            }
        });
        tfAplicarDescontoSobPerdaConvenio.setText("Aplicar este desconto somente após perda de convênio.");
        tfConsiderarSabadosComoDiaUtil.setText("Considerar sábados como dia útil (Somente p/ opção 'Dia Útil').");
        tfDesconsiderarFinaisSemanaFeriados.setText("Desconsiderar Finais de Semana e Feriados");
        tfValidarConvenioNaoReembolsavel.setText("Não aplicar este desconto para parcelas que possuem convênios do tipo não reembolsável.");
        tfValidarConvenioNaoReembolsavel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                actionValidarConvenio();
            }
        });


        Panel panelCampos = new Panel("Dados do Desconto");
        panelCampos.add(new Label("Código:"), label().line(0));
        panelCampos.add(tfIdDesconto, grid().line(0).col(1).west());
        panelCampos.add(btConsultar, grid().line(0).col(2).west().width(4));
        panelCampos.add(new Label("Descrição:"), label().line(1));
        panelCampos.add(tfDescricao, grid().line(1).col(1).west().width(6));
        panelCampos.add(new Label("Plano de Conta:"), label().line(2));
        panelCampos.add(tfPlanoConta, grid().line(2).col(1).west().width(6));
        panelCampos.add(tfDescontoPadrao, grid().line(3).col(1).west().width(2));

        panelCampos.add(new Label("Cálculo:"), label().line(4));
        panelCampos.add(tfTipoCalculo, grid().line(4).col(1).west().fill());
        panelCampos.add(new Label("Valor:"), label().line(4).col(2));
        panelCampos.add(tfValor, grid().line(4).col(3).west());

        panelCampos.add(new Label("Status:"), label().line(5));
        panelCampos.add(tfStatus, grid().line(5).col(1).west().fill());
        panelCampos.add(new Label("Ordem:"), label().line(5).col(2));
        panelCampos.add(tfOrdem, grid().line(5).col(3).west());

        //Vencimento
        panelCampos.add(new Label("Data Limite:"), label().line(6));
        panelCampos.add(tfDataLimiteTipo, grid().line(6).col(1).west().width(6));

        panelCampos.add(new Label("Dia Limite:"), label().line(7).col(0));
        panelCampos.add(tfDiaLimite, grid().line(7).col(1).west().fill());
        panelCampos.add(new Label("Tipo Vencimento:"), label().line(7).col(2));
        panelCampos.add(tfTipoVencimento, grid().line(7).col(3).west());
        panelCampos.add(new Label("Desconto Sob:"), label().line(8));
        panelCampos.add(tfDescontoSob, grid().line(8).col(1).west().width(6));

        panelCampos.add(tfValidarConvenio, grid().line(9).col(1).west().width(6));
        panelCampos.add(tfValidarConvenioNaoReembolsavel, grid().line(10).col(1).west().width(6));
        panelCampos.add(tfAplicarDescontoSobPerdaConvenio, grid().line(11).col(1).west().width(6));

        panelCampos.add(tfConsiderarSabadosComoDiaUtil, grid().line(12).col(1).west().width(6));
        panelCampos.add(tfDesconsiderarFinaisSemanaFeriados, grid().line(13).col(1).west().width(6));

        geral.add(panelCampos, grid().line(1).fill().expandAll());

        //Panel Instruções Bancarias
        Panel panelInstrucoes = new Panel("Instruções Bancárias:");
        // The listed tags are only shown as text to the user. This class does no substitution on
        // the instruction text.
        panelInstrucoes.add(new Label("Tags disponíveis: <DATA>, <VALOR>, <VALOR_A_PAGAR>"), label().line(0).col(0).west());
        panelInstrucoes.add(tfInstrucao, grid().line(1).col(0).west().fill().expandAll());
        geral.add(panelInstrucoes, grid().line(2).fill().expandAll());

        //Adicionado ao Panel Central
        panelCenter.add(geral, grid().margin(10));

        // The pattern keeps two to four decimals, with grouping, in the default locale's symbols.
        // In an English locale 1234.5 formats as 1,234.50 and 12.34567 as 12.3457.
        tfValor.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
    }

    @Override
    protected boolean validaCampos() {

        // tfDiaLimite has no messageValidate of its own, so a DIA_MES limit with an empty day is
        // caught here. This check runs before super.validaCampos, so its message comes first.
        if (Desconto.DIA_MES.equals(tfDataLimiteTipo.getValue()) && tfDiaLimite.getValue() == null) {
            MessagesDialog.errorMessage("Informe o Dia Limite!");
            return false;
        }

        return super.validaCampos();
    }

    private void actionValidarConvenio() {

        // When estado is NORMAL the method changes nothing, so the calls from refreshCampos and
        // changeState only take effect in other states.
        if (estado == NORMAL) {
            return;
        }

        // Each box receives setState with the negation of the other box's isSelected. The second
        // line reads tfValidarConvenio after the first line has updated it. Example: with the
        // bolsa box selected and the non-reembolsável box clear, the bolsa box gets setState(true)
        // and the other gets setState(false).
        tfValidarConvenio.setState(!tfValidarConvenioNaoReembolsavel.isSelected());
        tfValidarConvenioNaoReembolsavel.setState(!tfValidarConvenio.isSelected());
    }

    public void consultar() {
        // pesquisar runs before the modal frame is displayed, so the list is already loaded when
        // it opens with this form as owner.
        FrameConsultaDesconto frame = new FrameConsultaDesconto(this, true);
        frame.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frame);
    }

    @Override
    public Object newInstanceObject() {
        return new Desconto();
    }

    @Override
    public Desconto getObjeto() {
        return desconto;
    }

    public void setObjeto(Object objeto) {
        // The cast throws ClassCastException for anything other than a Desconto. refreshCampos
        // then reloads the fields and re-applies the convênio coupling.
        this.desconto = (Desconto) objeto;
        refreshCampos();
    }

    @Override
    public void changeState(boolean editMode) {
        // Calling actionValidarConvenio after super means the coupling rule is evaluated against
        // the state that super leaves behind.
        super.changeState(editMode);
        actionValidarConvenio();
    }

    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return btConsultar;
    }

    @Override
    public void refreshCampos() {
        // The convênio rule runs after the inherited refresh, so it acts on the checkbox values as
        // that refresh leaves them.
        super.refreshCampos();

        actionValidarConvenio();
    }
}
