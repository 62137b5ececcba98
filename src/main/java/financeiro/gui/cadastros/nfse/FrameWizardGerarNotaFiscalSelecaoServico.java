/*
 * Shows the count and value of the transactions picked in the earlier wizard step, and collects
 * the competence date, the tomador option, a grouping choice and a release flag for the NFS-e to
 * be generated. The constructor fills the organisation from the session. onStepSelected recomputes
 * count and total whenever it is called. validaStep must pass before the wizard moves on. No data
 * is saved here, since insertOrUpdate returns false; the values are read through the getters
 * instead.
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
 * <p>Title: FrameWizardGerarNotaFiscalSelecaoServico</p>
 */
public class FrameWizardGerarNotaFiscalSelecaoServico extends FrameCadastroModelo2 implements IWizardFrame {

    //Referência dos Componentes do Frame
    private FrameConsultaTransacaoNotaFiscal referenciaFrameConsultaTransacaoNotaFiscal;

    //Componentes
    private TextField tfOrganizacao;
    /**
     * None of these fields has an initializer, because initComponents assigns them. An explicit
     * initializer would run only after super(...) returns and would replace the built components.
     */
    private Check tfAgruparPorPagador;
    private IntTextField tfQtdeTransacoes;
    private MoneyTextField tfValorTotal;
    private SQLData tfDataCompetencia;
    private ComboNfseOpcaoTomador tfOpcaoResponsavel;
    private Check tfLiberarParaTransmissao;

    /**
     * <p>Constructor for FrameWizardGerarNotaFiscalSelecaoServico.</p>
     */
    public FrameWizardGerarNotaFiscalSelecaoServico(Window window, FrameConsultaTransacaoNotaFiscal frameStep1) {
        // The constructor body touches the components immediately after this call, so they must
        // already exist by the time super returns.
        super(window, true);
        this.referenciaFrameConsultaTransacaoNotaFiscal = frameStep1;

        // These three fields are filled by code, not by the user.
        tfQtdeTransacoes.setState(false);
        tfOrganizacao.setState(false);
        tfValorTotal.setState(false);

        tfOrganizacao.setValue(Session.getOrganizacao().getDescricao());
    }

    @Override
    public void onStepSelected() {

        // The host window has to be the NFS-e wizard; otherwise this cast throws
        // ClassCastException.
        FrameWizardGerarNotaFiscal wizard = (FrameWizardGerarNotaFiscal) window;
        ArrayList<PesquisaTransacao> transacoes = referenciaFrameConsultaTransacaoNotaFiscal.getTbTransacoes().getSelectedItens();
        // The rows selected in the first step's table are replaced by the wizard's own list when
        // the transactions came from its internal query.
        if (wizard.isTransacoesFromConsultaInterna()) {
            transacoes = wizard.getTransacoesSelecionadas();
        }
        // With no transactions the method stops early, and the count and total keep their previous
        // contents.
        if (Validate.isEmpty(transacoes)) {
            MessagesDialog.informMessage(wizard, "Não foi possível calcular o valor das transações porque não foram encontradas transações");
            return;
        }

        // Every transaction is counted, but only active "+" ones contribute to the total.
        tfQtdeTransacoes.setValue(transacoes.size());
        Double total = 0D;
        for (PesquisaTransacao transacao : transacoes) {
            if (Transacao.ATIVO.equals(transacao.getStatus()) && "+".equals(transacao.getOperacao())) {
                // For paid or partially paid rows the paid amount is used; otherwise the original
                // value is used. Example: an active "+" partial row with 25 paid and an active "+"
                // open row of 75 give a total of 100, while a cancelled row still raises the count
                // without adding anything.
                if (Transacao.PAGO.equals(transacao.getSituacao()) || Transacao.PARCIAL.equals(transacao.getSituacao())) {
                    // A null paid amount is treated as 0.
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

        // The first failing check shows its message and returns false. A zero total blocks the
        // step even when transactions were counted.
        if (tfValorTotal.getValueNotNullable().doubleValue() == 0D) {
            MessagesDialog.informMessage(this, "As transações selecionadas não possuem valor para a emissão das Notas Fiscais");
            return false;
        }
        
        if (tfDataCompetencia.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a Data de Competência para as NFS-e.");
            return false;
        }
        
        // An empty string from the combo means no tomador option was picked.
        if ("".equals(tfOpcaoResponsavel.getValue())) {
            MessagesDialog.informMessage(this, "Selecione o Tipo de seleção do Tomador da NFS-e.");
            return false;
        }    

        return true;
    }

    /**
     * This step persists nothing, so the result is always false.
     */
    public boolean insertOrUpdate() {
        return false;
    }

    public void initComponents() {

        //Atributos
        super.initTelaInfo("Selecionar um serviço para a NFS-e", "Selecione um serviço...", "nfse_48.png");

        tfOrganizacao = new TextField(this);
        tfDataCompetencia = new SQLData(this);
        // Defaulting to today means the competence date check passes unless the user empties the
        // field.
        tfDataCompetencia.setDate(DateUtil.getCurrentDate());
        tfOpcaoResponsavel = new ComboNfseOpcaoTomador();

        tfOrganizacao.setPreferredSize(300);
        
        tfQtdeTransacoes = new IntTextField(this);
        tfQtdeTransacoes.setPreferredSize(60);
        
        tfDataCompetencia.setPreferredSize(100);
        
        tfValorTotal = new MoneyTextField();
        tfValorTotal.setPreferredSize(80);
        
        // The organisation field borrows the quantity field's font family, so the bold fields look
        // alike.
        tfOrganizacao.setFont(new Font(tfQtdeTransacoes.getFont().getFontName(), Font.BOLD, 12));
        tfQtdeTransacoes.setFont(new Font(tfQtdeTransacoes.getFont().getFontName(), Font.BOLD, 12));
        tfValorTotal.setFont(new Font(tfValorTotal.getFont().getFontName(), Font.BOLD, 12));
        
        // Whether to group the notes by payer is only captured here and returned by
        // getTfAgruparPorPagador.
        tfAgruparPorPagador = new Check("Agrupar as NFS-e pelo Pagador ou Responsável das transações.");
        tfLiberarParaTransmissao = new Check("Liberar estas NFS-e para transmissão.");

        //Panel Geral
        Panel geral = new Panel();

        // Labels sit in column 0 and fields start at column 1; the organisation and tomador fields
        // span three columns to line up with the count and total pair.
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
        geral.add(tfAgruparPorPagador, grid().line(linha).col(1).west().width(10));
        
        linha++;
        geral.add(tfLiberarParaTransmissao, grid().line(linha).col(1).west().width(10));

        linha++;
        // The empty filler panel at row 50 lies below every real row and absorbs the extra space,
        // which keeps the form rows together.
        geral.add(new Panel(), grid().line(50).col(0).width(20).west().expandAll());


        panelCenter.add(geral);

        setResizable(false);

    }

    /**
     * <p>Getter for the field <code>tfAgruparPorPagador</code>.</p>
     * @return a {@link jdaap.gui.components.checkbox.Check} object.
     */
    public Check getTfAgruparPorPagador() {
        return tfAgruparPorPagador;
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
