/*
 * Edit form for one PIX payment gateway record, built on the FrameCadastroModelo2 base form and
 * split into a basic-data tab and a settings tab. Choosing a gateway in the gateway combo runs
 * updatePanels, which shows only that provider's credential panel and fills the webhook URL from
 * the urlWebhook template. Saving goes through validaCampos, which checks each provider's required
 * fields, then insertOrUpdate, which copies the fields into the shared gateway object and hands it
 * to the manager. The two webhook buttons validate the PIX key and then call PixGatewayManager
 * inside a Loader, using that same gateway object.
 */
package financeiro.gui.cadastros.pix;

import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UsuarioLov;
import base.persistencia.tables.permissoes.Cliente;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.lov.AgenciaContaLov;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PixGateway;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboStatus;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.PasswordField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "pix.gateway.cadastro")
public class FrameCadastroPixGateway extends FrameCadastroModelo2 {
    /**
     * Record being edited. setObjeto assigns it, getObjeto returns it, and insertOrUpdate and both
     * webhook actions replace it with the result of populaObjeto.
     */
    private PixGateway gateway;
    // painéis
    private Panel panelShipay;
    /**
     * Provider panels, all added to the basic-data tab; updatePanels makes visible only the one
     * matching the selected gateway.
     */
    private Panel panelBancoBrasil;
    private Panel panelAsaas;
    private Panel panelBancoItau;
    private Panel panelBancoSicredi;

    /**
     * Key field, always disabled, so the user never edits it.
     */
    @Component(value = "idPixGateway", alwaysDisable = true)
    private IntTextField tfCodigo;
    @Component(value = "gateway", alwaysEnable = true, messageValidate = "Informe o gateway")
    private Combo tfGateway;
    @Component(value = "ambiente", alwaysEnable = true, messageValidate = "Informe o ambiente")
    private Combo tfAmbiente;
    @Component(value = "descricao", alwaysEnable = true, messageValidate = "Informe a descrição")
    private TextField tfDescricao;
    @Component(value = "idAgenciaConta", alwaysEnable = true, messageValidate = "Informe a Conta")
    private AgenciaContaLov tfIdAgenciaConta;
    @Component(value = "idTipoRecebimento", alwaysEnable = true, messageValidate = "Informe o Tipo de Pagamento")
    private TipoRecebimentoLov tfIdTipoRecebimento;
    @Component(value = "status", alwaysEnable = true)
    private ComboStatus tfStatus;
    /**
     * The empty first item of this combo ("Nenhuma") gives a blank value, which insertOrUpdate
     * turns into null before saving.
     */
    @Component(value = "tipoChavePix")
    private Combo tfTipoChavePix;
    @Component(value = "chavePix")
    private TextField tfChavePix;
    @Component(value = "shipayClientId", alwaysEnable = true)
    private TextField tfShipayClientId;
    @Component(value = "shipayAccessKey", alwaysEnable = true)
    private TextField tfShipayAccessKey;
    @Component(value = "shipaySecretKey", alwaysEnable = true)
    private TextField tfShipaySecretKey;


    @Component(value = "bolBBGwDevAppKey", alwaysEnable = true)
    private TextField tfbolBBGwDevAppKey;
    @Component(value = "bolBBClientId", alwaysEnable = true)
    private TextField tfbolBBClientId;
    @Component(value = "bolBBClientSecret", alwaysEnable = true)
    private TextField tfbolBBClientSecret;
    @Component(value = "bolBBVersion", alwaysEnable = true)
    private Combo tfbolBBVersion;

    @Component(value = "bbChavePixBeneficiario")
    private TextField tfBbChavePixBeneficiario;


    /**
     * Itaú credentials use password fields; updatePanelsItauBolecode enables the client secret
     * only when the environment is not production.
     */
    @Component(value = "itauClientId", alwaysEnable = true)
    private PasswordField tfitauClientId;
    @Component(value = "itauClientSecret", alwaysEnable = true)
    private PasswordField tfitauClientSecret;

    @Component(value = "sicrediClientId", alwaysEnable = true)
    private PasswordField tfSicrediClientId;
    @Component(value = "sicrediClientSecret", alwaysEnable = true)
    private PasswordField tfSicrediClientSecret;

    @Component(value = "serverName", alwaysEnable = true)
    private ServerNameTextField serverName;
    @Component(value = "idUsuarioProcessamento", alwaysEnable = true, messageValidate = "Informe o Usuário de processamento")
    private UsuarioLov tfIdUsuarioProcessamento;
    @Component(value = "idPagadorOperacional", alwaysEnable = true)
    private PerfilLov tfIdPagadorOperacional;

    @Component(value = "gerarContaPagarTarifa", alwaysEnable = true)
    private Check gerarContaPagarTarifa;

