/*
 * Shows the transactions of a financial consolidation whose cost center split is inconsistent, and
 * offers ways to correct them. listarInconsistencias fetches the rows through
 * ConsolidacaoFinanceiraManager inside a Loader and fills the grid on the event dispatch thread. A
 * row picked through the table listener or the edit action is loaded in full by primary key and
 * opened in a modal split editor. The Calc popup runs batch add, remove and apply-split operations
 * on the selected rows through FrameControleMovimentacaoCentroCusto. Each of these paths calls
 * listarInconsistencias afterwards; the batch ones do it from their result callback.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.security.Session;

import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.gui.dre.FrameControleMovimentacaoCentroCusto;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncCC extends FrameCadastroModelo2
{    
    /**
     * Assigned after super returns; while it is null, listarInconsistencias returns without
     * querying.
     */
    protected ConsolidacaoFinanceira consolidacao;
    /**
     * Holds the last fetched rows; a fresh empty list is put here at the start of each load, and
     * the grid receives this list on the event thread.
     */
    protected ArrayList inconsistencias;
        
    //Tela
    protected Panel panel;
    protected TextField tfConciliacao;
    /**
     * Batch actions read every selected row through getSelectedItens, while editing reads a single
     * one through getOnlySelectedItem.
     */
    protected TableBase table;
    protected Botao btEditarTransacao;
    protected Botao btListarInconsistencias;
    protected ButtonPopUp btCalc;
        
    /**
     * <p>cria uma nova instância</p>
     * @param parent
     * @param modal
     * @param consolidacao 
     */
    public FrameCadastroConsolidacaoIncCC(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao)
    {
        // The constructor uses tfConciliacao right after this call, and tfConciliacao is created
        // in initComponents, so the superclass construction is relied on to have built the
        // components.
        super(parent, modal);
        
        this.consolidacao = consolidacao;
                
        if(this.consolidacao != null)
        {
            this.tfConciliacao.setText(this.consolidacao.get_descricao());
        }
                
        // Loads the grid as soon as the frame exists; with a null consolidation nothing is
        // queried.
        this.listarInconsistencias();
    }

    /**
     * Creates the fields that the constructor and listarInconsistencias use, so it must run before
     * either touches tfConciliacao or table.
     */
    public void initComponents() {
        
        initTelaInfo("Inconsistência de Parcelas - Centros de Custo", "Inconsistências no rateio de centros de custo...", "");
       
        panel = new Panel();
        tfConciliacao = new TextField();
        btEditarTransacao = new Botao(this, "Editar Dados Transação");
        btListarInconsistencias =  new Botao(this, "Listar Inconsistências");
        
        //Colunas
        ArrayList<CellConfig> columns = getColumnsConfig();        
        table = new TableBase(columns, true);
        // The column widths from getColumnsConfig add up to 770 (50+80+150+100+90+90+65+65+80),
        // wider than the 750 given to the scroll below.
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
        
        // The scroll sits in the second row, spans four grid columns and takes any extra space,
        // while the header row keeps its size.
        panel.add(scroll, grid().line(1).col(0).width(4).expandAll());
        
        //Eventos
        table.addMouse2Click(new IChangeSelection() {
            @Override
            public void onChangeSelection()
            {
                editarDados();
            }            
        });
        
        //Ação listaInconsistencias
        btListarInconsistencias.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                listarInconsistencias();
            }
        });
        
        //Ação editar dados
        btEditarTransacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                editarDados();
            }
        });
       
        // GridBagLayout is set so the grid() constraints used for panel take effect.
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(panel, grid().expandAll());
        
        //Popup
        btCalc = new ButtonPopUp(this, "Calc");
        // Each batch item hands the current selection to FrameControleMovimentacaoCentroCusto and
        // reloads the list only when that class calls back through resultConsulta.
        btCalc.addMenuItem("Adicionar Centro de Custo - Em Lote", null, null, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                FrameControleMovimentacaoCentroCusto.actionAdicionarCentroCustoEmLote(FrameCadastroConsolidacaoIncCC.this, table.getSelectedItens(), new IResultConsulta() {
                    @Override
                    public void resultConsulta(Object result)
                    {
                        listarInconsistencias();
                    }                    
                });
            }
        });
        
        btCalc.addMenuItem("Remover Centro de Custo - Em Lote", null, null, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                FrameControleMovimentacaoCentroCusto.removerCentrosCustoEmLote(FrameCadastroConsolidacaoIncCC.this, table.getSelectedItens(), new IResultConsulta() {
                    @Override
                    public void resultConsulta(Object result)
                    {
                        listarInconsistencias();
                    }                    
                });
            }
        });
        
        btCalc.addMenuItem("Aplicar Rateio - Em Lote", null, null, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                FrameControleMovimentacaoCentroCusto.aplicarRateioEmLote(FrameCadastroConsolidacaoIncCC.this, table.getSelectedItens(), new IResultConsulta() {
                    @Override
                    public void resultConsulta(Object result)
                    {
                        listarInconsistencias();
                    }                    
                });
            }
        });
        
       

        btCalc.setPreferredSize(new Dimension(70, 25));
        
        // Removes whatever the base frame put in panelSouth; btVoltar is inherited and is added
        // back, so only Calc and Voltar remain.
        panelSouth.removeAll();
        panelSouth.add(btCalc);
        panelSouth.add(btVoltar);
    }
    
    /**
     * <p>obtém o modelo de colunas da grid</p>
     * @return 
     */
    protected ArrayList<CellConfig> getColumnsConfig()
    {
        // Each CellConfig pairs a header, the row property it shows and a width, and the order of
        // the adds is the column order of the grid.
        ArrayList<CellConfig> columns = new ArrayList();
        
        //Colunas
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Transação", "idTransacao", 80));        
        columns.add(new CellConfig("Nome", "nome", 150));
        columns.add(new CellConfig("Vecto", "dataVencimento", 100));
        columns.add(new CellConfig("Valor", "valor", 90));     
        columns.add(new CellConfig("Valor CC", "valorCentroCusto", 90));
        columns.add(new CellConfig("Perc. CC", "percentualCentroCusto", 65));
        columns.add(new CellConfig("Repetido", "repetido", 65));
        columns.add(new CellConfig("Organização", "organizacao", 80));
        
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
                    // The manager decides which rows of this consolidation have an inconsistent
                    // cost center split for the logged-in user.
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasCentroCusto(consolidacao, Session.getUsuario());
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                
                // Swing components must be changed on the event dispatch thread, so the grid is
                // filled there and not in the Loader's activity.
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
     * <p>obtém transação</p>
     * @param obj
     * @return 
     */
    public Transacao getTransacao(Object obj)
    {
        // Grid rows are expected to be MovimentacaoTransacao; any other row type makes this cast
        // throw ClassCastException.
        MovimentacaoTransacao inc = (MovimentacaoTransacao)obj;
        
        if(inc != null)
        {
            // Only the key is set; findByPrimaryKey returns the stored transaction, which the
            // editor needs instead of the grid row.
            Transacao t = new Transacao();
            t.setIdTransacao(inc.getIdTransacao());
            
            try {
                t = with().findByPrimaryKey(t, Session.getUsuario());
                
                return t;
            }
            catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
            catch(GenericException ex) {
                ex.printStackTrace();
                MessagesDialog.showException(this, ex);
            }
        }
        
        // Returns null for a null row or a failed lookup. Failures are shown to the user.
        return null;
    }
        
    /**
     * <p>abre editor de rateio</p>
     */
    public void editarDados()
    {
        // With no single selected row, or a failed lookup, getTransacao gives null and no editor
        // opens.
        Transacao t = getTransacao(table.getOnlySelectedItem());
        
        if(t != null)
        {
            if(t != null)
            {
                // Modal editor built on the transaction loaded from the database, with this frame
                // as owner.
                FrameCadastroEdicaoRateioCentroCusto fc = new FrameCadastroEdicaoRateioCentroCusto(FrameCadastroConsolidacaoIncCC.this, true, t);
                // The editor is modal, so the list is reloaded once it closes.
                new FrameConfig(FrameCadastroConsolidacaoIncCC.this, fc);
                listarInconsistencias();
            }
        }
    }
    
    public boolean insertOrUpdate() {
        // Nothing is saved from this frame itself; changes go through the editors and batch
        // actions it opens, and it reports false.
        return false;
    }
}
