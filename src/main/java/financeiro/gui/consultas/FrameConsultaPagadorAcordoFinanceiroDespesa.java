/*
 * Lists one payer's expense agreements (AcordoFinanceiroDespesa) and lets the user view or cancel
 * the selected one. The constructor stores the payer and calls consultar. initComponents builds a
 * status combo, an order combo, the table and the bottom buttons. consultar queries with the
 * payer's profile id, the session organization and the combo values. Changing a combo, pressing
 * Enter or cancelling runs the query again. View and cancel first check that a row is selected and
 * then go through FramePesquisaAcordoFinanceiroDespesa.
 */
package financeiro.gui.consultas;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.gui.pesquisa.FramePesquisaAcordoFinanceiroDespesa;
import financeiro.gui.table.renderers.StatusAcordoFinanceiroCellRenderer;
import financeiro.persistencia.tables.AcordoFinanceiroDespesa;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "consulta.acordo.financeiro.despesa")
public class FrameConsultaPagadorAcordoFinanceiroDespesa extends FrameCadastroModelo2 {
    protected final Perfil pagador;

    protected TableBase table;
    protected TextField tfPagador;
    protected Botao btVisualizar;
    protected Botao btCancelar;
    protected Combo tfStatus;
    protected Combo tfOrder;

    /**
     * consultar runs right after super, so the table and combos from initComponents must already
     * exist; pagador is assigned before it because the deferred query reads it.
     */
    public FrameConsultaPagadorAcordoFinanceiroDespesa(Window window, boolean modal, final Perfil pagador) {
        super(window, modal);
        this.pagador = pagador;
        consultar();
        tfPagador.setValue(pagador.getNome());
        tfPagador.setState(false);
    }

    public void initComponents() {
        this.initTelaInfo("Acordos Financeiros de Despesa", "Acordos financeiros do Pagador...", "acordo_30.png");

        tfPagador = new TextField();
        tfPagador.boldify().setPreferredSize(550);

        // The last entry has an empty value: consultar sets a status filter only for a non-empty
        // value, so ATIVO lists active agreements and the last entry lists every status.
        String values = "ATIVO,Acordos ativos;CANCELADO,Acordos cancelados/inativos;,Todos os acordos;";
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

        // These ordering expressions use the afd alias and go to the query unchanged as its order.
        values = "afd.data_acordo desc,Mais recentes;afd.data_acordo asc,Mais antigos;";
        tfOrder = new Combo(values);
        tfOrder.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    consultar();
                }
            }
        });

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Data", "dataAcordo", 80));
        columns.add(new CellConfig("Motivo", "motivo", 250));
        columns.add(new CellConfig("Parcelas", "numeroParcelas", 65));
        columns.add(new CellConfig("Valor Final", "valorFinalAcordo", 90));
        columns.add(new CellConfig("Status", "status", 90));
        columns.add(new CellConfig("Usuário", "_usuarioAcordo", 80));
        columns.add(new CellConfig("Tipo do Acordo", "_tipoAcordo", 150));
        // Código shows idAcordoFinanceiroDespesa; the Status renderer below is bound by the same
        // header text.
        columns.add(new CellConfig("Código", "idAcordoFinanceiroDespesa", 80));
        table = new TableBase(columns, true);
        table.setAutoresizeOff();
        table.addCellRenderer("Status", new StatusAcordoFinanceiroCellRenderer());
        // A double click clicks btVisualizar, so it gets the same selection check as the button.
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

        // The base frame's panelSouth content is removed; the inherited btVoltar is added back
        // after the view and cancel buttons.
        panelSouth.removeAll();
        panelSouth.add(btVisualizar);
        panelSouth.add(btCancelar);
        panelSouth.add(btVoltar);
    }

    protected void visualizarAcordo() {
        if (table.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(this, "Selecione um Acordo Financeiro");
            return;
        }
        FramePesquisaAcordoFinanceiroDespesa.visualizarAcordo(window, ((AcordoFinanceiroDespesa)table.getOnlySelectedItem()));
    }

    protected void cancelarAcordo() {
        if (table.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(this, "Selecione um Acordo Financeiro para ser cancelado");
            return;
        }
        FramePesquisaAcordoFinanceiroDespesa.cancelarAcordo(window, ((AcordoFinanceiroDespesa)table.getOnlySelectedItem()));
        // The list is queried again once the cancel call returns, whatever its outcome, so a new
        // status appears.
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
        // Clearing first keeps old rows from showing with new filters.
        table.clear();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    AcordoFinanceiroDespesa a = new AcordoFinanceiroDespesa();
                    a.setIdPerfil(pagador.getIdPerfil());
                    a.setId_org(Session.getOrganizacao().getIdOrg());
                    if (!"".equals(tfStatus.getValue())) {
                        a.setStatus(tfStatus.getValue());
                    }
                    // The order combo's value, such as afd.data_acordo desc, is passed as the
                    // ordering.
                    ArrayList<AcordoFinanceiroDespesa> acordos = FrameConsultaPagadorAcordoFinanceiroDespesa.with().findByOthersFields(a, Session.getUsuario(), null, tfOrder.getValue(), null);
                    table.setDados(acordos);
                } catch (Exception ex) {
                    // A failure is only printed, and the table stays empty because it was cleared
                    // before the query was queued.
                    ex.printStackTrace();
                }
            }
        });
    }
}
