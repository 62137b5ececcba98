/*
 * Specializes FrameCadastroInconsistenciaValorBruto for one ConsolidacaoFinanceira. The list comes
 * from the consolidation manager's findInconsistenciasValorOriginalSomaItens, and an added button
 * sends the selected transactions to ConciliacaoFinanceiraManager.ajusteTransacaoValorOriginal.
 * The constructor passes null to the superclass, stores the consolidation, fills tfConciliacao and
 * loads the list. The load and the adjustment each run in a Loader; the table is refreshed on the
 * Swing event thread.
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

/**
 * Unlike the two VL frames, this one builds on the gross-value base class
 * FrameCadastroInconsistenciaValorBruto, and its adjustment rethrows failures as GuiException
 * instead of showing them itself.
 */
@Deprecated
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncVO extends FrameCadastroInconsistenciaValorBruto {
    
    /**
     * Set only after super returns. While it is null, listarInconsistencias returns without
     * querying.
     */
    protected ConsolidacaoFinanceira consolidacao;
    
    private Botao btAjustar;
    
    /**
     * <p>
     * Constructor for FrameCadastroConsolidacaoIncVO.
     * </p>
     * 
     * @param window
     *            a {@link java.awt.Window} object.
     * @param modal
     *            a boolean.
     */
    public FrameCadastroConsolidacaoIncVO(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        // Because the consolidation is stored after this call, a listing started during the
        // superclass constructor would see it null and return at once.
        super(window, modal, null);
        this.consolidacao = consolidacao;
        
        if (this.consolidacao != null)
            tfConciliacao.setText(this.consolidacao.get_descricao());
        
        listarInconsistencias();
        
    }
    
    /**
     * <p>
     * initComponents.
     * </p>
     */
    @Override
    public void initComponents() {
        // Inherited components come first; the adjust button is appended to the south panel and
        // then wired.
        super.initComponents();
        
        btAjustar = new Botao(this, "Ajustar Inconsistências");
        panelSouth.add(btAjustar);
        
        btAjustar.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                ajustarInconsistencias();
            }
            
        });
    }
    
    @Override
    public void listarInconsistencias() {
        if (consolidacao == null)
            return;
        final Loader loader = new Loader(FrameCadastroConsolidacaoIncVO.this) {
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // On failure the exception dialog is shown from inside executaAtividade, and this
                // empty list then clears the table.
                inconsistencias = new ArrayList<>();
                try {
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasValorOriginalSomaItens(consolidacao, Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncVO.this, e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncVO.this, e);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    
                    @Override
                    public void run() {
                        table.setDados(inconsistencias);
                    }
                });
                
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public String getStringItem(Object obj, int qtd) {
                return "Listando Inconsistências...";
            }
            
            public String getMessagesTermino() {
                return null;
            }
            
        };
        loader.execute();
    }

    /**
     * There is no empty-selection check here, so an empty selection still reaches commafyIds and
     * the manager.
     */
    public void ajustarInconsistencias() {
        Loader loader = new Loader(FrameCadastroConsolidacaoIncVO.this) {

            // volatile makes the write in executaAtividade visible to finish, even if the two run
            // on different threads. Each click creates a new Loader, so the flag starts false.
            private volatile boolean ajustado;

            @Override
            public void executaAtividade(Object valueAt) throws GuiException {
                try {
                    // The ids are read from the table when the work runs.
                    String ids = StringUtil.commafyIds(table.getSelectedItens(), "idTransacao");
                    with(ConciliacaoFinanceiraManager.class).ajusteTransacaoValorOriginal(ids, Session.getUsuario());
                    ajustado = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Wrapping the failure in GuiException hands it to the Loader. Since ajustado
                    // is set only after a successful call, it stays false and finish shows
                    // nothing.
                    throw new GuiException(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            }

            @Override
            public String getStringItem(Object valueAt, int qtdRegs) {
                return "Ajustando Valor Original...";
            }

            @Override
            public void finish() {
                // The completion message appears only when ajusteTransacaoValorOriginal returned
                // normally.
                if (ajustado)
                    MessagesDialog.informMessage(FrameCadastroConsolidacaoIncVO.this, "Ajuste de inconsistências realizado. Para que os ajustes\ntenham efeito deve ser processado novamente os dados\nde gratuidades");
            }

        };
        loader.execute();
    }
    
}
