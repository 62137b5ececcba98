/*
 * Lists purchase requests (SolicitacaoCompra) in a filterable table built on FramePesquisa.
 * initComponents replaces the base search panel with text, employee, sector, date-range and
 * situation fields, and wires buttons and double-click to create or open a request. The base frame
 * loads rows from getQuery, getWhere, getLimit, getClasse and getColumnsConfig, and getWhere reads
 * the current field values each time pesquisar runs. Opening a request, creating one and
 * refreshCampos each call pesquisar afterwards, so the table reflects what changed. Whether the
 * sector filter is preset to the user's own sector depends on a permission checked at the end of
 * initComponents.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.lov.FuncionarioLov;
import base.gui.components.lov.SetorLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.SituacaoComprasCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.text.TextField;

@Permissao(type = "FORM", value = "modulo.compras.estoque.pesquisa.solicitacao.compra")
public class FramePesquisaSolicitacaoCompra extends FramePesquisa {

    private TextField tfBusca;
    private SQLData tfDataSolicitacaoInicio;
    private SQLData tfDataSolicitacaoFim;
    private FuncionarioLov tfFuncionario;
    private Combo cbSituacao;
    private SetorLov tfSetor;

    public FramePesquisaSolicitacaoCompra(Window parent, boolean isModal) {
        super(parent, isModal);
    }

    public boolean insertOrUpdate() {
        return false;
    }

    @Override
    public Dimension preferredSize() {
        return new Dimension(1250, 650);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        initTelaInfo("Controle de Solicitações de Compra", "Solicitações de Compra", "cart_compra_40.png");
        panelNorth.setVisible(true);
        // The base search panel's default contents are discarded so the grid below starts empty
        // and holds only these fields, laid out in three rows.
        panelSearch.removeAll();
        tfBusca = new TextField();
        tfDataSolicitacaoInicio = new SQLData(this);
        tfDataSolicitacaoFim = new SQLData(this);
        // Each entry is 'code, label', separated by semicolons; getWhere matches on the label
        // text, so renaming a label here requires the same change there.
        cbSituacao = new Combo("TODOS, Todos;AGUARDANDO, Aguardando; APROVADA, Aprovada; REJEITADA, Rejeitada; APROVADA_PARCIALMENTE, Aprov. Parc.");
        tfFuncionario = new FuncionarioLov();
        tfFuncionario.setPreferredSize(300);
        tfFuncionario.hideEditButton();
        tfSetor = new SetorLov(this);
        tfSetor.setPreferredSize(300);
        tfSetor.hideEditButton();
        // Carregar only reruns the search through carregarSolicitacaoCompra, which delegates to
        // pesquisar.
        Botao btCarregar = new Botao(this, "Carregar", null, 'C', null);
        btCarregar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                carregarSolicitacaoCompra();
            }
        });
        btCarregar.setPreferredSize(new Dimension(110, 25));

        int line = 0;

        panelSearch.add(Label.with("Busca:"), label().pos(line, 0));
        // In row 0 the search text spans grid columns 1 to 6, which places Carregar in column 7.
        panelSearch.add(tfBusca, grid().pos(line, 1).width(6).fill().west());
        panelSearch.add(btCarregar, grid().pos(line, 7).fill());
        line++;
        panelSearch.add(Label.with("Funcionário:"), label().pos(line, 0));
        panelSearch.add(tfFuncionario, grid().pos(line, 1).west().fill().width(3));
        panelSearch.add(Label.with("Setor:"), label().pos(line, 4));
        panelSearch.add(tfSetor, grid().pos(line, 5).west().fill());
        line++;
        panelSearch.add(Label.with("Data Solicitação:"), label().pos(line, 0));
        panelSearch.add(tfDataSolicitacaoInicio, grid().pos(line, 1).west());
        panelSearch.add(Label.with("Até:"), label().pos(line, 2).west());
        panelSearch.add(tfDataSolicitacaoFim, grid().pos(line, 3).west());
        panelSearch.add(Label.with("Situação:"), label().pos(line, 4));
        panelSearch.add(cbSituacao, grid().pos(line, 5).west().fill());
        line++;

        Panel panelFooter = new Panel();
        Botao btNovaSolicitacao = new Botao(this, "Nova Solicitação", null, 'N', "modulo.compras.estoque.nova.solicitacao.compra");
        btNovaSolicitacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                novaSolicitacao();
            }
        });
        Botao btVisualizarSolicitacao = new Botao(this, "Visualizar Solicitação", null, 'V', "modulo.compras.estoque.visualizar.solicitacao.compra");
        btVisualizarSolicitacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                visualizarSolicitacao();
            }
        });
        panelFooter.add(btNovaSolicitacao, grid().pos(line, 0).west());
        panelFooter.add(btVisualizarSolicitacao, grid().pos(line, 2).west());

        // Both columns are looked up by the titles defined in getColumnsConfig, so those titles
        // must stay identical in both places.
        table.getColumn("Situação").setCellRenderer(new SituacaoComprasCellRenderer());
        table.getColumn("Situação Recebimento").setCellRenderer(new SituacaoComprasCellRenderer());
        // A double-click on a row does the same as the Visualizar Solicitação button.
        table.addMouse2Click(new IChangeSelection() {
            @Override
            public void onChangeSelection() {
                visualizarSolicitacao();
            }
        });

        panelSouth.setVisible(true);
        panelSouth.add(panelFooter);
        // Users with the all-sectors permission get a sector field with state true and nothing
        // preset. Other users get state false and the field preset to their session sector id,
        // which getWhere applies as an s.id_setor filter whenever getObject returns it.
        if (PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.pesquisa.solicitacao.compra.todos.setores")) {
            tfSetor.setState(true);
        } else {
            tfSetor.setState(false);
            tfSetor.setObject(Session.getUsuario().get_idSetor());
        }
    }

    /**
     * Does nothing when getOnlySelectedItem returns null, so neither the button nor a double-click
     * opens anything without a selected row.
     */
    protected void visualizarSolicitacao() {
        if (this.table.getOnlySelectedItem() == null) {
            return;
        }

        // The double-click path calls this method directly, so the permission check has to be made
        // here rather than only on the button.
        if (!PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.visualizar.solicitacao.compra")) {
            return;
        }

        SolicitacaoCompra sc = (SolicitacaoCompra) this.table.getOnlySelectedItem();
        FrameCadastroSolicitacaoCompra fc = new FrameCadastroSolicitacaoCompra(window, sc, true);
        new FrameConfig(this, fc);
        // Reloads after the registration frame returns so any edits made there show in the table.
        this.pesquisar();
    }

    /**
     * Opens the basic registration frame, not the full one used for viewing, then reloads the
     * table.
     */
    protected void novaSolicitacao() {
        FrameCadastroSolicitacaoCompraBasico fc = new FrameCadastroSolicitacaoCompraBasico(this, true);
        new FrameConfig(this, fc);
        this.pesquisar();
    }

    protected void carregarSolicitacaoCompra() {
        pesquisar();
    }

    /**
     * getWhere refers to the aliases sc, p, cc and s, so the SELECT built by the entity must
     * define all four.
     */
    protected String getQuery() {
        return new SolicitacaoCompra().toSelect();
    }

    protected String getWhere() {
        String where = "";

        if ((tfBusca.getValue() != null) && !tfBusca.getValue().equals("")) {
            // escape the search text before placing it inside SQL literals
            String busca = String.valueOf(tfBusca.getValue()).replace("\\", "\\\\").replace("'", "''");
            where += " and (";
            where += " sc.id_solicitacao_compra like '%" + busca + "%' OR ";
            where += " p.nome like '%" + busca + "%' OR ";
            where += " cc.descricao like '%" + busca + "%' OR ";
            where += " s.descricao like '%" + busca + "%' OR ";
            where += " sc.observacao like '%" + busca + "%' OR ";
            where += " sc.id_centro_custo like '%" + busca + "%' ";
            where += ") ";
        }

        // date() drops the time part and both bounds are inclusive, so putting the same day in
        // both fields returns only the requests of that day.
        if (tfDataSolicitacaoInicio.getValue() != null) {
            where += " and date(sc.data_solicitacao) >= '" + tfDataSolicitacaoInicio.getValueAsSQLFilter() + "' ";
        }
        if (tfDataSolicitacaoFim.getValue() != null) {
            where += " and date(sc.data_solicitacao) <= '" + tfDataSolicitacaoFim.getValueAsSQLFilter() + "' ";
        }
        if (tfFuncionario.getObject() != null) {
            where += " and sc.id_funcionario = '" + tfFuncionario.getObject().getIdFuncionario() + "'";
        }
        if (tfSetor.getObject() != null) {
            where += " and s.id_setor = '" + tfSetor.getObject().getIdSetor() + "'";
        }
        if (cbSituacao != null) {
            if (cbSituacao.getSelectedItem().equals("Aguardando")) {
                where += " and sc.situacao = 'AGUARDANDO' ";
            } else if (cbSituacao.getSelectedItem().equals("Aprovada")) {
                where += " and sc.situacao = 'APROVADA' ";
            } else if (cbSituacao.getSelectedItem().equals("Rejeitada")) {
                where += " and sc.situacao = 'REJEITADA' ";
            } else if (cbSituacao.getSelectedItem().equals("Aprov. Parc.")) {
                where += " and sc.situacao = 'APROVADA_PARCIALMENTE' ";
            }
        }
        return where;
    }

    protected Integer getLimit() {
        return null;
    }

    /**
     * Runs the base refresh first, then reloads the table so it matches the refreshed fields.
     */
    @Override
    public void refreshCampos() {
        super.refreshCampos();
        carregarSolicitacaoCompra();
    }

    protected Class<SolicitacaoCompra> getClasse() {
        return SolicitacaoCompra.class;
    }

    /**
     * Each entry gives the column title, the property read from each SolicitacaoCompra row, and
     * the column width. The widths add up to 1375.
     */
    public ArrayList<CellConfig> getColumnsConfig() {

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        columns.add(new CellConfig("Cód.", "idSolicitacaoCompra", 45));
        columns.add(new CellConfig("Data", "dataSolicitacao", 95));
        columns.add(new CellConfig("Funcionário", "_funcionario", 130));
        columns.add(new CellConfig("Setor", "_setor", 120));
        columns.add(new CellConfig("Centro Custo", "_centroCusto", 120));
        columns.add(new CellConfig("Produtos", "_produtos", 250));
        columns.add(new CellConfig("Observação", "observacao", 250));
        columns.add(new CellConfig("Prazo", "prazo", 95));
        columns.add(new CellConfig("Situação", "situacao", 110));
        columns.add(new CellConfig("Situação Recebimento", "situacaoRecebimento", 160));
        return columns;
    }

}
