/*
 * Form for entering an account receivable whose gross value has taxes withheld against an NFS-e
 * service. It extends the generic receivable form with a service combo and seven read-only fields
 * for the withheld ISS, INSS, IRRF, PIS/PASEP, COFINS and CSLL amounts and the net value. Leaving
 * the gross value field or selecting a service recomputes those fields through
 * NotaFiscalUtil.calcularGuiaRetencao, and a new plan account reloads the service combo. Saving
 * runs the inherited checks and this form's own checks, then has NotaFiscalManager create the
 * installments with the withholding guide inside a loader, and optionally opens the receipt form
 * for the new transactions.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.FrameCadastroContaReceber3;
import financeiro.gui.cadastros.FrameCadastroTransacaoRecebimento;
import financeiro.gui.components.combo.nfse.ComboBoxNfseServico;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Access to the form is gated by this permission key; the class reuses the inherited receivable
 * fields (tfValor, lovPlanoConta, lovPagador, tfNrParcelas and others) and adds only the
 * withholding part.
 */
@Permissao(type = "FORM", value = "modulo.nfse.geracao.guia.retencao")
public class FrameCadastroContaReceberGuiaRetencaoNotaFiscal
        extends FrameCadastroContaReceber3 {

    /**
     * Created in initComponents, so it stays null until then; adjustTabOrder and changeState check
     * for that null before touching the added fields.
     */
    private ComboBoxNfseServico tfIdNotaFiscalServico;
    /**
     * Despite the "aliquota" names, calculaTributosAReter fills these fields with amounts
     * (getValorIss and similar), not rates; the last field holds the net value.
     */
    private MoneyTextField tfaliquotaIss;
    private MoneyTextField tfaliquotaInss;
    private MoneyTextField tfaliquotaPis;
    private MoneyTextField tfaliquotaCofins;
    private MoneyTextField tfaliquotaCsll;
    private MoneyTextField tfaliquotaIrrf;
    private MoneyTextField tfValorLiquido;

    public FrameCadastroContaReceberGuiaRetencaoNotaFiscal(Window window, boolean modal) {
        super(window, modal);
        // Loads the service list once construction is done.
        tfIdNotaFiscalServico.refresh();
    }

    @Override
    protected void newInstancePanelOutros() {
        panelOutros = Panel.withBorderedTitle("Dados da Guia");
    }

    @Override
    protected String getLabelValor() {
        return "Valor Bruto:*";
    }

    @Override
    public void initComponents() {
        super.initComponents();
        initTelaInfo("Cadastro de Guia de Retenção para Conta a Receber",
                "Informe os dados da conta a receber...",
                "conta_receber_40.png");

        // Every change of plan account reloads the service combo, which is given this LOV below
        // through setTfPlanoContaLov.
        lovPlanoConta.setiChangeSelection(new IChangeSelection() {
            @Override
            public void onChangeSelection() {
                tfIdNotaFiscalServico.refresh();
            }
        });

        // The withheld amounts are recomputed when the gross value field loses focus, not on each
        // keystroke.
        tfValor.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                calculaTributosAReter();
            }

            @Override
            public void focusGained(FocusEvent e) {

            }
        });

        tfIdNotaFiscalServico = new ComboBoxNfseServico(false);
        tfIdNotaFiscalServico.setTfPlanoContaLov(lovPlanoConta);
        tfIdNotaFiscalServico.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo fires a DESELECTED event for the old item and a SELECTED event for the
                // new one, so filtering on SELECTED computes only once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    calculaTributosAReter();
                }
            }
        });

        tfaliquotaIss = new MoneyTextField();
        tfaliquotaInss = new MoneyTextField();
        tfaliquotaPis = new MoneyTextField();
        tfaliquotaCofins = new MoneyTextField();
        tfaliquotaCsll = new MoneyTextField();
        tfaliquotaIrrf = new MoneyTextField();
        tfValorLiquido = new MoneyTextField();

        tfIdNotaFiscalServico.setPreferredSize(200);
        // One shared width for all seven amount fields.
        int preferredSize = 95;
        tfaliquotaIss.setPreferredSize(preferredSize);
        tfaliquotaInss.setPreferredSize(preferredSize);
        tfaliquotaPis.setPreferredSize(preferredSize);
        tfaliquotaCofins.setPreferredSize(preferredSize);
        tfaliquotaCsll.setPreferredSize(preferredSize);
        tfaliquotaIrrf.setPreferredSize(preferredSize);
        tfValorLiquido.setPreferredSize(preferredSize);

        Panel panelAliquotasRetencao = new Panel();

        int line = 0;

        panelAliquotasRetencao.add(Label.with("Serviço:"), label().pos(line, 0));
        // Row 0 holds the service combo across seven columns; row 1 has ISS, INSS and IRRF; row 2
        // has PIS/PASEP, COFINS, CSLL and the net value in columns 6 and 7.
        panelAliquotasRetencao.add(tfIdNotaFiscalServico, grid().pos(line, 1).west().width(7).fill());

        line++;

        panelAliquotasRetencao.add(Label.with("ISS (-):"), label().pos(line, 0));
        panelAliquotasRetencao.add(tfaliquotaIss, grid().pos(line, 1).west());

        panelAliquotasRetencao.add(Label.with("INSS (-):"), label().pos(line, 2));
        panelAliquotasRetencao.add(tfaliquotaInss, grid().pos(line, 3).west());

        panelAliquotasRetencao.add(Label.with("IRRF (-):"), label().pos(line, 4));
        panelAliquotasRetencao.add(tfaliquotaIrrf, grid().pos(line, 5).west());

        line++;

        panelAliquotasRetencao.add(Label.with("PIS/PASEP (-):"), label().pos(line, 0));
        panelAliquotasRetencao.add(tfaliquotaPis, grid().pos(line, 1).west());

        panelAliquotasRetencao.add(Label.with("COFINS (-):"), label().pos(line, 2));
        panelAliquotasRetencao.add(tfaliquotaCofins, grid().pos(line, 3).west());

        panelAliquotasRetencao.add(Label.with("CSLL (-):"), label().pos(line, 4));
        panelAliquotasRetencao.add(tfaliquotaCsll, grid().pos(line, 5).west());

        panelAliquotasRetencao.add(Label.with("Valor Líquido (=):"), label().pos(line, 6));
        panelAliquotasRetencao.add(tfValorLiquido, grid().pos(line, 7).west());

        line++;

        panelOutros.add(panelAliquotasRetencao, grid().pos(line, 1).west().fill().expandHorizontal());

        // Called again here because the service combo now exists, so the tab order can include it.
        adjustTabOrder();
        this.setResizable(false);
    }

    /**
     * Fills the seven display fields from the selected service and the gross value; nothing is
     * saved.
     */
    private void calculaTributosAReter() {
        NotaFiscalServico servico = tfIdNotaFiscalServico.getObject();

        // All fields are zeroed first, so an early return or a failed calculation never leaves
        // amounts from an earlier service or value on screen.
        tfaliquotaIss.setValue(0d);
        tfaliquotaInss.setValue(0d);
        tfaliquotaPis.setValue(0d);
        tfaliquotaCofins.setValue(0d);
        tfaliquotaCsll.setValue(0d);
        tfaliquotaIrrf.setValue(0d);
        tfValorLiquido.setValue(0d);

        // A service entry without an id, an empty gross value or a gross value of 0 all leave
        // every field at zero.
        if (
            servico == null ||
            servico.getIdNotaFiscalServico() == null ||
            (tfValor.getValue() == null) ||
            (tfValor.getValueNotNullable().doubleValue() == 0d)
        ) {
            return;
        }

        try {
            NotaFiscalGuiaRetencao guia =  NotaFiscalUtil
                                                .calcularGuiaRetencao(servico,
                                                                      tfValor.getValueNotNullable(),
                                                                      false);

            tfaliquotaIss.setValue(guia.getValorIss());
            tfaliquotaInss.setValue(guia.getValorInss());
            tfaliquotaPis.setValue(guia.getValorPis());
            tfaliquotaCofins.setValue(guia.getValorCofins());
            tfaliquotaCsll.setValue(guia.getValorCsll());
            tfaliquotaIrrf.setValue(guia.getValorIrrf());
            tfValorLiquido.setValue(guia.getValorLiquido());
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.errorMessage(this, e.getMessage());
        }
    }

    @Override
    protected void adjustTabOrder() {
        // Any call made before initComponents has created the service combo returns without
        // setting an order.
        if (tfIdNotaFiscalServico == null) {
            return;
        }

        setTabOrder(new Component[] {
                tfDescricao,
                lovPlanoConta.getTfCodigo(),
                lovPlanoConta.getTfDescricao(),
                lovPagador.getTfCodigo(),
                lovPagador.getTfDescricao(),
                lovCentroCusto.getTfCodigo(),
                lovCentroCusto.getTfDescricao(),
                tfValor,
                tfDataVencimento.getComponentEditor(),
                tfDataCompetencia.getComponentEditor(),
                tfNrParcelas,
                tfIdNotaFiscalServico,
                btSalvar,
                btSalvarReceber
        });
    }

    @Override
    public void changeState(boolean state) {
        super.changeState(state);
        if (tfIdNotaFiscalServico == null) {
            return;
        }

        // The amounts are derived values, so they are locked against editing in every state the
        // superclass switches to.
        tfaliquotaIss.bloquearEdicao();
        tfaliquotaInss.bloquearEdicao();
        tfaliquotaPis.bloquearEdicao();
        tfaliquotaCofins.bloquearEdicao();
        tfaliquotaCsll.bloquearEdicao();
        tfaliquotaIrrf.bloquearEdicao();
        tfValorLiquido.bloquearEdicao();
    }

    @Override
    protected boolean validaCampos() {
        if (!super.validaCampos()) {
            return false;
        }

        // Only a payer whose type is exactly "JURIDICA" passes; an empty payer is not rejected
        // here.
        Perfil p = lovPagador.getObject();
        if (p != null && !"JURIDICA".equals(p.getTipoPessoa())) {
            MessagesDialog.informMessage(this, "A parcela com a retenção de tributos só poderá ser emitida para perfis de pessoa jurídica.");
            return false;
        }

        NotaFiscalServico ser = tfIdNotaFiscalServico.getObject();
        // The same missing-id test as calculaTributosAReter, so a service that yields no amounts
        // cannot be saved.
        if (ser == null || ser.getIdNotaFiscalServico() == null) {
            MessagesDialog.informMessage(this, "Selecione um serviço da NFS-e");
            return false;
        }

        return true;
    }

    @Override
    public void salvar() {
        if (!validaCampos()) {
            return;
        }

        // Only the presence of a financial configuration is checked; the object is not passed on.
        ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();

        if (config == null) {
            MessagesDialog.informMessage(this, "Nenhuma Configuração financeira definida.\nAcesse Preferências -> Configurações -> Financeiras -> Financeiro Gerais.");
            return;
        }

        // Declining the confirmation returns without saving.
        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja gerar as parcelas juntamente com uma guia de retenção para a NFS-e?")) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The result goes into the inherited transacoes list; a blank installment
                    // count is sent as 1.
                    transacoes = with(NotaFiscalManager.class)
                                     .criaContaReceberComGuiaRetencao(
                                            getPlanoContaSelecionado(),
                                            lovPagador.getObject(),
                                            lovCentroCusto.getObject(),
                                            lovUnidadeFisica.getObject(),
                                            tfDescricao.getText().trim(),
                                            tfNrParcelas.getValue() != null ? tfNrParcelas.getValue().intValue() : 1,
                                            tfValor.getValue(),
                                            tfDataVencimento.getValue(),
                                            tfDataCompetencia.getValue(),
                                            null,
                                            tfIdNotaFiscalServico.getObject(),
                                            Session.getUsuario()
                                         );

                    // With the inherited receber flag set and at least one transaction created, a
                    // modal receipt form is opened for them, with its payment date preset to the
                    // due date.
                    if (receber) {
                           if (transacoes.size() > 0) {
                            FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(FrameCadastroContaReceberGuiaRetencaoNotaFiscal.this, true, transacoes);
                            fc.getDtPagamento().setDate(tfDataVencimento.getValue());
                            new FrameConfig(FrameCadastroContaReceberGuiaRetencaoNotaFiscal.this, fc);
                           }
                    }

                    // Fields are cleared only on success; on an exception the entered data stays
                    // for another attempt.
                    limparCampos();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.errorMessage(this.getWindow(), e.getMessage());
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Gerando conta a receber com a guia de retenção...";
            }
        };

        // The save cannot be cancelled once started.
        loader.permiteCancelar(false);
        loader.execute();
    }

    @Override
    public void limparCampos() {
        super.limparCampos();

        // Selecting index 0 can fire the SELECTED listener and recompute; the clears that follow
        // blank the seven fields either way.
        tfIdNotaFiscalServico.setSelectedIndex(0);
        tfaliquotaIss.clear();
        tfaliquotaInss.clear();
        tfaliquotaPis.clear();
        tfaliquotaCofins.clear();
        tfaliquotaCsll.clear();
        tfaliquotaIrrf.clear();
        tfValorLiquido.clear();
    }
}
