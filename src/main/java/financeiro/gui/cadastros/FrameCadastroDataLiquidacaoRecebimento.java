/*
 * Dialog that lists one bank account's incoming receipts for a chosen day and lets the user set a
 * new liquidation date on the selected rows. The constructor stores the account, can preload a
 * date and search at once, and shows the account name. buscarMovimentacao fills the table, and it
 * runs from the Buscar button, from the constructor and again after each update.
 * alterarDataLiquidacao asks for a date, then rewrites each selected receipt inside a Loader whose
 * finish reloads the list. populaObjeto and refreshCampos do nothing, and the south panel is
 * emptied, so the dialog's only actions are its own two buttons.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacaoRecebimento;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "cadastro.data.liquidacao.recebimento")
public class FrameCadastroDataLiquidacaoRecebimento extends AbstractFrameCadastro {

    protected AgenciaConta conta;
    protected CaixaConta caixaConta;

    protected TableBase tableMovimentacao;
    protected Botao btAlterarDataLiquidacao, btBuscar;
    protected SQLData tfDataMovimentacao;
    protected TextField tfConta;
    protected Label lbConta, lbDataMovimentacao;

    protected Panel panel1, panel2, panel3;

    /**
     * tfDataMovimentacao and tfConta are used right after super, so they must already exist by the
     * time super returns.
     */
    public FrameCadastroDataLiquidacaoRecebimento(Window window, boolean modal, AgenciaConta conta, CaixaConta caixaConta, Date dataMovimentacao) {
        super(window, modal);
        // conta is assigned before the optional search below because buscarMovimentacao reads its
        // id.
        this.conta = conta;
        this.caixaConta = caixaConta;

        if (dataMovimentacao != null) {
            this.tfDataMovimentacao.setValue(dataMovimentacao);
            this.buscarMovimentacao();
        }

        if (conta != null) {
            this.tfConta.setValue(conta.getNome());
        }
    }

    public void initComponents() {
        initTelaInfo("Data de Liquidação - Movimentação Diária", "Informe a data de liquidação da movimentação...", null);

        this.panel1 = new Panel("Info. Movimentação");
        this.panel1.setLayout(new GridBagLayout());

        this.lbConta = new Label("Conta:");
        this.tfConta = new TextField();

        this.lbDataMovimentacao = new Label("Data Movimentação:");
        this.tfDataMovimentacao = new SQLData();

        this.tfConta.setPreferredSize(new Dimension(300, 24));
        this.tfConta.setFont(new Font("SansSerif", Font.BOLD, 14));
        this.tfConta.setEditable(false);

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 30));
        columns.add(new CellConfig("Nome", "_perfil", 200));
        columns.add(new CellConfig("Data Recebimento", "dataRecebimento", 100));
        columns.add(new CellConfig("Data Liquidação", "dataLiquidacao", 100));
        columns.add(new CellConfig("Valor", "valorRecebido", 50));
        columns.add(new CellConfig("Tipo", "_tipoRecebimento", 50));

        tableMovimentacao = new TableBase(columns, true);
        // Shows the sum of valorRecebido over the listed rows under the Valor column.
        tableMovimentacao.addTotalColumn("Valor", new TotalColumnSoma("valorRecebido"));

        btBuscar = new Botao(this, "Buscar");
        btBuscar.setFont(new Font("SansSerif", Font.BOLD, 13));
        btBuscar.setPreferredSize(new Dimension(60, 24));
        btBuscar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscarMovimentacao();
            }
        });

        this.panel1.add(this.lbConta, label().line(0).col(0));
        this.panel1.add(this.tfConta, grid().line(0).col(1).west());
        this.panel1.add(this.lbDataMovimentacao, label().line(1).col(0));
        this.panel1.add(this.tfDataMovimentacao, grid().line(1).col(1).west());
        this.panel1.add(this.btBuscar, grid().line(1).col(2).west());

        this.panel2 = new Panel("Movimentação Financeiro do Dia");
        Scroll scroll1 = new Scroll(this.tableMovimentacao);
        scroll1.setPreferredSize(new Dimension(800, 350));
        this.panel2.add(scroll1, grid().expandAll());

        this.panel3 = new Panel();
        this.btAlterarDataLiquidacao = new Botao(this, "Alterar Data de Liquidação");
        this.panel3.add(this.btAlterarDataLiquidacao, grid());
        this.btAlterarDataLiquidacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                alterarDataLiquidacao();
            }
        });

        this.panelCenter.setLayout(new GridBagLayout());

        this.panelCenter.add(panel1, grid().line(0).col(0).width(2).fill());
        this.panelCenter.add(panel2, grid().line(1).col(0).width(2).fill());
        this.panelCenter.add(panel3, grid().line(2).col(0).width(2).fill());

        // Removes whatever the base class put in the south panel.
        this.panelSouth.removeAll();

        this.tfDataMovimentacao.requestFocus();
        // Enter triggers the date change rather than the search.
        this.setDefaultButton(this.btAlterarDataLiquidacao);
    }

    protected void alterarDataLiquidacao() {
        ArrayList<PesquisaTransacaoRecebimento> recs = tableMovimentacao.getSelectedItens();

        // An empty selection ends the method with no message.
        if (recs.size() == 0) {
            return;
        }

        DateDialog dd = new DateDialog(this, "Data", "Informe a data de Liquidação da Movimentação:", new String[]{"Registrar Data Liquidação"});

        Timestamp data = dd.getTimestamp();
        // A null timestamp from the dialog means no date was entered, so nothing is changed.
        if (data == null) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // The selection is read again here, inside the Loader, rather than reusing the
                // list checked above.
                ArrayList<PesquisaTransacaoRecebimento> recs = tableMovimentacao.getSelectedItens();

                for (PesquisaTransacaoRecebimento rec : recs) {
                    try {
                        ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

                        TransacaoRecebimento tr = new TransacaoRecebimento();
                        tr.setIdTransacaoRecebimento(rec.getIdTransacaoRecebimento());
                        // Each receipt is reloaded by primary key so the update writes its full
                        // stored record with only the liquidation date changed; a row no longer
                        // found is skipped.
                        tr = om.findByPrimaryKey(tr, Session.getUsuario());

                        if (tr != null) {
                            tr.setDataLiquidacao(data);
                            om.update(tr, Session.getUsuario());
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                        MessagesDialog.showException(FrameCadastroDataLiquidacaoRecebimento.this, e);
                        // The first failure shows the error and stops the loop, so later selected
                        // rows stay unchanged while earlier ones keep their new date.
                        return;
                    } catch (GenericException e) {
                        e.printStackTrace();
                        MessagesDialog.showException(FrameCadastroDataLiquidacaoRecebimento.this, e);
                        return;
                    }
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Registrando...";
            }

            public String getMessagesTermino() {
                return null;
            }

            @Override
            public void finish() {
                // Reloads the table so the rows show their new dates, and after a liquidation date
                // moves off the chosen day, those rows drop out of the list.
                buscarMovimentacao();
            }
        };

        loader.execute();

    }

    protected void buscarMovimentacao() {
        // Without a date there is nothing to filter on, so the search stops and the table keeps
        // its old contents.
        if (!this.validaCampos()) {
            return;
        }

        // The table is cleared before the query, so if the query fails the table stays empty; the
        // exceptions are only printed.
        this.tableMovimentacao.clear();

        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

            PesquisaTransacaoRecebimento tr = new PesquisaTransacaoRecebimento();
            tr.setIdAgenciaConta(conta.getIdAgenciaConta());
            tr.setStatus("ATIVO");

            // A receipt counts for the day of its liquidation date, or of its receipt date when no
            // liquidation date is set. For example, one received earlier but liquidated on the
            // chosen day is listed, and so is one with no liquidation date that was received on
            // that day. The filter also keeps only '+' operations with ATIVO status.
            String where = " date(coalesce(tr.data_liquidacao, tr.data_recebimento)) = '" + DateUtil.getDataFormat(tfDataMovimentacao.getValue(), "yyyy-MM-dd") + "'"
                    + " and t.operacao = '+'"
                    + " and t.status = 'ATIVO' ";

            tr.setIdAgenciaConta(conta.getIdAgenciaConta());
            // Results are ordered by pf.nome.
            ArrayList movimentacoes = om.findByOthersFields(tr, Session.getUsuario(), where, " pf.nome ", null);
            this.tableMovimentacao.setDados(movimentacoes);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void refreshCampos() {
    }

    @Override
    public Object populaObjeto(Object obj) {
        return null;
    }

    @Override
    protected boolean validaCampos() {
        // The date is the only required input; the field gets focus so the user can type it
        // straight away.
        if (this.tfDataMovimentacao.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a data de movimentacao");
            this.tfDataMovimentacao.requestFocusComponent();
            return false;
        }

        return true;
    }
}
