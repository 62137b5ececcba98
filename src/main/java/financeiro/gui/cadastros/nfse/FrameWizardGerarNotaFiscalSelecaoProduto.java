/*
 * Shows the count and value of the transactions picked in the earlier wizard step, and collects
 * the competence date, the tomador option and a release flag for the NF-e to be generated. The
 * constructor fills the organisation from the session. onStepSelected recounts the transactions
 * and recomputes the total whenever it is called. validaStep decides whether the wizard may move
 * on. Nothing is saved here, since insertOrUpdate returns false; the entered values are exposed
 * through the getters at the end.
 */
package financeiro.gui.cadastros.nfse;

import base.beansutils.FinanceiroUtil;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.cadastros.IWizardFrame;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.nfse.ComboNfseOpcaoTomador;
import financeiro.gui.pesquisa.nfse.FrameConsultaTransacaoNotaFiscal;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * <p>Title: FrameWizardGerarNotaFiscalSelecaoProduto</p>
 */
public class FrameWizardGerarNotaFiscalSelecaoProduto extends FrameCadastroModelo2 implements IWizardFrame {

    //Referência dos Componentes do Frame
    private FrameConsultaTransacaoNotaFiscal referenciaFrameConsultaTransacaoNotaFiscal;

    //Componentes
    private TextField tfOrganizacao;
    /**
     * These fields have no initializers because initComponents assigns them. An added initializer
     * such as = null would run after super(...) returns and wipe out the components already built.
     */
    private IntTextField tfQtdeTransacoes;
    private MoneyTextField tfValorTotal;
    private SQLData tfDataCompetencia;
    private ComboNfseOpcaoTomador tfOpcaoResponsavel;
    private Check tfLiberarParaTransmissao;

    /**
     * <p>Constructor for FrameWizardGerarNotaFiscalSelecaoProduto.</p>
     */
    public FrameWizardGerarNotaFiscalSelecaoProduto(Window window, FrameConsultaTransacaoNotaFiscal frameStep1) {
        // The constructor body uses the components right after this call, so they must already
        // exist when super returns.
        super(window, true);
        this.referenciaFrameConsultaTransacaoNotaFiscal = frameStep1;

        // Count, organisation and total are filled by code rather than typed by the user.
        tfQtdeTransacoes.setState(false);
        tfOrganizacao.setState(false);
        tfValorTotal.setState(false);

        tfOrganizacao.setValue(Session.getOrganizacao().getDescricao());
    }

    @Override
    public void onStepSelected() {

        // Assumes this step is hosted by the consumer wizard; any other window type throws
        // ClassCastException here.
        FrameWizardGerarNotaFiscalConsumidor wizard = (FrameWizardGerarNotaFiscalConsumidor) window;
        ArrayList<PesquisaTransacao> transacoes = referenciaFrameConsultaTransacaoNotaFiscal.getTbTransacoes().getSelectedItens();
        // By default the rows ticked in the first step's table are used; the wizard's own list
        // replaces them when the transactions came from its internal query.
        if (wizard.isTransacoesFromConsultaInterna()) {
            transacoes = wizard.getTransacoesSelecionadas();
        }
        // On an empty or missing list the method returns before touching the fields, so count and
        // total keep whatever they showed before.
        if (Validate.isEmpty(transacoes)) {
            MessagesDialog.informMessage(wizard, "Não foi possível calcular o valor das transações porque não foram encontradas transações");
            return;
        }

        // The count covers every transaction, but only active ones with operation "+" add to the
        // total.
        tfQtdeTransacoes.setValue(transacoes.size());
        Double total = 0D;
        for (PesquisaTransacao transacao : transacoes) {
            if (Transacao.ATIVO.equals(transacao.getStatus()) && "+".equals(transacao.getOperacao())) {
                // Paid and partially paid transactions add what was actually paid; all others add
                // their original value. Example: an active "+" paid row with 100.50 paid, an
                // active "+" open row of 40 and an active "-" row of 30 give a count of 3 and a
                // total of 140.50.
                if (Transacao.PAGO.equals(transacao.getSituacao()) || Transacao.PARCIAL.equals(transacao.getSituacao())) {
                    // A missing paid amount counts as 0 instead of raising a NullPointerException.
                    total = FinanceiroUtil.soma(total, (transacao.getValorPago() == null ? 0D : transacao.getValorPago().doubleValue()), 2);
                } else {
                    total = FinanceiroUtil.soma(total, transacao.getValorOriginal(), 2);
                }
            }
        }

        tfValorTotal.setValue(total);
        repaint();

    }

    public Panel getContentPanel() {

        Panel panel = new Panel();

        panel.add(getPanelCenter(), grid().line(0).expandAll());

        return panel;

    }

