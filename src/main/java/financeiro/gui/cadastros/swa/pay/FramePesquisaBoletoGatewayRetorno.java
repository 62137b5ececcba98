/*
 * Lists boleto registration records (BoletoRegistro) sent through payment gateways, filtered by
 * receiving method, organization, status, four date ranges and a processing-inconsistency flag.
 * initComponents builds the filters, one option button per gateway family and the pagador menu.
 * Picking a method in tfMetodo runs atualizaInfoByGateway, which leaves at most one gateway button
 * visible. The inherited search flow uses validaCampos, getQuery and getWhere to load rows, and
 * most actions read the table selection, call BoletoGatewayManager (usually inside a Loader) and
 * then reload the list. The static forced actions need only a Window and boleto ids, and
 * doNotificacaoFrame turns a notification's parameter string into a preselected method and a list
 * of rejected records.
 */
package financeiro.gui.cadastros.swa.pay;

import base.gui.annotation.Permissao;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.notificacao.INotificacaoFrame;
import base.persistencia.tables.notificacao.INotificacaoSistema;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroContaPagarTarifaBoletoGateway;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.combo.ComboBoxMetodoRecebimento;
import financeiro.gui.table.renderers.StatusBoletoCellRenderer;
import financeiro.gui.table.renderers.StatusBoletoGatewayCellRenderer;
import financeiro.gui.table.renderers.StatusRegistroBancarioBoletoGatewayCellRenderer;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;
import jdaap.lib.gui.browser.BrowserSupport;

/**
 * The annotation ties the form to the permission key shown. Implementing INotificacaoFrame is what
 * lets system notifications reach doNotificacaoFrame.
 */
@Permissao(value = "boleto.gateway.consulta.registros", type = "FORM")
public class FramePesquisaBoletoGatewayRetorno extends FramePesquisa implements INotificacaoFrame {

    /**
     * Organization filter; when set, getWhere adds a condition on b.id_org.
     */
    protected ComboBoxOrg tfOrg;
    /**
     * Receiving-method filter, limited to gateway boleto methods. It is mandatory for a search
     * (validaCampos), supplies br.id_boleto_gateway to getWhere, and its gateway decides which
     * option button is shown.
     */
    protected ComboBoxMetodoRecebimento tfMetodo;
    protected Combo tfStatus;
    /**
     * Inconsistency filter with values "1" (Sim), "2" (Nao) or empty. It is placed on screen only
     * with the PJBank processing permission, but getWhere reads it in every case.
     */
    protected Combo cbInconsistenciaPjBank;
    /**
     * Always-visible button that holds the pagador actions, unlike the gateway buttons below.
     */
    protected ButtonPopUp btInformacoes;
    /**
     * Gateway option buttons. atualizaInfoByGateway hides all of them and then shows at most one,
     * matched to the gateway of the chosen method.
     */
    protected ButtonPopUp btOpcoesPjbank;
    /**
     * Serves two gateway constants, BOLETO_SICOOB and BOLETO_ITAU.
     */
    protected ButtonPopUp btOpcoesSicoobItau;
    protected ButtonPopUp btOpcoesMaxipago;
    protected ButtonPopUp btOpcoesCielo;
    protected ButtonPopUp btOpcoesBB;
    /**
     * Serves the ASAAS and GETNET gateway constants, whose menu is built by constructPadrao.
     */
    protected ButtonPopUp btOpcoesPadroes;
    /**
     * Date ranges. getWhere uses a range only when both its start and its end are set, and every
     * one re-runs the search when the user steps to the next or previous month.
     */
    private DateChangeInterval tfDataEmissao, tfDataVencimento, tfDataPagamento, tfDataCredito;

    /**
     * Only hands off to the base class. None of the fields exist until initComponents has run.
     */
    public FramePesquisaBoletoGatewayRetorno(Window window, boolean modal) {
        super(window, modal);
    }

    @Override
    protected Dimension getTablePreferedSize() {
        // Preferred table size in pixels: 750 wide by 250 tall.
        return new Dimension(750, 250);
    }

