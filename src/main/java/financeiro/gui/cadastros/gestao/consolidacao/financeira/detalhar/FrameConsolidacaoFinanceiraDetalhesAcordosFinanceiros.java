/*
 * Shows, in a read-only frame, the financial agreements (AcordoFinanceiro) of one
 * ConsolidacaoFinanceira and lets the user cancel the consolidation of selected ones. The
 * constructor stores the consolidation and calls consultar, whose Loader gets the list from
 * ConsolidacaoFinanceiraManager.findAcordos with the session user and fills tableAcordos. The
 * cancel button runs cancelarAcordoFinanceiro, which checks the consolidation, the selection and a
 * confirmation before sending one manager call. That Loader's finish calls consultar again to
 * refresh the table. The consolidacao field is the state both paths share.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsolidacaoFinanceiraDetalhesAcordosFinanceiros extends FrameCadastroModelo2 {

    /**
     * Set once in the constructor and passed to the manager by both the query and the cancel
     * action; cancelarAcordoFinanceiro checks it for null, consultar passes it as is.
     */
    private final ConsolidacaoFinanceira consolidacao;
    protected Panel        panelAcordos;
    protected TableBase    tableAcordos;
    protected Scroll       scrollAcordos;
    protected Botao        btCancelarAcordo;

    public FrameConsolidacaoFinanceiraDetalhesAcordosFinanceiros(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(window, modal);
        // Assigned before consultar runs, because the loader's query reads this field.
        this.consolidacao = consolidacao;
        consultar();
    }

    @Override
    public boolean insertOrUpdate() {
        // Nothing is persisted from this frame: it always returns false, and initComponents hides
        // the save button.
        return false;
    }

    @Override
    public void initComponents() {
        initTelaInfo("Conciliação Financeira - Acordos Financeiros", "Acordos financeiros desta consolidação financeira...", null);

        panelAcordos = new Panel();

        // The header titles double as lookup keys, so getColumn("Consolidado") below only works
        // while the title here stays exactly "Consolidado".
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr", "$nr", Integer.valueOf(10)));
        columns.add(new CellConfig("Nome", "_nome", Integer.valueOf(150)));
        columns.add(new CellConfig("Data Acordo", "dataAcordo", Integer.valueOf(100)));
        columns.add(new CellConfig("Valor Acordo", "valorFinalAcordo", Integer.valueOf(100)));
        columns.add(new CellConfig("Org", "_organizacao", Integer.valueOf(100)));
        columns.add(new CellConfig("Consolidado", "consolidado", Integer.valueOf(100)));
        columns.add(new CellConfig("ID Acordo", "idAcordoFinanceiro", Integer.valueOf(100)));

        tableAcordos = new TableBase(columns, true);
        tableAcordos.setAutoresizeOff();
        // Swaps in a dedicated renderer for the consolidado value; the column is found by its
        // header title.
        tableAcordos.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());

        btCancelarAcordo = new Botao(this, "Cancelar Consolidação Acordo");
        btCancelarAcordo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelarAcordoFinanceiro();
            }
        });

        scrollAcordos = new Scroll(tableAcordos);
        scrollAcordos.setPreferredSize(800, 350);

        panelAcordos.add(scrollAcordos, grid().line(0).col(0).expandAll());
        panelAcordos.add(btCancelarAcordo, grid().line(1).col(0).west());

        panelCenter.add(panelAcordos);

        // Hidden because insertOrUpdate does no work here.
        btSalvar.setVisible(false);
    }

    protected void cancelarAcordoFinanceiro() {
        // With no consolidation there is nothing to cancel against, so the action returns without
        // a message.
        if (consolidacao == null) return;

        // A consolidation in the CONSOLIDADO situation is closed, so the user is told and nothing
        // reaches the manager; calling equals on the constant keeps a null situacao from throwing.
        if (ConsolidacaoFinanceira.CONSOLIDADO.equals(consolidacao.getSituacao())) {
            MessagesDialog.informMessage(this, "Consolidado",
                    "Está operação não é permitida pois o periodo selecionado já está consolidado");
            return;
        }

        // Declared final so the anonymous Loader below can read it; it holds every selected row,
        // so several agreements are cancelled in one call.
        final ArrayList<AcordoFinanceiro> acordos = tableAcordos.getSelectedItens();

        if (acordos.isEmpty()) {
            MessagesDialog.informMessage(this, "Consolidado", "Um acordo válido deve ser selecionado");
            return;
        }

        // Declining the confirmation returns before any remote call is made.
        if (!MessagesDialog.confirmMessage(this, "Cancelar", "Deseja realmente cancelar a consolidação para os acordos selecionados?")) {
            return;
        }

        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // Remote and persistence errors are printed to the console and shown in a dialog,
                // not rethrown.
                try {
                    // A single manager call covers the whole selection, together with the
                    // consolidation and the current session user.
                    with(ConsolidacaoFinanceiraManager.class).cancelarConsolidacaoAcordo(consolidacao,
                            acordos,
                            Session.getUsuario());
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
                catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Cancelando Consolidação...";
            }

            @Override
            public void finish() {
                // Reloads the agreements so the table shows what the manager returns after the
                // cancel.
                consultar();
            }
        };

        // Cancelling the loader is turned off for this run.
        loader.permiteCancelar(false);
        loader.execute();
    }

    @Override
    public void consultar() {

        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {

                    ArrayList<AcordoFinanceiro> acordos = with(ConsolidacaoFinanceiraManager.class).findAcordos(consolidacao,
                            Session.getUsuario());

                    // Replaces the table rows; if the query throws, this line is skipped and the
                    // earlier rows stay.
                    tableAcordos.setDados(acordos);

                }
                catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Carregando acordos financeiros...";
            }

            @Override
            public void finish() {
            }
        };

        loader.execute();
    }

}
