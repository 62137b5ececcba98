/*
 * Registers accounts receivable through a Swing form. initComponents lays out the fields in panel1
 * and wires two save buttons. Each button sets the shared receber flag and calls salvar. salvar
 * runs validaCampos and checks that a financial configuration exists, then runs a Loader that
 * calls TransacaoHelperManager.cadastrarContaReceber and keeps the returned transactions in
 * transacoes. If receber is set and transactions came back, a modal receiving frame opens for
 * them, and the form is then cleared by limparCampos, which puts back any payer fixed by
 * setPagador. On dispose the last transacoes list is handed to the optional IResultConsulta
 * callback.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UnidadeFisicaLov;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * Subclasses change this form through its protected hooks (getLabelValor, newInstancePanelOutros,
 * getPlanoContaSelecionado, getValidaDataVencimento, adjustTabOrder) and through the line counter,
 * so salvar itself can stay as it is.
 */
@Permissao(type = "FORM", value = "cadastro.conta.receber")
public class FrameCadastroContaReceber3 extends AbstractFrameCadastro
{
  /**
   * Callback that receives transacoes in dispose; it stays null when the two-argument constructor
   * is used.
   */
  private IResultConsulta result = null;
  /**
   * Fixed payer that limparCampos puts back after every clear; it is assigned only through
   * setPagador.
   */
  private Perfil pagador;
  /**
   * Both buttons set this flag before calling salvar. actionKeyEnter calls salvar without touching
   * it, so Enter repeats the last button's choice, starting with save only (false).
   */
  protected boolean receber = false;
  public FrameCadastroContaReceber3(Window owner, boolean modal)
  {
    super(owner, modal);
    // Fills the organization field, which initComponents disables with setState(false), with the
    // description of the session's organization.
    tfOrganizacao.setValue( Session.getOrganizacao().getDescricao() );
  }

  public FrameCadastroContaReceber3(Window owner, boolean modal, IResultConsulta result)
  {
    super(owner, modal);
    this.result = result;
    tfOrganizacao.setValue( Session.getOrganizacao().getDescricao() );
  }

  /**
   * Left empty, so selections returned to this form are ignored.
   */
  @Override
  public void resultConsulta(Object objeto)
  {

  }

  /**
   * Next free row of panel1's grid. Starting from 0, initComponents fills rows 0 to 6 and leaves
   * it at 7, so a subclass can append rows below the value row.
   */
  protected int line = 0;

  /**
   * Transactions created by the last successful save. It is null until a save succeeds, and each
   * new save replaces it.
   */
  protected ArrayList<Transacao> transacoes;

  protected Panel panel1;

  protected Label lbDescricao;

  protected Label lbPlanoConta;

  protected Label lbValor;

  protected Label lbVencimento;

  protected Label lbPagador;

  protected Label lbCentroCusto;

  protected Label lbNrParcelas;

  protected Label lbDataCompetencia;

  protected Label lbUnidadeFisica;

  protected PlanoContaReceitaLov lovPlanoConta;

  protected PerfilLov lovPagador;

  protected CentroCustoLov lovCentroCusto;

  protected TextField tfDescricao;

  protected MoneyTextField tfValor;

  protected SQLData tfDataCompetencia;

  protected SQLData tfDataVencimento;

  protected IntTextField tfNrParcelas;

  protected Botao btSalvar;

  protected Botao btSalvarReceber;

  protected UnidadeFisicaLov lovUnidadeFisica;

  protected Label labelOrganizacao;

  protected TextField tfOrganizacao;

  /**
   * Panel placed under panel1 in panelCenter. newInstancePanelOutros creates it, so a subclass can
   * supply its own content.
   */
  protected Panel panelOutros;

  protected void newInstancePanelOutros()
  {
    panelOutros = new Panel();
  }

  /**
   * Text of the value label; the trailing asterisk marks the field as required, like the other
   * labels.
   */
  protected String getLabelValor()
  {
    return "Valor:*";
  }

