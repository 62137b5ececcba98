/*
 * Edits one item of a purchase quotation (OrcamentoCompra), either a stock product chosen through
 * ProdutoLov or a free-form item described by text, manufacturer reference and justification. A
 * checkbox switches between two titled panels, and changeIsEstoque moves the shared quantity and
 * unit price fields into whichever panel is visible and clears the other mode's fields. The
 * constructors store the item and quotation, then call setObjeto, changeIsEstoque and
 * changeStateOrc. Together these make the form read-only when the quotation is not AGUARDANDO.
 * insertOrUpdate fills the item, links it to the quotation, computes its total, persists it and
 * closes the window.
 */
package financeiro.gui.comprasestoque;

import base.beansutils.FinanceiroUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;

import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.ProdutoLov;
import financeiro.persistencia.tables.comprasestoque.OrcamentoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoOrcamento;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.compras.estoque.cadastro.produto")
public class FrameCadastroProdutoOrcamento extends FrameCadastroModelo2 implements IResultConsulta {

    private ProdutoOrcamento produto;
    private OrcamentoCompra orcamento;
    @Component("isEstoque")
    private Check isEstoque;
    @Component("justificativa")
    private TextArea tfJustificativa;
    @Component("referenciaFabricante")
    private TextArea tfReferenciaFabricante;
    @Component("descricao")
    private TextField tfDescricao;
    @Component(value = "quantidade", isObrigatorio = true, messageValidate = "Informe a Quantidade do Produto")
    private DoubleTextField tfQuantidade;
    @Component(value = "valorUnitario", isObrigatorio = true, messageValidate = "Informe o valor unitário do Produto")
    private DoubleTextField tfValorUnitario;
    @Component("idProduto")
    private ProdutoLov tfProduto;
    @Component("idPlanoConta")
    private PlanoContaDespesaLov tfPlanoConta;

    Panel geral;
    Panel panelEstoque;

    Panel panelNotEstoque;

    /**
     * This constructor leaves orcamento null and skips changeStateOrc, so every field stays
     * editable and no quotation id is set on save.
     */
    public FrameCadastroProdutoOrcamento(Window window, boolean modal) {
        super(window, modal);
    }

    public FrameCadastroProdutoOrcamento(Window window, OrcamentoCompra orcamento, boolean modal) {
        super(window, modal);
        this.orcamento = orcamento;
        changeStateOrc();
    }

    public FrameCadastroProdutoOrcamento(Window window, ProdutoOrcamento produto, OrcamentoCompra orcamento, boolean modal) {
        super(window, modal);
        this.produto = produto;
        this.orcamento = orcamento;
        setObjeto(this.produto);
        changeIsEstoque();
        changeStateOrc();
    }

    /**
     * This requires a non-null orcamento with a non-null situacao, because equals is called on it
     * directly. When the quotation is anything but AGUARDANDO, the inputs are disabled and the
     * save button is hidden, so the item can only be viewed.
     */
    public void changeStateOrc() {
        if (!orcamento.getSituacao().equals(OrcamentoCompra.AGUARDANDO)) {
            isEstoque.setState(false);
            tfProduto.setState(false);
            tfQuantidade.setState(false);
            tfValorUnitario.setState(false);
            tfPlanoConta.setState(false);
            tfJustificativa.setState(false);
            tfReferenciaFabricante.setState(false);
            btSalvar.hide();
        }
    }

    public Object newInstanceObject() {
        return new ProdutoOrcamento();
    }

    @Override
    public Object getObjeto() {
        return produto;
    }

    /**
     * The cast is unchecked. refreshCampos runs after the field holds the new item.
     */
    @Override
    public void setObjeto(Object objeto) {
        produto = (ProdutoOrcamento) objeto;
        refreshCampos();
    }

    public java.awt.Component getComponentFocusInsertState() {
        return tfQuantidade;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfQuantidade;
    }

