/*
 * A Swing configuration screen that lists Pix gateway records in an editable table and attaches
 * extra actions to that table. Those actions create a gateway by copying settings from a chosen
 * boleto gateway, open an organization release form for one gateway, and generate, import or
 * download digital certificate material. Each action starts from the single selected row of
 * panelGatewayPix and needs that row to have an id. Certificate lookups build a
 * CertificadoDigitalDinamicoRegistro probe from gateway origin, reference code and status "ATIVO"
 * and resolve it with findByPrimaryKey. The server-side work is delegated to PixGatewayManager and
 * FileManager, and the screen itself saves nothing.
 */
package financeiro.gui.cadastros.pix;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.panel.PanelEdit;
import base.gui.consultas.basicos.FrameConsultaCidade;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.file.FileManager;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.Cidade;
import base.persistencia.tables.basicos.Estado;
import base.persistencia.tables.basicos.Pais;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.swa.pay.FrameConsultaImportacaoBoletoGateway;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PixGateway;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.text.FileField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import swa.persistency.beans.Base;
import swa.persistency.manager.ObjectManager;

/**
 * Form-level permission key; the buttons created in initComponents carry their own finer
 * permission keys on top of this one.
 */
@Permissao(type = "FORM", value = "swa.pay.configuracao.pix")
public class FrameCadastroConfiguracaoSWAPAYPix extends FrameCadastroModelo2 {

    //############################# ATRIBUTOS DA TELA ######################################
    private PanelEdit panelGatewayPix;
    /**
     * Toolbar button that creates a Pix gateway by copying a boleto gateway's configuration.
     */
    private Botao btImportarConta;
    /**
     * Toolbar button that opens the organization release form for the selected gateway.
     */
    private Botao btLiberacaoOrg;
    /**
     * Popup button grouping the generate, import and download certificate actions; it is the only
     * field with protected access.
     */
    protected ButtonPopUp btCertificado;
    //############################### FIM DA LISTA DE ATRIBUTOS ############################

    public FrameCadastroConfiguracaoSWAPAYPix(Window window, boolean modal) {
        super(window, modal);
    }

    /**
     * Always returns false without writing anything, because records are stored by the panel's
     * editor frame and by the action handlers; initComponents also removes the save button to
     * match.
     */
    @Override
    public boolean insertOrUpdate() {
        return false;
    }

