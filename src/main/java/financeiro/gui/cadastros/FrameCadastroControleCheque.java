/*
 * Lists received cheques by filter and moves the selected ones through deposit, return,
 * cancellation and write-off. initComponents builds the filter panels, the cheque table and the
 * action row. listar validates the filters, queries ChequeManager.findCheques and refills the
 * table and its total. Each action checks the selection and the shared Data field, then runs a
 * Loader over the selected cheques that sets dates or reasons, saves each with with().update and
 * relists in finish. Deposit takes two steps: depositarChequeAction opens an account search, and
 * resultConsulta passes the chosen AgenciaConta to depositar.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaConta;
import financeiro.gui.consultas.FrameConsultaMotivoDevolucaoCheque;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Screen gated by the "controle.cheques" form permission. It reuses the JAbstractFrameCadastro
 * frame but hides its insert, edit, save, cancel and delete buttons, so all changes to cheques go
 * through the Loader-based actions below.
 */
@Deprecated
@Permissao(type = "FORM", value = "controle.cheques")
public class FrameCadastroControleCheque extends JAbstractFrameCadastro {

	/**
	 * Grid of Cheque rows. getDados holds the full list from the last listar, getSelectedItens
	 * holds the rows the actions work on, and calculaTotal and emitirRelatorio both read from it.
	 */
	protected TableBase table;
	protected TableModelBase model;
	protected JButton btCancelar;
	protected JButton btDadosCheque;
	protected JButton btDepositar;
	protected JButton btDevolver;
	protected JButton btListar;
	protected JButton btRelatorio;
	protected JButton btBaixar;
	protected Check cbBaixados;
	protected Check cbCancelados;
	protected Check cbDepositados;
	protected Check cbDevolucao1;
	protected Check cbDevolucao2;
	protected Check cbNaoDepositados;
	protected Check cbReapresentados;
	protected Check cbUtilizadosEmPagamentos;
	protected Check cbDisponiveisParaPagamentos;
	protected JLabel jLabel1;
	protected JLabel jLabel2;
	protected JLabel jLabel3;
	protected JLabel jLabel4;
	protected JLabel jLabel5;
	protected JLabel jLabel6;
	protected JLabel jLabel7;
	protected JPanel jPanel1;
	protected JPanel jPanel2;
	protected JPanel jPanel3;
	protected JPanel jPanel4;
	protected JPanel jPanel5;
	protected JPanel jPanel7;
	protected JScrollPane jScrollPane1;
	protected JPanel panel;
	/**
	 * Single date used by the deposit, cancel and write-off actions. It starts at today's date in
	 * initComponents, and each action reads it again while it runs.
	 */
	protected SQLData tfData;
	protected SQLData tfDataFinal;
	protected SQLData tfDataFinalPrevisao;
	/**
	 * tfDataInicial and tfDataFinal form the date range shown under the "Listar Somente" status
	 * boxes and are sent to findCheques next to them.
	 */
	protected SQLData tfDataInicial;
	protected SQLData tfDataInicialPrevisao;
	protected SQLData tfDataRecebimentoInicio;
	protected SQLData tfDataRecebimentoFim;
	protected TextField tfPagador;
	protected TextField tfTitular;
	protected TextField tfNrCheque;
	protected TextField tfBanco;
	protected TextField tfAgencia;
	protected TextField tfConta;
	/**
	 * Read-only sum of the listed cheque values, written only by calculaTotal.
	 */
	protected DoubleTextField tfTotal;
	/**
	 * Lookup for MotivoDevolucaoCheque records, showing codigo and descricao and opening
	 * FrameConsultaMotivoDevolucaoCheque as its search screen.
	 */
	public ObjectLov lovMotivo;

