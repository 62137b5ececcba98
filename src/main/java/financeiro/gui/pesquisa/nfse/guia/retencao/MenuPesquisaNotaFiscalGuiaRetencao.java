/*
 * Builds the "Ajustes" menu of the retention-guide search, whose two items cancel or reactivate
 * the selected guides. Both go through alterarSituacaoGuiaRetencao, which asks for confirmation,
 * updates each guide through NotaFiscalManager inside a non-cancellable Loader and then reruns the
 * frame's search. The menu items cast their window to FramePesquisaNotaFiscalGuiaRetencao, so this
 * menu only works when attached to that frame.
 */
package financeiro.gui.pesquisa.nfse.guia.retencao;

import base.gui.actions.IAction;
import base.gui.pesquisa.FramePesquisa;
import base.security.Session;

import financeiro.gui.pesquisa.MenuPesquisaTransacaoFinanceiro;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;
import financeiro.persistencia.tables.pesquisa.INotaFiscalGuiaRetencao;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JMenuBar;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

public class MenuPesquisaNotaFiscalGuiaRetencao extends MenuPesquisaTransacaoFinanceiro {

    public MenuPesquisaNotaFiscalGuiaRetencao(Window window, JMenuBar jMenuBar) {
        super(window, jMenuBar);
    }

    @Override
    public void constructMenu() {
        // The only menu this class builds is "Ajustes".
        inicializarMenuAjustes();
    }

    // ----------------------------------
    /**
     * Altera, após confirmação, a situação das guias de retenção informadas
     * e refaz a pesquisa ao final.
     *
     * @param window
     * @param frame
     * @param guias
     * @param status
     * @param manager
     */
    public static void alterarSituacaoGuiaRetencao(final Window window, final FramePesquisa frame, ArrayList<INotaFiscalGuiaRetencao> guias,
            final NotaFiscalGuiaRetencaoSituacaoEnum status, final NotaFiscalManager manager) {
        // With no guides selected, it returns before the confirmation dialog appears.
        if (guias.isEmpty()) {
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(window, "Confirmação", "Deseja alterar a situação das guias selecionadas?")) {
            return;
        }

        // The Loader runs executaAtividade once per guide in the list, showing progress through
        // getStringItem.
        Loader loader = new Loader(window, guias) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {

                    // Each item must implement INotaFiscalGuiaRetencao, since the table rows are
                    // cast to it here.
                    INotaFiscalGuiaRetencao guia = (INotaFiscalGuiaRetencao) obj;

                    // The session user is passed with each change.
                    manager.alterarSituacaoGuiaRetencaoById(guia.getIdNotaFiscalGuiaRetencao(), status, Session.getUsuario());

                } catch (Exception e) {
                    // An error on one guide is printed and shown but caught here, so it does not
                    // leave executaAtividade.
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index
            ) {
                // index is zero-based; for the first of three guides it shows "Alterando (1/3)".
                return "Alterando (" + (index + 1) + "/" + guias.size() + ")";
            }

            @Override
            public void finish
                () {

                // Reruns the search so the table shows the new situations.
                frame.pesquisar();
            }

        };
        // Cancelling is turned off.
        loader.permiteCancelar(false);
        loader.execute();
    }

    protected void inicializarMenuAjustes() {

        addMenu("Ajustes", 'J');

        // Both items share one permission key and differ only in the target situation, CANCELADA
        // here and ATIVA below.
        addMenuItem("Guia de Retenção - Cancelar guia de retenção", "modulo.nfse.calculo.retencao.tributos", new IAction(window, true) {
            @Override
            public void execute(Window window, Object objeto) {
                FramePesquisaNotaFiscalGuiaRetencao frame = (FramePesquisaNotaFiscalGuiaRetencao) window;

                try {
                    // Passes the selected rows, the target situation and a NotaFiscalManager
                    // obtained through with; any exception thrown here is only printed.
                    MenuPesquisaNotaFiscalGuiaRetencao.alterarSituacaoGuiaRetencao(window, (FramePesquisa) window,
                            frame.getTable().getSelectedItens(), NotaFiscalGuiaRetencaoSituacaoEnum.CANCELADA,
                            with(NotaFiscalManager.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addMenuItem("Guia de Retenção - Ativar guia de retenção", "modulo.nfse.calculo.retencao.tributos", new IAction(window, true) {
            @Override
            public void execute(Window window, Object objeto) {
                FramePesquisaNotaFiscalGuiaRetencao frame = (FramePesquisaNotaFiscalGuiaRetencao) window;

                try {
                    // Same flow as the item above, setting the guides back to ATIVA.
                    MenuPesquisaNotaFiscalGuiaRetencao.alterarSituacaoGuiaRetencao(window, (FramePesquisa) window,
                            frame.getTable().getSelectedItens(), NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA,
                            with(NotaFiscalManager.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
