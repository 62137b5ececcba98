/*
 * Lists the session client's active cash and bank accounts in a table, with one editable column
 * for each account's code in the Rumo integration. The constructor only warns when the Rumo
 * configuration names a regime other than CAIXA, and the screen still opens. initComponents builds
 * the table, whose setValueAt saves each edit at once by inserting a link record when the row has
 * no id yet or updating it otherwise, and then loads the rows through refreshCampos. The
 * form-level save path returns null and false and the south panel is hidden, so changes are stored
 * only by cell edits.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoAgenciaConta;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "priori.rumo.integracao.agencia.conta")
public class FrameCadastroPrioriRumoAgenciaConta extends FrameCadastroModelo2 {
    /**
     * Shared by the edit hooks and refreshCampos; each row holds a PrioriRumoAgenciaConta object.
     */
    private TableBase table;

    public FrameCadastroPrioriRumoAgenciaConta(Window window, boolean modal) {
        super(window, modal);

        // Skipped when there is no configuration or no regime set, so the warning appears only for
        // an explicit non-CAIXA regime.
        if (FinanceiroPerfil.getConfigPrioriRumo() != null && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null && !FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
            MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por COMPETÊNCIA\nPor favor, acesse R. Competência - Caixas/Contas Bancárias");
        }
    }

    public void resultConsulta(Object obj) {
    }

    public void initComponents() {
        setPreferredSize(new Dimension(850, 600));

        this.initTelaInfo("Configurações dos Caixas/Contas Bancárias", "Informe os dados dos caixas e contas bancárias...", null);

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Caixa/Conta", "_conta", 300));
        columns.add(new CellConfig("Cod. Conta Rumo", "codigoRumoAgenciaConta", 100, true));

        table = new TableBase(columns, true) {
            // Each edited cell is saved right away
            @Override
            public void setValueAt(Object aValue, int row, int column) {
                // A null edit leaves the record untouched; an empty entry becomes an empty string
                // through String.valueOf and is saved.
                if (aValue == null) return;

                PrioriRumoAgenciaConta cc = (PrioriRumoAgenciaConta) FrameCadastroPrioriRumoAgenciaConta.this.table.getRowValue(row);
                if (cc == null) return;

                String colName = FrameCadastroPrioriRumoAgenciaConta.this.table.getColumnName(column);
                // Only this column's value is copied, but an edit of any column still reaches the
                // save below.
                if ("Cod. Conta Rumo".equals(colName)) {
                    cc.setCodigoRumoAgenciaConta(String.valueOf(aValue));
                }

                try {
                    // A null id means no link row is stored yet, so the account id is copied from
                    // the read-only _idAgenciaConta field before inserting.
                    if (cc.getIdPrioriRumoAgencia() == null) {
                        cc.setIdAgenciaConta(cc.get_idAgenciaConta());
                        cc.setDadosBasicos(Session.getUsuario(), true);
                        PrioriRumoAgenciaConta pcUpdated = FrameCadastroPrioriRumoAgenciaConta.with().insert(cc, Session.getUsuario());
                        // Writing the returned id back makes the next edit of this row take the
                        // update branch instead of inserting a second record.
                        cc.setIdPrioriRumoAgencia(pcUpdated.getIdPrioriRumoAgencia());
                    } else {
                        cc.setDadosBasicos(Session.getUsuario(), false);
                        PrioriRumoAgenciaConta pcUpdated = FrameCadastroPrioriRumoAgenciaConta.with().update(cc, Session.getUsuario());
                        cc.setIdPrioriRumoAgencia(pcUpdated.getIdPrioriRumoAgencia());
                    }
                } catch (RemoteException e) {
                    // After either failure refreshCampos reloads from the store, replacing the
                    // edited value with the stored one.
                    e.printStackTrace();
                    MessagesDialog.informMessage(FrameCadastroPrioriRumoAgenciaConta.this, "Erro ao salvar o código da conta Rumo:\n" + e.getMessage());
                    FrameCadastroPrioriRumoAgenciaConta.this.refreshCampos();
                } catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.informMessage(FrameCadastroPrioriRumoAgenciaConta.this, "Erro ao salvar o código da conta Rumo:\n" + e.getMessage());
                    FrameCadastroPrioriRumoAgenciaConta.this.refreshCampos();
                }
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // The Rumo code column is editable on every row; the other column defers to
                // TableBase.
                String colName = FrameCadastroPrioriRumoAgenciaConta.this.table.getColumnName(column);
                if ("Cod. Conta Rumo".equals(colName)) {
                    return true;
                }

                return super.isCellEditable(row, column);
            }
        };

        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 4, 0, 4);

        Scroll scroll = new Scroll(table);
        panel1.add(scroll, BorderLayout.CENTER);
        panelCenter.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        // Further down, the table fills the free space.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 4, 5, 4);
        panelCenter.add(panel2, gbc);

        // Placed on row 1 with both weights at 1.0 and BOTH fill, the table's panel takes all
        // extra space as the dialog grows.
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 4, 5, 4);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.gridy = 1;
        panelCenter.add(panel1, gbc);

        // Hidden because each cell edit is already saved.
        this.panelSouth.setVisible(false);

        // Loading waits until this point because refreshCampos calls setDados on the table, which
        // is only created above.
        refreshCampos();
    }

    @Override
    public void refreshCampos() {
        // The blank object serves as a search filter carrying the session's client id and the
        // ATIVO status; the matches replace the table's rows.
        PrioriRumoAgenciaConta cc = new PrioriRumoAgenciaConta();
        cc.set_idCliente(Session.getOrganizacao().getIdCliente());
        cc.set_status("ATIVO");
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            ArrayList al = om.findByOthersFields(cc, Session.getUsuario(), "", " ac.nome ", null);
            table.setDados(al);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            MessagesDialog.informMessage(this, "Erro ao carregar os caixas/contas bancárias:\n" + e.getMessage());
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.informMessage(this, "Erro ao carregar os caixas/contas bancárias:\n" + e.getMessage());
        }
    }

    /**
     * Form-level saving is not used here: populaObjeto returns null and insertOrUpdate returns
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
