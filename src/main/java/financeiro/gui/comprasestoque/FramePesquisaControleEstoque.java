/*
 * Search window with two tabs: one lists stock movements filtered by date range, product,
 * employee, sector, type, origin and location; the other lists stocked products filtered by name
 * text, category, location and a minimum or maximum quantity flag. initComponents builds both tabs
 * and the bottom button bar. Each tab's Carregar button calls carregarMovimentos or
 * carregarProdutos. Each of these reads the filter fields, queries ComprasEstoqueManager inside a
 * Loader and hands the resulting list to its table through SwingUtilities.invokeLater. Creating a
 * movement through novaMovimentacao and calling refreshCampos both reload the two tables, while
 * the inherited save and populate hooks return fixed values.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.lov.FuncionarioLov;
import base.gui.components.lov.SetorLov;
import base.gui.pesquisa.TableSearch;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.MovimentoEstoqueCellRenderer;
import base.gui.tables.renderers.SituacaoComprasCellRenderer;
import base.security.Session;

import financeiro.gui.lov.CategoriaProdutoLov;
import financeiro.gui.lov.LocalEstoqueLov;
import financeiro.gui.lov.ProdutoLov;
import financeiro.manager.comprasestoque.ComprasEstoqueManager;
import financeiro.persistencia.tables.comprasestoque.MovimentoEstoque;
import financeiro.persistencia.tables.comprasestoque.ProdutoEstoque;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;

/**
 * Permission key for opening this form; the Nova Movimentação button built in initComponents
 * carries its own separate key.
 */
@Permissao(type = "FORM", value = "modulo.compras.estoque.pesquisa.controle.estoque")
public class FramePesquisaControleEstoque extends JAbstractFrameCadastro{
    
    /**
     * Filter inputs and result table of the Movimentação tab; created in initTabMovimetacoes and
     * read later by carregarMovimentos, so that method must not run before initComponents has
     * built them.
     */
    private Panel panelMovimentacao;
    private SQLData tfDataMovimentacaoInicio, tfDataMovimentacaoFim;
    private ProdutoLov tfProdutoLov;
    private FuncionarioLov tfFuncionario;
    private SetorLov tfSetor;
    private Combo cbTipo;
    private Combo cbOrigem;
    private LocalEstoqueLov tfLocalEstoqueMov;
    private TableBase tbMovimentacao;
    
    /**
     * Filter inputs and result table of the Produtos tab, created in initTabProdutos and read by
     * carregarProdutos.
     */
    private Panel panelProdutos;
    private TextField tfProduto;
    private CategoriaProdutoLov tfCategoriaProduto;
    private LocalEstoqueLov tfLocalEstoqueProd;
    /**
     * The two quantity checkboxes are kept from being selected together by minOrMax, though both
     * may be left unchecked.
     */
    private Check tfSomenteQtdeMin, tfSomenteQtdeMax;
    private TableBase tbProdutos;
    
