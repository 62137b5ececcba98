/*
 * Shows the transactions that the consolidation manager's
 * findInconsistenteciasTransacoesComPlanoContaSintetico query returns for one
 * ConsolidacaoFinanceira, and lets the user correct them. The constructor stores the consolidation
 * and runs the first load. listarInconsistencias runs that query inside a Loader and hands the
 * rows to the table on the Swing event thread. A single row, chosen through addMouse2Click or the
 * adjust button, opens FrameCadastroEdicaoRateioCentroCusto for the stored transaction, while
 * several rows open the bulk adjustment frame. Both paths reload the list afterwards, and
 * insertOrUpdate does nothing, so changes happen only in the frames this one opens.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transacao;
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
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Keeps one consolidation for its whole life. Each action either opens another frame or re-queries
 * the list; none of them edits table rows in place.
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncTransacoesPlanoContaSintetico extends FrameCadastroModelo2 {
    
    /**
     * Set once in the constructor. When it is null, listarInconsistencias returns at once, so the
     * table never fills and the reloads after edits do nothing.
     */
    protected ConsolidacaoFinanceira consolidacao;
    
    /**
     * Replaced on every load inside the Loader and then passed to the table. It holds the
     * manager's result, or an empty list if the query did not assign one.
     */
    protected ArrayList inconsistencias;
    
    private Botao btFinanceiroIndividual;
    
    private TableBase table;
    
    /**
     * Holds only the consolidation description. initComponents calls setState(false) on it and
     * fixes its colours and a bold font, so the text stays legible.
     */
    protected TextField tfConciliacao;
    
    protected Botao btListarInconsistencias;
    
    protected Botao btAjustes;
    
    /**
     * <p>
     * Constructor for FrameCadastroConsolidacaoIncTransacoesPlanoContaSintetico.
     * </p>
     * 
     * @param window
     *            a {@link java.awt.Window} object.
     * @param modal
     *            a boolean.
     */
    public FrameCadastroConsolidacaoIncTransacoesPlanoContaSintetico(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
        // tfConciliacao is created only in initComponents, so it must already exist when super
        // returns for the setText below to work. The fields of this class have no initializers, so
        // nothing resets them after super.
        super(window, modal);
        this.consolidacao = consolidacao;
        
        if (this.consolidacao != null) {
            tfConciliacao.setText(this.consolidacao.get_descricao());
        }
        
        // Loads the list straight away. With a null consolidation this call returns without
        // querying.
        listarInconsistencias();
    }
    
    /**
     * <p>
     * initComponents.
     * </p>
     */
    public void initComponents() {
        initTelaInfo("Transações Vinculadas a Planos de Conta Sintéticos", "Transações Vinculadas a Planos de Conta Sintéticos", null);
        Panel panel = new Panel();
        tfConciliacao = new TextField();
        btListarInconsistencias = new Botao(this, "Listar Inconsistências");
        btAjustes = new Botao(this, "Ajustar Transações");
        
        // The columns come from the protected getColumnsConfig, so a subclass can change them
        // before the table is built.
        ArrayList<CellConfig> columns = getColumnsConfig();
        table = new TableBase(columns, true);
        // The widths from getColumnsConfig add up to 600 (40+80+200+100+90+90), which is less than
        // the 750 set on the scroll pane below.
        table.setAutoresizeOff();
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
        
        // The scroll pane sits on row 1 and spans four grid columns, under the label, text field
        // and list button of row 0, and it takes the extra space.
        panel.add(scroll, grid().line(1).col(0).width(4).expandAll());
        
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(panel, grid().expandAll());
        btFinanceiroIndividual = new Botao(this, "Financeiro Individual");
        btFinanceiroIndividual.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                financeiroIndividual();
            }
        });
        
        // Activating a row edits that single transaction, and editarUmaTransacao reloads the list
        // afterwards.
        table.addMouse2Click(new IChangeSelection() {
            
            @Override
            public void onChangeSelection() {
                editarUmaTransacao();
            }
        });
        
        btListarInconsistencias.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                listarInconsistencias();
            }
        });
        
        btAjustes.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAjustePlanoConta();
            }
        });
        
        // The south panel is cleared first, so only these three buttons appear, in this order.
        // btVoltar comes from the superclass.
        panelSouth.removeAll();
        panelSouth.add(btFinanceiroIndividual);
        panelSouth.add(btAjustes);
        panelSouth.add(btVoltar);
    }
    
    private void actionAjustePlanoConta() {
        // The selection is cast to a Transacao list, because the rows come from the manager's
        // query as Transacao objects.
        ArrayList<Transacao> selecionadas = (ArrayList<Transacao>) table.getSelectedItens();
        
        if (Validate.isEmpty(selecionadas)) {
            MessagesDialog.informMessage(this, "Selecione ao menos uma transação");
            return;
            
        }
        
        // One selected row goes to the single-transaction editor instead of the bulk screen.
        // editarUmaTransacao reads the only selected item and reloads the list itself, hence the
        // early return.
        if (selecionadas.size() == 1) {
            editarUmaTransacao();
            return;
        }
        
        // With two or more rows, for example three selected, the bulk frame opens with modal set
        // to true and gets both the selection and the consolidation.
        FrameCadastroConsolidacaoPlanosDeContaAjuste fc = new FrameCadastroConsolidacaoPlanosDeContaAjuste(this, true, selecionadas, consolidacao);
        new FrameConfig(this, fc);
        
        // Reloads so the list reflects whatever the bulk frame changed.
        listarInconsistencias();
        
    }
    
    protected ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Transação", "idTransacao", 80));
        columns.add(new CellConfig("Nome", "_pagador", 200));
        columns.add(new CellConfig("Vecto", "dataVencimento", 100));
        columns.add(new CellConfig("Valor Original", "valorOriginal", 90));
        columns.add(new CellConfig("Status", "status", 90));
        return columns;
    }
    
    /**
     * Fetches the stored Transacao by its id instead of editing the table row. Lookup errors are
     * shown and no editor opens. The list is reloaded in every case, even with no
     * selection.
     */
    protected void editarUmaTransacao() {
        // getOnlySelectedItem gives null unless one row is chosen. In that case nothing opens, but
        // the reload at the end still runs.
        Transacao mov = (Transacao) table.getOnlySelectedItem();
        if (mov != null) {
            
            // The key object has only idTransacao set, so every other field of the list row is
            // ignored.
            Transacao transacao = new Transacao();
            transacao.setIdTransacao(mov.getIdTransacao());
            try {
                transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
                // A null result, meaning no stored transaction for that id, opens nothing.
                if (transacao != null) {
                    
                    FrameCadastroEdicaoRateioCentroCusto fc = new FrameCadastroEdicaoRateioCentroCusto(this, true, transacao);
                    new FrameConfig(this, fc);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
        }
        // Listar Inconsistencias
        listarInconsistencias();
    }
    
    protected void financeiroIndividual() {
        // Needs exactly one row. Otherwise the user is asked to select one and nothing else
        // happens.
        Transacao t = (Transacao) table.getOnlySelectedItem();
        if (t == null) {
            MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
            return;
        }
        
        // The row's organization is looked up so that FramePesquisaTransacao.validaOrgLogado can
        // approve it. A false answer stops the method before any frame opens.
        Org org = new Org();
        org.setId_org(t.getId_org());
        try {
            // If the lookup throws, only the trace is printed. org keeps the instance that has
            // just id_org set, and that is what validaOrgLogado then receives.
            org = with().findByOnlyPrimaryKey(org, Session.getUsuario());
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }
        if (!FramePesquisaTransacao.validaOrgLogado(this, org))
            return;
        // Opens the payer's profile in FrameCadastroFinanceiroPagador, non-modal, with this
        // transaction's line selected before FrameConfig shows it.
        Perfil p = t.getPerfilPagador();
        FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
        fp.selectLineTransacao(t.getIdTransacao());
        new FrameConfig(this, fp);
    }
    
    /**
     * <p>
     * listarInconsistencias.
     * </p>
     */
    public void listarInconsistencias() {
        // With no consolidation there is no query, and the table keeps whatever it had.
        if (consolidacao == null)
            return;
        // The query runs in executaAtividade. getStringItem supplies the progress text, and
        // getMessagesTermino returns null.
        final Loader loader = new Loader(FrameCadastroConsolidacaoIncTransacoesPlanoContaSintetico.this) {
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // Starts empty; any failure in the call below goes to the loader, which shows it,
                // and the table keeps its rows.
                inconsistencias = new ArrayList<Object>();
                try {
                    inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenteciasTransacoesComPlanoContaSintetico(consolidacao, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                // setDados runs through invokeLater, so the table model is changed only on the
                // Swing event thread, whichever thread runs executaAtividade.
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
     * <p>
     * insertOrUpdate.
     * </p>
     * 
     * @return a boolean.
     */
    public boolean insertOrUpdate() {
        // Always false, because the frame stores nothing itself.
        return false;
    }
    
}
