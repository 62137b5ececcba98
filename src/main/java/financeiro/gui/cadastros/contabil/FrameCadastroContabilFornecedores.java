/*
 * Manages the list of suppliers linked to the accounting integration in an editable table. Rows
 * are loaded in the background by refreshCampos and placed in the table on the Swing event thread.
 * Edits to the supplier code or accounting code cells are written to storage at once, one row at a
 * time, and the value is restored if the write fails. Adding opens a multi-select supplier search
 * and inserts one row per chosen profile. Removing deletes the selected rows after confirmation.
 * Both then reload the table. The base form's save path is not used.
 */
package financeiro.gui.cadastros.contabil;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.webservice.cordilheira.gui.FrameConsultaContabilFornecedor;
import financeiro.webservice.cordilheira.tables.ContabilFornecedor;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "contabil.integracao.fornecedor")
public class FrameCadastroContabilFornecedores extends FrameCadastroModelo2 {

    protected TableBase table;
    protected Botao     btAdicionar;
    protected Botao     btRemover;

    public FrameCadastroContabilFornecedores(Window window, boolean modal) {
        super(window, modal);
    }

    /**
     * Always returns false: every change is saved directly by the table edits and the add and
     * remove buttons, not through the base form's save.
     */
    public boolean insertOrUpdate() {
        return false;
    }

    /**
     * Posts the dialog to the Swing event thread, because it is also called from the loader's work
     * and from the selection callback.
     */
    private void mostrarErro(final Exception e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MessagesDialog.showException(window, e);
            }
        });
    }

    public void initComponents() {
        initTelaInfo("Contábil - Fornecedores", "Informe os dados dos fornecedores...", null);

        ArrayList<CellConfig> columns = new ArrayList<>();

        // The fourth argument is true only on the two code columns; these are the ones setValueAt
        // persists.
        columns.add(new CellConfig("Cod. Perfil Fornecedor", "idPerfilFornecedor", 150));
        columns.add(new CellConfig("Fornecedor", "_fornecedor", 300));
        columns.add(new CellConfig("Cod. Fornecedor", "codigoFornecedor", 120, true));
        columns.add(new CellConfig("Cod. Contábil", "codigoContabil", 120, true));

        table = new TableBase(columns, true) {
            @Override
            public Object getValueAt(int row, int column) {
                return super.getValueAt(row, column);
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {

                // Columns are matched by header text, so a header renamed in the CellConfig list
                // above would stop its edits from being saved. String.valueOf turns a null value
                // into the text "null".
                if ("Cod. Contábil".equals(this.getColumnName(column))) {

                    ContabilFornecedor aux = (ContabilFornecedor) getDados().get(row);
                    String anterior = aux.getCodigoContabil();
                    aux.setCodigoContabil(String.valueOf(aValue));

                    try {
                        with().update(aux, Session.getUsuario());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The old value is put back and the method returns before
                        // super.setValueAt, so the table keeps showing what is stored.
                        aux.setCodigoContabil(anterior);
                        mostrarErro(e);
                        return;
                    }

                }

                if ("Cod. Fornecedor".equals(this.getColumnName(column))) {
                    ContabilFornecedor aux = (ContabilFornecedor) getDados().get(row);
                    String anterior = aux.getCodigoFornecedor();
                    aux.setCodigoFornecedor(String.valueOf(aValue));

                    try {
                        with().update(aux, Session.getUsuario());
                    } catch (Exception e) {
                        e.printStackTrace();
                        aux.setCodigoFornecedor(anterior);
                        mostrarErro(e);
                        return;
                    }

                }

                // Runs for every column, unless an update above failed.
                super.setValueAt(aValue, row, column);
            }
        };

        Scroll                                  scroll   = new Scroll (table);

        scroll.setPreferredSize(700, 500);

        Panel geral = new Panel();

        btAdicionar = new Botao(this, "Adicionar Fornecedor");
        btRemover = new Botao(this, "Remover");

        btAdicionar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                adicionarFornecedores();
            }
        } );

        btRemover.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                removerFornecedores();
            }
        } );

        geral.add(scroll, grid().pos(0, 0).width(10).fill().expandAll());
        geral.add(btAdicionar, grid().pos(1, 0).west());
        geral.add(btRemover, grid().pos(1, 1).west());

        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(geral, grid().pos(0, 0).expandAll());
        // Whatever the base form placed in the south panel is removed; the two buttons here are
        // the only actions.
        panelSouth.removeAll();
    }

    /**
     * Every selected row is deleted with a single deleteAll call. The list is reloaded only if
     * that call succeeds.
     */
    protected void removerFornecedores(){
        ArrayList<ContabilFornecedor> dados
             = table.getSelectedItens();


        if (Validate.isEmpty(dados)){
            MessagesDialog.informMessage(this, "Selecione um fornecedor");
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover o(s) fornecedor(es) selecionado(s)?")){
            return;
        }

        try {
            with().deleteAll(dados, Session.getUsuario());
            refreshCampos();

        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(window, e);
        }
    }

    protected void adicionarFornecedores(){
        // The callback assumes the search passes an ArrayList of Perfil, which fits the
        // multi-select mode set below.
        IResultConsulta ir = new IResultConsulta() {

            @Override
            public void resultConsulta(Object obj) {

                ArrayList<Perfil> perfis
                     = (ArrayList<Perfil>) obj;

                // Each chosen profile is inserted on its own. A failure is shown and the loop
                // goes on with the next one. No check for an existing row for the same profile is
                // made here.
                for (Perfil fornecedor : perfis){

                    ContabilFornecedor cf
                         = new ContabilFornecedor();

                    cf.setIdPerfilFornecedor(fornecedor.getIdPerfil());
                    cf.setDadosBasicos(Session.getUsuario(), true);

                    try {
                        with().insert(cf, Session.getUsuario());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mostrarErro(ex);
                    }
                }
            }
        };


        FrameConsultaContabilFornecedor fc
             = new FrameConsultaContabilFornecedor(this, true, ir);
        fc.setMultipleSelection(true);
        GuiSecurity.show(this, fc);
        // Runs once show returns, so rows inserted by the callback show up only if the dialog has
        // already delivered its result by then.
        refreshCampos();
    }


    @Override
    public void refreshCampos() {
        table.clear();

        Loader loader = new Loader(this) {

            @Override
            public String getStringItem(Object obj, int index) {
                return "Carregando...";
            }

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                // A ContabilFornecedor with no fields set is passed to findByOthersFields together
                // with " p.nome ".
                final ContabilFornecedor cc = new ContabilFornecedor();

                try {
                    final ArrayList al = with().findByOthersFields(cc, Session.getUsuario(), "", " p.nome ", null);

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            table.setDados(al);
                        }
                    });

                } catch (RemoteException e) {
                    e.printStackTrace();
                    mostrarErro(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    mostrarErro(e);
                }
            }

            public String getMessagesTermino() {
                return null;
            }
        };

        loader.execute();
    }
}
