/*
 * Lists, read-only, the settlements (TransacaoBaixa) of one ConsolidacaoFinanceira. The
 * constructor keeps the consolidation and calls consultar, which runs a Loader that asks
 * ConsolidacaoFinanceiraManager.findBaixas for the rows, passing the session user, and sets them
 * on tableBaixas. Any failure is printed and shown in a dialog, leaving the table as it was. There
 * is nothing to edit or save.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.TransacaoBaixa;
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
public class FrameConsolidacaoFinanceiraDetalhesBaixas extends FrameCadastroModelo2 {

    /**
     * Fixed for the life of the frame and passed to findBaixas on every query.
     */
    private final ConsolidacaoFinanceira consolidacao;
    protected Panel       panelBaixas;
    protected TableBase   tableBaixas;
    protected Scroll      scrollBaixas;

    public FrameConsolidacaoFinanceiraDetalhesBaixas(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(window, modal);
        // Must be set before consultar, whose loader reads it.
        this.consolidacao = consolidacao;
        consultar();
    }

    @Override
    public boolean insertOrUpdate() {
        // Always false; saving has no meaning here and the save button is hidden.
        return false;
    }

    @Override
    public void initComponents() {
        initTelaInfo("Conciliação Financeira - Baixas", "Baixas desta consolidação financeira...", null);

        panelBaixas = new Panel();

        // Twelve columns; the header titles matter beyond display, since "Consolidado" is looked
        // up by title below.
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr", "$nr", Integer.valueOf(40)));
        columns.add(new CellConfig("OP", "_operacao", Integer.valueOf(30)));
        columns.add(new CellConfig("Nome", "_pagador", Integer.valueOf(200)));
        columns.add(new CellConfig("Data Vencimento", "_dataVencimentoTransacao", Integer.valueOf(110)));
        columns.add(new CellConfig("Data Baixa", "dataBaixa", Integer.valueOf(110)));
        columns.add(new CellConfig("Original", "_valorOriginal", Integer.valueOf(70)));
        columns.add(new CellConfig("Valor", "_valor", Integer.valueOf(70)));
        columns.add(new CellConfig("Valor Baixa", "valorBaixa", Integer.valueOf(70)));
        columns.add(new CellConfig("Tipo Baixa", "tipoBaixa", Integer.valueOf(70)));
        columns.add(new CellConfig("Org", "_organizacao", Integer.valueOf(100)));
        columns.add(new CellConfig("Consolidado", "consolidado", Integer.valueOf(100)));
        columns.add(new CellConfig("Transação", "idTransacao", Integer.valueOf(100)));

        tableBaixas = new TableBase(columns, true);
        tableBaixas.setAutoresizeOff();
        // Found by header title, so renaming the "Consolidado" column above would break this
        // lookup.
        tableBaixas.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());

        scrollBaixas = new Scroll(tableBaixas);
        scrollBaixas.setPreferredSize(800, 350);

        panelBaixas.add(scrollBaixas, grid().line(0).col(0).expandAll());

        panelCenter.add(panelBaixas);

        // Hidden because insertOrUpdate does no work.
        btSalvar.setVisible(false);
    }

    @Override
    public void consultar() {
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {
                    ArrayList<TransacaoBaixa> baixas = with(ConsolidacaoFinanceiraManager.class).findBaixas(consolidacao,
                            Session.getUsuario());

                    // Sets the rows only on success; an exception skips this line and the old rows
                    // remain.
                    tableBaixas.setDados(baixas);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Uses the default loader text unchanged.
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
