/*
 * A Swing form for creating and maintaining one material request and its product lines. Header
 * fields marked with @Component are filled into the request by populaObjeto, and insertData saves
 * it through the controller's manager. The product table and the "Produtos" popup menu add,
 * remove, approve or reject lines, and each of these actions is saved at once. After most product
 * actions, atualizarSituacao reloads the lines, derives the request's situation from their
 * statuses, saves it and calls refreshCampos, which recolors the situation field. Selected lines
 * can also be handed to a new purchase-request form.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.tables.renderers.SituacaoComprasCellRenderer;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.comprasestoque.ComprasEstoqueManager;
import financeiro.persistencia.tables.comprasestoque.ProdutoEstoque;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoMaterial;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoMaterial;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class FrameCadastroSolicitacaoMaterial extends FrameCadastroModelo2 implements IResultConsulta{

    /**
     * The request being edited. It is null until one is passed in or insertData creates one, and
     * most actions return early while it is null.
     */
    private SolicitacaoMaterial solicitacao;
    @Component(value="idSolicitacaoMaterial", alwaysDisable=true)
    private IntTextField tfIdSolicitacaoMaterial;
    @Component("observacao")
    private TextArea tfObservacao;
    @Component("comentario")
    private TextArea tfComentario;
    @Component(value="dataSolicitacao",alwaysDisable=true)
    private SQLData tfDataSolicitacao;
    @Component("prazo")
    private SQLData tfPrazo;
    @Component(value="situacao", alwaysDisable=true)
    private TextField tfSituacao;
    private TableBase tableProdutos;
    private Botao btGerarSolicitacaoCompra;
    private Botao btEditarComentario;
    private Botao btSalvarComentario;
    private ButtonPopUp btProduto;
    /**
     * Set to true only when the last listarProdutos query ran without an exception.
     * atualizarSituacao reads it so that a situation is never computed from a table left empty by
     * a failed load.
     */
    private boolean produtosCarregados;

    /**
     * Opens with no request loaded, so solicitacao stays null until insertData builds and saves
     * one.
     */
    public FrameCadastroSolicitacaoMaterial(Window window, boolean modal) {
        super(window, modal);
        getObjeto();
    }

    /**
     * Opens an existing request; setObjeto refreshes the bound fields and lists its product lines.
     */
    public FrameCadastroSolicitacaoMaterial(Window window, SolicitacaoMaterial sm, boolean modal) {
        super(window, modal);
        this.solicitacao = sm;
        setObjeto(sm);
    }

    public Object newInstanceObject() {
        return new SolicitacaoMaterial();
    }

    @Override
    public Object getObjeto() {
        return solicitacao;
    }

    /**
     * The cast throws ClassCastException for any object that is not a SolicitacaoMaterial.
     * refreshCampos then reloads the fields and the product table from the new request.
     */
    @Override
    public void setObjeto(Object objeto) {
        solicitacao = (SolicitacaoMaterial) objeto;
        refreshCampos();
    }

    public java.awt.Component getComponentFocusInsertState() {
        return tfObservacao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfObservacao;
    }

    public boolean insertOrUpdate() {
        return false;
    }

    /**
     * Each own widget except btProduto gets the inverse of state, and the parent also receives
     * !state. The null check skips the widget changes when this runs before initComponents has
     * created them.
     */
    @Override
    public void changeState(boolean state) {
        if(btGerarSolicitacaoCompra != null){
            btProduto.setState(state);
            tfIdSolicitacaoMaterial.setState(!state);
            tfDataSolicitacao.setState(!state);
            tfSituacao.setState(!state);
            tfPrazo.setState(!state);
            tfObservacao.setState(!state);
            tfComentario.setState(!state);
        }
        
        super.changeState(!state);
    }

     /**
      * selectAll makes getSelectedItens return every row. A request with at least one product line
      * is refused by throwing; otherwise the parent deletes it and the window closes. Note that
      * every row is left selected on the refused path.
      */
     @Override
    protected void deleteData() throws Exception {        
        tableProdutos.selectAll();
        ArrayList<ProdutoSolicitacaoMaterial> prods = tableProdutos.getSelectedItens();
        if(!prods.isEmpty()){
            throw new Exception("Esta solicitação não pode ser remivoda pois possue produtos vinculados");
        }
        super.deleteData();
        dispose();
    }

    /**
     * Nothing is saved when validaCampos fails. A GuiException is shown to the user and absorbed,
     * while any other exception reaches the caller, for example salvarComentario.
     */
    protected void insertData() throws Exception {
        if(!validaCampos()){
            return;
        }

        try {
            // A new instance is built only when no request is loaded yet. The screen fields are
            // copied in, and the signed-in employee is stamped as the requester of a new request.
            boolean nova = solicitacao == null;
            // The situation is read before populaObjeto and written back after it, so the
            // on-screen situation field never overrides the stored value. A new request starts as
            // AGUARDANDO.
            String situacaoAtual = nova ? SolicitacaoMaterial.AGUARDANDO : solicitacao.getSituacao();
            if(nova){
                solicitacao = (SolicitacaoMaterial)newInstanceObject();
                solicitacao.setIdFuncionario(Session.getUsuario().getIdFuncionario());
            }

            solicitacao.setObservacao(tfObservacao.getValue());
            solicitacao.setComentario(tfComentario.getValue());

            solicitacao = (SolicitacaoMaterial) populaObjeto(solicitacao);
            solicitacao.setSituacao(situacaoAtual);
            // For a new request the date is set after populaObjeto, so the value written by
            // populaObjeto is replaced by the current date before saving.
            if(nova){
                solicitacao.setDataSolicitacao(DateUtil.getSQLDate());
            }
            
            // The object returned by the manager replaces the local one, so later actions work on
            // what was actually saved.
            solicitacao = TelaController.getInstance().getManager().insertOrUpdate(solicitacao);
        } catch (GuiException e) {
            e.printStackTrace();
            MessagesDialog.errorMessage(this, e.getMessage());
            return;
        }
    }

    /**
     * Builds the header grid, the product table and the buttons. The null checks in changeState
     * and listarProdutos cover calls that arrive before this has run.
     */
    public void initComponents() {
        initTelaInfo("Cadastro de Solicitação de Material", "Preencha os campos para cadastrar...", "compraestoque_40.png");

        tfIdSolicitacaoMaterial.setPreferredSize(150);
        tfObservacao.setPreferredSize(600,80);
        tfComentario.setPreferredSize(600,80);
        tfSituacao.setPreferredSize(150);

        btEditarComentario = new Botao(this, "Editar", "", ' ', "modulo.compras.estoque.solicitacao.material.editar.comentario");
        btSalvarComentario = new Botao(this, "Salvar", "", ' ', "modulo.compras.estoque.solicitacao.material.salvar.comentario");

        btEditarComentario.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.editarComentario();
            }
        });
        btSalvarComentario.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.salvarComentario();
            }
        });

        Panel geral = new Panel();

        geral.add(new Label("Código:"), label().line(0));
        geral.add(tfIdSolicitacaoMaterial, grid().line(0).col(1).west().width(2));
        geral.add(new Label("Data Solicitação:"), label().line(1));
        geral.add(tfDataSolicitacao, grid().line(1).col(1).west().width(2));

        geral.add(new Label("Situação:"), label().line(2));
        geral.add(tfSituacao, grid().line(2).col(1).west().width(2));
        geral.add(new Label("Prazo:"), label().line(3));
        geral.add(tfPrazo, grid().line(3).col(1).west().width(2));

        geral.add(new Label("Observacao:"), label().line(4));
        geral.add(tfObservacao, grid().line(4).col(1).west().width(3));

        geral.add(new Label("Comentário:"), label().line(5));
        geral.add(tfComentario, grid().line(5).col(1).west().width(3));
        geral.add(btEditarComentario, grid().line(6).col(1).west());
        geral.add(btSalvarComentario, grid().line(6).col(2).west());

        Panel panelProdutos = new Panel("Produtos");

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

        columns.add(new CellConfig("Produto", "_produto",350));
        columns.add(new CellConfig("Un. Med.", "_unidadeMedida", 150));
        // Only this column is built with the extra true flag, and setValueAt saves changes only
        // for this column.
        columns.add(new CellConfig("Quantidade", "quantidade", 150, true));
        columns.add(new CellConfig("Situação", "situacao", 200));

        // Edits persist immediately. Only rows still in AGUARDANDO accept changes, and the
        // quantity cell value is cast to Double. A failed update is reported, and the previous
        // value is kept.
        tableProdutos = new TableBase(columns, true){
            @Override
            public void setValueAt(Object value, int row, int col) {
                ProdutoSolicitacaoMaterial cq = (ProdutoSolicitacaoMaterial)getDados().get(row);
                String colName = getColumnName(col);
                if(!cq.getSituacao().equals(ProdutoSolicitacaoMaterial.AGUARDANDO)){
                    return;
                }
                
                boolean alterado = false;
                String valor = String.valueOf(value);
                if("Quantidade".equals(colName)){
                    if(!cq.getSituacao().equals(ProdutoSolicitacaoMaterial.AGUARDANDO)){
                        return;
                    }
                    if(valor == null || !valor.equals(cq.getQuantidade())){
                        alterado = true;
                    }
                    Double anterior = cq.getQuantidade();
                    // The cast needs the editor to deliver a Double. Because this line sits before
                    // the try, a value of any other type raises ClassCastException, which is not
                    // caught here.
                    cq.setQuantidade((Double) value);
                    try {
                    // On success the row object already holds the new quantity. The catch restores
                    // the old quantity so that the row matches what is stored.
                    FrameCadastroSolicitacaoMaterial.with().update(cq, Session.getUsuario());
                    
                    } catch (Exception e) {
                        e.printStackTrace();
                        cq.setQuantidade(anterior);
                        MessagesDialog.showException(FrameCadastroSolicitacaoMaterial.this, e);
                        return;
                    }
                }
                // Also reached by the other columns of AGUARDANDO rows, which pass to the default
                // handling without being saved.
                super.setValueAt(value, row, col);
            }
        };
        // The situation column is drawn by SituacaoComprasCellRenderer, not as plain text.
        tableProdutos.getColumn("Situação").setCellRenderer(new SituacaoComprasCellRenderer());
        Scroll scroll = new Scroll(tableProdutos);
        scroll.setPreferredSize(450,220);

        btGerarSolicitacaoCompra = new Botao(this, "Gerar Solicitação de Compra", null, 'g', "modulo.compras.estoque.solicitacao.material.gerar.solicitacao.compra");
        btProduto = new ButtonPopUp(this, "Produtos","", 'o', null);
        btProduto.setPreferredSize(120, 25);
        btProduto.addMenuItem("Adicionar Produto", "modulo.compras.estoque.solicitacao.material.adicionar.produto", "", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.adicionarProduto();
            }
        });
        btProduto.addMenuItem("Remover Produto", "modulo.compras.estoque.solicitacao.material.remover.produto", "", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.removerProduto();
            }
        });
        btProduto.addMenuItem("Aprovar Produto", "modulo.compras.estoque.solicitacao.material.aprovar.produto", "", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.aprovarProduto();
            }
        });
        btProduto.addMenuItem("Rejeitar Produto", "modulo.compras.estoque.solicitacao.material.rejeitar.produto", "", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.rejeitarProduto();
            }
        });

        btGerarSolicitacaoCompra.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FrameCadastroSolicitacaoMaterial.this.gerarSolicitacaoCompra();
            }
        });
        
        // The table spans five grid columns. The popup button sits at column 0 and the generate
        // button at column 4, aligned east.
        panelProdutos.add(scroll, grid().expandAll().width(5));
        panelProdutos.add(btProduto, grid().line(1).col(0));
        panelProdutos.add(btGerarSolicitacaoCompra, grid().line(1).col(4).east());

        geral.add(panelProdutos, grid().expandAll().line(7).col(0).width(4));

        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(geral, grid().margin(0).expandAll());
        // With the generic save button removed, this form reaches insertData through
        // salvarComentario.
        panelSouth.remove(btSalvar);
        setResizable(false);

    }

    /**
     * The product list is reloaded before the null check, so the table is cleared even when no
     * request is loaded. For a loaded request the situation field is colored: APROVADA dark green,
     * APROVADA_PARCIALMENTE light green, REJEITADA red, and any other value light blue.
     */
    @Override
    public void refreshCampos() {
        super.refreshCampos();

        listarProdutos();

        if(solicitacao == null){
            return;
        }

        if(Validate.eq(solicitacao.getSituacao(), SolicitacaoMaterial.APROVADA)){
            tfSituacao.setBackground(GuiUtil.getVerdeEscuro());
        }
        else if(Validate.eq(solicitacao.getSituacao(), SolicitacaoMaterial.APROVADA_PARCIALMENTE)){
            tfSituacao.setBackground(GuiUtil.getVerdeClaro());
            // Overrides the text that super.refreshCampos just bound, showing a shorter label for
            // the partial state.
            tfSituacao.setText("APROV. PARC.");
        }
        else if(Validate.eq(solicitacao.getSituacao(), SolicitacaoMaterial.REJEITADA)){
            tfSituacao.setBackground(new Color(255, 114, 114));
        }
        else{
            tfSituacao.setBackground(GuiUtil.getAzulClaro());
        }
    }

    public void listarProdutos(){
        if(tableProdutos == null){
            return;
        }

        tableProdutos.clear();

        if(solicitacao == null){
            return;
        }

        // Query by example: only idSolicitacaoMaterial is set, so every product of this request is
        // returned. On failure the table is left empty and the error is shown.
        ProdutoSolicitacaoMaterial produto = new ProdutoSolicitacaoMaterial();
        produto.setIdSolicitacaoMaterial(solicitacao.getIdSolicitacaoMaterial());

        ArrayList<ProdutoSolicitacaoMaterial> produtos = new ArrayList<ProdutoSolicitacaoMaterial>();
        // Reset before the query, so a failure leaves it false.
        produtosCarregados = false;
        try {
            produtos = with().findByOthersFields(produto, Session.getUsuario());
            produtosCarregados = true;
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

        // On failure the empty list created above is shown.
        tableProdutos.setDados(produtos);
    }

    /**
     * Allowed only while the request is neither APROVADA nor REJEITADA. Chosen stock products
     * arrive through the callback below.
     */
    public void adicionarProduto(){
        if(solicitacao == null){
            return;
        }

        if(solicitacao.getSituacao().equals(SolicitacaoMaterial.APROVADA) || solicitacao.getSituacao().equals(SolicitacaoMaterial.REJEITADA)){
            MessagesDialog.informMessage(this, "É permitido adicionar ou remover produtos somente em solicitações 'AGUARDANDO' ou 'APROVADA PARCIALMENTE'");
            return;
        }

        // Each chosen stock product becomes a new line with quantity 0 and situation AGUARDANDO,
        // and the whole batch is inserted in one call. For example, picking three products inserts
        // three lines.
        IResultConsulta ic = new IResultConsulta() {

            @Override
            public void resultConsulta(Object obj) {
                ArrayList<ProdutoEstoque> produtos = (ArrayList<ProdutoEstoque>)obj;
                if(Validate.isEmpty(produtos)){
                    return;
                }

                try {
                    ArrayList<ProdutoSolicitacaoMaterial> toInsert = new ArrayList<ProdutoSolicitacaoMaterial>(0);
                    for (ProdutoEstoque p : produtos) {
                        ProdutoSolicitacaoMaterial psm = new ProdutoSolicitacaoMaterial();
                        psm.setIdSolicitacaoMaterial(solicitacao.getIdSolicitacaoMaterial());
                        psm.setIdProdutoEstoque(p.getIdProdutoEstoque());
                        psm.setQuantidade(0D);
                        psm.setSituacao(ProdutoSolicitacaoMaterial.AGUARDANDO);
                        psm.setDadosBasicos(Session.getUsuario(), true);
                        toInsert.add(psm);
                    }
                    
                    with().insert(toInsert, Session.getUsuario());
                    // After the insert, an approved request becomes partially approved and a
                    // rejected one goes back to AGUARDANDO. The new situation is saved at once.
                    if(solicitacao.getSituacao().equals(SolicitacaoMaterial.APROVADA)){
                        solicitacao.setSituacao(SolicitacaoMaterial.APROVADA_PARCIALMENTE);
                        with().update(solicitacao, Session.getUsuario());
                    }
                    else if(solicitacao.getSituacao().equals(SolicitacaoMaterial.REJEITADA)){
                        solicitacao.setSituacao(SolicitacaoMaterial.AGUARDANDO);
                        with().update(solicitacao, Session.getUsuario());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
                // Runs even after a failed insert, so the table shows what is actually stored.
                listarProdutos();
            }
        };
    
        FrameConsultaProdutoEstoque frame = new FrameConsultaProdutoEstoque(this, true, ic) {

            // only active products not yet on this request
            @Override
            protected String getWhere() {
                // The extra filter is appended to the parent's where clause and depends on the
                // aliases pe and p defined there. It embeds this request's id as a quoted literal.
                String where = super.getWhere();
                where += " and not exists (select x.id_produto_estoque from tb_produto_solicitacao_material x where x.id_produto_estoque = pe.id_produto_estoque and x.id_solicitacao_material = '"+solicitacao.getIdSolicitacaoMaterial()+"') and p.status = 'ATIVO' ";
                return where;
            }

        };
        // Multiple selection lets the callback receive a list. The search runs before the dialog
        // is shown, so results are already on screen when it opens.
        frame.setMultipleSelection(true);
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(this, frame);
        // Reloads the lines and recomputes and saves the request situation.
        atualizarSituacao();
    }
    
    /**
     * Uses the same situation rule as adicionarProduto. Confirmation is asked before the selection
     * is read, so with nothing selected the method returns quietly after the prompt.
     */
    public void removerProduto(){
        if(solicitacao == null){
            return;
        }
        
        if(solicitacao.getSituacao().equals(SolicitacaoMaterial.APROVADA) || solicitacao.getSituacao().equals(SolicitacaoMaterial.REJEITADA)){
            MessagesDialog.informMessage(this, "É permitido adicionar ou remover produtos somente em solicitações 'AGUARDANDO' ou 'APROVADA PARCIALMENTE'");
            return;
        }

        if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os produtos selecionados?")){
            return;
        }

        ArrayList<ProdutoSolicitacaoMaterial> produtos = tableProdutos.getSelectedItens();
        if(produtos.isEmpty()){
            return;
        }

        try{
            // A single APROVADO line in the selection stops the whole removal before anything is
            // deleted. For example, selecting one AGUARDANDO line and one APROVADO line deletes
            // neither.
            for (ProdutoSolicitacaoMaterial prod : produtos) {
                if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.APROVADO)){
                    throw new GenericException("Somente produtos com situação 'AGUARDANDO' e 'REJEITADO' podem ser removidos");
                }
            }
            // Passes a copy of the selection as a raw list.
            with().deleteAll(new ArrayList(produtos), Session.getUsuario());            
        }
        catch(RemoteException e){
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

        // Runs even after an error, so the situation always reflects the lines that are actually
        // stored.
        atualizarSituacao();

    }

    /**
     * Unlike adding and removing, this has no request-situation guard. The manager returns the
     * updated request, which replaces the local one; on failure the old object is kept.
     */
    public void aprovarProduto(){
        if(solicitacao == null){
            return;
        }

        if(!MessagesDialog.confirmMessageSimNao(this, "Aprovar", "Deseja aprovar os produtos selecionados?")){
            return;
        }
        
        ArrayList<ProdutoSolicitacaoMaterial> produtos = tableProdutos.getSelectedItens();
        if(produtos.isEmpty()){
            return;
        }
        try {
            solicitacao = with(ComprasEstoqueManager.class).aprovarProdutosSolicitacaoMaterial(solicitacao, produtos, Session.getUsuario());
        }
        catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

        // The situation derived from the line statuses by atualizarSituacao is then saved over
        // whatever the manager set.
        atualizarSituacao();

    }
    
    /**
     * Mirrors aprovarProduto, but calls the manager's reject operation.
     */
    public void rejeitarProduto(){
        if(solicitacao == null){
            return;
        }
        
        if(!MessagesDialog.confirmMessageSimNao(this, "Aprovar", "Deseja rejeitar os produtos selecionados?")){
            return;
        }
        
        ArrayList<ProdutoSolicitacaoMaterial> produtos = tableProdutos.getSelectedItens();
        if(produtos.isEmpty()){
            return;
        }
        
        try {
            solicitacao = with(ComprasEstoqueManager.class).rejeitarProdutosSolicitacaoMaterial(solicitacao, produtos, Session.getUsuario());
        }
        catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        
        atualizarSituacao();
    }
    
    /**
     * Enables only the comment field. salvarComentario later disables it again.
     */
    public void editarComentario(){
        tfComentario.setState(true);
    }
    /**
     * Saves through insertData, which writes every header field as currently shown, not only the
     * comment. Exceptions other than GuiException are shown here.
     */
    public void salvarComentario(){
        tfComentario.setState(false);
        try {
            insertData();
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }
    
    /**
     * Every selected line is passed on, whatever its status. This request is not changed here; the
     * new form receives the line objects.
     */
    public void gerarSolicitacaoCompra(){
        if(solicitacao == null){
            return;
        }
        
        ArrayList<ProdutoSolicitacaoMaterial> produtos = tableProdutos.getSelectedItens();
        if(produtos.isEmpty()){
            MessagesDialog.informMessage(this, "Selecione os produtos para gerar uma Solicitação de Compra");
            return;
        }
        
        if(!MessagesDialog.confirmMessageSimNao(this, "Aprovar", "<html>Deseja gerar uma nova Solicitação de Compra com os produtos <strong>selecionados</strong>?</html>")){
            return;
        }
        
        FrameCadastroSolicitacaoCompra frame = new FrameCadastroSolicitacaoCompra(this, produtos, false);
        new FrameConfig(this, frame);
    }

    /**
     * Must follow a fresh listarProdutos call. If that load failed, it returns without saving, so
     * a query error never turns into AGUARDANDO on an empty table.
     */
    public void atualizarSituacao(){
        if(solicitacao == null){
            return;
        }
        listarProdutos();
        if(!produtosCarregados){
            return;
        }
        ArrayList<ProdutoSolicitacaoMaterial> prods = tableProdutos.getDados();

        boolean existsAprovado = false;
        boolean existsAguardando = false;
        boolean existsRejeitado = false;

        // Any product status other than APROVADO or REJEITADO counts as waiting. For example, 2
        // APROVADO and 1 AGUARDANDO give APROVADA_PARCIALMENTE, 3 APROVADO give APROVADA, and 1
        // AGUARDANDO with 1 REJEITADO give AGUARDANDO. With no products at all, no flag is set and
        // the result is AGUARDANDO.
        String situacao = "";
        for (ProdutoSolicitacaoMaterial prod : prods) {         
            if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.APROVADO)){
                existsAprovado = true;
                continue;
            }
            if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.REJEITADO)){
                existsRejeitado = true;
                continue;
            }
            existsAguardando = true;
        }
        if(existsAprovado){
            if(!existsAguardando && !existsRejeitado){
                situacao = SolicitacaoMaterial.APROVADA;
            }
            else{
                situacao = SolicitacaoMaterial.APROVADA_PARCIALMENTE;
            }
        }
        else if(existsAguardando || !existsRejeitado){
            situacao = SolicitacaoMaterial.AGUARDANDO;
        }
        else{
            situacao = SolicitacaoMaterial.REJEITADA;
        }

        try {
            // The new situation is set before the save, so if update fails the in-memory request
            // still holds it and refreshCampos displays it.
            solicitacao.setSituacao(situacao);
            with().update(solicitacao, Session.getUsuario());
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        // refreshCampos calls listarProdutos again, so the table is queried a second time and then
        // the situation field is recolored.
        refreshCampos();
    }   

}
