/*
 * Cheque search screen built on FramePesquisa. initComponents lays out the filters (free text,
 * payer/supplier, account, receipt date range, situation, organization), the results table with a
 * Valor total, and a south bar of action buttons. getQuery, getWhere, getFieldsSearch and the
 * group and order defaults supply the SQL pieces that pesquisar runs. Most static action methods
 * first check the selected cheques' situation, ask for a date, reason or account through modal
 * dialogs, and then either drive a Loader that calls ChequeManager for each cheque or update each
 * cheque directly. Methods that take an IResultConsulta pass it to their Loader through
 * populaCampos before execute, and the Loader's finish calls it so the screen re-runs pesquisar.
 */
package financeiro.gui.pesquisa;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroCheque2;
import financeiro.gui.cadastros.FrameCadastroChequeNovoTalao;
import financeiro.gui.cadastros.FrameCadastroDevolucaoCheque;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.FrameMotivoObservacao;
import financeiro.gui.consultas.FrameConsultaConta;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;
import financeiro.persistencia.tables.Transacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "pesquisa.cheque")
public class FramePesquisaCheque extends FramePesquisa {
    /**
     * Opens the new cheque/talão screen through novoCheque, which re-runs the search once that
     * screen closes.
     */
    private Botao btNovoCheque;
    /**
     * Pop-up menu holding the cheque actions; every item except Dados do Cheque passes
     * table.getSelectedItens(), so these actions work on a multi-row selection.
     */
    private ButtonPopUp btCheque;
    private ButtonPopUp btVisualizarFinanceiro;
    private Botao btEmitirRelatorio;

    /**
     * A selected profile restricts results to cheques where it is either the payer or the
     * supplier; see the OR condition in getWhere.
     */
    private PerfilLov tfPerfil;
    private ContaLov tfConta;
    /**
     * Start and end of the receipt range, compared inclusively against ch.data_recebimento_idx in
     * getWhere; initComponents fills them with the first and last day of the current month.
     */
    private SQLData tfDataRecebimentoInicio;
    private SQLData tfDataRecebimentoFim;
    /**
     * Multi-choice situation filter; its toFilterSQL output for ch.situacao is appended to the
     * where clause as-is.
     */
    protected ComboCheckBox tfSituacaoCheque;
    /**
     * Read by getWhere; when ticked, results are limited to the id_org of
     * Session.getOrganizacao().
     */
    private Check tfSomenteChequesDestaOrganizacao;
    protected ComboBoxOrg tfOrg;

