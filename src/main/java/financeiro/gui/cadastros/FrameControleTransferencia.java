/*
 * Lists transfers between accounts for the session's client, filtered by account,
 * origin/destination role, date range and status, and offers actions on the selected rows.
 * initComponents builds the filter bar and the action buttons. pesquisar checks both date fields
 * before handing over to the inherited search. getQuery, getWhere and getOrderByDefault return the
 * select, the "and ..." filter clauses and the ORDER BY text as hooks of FramePesquisa. Each
 * action that changes data re-runs the search afterwards, either by clicking btBuscar or by
 * calling pesquisar from a Loader's finish, while the two report actions pass filter values to
 * ReportsPrinter as named parameters.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisa;
import base.gui.reports.ReportGen;
import base.gui.reports.ReportsPrinter;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.lov.ContaLov;
import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Transferencia;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.transferencia")
public class FrameControleTransferencia extends FramePesquisa {

    /**
     * Account picker; when it is empty, getWhere adds no account clause and the report gets no
     * P_ID_CAIXA parameter.
     */
    private financeiro.gui.lov.ContaLov lovContas;
    private SQLData tfDataInicio;
    private SQLData tfDataFim;
    private Combo comboOrigemDestino;
    private Botao btNovaTransferencia;
    private Botao btTransferenciaCheque;
    private Botao btRemover;
    private Botao btValidarTransferenciasPendentes;
    private Botao btEmitirComprovante;
    private Botao btEmitirRelatorio;
    private Combo comboSituacoes;

    public FrameControleTransferencia(Window window, boolean modal) {
        super(window, modal);
    }

    @Override
    public void pesquisar() {
        if (tfDataInicio.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a Data de Início para a consulta.");
            return;
        }

        if (tfDataFim.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a Data de Término para a consulta.");
            return;
        }

        super.pesquisar();
    }

    @Override
    public void initComponents() {
        // The panels, tfSearch and btBuscar used below are not created in this class, so the
        // inherited setup has to run before they are rearranged.
        super.initComponents();

        initTelaInfo("Pesquisa de Tranferências", "Pesquisa de Transferências...", "transferencia_40.png");

        panelCenter.remove(panelSearch);
        panelCenter.add(panelSearch, grid().line(0).both());
        panelSearch.remove(tfSearch);
        panelSearch.setText("Transferências");

        lovContas = new ContaLov();
        lovContas.setPreferredSize(370);
        lovContas.setText("");
        lovContas.setOperacao(ContaLov.VISUALIZACAO_CAIXA);
        lovContas.setMinimumSize(new Dimension(370, 25));
        panelSearch.add(new Label("Caixa/Conta:"), grid().line(0).col(0).east());
        panelSearch.add(lovContas, grid().line(0).col(1).width(3));

        comboOrigemDestino = new Combo();
        // Items are "key,label" pairs separated by semicolons; getWhere compares getSelectedItem
        // with the labels Ambos and Origem, while the report sends getValue.
        comboOrigemDestino.setItens("AMBOS,Ambos;ORIGEM,Origem;DESTINO,Destino");
        panelSearch.add(new Label("Origem/Destino:"), grid().line(0).col(4).east());
        panelSearch.add(comboOrigemDestino, grid().line(0).col(5).width(2).west().fill());

        tfDataInicio = new SQLData();
        tfDataFim = new SQLData();
        tfDataInicio.setMinimumSize(new Dimension(110, 25));
        tfDataFim.setMinimumSize(new Dimension(110, 25));
        // The start date comes from DateUtil.removeDias applied with -5 to the current time; the
        // end date defaults to now.
        tfDataInicio.setValue(DateUtil.removeDias(Calendar.getInstance().getTime(), -5).getTime());
        tfDataFim.setValue(Calendar.getInstance().getTime());
        panelSearch.add(new Label("Data Transf. de:"), grid().line(1).col(0).east());
        panelSearch.add(tfDataInicio, grid().line(1).col(1).west());
        panelSearch.add(new Label("Até:"), grid().line(1).col(2).east());
        panelSearch.add(tfDataFim, grid().line(1).col(3).west());

        comboSituacoes = new Combo();
        // getWhere uses these keys: TODAS adds no status clause, and any other key is upper-cased
        // and compared with trans.status.
        comboSituacoes.setItens("TODAS,Todas;" + "CONFIRMADA,Confirmadas;" + "CANCELADA,Canceladas;" + "RECUSADA,Recusadas");
        panelSearch.add(new Label("Situação:"), grid().line(1).col(4).east());
        panelSearch.add(comboSituacoes, grid().line(1).col(5).west().fill());

        panelSearch.add(btBuscar, grid().line(1).col(6).west().fill());

        // Both new-transfer buttons share mnemonic N and the string salvar.transferencia; each
        // opens its own registration frame and then refreshes the list.
        btNovaTransferencia = new Botao(this, "Nova Transferência", "", 'N', "salvar.transferencia");
        btNovaTransferencia.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                novaTransferencia();
            }

        });
        panelSouth.add(btNovaTransferencia);

        btTransferenciaCheque = new Botao(this, "Nova Transferência Cheque", "", 'N', "salvar.transferencia");
        btTransferenciaCheque.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                novaTransferenciaCheque();
            }

        });
        panelSouth.add(btTransferenciaCheque);

        btRemover = new Botao(this, "Remover", "", 'R', "remover.transferencia");
        btRemover.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FrameControleTransferencia.this.removerTransferencia();
            }

        });
        panelSouth.add(btRemover);

        btValidarTransferenciasPendentes = new Botao(this, "Validar Transferências Pendentes", "", 'V', "transferencia.validar.pendentes");
        btValidarTransferenciasPendentes.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionValidarTransferenciasPendentes();
            }

        });
        panelSouth.add(btValidarTransferenciasPendentes);

        btEmitirComprovante = new Botao(this, "Emitir Comprovante", "", 'P', "transferencia.emitir.comprovante");
        btEmitirComprovante.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionEmitirComprovante();
            }

        });
        panelSouth.add(btEmitirComprovante);

        btEmitirRelatorio = new Botao(this, "Emitir Relatório", "", 'L', "transferencia.emitir.relatorio");
        btEmitirRelatorio.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionEmitirRelatorio();
            }

        });
        panelSouth.add(btEmitirRelatorio);

        panelSouth.setVisible(true);
    }

    /**
     * @description Valida Transferencias Pendenes
     */
    protected void actionValidarTransferenciasPendentes() {
        // An empty selection stops here; getOnlySelectedItem below then takes the single chosen
        // transfer.
        if (table.getSelectedItens().isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione uma transferência em que você tenha permissão de acesso a Conta.");
            return;
        }

        Transferencia t = (Transferencia) table.getOnlySelectedItem();

        try {
            // The destination account is loaded by primary key and then passed to
            // findContasByUsuario for the session user; an empty or null result means the user may
            // not access that account, and the action stops.
            AgenciaContaManager acmanager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);

            AgenciaConta conta = new AgenciaConta();
            conta.setIdAgenciaConta(t.getIdContaDestino());
            conta.set_idCliente(Session.getOrganizacao().getIdCliente());
            conta = acmanager.findByOnlyPrimaryKey(conta, Session.getUsuario());
            // The client id is set again on the object returned by findByOnlyPrimaryKey before it
            // serves as the filter for findContasByUsuario.
            conta.set_idCliente(Session.getOrganizacao().getIdCliente());
            ArrayList<AgenciaConta> lista = acmanager.findContasByUsuario(conta, Session.getUsuario());
            if (lista == null || lista.isEmpty()) {
                MessagesDialog.informMessage(this, "Você não tem permissão para a acessar a Conta de Destino da Transferência selecionada.");
                return;
            }
            // The first account in the list goes to the validation frame; after the FrameConfig
            // call returns, the search is re-run so that status changes show up.
            new FrameConfig(this, new FrameCadastroValidaTransferenciaConta(this, true, lista.get(0)));
            btBuscar.doClick();

        } catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
            return;
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
            return;
        }
    }

    /**
     * @description Emitir Comprovante
     */
    protected void actionEmitirComprovante() {
        if (table.getSelectedItens().isEmpty()) {
            MessagesDialog.informMessage(this, "Você deve selecionar uma transferência para emitir o Comprovante.");
            return;
        }

        final Transferencia t = (Transferencia) table.getOnlySelectedItem();

        // Only transfers whose status equals Transferencia.CONFIRMADA get a receipt; any other
        // status stops with a message before any report work starts.
        if (!Transferencia.CONFIRMADA.equals(t.getStatus())) {
            MessagesDialog.informMessage(this, "O Comprovante só pode ser emitido para transferências CONFIRMADAS.");
            return;
        }

        // The report runs inside a Loader. t is final so the anonymous class can read it, and its
        // id goes as text in P_ID_TRANSFERENCIA. An exception of any type ends in an error dialog
        // showing its message.
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    Map<String, Object> par = new HashMap<String, Object>(0);
                    par.put("P_ID_TRANSFERENCIA", t.getIdTransferencia().toString());
                    ReportsPrinter.getInstance().showReport(FrameControleTransferencia.this, ReportGen.REL_COMPROVANTE_TRANSFERENCIA, par, Session.getOrganizacao());

                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.errorMessage(FrameControleTransferencia.this, e.getMessage());
                    return;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Emitindo o Comprovante...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };

        loader.execute();
    }

    /**
     * @description Emitir Relatório
     */
    protected void actionEmitirRelatorio() {
        // Parameters are collected before the Loader starts; the map is final so executaAtividade
        // can read it.
        final Map<String, Object> par = new HashMap<String, Object>(0);

        // Without a chosen account, P_ID_CAIXA is left out of the map; P_DATA_TRANS_INICIO and
        // P_DATA_TRANS_TERMINO are likewise left out for empty dates.
        if (lovContas.getObject() != null) {
            AgenciaConta conta = lovContas.getObject();
            par.put("P_ID_CAIXA", conta.getIdAgenciaConta().toString());
        }
        par.put("P_ORIGEM_DESTINO", comboOrigemDestino.getValue().toString());
        // Dates reach the report as yyyy-MM-dd text with no time, whereas getWhere appends 23:59
        // to the end date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (tfDataInicio.getValue() != null) {
            par.put("P_DATA_TRANS_INICIO", sdf.format(tfDataInicio.getValue()));
        }
        if (tfDataFim.getValue() != null) {
            par.put("P_DATA_TRANS_TERMINO", sdf.format(tfDataFim.getValue()));
        }
        par.put("P_SITUACAO", comboSituacoes.getValue().toString());

        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    ReportsPrinter.getInstance().showReport(FrameControleTransferencia.this, ReportGen.REL_TRANSFERENCIA_CONTA, par, Session.getOrganizacao());

                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.errorMessage(FrameControleTransferencia.this, e.getMessage());
                    return;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Emitindo o relatório...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        loader.execute();
    }

    protected void novaTransferencia() {
        // The registration frame is built modal and shown through GuiSecurity.show; btBuscar is
        // clicked after that call returns so that a new transfer appears in the list.
        FrameCadastroTransferencia fc = new FrameCadastroTransferencia(window, true);
        GuiSecurity.show(window, fc);
        btBuscar.doClick();
    }

    protected void novaTransferenciaCheque() {
        FrameCadastroTransferenciaCheque fc = new FrameCadastroTransferenciaCheque(window, true);
        GuiSecurity.show(window, fc);
        btBuscar.doClick();
    }

    /**
     * @description Remover Transferência
     */
    protected void removerTransferencia() {
        // Every selected row is removed, not just one; an empty selection, as judged by
        // Validate.isEmpty, stops with a message before the confirmation is asked.
        final ArrayList<Transferencia> transferencias = table.getSelectedItens();

        if (Validate.isEmpty(transferencias)) {
            MessagesDialog.informMessage(this, "Selecione os registros que deseja excluir!");
            return;
        }

        if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja remover as transferências selecionadas?")) {
            return;
        }

        // Deletion runs in a Loader that cannot be cancelled, with all selected transfers passed
        // to deleteAll in a single call. A failure is printed and shown. finish re-runs pesquisar,
        // which checks the dates again before searching.
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {
                    with().deleteAll(transferencias, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameControleTransferencia.this, e);
                }

            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Removendo transferências...";
            }

            @Override
            public void finish() {
                FrameControleTransferencia.this.pesquisar();
            }

        };

        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * The select text comes from Transferencia.toSelect; the clauses in getWhere refer to the
     * aliases trans and b.
     */
    protected String getQuery() {
        return new Transferencia().toSelect();
    }

    protected String getWhere() {

        // Each clause starts with "and", and the b.id_cliente clause is appended in every case, so
        // the returned string is never empty.
        StringBuilder where = new StringBuilder();

        if (lovContas.getValue() != null) {
            AgenciaConta ac = (AgenciaConta) lovContas.getValue();
            // Example: account 7 with Ambos yields " and (trans.id_conta_origem = 7 or
            // trans.id_conta_destino = 7) "; Origem keeps only the first test, and any other
            // label, Destino included, keeps only the second.
            if ((comboOrigemDestino.getSelectedItem()).equals("Ambos")) {
                where.append(" and (trans.id_conta_origem = " + ac.getIdAgenciaConta() + " or trans.id_conta_destino = " + ac.getIdAgenciaConta() + ") ");
            } else if ((comboOrigemDestino.getSelectedItem()).equals("Origem")) {
                where.append(" and trans.id_conta_origem = " + ac.getIdAgenciaConta() + " ");
            } else {
                where.append(" and trans.id_conta_destino = " + ac.getIdAgenciaConta() + " ");
            }
        }

        if (tfDataInicio.getValue() != null) {
            where.append(" and trans.data >= '" + DateUtil.getSQLDate(tfDataInicio.getValue()) + "' ");
        }

        // The end date gets " 23:59" appended so that transfers up to 23:59 on that day are
        // included, while the start date is compared with no time part.
        if (tfDataFim.getValue() != null) {
            where.append(" and trans.data <= '" + DateUtil.getSQLDate(tfDataFim.getValue()) + " 23:59' ");
        }

        if (!comboSituacoes.getValue().equals("TODAS")) {
            where.append(" AND trans.status = '" + comboSituacoes.getValue().toUpperCase() + "'");
        }

        where.append(" and b.id_cliente = " + Session.getOrganizacao().getIdCliente());

        return where.toString();
    }

    protected Integer getLimit() {
        return null;
    }

    protected Class<Transferencia> getClasse() {
        return Transferencia.class;
    }

    protected String getOrderByDefault() {
        return " ORDER BY trans.data ";
    }

    /**
     * Each CellConfig maps a column title to a Transferencia property and a width; updateRenderers
     * finds the Data/Hora column by this exact title.
     */
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("ID", "idTransferencia", Integer.valueOf(50)));
        columns.add(new CellConfig("Situação", "status", Integer.valueOf(100)));
        columns.add(new CellConfig("Origem", "_contaOrigem", Integer.valueOf(200)));
        columns.add(new CellConfig("Destino", "_contaDestino", Integer.valueOf(200)));
        columns.add(new CellConfig("Data/Hora", "data", Integer.valueOf(150)));
        columns.add(new CellConfig("Valor", "valor", Integer.valueOf(70)));
        columns.add(new CellConfig("Usuário", "_usuario", Integer.valueOf(120)));
        columns.add(new CellConfig("Observação", "observacao", Integer.valueOf(200)));
        columns.add(new CellConfig("Motivo Cancelamento/Recusa", "motivoStatus", Integer.valueOf(200)));
        return columns;
    }

    /**
     * The grouping and ordering options reuse the same column list, so a column added above
     * appears there too.
     */
    public ArrayList<CellConfig> getColumnsGroupOrder() {
        return getColumnsConfig();
    }

    @Override
    public void updateRenderers() {
        ArrayList<String> cols = new ArrayList<String>();
        cols.addAll(Arrays.asList(table.getModelBase().getColumns()));

        // getColumn is only called when the model lists the Data/Hora title, which then shows its
        // values as dd/MM/yyyy HH:mm.
        if (cols.contains("Data/Hora")) {
            table.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
        }
    }

}
