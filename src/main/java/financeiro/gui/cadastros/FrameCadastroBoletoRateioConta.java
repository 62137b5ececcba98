/*
 * Edits one BoletoRateioConta, an account that takes part of a credit split, bound to the
 * BoletoRateio passed to the constructor. The annotated fields are mapped to entity properties by
 * the inherited form machinery: populaObjeto copies the field values into the entity, and
 * refreshCampos shows the entity in the fields. The constructor stores both entities before it
 * calls refreshCampos. On save, insertOrUpdate writes the parent's id onto the account and
 * persists it through the shared TelaController manager, closing the window only when that
 * succeeds.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.persistencia.tables.BoletoRateio;
import financeiro.persistencia.tables.BoletoRateioConta;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.text.DecimalFormat;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.boleto.rateio.conta")
public class FrameCadastroBoletoRateioConta extends FrameCadastroModelo2 {

    /**
     * The account being edited. It is replaced by setObjeto, and on each save by the object that
     * populaObjeto returns.
     */
    private BoletoRateioConta conta;
    /**
     * Parent split. It is held only so its id can be copied onto the account on every save.
     */
    private BoletoRateio br;
    @Component(value = "idBoletoRateioConta", alwaysDisable = true)
    private IntTextField tfCodigo;
    @Component(value = "titular", alwaysEnable = true, messageValidate = "Informe o titular")
    private TextField tfTitular;
    @Component(value = "agencia", alwaysEnable = true, messageValidate = "Informe a agencia")
    private TextField tfAgencia;
    @Component(value = "dvAgencia", alwaysEnable = true)
    private TextField tfDvAgencia;
    @Component(value = "conta", alwaysEnable = true, messageValidate = "Informe a conta")
    private TextField tfConta;
    @Component(value = "dvConta", alwaysEnable = true)
    private TextField tfDvConta;
    @Component(value = "percentual", alwaysEnable = true, messageValidate = "Informe o percentual")
    private DoubleTextField tfPercentual;
    @Component(value = "ordem", alwaysEnable = true, messageValidate = "Informe a ordem")
    private IntTextField tfOrdem;
    @Component(value = "qtdDiasCredito", alwaysEnable = true, messageValidate = "Informe a quantidade de dias para credito na conta")
    private IntTextField tfQtdDiasCredito;

    public FrameCadastroBoletoRateioConta(Window window, boolean modal, BoletoRateioConta conta, BoletoRateio br) {
        super(window, modal);
        // Both references are assigned before refreshCampos runs, so the refresh can see the
        // account passed in.
        this.conta = conta;
        this.br = br;
        refreshCampos();
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Conta para Rateio de Crédito", "Informe os dados da conta...", null);
        panelCenter.setLayout(new GridBagLayout());

        tfCodigo.setPreferredSize(100, 23);
        tfTitular.setPreferredSize(100, 23);
        tfConta.setPreferredSize(100, 23);
        tfDvConta.setPreferredSize(60, 23);
        tfAgencia.setPreferredSize(100, 23);
        tfDvAgencia.setPreferredSize(60, 23);
        tfOrdem.setPreferredSize(100, 23);
        tfQtdDiasCredito.setPreferredSize(100, 23);
        tfPercentual.setPreferredSize(100, 23);

        panelCenter.add(new Label("Código:"), label().line(0).col(0));
        panelCenter.add(tfCodigo, grid().line(0).col(1).fill());
        tfCodigo.setState(false);

        panelCenter.add(new Label("Titular:"), label().line(1).col(0));
        panelCenter.add(tfTitular, grid().line(1).col(1).width(3).fill());

        panelCenter.add(new Label("Agência:"), label().line(2).col(0));
        panelCenter.add(tfAgencia, grid().line(2).col(1).fill());
        panelCenter.add(new Label("DV:"), label().line(2).col(2));
        panelCenter.add(tfDvAgencia, grid().line(2).col(3).fill());

        panelCenter.add(new Label("Conta:"), label().line(3).col(0));
        panelCenter.add(tfConta, grid().line(3).col(1).fill());
        panelCenter.add(new Label("DV:"), label().line(3).col(2));
        panelCenter.add(tfDvConta, grid().line(3).col(3).fill());

        panelCenter.add(new Label("Percentual:"), label().line(4).col(0));
        panelCenter.add(tfPercentual, grid().line(4).col(1).fill());
        panelCenter.add(new Label("Ordem:"), label().line(4).col(2));
        panelCenter.add(tfOrdem, grid().line(4).col(3).fill());

        panelCenter.add(new Label("Dias Crédito:"), label().line(6).col(0));
        panelCenter.add(tfQtdDiasCredito, grid().line(6).col(1).fill());

        // Percentages show at least two and at most four decimals, with grouping. For example,
        // 12.5 appears as 12.50 and 1234.56789 as 1,234.5679 under a locale that uses those
        // separators.
        tfPercentual.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
    }

    @Override
    public void setObjeto(Object objeto) {
        conta = ((BoletoRateioConta) objeto);
        refreshCampos();
    }

    @Override
    public BoletoRateioConta getObjeto() {
        return conta;
    }

    /**
     * On success the window is disposed and the method returns true. On GuiException the error is
     * printed and shown, the window stays open, and the method returns false.
     */
    public boolean insertOrUpdate() {
        conta = (BoletoRateioConta) populaObjeto(conta);
        // The parent id is set after populating, so it lands on the object that populaObjeto
        // returned, which is the one persisted.
        conta.setIdBoletoRateio(this.br.getIdBoletoRateio());

        try {
            TelaController.getInstance().getManager().insertOrUpdate(conta);
        } catch (GuiException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
            return false;
        }
        dispose();
        return true;
    }

    public Object newInstanceObject() {
        return new BoletoRateioConta();
    }

}
