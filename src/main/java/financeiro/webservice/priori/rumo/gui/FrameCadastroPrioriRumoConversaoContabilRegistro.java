/*
 * Priori Rumo record window for one accounting conversion: a code, a generating transaction, and
 * two child tables. Movements are listed by order, and chart-of-accounts settings by id.
 * initComponents does not call the parent's version and lays out the whole form itself. Both child
 * tables read the inherited conversaoContabil field. Until that conversion has an id, the tables
 * list nothing and refuse to open child windows. Once it has one, each child bean is created
 * already linked to it.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabilRegistro;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilMovimento;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilPlanoConta;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoConversaoContabilRegistro extends FrameCadastroCordilheiraConversaoContabilRegistro {

    public FrameCadastroPrioriRumoConversaoContabilRegistro(Window parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public void initComponents() {
        // Unlike the other Priori Rumo record windows, the title is set before any layout, because
        // no parent layout runs here.
        initTelaInfo("Priori Rumo - Conversão Contábil",
                "Informe os dados da conversão contábil...", null);

        // GridBagLayout is set before the constraint-based add calls below rely on it.
        panelCenter.setLayout(new GridBagLayout());

        // Both text fields are 23 pixels high; the code field is 100 wide and the description 500.
        tfCodigo.setPreferredSize(100, 23);

        tfDescricao.setPreferredSize(500, 23);

        // Labels sit in column 0 and their fields in column 1, on grid rows 0 and 2.
        panelCenter.add(new Label("Código:"), label().line(0).col(0).width(1));
        panelCenter.add(tfCodigo, grid().line(0).col(1).west().width(1));
        // The tfDescricao field is presented to the user as "Transação Geração".
        panelCenter.add(new Label("Transação Geração:"), label().line(2).col(0).width(1));
        panelCenter.add(tfDescricao, grid().line(2).col(1).west().width(1));

        // PanelMovimentos
        panelMovimentos = new PanelEdit(this) {

            // Returning null when no child window can be opened follows the parent's id check.
            public FrameCadastro newFrameCadastro() {
                // Both a conversion object and its id are required, because the new movement is
                // keyed by that id.
                if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null) {
                    FrameCadastroPrioriRumoContabilMovimento fc = new FrameCadastroPrioriRumoContabilMovimento(FrameCadastroPrioriRumoConversaoContabilRegistro.this, true);

                    CordilheiraConversaoContabilMovimento ccm = new CordilheiraConversaoContabilMovimento();
                    // The parent id is preset so the new movement record belongs to this
                    // conversion.
                    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());

                    // The prepared bean is handed to the child window before it is returned, so
                    // the window opens with the link already filled in.
                    fc.setObjeto(ccm);

                    return fc;
                } else {
                    // When the conversion has no id yet, the user is told to save it first and no
                    // window is opened.
                    MessagesDialog.informMessage(this, "Salve a Conversão Contábil para prosseguir");
                    return null;
                }
            }

            public Base getObjectToList() {
                // This template bean carries the parent id, so only this conversion's movements
                // are listed.
                if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null) {
                    CordilheiraConversaoContabilMovimento ccm = new CordilheiraConversaoContabilMovimento();
                    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());

                    return ccm;
                } else {
                    // Without a parent id there is no template, so the movement table has nothing
                    // to list.
                    return null;
                }
            }

            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<>();
                // Columns show order, debit account and credit account, 70, 130 and 130 pixels
                // wide.
                columns.add(new CellConfig("Ordem", "ordem", 70, false));
                columns.add(new CellConfig("Conta Débito", "contaDebito", 130, false));
                columns.add(new CellConfig("Conta Crédito", "contaCredito", 130, false));

                return columns;
            }

            public String getOrderToList() {
                // Movements are sorted by their order field under alias ccm.
                return " ccm.ordem ";
            }
        };
        // Preferred size 150 by 120 for the movements table.
        panelMovimentos.setPreferredSize(150, 120);

        // PanelPlanoConta
        panelPlanoConta = new PanelEdit(this) {

            public FrameCadastro newFrameCadastro() {
                if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null) {
                    // Same guard as the movements panel: a plan-account window opens only when the
                    // conversion has an id.
                    FrameCadastroPrioriRumoConversaoContabilPlanoConta fc = new FrameCadastroPrioriRumoConversaoContabilPlanoConta(FrameCadastroPrioriRumoConversaoContabilRegistro.this, true);

                    CordilheiraConversaoContabilPlanoConta ccm = new CordilheiraConversaoContabilPlanoConta();
                    // The new plan-account entry is tied to the current conversion before the
                    // window opens.
                    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());

                    fc.setObjeto(ccm);

                    return fc;
                } else {
                    MessagesDialog.informMessage(this, "Salve a Conversão Contábil para prosseguir");
                    return null;
                }
            }

            public Base getObjectToList() {
                // Filters the plan-account listing to the current conversion's id.
                if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null) {
                    CordilheiraConversaoContabilPlanoConta ccm = new CordilheiraConversaoContabilPlanoConta();
                    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());

                    return ccm;
                } else {
                    // Without an id, null is returned and this table lists nothing either.
                    return null;
                }
            }

            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<>();
                // The "_planoConta" and "_org" properties back the plan-account and organisation
                // name columns.
                columns.add(new CellConfig("Tipo Movimento", "tipoMovimento", 100, false));
                columns.add(new CellConfig("Cód. Plano Conta", "idPlanoConta", 150, false));
                columns.add(new CellConfig("Plano Conta", "_planoConta", 120, false));
                columns.add(new CellConfig("Organizacao", "_org", 120, false));
                // The header text "Antecipado" is also the key used later to find this column, so
                // both must match.
                columns.add(new CellConfig("Antecipado", "antecipado", 100, false));

                return columns;
            }

            public String getOrderToList() {
                // Plan-account rows are sorted by their own id under alias ccpl.
                return " ccpl.id_conversao_contabil_plano_conta ";
            }
        };
        panelPlanoConta.setPreferredSize(300, 230);
        // Looks up the column by its header text and draws its values with BooleanCellRenderer;
        // this needs the table built from getColumns above.
        panelPlanoConta.getTable().getColumn("Antecipado").setCellRenderer(new BooleanCellRenderer());

        // Movements go on grid row 10 across two columns, below the code and transaction fields.
        panelCenter.add(panelMovimentos, grid().line(10).width(2).fill());
        // The plan-account table on row 11 spans three columns and grows horizontally, taking the
        // extra width.
        panelCenter.add(panelPlanoConta, grid().line(11).both().width(3).fill().expandHorizontal());
    }

}
