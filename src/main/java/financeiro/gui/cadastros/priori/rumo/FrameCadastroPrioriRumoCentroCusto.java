/*
 * Shows the session client's active cost centers as an indented tree in a table, with an editable
 * column holding each center's code in the Rumo integration. The constructor only warns when the
 * Rumo configuration names a regime other than CAIXA. As on the accounts screen, setValueAt saves
 * each edit at once, inserting when the row has no id and updating otherwise. Here, though, only
 * leaf centers can be edited, and a failed save shows a message without reloading the table. A
 * shared renderer indents each description by the depth read from its code and draws parent
 * centers in bold.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoCentroCusto;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "priori.rumo.integracao.centro.custo")
public class FrameCadastroPrioriRumoCentroCusto extends FrameCadastroModelo2 {
    /**
     * Each row holds a PrioriRumoCentroCusto object, read by the edit hooks and the renderer.
     */
    private TableBase table;

    public FrameCadastroPrioriRumoCentroCusto(Window window, boolean modal) {
        super(window, modal);

        // Skipped when the configuration or its regime is null; the screen opens either way.
        if (FinanceiroPerfil.getConfigPrioriRumo() != null && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null && !FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
            MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por COMPETÊNCIA\nPor favor, acesse as telas referentes ao Regime por Competência");
        }
    }

    public void resultConsulta(Object obj) {
    }

    public void initComponents() {
        setPreferredSize(new Dimension(850, 600));

        this.initTelaInfo("Configurações dos Centros de Custo", "Informe os dados dos centros de custo...", "centro_custo_40.png");

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Código", "_codigo", 40));
        columns.add(new CellConfig("Centro de Custo", "_descricao", 300));
        // This third column is the only one that can be edited, and only on leaf rows (see
        // isCellEditable).
        columns.add(new CellConfig("Código Centro Custo no Rumo", "codigoCentroCustoRumo", 100, true));

        table = new TableBase(columns, true) {
            // Each edited cell is saved right away
            @Override
            public void setValueAt(Object aValue, int row, int column) {
                // A null edit is ignored; an empty entry is saved as an empty string.
                if (aValue == null) return;
                PrioriRumoCentroCusto cc = (PrioriRumoCentroCusto) FrameCadastroPrioriRumoCentroCusto.this.table.getRowValue(row);
                if (cc == null) return;
                String colName = FrameCadastroPrioriRumoCentroCusto.this.table.getColumnName(column);
                if ("Código Centro Custo no Rumo".equals(colName)) {
                    cc.setCodigoCentroCustoRumo(String.valueOf(aValue));
                }

                try {
                    // A null id means the center has no link record yet, so the center id is
                    // copied from _idCentroCusto before inserting; the returned id is written back
                    // so the next edit updates.
                    if (cc.getIdPrioriRumoCentroCusto() == null) {
                        cc.setIdCentroCusto(cc.get_idCentroCusto());
                        cc.setDadosBasicos(Session.getUsuario(), true);
                        PrioriRumoCentroCusto pcUpdated = FrameCadastroPrioriRumoCentroCusto.with().insert(cc, Session.getUsuario());
                        cc.setIdPrioriRumoCentroCusto(pcUpdated.getIdPrioriRumoCentroCusto());
                    } else {
                        cc.setDadosBasicos(Session.getUsuario(), false);
                        PrioriRumoCentroCusto pcUpdated = FrameCadastroPrioriRumoCentroCusto.with().update(cc, Session.getUsuario());
                        cc.setIdPrioriRumoCentroCusto(pcUpdated.getIdPrioriRumoCentroCusto());
                    }
                } catch (RemoteException e) {
                    // No reload follows a failure, so the row keeps showing the typed code until
                    // the next refreshCampos.
                    e.printStackTrace();
                    MessagesDialog.informMessage(FrameCadastroPrioriRumoCentroCusto.this, "Não foi possível salvar o código do centro de custo.\n" + e.getMessage());
                } catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.informMessage(FrameCadastroPrioriRumoCentroCusto.this, "Não foi possível salvar o código do centro de custo.\n" + e.getMessage());
                }
            }

            // Only leaf cost centers (without sub-centers) can be edited
            @Override
            public boolean isCellEditable(int row, int column) {
                String colName = FrameCadastroPrioriRumoCentroCusto.this.table.getColumnName(column);
                PrioriRumoCentroCusto pc = (PrioriRumoCentroCusto) FrameCadastroPrioriRumoCentroCusto.this.table.getRowValue(row);

                if ("Código Centro Custo no Rumo".equals(colName)) {
                    // A row without an object cannot be edited, and a null sub-center count counts
                    // as a leaf, so it stays editable.
                    if (pc == null) {
                        return false;
                    }

                    if ((pc.get_nrSubCentrosCusto() != null) && (pc.get_nrSubCentrosCusto() > 0)) {
                        return false;
                    }
                    return true;
                }

                return super.isCellEditable(row, column);
            }

        };
        // One renderer serves both the Código and Centro de Custo columns; it looks up the row
        // object in getDados by the row index it is given.
        ColumnRenderer cr = new ColumnRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                String colName = table.getColumnName(column);

                PrioriRumoCentroCusto pc = (PrioriRumoCentroCusto)((TableBase)table).getDados().get(row);

                if ("Centro de Custo".equals(colName)) {
                    // A fresh TextField is built for each painted cell, with no border and a
                    // background copied from the table's selection or normal color, so it blends
                    // in as a plain cell.
                    TextField text = new TextField();
                    text.setBorder(null);

                    if (isSelected)
                        text.setBackground(table.getSelectionBackground());
                    else {
                        text.setBackground(table.getBackground());
                    }

                    // Indent by hierarchy level, given by the dots in the code
                    int charCount = pc.get_codigo().replaceAll("[^.]", "").length();

                    String strTab = "";
                    for (int i = 0; i < charCount; i++) {
                        strTab = strTab + "     ";
                    }

                    // Parent centers are drawn in bold.
                    text.setFont(new Font("SansSerif", Font.PLAIN, 12));
                    if ((pc != null) && (pc.get_nrSubCentrosCusto() != null) && (pc.get_nrSubCentrosCusto() > 0)) {
                        text.setFont(new Font("SansSerif", Font.BOLD, 12));
                    }

                    text.setValue(strTab + pc.get_descricao());

                    return text;
                }

                // The Código column falls back to the default renderer and then gets the same
                // plain or bold font as the description.
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
                if ((pc != null) && (pc.get_nrSubCentrosCusto() != null) && (pc.get_nrSubCentrosCusto() > 0)) {
                        comp.setFont(new Font("SansSerif", Font.BOLD, 12));
                }

                return comp;
            }
        };
        // The Rumo code column keeps TableBase's default rendering and is neither indented nor
        // bolded.
        table.getColumn("Código").setCellRenderer(cr);
        table.getColumn("Centro de Custo").setCellRenderer(cr);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 4, 0, 4);

        Scroll scroll = new Scroll(table);
        panel1.add(scroll, BorderLayout.CENTER);
        panelCenter.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 4, 5, 4);
        // panel2 takes row 0 of the center panel, above the table added next.
        panelCenter.add(panel2, gbc);

        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 4, 5, 4);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.gridy = 1;
        // Row 1 with BOTH fill and weights of 1.0 gives the table every extra pixel as the dialog
        // is resized.
        panelCenter.add(panel1, gbc);

        this.panelSouth.setVisible(false);

        // Rows are loaded only after the table has been created, since refreshCampos writes into
        // it.
        refreshCampos();
    }

    @Override
    public void refreshCampos() {
        // The blank object is a search filter carrying the client id and the ATIVO status;
        // "cc.indice" is passed where the accounts screen passes " ac.nome ".
        PrioriRumoCentroCusto cc = new PrioriRumoCentroCusto();
        cc.set_idCliente(Session.getOrganizacao().getIdCliente());
        cc.set_status("ATIVO");
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            ArrayList al = om.findByOthersFields(cc, Session.getUsuario(), "", "cc.indice", null);
            table.setDados(al);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            MessagesDialog.informMessage(this, "Não foi possível carregar os centros de custo.\n" + e.getMessage());
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.informMessage(this, "Não foi possível carregar os centros de custo.\n" + e.getMessage());
        }
    }

    /**
     * Saving goes only through cell edits, so populaObjeto returns null and insertOrUpdate returns
     * false.
     */
    @Override
    public Object populaObjeto(Object obj)
    {
        return null;
    }

    protected void sobreEsteRegistro() {
    }

    public boolean insertOrUpdate() {
        return false;
    }
}
