/*
 * Provides the form for creating and editing a simplified product record used on fiscal notes.
 * Each annotated field names the NotaFiscalProdutoSimplificado property it maps to, and
 * initComponents lays the fields out in a caption, input and hint grid. Saving runs validaCampos,
 * copies the fields into the held produto with populaObjeto and persists it through the
 * TelaController manager. Opening the form with an existing product requires that product to carry
 * an id; otherwise the window reports an error and disposes itself. consultar opens the matching
 * query window.
 */
package financeiro.gui.cadastros.nfse;

import base.beansutils.ValidarCNPJ;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.util.validate.Validate;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalProdutoSimplificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoSimplificado;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM",value = "modulo.nfe.produto.cadastro")
public class FrameCadastroNotaFiscalProdutoSimplificado extends AbstractFrameCadastro implements IResultConsulta {

    /**
     * Record being edited. actionSalvar replaces it with the instance returned by insertOrUpdate,
     * so later saves work on that returned object.
     */
    private NotaFiscalProdutoSimplificado produto;
    @Component(value = "idNotaFiscalProdutoSimplificado",alwaysDisable = true)
    protected IntTextField tfIdNotaFiscalProdutoSimplificado;
    @Component(value = "descricao",messageValidate = "Informe a Descrição")
    protected TextField tfDescricao;
    @Component(value = "codigoNCM")
    protected TextField tfCodigoNCM;
    @Component(value = "codigoCEST")
    protected TextField tfCodigoCEST;
    @Component(value = "unidadeComercial")
    private TextField tfUnidadeComercial;
    @Component(value = "valorComercial")
    private DoubleTextField tfValorComercial;
    @Component(value = "codigoProdutoGTIN")
    protected TextField tfCodigoGTIN;
    @Component(value = "indicadorEscalaRelevante")
    protected Combo cbIndicadorEscalaRelevante;
    @Component(value = "cnpjFabricante")
    protected FormattedField tfCnpjFabricante;
    @Component(value = "origemMercadoria")
    protected Combo cbOrigemMercadoria;

    public FrameCadastroNotaFiscalProdutoSimplificado(Window w, boolean modal) {
        super(w, modal);
    }

    /**
     * Edit constructor: afterInit checks prod only after super(w, modal) has built the frame.
     */
    public FrameCadastroNotaFiscalProdutoSimplificado(Window w, NotaFiscalProdutoSimplificado prod, boolean modal) {
        super(w, modal);
        this.produto = prod;
        afterInit();
    }

    @Override
    public Object newInstanceObject() {
        return new NotaFiscalProdutoSimplificado();
    }

    @Override
    public Object getObjeto() {
        return produto;
    }

    /**
     * The cast means any other type throws ClassCastException. refreshCampos then redisplays the
     * fields from the new record.
     */
    public void setObjeto(Object objeto) {
        this.produto = (NotaFiscalProdutoSimplificado) objeto;
        refreshCampos();
    }

