/*
 * Specializes FrameCadastroInconsistenciaValorLiquido for one ConsolidacaoFinanceira, loading its
 * list through the consolidation manager's findInconsistenciasValorLiquidoSomaItens3. The
 * constructor passes null to the superclass, stores the consolidation, fills tfConciliacao and
 * loads the list inside a Loader that updates the table on the Swing event thread. An adjust
 * button is added and wired to ajusteTransacaoValorLiquido3 but is hidden, so that path runs only
 * if ajustarInconsistencias is called directly.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorLiquido;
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
 * Shares its structure with FrameCadastroConsolidacaoIncVL but calls the manager methods with the
 * 3 suffix.
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncVL3 extends FrameCadastroInconsistenciaValorLiquido {
    
    /**
     * Set only after super returns. While it is null, listarInconsistencias returns without
     * querying.
     */
    protected ConsolidacaoFinanceira consolidacao;
    
    private Botao btAjustar;
    
    /**
     * <p>
     * Constructor for FrameCadastroConsolidacaoIncVL3.
     * </p>
     * 
     * @param window
     *            a {@link java.awt.Window} object.
     * @param modal
     *            a boolean.
     */
    public FrameCadastroConsolidacaoIncVL3(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        // Because the consolidation is stored after this call, any listing triggered inside the
        // superclass constructor would find consolidacao null and return.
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
        // Inherited components are built first, then the adjust button is appended to the south
        // panel and wired.
        super.initComponents();
        
        btAjustar = new Botao(this, "Ajustar Inconsistências");
        panelSouth.add(btAjustar);
        
        btAjustar.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                ajustarInconsistencias();
            }
            
        });
        
        // ajustar button is kept hidden
        btAjustar.setVisible(false); 
    }
    
    @Override
    public void listarInconsistencias() {
        if (consolidacao == null)
            return;
        final Loader loader = new Loader(FrameCadastroConsolidacaoIncVL3.this) {
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // Reset before the call. When the manager throws, informarFalhaListagem runs and
                // the empty list then clears the table.
                inconsistencias = new ArrayList<>();
                try {
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasValorLiquidoSomaItens3(consolidacao, Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    informarFalhaListagem();
                } catch (GenericException e) {
                    e.printStackTrace();
                    informarFalhaListagem();
                }
                // The table is updated on the Swing event thread.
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
     * This method has no empty-selection check, so whatever the table currently has selected,
     * including nothing, is sent to ajusteTransacaoValorLiquido3.
     */
    public void ajustarInconsistencias() {
        Loader loader = new Loader(FrameCadastroConsolidacaoIncVL3.this) {

            @Override
            public void executaAtividade(Object valueAt) throws GuiException {
                try {
                    // The ids are read from the table when the work runs, not when the method is
                    // called.
                    String ids = StringUtil.commafyIds(table.getSelectedItens(), "idTransacao");
                    with(ConciliacaoFinanceiraManager.class).ajusteTransacaoValorLiquido3(ids, Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncVL3.this, e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncVL3.this, e);
                }
            }

            @Override
            public String getStringItem(Object valueAt, int qtdRegs) {
                return "Ajustando Valor Liquido...";
            }

            @Override
            public void finish() {
                // There is no success flag here, so this text does not depend on whether
                // ajusteTransacaoValorLiquido3 threw.
                MessagesDialog.informMessage(FrameCadastroConsolidacaoIncVL3.this, "Ajuste de inconsistências realizado. Para que os ajustes\ntenham efeito deve ser processado novamente os dados\nde gratuidades");
            }

        };
        loader.execute();
    }
    
}