    public FramePesquisaControleEstoque(Window parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Left empty; results reach the tables through setDados in the load methods instead.
     */
    @Override
    public void resultConsulta(Object result) {

    }

    @Override
    public void initComponents() {
        
        this.initTelaInfo("Controle de Estoque", "Controle de Movimentação e Produtos de Estoque", "estoque_40.png");
        
        Botao btNovaMovimentacao = new Botao(this, "Nova Movimentação", "", 'F', "modulo.compra.estoque.nova.movimentacao.estoque");
        btNovaMovimentacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                novaMovimentacao();
            }
        });
        
        // Each init method assigns the panel field that the next addTab call uses, so the init
        // call must come first or a null panel would be added.
        Tabbed tabs = new Tabbed();
        
        this.initTabMovimetacoes();
        tabs.addTab("Movimentação", panelMovimentacao);
        
        this.initTabProdutos();
        tabs.addTab("Produtos", panelProdutos);
        
        // The tab pane fills the whole center area through the grid constraint expandAll.
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(tabs, grid().expandAll());
        
        // Whatever the superclass placed in the south panel is removed, so only the new-movement
        // button and btVoltar remain there.
        panelSouth.removeAll();
        panelSouth.add(btNovaMovimentacao);
        panelSouth.add(btVoltar);
        
    }
    
    /**
     * Opens the movement form with modal set to true, then reloads both tables so a newly saved
     * movement and its effect on stock quantities appear without pressing Carregar.
     */
    public void novaMovimentacao(){
        FrameCadastroMovimentoEstoque fcme = new FrameCadastroMovimentoEstoque(this, true);
        GuiSecurity.show(this, fcme);
        this.carregarMovimentos();
        this.carregarProdutos();
    }
    
    /**
     * Lays out three filter rows in grid columns 0 to 6, with the Carregar button in column 6 of
     * the third row and the result table on row 3 spanning 8 columns.
     */
    private void initTabMovimetacoes(){
        
        panelMovimentacao = new Panel();

        tfDataMovimentacaoInicio = new SQLData(this);
        tfDataMovimentacaoFim = new SQLData(this);
        tfProdutoLov = new ProdutoLov();
        tfProdutoLov.setPreferredSize(220);
        tfFuncionario = new FuncionarioLov();
        tfFuncionario.hideEditButton();
        tfSetor = new SetorLov(this);
        tfSetor.hideEditButton();
        cbTipo = new Combo("TODOS, Todos;ENTRADA, Entrada;SAIDA, Saída");
        cbOrigem = new Combo("TODOS, Todos;SOLICITACAO_MATERIAL, Solicitação Material;SOLICITACAO_COMPRA, Solicitação Compra; MANUAL, Manual");
        tfLocalEstoqueMov = new LocalEstoqueLov();
        Botao btCarregarMovimento = new Botao(this, "Carregar", null, 'C', null);
        btCarregarMovimento.setPreferredSize(new Dimension(100, 25));
        btCarregarMovimento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                carregarMovimentos();
            }
        });
        
        // Grid row counter; each line++ moves the following components to the next row, so the
        // table ends up on row 3.
        int line = 0;
        panelMovimentacao.add(Label.with("Movimentos de:"), this.label().pos(line, 0));
        panelMovimentacao.add(tfDataMovimentacaoInicio, this.grid().pos(line, 1).west().fill());
        panelMovimentacao.add(Label.with("Até:"), this.label().pos(line, 2));
        panelMovimentacao.add(tfDataMovimentacaoFim, this.grid().pos(line, 3).west().fill());
        panelMovimentacao.add(Label.with("Produto:"), this.label().pos(line, 4));
        panelMovimentacao.add(tfProdutoLov, this.grid().pos(line, 5).west().fill());
        line++;
        panelMovimentacao.add(Label.with("Funcionário:"), this.label().pos(line, 0));
        panelMovimentacao.add(tfFuncionario, this.grid().pos(line, 1).fill().width(3));
        panelMovimentacao.add(Label.with("Setor:"), this.label().pos(line, 4));
        panelMovimentacao.add(tfSetor, this.grid().pos(line, 5).fill());
        line++;
        panelMovimentacao.add(Label.with("Tipo:"), this.label().pos(line, 0));
        panelMovimentacao.add(cbTipo, this.grid().pos(line, 1).west().fill());
        panelMovimentacao.add(Label.with("Origem:"), this.label().pos(line, 2));
        panelMovimentacao.add(cbOrigem, this.grid().pos(line, 3).west().fill());
        panelMovimentacao.add(Label.with("Local:"), this.label().pos(line, 4));
        panelMovimentacao.add(tfLocalEstoqueMov, this.grid().pos(line, 5).west().fill());
        panelMovimentacao.add(btCarregarMovimento, this.grid().pos(line, 6).fill());
        line++;
        
        // Each CellConfig gives the column header, the property read from each row object, and the
        // column width.
        ArrayList<CellConfig> colMov = new ArrayList<CellConfig>();
        colMov.add(new CellConfig("Nr.", "$nr", 40));
        colMov.add(new CellConfig("Data", "dataMovimento", 80));
        colMov.add(new CellConfig("Produto", "_produto", 360));
        colMov.add(new CellConfig("Observação", "observacao", 350));
        colMov.add(new CellConfig("Qtde", "quantidade", 50));
        colMov.add(new CellConfig("Tipo", "tipo", 80));
        colMov.add(new CellConfig("Origem", "origem", 110));
        colMov.add(new CellConfig("Unidade", "_unidadeMedida", 80));
        colMov.add(new CellConfig("Funcionário", "_funcionario", 150));
        colMov.add(new CellConfig("Setor", "_setor", 150));
        colMov.add(new CellConfig("Local", "_localEstoque", 100));
        // With auto-resize off the column widths add up to 1550, wider than the 800 preferred
        // width of the scroll pane, so the table scrolls sideways rather than squeezing columns.
        tbMovimentacao = new TableSearch(colMov, true);
        tbMovimentacao.setAutoresizeOff();
        // Tipo and Origem are found by header text, so renaming those headers above requires
        // changing these lookups too.
        tbMovimentacao.getColumn("Tipo").setCellRenderer(new SituacaoComprasCellRenderer());
        tbMovimentacao.getColumn("Origem").setCellRenderer(new MovimentoEstoqueCellRenderer());
        Scroll scrollMov = new Scroll(tbMovimentacao);
        scrollMov.setPreferredSize(800, 150);
        panelMovimentacao.add(scrollMov, this.grid().pos(line, 0).width(8).fill().expandAll());
        
    }
    
    /**
     * Runs the movement search with the current filter values and replaces the contents of the
     * movement table.
     */
    public void carregarMovimentos(){
        
        // Validation hook that currently always returns true; a subclass can override it to block
        // the search.
        if(!this.validaCamposMovimentos()) return;
        
        // The query runs inside the Loader's executaAtividade; execute starts it, and the Loader
        // shows the progress text from getStringItem.
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    
                    // Each lookup is optional; when nothing is selected the id stays null and null
                    // is passed to the manager in its place.
                    Integer idProduto = null;
                    if( tfProdutoLov.getObject() != null )
                        idProduto = tfProdutoLov.getObject().getIdProduto();
                    
                    Integer idFuncionario = null;
                    if( tfFuncionario.getObject() != null )
                        idFuncionario = tfFuncionario.getObject().getIdFuncionario();
                    
                    Integer idSetor = null;
                    if( tfSetor.getObject() != null )
                        idSetor = tfSetor.getObject().getIdSetor();
                    
                    Integer idLocalEstoque = null;
                    if( tfLocalEstoqueMov.getObject() != null )
                        idLocalEstoque = tfLocalEstoqueMov.getObject().getIdLocalEstoque();
                    
                    // Passes the two dates, the four ids, the raw keys of both combos and the
                    // logged-in user from Session, in the order the manager's signature expects.
                    ArrayList<MovimentoEstoque> movimentacoes = with(ComprasEstoqueManager.class).findMovimentoEstoque(
                            tfDataMovimentacaoInicio.getValue(), tfDataMovimentacaoFim.getValue(), idProduto, idFuncionario, idSetor, 
                            cbTipo.getValue(), cbOrigem.getValue(), idLocalEstoque, Session.getUsuario()
                    );
                    
                    // The table update is posted to the Swing event thread with invokeLater, so
                    // setDados runs there whichever thread executes executaAtividade.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            tbMovimentacao.setDados(movimentacoes);
                        }
                    });

                } catch (Exception ex) {
                    // Any failure is printed and rewrapped as GuiException, the only checked
                    // exception executaAtividade declares, leaving the table unchanged.
                    ex.printStackTrace();
                    throw new GuiException(ex);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Pesquisando...";
            }

            // Returning null supplies no completion message.
            public String getMessagesTermino() {
                return null;
            }
            
        };
        
        loader.execute();
        
    }
    
    /**
     * Builds the product filters in three rows, with the checkboxes and the Carregar button in
     * column 2, and the table on row 3.
     */
    private void initTabProdutos(){
        
        panelProdutos = new Panel();
        
        tfProduto = new TextField();
        tfProduto.setPreferredSize(220);
        
        tfCategoriaProduto = new CategoriaProdutoLov();
        tfLocalEstoqueProd = new LocalEstoqueLov();
        
        tfSomenteQtdeMin = new Check("Somente <= quantidade min.");
        tfSomenteQtdeMin.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled, so unchecking a box does nothing and both
                // boxes can end up unchecked.
                if( ItemEvent.SELECTED == e.getStateChange())
                    minOrMax(true);
            }
        });
        
        tfSomenteQtdeMax = new Check("Somente >= quantidade max.");
        tfSomenteQtdeMax.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if( ItemEvent.SELECTED == e.getStateChange())
                    minOrMax(false);
            }
        });
        
        Botao btCarregarProdutos = new Botao(this, "Carregar", null, 'C', null);
        btCarregarProdutos.setPreferredSize(new Dimension(100, 25));
        btCarregarProdutos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                carregarProdutos();
            }
        });
        
        int line = 0;
        panelProdutos.add(Label.with("Produto:"), this.label().pos(line, 0));
        panelProdutos.add(tfProduto, this.grid().pos(line, 1).fill());
        panelProdutos.add(tfSomenteQtdeMin, this.grid().pos(line, 2).west());
        line++;
        panelProdutos.add(Label.with("Categoria:"), this.label().pos(line, 0));
        panelProdutos.add(tfCategoriaProduto, this.grid().pos(line, 1).fill());
        panelProdutos.add(tfSomenteQtdeMax, this.grid().pos(line, 2).west());
        line++;
        panelProdutos.add(Label.with("Local:"), this.label().pos(line, 0));
        panelProdutos.add(tfLocalEstoqueProd, this.grid().pos(line, 1).fill());
        panelProdutos.add(btCarregarProdutos, this.grid().pos(line, 2).west());
        line++;
        
        ArrayList<CellConfig> colProd = new ArrayList<>();
        colProd.add(new CellConfig("Nr.", "$nr", 40));
        colProd.add(new CellConfig("Produto", "_produto", 400));
        colProd.add(new CellConfig("Categoria", "_categoriaProduto", 150));
        colProd.add(new CellConfig("Local", "_localEstoque", 150));
        // The table shows the stocked quantity next to the product's minimum and maximum so rows
        // matched by the checkbox filters can be compared at a glance.
        colProd.add(new CellConfig("Quantidade", "quantidade", 80));
        colProd.add(new CellConfig("Qtd. Mínima", "_quantidadeMinima", 80));
        colProd.add(new CellConfig("Qtd Máxima.", "_quantidadeMaxima", 80));
        // Column widths add up to 980, so this table also scrolls sideways inside its 800-wide
        // scroll pane.
        tbProdutos = new TableSearch(colProd, true);
        tbProdutos.setAutoresizeOff();
        Scroll scrollProd = new Scroll(tbProdutos);
        scrollProd.setPreferredSize(800, 150);
        panelProdutos.add(scrollProd, this.grid().pos(line, 0).west().fill().width(8).fill().expandAll());
        
    }
    
    // Keeps the min and max filters mutually exclusive
    private void minOrMax(Boolean isMin){
        // A null flag leaves both checkboxes as they are.
        if(isMin == null){
            return;
        }
        // Example: checking Min calls minOrMax(true). Setting Min to true changes nothing and
        // fires no event. Setting Max to false fires only a DESELECTED event, which the listeners
        // ignore, so the calls never loop back.
        tfSomenteQtdeMin.setSelected(isMin);
        tfSomenteQtdeMax.setSelected(!isMin);
    }
    
    /**
     * Runs the product search with the current filters and replaces the contents of the product
     * table; works like carregarMovimentos.
     */
    public void carregarProdutos(){
        
        if(!this.validaCamposProdutos()) return;
        
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    
                    Integer idCategoriaProduto = null;
                    if( tfCategoriaProduto.getObject() != null )
                        idCategoriaProduto = tfCategoriaProduto.getObject().getIdCategoriaProduto();
                    
                    Integer idLocalEstoque = null;
                    if( tfLocalEstoqueProd.getObject() != null )
                        idLocalEstoque = tfLocalEstoqueProd.getObject().getIdLocalEstoque();
                    
                    // The product name is passed as the raw text typed, and the two checkbox
                    // values tell the manager whether to restrict by minimum or maximum quantity.
                    ArrayList<ProdutoEstoque> produtos = with(ComprasEstoqueManager.class).findProdutoEstoque(
                            tfProduto.getValue(), idCategoriaProduto, idLocalEstoque, 
                            tfSomenteQtdeMin.getValue(), tfSomenteQtdeMax.getValue(),Session.getUsuario()
                    );
                    
                    // As in carregarMovimentos, the list is handed to the table on the Swing event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            tbProdutos.setDados(produtos);
                        }
                    });

                } catch (Exception ex) {
                    // Failures are printed and rethrown as GuiException for the Loader to handle;
                    // the table keeps its previous rows.
                    ex.printStackTrace();
                    throw new GuiException(ex);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Pesquisando...";
            }

            public String getMessagesTermino() {
                return null;
            }
            
        };
        
        loader.execute();
        
    }
    
    /**
     * Reloads both tabs, each through its own Loader, in the same order as after a new movement.
     */
    @Override
    public void refreshCampos() {
        this.carregarMovimentos();
        this.carregarProdutos();
    }

    /**
     * Returns null, as the search window builds no entity to save.
     */
    @Override
    public Object populaObjeto(Object obj) {
        return null;
    }

    /**
     * Both validation hooks return true, so the searches always run unless a subclass overrides
     * them.
     */
    protected boolean validaCamposProdutos() {
        return true;
    }

    protected boolean validaCamposMovimentos() {
        return true;
    }

    /**
     * Always returns false, as the search window saves nothing.
     */
    @Override
    public boolean insertOrUpdate() {
        return false;
    }
    
}