    @Override
    public void initComponents() {
        // Sets the window title, the short title and the icon resource name used by the base
        // frame.
        super.initTelaInfo("Configurações SWA.PAY - PIX", "SWA.PAY - PIX", "pix_config_32.png");
        //############################### INSTÂNCIA ÚNICA DE ATRIBUTOS ##########################
        this.panelGatewayPix = new PanelEdit(this, "Gateways de Pix") {
            @Override
            public FrameCadastro newFrameCadastro() {
                // Both new and edited rows open FrameCadastroPixGateway as a modal child of this
                // frame.
                return new FrameCadastroPixGateway(FrameCadastroConfiguracaoSWAPAYPix.this, true);
            }

            @Override
            public Base getObjectToList() {
                // An empty PixGateway serves as the prototype that tells the panel which records
                // to list.
                return new PixGateway();
            }

            @Override
            public ArrayList<CellConfig> getColumns() {
                // Each CellConfig binds a header text, a bean property and a width; the "Status"
                // and "Padrão" headers are looked up by text further down to set renderers, so
                // renaming them here breaks those getColumn calls.
                ArrayList<CellConfig> columns = new ArrayList<>();
                columns.add(new CellConfig("Status", "status", 80));
                columns.add(new CellConfig("Gateway", "gateway", 100));
                columns.add(new CellConfig("Descrição", "descricao", 320));
                columns.add(new CellConfig("Conta", "_contaBancaria", 250));
                columns.add(new CellConfig("Padrão", "padrao", 80));
                columns.add(new CellConfig("Cód.", "idPixGateway", 60));
                return columns;
            }

            @Override
            public void remover() {
                // Removal works on all selected rows at once; an empty selection only shows a
                // message and deletes nothing.
                ArrayList<PixGateway> dados = this.table.getSelectedItens();
                if (dados.isEmpty()) {
                    MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover");
                    return;
                }

                // Declining the yes/no confirmation leaves both the records and the table
                // untouched.
                if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os registros selecionados?")) {
                    return;
                }

                try {
                    // All selected records go to the server in one deleteAll call together with
                    // the session user; any exception is printed and shown in a dialog.
                    FacadeFactoryLocal.newInstance(ObjectManager.class).deleteAll(dados, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(owner, e);
                }

                // The list is reloaded even after a failed delete, so the table shows whatever the
                // server still holds.
                this.listar();
            }

            @Override
            public String getWhereToList() {
                // An empty filter lists every Pix gateway record, whatever its status.
                return "";
            }

            @Override
            public String getOrderToList() {
                // Raw order fragment using the pg alias: rows sort by status first, then by
                // description.
                return " pg.status ASC, pg.descricao ";
            }
        };
        // Mnemonic 'I' plus a permission key; the click calls importarConfiguracaoGateway.
        this.btImportarConta = new Botao(this, "Importar Conta", null, 'I', "swa.pay.configuracao.pix.importar.configuracao.gateway");
        this.btImportarConta.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importarConfiguracaoGateway();
            }
        });
        // Mnemonic 'O' plus its own permission key; the click calls liberacaoPixGatewayOrg.
        this.btLiberacaoOrg = new Botao(this, "Liberação Orgs.", null, 'O', "swa.pay.pix.gateway.liberacao.org");
        this.btLiberacaoOrg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                liberacaoPixGatewayOrg();
            }
        });
        // Each menu item below carries its own permission key and runs one certificate action on
        // the selected gateway.
        this.btCertificado = new ButtonPopUp(this.window, "Certificado Digital");
        this.btCertificado.addMenuItem("Gerar", "swa.pay.pix.gateway.gerar.certificado", null, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionGerarCertificado();
            }
        });
        this.btCertificado.addMenuItem("Importar", "swa.pay.pix.gateway.importar.certificado", null, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionImportarCertificado();
            }
        });
        this.btCertificado.addMenuItem("Baixar", "swa.pay.pix.gateway.baixar.certificado", null, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionBaixarCertificado();
            }
        });
        //###################### ADICIONANDO CAMPOS NA TELA ##########################################
        this.panelGatewayPix.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        // Status and Padrão values are drawn by dedicated renderers instead of as plain text.
        this.panelGatewayPix.getTable().getColumn("Padrão").setCellRenderer(new BooleanCellRenderer());
        this.panelGatewayPix.setPreferredSize(950, 400);
        // The panel's standard edit button is given a specific permission key.
        this.panelGatewayPix.getPanelButtons().getBtEditar().setPermissao("pix.gateway.editar.conta");
        // The three extra buttons go in row 0 of the button panel at grid columns 3, 4 and 5.
        this.panelGatewayPix.getPanelButtons().add(btImportarConta, grid().pos(0, 3).west());
        this.panelGatewayPix.getPanelButtons().add(btLiberacaoOrg, grid().pos(0, 4).west());
        this.panelGatewayPix.getPanelButtons().add(btCertificado, grid().pos(0, 5).west());
        Tabbed tab = new Tabbed();
        tab.add("Gateways", this.panelGatewayPix);
        // Data loads here, before the tab goes into the center panel.
        this.panelGatewayPix.listar();
        this.panelCenter.add(tab, grid().pos(0, 0).expandAll().fill());
        // The save button is removed because insertOrUpdate never saves anything.
        this.panelSouth.remove(this.btSalvar);
    }

    /**
     * Needs exactly one selected gateway that is already stored, meaning it has a non-null id;
     * otherwise the user is only asked to select one.
     */
    private void liberacaoPixGatewayOrg() {
        PixGateway pixGateway = (PixGateway) this.panelGatewayPix.getTable().getOnlySelectedItem();
        if ((pixGateway != null) && (pixGateway.getIdPixGateway() != null)) {
            FrameCadastroPixGatewayLiberacaoOrg fc = new FrameCadastroPixGatewayLiberacaoOrg(this, true, pixGateway);
            // FrameConfig shows the release form, built modal and tied to the chosen gateway.
            new FrameConfig(this, fc);
        } else {
            MessagesDialog.informMessage(this, "Selecione um gateway pix.");
        }
    }

    /**
     * Opens a single-selection lookup of boleto gateways; the callback turns the chosen one into a
     * new Pix gateway after a confirmation.
     */
    private void importarConfiguracaoGateway() {
        IResultConsulta ic = new IResultConsulta() {
            @Override
            public void resultConsulta(Object obj) {

                // A null result means the lookup closed without a choice, so nothing is created.
                if (obj == null) {
                    return;
                }

                // The cast holds because the lookup is set to single selection below, so the
                // callback gets one object rather than a list.
                BoletoGateway bg = (BoletoGateway) obj;

                if (!MessagesDialog.confirmMessageSimNao(FrameCadastroConfiguracaoSWAPAYPix.this, "Confirmação", "Deseja importar as configurações desta conta?")) {
                    return;
                }

                try {
                    // A fresh PixGateway is filled field by field from the boleto gateway;
                    // account, receiving type, processing user, operational payer, chart of
                    // accounts and cost centre ids carry over unchanged.
                    PixGateway pp = new PixGateway();
                    pp.setIdAgenciaConta(bg.getIdAgenciaConta());
                    pp.setIdTipoRecebimento(bg.getIdTipoRecebimento());
                    pp.setIdUsuarioProcessamento(bg.getIdUsuarioProcessamento());
                    pp.setIdPagadorOperacional(bg.getIdPagadorOperacional());
                    pp.setIdPlanoContaOperacional(bg.getIdPlanoContaOperacional());
                    pp.setIdCentroCustoOperacional(bg.getIdCentroCustoOperacional());
                    pp.setServerName(bg.getServerName());
                    pp.setGateway(bg.getGateway());
                    pp.setAmbiente(bg.getAmbiente());
                    // The boleto status value is converted through Status.valueOf; a failure
                    // there, or in any later step, lands in the catch and nothing is inserted.
                    pp.setStatus(Status.valueOf(bg.getStatus()));
                    // The description gets a prefix, so a boleto gateway described "Conta X"
                    // becomes "PIX - Conta X".
                    pp.setDescricao("PIX - " + bg.getDescricao());
                    // Keeps a link to the source boleto gateway; actionImportarCertificado later
                    // reads this reference for the PJBANK and ASAAS gateways.
                    pp.setIdBoletoGatewayReferencia(bg.getIdBoletoGateway());
                    // Every imported gateway is created as the default one.
                    pp.setPadrao(1);
                    // Both tariff flags take the boleto gateway's gerarContaPagarTarifa value.
                    pp.setGerarContaPagarTarifa(bg.getGerarContaPagarTarifa());
                    pp.setGerarTarifaAutomaticamente(bg.getGerarContaPagarTarifa());
                    // The tariff starts as percentual with a rate of 0.
                    pp.setTipoTarifa(IPixGateway.TARIFA_PERCENTUAL);
                    pp.setTarifa(0d);
                    // The legacy API and SSL validation flags are both set to 0.
                    pp.setUtilizarApiLegada(0);
                    pp.setDesabilitarValidacaoSsl(0);
                    // The financial e-mail, the API token, the client credentials and the Pix key
                    // come from the boleto gateway's matching fields.
                    pp.setEmailFinanceiro(bg.getAsaasEmail());
                    pp.setAsaasTokenApi(bg.getAsaasTokenApi());
                    pp.setItauClientId(bg.getBolItauClientId());
                    pp.setItauClientSecret(bg.getBolItauClientSecret());
                    pp.setTipoChavePix(bg.getTipoChavePix());
                    pp.setChavePix(bg.getChavePix());
                    pp.setDadosBasicos(Session.getUsuario(), true);
                    // Inserted as the session user; the table is then reloaded so the new row
                    // appears.
                    FrameCadastroConfiguracaoSWAPAYPix.this.with().insert(pp, Session.getUsuario());
                    FrameCadastroConfiguracaoSWAPAYPix.this.panelGatewayPix.listar();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConfiguracaoSWAPAYPix.this, e);
                }
            }
        };
        FrameConsultaImportacaoBoletoGateway frame = new FrameConsultaImportacaoBoletoGateway(this, true, ic);
        // Single selection guarantees the callback receives one BoletoGateway object.
        frame.setMultipleSelection(false);
        // The search runs before the lookup is shown, so the list is already filled when it opens.
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(this, frame);
    }

    /**
     * Generates a certificate for the selected gateway inside a Loader; the request is filled
     * differently for BOLETO_ITAU and SICREDI and then sent to
     * PixGatewayManager.gerarCertificadoDigital.
     */
    private void actionGerarCertificado() {
        PixGateway pixGateway = (PixGateway) this.panelGatewayPix.getTable().getOnlySelectedItem();
        if ((pixGateway != null) && (pixGateway.getIdPixGateway() != null)) {

            // Declining here returns before any Loader is created.
            if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente gerar um novo Certificado Digital?")) {
                return;
            }

            Loader loader = new Loader(this) {
                @Override
                public void executaAtividade(Object obj) throws GuiException {
                    // Every prompt and lookup below runs inside the Loader task; any exception,
                    // including one from a null gateway value in the string switch, is printed and
                    // shown in a dialog.
                    try {
                        CertificadoDigitalWrapper request = new CertificadoDigitalWrapper();

                        // For any other gateway no case matches, and the empty request is still
                        // passed to gerarCertificadoDigital.
                        switch (pixGateway.getGateway()) {
                            case IPixGateway.BOLETO_ITAU: {
                                // The token stays empty when an active certificate already exists,
                                // since the current certificate is then sent instead.
                                String token = "";
                                //Gera um certficado somente para a clientId
                                CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();
                                cddr.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.ITAU);
                                // For BOLETO_ITAU the certificate record is keyed by the gateway's
                                // Itau client id.
                                cddr.setCodigoReferencia(pixGateway.getItauClientId());
                                cddr.setStatus("ATIVO");
                                // Returns null when no active record exists for that client id;
                                // only then is the temporary token required.
                                cddr = FrameCadastroConfiguracaoSWAPAYPix.this.with().findByPrimaryKey(cddr, Session.getUsuario());

                                if (cddr == null) {
                                    token = MessagesDialog.inputTextField(this.getWindow(), "Informe o Token Temporário");
                                    if (Validate.isNullOrEmpty(token)) {
                                        MessagesDialog.informMessage(this.getWindow(), "Por favor, informe o token temporário fornecido pelo Itaú.");
                                        // Returning from the task ends it early without calling
                                        // the manager.
                                        return;
                                    }
                                } else {
                                    request.setCertificadoDigitalAtual(cddr);
                                }

                                // Opening the modal city lookup through FrameConfig blocks until
                                // it closes; a cancelled lookup gives a null city and generation
                                // stops.
                                FrameConsultaCidade consultaCidade = new FrameConsultaCidade(this.getWindow(), true);
                                new FrameConfig(consultaCidade);
                                Cidade cidade = (Cidade) consultaCidade.getSelectedObject();

                                if (cidade == null) {
                                    return;
                                }

                                // The state and then the country are loaded by id from the chosen
                                // city, because the request needs the state and country
                                // abbreviations.
                                Estado estado = new Estado();
                                estado.setIdEstado(cidade.getIdEstado());
                                estado = FrameCadastroConfiguracaoSWAPAYPix.this.with().findByPrimaryKey(estado, Session.getUsuario());

                                Pais pais = new Pais();
                                pais.setId_pais(estado.getIdPais());
                                pais = FrameCadastroConfiguracaoSWAPAYPix.this.with().findByPrimaryKey(pais, Session.getUsuario());

                                // Generation stops when the country has no abbreviation, and the
                                // error names the country.
                                if (Validate.isNullOrEmpty(pais.getSigla())) {
                                    MessagesDialog.errorMessage("O país " + pais.getDescricao() + " precisa ter a sua sigla preenchida!");
                                    return;
                                }

                                //Monta o certificado
                                request.setClientId(pixGateway.getItauClientId());
                                // The token is empty when an existing certificate was found above.
                                request.setToken(token);
                                // The client name is the session organization's trade name.
                                request.setNomeCliente(Session.getOrganizacao().getNomeFantasia());
                                request.setCidade(cidade.getDescricao());
                                request.setSiglaEstado(estado.getSigla());
                                request.setSiglaPais(pais.getSigla());

                                break;
                            }
                            case IPixGateway.SICREDI: {
                                String nomeComum = "";
                                String email = "";
                                String codigoReferencia = "";

                                if (Validate.isNullOrEmpty(pixGateway.getSicrediClientId())) {
                                    // Without a Sicredi client id the reference falls back to the
                                    // SICREDI constant plus "-" and the gateway id, so gateway 42
                                    // uses the SICREDI constant followed by "-42".
                                    codigoReferencia = CertificadoDigitalDinamicoRegistro.SICREDI + "-" + pixGateway.getIdPixGateway();
                                } else {
                                    codigoReferencia = pixGateway.getSicrediClientId();
                                }

                                //Caso já tenha um certificado
                                CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();
                                cddr.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.SICREDI);
                                cddr.setCodigoReferencia(codigoReferencia);
                                cddr.setStatus("ATIVO");
                                cddr = FrameCadastroConfiguracaoSWAPAYPix.this.with().findByPrimaryKey(cddr, Session.getUsuario());
                                if (cddr != null) {
                                    // When an active certificate exists, the user must agree to
                                    // replace it, and the current one is attached to the request.
                                    if (!MessagesDialog.confirmMessageSimNao(this.getWindow(), "Confirmação", "Este gateway já possui um Certificado Digital, deseja gerar um novo?")) {
                                        return;
                                    }
                                    request.setCertificadoDigitalAtual(cddr);
                                }

                                nomeComum = MessagesDialog.inputTextField(this.getWindow(), "Informe um nome. Exemplo: api-pix-SWA");
                                if (Validate.isNullOrEmpty(nomeComum)) {
                                    MessagesDialog.informMessage(this.getWindow(), "Por favor, informe o nome.");
                                    return;
                                }

                                // The name must be at least 9 characters and start with the
                                // 8-character "api-pix-" prefix: "api-pix-" alone is rejected,
                                // while "api-pix-SWA" (11) passes; the length test runs first, so
                                // substring never sees a short string.
                                if ((nomeComum.length() < 9) || !(nomeComum.substring(0, 8).equals("api-pix-"))) {
                                    MessagesDialog.informMessage(this.getWindow(), "O nome tem que começar com 'api-pix-' mais um nome.");
                                    return;
                                }

                                email = MessagesDialog.inputTextField(this.getWindow(), "Informe um E-mail para o certificado");
                                if (Validate.isNullOrEmpty(email)) {
                                    MessagesDialog.informMessage(this.getWindow(), "Por favor, informe o E-mail.");
                                    return;
                                }

                                // The e-mail must be non-empty and also pass the format check.
                                if (!Validate.isValidEmail(email)) {
                                    MessagesDialog.informMessage(this.getWindow(), "Por favor, informe um E-mail válido.");
                                    return;
                                }

                                // The same city, state and country resolution as in the
                                // BOLETO_ITAU branch follows.
                                FrameConsultaCidade consultaCidade = new FrameConsultaCidade(this.getWindow(), true);
                                new FrameConfig(consultaCidade);
                                Cidade cidade = (Cidade) consultaCidade.getSelectedObject();

                                if (cidade == null) {
                                    return;
                                }

                                Estado estado = new Estado();
                                estado.setIdEstado(cidade.getIdEstado());
                                estado = FrameCadastroConfiguracaoSWAPAYPix.this.with().findByPrimaryKey(estado, Session.getUsuario());

                                Pais pais = new Pais();
                                pais.setId_pais(estado.getIdPais());
                                pais = FrameCadastroConfiguracaoSWAPAYPix.this.with().findByPrimaryKey(pais, Session.getUsuario());

                                if (Validate.isNullOrEmpty(pais.getSigla())) {
                                    MessagesDialog.errorMessage("O país " + pais.getDescricao() + " precisa ter a sua sigla preenchida!");
                                    return;
                                }

                                //Monta o certificado
                                request.setClientId(codigoReferencia);
                                request.setNomeComum(nomeComum);
                                request.setNomeCliente(Session.getOrganizacao().getNomeFantasia());
                                // The organization's trade name fills both the client name and the
                                // organization name.
                                request.setNomeOrg(Session.getOrganizacao().getNomeFantasia());
                                request.setEmail(email);
                                request.setCidade(cidade.getDescricao());
                                request.setSiglaEstado(estado.getSigla());
                                request.setSiglaPais(pais.getSigla());

                                break;
                            }
                        }

                        // Runs for every gateway whose branch did not return early, after the
                        // switch has filled the request.
                        FrameCadastroConfiguracaoSWAPAYPix.this.with(PixGatewayManager.class).gerarCertificadoDigital(pixGateway, request, Session.getUsuario());
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessagesDialog.showException(this.getWindow(), e);
                    }
                }

                @Override
                public String getStringItem(Object obj, int index) {
                    return "Solicitando alteração da conta de repasse";
                }

                @Override
                public void finish() {
                    // When the Loader finishes, the screen's fields are refreshed.
                    FrameCadastroConfiguracaoSWAPAYPix.this.refreshCampos();
                }
            };
            // The Loader is started only after a gateway has been selected and the confirmation
            // accepted.
            loader.execute();
        } else {
            MessagesDialog.informMessage(this, "Selecione um gateway");
        }
        return;
    }

    /**
     * Chooses the certificate reference code for the selected gateway type and then runs the
     * standard key-plus-certificate import; SICREDI is handed off completely to
     * importarCertificadoSicredi.
     */
    private void actionImportarCertificado() {
        PixGateway pixGateway = (PixGateway) this.panelGatewayPix.getTable().getOnlySelectedItem();
        if ((pixGateway != null) && (pixGateway.getIdPixGateway() != null)) {
            try {
                String codigoReferencia = null;

                if (IPixGateway.SICREDI.equals(pixGateway.getGateway())) {
                    importarCertificadoSicredi(pixGateway);
                    return;
                } else if (IPixGateway.SHIPAY.equals(pixGateway.getGateway())) {
                    if (Validate.isNullOrEmpty(pixGateway.getShipayClientId())) {
                        // A missing credential throws an Exception whose message appears in an
                        // error dialog.
                        throw new Exception("Este gateway não possui ClientId!");
                    }
                    codigoReferencia = pixGateway.getShipayClientId();
                } else if (IPixGateway.BOLETO_ITAU.equals(pixGateway.getGateway())) {
                    if (Validate.isNullOrEmpty(pixGateway.getItauClientId())) {
                        throw new Exception("Este gateway não possui ClientId!");
                    }
                    codigoReferencia = pixGateway.getItauClientId();
                } else if (IPixGateway.BANCO_BRASIL.equals(pixGateway.getGateway())) {
                    if (Validate.isNullOrEmpty(pixGateway.getBolBBClientId())) {
                        throw new Exception("Este gateway não possui ClientId!");
                    }
                    codigoReferencia = pixGateway.getBolBBClientId();
                } else if (IPixGateway.PJBANK.equals(pixGateway.getGateway())) {
                    // PJBANK gateways use the credential of the boleto gateway they were copied
                    // from, so both the link and the stored boleto gateway must exist.
                    if (pixGateway.getIdBoletoGatewayReferencia() == null) {
                        throw new Exception("Este gateway não foi criado a partir de um gateway de boleto!");
                    }
                    BoletoGateway bg = new BoletoGateway();
                    bg.setIdBoletoGateway(pixGateway.getIdBoletoGatewayReferencia());
                    bg = this.with().findByPrimaryKey(bg, Session.getUsuario());
                    if (bg == null) {
                        throw new Exception("Este gateway não foi criado a partir de um gateway de boleto!");
                    }
                    if (Validate.isNullOrEmpty(bg.credencial())) {
                        throw new Exception("Este o gateway de boleto desse gateway de pix não possui credicial!");
                    }
                    codigoReferencia = bg.credencial();
                } else if (IPixGateway.ASAAS.equals(pixGateway.getGateway())) {
                    // ASAAS uses the gateway's own token only when it was not copied from a boleto
                    // gateway and that token is filled; in every other case the linked boleto
                    // gateway's token is used, with no emptiness check.
                    codigoReferencia = (pixGateway.getIdBoletoGatewayReferencia() == null && !Validate.isNullOrEmpty(pixGateway.getAsaasTokenApi()))
                            ? pixGateway.getAsaasTokenApi()
                            : pixGateway.get_boletoGatewatAsaasTokenApi();
                } else {
                    // Other gateway types cannot import certificates.
                    throw new Exception("Este gateway não está disponível para importar um certificado!");
                }

                // The probe finds the active record for this origin and reference code, or null
                // when there is none; null is passed on as it is.
                CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();
                cddr.setOrigemReferencia(pixGateway.getGateway());
                cddr.setCodigoReferencia(codigoReferencia);
                cddr.setStatus("ATIVO");
                cddr = this.with().findByPrimaryKey(cddr, Session.getUsuario());

                this.importacaoPadraoCertificadoDigital(pixGateway, cddr, codigoReferencia);
            } catch (Exception e) {
                e.printStackTrace();
                // Only the exception message is shown, not the stack dialog that the other actions
                // use.
                MessagesDialog.errorMessage(e.getMessage());
            }
        } else {
            MessagesDialog.informMessage(this, "Selecione um gateway");
        }
        return;
    }

    /**
     * First imports the private key, then reads the record again, because the key import can
     * create or change it; the certificate step then acts on the state the server left.
     */
    private void importacaoPadraoCertificadoDigital(PixGateway pixGateway, CertificadoDigitalDinamicoRegistro cddr, String codigoReferencia) throws Exception {
        this.importarPrivateKey(pixGateway, cddr, codigoReferencia);

        cddr = new CertificadoDigitalDinamicoRegistro();
        cddr.setOrigemReferencia(pixGateway.getGateway());
        cddr.setCodigoReferencia(codigoReferencia);
        cddr.setStatus("ATIVO");
        cddr = this.with().findByPrimaryKey(cddr, Session.getUsuario());

        this.importarCertificado(pixGateway, cddr);
    }

    /**
     * The question depends on the existing record: none, a record without a certificate path, or a
     * record that already has one; declining any of them imports nothing.
     */
    private void importarPrivateKey(PixGateway pixGateway, CertificadoDigitalDinamicoRegistro cddr, String codigoReferencia) throws Exception {
        if (cddr != null) {
            if (Validate.isNullOrEmpty(cddr.getPathCrt())) {
                if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja importar uma nova Chave Privada (Private Key)?")) {
                    return;
                }
            } else {
                if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Este gateway já possui um Certificado Digital.\nDeseja importar um novo Certificado Digital e uma nova Chave Privada?")) {
                    return;
                }
            }
        } else {
            if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja importar uma Chave Privada (Private Key)?")) {
                return;
            }
        }

        // Clicking the field's button programmatically opens the file chooser at once, limited to
        // .key files; a cancel leaves the value null.
        FileField fileField = new FileField(this.window);
        fileField.setAllowedExtensions(new String[]{"key"});
        fileField.getBtArquivo().doClick();
        File f = fileField.getValue();
        if ((f == null) || !f.isFile()) {
            return;
        } else {

            String senha = null;

            // The server checks whether the key is encrypted, and only then is a password asked;
            // otherwise it stays null.
            if (FrameCadastroConfiguracaoSWAPAYPix.this.with(PixGatewayManager.class)
                    .isEncryptedPrivateKey(new RMIFile(f), Session.getUsuario())) {
                senha = MessagesDialog.inputMessage(this, "Senha da Chave Privada", "Informe a senha da Chave Privada");
            }

            // The key file goes to the server with the gateway, the current record (possibly
            // null), the reference code and the password.
            FrameCadastroConfiguracaoSWAPAYPix.this.with(PixGatewayManager.class)
                    .importarPrivateKey(pixGateway, cddr, codigoReferencia, senha, new RMIFile(f), Session.getUsuario());
        }
    }

    /**
     * Runs only when a record exists and has no certificate path yet; otherwise it returns
     * silently, for example after a declined key import with no record.
     */
    private void importarCertificado(PixGateway pixGateway, CertificadoDigitalDinamicoRegistro cddr) throws Exception {
        if ((cddr != null) && Validate.isNullOrEmpty(cddr.getPathCrt())) {
            if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja importar um Certificado Digital?")) {
                return;
            }
            FileField fileField = new FileField(this.window);
            // Accepts .cer, .crt and .pem files.
            fileField.setAllowedExtensions(new String[]{"cer", "crt", "pem"});
            fileField.getBtArquivo().doClick();
            File f = fileField.getValue();
            if ((f == null) || !f.isFile()) {
                return;
            } else {

                // The client id and client secret are passed as null in the standard path.
                FrameCadastroConfiguracaoSWAPAYPix.this.with(PixGatewayManager.class)
                        .importarCertificadoDigital(pixGateway, cddr, null, null, new RMIFile(f), Session.getUsuario());
                MessagesDialog.successMessage(this, "Certificado Digital importado com Sucesso!");

            }
        } else {
            return;
        }
    }

    /**
     * SICREDI import: a record stored under the fallback reference code is completed with an
     * uploaded certificate plus a client id and secret typed by the user; any other case goes
     * through the standard key-plus-certificate path.
     */
    private void importarCertificadoSicredi(PixGateway pixGateway) throws Exception {
        if ((pixGateway != null) && (pixGateway.getIdPixGateway() != null)) {
            CertificadoDigitalDinamicoRegistro cddr = null;
            String codigoReferencia = "";

            // Same reference rule as in generation: the client id when filled, otherwise the
            // SICREDI constant, "-" and the gateway id.
            if (Validate.isNullOrEmpty(pixGateway.getSicrediClientId())) {
                codigoReferencia = CertificadoDigitalDinamicoRegistro.SICREDI + "-" + pixGateway.getIdPixGateway();
            } else {
                codigoReferencia = pixGateway.getSicrediClientId();
            }
            cddr = new CertificadoDigitalDinamicoRegistro();
            cddr.setOrigemReferencia(pixGateway.getGateway());
            cddr.setCodigoReferencia(codigoReferencia);
            cddr.setStatus("ATIVO");
            cddr = this.with().findByPrimaryKey(cddr, Session.getUsuario());

            //Verificar do é Sicredi Novo
            if ((cddr != null) && cddr.getCodigoReferencia().equals(CertificadoDigitalDinamicoRegistro.SICREDI + "-" + pixGateway.getIdPixGateway())) {
                if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente importar um Certificado Digital?")) {
                    return;
                }

                FileField fileField = new FileField(this.window);
                fileField.setAllowedExtensions(new String[]{"cer", "crt", "pem"});
                fileField.getBtArquivo().doClick();

                File f = fileField.getValue();

                if ((f == null) || !f.isFile()) {
                    return;
                } else {
                    String clientId = null;
                    String clientSecret = null;

                    // Both the client id and the client secret are required; an empty answer stops
                    // the import before any upload.
                    clientId = MessagesDialog.inputTextField(this, "Informe o ClientId da Sicredi");
                    if (Validate.isNullOrEmpty(clientId)) {
                        MessagesDialog.informMessage(this, "Por favor, informe o ClientId da Sicredi.");
                        return;
                    }

                    clientSecret = MessagesDialog.inputTextField(this, "Informe o ClientSecret da Sicredi");
                    if (Validate.isNullOrEmpty(clientSecret)) {
                        MessagesDialog.informMessage(this, "Por favor, informe o ClientSecret da Sicredi.");
                        return;
                    }

                    // The certificate is uploaded together with the typed credentials, so the
                    // server receives the file, the client id and the secret in one call.
                    FrameCadastroConfiguracaoSWAPAYPix.this.with(PixGatewayManager.class)
                            .importarCertificadoDigital(pixGateway, cddr, clientId, clientSecret, new RMIFile(f), Session.getUsuario());
                    MessagesDialog.successMessage(this, "Certificado Digital importado com Sucesso!");
                }
            } else {
                // Also covers the case where no record exists yet; cddr is then null.
                this.importacaoPadraoCertificadoDigital(pixGateway, cddr, codigoReferencia);
            }
        } else {
            MessagesDialog.informMessage(this, "Selecione um gateway");
        }
    }

    /**
     * Downloads the stored certificate request of the selected gateway into a folder the user
     * picks; only SICREDI has a case, so other gateway types do nothing after the confirmation.
     */
    private void actionBaixarCertificado() {
        PixGateway pixGateway = (PixGateway) this.panelGatewayPix.getTable().getOnlySelectedItem();
        if ((pixGateway != null) && (pixGateway.getIdPixGateway() != null)) {

            if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente importar um Certificado Digital?")) {
                return;
            }

            try {
                CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();

                switch (pixGateway.getGateway()) {
                    case IPixGateway.SICREDI: {
                        String codigoReferencia = "";

                        // Same reference rule as in generation and import.
                        if (Validate.isNullOrEmpty(pixGateway.getSicrediClientId())) {
                            codigoReferencia = CertificadoDigitalDinamicoRegistro.SICREDI + "-" + pixGateway.getIdPixGateway();
                        } else {
                            codigoReferencia = pixGateway.getSicrediClientId();
                        }
                        cddr.setCodigoReferencia(codigoReferencia);

                        cddr.setOrigemReferencia(pixGateway.getGateway());
                        cddr.setStatus("ATIVO");
                        cddr = this.with().findByPrimaryKey(cddr, Session.getUsuario());

                        // Without an active record there is nothing to download, so an Exception
                        // carrying the message is thrown.
                        if (cddr == null) {
                            throw new Exception("Este gateway não possui um certificado!");
                        } else {
                            String folder = null;

                            JFileChooser chooser = new JFileChooser();
                            chooser.setDialogTitle("Informe a pasta para baixar a chave");
                            // Only directories can be picked, and the catch-all file filter is
                            // hidden.
                            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                            chooser.setAcceptAllFileFilterUsed(false);

                            int option = chooser.showOpenDialog(this);
                            // Any result other than APPROVE_OPTION (cancel or close) ends the
                            // action quietly.
                            if (option == JFileChooser.APPROVE_OPTION) {
                                folder = chooser.getSelectedFile().getAbsolutePath();
                            } else {
                                return;
                            }

                            //CSR
                            RMIFile file = FrameCadastroConfiguracaoSWAPAYPix.this.with(FileManager.class)
                                    .downloadArquivo(cddr.getPathCsr(), "certificado-digital", Session.getUsuario());

                            if (file == null) {
                                throw new Exception("O CSR não foi encontrado!");
                            }

                            // The downloaded file keeps its original extension, so "x.csr" is
                            // saved as "CERTIFICATE_REQUEST.csr"; a file with no extension gives
                            // an empty extension and a name ending in a dot.
                            String extesion = FilenameUtils.getExtension(file.getOnlyFileName());

                            String filePath = folder + File.separator + "CERTIFICATE_REQUEST." + extesion;

                            // Commons IO creates missing parent folders and overwrites any
                            // existing file with the same name.
                            FileUtils.writeByteArrayToFile(new File(filePath), file.getContent());

                            MessagesDialog.successMessage(this, "CSR baixado com sucesso.");
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // As in the import action, only the exception message is shown.
                MessagesDialog.errorMessage(e.getMessage());
            }
        } else {
            MessagesDialog.informMessage(this, "Selecione um gateway");
        }
        return;
    }

}
