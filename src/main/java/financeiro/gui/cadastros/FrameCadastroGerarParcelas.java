/*
 * Builds a Swing dialog that generates installment transactions (parcelas) for a chosen set of
 * payer profiles, and can then create bank slips (boletos) for them. The user fills the payers
 * table, picks a Servico, a value and an optional motivo, and optionally a list of due dates and
 * extra encargos and descontos. Selecting a single payer reloads that payer's financial
 * responsibles and convênios for display. gerarParcelas validates the form and runs a Loader over
 * the payers; for each one, gerarTransacoesServico sends the shared, mutated Servico and the table
 * data to TransacaoManager.gerarTransacoes5. The results gather in the fields transacoesBoletos
 * and metodoRecebimentoTransacoes, and the Loader's finish step calls gerarBoletos, which uses
 * BoletoManager when the boleto checkbox is ticked.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.consultas.perfil.FrameConsultaPerfil;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.boleto.BoletoGeral;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.gui.consultas.FrameConsultaEncargo;
import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ConvenioPagador;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PagadorDefault;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.Transacao;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ComboCellEditor;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Opening the frame needs the FORM permission "cadastro.gerar.parcelas"; most CRUD hooks inherited
 * from AbstractFrameCadastro are empty below or simply delegate to super.
 */
@Permissao(type = "FORM", value = "cadastro.gerar.parcelas")
public class FrameCadastroGerarParcelas extends AbstractFrameCadastro {

    /**
     * @param pai Janela Pai.
     * @param modal Se modal ou não será a janela.
     */
    public FrameCadastroGerarParcelas(Window pai, boolean modal) {
        // Only passes the parent window and modality on; every widget is created in
        // initComponents.
        super(pai, modal);
    }

