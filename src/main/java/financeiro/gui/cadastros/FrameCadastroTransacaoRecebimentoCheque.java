/*
 * Swing dialog form that captures one cheque for a payment or a receipt: bank, branch, account,
 * series, number, holder, receipt and expected deposit dates, amount, and the issuer's CPF or
 * CNPJ. The constructors lock the amount field to the amount passed in and may also take an
 * existing cheque, a paying flag, a payment date, a profile and an account. Picking a cheque in
 * the lookup, or emptying it, runs refreshCampos, which fills and locks the fields or clears and
 * unlocks them. On Confirmar, salvarCadastro either updates an existing cheque's dataRepasse
 * through a remote call or validates the fields and builds a new Cheque in memory. Either result
 * lands in the shared cheque field, which callers read through getCheque and which actionVoltar
 * clears.
 */
package financeiro.gui.cadastros;

import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.gui.lov.ChequeLov;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.util.ListFocusTraversalPolicy;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.transacao.recebimento")
public class FrameCadastroTransacaoRecebimentoCheque extends AbstractFrameCadastro {

	/**
	 * Shared result of the form. It starts as an empty Cheque and can be replaced by a constructor
	 * argument, by a lookup selection, or by the Cheque that salvarCadastro builds or updates.
	 * actionVoltar or an emptied lookup sets it to null.
	 */
	protected Cheque cheque = new Cheque();
	/**
	 * True selects the paying path: the number comes from the lookup's description, dataRepasse is
	 * set, and the profile id is stored as supplier. False is the receiving path.
	 */
	private boolean contaPagar;
	/**
	 * Only the eight-argument constructor assigns this, so it stays null otherwise. salvarCadastro
	 * copies it into the cheque's dataRepasse.
	 */
	protected Date dataPagamento;
	/**
	 * refreshCampos writes this back into the amount field on every call and uses it as the upper
	 * bound for the amount shown for a selected cheque.
	 */
	private Double valorSendoPago;
	/**
	 * salvarCadastro stores this profile's id as supplier or as payer, depending on contaPagar. A
	 * null profile leaves both ids unset.
	 */
	private Perfil pagador;
	/**
	 * Its id fills both the origin and the destination account of a newly built cheque. When it is
	 * null, neither is set.
	 */
	private AgenciaConta conta;

	private JLabel lbBanco;
	private JLabel lbAgencia;
	private JLabel lbConta;
	private JLabel lbSerie;
	private JLabel lbChequeNumero;
	private JLabel lbTitular;
	private JLabel lbDataRecebimento;
	private JLabel lbDataPrevistaDeposito;
	private JLabel lbValorCheque;

	
	/**
	 * 
	 * @param d JDialog que chamou este formulário
	 * @param modal informar se é modal
	 * @param valorSendoPago valor a ser pago
	 * @param pagador para quem estamos pagando
	 * @param conta origem da conta
	 */
	 
	
	public FrameCadastroTransacaoRecebimentoCheque(JDialog d, boolean modal, Double valorSendoPago, Perfil pagador, AgenciaConta conta) {
		// The amount field is filled and made read-only, so the user cannot change the value.
		// cheque keeps its empty default and setPagador is not run here.
		super(d, modal);
		this.getTfValorCheque().setValue(valorSendoPago);
		this.valorSendoPago = valorSendoPago;
		this.getTfValorCheque().setEditable(false);
		this.pagador = pagador;
		this.conta = conta;
	}
	