    @Override
    public void initComponents() {
        // Must run first, because panelSearch, tfSearch, btBuscar, table, panelSouth, btVoltar and
        // jMenuBar1 all come from the base class and are used below.
        super.initComponents();
        initTelaInfo("SWA.PAY - Controle de Registros de Boleto via Gateway",
                "Favor informe os dados para consulta dos boletos...", "");
        // Drops the base search layout so that tfSearch and btBuscar can be placed again inside
        // the custom filters panel.
        panelSearch.removeAll();
        tfMetodo = new ComboBoxMetodoRecebimento();
        // The restriction must be set before refresh, so that the reloaded list holds only gateway
        // boleto methods.
        tfMetodo.setSomenteBoletoGateway(true);
        tfMetodo.refresh();
        // atualizaInfoByGateway dereferences all six option buttons, which are built only further
        // down. The listener is attached after refresh, so the initial load does not invoke it
        // while they are still null.
        tfMetodo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                atualizaInfoByGateway();
            }
        });
        tfOrg = new ComboBoxOrg();
        tfStatus = new Combo(
                ",Todos;" + BoletoRegistroStatus.AUTORIZADO + ",Autorizado;" + BoletoRegistroStatus.CANCELADO + ",Cancelado;" +
                        BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO + ",Aguardando Autorização;" +
                        BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO + ",Aguardando Cancelamento;" +
                        BoletoRegistroStatus.REJEITADO + ",Rejeitado;" +
                        BoletoRegistroStatus.RECEBIDO + ",Recebido;" +
                        BoletoRegistroStatus.COBRANCA_ANTECIPADA + ",Cobrança Antecipada;");
        // The mapping as getWhere uses it: "2" keeps rows whose inconsistency flag is 0, "1" keeps
        // rows whose flag is 1 or null, and the empty " - " entry adds no condition.
        cbInconsistenciaPjBank = new Combo(", - ;1,Sim;2,Nao;");
        // Month navigation is overridden to update the interval first and then click btBuscar, so
        // the list reloads for the new month without an extra click.
        tfDataEmissao = new DateChangeInterval() {
            @Override
            public void nextMonth() {
                super.nextMonth();
                btBuscar.doClick();
            }

            @Override
            public void previousMonth() {
                super.previousMonth();
                btBuscar.doClick();
            }
        };
        tfDataEmissao.setLabelInicio("\t       Data Emissão de:");
        // Only the emission range gets an initial month here, the current one. The other three
        // ranges are left as constructed.
        tfDataEmissao.setMonthInterval(DateUtil.getSQLDate());
        // Auto-reload on month navigation, the same as for the emission range.
        tfDataVencimento = new DateChangeInterval() {
            @Override
            public void nextMonth() {
                super.nextMonth();
                btBuscar.doClick();
            }

            @Override
            public void previousMonth() {
                super.previousMonth();
                btBuscar.doClick();
            }
        };
        tfDataVencimento.setLabelInicio("Data Vencimento de:");
        // Auto-reload on month navigation, as above.
        tfDataPagamento = new DateChangeInterval() {
            @Override
            public void nextMonth() {
                super.nextMonth();
                btBuscar.doClick();
            }

            @Override
            public void previousMonth() {
                super.previousMonth();
                btBuscar.doClick();
            }
        };
        tfDataPagamento.setLabelInicio("Data Pagamento. de:");
        // Auto-reload on month navigation, as above.
        tfDataCredito = new DateChangeInterval() {
            @Override
            public void nextMonth() {
                super.nextMonth();
                btBuscar.doClick();
            }

            @Override
            public void previousMonth() {
                super.previousMonth();
                btBuscar.doClick();
            }
        };
        tfDataCredito.setLabelInicio("  Data Liquidação de:");
        // The inherited search button is relabelled; the rest of this class triggers it with
        // doClick to reload the list.
        btBuscar.setText("Carregar...");
        Panel geral = new Panel();
        Panel panelFiltros = new Panel("Filtros");
        {
            // Filter rows use pos(row, column): the label goes in column 0 and the field in column
            // 1.
            panelFiltros.add(Label.with("Método Recebimento:"), label().pos(0, 0));
            panelFiltros.add(tfMetodo, grid().pos(0, 1).west().expandHorizontal().fill());
            panelFiltros.add(Label.with("NN/Pagador:"), label().pos(1, 0));
            panelFiltros.add(tfSearch, grid().pos(1, 1).west().expandHorizontal().fill());
            panelFiltros.add(Label.with("Organização:"), label().pos(2, 0));
            panelFiltros.add(tfOrg, grid().pos(2, 1).west().expandHorizontal().fill());
            panelFiltros.add(Label.with("Status:"), label().pos(3, 0));
            panelFiltros.add(tfStatus, grid().pos(3, 1).west().expandHorizontal().fill());
            // Uses the same permission as the "Opções" reprocessing menu. Without it, row 4 stays
            // empty and the search button keeps its place in row 5.
            if (PermissoesController.getInstance().validaPermissao(this, "boleto.gateway.processar.recebimentos.pjbank")) {
                panelFiltros.add(Label.with("Inconsistência Proc.:"), label().pos(4, 0));
                panelFiltros.add(cbInconsistenciaPjBank, grid().pos(4, 1).east().fill());
            }
            panelFiltros.add(btBuscar, grid().pos(5, 1).east());
        }
        Panel panelDatas = new Panel("Datas");
        panelDatas.add(tfDataEmissao, grid().pos(0, 0).west());
        panelDatas.add(tfDataVencimento, grid().pos(1, 0).west());
        panelDatas.add(tfDataPagamento, grid().pos(2, 0).west());
        panelDatas.add(tfDataCredito, grid().pos(3, 0).west());
        // The date panel sits top-left, an empty panel below it expands to take the spare space,
        // and the filters sit in column 1 spanning both rows.
        geral.add(panelDatas, grid().pos(0, 0));
        geral.add(new Panel(), grid().pos(1, 0).expandAll().fill());
        geral.add(panelFiltros, grid().pos(0, 1).height(2));
        panelSearch.add(geral);
        // The six builders must run before the setVisible and panelSouth.add calls below, which
        // dereference every button they create.
        constructPJBank();
        constructSicoob();
        constructMaxipago();
        constructCielo();
        constructBB();
        constructPadrao();
        // Pagador actions that work on the single selected row; the three-argument addMenuItem
        // form used here passes no key string.
        btInformacoes = new ButtonPopUp(this, "Pagador");
        btInformacoes.addMenuItem("Dados do Pagador", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionDadosPagador();
            }
        });
        btInformacoes.addMenuItem("Financeiro Individual", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionFinanceiroIndividual();
            }
        });
        // All gateway buttons start hidden until a receiving method is chosen and
        // atualizaInfoByGateway runs.
        btOpcoesPjbank.setVisible(false);
        btOpcoesSicoobItau.setVisible(false);
        btOpcoesMaxipago.setVisible(false);
        btOpcoesCielo.setVisible(false);
        btOpcoesBB.setVisible(false);
        btOpcoesPadroes.setVisible(false);
        panelSouth.setVisible(true);
        // The order of these adds is the left-to-right order of the bottom bar. btVoltar is added
        // last, and all six gateway buttons are present even while hidden.
        panelSouth.add(btInformacoes);
        panelSouth.add(btOpcoesSicoobItau);
        panelSouth.add(btOpcoesPjbank);
        panelSouth.add(btOpcoesMaxipago);
        panelSouth.add(btOpcoesCielo);
        panelSouth.add(btOpcoesBB);
        panelSouth.add(btOpcoesPadroes);
        panelSouth.add(btVoltar);
        // A double-click on a row shows the integration's return message for that record.
        table.addMouse2Click(new IChangeSelection() {
            @Override
            public void onChangeSelection() {
                mostrarRespostaIntegradora();
            }
        });
        // The "Opções" menu exists only for users holding the PJBank processing permission. Its
        // single item sends every selected record to actionProcessarPagtoPjBank.
        if (PermissoesController.getInstance().validaPermissao(this, "boleto.gateway.processar.recebimentos.pjbank")) {
            JMenu menuOpcoes = new JMenu("Opções");
            JMenuItem menuItem = new JMenuItem("Reprocessar recebimentos do PJBank");
            menuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionProcessarPagtoPjBank();
                }
            });
            menuOpcoes.add(menuItem);
            super.jMenuBar1.add(menuOpcoes);
        }
    }

    /**
     * Shows the stored integration reply for the selected record. It informs the user instead when
     * nothing is selected or the message is null or empty.
     */
    private void mostrarRespostaIntegradora() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(this, "Selecione um registro");
            return;
        }
        if (Validate.isNullOrEmpty(br.getMensagemRetorno())) {
            MessagesDialog.informMessage(window, "O boleto não possui uma resposta da integradora");
            return;
        }
        // The reply text is shown in a 300 by 200 text dialog.
        MessagesDialog.textMessage(this, "Mensagem retorno", br.getMensagemRetorno(), new Dimension(300, 200));
    }

    /**
     * Menu for the MAXIPAGO gateway. Its printing and web-link items need linkBoleto on the
     * record, and every other item works on the current table selection.
     */
    private void constructMaxipago() {
        btOpcoesMaxipago = new ButtonPopUp(this, "Opções PAY");
        // In the four-argument addMenuItem form, the second argument holds a dotted key of the
        // same shape as the permission keys checked elsewhere.
        btOpcoesMaxipago.addMenuItem("Imprimir Boleto", "boleto.gateway.imprimir.boleto", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionDownloadBoleto();
            }
        });
        btOpcoesMaxipago.addMenuItem("Abrir Boleto na Web", "boleto.gateway.imprimir.boleto", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLinkBoleto();
            }
        });
        btOpcoesMaxipago.addSeparator();
        btOpcoesMaxipago.addMenuItem("Forçar autorização dos boletos",
                "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletos();
                    }
                });
        btOpcoesMaxipago.addMenuItem("Forçar cancelamento dos boletos",
                "boleto.gateway.consulta.forcar.cancelamento.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarCancelamentoBoletos();
                        // The cancel Loader's finish does nothing, so the list is reloaded here.
                        // This runs even when the user declined the confirmation or nothing was
                        // selected.
                        pesquisar();
                    }
                });
        btOpcoesMaxipago.addMenuItem("Forçar verificação do pagamento",
                "boleto.gateway.consulta.forcar.verificacao.pagamento", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoPagamento();
                    }
                });
        btOpcoesMaxipago.addMenuItem("Forçar verificação situação registro",
                "boleto.gateway.consulta.forcar.verificacao.registro", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoRegistro();
                    }
                });
        btOpcoesMaxipago.addSeparator();
        btOpcoesMaxipago.addMenuItem("Habilitar Bol. Rejeitados para Processamento",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Works only on selected records in REJEITADO status; any others in the
                        // selection are skipped.
                        actionAlterarStatus("AGUARDANDO_AUTORIZACAO");
                    }
                });
        // Reopens records that are RECEBIDO while their boleto is still ABERTO. It shares its key
        // with the item above it.
        btOpcoesMaxipago.addMenuItem("Abrir Bol. Recebidos",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAbriBoletoRecebidos();
                    }
                });
        btOpcoesMaxipago.addMenuItem("Logs do Registro", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLogRegistro();
            }
        });
    }

    /**
     * Menu for the ASAAS and GETNET gateways. It opens the boleto through the internal viewer
     * instead of a gateway link, and otherwise offers the same forced actions as MAXIPAGO.
     */
    private void constructPadrao() {
        btOpcoesPadroes = new ButtonPopUp(this, "Opções PAY");
        btOpcoesPadroes.addMenuItem("Visualizar Boleto", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionVisualizarBoleto();
            }
        });
        btOpcoesPadroes.addSeparator();
        btOpcoesPadroes.addMenuItem("Forçar autorização dos boletos",
                "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletos();
                    }
                });
        btOpcoesPadroes.addMenuItem("Forçar cancelamento dos boletos",
                "boleto.gateway.consulta.forcar.cancelamento.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarCancelamentoBoletos();
                        pesquisar();
                    }
                });
        btOpcoesPadroes.addMenuItem("Forçar verificação do pagamento",
                "boleto.gateway.consulta.forcar.verificacao.pagamento", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoPagamento();
                    }
                });
        btOpcoesPadroes.addMenuItem("Forçar verificação situação registro",
                "boleto.gateway.consulta.forcar.verificacao.registro", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoRegistro();
                    }
                });
        btOpcoesPadroes.addSeparator();
        btOpcoesPadroes.addMenuItem("Habilitar Bol. Rejeitados para Processamento",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAlterarStatus("AGUARDANDO_AUTORIZACAO");
                    }
                });
        btOpcoesPadroes.addMenuItem("Abrir Bol. Recebidos",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAbriBoletoRecebidos();
                    }
                });
        btOpcoesPadroes.addMenuItem("Logs do Registro", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLogRegistro();
            }
        });
    }

    /**
     * Menu for the Sicoob and Itaú gateway constants. Compared with constructPadrao it has no
     * forced cancellation, no payment check and no registration check.
     */
    private void constructSicoob() {
        btOpcoesSicoobItau = new ButtonPopUp(this, "Opções PAY");
        btOpcoesSicoobItau.addMenuItem("Visualizar Boleto", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionVisualizarBoleto();
            }
        });
        btOpcoesSicoobItau.addSeparator();
        btOpcoesSicoobItau.addMenuItem("Forçar autorização dos boletos",
                "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletos();
                    }
                });
        btOpcoesSicoobItau.addSeparator();
        btOpcoesSicoobItau.addMenuItem("Habilitar Bol. Rejeitados para Processamento",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAlterarStatus("AGUARDANDO_AUTORIZACAO");
                    }
                });
        btOpcoesSicoobItau.addMenuItem("Abrir Bol. Recebidos",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAbriBoletoRecebidos();
                    }
                });
        btOpcoesSicoobItau.addMenuItem("Logs do Registro", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLogRegistro();
            }
        });
    }

    /**
     * Menu for CIELO: printing and link items like MAXIPAGO, forced authorization, re-enabling
     * rejected records and logs. It offers no cancellation, no payment or registration check and
     * no reopening of received records.
     */
    private void constructCielo() {
        btOpcoesCielo = new ButtonPopUp(this, "Opções PAY");
        btOpcoesCielo.addMenuItem("Imprimir Boleto", "boleto.gateway.imprimir.boleto", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionDownloadBoleto();
            }
        });
        btOpcoesCielo.addMenuItem("Abrir Boleto na Web", "boleto.gateway.imprimir.boleto", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLinkBoleto();
            }
        });
        btOpcoesCielo.addSeparator();
        btOpcoesCielo.addMenuItem("Forçar autorização dos boletos",
                "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletos();
                    }
                });
        btOpcoesCielo.addSeparator();
        btOpcoesCielo.addMenuItem("Habilitar Bol. Rejeitados para Processamento",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAlterarStatus("AGUARDANDO_AUTORIZACAO");
                    }
                });

        btOpcoesCielo.addMenuItem("Logs do Registro", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLogRegistro();
            }
        });
    }

    /**
     * Menu for BOLETO_BANCO_BRASIL: the internal viewer plus authorization, cancellation and
     * payment checks. It has no registration-status check.
     */
    private void constructBB() {
        btOpcoesBB = new ButtonPopUp(this, "Opções PAY");
        btOpcoesBB.addMenuItem("Visualizar Boleto", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionVisualizarBoleto();
            }
        });
        btOpcoesBB.addSeparator();
        btOpcoesBB.addMenuItem("Forçar autorização dos boletos",
                "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletos();
                    }
                });
        btOpcoesBB.addMenuItem("Forçar cancelamento dos boletos",
                "boleto.gateway.consulta.forcar.cancelamento.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarCancelamentoBoletos();
                        pesquisar();
                    }
                });
        btOpcoesBB.addMenuItem("Forçar verificação do pagamento",
                "boleto.gateway.consulta.forcar.verificacao.pagamento", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoPagamento();
                    }
                });
        btOpcoesBB.addSeparator();
        btOpcoesBB.addMenuItem("Habilitar Bol. Rejeitados para Processamento",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAlterarStatus("AGUARDANDO_AUTORIZACAO");
                    }
                });
        btOpcoesBB.addMenuItem("Abrir Bol. Recebidos",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAbriBoletoRecebidos();
                    }
                });
        btOpcoesBB.addMenuItem("Logs do Registro", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLogRegistro();
            }
        });
    }

    /**
     * Menu for PJBANK, the only one with "Abrir Informações Boleto", which opens linkInfo.
     * Otherwise it matches the MAXIPAGO menu.
     */
    private void constructPJBank() {
        btOpcoesPjbank = new ButtonPopUp(this, "Opções PAY");
        btOpcoesPjbank.addMenuItem("Imprimir Boleto", "boleto.gateway.imprimir.boleto", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionDownloadBoleto();
            }
        });
        btOpcoesPjbank.addMenuItem("Abrir Boleto na Web", "boleto.gateway.imprimir.boleto", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLinkBoleto();
            }
        });
        btOpcoesPjbank.addMenuItem("Abrir Informações Boleto", "boleto.gateway.imprimir.boleto", "",
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAbrirLinkInformacoesBoleto();
                    }
                });
        btOpcoesPjbank.addSeparator();
        btOpcoesPjbank.addMenuItem("Forçar autorização dos boletos",
                "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletos();
                    }
                });
        btOpcoesPjbank.addMenuItem("Forçar cancelamento dos boletos",
                "boleto.gateway.consulta.forcar.cancelamento.boletos", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarCancelamentoBoletos();
                        pesquisar();
                    }
                });
        btOpcoesPjbank.addMenuItem("Forçar verificação do pagamento",
                "boleto.gateway.consulta.forcar.verificacao.pagamento", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoPagamento();
                    }
                });
        btOpcoesPjbank.addMenuItem("Forçar verificação situação registro",
                "boleto.gateway.consulta.forcar.verificacao.registro", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionForcarVerificacaoRegistro();
                    }
                });
        btOpcoesPjbank.addSeparator();
        btOpcoesPjbank.addMenuItem("Habilitar Bol. Rejeitados para Processamento",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAlterarStatus("AGUARDANDO_AUTORIZACAO");
                    }
                });
        btOpcoesPjbank.addMenuItem("Abrir Bol. Recebidos",
                "boleto.gateway.consulta.forcar.processamento.rejeitados", "", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionAbriBoletoRecebidos();
                    }
                });
        btOpcoesPjbank.addMenuItem("Logs do Registro", "", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbrirLogRegistro();
            }
        });
    }

    /**
     * Reverts received records to AUTORIZADO. Only rows whose registration status is RECEBIDO and
     * whose boleto status is ABERTO qualify, and the rest of the selection is ignored.
     */
    protected void actionAbriBoletoRecebidos() {
        try {
            ArrayList<BoletoRegistro> dados = table.getSelectedItens();
            ArrayList<BoletoRegistro> registros = new ArrayList<BoletoRegistro>(0);
            for (BoletoRegistro r : dados) {
                // Example: with three selected rows (RECEBIDO with an ABERTO boleto, RECEBIDO with
                // a boleto in another status, and AUTORIZADO), only the first is changed.
                if (BoletoRegistroStatus.RECEBIDO.equals(r.getStatus()) && Boleto.ABERTO.equals(r.get_statusBoleto())) {
                    registros.add(r);
                }
            }
            // When no row qualifies, the user is told the rule and nothing is written.
            if (Validate.isEmpty(registros)) {
                MessagesDialog.informMessage(this,
                        "Não há nenhum registro selecionado que possa ser aberto.\n" + "Apenas Registros com status 'Recebido' e cujo o status do Boleto esteja 'ABERTO' podem ser abertos.\n\n" + "Caso haja algum recebimento efetuado para a transação, o mesmo deve ser cancelado.");
                return;
            }
            // Each record is updated on its own. If one update throws, the catch below stops the
            // loop, and the records already saved stay changed.
            for (BoletoRegistro r : registros) {
                r.setStatus(BoletoRegistroStatus.AUTORIZADO);
                r.setDadosBasicos(Session.getUsuario(), false);
                r = with().update(r, Session.getUsuario());
            }
            MessagesDialog.successMessage(this, "Registros alterados com sucesso!");
            // Reloads through the search button so the table shows the new statuses.
            btBuscar.doClick();
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }
    }

    /**
     * Hides every gateway button and then shows at most the one matching the gateway of the chosen
     * method. A null method, or a gateway with no button, leaves all of them hidden.
     */
    protected void atualizaInfoByGateway() {
        btOpcoesPjbank.setVisible(false);
        btOpcoesSicoobItau.setVisible(false);
        btOpcoesMaxipago.setVisible(false);
        btOpcoesCielo.setVisible(false);
        btOpcoesBB.setVisible(false);
        btOpcoesPadroes.setVisible(false);
        // updateUI is called after hiding and again after the new visibility is set, so each
        // button's UI delegate is reset in both states.
        btOpcoesSicoobItau.updateUI();
        btOpcoesPjbank.updateUI();
        btOpcoesMaxipago.updateUI();
        btOpcoesCielo.updateUI();
        btOpcoesBB.updateUI();
        btOpcoesPadroes.updateUI();
        if (tfMetodo.getObject() == null) {
            return;
        }
        MetodoRecebimento mr = tfMetodo.getObject();
        // Each button's visibility is the result of its own gateway comparison. Example:
        // BOLETO_ITAU makes only btOpcoesSicoobItau visible, and GETNET makes only btOpcoesPadroes
        // visible.
        btOpcoesPjbank.setVisible(IBoletoGateway.PJBANK.equals(mr.get_gateway()));
        btOpcoesSicoobItau.setVisible(IBoletoGateway.BOLETO_SICOOB.equals(mr.get_gateway()) || IBoletoGateway.BOLETO_ITAU.equals(mr.get_gateway()));
        btOpcoesMaxipago.setVisible(IBoletoGateway.MAXIPAGO.equals(mr.get_gateway()));
        btOpcoesCielo.setVisible(IBoletoGateway.CIELO.equals(mr.get_gateway()));
        btOpcoesBB.setVisible(IBoletoGateway.BOLETO_BANCO_BRASIL.equals(mr.get_gateway()));
        btOpcoesPadroes.setVisible(IBoletoGateway.ASAAS.equals(mr.get_gateway()) || IBoletoGateway.GETNET.equals(mr.get_gateway()));
        btOpcoesSicoobItau.updateUI();
        btOpcoesPjbank.updateUI();
        btOpcoesMaxipago.updateUI();
        btOpcoesCielo.updateUI();
        btOpcoesBB.updateUI();
        btOpcoesPadroes.updateUI();
    }

    /**
     * Opens the modal log window for the one selected record and passes it the BoletoRegistro
     * itself.
     */
    protected void actionAbrirLogRegistro() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(window, "Selecione um registro");
            return;
        }
        FramePesquisaBoletoGatewayRetornoLogRegistro frame = new FramePesquisaBoletoGatewayRetornoLogRegistro(this, true, br);
        new FrameConfig(this, frame);
    }

    /**
     * Collects the selected records that have a tarifa value and whose gerouContaPagarTarifa
     * equals 0, and opens the payable-tarifa frame with them.
     */
    protected void actionGerarContaPagarForTarifas() {
        ArrayList<BoletoRegistro> boletos = table.getSelectedItens();
        ArrayList<BoletoRegistro> elegiveis = new ArrayList<BoletoRegistro>();
        for (BoletoRegistro boleto : boletos) {
            // Example: of a record with tarifa 2.50 and flag 0, one with tarifa 2.50 and flag 1,
            // and one with a null tarifa and flag 0, only the first is eligible.
            if (Validate.eq(boleto.getGerouContaPagarTarifa(), 0) && boleto.getValorTarifa() != null) {
                elegiveis.add(boleto);
            }
        }
        if (Validate.isEmpty(elegiveis)) {
            MessagesDialog.informMessage(this, "Nenhum registro com tarifa encontrado.");
            return;
        }
        FrameCadastroContaPagarTarifaBoletoGateway frame = new FrameCadastroContaPagarTarifaBoletoGateway(window, true, elegiveis);
        new FrameConfig(this, frame);
        // Reloads the list once the frame has been handed to FrameConfig.
        btBuscar.doClick();
    }

    /**
     * Turns the selection into boleto ids for the static method. Several records of the same
     * boleto give repeated ids, which the IN list tolerates, and an empty selection ends in the
     * static method's message.
     */
    protected void actionForcarAutorizacaoBoletos() {
        ArrayList<BoletoRegistro> boletos = table.getSelectedItens();
        ArrayList<Integer> idsBoletos = new ArrayList<Integer>(0);
        for (BoletoRegistro br : boletos) {
            idsBoletos.add(br.getIdBoleto());
        }
        actionForcarAutorizacaoBoletos(this, idsBoletos);
    }

    /**
     * Same id collection as for authorization, here feeding the static cancellation.
     */
    protected void actionForcarCancelamentoBoletos() {
        ArrayList<BoletoRegistro> boletos = table.getSelectedItens();
        ArrayList<Integer> idsBoletos = new ArrayList<Integer>(0);
        for (BoletoRegistro br : boletos) {
            idsBoletos.add(br.getIdBoleto());
        }
        actionForcarCancelamentoBoletos(this, idsBoletos);
    }

    /**
     * Same id collection, feeding the static payment check.
     */
    protected void actionForcarVerificacaoPagamento() {
        ArrayList<BoletoRegistro> boletos = table.getSelectedItens();
        ArrayList<Integer> idsBoletos = new ArrayList<Integer>(0);
        for (BoletoRegistro br : boletos) {
            idsBoletos.add(br.getIdBoleto());
        }
        actionForcarVerificacaoPagamento(this, idsBoletos);
    }

    /**
     * Checks registration state one record at a time on the calling thread. A failure is printed
     * and shown to the user, and the loop moves on to the next record. The table is not refreshed
     * afterwards.
     */
    protected void actionForcarVerificacaoRegistro() {
        ArrayList<BoletoRegistro> boletos = table.getSelectedItens();
        @SuppressWarnings("unused")
        ArrayList<Integer> idsBoletos = new ArrayList<Integer>(0);
        for (BoletoRegistro br : boletos) {
            try {
                // Unlike the other forced actions, each selected record object is passed as it is,
                // so no re-query by boleto id happens before the manager call.
                with(BoletoGatewayManager.class).verificarSituacaoRegistro(br,
                        Session.getUsuario());
            } catch (Exception e) {
                e.printStackTrace();
                MessagesDialog.showException(window, e);
            }
        }
    }

    /**
     * Cancels in two phases inside one Loader, and every query is limited to the given boleto ids.
     * The method depends only on its arguments and the session, so it can run from any Window.
     */
    public static void actionForcarCancelamentoBoletos(Window window, final ArrayList<Integer> idsBoletos) {
        if (Validate.isEmpty(idsBoletos)) {
            MessagesDialog.informMessage(window, "Informe os boletos que deseja forçar o cancelamento");
            return;
        }
        if (!MessagesDialog.confirmMessageSimNao(window, "Confirmação",
                "Deseja realmente forçar o cancelamento dos boletos selecionados?")) {
            return;
        }
        Loader loader = new Loader(window) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The fields set on this probe record, plus the extra where text, choose the
                    // rows: here, the ids' registrations that are AGUARDANDO_CANCELAMENTO.
                    BoletoRegistro br = new BoletoRegistro();
                    br.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);
                    // Example: ids 10 and 12 become an IN list of those two values on
                    // br.id_boleto.
                    String where = " br.id_boleto in (" + StringUtil.commafyIntegers(idsBoletos) + ")";
                    ArrayList<BoletoRegistro> boletos = FramePesquisa.with()
                            .findByOthersFields(br, Session.getUsuario(), where, null, null);
                    if (Validate.isNotEmpty(boletos)) {
                        // The first phase sends all matching records to the manager in a single
                        // batch call.
                        with(BoletoGatewayManager.class)
                                .cancelar(boletos, Session.getUsuario());
                    }
                    // The second phase uses a new probe: registrations already CANCELADO whose
                    // boleto is still ABERTO on the ASAAS gateway. They are cancelled one at a
                    // time with their gateway configuration.
                    br = new BoletoRegistro();
                    br.setStatus(BoletoRegistroStatus.CANCELADO);
                    br.set_statusBoleto(Boleto.ABERTO);
                    br.set_gateway(IBoletoGateway.ASAAS);
                    where = " br.id_boleto in (" + StringUtil.commafyIntegers(idsBoletos) + ")";
                    boletos = FramePesquisa.with().findByOthersFields(br, Session.getUsuario(), where, null, null);
                    if (Validate.isNotEmpty(boletos)) {
                        // Starts as null so that the first record always loads its BoletoGateway.
                        BoletoGateway bw = null;
                        for (BoletoRegistro bb : boletos) {
                            // The gateway is reloaded only when its id differs from the previous
                            // record's. Example: gateway ids A, A, B, A cause three loads, because
                            // the rows are not grouped by gateway.
                            if (bw == null || !bw.getIdBoletoGateway().equals(bb.getIdBoletoGateway())) {
                                bw = new BoletoGateway();
                                bw.setIdBoletoGateway(bb.getIdBoletoGateway());
                                bw = FramePesquisa.with().findByOnlyPrimaryKey(bw, Session.getUsuario());
                            }
                            with(BoletoGatewayManager.class)
                                    .cancelarBoletoBancarioV2(bb, bw, Session.getUsuario());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // One catch covers both phases, so a failure stops every later record in
                    // either phase.
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Forçando o cancelamento dos boletos...";
            }

            // Left empty, so the list is not refreshed here; the menu actions call pesquisar
            // themselves after this method returns.
            @Override
            public void finish() {
            }
        };
        // The Loader is created without a cancel option.
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Authorizes only the given boletos' registrations that are AGUARDANDO_AUTORIZACAO; records in
     * any other status are left alone without a message.
     */
    public static void actionForcarAutorizacaoBoletos(Window window, final ArrayList<Integer> idsBoletos) {
        if (Validate.isEmpty(idsBoletos)) {
            MessagesDialog.informMessage(window, "Informe os boletos que deseja forçar a autorização");
            return;
        }
        if (!MessagesDialog.confirmMessageSimNao(window, "Confirmação",
                "Deseja realmente forçar a autorização dos boletos selecionados?")) {
            return;
        }
        Loader loader = new Loader(window) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    BoletoRegistro br = new BoletoRegistro();
                    br.setStatus(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO);
                    String where = " br.id_boleto in (" + StringUtil.commafyIntegers(idsBoletos) + ")";
                    ArrayList<BoletoRegistro> boletos = FramePesquisa.with()
                            .findByOthersFields(br, Session.getUsuario(), where, null, null);
                    if (Validate.isNotEmpty(boletos)) {
                        with(BoletoGatewayManager.class)
                                .autorizarBoletos(boletos, Session.getUsuario(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Forçando a autorização dos boletos...";
            }

            // The list reloads only when the caller is a FramePesquisa; other windows get no
            // refresh.
            @Override
            public void finish() {
                if (window instanceof FramePesquisa) {
                    ((FramePesquisa) window).pesquisar();
                }
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Checks payment for every registration of the given boletos, whatever its status. It confirms
     * with confirmMessage, where the other two use confirmMessageSimNao.
     */
    public static void actionForcarVerificacaoPagamento(Window window, final ArrayList<Integer> idsBoletos) {
        if (Validate.isEmpty(idsBoletos)) {
            MessagesDialog.informMessage(window, "Informe os boletos que deseja forçar a verificação de pagamento");
            return;
        }
        if (!MessagesDialog.confirmMessage(window, "Confirmação",
                "Deseja realmente forçar a verificação de pagamento dos boletos selecionados?")) {
            return;
        }
        Loader loader = new Loader(window) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The probe has no fields set, so only the id list in the where text limits
                    // the rows.
                    BoletoRegistro br = new BoletoRegistro();
                    String where = " br.id_boleto in (" + StringUtil.commafyIntegers(idsBoletos) + ") ";
                    ArrayList<BoletoRegistro> boletos = FramePesquisa.with()
                            .findByOthersFields(br, Session.getUsuario(), where, null, null);
                    if (Validate.isNotEmpty(boletos)) {
                        with(BoletoGatewayManager.class)
                                .verificaPagamento(boletos, Session.getUsuario());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Forçando a verificação de pagamento dos boletos...";
            }

            @Override
            public void finish() {
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Loads the full Boleto by the record's idBoleto and opens it in the shared viewer as a
     * one-element list, with null as the third argument.
     */
    protected void actionVisualizarBoleto() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(this, "Selecione um registro");
            return;
        }
        try {
            Boleto boleto = new Boleto();
            boleto.setIdBoleto(br.getIdBoleto());
            boleto = with().findByOnlyPrimaryKey(boleto, Session.getUsuario());
            ArrayList<Boleto> boletos = new ArrayList<Boleto>(0);
            boletos.add(boleto);
            FrameCadastroFinanceiroPagador.visualizaBoletos(this, boletos, null);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }
    }

    protected void actionVisualizarPix() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(this, "Selecione um registro");
            return;
        }
        try {
            if (br.getBolQRCodePix() == null || br.getBolQRCodePix().isEmpty()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }
    }

    /**
     * The record must have linkBoleto, but the PDF itself comes from the manager's downloadPDF.
     * The record is held in a final local so the Loader can read it.
     */
    protected void actionDownloadBoleto() {
        final BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(this, "Selecione um registro");
            return;
        }
        if (Validate.isNullOrEmpty(br.getLinkBoleto())) {
            MessagesDialog.informMessage(window, "Link não presente no registro.");
            return;
        }
        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    RMIFile file = with(BoletoGatewayManager.class)
                            .downloadPDF(br, Session.getUsuario());
                    // The temp file name joins the nosso número and the pagador id. Example: 123
                    // and 45 give boleto_123_45.pdf.
                    File toView = FileAction.saveToTmpFile(
                            "boleto_" + br.getNossoNumero() + "_" + br.get_idPagador() + ".pdf", file.getContent());
                    FileAction.openFile(toView);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The qualified this points at the frame, because a plain this inside the
                    // Loader is the Loader.
                    MessagesDialog.showException(FramePesquisaBoletoGatewayRetorno.this, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Obtendo PDF do Boleto, aguarde...";
            }

            @Override
            public void finish() {
                // Reloads the list once the download task finishes.
                pesquisar();
            }
        };
        loader.execute();
    }

    /**
     * Opens linkInfo in the browser. The message tells the user that a forced payment check is how
     * a record gets this link.
     */
    protected void actionAbrirLinkInformacoesBoleto() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(window, "Selecione um registro");
            return;
        }
        if (Validate.isNullOrEmpty(br.getLinkInfo())) {
            MessagesDialog.informMessage(window,
                    "Link não presente no registro.\n" + "Force a verificação de pagamento para receber um link.");
            return;
        }
        BrowserSupport.openURL(br.getLinkInfo());
    }

    /**
     * Opens linkBoleto in the browser; nothing is downloaded here.
     */
    protected void actionAbrirLinkBoleto() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(window, "Selecione um registro");
            return;
        }
        if (Validate.isNullOrEmpty(br.getLinkBoleto())) {
            MessagesDialog.informMessage(window, "Link não presente no registro.");
            return;
        }
        BrowserSupport.openURL(br.getLinkBoleto());
    }

    /**
     * Loads the pagador's Perfil by the record's _idPagador and opens the individual financial
     * frame. When no Perfil is found it returns without a message.
     */
    protected void actionFinanceiroIndividual() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(window, "Selecione um registro");
            return;
        }
        try {
            Perfil perfil = new Perfil();
            perfil.setIdPerfil(br.get_idPagador());
            perfil = with().findByOnlyPrimaryKey(perfil, Session.getUsuario());
            if (perfil == null) {
                return;
            }
            FrameCadastroFinanceiroPagador fc = getInstanceFrameCadastroFinanceiroPagador(this, true, perfil);
            new FrameConfig(this, fc);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }
    }

    /**
     * Protected factory, so subclasses can supply a different pagador frame.
     */
    protected FrameCadastroFinanceiroPagador getInstanceFrameCadastroFinanceiroPagador(Window window, boolean modal,
                                                                                       Perfil perfil) {
        return new FrameCadastroFinanceiroPagador(window, true, perfil);
    }

    /**
     * Re-sends selected REJEITADO records for registration, one Loader step per record. An empty
     * selection and a selection with no rejected rows get different messages.
     */
    protected void actionAlterarStatus(final String status) {
        ArrayList<BoletoRegistro> dados = table.getSelectedItens();
        if (dados.isEmpty()) {
            MessagesDialog.informMessage(this,
                    "Selecione os boletos rejeitados para reenviar para autorização com a integradora");
            return;
        }
        ArrayList<BoletoRegistro> registros = new ArrayList<BoletoRegistro>(0);
        for (BoletoRegistro r : dados) {
            if (BoletoRegistroStatus.REJEITADO.equals(r.getStatus())) {
                registros.add(r);
            }
        }
        if (Validate.isEmpty(registros)) {
            MessagesDialog.informMessage(this, "Apenas Registros Rejeitados podem ser enviados para Processamento");
            return;
        }
        // The Loader is given the filtered list, and executaAtividade receives one record per
        // call.
        Loader loader = new Loader(this, registros) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    BoletoRegistro br = (BoletoRegistro) obj;
                    // Exceptions are caught inside each step, so one failed record is reported and
                    // the Loader goes on to the next.
                    FramePesquisaBoletoGatewayRetorno.with(BoletoGatewayManager.class)
                            .enviarBoletoRejeitadoParaRegistro(br, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FramePesquisaBoletoGatewayRetorno.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // The index is zero-based. Example: the third of five records shows "Reenviando
                // (3/5)...".
                return "Reenviando (" + (index + 1) + "/" + registros.size() + ")...";
            }

            @Override
            public void finish() {
                pesquisar();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Opens the profile frame of the selected record's pagador through an overridable factory.
     */
    protected void actionDadosPagador() {
        BoletoRegistro br = (BoletoRegistro) table.getOnlySelectedItem();
        if (br == null) {
            MessagesDialog.informMessage(window, "Selecione um registro");
            return;
        }
        FrameCadastroPerfil fc = getInstanceFrameCadastroPerfil(this, true, br);
        new FrameConfig(this, fc);
    }

    /**
     * Protected factory; the profile frame is built from the record's _idPagador.
     */
    protected FrameCadastroPerfil getInstanceFrameCadastroPerfil(Window window, boolean modal, BoletoRegistro br) {
        return new FrameCadastroPerfil(br.get_idPagador(), window, true);
    }

    /**
     * Runs the manager's PJBank receipt adjustment on every selected record, one Loader step each.
     * The selection is not filtered by gateway or status.
     */
    protected void actionProcessarPagtoPjBank() {
        ArrayList<BoletoRegistro> boletos = table.getSelectedItens();
        if (boletos.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione os boletos do PJBank para reprocessar");
            return;
        }
        Loader loader = new Loader(this, boletos) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    BoletoRegistro bol = (BoletoRegistro) obj;
                    with(BoletoGatewayManager.class)
                            .ajustarRecebimentosPjBank(bol, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FramePesquisaBoletoGatewayRetorno.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Example: the first of 4 records shows "Processando Recebimentos (1/4)...".
                return "Processando Recebimentos (" + (index + 1) + "/" + boletos.size() + ")...";
            }

            @Override
            public void finish() {
                pesquisar();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * A receiving method is required before the base-class checks run, because getWhere and the
     * button set both depend on it.
     */
    @Override
    protected boolean validaCampos() {
        if (tfMetodo.getObject() == null) {
            MessagesDialog.informMessage(this, "Selecione um Método de Recebimento");
            return false;
        }
        return super.validaCampos();
    }

    /**
     * Rows come from BoletoRegistro's own select. getWhere and getFieldsSearch use the aliases br,
     * b, pag and est, so that select must expose them.
     */
    @Override
    protected String getQuery() {
        return new BoletoRegistro().toSelect();
    }

    /**
     * Builds extra conditions that each begin with " and ", so the result is meant to follow an
     * existing condition; with no filters set it is empty. Example: method gateway id 7 and
     * organization 3 give conditions on br.id_boleto_gateway = '7' and b.id_org = '3'.
     */
    @Override
    protected String getWhere() {
        String where = "";
        if (tfMetodo.getObject() != null) {
            where += " and br.id_boleto_gateway = '" + tfMetodo.getObject().getIdBoletoGateway() + "' ";
        }
        if (tfOrg.getObject() != null) {
            where += " and b.id_org = '" + tfOrg.getObject().getIdOrg() + "' ";
        }
        if (!Validate.isNullOrEmpty(tfStatus.getValue())) {
            where += " and br.status = '" + tfStatus.getValue() + "' ";
        }
        // A range applies only when both ends are set, and both bounds are inclusive; a range with
        // one end empty is ignored entirely.
        if (tfDataEmissao.getDataInicio() != null && tfDataEmissao.getDataFim() != null) {
            where += " and (b.data_emissao >= '" + tfDataEmissao.getDataInicio() + "' and b.data_emissao  <= '"
                    + tfDataEmissao.getDataFim() + "' )";
        }
        if (tfDataVencimento.getDataInicio() != null && tfDataVencimento.getDataFim() != null) {
            where += " and (b.data_vencimento >= '" + tfDataVencimento.getDataInicio()
                    + "' and b.data_vencimento  <= '" + tfDataVencimento.getDataFim() + "' )";
        }
        // The payment and settlement ranges filter on the registration's own dates (br), while
        // emission and due date filter on the boleto (b).
        if (tfDataPagamento.getDataInicio() != null && tfDataPagamento.getDataFim() != null) {
            where += " and (br.data_pagamento >= '" + tfDataPagamento.getDataInicio()
                    + "' and br.data_pagamento  <= '" + tfDataPagamento.getDataFim() + "' )";
        }
        if (tfDataCredito.getDataInicio() != null && tfDataCredito.getDataFim() != null) {
            where += " and (br.data_credito >= '" + tfDataCredito.getDataInicio() + "' and br.data_credito  <= '"
                    + tfDataCredito.getDataFim() + "' )";
        }
        // coalesce treats a null flag as 1. "Nao" therefore matches only an explicit 0, while
        // "Sim" matches 1 and null.
        if ("2".equals(cbInconsistenciaPjBank.getValue())) {
            where += " and coalesce(br.inconsistencia_processada_pjbank, 1) = 0 ";
        } else if ("1".equals(cbInconsistenciaPjBank.getValue())) {
            where += " and coalesce(br.inconsistencia_processada_pjbank, 1) = 1 ";
        }
        return where;
    }

    @Override
    protected Integer getLimit() {
        // Returns null rather than a number, so this form supplies no row limit to the base
        // search.
        return null;
    }

    @Override
    protected Class<BoletoRegistro> getClasse() {
        return BoletoRegistro.class;
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        // The third argument is the column width. The titles here must match the strings used in
        // updateRenderers, or those columns lose their renderer or total.
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(40)));
        columns.add(new CellConfig("Código", "idBoletoRegistro", Integer.valueOf(60)));
        columns.add(new CellConfig("Nosso Número", "nossoNumero", Integer.valueOf(80)));
        columns.add(new CellConfig("Pagador", "_pagador", Integer.valueOf(250)));
        columns.add(new CellConfig("Cpf", "_cpf", Integer.valueOf(80)));
        columns.add(new CellConfig("Cnpj", "_cnpj", Integer.valueOf(100)));
        columns.add(new CellConfig("Status", "status", Integer.valueOf(120)));
        columns.add(new CellConfig("Cobrança Antecipada", "isCobrancaAntecipada", Integer.valueOf(150)));
        columns.add(new CellConfig("Resposta Integração", "mensagemRetorno", Integer.valueOf(120)));
        columns.add(new CellConfig("Registro", "statusApi", Integer.valueOf(120)));
        columns.add(new CellConfig("Data Venc.", "_dataVencimento", Integer.valueOf(90)));
        columns.add(new CellConfig("Data Emissão", "_dataEmissao", Integer.valueOf(90)));
        columns.add(new CellConfig("Status Boleto", "_statusBoleto", Integer.valueOf(90)));
        columns.add(new CellConfig("Valor", "valor", Integer.valueOf(90)));
        columns.add(new CellConfig("Recebido", "valorRecebido", Integer.valueOf(90)));
        columns.add(new CellConfig("Tarifa", "valorTarifa", Integer.valueOf(90)));
        columns.add(new CellConfig("Data Venc. Atualizado", "dataVencimentoAtualizado", Integer.valueOf(90)));
        columns.add(new CellConfig("Data Pagamento", "dataPagamento", Integer.valueOf(90)));
        columns.add(new CellConfig("Data Liquidação", "dataCredito", Integer.valueOf(90)));
        columns.add(new CellConfig("Juros (%)", "juros", Integer.valueOf(90)));
        columns.add(new CellConfig("Descontos", "descontos", Integer.valueOf(90)));
        columns.add(new CellConfig("Multa (%)", "multa", Integer.valueOf(90)));
        columns.add(new CellConfig("Gerou Conta a Pagar", "gerouContaPagarTarifa", Integer.valueOf(90)));
        columns.add(new CellConfig("Link Bol.", "linkBoleto", Integer.valueOf(90)));
        columns.add(new CellConfig("Link Bol. Info", "linkInfo", Integer.valueOf(90)));
        columns.add(new CellConfig("Endereço", "_endereco", Integer.valueOf(80)));
        columns.add(new CellConfig("Número", "_numero", Integer.valueOf(80)));
        columns.add(new CellConfig("Complemento", "_complemento", Integer.valueOf(80)));
        columns.add(new CellConfig("Bairro", "_bairro", Integer.valueOf(80)));
        columns.add(new CellConfig("Cidade", "_cidade", Integer.valueOf(80)));
        columns.add(new CellConfig("UF", "_uf", Integer.valueOf(80)));
        columns.add(new CellConfig("CEP", "_cep", Integer.valueOf(80)));
        columns.add(new CellConfig("Cód Boleto", "idBoleto", Integer.valueOf(80)));
        columns.add(new CellConfig("Reg. Rejeição/Motivo", "registroRejeicaoMotivo", Integer.valueOf(150)));
        return columns;
    }

    @Override
    public void updateRenderers() {
        // Renderers and totals are attached by column title, and only for titles present in the
        // table model, so columns removed from the model are skipped.
        super.updateRenderers();
        ArrayList<String> cols = new ArrayList<String>();
        cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
        if (cols.contains("Status")) {
            // The status columns get their own renderers, and the two flag columns use
            // BooleanCellRenderer.
            table.getColumn("Status").setCellRenderer(new StatusBoletoGatewayCellRenderer());
        }
        if (cols.contains("Cobrança Antecipada")) {
            table.getColumn("Cobrança Antecipada").setCellRenderer(new BooleanCellRenderer());
        }
        if (cols.contains("Status Boleto")) {
            table.getColumn("Status Boleto").setCellRenderer(new StatusBoletoCellRenderer());
        }
        if (cols.contains("Registro")) {
            table.getColumn("Registro").setCellRenderer(new StatusRegistroBancarioBoletoGatewayCellRenderer());
        }
        if (cols.contains("Gerou Conta a Pagar")) {
            table.getColumn("Gerou Conta a Pagar").setCellRenderer(new BooleanCellRenderer());
        }
        // Total rows sum the named BoletoRegistro property for each of these six columns,
        // including the percentage columns.
        if (cols.contains("Valor")) {
            table.addTotalColumn("Valor", new TotalColumnSoma("valor"));
        }
        if (cols.contains("Recebido")) {
            table.addTotalColumn("Recebido", new TotalColumnSoma("valorRecebido"));
        }
        if (cols.contains("Tarifa")) {
            table.addTotalColumn("Tarifa", new TotalColumnSoma("valorTarifa"));
        }
        if (cols.contains("Juros (%)")) {
            table.addTotalColumn("Juros (%)", new TotalColumnSoma("juros"));
        }
        if (cols.contains("Descontos")) {
            table.addTotalColumn("Descontos", new TotalColumnSoma("descontos"));
        }
        if (cols.contains("Multa (%)")) {
            table.addTotalColumn("Multa (%)", new TotalColumnSoma("multa"));
        }
    }

    /**
     * Reads a parameter string of "key#value" pairs separated by ";", preselects the receiving
     * method named by idBoletoGateway, and shows a message listing the rejected nosso números from
     * "ids".
     */
    public void doNotificacaoFrame(INotificacaoSistema notificacao) {
        Integer idBoletoGateway = null;
        String ids = "";
        Map<String, Object> paramentros = new HashMap<String, Object>(0);
        if (notificacao.getParameters() != null && !notificacao.getParameters().isEmpty()) {
            String[] params = notificacao.getParameters().split(";");
            for (int i = 0; i < params.length; i++) {
                String[] fieldValue = params[i].split("#");
                // Pairs that do not split into exactly two parts are dropped. Example:
                // "idBoletoGateway#5;ids#101,102;x" keeps two keys. A repeated key keeps its last
                // value.
                if (fieldValue.length == 2 && fieldValue[0] != null && fieldValue[1] != null) {
                    paramentros.put(fieldValue[0], fieldValue[1]);
                }
            }
        }
        for (Map.Entry<String, Object> entry : paramentros.entrySet()) {
            if (entry.getKey().equals("idBoletoGateway")) {
                // Integer.parseInt is not guarded, so a non-numeric value throws out of this
                // method before any dialog appears.
                idBoletoGateway = Integer.parseInt((String) entry.getValue());
            } else if (entry.getKey().equals("ids")) {
                ids = (String) entry.getValue();
            }
        }
        if (idBoletoGateway != null) {
            ArrayList<MetodoRecebimento> metodos = tfMetodo.getDados();
            // The loop does not stop at a match, so if several methods share the id, the last one
            // is selected.
            for (MetodoRecebimento x : metodos) {
                if (x != null && idBoletoGateway.equals(x.getIdBoletoGateway())) {
                    tfMetodo.setValue(x);
                }
            }
        }
        String mensagem = "Atenção, alguns boletos tiveram seu registro rejeitado.";
        if (!Validate.isNullOrEmpty(ids)) {
            // Every occurrence of that exact text, including its leading space, is removed. Each
            // comma then becomes a line break, so "101,102" is shown as 101 and 102 on separate
            // lines.
            ids = ids.replaceAll(" -999999999", "");
            ids = ids.replaceAll(",", "\n");
            mensagem += "Confira abaixo a lista.";
            mensagem += "\n\nCaso não encontre o registro, tente alterar o intervalo de datas.\n";
            mensagem += "\nLista dos registros rejeitados (nosso numero). ";
            mensagem += "\nCopie para um arquivo e verifique registro a registro.";
            mensagem += ids;
        }
        // When "ids" is absent or empty, only the first warning sentence is shown.
        MessagesDialog.textMessage(this, mensagem);
    }

    /**
     * Columns that the free-text field tfSearch is matched against: pagador name, documents and
     * address, state, nosso número and the record id.
     */
    protected String[] getFieldsSearch() {
        return new String[]{"pag.nome", "pag.cpf", "pag.cnpj", "pag.logradouro", "pag.numero",
                "pag.complemento", "pag.bairro", "est.sigla", "b.nosso_numero", "br.id_boleto_registro"};
    }
}
