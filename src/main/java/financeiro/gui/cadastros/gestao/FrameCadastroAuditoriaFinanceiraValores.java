/*
 * A Swing search form for auditing the values of a financial consolidation. The user picks a
 * consolidation period, and optionally an org, search text and whether to show only inconsistent
 * rows. pesquisar then loads TransacaoAuditoria rows through MovimentacaoManager into the
 * inherited dados field and the table. Four buttons reprocess the audit, reprocess cost-center
 * data for every listed row, open the payer profile, or open the cost-center split editor. The
 * processing steps chain in a fixed order: processarDados, then processarAuditoria, then
 * pesquisar. Renderers colour the operation sign and paint a value cell red when the row's
 * matching inconsistency flag equals 1.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.pesquisa.FramePesquisa;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "consolidacao.auditoria.financeira")
public class FrameCadastroAuditoriaFinanceiraValores extends FramePesquisa {
  
  protected boolean    editarValores     = false;

  /**
   * The four action buttons are built in initComponents and placed in panelSouth. The visibility
   * of btEditarCentroCusto also controls whether a double-click on a row opens the editor.
   */
  protected Botao      btEditarCentroCusto;
  protected Botao      btProcessarAuditoria;
  protected Botao      btVisualizarFinanceiro;
  protected Botao      btProcessarDadosCC;

  /**
   * The selected consolidation is the one required filter. validaCampos and processarAuditoria
   * read it, and setConsolidacao writes it.
   */
  protected PanelConsolidacaoFinanceira tfConsolidacao;
  /**
   * Starts selected, and its state is passed to findTransacoesAuditoria on every search.
   */
  protected Check                       tfSomenteInconsistencias;
  /**
   * Its getObject() value is passed as the org filter of the search.
   */
  protected ComboBoxOrg tfOrg;

  protected Label       lbConsolidacao;
  protected Label       lbOrg;
  protected Label       lbBuscar;

  public FrameCadastroAuditoriaFinanceiraValores(Window parent, boolean modal) {
    super(parent, modal);
  }

  @Override
  public void initComponents() {
    super.initComponents();

    initTelaInfo("Auditoria Financeira de Valores", "...", "");

    btVisualizarFinanceiro = new Botao(this, "Visualizar Financeiro", null, 'F', "cadastro.financeiro.pagador");
    btEditarCentroCusto = new Botao(this, "Editar Centros de Custo", null, 'E', "cadastro.edicao.rateio.centro.custo");
    btProcessarAuditoria = new Botao(this, "Processar Auditoria", null, 'P', "");
    btProcessarDadosCC = new Botao(this, "Processar Dados CC", null, 'r', "");

    tfSearch.setPreferredSize(200, 24);

    tfConsolidacao = new PanelConsolidacaoFinanceira(this);
    // The panel's own label is hidden because lbConsolidacao is placed in column 0 of the search
    // grid instead.
    tfConsolidacao.getLbConsolidacao().setVisible(false);
    tfSomenteInconsistencias = new Check("Somente Inconsistências");
    tfSomenteInconsistencias.setSelected(true);

    tfOrg = new ComboBoxOrg(true);
    tfOrg.setPreferredSize(new Dimension(150, 23));

    lbBuscar = new Label("Buscar:");
    lbOrg = new Label("Org:");
    lbConsolidacao = new Label("Consolidação:");

    panelSearch.add(lbConsolidacao, label().line(0).col(0));
    panelSearch.add(tfConsolidacao, grid().line(0).col(1).fill());
    panelSearch.add(tfSomenteInconsistencias, grid().line(0).col(2).west().width(4));

    panelSearch.add(lbOrg, label().line(1).col(2));
    panelSearch.add(tfOrg, grid().line(1).col(3).west());

    panelSearch.add(lbBuscar, label().line(1).col(0));
    panelSearch.add(tfSearch, grid().line(1).col(1).fill());
    panelSearch.add(btBuscar, grid().line(1).col(4).east());

    // A double-click opens the cost-center editor only while its button is visible, so hiding the
    // button also disables this path.
    table.addMouse2Click(new IChangeSelection() {
      @Override
      public void onChangeSelection() {
        if (btEditarCentroCusto.isVisible()) {
          editarCentroCusto();
        }
      }
    });

    btVisualizarFinanceiro.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        visualizarFinanceiroPagador();
      }
    });
    btEditarCentroCusto.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        editarCentroCusto();
      }
    });
    btProcessarAuditoria.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processarAuditoria();
      }
    });
    btProcessarDadosCC.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processarDados();
      }
    });

    btVisualizarFinanceiro.setPreferredSize(new Dimension(150, 24));
    btEditarCentroCusto.setPreferredSize(new Dimension(150, 24));
    btProcessarAuditoria.setPreferredSize(new Dimension(120, 24));
    btProcessarDadosCC.setPreferredSize(new Dimension(120, 24));

    panelSouth.add(btEditarCentroCusto);
    panelSouth.add(btVisualizarFinanceiro);
    panelSouth.add(btProcessarAuditoria);
    panelSouth.add(btProcessarDadosCC);

    panelSouth.setVisible(true);
  }

  /**
   * Unlike pesquisar, this returns silently when no consolidation is chosen; no message is shown.
   */
  protected void processarAuditoria() {

    if (tfConsolidacao.getConsolidacao() == null) {
      return;
    }

    Loader loader = new Loader(this) {

      @Override
      public void executaAtividade(Object obj) throws GuiException {
        try {
          MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
          // The audit runs for the current consolidation under the session user.
          om.processarAuditoriaConsolidacao(tfConsolidacao.getConsolidacao(), Session.getUsuario());

        } catch (RemoteException e) {
          e.printStackTrace();
          throw new GuiException(e);
        } catch (GenericException e) {
          e.printStackTrace();
          throw new GuiException(e);
        }

        // Posts to the event dispatch thread a table refresh with the rows still held in dados
        // from the last search. The audited rows arrive later, when finish calls pesquisar.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            FrameCadastroAuditoriaFinanceiraValores.this.table.setDados(FrameCadastroAuditoriaFinanceiraValores.this.dados);
          }
        });
      }

      @Override
      public String getStringItem(Object obj, int index) {
        return "Process. Auditoria...";
      }

      public String getMessagesTermino() {
        return null;
      }

      // After the loader ends, a new search runs so the table shows the rows as the audit left
      // them.
      @Override
      public void finish() {
        super.finish();
        pesquisar();
      }
    };
    loader.execute();
  }

  @Override
  protected boolean validaCampos() {
    if (tfConsolidacao.getConsolidacao() == null) {
      MessagesDialog.informMessage(this, "Informe o período de consolidação");
      return false;
    }
    return true;
  }

  @Override
  public void pesquisar() {

    if (!validaCampos()) {
      return;
    }

    Loader loader = new Loader(this) {

      @Override
      public void executaAtividade(Object obj) throws GuiException {
        try {
          MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
          // The result is stored in the shared dados field, which processarAuditoria's refresh
          // also reads. The arguments are consolidation, org, text, only-inconsistencies flag and
          // user.
          FrameCadastroAuditoriaFinanceiraValores.this.dados = om.findTransacoesAuditoria(tfConsolidacao.getConsolidacao(), tfOrg.getObject(), tfSearch.getValue(), tfSomenteInconsistencias.isSelected(), Session.getUsuario());

        } catch (RemoteException e) {
          e.printStackTrace();
          throw new GuiException(e);
        } catch (GenericException e) {
          e.printStackTrace();
          throw new GuiException(e);
        }

        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            // The table is filled on the event dispatch thread from the dados just loaded.
            FrameCadastroAuditoriaFinanceiraValores.this.table.setDados(FrameCadastroAuditoriaFinanceiraValores.this.dados);
          }
        });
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

  protected void processarDados() {

    // Takes every row currently shown in the table, not only the selected ones.
    ArrayList<TransacaoAuditoria> trans = table.getDados();

    // With an empty table nothing is processed, and the audit is not rerun either.
    if (trans.isEmpty())
      return;

    Loader loader = new Loader(this, trans) {

      @Override
      public void executaAtividade(Object obj) throws GuiException {
        try {
          // The Loader was given the row list, and each call casts obj to one of those rows.
          TransacaoAuditoria ta = (TransacaoAuditoria)obj;

          MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
          // Only the row's transaction id is sent; the second argument is null.
          om.processarDadosCentroCustoTransacao(ta.getIdTransacao(), null, Session.getUsuario());

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (GenericException e) {
          e.printStackTrace();
          throw new GuiException(e);
        }
      }

      @Override
      public String getStringItem(Object obj, int index) {
        // Progress text is 1-based. For example, index 0 of a 5-row list reads "Gravando Dados 1
        // de 5".
        return "Gravando Dados " + (index+1) + " de " + getDados().size();
      }

      public String getMessagesTermino() {
        return null;
      }

      @Override
      public void finish() {
        // The audit call is posted through invokeLater. It starts its own Loader, whose finish in
        // turn runs pesquisar, completing the chain.
        super.finish();
        // after reprocessing the cost center data, rerun the audit
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            processarAuditoria();
          }
        });
      }
    };
    loader.execute();
  }

  /**
   * These FramePesquisa hooks return null or empty values. The rows here come from the overridden
   * pesquisar through MovimentacaoManager.
   */
  protected TransacaoAuditoria newInstanceClass() {
    return new TransacaoAuditoria();
  }

  protected Integer getLimit() {
    return null;
  }

  protected Class getClasse() {
    return TransacaoAuditoria.class;
  }

  protected String getGroupByDefault() {
    return "";
  }

  protected String getOrderByDefault() {
    return "";
  }

  protected String[] getFieldsSearch() {
    return new String[0];
  }

  protected String getQuery() {
    return null;
  }

  protected String getWhere() {
    return null;
  }

  /**
   * Each CellConfig takes a header, a row property and a width. The headers of the value columns
   * must match the case labels in updateRenderers exactly; renaming one stops its red
   * highlighting.
   */
  public ArrayList<CellConfig> getColumnsConfig() {
    ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
    columns.add(new CellConfig("Nr.", "$nr", 40));
    columns.add(new CellConfig("+/-", "operacaoTransacao", 40));
    columns.add(new CellConfig("Código", "idTransacao", 60));
    columns.add(new CellConfig("Nome", "nome", 150));

    // Fourteen value columns, counting from here down to "Soma Itens Liquido", have a matching
    // inconsistency flag in the renderer. Number, sign, code, name, due date, situação, status and
    // org have none.
    columns.add(new CellConfig("Original", "valorOriginal", 80));
    columns.add(new CellConfig("Valor", "valor", 80));
    columns.add(new CellConfig("Vlr Convênios", "valorConvenios", 80));

    columns.add(new CellConfig("Vlr Pago", "valorPago", 80));
    columns.add(new CellConfig("Vlr Encargos", "valorEncargos", 80));
    columns.add(new CellConfig("Vlr Descontos", "valorDescontos", 80));

    columns.add(new CellConfig("Vlr Bruto CC", "valorBrutoCC", 80));
    columns.add(new CellConfig("Vlr Liquido CC", "valorLiquidoCC", 80));
    columns.add(new CellConfig("Vlr Convênios CC", "valorConveniosCC", 80));

    columns.add(new CellConfig("Vlr Pago CC", "valorPagoCC", 80));
    columns.add(new CellConfig("Vlr Encargos CC", "valorEncargosCC", 80));
    columns.add(new CellConfig("Vlr Descontos CC", "valorDescontosCC", 80));

    columns.add(new CellConfig("Soma Itens Bruto", "somaItensBruto", 80));
    columns.add(new CellConfig("Soma Itens Liquido", "somaItensLiquido", 80));

    columns.add(new CellConfig("Data Vencimento", "dataVencimento", 120));
    columns.add(new CellConfig("Situação", "situacao", 120));
    columns.add(new CellConfig("Status", "status", 120));

    columns.add(new CellConfig("Org", "organizacao", 50));

    return columns;
  }


  /**
   * No extra filters are set; filtering comes from the search-panel fields passed in pesquisar.
   */
  public void updateFilters() {
  }

  @Override
  public void updateRenderers() {

    ArrayList<String> cols = new ArrayList<String>();
    // The model's column headers are copied into a list so contains can check whether the "+/-"
    // column is present before a renderer is attached.
    cols.addAll(Arrays.asList(table.getModelBase().getColumns()));

    if (cols.contains("+/-")) {
      table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          setText((String) value);
          Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
          // The sign is drawn bold at size 16.
          comp.setFont(new Font("SansSerif", Font.BOLD, 16));
          // RECEITA is drawn blue, DESPESA red, and any other string black. A null value keeps
          // whatever colour the component already had.
          if (value != null && value instanceof String) {
            if (Transacao.RECEITA.equals((String) value)) {
              comp.setForeground(Color.BLUE);
            } else if (Transacao.DESPESA.equals((String) value)) {
              comp.setForeground(Color.RED);
            } else {
              comp.setForeground(Color.BLACK);
            }
          }
          return comp;
        }
      });
    }

    // shows inconsistent values in red
    ColumnRenderer crInc = new ColumnRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
        // The row object is taken from the rendering table's data list at the given row index.
        TransacaoAuditoria ta = (TransacaoAuditoria) ((TableBase)tableB).getDados().get(row);

        if (ta == null) {
          return comp;
        }

        // The header of the column being drawn decides which flag is checked.
        String colName = FrameCadastroAuditoriaFinanceiraValores.this.table.getColumnName(column);
        boolean inc = false;
        // Each flag is compared with 1. For example, getIncPago() equal to 1 turns "Vlr Pago" red.
        // Any other flag value, or a header not listed here, leaves inc false, so the cell is
        // drawn black.
        switch (colName) {
          case "Original":
            inc = Validate.eq(ta.getIncOriginal(), 1);
            break;
          case "Valor":
            inc = Validate.eq(ta.getIncValor(), 1);
            break;
          case "Vlr Convênios":
            inc = Validate.eq(ta.getIncConvenios(), 1);
            break;
          case "Soma Itens Bruto":
            inc = Validate.eq(ta.getIncSomaItensBruto(), 1);
            break;
          case "Soma Itens Liquido":
            inc = Validate.eq(ta.getIncSomaItensLiquido(), 1);
            break;
          case "Vlr Pago":
            inc = Validate.eq(ta.getIncPago(), 1);
            break;
          case "Vlr Encargos":
            inc = Validate.eq(ta.getIncEncargos(), 1);
            break;
          case "Vlr Descontos":
            inc = Validate.eq(ta.getIncDescontos(), 1);
            break;
          case "Vlr Bruto CC":
            inc = Validate.eq(ta.getIncBrutoCC(), 1);
            break;
          case "Vlr Liquido CC":
            inc = Validate.eq(ta.getIncLiquidoCC(), 1);
            break;
          case "Vlr Convênios CC":
            inc = Validate.eq(ta.getIncConveniosCC(), 1);
            break;
          case "Vlr Pago CC":
            inc = Validate.eq(ta.getIncPagoCC(), 1);
            break;
          case "Vlr Encargos CC":
            inc = Validate.eq(ta.getIncEncargosCC(), 1);
            break;
          case "Vlr Descontos CC":
            inc = Validate.eq(ta.getIncDescontosCC(), 1);
            break;
        }

        // crInc is one instance shared by all fourteen columns, so each call sets the colour in
        // both directions.
        if (inc) {
          comp.setForeground(Color.RED);
        } else {
          comp.setForeground(Color.BLACK);
        }
        return comp;
      }
    };

    // Registers the shared renderer under the same fourteen headers that the switch handles.
    table.addCellRenderer("Original", crInc);
    table.addCellRenderer("Valor", crInc);
    table.addCellRenderer("Vlr Convênios", crInc);
    table.addCellRenderer("Soma Itens Bruto", crInc);
    table.addCellRenderer("Soma Itens Liquido", crInc);

    table.addCellRenderer("Vlr Pago", crInc);
    table.addCellRenderer("Vlr Encargos", crInc);
    table.addCellRenderer("Vlr Descontos", crInc);

    table.addCellRenderer("Vlr Bruto CC", crInc);
    table.addCellRenderer("Vlr Liquido CC", crInc);
    table.addCellRenderer("Vlr Convênios CC", crInc);

    table.addCellRenderer("Vlr Pago CC", crInc);
    table.addCellRenderer("Vlr Encargos CC", crInc);
    table.addCellRenderer("Vlr Descontos CC", crInc);
  }

  protected void visualizarFinanceiroPagador() {
    TransacaoAuditoria parc = (TransacaoAuditoria) table.getOnlySelectedItem();

    // Returns without a message when no single row is returned or the row has no profile id.
    if (parc == null || parc.getIdPerfil() == null) {
      return;
    }

    // A Perfil holding only the id is used as the key to load the full record by primary key.
    Perfil perfil = new Perfil();
    perfil.setIdPerfil(parc.getIdPerfil());
    try {
      ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
      perfil = om.findByPrimaryKey(perfil, Session.getUsuario());

      // The payer frame is created with true and the loaded profile, then handed to FrameConfig.
      FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, true, perfil);
      new FrameConfig(this, fc);
    } catch (RemoteException e) {
      // Both failure types print the trace and show the same message.
      e.printStackTrace();
      MessagesDialog.informMessage(this, "Não foi possível carregar o pagador");
    } catch (GenericException e) {
      e.printStackTrace();
      MessagesDialog.informMessage(this, "Não foi possível carregar o pagador");
    }

  }

  protected void editarCentroCusto() {

    // Works on the single selected row; nothing happens when none is returned.
    TransacaoAuditoria mov = (TransacaoAuditoria) table.getOnlySelectedItem();

    if (mov == null) {
      return;
    } else {
      Transacao transacao = new Transacao();
      transacao.setIdTransacao(mov.getIdTransacao());

      try {
        // The full Transacao is loaded by id through the inherited with() manager.
        transacao = with().findByPrimaryKey(transacao, Session.getUsuario());

        // A null lookup result opens nothing and shows no message.
        if (transacao != null) {
          FrameCadastroEdicaoRateioCentroCusto fc = new FrameCadastroEdicaoRateioCentroCusto(this, true, transacao);
          new FrameConfig(this, fc);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        MessagesDialog.informMessage(this, "Não foi possível carregar a transação");
      } catch (GenericException e) {
        e.printStackTrace();
        MessagesDialog.informMessage(this, "Não foi possível carregar a transação");
      }
    }
  }

  /**
   * Lets a caller preset the consolidation period; it does not start a search by itself.
   */
  public void setConsolidacao(ConsolidacaoFinanceira cf) {
    tfConsolidacao.setConsolidacao(cf);
  }
}
