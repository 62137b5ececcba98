/*
 * Lists material requests (SolicitacaoMaterial) in a filterable table built on FramePesquisa,
 * using the same structure as the purchase-request search. initComponents rebuilds the search
 * panel with text, employee, sector, date-range and situation filters, and connects the footer
 * buttons and double-click to creating or opening a request. getQuery and getWhere produce the SQL
 * the base frame runs on pesquisar, and getColumnsConfig lays out the resulting rows. Actions that
 * may change data reload the table afterwards, and the sector field is preset for users without
 * the all-sectors permission.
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

import financeiro.persistencia.tables.comprasestoque.SolicitacaoMaterial;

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

@Permissao(type = "FORM", value = "modulo.compras.estoque.pesquisa.solicitacao.material")
public class FramePesquisaSolicitacaoMaterial extends FramePesquisa {

    private TextField tfBusca;
    private SQLData tfDataSolicitacaoInicio;
    private SQLData tfDataSolicitacaoFim;
    private FuncionarioLov tfFuncionario;
    private SetorLov tfSetor;
    private Combo cbSituacao;

    public FramePesquisaSolicitacaoMaterial(Window parent, boolean isModal) {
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
        initTelaInfo("Controle de Solicitações de Material", "Solicitações de Material", "caixa_aberta_40.png");
        panelNorth.setVisible(true);
        // The inherited search panel is emptied so only the fields added below appear, in three
        // grid rows.
        panelSearch.removeAll();
        tfBusca = new TextField();
        tfDataSolicitacaoInicio = new SQLData(this);
        tfDataSolicitacaoFim = new SQLData(this);
        // Entries are 'code, label' pairs separated by semicolons; getWhere compares the selected
        // label text, so labels here and there must match.
        cbSituacao = new Combo("TODOS, Todos;AGUARDANDO, Aguardando; APROVADA, Aprovada; REJEITADA, Rejeitada; APROVADA_PARCIALMENTE, Aprov. Parc.");
       tfFuncionario = new FuncionarioLov();
        tfFuncionario.setPreferredSize(250);
        tfFuncionario.hideEditButton();
        tfSetor = new SetorLov(this);
        tfSetor.setPreferredSize(250);
        tfSetor.hideEditButton();
       // Carregar calls pesquisar directly, which reads the filters through getWhere.
       Botao btCarregar = new Botao(this, "Carregar", null, 'C', null);
        btCarregar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pesquisar();
            }
        });
        btCarregar.setPreferredSize(new Dimension(110, 25));
       // These calls run after the 250 set above, so both lookup fields end up with a preferred
       // size of 300.
       tfSetor.setPreferredSize(300);
        tfFuncionario.setPreferredSize(300);

        int line = 0;
       panelSearch.add(Label.with("Busca:"), label().pos(line, 0));
        // The search text spans grid columns 1 to 5, which puts Carregar in column 6 on row 0.
        panelSearch.add(tfBusca, grid().pos(line, 1).width(5).fill().west());
        panelSearch.add(btCarregar, grid().pos(line, 6));
        line++;
        panelSearch.add(Label.with("Funcionário:"), label().pos(line, 0));
        // Unlike the sector field, the employee field has no fill, so it keeps its preferred size
        // within its three columns.
        panelSearch.add(tfFuncionario, grid().pos(line, 1).west().width(3));
        panelSearch.add(Label.with("Setor:"), label().pos(line, 4));
        panelSearch.add(tfSetor, grid().pos(line, 5).west().fill());
        line++;
        panelSearch.add(Label.with("Data Solicitação:"), label().pos(line, 0));
        panelSearch.add(tfDataSolicitacaoInicio, grid().pos(line, 1).west());
        
        
        panelSearch.add(Label.with("Até:"), label().pos(line, 2).west());
        panelSearch.add(tfDataSolicitacaoFim, grid().pos(line, 3).west());
        panelSearch.add(Label.with("Situação:"), label().pos(line, 4));
        panelSearch.add(cbSituacao, grid().pos(line, 5).west());
        line++;
       
        Panel panelFooter = new Panel();
        Botao btNovaSolicitacao = new Botao(this, "Nova Solicitação", null, 'N', "modulo.compras.estoque.nova.solicitacao.material");
        btNovaSolicitacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                novaSolicitacao();
            }
        });
        Botao btVisualizarSolicitacao = new Botao(this, "Visualizar Solicitação", null, 'V', "modulo.compras.estoque.visualizar.solicitacao.material");
        btVisualizarSolicitacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                visualizarSolicitacao();
            }
        });
        panelFooter.add(btNovaSolicitacao, grid().pos(line, 0).west());
        panelFooter.add(btVisualizarSolicitacao, grid().pos(line, 1).west());
        // A double-click on a row opens the request just as the Visualizar Solicitação button
        // does.
        table.addMouse2Click(new IChangeSelection() {
            @Override
            public void onChangeSelection() {
                visualizarSolicitacao();
            }
        });

        // Only the Situação column gets the situation renderer; the title must match the one
        // defined in getColumnsConfig.
        table.getColumn("Situação").setCellRenderer(new SituacaoComprasCellRenderer());
        panelSouth.setVisible(true);
        panelSouth.add(panelFooter);
        // With the all-sectors permission the sector field gets state true and no preset. Without
        // it, the field gets state false and is preset to the session user's sector id, which
        // getWhere turns into an s.id_setor filter when getObject returns it.
        if (PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.pesquisa.solicitacao.material.todos.setores")) {  
          
            tfSetor.setState(true);
        } else{
          tfSetor.setState(false);
          tfSetor.setObject(Session.getUsuario().get_idSetor());    
        }      
        
    }
    
    @Override
    public void refreshCampos() {
        super.refreshCampos();
        // Reloads the table after the base refresh so the rows match the refreshed fields.
        pesquisar();
    }

    /**
     * Opens the basic material registration frame and reloads the table once it returns.
     */
    protected void novaSolicitacao() {
        FrameCadastroSolicitacaoMaterialBasico fc = new FrameCadastroSolicitacaoMaterialBasico(this, true);
        new FrameConfig(this, fc);
        this.pesquisar();
    }

    /**
     * Returns silently when no single row is selected or when the user lacks the view permission.
     * Because double-click reaches this method directly, both checks belong here.
     */
    protected void visualizarSolicitacao() {
        if (this.table.getOnlySelectedItem() == null) {
            return;
        }

        if (!PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.visualizar.solicitacao.material")) {
            return;
        }

        // The selected row is cast to SolicitacaoMaterial, which matches the class getClasse
        // reports for the table rows.
        FrameCadastroSolicitacaoMaterial fc = new FrameCadastroSolicitacaoMaterial(this, (SolicitacaoMaterial) this.table.getOnlySelectedItem(), true);
        new FrameConfig(this, fc);
        // Reloads the table so changes made in the opened frame appear.
        this.pesquisar();
    }

    protected String getQuery() {
        // getWhere uses the aliases sm, s and p, so the entity's SELECT must define all three.
        return new SolicitacaoMaterial().toSelect();
    }

    protected String getWhere() {
        String where = "";

        if ((tfBusca.getValue() != null) && !tfBusca.getValue().equals("")) {
            // escape the search text before placing it inside SQL literals
            String busca = String.valueOf(tfBusca.getValue()).replace("\\", "\\\\").replace("'", "''");
            where += " and (";
            where += " sm.id_solicitacao_material like '%" + busca + "%' OR ";
            where += " s.descricao like '%" + busca + "%' OR ";
            where += " sm.observacao like '%" + busca + "%' OR ";
            where += " p.nome like '%" + busca + "%' ";
            where += ") ";
        }

        // date() keeps only the day and both bounds are inclusive, so entering the same day twice
        // returns that day's requests.
        if (tfDataSolicitacaoInicio.getValue() != null) {
            where += " and date(sm.data_solicitacao) >= '" + tfDataSolicitacaoInicio.getValueAsSQLFilter() + "' ";
        }
        if (tfDataSolicitacaoFim.getValue() != null) {
            where += " and date(sm.data_solicitacao) <= '" + tfDataSolicitacaoFim.getValueAsSQLFilter() + "' ";
        }
        if (tfFuncionario.getObject() != null) {
            where += " and sm.id_funcionario = '" + tfFuncionario.getObject().getIdFuncionario() + "'";
        }
        if (tfSetor.getObject() != null) {
            where += " and s.id_setor = '" + tfSetor.getObject().getIdSetor() + "'";
        }
        if (cbSituacao != null) {
            if (cbSituacao.getSelectedItem().equals("Aguardando")) {
                where += " and sm.situacao = 'AGUARDANDO' ";
            } else if (cbSituacao.getSelectedItem().equals("Aprovada")) {
                where += " and sm.situacao = 'APROVADA' ";
            } else if (cbSituacao.getSelectedItem().equals("Rejeitada")) {
                where += " and sm.situacao = 'REJEITADA' ";
            } else if (cbSituacao.getSelectedItem().equals("Aprov. Parc.")) {
                where += " and sm.situacao = 'APROVADA_PARCIALMENTE' ";
            }
        }
        return where;
    }

    protected Integer getLimit() {
        return null;
    }

    protected Class<SolicitacaoMaterial> getClasse() {
        return SolicitacaoMaterial.class;
    }

    /**
     * Each entry gives the column title, the SolicitacaoMaterial property shown and the width. The
     * widths add up to 1200, and the Situação title must match the renderer lookup in
     * initComponents.
     */
    public ArrayList<CellConfig> getColumnsConfig() {

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        columns.add(new CellConfig("Cód.", "idSolicitacaoMaterial", 50));
        columns.add(new CellConfig("Data", "dataSolicitacao", 95));
        columns.add(new CellConfig("Funcionário", "_funcionario", 160));
        columns.add(new CellConfig("Setor", "_setor", 160));
        columns.add(new CellConfig("Produtos", "_produtos", 230));
        columns.add(new CellConfig("Observação", "observacao", 300));
        columns.add(new CellConfig("Prazo", "prazo", 95));
        columns.add(new CellConfig("Situação", "situacao", 110));
        return columns;
    }
}