    /**
     * Both the insert and normal states put focus on the description, the first required field.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfDescricao;
    }

    @Override
    public boolean actionSalvar(ActionEvent ae) {

        if (!validaCampos()) {
            return false;
        }

        try {

            // Validation must run before this line, because validaGtin may have written SEM GTIN
            // into the field, and that value is what gets copied here.
            produto = (NotaFiscalProdutoSimplificado) populaObjeto(produto);
            produto = TelaController.getInstance().getManager().insertOrUpdate(produto);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

        return false;
    }
    
    public void initComponents() {

        initTelaInfo("Cadastro de Produtos Simpl. para Nota Fiscal", "Preencha os campos para cadastrar...", "nfse_40.png");

        tfIdNotaFiscalProdutoSimplificado.setPreferredSize(120);
        tfDescricao.setPreferredSize(400);
        // Items are semicolon-separated code,label pairs. The leading entry has an empty code and
        // acts as the placeholder, followed by origin codes 0 to 8.
        cbOrigemMercadoria.setItens(",--Selecione uma Opção-;"
                + "0,0 - Nacional exceto as indicadas nos códigos 3 4 5 e 8;"
                + "1,1 - Estrangeira - Importação direta exceto a indicada no código 6;"
                + "2,2 - Estrangeira - Adquirida no mercado interno exceto a indicada no código 7;"
                + "3,3 - Nacional - Mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%;"
                + "4,4 - Nacional - Cuja produção tenha sido feita em conformidade com  Decreto-Lei nº 288/1967;"
                + "5,5 - Nacional - Mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%;"
                + "6,6 - Estrangeira - Importação direta sem similar nacional constante em lista da CAMEX e gás natural;"
                + "7,7 - Estrangeira - Adquirida no mercado interno sem similar nacional constante lista CAMEX e gás natural;"
                + "8,8 - Nacional - Mercadoria ou bem com Conteúdo de Importação superior a 70%");

        // Stores S or N. validaCampos requires a manufacturer CNPJ when N is chosen.
        cbIndicadorEscalaRelevante.setItens("S,Sim;N,Não");

        Panel geral = new Panel();

        // linha is the grid row and is incremented after each row. Column 0 holds the caption,
        // column 1 the input, and column 3 a disabled hint label.
        int linha = 0;
        geral.add(Label.with("Código:"), label().line(linha).col(0));
        geral.add(tfIdNotaFiscalProdutoSimplificado, grid().line(linha).col(1).west().fill());
        // btConsultar is inherited from the base class and sits beside the id, spanning two
        // columns.
        geral.add(btConsultar, grid().line(linha).col(2).west().width(2));
        linha++;
        geral.add(Label.with("Descrição:*"), label().line(linha).col(0));
        geral.add(tfDescricao, grid().line(linha).col(1).west().fill().width(4));
        linha++;
        geral.add(Label.with("Origem mercadoria:"), label().line(linha).col(0));
        geral.add(cbOrigemMercadoria, grid().line(linha).col(1).west().fill().width(4));
        linha++;
        geral.add(Label.with("Cód. NCM:*"), label().line(linha).col(0));
        geral.add(tfCodigoNCM, grid().line(linha).col(1).west().fill().width(2));
        Label lb = new Label("Ex: 49011000");
        lb.setEnabled(false);
        geral.add(lb, label().line(linha).col(3).west());
        linha++;
        geral.add(Label.with("Cód. CEST:*"), label().line(linha).col(0));
        geral.add(tfCodigoCEST, grid().line(linha).col(1).west().fill().width(2));
        Label lb2 = new Label("Ex: 0123456");
        lb2.setEnabled(false);
        geral.add(lb2, label().line(linha).col(3).west());
        linha++;

        geral.add(Label.with("Cód. GTIN:"), label().line(linha).col(0));
        geral.add(tfCodigoGTIN, grid().line(linha).col(1).west().fill().width(2));
        Label lb8 = new Label("'SEM GTIN' quando não houver");
        lb8.setEnabled(false);
        geral.add(lb8, label().line(linha).col(3).west());
        linha++;

        geral.add(Label.with("Produz. escala relev.:"), label().line(linha).col(0));
        geral.add(cbIndicadorEscalaRelevante, grid().line(linha).col(1).west().fill().width(2));
        linha++;
        // Display mask for the CNPJ. Validation later reads the text through getTextSemFormatacao
        // instead of the masked value.
        tfCnpjFabricante.setItens("##.###.###/####-##[s]");
        geral.add(Label.with("CNPJ Fabricante:"), label().line(linha).col(0));
        geral.add(tfCnpjFabricante, grid().line(linha).col(1).west().fill().width(2));
        linha++;
        geral.add(Label.with("Unidade Comercial:"), label().line(linha).col(0));
        geral.add(tfUnidadeComercial, grid().line(linha).col(1).west().fill().width(2));
        Label lb3 = new Label("Ex: UN");
        lb3.setEnabled(false);
        geral.add(lb3, label().line(linha).col(3).west());
        linha++;

        geral.add(Label.with("Valor Comercial:"), label().line(linha).col(0));
        geral.add(tfValorComercial, grid().line(linha).col(1).fill().west().width(2));
        Label lb5 = new Label("Ex: 12,00");
        lb5.setEnabled(false);
        geral.add(lb5, label().line(linha).col(3).west());
        linha++;
        panelCenter.add(geral);

        setResizable(false);
    }

    @Override
    public Object populaObjeto(Object newInstanceObject) {
        // Delegates unchanged to the base class. actionSalvar casts the returned object to
        // NotaFiscalProdutoSimplificado, so it must stay that type.
        return super.populaObjeto(newInstanceObject);
    }

    public void consultar() {
        // The query window is owned by this frame and is modal. pesquisar runs before
        // GuiSecurity.show, so the list is already filled when the window appears.
        FrameConsultaNotaFiscalProdutoSimplificado frame = new FrameConsultaNotaFiscalProdutoSimplificado(this, true);
        frame.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frame);
    }

    /**
     * A null product, or one without an id, counts as missing. The error is shown and the frame
     * disposed instead of opening an empty editor.
     */
    private void afterInit() {
        if (produto != null && produto.getIdNotaFiscalProdutoSimplificado() != null) {
            setObjeto(produto);
        } else {
            MessagesDialog.errorMessage(this, "O Produto informado está nulo!");
            dispose();
        }
    }

