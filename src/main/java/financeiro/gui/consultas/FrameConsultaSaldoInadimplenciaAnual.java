/*
 * Shows the annual delinquency balance records of the session's client in a table, with the
 * largest year first, and lets the user add, edit or remove them. initComponents builds the table
 * and an edit-button panel whose three actions call adicionarTipo, editarTipo and removerTipo.
 * Each of those three methods ends with refreshCampos, which rebuilds the table from an
 * ObjectManager query filtered by the client id of the session organization. Add and edit open
 * FrameCadastroSaldoInadimplenciaAnual through FrameConfig: add passes null as the record, and
 * edit passes the single selected row.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEditButtons;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroSaldoInadimplenciaAnual;
import financeiro.persistencia.tables.SaldoInadimplenciaAnual;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM" , value = "saldo.inadimplencia.anual.consultar")
public class FrameConsultaSaldoInadimplenciaAnual extends FrameCadastroModelo2 {

    /**
     * Filled only by refreshCampos, and read by editarTipo and removerTipo to find the chosen
     * rows.
     */
    private TableBase table;
    /**
     * Built in initComponents as an anonymous subclass that forwards its add, edit and remove
     * actions to this frame.
     */
    private PanelEditButtons panelButtons;

    public FrameConsultaSaldoInadimplenciaAnual(Window window, boolean b) {
        super(window, b);
    }

    public void resultConsulta(Object object) {
    }

    /**
     * Builds the layout inside panelCenter with three rows: an empty field panel, the scrolled
     * table, and then the edit buttons. The south panel is hidden.
     */
    public void initComponents() {

        setPreferredSize(new Dimension(650, 450));
        initTelaInfo("Consulta de Saldo de Inadimplência Anual", "Informe os dados do saldo de inadimplência anual...", null);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // Each CellConfig pairs a column title with the entity property it displays and a width.
        // The widths add up to 730, which is more than the 650 preferred frame width.
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Código", "idSaldoInadimplenciaAnual", 80));
        columns.add(new CellConfig("Ano", "ano", 100));
        columns.add(new CellConfig("Saldo inicial", "saldoInicial", 100));
        columns.add(new CellConfig("Saldo adiantamentos", "saldoInicialAdiantamentos", 150));
        columns.add(new CellConfig("Organização", "_descricaoOrg", 300));

        // The table is created before it is wrapped in a Scroll, because the Scroll needs the
        // table instance.
        table = new TableBase(columns, true);

        JPanel panelCampos = new JPanel();
        panelCampos.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(0, 4, 0, 4);

        Scroll spTable = new Scroll(table);
        panel.add(spTable, BorderLayout.CENTER);

        //center
        panelCenter.setLayout(new GridBagLayout());
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(5, 4, 5, 4);
        panelCenter.add(panelCampos, gc);

        // gridy 1 with fill BOTH and both weights set to 1 makes the table row take all extra
        // space when the frame is resized.
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets(5, 4, 5, 4);
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.gridy = 1;
        panelCenter.add(panel, gc);

        // The inherited south panel is hidden, so the edit buttons added below are the only row of
        // actions.
        panelSouth.setVisible(false);

        panelButtons = new PanelEditButtons(this) {
            @Override
            public void adicionarAction() {
                adicionarTipo();
            }

            @Override
            public void editarAction() {
                editarTipo();
            }

            @Override
            public void removerAction() {
                removerTipo();
            }
        };

        panelCenter.add(panelButtons, grid().line(10).west());

    }

    /**
     * Passing null opens the form for a new record. The table is then reloaded so that it picks up
     * any insert.
     */
    protected void adicionarTipo() {
        FrameCadastroSaldoInadimplenciaAnual fc = new FrameCadastroSaldoInadimplenciaAnual(this, true, null);
        new FrameConfig(this, fc);
        refreshCampos();
    }

    protected void editarTipo() {
        // getOnlySelectedItem returns one row. If it returns null, the method exits without
        // opening the form.
        SaldoInadimplenciaAnual sia = (SaldoInadimplenciaAnual) table.getOnlySelectedItem();
        if (sia == null) return;
        
        FrameCadastroSaldoInadimplenciaAnual fc = new FrameCadastroSaldoInadimplenciaAnual(this, true, sia);
        // The record is handed to the form twice: once through the constructor and once through
        // setObjeto.
        fc.setObjeto(sia);
        new FrameConfig(this, fc);
        refreshCampos();
    }

    /**
     * Asks for confirmation first and stops if the user declines. It then deletes every selected
     * row in one call.
     */
    protected void removerTipo() {
        if (!MessagesDialog.confirmMessage(this, "Remover", "Deseja remover os registros selecionados?")) {
            return;
        }

        try {
            with().deleteAll(table.getSelectedItens(), Session.getUsuario());
        } catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

        // Runs whether or not the delete failed, so the table always shows what is currently
        // stored.
        refreshCampos();
    }

    @Override
    public void refreshCampos() {

        // This query-by-example object has only idCliente set, so the search matches every record
        // of the session's client.
        SaldoInadimplenciaAnual sia = new SaldoInadimplenciaAnual();
        sia.setIdCliente(Session.getOrganizacao().getIdCliente());        

        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            // Rows are ordered by sia.ano descending, so a row with ano 2021 is listed above one
            // with ano 2020.
            ArrayList al = om.findByOthersFields(sia, Session.getUsuario(), "" , " sia.ano DESC" , null);

            table.setDados(al);
        } catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * This frame never builds an entity from its fields and always returns null; record editing
     * happens in FrameCadastroSaldoInadimplenciaAnual.
     */
    @Override
    public Object populaObjeto(Object oe) {
        return null;
    }

    public boolean insertOrUpdate() {
        return false;
    }
}
