/*
 * Dialog form for creating or editing one installment rule of a credit-card gateway, covering
 * origin, interest percent, minimum and maximum installments and status. The owning gateway is
 * fixed at construction, and populaObjeto stamps its id onto the record after the base class fills
 * it. insertOrUpdate then fills the record, defaults a missing status, persists it through the
 * shared TelaController manager and closes the dialog only if the save succeeds.
 */
package financeiro.gui.cadastros.cartao;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGatewayParcelamento;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cartao.credito.gateway.parcelamento.cadastro")
public class FrameCadastroCartaoCreditoGatewayParcelamento extends FrameCadastroModelo2 {
  /**
   * The record being edited. It is replaced both by setObjeto and by each populaObjeto call.
   */
  private CartaoCreditoGatewayParcelamento parcela;
  /**
   * The gateway that owns every rule saved here. Only its id is read, so a null gateway fails with
   * a NullPointerException when populaObjeto runs.
   */
  private final CartaoCreditoGateway gateway;

  @Component(value = "minimoParcelas", alwaysEnable = true)
  private IntTextField tfMinimoParcelas;
  @Component(value = "maximoParcelas", alwaysEnable = true)
  private IntTextField tfMaximoParcelas;
  @Component(value = "origem", alwaysEnable = true)
  private Combo tfOrigem;
  @Component(value = "status", alwaysEnable = true)
  private Combo tfStatus;
  @Component(value = "juros", alwaysEnable = true)
  private MoneyTextField tfJuros;

  public FrameCadastroCartaoCreditoGatewayParcelamento(Window window, boolean modal,
      CartaoCreditoGateway gateway) {
    super(window, modal);
    this.gateway = gateway;
  }

  public void initComponents() {
    initTelaInfo("Cadastro de parcela", "Preenche os campos para cadastrar..", null);
    // Entries end with ';', and each holds a stored code before the comma and the shown text after
    // it.
    tfOrigem.setItens(
        "MENSALIDADE,Mensalidade;ACORDO,Acordo;PARCELA,Parcela;UNIFICACAO,Unificação;ATENDIMENTO,Atendimento;INSCRICAO_VESTIBULAR,Inscrição do Vestibular;OUTROS,Outros (diversas);");
    tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO;");

    var geral = new Panel();
    // Row counter for the grid. Labels go in column 0 and inputs in column 1, so the five fields
    // take rows 0 to 4.
    int line = 0;

    geral.add(Label.with("Origem:"), label().pos(line, 0));
    geral.add(tfOrigem, grid().pos(line, 1).west());
    line++;
    geral.add(Label.with("Juros(%):"), label().pos(line, 0));
    geral.add(tfJuros, grid().pos(line, 1).west().fill());
    line++;
    geral.add(Label.with("Min. Parcelas:"), label().pos(line, 0));
    geral.add(tfMinimoParcelas, grid().pos(line, 1).west().fill());
    line++;
    geral.add(Label.with("Max. Parcelas:"), label().pos(line, 0));
    geral.add(tfMaximoParcelas, grid().pos(line, 1).west().fill());
    line++;
    geral.add(Label.with("Status:"), label().pos(line, 0));
    geral.add(tfStatus, grid().pos(line, 1).west().fill());
    line++;

    panelCenter.add(geral);
  }

  @Override
  public void setObjeto(Object objeto) {
    parcela = ((CartaoCreditoGatewayParcelamento) objeto);
    refreshCampos();
  }

  @Override
  public Object getObjeto() {
    return parcela;
  }

  public Object newInstanceObject() {
    return new CartaoCreditoGatewayParcelamento();
  }

  @Override
  public Object populaObjeto(Object obj) {
    // The base class fills the record first. The gateway id is set afterwards so that the form's
    // fields cannot overwrite the link to the owning gateway.
    parcela = (CartaoCreditoGatewayParcelamento) super.populaObjeto(obj);
    parcela.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
    return parcela;
  }

  @Override
  protected boolean validaCampos() {
    // Base validation runs first, so its messages come before the interest-range checks.
    if (!super.validaCampos())
      return false;
    // The interest must lie in 0 to 100 inclusive. For example, 100 passes, while 100.5 fails here
    // and -0.5 fails below, and focus moves back to the field.
    if (tfJuros.getValueNotNullable() > 100d) {
      MessagesDialog.informMessage(this, "O percentual de juros não pode ser maior que 100%");
      tfJuros.requestFocus();
      return false;
    }
    if (tfJuros.getValueNotNullable() < 0d) {
      MessagesDialog.informMessage(this, "O percentual de juros não pode ser menor que 0 (zero)");
      tfJuros.requestFocus();
      return false;
    }
    return true;
  }

  @Override
  public void changeState(boolean state) {
    super.changeState(state);
  }

  public boolean insertOrUpdate() {
    try {
      parcela = (CartaoCreditoGatewayParcelamento) populaObjeto(getObjeto());
      // Missing status defaults to "ATIVO", so a saved rule never has a null status.
      if (parcela.getStatus() == null)
        parcela.setStatus("ATIVO");
      TelaController.getInstance().getManager().insertOrUpdate(parcela);
      // Reached only when the save does not throw. On an exception the stack trace is printed, the
      // error is shown, and the dialog stays open.
      dispose();
    } catch (Exception e) {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
    return false;
  }
}
