/*
 * Edits a Servico record and the payment methods linked to it, on top of the generic cadastro
 * frame that loads, saves and deletes through setObjeto, getObjeto and deleteData. initComponents
 * lays out the fields and builds the payment-method table and its two buttons. It then runs
 * changeTipo so the unit-of-measure field matches the chosen type. Loading a record through
 * setObjeto reloads the linked ServicoFormaPagamento rows and refreshes the fields. Adding and
 * removing links writes to the database at once and then reloads the table, and both need a
 * service that already has an id.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.UnidadeMedidaLov;
import base.gui.pesquisa.TableSearch;
import base.gui.security.GuiSecurity;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.gui.consultas.financeiro.FrameConsultaFormaPagamento;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.ServicoFormaPagamento;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(value = "cadastro.servico", type = "FORM")
public class FrameCadastroServico extends AbstractFrameCadastro {

    // ////////////////////////////////////////////////////////////////////////
    // VARIAVEIS
    // ////////////////////////////////////////////////////////////////////////
    private Servico servico;
    @Component(value = "idServico", alwaysDisable = true)
    private IntTextField tfIdServico;
    @Component(value = "descricao", messageValidate = "Informe a descrição")
    private TextField tfDescricao;
    @Component(value = "idPlanoConta", messageValidate = "Informe o plano de conta")
    private PlanoContaReceitaLov lovPlanoConta;
    @Component(value = "tipo", messageValidate = "Informe o tipo de cálculo")
    private Combo cbTipoCalculo;
    @Component(value = "status", messageValidate = "Informe o status")
    private Combo cbStatus;
    @Component(value = "valor", messageValidate = "Informe o valor")
    private MoneyTextField tfValor;
    @Component(value = "aplicaConvenios")
    private Check ckAplicaConvenios;
    @Component(value = "aplicaResponsaveis")
    private Check ckAplicaResponsaveis;
    @Component(value = "contrato")
    private Check tfContrato;
    @Component(value = "taxa")
    private Check tfTaxa;
    /**
     * Enabled only while the type is PRODUTO and the form is in insert or edit state, as
     * changeTipo decides.
     */
    @Component(value = "idUnidadeMedida")
    private UnidadeMedidaLov tfUnidadeMedida;
    @Component(value = "idCentroCustoPadrao")
    private CentroCustoLov tfCentroCustoPadrao;
    // ////////////////////////////////////////////////////////////////////////
    // TABELA
    // ////////////////////////////////////////////////////////////////////////
    private TableBase tableFormaPagamento;
    private Botao btAdicionar;
    private Botao btRemover;

    // ////////////////////////////////////////////////////////////////////////
    // CONSTRUTOR
    // ////////////////////////////////////////////////////////////////////////
    public FrameCadastroServico(final Window window, final boolean modal) {
        super(window, modal);
    }

    // ////////////////////////////////////////////////////////////////////////
    // COMPONENTES
    // ////////////////////////////////////////////////////////////////////////
    public void initComponents() {
        initTelaInfo("Cadastro de Serviço", "Informe os dados do serviço", "");
        lovPlanoConta.setText("int");
        tfIdServico.setPreferredSize(50);
        tfDescricao.setPreferredSize(530);
        tfValor.setPreferredSize(100);
        tfCentroCustoPadrao.setPreferredSize(300);
        ckAplicaConvenios.setText("Aplicar Convênios");
        ckAplicaResponsaveis.setText("Aplicar Responsáveis");
        tfContrato.setText("Contrato");
        tfTaxa.setText("Taxas");
        // changeTipo compares this combo's value with Servico.PRODUTO, so the first entry of each
        // pair is what drives the unit-of-measure rule.
        cbTipoCalculo.setItens("SERVICO,Serviço;PRODUTO,Produto");
        // Switching the type re-runs changeTipo at once, so picking Serviço immediately disables
        // and empties the unit of measure.
        cbTipoCalculo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                changeTipo();
            }
        });

        cbStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");

        panelCenter.setLayout(new GridBagLayout());
        final Panel panel = new Panel();

        // linha counts grid rows: each block puts its label in column 0 and its field from column
        // 1, then linha++ moves the next block to a new row.
        int linha = 0;
        panel.add(Label.with("Código:"), grid().line(linha).col(0).east());
        panel.add(tfIdServico, grid().line(linha).col(1).west().fill());
        panel.add(btConsultar, grid().line(linha).col(2).west());
        linha++;

        panel.add(Label.with("Descrição:"), grid().line(linha).col(0).east());
        panel.add(tfDescricao, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());
        linha++;

        panel.add(Label.with("Plano de Conta:"), grid().line(linha).col(0).east());
        panel.add(lovPlanoConta, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());
        linha++;

        panel.add(Label.with("Valor:"), grid().line(linha).col(0).east());
        panel.add(tfValor, grid().line(linha).col(1).west());
        panel.add(Label.with("Un. de Medida:"), label().line(linha).col(2));
        panel.add(tfUnidadeMedida, grid().line(linha).col(3).west().fill());
        linha++;

        panel.add(Label.with("Tipo:"), grid().line(linha).col(0).east());
        panel.add(cbTipoCalculo, grid().line(linha).col(1).west().fill());
        panel.add(Label.with("Status:"), grid().line(linha).col(2).east());
        panel.add(cbStatus, grid().line(linha).col(3).west());
        linha++;

        panel.add(Label.with("Centro de Custo Padrão:"), grid().line(linha).col(0).east());
        panel.add(tfCentroCustoPadrao, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());
        linha++;

        final Panel pchecks = Panel.withBorderedTitle("Opções");
        pchecks.add(ckAplicaConvenios, grid().line(0).col(0).west());
        pchecks.add(ckAplicaResponsaveis, grid().line(0).col(1).west());
        pchecks.add(tfContrato, grid().line(0).col(2).west());
        pchecks.add(tfTaxa, grid().line(0).col(3).west());
        // The empty panel in column 4 takes the spare width, keeping the four checkboxes packed to
        // the left.
        pchecks.add(new Panel(), grid().line(0).col(4).expandHorizontal());
        // Spans ten columns so the options box runs the full form width instead of sitting in one
        // cell.
        panel.add(pchecks, grid().line(linha).col(0).width(10).fill().expandHorizontal());
        linha++;

        // //////////////////////////////////////////////////////////////////////
        // TABELA
        // //////////////////////////////////////////////////////////////////////
        final ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        columns.add(new CellConfig("Nr.", "$nr", 60));
        columns.add(new CellConfig("Cód.", "idServicoFormaPagamento", 80));
        columns.add(new CellConfig("Forma de Pagamento", "_formaPagamento", 450));

        tableFormaPagamento = new TableSearch(columns, true);
        tableFormaPagamento.setAutoresizeOff();

        final Scroll scroll = new Scroll(tableFormaPagamento);
        scroll.setPreferredSize(530, 170);

        btAdicionar = new Botao(this, "Adicionar");
        btAdicionar.setText("Adicionar");
        btAdicionar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent arg0) {
                adicionarFormaPagamento();
            }
        });

        btRemover = new Botao(this, "Remover");
        btRemover.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent arg0) {
                removerFormaPagamento();
            }
        });

        final Panel pformas = Panel.withBorderedTitle("Formas de Pagamento");
        pformas.add(scroll, grid().line(0).col(0).width(3).fill().expandAll());
        pformas.add(btAdicionar, grid().line(1).col(0).west());
        pformas.add(btRemover, grid().line(1).col(1).west());
        pformas.add(new Panel(), grid().line(1).col(2).west().expandHorizontal());
        panel.add(pformas, grid().line(linha).col(0).width(10).fill().expandHorizontal());
        linha++;

        panelCenter.add(panel);
        // Run once after layout so the unit field starts in the state that matches the combo's
        // initial value.
        changeTipo();
    }

    /**
     * Enables the unit of measure only for PRODUTO, following the form state; any other type
     * disables it and clears its value. Example: in EDIT with PRODUTO, state is true and the field
     * is enabled; in view mode with PRODUTO it is disabled but keeps its value; with SERVICO it is
     * disabled and emptied.
     */
    public void changeTipo() {
        // estados 1 e 2: inserção e alteração
        final boolean state = this.estado == INSERT || this.estado == EDIT;
        if (Servico.PRODUTO.equals(cbTipoCalculo.getValue())) {
            tfUnidadeMedida.setState(state);
        } else {
            tfUnidadeMedida.setState(false);
            tfUnidadeMedida.clear();
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // CONTROLES INTERNOS
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public void changeState(final boolean state) {
        super.changeState(state);
        // The buttons exist only after initComponents has built them, so the null check keeps an
        // earlier changeState call from failing; btRemover is built together with btAdicionar, so
        // one check covers both.
        if (btAdicionar != null) {
            btAdicionar.setEnabled(state);
            btRemover.setEnabled(state);
        }
        // Re-applied on every state change, since the unit field depends on both the form state
        // and the chosen type.
        changeTipo();
    }

    // ////////////////////////////////////////////////////////////////////////
    // MÉTODOS
    // ////////////////////////////////////////////////////////////////////////
    public void listarFormasPagamento() {
        tableFormaPagamento.clear();
        if (servico == null || servico.getIdServico() == null) {
            return;
        }
        final ServicoFormaPagamento sfp = new ServicoFormaPagamento();
        sfp.setIdServico(servico.getIdServico());
        try {
            final ArrayList<ServicoFormaPagamento> al = with().findByOthersFields(sfp, Session.getUsuario());
            // The rows are set on the Swing event thread through invokeLater, so the table is
            // filled after this method returns rather than inside it.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    tableFormaPagamento.setDados(al);
                }
            });
        } catch (final Exception e) {
            // On failure the table stays empty and the error is printed and shown to the user.
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * Needs a saved service. Opens the payment-method search with multiple selection and a
     * callback. For each chosen method, the callback asks before using an INATIVO one, skips one
     * already in the table and inserts a new link row. Example: choosing three methods, where one
     * is inactive and declined and one is already linked, inserts only the third.
     */
    public void adicionarFormaPagamento() {
        if (servico == null || servico.getIdServico() == null) {
            MessagesDialog.informMessage(this, "Selecione um Produto/Serviço");
            return;
        }

        final IResultConsulta result = new IResultConsulta() {

            @Override
            public void resultConsulta(final Object obj) {
                final ArrayList<FormaPagamento> al = (ArrayList<FormaPagamento>) obj;
                Exception erro = null;
                // The selecao label lets the duplicate check below jump from inside the inner loop
                // straight to the next chosen method.
                selecao: for (final FormaPagamento fp : al) {
                    if ("INATIVO".equals(fp.getStatus())) {
                        if (!MessagesDialog.confirmMessage(FrameCadastroServico.this, "Confirmação",
                                "A Forma de Pagamento '" + fp.getDescricao()
                                        + "' está INATIVA, deseja utilizá-la assim mesmo ?")) {
                            continue;
                        }
                    }
                    // The rows the table holds stand for the links already stored for this
                    // service.
                    final ArrayList<ServicoFormaPagamento> formas = (ArrayList<ServicoFormaPagamento>) tableFormaPagamento
                            .getDados();
                    for (final ServicoFormaPagamento x : formas) {
                        if (x.getIdFormaPagamento().equals(fp.getIdFormaPagamento())) {
                            MessagesDialog.informMessage(FrameCadastroServico.this, "A Forma de Pagamento '"
                                    + fp.getDescricao() + "' já está associada a este Produto/Serviço.");
                            // A duplicate skips only this method. The rest of the selection is
                            // still added.
                            continue selecao;
                        }
                    }
                    final ServicoFormaPagamento sfp = new ServicoFormaPagamento();
                    sfp.setIdServico(servico.getIdServico());
                    sfp.setIdFormaPagamento(fp.getIdFormaPagamento());
                    sfp.setDadosBasicos(Session.getUsuario(), true);
                    try {
                        with().insert(sfp, Session.getUsuario());
                    } catch (final Exception e) {
                        // A failed insert is printed, and the loop goes on with the next method;
                        // the error is shown once after the loop.
                        e.printStackTrace();
                        erro = e;
                    }
                }
                if (erro != null) {
                    MessagesDialog.showException(FrameCadastroServico.this, erro);
                }

            }
        };
        final FrameConsultaFormaPagamento fc = new FrameConsultaFormaPagamento(this, true, result);
        fc.setMultipleSelection(true);
        // The search runs before the frame is shown, so it opens already listing the payment
        // methods.
        fc.getFramePesquisa().pesquisar();
        new FrameConfig(this, fc);
        // Reloads the table from the database so the links inserted by the callback appear.
        listarFormasPagamento();
    }

    /**
     * Needs a saved service and at least one selected row, and asks for confirmation before
     * anything is deleted.
     */
    private void removerFormaPagamento() {
        if (servico == null || servico.getIdServico() == null) {
            MessagesDialog.informMessage(this, "Selecione um Produto/Serviço");
            return;
        }
        if (Validate.isEmpty(tableFormaPagamento.getSelectedItens())) {
            MessagesDialog.informMessage(this, "Selecione as formas de pagamento para exclusão");
            return;
        }
        if (!MessagesDialog.confirmMessage(
                this,
                "Confirmação",
                "Deseja remover as Formas de Pagamento associadas a este serviço ?")) {
            return;
        }
        final ArrayList<ServicoFormaPagamento> formas = (ArrayList<ServicoFormaPagamento>) tableFormaPagamento
                .getSelectedItens();
        // The Loader gets the selected rows, and executaAtividade casts the object it receives to
        // one ServicoFormaPagamento and deletes it. A failed delete is caught, printed and shown
        // inside executaAtividade, so it does not propagate out of it.
        final Loader loader = new Loader(this, formas) {
            @Override
            public void executaAtividade(final Object obj) throws GuiException {
                try {
                    final ServicoFormaPagamento serv = (ServicoFormaPagamento) obj;
                    with().delete(serv, Session.getUsuario());
                } catch (final Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroServico.this, e);
                }
            }

            @Override
            public String getStringItem(final Object obj, final int index) {
                return "Removendo formas de pagamento...";
            }

            // Reloads the table from the database once the Loader finishes, so removed links
            // disappear.
            @Override
            public void finish() {
                listarFormasPagamento();
            }
        };
        loader.execute();

    }

    /**
     * Throws GuiException when no record is loaded. Any exception from the delete is caught and
     * reported with the same message about related records. In both the success and failure cases,
     * setObjeto(null) then clears the form and the table.
     */
    protected void deleteData() throws Exception {
        final Servico objeto = getObjeto();
        if (objeto == null) {
            throw new GuiException("Nenhum registro encontrado");
        }
        try {
            with().delete(objeto, Session.getUsuario());
        } catch (final Exception e) {
            MessagesDialog
                    .errorMessage(this, "Não foi possível excluir este Serviço devido estar relacionado à outros registros.");
        }
        setObjeto(null);
    }

    @Override
    public Servico getObjeto() {
        return servico;
    }

    /**
     * Anything that is not a Servico, null included, leaves no service loaded, which empties the
     * payment-method table. The fields are refreshed after the list is reloaded.
     */
    public void setObjeto(final Object objeto) {
        servico = null;
        if (objeto instanceof Servico) {
            servico = (Servico) objeto;
        }
        listarFormasPagamento();
        refreshCampos();
    }

    /**
     * Runs the search before showing the consulta frame, so results are listed when it opens
     * through GuiSecurity.show.
     */
    public void consultar() {
        final FrameConsultaServico frame = new FrameConsultaServico(this, true);
        frame.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frame);
    }

    @Override
    public Object newInstanceObject() {
        return new Servico();
    }

    @Override
    public void refreshCampos() {
        super.refreshCampos();
    }

    /**
     * Insert state focuses the description because the code field is always disabled; normal state
     * focuses the code field.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfIdServico;
    }

}
