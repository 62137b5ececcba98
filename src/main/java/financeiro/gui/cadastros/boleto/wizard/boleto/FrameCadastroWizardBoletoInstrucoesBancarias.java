/*
 * A wizard step where the user builds an ordered list of bank instructions and types two
 * payment-location lines for a payment method. The Add, Remove, Move Up and Move Down buttons each
 * change the shared `instrucoes` list and then call actionListarInstrucoes to reload the table
 * from it. actionAtualizarDados copies the two text fields into the MetodoRecebimento held by the
 * linked FrameCadastroWizardBoleto, so setReferenciaStepDadosMetodoRecebimento must be called
 * first. The chosen instructions are handed out through getMetodoInstrucao. insertOrUpdate does
 * nothing but return false.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaInstrucaoBancaria;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimentoInstrucao;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

// Classe FRAME
@Permissao(type = "FORM", value = "wizard.boleto.cadastro.novo.cedente")
public class FrameCadastroWizardBoletoInstrucoesBancarias extends FrameCadastroModelo2 {

    /**
     * Stays null until setReferenciaStepDadosMetodoRecebimento is called. actionAtualizarDados
     * uses it without a null check.
     */
    private FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento;

    /**
     * Backs the table. actionListarInstrucoes creates it when it is null or empty. Each action
     * edits this list and then reloads the table from it.
     */
    protected ArrayList<MetodoRecebimentoInstrucao> instrucoes;

    // Field
    private TextField tfLocalPagamento1;
    private TextField tfLocalPagamento2;

    // Table
    private TableBase tableInstrucoes;

    private Botao btAdicionarInstrucao;
    private Botao btRemoverInstrucao;
    private Botao btMoverAcima;
    private Botao btMoverAbaixo;

    // Contrutor
    public FrameCadastroWizardBoletoInstrucoesBancarias(Window window, boolean modal) {
        super(window, modal);

        // Uses tableInstrucoes, so this depends on initComponents having already run during the
        // super constructor. It also leaves `instrucoes` as an empty list, so the add, remove and
        // move handlers never see null.
        actionListarInstrucoes();
    }

    public void setReferenciaStepDadosMetodoRecebimento(FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento) {
        this.referenciaStepDadosMetodoRecebimento = referenciaStepDadosMetodoRecebimento;
    }

    @Override
    public void initComponents() {
        initTelaInfo("Instruções Bancárias", "", null);

        // Field
        tfLocalPagamento1 = new TextField();
        tfLocalPagamento1.setPreferredSize(300);
        tfLocalPagamento2 = new TextField();

        btAdicionarInstrucao = new Botao(this, "Adicionar");
        btAdicionarInstrucao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAdicionarInstrucao();
            }
        });
        btRemoverInstrucao = new Botao(this, "Remover");
        btRemoverInstrucao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionRemoverInstrucao();
            }
        });
        btMoverAcima = new Botao(this, "Mover Acima");
        btMoverAcima.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMoverAcimaInstrucao();
            }
        });
        btMoverAbaixo = new Botao(this, "Mover Abaixo");
        btMoverAbaixo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMoverAbaixoInstrucao();
            }
        });

        // Table
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        // The second argument of each column names a property of MetodoRecebimentoInstrucao. These
        // are the same values that actionAdicionarInstrucao fills in: the instruction id, its
        // description and ordem.
        columns.add(new CellConfig("Código", "idInstrucaoBancaria", 75));
        columns.add(new CellConfig("Instrução", "_instrucao", 250));
        columns.add(new CellConfig("Ordem", "ordem", 60));

        tableInstrucoes = new TableBase(columns, true);
        tableInstrucoes.setAutoresizeOff();
        Scroll scroll = new Scroll(tableInstrucoes);

        Panel panelInstrucoes = Panel.withBorderedTitle("Instruções Bancárias");
        // pos takes row then column. The scroll pane fills row 0 and spans 4 columns so it sits
        // above the four buttons, which occupy columns 0 to 3 of row 1.
        panelInstrucoes.add(scroll, grid().pos(0, 0).west().fill().expandAll().width(4));
        panelInstrucoes.add(btAdicionarInstrucao, grid().pos(1, 0).west());
        panelInstrucoes.add(btRemoverInstrucao, grid().pos(1, 1).west());
        panelInstrucoes.add(btMoverAcima, grid().pos(1, 2).west());
        panelInstrucoes.add(btMoverAbaixo, grid().pos(1, 3).west());

        Panel wrapper = Panel.withLineBorderTitle("Instruções");
        wrapper.add(Label.with("Local de Pagamento 1:"), label().pos(0, 0));
        wrapper.add(tfLocalPagamento1, grid().pos(0, 1).west().fill());
        wrapper.add(Label.with("Local de Pagamento 2:"), label().pos(1, 0));
        wrapper.add(tfLocalPagamento2, grid().pos(1, 1).west().fill());
        // Placed on row 2 and spanning 2 columns, it sits under both the label column and the
        // field column of the two location rows.
        wrapper.add(panelInstrucoes, grid().pos(2, 0).expandAll().width(2));

        panelCenter.add(wrapper, grid().pos(0, 0).expandAll());
    }

    /**
     * Opens a multi-select search of bank instructions. The anonymous callback below merges the
     * rows the user picks into `instrucoes`.
     */
    public void actionAdicionarInstrucao() {
        IResultConsulta ic = new IResultConsulta() {

            @Override
            public void resultConsulta(Object obj) {
                ArrayList<InstrucaoBancaria> dados = (ArrayList<InstrucaoBancaria>) obj;
                // An empty or null selection returns early and leaves the list and the table as
                // they are.
                if (Validate.isEmpty(dados)) {
                    return;
                }

                boolean toInsert;
                // New items continue numbering after the highest current ordem. For example, if
                // the highest is 3 the next ones get ordem 4, 5 and so on.
                Integer ordem = 1;
                // With an empty list the loop does not run and numbering starts at 1.
                for (MetodoRecebimentoInstrucao mri : instrucoes) {
                    ordem = Math.max(ordem, mri.getOrdem() + 1);
                }
                for (InstrucaoBancaria instrucao : dados) {

                    // A picked instruction whose idInstrucaoBancaria is already in the list is
                    // skipped and does not use up an ordem number. For example, with ordens 1 and
                    // 2 present, picking one instruction already listed and one new one gives the
                    // new one ordem 3.
                    toInsert = true;
                    // Verificar se ja nao foi inserido
                    for (MetodoRecebimentoInstrucao mri : instrucoes) {
                        if (mri.getIdInstrucaoBancaria().equals(instrucao.getIdInstrucaoBancaria())) {
                            toInsert = false;
                            break;
                        }
                    }

                    if (toInsert) {

                        MetodoRecebimentoInstrucao instrucaoRecebimento = new MetodoRecebimentoInstrucao();
                        instrucaoRecebimento.setIdInstrucaoBancaria(instrucao.getIdInstrucaoBancaria());
                        instrucaoRecebimento.set_instrucao(instrucao.getDescricao());
                        instrucaoRecebimento.setOrdem(ordem);

                        instrucoes.add(instrucaoRecebimento);

                        // Incremented only when a row is actually added, so the new rows get
                        // consecutive numbers.
                        ordem++;
                    }
                }

                // Inserir novamente a lista completa
                actionListarInstrucoes();
            }
        };

        FrameConsultaInstrucaoBancaria fc = new FrameConsultaInstrucaoBancaria(this, true, ic);
        fc.setMultipleSelection(true);
        // Runs the search before the dialog is shown, so the dialog opens already filled.
        fc.getFramePesquisa().pesquisar();
        new FrameConfig(window, fc);
    }

    public void actionRemoverInstrucao() {
        ArrayList<MetodoRecebimentoInstrucao> selecionados = tableInstrucoes.getSelectedItens();
        if (Validate.isEmpty(selecionados)) {
            MessagesDialog.informMessage(this, "Selecione um instrução.");
            return;
        }

        // Remaining rows keep their ordem values and are not renumbered. For example, removing
        // ordem 2 from 1, 2, 3 leaves 1 and 3.
        for (MetodoRecebimentoInstrucao mri : selecionados) {
            instrucoes.remove(mri);
        }

        actionListarInstrucoes();
    }

    /**
     * Changes only the selected row's ordem. The other rows and their positions in the list are
     * untouched, so the moved row can end up sharing a number with another row (3 becomes 2 while
     * another row is already 2).
     */
    public void actionMoverAcimaInstrucao() {
        MetodoRecebimentoInstrucao selecionado = (MetodoRecebimentoInstrucao) tableInstrucoes.getOnlySelectedItem();
        if (selecionado == null) {
            MessagesDialog.informMessage(this, "Selecione uma instrução");
            return;
        }

        // Never goes below 1; a row already at 1 stays at 1.
        if (selecionado.getOrdem() > 1) {
            selecionado.setOrdem(selecionado.getOrdem() - 1);
        }

        actionListarInstrucoes();
    }

    public void actionMoverAbaixoInstrucao() {
        MetodoRecebimentoInstrucao selecionado = (MetodoRecebimentoInstrucao) tableInstrucoes.getOnlySelectedItem();
        if (selecionado == null) {
            MessagesDialog.informMessage(this, "Selecione uma instrução");
            return;
        }

        // Has no upper bound. The value can go past the highest ordem in the list, for example to
        // 4 when there are only three rows.
        selecionado.setOrdem(selecionado.getOrdem() + 1);

        actionListarInstrucoes();
    }

    public void actionListarInstrucoes() {
        // An empty, non-null list is also replaced by a new one. A reference to the old empty list
        // taken earlier through getMetodoInstrucao will not see rows added later.
        if (Validate.isEmpty(instrucoes)) {
            instrucoes = new ArrayList<MetodoRecebimentoInstrucao>();
        }

        // The table is cleared before the list is set again, so it shows exactly the current
        // contents and ordem values after each change.
        tableInstrucoes.clear();
        tableInstrucoes.setDados(instrucoes);
    }

    public void actionAtualizarDados() {
        MetodoRecebimento metodoRecebimento = referenciaStepDadosMetodoRecebimento.getMetodoRecebimento();
        metodoRecebimento.setLocalPagamento1(tfLocalPagamento1.getValue());
        metodoRecebimento.setLocalPagamento2(tfLocalPagamento2.getValue());

        // The same object is passed back through the setter after the two fields have been written
        // into it.
        referenciaStepDadosMetodoRecebimento.setMetodoRecebimento(metodoRecebimento);
    }

    /**
     * Saves nothing. This step's data is read through actionAtualizarDados and getMetodoInstrucao.
     */
    @Override
    public boolean insertOrUpdate() {

        return false;
    }

    /**
     * Returns the live list, not a copy, so later add, remove or move actions change what the
     * caller holds.
     */
    public ArrayList<MetodoRecebimentoInstrucao> getMetodoInstrucao() {
        return instrucoes;
    }

}
