/*
 * Lists, read-only, the cancelled transactions (Transacao) of one ConsolidacaoFinanceira. The
 * constructor stores the consolidation and calls consultar, whose Loader fetches them from
 * ConsolidacaoFinanceiraManager.findCancelamentos with the session user and loads them into
 * tableCancelamentos. Errors are printed and shown in a dialog, and the table keeps its earlier
 * rows. The frame has no save action.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsolidacaoFinanceiraDetalhesCancelamentos extends FrameCadastroModelo2 {

    /**
     * Set once by the constructor; it selects which cancellations findCancelamentos returns.
     */
    private final ConsolidacaoFinanceira consolidacao;
    protected Panel         panelCancelamentos;
    protected TableBase     tableCancelamentos;
    protected Scroll        scrollCancelamentos;

    public FrameConsolidacaoFinanceiraDetalhesCancelamentos(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(window, modal);
        // Assigned before consultar, since the query reads it.
        this.consolidacao = consolidacao;
        consultar();
    }

    @Override
    public boolean insertOrUpdate() {
        // Always false; nothing is persisted and the save button is hidden.
        return false;
    }

    @Override
    public void initComponents() {
        initTelaInfo("Conciliação Financeira - Cancelamentos", "Cancelamentos desta consolidação financeira...", null);

        panelCancelamentos = new Panel();

        // Header titles are also lookup keys; the renderer below finds its column by the
        // "Consolidado" title.
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr", "$nr", Integer.valueOf(40)));
        columns.add(new CellConfig("OP", "operacao", Integer.valueOf(30)));
        columns.add(new CellConfig("Nome", "_pagador", Integer.valueOf(200)));
        columns.add(new CellConfig("Data Vencimento", "dataVencimento", Integer.valueOf(110)));
        columns.add(new CellConfig("Original", "valorOriginal", Integer.valueOf(70)));
        columns.add(new CellConfig("Valor", "valor", Integer.valueOf(70)));
        columns.add(new CellConfig("Org", "_descricaoOrg", Integer.valueOf(100)));
        columns.add(new CellConfig("Consolidado", "consolidado", Integer.valueOf(100)));
        columns.add(new CellConfig("Transação", "idTransacao", Integer.valueOf(100)));

        tableCancelamentos = new TableBase(columns, true);
        tableCancelamentos.setAutoresizeOff();
        // Depends on the "Consolidado" title above matching exactly.
        tableCancelamentos.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());

        scrollCancelamentos = new Scroll(tableCancelamentos);
        scrollCancelamentos.setPreferredSize(800, 350);

        panelCancelamentos.add(scrollCancelamentos, grid().line(0).col(0).expandAll());

        panelCenter.add(panelCancelamentos);

        // Hidden because insertOrUpdate does no work.
        btSalvar.setVisible(false);
    }

    @Override
    public void consultar() {
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {

                    ArrayList<Transacao> cancelamentos = with(ConsolidacaoFinanceiraManager.class).findCancelamentos(consolidacao,
                            Session.getUsuario());

                    // Only reached when the query succeeds; otherwise the previous rows stay in
                    // the table.
                    tableCancelamentos.setDados(cancelamentos);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Returns the same fixed text for any obj or index.
                return "Carregando cancelamentos...";
            }

            @Override
            public void finish() {
            }
        };

        // Cancelling the loader is turned off before it starts.
        loader.permiteCancelar(false);
        loader.execute();
    }

}
