/*
 * Lists the inconsistencies that
 * ConsolidacaoFinanceiraManager.findInconsistenciasValorOriginalSomaItens3 returns for one
 * ConsolidacaoFinanceira, and sends the selected rows to
 * ConciliacaoFinanceiraManager.ajusteTransacaoValorOriginal3. The constructor stores the
 * consolidação, shows its descrição and loads the list. The Ajustar button added in initComponents
 * starts the adjustment. Both calls run inside a Loader and use the inconsistencias list and table
 * inherited from the parent frame.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorBruto;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncVO3 extends FrameCadastroInconsistenciaValorBruto {

    /**
     * Consolidação whose inconsistencies are listed; when null, nothing is loaded and the
     * description field is not filled.
     */
    protected ConsolidacaoFinanceira consolidacao;
    private Botao btAjustar;

    public FrameCadastroConsolidacaoIncVO3(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(window, modal, null);
        this.consolidacao = consolidacao;
        if (this.consolidacao != null) {
            tfConciliacao.setText(this.consolidacao.get_descricao());
        }
        // listarInconsistencias reads consolidacao, so it must run only after the field is
        // assigned above.
        listarInconsistencias();
    }

    public void initComponents() {
        super.initComponents();
        // Appended to the inherited south panel; clicking it runs ajustarInconsistencias on
        // whatever rows are selected at that moment.
        btAjustar = new Botao(this, "Ajustar Inconsistências");
        panelSouth.add(btAjustar);
        btAjustar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FrameCadastroConsolidacaoIncVO3.this.ajustarInconsistencias();
            }
        });
    }

    public void listarInconsistencias() {
        // Without a consolidação there is nothing to query, so the table keeps what it already
        // shows.
        if (consolidacao == null)
            return;
        Loader loader = new Loader(this) {
            public void executaAtividade(Object obj) throws GuiException {
                // Reset to an empty list first, so a failed manager call clears the table instead
                // of leaving stale rows; errors are printed and shown, not rethrown.
                inconsistencias = new ArrayList();
                try {
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasValorOriginalSomaItens3(consolidacao, Session
                            .getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncVO3.this, e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncVO3.this, e);
                }
                // The table is filled through invokeLater so the Swing model is changed on the
                // event thread.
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

    
    public void ajustarInconsistencias() {
        Loader loader = new Loader(this) {
            // Set only after the manager call returns; volatile so finish sees the write made in
            // executaAtividade even if the two run on different threads.
            private volatile boolean ajustado;

            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // Joins the idTransacao of every selected row into one comma-separated string,
                    // the form the manager call takes.
                    String ids = StringUtil.commafyIds(table.getSelectedItens(), "idTransacao");
                    with(ConciliacaoFinanceiraManager.class).ajusteTransacaoValorOriginal3(ids, Session.getUsuario());
                    ajustado = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Failures are wrapped in GuiException and leave ajustado false, so finish
                    // shows no success message.
                    throw new GuiException(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            }

            public String getStringItem(Object obj, int index) {
                return "Ajustando Valor Original...";
            }

            public void finish() {
                // The list is not reloaded after adjusting; the message tells the user the data
                // has to be processed again before the adjustment takes effect.
                if (ajustado)
                    MessagesDialog.informMessage(FrameCadastroConsolidacaoIncVO3.this, "Ajuste de inconsistências realizado. Para que os ajustes\n"
                        + "tenham efeito deve ser processado novamente os dados\nde gratuidades");
            };
        };
        loader.execute();
    }
}
