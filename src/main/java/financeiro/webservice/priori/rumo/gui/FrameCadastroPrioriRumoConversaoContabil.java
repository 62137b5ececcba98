/*
 * Priori Rumo list of accounting conversions, built as one editable table whose entries open a
 * Priori Rumo conversion record window. The constructor shows a notice if the export regime is
 * configured as CAIXA but still builds the screen. initComponents replaces the parent's version
 * entirely rather than extending it.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;
import base.gui.components.panel.PanelEdit;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoConversaoContabil extends FrameCadastroCordilheiraConversaoContabil {

    public FrameCadastroPrioriRumoConversaoContabil(Window parent, boolean modal) {
        super(parent, modal);

        // The null checks stop an absent configuration or an unset regime from throwing; in those
        // cases no notice is shown.
        if (FinanceiroPerfil.getConfigPrioriRumo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
            MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por CAIXA\n"
                    + "Por favor, acesse as telas referentes ao Regime por CAIXA");
        }
    }

    @Override
    public void initComponents() {
        // The size is fixed at 600 by 450 before the content is laid out.
        setPreferredSize(new Dimension(600, 450));

        initTelaInfo("Priori Rumo - Conversão Contábil",
                "Informe os dados das conversões contábeis...", null);

        // Stored in the inherited panelConversoes field, so inherited code that uses that field
        // works with this table.
        panelConversoes = new PanelEdit(this) {

            public FrameCadastro newFrameCadastro() {
                // Opening FrameCadastroPrioriRumoConversaoContabilRegistro here keeps the Priori
                // Rumo titles in the child window too.
                return new FrameCadastroPrioriRumoConversaoContabilRegistro(FrameCadastroPrioriRumoConversaoContabil.this, true);
            }

            public Base getObjectToList() {
                // An empty conversion bean, with no filter set, serves as the template for
                // listing.
                return new CordilheiraConversaoContabil();
            }

            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<>();
                columns.add(new CellConfig("Código", "codigo", 70, false));
                columns.add(new CellConfig("Descricao", "descricao", 250, false));

                return columns;
            }

            public String getOrderToList() {
                // Rows sort by the code column of alias cc.
                return " cc.codigo ";
            }

        };
        panelCenter.setLayout(new GridBagLayout());
        // The table is the only centre component and expands to fill it.
        panelCenter.add(panelConversoes, grid().expandAll());

        //remove botões
        panelSouth.removeAll();

        // Runs last, once the table has been added to the layout.
        refreshCampos();
    }

}
