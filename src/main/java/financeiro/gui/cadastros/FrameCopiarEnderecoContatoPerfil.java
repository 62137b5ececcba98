/*
 * Shows one Perfil together with the profiles tied to it through active ResponsavelFinanceiro
 * records of the session organisation, and copies its address and contact fields onto the rows the
 * user ticks. refreshCampos loads the linked profiles, sorts them and puts them in the table
 * whenever the perfil is set, whether through the constructor or through setObjeto. insertOrUpdate
 * does the copying and saving inside a Loader, and the Loader's finish decides between showing a
 * message and closing the frame.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.ManagerFacades;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.persistencia.tables.ResponsavelFinanceiro;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.Sorter;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "perfil.cadastro")
public class FrameCopiarEnderecoContatoPerfil extends FrameCadastroModelo2 {

    /**
     * Source profile whose address and contact data are copied; this class only reads it and never
     * saves it.
     */
    private Perfil perfil;

    private TextField tfNome;

    private TableBase table;

    public FrameCopiarEnderecoContatoPerfil(Window window, boolean modal, Perfil perfil) {
        super(window, modal);
        this.perfil = perfil;
        // perfil is assigned before refreshCampos so the table can load; setObjeto follows the
        // same order.
        refreshCampos();
    }

    public void initComponents() {
        initTelaInfo("Copiar Informações de Endereço e Contato", "Copiar Informações de endereço e contato para...", null);

        panelCenter.setLayout(new GridBagLayout());

        tfNome = new TextField();
        tfNome.bloquearEdicao();
        tfNome.setPreferredSize(300);

        Panel panel = new Panel();

        panel.add(new Label("Perfil:"), label().line(1).col(0));
        panel.add(tfNome, grid().line(1).col(1).width(3).fill());

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        // The "..." column is bound to isSelected with the extra true flag and a boolean renderer
        // and editor, which gives a tick box per row; insertOrUpdate treats a value equal to 1 as
        // ticked.
        columns.add(new CellConfig("...", "isSelected", Integer.valueOf(10), true));
        columns.add(new CellConfig("Nome", "nome", Integer.valueOf(300)));

        table = new TableBase(columns, true);
        table.getColumn("...").setCellRenderer(new BooleanCellRenderer());
        table.getColumn("...").setCellEditor(new BooleanCellEditor());

        Scroll scroll = new Scroll(table);
        scroll.setPreferredSize(400, 150);

        panel.add(scroll, grid().width(2).line(5).expandAll());

        panelCenter.add(panel, grid().expandAll());
        btSalvar.setText("Confirmar");
        btSalvar.setMnemonic('C');
    }

    @Override
    public void refreshCampos() {
        super.refreshCampos();

        // These guards let refreshCampos run before initComponents has built tfNome, or before any
        // perfil is set, doing nothing in either case.
        if (tfNome == null) {
            return;
        }

        if (perfil == null) {
            return;
        }

        tfNome.setText(perfil.getNome());

        try {
            // The lookup filters ResponsavelFinanceiro by this perfil as pagador, by status ATIVO
            // and by the session's organisation id.
            ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
            rf.setIdPagador(perfil.getIdPerfil());
            rf.setStatus(ResponsavelFinanceiro.ATIVO);
            rf.setId_org(Session.getOrganizacao().getIdOrg());
            ArrayList<ResponsavelFinanceiro> responsaveis = (ArrayList<ResponsavelFinanceiro>) with().findByOthersFields(rf, Session.getUsuario());

            ArrayList<Perfil> perfis = new ArrayList<Perfil>(0);
            for (ResponsavelFinanceiro resp : responsaveis) {
                Perfil p = new Perfil();
                // Each link gives the other side: the responsavel when this perfil is the pagador,
                // otherwise the pagador. That profile is then loaded by id and skipped when find
                // returns null.
                if (resp.getIdPagador().equals(perfil.getIdPerfil())) {
                    p.setIdPerfil(resp.getIdResponsavel());
                    p = ManagerFacades.getInstance().find(p, Session.getUsuario());
                } else {
                    p.setIdPerfil(resp.getIdPagador());
                    p = ManagerFacades.getInstance().find(p, Session.getUsuario());
                }
                if (p != null) {
                    perfis.add(p);
                }
            }

            // Rows are sorted by nome before display, so their order does not depend on the query.
            perfis = Sorter.sortByAttribute("nome", perfis, true);
            table.setDados(perfis);

        } catch (Exception e) {
            // On a load failure the table is cleared and the user is informed.
            e.printStackTrace();
            table.setDados(new ArrayList<Perfil>(0));
            MessagesDialog.informMessage(this.window, "Não foi possível carregar os perfis vinculados.");
        }

    }

    @Override
    public void setObjeto(Object objeto) {
        perfil = (Perfil) objeto;
        refreshCampos();
    }

    @Override
    public Perfil getObjeto() {
        return perfil;
    }

    /**
     * Returns false right after starting the Loader; the frame is closed, if at all, only by the
     * Loader's finish.
     */
    public boolean insertOrUpdate() {
        Loader loader = new Loader(this) {

            // Both flags are written by executaAtividade and read by finish; they live in the
            // anonymous Loader, so each confirmation starts with both set to false.
            private boolean hasSelecionado = false;

            private boolean hasErro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                super.executaAtividade(obj);

                ArrayList<Perfil> perfis = FrameCopiarEnderecoContatoPerfil.this.table.getDados();
                for (Perfil perfilCopiar : perfis) {
                    // Rows not ticked are skipped; a ticked row sets hasSelecionado even if its
                    // save fails later.
                    if (!Validate.eq(perfilCopiar.isSelected(), 1)) {
                        continue;
                    }

                    // trocando os dados de campo de endereço e contato
                    hasSelecionado = true;
                    perfilCopiar.setLogradouro(perfil.getLogradouro());
                    perfilCopiar.setNumero(perfil.getNumero());
                    perfilCopiar.setIdCidade(perfil.getIdCidade());
                    perfilCopiar.setBairro(perfil.getBairro());
                    perfilCopiar.setLocalidade(perfil.getLocalidade());
                    perfilCopiar.setComplemento(perfil.getComplemento());
                    perfilCopiar.setCep(perfil.getCep());
                    perfilCopiar.setFone(perfil.getFone());
                    perfilCopiar.setFax(perfil.getFax());
                    perfilCopiar.setCelular(perfil.getCelular());
                    perfilCopiar.setFoneComercial(perfil.getFoneComercial());
                    perfilCopiar.setDadosBasicos(Session.getUsuario(), false);

                    // Each perfil is saved on its own. A failure is recorded and the loop
                    // continues, so some perfis can be updated while others are not.
                    try {
                        with().update(perfilCopiar, Session.getUsuario());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        hasErro = true;
                    } catch (GenericException e) {
                        e.printStackTrace();
                        hasErro = true;
                    }

                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Copiando informações de endereço e contato";
            }

            @Override
            public void finish() {
                // With nothing selected or a failed save the frame stays open with a message; it
                // closes only after all selected copies succeeded.
                if (!hasSelecionado) {
                    MessagesDialog.informMessage(FrameCopiarEnderecoContatoPerfil.this.window, "Selecione um Perfil");
                } else if (hasErro) {
                    MessagesDialog.informMessage(FrameCopiarEnderecoContatoPerfil.this.window, "Não foi possível atualizar alguns perfis.");
                } else {
                    FrameCopiarEnderecoContatoPerfil.this.dispose();
                }

            }

        };

        loader.execute();
        return false;
    }

    public Object newInstanceObject() {
        return null;
    }

}
