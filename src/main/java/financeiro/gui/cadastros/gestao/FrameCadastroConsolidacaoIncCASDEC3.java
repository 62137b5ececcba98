/*
 * Lists the transactions of a financial consolidation whose values have more than two decimal
 * places, and lets the user adjust the selected ones. It reuses the grid, the conciliation text
 * field and the south panel of its superclass, and adds one button. Both the listing and the
 * adjustment run inside a Loader. The adjustment's finish step calls the listing again, so the
 * grid is re-queried after each adjustment. Nothing is listed while consolidacao is null.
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
public class FrameCadastroConsolidacaoIncCASDEC3 extends FrameCadastroInconsistenciaValorBruto
{    
    /**
     * Assigned only after the superclass constructor returns, so any call to this class's
     * listarInconsistencias made during that constructor sees null and lists nothing.
     */
    protected ConsolidacaoFinanceira consolidacao;
    private Botao btAjustar;
    
    /**
     * <p>cria uma nova instância</p>
     * @param parent
     * @param modal
     * @param consolidacao 
     */
    public FrameCadastroConsolidacaoIncCASDEC3(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao)
    {
        super(parent, modal, null);
        
        this.consolidacao = consolidacao;
                
        if(this.consolidacao != null)
        {
            // tfConciliacao is inherited and used right after super, so it must already exist by
            // then; only the description is shown.
            this.tfConciliacao.setText(this.consolidacao.get_descricao());
        }
                
        // Fills the grid at once when a consolidation was given; with null this returns without
        // querying.
        this.listarInconsistencias();
    }
    
    @Override
    public void initComponents() {
        // The inherited components must be built first, because the new button goes into
        // panelSouth and the adjustment reads the inherited table's selection.
        super.initComponents();
        
        initTelaInfo("Inconsistências de Casas Decimais", "Valores que possuem mais de 2 casas decimais", null);
        
        btAjustar = new Botao(this, "Ajustar Inconsistências");
        // Appended after whatever the superclass already placed in panelSouth.
        panelSouth.add(btAjustar);
        
        //Eventos
        btAjustar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Works on the rows selected in the grid at the moment of the click.
                ajustarInconsistencias();
            }
        });        
    }
    
    /**
     * <p>lista as inconsistências</p>
     */
    @Override
    public void listarInconsistencias()
    {        
        // Guards both the constructor call and later reloads when no consolidation was supplied.
        if(this.consolidacao == null)
        {
            return;
        }
        
        Loader loader = new Loader(this)
        {
            
            /**
             * <p>executa atividade</p>
             * @param obj
             * @throws GuiException 
             */
            @Override
            public void executaAtividade(Object obj) throws GuiException
            {
                // Reset first; a failed query goes to the loader, which shows it, and the grid
                // keeps its rows.
                inconsistencias = new ArrayList();
                
                try {                    
                    // The manager query, given this consolidation and the logged-in user, decides
                    // which values count as having too many decimals; its list replaces the
                    // previous one.
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasCasasDecimais3(consolidacao, Session.getUsuario());
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                
                // The grid is a Swing component, so it is filled on the event dispatch thread
                // rather than in the Loader's activity.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run()
                    {
                        table.setDados(inconsistencias);
                    }
                });
            }

            /**
             * <p>mensagem de processo</p>
             * @param obj
             * @param i
             * @return 
             */
            @Override
            public String getStringItem(Object obj, int i)
            {
                return "Listando Inconsistências...";
            }

            /**
             * <p>mensagem de finalização</p>
             * @return 
             */
            public String getMessagesTermino()
            {
                return null;
            }   
        };
        
        //Executa a thread
        loader.execute();
    }
    
    /**
     * Sends the selected transactions to the conciliation manager for a decimal-place adjustment,
     * then reloads the list through finish.
     */
    public void ajustarInconsistencias()
    {
        Loader loader = new Loader(this)
        {
            @Override
            public void executaAtividade(Object obj) throws GuiException
            {
                try
                {
                    //Transações selecionadas
                    String ids = StringUtil.commafyIds(table.getSelectedItens(), "idTransacao");
                                        
                    //Faz o ajuste
                    with(ConciliacaoFinanceiraManager.class).ajusteTransacaoCasasDecimais(ids, Session.getUsuario());                    
                }
                catch (RemoteException re)
                {
                    re.printStackTrace();                    
                    // Unlike the listing, failures here are caught and shown in a dialog instead
                    // of being rethrown as GuiException.
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncCASDEC3.this, re);
                }
                catch (GenericException ge)
                {
                    ge.printStackTrace();
                    MessagesDialog.showException(FrameCadastroConsolidacaoIncCASDEC3.this, ge);
                }
            }
                        
            @Override
            public String getStringItem(Object obj, int i)
            {
                 return "Ajustando Valor Liquido...";                                
            }
               
            @Override
            public void finish()
            {
                // Re-queries so the grid reflects the adjusted values.
                listarInconsistencias();
            }
        };
        
        //Executa a thread
        loader.execute();
    }    
}
