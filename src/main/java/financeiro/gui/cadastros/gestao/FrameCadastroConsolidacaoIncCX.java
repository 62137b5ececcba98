/*
 * Lists the cash and bank accounts with their closing dates that
 * findInconsistenciasFechamentoCaixa returns for a financial consolidation, and opens the cash
 * closing form. The layout matches the cost center inconsistency frame: the conciliation field and
 * a list button sit above the grid, and the south panel is replaced by the closing button and
 * Voltar. listarInconsistencias runs the query inside a Loader and fills the grid on the event
 * dispatch thread. Nothing is queried while consolidacao is null.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroFechamentoCaixaConta;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncCX extends FrameCadastroModelo2
{    
    /**
     * Assigned after super returns; while it is null, listarInconsistencias does nothing.
     */
    protected ConsolidacaoFinanceira consolidacao;
    /**
     * Replaced by a fresh list at the start of each load, then by the query result that the grid
     * receives.
     */
    protected ArrayList inconsistencias;
        
    //Tela
    protected Panel panel;
    protected TextField tfConciliacao;
    protected TableBase table;
    protected Botao btListarInconsistencias;
    /**
     * Placed in panelSouth rather than above the grid.
     */
    protected Botao btFecharCaixas;    
    
    /**
     * <p>cria uma nova instância</p>
     * @param parent
     * @param modal
     * @param consolidacao 
     */
    public FrameCadastroConsolidacaoIncCX(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao)
    {
        // tfConciliacao is used right after this call and is created in initComponents, so the
        // superclass construction is relied on to have built the components.
        super(parent, modal);
        
        this.consolidacao = consolidacao;
                
        if(this.consolidacao != null)
        {
            this.tfConciliacao.setText(this.consolidacao.get_descricao());
        }
                
        // Fills the grid on opening when a consolidation was given.
        this.listarInconsistencias();
    }

    /**
     * Creates the fields that the constructor and listarInconsistencias use, so it must run before
     * they touch tfConciliacao or table.
     */
    public void initComponents() {
        
        initTelaInfo("Inconsistência de Parcelas - Centros de Custo", "Inconsistências no rateio de centros de custo...", "");
       
        panel = new Panel();
        tfConciliacao = new TextField();
        btListarInconsistencias =  new Botao(this, "Listar Inconsistências");
        btFecharCaixas = new Botao(this, "Fechamento de Caixa");
        
        //Colunas
        ArrayList<CellConfig> columns = getColumnsConfig();        
        table = new TableBase(columns, true);
        // The three column widths add up to 390 (50+200+140), well inside the 750 given to the
        // scroll.
        table.setAutoresizeOff();
        
        //Scroll
        Scroll scroll = new Scroll(table);
        scroll.setPreferredSize(750, 250);
        
        tfConciliacao.setPreferredSize(120, 25);
        tfConciliacao.setState(false);
        tfConciliacao.setBackground(Color.WHITE);
        tfConciliacao.setForeground(Color.BLACK);
        tfConciliacao.setFont(new Font("SansSerif", Font.BOLD, 13));
        
        panel.add(new Label("Conciliação Financeira:"), grid().line(0).col(0));
        
        panel.add(tfConciliacao, grid().line(0).col(1));        
        panel.add(btListarInconsistencias, grid().line(0).col(2));
        
        // The scroll spans four grid columns in the second row and takes the extra space.
        panel.add(scroll, grid().line(1).col(0).width(4).expandAll());
        
        //Ação listaInconsistencias
        btListarInconsistencias.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                listarInconsistencias();
            }
        });
        
        //Ação editar fechamento caixa
        btFecharCaixas.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
                fechamentoCaixa();
            }
        });      
       
        // GridBagLayout is set so the grid() constraints used for panel take effect.
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(panel, grid().expandAll());
        
        // Removes whatever the base frame put in panelSouth; btVoltar is inherited and is added
        // back after the closing button.
        panelSouth.removeAll();
        
        panelSouth.add(btFecharCaixas);
        panelSouth.add(btVoltar);
    }
    
    /**
     * <p>abre fechamento de caixa</p>
     */
    protected void fechamentoCaixa()
    {
        // The closing form receives no consolidation or selected row; it opens modal over this
        // frame.
        FrameCadastroFechamentoCaixaConta fc = new FrameCadastroFechamentoCaixaConta(this, true);
        new FrameConfig(this, fc);
    }
    
    /**
     * <p>obtém o modelo de colunas da grid</p>
     * @return 
     */
    protected ArrayList<CellConfig> getColumnsConfig()
    {
        // Each CellConfig pairs a header, the row property it reads and a width, and the order of
        // the adds is the column order.
        ArrayList<CellConfig> columns = new ArrayList();
        
        //Colunas
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Caixa/Conta", "_agenciaConta", 200));        
        columns.add(new CellConfig("Data Fechamento", "dataFechamento", 140));
        
        return columns;
    }
        
    /**
     * <p>lista as inconsistências</p>
     */
    public void listarInconsistencias()
    {        
        // Guards both the constructor call and every later reload while no consolidation is set.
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
                    // The manager chooses which account closings of this consolidation count as
                    // inconsistent for the logged-in user.
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasFechamentoCaixa(consolidacao, Session.getUsuario());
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
    
    
    public boolean insertOrUpdate() {
        // This frame only lists closings and saves nothing itself, so it reports false.
        return false;
    }
}
