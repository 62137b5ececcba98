/*
 * Builds a maintenance screen that lists boleto gateway accounts (rows whose is_cartao is 0 or
 * null) in a PanelEdit table. It adds buttons and a menu item that act on the selected row. Each
 * action reads the selected BoletoGateway from the table and checks its gateway, account type or
 * status, showing an info dialog and stopping when a check fails. It then hands the remote
 * operation to with(PayManager.class) along with the session user. Access key recovery and
 * certificate generation run inside a Loader whose finish() reloads the table, while the other
 * actions reload it directly; all of them depend on panelGatewayBoleto, which initComponents
 * creates.
 */
package financeiro.gui.cadastros.boleto;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroChaveDigital;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;
import base.gui.consultas.basicos.FrameConsultaCidade;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.basicos.Cidade;
import base.persistencia.tables.basicos.Estado;
import base.persistencia.tables.basicos.Pais;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.swa.pay.asaas.FrameCadastroPAYDocumentacaoCredenciamento;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.IBoletoGateway;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;

/**
 * The FORM permission key gates the whole screen, while each button carries its own key, passed
 * either to Botao or through setPermissao.
 */
@Permissao(type = "FORM", value = "swa.pay.configuracao.boleto")
public class FrameCadastroConfiguracaoSWAPAYBoleto extends FrameCadastroModelo2 {

    /**
     * Table panel holding the gateway rows; every action reads its current selection and calls
     * listar() on it to reload after a change.
     */
    private PanelEdit panelGatewayBoleto;
    /**
     * Extra action buttons created in initComponents and placed in the panel's button bar at grid
     * columns 3 to 7.
     */
    private Botao btCredenciarConta;
    private Botao btDocsConta;
    private Botao btHabilitarTransferencia;
    private Botao btGerarCertificado;
    private Botao btChaveDigital;

    public FrameCadastroConfiguracaoSWAPAYBoleto(Window window, boolean modal) {
        super(window, modal);
    }

    /**
     * Returns false without persisting anything; initComponents also removes btSalvar, so records
     * change through the table panel's edit frame and the action buttons.
     */
    public boolean insertOrUpdate() {
        return false;
    }