    public FramePesquisaCheque(Window parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public void initComponents() {
        // Called first; the rest of this method adds to the inherited panelSearch, table and
        // panelSouth and uses tfSearch and btBuscar.
        super.initComponents();

        initTelaInfo("Histórico de Cheques", "Pesquisa de Cheques...", "cheque_40.png");

        tfSituacaoCheque = new ComboCheckBox("ch.situacao");
        btCheque = new ButtonPopUp(this, "Cheque", null, 'C', "");
        btNovoCheque = new Botao(this, "Novo Cheque/Talão", "", 'N', "cheque.cadastro.talao.cheque");
        btVisualizarFinanceiro = new ButtonPopUp(this, "Visualizar Financeiro", null, 'F', "cadastro.financeiro.pagador");
        btEmitirRelatorio = new Botao(this, "Emitir Relatório", null, 'R', "cheque.emitir.relatorio");
        btEmitirRelatorio.setVisible(false);

        tfPerfil = new PerfilLov();
        tfDataRecebimentoInicio = new SQLData();
        tfDataRecebimentoFim = new SQLData();
        // getMesAtual(true) gives day 1 and getMesAtual(false) the last day of the current month,
        // so by default the search covers the whole month.
        tfDataRecebimentoInicio.setValue(getMesAtual(true));
        tfDataRecebimentoFim.setValue(getMesAtual(false));

        tfConta = new ContaLov();
        tfPerfil.hideEditButton();
        tfConta.setPreferredSize(220);
        tfPerfil.setPreferredSize(220);

        // Search panel grid: row 0 free text, row 2 payer/supplier, row 3 account plus receipt
        // range, row 4 situation plus the search button, row 5 organization; nothing is placed on
        // row 1.
        panelSearch.add(new Label("Buscar:"), label().line(0).col(0));
        panelSearch.add(tfSearch, grid().line(0).col(1).width(5).fill());

        panelSearch.add(new Label("Pagador/Fornecedor:"), label().line(2).col(0));
        panelSearch.add(tfPerfil, grid().line(2).col(1).fill().width(5));

        panelSearch.add(new Label("Conta/Caixa:"), label().line(3).col(0));
        panelSearch.add(tfConta, grid().line(3).col(1).fill());
        panelSearch.add(new Label("Receb. de:"), label().line(3).col(2));
        panelSearch.add(tfDataRecebimentoInicio, grid().line(3).col(3));
        panelSearch.add(new Label("Até:"), label().line(3).col(4));
        panelSearch.add(tfDataRecebimentoFim, grid().line(3).col(5));

        panelSearch.add(btBuscar, grid().line(4).col(5));


        tfSomenteChequesDestaOrganizacao = new Check("Somente cheques desta organização.");
        tfOrg = new ComboBoxOrg();
        tfOrg.setPreferredSize(220);
        // Semicolon-separated pairs, each pair repeating the same situation name on both sides of
        // the comma, one pair for each of the eight situations the filter offers.
        tfSituacaoCheque.setItens("ABERTO,ABERTO;" +
                "DEPOSITADO,DEPOSITADO;" +
                "CONCILIADO,CONCILIADO;" +
                "REPASSADO,REPASSADO;" +
                "DEVOLVIDO,DEVOLVIDO;" +
                "CANCELADO,CANCELADO;" +
                "RESGATADO,RESGATADO;" +
                "ESTORNADO,ESTORNADO");

        // Double-clicking a row opens the same detail screen as the Dados do Cheque menu item.
        table.addMouse2Click(new IChangeSelection() {
            public void onChangeSelection() {
                dadosCheque();
            }
        });

        new Panel();

        panelSearch.add(new Label("Situação:"), label().line(4).col(0));
        panelSearch.add(tfSituacaoCheque, grid().line(4).col(1).fill());
        panelSearch.add(new Label("Org:"), label().line(5).col(0));
        panelSearch.add(tfOrg, grid().line(5).col(1).width(4).west());

        // Each callback-based item passes this frame as owner, the current selection and an
        // IResultConsulta that re-runs pesquisar when the action method invokes it.
        btCheque.addMenuItem("Depositar", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                depositarCheque(FramePesquisaCheque.this, table.getSelectedItens(), new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        pesquisar();
                    }
                });
            }
        });
        btCheque.addMenuItem("Registrar Devolução", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                devolver(FramePesquisaCheque.this, table.getSelectedItens(), new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        pesquisar();
                    }
                });
            }
        });
        btCheque.addMenuItem("Conciliar Cheque", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                baixar(FramePesquisaCheque.this, table.getSelectedItens(), new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        pesquisar();
                    }
                });
            }
        });
        btCheque.addMenuItem("Cancelar Cheque", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelar(FramePesquisaCheque.this, table.getSelectedItens(), new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        pesquisar();
                    }
                });
            }
        });
        btCheque.addMenuItem("Resgatar Cheque", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                resgatar(FramePesquisaCheque.this, table.getSelectedItens(), new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        pesquisar();
                    }
                });
            }
        });
        // estornarCheque takes no callback and updates synchronously; this item does not call
        // pesquisar itself.
        btCheque.addMenuItem("Estornar Cheque", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                estornarCheque(FramePesquisaCheque.this, table.getSelectedItens());
            }
        });
        // Works on the single selected row through dadosCheque, not on the multi-selection.
        btCheque.addMenuItem("Dados do Cheque", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                dadosCheque();
            }
        });
        btCheque.addMenuItem("Cancelar Operação de Depósito", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelarDepositos(FramePesquisaCheque.this, table.getSelectedItens(), new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        pesquisar();
                    }
                });
            }
        });
        // The four undo operations below update cheques synchronously without a Loader, so
        // pesquisar can run right after the call returns and already see the saved changes.
        btCheque.addMenuItem("Cancelar Operação de Conciliação", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelarConciliacao(FramePesquisaCheque.this, table.getSelectedItens());
                pesquisar();
            }
        });
        btCheque.addMenuItem("Cancelar Operação de Estorno", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelarEstorno(FramePesquisaCheque.this, table.getSelectedItens());
                pesquisar();
            }
        });
        btCheque.addMenuItem("Cancelar Operação de Resgate", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelarResgate(FramePesquisaCheque.this, table.getSelectedItens());
                pesquisar();
            }
        });
        btCheque.addMenuItem("Cancelar Operação de Devolução", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelarDevolucao(FramePesquisaCheque.this, table.getSelectedItens());
                pesquisar();
            }
        });

        btCheque.setPreferredSize(new Dimension(100, 24));
        btCheque.hideNoItens();

        // Both items open the financial screen for a profile taken from the single selected
        // cheque: the payer for the first item, the supplier for the second.
        btVisualizarFinanceiro.addMenuItem("Financeiro do Pagador", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                visualizarFinanceiroPagador();
            }
        });
        btVisualizarFinanceiro.addMenuItem("Financeiro do Fornecedor/Repasse", null, null, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                visualizarFinanceiroFornecedor();
            }
        });

        // The only listener on the new-cheque button; novoCheque refreshes the results after its
        // modal screen closes.
        btNovoCheque.addActionListener(new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                novoCheque();
            }
        });
        btNovoCheque.setPreferredSize(new Dimension(130, 24));
        btVisualizarFinanceiro.setPreferredSize(new Dimension(150, 24));
        btEmitirRelatorio.setPreferredSize(new Dimension(100, 24));


        // Total shown under the Valor column, built from valorCheque and given _operacao, the same
        // field displayed in the +/- column, as its operation field.
        TotalSaldoOperacao totalValor = new TotalSaldoOperacao("valorCheque");
        totalValor.setFieldOperacao("_operacao");

        table.addTotalColumn("Valor", totalValor);

        panelSouth.add(btNovoCheque);

        panelSouth.add(btCheque);
        panelSouth.add(btVisualizarFinanceiro);
        panelSouth.add(btEmitirRelatorio);

        panelSouth.setVisible(true);
    }

    protected Dimension getTablePreferedSize() {
        return new Dimension(700, 350);
    }

    /**
     * Takes the select generated by Cheque.toSelect and removes everything from the first "group
     * by" to the end of the text. The generated text must contain "group by": otherwise indexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException. replace removes every
     * occurrence of that tail.
     */
    protected String getQuery() {
        String query = new Cheque().toSelect();
        String group = query.substring(query.indexOf("group by"), query.length());
        query = query.replace(group, "");
        return query;
    }

    /**
     * Builds extra conditions that each start with AND, so the result must follow an existing
     * condition; with no filter set it is just " ". Example: profile 42 and account 7 with no
     * dates give "  and (ch.id_pagador = 42 or ch.id_fornecedor = 42 )  and ch.id_agencia_conta =
     * 7".
     */
    protected String getWhere() {
        String where = " ";

        if (tfSomenteChequesDestaOrganizacao.isSelected()) {
            where += "AND ch.id_org = '" + Session.getOrganizacao().getId_org() + "' ";
        }

        // One profile id is tested against both the payer and the supplier column, so cheques
        // where it plays either role are returned.
        if (tfPerfil.getObject() != null) {
            where += (" and (ch.id_pagador = " + tfPerfil.getObject().getIdPerfil() + " or ch.id_fornecedor = " + tfPerfil.getObject().getIdPerfil() + " ) ");
        }
        if (tfConta.getObject() != null) {
            where += " and ch.id_agencia_conta = " + tfConta.getObject().getIdAgenciaConta();
        }
        // Each bound is added only when set, so clearing one field leaves that side of the range
        // open; both comparisons use the text from Util.dateFormat.
        if (tfDataRecebimentoInicio.getValue() != null) {
            where += " and ch.data_recebimento_idx >= '" + Util.dateFormat.format(tfDataRecebimentoInicio.getValue()) + "' ";
        }
        if (tfDataRecebimentoFim.getValue() != null) {
            where += " and ch.data_recebimento_idx <= '" + Util.dateFormat.format(tfDataRecebimentoFim.getValue()) + "' ";
        }
        // toFilterSQL can return null, which is treated as no situation filter.
        String strSituacao = tfSituacaoCheque.toFilterSQL("ch.situacao");
        where += (strSituacao != null ? strSituacao : "");

        return where;
    }

    protected Cheque newInstanceClass() {
        return new Cheque();
    }

    protected Integer getLimit() {
        return null;
    }

    protected Class<Cheque> getClasse() {
        return Cheque.class;
    }

    /**
     * Grouping on ch.id_cheque yields one row per cheque even where the joined tables would repeat
     * it.
     */
    protected String getGroupByDefault() {
        return " group by ch.id_cheque ";
    }

    /**
     * Newest receipt first; ordering uses trr.data_recebimento, while the receipt filters use
     * ch.data_recebimento_idx.
     */
    protected String getOrderByDefault() {
        return " order by trr.data_recebimento desc ";
    }

    /**
     * Columns matched by the free-text box; the aliases p, pf and agc belong to the select that
     * getQuery takes from Cheque.toSelect.
     */
    protected String[] getFieldsSearch() {
        return new String[]{"p.nome", "pf.nome", "ch.cheque_numero", "ch.situacao", "agc.nome"};
    }

    /**
     * Each CellConfig pairs a header, a Cheque property and a width. The headers also serve as
     * lookup keys: updateFilters and updateRenderers find columns by titles such as "Dt.
     * Recebimento", "+/-" and "Situação", so renaming a header here detaches its filter or
     * renderer.
     */
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("+/-", "_operacao", 50));
        columns.add(new CellConfig("Nr. Cheque", "chequeNumero", 110));
        columns.add(new CellConfig("Pagador", "_pagador", 200));
        columns.add(new CellConfig("Fornecedor/Repassado para", "_fornecedor", 200));
        columns.add(new CellConfig("Valor", "valorCheque", 100));
        columns.add(new CellConfig("Situação", "situacao", 120));
        columns.add(new CellConfig("Conta", "_agenciaConta", 130));
        columns.add(new CellConfig("Dt. Recebimento", "dataRecebimento", 110));
        columns.add(new CellConfig("Status Recebimento", "_statusRecebimento", 100));
        columns.add(new CellConfig("Dt. Repasse", "dataRepasse", 110));
        columns.add(new CellConfig("Dt. Dep.", "dataDeposito", 110));
        columns.add(new CellConfig("Dt. Prev. Dep", "dataPrevistaDeposito", 110));
        // Dt. Conciliação and Dt. Baixa both read dataBaixa, so the two columns show the same
        // value.
        columns.add(new CellConfig("Dt. Conciliação", "dataBaixa", 110));
        columns.add(new CellConfig("Dt. Resgate", "dataResgate", 110));
        columns.add(new CellConfig("Dt. Baixa", "dataBaixa", 110));
        columns.add(new CellConfig("Nr. Devoluções", "_nrDevolucao", 100));
        columns.add(new CellConfig("ID Cheque", "idCheque", 70));
        columns.add(new CellConfig("Mot. Dev. 1", "_motivoDevolucaoCheque1", 100));
        columns.add(new CellConfig("Dt. Dev. 1", "dataDevolucao1", 110));
        columns.add(new CellConfig("Mot. Dev. 2", "_motivoDevolucaoCheque2", 100));
        columns.add(new CellConfig("Dt. Dev. 2", "dataDevolucao2", 110));
        return columns;
    }

    /**
     * Column set for the grouped or ordered view; it reads operacao and valor rather than the
     * _operacao and valorCheque used in getColumnsConfig.
     */
    public ArrayList<CellConfig> getColumnsGroupOrder() {
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("+/-", "operacao", 50));
        columns.add(new CellConfig("Nr. Cheque", "chequeNumero", 80));
        columns.add(new CellConfig("Pagador/Fornecedor", "_pagadorFornecedor", 150));
        columns.add(new CellConfig("Valor", "valor", 80));
        columns.add(new CellConfig("Situação", "situacao", 100));
        columns.add(new CellConfig("Conta", "_agenciaConta", 70));
        return columns;
    }

    /**
     * Adds date-range filters keyed by header title. Each filter targets its own SQL column; for
     * example, Dt. Recebimento uses ch.data_recebimento_idx, the same column as the receipt fields
     * in getWhere.
     */
    public void updateFilters() {
        table.addFilter("Dt. Recebimento", new DateFilter(this, "ch.data_recebimento_idx"));
        table.addFilter("Dt. Repasse", new DateFilter(this, "ch.data_repasse"));
        table.addFilter("Dt. Dep.", new DateFilter(this, "ch.data_deposito"));
        table.addFilter("Dt. Prev. Dep", new DateFilter(this, "ch.data_prevista_deposito_idx"));
        table.addFilter("Dt. Dev. 1", new DateFilter(this, "ch.data_devolucao_1"));
        table.addFilter("Dt. Dev. 2", new DateFilter(this, "ch.data_devolucao_2"));
        table.addFilter("Dt. Baixa", new DateFilter(this, "ch.data_baixa_idx"));
    }

    @Override
    public void updateRenderers() {
        // Copies the current column titles so each renderer is installed only when its header is
        // present in the model; otherwise the getColumn lookup would fail.
        ArrayList<String> cols = new ArrayList<>();
        cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
        if (cols.contains("+/-")) {
            // Draws the operation mark in bold 16pt: blue when it equals Transacao.RECEITA, red
            // for Transacao.DESPESA, black for any other string. A null value skips the colour
            // choice and keeps the base renderer's foreground.
            table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
                public Component getTableCellRendererComponent(JTable tableB, Object value,
                                                               boolean isSelected, boolean hasFocus, int row, int column) {
                    setText((String) value);
                    Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
                    comp.setFont(new Font("SansSerif", Font.BOLD, 16));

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
        if (cols.contains("Situação")) {
            // Colours the cell with getCorSituacao of the Cheque at that row. The size check
            // guards against a row index past the end of the data list, and such a row is painted
            // white.
            table.getColumn("Situação").setCellRenderer(new ColumnRenderer() {
                public Component getTableCellRendererComponent(JTable tableB, Object value,
                                                               boolean isSelected, boolean hasFocus, int row, int column) {
                    Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
                    Cheque ch = null;
                    if (((TableBase) tableB).getDados().size() > row) {
                        ch = (Cheque) ((TableBase) tableB).getDados().get(row);
                    }
                    if (ch != null) {
                        comp.setBackground(ch.getCorSituacao());
                    } else {
                        comp.setBackground(Color.WHITE);
                    }
                    return comp;
                }
            });
        }

    }

    /**
     * Checks every cheque before asking anything: one CANCELADO, CONCILIADO or DEPOSITADO cheque
     * stops the whole batch with a message. It then asks for the redemption date and runs
     * ChequeManager.resgatarCheque for each cheque through a Loader. A failing cheque is shown and
     * flags error, which removes the success message; finish then calls the callback.
     */
    public static void resgatar(final Window owner, final ArrayList<Cheque> cheques, final IResultConsulta result) {
        if (cheques.size() > 0) {
            for (Cheque cheque : cheques) {
                if (cheque.getSituacao().equals(Cheque.CANCELADO) || cheque.getSituacao().equals(Cheque.CONCILIADO)) {
                    MessagesDialog.informMessage(owner, "Não é possível resgatar cheques CONCILIADOS ou CANCELADOS!");
                    return;
                } else if (cheque.getSituacao().equals(Cheque.DEPOSITADO)) {
                    MessagesDialog.informMessage(owner, "Não é possível resgatar cheques DEPOSITADOS");
                    return;
                }
            }

            // Choosing Voltar aborts; any other value goes on to the date check.
            DateDialog dd = new DateDialog(owner, "Data", "Informe a data de resgate do cheque:", new String[]{"Resgatar Cheques", "Voltar"});
            if ("Voltar".equals(dd.getValueSelected())) {
                return;
            }
            final Date data = DateUtil.getSQLDate((java.util.Date) dd.getDate());
            if (dd.getDate() == null) {
                MessagesDialog.informMessage(owner, "Informe o campo data.");
                return;
            }


            // The Loader's own result field hides the parameter of the same name, so it stays null
            // until populaCampos(result) below fills it; without that call, finish would never
            // trigger the refresh.
            Loader loader = new Loader(owner, cheques) {
                boolean error = false;
                IResultConsulta result;

                public void executaAtividade(Object obj) throws GuiException {
                    Cheque cheque = (Cheque) obj;

                    try {
                        ChequeManager om = FacadeFactoryLocal.newInstance(ChequeManager.class);
                        om.resgatarCheque(cheque, data, Session.getUsuario());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        MessagesDialog.showException(owner, e);
                        error = true;
                    } catch (GenericException e) {
                        e.printStackTrace();
                        MessagesDialog.showException(owner, e);
                        error = true;
                    }
                }

                // Progress text is 1-based: the third of ten cheques shows "3 de 10 - Cheques ".
                public String getStringItem(Object obj, int nr) {
                    return (nr + 1) + " de " + getDados().size() + " - Cheques ";
                }

                // Returns null once any cheque has failed, so no success text is given; error is
                // never reset, so a single failure covers the whole batch.
                public String getMessagesTermino() {
                    if (error) {
                        return null;
                    } else {
                        return "Resgate realizado com sucesso!";
                    }
                }

                public void finish() {
                    if (result != null) {
                        result.resultConsulta(null);
                    }
                }

                public void populaCampos(Object obj) {
                    if (obj instanceof IResultConsulta) {
                        result = (IResultConsulta) obj;
                    }
                }
            };
            loader.populaCampos(result);
            loader.execute();

        } else {
            MessagesDialog.informMessage(owner, "Selecione os cheques que deseja cancelar");
        }
    }

    /**
     * Asks in turn for confirmation, a cancellation date and a non-empty reason, and each step can
     * abort; no situation check is made here. It then calls ChequeManager.cancelarCheque for each
     * cheque inside a Loader. Any Exception is caught per cheque, shown and recorded in error, so
     * it never reaches the Loader.
     */
    public static void cancelar(final Window owner, ArrayList<Cheque> cheques, IResultConsulta result) {
        if (cheques.size() > 0) {
            if (!MessagesDialog.confirmMessageSimNao(owner, "Cancelar Cheque",
                    "O cancelamento de cheque pode realizar o extorno do recebimento\n" +
                    "automaticamente caso esteja configurado.\n\nDeseja Continuar?")) {
                return;
            }
            DateDialog dd = new DateDialog(owner, "Data", "Informe a data de cancelamento do cheque:", new String[]{"Cancelar Cheques", "Voltar"});
            if ("Voltar".equals(dd.getValueSelected())) {
                return;
            }
            // The converted Timestamp, not the raw dialog date, is what the null check tests.
            final Timestamp data = DateUtil.getTimestamp((java.util.Date) dd.getDate());
            if (data == null) {
                MessagesDialog.informMessage(owner, "Informe o campo data.");
                return;
            }


            // The reason is read after FrameConfig returns, which depends on the frame having been
            // built modal (true); the frame is then disposed, and a null or empty reason stops the
            // action.
            FrameMotivoObservacao frame = new FrameMotivoObservacao(owner, true, "Informe o motivo do cancelamento dos cheques...");
            new FrameConfig(owner, frame);
            final String motivo = frame.getMotivo();
            frame.dispose();

            if (motivo == null || motivo.equals("")) {
                MessagesDialog.informMessage(owner, "Deve ser informado um motivo para o cancelamento do cheque.");
                return;
            }


            Loader loader = new Loader(owner, cheques) {
                boolean error = false;
                IResultConsulta result;

                public void executaAtividade(Object obj) throws GuiException {
                    Cheque cheque = (Cheque) obj;

                    try {
                        ChequeManager om = FacadeFactoryLocal.newInstance(ChequeManager.class);
                        om.cancelarCheque(cheque, motivo, data, Session.getUsuario());
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessagesDialog.showException(owner, e);
                        error = true;
                    }
                }

                public String getStringItem(Object obj, int nr) {
                    return (nr + 1) + " de " + getDados().size() + " - Cheques ";
                }

                public String getMessagesTermino() {
                    if (error) {
                        return null;
                    } else {
                        return "Cancelamento realizado com sucesso!";
                    }
                }

                public void finish() {
                    if (result != null) {
                        result.resultConsulta(null);
                    }
                }

                public void populaCampos(Object obj) {
                    if (obj instanceof IResultConsulta) {
                        result = (IResultConsulta) obj;
                    }
                }
            };
            loader.populaCampos(result);
            loader.execute();

        } else {
            MessagesDialog.informMessage(owner, "Selecione os cheques que deseja cancelar");
        }
    }

    /**
     * Accepts only ABERTO cheques, or DEVOLVIDO ones without a second return date; the first
     * cheque that breaks this stops everything. Example: a cheque returned once (dataDevolucao2
     * null) passes, while one returned twice is refused. It then asks for the date and opens a
     * picker of active bank accounts; choosing one calls depositar with that account, the date,
     * the same cheques and the callback.
     */
    public static void depositarCheque(final Window owner, final ArrayList<Cheque> cheques, final IResultConsulta result) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja depositar.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (cheque.getSituacao().equals(Cheque.ABERTO) || cheque.getSituacao().equals(Cheque.DEVOLVIDO)) {
                if (cheque.getSituacao().equals(Cheque.DEVOLVIDO) && (cheque.getDataDevolucao2() != null)) {
                    MessagesDialog.informMessage(owner, "O cheque nr. " + cheque.getChequeNumero() + " do Pagador " + cheque.get_pagador() + " não pode ser depositado pois já foi \n" +
                            "registrada a data da segunda devolução");
                    return;
                }
            } else {
                MessagesDialog.informMessage(owner, "Somente cheques com situação ABERTO ou DEVOLVIDOS em primeira instância podem ser depositados");
                return;
            }
        }
        // No Voltar option is offered here; a missing date is what stops the action.
        DateDialog dd = new DateDialog(owner, "Data", "Informe a data de depósito do cheque:", new String[]{"Depositar Cheques"});
        final Date data = DateUtil.getSQLDate((java.util.Date) dd.getDate());
        if (data == null) {
            MessagesDialog.informMessage(owner, "Informe o campo data.");
            return;
        }

        // The deposit continues only from this callback, so nothing is deposited unless an
        // AgenciaConta is chosen in the picker.
        FrameConsultaConta windowConsulta = new FrameConsultaConta(owner, true, new IResultConsulta() {
            public void resultConsulta(Object obj) {
                if (obj instanceof AgenciaConta) {
                    FramePesquisaCheque.depositar(owner, (AgenciaConta) obj, data, cheques, result);
                }
            }

        });

        windowConsulta.setTipoConta(AgenciaConta.CONTA_BANCARIA);
        windowConsulta.setStatus(AgenciaConta.ATIVO);
        windowConsulta.pesquisar();
        windowConsulta.setMultipleSelection(false);
        new FrameConfig(owner, windowConsulta);
    }

    /**
     * Accepts only ABERTO or DEVOLVIDO cheques and needs both the Estornar button and a date. It
     * then writes each cheque directly on the calling thread: situation ESTORNADO, dataBaixa
     * cleared and dataEstorno set from the chosen date. An error on one cheque is shown and the
     * loop moves on to the next.
     */
    public static void estornarCheque(Window owner, ArrayList<Cheque> cheques) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja extornar.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (!(cheque.getSituacao().equals(Cheque.ABERTO) || cheque.getSituacao().equals(Cheque.DEVOLVIDO))) {
                MessagesDialog.informMessage(owner, "Somente cheques com situação ABERTO ou DEVOLVIDOS podem ser extornados");
                return;
            }
        }
        DateDialog dd = new DateDialog(owner, "Data", "Informe a data de estorno do cheque:", new String[]{"Estornar"});
        // Anything other than pressing Estornar aborts, including a null choice.
        if (!"Estornar".equals(dd.getValueSelected())) {
            return;
        }

        final Date data = DateUtil.getSQLDate((java.util.Date) dd.getDate());
        if (data == null) {
            MessagesDialog.informMessage(owner, "Informe o campo data.");
            return;
        }
        for (Cheque cheque : cheques) {
            try {
                ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                cheque.setSituacao(Cheque.ESTORNADO);
                cheque.setDataBaixa(null);
                cheque.setDataEstorno(DateUtil.getTimestamp(data));

                // Called with the session user and false before each update, as in the other
                // direct updates of this class.
                cheque.setDadosBasicos(Session.getUsuario(), false);
                cm.update(cheque, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            }
        }
    }

    /**
     * Runs ChequeManager.depositarCheque for each cheque with the chosen account and date.
     * Failures are wrapped in GuiException and thrown to the Loader instead of being shown here,
     * and the end message is always the success text. ic is stored through populaCampos because
     * the inner result field would otherwise stay null.
     */
    public static void depositar(Window owner, final AgenciaConta conta, final Date dataDeposito, ArrayList<Cheque> cheques, IResultConsulta ic) {
        Loader loader = new Loader(owner, cheques) {
            public IResultConsulta result;

            public void executaAtividade(Object obj) throws GuiException {
                Cheque cheque = (Cheque) obj;

                try {
                    ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                    cm.depositarCheque(cheque, conta, dataDeposito, Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            }

            public String getStringItem(Object obj, int nr) {
                return (nr + 1) + " de " + getDados().size() + " - Cheques ";
            }

            public String getMessagesTermino() {
                return "Depósito realizado com sucesso!";
            }

            public void finish() {
                if (result != null) {
                    result.resultConsulta(null);
                }
            }

            public void populaCampos(Object obj) {
                if (obj instanceof IResultConsulta) {
                    result = (IResultConsulta) obj;
                }
            }

        };
        loader.populaCampos(ic);
        loader.execute();

    }

    /**
     * Requires every selected cheque to be DEPOSITADO. It then opens a single-selection picker of
     * CAIXA accounts, with no status filter, and the choice made there calls cancelarDeposito with
     * the same cheques and callback.
     */
    public static void cancelarDepositos(final Window owner, final ArrayList<Cheque> cheques, final IResultConsulta result) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja cancelar o deposito.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (!cheque.getSituacao().equals(Cheque.DEPOSITADO)) {
                MessagesDialog.informMessage(owner, "Somente cheques com situação DEPOSITADO podem ser cancelados o deposito");
                return;
            }
        }

        FrameConsultaConta windowConsulta = new FrameConsultaConta(owner, true, new IResultConsulta() {
            public void resultConsulta(Object obj) {
                if (obj instanceof AgenciaConta) {
                    FramePesquisaCheque.cancelarDeposito(owner, (AgenciaConta) obj, cheques, result);
                }
            }

        });

        windowConsulta.setTipoConta(AgenciaConta.CAIXA);
        windowConsulta.pesquisar();
        windowConsulta.setMultipleSelection(false);
        new FrameConfig(owner, windowConsulta);
        return;
    }

    /**
     * Moves CONCILIADO cheques back to DEPOSITADO, or to REPASSADO when getCadastradoViaTalao
     * equals 1, and clears dataBaixa. Every cheque is checked before any update, so a mixed
     * selection changes nothing. Updates happen one by one, and a failure is shown while the next
     * cheque is still processed.
     */
    public static void cancelarConciliacao(Window owner, ArrayList<Cheque> cheques) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja cancelar o deposito.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (!cheque.getSituacao().equals(Cheque.CONCILIADO)) {
                MessagesDialog.informMessage(owner, "Somente cheques com situação CONCILIADO podem ser cancelados sua operação");
                return;
            }
        }

        for (Cheque cheque : cheques) {
            try {
                ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                cheque.setSituacao(Cheque.DEPOSITADO);
                // The DEPOSITADO set just above acts as the default, and this check overrides it
                // for cheques flagged 1.
                if (Validate.eq(cheque.getCadastradoViaTalao(), 1)) {
                    cheque.setSituacao(Cheque.REPASSADO);
                }

                cheque.setDataBaixa(null);
                cheque.setDadosBasicos(Session.getUsuario(), false);
                cm.update(cheque, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            }
        }
    }

    /**
     * Moves ESTORNADO cheques back to ABERTO, or to REPASSADO when getCadastradoViaTalao equals 1,
     * and clears dataEstorno. All cheques are validated before any of them is written.
     */
    public static void cancelarEstorno(Window owner, ArrayList<Cheque> cheques) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja cancelar o estorno.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (!cheque.getSituacao().equals(Cheque.ESTORNADO)) {
                MessagesDialog.informMessage(owner, "Somente cheques com situação ESTORNADO podem ser cancelados sua operação");
                return;
            }
        }

        for (Cheque cheque : cheques) {
            try {
                ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                cheque.setSituacao(Cheque.ABERTO);
                if (Validate.eq(cheque.getCadastradoViaTalao(), 1)) {
                    cheque.setSituacao(Cheque.REPASSADO);
                }
                cheque.setDataEstorno(null);
                cheque.setDadosBasicos(Session.getUsuario(), false);
                cm.update(cheque, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            }
        }
    }

    /**
     * Rebuilds the situation of RESGATADO cheques from the dates they still hold. A second or
     * first return date gives DEVOLVIDO, otherwise a deposit date gives DEPOSITADO, otherwise a
     * repasse date gives REPASSADO, and with none of these it stays ABERTO. Example: a cheque
     * deposited, returned once and then redeemed goes back to DEVOLVIDO. dataResgate is cleared.
     */
    public static void cancelarResgate(Window owner, ArrayList<Cheque> cheques) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja cancelar o estorno.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (!cheque.getSituacao().equals(Cheque.RESGATADO)) {
                MessagesDialog.informMessage(owner, "Somente cheques com situação RESGATADO podem ser cancelados sua operação");
                return;
            }
        }

        for (Cheque cheque : cheques) {
            try {
                ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                cheque.setSituacao(Cheque.ABERTO);
                if (cheque.getDataDevolucao2() != null) {
                    cheque.setSituacao(Cheque.DEVOLVIDO);
                } else if (cheque.getDataDevolucao1() != null) {
                    cheque.setSituacao(Cheque.DEVOLVIDO);
                } else if (cheque.getDataDeposito() != null) {
                    cheque.setSituacao(Cheque.DEPOSITADO);
                } else if (cheque.getDataRepasse() != null) {
                    cheque.setSituacao(Cheque.REPASSADO);
                }
                cheque.setDataResgate(null);
                cheque.setDadosBasicos(Session.getUsuario(), false);
                cm.update(cheque, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            }
        }
    }

    /**
     * Only DEVOLVIDO cheques are accepted, all checked first.
     * ChequeManager.cancelarDevolucaoCheque does the undo for each cheque, and errors are shown
     * one by one without stopping the loop.
     */
    public static void cancelarDevolucao(Window owner, ArrayList<Cheque> cheques) {
        if (cheques.isEmpty()) {
            MessagesDialog.informMessage(owner, "Atenção! Selecione os cheques que deseja cancelar a devolução.");
            return;
        }
        for (Cheque cheque : cheques) {
            if (!cheque.getSituacao().equals(Cheque.DEVOLVIDO)) {
                MessagesDialog.informMessage(owner, "Somente cheques com situação DEVOLVIDO podem ser cancelados sua operação");
                return;
            }
        }

        for (Cheque cheque : cheques) {
            try {
                ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                cm.cancelarDevolucaoCheque(cheque, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(owner, e);
            }
        }
    }

    /**
     * Loader counterpart of depositar: it calls ChequeManager.cancelarDeposito with the chosen
     * cash account, rethrows failures as GuiException and always reports success at the end. The
     * inner result field hides the parameter, which is why populaCampos(result) has to run before
     * execute.
     */
    public static void cancelarDeposito(Window owner, final AgenciaConta conta, ArrayList<Cheque> cheques, IResultConsulta result) {
        Loader loader = new Loader(owner, cheques) {
            IResultConsulta result;

            public void executaAtividade(Object obj) throws GuiException {
                Cheque cheque = (Cheque) obj;

                try {
                    ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
                    cm.cancelarDeposito(cheque, conta, Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            }

            public String getStringItem(Object obj, int nr) {
                return (nr + 1) + " de " + getDados().size() + " - Cheques ";
            }

            public String getMessagesTermino() {
                return "Cancelamento realizado com sucesso!";
            }

            public void finish() {
                if (result != null) {
                    result.resultConsulta(null);
                }
            }

            public void populaCampos(Object obj) {
                if (obj instanceof IResultConsulta) {
                    result = (IResultConsulta) obj;
                }
            }

        };
        loader.populaCampos(result);
        loader.execute();

    }

    /**
     * Requires a deposit date on every cheque. It then collects a date and reason from
     * FrameCadastroDevolucaoCheque and a cash account from an active CAIXA picker, aborting if any
     * of these is missing. Each cheque is then passed to ChequeManager.devolverCheque inside a
     * Loader that rethrows failures as GuiException.
     */
    public static void devolver(final Window owner, ArrayList<Cheque> cheques, IResultConsulta result) {
        if (cheques.size() > 0) {
            for (Cheque cc : cheques) {
                if (cc.getDataDeposito() == null) {
                    MessagesDialog.informMessage(owner, "Atenção! Não é possível devolver cheques não depositados.");
                    return;
                }
            }
            FrameCadastroDevolucaoCheque fcd = new FrameCadastroDevolucaoCheque(owner, true);
            new FrameConfig(owner, fcd);
            if (fcd.getData() == null || fcd.getMotivo() == null) {
                return;
            }
            final Date data = fcd.getData();
            final MotivoDevolucaoCheque motivo = fcd.getMotivo();
            final AgenciaConta conta;
            // The callback here does nothing; the chosen account is read instead through
            // getSelectedObject after FrameConfig returns from the modal picker.
            FrameConsultaConta fc = new FrameConsultaConta(owner, true, new IResultConsulta() {
                public void resultConsulta(Object obj) {
                    if (obj instanceof AgenciaConta) {
                    }
                }

            });
            fc.setStatus(AgenciaConta.ATIVO);
            fc.setTipoConta(AgenciaConta.CAIXA);
            fc.pesquisar();
            fc.setMultipleSelection(false);
            new FrameConfig(owner, fc);
            conta = (AgenciaConta) fc.getSelectedObject();
            if (conta == null) {
                return;
            }
            // This Loader declares its own conta and result fields, which hide the local conta and
            // the parameter. populaCampos fills each by its type, so the two calls below may come
            // in either order, but both are needed.
            Loader loader = new Loader(owner, cheques) {
                AgenciaConta conta;
                IResultConsulta result;

                public void executaAtividade(Object obj) throws GuiException {
                    Cheque cheque = (Cheque) obj;

                    try {
                        ChequeManager om = FramePesquisaCheque.with(ChequeManager.class);
                        om.devolverCheque(cheque, conta, data, motivo, Session.getUsuario());
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new GuiException(e);
                    }
                }

                public String getStringItem(Object obj, int nr) {
                    return (nr + 1) + " de " + getDados().size() + " - Cheques ";
                }

                public String getMessagesTermino() {
                    return "Devolução realizada com sucesso!";
                }

                public void finish() {
                    if (result != null) {
                        result.resultConsulta(null);
                    }
                }

                public void populaCampos(Object obj) {
                    if (obj instanceof IResultConsulta) {
                        result = (IResultConsulta) obj;
                    }
                    if (obj instanceof AgenciaConta) {
                        conta = (AgenciaConta) obj;
                    }
                }
            };
            loader.populaCampos(conta);
            loader.populaCampos(result);
            loader.execute();

        } else {
            MessagesDialog.informMessage(owner, "Selecione os cheques que deseja devolver");
        }
    }

    /**
     * Asks once for the conciliation timestamp and then checks each cheque inside the Loader. A
     * failed check shows a message and returns from executaAtividade, ending the work for that
     * cheque only. The end message is null, so the per-cheque dialogs are the only report of
     * problems.
     */
    public static void baixar(final Window owner, ArrayList<Cheque> cheques, IResultConsulta result) {
        if (cheques.size() > 0) {
            DateDialog dd = new DateDialog(owner, "Data", "Informe a data de conciliação do cheque:", new String[]{"Conciliar Cheques"});
            final Timestamp data = dd.getTimestamp();
            if (data == null) {
                MessagesDialog.informMessage(owner, "Informe o campo data.");
                return;
            }

            Loader loader = new Loader(owner, cheques) {
                public IResultConsulta result;

                public void executaAtividade(Object obj) throws GuiException {
                    Cheque cheque = (Cheque) obj;

                    //começa verificando se possui data de baixa
                    if (cheque.getDataBaixa() != null) {
                        // A cheque that already has a dataBaixa needs confirmation; answering no
                        // leaves it untouched.
                        if (!MessagesDialog.confirmMessageSimNao(owner, "Baixar Cheque", "O cheque Nr. " + cheque.getChequeNumero() + " já possui data de baixa\n" +
                                "Deseja substituir a data existente?")) {
                            return;
                        }
                    }

                    //verifica se possui data de depósito
                    if (cheque.getDataDeposito() == null && (cheque.getCadastradoViaTalao() == null || cheque.getCadastradoViaTalao() != 1)) {
                        // Reached when there is no deposit date and getCadastradoViaTalao is null
                        // or not 1; cheques flagged 1 may be conciliated without a deposit.
                        MessagesDialog.informMessage(owner, "O cheque Nr. " + cheque.getChequeNumero() + " não possui data de depósito");
                        return;
                    }

                    //verifica se data de baixa é anterior a data de depósito
                    if (cheque.getDataDeposito() != null && DateUtil.compareOnlyDates(data, cheque.getDataDeposito()) == -1) {
                        // A result of -1 means the chosen date falls on an earlier day than the
                        // deposit; a date on the same day is accepted.
                        MessagesDialog.informMessage(owner, "O cheque Nr. " + cheque.getChequeNumero() + " não pode ser baixado pois a data de baixa é anterior a data de depósito");
                        return;
                    }

                    //verifica se está relacionado com outros recebimentos ou pagamentos
                    if (cheque.get_operacao() != null && cheque.get_operacao().contains("+") && cheque.get_operacao().contains("-")) {
                        // An _operacao holding only "+" or only "-" passes; only a value
                        // containing both marks is refused.
                        MessagesDialog.informMessage(owner, "O cheque Nr. " + cheque.getChequeNumero() + " não pode ser baixado pois está referenciado em operações de recebimento e pagamento");
                        return;
                    }

                    try {
                        // Any exception from conciliarCheque is shown and swallowed here rather
                        // than thrown to the Loader.
                        ChequeManager om = FramePesquisaCheque.with(ChequeManager.class);
                        om.conciliarCheque(cheque, data, Session.getUsuario());
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessagesDialog.showException(owner, e);
                    }
                }

                public String getStringItem(Object obj, int nr) {
                    return (nr + 1) + " de " + getDados().size() + " - Cheques ";
                }

                public String getMessagesTermino() {
                    return null;
                }

                public void finish() {
                    if (result != null) {
                        result.resultConsulta(null);
                    }
                }

                public void populaCampos(Object obj) {
                    if (obj instanceof IResultConsulta) {
                        this.result = (IResultConsulta) obj;
                    }
                }
            };
            loader.populaCampos(result);
            loader.execute();
        } else {
            MessagesDialog.informMessage(owner, "Selecione os cheques que deseja baixar");
        }
    }

    /**
     * The creation screen is modal, so pesquisar runs only after it closes and the new cheques
     * then show in the table.
     */
    private void novoCheque() {
        FrameCadastroChequeNovoTalao fc = new FrameCadastroChequeNovoTalao(this, true);
        new FrameConfig(this, fc);
        pesquisar();
    }

    private void dadosCheque() {
        // Does nothing unless getOnlySelectedItem yields a row; that cheque is then handed to
        // FrameCadastroCheque2 through GuiSecurity.show.
        if (table.getOnlySelectedItem() != null) {
            Cheque cheque = (Cheque) table.getOnlySelectedItem();
            GuiSecurity.show(this, new FrameCadastroCheque2(this, true, cheque));
        }
    }

    /**
     * Abre a tela do financeiro do pagador do cheque selecionado.
     */
    protected void visualizarFinanceiroPagador() {
        Cheque ch = (Cheque) table.getOnlySelectedItem();
        if (ch == null) {
            return;
        }
        // Only the id is set before findByPrimaryKey, whose returned profile feeds a non-modal
        // financial screen; lookup errors are only printed to the console.
        Perfil perfil = new Perfil();
        perfil.setIdPerfil(ch.getIdPagador());
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            perfil = om.findByPrimaryKey(perfil, Session.getUsuario());
            FrameCadastroFinanceiroPagador fc =
                    new FrameCadastroFinanceiroPagador(this, false, perfil);
            new FrameConfig(this, fc);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }
    }

    protected void visualizarFinanceiroFornecedor() {
        Cheque ch = (Cheque) table.getOnlySelectedItem();
        if (ch == null) {
            return;
        }
        // A cheque may have no supplier id; in that case the user is told and no lookup is made.
        if (ch.getIdFornecedor() == null) {
            MessagesDialog.informMessage(this, "Visualizar Financeiro", "Não é possivel visualizar o financeiro do fornecedor, pois o cheque selecionado \n" +
                    "não está associado a um pagamento ou repasse");
            return;
        }
        Perfil perfil = new Perfil();
        perfil.setIdPerfil(ch.getIdFornecedor());
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            perfil = om.findByPrimaryKey(perfil, Session.getUsuario());
            FrameCadastroFinanceiroPagador fc =
                    new FrameCadastroFinanceiroPagador(this, false, perfil);
            new FrameConfig(this, fc);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first day (inicio true) or the last day of the current month, keeping the
     * current time of day. Example: in a 30-day month, false sets the day to 30 through
     * getActualMaximum, so Calendar handles month length and leap years.
     */
    protected java.util.Date getMesAtual(boolean inicio) {
        Calendar data = Calendar.getInstance();
        if (inicio) {
            data.set(Calendar.DATE, 1);
        } else {
            data.set(Calendar.DATE, data.getActualMaximum(Calendar.DATE));
        }
        return (data.getTime());
    }

}