	/**
	 * 
	 * @param d JDialog que chamou este formulário
	 * @param modal informar se é modal
	 * @param valorSendoPago valor a ser pago
	 * @param cheque cheque
	 * @param pagador para quem estamos pagando
	 * @param conta origem da conta
	 */
	public FrameCadastroTransacaoRecebimentoCheque(JDialog d, boolean modal,Double valorSendoPago, Cheque cheque, Perfil pagador, AgenciaConta conta) {
		super(d, modal);
		this.getTfValorCheque().setValue(valorSendoPago);
		this.valorSendoPago = valorSendoPago;
		this.getTfValorCheque().setEditable(false);
		this.cheque = cheque;
		// setPagador runs before pagador is assigned and reads only the cheque. contaPagar is
		// still false at this point, so the plain number field is shown and the lookup hidden.
		// setPagador uses tfTitular, tfCPF, tfCNPJ, lovCheque and tfChequeNumero directly, so they
		// must already exist.
		setPagador();
		this.pagador = pagador;
		this.conta = conta;
	}
	
	
	public FrameCadastroTransacaoRecebimentoCheque(JDialog d, boolean modal, Double valorSendoPago, Cheque cheque, boolean contaPagar, Date dataPagamento, Perfil pagador, AgenciaConta conta) {
		super(d, modal);
		this.getTfValorCheque().setValue(valorSendoPago);
		// Every constructor taking an amount stores valorSendoPago in the field. refreshCampos shows that field
		// and unboxes it in a comparison whenever a cheque is set.
		this.valorSendoPago = valorSendoPago;
		this.getTfValorCheque().setEditable(false);
		this.cheque = cheque;
		// contaPagar and dataPagamento are assigned before setPagador runs, because setPagador
		// chooses lookup or text field from contaPagar, and salvarCadastro later copies
		// dataPagamento.
		this.contaPagar = contaPagar;
		this.dataPagamento = dataPagamento;
		setPagador();
		this.pagador = pagador;
		this.conta = conta;
	}