    @Override
    protected boolean validaCampos() {
        // Checks run in a fixed order and stop at the first failure, so each save attempt shows at
        // most one message.
        if ("".equals(tfDescricao.getValue())) {
            MessagesDialog.informMessage(this, "Informe a descrição");
            return false;
        } else if ("".equals(tfCodigoNCM.getValue())) {
            MessagesDialog.informMessage(this, "Informe o Cód. NCM");
            return false;
        } else if ("".equals(tfCodigoCEST.getValue())) {
            MessagesDialog.informMessage(this, "Informe o Cód. CEST");
            return false;
        } else if (!tfCodigoCEST.getValue().matches("[0-9]{7}")) {
            MessagesDialog.informMessage(this, "O código CEST deve conter apenas valores numéricos com 7 dígitos");
            return false;
        } else if (!validaGtin(tfCodigoGTIN.getValue())) {
            MessagesDialog.informMessage(this, "Valor inválido para código GTIN. \nCampo deve estar de acordo com a regra: SEM GTIN|[0-9]{0}|[0-9]{8}|[0-9]{12,14}");
            return false;
        }
        else if (cbIndicadorEscalaRelevante.getValue().equals("N") && "".equals(tfCnpjFabricante.getValue())) {
            MessagesDialog.informMessage(this, "Se Produzido em Escala Relevante = N\u00c3O, é necessário preencher o CNPJ do Fabricante");
            return false;
        }
        // The N rule is tested again on the text from getTextSemFormatacao, and that same text is
        // what ValidarCNPJ checks below.
        String cnpj = tfCnpjFabricante.getTextSemFormatacao();
        if (cbIndicadorEscalaRelevante.getValue().equals("N") && Validate.isNullOrEmpty(cnpj)) {
            MessagesDialog.informMessage(this, "Se Produzido em Escala Relevante = N\u00c3O, é necessário preencher o CNPJ do Fabricante");
            return false;
        }
        // A CNPJ is optional when the indicator is S or blank, but any value entered must pass
        // ValidarCNPJ.
        if (!Validate.isNullOrEmpty(cnpj) && !ValidarCNPJ.validarCNPJ(cnpj)) {
            MessagesDialog.errorMessage(this, "CNPJ informado é inválido");
            return false;
        }

        return true;
    }

    // An empty GTIN is accepted and replaced by "SEM GTIN"
    private boolean validaGtin(String gtin) {
        // Accepted forms are the literal SEM GTIN, exactly 8 digits, or 12 to 14 digits. For
        // example, 12345678 and 1234567890123 pass, while 123456789 (9 digits) fails.
        if (gtin.equals("SEM GTIN")) {
            return true;
        } else if (gtin.matches("[0-9]{8}")) {
            return true;
        } else if (gtin.matches("[0-9]{12,14}") ) {
            return true;
        } else if (gtin.isEmpty()) {
            tfCodigoGTIN.setValue("SEM GTIN");
            return true;
        }
        return false;
    }

}
