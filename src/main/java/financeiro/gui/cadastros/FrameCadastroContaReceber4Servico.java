/*
 * Variant of the receivables form built around a service instead of a chosen account plan. After
 * the base layout is built, the plan and description rows are removed, and service and description
 * rows are appended below the last base row. The plan is loaded from the server using the selected
 * service's idPlanoConta. Choosing a service fills in the description, value and default cost
 * center. Saving follows the base flow but also passes the service. The due date defaults to today
 * when the form opens and after each clear.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.security.PermissoesController;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.gui.lov.ServicoLov;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;

import java.awt.Component;
import java.awt.Window;
import java.rmi.RemoteException;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 *
 * Esta tela possui um serviço utilizado no processo de gerar a conta a receber.
 *
 */
@Permissao(type = "FORM", value = "cadastro.conta.receber.servico")
public class FrameCadastroContaReceber4Servico extends FrameCadastroContaReceber3
{
  public FrameCadastroContaReceber4Servico(Window owner, boolean modal)
  {
    super(owner, modal);
  }

  protected Label lbServico;

  /**
   * Service LOV; the tf prefix does not mean it is a plain text field.
   */
  protected ServicoLov tfServico;

  /**
   * Runs the base layout first, which leaves line at 7. The removed rows 1 and 2 stay empty, and
   * GridBagLayout gives them no height, so the service row at 7 and the description row at 8 close
   * up under the others.
   */
  public void initComponents()
  {
    super.initComponents();
    initTelaInfo("Conta a Receber - Serviço", "Informe os dados da conta a receber...", "conta_receber_40.png");

    panel1.remove(lbPlanoConta);
    panel1.remove(lovPlanoConta);
    panel1.remove(lbDescricao);
    panel1.remove(tfDescricao);

    // The plan is taken from the service, so its label and LOV are removed from panel1 and also
    // hidden. Hiding them keeps them from taking part in the form.
    lbPlanoConta.setVisible(false);
    lovPlanoConta.setVisible(false);

    tfServico = new ServicoLov()
    {
      // A null selection is ignored. Otherwise the service's description and value overwrite the
      // fields, and any default cost center is written into the LOV's code field and then resolved
      // with findByCodigo.
      public void eventSelection(Object objeto)
      {
        Servico serv = (Servico) objeto;
        if (serv == null)
        {
          return;
        }
        FrameCadastroContaReceber4Servico.this.getTfDescricao().setValue(serv.getDescricao());
        tfValor.setValue(serv.getValor());
        if (serv.getIdCentroCustoPadrao() != null)
        {
          lovCentroCusto.getTfCodigo().setText(serv.getIdCentroCustoPadrao().toString());
          lovCentroCusto.findByCodigo();
        }
      }

      public Object populaObjeto() //tratamento de um servico desativo e transformado para ativo
      {
        Servico ser = (Servico) super.populaObjeto();
        ser.setStatus("ATIVO");
        return ser;
      }

      // Opens the service search already filtered to ATIVO with the status filter locked, and runs
      // the search at once, so only active services can be picked.
      public void pesquisar()
      {
        FrameConsultaServico frame = new FrameConsultaServico(FrameCadastroContaReceber4Servico.this, true, this);
        frame.getCbStatus().setValue("ATIVO");
        frame.getCbStatus().setState(false); //desabilitar component para nao poder ser alterado
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(FrameCadastroContaReceber4Servico.this, frame);
      }
    };

    lbServico = new Label("Serviço:*");
    panel1.add(lbServico, label().line(line).col(0));
    panel1.add(tfServico, grid().line(line).col(1).width(8).fill());
    line++;

    lbDescricao = new Label("Descrição:*");
    panel1.add(lbDescricao, label().line(line).col(0));
    panel1.add(tfDescricao, grid().line(line).col(1).width(8).fill());
    line++;

    // Cost center and value can be edited only when the user has the matching permission;
    // otherwise they keep the values set by the service selection.
    lovCentroCusto.setState(PermissoesController.getInstance().validaPermissao(this, "cadastro.conta.receber.servico.editar.centro.custo"));
    tfValor.setState(PermissoesController.getInstance().validaPermissao(this, "cadastro.conta.receber.servico.editar.valor"));

    tfDataVencimento.setValue(DateUtil.getSQLDate());

    // Replaces the base tab order: it starts at the service and leaves out the plan fields, which
    // are no longer on screen.
    setTabOrder(new Component[]
    {tfServico.getTfCodigo(),
    tfServico.getTfDescricao(),
    tfDescricao,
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
   * Lets the anonymous ServicoLov above reach the description field.
   */
  public TextField getTfDescricao()
  {
    return tfDescricao;
  }

  /**
   * Loads the plan by the service's idPlanoConta on each call, and both validaCampos and salvar
   * call it. A lookup error is printed and null is returned, so validation then reports a missing
   * plan even though a service is selected.
   */
  protected PlanoConta getPlanoContaSelecionado()
  {

    Servico serv = tfServico.getObject();
    if (serv == null)
    {
      return null;
    }
    PlanoConta pc = new PlanoConta();
    pc.setIdPlanoConta(serv.getIdPlanoConta());
    try
    {
      pc = with().findByPrimaryKey(pc, Session.getUsuario());
      return pc;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    catch (GenericException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The service is checked before the base rules, so the missing-service message always comes
   * first.
   */
  protected boolean validaCampos()
  {
    if (tfServico.getObject() == null)
    {
      MessagesDialog.informMessage(this, "Informe o serviço");
      tfServico.getTfCodigo().requestFocus();
      return false;
    }
    return super.validaCampos();
  }

  /**
   * tfServico is null until initComponents creates it, so a clear before that point stops after
   * the base reset. Otherwise the service is cleared, focus goes to its code field and the due
   * date goes back to today.
   */
  public void limparCampos()
  {
    super.limparCampos();
    if (tfServico == null)
    {
      return;
    }
    tfServico.clear();
    tfServico.getTfCodigo().requestFocus();
    tfDataVencimento.setValue(DateUtil.getSQLDate());

  }

  /**
   * Same steps as the base salvar, with tfServico.getObject() passed as an extra argument.
   */
  public void salvar()
  {
    if (validaCampos())
    {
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
            transacoes = with(TransacaoHelperManager.class).cadastrarContaReceber(getPlanoContaSelecionado(),
                    lovPagador.getObject(),
                    lovCentroCusto.getObject(),
                    lovUnidadeFisica.getObject(),
                    tfDescricao.getText().trim(),
                    tfNrParcelas.getValue() == null ? 1 : tfNrParcelas.getValue(),
                    tfValor.getValue(),
                    tfDataVencimento.getValue(),
                    tfDataCompetencia.getValue(),
                    tfServico.getObject(),
                    Session.getUsuario());

            if (receber && transacoes.size() > 0)
            {
              FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(FrameCadastroContaReceber4Servico.this, true, transacoes);
              fc.getDtPagamento().setDate(tfDataVencimento.getValue());
              new FrameConfig(FrameCadastroContaReceber4Servico.this, fc);
            }

            limparCampos();
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
            MessagesDialog.showException(FrameCadastroContaReceber4Servico.this, e);
          }
          catch (GenericException e)
          {
            e.printStackTrace();
            MessagesDialog.showException(FrameCadastroContaReceber4Servico.this, e);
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
      loader.permiteCancelar(false);
      loader.execute();
    }
  }
}