    @Component(value = "gerarTarifaAutomaticamente", alwaysEnable = true)
    private Check gerarTarifaAutomaticamente;

    @Component(value = "baixarContaPagarTarifa", alwaysEnable = true)
    private Check baixarContaPagarTarifa;

    @Component(value = "idPlanoContaOperacional", alwaysEnable = true)
    private PlanoContaDespesaLov tfIdPlanoContaOperacional;

    @Component(value = "idCentroCustoOperacional", alwaysEnable = true)
    private CentroCustoLov tfIdCentroCustoOperacional;

    /**
     * Unlike most fields here, these checks and the tariff fields below carry no alwaysEnable
     * flag.
     */
    @Component(value = "desabilitarValidacaoSsl")
    private Check tfdesabilitarValidacaoSsl;
    @Component(value = "utilizarApiLegada")
    private Check tfutilizarApiLegada;
    @Component(value = "padrao")
    private Check tfPadrao;
    @Component(value = "tipoTarifa")
    private Combo tfTipoTarifa;
    @Component(value = "tarifa", alwaysEnable = true)
    private MoneyTextField tfTarifa;
    @Component(value = "valorMaximoTarifa")
    private MoneyTextField tfValorMaximoTarifa;
    @Component(value = "valorMinimoTransacao")
    private MoneyTextField tfValorMinimoTransacao;
    @Component(value = "emailFinanceiro")
    private TextField tfEmailFinanceiro;
    @Component(value = "asaasTokenApi")
    private TextField tfAsaasTokenApi;
    @Component(value = "asaasHabilitarNotificacaoCliente")
    private Check tfAsaasHabilitarNotificacaoCliente;
    private TextField tfAsaasUrlWebhook;
    private Botao btAsaasCopyWebhook;
    /**
     * Buttons that register or remove the PIX key with the gateway through PixGatewayManager.
     */
    private Botao btCriarPixWebhook;
    private Botao btRemoverPixWebhook;

    /**
     * Panel for the PIX key and webhook URL, shown only for Itaú and Sicredi.
     */
    private Panel pnlChavePix;
    private TextField tfURLWebhook;
    /**
     * Webhook URL template holding the placeholder {GATEWAY}; stays null when the client lookup in
     * initComponents fails.
     */
    private String urlWebhook;

    /**
     * Construtor padrão.
     */
    public FrameCadastroPixGateway(Window owner, boolean modal) {
        super(owner, modal);
        // Runs after the base constructor so the fields reflect any record already set.
        refreshCampos();

        // tfAsaasUrlWebhook is only created in initComponents; the null check keeps the
        // constructor from failing when that has not run.
        if (tfAsaasUrlWebhook != null) {
            if (Session.getUsuario().get_idCliente() != null) {
                // The URL is rebuilt only when the field does not already hold a valid URL, so an
                // existing value is kept.
                if (!Validate.isValidURL(tfAsaasUrlWebhook.getValue())) {
                    try {
                        Cliente cliente = new Cliente();
                        cliente.setIdCliente(Session.getUsuario().get_idCliente());
                        // Looks up the logged-in user's client to get its DNS address; any failure
                        // is only printed and the field keeps its value.
                        cliente = with().findByPrimaryKey(cliente, Session.getUsuario());
                        // The path is appended directly to the urify result of the client's DNS
                        // address, giving the Asaas receipt webhook path under that host.
                        tfAsaasUrlWebhook.setValue(StringUtil.urify(cliente.getUrlDNS()) + "academico/api/swa-pay/asaas/webhook-recebimento");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void changeState(boolean state) {
        super.changeState(state);
        // Nothing follows the early return, so after the base state change this method has no
        // further effect.
        if (tfGateway == null) {
            return;
        }
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Gateway", "Informe os campos para cadastrar...", "qrcode_48.png");

        // Accumulates the environment combo items in the loop below.
        String itens = "";
        // Items use the format "value,label;" with pairs separated by semicolons; for example,
        // choosing "Banco Itaú" stores BOLETO_ITAU as the value.
        tfGateway.setItens("ASAAS,ASAAS;SHIPAY,SHIPAY;BANCO_BRASIL,Banco Brasil;BOLETO_ITAU,Banco Itaú;PJBANK,PJBank;SICREDI,Sicredi;");
        tfTipoTarifa.setItens("PERCENTUAL,Percentual por transação;VALOR_FIXO,Valor fixo por transação;");
        // The leading ",Nenhuma" pair gives an item with an empty value, meaning no key type.
        tfTipoChavePix.setItens(",Nenhuma;CNPJ,CNPJ;CELULAR,Celular;EMAIL,E-mail;ALEATORIA,Chave aleatória;");
        // Each gateway change reshuffles the visible panels, the webhook URL and the Itaú secret
        // state.
        tfGateway.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePanels();
            }
        });
        // Each environment name is used as both value and label; an entry X adds "X,X;" to the
        // item string.
        for (String s : IPixGateway.AMBIENTES) {
            itens += (s + "," + s + ";");
        }
        tfAmbiente.setItens(itens);
        // Changing the environment only toggles the Itaú client secret field.
        tfAmbiente.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePanelsItauBolecode();
            }
        });
        tfdesabilitarValidacaoSsl.setText("Desabilitar validação TSL/SSL.");
        tfutilizarApiLegada.setText("Utilizar API legada.");
        tfPadrao.setText("Conta padrão.");

