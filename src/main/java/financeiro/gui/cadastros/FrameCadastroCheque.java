/*
 * Swing dialog that shows and edits one cheque record and lists the transfers linked to that
 * cheque. refreshCampos copies the loaded Cheque into the fields and reloads the transfer table.
 * On save, validaCampos checks the inputs and populaObjeto copies the fields back into the object.
 * The object is then inserted when the cheque field is null and updated otherwise, and the window
 * closes after a successful write. Two radio buttons decide whether the CPF or the CNPJ field is
 * editable and which of the two is stored. The transfer panel can open a new-transfer dialog or
 * delete the selected rows, and the table is reloaded after either action.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaMotivoDevolucaoCheque;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;
import financeiro.persistencia.tables.Transferencia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties the whole form to the "cadastro.cheque" permission key. A second key,
 * checked in initComponents, controls whether the save button is visible.
 */
@Permissao(type = "FORM", value = "cadastro.cheque")
public class FrameCadastroCheque extends AbstractFrameCadastro {

	private static final long serialVersionUID = 8288670244595548710L;

	/**
	 * This is the record being edited. Null means the next save goes through insert and builds a
	 * new Cheque; a non-null value sends the save through update, which changes this same object
	 * in place.
	 */
	public Cheque cheque;

	private ButtonGroup buttonGroup1;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel15;
	private JLabel jLabel16;
	private JLabel jLabel17;
	private JLabel jLabel18;
	private JLabel jLabel19;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	private JPanel panel;
	private JRadioButton rbPessoaFisica;
	private JRadioButton rbPessoaJuridica;
	private TextField tfAgencia;
	private TextField tfBanco;
	private FormattedField tfCnpj;
	private TextField tfConta;
	private FormattedField tfCpf;
	private SQLData tfDataBaixa;
	private SQLData tfDataCancelamento;
	private SQLData tfDataDeposito;
	private SQLData tfDataDevolucao1;
	private SQLData tfDataDevolucao2;
	private SQLData tfDataPrevDeposito;
	private SQLData tfDataReapresentacao;
	private SQLData tfDataRecebimento;
	private SQLData tfDataResgate;
	private TextField tfMotivoCancelamento;
	private TextField tfNumero;
	private JTextArea tfObservacao;
	private TextField tfSerie;
	private TextField tfTitular;
	private DoubleTextField tfValor;
	/**
	 * These are the first and second devolução motive pickers. Both look up MotivoDevolucaoCheque
	 * by its codigo and descricao fields, and populaObjeto reads each one back as a
	 * MotivoDevolucaoCheque.
	 */
	private ObjectLov tfMotivo1;
	private ObjectLov tfMotivo2;
	/**
	 * This picker is filled from the cheque's idAgenciaConta in refreshCampos, and its state is
	 * switched off right after it is laid out. populaObjeto never reads it back.
	 */
	private AgenciaContaLov tfAgenciaConta;
	private SQLData tfDataRepasse;
	private SQLData tfDataEstorno;
	private SQLData tfPrimeiroDeposito;
	
	/**
	 * These fields hold the transfer section: a table of transfers for the current cheque plus two
	 * buttons that add or remove transfers and then reload the table.
	 */
	private Panel panelTransf;
	private TableBase tableTransf;
	private Botao btNovaTransf;
	private Botao btRemoverTransf;

	/** Creates new form FrameCadastroCheque */
	public FrameCadastroCheque(java.awt.Window owner, boolean modal, Cheque cheque) {
		// The cheque is assigned before refreshCampos runs. refreshCampos fills the fields only
		// when both the cheque and tfAgencia are non-null, but it always asks for the transfer
		// list.
		super(owner, modal);
		this.cheque = cheque;
		refreshCampos();
		changeState(false);
	}

