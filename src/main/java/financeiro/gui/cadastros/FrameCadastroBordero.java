/*
 * Maintains a Bordero header and the BorderoBoleto rows that link boletos to it. The annotated
 * header fields are bound to entity properties and saved through actionSalvar. The grid below
 * lists the link rows of the current bordero and is rebuilt by listarBoletos when refreshCampos
 * runs and after adds, removals and status changes are written. Adding boletos needs a bordero
 * that already has an id, so it only works after the header has been saved or loaded. Every
 * link-row write goes through the inherited with() accessor together with the session user.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.gui.security.GuiSecurity;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaBoleto;
import financeiro.gui.consultas.FrameConsultaBordero;
import financeiro.gui.lov.MetodoRecebimentoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Bordero;
import financeiro.persistencia.tables.BorderoBoleto;
import financeiro.persistencia.tables.Transacao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.Entity;
import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.bordero")
public class FrameCadastroBordero extends AbstractFrameCadastro {

    private static final long serialVersionUID = 1L;
    /**
     * Current header entity. While it is null, the grid stays empty and adding boletos is refused.
     */
    private Bordero bordero;
    @Component(value = "idBordero", alwaysDisable = true)
    private IntTextField tfIdBordero;
    @Component(value = "descricao", messageValidate = "Informe a descrição")
    private TextField tfDescricao;
    @Component(value = "contrato", messageValidate = "Informe o contrato")
    private TextField tfContrato;
    @Component(value = "dataEnvio", messageValidate = "Informe a data de envio")
    private SQLData tfDataEnvio;
    @Component(value = "idMetodoRecebimento", messageValidate = "Informe o metodo de recebimento")
    private MetodoRecebimentoLov tfMetodoRecebimento;
    @Component(value = "idPerfilBanco", messageValidate = "Informe o perfil da instituição bancária")
    private PerfilLov tfPerfilBanco;
    @Component(value = "idPlanoContaEstorno", messageValidate = "Informe o plano de conta para estorno de borderô")
    private PlanoContaDespesaLov tfPlanoContaEstorno;
    @Component(value = "valorTotal", messageValidate = "Informe o valor total")
    private MoneyTextField tfValorTotal;
    /**
     * Its rows are BorderoBoleto entities, so a selection taken from it can be deleted or updated
     * directly.
     */
    private TableBase tableBoletos;
    private Botao btAdicionarBoletos;
    private Botao btRemoverBoletos;
    private Botao btDescontadoBanco;

    public FrameCadastroBordero(Window w, boolean modal) {
        super(w, modal);

        afterInit();
    }

    private void afterInit() {
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Borderô", "Preencha os campos do borderô...", null);
        Panel geral = new Panel();

        tfMetodoRecebimento.setText("int");
        tfPlanoContaEstorno.setText("int");
        tfPerfilBanco.setText("int");

        tfIdBordero.setPreferredSize(100, 23);
        tfContrato.setPreferredSize(100, 23);
        tfMetodoRecebimento.setPreferredSize(445, 23);
        tfDescricao.setPreferredSize(645, 23);
        tfValorTotal.setPreferredSize(100, 23);

        Panel panelCampos = new Panel("Dados do Borderô");
        panelCampos.add(new Label("Código:"), label().line(0));
        panelCampos.add(tfIdBordero, grid().line(0).col(1).west());
        panelCampos.add(btConsultar, grid().line(0).col(2).west().width(2));
        panelCampos.add(new Label("Descrição:"), label().line(1));
        panelCampos.add(tfDescricao, grid().line(1).col(1).west().width(5));
        panelCampos.add(new Label("Metodo de Recebimento:"), label().line(2));
        panelCampos.add(tfMetodoRecebimento, grid().line(2).col(1).west().width(5).fill());
        panelCampos.add(new Label("Perfil Instituição Bancária:"), label().line(3));
        panelCampos.add(tfPerfilBanco, grid().line(3).col(1).west().width(5).fill());
        panelCampos.add(new Label("Plano de Conta Estorno:"), label().line(4));
        panelCampos.add(tfPlanoContaEstorno, grid().line(4).col(1).west().width(5).fill());
        panelCampos.add(new Label("Contrato:"), label().line(5));
        panelCampos.add(tfContrato, grid().line(5).col(1).west());
        panelCampos.add(new Label("Data Envio:"), label().line(5).col(2));
        panelCampos.add(tfDataEnvio, grid().line(5).col(3).west());
        panelCampos.add(new Label("Valor Total:"), label().line(5).col(4));
        panelCampos.add(tfValorTotal, grid().line(5).col(5).west());

        geral.add(panelCampos, grid().line(1).both());

        Panel panelBoletos = new Panel("Boletos associados a este Borderô");
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("ID Bol.", "idBoleto", 60));
        columns.add(new CellConfig("Nosso Numero", "_nossoNumero", 100));
        columns.add(new CellConfig("Perfil", "_idPerfil", 60));
        columns.add(new CellConfig("Nome", "_nome", 180));
        columns.add(new CellConfig("Vecto", "_dataVencimento", 100));
        columns.add(new CellConfig("Valor", "_valor", 100));
        columns.add(new CellConfig("Situação", "_situacao", 100));
        columns.add(new CellConfig("Valor Descontado", "_valorExtorno", 130));
        columns.add(new CellConfig("Status", "status", 120));


        tableBoletos = new TableBase(columns, true);

        btAdicionarBoletos = new Botao(this, "Adicionar");
        btRemoverBoletos = new Botao(this, "Remover");
        btDescontadoBanco = new Botao(this, "Descontado Banco/Ativo");

        // Footer totals add up _valor and _valorExtorno over the listed rows. For example, rows of
        // 100.00 and 50.00 show 150.00 under Valor.
        tableBoletos.addTotalColumn("Valor", new TotalColumnSoma("_valor"));
        tableBoletos.addTotalColumn("Valor Descontado", new TotalColumnSoma("_valorExtorno"));

        btAdicionarBoletos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adicionarBoletos();
            }
        });

        btRemoverBoletos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removerBoletos();
            }
        });

        btDescontadoBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                descontadoBanco();
            }
        });

        Scroll scroll = new Scroll(tableBoletos);
        scroll.setPreferredSize(300, 250);
        tableBoletos.setAutoresizeOff();

        panelBoletos.add(scroll, grid().expandAll().width(4));
        panelBoletos.add(btAdicionarBoletos, grid().line(1));
        panelBoletos.add(btRemoverBoletos, grid().line(1));
        panelBoletos.add(btDescontadoBanco, grid().line(1));

        geral.add(panelBoletos, grid().line(2).fill().expandAll());

        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(geral, grid().margin(10).expandAll());
    }

    /**
     * Deletes the selected link rows after a yes/no confirmation, and does nothing when the
     * selection is empty. Errors are only printed, with no message to the user. The grid is
     * reloaded either way, so rows whose delete failed still appear.
     */
    protected void removerBoletos() {
        ArrayList<Entity> boletos = tableBoletos.getSelectedItens();

        if (boletos.size() > 0) {
            if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os boletos selecionados deste borderô")) {
                return;
            }

            try {
                with().deleteAll(boletos, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }

            listarBoletos();
        }
    }

    /**
     * Alterna os boletos selecionados entre 'Descontado Banco' e 'Ativo'.
     */
    protected void descontadoBanco() {
        ArrayList<BorderoBoleto> boletos = tableBoletos.getSelectedItens();

        if (boletos.size() > 0) {
            if (!MessagesDialog.confirmMessageSimNao(this, "Remover",
                    "Deseja marcar os boletos selecionados como 'Descontados pelo Banco', indicando que o banco\n"
                            + "já realizou o desconto do valor do boleto de sua conta.\n\n"
                            + " Caso o boleto já esteja com status descontado, será alterado seu status para 'Ativo' novamente.")) {
                return;
            }

            // This first pass checks the whole selection before anything is saved: a row not yet
            // discounted that has a refund above zero aborts the action. For example, an ATIVO row
            // with refund 10 in the selection means none of the rows is saved. An already
            // discounted row with refund 50 passes, because it will go back to ATIVO.
            for (BorderoBoleto bb : boletos) {
                if (!BorderoBoleto.DESCONTADO_BANCO.equals(bb.getStatus())
                        && bb.get_valorExtorno() != null && bb.get_valorExtorno() > 0d) {
                    MessagesDialog.informMessage(this, "Não é possivel descontar um boleto que contém valor estorno");
                    return;
                }
            }

            // In the second pass, DESCONTADO_BANCO becomes ATIVO and any other status becomes
            // DESCONTADO_BANCO. Each row is written on its own, so a failure does not stop the
            // rest, and the ids of the boletos that failed are reported together in one message.
            ArrayList<Integer> falhas = new ArrayList<Integer>();
            for (BorderoBoleto bb : boletos) {
                if (BorderoBoleto.DESCONTADO_BANCO.equals(bb.getStatus())) {
                    bb.setStatus(BorderoBoleto.ATIVO);
                } else {
                    // A boleto with a refund value above zero is refused; the selection was
                    // already checked for this before any save.
                    if (bb.get_valorExtorno() != null && bb.get_valorExtorno() > 0d) {
                        MessagesDialog.informMessage(this, "Não é possivel descontar um boleto que contém valor estorno");
                        return;
                    }

                    bb.setStatus(BorderoBoleto.DESCONTADO_BANCO);
                }
                try {
                    // setDadosBasicos is called with the session user right before the write, as
                    // the insert in adicionarBoletos also does.
                    bb.setDadosBasicos(Session.getUsuario(), true);
                    with().update(bb, Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    falhas.add(bb.getIdBoleto());
                } catch (GenericException e) {
                    e.printStackTrace();
                    falhas.add(bb.getIdBoleto());
                }
            }
            if (!falhas.isEmpty()) {
                MessagesDialog.informMessage(this, "Não foi possível alterar o status dos boletos " + falhas);
            }

            // The reload replaces the in-memory rows, including statuses already changed on rows
            // whose update failed.
            listarBoletos();
        }
    }

    /**
     * Boletos can only be added to a bordero with an id. Otherwise the user is asked to select
     * one.
     */
    protected void adicionarBoletos() {
        if (bordero != null && bordero.getIdBordero() != null) {
            // The boleto search calls this with the chosen boletos. It inserts one link row each,
            // but does not reload the grid itself.
            IResultConsulta<ArrayList<Boleto>> result = new IResultConsulta<ArrayList<Boleto>>() {

                public void resultConsulta(ArrayList<Boleto> boletos) {
                    // One BorderoBoleto is inserted per chosen boleto, always starting as ATIVO.
                    // Insert errors are reported together after the loop, which goes on with the next boleto.
                    ArrayList<Integer> falhas = new ArrayList<Integer>();
                    for (Boleto boleto : boletos) {
                        BorderoBoleto bb = new BorderoBoleto();
                        bb.setIdBoleto(boleto.getIdBoleto());
                        bb.setIdBordero(bordero.getIdBordero());
                        bb.setStatus(BorderoBoleto.ATIVO);
                        bb.setDadosBasicos(Session.getUsuario(), true);

                        try {
                            with().insert(bb, Session.getUsuario());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            falhas.add(boleto.getIdBoleto());
                        } catch (GenericException e) {
                            e.printStackTrace();
                            falhas.add(boleto.getIdBoleto());
                        }
                    }
                    if (!falhas.isEmpty()) {
                        MessagesDialog.informMessage(FrameCadastroBordero.this, "Não foi possível adicionar os boletos " + falhas);
                    }
                }

            };

            FrameConsultaBoleto fc = new FrameConsultaBoleto(this, true, result);
            // The search is locked to this bordero's receipt method, filtered to transaction
            // situation ABERTO, and allows several boletos to be chosen.
            fc.getTfMetodoRecebimento().setObject(tfMetodoRecebimento.getObject());
            fc.getTfMetodoRecebimento().setState(false);
            fc.getTfSituacaoTransacao().setValue(Transacao.ABERTO);
            fc.setExcludeBoletosBordero(true);
            fc.setMultipleSelection(true);
            new FrameConfig(this, fc);
            // The grid is reloaded once FrameConfig returns, which is when inserts made by the
            // callback become visible.
            listarBoletos();
        } else {
            MessagesDialog.informMessage(this, "Selecione um borderô");
        }
    }

    /**
     * The bordero search is opened through GuiSecurity.show rather than shown directly.
     */
    public void consultar() {
        GuiSecurity.show(this, new FrameConsultaBordero(this, true));
    }

    @Override
    public boolean actionSalvar(ActionEvent ae) {
        if (!validaCampos()) {
            return false;
        }

        try {
            bordero = (Bordero) populaObjeto(bordero);
            bordero = TelaController.getInstance().getManager()
                    .insertOrUpdate(bordero);
        } catch (GuiException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
            return false;
        }
        return true;
    }

    /**
     * Clears the grid and then, when a bordero is set, loads its link rows through
     * findByOthersFields, using a sample BorderoBoleto carrying only the bordero id as the filter.
     * The null check covers calls made before initComponents has built the table. A failed load
     * shows the error and leaves the grid empty.
     */
    public void listarBoletos() {
        if (tableBoletos != null) {
            tableBoletos.clear();

            if (bordero != null) {
                BorderoBoleto bb = new BorderoBoleto();
                bb.setIdBordero(bordero.getIdBordero());

                try {
                    ArrayList<BorderoBoleto> boletos = with()
                            .findByOthersFields(bb, Session.getUsuario(), "",
                                    " pf.nome ", null);

                    tableBoletos.setDados(boletos);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(this, e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    MessagesDialog.showException(this, e);
                }
            }
        }
    }

    @Override
    public void refreshCampos() {
        // The inherited refresh runs first, then the link rows of the bordero now shown are
        // reloaded.
        super.refreshCampos();
        listarBoletos();
    }

    @Override
    public void changeState(boolean state) {
        super.changeState(state);

        if (tableBoletos != null) {
            btAdicionarBoletos.setState(state);
            btRemoverBoletos.setState(state);
        }
    }

    @Override
    public Object newInstanceObject() {
        return new Bordero();
    }

    @Override
    public Bordero getObjeto() {
        return bordero;
    }

    public void setObjeto(Object objeto) {
        this.bordero = (Bordero) objeto;
        refreshCampos();
    }

    /**
     * Focus goes to the description in insert state and to the search button in normal state.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return btConsultar;
    }

}