        tfbolBBVersion.setItens("BB_V1,V1;BB_V2,V2;");

        tfAsaasUrlWebhook = new TextField();
        // The webhook URL is shown but not editable.
        tfAsaasUrlWebhook.setState(false);
        btAsaasCopyWebhook = new Botao(this, "", "copy.png");
        btAsaasCopyWebhook.setToolTipText("Copiar nome do servidor");
        // Copies the Asaas webhook URL to the system clipboard and confirms with a success
        // message.
        btAsaasCopyWebhook.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                StringSelection stringSelection = new StringSelection(tfAsaasUrlWebhook.getValue());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, null);
                MessagesDialog.successMessage(FrameCadastroPixGateway.this, "Webhook copiado para à área de transferência!");
            }
        });


        btCriarPixWebhook = new Botao(this, "Cadastrar Chave");
        btCriarPixWebhook.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cadastrarWebhook();
                    }
                });

        btRemoverPixWebhook = new Botao(this, "Remover Chave");
        btRemoverPixWebhook.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        removerWebhook();
                    }
                });


        // The server-name field is initialized before it is laid out in the settings tab.
        serverName.inicialize();

        tfIdAgenciaConta.setPreferredSize(300);
        tfDescricao.setPreferredSize(300);
        tfIdUsuarioProcessamento.setPreferredSize(300);

        Panel geral = new Panel();
        // The row counter keeps growing across the panels below instead of restarting, so each
        // panel's first row sits at a higher index; only the relative order within a panel matters
        // for layout.
        int line = 0;
        geral.add(Label.with("Gateway:"), label().pos(line, 0));
        geral.add(tfGateway, grid().pos(line, 1).width(3).west().fill());
        line++;
        geral.add(Label.with("Ambiente:"), label().pos(line, 0));
        geral.add(tfAmbiente, grid().pos(line, 1).width(3).west().fill());
        line++;
        geral.add(Label.with("Status:"), label().pos(line, 0));
        geral.add(tfStatus, grid().pos(line, 1).width(3).west().fill());
        line++;
        geral.add(Label.with("Descrição:"), label().pos(line, 0));
        geral.add(tfDescricao, grid().pos(line, 1).width(3).west().fill());
        line++;
        geral.add(Label.with("Conta:"), label().pos(line, 0));
        geral.add(tfIdAgenciaConta, grid().pos(line, 1).width(3).west().fill());
        line++;
        geral.add(Label.with("Tipo Rec.:"), label().pos(line, 0));
        geral.add(tfIdTipoRecebimento, grid().pos(line, 1).width(3).west().fill());
        line++;
        geral.add(tfPadrao, grid().pos(line, 1).width(3).west());
        line++;

        // SHIPAY
        panelShipay = Panel.withBorderedTitle("Configurações Shipay");
        panelShipay.add(Label.with("Access Key:"), label().pos(line, 0));
        panelShipay.add(tfShipayAccessKey, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelShipay.add(Label.with("Secret Key:"), label().pos(line, 0));
        panelShipay.add(tfShipaySecretKey, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelShipay.add(Label.with("Client ID:"), label().pos(line, 0));
        panelShipay.add(tfShipayClientId, grid().pos(line, 1).west().expandHorizontal().fill());
        panelShipay.add(tfutilizarApiLegada, grid().pos(line, 2).west());
        line++;
        // An empty panel in the last row takes up extra horizontal space so the fields above stay
        // packed at the top.
        panelShipay.add(new Panel(), grid().pos(line, 1).west().expandHorizontal().fill());

        // BANCO BRASIL
        panelBancoBrasil = Panel.withBorderedTitle("Configurações do Banco do Brasil");
        tfbolBBGwDevAppKey.setPreferredSize(280);
        // The GW key field gets a preferred width of 280 so this panel does not collapse to narrow
        // fields.
        panelBancoBrasil.add(Label.with("GW Key:"), label().pos(line, 0));
        panelBancoBrasil.add(tfbolBBGwDevAppKey, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelBancoBrasil.add(Label.with("Client ID:"), label().pos(line, 0));
        panelBancoBrasil.add(tfbolBBClientId, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelBancoBrasil.add(Label.with("Client Secret:"), label().pos(line, 0));
        panelBancoBrasil.add(tfbolBBClientSecret, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelBancoBrasil.add(Label.with("Versão API:"), label().pos(line, 0));
        panelBancoBrasil.add(tfbolBBVersion, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelBancoBrasil.add(Label.with("Chave PIX:"), label().pos(line, 0));
        panelBancoBrasil.add(tfBbChavePixBeneficiario, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelBancoBrasil.add(new Panel(), grid().pos(line, 1).west().expandHorizontal().fill());

        // ASAAS
        panelAsaas = Panel.withBorderedTitle("Configurações do ASAAS");
        tfAsaasHabilitarNotificacaoCliente.setText("Habilitar envio de mensagens aos pagadores.");
        // The notification checkbox sits in the value column with no label beside it.
        panelAsaas.add(tfAsaasHabilitarNotificacaoCliente, grid().pos(line, 1).west());
        line++;
        panelAsaas.add(Label.with("Token API:"), label().pos(line, 0));
        panelAsaas.add(tfAsaasTokenApi, grid().pos(line, 1).west().expandHorizontal().fill().width(2));
        line++;
        panelAsaas.add(Label.with("Webhook:"), label().pos(line, 0));
        panelAsaas.add(tfAsaasUrlWebhook, grid().pos(line, 1).west().expandHorizontal().fill());
        panelAsaas.add(btAsaasCopyWebhook, grid().pos(line, 2).west());
        line++;

        // ITAÚ
        panelBancoItau = Panel.withBorderedTitle("Configurações do Banco Itaú");
        panelBancoItau.add(Label.with("Client ID:"), label().pos(line, 0));
        panelBancoItau.add(tfitauClientId, grid().pos(line, 1).west().width(3).expandHorizontal().fill());
        line++;
        panelBancoItau.add(Label.with("Client Secret:"), label().pos(line, 0));
        panelBancoItau.add(tfitauClientSecret, grid().pos(line, 1).west().width(3).expandHorizontal().fill());
        line++;

        // SICREDI
        panelBancoSicredi = Panel.withBorderedTitle("Configurações do Sicredi");
        panelBancoSicredi.add(Label.with("Client ID:"), label().pos(line, 0));
        panelBancoSicredi.add(tfSicrediClientId, grid().pos(line, 1).west().width(3).expandHorizontal().fill());
        line++;
        panelBancoSicredi.add(Label.with("Client Secret:"), label().pos(line, 0));
        panelBancoSicredi.add(tfSicrediClientSecret, grid().pos(line, 1).west().width(3).expandHorizontal().fill());
        line++;

        // Painel chave PIX (Itaú e Sicredi).
        pnlChavePix = Panel.withBorderedTitle("Chave Pix");
        // Key type and key share one row: columns 0 and 1 for the type, 2 and 3 for the key.
        pnlChavePix.add(Label.with("Tipo Chave:"), label().pos(line, 0));
        pnlChavePix.add(tfTipoChavePix, grid().pos(line, 1).west().fill());
        pnlChavePix.add(Label.with("Chave:"), label().pos(line, 2));
        pnlChavePix.add(tfChavePix, grid().pos(line, 3).west().fill());
        line++;

        // URL Webhook (Itaú e Sicredi)...
        tfURLWebhook = new TextField();
        // Read-only; updateURLWebhook fills it when Itaú or Sicredi is selected.
        tfURLWebhook.setEditable(false);

        try {
            // Looks up a client built with no key set and no user, unlike the constructor, which
            // uses the session's client id; on failure urlWebhook stays null.
            Cliente cliente = with().findByPrimaryKey(new Cliente(), null);
            // Template such as the DNS address followed by
            // "/academico/api/pix/{GATEWAY}/webhook-recebimento/"; the placeholder is replaced per
            // gateway in updateURLWebhook.
            urlWebhook = cliente.getUrlDNS() + "/academico/api/pix/{GATEWAY}/webhook-recebimento/";
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Puts the URL field and the two webhook buttons on one row, spanning the three right-hand
        // columns of the key panel.
        Panel pnlBancoItauBotoes = new Panel();
        pnlBancoItauBotoes.add(tfURLWebhook, grid().pos(line, 0).expandHorizontal().fill());
        pnlBancoItauBotoes.add(btCriarPixWebhook, grid().pos(line, 1));
        pnlBancoItauBotoes.add(btRemoverPixWebhook, grid().pos(line, 2));

        pnlChavePix.add(Label.with("URL do Webhook:"), label().pos(line, 0));
        pnlChavePix.add(pnlBancoItauBotoes, grid().pos(line, 1).width(3).expandHorizontal().fill());
        line++;


        // Every provider panel is added here whatever the gateway; updatePanels decides which are
        // visible.
        geral.add(panelShipay, grid().pos(line, 1).width(3).west().fill().expandAll());
        line++;
        geral.add(panelBancoBrasil, grid().pos(line, 1).width(3).west().fill().expandAll());
        line++;
        geral.add(panelAsaas, grid().pos(line, 1).width(3).west().fill().expandAll());
        line++;
        geral.add(panelBancoItau, grid().pos(line, 1).width(3).west().fill().expandAll());
        line++;
        geral.add(panelBancoSicredi, grid().pos(line, 1).width(3).west().fill().expandAll());
        line++;
        geral.add(pnlChavePix, grid().pos(line, 1).width(3).west().fill().expandAll());
        line++;

        // ABA CONFIGURAÇÕES
        Panel panelTarifa = Panel.withBorderedTitle("Tarifas");

        tfIdPagadorOperacional.setPreferredSize(350);
        tfIdPlanoContaOperacional.setPreferredSize(350);
        tfIdCentroCustoOperacional.setPreferredSize(350);
        tfTipoTarifa.setPreferredSize(150);
        tfTarifa.setPreferredSize(90);
        tfValorMaximoTarifa.setPreferredSize(90);

        gerarTarifaAutomaticamente.setText("Gerar tarifas automaticamente.");
        baixarContaPagarTarifa.setText("Realizar o recebimento da Conta a Pagar gerada referente a tarifa.");

        panelTarifa.add(Label.with("Plano Conta:"), label().pos(line, 0));
        // Plan and cost-center lookups span five columns so they line up with the type, value and
        // maximum fields in the tariff row.
        panelTarifa.add(tfIdPlanoContaOperacional, grid().pos(line, 1).west().expandHorizontal().fill().width(5));
        line++;
        panelTarifa.add(Label.with("Centro Custo:"), label().pos(line, 0));
        panelTarifa.add(tfIdCentroCustoOperacional, grid().pos(line, 1).west().expandHorizontal().fill().width(5));
        line++;
        panelTarifa.add(Label.with("Tipo Tarifa:"), label().pos(line, 0));
        panelTarifa.add(tfTipoTarifa, grid().pos(line, 1).west().expandHorizontal().fill());
        panelTarifa.add(Label.with("Valor:"), label().pos(line, 2));
        panelTarifa.add(tfTarifa, grid().pos(line, 3).west());
        panelTarifa.add(Label.with("Valor Máx.:"), label().pos(line, 4));
        panelTarifa.add(tfValorMaximoTarifa, grid().pos(line, 5).west());
        line++;
        panelTarifa.add(gerarTarifaAutomaticamente, grid().pos(line, 1).west().width(3));
        line++;
        panelTarifa.add(baixarContaPagarTarifa, grid().pos(line, 1).west().width(3));
        line++;
        panelTarifa.add(Label.with("E-mail financeiro:"), label().pos(line, 0));
        panelTarifa.add(tfEmailFinanceiro, grid().pos(line, 1).west().expandHorizontal().fill().width(5));
        line++;
        // Italic hint placed below the e-mail field, also spanning five columns.
        panelTarifa.add(Label.italic("E-mail para contato e envio de cobranças."), grid().pos(line, 1).west().width(5));
        line++;
        panelTarifa.add(Label.with("Valor Mínimo Permitido:"), label().pos(line, 0));
        panelTarifa.add(tfValorMinimoTransacao, grid().pos(line, 1).west().expandHorizontal().fill().width(1));
        line++;

        Panel panelDadosRecebimento = Panel.withBorderedTitle("Dados para Recebimento");
        // The settings tab starts its own row count from zero.
        line = 0;
        panelDadosRecebimento.add(tfdesabilitarValidacaoSsl, grid().pos(line, 1).west());
        line++;
        panelDadosRecebimento.add(Label.with("Pagador Operacional:"), label().pos(line, 0));
        panelDadosRecebimento.add(tfIdPagadorOperacional, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        panelDadosRecebimento.add(Label.with("Usuário Processamento:"), label().pos(line, 0));
        panelDadosRecebimento.add(tfIdUsuarioProcessamento, grid().pos(line, 1).west().fill().expandHorizontal());
        line++;
        panelDadosRecebimento.add(Label.with("Server Name:"), label().pos(line, 0));
        panelDadosRecebimento.add(serverName, grid().pos(line, 1).west().expandHorizontal().fill());
        line++;
        // Filler panel that expands in both directions so the receipt fields stay at the top.
        panelDadosRecebimento.add(new Panel(), grid().pos(line, 0).west().fill().expandAll());
        line++;

        // Stacks receipt data over tariffs, with an expanding empty panel at the bottom taking up
        // remaining height.
        Panel panelAbaConfigs = new Panel();
        panelAbaConfigs.add(panelDadosRecebimento, grid().pos(0, 0).fill().expandHorizontal());
        panelAbaConfigs.add(panelTarifa, grid().pos(1, 0).fill().expandHorizontal());
        panelAbaConfigs.add(new Panel(), grid().pos(2, 0).fill().expandAll());

        // Tabs...
        Tabbed tabs = new Tabbed();
        tabs.addTab("Dados básicos", geral);
        tabs.addTab("Configurações", panelAbaConfigs);

        // The tabs fill the base form's central panel.
        panelCenter.add(tabs);
    }

    /**
     * Shows exactly the panel matching the gateway value; a value matching no constant hides every
     * provider panel.
     */
    private void updatePanels() {
        panelShipay.setVisible(IPixGateway.SHIPAY.equals(tfGateway.getValue()));
        panelBancoBrasil.setVisible(IPixGateway.BANCO_BRASIL.equals(tfGateway.getValue()));
        panelAsaas.setVisible(IPixGateway.ASAAS.equals(tfGateway.getValue()));
        panelBancoItau.setVisible(IPixGateway.BOLETO_ITAU.equals(tfGateway.getValue()));
        panelBancoSicredi.setVisible(IPixGateway.SICREDI.equals(tfGateway.getValue()));
        // The key panel is shared by two gateways, so it uses a membership test instead of a
        // single equality.
        pnlChavePix.setVisible(Validate.in(tfGateway.getValue(), IPixGateway.BOLETO_ITAU, IPixGateway.SICREDI));
        // The URL text and the Itaú secret state are updated before repainting and packing so the
        // new layout includes them.
        updateURLWebhook();
        updatePanelsItauBolecode();
        panelCenter.repaint();
        panelCenter.updateUI();
        repaint();
        // pack resizes the window to fit whichever panels are now visible.
        pack();
    }

    /**
     * The Itaú client secret is enabled only outside production; validaCampos likewise asks for it
     * only outside production.
     */
    private void updatePanelsItauBolecode() {
        // setState(false) in production disables the field, matching the other disabled fields
        // here.
        tfitauClientSecret.setState(!IPixGateway.PRODUCAO.equals(tfAmbiente.getValue()));
        pack();
    }

    private void updateURLWebhook() {
        // With no template, from a failed client lookup, the URL field is left untouched.
        if (urlWebhook == null) {
            return;
        }
        switch (tfGateway.getValue()) {
            case IPixGateway.BOLETO_ITAU:
                // Replaces the placeholder with "banco-itau", so
                // ".../pix/{GATEWAY}/webhook-recebimento/" becomes
                // ".../pix/banco-itau/webhook-recebimento/".
                tfURLWebhook.setText(urlWebhook.replace("{GATEWAY}", "banco-itau"));
                break;
            case IPixGateway.SICREDI:
                tfURLWebhook.setText(urlWebhook.replace("{GATEWAY}", "sicredi"));
                break;
            // For other gateways the field keeps its previous text; it is hidden then because the
            // key panel is not shown.
            default:
                // Do nothing...
                break;
        }
    }

    @Override
    public Object getObjeto() {
        return gateway;
    }

    @Override
    public void setObjeto(Object objeto) {
        // The cast throws ClassCastException for any object that is not a PixGateway.
        gateway = (PixGateway) objeto;

        // Fields are refreshed right away so the form shows the new record.
        refreshCampos();
    }

    @Override
    public void refreshCampos() {
        // The base class refreshes the fields first; the rest only adjusts the Asaas token field.
        super.refreshCampos();
        // A new form with no record set skips the Asaas token check.
        if (gateway == null) {
            return;
        }
        if (tfAsaasTokenApi != null) {
            // When the record points to a reference gateway, the Asaas token is locked and given a
            // light-green background; a record without that reference does not re-enable it here.
            if (gateway.getIdBoletoGatewayReferencia() != null) {
                tfAsaasTokenApi.setState(false);
                tfAsaasTokenApi.setBackground(GuiUtil.getVerdeClaro());
            }
        }
    }

    /**
     * Gives the base form a fresh, empty record to edit.
     */
    public Object newInstanceObject() {
        return new PixGateway();
    }

    /**
     * Checks stop at the first failure: a message is shown, focus moves to the offending field and
     * false is returned.
     */
    @Override
    protected boolean validaCampos() {
        // Base validation runs first, covering the fields whose annotations carry a validation
        // message.
        if (!super.validaCampos()) {
            return false;
        }
        // Banco do Brasil needs the GW key, client ID, client secret and beneficiary PIX key,
        // checked in that order.
        if (IPixGateway.BANCO_BRASIL.equals(tfGateway.getValue())) {
            if (Validate.isNullOrEmpty(tfbolBBGwDevAppKey.getValue())) {
                MessagesDialog.informMessage(this, "Informe o GW Dev key da API do BB");
                tfbolBBGwDevAppKey.requestFocus();
                return false;
            }
            if (Validate.isNullOrEmpty(tfbolBBClientId.getValue())) {
                MessagesDialog.informMessage(this, "Informe o client ID da API do BB");
                tfbolBBClientId.requestFocus();
                return false;
            }
            if (Validate.isNullOrEmpty(tfbolBBClientSecret.getValue())) {
                MessagesDialog.informMessage(this, "Informe o client secret da API do BB");
                tfbolBBClientSecret.requestFocus();
                return false;
            }
            if (Validate.isNullOrEmpty(tfBbChavePixBeneficiario.getValue())) {
                MessagesDialog.informMessage(this, "Informe a chave PIX da conta do beneficiário no BB");
                tfBbChavePixBeneficiario.requestFocus();
                return false;
            }
        }
        // Shipay checks client ID first, although it is the third field in the panel.
        if (IPixGateway.SHIPAY.equals(tfGateway.getValue())) {
            if (Validate.isNullOrEmpty(tfShipayClientId.getValue())) {
                MessagesDialog.informMessage(this, "Informe o client ID");
                tfShipayClientId.requestFocus();
                return false;
            }
            if (Validate.isNullOrEmpty(tfShipayAccessKey.getValue())) {
                MessagesDialog.informMessage(this, "Informe o access key");
                tfShipayAccessKey.requestFocus();
                return false;
            }
            if (Validate.isNullOrEmpty(tfShipaySecretKey.getValue())) {
                MessagesDialog.informMessage(this, "Informe o secret key");
                tfShipaySecretKey.requestFocus();
                return false;
            }
        }
        // Asaas needs only the API token.
        if (IPixGateway.ASAAS.equals(tfGateway.getValue())) {
            if (Validate.isNullOrEmpty(tfAsaasTokenApi.getValue())) {
                MessagesDialog.informMessage(this, "Informe o token de API da sua conta no ASAAS");
                tfAsaasTokenApi.requestFocus();
                return false;
            }
        }
        // Itaú always needs the client ID.
        if (IPixGateway.BOLETO_ITAU.equals(tfGateway.getValue())) {
            if (Validate.isNullOrEmpty(tfitauClientId.getValue())) {
                MessagesDialog.informMessage(this, "Informe o client ID da API do Itaú");
                tfitauClientId.requestFocus();
                return false;
            }
            // The secret is required only outside production, where the field is enabled; in
            // production an empty secret passes.
            if (Validate.isNullOrEmpty(tfitauClientSecret.getValue()) && !IPixGateway.PRODUCAO.equals(tfAmbiente.getValue())) {
                MessagesDialog.informMessage(this, "Informe o client secret da API do Itaú");
                tfitauClientSecret.requestFocus();
                return false;
            }
        }
        // For Itaú and Sicredi the PIX key is optional, but a key that is typed in must match its
        // type.
        if (Validate.in(tfGateway.getValue(), IPixGateway.BOLETO_ITAU, IPixGateway.SICREDI)) {
            if (!Validate.isNullOrEmpty(tfChavePix.getValue())) {
                String mensagemInvalido = validarChavePIX();
                if (!Validate.isNullOrEmpty(mensagemInvalido)) {
                    MessagesDialog.informMessage(this, mensagemInvalido);
                    tfChavePix.requestFocus();
                    return false;
                }
            }
        }
        // Only the percentage tariff type is checked here; a fixed-value tariff may be left empty.
        if (IPixGateway.TARIFA_PERCENTUAL.equals(tfTipoTarifa.getValue())) {
            Double val = tfTarifa.getValue();
            if (val == null) {
                MessagesDialog.informMessage(this, "Informe um valor para a tarifa");
                tfTarifa.requestFocus();
                return false;
            }
            // The limit is inclusive: 100 passes, 100.5 is rejected as above 100%.
            if (val > 100) {
                MessagesDialog.informMessage(this, "O valor da tarifa não pode ser maior que 100%");
                tfTarifa.requestFocus();
                return false;
            }
        }
        // The financial e-mail is checked for every gateway, after all the gateway-specific
        // checks.
        if (!Validate.isValidEmail(tfEmailFinanceiro.getValue())) {
            MessagesDialog.informMessage(this, "Informe um e-mail para contato e/ou envio de cobranças com o setor financeiro!");
            tfEmailFinanceiro.requestFocus();
            return false;
        }
        return true;
    }

    public boolean insertOrUpdate() {
        try {
            // Copies the form fields into the record, replacing the gateway reference with the
            // populated object.
            gateway = (PixGateway) populaObjeto(gateway);
            // The "Nenhuma" item yields a blank key type, which is stored as null.
            if (Validate.isNullOrEmpty(gateway.getTipoChavePix())) {
                gateway.setTipoChavePix(null);
            }
            // Inserts or updates through the controller's manager; the window closes only when
            // this call succeeds.
            TelaController.getInstance().getManager().insertOrUpdate(gateway);
            dispose();
        } catch (Exception e) {
            // On failure the error is printed and shown to the user, and the form stays open with
            // the values typed.
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        return false;
    }

    /**
     * Returns an empty string when the key is acceptable, or a single message naming the first
     * problem found.
     */
    private String validarChavePIX() {
        String mensagemInvalido = "";
        // A missing key type is reported before the key itself, so an empty form gets the type
        // message.
        if(Validate.isNullOrEmpty(tfTipoChavePix.getValue())) {
            mensagemInvalido += "Tipo da Chave Pix não foi selecionado.";
            return mensagemInvalido;
        }
        if(Validate.isNullOrEmpty(tfChavePix.getValue())) {
            mensagemInvalido += "A Chave Pix não foi informada.";
            return mensagemInvalido;
        }

        // Both values are known non-empty here, so the switch never sees a null type.
        switch (tfTipoChavePix.getValue()) {
            case IPixGateway.CPF:
                // CPF keys are checked by ValidarCPF; a failing number gives "CPF inválido!".
                if(!ValidarCPF.validarCPF(tfChavePix.getValue(), true)) {
                    mensagemInvalido = "CPF inválido!";
                }

                break;
            case IPixGateway.CNPJ:
                // CNPJ keys are checked by ValidarCNPJ, taking the key as typed.
                if(!ValidarCNPJ.validarCNPJ(tfChavePix.getValue())) {
                    mensagemInvalido = "CNPJ inválido!";
                }

                break;
            // Mobile keys must first be digits only and then pass the Brazilian mobile check; a
            // key with spaces or dashes fails the first test.
            case IPixGateway.CELULAR:
                if(!StringUtil.validaSomenteNumeros(tfChavePix.getValue())) {
                    mensagemInvalido = "A chave PIX tem que ser composta apenas por números!";
                } else if(!Validate.isValidCelularBR(tfChavePix.getValue())) {
                    mensagemInvalido = "A chave PIX não é um número de celular válido";
                }

                break;
            case IPixGateway.EMAIL:
                // E-mail keys are checked with StringUtil.validaEmail, not the Validate check used
                // for the financial e-mail.
                if(!StringUtil.validaEmail(tfChavePix.getValue())) {
                    mensagemInvalido = "A chave PIX não é um e-mail válido";
                }

                break;
            // Random keys get no format check; any non-empty value is accepted.
            case IPixGateway.ALEATORIA:
                // Do nothing...
                break;
        }
        return mensagemInvalido;
    }

    /**
     * Registers the PIX key with the selected gateway without first saving the record.
     */
    private void cadastrarWebhook() {
        String mensagemInvalido = validarChavePIX();
        if (!Validate.isNullOrEmpty(mensagemInvalido)) {
            MessagesDialog.informMessage(this, mensagemInvalido);
            // Focus goes to the key-type combo even when the message is about the key itself.
            tfTipoChavePix.requestFocus();
            return;
        }

        // The Loader runs the call and reports the outcome through dialogs, showing the label from
        // getStringItem while it runs.
        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The record is rebuilt from the form so the manager gets the values on
                    // screen, including unsaved edits.
                    gateway = (PixGateway) populaObjeto(gateway);
                    with(PixGatewayManager.class).cadastrarWebhook(gateway, Session.getUsuario());
                    MessagesDialog.successMessage(getWindow(), "A Chave PIX foi cadastrada com sucesso!");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures show the exception's localized message in an error dialog; nothing
                    // is rethrown.
                    MessagesDialog.errorMessage(getWindow(), e.getLocalizedMessage());
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Progress label shown by the Loader while the key is being registered.
                return "Criando...";
            }
        };
        loader.execute();
    }

    /**
     * Mirrors cadastrarWebhook: same key validation and same populate-then-call sequence, but
     * calls removerWebhook.
     */
    private void removerWebhook() {
        String mensagemInvalido = validarChavePIX();
        if (!Validate.isNullOrEmpty(mensagemInvalido)) {
            MessagesDialog.informMessage(this, mensagemInvalido);
            tfTipoChavePix.requestFocus();
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    gateway = (PixGateway) populaObjeto(gateway);
                    // The manager receives the session user along with the record, as in the
                    // register action.
                    with(PixGatewayManager.class).removerWebhook(gateway, Session.getUsuario());
                    MessagesDialog.successMessage(getWindow(), "A Chave PIX foi removida com sucesso!");
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.errorMessage(getWindow(), e.getLocalizedMessage());
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Progress label shown by the Loader while the key is being removed.
                return "Removendo...";
            }
        };
        loader.execute();
    }

}