    @Override
    public void constructMenu(JMenuBar menu, FrameCadastro frame) {
        // The inherited menu entries are built first, then the Opções menu is appended after them.
        super.constructMenu(menu, frame);

        JMenu menuConfig = new JMenu("Opções");
        menuConfig.setMnemonic('O');
        menu.add(menuConfig);

        // The recovery item is added only when the user holds this permission; otherwise the
        // Opções menu is shown with no items.
        if (PermissoesController.getInstance().validaPermissao(this, "swa.pay.gateway.recuperar.chave.acesso")) {
            JMenuItem miConfig = new JMenuItem("Recuperar Chave acesso");
            miConfig.setMnemonic('R');
            miConfig.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    recuperarChaveAcesso();
                }
            });
            menuConfig.add(miConfig);
        }
    }

    /**
     * Asks for the main account's login email and password, stopping at the first failed check,
     * then runs PayManager.recuperarChaveAcesso in a Loader.
     */
    private void recuperarChaveAcesso() {
        BoletoGateway conta = (BoletoGateway) panelGatewayBoleto.getTable().getOnlySelectedItem();
        // A row with a null id is handled the same way as having no selection.
        if (conta == null || conta.getIdBoletoGateway() == null) {
            MessagesDialog.informMessage(this, "Nenhuma informação de conta informada para esta operação.");
            return;
        }

        // Only rows whose asaasTipoConta equals ASAAS_CONTA_SWA go on; the gateway field itself is
        // not checked here.
        if (!BoletoGateway.ASAAS_CONTA_SWA.equals(conta.getAsaasTipoConta())) {
            MessagesDialog.informMessage(this, "Este recurso está habilitado apenas para subcontas do ASAAS");
            return;
        }

        String email = MessagesDialog.inpuTextMessage(this, "Login conta principal", "Informe o email de login da conta principal");
        // An invalid address ends the flow before the password dialog is shown.
        if (!Validate.isValidEmail(email)) {
            MessagesDialog.informMessage(this, "Você precisa informar uma conta de e-mail válida");
            return;
        }

        String password = MessagesDialog.inputPassword(this, "Informe a senha da conta principal");
        if (Validate.isNullOrEmpty(password)) {
            MessagesDialog.informMessage(this, "Informe a senha de acesso da conta principal");
            return;
        }

        // Last chance to cancel; nothing has been sent to PayManager before this point.
        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja solicitar a recuperar da chave de acesso desta conta ?\n\nVerifique se esta opção foi temporariamente liberada para esta conta lá no ASAAS!")) {
            return;
        }

        // Exceptions are caught inside executaAtividade and shown against the frame window, so
        // executaAtividade returns normally and no GuiException reaches the Loader.
        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // conta, email and password come from the enclosing method and are never
                    // reassigned, which the anonymous Loader subclass needs in order to capture
                    // them.
                    with(PayManager.class).recuperarChaveAcesso(conta, email, password, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConfiguracaoSWAPAYBoleto.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Processando...";
            }

            @Override
            public void finish() {
                // Reloads the table so that any change the recovery made to the account becomes
                // visible.
                panelGatewayBoleto.listar();
            }
        };

        loader.execute();
    }

    /**
     * Creates the action buttons, the gateway table panel and its renderers, then lists the data
     * once and removes the inherited save button.
     */
    public void initComponents() {
        super.initTelaInfo("Configurações SWA.PAY - Boleto", "SWA.PAY - Boletos", null);

        // The last Botao argument is the permission key; Docs reuses this same key, so a user
        // allowed to credential an account can also open its documents.
        btCredenciarConta = new Botao(this, "Credenciar Conta", null, 'C', "boleto.gateway.credenciar.conta");
        btCredenciarConta.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCredenciarContaDigital();
            }
        });

        btDocsConta = new Botao(this, "Docs", null, 'D', "boleto.gateway.credenciar.conta");
        btDocsConta.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionDocumentacaoConta();
            }
        });

        btHabilitarTransferencia = new Botao(this, "Habilitar Transferência Aut.", null, 'H', "boleto.gateway.habilitar.transferencia.automatica");
        btHabilitarTransferencia.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionHabilitarTransferenciaAutomatica();
            }
        });

        btGerarCertificado = new Botao(this, "Gerar Certificado", null, 'G', "boleto.gateway.gerar.certificado");
        btGerarCertificado.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionGerarCertificado();
            }
        });

        btChaveDigital = new Botao(this, "Chave Digital", null, 'D', "cadastro.chave.digital");
        btChaveDigital.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionChaveDigital();
            }
        });

        // PanelEdit subclass whose hooks supply the edit frame, the bean to query, the columns, a
        // guarded removal, and the WHERE and ORDER clauses that listar() uses.
        panelGatewayBoleto = new PanelEdit(this, "Gateways de Boletos") {
            public FrameCadastro newFrameCadastro() {
                return new FrameCadastroBoletoGateway(FrameCadastroConfiguracaoSWAPAYBoleto.this, true, FrameCadastroBoletoGateway.CADASTRO_ONLY_BOLETO);
            }

            public Base getObjectToList() {
                return new BoletoGateway();
            }

            // Each CellConfig maps a header to a bean property and a column width; later getColumn
            // calls look columns up by these header strings.
            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
                columns.add(new CellConfig("Status", "status", 80));
                columns.add(new CellConfig("Credenciado?", "credenciada", 90));
                columns.add(new CellConfig("Gateway", "gateway", 80));
                columns.add(new CellConfig("Descrição", "descricao", 180));
                columns.add(new CellConfig("Banco", "bancoRepasse", 75));
                columns.add(new CellConfig("Agência", "agenciaRepasse", 75));
                columns.add(new CellConfig("Conta", "contaRepasse", 110));
                columns.add(new CellConfig("Transf. Aut.", "asaasTransferenciaAutomatica", 100));
                columns.add(new CellConfig("Conta", "_contaBancaria", 150));
                columns.add(new CellConfig("Plano Conta", "_planoConta", 150));
                columns.add(new CellConfig("Pagador Padrão.", "_pagadorPadrao", 150));
                columns.add(new CellConfig("Cód.", "idBoletoGateway", 60));
                return columns;
            }

            // Refuses the whole batch when any selected row has credenciada = 1. A line is added
            // to the message for each such row, and all of them are shown together. For example,
            // if three rows are selected and one is credentialed, none of the three is removed.
            public void remover() {
                ArrayList<BoletoGateway> dados = table.getSelectedItens();
                if (dados.isEmpty()) {
                    MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover");
                    return;
                }
                if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os registros selecionados?")) {
                    return;
                }

                // Contas já credenciadas não podem ser removidas
                boolean hasCredenciadas = false;
                String mensagem = "Não foi possivel remover as contas selecionadas.";
                for (BoletoGateway bg : dados) {
                    // Validate.eq compares with 1, so a credenciada of 0 or null lets the row be
                    // deleted.
                    if (Validate.eq(bg.getCredenciada(), 1)) {
                        hasCredenciadas = true;
                        mensagem += "\nO Boleto Gateway " + bg.descricao() + " se encontra credenciado.";
                    }
                }

                if (hasCredenciadas) {
                    MessagesDialog.informMessage(owner, mensagem);
                    return;
                }

                try {
                    // deleteAll receives the whole list in one call; a failure is reported, and
                    // listar() below still reloads the table.
                    with().deleteAll(dados, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(owner, e);
                }
                listar();
            }

            public String getWhereToList() {
                // coalesce treats a null is_cartao as 0, so rows without the flag count as boleto
                // gateways and card gateways are kept out of the list.
                return " coalesce(bg.is_cartao,0) = 0 ";
            }

            public String getOrderToList() {
                // Orders by status ascending, puts credentialed accounts ahead of the others
                // within each status, then sorts by description.
                return " bg.status ASC, bg.credenciada DESC, bg.descricao ";
            }
        };
        // Renderers are attached by header text, so these strings must match the CellConfig
        // headers declared above.
        panelGatewayBoleto.getTable().getColumn("Credenciado?").setCellRenderer(new BooleanCellRenderer());
        panelGatewayBoleto.getTable().getColumn("Transf. Aut.").setCellRenderer(new BooleanCellRenderer());
        panelGatewayBoleto.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        panelGatewayBoleto.setPreferredSize(950, 400);
        // The panel's built-in add, edit and remove buttons get their own permission keys,
        // separate from the form permission.
        panelGatewayBoleto.getPanelButtons().getBtAdicionar().setPermissao("boleto.gateway.cadastrar.conta");
        panelGatewayBoleto.getPanelButtons().getBtEditar().setPermissao("boleto.gateway.editar.conta");
        panelGatewayBoleto.getPanelButtons().getBtRemover().setPermissao("boleto.gateway.remover.conta");

        // Custom buttons take columns 3 to 7 of the button bar's grid, in the order credential,
        // docs, transfer, certificate, digital key.
        panelGatewayBoleto.getPanelButtons().add(btCredenciarConta, grid().pos(0, 3).west());
        panelGatewayBoleto.getPanelButtons().add(btDocsConta, grid().pos(0, 4).west());
        panelGatewayBoleto.getPanelButtons().add(btHabilitarTransferencia, grid().pos(0, 5).west());
        panelGatewayBoleto.getPanelButtons().add(btGerarCertificado, grid().pos(0, 6).west());
        panelGatewayBoleto.getPanelButtons().add(btChaveDigital, grid().pos(0, 7).west());

        Tabbed tab = new Tabbed();
        tab.add("Gateways", panelGatewayBoleto);
        // Rows are loaded once at build time; after that, each action calls listar() to refresh
        // them.
        panelGatewayBoleto.listar();

        panelCenter.add(tab, grid().pos(0, 0).expandAll().fill());
        // Matches insertOrUpdate returning false: the screen has no save step of its own.
        panelSouth.remove(btSalvar);
    }

    /**
     * Toggles automatic balance transfer on an approved sub-account. The checks run in order:
     * selection, ASAAS gateway, ASAAS_CONTA_SWA type, use of a repasse bank account, and approved
     * status; the first one that fails shows its message and stops. The same PayManager call is
     * made whether the dialog offers to enable or to disable.
     */
    private void actionHabilitarTransferenciaAutomatica() {
        try {
            BoletoGateway boletoGateway = (BoletoGateway) panelGatewayBoleto.getTable().getOnlySelectedItem();
            if (boletoGateway == null) {
                MessagesDialog.informMessage(this, "Selecione um gateway.");
                return;
            }

            if (!IBoletoGateway.ASAAS.equals(boletoGateway.getGateway())) {
                MessagesDialog.informMessage(this, "Esta opção não está disponível para este gateway!");
                return;
            }

            if (!BoletoGateway.ASAAS_CONTA_SWA.equals(boletoGateway.getAsaasTipoConta())) {
                MessagesDialog.informMessage(this, "Esta opção está disponível apenas para sub-contas da SWA!");
                return;
            }

            // asaasNaoUtilizarContaRepasse = 1 means there is no repasse account to transfer to,
            // so the option is refused.
            if (Validate.eq(boletoGateway.getAsaasNaoUtilizarContaRepasse(), 1)) {
                MessagesDialog.informMessage(this, "Esta conta não utiliza contas bancárias para repasse!");
                return;
            }

            if (!BoletoGateway.ASAAS_STATUS_CONTA_APROVADA.equals(boletoGateway.getAsaasStatusConta())) {
                MessagesDialog.informMessage(this, "Somente depois de aprovada você poderá alterar esta configuração!");
                return;
            }

            // The wording follows the current flag: asaasTransferenciaAutomatica = 1 asks
            // "desabilitar", while 0 or null asks "habilitar".
            String hab = Validate.eq(boletoGateway.getAsaasTransferenciaAutomatica(), 1) ? "desabilitar" : "habilitar";
            String msg = "Deseja " + hab + " a transferência automática dos saldos da conta para conta de repasse informada?";
            if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", msg)) {
                return;
            }

            // Runs directly on the calling thread rather than in a Loader; the success message and
            // reload happen only when no exception was thrown.
            with(PayManager.class).habilitarTransferenciaAutomatica(boletoGateway, Session.getUsuario());
            MessagesDialog.successMessage(this, "Operação realizada com sucesso!");
            panelGatewayBoleto.listar();
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }
    }

    /**
     * Opens the credential documentation frame for the selected gateway; the frame is created
     * modal, and the table is reloaded once FrameConfig returns.
     */
    private void actionDocumentacaoConta() {
        BoletoGateway boletoGateway = (BoletoGateway) panelGatewayBoleto.getTable().getOnlySelectedItem();
        if (boletoGateway == null) {
            MessagesDialog.informMessage(this, "Selecione um gateway.");
            return;
        }

        // Only ASAAS is accepted here, whereas credentialing in actionCredenciarContaDigital also
        // accepts PJBANK.
        if (!StringUtil.in(boletoGateway.getGateway(), new Object[]{IBoletoGateway.ASAAS})) {
            MessagesDialog.informMessage(this, "Não é possível credenciar este tipo de gateway.");
            return;
        }

        FrameCadastroPAYDocumentacaoCredenciamento frame = new FrameCadastroPAYDocumentacaoCredenciamento(this, true, boletoGateway);
        new FrameConfig(this, frame);

        panelGatewayBoleto.listar();

    }

    /**
     * Credentials the selected PJBANK or ASAAS gateway through PayManager. The reload sits outside
     * the try, so it runs after both success and failure, but not after the early returns for a
     * missing or unsupported selection.
     */
    private void actionCredenciarContaDigital() {
        try {
            BoletoGateway boletoGateway = (BoletoGateway) panelGatewayBoleto.getTable().getOnlySelectedItem();
            if (boletoGateway == null) {
                MessagesDialog.informMessage(this, "Selecione um gateway.");
                return;
            }

            if (!StringUtil.in(boletoGateway.getGateway(), new Object[]{IBoletoGateway.PJBANK, IBoletoGateway.ASAAS})) {
                MessagesDialog.informMessage(this, "Não é possível credenciar este tipo de gateway.");
                return;
            }

            with(PayManager.class).credenciarConta(boletoGateway, Session.getUsuario());
            MessagesDialog.successMessage(this, "Conta credenciada com sucesso!\nVerifique os dados clicando em editar a conta.");
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }

        panelGatewayBoleto.listar();
    }

    /**
     * Fills a CertificadoDigitalWrapper and asks PayManager to generate a certificate. Only the
     * BOLETO_ITAU branch sets fields on the request, and its token and city dialogs are opened
     * from inside the Loader's task.
     */
    private void actionGerarCertificado() {
        BoletoGateway boletoGateway = (BoletoGateway) panelGatewayBoleto.getTable().getOnlySelectedItem();
        if (boletoGateway == null || boletoGateway.getIdBoletoGateway() == null) {
            MessagesDialog.informMessage(this, "Selecione um gateway");
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente gerar um novo Certificado Digital?")) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    CertificadoDigitalWrapper request = new CertificadoDigitalWrapper();
                    // Switching on a String throws NullPointerException when getGateway() is null;
                    // the catch below shows that exception like any other failure.
                    switch (boletoGateway.getGateway()) {
                        case IBoletoGateway.BOLETO_ITAU: {
                            // Only versions V2_BOLECODE and V2 may generate; any other version
                            // throws GenericException, which the catch displays.
                            if (!Validate.in(boletoGateway.getBolItauVersion(), new String[]{BoletoGateway.V2_BOLECODE, BoletoGateway.V2})) {
                                throw new GenericException("O Banco Itaú não gerar o certificado digital na Versão 1!");
                            }

                            // Sem certificado ativo, o token temporário do banco é obrigatório
                            String token = "";
                            // The probe bean carries origin ITAU, the client id and status ATIVO.
                            // When findByPrimaryKey returns null, the token branch is used; a
                            // found record becomes the current certificate, and no token is asked
                            // for.
                            CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();
                            cddr.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.ITAU);
                            cddr.setCodigoReferencia(boletoGateway.getBolItauClientId());
                            cddr.setStatus("ATIVO");
                            cddr = with().findByPrimaryKey(cddr, Session.getUsuario());
                            if (cddr == null) {
                                token = MessagesDialog.inputTextField(getWindow(), "Informe o Token Temporário");
                                if (Validate.isNullOrEmpty(token)) {
                                    MessagesDialog.informMessage(getWindow(), "Por favor, informe o token temporário fornecido pelo Itaú.");
                                    // Returning from executaAtividade skips
                                    // gerarCertificadoDigital entirely.
                                    return;
                                }
                            } else {
                                request.setCertificadoDigitalAtual(cddr);
                            }
                            // The city picker supplies the location fields; closing it without
                            // choosing a city cancels the whole generation.
                            FrameConsultaCidade consultaCidade = new FrameConsultaCidade(getWindow(), true);
                            new FrameConfig(consultaCidade);
                            Cidade cidade = (Cidade) consultaCidade.getSelectedObject();
                            if (cidade == null) {
                                return;
                            }

                            // State and country are resolved from the city through chained
                            // primary-key lookups; a country whose sigla is empty stops the flow
                            // with an error message.
                            Estado estado = new Estado();
                            estado.setIdEstado(cidade.getIdEstado());
                            estado = with().findByPrimaryKey(estado, Session.getUsuario());

                            Pais pais = new Pais();
                            pais.setId_pais(estado.getIdPais());
                            pais = with().findByPrimaryKey(pais, Session.getUsuario());

                            if (Validate.isNullOrEmpty(pais.getSigla())) {
                                MessagesDialog.errorMessage("O país " + pais.getDescricao() + " precisa ter a sua sigla preenchida!");
                                return;
                            }

                            // The request carries the client id, the token (left at its initial
                            // value when an active certificate was found), the organization's
                            // trade name, the city name, and the state and country abbreviations.
                            request.setClientId(boletoGateway.getBolItauClientId());
                            request.setToken(token);
                            request.setNomeCliente(Session.getOrganizacao().getNomeFantasia());
                            request.setCidade(cidade.getDescricao());
                            request.setSiglaEstado(estado.getSigla());
                            request.setSiglaPais(pais.getSigla());
                            break;
                        }
                        default:
                            break;
                    }

                    // Reached for every gateway; for gateways other than BOLETO_ITAU, the wrapper
                    // has no fields set here.
                    with(PayManager.class).gerarCertificadoDigital(boletoGateway, request, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(getWindow(), e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Solicitando alteração da conta de repasse";
            }

            @Override
            public void finish() {
                // Reloads the table and then calls the inherited refreshCampos, so the screen
                // reflects the result of generation.
                panelGatewayBoleto.listar();
                refreshCampos();
            }
        };
        loader.execute();

    }

    /**
     * Opens the digital key registration frame modally; it does not use the table selection and
     * does not reload the table afterwards.
     */
    private void actionChaveDigital() {
        FrameCadastroChaveDigital frame = new FrameCadastroChaveDigital(this, true);
        new FrameConfig(this, frame);
    }

}