	/**
	 * The method builds the "Cheque" panel as a grid of label/field pairs in columns 0 to 5 and
	 * the "Cancelamento do Cheque" panel below it. It then hides the CRUD buttons other than save
	 * and appends the transfer table panel.
	 */
	public void initComponents() {
		buttonGroup1 = new javax.swing.ButtonGroup();
		panel = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		tfBanco = new TextField();
		// This is only initial text; refreshCampos replaces it with the stored bank whenever a
		// cheque is loaded.
		tfBanco.setText("int");
		jLabel2 = new javax.swing.JLabel();
		tfAgencia = new TextField();
		jLabel3 = new javax.swing.JLabel();
		tfConta = new TextField();
		jLabel4 = new javax.swing.JLabel();
		tfSerie = new TextField();
		jLabel5 = new javax.swing.JLabel();
		tfNumero = new TextField();
		jLabel6 = new javax.swing.JLabel();
		tfTitular = new TextField();
		jLabel7 = new javax.swing.JLabel();
		tfDataRecebimento = new SQLData();
		tfDataResgate = new SQLData();
		jLabel8 = new javax.swing.JLabel();
		tfValor = new DoubleTextField();
		jLabel9 = new javax.swing.JLabel();
		tfDataPrevDeposito = new SQLData();
		jLabel10 = new javax.swing.JLabel();
		tfDataDeposito = new SQLData();
		jLabel11 = new javax.swing.JLabel();
		tfDataDevolucao1 = new SQLData();
		jLabel12 = new javax.swing.JLabel();
		tfDataDevolucao2 = new SQLData();
		jLabel13 = new javax.swing.JLabel();
		tfDataReapresentacao = new SQLData();
		jLabel14 = new javax.swing.JLabel();
		tfDataBaixa = new SQLData();
		jLabel15 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		tfObservacao = new javax.swing.JTextArea();
		rbPessoaFisica = new javax.swing.JRadioButton();
		tfCpf = new FormattedField();
		// Each '#' in the mask is one digit slot: 11 digits for CPF and 14 for CNPJ. validaCampos
		// and populaObjeto read the unformatted text without the punctuation.
		tfCpf.setItens("###.###.###-##");
		rbPessoaJuridica = new javax.swing.JRadioButton();
		tfCnpj = new FormattedField();
		tfCnpj.setItens("##.###.###/####-##");
		jLabel18 = new javax.swing.JLabel();
		jLabel19 = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jLabel16 = new javax.swing.JLabel();
		tfDataCancelamento = new SQLData();
		jLabel17 = new javax.swing.JLabel();
		tfMotivoCancelamento = new TextField();
		tfAgenciaConta = new AgenciaContaLov();
		tfDataRepasse = new SQLData();
		tfDataEstorno = new SQLData();
		tfPrimeiroDeposito = new SQLData();
		tfPrimeiroDeposito.setState(false);
		
		initTelaInfo("Dados do Cheque", "Dados do cheque...", null);

		// Most rows use explicit GridBagConstraints. The later rows and the right-hand column use
		// the grid()/label() builder helpers instead.
		panel.setLayout(new GridBagLayout());

		jPanel1.setBorder(BorderFactory.createTitledBorder("Cheque"));
		jPanel1.setLayout(new GridBagLayout());

		jLabel1.setText("Banco:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel1, gridBagConstraints);

		tfBanco.setPreferredSize(new Dimension(250, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfBanco, gridBagConstraints);

		jLabel2.setText("Agência:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel2, gridBagConstraints);

		tfAgencia.setMinimumSize(new Dimension(100, 21));
		tfAgencia.setPreferredSize(new Dimension(100, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfAgencia, gridBagConstraints);

		jLabel3.setText("Conta:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel3, gridBagConstraints);

		tfConta.setPreferredSize(new Dimension(120, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfConta, gridBagConstraints);

		jLabel4.setText("Série:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel4, gridBagConstraints);

		tfSerie.setPreferredSize(new Dimension(120, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfSerie, gridBagConstraints);

		jLabel5.setText("Cheque Nº:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel5, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfNumero, gridBagConstraints);

		jLabel6.setText("Titular:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel6, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfTitular, gridBagConstraints);

		jLabel7.setText("Data de Recebimento:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel7, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataRecebimento, gridBagConstraints);

		jPanel1.add(new Label("Valor:"), label().pos(3, 2));
		jPanel1.add(tfValor, grid().pos(3, 3).fill());
		
		jPanel1.add(new Label("Data Resgate:"), label().pos(3, 4));
		jPanel1.add(tfDataResgate, grid().pos(3, 5).expandAll());

		jLabel9.setText("Data Prev. Depósito:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel9, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataPrevDeposito, gridBagConstraints);

		jLabel10.setText("Data Depósito:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel10, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataDeposito, gridBagConstraints);

		jLabel11.setText("Data 1ª Devolução:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel11, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataDevolucao1, gridBagConstraints);

		jLabel12.setText("Data 2ª Devolução:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel12, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataDevolucao2, gridBagConstraints);

		jLabel13.setText("Data de Reapresentação:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel13, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataReapresentacao, gridBagConstraints);

		jLabel14.setText("Data de Baixa:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel14, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfDataBaixa, gridBagConstraints);
		
		tfMotivo1 = new ObjectLov();
		tfMotivo1.setClasse(MotivoDevolucaoCheque.class);
		tfMotivo1.setFieldCodigo("codigo");
		tfMotivo1.setFieldDescricao("descricao");
		tfMotivo1.setTelaConsulta(FrameConsultaMotivoDevolucaoCheque.class.getName());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(new JLabel("Motivo Dev. 1:"), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfMotivo1, gridBagConstraints);
		
		tfMotivo2 = new ObjectLov();
		tfMotivo2.setClasse(MotivoDevolucaoCheque.class);
		tfMotivo2.setFieldCodigo("codigo");
		tfMotivo2.setFieldDescricao("descricao");
		tfMotivo2.setTelaConsulta(FrameConsultaMotivoDevolucaoCheque.class.getName());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(new JLabel("Motivo Dev. 2:"), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(tfMotivo2, gridBagConstraints);
		
		jPanel1.add(new Label("Conta/Caixa:"), label().line(9).col(0));
		jPanel1.add(tfAgenciaConta, grid().line(9).col(1).fill().width(3));
		tfAgenciaConta.setState(false);

		jLabel15.setText("Observação:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel1.add(jLabel15, gridBagConstraints);

		tfObservacao.setColumns(15);
		tfObservacao.setRows(3);
		jScrollPane1.setViewportView(tfObservacao);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(jScrollPane1, gridBagConstraints);
		// Column 4/5 on rows 4 to 10 holds first deposit, repasse, estorno, the two person-type
		// radio buttons, CPF and CNPJ, beside the date and motive rows on the left.
		jPanel1.add(new JLabel("1° Depósito:"), grid().line(4).col(4).east());
		jPanel1.add(tfPrimeiroDeposito, grid().line(4).col(5).fill());
		jPanel1.add(new JLabel("Data Repasse:"), grid().line(5).col(4).east());
		jPanel1.add(tfDataRepasse, grid().line(5).col(5).fill());
		jPanel1.add(new JLabel("Data Estorno:"), grid().line(6).col(4).east());
		jPanel1.add(tfDataEstorno, grid().line(6).col(5).fill());

		// Pessoa Física starts selected. Because the handler below is not called here, the CNPJ
		// field stays editable until a toggle happens, either from a click or from refreshCampos.
		buttonGroup1.add(rbPessoaFisica);
		rbPessoaFisica.setSelected(true);
		rbPessoaFisica.setText("Pessoa Física");
		jPanel1.add(rbPessoaFisica, grid().line(7).col(4).fill());
		// Only user clicks fire these listeners. Programmatic setSelected does not fire them, so
		// refreshCampos calls toggleSelection itself.
		rbPessoaFisica.addActionListener(new AbstractAction("Pessoa Física") {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleSelection((JRadioButton) e.getSource());
			}
		});

		jLabel18.setText("CPF:");

		jPanel1.add(jLabel18, grid().line(8).col(4).east());
		tfCpf.setPreferredSize(new Dimension(120, 21));
		jPanel1.add(tfCpf, grid().line(8).col(5));

		buttonGroup1.add(rbPessoaJuridica);
		rbPessoaJuridica.setText("Pessoa Jurídica");
		jPanel1.add(rbPessoaJuridica, grid().line(9).col(4).fill());

		rbPessoaJuridica.addActionListener(new AbstractAction("Pessoa Jurídica") {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleSelection((JRadioButton) e.getSource());
			}
		});

		jLabel19.setText("CNPJ:");
		jPanel1.add(jLabel19, label().line(10).col(4).east());
		jPanel1.add(tfCnpj, grid().line(10).col(5).fill());

		// A bare GridBagConstraints puts the cheque panel in the first cell. The cancellation
		// panel below uses gridy = 1 and horizontal fill.
		panel.add(jPanel1, new GridBagConstraints());

		jPanel2.setBorder(BorderFactory.createTitledBorder("Cancelamento do Cheque"));
		jPanel2.setLayout(new GridBagLayout());

		jLabel16.setText("Data Cancelamento:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel2.add(jLabel16, gridBagConstraints);

		tfDataCancelamento.setPreferredSize(100);
		jPanel2.add(tfDataCancelamento, new GridBagConstraints());

		jLabel17.setText("Motivo Cancelamento:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel2.add(jLabel17, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel2.add(tfMotivoCancelamento, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(jPanel2, gridBagConstraints);

		panelCenter.add(panel, BorderLayout.CENTER);
		
		// Without the "alterar.dados.cheque" permission, the save button is hidden and the form
		// can only be viewed and closed.
		if(!PermissoesController.getInstance().validaPermissao(this, "alterar.dados.cheque")) {
			btSalvar.setVisible(false);
		}

		// These four buttons are always hidden, so the only way to write from here is
		// actionSalvar. actionInsert, actionEditar and actionApagar are never reachable through
		// them.
		btInsert.setVisible(false);
		btEditar.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);

		pack();

		// The user cannot edit deposit date or value. populaObjeto still copies both back, so
		// whatever refreshCampos loaded is saved unchanged. A new cheque therefore reaches
		// validaCampos with an empty value field.
		tfDataDeposito.setEnabled(false);
		if (tfValor != null)
			tfValor.setEnabled(false);
		
		
		panelTransf = new Panel("Transferências do Cheque");
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Each CellConfig pairs a column header with the property the table reads from each
		// Transferencia row, plus a width in pixels.
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("Data", "data", 120));
		columns.add(new CellConfig("Origem", "_contaOrigem", 120));
		columns.add(new CellConfig("Destino", "_contaDestino", 120));
		columns.add(new CellConfig("Usuario", "_usuario", 120));
		
		tableTransf = new TableBase(columns, true);
		tableTransf.setAutoresizeOff();
		// The pattern for the transfer timestamp shows day, month, year, hour and minute.
		tableTransf.getColumn("Data").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		
		btNovaTransf = new Botao(this, "Nova Transferência", null, 'N', "cadastro.cheque.transferencia.cheque.caixa");
		btRemoverTransf = new Botao(this, "Remover", null, 'R', "cadastro.cheque.remover.transferencia");
		
		// The two button listeners only forward to novaTransferencia and removerTransferencia,
		// which each reload the table when they finish.
		btNovaTransf.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				novaTransferencia();
			}
		});
		
		btRemoverTransf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				removerTransferencia();
			}
		});
		
		// The transfer panel sits on a high grid row, so it always lands below the cheque and
		// cancellation panels. This panel is added after pack().
		panel.add(panelTransf, grid().line(20).col(0).expandAll());
		
		Scroll scroll = new Scroll(tableTransf);
		scroll.setPreferredSize(100, 120);
		
		panelTransf.add(scroll, grid().expandAll().width(6));
		panelTransf.add(btNovaTransf ,grid().line(1).col(0));
		panelTransf.add(btRemoverTransf ,grid().line(1).col(1));
		
	}

	/**
	 * With no cheque loaded there is nothing to filter by, so the table is left as it is. This
	 * method is called after every add and remove and at the end of refreshCampos.
	 */
	public void listarTransferencias() {
		if (cheque == null) {
			return;
		}

		// The Transferencia works as a search example: only idCheque is set, so the lookup matches
		// on that field.
		Transferencia transf = new Transferencia();
		transf.setIdCheque(cheque.getIdCheque());
		
		try {
			// Transfers are looked up by cheque id only. On failure the error is printed and shown
			// to the user, and the table keeps its previous rows.
			ArrayList dados = with().findByOthersFields(transf, Session.getUsuario(), "", " trans.data ", null);
			tableTransf.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	
	}
	
	/**
	 * The call does nothing when no cheque is loaded. The new transfer is pre-filled with the
	 * current timestamp and with the cheque's account as origin, and the cheque is handed to the
	 * transfer dialog.
	 */
	public void novaTransferencia() {
		if (cheque != null) {
			Transferencia trans = new Transferencia();
			trans.setData(DateUtil.getTimestamp());
			trans.setIdContaOrigem(cheque.getIdAgenciaConta());
			FrameCadastroTransferenciaCheque fc = new FrameCadastroTransferenciaCheque(this, true);
			fc.setObjeto(trans);
			fc.selecionaCheque(cheque);
			// The dialog is created modal and shown through FrameConfig. The list is then reloaded
			// so the table can pick up what the dialog saved.
			new FrameConfig(this, fc);
			this.listarTransferencias();
		}
	
	}
	
	/**
	 * With an empty selection, no confirmation is asked, the loop deletes nothing and the table is
	 * simply reloaded. If the user answers no to the prompt, the method returns before any delete.
	 */
	public void removerTransferencia() {
		ArrayList<Transferencia> transferencias = tableTransf.getSelectedItens();
		if (transferencias.size() > 0 && !MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover as transferências selecionadas?")) {
			return;
		}
		
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			
			// Rows are deleted one at a time. If one delete throws, the rest of the loop is
			// skipped while earlier deletes stay done. The error is shown, and the table is still
			// reloaded below.
			for (Transferencia transferencia: transferencias) {
				om.delete(transferencia, Session.getUsuario());
			}			
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		this.listarTransferencias();
		
	}

	/**
	 * Exactly one of the CPF/CNPJ fields is editable at a time. The other is emptied, so switching
	 * from física to jurídica discards a typed CPF.
	 */
	protected void toggleSelection(JRadioButton radio) {
		if (radio.equals(rbPessoaFisica)) {
			tfCnpj.setEditable(false);
			tfCnpj.setValue("");
			tfCpf.setEditable(true);
		} else {
			tfCpf.setEditable(false);
			tfCpf.setValue("");
			tfCnpj.setEditable(true);
		}
	};

	/**
	 * On any exception the window stays open and the error is shown.
	 */
	public void insert() {
		try {
			if (!validaCampos())
				return;

			// populaObjeto has already assigned this.cheque at this point. So if the insert below
			// fails, the field is non-null, and pressing save again goes through update.
			this.cheque = this.populaObjeto(null);
			this.cheque.setDadosBasicos(Session.getUsuario(), true);

			// The window closes only after a successful insert.
			this.with().insert(this.cheque, Session.getUsuario());

			this.actionVoltar(null);

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * This path edits the loaded Cheque in place. The false flag passed to setDadosBasicos differs
	 * from insert's true.
	 */
	public void update() {
		try {
			if (!validaCampos())
				return;

			// populaObjeto(this.cheque) returns the same object it receives, so the assignment
			// keeps the reference unchanged.
			this.cheque = populaObjeto(this.cheque);
			this.cheque.setDadosBasicos(Session.getUsuario(), false);
			this.with().update(this.cheque, Session.getUsuario());
			this.actionVoltar(null);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	// Actions
	@Override
	public boolean actionInsert(java.awt.event.ActionEvent evt) {
		// Clearing the cheque makes the next actionSalvar take the insert path.
		this.cheque = null;
		return true;
	}

	public boolean actionCancel(java.awt.event.ActionEvent evt) {
		this.actionVoltar(evt);
		return true;
	}

	/**
	 * Null selects insert and non-null selects update. Either way the method returns true, even
	 * when validation stops the save or the write fails.
	 */
	@Override
	public boolean actionSalvar(java.awt.event.ActionEvent evt) {
		if (this.cheque == null)
			this.insert();
		else
			this.update();
		return true;
	}

	@Override
	public boolean actionVoltar(java.awt.event.ActionEvent evt) {
		this.dispose();
		return true;
	}

	/**
	 * Deleting a cheque is not done from this form; the method performs nothing and reports false.
	 */
	public boolean actionApagar(java.awt.event.ActionEvent evt) {

		return false;
	}

	@Override
	public boolean actionEditar(java.awt.event.ActionEvent evt) {
		// Editing needs a loaded cheque. Otherwise an error dialog is shown and false is returned.
		if (this.cheque == null) {
			JOptionPane.showMessageDialog(this, "Não Existe cheque selecionado!", "Edição Impossível",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	// Auxiliar
	@Override
	public boolean validaCampos() {
		// Bank, agência, conta, número and titular must be filled. Série is optional.
		if (tfBanco.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe o banco.");
			return false;
		}

		if (tfAgencia.getValue() == null || tfAgencia.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe a agência.");
			return false;
		}

		if (tfConta.getValue() == null || tfConta.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe a conta.");
			return false;
		}

		if (tfNumero.getValue() == null || tfNumero.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe o número.");
			return false;
		}

		if (tfTitular.getValue() == null || tfTitular.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe o titular.");
			return false;
		}

		if (tfDataRecebimento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de recebimento.");
			return false;
		}

		if (tfValor.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o valor.");
			return false;
		}

		if (tfDataPrevDeposito.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data prevista para depósito.");
			return false;
		}

		// A devolução needs a deposit. If either return date is filled while the deposit date is
		// empty, the save is refused. For example, devolução 1 set with no deposit triggers the
		// warning. Since the deposit field is disabled, the deposit date must already be on the
		// loaded cheque.
		if (!(tfDataDevolucao1.getValue() == null && tfDataDevolucao2.getValue() == null) && tfDataDeposito.getValue() == null) {
			MessagesDialog.informMessage(this, "Atenção! Você não pode devolver um cheque que não tenha sido depositado.");
			return false;
		}

		// If reading the unformatted text throws, the exception is only printed and validation
		// falls through to true.
		try {
			if (rbPessoaFisica.isSelected() && tfCpf.getTextSemFormatacao().trim().equals("")) {
				MessagesDialog.informMessage(this, "Informe o CPF.");
				return false;
			} else if (rbPessoaJuridica.isSelected() && tfCnpj.getTextSemFormatacao().trim().equals("")) {
				MessagesDialog.informMessage(this, "Informe o CNPJ.");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void refreshCampos() {
		// The tfAgencia check skips field filling while the components are not built yet.
		// listarTransferencias at the end still runs in both cases.
		if (this.cheque != null && tfAgencia != null) {
			tfBanco.setValue(cheque.getBanco());
			tfAgencia.setValue(cheque.getAgencia());
			tfConta.setValue(cheque.getConta());
			tfSerie.setValue(cheque.getSerie());
			tfNumero.setValue(cheque.getChequeNumero());
			tfTitular.setValue(cheque.getTitular());
			tfDataRecebimento.setValue(cheque.getDataRecebimento());
			tfValor.setValue(cheque.getValorCheque());
			tfDataPrevDeposito.setValue(cheque.getDataPrevistaDeposito());
			tfDataResgate.setValue(cheque.getDataResgate());
			tfDataDeposito.setValue(cheque.getDataDeposito());
			tfDataRepasse.setValue(cheque.getDataRepasse());
			tfDataEstorno.setValue(cheque.getDataEstorno());
			tfPrimeiroDeposito.setValue(cheque.getDataPrimeiroDeposito());
			
			tfDataDevolucao1.setValue(cheque.getDataDevolucao1());
			tfDataDevolucao2.setValue(cheque.getDataDevolucao2());
			tfDataReapresentacao.setValue(cheque.getDataReapresentacao());
			tfDataBaixa.setValue(cheque.getDataBaixa());
			
			// A non-empty CPF selects física; anything else selects jurídica, even a cheque with
			// neither CPF nor CNPJ. toggleSelection is called explicitly because setSelected does
			// not fire the radio listeners.
			if (cheque.getCPF() != null && !cheque.getCPF().equals("")) {
				rbPessoaFisica.setSelected(true);
				toggleSelection(rbPessoaFisica);
				tfCpf.setValue(cheque.getCPF());
			} else {
				rbPessoaJuridica.setSelected(true);
				toggleSelection(rbPessoaJuridica);
				tfCnpj.setValue(cheque.getCNPJ());
			}
			
			// Equal creation and change timestamps mean the record has not been altered since
			// creation. Only then can receipt and planned-deposit dates still be edited.
			if(cheque.getData_criacao().equals(cheque.getData_alteracao())) {
				tfDataRecebimento.setEnabled(true);
				tfDataPrevDeposito.setEnabled(true);
			} else {
				tfDataRecebimento.setEnabled(false);
				tfDataPrevDeposito.setEnabled(false);
			}
			
			// Each motive is fetched by primary key to show code and description. A lookup failure
			// is only printed, and the picker keeps whatever it showed before.
			if (cheque.getIdMotivoDevolucaoCheque1() != null ) {
				MotivoDevolucaoCheque motivo1 = new MotivoDevolucaoCheque();
				motivo1.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque1());
				try {
					motivo1 = with().findByPrimaryKey(motivo1, Session.getUsuario());
					tfMotivo1.setValue(motivo1);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
			
			if (cheque.getIdMotivoDevolucaoCheque2() != null) {
				MotivoDevolucaoCheque motivo2 = new MotivoDevolucaoCheque();
				motivo2.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque2());
				try {
					motivo2 = with().findByPrimaryKey(motivo2, Session.getUsuario());
					tfMotivo2.setValue(motivo2);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
			
			// The account picker is set only when the cheque has an account id. Otherwise it keeps
			// its previous value.
			if (cheque.getIdAgenciaConta() != null) {
				tfAgenciaConta.setValue(cheque.getIdAgenciaConta());
			}
			
			tfObservacao.setText(cheque.getObservacao());

			tfDataCancelamento.setValue(cheque.getDataCancelamento());
			tfMotivoCancelamento.setValue(cheque.getMotivoCancelamento());

			// Repasse becomes read-only once the cheque has both a fornecedor and a repasse date.
			// Estorno below locks the same way once the situation is ESTORNADO and an estorno date
			// exists.
			if (cheque.getIdFornecedor() != null && cheque.getDataRepasse() != null) {
				tfDataRepasse.setEnabled(false);
			} else {
				tfDataRepasse.setEnabled(true);
			}

			// Calling equals on the constant keeps a null situação from throwing; null simply
			// leaves the field enabled.
			if (Cheque.ESTORNADO.equals(cheque.getSituacao()) && cheque.getDataEstorno() != null) {
				tfDataEstorno.setEnabled(false);
			} else {
				tfDataEstorno.setEnabled(true);
			}
		}

		// This runs whether or not the fields were filled. It returns early only when no cheque is
		// loaded.
		listarTransferencias();
	}

	@Override
	public Cheque populaObjeto(Object obj) {
		// With null the method builds a new Cheque; otherwise it overwrites the given one and
		// returns that same instance. Either way this.cheque ends up pointing to it.
		this.cheque = (Cheque) obj;
		if (this.cheque == null) {
			this.cheque = new Cheque();
		}

		cheque.setBanco(tfBanco.getValue());
		cheque.setAgencia(tfAgencia.getValue());
		cheque.setConta(tfConta.getValue());
		cheque.setSerie(tfSerie.getValue());
		cheque.setChequeNumero(tfNumero.getValue());
		cheque.setTitular(tfTitular.getValue());
		// Receiving, resgate, estorno and baixa dates pass through DateUtil.getTimestamp before
		// their setters, while the other dates are passed as the field returns them. Cancellation
		// uses getTimestampValue instead.
		cheque.setDataRecebimento(DateUtil.getTimestamp(tfDataRecebimento.getValue()));
		cheque.setValorCheque(tfValor.getValue());
		cheque.setDataPrevistaDeposito(tfDataPrevDeposito.getValue());
		cheque.setDataResgate(DateUtil.getTimestamp(tfDataResgate.getValue()));
		cheque.setDataDeposito(tfDataDeposito.getValue());
		cheque.setDataRepasse(tfDataRepasse.getValue());
		cheque.setDataEstorno(DateUtil.getTimestamp(tfDataEstorno.getValue()));
		cheque.setDataDevolucao1(tfDataDevolucao1.getValue());
		cheque.setDataDevolucao2(tfDataDevolucao2.getValue());
		cheque.setDataReapresentacao(tfDataReapresentacao.getValue());
		cheque.setDataBaixa(DateUtil.getTimestamp(tfDataBaixa.getValue()));
		
		// A motive is written only when its picker has a value. An emptied picker leaves the
		// previous id on an existing cheque.
		if (tfMotivo1.getValue() != null) {
			cheque.setIdMotivoDevolucaoCheque1(((MotivoDevolucaoCheque) tfMotivo1.getValue()).getIdMotivoDevolucaoCheque());
		} 
		if (tfMotivo2.getValue() != null) {
			cheque.setIdMotivoDevolucaoCheque2(((MotivoDevolucaoCheque) tfMotivo2.getValue()).getIdMotivoDevolucaoCheque());
		}
			

		// Only the selected document type is stored and the other is set to null. If reading the
		// unformatted text throws, the selected field keeps whatever the object already had.
		if (rbPessoaFisica.isSelected()) {
			try {
				cheque.setCPF(tfCpf.getTextSemFormatacao());
			} catch (Exception e) {
				e.printStackTrace();
			}
			cheque.setCNPJ(null);
		} else {
			try {
				cheque.setCNPJ(tfCnpj.getTextSemFormatacao());
			} catch (Exception e) {
				e.printStackTrace();
			}
			cheque.setCPF(null);
		}

		cheque.setObservacao(tfObservacao.getText());

		cheque.setDataCancelamento(tfDataCancelamento.getTimestampValue());
		cheque.setMotivoCancelamento(tfMotivoCancelamento.getValue());

		return cheque;
	}

	@Override
	public void changeState(boolean state) {
		// This only delegates, so the constructor's changeState(false) behaves as the base form
		// defines.
		super.changeState(state);
	}

	public void sobreEsteRegistro() {
		// The inherited window field and the current cheque are passed; the cheque may be null
		// when nothing is loaded.
		new FrameSobreEsteRegistro(this.window, this.cheque);
	}

	/**
	 * Query results are ignored on this form; nothing is loaded from a consultation.
	 */
	@Override
	public void resultConsulta(Object obj) {

	}

}
