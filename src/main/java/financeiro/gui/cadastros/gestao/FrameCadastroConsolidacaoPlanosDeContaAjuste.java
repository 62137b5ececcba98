/*
 * Shows the planos de contas that ConsolidacaoFinanceiraManager.findPlanosContaInconsistentes
 * returns for a consolidação, and lets the user replace one of them in the given transactions.
 * Double-clicking a row or pressing Alterar Plano opens a plan search limited to active, analytic
 * plans with the same operação. The selected row's id and the chosen plan's id then go, with
 * transacoesSelecionadas and the consolidação, to alterarPlanosDeContaDasTransacoes. Listing and
 * changing both run in Loaders, and errors reach the user through informarErro on the Swing event
 * thread.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.GuiSecurity;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoPlanosDeContaAjuste extends FrameCadastroModelo2 {

    /**
     * Rows last fetched by listarInconsistencias; replaced on each load and handed to the table.
     */
    protected ArrayList inconsistencias;
    /**
     * Transactions supplied by the caller; they are passed unchanged to the manager when a plan is
     * changed.
     */
    private final ArrayList<Transacao> transacoesSelecionadas;
    private final ConsolidacaoFinanceira consolidacaoFinanceira;
    private TableBase table;
    private Botao btAlterarPlanoConta;

    public FrameCadastroConsolidacaoPlanosDeContaAjuste(Window window, boolean modal, ArrayList<Transacao> transacoesSelecionadas, ConsolidacaoFinanceira consolidacaoFinanceira) {
        super(window, modal);
        this.transacoesSelecionadas = transacoesSelecionadas;
        this.consolidacaoFinanceira = consolidacaoFinanceira;
        // Loading starts only after both final fields are assigned, since listarInconsistencias
        // reads consolidacaoFinanceira.
        listarInconsistencias();
    }

    public void initComponents() {
        initTelaInfo("Planos de Contas Inconsistentes", "Planos de Contas Sintéticos Vinculados a Transações", null);
        Panel panel = new Panel();
        btAlterarPlanoConta = new Botao(this, "Alterar Plano");

        ArrayList<CellConfig> columns = getColumnsConfig();
        table = new TableBase(columns, true);
        table.setAutoresizeOff();
        Scroll scroll = new Scroll(table);
        scroll.setPreferredSize(500, 250);

        panel.add(scroll);
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(panel, grid().expandAll());
        // A double click does the same as the Alterar Plano button, acting on the current
        // selection.
        table.addMouse2Click(new IChangeSelection() {
            public void onChangeSelection() {
                actionAlterarPlanoContas();

            }
        });

        btAlterarPlanoConta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAlterarPlanoContas();
            }
        });

        // The inherited south panel is emptied so that only Voltar and Alterar Plano remain on it.
        panelSouth.removeAll();
        panelSouth.add(btVoltar);
        panelSouth.add(btAlterarPlanoConta);
    }

    /**
     * The five column widths sum to 40+80+220+80+80 = 500, the preferred width given to the scroll
     * pane in initComponents.
     */
    protected ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList();
        columns.add(new CellConfig("Nr.", "$nr", new Integer(40)));
        columns.add(new CellConfig("Código", "codigo", new Integer(80)));
        columns.add(new CellConfig("Plano de Conta", "descricao", new Integer(220)));
        columns.add(new CellConfig("Opreção", "operacao", new Integer(80)));
        columns.add(new CellConfig("Tipo", "tipoConta", new Integer(80)));
        return columns;
    }

    private void actionAlterarPlanoContas() {
        final PlanoConta planoSelecionado = (PlanoConta) table.getOnlySelectedItem();
        // A selection counts only if it is a PlanoConta with an id; otherwise the user is asked to
        // pick one and no search opens.
        if (planoSelecionado == null || planoSelecionado.getIdPlanoConta() == null) {
            MessagesDialog.informMessage(this, "Selecione um plano de contas");
            return;
        }
        // Runs when the search hands back a result; a null result or a plan without an id changes
        // nothing.
        IResultConsulta resultConsulta = new IResultConsulta() {
            public void resultConsulta(Object obj) {
                final PlanoConta planoContaNovo = (PlanoConta) obj;
                if (planoContaNovo != null && planoContaNovo.getIdPlanoConta() != null) {
                    alteraPlanoContas(planoContaNovo, planoSelecionado);
                }
            }
        };
        FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this, true, resultConsulta);
        // The filters are set before pesquisar, so the first search already lists only active,
        // analytic plans with the selected plan's operação.
        fc.setFiltrarSomentePlanosAtivos(true);
        fc.setOperacao(planoSelecionado.getOperacao());
        fc.setFiltrarSomentePlanosAnaliticos(true);
        fc.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, fc);
    }

    private void alteraPlanoContas(final PlanoConta planoContaNovo, final PlanoConta planoSelecionado) {

        Loader loader = new Loader(this) {
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    ConsolidacaoFinanceiraManager manager = with(ConsolidacaoFinanceiraManager.class);
                    // Sends the selected row's id and the newly chosen plan's id, together with
                    // the caller's transactions, the consolidação and the session user.
                    manager.alterarPlanosDeContaDasTransacoes(transacoesSelecionadas, consolidacaoFinanceira, planoSelecionado
                            .getIdPlanoConta(), planoContaNovo.getIdPlanoConta(), Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // informarErro posts the message through invokeLater instead of showing it
                    // directly from the Loader body.
                    informarErro("Não foi possível alterar o plano de contas das transações.");
                } catch (GenericException e) {
                    e.printStackTrace();
                    informarErro("Não foi possível alterar o plano de contas das transações.");
                }
            }

            public String getStringItem(Object obj, int index) {
                return "Ajustando Inconsistências...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        // The frame is closed before the change runs, so the list is not reloaded afterwards.
        // Failures are printed and reported in a message.
        this.dispose();
        loader.execute();
    }

    public void listarInconsistencias() {
        if (consolidacaoFinanceira == null)
            return;
        Loader loader = new Loader(this) {
            public void executaAtividade(Object obj) throws GuiException {
                // Starts empty so that a failed fetch clears the table instead of keeping earlier
                // rows.
                inconsistencias = new ArrayList();
                try {
                    // The result is cast to ArrayList; any exception, a failed cast included, is
                    // caught below, printed and reported.
                    inconsistencias = (ArrayList) with(ConsolidacaoFinanceiraManager.class).findPlanosContaInconsistentes(
                            consolidacaoFinanceira, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    informarErro("Não foi possível listar os planos de contas inconsistentes.");
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        table.setDados(inconsistencias);
                    }
                });
            }

            public String getStringItem(Object obj, int index) {
                return "Listando Inconsistências...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        loader.execute();
    }

    /**
     * Shows the message on the Swing event thread, so Loader code can call it.
     */
    private void informarErro(final String mensagem) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MessagesDialog.informMessage(FrameCadastroConsolidacaoPlanosDeContaAjuste.this, mensagem);
            }
        });
    }

    /**
     * Returns false unconditionally; changes here are made only through alteraPlanoContas.
     */
    public boolean insertOrUpdate() {
        return false;
    }
}