	public FrameCadastroControleCheque(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Builds the whole screen. It must run before any other method here, because every field is
	 * created in it, including the table that listar fills.
	 */
	public void initComponents() {
		initTelaInfo("Controle de Cheques", "Controle de cheques...", "cheque_50.png");
		// The two arrays pair up by position: 24 headers and 24 bean properties. An empty property
		// marks the two motive columns, whose text comes from the getValueAt override below.
		// Column 12 is also titled "Conta" (from _agenciaConta), so the header "Conta" is not
		// unique.
		model = new TableModelBase(new String[]{"Nr.", "Pagador", "Titular", "Repassado para", "Banco", "Agência", "Conta", "Série", "Nr. Cheque", "Valor", "Dt. Recebimento", "Dt. Prev. Depósito", "Conta", "Dt. Depósito", "Dt. Repasse", "Dt. 1ª Devolução", "Motivo 1ª", "Dt. Reapresentação", "Dt. 2ª Devolução", "Motivo 2ª", "Dt. Baixa", "Dt. Cancelamento", "Motivo Cancelamento", "Observação"},
			new String[]{"$nr", "_pagador", "titular", "_fornecedor", "banco", "agencia", "conta", "serie", "chequeNumero", "valorCheque", "dataRecebimento", "dataPrevistaDeposito", "_agenciaConta", "dataDeposito", "dataRepasse", "dataDevolucao1", "", "dataReapresentacao", "dataDevolucao2", "", "dataBaixa", "dataCancelamento", "motivoCancelamento", "observacao"});
		// The width array also has 24 entries, one per header, in the same order. Adding or
		// removing a column means changing all three arrays together.
		table = new TableBase(model, new Integer[]{30, 150, 200, 200, 70, 70, 70, 70, 70, 60, 100, 100, 100, 100, 100, 100, 250, 100, 100, 250, 100, 100, 300, 400}, new Integer[]{}, false) {

			// as colunas de motivo exibem "codigo / descricao"
			@Override
			public Object getValueAt(int row, int column) {
				// Rows past the end of the data list fall through to the superclass instead of
				// failing on get(row).
				if (row < getDados().size()) {
					Cheque c = (Cheque) getDados().get(row);
					// Column 16 is "Motivo 1ª" and column 19 is "Motivo 2ª". For example, code
					// "11" with description "Sem fundos" is shown as "11 / Sem fundos". If either
					// part is null, the superclass value for the empty property is used.
					if (column == 16 && c.get_codigoMotivoDevolucaoCheque1() != null && c.get_motivoDevolucaoCheque1() != null) {
						return c.get_codigoMotivoDevolucaoCheque1() + " / " + c.get_motivoDevolucaoCheque1();
					} else if (column == 19 && c.get_codigoMotivoDevolucaoCheque2() != null && c.get_motivoDevolucaoCheque2() != null) {
						return c.get_codigoMotivoDevolucaoCheque2() + " / " + c.get_motivoDevolucaoCheque2();
					}
				}
				// Every column other than the two motive columns is resolved by the model's
				// property mapping.
				return super.getValueAt(row, column);
			}
		};

		// These lookups go by header text, so renaming a header in the array above without
		// changing it here breaks the lookup.
		table.getColumn("Dt. Recebimento").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. Prev. Depósito").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. Depósito").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. 1ª Devolução").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. Reapresentação").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. 2ª Devolução").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. Baixa").setCellRenderer(new ColumnRenderer());
		table.getColumn("Dt. Cancelamento").setCellRenderer(new ColumnRenderer());

		// Adds a fallback date renderer for any column whose class is java.sql.Date or
		// java.util.Date, in addition to the columns named above.
		table.setDefaultRenderer(java.sql.Date.class, new ColumnRenderer());
		table.setDefaultRenderer(java.util.Date.class, new ColumnRenderer());

		panel = new JPanel();
		jPanel1 = new JPanel();
		jPanel3 = new JPanel();
		jLabel2 = new JLabel();
		tfDataInicialPrevisao = new SQLData();
		jLabel3 = new JLabel();
		tfDataFinalPrevisao = new SQLData();
		jPanel4 = new JPanel();
		cbDepositados = new Check();
		cbDevolucao1 = new Check();
		cbDevolucao2 = new Check();
		cbBaixados = new Check();
		cbCancelados = new Check();
		cbNaoDepositados = new Check();
		cbReapresentados = new Check();
		cbUtilizadosEmPagamentos = new Check();
		cbDisponiveisParaPagamentos = new Check();
		jLabel4 = new JLabel();
		tfDataInicial = new SQLData();
		jLabel5 = new JLabel();
		tfDataFinal = new SQLData();
		jPanel5 = new JPanel();
		jLabel1 = new JLabel();
		tfPagador = new TextField();
		tfTitular = new TextField();
		tfDataRecebimentoInicio = new SQLData();
		tfDataRecebimentoFim = new SQLData();
		jPanel7 = new JPanel();
		btListar = new JButton();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jLabel6 = new JLabel();
		tfData = new SQLData();
		btDevolver = new JButton();
		btDepositar = new JButton();
		btCancelar = new JButton();
		btBaixar = new JButton();
		btDadosCheque = new JButton();
		jLabel7 = new JLabel();
		tfTotal = new DoubleTextField();
		tfNrCheque = new TextField();
		tfBanco = new TextField();
		tfAgencia = new TextField();
		tfConta = new TextField();
		btRelatorio = new JButton("Emitir Relatório");
		// Layout: panel stacks jPanel1 ("Info. Controle", the filters and the list button) above
		// jPanel2 ("Cheques", the table and the action row). jPanel1 contains jPanel3 (deposit
		// forecast dates), jPanel4 (status boxes, date range, return motive) and jPanel5 (payer,
		// holder, receipt dates, number, bank, branch, account).
		panel.setLayout(new GridBagLayout());
		jPanel1.setBorder(BorderFactory.createTitledBorder("Info. Controle"));
		jPanel1.setLayout(new GridBagLayout());
		jPanel3.setBorder(BorderFactory.createTitledBorder("Previsão de Depósito"));
		jPanel3.setLayout(new GridBagLayout());
		jLabel2.setText("Data Inicial:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel3.add(jLabel2, gridBagConstraints);
		jPanel3.add(tfDataInicialPrevisao, new GridBagConstraints());
		jLabel3.setText("Data Final:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel3.add(jLabel3, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel3.add(tfDataFinalPrevisao, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		jPanel1.add(jPanel3, gridBagConstraints);
		// Status filter grid, three rows by three columns of check boxes, with Data Inicial and
		// Data Final in grid columns 3 and 4 of rows 0 and 1.
		jPanel4.setBorder(BorderFactory.createTitledBorder("Listar Somente"));
		jPanel4.setLayout(new GridBagLayout());
		cbDepositados.setText("Depositados");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbDepositados, gridBagConstraints);
		cbDevolucao1.setText("1ª Devolução");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbDevolucao1, gridBagConstraints);
		cbDevolucao2.setText("2ª Devolução");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbDevolucao2, gridBagConstraints);
		cbBaixados.setText("Baixados");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbBaixados, gridBagConstraints);
		cbCancelados.setText("Cancelados");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		jPanel4.add(cbCancelados, gridBagConstraints);
		cbNaoDepositados.setText("Não Depositados");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbNaoDepositados, gridBagConstraints);
		cbReapresentados.setText("Reapresentados");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbReapresentados, gridBagConstraints);
		cbUtilizadosEmPagamentos.setText("Utilizados em Pagamentos");
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbUtilizadosEmPagamentos, gridBagConstraints);
		cbDisponiveisParaPagamentos.setText("Disponíveis para Pagamentos");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(cbDisponiveisParaPagamentos, gridBagConstraints);
		jLabel4.setText("Data Inicial:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		jPanel4.add(jLabel4, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		jPanel4.add(tfDataInicial, gridBagConstraints);
		jLabel5.setText("Data Final:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel4.add(jLabel5, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel4.add(tfDataFinal, gridBagConstraints);
		// The return-motive label and lookup sit on row 2, below the Data Inicial and Data Final
		// rows, in the same two columns.
		jPanel4.add(new Label("Motivo Devolução:"), grid().line(2).col(3).east());
		lovMotivo = new ObjectLov();
		lovMotivo.setClasse(MotivoDevolucaoCheque.class);
		lovMotivo.setFieldCodigo("codigo");
		lovMotivo.setFieldDescricao("descricao");
		lovMotivo.setTelaConsulta(FrameConsultaMotivoDevolucaoCheque.class.getName());

		jPanel4.add(lovMotivo, grid().line(2).col(4).fill());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel4.add(tfDataFinal, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		jPanel1.add(jPanel4, gridBagConstraints);
		jPanel5.setLayout(new GridBagLayout());
		jLabel1.setText("Pagador:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(jLabel1, gridBagConstraints);
		tfPagador.setPreferredSize(new Dimension(300, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridwidth = 5;
		jPanel5.add(tfPagador, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(jPanel5, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Titular:"), gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfTitular, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Data Recebimento de:"), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfDataRecebimentoInicio, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Até:"), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfDataRecebimentoFim, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Número:"), gridBagConstraints);
		tfNrCheque.setPreferredSize(new Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfNrCheque, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Banco:"), gridBagConstraints);
		tfBanco.setPreferredSize(new Dimension(80, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfBanco, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Agência:"), gridBagConstraints);
		tfAgencia.setPreferredSize(new Dimension(80, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfAgencia, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel5.add(new JLabel("Conta:"), gridBagConstraints);
		tfConta.setPreferredSize(new Dimension(80, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 11;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel5.add(tfConta, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(jPanel5, gridBagConstraints);
		// jPanel7 holds no components. Its horizontal weight takes up the spare width in jPanel1.
		jPanel7.setLayout(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel1.add(jPanel7, gridBagConstraints);
		btListar.setText("Listar Cheques");
		btListar.setPreferredSize(new Dimension(200, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		jPanel1.add(btListar, gridBagConstraints);
		// Listar Cheques runs listar directly. It is also the default button, set below.
		btListar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				listar();
			}
		});
		// The report button relists before building the report (see emitirRelatorio), so the
		// report always matches the current filters.
		btRelatorio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				emitirRelatorio();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(jPanel1, gridBagConstraints);
		jPanel2.setBorder(BorderFactory.createTitledBorder("Cheques"));
		jPanel2.setLayout(new GridBagLayout());
		// Preferred viewport of 900 by 250. With auto-resize off (initTable), wider content
		// scrolls sideways.
		jScrollPane1.setPreferredSize(new Dimension(900, 250));
		jScrollPane1.setViewportView(table);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 15;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel2.add(jScrollPane1, gridBagConstraints);
		jLabel6.setText("Data:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);

		jPanel2.add(jLabel6, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		jPanel2.add(tfData, gridBagConstraints);
		btDevolver.setText("Devolver");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		jPanel2.add(btDevolver, gridBagConstraints);
		btDevolver.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				devolver();
			}
		});
		btDepositar.setText("Depositar");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		jPanel2.add(btDepositar, gridBagConstraints);
		btDepositar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				depositarChequeAction();
			}
		});
		btCancelar.setText("Cancelar");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		jPanel2.add(btCancelar, gridBagConstraints);
		btCancelar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelar();
			}
		});
		btBaixar.setText("Baixar");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		jPanel2.add(btBaixar, gridBagConstraints);
		btBaixar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				baixar();
			}
		});
		btDadosCheque.setText("Dados do Cheque");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel2.add(btDadosCheque, gridBagConstraints);
		btDadosCheque.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dadosCheque();
			}
		});
		jLabel7.setText("Total:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel2.add(jLabel7, gridBagConstraints);
		tfTotal.setPreferredSize(new Dimension(100, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel2.add(tfTotal, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel2.add(btRelatorio, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		panel.add(jPanel2, gridBagConstraints);
		// Places the screen inside the inherited panelCenter and hides the inherited CRUD buttons,
		// so they cannot start an insert or edit on this list screen.
		panelCenter.setLayout(new BorderLayout());
		panelCenter.add(panel, BorderLayout.CENTER);
		btSalvar.setVisible(false);
		btEditar.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);
		btInsert.setVisible(false);
		// Pressing Enter in the filter fields triggers btListar.
		setDefaultButton(btListar);
		tfTotal.setBackground(Color.WHITE);
		tfTotal.setEditable(false);
		// Sets today's date as the default for the action date. initTable then fixes row height
		// and column sizing before pack computes the window size.
		tfData.setValue(DateUtil.getSQLDate());
		initTable();
		pack();
	}

	/**
	 * Builds the readable filter summary shown on the report. Each filter that is set appends
	 * "Label: value, ", and the final ", " is left in place. For example, payer "X" plus the
	 * Depositados box gives "Pagador: X, Listar Somente cheques:  depositados, ".
	 */
	public String getFiltros() {
		String filtros = "";
		if (!tfPagador.getValue().trim().isEmpty()) {
			filtros += "Pagador: " + tfPagador.getValue() + ", ";
		}
		if (!tfTitular.getValue().trim().isEmpty()) {
			filtros += "Titular: " + tfTitular.getValue() + ", ";
		}
		// A receipt date range is written when either end is set. With only the end date, for
		// example, the text is "Recebimentos  até dd/mm/yyyy , ".
		if (tfDataRecebimentoInicio.getValue() != null || tfDataRecebimentoFim.getValue() != null) {
			filtros += "Recebimentos ";
			if (tfDataRecebimentoInicio.getValue() != null) {
				filtros += "de " + DateUtil.getDataDDMMYYYY(tfDataRecebimentoInicio.getValue()) + " ";
			}
			if (tfDataRecebimentoFim.getValue() != null) {
				filtros += " até " + DateUtil.getDataDDMMYYYY(tfDataRecebimentoFim.getValue()) + " ";
			}
			filtros += ", ";
		}
		if (!tfNrCheque.getValue().trim().isEmpty()) {
			filtros += "Cheque Nr.: " + tfNrCheque.getValue() + ", ";
		}
		if (!tfBanco.getValue().trim().isEmpty()) {
			filtros += "Banco: " + tfBanco.getValue() + ", ";
		}
		if (!tfAgencia.getValue().trim().isEmpty()) {
			filtros += "Agência: " + tfAgencia.getValue() + ", ";
		}
		if (!tfConta.getValue().trim().isEmpty()) {
			filtros += "Conta: " + tfConta.getValue() + ", ";
		}
		if (tfDataInicialPrevisao.getValue() != null || tfDataFinalPrevisao.getValue() != null) {
			filtros += "Previsão de depósitos ";
			if (tfDataInicialPrevisao.getValue() != null) {
				filtros += "de " + DateUtil.getDataDDMMYYYY(tfDataInicialPrevisao.getValue()) + " ";
			}
			if (tfDataFinalPrevisao.getValue() != null) {
				filtros += " até " + DateUtil.getDataDDMMYYYY(tfDataFinalPrevisao.getValue()) + " ";
			}
			filtros += ", ";
		}
		// The status section appears only when at least one of the nine boxes is checked. It
		// repeats the same nine boxes that listar sends to findCheques.
		if (cbDepositados.isSelected() || cbBaixados.isSelected() || cbCancelados.isSelected()
				|| cbDevolucao1.isSelected() || cbDevolucao2.isSelected() || cbNaoDepositados.isSelected()
				|| cbReapresentados.isSelected()
				|| cbUtilizadosEmPagamentos.isSelected() || cbDisponiveisParaPagamentos.isSelected()) {
			filtros += "Listar Somente cheques: ";
			if (cbDepositados.isSelected()) {
				filtros += " depositados, ";
			}
			if (cbBaixados.isSelected()) {
				filtros += " baixados, ";
			}
			if (cbCancelados.isSelected()) {
				filtros += " cancelados, ";
			}
			if (cbDevolucao1.isSelected()) {
				filtros += " primeira devolução, ";
			}
			if (cbDevolucao2.isSelected()) {
				filtros += " segunda devolução, ";
			}
			if (cbNaoDepositados.isSelected()) {
				filtros += " não depositados, ";
			}
			if (cbReapresentados.isSelected()) {
				filtros += " reapresentados, ";
			}
			if (cbUtilizadosEmPagamentos.isSelected()) {
				filtros += " utilizados em pagamento, ";
			}
			if (cbDisponiveisParaPagamentos.isSelected()) {
				filtros += " disponíveis para pagamento, ";
			}
			// The status date range is written only inside the status section. If Data Inicial or
			// Data Final is filled but no box is checked, they are left out of the summary.
			if (tfDataInicial.getValue() != null || tfDataFinal.getValue() != null) {
				if (tfDataInicial.getValue() != null) {
					filtros += " de " + DateUtil.getDataDDMMYYYY(tfDataInicial.getValue()) + " ";
				}
				if (tfDataFinal.getValue() != null) {
					filtros += " até " + DateUtil.getDataDDMMYYYY(tfDataFinal.getValue()) + " ";
				}
				filtros += ", ";
			}
		}
		return filtros;
	}

	/**
	 * Relists first so the report matches the screen, then sends the listed cheque ids as the text
	 * P_CHEQUES and the getFiltros summary as P_FILTROS to relCheques.jasper.
	 */
	public void emitirRelatorio() {
		listar();
		if (table.getDados().size() > 0) {
			// The leading -1 lets each id be appended with a ", " prefix without a special case
			// for the first. Ids 5 and 9 give " -1, 5, 9".
			String str = " -1";
			ArrayList<Cheque> cheques = table.getDados();
			for (Cheque cheque : cheques) {
				str += ", " + cheque.getIdCheque();
			}
			// Raw Map because visualizaRelatorio receives the report parameters by name. The keys
			// must match the parameter names the report expects.
			Map par = new HashMap();
			String filtros = getFiltros();
			par.put("P_CHEQUES", str);
			par.put("P_FILTROS", filtros);
			AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, "relCheques.jasper");
		} else {
			// Shown when listar returns no rows, or when validaCampos refused to list and the
			// earlier table contents are empty.
			MessagesDialog.informMessage(this, "Nenhum dado para emitir o relatório");
		}
	}

	protected PagadorLov newInstanceLovPagador() {
		return new PagadorLov();
	}

	/**
	 * Records a first or second return for the selected cheques with one date and motive chosen in
	 * FrameCadastroDevolucaoCheque.
	 */
	private void devolver() {
		if (table.getSelectedItens().size() > 0) {
			ArrayList<Cheque> cheques = table.getSelectedItens();
			// Any selected cheque without a deposit date stops the whole action before the dialog
			// opens, so no cheque is changed.
			for (Cheque cc : cheques) {
				if (cc.getDataDeposito() == null) {
					MessagesDialog.informMessage(this, "Atenção! Não é possível devolver cheques não depositados.");
					return;
				}
			}
			FrameCadastroDevolucaoCheque fcd = new FrameCadastroDevolucaoCheque(this, true);
			new FrameConfig(this, fcd);
			// The dialog is opened modal (true). Its date and motive are read after FrameConfig
			// returns, and a null in either cancels the action.
			if (fcd.getData() == null || fcd.getMotivo() == null) {
				return;
			}
			// These are final local copies because the anonymous Loader below captures them.
			final Date data = fcd.getData();
			final MotivoDevolucaoCheque motivo = fcd.getMotivo();
			// The Loader gets the selected cheques and calls executaAtividade with each one. Each
			// call casts the object back to Cheque.
			Loader loader = new Loader(this, table.getSelectedItens()) {

				@Override
				public void executaAtividade(Object obj) throws GuiException {
					Cheque cheque = (Cheque) obj;
					// A first return fills slot 1. A cheque that already has one fills slot 2. If
					// both slots are set, neither date is changed, but the cheque is still sent to
					// update.
					if (cheque.getDataDeposito() != null) {
						if (cheque.getDataDevolucao1() == null) {
							cheque.setDataDevolucao1(data);
							cheque.setIdMotivoDevolucaoCheque1(motivo.getIdMotivoDevolucaoCheque());
						} else if (cheque.getDataDevolucao2() == null) {
							cheque.setDataDevolucao2(data);
							cheque.setIdMotivoDevolucaoCheque2(motivo.getIdMotivoDevolucaoCheque());
						}
						try {
							with().update(cheque, Session.getUsuario());
						} catch (RemoteException e) {
							// A save failure does not stop the loop. It only sets falhou, which
							// changes the closing message.
							falhou = true;
							e.printStackTrace();
						} catch (GenericException e) {
							falhou = true;
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getStringItem(Object obj, int index) {
					// Progress text, for example the second of five cheques shows "2 de 5 -
					// Cheques ".
					return (index + 1) + " de " + getDados().size() + " - Cheques ";
				}

				// Declared volatile so a value written where executaAtividade runs is visible when
				// getMessagesTermino reads it afterwards.
				private volatile boolean falhou;

				public String getMessagesTermino() {
					return falhou ? "Falha ao gravar um ou mais cheques. Verifique a listagem." : "Devolução realizada com sucesso!";
				}

				@Override
				public void finish() {
					// Relists after the batch so the table shows the saved dates. Because listar
					// validates the filters again, this can show the "Informe algum parâmetro"
					// message instead.
					listar();
				}
			};
			loader.execute();
		} else {
			MessagesDialog.informMessage(this, "Selecione os cheques que deseja devolver");
		}
	}

	/**
	 * First step of a deposit. It checks that cheques are selected and that Data is filled, then
	 * opens the account search. The deposit itself happens later, when resultConsulta receives an
	 * AgenciaConta and calls depositar.
	 */
	private void depositarChequeAction() {
		if (table.getSelectedItens().isEmpty()) {
			MessagesDialog.informMessage(this, "Atenção! Selecione os cheques que deseja depositar.");
		} else if (tfData.getValue() == null) {
			MessagesDialog.informMessage(this, "Atenção! Informe o campo data.");
		} else {
			FrameConsultaConta windowConsulta = new FrameConsultaConta(this, true);
			new FrameConfig(this, windowConsulta);
		}
	}

	/**
	 * Sets the deposit date from tfData and the chosen account id on each selected cheque, then
	 * saves it. There is no per-cheque check, so cheques that were already deposited get the new
	 * date and account.
	 */
	private void depositar(final AgenciaConta conta) {
		Loader loader = new Loader(this, table.getSelectedItens()) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				Cheque cheque = (Cheque) obj;
				// tfData is read again for each cheque while the Loader runs, not captured when
				// depositarChequeAction checked it.
				cheque.setDataDeposito(tfData.getValue());
				cheque.setIdAgenciaConta(conta.getIdAgenciaConta());
				try {
					with().update(cheque, Session.getUsuario());
				} catch (RemoteException e) {
					falhou = true;
					e.printStackTrace();
				} catch (GenericException e) {
					falhou = true;
					e.printStackTrace();
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return (index + 1) + " de " + getDados().size() + " - Cheques ";
			}

			private volatile boolean falhou;

			public String getMessagesTermino() {
				return falhou ? "Falha ao gravar um ou mais cheques. Verifique a listagem." : "Depósito realizado com sucesso!";
			}

			@Override
			public void finish() {
				listar();
			}
		};
		loader.execute();
	}

	/**
	 * Cancels the selected cheques. It needs the Data field and a non-empty reason from
	 * FrameMotivoObservacao, asked once and applied to every selected cheque.
	 */
	private void cancelar() {
		if (table.getSelectedItens().size() > 0) {
			if (tfData.getValue() == null) {
				MessagesDialog.informMessage(this, "Informe o campo data.");
			} else {
				FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true, "Informe o motivo do cancelamento dos cheques...");
				new FrameConfig(this, frame);
				// The reason is read after the modal dialog returns, and the dialog is disposed
				// right after. A null or "" reason stops the action with a message.
				final String motivo = frame.getMotivo();
				frame.dispose();
				if (motivo == null || motivo.equals("")) {
					MessagesDialog.informMessage(this, "Deve ser informado um motivo para o cancelamento do cheque.");
				} else {
					Loader loader = new Loader(this, table.getSelectedItens()) {

						@Override
						public void executaAtividade(Object obj) throws GuiException {
							Cheque cheque = (Cheque) obj;
							// Cancellation stores tfData as a timestamp (getTimestampValue),
							// whereas deposit stores the plain date value.
							cheque.setDataCancelamento(tfData.getTimestampValue());
							cheque.setMotivoCancelamento(motivo);
							try {
								with().update(cheque, Session.getUsuario());
							} catch (RemoteException e) {
								falhou = true;
								e.printStackTrace();
							} catch (GenericException e) {
								falhou = true;
								e.printStackTrace();
							}
						}

						@Override
						public String getStringItem(Object obj, int index) {
							return (index + 1) + " de " + getDados().size() + " - Cheques ";
						}

						private volatile boolean falhou;

						public String getMessagesTermino() {
							return falhou ? "Falha ao gravar um ou mais cheques. Verifique a listagem." : "Cancelamento realizado com sucesso!";
						}

						@Override
						public void finish() {
							listar();
						}
					};
					loader.execute();
				}
			}
		} else {
			MessagesDialog.informMessage(this, "Selecione os cheques que deseja cancelar");
		}
	}

	/**
	 * Writes off (baixa) the selected cheques on the Data date. Each cheque is checked on its own,
	 * so one rejected cheque does not stop the others.
	 */
	private void baixar() {
		if (table.getSelectedItens().size() > 0) {
			if (tfData.getValue() == null) {
				MessagesDialog.informMessage(this, "Informe o campo data.");
				tfData.requestFocusComponent();
			} else {
				Loader loader = new Loader(this, table.getSelectedItens()) {

					@Override
					public void executaAtividade(Object obj) throws GuiException {
						Cheque cheque = (Cheque) obj;
						// A cheque that already has a write-off date is overwritten only if the
						// user answers yes to the confirmation. On no, that cheque is skipped.
						if (cheque.getDataBaixa() != null
								&& !MessagesDialog.confirmMessageSimNao(
										FrameCadastroControleCheque.this, "Baixar Cheque",
										"O cheque Nr. " + cheque.getChequeNumero() + " já possui data de baixa\n"
										+ "Deseja substituir a data existente?")) {
							return;
						}
						// Write-off requires a deposit date. A cheque without one gets a message
						// and is skipped.
						if (cheque.getDataDeposito() == null) {
							MessagesDialog.informMessage(FrameCadastroControleCheque.this, "O cheque Nr. " + cheque.getChequeNumero() + " não possui data de depósito");
							return;
						}
						// A result of -1 means the chosen date is before the deposit date. For
						// example, a deposit on the 10th and Data on the 9th rejects the cheque.
						// The same day or later passes.
						if (DateUtil.compareOnlyDates(tfData.getValue(), cheque.getDataDeposito()) == -1) {
							MessagesDialog.informMessage(FrameCadastroControleCheque.this, "O cheque Nr. " + cheque.getChequeNumero() + " não pode ser baixado pois a data de baixa é anterior a data de depósito");
							return;
						}
						// Cheques skipped by the checks above do not set falhou, so the closing
						// message reflects save failures only.
						cheque.setDataBaixa(DateUtil.getTimestamp(tfData.getValue()));
						try {
							with().update(cheque, Session.getUsuario());
						} catch (RemoteException e) {
							falhou = true;
							e.printStackTrace();
						} catch (GenericException e) {
							falhou = true;
							e.printStackTrace();
						}
					}

					@Override
					public String getStringItem(Object obj, int index) {
						return (index + 1) + " de " + getDados().size() + " - Cheques ";
					}

					private volatile boolean falhou;

					public String getMessagesTermino() {
						return falhou ? "Falha ao gravar um ou mais cheques. Verifique a listagem." : "Baixa de cheques realizado com sucesso";
					}

					@Override
					public void finish() {
						listar();
					}
				};
				loader.execute();
			}
		} else {
			MessagesDialog.informMessage(this, "Selecione os cheques que deseja baixar");
		}
	}

	/**
	 * Opens the full FrameCadastroCheque editor when exactly one row is selected
	 * (getOnlySelectedItem), then relists to show any edits. With no single selection it does
	 * nothing.
	 */
	private void dadosCheque() {
		if (table.getOnlySelectedItem() != null) {
			Cheque cheque = (Cheque) table.getOnlySelectedItem();
			GuiSecurity.show(this, new FrameCadastroCheque(this, true, cheque));
			listar();
		}
	}

	/**
	 * Runs the search. validaCampos must pass, then every filter field and check box is sent to
	 * findCheques in a fixed positional order along with the session user.
	 */
	public void listar() {
		try {
			if (!validaCampos()) {
				return;
			}
			ChequeManager om = FacadeFactoryLocal.newInstance(ChequeManager.class);

			// The argument order must match findCheques exactly. The two leading nulls and the
			// null before the user are passed empty here, and banco, agência and conta go in as
			// three separate strings.
			table.setDados(
					om.findCheques(
							null, null,
							tfPagador.getValue(), //pagador
							tfTitular.getValue(), //titular
							tfNrCheque.getValue(), //nrCheque
							tfBanco.getValue(), tfAgencia.getValue(), tfConta.getValue(), //bancoAgenciaConta 
							tfDataRecebimentoInicio.getValue(), //dataRecebimentoInicio
							tfDataRecebimentoFim.getValue(), //dataRecebimentoFim
							tfDataInicialPrevisao.getValue(), tfDataFinalPrevisao.getValue(),
							cbDepositados.isSelected(), cbDevolucao1.isSelected(), cbDevolucao2.isSelected(),
							cbBaixados.isSelected(), cbCancelados.isSelected(), cbNaoDepositados.isSelected(),
							cbReapresentados.isSelected(),
							cbUtilizadosEmPagamentos.isSelected(), cbDisponiveisParaPagamentos.isSelected(),
							tfDataInicial.getValue(), tfDataFinal.getValue(),
							null, Session.getUsuario()));
			// The total is recomputed from the new list. clearSelection runs afterwards so no
			// selection from the old list carries over to the new rows.
			calculaTotal();
			table.clearSelection();
		} catch (RemoteException e) {
			e.printStackTrace();
			// On a server error the table is emptied and the total set to zero, so stale rows are
			// not kept.
			limpaListagem();
		} catch (GenericException e) {
			e.printStackTrace();
			limpaListagem();
		}
	}

	/**
	 * Empties the table, sets the total to 0.0 and tells the user about the server error.
	 */
	private void limpaListagem() {
		table.setDados(new ArrayList<Cheque>());
		calculaTotal();
		MessagesDialog.informMessage(this, "Erro na comunicação com o servidor!");
	}

	/**
	 * Adds up valorCheque for every listed cheque, skipping nulls, through FinanceiroUtil.soma
	 * with 2 as its third argument. For example, 10.5 and 3.25 give 13.75, and an empty list gives
	 * 0.0.
	 */
	public void calculaTotal() {
		ArrayList<Cheque> cheques = table.getDados();
		Double total = 0.0;
		for (Cheque cheque : cheques) {
			if (cheque.getValorCheque() != null) {
				total = FinanceiroUtil.soma(total, cheque.getValorCheque(), 2);
			}
		}
		tfTotal.setValue(total);
	}

	@Override
	protected boolean validaCampos() {
		if (tfPagador.getValue().trim().isEmpty()
				&& tfDataInicialPrevisao.getValue() == null
				&& tfDataFinalPrevisao.getValue() == null
				&& (!cbBaixados.isSelected()
				&& !cbCancelados.isSelected()
				&& !cbDepositados.isSelected()
				&& !cbDevolucao1.isSelected()
				&& !cbDevolucao2.isSelected()
				&& !cbNaoDepositados.isSelected())) {
			MessagesDialog.informMessage(this, "Informe algum parâmetro para realizar a consulta.");
			return false;
		}
		return true;
	}

	/**
	 * Fixed 22-pixel rows. Auto-resize off keeps the width array from initComponents and lets the
	 * scroll pane scroll sideways.
	 */
	private void initTable() {
		table.setRowHeight(22);
		table.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);
	}

	/**
	 * Returns null because this screen never fills a single record from its fields. Edits go
	 * through the batch actions or FrameCadastroCheque.
	 */
	public Object populaObjeto(Object object) {
		return null;
	}

	public void refreshCampos() {
	}

	@Override
	protected void sobreEsteRegistro() {
	}

	/**
	 * Callback for the account search opened by depositarChequeAction. Only an AgenciaConta result
	 * starts a deposit, and any other object is ignored.
	 */
	public void resultConsulta(Object object) {
		if (object instanceof AgenciaConta) {
			depositar((AgenciaConta) object);
		}
	}

	/**
	 * Shows the server communication error through the inherited output area with the ERROR level.
	 */
	public void showErrorMessage() {
		setOutputMessage("Erro na comunicação com o servidor!", null, ERROR);
	}

	/**
	 * Sets the inherited estado to INSERT and calls insertData, which does nothing here. Any
	 * exception is printed and reported through showErrorMessage, and the method still returns
	 * true.
	 */
	public boolean actionInsert(ActionEvent ae) {
		estado = INSERT;
		try {
			insertData();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMessage();
		}
		return true;
	}

	protected void insertData() throws Exception {
	}

	@Override
	public void changeState(boolean estado) {
	}
}
