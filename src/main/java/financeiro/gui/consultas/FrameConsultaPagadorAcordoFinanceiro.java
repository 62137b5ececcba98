/*
 * Lists the financial agreements of one payer and lets the user view, cancel or print documents
 * for the selected one. The payer comes in through the constructor. initComponents builds the
 * payer field, a status combo, an order combo, the result table and the bottom buttons. consultar
 * fills the table using the payer's profile id, the session organization and the two combo values.
 * Changing either combo, pressing Enter or cancelling an agreement runs consultar again, and every
 * row action, including both Documentos menu items, first checks that one agreement is selected
 * and otherwise stops with a message.
 */
package financeiro.gui.consultas;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.reports.ReportGen;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.FrameCadastroVisualizarAcordoFinanceiro;
import financeiro.gui.pesquisa.FramePesquisaAcordoFinanceiro;
import financeiro.gui.table.renderers.StatusAcordoFinanceiroCellRenderer;
import financeiro.persistencia.tables.AcordoFinanceiro;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "consulta.acordo.financeiro")
public class FrameConsultaPagadorAcordoFinanceiro extends FrameCadastroModelo2 {
    /**
     * The payer whose agreements are listed; its profile id filters each query and its name fills
     * tfPagador.
     */
    protected final Perfil pagador;

    protected TableBase table;
    protected TextField tfPagador;
    protected Botao btVisualizar;
    protected Botao btCancelar;
    protected Combo tfStatus;
    protected Combo tfOrder;

    public FrameConsultaPagadorAcordoFinanceiro(Window window, boolean modal, final Perfil pagador) {
        super(window, modal);
        this.pagador = pagador;
        // consultar and tfPagador are used right after super returns, so the widgets from
        // initComponents must already exist by then; pagador is assigned first because the
        // deferred query reads it.
        consultar();
        // The name is filled in here because the payer is only known in this constructor, not when
        // the field is created.
        tfPagador.setValue(pagador.getNome());
        tfPagador.setState(false);
    }

    @Override
    public IMenuPersonalizado getConstrutorMenu() {
        // The Documentos menu has two items, and each one calls a report action below that works
        // on the row selected in table.
        return new AbstractMenuPersonalizado(this, jMenuBar1) {
            @Override
            public void constructMenu() {
                addMenu("Documentos", 'D');
                addMenuItem("Instrumento Confissão de Dívida", "instrumento.confissao.divida", new IAction(FrameConsultaPagadorAcordoFinanceiro.this, true) {
                    @Override
                    public void execute(Window window, Object objeto) {
                        actionEmitirTermoConfissaoDivida();
                    }
                });
                addMenuItem("Termo de Renegociação de Títulos", "termo.renegociacao.titulo", new IAction(FrameConsultaPagadorAcordoFinanceiro.this, true) {
                    @Override
                    public void execute(Window window, Object objeto) {
                        actionEmitirTermoRenegociacaoTitulos();
                    }
                });
            }
        };
    }

    /**
     * Opens the renegotiation term for the selected agreement; the id is sent as text under
     * P_ID_ACORDO_FINANCEIRO, so id 42 becomes the string "42".
     */
    public void actionEmitirTermoRenegociacaoTitulos() {
        if (table.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(window, "Selecione um Acordo para gerar o Termo de Renegociação de Títulos!");
            return;
        }
        Map<String, Object> par = new HashMap(0);
        par.put("P_ID_ACORDO_FINANCEIRO", ((AcordoFinanceiro) table.getOnlySelectedItem()).getIdAcordoFinanceiro().toString());
        AbstractFrameCadastro.visualizaRelatorio(window, par, ReportGen.REL_TERMO_RENEGOCIACAO_TITULO);
    }

    /**
     * Prints the debt confession instrument for the selected agreement, sending the id as text
     * under the same parameter as the renegotiation term and handing the display to
     * FrameCadastroVisualizarAcordoFinanceiro.
     */
    public void actionEmitirTermoConfissaoDivida() {
        if (table.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(window, "Selecione um Acordo para gerar o Instrumento de Confissão de Dívida!");
            return;
        }
        Map<String, Object> par = new HashMap(0);
        par.put("P_ID_ACORDO_FINANCEIRO", ((AcordoFinanceiro)table.getOnlySelectedItem()).getIdAcordoFinanceiro().toString());

        ConfiguracaoFinanceiro conf = FinanceiroPerfil.getConfig();
        // The built-in report is the default; a non-empty report name in the financial
        // configuration replaces it, while a missing configuration or a null or empty name keeps
        // the default.
        String jasper = ReportGen.REL_TERMO_CONFISSAO_DIVIDA;
        if (conf != null && !Validate.isNullOrEmpty(FinanceiroPerfil.getConfig().getReportConfissaoDivida())) {
            jasper = conf.getReportConfissaoDivida();
        }

        FrameCadastroVisualizarAcordoFinanceiro.actionViewTermoConfissaoDivida(FrameConsultaPagadorAcordoFinanceiro.this, jasper, par);
    }

