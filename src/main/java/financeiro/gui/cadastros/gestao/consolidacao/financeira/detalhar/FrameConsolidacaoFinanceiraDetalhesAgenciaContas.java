/*
 * Displays, read-only, the cash boxes and accounts (AgenciaConta) of one ConsolidacaoFinanceira.
 * The constructor stores the consolidation and calls consultar, whose Loader gets the accounts
 * from ConsolidacaoFinanceiraManager.findAgenciaConta with the session user and puts them into
 * tableAgenciaConta. The frame offers no action besides viewing.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.AgenciaConta;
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
public class FrameConsolidacaoFinanceiraDetalhesAgenciaContas extends FrameCadastroModelo2 {

    /**
     * Set once in the constructor; the only input of the query besides the session user.
     */
    private final ConsolidacaoFinanceira consolidacao;
    protected Panel          panelAgenciaConta;
    protected TableBase      tableAgenciaConta;
    protected Scroll         scrollAgenciaConta;

    public FrameConsolidacaoFinanceiraDetalhesAgenciaContas(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(window, modal);
        // Assigned before consultar, since the loader reads it.
        this.consolidacao = consolidacao;
        consultar();
    }

    @Override
    public boolean insertOrUpdate() {
        // Always false; nothing is saved here and the save button is hidden.
        return false;
    }

    @Override
    public void initComponents() {
        initTelaInfo("Conciliação Financeira - Caixas/Contas", "Caixas/Contas desta consolidação financeira...", null);

        panelAgenciaConta = new Panel();

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr", "$nr", Integer.valueOf(40)));
        columns.add(new CellConfig("Caixa/Conta", "nome", Integer.valueOf(200)));
        columns.add(new CellConfig("Status", "status", Integer.valueOf(110)));
        columns.add(new CellConfig("Numero", "numero", Integer.valueOf(70)));
        columns.add(new CellConfig("Consolidado", "consolidado", Integer.valueOf(100)));
        columns.add(new CellConfig("ID", "idAgenciaConta", Integer.valueOf(100)));

        tableAgenciaConta = new TableBase(columns, true);
        tableAgenciaConta.setAutoresizeOff();
        // Looked up by header title, so it depends on the "Consolidado" column added above keeping
        // that exact title.
        tableAgenciaConta.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
        // Status gets its renderer through addCellRenderer by title, unlike Consolidado, which is
        // set on the column object.
        tableAgenciaConta.addCellRenderer("Status", new StatusCellRenderer());

        scrollAgenciaConta = new Scroll(tableAgenciaConta);
        scrollAgenciaConta.setPreferredSize(800, 350);

        panelAgenciaConta.add(scrollAgenciaConta, grid().line(0).col(0).expandAll());

        panelCenter.add(panelAgenciaConta);

        // Hidden because insertOrUpdate does no work in this frame.
        btSalvar.setVisible(false);
    }

    @Override
    public void consultar() {
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {
                    ArrayList<AgenciaConta> contas = with(ConsolidacaoFinanceiraManager.class).findAgenciaConta(consolidacao,
                            Session.getUsuario());

                    // Replaces the table rows; when the call throws, the table keeps whatever it
                    // showed before.
                    tableAgenciaConta.setDados(contas);

                }
                catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Adds nothing to the default loader text.
                return super.getStringItem(obj, index);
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