	/**
	 * This constructor sets no amount, profile or account, so valorSendoPago stays null.
	 */
	public FrameCadastroTransacaoRecebimentoCheque(Window f, boolean modal) {
		super(f, modal);
	}

	 
	/**
	 * Builds the layout, selects legal person as the default, puts the dialog straight into edit
	 * state with only the Confirmar and Voltar buttons, and sets an explicit tab order.
	 */
	public void initComponents() {
		initTelaInfo("Cadastro de Recebimento com Cheque", "<html><B>Informe número e tecle ENTER para consultar de cheque.</B></html>", null);

		/** Radio Button Group **/
		radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(getRadioPessoaFisica());
		radioButtonGroup.add(getRadioPessoaJuridica());
		getRadioPessoaJuridica().setSelected(true);
		
		// setSelected does not fire an ActionEvent. The radio's listener at index 0, which is the
		// action passed to its constructor, is therefore invoked by hand so that toggleSelection
		// runs, making CNPJ editable and CPF read-only.
		getRadioPessoaJuridica().getActionListeners()[0].actionPerformed(new ActionEvent(getRadioPessoaJuridica(), 0, "selected"));
		
		// Grid rows: row 0 holds bank and branch; row 2 holds account, series and number; row 3
		// holds holder; rows 4 to 6 hold the dates and amount on the left, with the person panel
		// spanning those three rows at columns 5 and 6.
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 5;
		gridBagConstraints18.fill = GridBagConstraints.BOTH;
		gridBagConstraints18.gridwidth = 2;
		gridBagConstraints18.gridheight = 3;
		gridBagConstraints18.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints18.gridy = 4;
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints17.gridy = 6;
		gridBagConstraints17.weightx = 1.0;
		gridBagConstraints17.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints17.gridwidth = 2;
		gridBagConstraints17.gridx = 3;
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridwidth = 2;
		gridBagConstraints16.anchor = GridBagConstraints.WEST;
		gridBagConstraints16.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints16.gridy = 6;
		lbValorCheque = new JLabel();
		lbValorCheque.setText("Valor do Cheque");
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 3;
		gridBagConstraints15.gridwidth = 2;
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints15.gridy = 5;
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridwidth = 3;
		gridBagConstraints14.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints14.gridy = 5;
		lbDataPrevistaDeposito = new JLabel();
		lbDataPrevistaDeposito.setText("Data Prev. p/ Depósito");
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 3;
		gridBagConstraints13.gridwidth = 2;
		gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints13.gridy = 4;
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridwidth = 2;
		gridBagConstraints12.anchor = GridBagConstraints.WEST;
		gridBagConstraints12.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints12.gridy = 4;
		lbDataRecebimento = new JLabel();
		lbDataRecebimento.setText("Data de Recebimento");
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.gridy = 3;
		gridBagConstraints11.weightx = 1.0;
		gridBagConstraints11.gridwidth = 6;
		gridBagConstraints11.insets = new Insets(0, 0, 0, 4);
		gridBagConstraints11.gridx = 1;
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.anchor = GridBagConstraints.EAST;
		gridBagConstraints10.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints10.gridy = 3;
		lbTitular = new JLabel();
		lbTitular.setText("Titular");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.gridy = 2;
		gridBagConstraints9.weightx = 1.0;
		gridBagConstraints9.insets = new Insets(0, 0, 0, 4);
		gridBagConstraints9.gridx = 6;
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 5;
		gridBagConstraints8.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints8.anchor = GridBagConstraints.EAST;
		gridBagConstraints8.gridy = 2;
		lbChequeNumero = new JLabel();
		lbChequeNumero.setText("Cheque Nº");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints7.gridx = 4;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 3;
		gridBagConstraints6.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints6.gridy = 2;
		lbSerie = new JLabel();
		lbSerie.setText("Série");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.weightx = 0.01;
		gridBagConstraints5.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints5.gridx = 1;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.anchor = GridBagConstraints.EAST;
		gridBagConstraints4.insets = new Insets(0, 0, 0, 4);
		gridBagConstraints4.gridy = 2;
		lbConta = new JLabel();
		lbConta.setText("Conta");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.weightx = 0.4;
		gridBagConstraints3.insets = new Insets(0, 0, 0, 4);
		gridBagConstraints3.gridx = 6;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 5;
		gridBagConstraints2.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints2.anchor = GridBagConstraints.EAST;
		gridBagConstraints2.gridy = 0;
		lbAgencia = new JLabel();
		lbAgencia.setText("Agência");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridy = 0;
		lbBanco = new JLabel();
		lbBanco.setText("Banco");
		panelCenter.setSize(366, 200);
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(lbBanco, gridBagConstraints);
		panelCenter.add(getTfBanco(), gridBagConstraints1);
		panelCenter.add(lbAgencia, gridBagConstraints2);
		panelCenter.add(getTfAgencia(), gridBagConstraints3);
		panelCenter.add(lbConta, gridBagConstraints4);
		panelCenter.add(getTfConta(), gridBagConstraints5);
		panelCenter.add(lbSerie, gridBagConstraints6);
		panelCenter.add(getTfSerie(), gridBagConstraints7);
		panelCenter.add(lbChequeNumero, gridBagConstraints8);
		// The lookup and the plain number field share gridBagConstraints9, so they sit in the same
		// cell. setPagador makes only one of them visible.
		panelCenter.add(getLovCheque(), gridBagConstraints9);
		panelCenter.add(getTfChequeNumero(), gridBagConstraints9);
		panelCenter.add(lbTitular, gridBagConstraints10);
		panelCenter.add(getTfTitular(), gridBagConstraints11);
		panelCenter.add(lbDataRecebimento, gridBagConstraints12);
		panelCenter.add(getDtRecebimento(), gridBagConstraints13);
		panelCenter.add(lbDataPrevistaDeposito, gridBagConstraints14);
		panelCenter.add(getDtDataDeposito(), gridBagConstraints15);
		panelCenter.add(lbValorCheque, gridBagConstraints16);
		panelCenter.add(getTfValorCheque(), gridBagConstraints17);
		panelCenter.add(getPanelPessoa(), gridBagConstraints18);
		// The south panel is emptied and rebuilt so that only the confirm and back buttons remain,
		// and btSalvar is relabeled Confirmar.
		panelSouth.removeAll();
		btSalvar.setText("Confirmar");
		panelSouth.add(btSalvar);
		panelSouth.add(btVoltar);
		estado = EDIT;
		setPreferredSize(new Dimension(500, 350));
		
		// If the deposit date editor loses focus while empty, it is filled from
		// DateUtil.getSQLDate(). Tabbing through the field without typing therefore still leaves a
		// date in it.
		dtDataDeposito.getDateEditor().getUiComponent().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				if (dtDataDeposito.getValue() == null)
					dtDataDeposito.setValue(DateUtil.getSQLDate());
			}
		});
		// The lookup's description field is not in this list. In paying mode, setPagador requests
		// focus on it directly.
		Vector<Component> c = new Vector<Component>();
		c.add(tfBanco);
		c.add(tfAgencia);
		c.add(tfConta);
		c.add(tfSerie);
		c.add(tfChequeNumero);
		c.add(tfTitular);
		// The date editors are cast to Component so that the editable part of each date field
		// takes its place in the order.
		c.add((Component)dtRecebimento.getDateEditor());
		c.add((Component)dtDataDeposito.getDateEditor());
		c.add(radioPessoaJuridica);
		c.add(tfCNPJ);
		c.add(radioPessoaFisica);
		c.add(tfCPF);
		c.add(btSalvar);
		c.add(btVoltar);
		setFocusTraversalPolicy(new ListFocusTraversalPolicy(c));
	}
	

	public void setValor(Double valorSendoPago) {
		// The decimal point is swapped for a comma. For example, 150.5 becomes "150,5".
		// The plain decimal form is used, so large amounts such as 1.0E7 become "10000000".
		getTfValorCheque().setText(BigDecimal.valueOf(valorSendoPago).toPlainString().replace('.', ','));
		// Only the field changes here. valorSendoPago keeps its constructor value, and the next
		// refreshCampos writes that value back over this text.
		getTfValorCheque().setEditable(false);		
	}
	
	
	/**
	 * Increments the number in the plain number field. For example, "0457" becomes "458", because
	 * parsing drops leading zeros. Empty text, text that is not a whole number, or a number
	 * outside the long range clears the field. "9223372036854775807" wraps to Long.MIN_VALUE.
	 */
	public void proximoNumero(){
		String strNumero= getTfChequeNumero().getText();
		Long numero = null;

		try {
		    numero = Long.parseLong(strNumero);
		} catch (Exception e) {
		    numero = null;
		}
		
		if (numero != null){
			numero++;
			getTfChequeNumero().setText(String.valueOf(numero));
		}else getTfChequeNumero().setText("");
	}

	
	private TextField tfBanco;

	private TextField getTfBanco() {
		if (tfBanco == null) {
			tfBanco = new TextField();
		}
		return tfBanco;
	}

	private JTextField tfAgencia;

	private JTextField getTfAgencia() {
		if (tfAgencia == null) {
			tfAgencia = new JTextField();
		}
		return tfAgencia;
	}

	private JTextField tfConta;

	private JTextField getTfConta() {
		if (tfConta == null) {
			tfConta = new JTextField();
		}
		return tfConta;
	}

	private JTextField tfSerie;

	private JTextField getTfSerie() {
		if (tfSerie == null) {
			tfSerie = new JTextField();
		}
		return tfSerie;
	}


	private JTextField tfChequeNumero;

	private JTextField getTfChequeNumero() {
		if (tfChequeNumero == null) {
			tfChequeNumero = new JTextField();
		}
		return tfChequeNumero;
	}

	private ChequeLov lovCheque;

	/**
	 * Cheque lookup, used in paying mode. Its code field and search button are hidden, so only its
	 * description field shows.
	 */
	private ChequeLov getLovCheque() {
		if (lovCheque == null) {
			// Selecting an item replaces the form's cheque with the selected one, then fills and
			// locks the fields from it.
			lovCheque = new ChequeLov() {
				public void eventSelection(Object objeto) {
					super.eventSelection(objeto);
					
					cheque = getObject();
					refreshCampos();
				}

				// When the lookup holds no object, the form's cheque is dropped and refreshCampos
				// clears and unlocks the fields before the lookup's own refresh runs.
				public void refresh() {
					if (lovCheque.getObject() == null){
						cheque = null;
						refreshCampos();
					}
					super.refresh();
				}

			};

			lovCheque.getTfCodigo().setVisible(false);
			lovCheque.getButton().setVisible(false);
		}
		return lovCheque;

	}

	private JTextField tfTitular;

	private JTextField getTfTitular() {
		if (tfTitular == null) {
			tfTitular = new JTextField();
		}
		return tfTitular;
	}

	private SQLData dtRecebimento;

	private SQLData getDtRecebimento() {
		if (dtRecebimento == null) {
			dtRecebimento = new SQLData();
			// The receipt date starts at the current date and time, while the deposit date starts
			// empty.
			dtRecebimento.setDate(new java.util.Date());		
		}
		return dtRecebimento;
	}

	private SQLData dtDataDeposito;

	private SQLData getDtDataDeposito() {
		if (dtDataDeposito == null) {
			dtDataDeposito = new SQLData();			
		}
		return dtDataDeposito;
	}

	private DoubleTextField tfValorCheque;

	private DoubleTextField getTfValorCheque() {
		if (tfValorCheque == null) {
			tfValorCheque = new DoubleTextField();
			tfValorCheque.setBackground(GuiUtil.getVerde());
		}
		return tfValorCheque;
	}

	private JPanel panelPessoa;

	private JPanel getPanelPessoa() {
		if (panelPessoa == null) {
			// Two stacked rows: the legal person panel on top and the natural person panel below.
			GridLayout gridLayout = new GridLayout(2,1);
			panelPessoa = new JPanel();
			panelPessoa.setLayout(gridLayout);
			panelPessoa.add(getPanelPessoaJuridica(), null);
			panelPessoa.add(getPanelPessoaFisica(), null);
		}
		return panelPessoa;
	}

	private JPanel panelPessoaFisica;

	private JLabel lbCPF;

	private JFormattedTextField tfCPF;

	private JPanel getPanelPessoaFisica() {
		if (panelPessoaFisica == null) {
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.gridx = 0;
			gridBagConstraints24.gridwidth = 2;
			gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints24.insets = new Insets(0, 4, 0, 4);
			gridBagConstraints24.gridy = 0;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints20.gridy = 1;
			gridBagConstraints20.weightx = 1.0;
			gridBagConstraints20.insets = new Insets(0, 2, 0, 4);
			gridBagConstraints20.gridx = 1;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.insets = new Insets(0, 2, 0, 0);
			gridBagConstraints19.gridy = 1;
			lbCPF = new JLabel();
			lbCPF.setText("CPF");
			panelPessoaFisica = new JPanel();					
			panelPessoaFisica.setBorder(BorderFactory.createTitledBorder("Pessoa Física"));
			panelPessoaFisica.setLayout(new GridBagLayout());
			panelPessoaFisica.add(lbCPF, gridBagConstraints19);
			panelPessoaFisica.add(getTfCPF(), gridBagConstraints20);
			panelPessoaFisica.add(getRadioPessoaFisica(), gridBagConstraints24);
		}
		return panelPessoaFisica;
	}

	private JFormattedTextField getTfCPF() {
		if (tfCPF == null) {
			try {
				// Mask literals are left out of the value, so typing 111.222.333-44 gives the
				// value "11122233344"; '_' marks unfilled positions. If the mask fails to parse,
				// tfCPF remains null.
				MaskFormatter mf = new MaskFormatter("###.###.###-##");
				mf.setValueContainsLiteralCharacters(false);
				mf.setPlaceholderCharacter('_');				
				tfCPF = new JFormattedTextField(mf);
			} catch (ParseException e1) {				
				e1.printStackTrace();
			}	
		}
		return tfCPF;
	}

	private JPanel panelPessoaJuridica;

	private JLabel lbCNPJ;

	private JFormattedTextField tfCNPJ;

	private JPanel getPanelPessoaJuridica() {
		if (panelPessoaJuridica == null) {
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 0;
			gridBagConstraints23.gridwidth = 2;
			gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints23.insets = new Insets(0, 4, 0, 4);
			gridBagConstraints23.weightx = 0.0;
			gridBagConstraints23.gridy = 0;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints22.gridy = 1;
			gridBagConstraints22.weightx = 1.0;
			gridBagConstraints22.insets = new Insets(0, 2, 0, 4);
			gridBagConstraints22.gridx = 1;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints21.gridy = 1;
			lbCNPJ = new JLabel();
			lbCNPJ.setText("CNPJ");
			panelPessoaJuridica = new JPanel();
			panelPessoaJuridica.setBorder(BorderFactory.createTitledBorder("Pessoa Jurídica"));
			panelPessoaJuridica.setLayout(new GridBagLayout());
			panelPessoaJuridica.add(lbCNPJ, gridBagConstraints21);
			panelPessoaJuridica.add(getTfCNPJ(), gridBagConstraints22);
			panelPessoaJuridica.add(getRadioPessoaJuridica(), gridBagConstraints23);
		}
		return panelPessoaJuridica;
	}

	private JFormattedTextField getTfCNPJ() {
		if (tfCNPJ == null) {
			try {
				// Same scheme as the CPF field, with a 14-digit mask. For example,
				// 11.222.333/4444-55 gives the value "11222333444455".
				MaskFormatter mf = new MaskFormatter("##.###.###/####-##");
				mf.setPlaceholderCharacter('_');
				mf.setValueContainsLiteralCharacters(false);
				tfCNPJ = new JFormattedTextField(mf);
			} catch (ParseException e1) {	
				e1.printStackTrace();
			}
		}
		return tfCNPJ;
	}

	private JRadioButton radioPessoaJuridica;

	private JRadioButton getRadioPessoaJuridica() {
		if (radioPessoaJuridica == null) {
			// Both radios route their action to toggleSelection, passing themselves as the source.
			radioPessoaJuridica = new JRadioButton(new AbstractAction("Pessoa Jurídica") {
				public void actionPerformed(ActionEvent e) {
					toggleSelection((JRadioButton) e.getSource());
				}
			});
		}
		return radioPessoaJuridica;
	}

	private JRadioButton radioPessoaFisica;

	private JRadioButton getRadioPessoaFisica() {
		if (radioPessoaFisica == null) {
			radioPessoaFisica = new JRadioButton(new AbstractAction("Pessoa Física") {
				public void actionPerformed(ActionEvent e) {
					toggleSelection((JRadioButton) e.getSource());
				}
			});
		}
		return radioPessoaFisica;
	}

	private ButtonGroup radioButtonGroup;

	/**
	 * Exactly one of the two masked fields ends up editable: CPF for the natural person radio, and
	 * CNPJ for any other radio.
	 */
	protected void toggleSelection(JRadioButton radio) {
		if (radio.equals(getRadioPessoaFisica())) {
			getTfCNPJ().setEditable(false);
			getTfCPF().setEditable(true);
		} else {
			getTfCPF().setEditable(false);
			getTfCNPJ().setEditable(true);
		}

	}

	/**
	 * Whatever state the base class applies, the confirm button is left enabled afterwards.
	 */
	public void changeState(boolean state) {
		super.changeState(state);
		btSalvar.setEnabled(true);
	}

	/**
	 * If the cheque already has an id, only its dataRepasse is updated and saved, and field
	 * validation is skipped. Otherwise a new Cheque is built from the fields but not persisted
	 * here; the caller collects it through getCheque. A false return comes from failed
	 * validation or a failed update.
	 */
	public boolean salvarCadastro(ActionEvent ae) {	
			

		try {
			if ((cheque != null)&&(cheque.getIdCheque() !=null)) {
				// dataRepasse is set from dataPagamento, which is null unless the eight-argument
				// constructor supplied it. The Cheque returned by the update call replaces the
				// field.
				cheque.setDataRepasse(dataPagamento);;
				cheque = with().update(cheque, Session.getUsuario());
				
				dispose();
				return true;
			}
			
			if (validaCampos()) {
				Cheque ch = new Cheque();		
				ch.setAgencia(getTfAgencia().getText());
				
				// Paying takes the number from the lookup's description, and receiving takes it
				// from the plain number field. This matches the field setPagador left visible.
				if (contaPagar){
					//pagando
					ch.setChequeNumero(getLovCheque().getTfDescricao().getText());
					ch.setDataRepasse(dataPagamento);
				}else{
					//recebendo
					ch.setChequeNumero(getTfChequeNumero().getText());
				}
				// Only the document of the selected person type is copied, and its value holds
				// digits without the mask literals.
				if(getRadioPessoaFisica().isSelected()){
					ch.setCPF((String) getTfCPF().getValue());
				}else{
					ch.setCNPJ((String) getTfCNPJ().getValue());
				}				
				ch.setConta(getTfConta().getText());			
				ch.setBanco(getTfBanco().getText());
				ch.setSerie(getTfSerie().getText());
				ch.setTitular(getTfTitular().getText());
				ch.setValorCheque(getTfValorCheque().getValue());
				// The receipt date is converted to a timestamp, while the expected deposit date
				// stays a SQL date.
				ch.setDataRecebimento(DateUtil.getTimestamp(getDtRecebimento().getSQLDate()));
				ch.setDataPrevistaDeposito(getDtDataDeposito().getSQLDate());
				// Cheques built on this path start in the ABERTO situation.
				ch.setSituacao(Cheque.ABERTO);				
				ch.setDadosBasicos(Session.getUsuario(),true);
				
				if (conta != null){
					ch.setIdAgenciaContaOrigem(conta.getIdAgenciaConta());
					ch.setIdAgenciaConta(conta.getIdAgenciaConta());
				}
				
				// The profile id goes to supplier when paying and to payer when receiving.
				if (contaPagar){
					if (pagador != null) ch.setIdFornecedor(pagador.getIdPerfil());
				}else{
					if (pagador != null) ch.setIdPagador(pagador.getIdPerfil());					
				}
				
				
				cheque = ch;
				dispose();
				return true;
			}
		} catch (RemoteException e) {		
			e.printStackTrace();
			setOutputMessage("Não foi possível salvar o cheque!", e, ERROR);
			return false;
		} catch (GenericException e) {			
			e.printStackTrace();
			setOutputMessage("Não foi possível salvar o cheque!", e, ERROR);
			return false;
		}
		// Reached only when validaCampos fails, and validaCampos has already shown its warning.
		return false;
	}
	
	/**
	 * Clearing cheque lets the caller tell a cancel from a confirm, because getCheque returns null
	 * afterwards.
	 */
	public boolean actionVoltar(ActionEvent ae){
		cheque = null;
		return super.actionVoltar(ae);
	}

	/**
	 * Checks run in a fixed order and stop at the first gap with a warning: bank, branch, the
	 * number from the field that matches contaPagar, account, series, holder, amount, the document
	 * of the selected person type, then both dates. Text fields are judged after trimming.
	 */
	protected boolean validaCampos() {
		if (getTfBanco().getText().trim().isEmpty()) {
			setOutputMessage("Favor informar o Banco!", null, WARNING);
			return false;
		}
		if (getTfAgencia().getText().trim().isEmpty()) {
			setOutputMessage("Favor informar a Agência!", null, WARNING);
			return false;
		}
		if(contaPagar){
			if (getLovCheque().getTfDescricao().getText().trim().isEmpty()) {
				setOutputMessage("Favor informar o Número do Cheque!", null, WARNING);
				return false;
			}			
		}else{
			if (getTfChequeNumero().getText().trim().isEmpty()) {
				setOutputMessage("Favor informar o Número do Cheque!", null, WARNING);
				return false;
			}
		}
		
		if (getTfConta().getText().trim().isEmpty()) {
			setOutputMessage("Favor informar a Conta!", null, WARNING);
			return false;
		}

		if (getTfSerie().getText().trim().isEmpty()) {
			setOutputMessage("Favor informar a Série!", null, WARNING);
			return false;
		}
		if (getTfTitular().getText().trim().isEmpty()) {
			setOutputMessage("Favor informar o Titular!", null, WARNING);
			return false;
		}
		if (getTfValorCheque().getText().trim().isEmpty()) {
			setOutputMessage("Favor informar o Valor!", null, WARNING);
			return false;
		}
		
		// For CPF and CNPJ the committed value is tested rather than the text, because the masked
		// text still holds literals and '_' placeholders when nothing has been typed.
		if ((getRadioPessoaFisica().isSelected())&&(getTfCPF().getValue() == null)) {
			setOutputMessage("Favor informar o CPF!", null, WARNING);
			return false;
		}
		if ((getRadioPessoaJuridica().isSelected())&&(getTfCNPJ().getValue() == null)) {
			setOutputMessage("Favor informar o CNPJ!", null, WARNING);
			return false;
		}
		if (getDtRecebimento().getDate() == null) {
			setOutputMessage("Favor informar a Data de Recebimento!", null, WARNING);
			return false;
		}
		if (getDtDataDeposito().getDate() == null) {
			setOutputMessage("Favor informar a Data Prevista do Depósito!", null, WARNING);
			return false;
		}
		
		return true;
	}
	
	/**
	 * With a non-null cheque, copies holder and CPF, or else CNPJ, into the fields, then shows
	 * either the lookup or the plain number field according to contaPagar. A cheque with neither
	 * document only gets the visibility step. The pagador field is neither read nor written here.
	 */
	public void setPagador(){
	 if (cheque != null){
		
		 if (cheque.getCPF() != null){
			 tfTitular.setText(cheque.getTitular());
			 tfCPF.setValue(cheque.getCPF());
			 getRadioPessoaFisica().setSelected(true);
			 // setSelected alone would not run toggleSelection, which is why the radio's action is
			 // called directly.
			 getRadioPessoaFisica().getActionListeners()[0].actionPerformed(new ActionEvent(getRadioPessoaFisica(), 0, "selected"));
			}else if (cheque.getCNPJ() != null){
				tfTitular.setText(cheque.getTitular());
			 tfCNPJ.setValue(cheque.getCNPJ());
			 getRadioPessoaJuridica().setSelected(true);
			 getRadioPessoaJuridica().getActionListeners()[0].actionPerformed(new ActionEvent(getRadioPessoaJuridica(), 0, "selected"));
			}
	    
		 // Paying mode colors the lookup's description yellow and asks for focus there.
		 if (contaPagar){
				 lovCheque.setVisible(true);
				 tfChequeNumero.setVisible(false);
				 	 
				lovCheque.getTfDescricao().requestFocus();
				lovCheque.getTfDescricao().setBackground(Color.yellow);
			 
		 }else{
			 lovCheque.setVisible(false);
			 tfChequeNumero.setVisible(true);
		 }
	   }			
	}

	public Object populaObjeto(Object obj) {		
		return null;
	}

	/**
	 * Resets the amount field to valorSendoPago on each call. With a cheque, it fills every field
	 * from the cheque and locks them. Without one, it clears and unlocks them.
	 */
	public void refreshCampos() {
		tfValorCheque.setValue(valorSendoPago);
		if (cheque != null){
			tfBanco.setText(cheque.getBanco());
			tfBanco.setEditable(false);
			tfAgencia.setText(cheque.getAgencia());
			tfAgencia.setEditable(false);
			tfConta.setText(cheque.getConta());
			tfConta.setEditable(false);
			tfSerie.setText(cheque.getSerie());
			tfSerie.setEditable(false);
			tfTitular.setText(cheque.getTitular());
			tfTitular.setEditable(false);
			dtRecebimento.setValue(cheque.getDataRecebimento());
			dtRecebimento.setEnabled(false);
			dtDataDeposito.setValue(cheque.getDataPrevistaDeposito());
			dtDataDeposito.setEnabled(false);
			// The amount shown is the smaller of the two. A cheque of 80.00 against 100.00 shows
			// 80.00, while a cheque of 120.00 leaves 100.00.
			if (cheque.getValorCheque() < valorSendoPago){
				tfValorCheque.setValue(cheque.getValorCheque());
			}
			
			// A null or empty CPF is read as a legal-person cheque, and anything else as a natural
			// person. Both masked fields end read-only in either case.
			if ((cheque.getCPF() == null)||("".equals(cheque.getCPF()))){
				// setSelected fires no action here, so editability is set by hand below rather
				// than through toggleSelection.
				radioPessoaJuridica.setSelected(true);
				tfCNPJ.setText(cheque.getCNPJ());
				tfCNPJ.setEditable(false);
				tfCPF.setText("");
				tfCPF.setEditable(false);
			
				
				
			}else{
				radioPessoaFisica.setSelected(true);
				tfCPF.setText(cheque.getCPF());
				tfCPF.setEditable(false);
				tfCNPJ.setText("");
				tfCNPJ.setEditable(false);
			}
			
		}else{
			tfBanco.setText("");
			tfBanco.setEditable(true);
			tfAgencia.setText("");
			tfAgencia.setEditable(true);
			tfConta.setText("");
			tfConta.setEditable(true);
			tfSerie.setText("");			
			tfSerie.setEditable(true);
			tfTitular.setText("");
			tfTitular.setEditable(true);
			// The receipt date is cleared as well, dropping the current date it started with.
			dtRecebimento.setValue("");
			dtRecebimento.setEnabled(true);
			dtDataDeposito.setValue("");
			dtDataDeposito.setEnabled(true);
			
			// The empty state defaults to natural person, with CPF editable and CNPJ locked,
			// whereas initComponents starts on legal person.
			radioPessoaFisica.setSelected(true);
			tfCPF.setText("");
			tfCPF.setEditable(true);
			tfCNPJ.setText("");
			tfCNPJ.setEditable(false);
			
						
		}
	}

	protected void sobreEsteRegistro() {	
	}

	public void resultConsulta(Object obj) {	
	}

	/**
	 * Returns the confirmed Cheque after salvarCadastro, null after actionVoltar or an emptied
	 * lookup, and otherwise the cheque from the constructor or the lookup.
	 */
	public Cheque getCheque() {
		return cheque;
	}

	/**
	 * Only the field is swapped; the form fields are not refreshed.
	 */
	public void setCheque(Cheque cheque) {
		this.cheque = cheque;
	}
	public boolean getContaPagar(){
		return contaPagar;
	}
	
	/**
	 * Only the flag changes. The lookup or number field visibility set by setPagador is not
	 * recomputed, although validaCampos and salvarCadastro read the new value.
	 */
	public void setContaPagar(boolean pagar){
		this.contaPagar = pagar;
	}
	
}