    public boolean validaStep() {

        // Checks run in this order and stop at the first failure. A selection whose only rows are
        // inactive or "-" still has a zero total and is blocked here.
        if (tfValorTotal.getValueNotNullable().doubleValue() == 0D) {
            MessagesDialog.informMessage(this, "As transações selecionadas não possuem valor para a emissão das Notas Fiscais");
            return false;
        }
        
        if (tfDataCompetencia.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a Data de Competência para as NF-e.");
            return false;
        }
        
        // The combo's empty string stands for "no option chosen".
        if ("".equals(tfOpcaoResponsavel.getValue())) {
            MessagesDialog.informMessage(this, "Selecione o Tipo de seleção do Tomador da NF-e.");
            return false;
        }    

        return true;
    }

    /**
     * The step stores nothing itself, so it always reports that nothing was saved.
     */
    public boolean insertOrUpdate() {
        return false;
    }

    public void initComponents() {

        //Atributos
        super.initTelaInfo("Selecionar um Produto para a NF-e", "Selecione um produto...", "nfse_48.png");

        tfOrganizacao = new TextField(this);
        tfDataCompetencia = new SQLData(this);
        // The competence date starts at today, so the date check in validaStep passes unless the
        // user clears the field.
        tfDataCompetencia.setDate(DateUtil.getCurrentDate());
        tfOpcaoResponsavel = new ComboNfseOpcaoTomador();

        tfOrganizacao.setPreferredSize(300);
        
        tfQtdeTransacoes = new IntTextField(this);
        tfQtdeTransacoes.setPreferredSize(60);
        
        tfDataCompetencia.setPreferredSize(100);
        
        tfValorTotal = new MoneyTextField();
        tfValorTotal.setPreferredSize(80);
        
        // Both bold fonts reuse the family of the quantity field, so the organisation field
        // matches it.
        tfOrganizacao.setFont(new Font(tfQtdeTransacoes.getFont().getFontName(), Font.BOLD, 12));
        tfQtdeTransacoes.setFont(new Font(tfQtdeTransacoes.getFont().getFontName(), Font.BOLD, 12));
        tfValorTotal.setFont(new Font(tfValorTotal.getFont().getFontName(), Font.BOLD, 12));
        
        tfLiberarParaTransmissao = new Check("Liberar estas NF-e para transmissão.");

        //Panel Geral
        Panel geral = new Panel();

        // Labels go in column 0 and fields from column 1; the wide fields span three columns,
        // which leaves columns 2 and 3 for the total beside the count.
        int linha = 0;
        geral.add(Label.with("Organização:"), label().line(linha).col(0));
        geral.add(tfOrganizacao, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());

        linha++;
        geral.add(Label.with("Qtde. de Transações:"), label().line(linha).col(0));
        geral.add(tfQtdeTransacoes, grid().line(linha).col(1).west().fill());
        geral.add(Label.with("Valor Total:"), label().line(linha).col(2));
        geral.add(tfValorTotal, grid().line(linha).col(3).west());

        linha++;
        geral.add(Label.with("Competência (mês/ano) *:"), label().line(linha));
        geral.add(tfDataCompetencia, grid().line(linha).col(1).west());

        linha++;
        geral.add(Label.with("Tomador *:"), label().line(linha));
        geral.add(tfOpcaoResponsavel, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());

        linha++;
        geral.add(tfLiberarParaTransmissao, grid().line(linha).col(1).west().width(10));

        linha++;
        // The empty panel sits at row 50, below every real row, and takes the spare space so the
        // rows above stay together.
        geral.add(new Panel(), grid().line(50).col(0).width(20).west().expandAll());


        panelCenter.add(geral);

        setResizable(false);

    }

    /**
     * <p>Getter for the field <code>tfDataCompetencia</code>.</p>
     * @return a {@link jdaap.gui.components.data.SQLData} object.
     */
    public SQLData getTfDataCompetencia() {
        return tfDataCompetencia;
    }

    /**
     * <p>Getter for the field <code>tfOpcaoResponsavel</code>.</p>
     * @return a {@link financeiro.gui.components.combo.nfse.ComboNfseOpcaoTomador} object.
     */
    public ComboNfseOpcaoTomador getTfOpcaoResponsavel() {
        return tfOpcaoResponsavel;
    }

    /**
     * <p>Getter for the field <code>tfValorTotal</code>.</p>
     * @return a {@link jdaap.gui.components.text.MoneyTextField} object.
     */
    public MoneyTextField getTfValorTotal() {
        return tfValorTotal;
    }

    /**
     * <p>Getter for the field <code>tfLiberarParaTransmissao</code>.</p>
     *
     * @return a {@link jdaap.gui.components.checkbox.Check} object.
     */
    public Check getTfLiberarParaTransmissao() {
        return tfLiberarParaTransmissao;
    }
}
