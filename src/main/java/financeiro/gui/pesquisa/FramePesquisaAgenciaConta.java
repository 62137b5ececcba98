/*
 * Provides a search screen for bank accounts and cash boxes, listing them by bank, agency, name,
 * number and type. initComponents builds a free-text field and a status combo preset to ATIVO,
 * wires the new and edit buttons, and ends by running the first search. getWhere turns those two
 * fields into AND clauses for the inherited search. Both buttons run pesquisar again after opening
 * the form, so the grid reflects any changes made there.
 */
package financeiro.gui.pesquisa;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.gui.cadastros.FrameCadastroAgenciaConta;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Pesquisa Agência Conta.
 *
 * @package financeiro.gui.pesquisa
 * @class FramePesquisaAgenciaConta
 *
 */
@Permissao(type = "FORM", value = "consulta.agencia.conta")
public class FramePesquisaAgenciaConta extends FramePesquisa
{

    protected Combo tfStatus;

    protected TextField tfBusca;

    /**
     * Construtor Base
     */
    public FramePesquisaAgenciaConta(Window window, boolean modal)
    {
        super(window, modal);
    }

    /**
     * Inicializa o componente a ser renderizado na tela
     */
    @Override
    public void initComponents()
    {

        super.initComponents();
        this.initTelaInfo("Consulta de Conta/Caixa", "Favor informe os dados para consultar as contas/caixa ...", "");
        panelSearch.removeAll();
        //Carregar Componentes do Filtro
        tfBusca = new TextField();
        // Entries are code,label pairs separated by semicolons. Presetting ATIVO means the first
        // search lists only active accounts.
        tfStatus = new Combo("TODOS,Todas;ATIVO,Ativo;INATIVO,Inativo;");
        tfStatus.setValue("ATIVO");
        tfStatus.setPreferredSize(100);
        tfBusca.setPreferredSize(400);

        // The minimum size keeps the search box from collapsing below 400 by 25 when the window
        // narrows.
        tfBusca.setMinimumSize(new Dimension(400, 25));

        panelSearch.add(new Label("Busca:"), label().line(0).col(0));
        panelSearch.add(tfBusca, grid().line(0).col(1).fill());
        panelSearch.add(new Label("Status:"), label().line(0).col(4));
        panelSearch.add(tfStatus, grid().line(0).col(5).fill());
        panelSearch.add(btBuscar, grid().line(0).col(7).west());
        //Carregar Botões da table.
        Panel panelRodape = new Panel();

        Botao btVisualizar = new Botao(this, "Editar Conta/Caixa", null, 'V', null);
        btVisualizar.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                actionVisualizar();
            }
        });
        panelSouth.add(btVisualizar);

        Botao btNova = new Botao(this, "Nova Conta/Caixa", null, 'C', null);
        btNova.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                actionNova();
            }
        });

        panelRodape.add(btNova, grid().line(0).col(0).west());
        panelRodape.add(btVisualizar, grid().line(0).col(1).west());

        panelSouth.setVisible(true);
        panelSouth.add(panelRodape);
        // Double clicking a row goes through the edit button's listener, which then re-runs the
        // search.
        table.addMouse2Click(new IChangeSelection()
        {

            @Override
            public void onChangeSelection()
            {
                btVisualizar.doClick();
            }
        });
        pesquisar();
    }

    /**
     * Opens the selected account in the edit form, or shows a message when none is selected, then
     * searches again so saved edits show in the list.
     */
    protected void actionVisualizar()
    {
        visualizar(this, (AgenciaConta) this.table.getOnlySelectedItem());
        pesquisar();
    }

    protected void actionNova()
    {
        GuiSecurity.show(window, new FrameCadastroAgenciaConta(this, true, new AgenciaConta()));
        // The list is searched again after the new-account form is closed.
        pesquisar();
    }

    public static void visualizar(final Window window, final AgenciaConta ag)
    {
        if (ag == null) 
        {
            MessagesDialog.informMessage(window, "Selecione uma Agencia/Caixa");
            return;
        }
        GuiSecurity.show(window, new FrameCadastroAgenciaConta(window, true, ag));
    }

    @Override
    public void pesquisar()
    {
        super.pesquisar();
    }

    public boolean isConsultarDefault()
    {
        return false;
    }

    /**
     * SQL de consulta.
     */
    protected String getQuery()
    {
        return new AgenciaConta().toSelect();
    }

    /**
     * Assinatura Where do SQL de consulta.
     */
    protected String getWhere()
    {
        // A null tfStatus means initComponents has not created the fields yet, so the method
        // returns null instead of a clause string.
        String where = "";

        if (tfStatus == null) 
        {
            return null;
        }
        if (!"TODOS".equals(tfStatus.getValue())) 
        {
            where += " AND ac.status = '" + tfStatus.getValue() + "' ";
        }

        // The typed text is matched anywhere in six columns, with the ORs grouped in parentheses
        // so they do not bypass the status condition.
        if (tfBusca.getValue() != null && !"".equals(tfBusca.getValue())) 
        {
            // escapa o texto digitado para uso dentro de literal SQL
            String busca = tfBusca.getValue().replace("\\", "\\\\").replace("'", "''");
            where += " AND (";
            where += " ac.nome like '%" + busca + "%' OR ";
            where += " ac.numero like '%" + busca + "%' OR ";
            where += " ac.dv_conta like '%" + busca + "%' OR ";
            where += " ac.tipo_conta like '%" + busca + "%' OR ";
            where += " b.nome like '%" + busca + "%' OR ";
            where += " ag.nome like '%" + busca + "%' ";
            where += ") ";
        }

        return where;
    }

    /**
     * Assinatura Limit do SQL de consulta.
     */
    protected Integer getLimit()
    {
        return null;
    }

    /**
     * Validar Campos.
     */
    @Override
    protected boolean validaCampos()
    {
        // The base validation runs, but its result is ignored, so this screen never blocks a
        // search on field validation.
        super.validaCampos();
        return true;
    }

    protected Class<AgenciaConta> getClasse()
    {
        return AgenciaConta.class;
    }

    @Override
    public void updateRenderers()
    {
        ArrayList<String> cols = new ArrayList<>(0);
        cols.addAll(Arrays.asList(this.table.getModelBase().getColumns()));
        // The status column is titled Status Fiscal, so the renderer lookup uses that title rather
        // than Status.
        if (cols.contains("Status Fiscal")) 
        {
            table.getColumn("Status Fiscal").setCellRenderer(new StatusCellRenderer());
        }
    }

    /**
     * Configurar Colunas do Grid.
     */
    public ArrayList<CellConfig> getColumnsConfig()
    {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Banco", "_banco", 200));
        columns.add(new CellConfig("Agência", "_agencia", 120));
        columns.add(new CellConfig("Conta", "nome", 300));
        columns.add(new CellConfig("Número", "numero", 80));
        columns.add(new CellConfig("Tipo", "tipoConta", 100));
        columns.add(new CellConfig("Status Fiscal", "status", 120));
        columns.add(new CellConfig("ID", "idAgenciaConta", 60));
        return columns;
    }

    protected String[] getFieldsSearch()
    {
        return new String[]{"ac.nome", "ac.numero"};
    }

    protected Dimension getTablePreferedSize()
    {
        return new Dimension(1100, 500);
    }

}
