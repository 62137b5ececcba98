/*
 * Provides the product registration form: it declares annotated input fields for name, category,
 * unit of measure, account plan, minimum and maximum quantities and status, and lays them out in
 * initComponents. On save, actionSalvar validates, copies the field values into the held Produto
 * with populaObjeto and persists it through the manager from TelaController, keeping the instance
 * the manager returns. setObjeto swaps the held Produto and calls refreshCampos. A Consultar
 * button opens FrameConsultaProduto as a modal search over products.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.UnidadeMedidaLov;
import base.gui.security.GuiSecurity;

import financeiro.gui.lov.CategoriaProdutoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.persistencia.tables.comprasestoque.Produto;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * FrameCadastroProdutoOrcamento declares this same permission key.
 */
@Permissao(type = "FORM", value = "modulo.compras.estoque.cadastro.produto")
public class FrameCadastroProduto extends AbstractFrameCadastro implements IResultConsulta {

    /**
     * Starts null. setObjeto replaces it, and so does each successful save, with the manager's
     * returned instance.
     */
    private Produto produto;
    private Botao btConsultar;
    /**
     * alwaysDisable keeps the code field out of user editing, so the id only changes through the
     * bound object.
     */
    @Component(value = "idProduto", alwaysDisable = true)
    private IntTextField tfIdProduto;
    @Component(value = "nome", isObrigatorio = true, messageValidate = "Informe o nome do Produto")
    private TextField tfNome;
    @Component(value = "idCategoriaProduto", isObrigatorio = true, messageValidate = "Informe a Categoria de Produto deste Produto")
    private CategoriaProdutoLov tfIdCategoriaProduto;
    @Component(value = "idUnidadeMedida", isObrigatorio = true, messageValidate = "Informe a Unidade de Medida deste Produto")
    private UnidadeMedidaLov tfIdUnidadeMedida;
    @Component(value = "idPlanoConta", isObrigatorio = true, messageValidate = "Informe o Plano de Conta deste Produto")
    private PlanoContaDespesaLov tfIdPlanoConta;
    @Component(value = "quantidadeMinima", isObrigatorio = true, messageValidate = "Informe a Quantidade Mínima do Produto")
    private DoubleTextField tfQuantidadeMinima;
    @Component(value = "quantidadeMaxima", isObrigatorio = true, messageValidate = "Informe a Quantidade Maxima do Produto")
    private DoubleTextField tfQuantidadeMaxima;
    @Component(value = "status", isObrigatorio = true, messageValidate = "Informe o status do Produto")
    private Combo tfStatus;

    public FrameCadastroProduto(Window window, boolean modal) {
        super(window, modal);
    }

    @Override
    public Object newInstanceObject() {
        return new Produto();
    }

    @Override
    public Object getObjeto() {
        return produto;
    }

    /**
     * The cast is unchecked, so any object that is not a Produto throws ClassCastException before
     * refreshCampos runs.
     */
    public void setObjeto(Object objeto) {
        produto = (Produto) objeto;
        refreshCampos();
    }

    /**
     * The insert state and the normal state both put the cursor on the name field.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfNome;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfNome;
    }

    @Override
    public boolean actionSalvar(ActionEvent ae) {
        if (validaCampos()) {
            try {
                produto = (Produto) populaObjeto(produto);
                // Reassigning keeps the form on the manager's result, so later saves work from
                // that instance and not the pre-save object.
                produto = TelaController.getInstance().getManager().insertOrUpdate(produto);
                return true;
            } catch (GuiException e) {
                e.printStackTrace();
                MessagesDialog.errorMessage(this, e.getMessage());
            }
        }
        return false;
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Produtos", "Preencha os campos para cadastrar...", "produto_32.png");

        btConsultar = new Botao(this, "Consultar");

        // Sizes are width and height, 23 high for every single-line field here.
        tfIdProduto.setPreferredSize(100, 23);
        tfNome.setPreferredSize(350, 23);
        tfQuantidadeMinima.setPreferredSize(100, 23);
        tfQuantidadeMaxima.setPreferredSize(100, 23);
        tfIdCategoriaProduto.setPreferredSize(350, 23);
        tfIdUnidadeMedida.setPreferredSize(350, 23);
        tfIdPlanoConta.setPreferredSize(350, 23);
        // Entries are separated by ';', and each holds two comma-separated parts such as ATIVO and
        // Ativo.
        String items = "ATIVO,Ativo;INATIVO,Inativo";
        tfStatus.setItens(items);

        Panel geral = new Panel();
        // Each row puts a label in the first column and its field in column 1. The Consultar
        // button sits beside the code field and spans two columns.
        geral.add(new Label("Código:"), label().line(0));
        geral.add(tfIdProduto, grid().line(0).col(1).west());
        geral.add(btConsultar, grid().line(0).col(2).west().width(2));

        geral.add(new Label("Nome:"), label().line(1));
        geral.add(tfNome, grid().line(1).col(1).west().width(3));

        geral.add(new Label("Qtde. Mínima:"), label().line(2));
        geral.add(tfQuantidadeMinima, grid().line(2).col(1).west().width(3));

        geral.add(new Label("Qtde. Máxima:"), label().line(3));
        geral.add(tfQuantidadeMaxima, grid().line(3).col(1).west().width(3));

        geral.add(new Label("Categoria:"), label().line(4));
        geral.add(tfIdCategoriaProduto, grid().line(4).col(1).west().width(3));

        geral.add(new Label("Unidade de Medida:"), label().line(5));
        geral.add(tfIdUnidadeMedida, grid().line(5).col(1).west().width(3));

        geral.add(new Label("Plano de Conta:"), label().line(6));
        geral.add(tfIdPlanoConta, grid().line(6).col(1).west().width(3));

        geral.add(new Label("Status:"), label().line(7));
        geral.add(tfStatus, grid().line(7).col(1).west().width(3));

        panelCenter.add(geral);

        btConsultar.setMnemonic('C');
        btConsultar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                consultar();
            }
        });

        // The window keeps its packed layout size.
        setResizable(false);
    }

    /**
     * The search window is modal and has this frame as its parent.
     */
    public void consultar() {
        GuiSecurity.show(this, new FrameConsultaProduto(this, true));
    }
}