    /**
     * Lays out five areas on one GridBagLayout: payers in column 0 spanning rows 0–1, matrícula
     * data (responsibles and convênios tabs) below them at row 2, and in column 1 from top to
     * bottom encargos/descontos, payment form and value; it then loads the default encargos and
     * descontos.
     */
    public void initComponents() {
        this.panel = new JPanel();
        this.pMatriculas = new Panel("Responsáveis");
        this.jspMatriculas = new javax.swing.JScrollPane();
        this.btAdicionarMatricula = new javax.swing.JButton();
        this.btRemoverMatricula = new javax.swing.JButton();
        this.btVisualizarFinanceiro = new Botao(this, "Finan. Individual", null, 'F', "cadastro.financeiro.pagador");
        this.pDadosMatricula = new javax.swing.JPanel();
        this.jTabbedPane1 = new javax.swing.JTabbedPane();
        this.pConvenios = new Panel();
        this.jspConvenios = new javax.swing.JScrollPane();
        this.panelEncargosDescontos = new JPanel();
        this.jTabbedPane2 = new javax.swing.JTabbedPane();
        this.panelEncargos = new javax.swing.JPanel();
        this.jspEncargos = new javax.swing.JScrollPane();
        this.btAdicionarEncargo = new javax.swing.JButton();
        this.btRemoverEncargo = new javax.swing.JButton();
        this.pDescontos = new javax.swing.JPanel();
        this.jspDescontos = new javax.swing.JScrollPane();
        this.btAdicionarDesconto = new javax.swing.JButton();
        this.btRemoverDesconto = new javax.swing.JButton();
        this.pFormaPagamento = new javax.swing.JPanel();
        this.cbDefinirFormaPagamento = new javax.swing.JCheckBox();
        this.lbNumParcelas = new javax.swing.JLabel();
        this.tfNumeroParcelas = GuiUtil.getNumbersOnlyTextField();
        this.lbDataVcto = new javax.swing.JLabel();
        this.dtDataVencimento = new SQLData();
        this.lbDia = new javax.swing.JLabel();
        this.tfDia = new javax.swing.JComboBox<>();
        this.jspParcelas = new javax.swing.JScrollPane();
        this.pResponsaveis = new javax.swing.JPanel();
        this.jspResposaveisFinanceiros = new javax.swing.JScrollPane();
        this.cbConsiderarSomenteAluno = new javax.swing.JCheckBox();
        this.cbGerarBoletosTransacoes = new javax.swing.JCheckBox();
        this.btAdicionarParcela = new javax.swing.JButton();
        this.btRemoverParcela = new javax.swing.JButton();
        this.pValor = new javax.swing.JPanel();
        this.tfValorManual = new MoneyTextField();
        this.btGerarParcelas = new javax.swing.JButton();

        // When a Servico is picked in the lookup, its stored price is copied into the value field;
        // a null selection leaves the current value untouched, so the user may still overwrite the
        // price before generating.
        lovServico = new ObjectLov() {
            @Override
            public void eventSelection(Object objeto) {
                Servico servico = (Servico) objeto;
                if (servico != null) {
                    tfValorManual.setValue(servico.getValor());
                }
            }
        };
        // The lookup is bound to Servico, shows idServico as code and descricao as text, and opens
        // FrameConsultaServico for searching.
        this.lovServico.setClasse(Servico.class);
        this.lovServico.setFieldCodigo("idServico");
        this.lovServico.setFieldDescricao("descricao");
        this.lovServico.setTelaConsulta(FrameConsultaServico.class.getName());

        lbMotivo = new javax.swing.JLabel("Motivo:");
        tfMotivo = new TextArea();
        // The state of this box is later passed straight to gerarTransacoes5 to control whether
        // existing parcelas are checked; it may be disabled further down by permission.
        cbVerificarParcelasJaGeradas = new Check();

        this.panel.setLayout(new java.awt.GridBagLayout());

        // Encargo rows are Encargo objects read through the properties descricao, valor and
        // tipoCalculo; the whole list goes to gerarTransacoes5 for every payer.
        this.tbEncargos = new jdaap.gui.components.table.TableBase(
                new jdaap.gui.components.table.TableModelBase(
                        new String[]{"Encargo", "Valor", "Calc."},
                        new String[]{"descricao", "valor", "tipoCalculo"}
                ),
                new Integer[]{280, 50, 70}, new Integer[]{}, true
        );
        
        // Same layout as the encargos table, but holding Desconto objects, which are also sent as
        // a whole to gerarTransacoes5.
        this.tbDescontos = new jdaap.gui.components.table.TableBase(
                new jdaap.gui.components.table.TableModelBase(
                        new String[]{"Desconto", "Valor", "Calc."},
                        new String[]{"descricao", "valor", "tipoCalculo"}
                ),
                new Integer[]{280, 50, 70}, new Integer[]{}, true
        );
        
        // Each row is a FormaPagamento whose dataFixa is shown; in gerarTransacoesServico each row
        // becomes one Transacao with that date as due date, so the row count is the installment
        // count.
        this.tbParcelas = new jdaap.gui.components.table.TableBase(
                new jdaap.gui.components.table.TableModelBase(
                        new ArrayList<>(),
                        new String[]{"Data Vencimento"},
                        new String[]{"dataFixa"}
                ),
                new Integer[]{100}, new Integer[]{}, true
        );
        
        // Built through an overridable factory method so subclasses can show other payer columns.
        this.tbPagadores = this.createTablePagadores();
        
        // Filled by listaResponsaveisFinanceiros with ResponsavelFinanceiro rows for the single
        // selected payer; display only, generation passes an empty responsible list.
        this.tbResponsaveis = new jdaap.gui.components.table.TableBase(
                new jdaap.gui.components.table.TableModelBase(
                        new ArrayList<>(),
                        new String[]{"Titular", "Valor", "Tipo Calc."},
                        new String[]{"_responsavel", "valor", "tipoCalculo"}
                ),
                new Integer[]{200, 50, 50}, new Integer[]{}, true
        );
        
        // Filled by listaConvenios with ConvenioPagador rows for the selected payer; generation
        // passes an empty convênio list to the manager.
        this.tbConvenios = new jdaap.gui.components.table.TableBase(
                new jdaap.gui.components.table.TableModelBase(
                        new ArrayList<>(),
                        new String[]{"Convênio", "Valor", "Status", "Inicio", "Fim", "Ordem", "Tipo Calc."},
                        new String[]{"_convenio", "valor", "status", "dataInicio", "dataFim", "ordem", "tipo"},
                        new Boolean[]{false, true, false, true}
                ),
                new Integer[]{120, 50, 60, 80, 80, 60, 80}, new Integer[]{}, true
        );
        
        this.tbConvenios.setAutoresizeOff();
        this.tbConvenios.setToolTipText("Convênios da Matrícula");
        // The "Tipo Calc." column, index 6, gets a combo editor with a PERCENTUAL and a VALOR
        // option that opens only on a double click, so single clicks still select rows.
        ComboCellEditor editor = new ComboCellEditor("PERCENTUAL,Percentual;VALOR,Valor");
        editor.setClickCountToStart(2);
        this.tbConvenios.getColumnModel().getColumn(6).setCellEditor(editor);
        jdaap.gui.components.table.TableBase.controlEnterTable(tbConvenios);

        // Any change in payer selection reloads both detail tables; both methods do nothing unless
        // getOnlySelectedItem returns a payer, so multi-row selections leave the previous details
        // shown.
        IChangeSelection ic = new IChangeSelection() {

            @Override
            public void onChangeSelection() {
                listaResponsaveisFinanceiros();
                listaConvenios();
            }
        };
        this.tbPagadores.addItemChangeSelection(ic);
        // Multiple-interval selection lets removerPagador drop several payers at once.
        this.tbPagadores.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        this.pResponsaveis.setLayout(new java.awt.GridBagLayout());

        this.jspResposaveisFinanceiros.setPreferredSize(new java.awt.Dimension(250, 100));
        this.jspResposaveisFinanceiros.setViewportView(this.tbResponsaveis);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.pResponsaveis.add(this.jspResposaveisFinanceiros, gridBagConstraints);

        this.cbConsiderarSomenteAluno.setText("Desconsiderar responsáveis financeiros sobre as parcelas");
        this.pResponsaveis.add(this.cbConsiderarSomenteAluno, grid().pos(1, 0).west());

        this.jTabbedPane1.addTab("Responsáveis Financeiros", this.pResponsaveis);

        this.jspMatriculas.setPreferredSize(new java.awt.Dimension(500, 100));
        this.jspMatriculas.setViewportView(this.tbPagadores);

        // grid() is the superclass constraint builder; the payers table spans five columns and
        // expands in both directions.
        this.pMatriculas.add(this.jspMatriculas, grid().line(0).width(5).expandAll());

        this.btAdicionarMatricula.setText("Adicionar");
        this.btAdicionarMatricula.setMnemonic('A');
        this.pMatriculas.add(this.btAdicionarMatricula, grid().line(1).col(0).west());
        this.btAdicionarMatricula.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adicionarPagador();
            }
        });

        this.btRemoverMatricula.setText("Remover");
        this.pMatriculas.add(this.btRemoverMatricula, grid().line(1).col(1).west());
        this.btRemoverMatricula.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removerPagador();
            }
        });

        // Botao is created with the permission key "cadastro.financeiro.pagador" and opens the
        // individual financial screen for the selected payer.
        this.btVisualizarFinanceiro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                visualizarFinanceiroPagador();
            }
        });
        this.pMatriculas.add(this.btVisualizarFinanceiro, grid().line(1).col(2).west());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The payers panel takes grid column 0, rows 0 and 1, and grows in both directions with
        // the window.
        this.panel.add(this.pMatriculas, gridBagConstraints);

        this.pDadosMatricula.setBorder(javax.swing.BorderFactory.createTitledBorder("Dados da Matrícula"));
        this.pDadosMatricula.setLayout(new java.awt.GridBagLayout());
        this.jspConvenios.setPreferredSize(new java.awt.Dimension(200, 100));
        this.jspConvenios.setViewportView(this.tbConvenios);

        this.pConvenios.add(this.jspConvenios, grid().pos(0, 0).expandAll());

        this.jTabbedPane1.addTab("Convênios", this.pConvenios);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.pDadosMatricula.add(this.jTabbedPane1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Matrícula data sits under the payers panel at column 0, row 2.
        this.panel.add(this.pDadosMatricula, gridBagConstraints);

        //Painel de Encargos e Descontos
        this.panelEncargosDescontos.setBorder(javax.swing.BorderFactory.createTitledBorder("Encargos e Descontos"));
        this.panelEncargosDescontos.setLayout(new java.awt.GridBagLayout());

        this.panelEncargos.setLayout(new java.awt.GridBagLayout());

        this.jspEncargos.setPreferredSize(new java.awt.Dimension(100, 100));
        this.jspEncargos.setViewportView(this.tbEncargos);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.panelEncargos.add(this.jspEncargos, gridBagConstraints);

        this.btAdicionarEncargo.setText("Adicionar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        this.panelEncargos.add(this.btAdicionarEncargo, gridBagConstraints);
        this.btAdicionarEncargo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adicionarEncargo();
            }
        });

        this.btRemoverEncargo.setText("Remover");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.panelEncargos.add(this.btRemoverEncargo, gridBagConstraints);
        this.btRemoverEncargo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removerEncargo();
            }
        });

        this.jTabbedPane2.addTab("Encargos", this.panelEncargos);

        this.pDescontos.setLayout(new java.awt.GridBagLayout());

        this.jspDescontos.setPreferredSize(new java.awt.Dimension(200, 100));
        this.jspDescontos.setViewportView(this.tbDescontos);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.pDescontos.add(this.jspDescontos, gridBagConstraints);

        this.btAdicionarDesconto.setText("Adicionar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        this.pDescontos.add(this.btAdicionarDesconto, gridBagConstraints);
        this.btAdicionarDesconto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adicionarDesconto();
            }
        });

        this.btRemoverDesconto.setText("Remover");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.pDescontos.add(this.btRemoverDesconto, gridBagConstraints);
        this.btRemoverDesconto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removerDesconto();
            }
        });

        this.jTabbedPane2.addTab("Descontos", this.pDescontos);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.panelEncargosDescontos.add(this.jTabbedPane2, gridBagConstraints);
        this.jTabbedPane2.getAccessibleContext().setAccessibleName("Encargos");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

        // Encargos and descontos take the top of column 1 and only stretch horizontally.
        this.panel.add(this.panelEncargosDescontos, gridBagConstraints);

        //Painel de Forma de Pagamento
        this.pFormaPagamento.setBorder(javax.swing.BorderFactory.createTitledBorder("Configuração Forma de Pagamento"));
        this.pFormaPagamento.setLayout(new java.awt.GridBagLayout());

        // Using setAction makes the action's name the checkbox text; each click enables or
        // disables the due date widgets to match the new state.
        this.cbDefinirFormaPagamento.setAction(new AbstractAction("Definir Forma de Pagamento") {
            public void actionPerformed(ActionEvent e) {
                toggleFormaPagamento(FrameCadastroGerarParcelas.this.cbDefinirFormaPagamento.isSelected());
            }
        });
        // Called once at build time so the due date widgets start in the state of the checkbox,
        // which is unticked after construction.
        toggleFormaPagamento(this.cbDefinirFormaPagamento.isSelected());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 7);
        this.pFormaPagamento.add(this.cbDefinirFormaPagamento, gridBagConstraints);

        this.lbNumParcelas.setText("Nr. Parcelas:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        this.pFormaPagamento.add(this.lbNumParcelas, gridBagConstraints);

        this.tfNumeroParcelas.setPreferredSize(new java.awt.Dimension(130, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.pFormaPagamento.add(this.tfNumeroParcelas, gridBagConstraints);

        this.lbDataVcto.setText("Data Vecto.:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        this.pFormaPagamento.add(this.lbDataVcto, gridBagConstraints);

        this.dtDataVencimento.setPreferredSize(new java.awt.Dimension(130, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.pFormaPagamento.add(this.dtDataVencimento, gridBagConstraints);
        this.lbDia.setText("Dia:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        this.pFormaPagamento.add(this.lbDia, gridBagConstraints);

        // The combo's index order matters: adicionarDatasConformeParametros maps index 0 to
        // DIA_FIXO, 1 to DIA_UTIL and 2 to VENCIMENTO_UTIL.
        this.tfDia.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Fixo", "Dia Util", "Vecto. Util"}));
        this.tfDia.setPreferredSize(new java.awt.Dimension(130, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.pFormaPagamento.add(this.tfDia, gridBagConstraints);

        this.jspParcelas.setPreferredSize(new java.awt.Dimension(100, 100));
        this.jspParcelas.setViewportView(this.tbParcelas);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        this.pFormaPagamento.add(this.jspParcelas, gridBagConstraints);

        this.btAdicionarParcela.setText("Adicionar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        this.pFormaPagamento.add(this.btAdicionarParcela, gridBagConstraints);
        this.btAdicionarParcela.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Asks the server for due dates built from the count, first date and day type, and
                // appends them to the parcelas table.
                adicionarDatasConformeParametros();
            }
        });

        this.btRemoverParcela.setText("Remover");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 6;
        this.pFormaPagamento.add(this.btRemoverParcela, gridBagConstraints);
        this.btRemoverParcela.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Removing rows does not renumber idFormaPagamento; numbering is rebuilt only on
                // the next add through adicionarDatasConformeParametros.
                tbParcelas.removeSelectedItens();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Payment form sits in column 1, row 1, between encargos/descontos and the value panel.
        this.panel.add(this.pFormaPagamento, gridBagConstraints);

        this.pValor.setBorder(BorderFactory.createTitledBorder("Valor"));
        this.pValor.setLayout(new GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.pValor.add(new JLabel("Produto/Serviço *:"), gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(1, 4, 1, 4);
        this.pValor.add(this.lovServico, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.pValor.add(new JLabel("Valor *:"), gridBagConstraints);
        this.tfValorManual.setBackground(GuiUtil.getVerde());
        this.tfValorManual.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 4, 1, 4);
        this.pValor.add(this.tfValorManual, gridBagConstraints);

        // When ticked, gerarTransacoesServico passes the Servico value through
        // FinanceiroUtil.multiplica with the parcela count and also passes the flag to
        // gerarTransacoes5.
        this.cbNaoDividirValorItem = new Check("Não Dividir o valor do Item");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 4, 1, 4);
        this.pValor.add(this.cbNaoDividirValorItem, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        this.pValor.add(lbMotivo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.tfMotivo.setPreferredSize(new Dimension(200, 50));
        this.tfMotivo.getTextArea().setLineWrap(true);
        gridBagConstraints.insets = new java.awt.Insets(1, 4, 1, 4);
        // The motivo text is appended to the Servico description and is sent as null to
        // gerarTransacoes5 when empty.
        this.pValor.add(this.tfMotivo, gridBagConstraints);

        this.cbVerificarParcelasJaGeradas.setText("Verificar se já existem parcelas geradas (Não gerar nova parcela)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        this.pValor.add(this.cbVerificarParcelasJaGeradas, gridBagConstraints);

        // Users without "ignorar.parcelas.existentes.gerar.parcelas" cannot change this box, so it
        // stays in its initial state.
        if (!PermissoesController.getInstance().validaPermissao(this, "ignorar.parcelas.existentes.gerar.parcelas")) {
            this.cbVerificarParcelasJaGeradas.setEnabled(false);
        }

        this.cbGerarBoletosTransacoes.setText("Gerar os boletos destas transações");
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        this.pValor.add(this.cbGerarBoletosTransacoes, gridBagConstraints);

        // Without "financeiro.parcelas.gerar.tela.boletos.gerar" the box stays disabled, so
        // gerarBoletos does nothing for such a user unless the box was already ticked.
        if (!PermissoesController.getInstance().validaPermissao(this, "financeiro.parcelas.gerar.tela.boletos.gerar")) {
            this.cbGerarBoletosTransacoes.setEnabled(false);
        }

        this.btGerarParcelas.setText("Gerar Parcelas");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        this.pValor.add(this.btGerarParcelas, gridBagConstraints);
        // Starts validation, confirmation and the background generation over all payers in the
        // table.
        this.btGerarParcelas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                gerarParcelas();
            }
        });

        this.btDisciplinaServico = new JButton();
        this.btDisciplinaServico.setText("Produto/Serviço");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        this.pValor.add(this.btDisciplinaServico, gridBagConstraints);
        this.btDisciplinaServico.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                associarDisciplinaServico();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        // The value panel takes column 1, row 2, anchored to the top of its cell.
        this.panel.add(this.pValor, gridBagConstraints);

        this.getContentPane().add(this.panel, java.awt.BorderLayout.CENTER);

        // The inherited north and south panels are hidden; the frame is driven only by the buttons
        // added above.
        this.panelNorth.setVisible(false);
        this.panelSouth.setVisible(false);

        // Default encargos and descontos are loaded once, when the frame is built; the user may
        // then add or remove rows.
        this.carregarEncargosPadrao();
        this.carregarDescontosPadrao();

        // Puts the caret in the Servico code field so the user can type a code right away.
        this.lovServico.getTfCodigo().requestFocus();

        this.pack();
    }

    protected void associarDisciplinaServico() {

    }

    /**
     * Requires a payer from getOnlySelectedItem; otherwise it shows a message and opens nothing,
     * then opens the payer's financial frame non-modally.
     */
    protected void visualizarFinanceiroPagador() {
        if (this.tbPagadores.getOnlySelectedItem() == null) {
            MessagesDialog.informMessage(this, "Selecione um Perfil para acessar o Financeiro Individual.");
            return;
        }
        Perfil pagador = (Perfil) this.tbPagadores.getOnlySelectedItem();
        FrameCadastroFinanceiroPagador cad = new FrameCadastroFinanceiroPagador(this, false, pagador);
        new FrameConfig(this, cad);
    }

    /**
     * Loads every Encargo of the current organization with encargoPadrao 1 and status ATIVO by
     * example through ObjectManager.findByOthersFields; on a remote or generic error it only
     * prints the trace and the table keeps its rows.
     */
    public void carregarEncargosPadrao() {
        Encargo e = new Encargo();
        e.setId_org(Session.getOrganizacao().getId_org());
        e.setEncargoPadrao(1);
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            e.setStatus("ATIVO");
            ArrayList al = om.findByOthersFields(e, Session.getUsuario());
            this.tbEncargos.setDados(al);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (GenericException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same query by example as carregarEncargosPadrao but for Desconto with descontoPadrao 1 and
     * status ATIVO; errors are printed and the table left unchanged.
     */
    public void carregarDescontosPadrao() {
        Desconto d = new Desconto();
        d.setId_org(Session.getOrganizacao().getId_org());
        d.setDescontoPadrao(1);
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            d.setStatus("ATIVO");
            ArrayList al = om.findByOthersFields(d, Session.getUsuario());
            this.tbDescontos.setDados(al);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (GenericException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creates the payers table with ID and Nome columns read from idPerfil and nome; public so a
     * subclass can supply a different table.
     */
    public TableBase createTablePagadores() {
        return new TableBase(
                new TableModelBase(
                        new ArrayList<>(),
                        new String[]{"ID", "Nome"},
                        new String[]{"idPerfil", "nome"}),
                new Integer[]{20, 250, 80, 80}, new Integer[]{}, true
        );
    }

    /**
     * Switches every due date widget together; the number field is made both non-editable and
     * disabled so it cannot be changed while the checkbox is clear.
     */
    protected void toggleFormaPagamento(boolean isSelected) {
        this.lbNumParcelas.setEnabled(isSelected);
        this.tfNumeroParcelas.setEditable(isSelected);
        this.tfNumeroParcelas.setEnabled(isSelected);
        this.lbDataVcto.setEnabled(isSelected);
        this.dtDataVencimento.setState(isSelected);
        this.lbDia.setEnabled(isSelected);
        this.tfDia.setEnabled(isSelected);
        this.jspParcelas.setEnabled(isSelected);
        this.tbParcelas.setEnabled(isSelected);
        this.btAdicionarParcela.setEnabled(isSelected);
        this.btRemoverParcela.setEnabled(isSelected);
    }

    /**
     * Opens the encargo search modally with multiple selection; the callback appends each chosen
     * Encargo whose idEncargo is not already present in the table.
     */
    private void adicionarEncargo() {
        IResultConsulta rc = new IResultConsulta() {
            @SuppressWarnings(value = "unchecked")
            public void resultConsulta(Object obj) {
                ArrayList convs = tbEncargos.getDados();
                ArrayList al = (ArrayList) obj;
                Iterator it = al.iterator();
                while (it.hasNext()) {
                    Encargo encargo = (Encargo) it.next();
                    boolean add = true;
                    Iterator it2 = convs.iterator();
                    while (it2.hasNext()) {
                        Encargo e = (Encargo) it2.next();
                        // Ids are compared as int values rather than Integer references, so equal
                        // ids above the Integer cache range still count as duplicates.
                        if (e.getIdEncargo().intValue() == encargo.getIdEncargo().intValue()) {
                            add = false;
                        }
                    }
                    if (add) {
                        tbEncargos.getDados().add(encargo);
                    }
                }
            }
        };
        // Modal display means show returns only after the search closes, so the refresh below
        // already sees the rows added by the callback.
        FrameConsultaEncargo fc = new FrameConsultaEncargo(this, true, rc);
        fc.setModal(true);
        fc.setMultipleSelection(true);
        GuiSecurity.show(this, fc);
        this.tbEncargos.updateUI();
    }

    private void removerEncargo() {
        this.tbEncargos.removeSelectedItens();
    }
    
    /**
     * Mirror of adicionarEncargo for descontos: chosen Desconto rows are added unless their
     * idDesconto already appears in the table.
     */
    private void adicionarDesconto() {
        IResultConsulta rc = new IResultConsulta() {
            @SuppressWarnings(value = "unchecked")
            public void resultConsulta(Object obj) {
                ArrayList convs = tbDescontos.getDados();
                ArrayList al = (ArrayList) obj;
                Iterator it = al.iterator();
                while (it.hasNext()) {
                    Desconto desconto = (Desconto) it.next();
                    boolean add = true;
                    Iterator it2 = convs.iterator();
                    while (it2.hasNext()) {
                        Desconto e = (Desconto) it2.next();
                        if (e.getIdDesconto().intValue() == desconto.getIdDesconto().intValue()) {
                            add = false;
                        }
                    }
                    if (add) {
                        tbDescontos.getDados().add(desconto);
                    }
                }
            }
        };
        FrameConsultaDesconto fc = new FrameConsultaDesconto(this, true, rc);
        fc.setModal(true);
        fc.setMultipleSelection(true);
        GuiSecurity.show(this, fc);
        this.tbDescontos.updateUI();
    }

    /**
     * Turns the count, first due date and day type into FormaPagamento rows fetched from
     * TransacaoManager, then appends them to the table and renumbers all rows starting at 1.
     */
    public void adicionarDatasConformeParametros() {
        if (this.tfNumeroParcelas.getText().equals("") || this.dtDataVencimento.getValue() == null) {
            MessagesDialog.informMessage(this, "Número de Parcelas e Data de Vencimento devem ser preenchidos.");
            return;
        }
        Double porcentagem = null;
        try {
            // Parsing as Double here only rejects non-numeric text with a message before any
            // server call.
            porcentagem = new Double(this.tfNumeroParcelas.getText());
            porcentagem = 100D / porcentagem;
        } catch (java.lang.NumberFormatException e) {
            MessagesDialog.informMessage(this, "Número de Parcelas Inválido.");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.dtDataVencimento.getValue());
        FormaPagamento fp = new FormaPagamento();
        // The request describes the plan as count, day of month, 1-based start month
        // (Calendar.MONTH is 0-based, so a February date gives 1 + 1 = 2) and start year.
        fp.setNumeroParcelas(new Integer(this.tfNumeroParcelas.getText()));
        fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
        fp.setMesInicio((calendar.get(Calendar.MONTH)) + 1);
        fp.setAnoInicio(calendar.get(Calendar.YEAR));
        fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
        // Default is DIA_FIXO for index 0; indexes 1 and 2 switch to DIA_UTIL and VENCIMENTO_UTIL.
        if (this.tfDia.getSelectedIndex() == 1) {
            fp.setTipoVencimento(FormaPagamento.DIA_UTIL);
        }
        if (this.tfDia.getSelectedIndex() == 2) {
            fp.setTipoVencimento(FormaPagamento.VENCIMENTO_UTIL);
        }
        ArrayList<FormaPagamento> parcelas = new ArrayList<>();
        try {
            // Any failure, remote or not, is reported as a server communication error and leaves
            // the table unchanged.
            parcelas = with(TransacaoManager.class).getVencimentosFormaPagamento(fp, Session.getUsuario());
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.errorMessage(this, "Erro de comunicação com o servidor.");
            return;
        }
        ArrayList novosDados = new ArrayList();
        ArrayList novosDadosOrdenados = new ArrayList();
        // Existing rows come first and the new ones after, so adding three dates to a table of two
        // gives five rows.
        novosDados = tbParcelas.getDados();
        novosDados.addAll(parcelas);
        Double d = new Double(novosDados.size());
        d = 100D / d;
        int i = 1;
        // Every row gets a fresh idFormaPagamento in list order; with five rows the ids become 1,
        // 2, 3, 4, 5 whatever they were before.
        for (Iterator iterator = novosDados.iterator(); iterator.hasNext();) {
            FormaPagamento fpl = (FormaPagamento) iterator.next();
            fpl.setIdFormaPagamento(i++);
            novosDadosOrdenados.add(fpl);
        }
        // The renumbered rows are held in their own list, created above, so the table's list can
        // be emptied and refilled from it.
        this.tbParcelas.getDados().removeAll(this.tbParcelas.getDados());
        this.tbParcelas.getDados().addAll(novosDadosOrdenados);
        this.tbParcelas.updateUI();
    }

    /**
     * Opens the payer search given by getFrameConsultaPagador; chosen Perfil rows are appended
     * unless one with the same idPerfil is already in the table.
     */
    protected void adicionarPagador() {
        IResultConsulta rc = new IResultConsulta() {
            @SuppressWarnings(value = "unchecked")
            public void resultConsulta(Object obj) {
                ArrayList pagadores = tbPagadores.getDados();
                ArrayList al = (ArrayList) obj;
                Iterator it = al.iterator();
                while (it.hasNext()) {
                    Perfil pag = (Perfil) it.next();
                    boolean add = true;
                    Iterator it2 = pagadores.iterator();
                    while (it2.hasNext()) {
                        Perfil pag2 = (Perfil) it2.next();
                        if (pag.getIdPerfil().intValue() == pag2.getIdPerfil().intValue()) {
                            add = false;
                        }
                    }
                    if (add) {
                        tbPagadores.getDados().add(pag);
                    }
                }
            }
        };
        // The search frame comes from an overridable method so subclasses can search another kind
        // of payer.
        FramePesquisaDialog fc = getFrameConsultaPagador(rc);
        GuiSecurity.show(fc, fc);
        this.tbPagadores.updateUI();
    }

    /**
     * Default search is a modal FrameConsultaPerfil with multiple selection, reporting its result
     * to the given callback.
     */
    public FramePesquisaDialog getFrameConsultaPagador(IResultConsulta rc) {
        FrameConsultaPerfil fc = new FrameConsultaPerfil(this, true, rc);
        fc.setModal(true);
        fc.setMultipleSelection(true);
        return fc;
    }

    /**
     * Lets other screens preload a payer; unlike adicionarPagador it does not check for an
     * existing idPerfil.
     */
    public void addPagador(Perfil pagador) {
        this.tbPagadores.getDados().add(pagador);
        this.tbPagadores.updateUI();
    }

    /**
     * Lets other screens preload due dates: it ticks the payment form checkbox and appends the
     * rows as given, without renumbering them.
     */
    public void addDatasVencimentoParcelas(ArrayList<FormaPagamento> parcelas) {
        this.cbDefinirFormaPagamento.setSelected(true);
        this.tbParcelas.getDados().addAll(parcelas);
        this.tbParcelas.updateUI();
    }

    public String getIdentificacaoTelaConsultaPagador() {
        return "consulta.pagador";
    }

    /**
     * Clears the responsibles table and reloads the ResponsavelFinanceiro rows of the selected
     * payer within the current organization; if the query fails the table stays empty.
     */
    public void listaResponsaveisFinanceiros() {
        if (this.tbPagadores.getOnlySelectedItem() != null) {
            this.tbResponsaveis.clear();
            Perfil p = (Perfil) this.tbPagadores.getOnlySelectedItem();
            ResponsavelFinanceiro rfm = new ResponsavelFinanceiro();
            rfm.setPagador(p);
            rfm.setId_org(Session.getOrganizacao().getId_org());
            try {
                this.tbResponsaveis.setDados(with().findByOthersFields(rfm, Session.getUsuario()));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clears the convênios table and reloads the ConvenioPagador rows matching the selected payer;
     * the example sets no organization, and on failure the table stays empty.
     */
    public void listaConvenios() {
        if (this.tbPagadores.getOnlySelectedItem() != null) {
            this.tbConvenios.clear();
            Perfil p = (Perfil) this.tbPagadores.getOnlySelectedItem();
            ConvenioPagador cp = new ConvenioPagador();
            cp.setPagador(p);
            try {
                this.tbConvenios.setDados(with().findByOthersFields(cp, Session.getUsuario()));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a message and keeps the table as is when no payer row is selected.
     */
    private void removerPagador() {
        if (Validate.isEmpty(tbPagadores.getSelectedItens())) {
            MessagesDialog.informMessage(this, "Selecione os Pagadores a serem removidos");
            return;
        }
        this.tbPagadores.removeSelectedItens();
    }

    /**
     * Shows a message when nothing is selected; otherwise removes the selected Desconto rows.
     */
    private void removerDesconto() {
        if (Validate.isEmpty(tbDescontos.getSelectedItens())) {
            MessagesDialog.informMessage(this, "Selecione os Descontos a serem removidos");
            return;
        }
        this.tbDescontos.removeSelectedItens();
    }

    /**
     * Every transaction generated in the current run, across all payers; reset at the start of
     * gerarParcelas and read by the Loader's end message.
     */
    private ArrayList transacoesBoletos = new ArrayList();

    /**
     * Item list sent to gerarTransacoes5; it is cleared and refilled with the current Servico for
     * each payer.
     */
    private ArrayList<ITransacaoItem> itens = new ArrayList<>(0);

    /**
     * The Servico picked in the lookup, modified in place with value, description, cost centre and
     * transactions before each manager call.
     */
    private Servico servico = null;

    /**
     * The Servico whose original description is cached in descricaoBase, compared by reference.
     */
    private Servico servicoDescricaoBase = null;

    private String descricaoBase = null;

    /**
     * Generated transactions grouped by a method-of-receipt key; gerarParcelas always files them
     * under -1, and gerarBoletos reads this map.
     */
    private Map<Integer, ArrayList<Transacao>> metodoRecebimentoTransacoes;

    /**
     * Validates, builds the Servico item, asks for confirmation, then runs a Loader that generates
     * transactions per payer and afterwards calls gerarBoletos.
     */
    protected void gerarParcelas() {
        if (!validaCampos()) {
            return;
        }
        // A new list per run keeps the end message from counting transactions of an earlier run.
        this.transacoesBoletos = new ArrayList(0);
        try {
            ArrayList<Perfil> pagadores = this.tbPagadores.getDados();
            // validaCampos has already ensured a Servico is picked, so the lookup object is not
            // null here.
            if (this.tfValorManual.getValueNotNullable() != 0D) {
                if (this.itens == null) {
                    this.itens = new ArrayList<>();
                } else {
                    this.itens.clear();
                }
                this.servico = (Servico) this.lovServico.getObject();
                // The original description is cached per Servico instance, so repeated runs do not
                // stack motivos: base "Mensalidade" with motivo "extra" gives "Mensalidade extra"
                // on every run instead of "Mensalidade extra extra".
                if (this.servico != this.servicoDescricaoBase) {
                    this.servicoDescricaoBase = this.servico;
                    this.descricaoBase = this.servico.getDescricao();
                }
                this.servico.setDescricao(this.descricaoBase + " " + this.tfMotivo.getValue());
                this.servico.setValor(this.tfValorManual.getValueNotNullable());
                this.itens.add(this.servico);
            }
            // The lookup and value are checked again here because validaValorInformado only
            // rejects a null value, not 0.
            if (this.lovServico.getObject() == null) {
                MessagesDialog.informMessage(this, "Selecione um Produto/Serviço para gerar as parcelas!");
                return;
            }

            if (this.tfValorManual.getValueNotNullable() == 0D) {
                MessagesDialog.informMessage(this, "Selecione o Valor do  Produto/Serviço para gerar as parcelas!");
                return;
            }
            // A new map per run is filled by the Loader and consumed by gerarBoletos in the finish
            // step.
            this.metodoRecebimentoTransacoes = new HashMap<>();
            if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja gerar as parcelas para os pagadores selecionados ?")) {
                return;
            }

            // The Loader receives the payers list; executaAtividade handles one Perfil at a time
            // and builds its transactions.
            Loader loader = new Loader(this, pagadores) {
                ArrayList transacoes = new ArrayList<>();

                @Override
                public void executaAtividade(Object obj) throws GuiException {
                    Perfil perfil = (Perfil) obj;
                    try {
                        boolean adicionarDisciplinas = true;
                        String origem = null;
                        // The field holds only this payer's result; it is added to the map and to
                        // transacoesBoletos below.
                        transacoes = gerarTransacoesServico(perfil);

                        // No method of receipt is resolved here, so the key is always -1 and all
                        // payers' transactions gather in one bucket, which gerarBoletos handles
                        // through FrameGerarBoletos.
                        Integer key = null;
                        if (key == null) {
                            key = -1;
                        }
                        // The first payer's list is stored as the bucket itself; later payers are
                        // appended to that same list.
                        if (metodoRecebimentoTransacoes.containsKey(key)) {
                            ArrayList<Transacao> transMetodo = metodoRecebimentoTransacoes.get(key);
                            transMetodo.addAll(transacoes);
                        } else {
                            metodoRecebimentoTransacoes.put(key, transacoes);
                        }

                        transacoesBoletos.addAll(transacoes);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        throw new GuiException(e);
                    }
                }

                @Override
                public String getStringItem(Object obj, int index) {
                    // Progress text is the 1-based position over the payer count, e.g. index 1 of
                    // 5 payers gives "2 de 5 Pagadores".
                    return ((index + 1) + " de " + this.getDados().size() + " Pagadores");
                }

                // Success wording depends only on whether any transaction was collected across all
                // payers.
                public String getMessagesTermino() {
                    if (transacoesBoletos.size() > 0) {
                        return "Transações geradas com sucesso!";
                    } else {
                        return "Nenhuma Transação gerada!";
                    }
                }

                // Runs the boleto step after transaction generation; gerarBoletos itself decides
                // whether there is anything to do.
                @Override
                public void finish() {
                    gerarBoletos();

                }
            };
            loader.execute();
        } catch (Exception e) {
            // Failures raised before the Loader starts, such as one while building the Servico
            // item, get a generic server error message.
            e.printStackTrace();
            MessagesDialog.errorMessage(this, "Erro de comunicação com o servidor.");
        }
    }

    /**
     * Prepares the Servico for one payer and calls gerarTransacoes5; it returns the manager's list
     * and wraps any failure in GuiException.
     */
    public ArrayList<Transacao> gerarTransacoesServico(Perfil perfil) throws GuiException {
        if (this.tfValorManual.getValueNotNullable() != 0D) {
            if (this.itens == null) {
                this.itens = new ArrayList<>();
            } else {
                this.itens.clear();
            }
            this.servico = (Servico) this.lovServico.getObject();
            // The value is reset from the field on every call because the same Servico is reused;
            // otherwise the multiplication below would stack, e.g. 100.00 × 3 for the first payer
            // and 300.00 × 3 for the second.
            this.servico.setValor(this.tfValorManual.getValueNotNullable());
        }
        // PagadorDefault is filled from the Perfil and passed to the manager as the payer.
        PagadorDefault pagador = new PagadorDefault();
        pagador.populaPagador(perfil);

        try {
            TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);

            String origem = null;

            // The cost centre split is one RateioCentroCusto of 100 percent; its id is set only
            // when the default cost centre could be loaded.
            RateioCentroCusto rcc = new RateioCentroCusto();
            rcc.setPercentual(Double.valueOf(100D));

            CentroCusto cc = carregarCentroCustoPadrao();
            if (cc != null) {
                rcc.setIdCentroCusto(cc.getIdCentroCusto());
            }

            // The Servico's cost centre list is replaced, not extended, so repeated calls do not
            // add more splits.
            if (this.servico != null) {
                this.servico.getCentrosCusto().clear();
                this.servico.getCentrosCusto().add(rcc);
            }

            ArrayList<Transacao> transacoes = null;
            // With the payment form ticked, one Transacao per parcela row is built carrying only
            // its due date; otherwise null is set on the Servico.
            if (this.cbDefinirFormaPagamento.isSelected()) {
                transacoes = new ArrayList<>();
                ArrayList<FormaPagamento> parcelas = this.tbParcelas.getDados();
                for (FormaPagamento fp2 : parcelas) {
                    Transacao t = new Transacao();
                    t.setDataVencimento(fp2.getDataFixa());
                    transacoes.add(t);
                }
            }

            this.servico.setTransacoes(transacoes);
            // With "do not divide" ticked and parcela rows present, the value goes through
            // FinanceiroUtil.multiplica with the row count, e.g. 3 for three rows, and scale
            // argument 2.
            if (this.cbNaoDividirValorItem.isSelected() && transacoes != null) {
                this.servico.setValor(FinanceiroUtil.multiplica(this.servico.getValor(), transacoes.size(), 2));
            }
            // Convênios and responsibles are sent as empty lists; the tables shown for the
            // selected payer do not feed generation.
            ArrayList<IConvenioTransacao> convenios = new ArrayList<>();
            ArrayList<IPagadorItem> responsaveis = new ArrayList<>();
            // The item list was cleared above, so it now holds exactly this Servico.
            this.itens.add(this.servico);
            // Motivo is sent as null when empty; origem and the two remaining optional arguments
            // are null, and both checkbox states are passed as given.
            transacoes = tm.gerarTransacoes5(pagador,
                    this.itens,
                    this.tbEncargos.getDados(),
                    this.tbDescontos.getDados(),
                    convenios,
                    responsaveis,
                    null,
                    this.cbVerificarParcelasJaGeradas.isSelected(), this.cbNaoDividirValorItem.isSelected(), this.tfMotivo.getValue().equals("") ? null : tfMotivo.getValue(), origem, Session.getUsuario(), null);

            return transacoes;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            throw new GuiException(e);
        }
    }

    /**
     * Runs only when the boleto checkbox is ticked and the map has at least one key; otherwise the
     * generated transactions stay without boletos.
     */
    public void gerarBoletos() {
        if ((this.cbGerarBoletosTransacoes != null && this.cbGerarBoletosTransacoes.isSelected()) && (this.metodoRecebimentoTransacoes != null && this.metodoRecebimentoTransacoes.size() > 0)) {
            // Runs the whole boleto step as one task that cannot be cancelled once started.
            Loader loader = new Loader(this) {
                Integer contBoletos = 0;
                Integer totalBoletos = 0;
                boolean erro = false;
                final ArrayList<Transacao> novosBoletosTransacao = new ArrayList<>(0);

                @Override
                public void executaAtividade(Object obj) throws GuiException {
                    try {
                        BoletoManager manager = FacadeFactoryLocal.newInstance(BoletoManager.class);
                        try {
                            // Descarta as transações de valor zero antes de gerar os boletos
                            ArrayList<Transacao> transacoes2;
                            // Zero-valued transactions are removed from every bucket first, so
                            // totalBoletos counts only transactions that will get a boleto.
                            for (Map.Entry<Integer, ArrayList<Transacao>> entry : metodoRecebimentoTransacoes.entrySet()) {
                                transacoes2 = new ArrayList<>();
                                for (Transacao transacao : entry.getValue()) {
                                    if (transacao.getValor() != 0D) {
                                        transacoes2.add(transacao);
                                    }
                                }
                                this.totalBoletos = this.totalBoletos + transacoes2.size();
                                // Replacing the value of an existing key during iteration does not
                                // change the HashMap's structure, so the entrySet loop keeps
                                // working.
                                metodoRecebimentoTransacoes.put(entry.getKey(), transacoes2);
                            }

                            MetodoRecebimento mr = null;
                            for (Map.Entry<Integer, ArrayList<Transacao>> entry : metodoRecebimentoTransacoes.entrySet()) {
                                // Bucket -1 holds transactions without a method of receipt: the
                                // user is told, and FrameGerarBoletos opens modally for all of
                                // them.
                                if (entry.getKey().equals(-1)) {
                                    MessagesDialog.informMessage(FrameCadastroGerarParcelas.this, "Método de Recebimento", "Informe o método de recebimento para os pagadores que não possuem método de recebimento configurado na turma.\nOBS: O método será utilizado para todos os pagadores que não possuem configuração na turma.");
                                    GuiSecurity.show(FrameCadastroGerarParcelas.this.window, new FrameGerarBoletos(FrameCadastroGerarParcelas.this.window, true, entry.getValue(), null));
                                    this.novosBoletosTransacao.addAll(entry.getValue());
                                } else {

                                    // The MetodoRecebimento loaded for one key is reused while the
                                    // next key is the same, which avoids a lookup per entry.
                                    if (mr == null || !mr.getIdMetodoRecebimento().equals(entry.getKey())) {
                                        mr = new MetodoRecebimento();
                                        mr.setIdMetodoRecebimento(entry.getKey());
                                        mr = manager.findByPrimaryKey(mr, Session.getUsuario());
                                    }

                                    for (Transacao trx : entry.getValue()) {
                                        // One boleto per transaction with the loaded method;
                                        // progress shows the count against totalBoletos, e.g.
                                        // "Gerando 3 de 10 boletos.".
                                        manager.criarBoleto(trx,
                                                null,
                                                mr,
                                                false,
                                                Session.getUsuario());

                                        this.contBoletos++;
                                        getLoader().getProgressBar().setValue(this.contBoletos);
                                        getLoader().getProgressBar().setString("Gerando " + this.contBoletos + " de " + this.totalBoletos + " boletos.");
                                        // A transaction is listed only once, so the PDF lookup
                                        // below does not receive duplicates.
                                        if (!this.novosBoletosTransacao.contains(trx)) {
                                            this.novosBoletosTransacao.add(trx);
                                        }
                                    }
                                }
                            }
                            // Printing happens only when the financial config exists and its
                            // PDF-after-generation flag is not 0; a print failure is only logged
                            // and boletos already created stay.
                            ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
                            if (config != null && !Validate.eq(config.getImprimirBoletosEmPdfAposGeracaoParcelas(), 0)) {
                                getLoader().getProgressBar().setString("Imprimindo os boletos...");
                                try {
                                    ArrayList<Boleto> boletos = FrameCadastroGerarParcelas.with(BoletoManager.class).findBoletosAbertosPorTransacao(novosBoletosTransacao, null, Session.getUsuario());
                                    FrameCadastroFinanceiroPagador.visualizaBoletos(FrameCadastroGerarParcelas.this, boletos, BoletoGeral.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any error stops the remaining boletos, and the flag makes the end
                            // message null instead of reporting success.
                            this.erro = true;
                            e.printStackTrace();
                        }

                    } catch (java.rmi.RemoteException e1) {
                        this.erro = true;
                        e1.printStackTrace();
                    }
                }

                public String getMessagesTermino() {
                    return this.erro ? null : "Boletos gerados com sucesso!";
                }
            };
            loader.permiteCancelar(false);
            loader.execute();
        }
    }
    /**
     * Default cost centre cached by carregarCentroCustoPadrao for the lifetime of the frame.
     */
    CentroCusto ccPadrao = null;

    private JButton btAdicionarDesconto;
    private JButton btAdicionarEncargo;
    private JButton btAdicionarMatricula;
    private JButton btAdicionarParcela;
    private JButton btGerarParcelas;
    private JButton btDisciplinaServico;
    private JButton btRemoverDesconto;
    private JButton btRemoverEncargo;
    private JButton btRemoverMatricula;
    private JButton btRemoverParcela;
    protected Botao btVisualizarFinanceiro;
    protected JCheckBox cbDefinirFormaPagamento;
    protected JCheckBox cbGerarBoletosTransacoes;
    protected JCheckBox cbConsiderarSomenteAluno;
    private JLabel lbNumParcelas;
    private JLabel lbDataVcto;
    private JLabel lbDia;
    private JScrollPane jspMatriculas;
    private JScrollPane jspConvenios;
    private JScrollPane jspEncargos;
    private JScrollPane jspDescontos;
    private JScrollPane jspParcelas;
    private JScrollPane jspResposaveisFinanceiros;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    protected Panel pConvenios;
    private JPanel pDadosMatricula;
    private JPanel pDescontos;
    protected JPanel pFormaPagamento;
    protected Panel pMatriculas;
    private JPanel pResponsaveis;
    protected JPanel pValor;
    private JPanel panel;
    private JPanel panelEncargos;
    private JPanel panelEncargosDescontos;
    protected TableBase tbConvenios;
    protected TableBase tbDescontos;
    protected TableBase tbEncargos;
    protected TableBase tbPagadores;
    protected TableBase tbParcelas;
    protected TableBase tbResponsaveis;
    protected SQLData dtDataVencimento;
    private JLabel lbMotivo;
    protected TextArea tfMotivo;
    protected Check cbVerificarParcelasJaGeradas;
    protected Check cbNaoDividirValorItem;
    /**
     * Selected index, not text, decides the due date type, so the order of the model entries must
     * match the mapping in adicionarDatasConformeParametros.
     */
    protected JComboBox tfDia;
    protected JTextField tfNumeroParcelas;
    protected MoneyTextField tfValorManual;
    protected ObjectLov lovServico;

    /**
     * Lazily loads the cost centre keyed by the organization's idCliente; only a non-null result
     * is cached, so a missing or failed lookup is retried on the next call.
     */
    public CentroCusto carregarCentroCustoPadrao() {
        if (ccPadrao == null) {
            CentroCusto cc = new CentroCusto();
            cc.setIdCliente(Session.getOrganizacao().getIdCliente());
            try {
                cc = with().findByPrimaryKey(cc, Session.getUsuario());

                if (cc != null) {
                    ccPadrao = cc;
                }
            } catch (java.rmi.RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }

        return ccPadrao;
    }

    @Override
    public void changeState(boolean state) {
        super.changeState(state);
    }

    @Override
    public void refreshCampos() {
    }

    @Override
    public boolean actionInsert(ActionEvent ae) {

        return super.actionInsert(ae);
    }

    @Override
    public boolean actionEditar(ActionEvent ae) {
        return super.actionEditar(ae);
    }

    /**
     * Saving through the inherited flow is refused unless validaCampos passes.
     */
    @Override
    public boolean actionSalvar(ActionEvent ae) {
        if (!this.validaCampos()) {
            return false;
        }
        return super.actionSalvar(ae);
    }

    public void renovar() {
    }

    @Override
    public void insertData() throws java.lang.Exception {
    }

    @Override
    public void updateData() throws java.lang.Exception {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void resultConsulta(Object obj) {
    }

    /**
     * Requires at least one payer, a selected Servico and a non-null value; when the payment form
     * is ticked it also requires a count, a due date and at least one parcela row.
     */
    @Override
    protected boolean validaCampos() {
        if (this.tbPagadores.getDados().size() <= 0) {
            MessagesDialog.informMessage(this, "Nenhum pagador/fornecedor informado.");
            return false;
        }
        if (!this.cbDefinirFormaPagamento.isSelected()) {
            List<Perfil> matsSemFormaPagamento = new Vector<>();
            if (matsSemFormaPagamento.size() > 0) {
                Object[] options = {"Sim", "Não"};
                int opcao = JOptionPane.showOptionDialog(this, "Existem pagadores/fornecedores que não possuem formas de pagamento. Deseja desconsiderar estes pagadores/fornecedores e continuar?", "Forma de Pagamento", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                if (opcao != JOptionPane.YES_OPTION) {
                    return false;
                } else {
                    this.tbPagadores.getDados().removeAll(matsSemFormaPagamento);
                    this.tbPagadores.revalidate();
                }
            }
        } else { // A FORMA DE PAGAMENTO DEVE SER INFORMADA
            // Blank or whitespace-only counts are rejected; the text is not parsed here.
            if (this.tfNumeroParcelas.getText().trim().isEmpty()) {
                JOptionPane.showOptionDialog(this, "Favor específicar o número de parcelas.", "Parcelas", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, new String[]{"OK"}, "OK");
                return false;
            }
            // Uses getDate rather than getValue, which adicionarDatasConformeParametros uses on
            // the same field.
            if (this.dtDataVencimento.getDate() == null) {
                JOptionPane.showOptionDialog(this, "Favor específicar a Data de Vencimento.", "Parcelas", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, new String[]{"OK"}, "OK");
                return false;
            }
            // The count and date fields alone are not enough; the dates must have been added to
            // the table, because only table rows become transactions.
            if (this.tbParcelas.getDados().size() < 1) {
                JOptionPane.showOptionDialog(this, "Favor adicionar no mínimo uma parcela.", "Parcelas", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, new String[]{"OK"}, "OK");
                return false;
            }
        }

        if (lovServico.getObject() == null) {
            MessagesDialog.informMessage(this, "Informe o serviço!");
            return false;
        }
        if (!validaValorInformado()) {
            MessagesDialog.informMessage(this, "Informe o valor da dívida.");
            return false;
        }

        return true;
    }

    /**
     * Only a null value fails here; 0 passes and is rejected later in gerarParcelas.
     */
    public boolean validaValorInformado() {
        if (this.tfValorManual.getValue() == null) {
            return false;
        }
        return true;
    }

    public void sobreEsteRegistro() {
    }

    protected void verificarPermissoes() {
    }

    @Override
    public Object populaObjeto(Object obj) {
        return null;
    }

    @Override
    public Object getObjeto() {
        return null;
    }
}
