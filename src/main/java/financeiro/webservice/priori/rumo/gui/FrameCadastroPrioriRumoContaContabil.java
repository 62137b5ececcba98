/*
 * Priori Rumo list of accounting accounts, built as a single editable table that opens a Priori
 * Rumo record window for each entry. The constructor shows a notice when the configured export
 * regime is CAIXA and then carries on building the window. initComponents does not call the
 * parent's version and assembles the whole screen here.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;
import base.gui.components.panel.PanelEdit;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraContaContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraContaContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoContaContabil extends FrameCadastroCordilheiraContaContabil {

    public FrameCadastroPrioriRumoContaContabil(Window parent, boolean modal) {
        super(parent, modal);

        // The notice does not stop construction; the null checks keep an absent configuration or
        // regime from throwing.
        if (FinanceiroPerfil.getConfigPrioriRumo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
            MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por CAIXA\n"
                    + "Por favor, acesse as telas referentes ao Regime por CAIXA");
        }
    }

    @Override
    public void initComponents() {
        // A fixed preferred size of 600 by 450 is set before any content is added.
        setPreferredSize(new Dimension(600, 450));

        initTelaInfo("Priori Rumo - Conta Contábil",
                "Informe os dados das contas contábeis...", null);

        // The panel is assigned to the inherited field panelContas, so inherited code that reads
        // that field sees this Priori Rumo table.
        panelContas = new PanelEdit(this) {

            public FrameCadastro newFrameCadastro() {
                // The record window is modal and owned by this frame.
                return new FrameCadastroPrioriRumoContaContabilRegistro(FrameCadastroPrioriRumoContaContabil.this, true);
            }

            public Base getObjectToList() {
                return new CordilheiraContaContabil();
            }

            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<>();
                // The second argument names the bean property shown in the column; 70 and 250 are
                // column widths.
                columns.add(new CellConfig("Código", "codigo", 70, false));
                columns.add(new CellConfig("Descricao", "descricao", 250, false));

                return columns;
            }

            public String getOrderToList() {
                // Ordering fragment for the listing: rows sort by the code column of alias cc.
                return " cc.codigo ";
            }

        };
        panelCenter.setLayout(new GridBagLayout());
        // expandAll lets the table take all of the centre area, since it is the only component
        // there.
        panelCenter.add(panelContas, grid().expandAll());

        //remove botões
        panelSouth.removeAll();

        // Called after the panels are in place so that the fields are filled against the finished
        // layout.
        refreshCampos();
    }

}