  public void initComponents()
  {
    initTelaInfo("Conta a Receber", "Informe os dados da conta a receber...", "conta_receber_40.png");

    //inicializando componentes
    panel1 = new Panel();
    // The organization, description, plan, payer, physical unit and cost center rows each span
    // width 8, so they match the eight columns of the value row below.
    panel1.setBorder(BorderFactory.createTitledBorder("Info. Receita"));
    panel1.setLayout(new GridBagLayout());
    tfDescricao = new TextField();
    tfDescricao.setPreferredSize(400);
    tfOrganizacao = new TextField();
    tfOrganizacao.setPreferredSize(400);
    tfOrganizacao.setState(false);
    labelOrganizacao = Label.with("Organizacao:");
    lovPlanoConta = new PlanoContaReceitaLov();
    lovUnidadeFisica = new UnidadeFisicaLov();
    lovUnidadeFisica.hideEditButton();
    lovPagador = new PerfilLov();
    lbPagador = new Label("Pagador:*");
    lbCentroCusto = new Label("Centro de Custo:*");
    lovCentroCusto = new CentroCustoLov(this);
    lovCentroCusto.setSomenteCentroCustoDisponivel(true);
    tfValor = new MoneyTextField();
    tfValor.setPreferredSize(100);
    tfDataCompetencia = new SQLData();
    tfDataVencimento = new SQLData();
    tfNrParcelas = new IntTextField();
    tfNrParcelas.setPreferredSize(40);

    //colocando componentes
    panel1.add(labelOrganizacao, label().line(line).col(0));
    panel1.add(tfOrganizacao, grid().line(line).col(1).width(8).fill());
    line++;
    lbDescricao = new Label("Descrição:*");
    panel1.add(lbDescricao, label().line(line).col(0));
    panel1.add(tfDescricao, grid().line(line).col(1).width(8).fill());
    line++;
    lbPlanoConta = new Label("Plano de Conta:*");
    panel1.add(lbPlanoConta, label().line(line).col(0));
    panel1.add(lovPlanoConta, grid().line(line).col(1).width(8).fill());
    line++;
    panel1.add(lbPagador, label().line(line).col(0));
    panel1.add(lovPagador, grid().line(line).col(1).width(8).fill());
    line++;
    lbUnidadeFisica = new Label("Câmpus/Polo:");
    panel1.add(lbUnidadeFisica, label().line(line).col(0));
    panel1.add(lovUnidadeFisica, grid().line(line).col(1).width(8).fill());
    line++;
    panel1.add(lbCentroCusto, label().line(line).col(0));
    panel1.add(lovCentroCusto, grid().line(line).col(1).width(8).fill());
    line++;
    lbValor = new Label(getLabelValor());
    panel1.add(lbValor, label().line(line).col(0));
    // The value row holds four label/field pairs in columns 0 to 7: value, due date, competence
    // date and number of installments.
    panel1.add(tfValor, grid().line(line).col(1).west());
    lbVencimento = new Label("Vecto:*");
    panel1.add(lbVencimento, label().line(line).col(2));
    panel1.add(tfDataVencimento, grid().line(line).col(3));
    lbDataCompetencia = new Label("Data Competência:");
    panel1.add(lbDataCompetencia, label().line(line).col(4));
    panel1.add(tfDataCompetencia, grid().line(line).col(5).west());
    lbNrParcelas = new Label("Nr. Parc.:");
    panel1.add(lbNrParcelas, label().line(line).col(6));
    panel1.add(tfNrParcelas, grid().line(line).col(7).west());
    line++;
    // Must run before panelCenter.add at the next lines, since panelOutros is added there and
    // would otherwise still be null.
    newInstancePanelOutros();
    //colocando os paineis no panelCenter
    panelCenter.setLayout(new GridBagLayout());
    panelCenter.add(panel1, grid().line(0).col(0).fill().expandAll());
    panelCenter.add(panelOutros, grid().line(1).col(0).fill().expandHorizontal());

    btSalvar = new Botao(this, "Somente Salvar");
    btSalvar.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Save only: salvar will not open the receiving frame.
        receber = false;
        salvar();
      }
    });
    // Removes whatever the base class put in panelSouth, so only save, save-and-receive and
    // btVoltar remain, in that order.
    this.panelSouth.removeAll();
    btSalvar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), "somente.salvar");
    btSalvarReceber = new Botao(this, "Salvar Receber", null, 'R', "financeiro.transacao.recebimento");
    btSalvarReceber.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Save and receive: after a successful save, salvar opens the receiving frame for the new
        // transactions.
        receber = true;
        salvar();
      }
    });
    btSalvarReceber.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), "salvar.receber");

    panelSouth.add(btSalvar);
    panelSouth.add(btSalvarReceber);
    panelSouth.add(btVoltar);

    tfDescricao.requestFocus();
    // Called last, because the tab list reads inner components from LOVs and date pickers that
    // only exist once everything above has been built.
    adjustTabOrder();
  }

  /**
   * LOVs contribute both their code and description text fields, and the date pickers contribute
   * their editor components, so Tab walks through the actual inputs and ends on the two save
   * buttons.
   */
  protected void adjustTabOrder()
  {
    setTabOrder(new Component[]
    {
      tfDescricao,
      lovPlanoConta.getTfCodigo(),
      lovPlanoConta.getTfDescricao(),
      lovPagador.getTfCodigo(),
      lovPagador.getTfDescricao(),
      lovCentroCusto.getTfCodigo(),
      lovCentroCusto.getTfDescricao(),
      tfValor,
      tfDataVencimento.getComponentEditor(),
      tfDataCompetencia.getComponentEditor(),
      tfNrParcelas,
      btSalvar,
      btSalvarReceber
    });
  }

  /**
   * Shows a message and returns false when no due date is chosen; otherwise returns true.
   */
  public boolean validaAdicionarData()
  {
    if (tfDataVencimento.getDate() == null)
    {
      MessagesDialog.informMessage(this, "Informe a data inicial de vencimento");
      return false;
    }
    return true;
  }

  /**
   * Enter saves using whatever receber currently holds.
   */
  protected void actionKeyEnter()
  {
    salvar();
  }

  /**
   * Builds a fixed-day payment plan from the due date. Example: a date with day 15 and
   * Calendar.MONTH 2 gives diaVencimento 15 and mesInicio 3. An empty installment field gives 1
   * installment. The due date must be set, because Calendar.setTime throws on null.
   */
  public FormaPagamento getFormaPagamento()
  {
    FormaPagamento fp = new FormaPagamento();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(tfDataVencimento.getValue());
    fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
    fp.setDiaVencimento(calendar.get(Calendar.DATE));
    fp.setMesInicio(calendar.get(Calendar.MONTH) +1);  // Calender retorna meses iniciando no zero;
    fp.setAnoInicio(calendar.get(Calendar.YEAR));
    fp.setNumeroParcelas(tfNrParcelas.getValue());
    if (fp.getNumeroParcelas() == null)
    {
      fp.setNumeroParcelas(1);
    }
    return fp;
  }

  public void salvar()
  {
    if (!validaCampos())
    {
      return;
    }
    // Only the presence of a configuration is checked here; its contents are not read in this
    // method.
    ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
    if (config == null)
    {
      MessagesDialog.informMessage(this, "Nenhuma Configuração financeira definida.\nAcesse Preferências / Configurações / Financeiro Gerais para ajustar.");
      return;
    }
    Loader loader = new Loader(this)
    {
      public void executaAtividade(Object obj) throws GuiException
      {
        try
        {
          // The installment count defaults to 1 when empty, matching getFormaPagamento, and the
          // description is trimmed. The plan comes from getPlanoContaSelecionado, so subclasses
          // can supply it another way.
          transacoes = with(TransacaoHelperManager.class).cadastrarContaReceber(getPlanoContaSelecionado(), lovPagador.getObject(), lovCentroCusto.getObject(), //centro de custo selecioando
                  lovUnidadeFisica.getObject(), tfDescricao.getText().trim(), tfNrParcelas.getValue() == null ? 1 : tfNrParcelas.getValue(), tfValor.getValue(), //valor
                  tfDataVencimento.getValue(), tfDataCompetencia.getValue(),
                  Session.getUsuario());
          // The receiving frame is modal, gets all created transactions and has its payment date
          // preset to the due date. An empty result skips it.
          if (receber && transacoes.size() > 0)
          {
            FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(FrameCadastroContaReceber3.this, true, transacoes);
            fc.getDtPagamento().setDate(tfDataVencimento.getValue());
            new FrameConfig(FrameCadastroContaReceber3.this, fc);
          }
          // Reached only when no exception was thrown, so a failed save keeps the typed data for
          // another try.
          limparCampos();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          MessagesDialog.showException(FrameCadastroContaReceber3.this, e);
        }
      }

      public String getStringItem(Object obj, int index)
      {
        return "Gerando conta a receber...";
      }

      public String getMessagesTermino()
      {
        return null;
      }
    };
    // The Loader cannot be cancelled, so the server call always runs to its end or to an
    // exception.
    loader.permiteCancelar(false);
    loader.execute();
  }

  /**
   * Hook for the plan passed to validation and saving; here it is simply the LOV's selection.
   */
  protected PlanoConta getPlanoContaSelecionado()
  {
    return lovPlanoConta.getObject();
  }

  /**
   * Clears every input and returns focus to the description. If a fixed payer was set, it is put
   * back so it survives each clear.
   */
  public void limparCampos()
  {
    tfDescricao.clear();
    lovPlanoConta.clear();
    lovPagador.clear();
    tfValor.clear();
    tfDataVencimento.clear();
    tfDataCompetencia.clear();
    tfNrParcelas.clear();
    lovCentroCusto.clear();
    lovUnidadeFisica.clear();
    tfDescricao.requestFocus();
    if (pagador != null)
    {
      lovPagador.setObject(pagador);
    }
  }

  /**
   * Checks the fields in screen order and stops at the first failure, showing a message and
   * focusing that field. The payer and cost-center checks are skipped while their LOVs are hidden.
   * A value equal to zero is rejected. An empty installment count passes, since salvar treats it
   * as 1, but 0 or a negative number fails.
   */
  @Override
  protected boolean validaCampos()
  {
    if (tfDescricao.getValue().trim().equals(""))
    {
      MessagesDialog.informMessage(this, "Informe a descrição");
      tfDescricao.requestFocus();
      return false;
    }
    PlanoConta pc = getPlanoContaSelecionado();
    if (pc == null)
    {
      MessagesDialog.informMessage(this, "Informe o plano de conta");
      lovPlanoConta.getTfDescricao().requestFocus();
      return false;
    }
    if (lovPagador.getValue() == null && lovPagador.isVisible())
    {
      MessagesDialog.informMessage(this, "Informe o fornecedor");
      lovPagador.getTfDescricao().requestFocus();
      return false;
    }
    if (lovCentroCusto.getValue() == null && lovCentroCusto.isVisible())
    {
      MessagesDialog.informMessage(this, "Informe o centro de custo");
      lovCentroCusto.getTfDescricao().requestFocus();
      return false;
    }
    if (tfValor.getValueNotNullable().doubleValue() == 0d)
    {
      MessagesDialog.informMessage(this, "Informe o Valor da Conta a Receber");
      tfValor.requestFocus();
      return false;
    }
    // The due date is required only while getValidaDataVencimento returns true; subclasses can
    // override it to make the date optional.
    if ( (tfDataVencimento.getValue() == null) && (this.getValidaDataVencimento()))
    {
      MessagesDialog.informMessage(this, "Informe a data de vencimento");
      tfDataVencimento.getComponentEditor().requestFocus();
      return false;
    }
    if (tfNrParcelas.getValue() != null && tfNrParcelas.getValue() < 1)
    {
      MessagesDialog.informMessage(this, "O número de parcelas não pode ser menor do que 1");
      tfNrParcelas.getComponentEditor().requestFocus();
      return false;
    }
    return true;
  }
  /**
   * Always true here, so the due date is mandatory unless a subclass overrides this.
   */
  public boolean getValidaDataVencimento()
  {
    return true;
  }

  public void refreshCampos()
  {
  }

  /**
   * Returns null: this form does not build a single object, and saving goes only through salvar.
   */
  public Object populaObjeto(Object objeto)
  {
    return null;
  }

  protected void sobreEsteRegistro()
  {

  }

  /**
   * Calls super first, then passes transacoes to the callback. The list is null if nothing was
   * saved, and holds only the last batch if there were several saves.
   */
  public void dispose()
  {
    super.dispose();
    if (result != null)
    {
      result.resultConsulta(transacoes);
    }
  }

  public ObjectLov getLovPagador()
  {
    return lovPagador;
  }

  public void setLovPagador(PerfilLov lovPagador)
  {
    this.lovPagador = lovPagador;
  }

  public Perfil getPagador()
  {
    return pagador;
  }

  /**
   * lovPagador must already exist, so initComponents has to run first. A non-null payer is shown
   * and its LOV disabled; null clears the LOV but does not enable it again.
   */
  public void setPagador(Perfil pagador)
  {
    this.pagador = pagador;
    lovPagador.setObject(pagador);
    if (pagador != null)
    {
      lovPagador.setState(false);
    }
  }
}
