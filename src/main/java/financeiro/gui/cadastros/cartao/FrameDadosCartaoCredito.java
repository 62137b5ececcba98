/*
 * Read-only dialog that shows a stored credit card's data: owner profile, card number, holder,
 * security code, expiry, brand, recurrence status, and the owner's name and CPF. setObjeto stores
 * the card and calls refreshCampos, which copies each getter into its field. changeState lets the
 * base class run and then disables all nine fields. initComponents removes the save button's
 * listeners and hides it, and insertOrUpdate returns false without saving anything.
 */
package financeiro.gui.cadastros.cartao;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;

import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;

@Permissao(type = "FORM", value = "cartao.credito.dados.pagamentos")
public class FrameDadosCartaoCredito extends FrameCadastroModelo2 {

  /**
   * The card being shown. It stays null until setObjeto is called, and refreshCampos then leaves
   * the fields untouched.
   */
  private CartaoCreditoSecure cartao;

  @Component
  private TextField numeroCartao;
  @Component
  private TextField titularCartao;
  @Component
  private TextField codigoSeguranca;
  @Component
  private TextField dataValidade;
  @Component
  private TextField bandeira;
  @Component
  private TextField status;
  @Component
  private PerfilLov idPerfil;
  @Component
  private TextField proprietarioNome;
  @Component
  private TextField proprietarioCpf;

  public FrameDadosCartaoCredito(Window window, boolean modal) {
    super(window, modal);
  }

  public void initComponents() {
    initTelaInfo("Dados do cartão de crédito", "Dados do cartão de crédito", null);

    // Three titled panels are stacked vertically: the profile panel on top, the card panel in the
    // middle, and the owner panel at the bottom.
    var panel = Panel.withBorderedTitle("Informações Básicas");

    idPerfil.setPreferredSize(400);
    numeroCartao.setPreferredSize(300);
    proprietarioNome.setPreferredSize(300);
    codigoSeguranca.setPreferredSize(120);
    proprietarioCpf.setPreferredSize(120);

    int linha = 0;
    panel.add(Label.with("Perfil: "), label().line(linha).col(0));
    panel.add(idPerfil, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
    linha++;

    var panelCartao = Panel.withBorderedTitle("Dados do Cartão");

    linha = 0;
    // Two label and field pairs share each row of this 4-column grid. Labels are right-aligned in
    // columns 0 and 2, and inputs are left-aligned in columns 1 and 3.
    panelCartao.add(Label.with("Número Cartão:"), grid().line(linha).col(0).east());
    panelCartao.add(numeroCartao, grid().line(linha).col(1).west());
    panelCartao.add(Label.with("Cód. Ver.:"), grid().line(linha).col(2).east());
    panelCartao.add(codigoSeguranca, grid().line(linha).col(3).west().fill());
    linha++;

    panelCartao.add(Label.with("Nome Titular:"), grid().line(linha).col(0).east());
    panelCartao.add(titularCartao, grid().line(linha).col(1).west().fill().expandHorizontal());
    panelCartao.add(Label.with("Data Validade:"), grid().line(linha).col(2).east());
    panelCartao.add(dataValidade, grid().line(linha).col(3).west().fill());
    linha++;

    panelCartao.add(Label.with("Bandeira:"), grid().line(linha).col(0).east());
    panelCartao.add(bandeira, grid().line(linha).col(1).west().fill());
    panelCartao.add(Label.with("Status:"), grid().line(linha).col(2).east());
    panelCartao.add(status, grid().line(linha).col(3).west().fill());
    linha++;

    var ptitular = Panel.withBorderedTitle("Dados do Cartão");

    linha = 0;

    ptitular.add(Label.with("Nome completo:"), grid().line(linha).col(0).east());
    ptitular.add(proprietarioNome, grid().line(linha).col(1).west().fill().expandHorizontal());
    ptitular.add(Label.with("CPF:"), grid().line(linha).col(2).east());
    ptitular.add(proprietarioCpf, grid().line(linha).col(3).west().fill());
    linha++;

    var panelGeral = new Panel();
    panelGeral.add(panel, grid().line(0).fill().expandHorizontal());
    // Only the card panel expands in both directions, so it takes any extra height when the dialog
    // is resized.
    panelGeral.add(panelCartao, grid().line(1).fill().expandAll());
    panelGeral.add(ptitular, grid().line(2).fill().expandHorizontal());

    panelCenter.add(panelGeral);

    // Listeners are unbound as well as the button being hidden, so the button cannot trigger a
    // save even if another code path clicks it or makes it visible again.
    unbindActionListenersFromButtom(btSalvar);
    btSalvar.setVisible(false);
  }

  @Override
  public Object getObjeto() {
    return cartao;
  }

  @Override
  public void setObjeto(Object objeto) {
    this.cartao = (CartaoCreditoSecure) objeto;
    refreshCampos();
  }

  @Override
  public void refreshCampos() {
    super.refreshCampos();
    // The method returns early when the components or the card are not yet assigned. This lets it
    // run safely before initComponents and before setObjeto.
    if (numeroCartao == null || cartao == null)
      return;
    numeroCartao.setValue(cartao.getNumeroCartao());
    titularCartao.setValue(cartao.getTitularCartao());
    codigoSeguranca.setValue(cartao.getCodigoSeguranca());
    dataValidade.setValue(cartao.getDataValidade());
    // The field shows the stored brand followed by the brand derived from the card number in
    // parentheses, in the form "<stored> (<derived>)". This puts any mismatch between the two in
    // view.
    bandeira.setValue(
        cartao.getBandeira() + " (" + CartaoCredito.getBrandFromNumber(cartao.getNumeroCartao())
            + ")");
    idPerfil.setValue(cartao.getIdPerfil());
    status.setValue(cartao.getRecorrenciaStatus());
    proprietarioCpf.setValue(cartao.getProprietarioCpf());
    proprietarioNome.setValue(cartao.getProprietarioNome());
  }

  public boolean insertOrUpdate() {
    return false;
  }

  @Override
  public void changeState(boolean state) {
    super.changeState(state);
    // The method stops early when the components are not yet created. Otherwise, every field is
    // forced disabled whatever state is passed, so the form stays read-only.
    if (numeroCartao == null)
      return;
    numeroCartao.setState(false);
    titularCartao.setState(false);
    codigoSeguranca.setState(false);
    dataValidade.setState(false);
    bandeira.setState(false);
    idPerfil.setState(false);
    status.setState(false);

    proprietarioCpf.setState(false);
    proprietarioNome.setState(false);

  }

}