    /**
     * Steps: copy the fields with populaObjeto, set the quotation id when a quotation is present,
     * derive the total, store the checkbox as 1 or 0, persist, then dispose. Any exception is
     * caught, shown and returns false, and the window stays open.
     */
    public boolean insertOrUpdate() {
        try {
            produto = (ProdutoOrcamento) populaObjeto(produto);
            if (orcamento != null) {
                produto.setIdOrcamentoCompra(orcamento.getIdOrcamentoCompra());
            }
            // The total is derived from the two field values, not read from a field, so it always
            // matches the quantity and price entered.
            produto.setValorTotal(FinanceiroUtil.multiplica(tfQuantidade.getValue(), tfValorUnitario.getValue(), 2));
            produto.setIsEstoque(isEstoque.isSelected() ? 1 : 0);
            // The manager's returned instance replaces the local one before the window closes.
            produto = TelaController.getInstance().getManager().insertOrUpdate(produto);
            dispose();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        return false;
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Produto de Orçamento", "Preencha os campos para cadastrar...", "produto_32.png");

        // Without this extra permission the account plan lookup is disabled, while the rest of the
        // free-form item stays editable.
        if (!PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.solicitacao.compra.vincular.plano.conta")) {
            tfPlanoConta.setState(false);
        }

        tfDescricao.setPreferredSize(350, 22);
        tfQuantidade.setPreferredSize(100, 22);
        tfValorUnitario.setPreferredSize(100, 22);
        tfProduto.setPreferredSize(357, 22);
        tfJustificativa.setPreferredSize(350, 100);
        tfReferenciaFabricante.setPreferredSize(350, 100);
        tfPlanoConta.setPreferredSize(350, 22);

        isEstoque.setText("Produto de estoque");
        isEstoque.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeIsEstoque();
            }
        });

        // Adds a button to the product lookup that opens FrameCadastroProduto.
        tfProduto.addEditButton(FrameCadastroProduto.class, "e");

        geral = new Panel();
        panelEstoque = Panel.withBorderedTitle("Produto de estoque");
        panelNotEstoque = Panel.withBorderedTitle("Produto avulso");

        geral.add(isEstoque, grid().line(1).col(0).west().width(2));

        panelEstoque.add(new Label("Produto:*"), label().line(0).col(0));
        panelEstoque.add(tfProduto, grid().line(0).col(1).west());

        panelEstoque.add(new Label("Quantidade:*"), label().line(1).col(0));
        panelEstoque.add(tfQuantidade, grid().line(1).col(1).west());

        panelEstoque.add(new Label("Valor unitário:*"), label().line(2).col(0));
        panelEstoque.add(tfValorUnitario, grid().line(2).col(1).west());

        panelNotEstoque.add(new Label("Produto:*"), label().line(0).col(0));
        panelNotEstoque.add(tfDescricao, grid().line(0).col(1).west());

        panelNotEstoque.add(new Label("Quantidade:*"), label().line(1).col(0));
        // Quantity and unit price are also added to panelEstoque above, which is why
        // changeIsEstoque re-adds both fields to the visible panel and removes them from the
        // hidden one on each switch.
        panelNotEstoque.add(tfQuantidade, grid().line(1).col(1).west());

        panelNotEstoque.add(new Label("Valor unitário:*"), label().line(2).col(0));
        panelNotEstoque.add(tfValorUnitario, grid().line(2).col(1).west());

        panelNotEstoque.add(new Label("Plano Conta:"), label().line(3).col(0));
        panelNotEstoque.add(tfPlanoConta, grid().line(3).col(1).west());

        panelNotEstoque.add(new Label("Ref. Fabricante:*"), label().line(4).col(0));
        panelNotEstoque.add(tfReferenciaFabricante, grid().line(4).col(1).west());

        panelNotEstoque.add(new Label("Justificativa:*"), label().line(5).col(0));
        panelNotEstoque.add(tfJustificativa, grid().line(5).col(1).west());

        // The two panels sit on consecutive rows below the checkbox, and only one of them is
        // visible at a time.
        geral.add(panelEstoque, grid().line(2).col(0).west().expandAll().width(3));
        geral.add(panelNotEstoque, grid().line(3).col(0).west().expandAll().width(3));

        panelCenter.add(geral);

        setResizable(false);

        // Applies the initial checkbox state. Unchecked shows the free-form panel and clears the
        // product lookup.
        changeIsEstoque();
    }

    @Override
    public void consultar() {
        GuiSecurity.show(this, new FrameConsultaProduto(this, true));
    }

    /**
     * Treats a null checkbox as unchecked, falling through to the free-form branch.
     */
    public void changeIsEstoque() {
        if (isEstoque != null && isEstoque.isSelected()) {
            panelEstoque.setVisible(true);
            panelNotEstoque.setVisible(false);

            // The field is added to the target panel first, then removed from the other one. This
            // repeats for unit price, so the values typed stay in the same component.
            panelEstoque.add(tfQuantidade, grid().line(1).col(1).west());
            panelNotEstoque.remove(tfQuantidade);

            panelEstoque.add(tfValorUnitario, grid().line(2).col(1).west());
            panelNotEstoque.remove(tfValorUnitario);

            // Switching to stock clears the free-form description, justification, reference and
            // account plan, so stale text is not copied into the item on save.
            tfDescricao.clear();
            tfJustificativa.clear();
            tfReferenciaFabricante.clear();
            tfPlanoConta.clear();
        } else {
            panelEstoque.setVisible(false);
            panelNotEstoque.setVisible(true);

            panelNotEstoque.add(tfQuantidade, grid().line(1).col(1).west());
            panelEstoque.remove(tfQuantidade);

            panelNotEstoque.add(tfValorUnitario, grid().line(2).col(1).west());
            panelEstoque.remove(tfValorUnitario);

            // Switching to free-form clears the chosen product, so a saved free-form item carries
            // no product from an earlier stock choice.
            tfProduto.clear();

        }
        // Repacks because the window is not resizable and the visible panel's size changed.
        pack();
    }

    @Override
    protected boolean validaCampos() {
        if (tfQuantidade.getValue() == null || tfQuantidade.getValue() <= 0) {
            MessagesDialog.errorMessage("Informe uma quantidade válida, maior que 0");
            return false;
        } else if (tfValorUnitario.getValue() == null || tfValorUnitario.getValue() <= 0) {
            MessagesDialog.errorMessage("Informe um valor unitário válido, maior que 0");
            return false;
        } else {

            if (isEstoque != null && isEstoque.isSelected()) {
                // A chosen product still fails if its idProduto is null.
                if (tfProduto.getObject() == null || tfProduto.getObject().getIdProduto() == null) {
                    MessagesDialog.errorMessage("Informe o produto");
                    return false;
                }
            } else {
                // isEmpty rejects only empty text, so a value of just spaces passes these three
                // checks.
                if (tfDescricao.getValue() == null || tfDescricao.getValue().isEmpty()) {
                    MessagesDialog.errorMessage("Informe a descrição  do produto");
                    return false;
                }
                if (tfJustificativa.getValue() == null || tfJustificativa.getValue().isEmpty()) {
                    MessagesDialog.errorMessage("Informe uma justificativa");
                    return false;
                }
                if (tfReferenciaFabricante.getValue() == null || tfReferenciaFabricante.getValue().isEmpty()) {
                    MessagesDialog.errorMessage("Informe uma referência de fabricante");
                    return false;
                }
            }
            return super.validaCampos();
        }
    }
}