    public void initComponents() {
        this.initTelaInfo("Acordos Financeiros", "Acordos financeiros do Pagador...", "acordo_30.png");

        tfPagador = new TextField();
        tfPagador.boldify().setPreferredSize(550);

        String values = "TODOS,Todos;ATIVO,Ativos;CANCELADO,Cancelados; PENDENTE, Pendentes;";
        tfStatus = new Combo(values);
        tfStatus.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Acting only on SELECTED gives one query per change, because the event for the
                // item being left is ignored.
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    consultar();
                }
            }
        });

        // The values are ordering expressions on the af alias and are passed unchanged to the
        // query as its order.
        values = "af.data_acordo desc,Mais recentes;af.data_acordo asc,Mais antigos;";
        tfOrder = new Combo(values);
        tfOrder.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    consultar();
                }
            }
        });

        // Each column pairs a header with a field key and a width; Código shows
        // idAcordoFinanceiro.
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Data", "dataAcordo", 80));
        columns.add(new CellConfig("Motivo", "motivo", 250));
        columns.add(new CellConfig("Parcelas", "numeroParcelas", 65));
        columns.add(new CellConfig("Valor Final", "valorFinalAcordo", 90));
        columns.add(new CellConfig("Status", "status", 90));
        columns.add(new CellConfig("Usuário", "_usuarioAcordo", 80));
        columns.add(new CellConfig("Tipo do Acordo", "_tipoAcordo", 150));
        columns.add(new CellConfig("Código", "idAcordoFinanceiro", 80));
        table = new TableBase(columns, true);
        table.setAutoresizeOff();
        // The renderer is bound by the header text, the same "Status" used in the column list
        // above.
        table.addCellRenderer("Status", new StatusAcordoFinanceiroCellRenderer());
        // A double click goes through btVisualizar, so it gets the same selection check and view
        // action as the button.
        table.addMouse2Click(new IChangeSelection() {
            public void onChangeSelection() {
                btVisualizar.doClick();
            }
        });

        Scroll scroll = new Scroll(table);
        scroll.setPreferredSize(650, 300);

        Panel geral = new Panel();
        geral.add(Label.bold("Pagador:"), label().pos(0, 0));
        geral.add(tfPagador, grid().pos(0, 1).west().fill().expandHorizontal());
        geral.add(tfStatus, grid().pos(0, 2).west());
        geral.add(tfOrder, grid().pos(0, 3).west());
        geral.add(scroll, grid().pos(1, 0).width(10).west().fill().expandAll());

        panelCenter.add(geral);

        btVisualizar = new Botao(this, "Visualizar Acordo", null, 'V', "visualizar.acordo.financeiro");
        btVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                visualizarAcordo();
            }
        });

        btCancelar = new Botao(this, "Cancelar Acordo", null, 'C', "cancelar.acordo.financeiro");
        btCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelarAcordo();
            }
        });

        // Whatever the base frame put in panelSouth is removed; the inherited btVoltar is added
        // back after the two new buttons.
        panelSouth.removeAll();
        panelSouth.add(btVisualizar);
        panelSouth.add(btCancelar);
        panelSouth.add(btVoltar);
    }

    /**
     * Used by the button and by a double click on a row; the selected agreement is opened through
     * FramePesquisaAcordoFinanceiro.
     */
    protected void visualizarAcordo() {
        if (table.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(this, "Selecione um Acordo Financeiro");
            return;
        }
        FramePesquisaAcordoFinanceiro.visualizarAcordo(window, ((AcordoFinanceiro)table.getOnlySelectedItem()));
    }

    protected void cancelarAcordo() {
        if (table.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(this, "Selecione um Acordo Financeiro para ser cancelado");
            return;
        }
        FramePesquisaAcordoFinanceiro.cancelarAcordo(window, ((AcordoFinanceiro)table.getOnlySelectedItem()));
        // The query runs again after the cancel call returns, whatever its outcome, so a changed
        // status shows in the table.
        consultar();
    }

    @Override
    protected void actionKeyEnter() {
        // Enter runs the query again with the current combo values.
        consultar();
    }

    @Override
    public boolean insertOrUpdate() {
        // The frame only lists agreements, so nothing is saved from here.
        return false;
    }

    @Override
    public void consultar() {
        // Clearing first means the old rows never stay visible with the new filters. If the
        // deferred query throws, the stack trace is printed, the user is told the query failed
        // and the table stays empty.
        table.clear();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    AcordoFinanceiro a = new AcordoFinanceiro();
                    a.setIdPerfil(pagador.getIdPerfil());
                    a.setId_org(Session.getOrganizacao().getIdOrg());
                    if (!"TODOS".equals(tfStatus.getValue())) {
                        a.setStatus(tfStatus.getValue());
                    }
                    // The order combo's value, such as af.data_acordo desc, is passed as the
                    // ordering, and the result replaces the table rows.
                    ArrayList<AcordoFinanceiro> acordos = FrameConsultaPagadorAcordoFinanceiro.with().findByOthersFields(a, Session.getUsuario(), null, tfOrder.getValue(), null);
                    table.setDados(acordos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MessagesDialog.informMessage(window, "Erro ao consultar os acordos financeiros do pagador!");
                }
            }
        });
    }
}
