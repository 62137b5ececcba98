/*
 * Runs the screen for receiving payment on a bank slip (boleto). The operator enters a barcode or
 * a nosso número, the slip is fetched through BoletoManager, and refreshFrame fills in the payer,
 * the instructions and the amounts. The operator can then enter extra deductions or additions,
 * which focus handlers fold into the charged and received totals. After that the operator either
 * settles the whole slip through TransacaoManager or opens a per-transaction receipt form, and
 * both paths fetch the slip again afterwards. The shared state is the boleto field, the user field
 * (the session user, or a master user after an authorized deduction), and the charged and received
 * fields, which every calculation rewrites in place.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;

import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.Transacao;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "recebimento.boleto.codigo.barras")
public class FrameCadastroRecebimentoBoletoPadrao extends AbstractFrameCadastro {

	private static final long	serialVersionUID	= 1L;

	/**
	 * The slip being shown. Each lookup sets it to null first, so a failed or empty lookup leaves
	 * no slip. baixarBoleto, receberParcela and the individual-finance button all need it to be
	 * non-null with a non-null id before they act.
	 */
	private Boleto				boleto;

	@Component(value = "_metodoRecebimento", alwaysDisable = true)
	private TextField			tfBanco;

	@Component(value = "dataVencimento", alwaysDisable = true)
	private TextField	tfVencimento;

	@Component(value = "_codigoCedente", alwaysDisable = true)
	private TextField			tfAgencia;

	@Component(value = "_cedente", alwaysDisable = true)
	private TextField			tfCedente;

	@Component(value = "status", alwaysDisable = true)
	private TextField			tfStatus;

	@Component(value = "nossoNumero", alwaysEnable = true)
	private TextField			tfNossoNumero;

	@Component(value = "dataRecebimento", alwaysDisable = true)
	private TextField			tfDataDocumento;

	@Component(value = "idBoleto", alwaysDisable = true)
	private TextField			tfNumeroDocumento;

	@Component(value = "_carteira", alwaysDisable = true)
	private TextField			tfCarteira;

	@Component(value = "valorBoleto", alwaysDisable = true)
	private DoubleTextField		tfValorDocumento;

	@Component(alwaysDisable = true)
	private TextArea			tfInstrucoes;

	@Component(alwaysDisable = true)
	private DoubleTextField		tfValorDescontos;

	@Component(alwaysDisable = true)
	private DoubleTextField		tfMultaMora;

	@Component(alwaysDisable = true)
	private TextArea			tfSacado;

	/**
	 * Has no property name in its annotation and is written only by refreshFrame and the
	 * calculation methods. It holds the running charged amount, which each deduction or addition
	 * replaces with the new total, so it is an accumulator rather than a fixed base.
	 */
	@Component(alwaysDisable = true)
	private DoubleTextField		tfValorCobrado;

	/**
	 * Enter here runs findBoletoByCodigoBarras. The field stays enabled so a new slip can be
	 * looked up at any time.
	 */
	@Component(alwaysEnable=true)
	private TextField	tfCodigoBarras;

	@Component(alwaysDisable = true)
	private DoubleTextField		tfValorRecebido;

	/**
	 * Not annotated and created in initComponents as non-editable. Only a successful lookup makes
	 * it editable. Its value is passed to the manager as the manual charges when the slip is
	 * settled.
	 */
	private DoubleTextField		tfOutrosAcrescimos;

	/**
	 * Created like tfOutrosAcrescimos and made editable only after a lookup succeeds. Leaving it
	 * runs the limit and permission checks in calculaOutrasDeducoes. Its value is passed as the
	 * manual discounts when the slip is settled.
	 */
	private DoubleTextField		tfOutrasDeducoes;

	private Panel				panelCodigoBarras;

	private Panel				panelNossoNumero;

	public FrameCadastroRecebimentoBoletoPadrao(Window w, boolean modal) {
		super(w, modal);
		this.changeState(false);
		// Asks for focus on the barcode field so the first input goes to the barcode lookup.
		tfCodigoBarras.requestFocusInWindow();
	}

	/**
	 * Filled by preencheSacado, read once by refreshFrame and then set to null there. It is valid
	 * only between those two calls.
	 */
	private StringBuilder	sacado		= new StringBuilder();

	/**
	 * Has the same life cycle as sacado but is filled by preencheInstrucoes: rebuilt on each
	 * refresh, read once, then set to null.
	 */
	private StringBuilder	instrucoes	= new StringBuilder();

	/**
	 * Permission key checked for the current user and handed to the master-login form when the
	 * user lacks it.
	 */
	private String			permissaoDesconto	= "realizar.desconto.acima.permitido";

	private Botao			btBaixarBoleto;

	private Botao			btReceberParcela;

	private Botao			btFinanceiroIndividual;

	/**
	 * User passed to receberBoletoPorCodigoBarras when the slip is settled. It starts as the
	 * session user, is replaced by an authorizing master user in calculaOutrasDeducoes, and goes
	 * back to the session user on every refreshFrame.
	 */
	private Usuario user = Session.getUsuario();

	/**
	 * Builds two columns. On the left are the identifying fields, the barcode entry and the button
	 * row. On the right are the amounts from document value down to paid value, stacked in rows 0
	 * to 7. After the layout, the Enter and focus listeners are wired to chain the amount fields
	 * together.
	 */
	public void initComponents() {
		initTelaInfo("Recebimento de Boleto", "", null);
		panelNorth.setVisible(false);

		GridBagConstraints grid = new GridBagConstraints();

		Panel panelEsquerda = new Panel();
		panelEsquerda.setLayout(new GridBagLayout());

		Panel panelBanco = new Panel();
		panelBanco.setText("Banco");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 0;
		grid.gridwidth = 2;
		grid.fill = GridBagConstraints.BOTH;
		tfBanco.setPreferredSize(new Dimension(410, 21));
		panelBanco.add(tfBanco);
		panelEsquerda.add(panelBanco, grid);

		Panel panelVencimento = new Panel();
		panelVencimento.setText("Vencimento");
		grid = new GridBagConstraints();
		grid.gridx = 2;
		grid.gridy = 0;
		tfVencimento.setPreferredSize(new Dimension(200, 21));
		panelVencimento.add(tfVencimento);
		panelEsquerda.add(panelVencimento, grid);

		Panel panelCedente = new Panel();
		panelCedente.setText("Cedente");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 1;
		grid.gridwidth = 2;
		grid.fill = GridBagConstraints.BOTH;
		tfCedente.setPreferredSize(new Dimension(410, 21));
		panelCedente.add(tfCedente);
		panelEsquerda.add(panelCedente, grid);

		Panel panelStatus = new Panel();
		panelStatus.setText("Status");
		grid = new GridBagConstraints();
		grid.gridx = 2;
		grid.gridy = 1;
		tfStatus.setPreferredSize(new Dimension(200, 21));
		panelStatus.add(tfStatus);
		panelEsquerda.add(panelStatus, grid);

		Panel panelDataDocumento = new Panel();
		panelDataDocumento.setText("Data Documento");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 2;
		tfDataDocumento.setPreferredSize(new Dimension(200, 21));
		panelDataDocumento.add(tfDataDocumento);
		panelEsquerda.add(panelDataDocumento, grid);

		Panel panelNumeroDocumento = new Panel();
		panelNumeroDocumento.setText("Numero Documento");
		grid = new GridBagConstraints();
		grid.gridx = 1;
		grid.gridy = 2;
		tfNumeroDocumento.setPreferredSize(new Dimension(200, 21));
		panelNumeroDocumento.add(tfNumeroDocumento);
		panelEsquerda.add(panelNumeroDocumento, grid);

		Panel panelCarteira = new Panel();
		panelCarteira.setText("Carteira");
		grid = new GridBagConstraints();
		grid.gridx = 2;
		grid.gridy = 2;
		tfCarteira.setPreferredSize(new Dimension(200, 21));
		panelCarteira.add(tfCarteira);
		panelEsquerda.add(panelCarteira, grid);

		Panel panelInstrucoes = new Panel();
		panelInstrucoes.setText("Instruções");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 3;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridwidth = 3;
		tfInstrucoes.setPreferredSize(new Dimension(620, 66));
		panelInstrucoes.add(tfInstrucoes);
		panelEsquerda.add(panelInstrucoes, grid);

		Panel panelSacado = new Panel();
		panelSacado.setText("Sacado");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 4;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridwidth = 3;
		tfSacado.setPreferredSize(new Dimension(620, 66));
		panelSacado.add(tfSacado);
		panelEsquerda.add(panelSacado, grid);

		panelCodigoBarras = new Panel();
		panelCodigoBarras.setText("Código de Barras");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 5;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridwidth = 3;
		tfCodigoBarras.setEditable(true);
		tfCodigoBarras.setPreferredSize(new Dimension(620, 22));
		panelCodigoBarras.add(tfCodigoBarras);
		panelEsquerda.add(panelCodigoBarras, grid);
		
		btBaixarBoleto = new Botao(this, "Baixar Boleto");
		// A mouse listener fires whether or not the button is enabled. This check keeps a click
		// from settling the slip while isBoletoPagoBotoes has the button disabled.
		btBaixarBoleto.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if(btBaixarBoleto.isEnabled()){
					baixarBoleto(null);
				}
			}
		});
		
		btReceberParcela = new Botao(this, "Receber Parcela");
		// Uses the same enabled check, so a partial receipt cannot start on a slip that is already
		// received or has a zero total.
		btReceberParcela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if(btReceberParcela.isEnabled()){
					receberParcela(null);
				}
			}
		});
		
		btFinanceiroIndividual = new Botao(this, "Finan. Individual");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Looks up the payer profile by the slip's payer id and opens that payer's
				// financial form as a modal child. Any failure in the lookup or in opening the
				// form is shown to the operator, and this screen stays unchanged.
				if (boleto!=null && boleto.getIdBoleto() != null) {
					Perfil p;
					try {
						p = new Perfil();
						p.setIdPerfil(boleto.getIdPagador());
						p = with().findByOnlyPrimaryKey(p, Session.getUsuario());
						FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(FrameCadastroRecebimentoBoletoPadrao.this, true, p);
						GuiSecurity.show(FrameCadastroRecebimentoBoletoPadrao.this, fc);
					} catch (Exception e2) {
						e2.printStackTrace();
						MessagesDialog.showException(FrameCadastroRecebimentoBoletoPadrao.this, e2);
					}

				}else{
					MessagesDialog.informMessage(FrameCadastroRecebimentoBoletoPadrao.this, "Selecione um Boleto primeiro.");
				}
			}
		});
		
		Panel panelBotoes = new Panel();
		panelBotoes.add(btBaixarBoleto, grid().line(0).col(0).west());
		panelBotoes.add(btReceberParcela,grid().line(0).col(1).west());
		panelBotoes.add(btFinanceiroIndividual, grid().line(0).col(2).west()); 
		panelBotoes.add(btVoltar, grid().line(0).col(3).west());
		panelBotoes.add(new Panel(), grid().line(0).col(4).west().expandHorizontal());
		
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 6;
		grid.gridwidth = 3;
		panelEsquerda.add(panelBotoes, grid().line(6).col(0).west().width(3).expandHorizontal());
		
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 0;
		panelCenter.add(panelEsquerda, grid);

		Panel panelDireita = new Panel();
		
		Panel panelAgencia = new Panel();
		panelAgencia.setText("Agência / Cod. Cedente");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 0;
		tfAgencia.setPreferredSize(new Dimension(150, 22));
		panelAgencia.add(tfAgencia);
		panelDireita.add(panelAgencia, grid);
		
		panelNossoNumero = new Panel();
		panelNossoNumero.setText("Nosso Número");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 1;
		tfNossoNumero.setEditable(true);
		tfNossoNumero.setPreferredSize(new Dimension(150, 22));
		panelNossoNumero.add(tfNossoNumero);
		panelDireita.add(panelNossoNumero, grid);
		
		Panel panelValorDocumento = new Panel();
		panelValorDocumento.setText("(=) Valor Documento");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 2;
		tfValorDocumento.setPreferredSize(new Dimension(150, 22));
		panelValorDocumento.add(tfValorDocumento);
		panelDireita.add(panelValorDocumento, grid);
		
		Panel panelDescontosAbatimento = new Panel();
		panelDescontosAbatimento.setText("(-) Descontos Abatimentos");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 3;
		tfValorDescontos.setPreferredSize(new Dimension(150, 22));
		panelDescontosAbatimento.add(tfValorDescontos);
		panelDireita.add(panelDescontosAbatimento, grid);
		
		Panel panelOutrasDeducoes = new Panel();
		panelOutrasDeducoes.setText("(-) Outras Deduções");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 4;
		tfOutrasDeducoes = new DoubleTextField();
		tfOutrasDeducoes.setEditable(false);
		tfOutrasDeducoes.setPreferredSize(new Dimension(150, 22));
		panelOutrasDeducoes.add(tfOutrasDeducoes);
		panelDireita.add(panelOutrasDeducoes, grid);
		
		Panel panelMoraMulta = new Panel();
		panelMoraMulta.setText("(+) Multa Mora");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 5;
		tfMultaMora.setPreferredSize(new Dimension(150, 22));
		panelMoraMulta.add(tfMultaMora);
		panelDireita.add(panelMoraMulta, grid);
		
		Panel panelOutrosAcrescimos = new Panel();
		panelOutrosAcrescimos.setText("(+) Outros Acréscimos");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 6;
		tfOutrosAcrescimos = new DoubleTextField();
		tfOutrosAcrescimos.setEditable(false);
		tfOutrosAcrescimos.setPreferredSize(new Dimension(150, 22));
		panelOutrosAcrescimos.add(tfOutrosAcrescimos);
		panelDireita.add(panelOutrosAcrescimos, grid);
		
		Panel panelValorPago = new Panel();
		panelValorPago.setText("(=) Valor Pago");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 7;
		tfValorRecebido.setPreferredSize(new Dimension(150, 22));
		panelValorPago.add(tfValorRecebido);
		panelDireita.add(panelValorPago, grid);

		grid = new GridBagConstraints();
		grid.gridx = 1;
		grid.gridy = 0;
		panelCenter.add(panelDireita, grid);
		panelSouth.setVisible(false);

		// Pressing Enter in the barcode field runs the barcode lookup.
		tfCodigoBarras.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				FrameCadastroRecebimentoBoletoPadrao.this.findBoletoByCodigoBarras(null);
				
			}
		});
		
		tfCodigoBarras.requestFocus();
		
		// Pressing Enter in the nosso número field runs the lookup by that number.
		tfNossoNumero.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroRecebimentoBoletoPadrao.this.findBoletoByNossoNumero(null);
				
			}
		});
		
		// Leaving the deductions field validates the new deduction against the charged amount,
		// checks permission, and then subtracts it.
		tfOutrasDeducoes.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent arg0) {
				FrameCadastroRecebimentoBoletoPadrao.this.calculaOutrasDeducoes();
			}
			
			@Override
			public void focusGained(FocusEvent arg0) {
				// Resets both totals to the boleto's updated value and zeroes the extras each time
				// this field is entered. A new deduction is then applied to the base, not stacked
				// on an earlier one. Example: updated value 100, deduction 10 gives 90;
				// re-entering shows 100 again. Nothing is reset while no boleto is loaded.
				if (FrameCadastroRecebimentoBoletoPadrao.this.boleto == null) {
					return;
				}
				FrameCadastroRecebimentoBoletoPadrao.this.tfValorCobrado.setValue(FrameCadastroRecebimentoBoletoPadrao.this.boleto.get_valor_atualizado());
				FrameCadastroRecebimentoBoletoPadrao.this.tfValorRecebido.setValue(FrameCadastroRecebimentoBoletoPadrao.this.boleto.get_valor_atualizado());
				FrameCadastroRecebimentoBoletoPadrao.this.tfOutrosAcrescimos.setValue(new Double(0));
			}
		});
		
		// Enter moves focus to the additions field. This triggers the deduction's focusLost and
		// then the additions' focusGained, in that order.
		tfOutrasDeducoes.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				tfOutrosAcrescimos.requestFocus();
			}
		});
		
		tfOutrosAcrescimos.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				FrameCadastroRecebimentoBoletoPadrao.this.calculaAcrescimo();
			}
			
			// Takes the current addition back off the charged amount before a new one is typed, so
			// leaving the field adds only the new value. Example: charged 105 with addition 5
			// becomes 100. Leaving with 8 then gives 108, not 113.
			@Override
			public void focusGained(FocusEvent e) {
				FrameCadastroRecebimentoBoletoPadrao.this.tfValorRecebido.setValue(FinanceiroUtil.subtrai(FrameCadastroRecebimentoBoletoPadrao.this.tfValorCobrado.getValue(), FrameCadastroRecebimentoBoletoPadrao.this.tfOutrosAcrescimos.getValue(), 2));
				FrameCadastroRecebimentoBoletoPadrao.this.tfValorCobrado.setValue(FrameCadastroRecebimentoBoletoPadrao.this.tfValorRecebido.getValue());
			}
		});
		
		// Enter moves focus to the received field, so focusLost applies the addition before the
		// operator moves on.
		tfOutrosAcrescimos.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				tfValorRecebido.requestFocus();
			}
		});
		
		
	}

	/**
	 * refreshFrame calls this before writing its computed fields, so those writes come after
	 * whatever refreshCampos sets from the slip.
	 */
	public void setObjeto(Object objeto) {
		this.boleto = (Boleto) objeto;
		refreshCampos();
	}

	public Object getObjeto() {
		return this.boleto;
	}
	
	@Override
	public Object newInstanceObject() {
		return new Boleto();
	}
	
	

	/**
	 * Settles the whole slip, but only when it is loaded and ABERTO. A null deduction or addition
	 * is sent as 0.0. The received value comes from tfValorRecebido, which already includes both
	 * adjustments. On success the slip is fetched again by the text in the nosso número field. If
	 * that returns null, the old values stay on screen while boleto is null, so later actions ask
	 * for a slip.
	 */
	public void baixarBoleto(Object object) {
		if (this.boleto != null && this.boleto.getIdBoleto() != null) {
			if (!Boleto.ABERTO.equals(this.boleto.getStatus())) {
				MessagesDialog.informMessage(this, "Somete transações em ABERTO podem ser realizadas baixas por boleto");
				return;
			}

			try {
				Double encargosManuais = 0.0;
				Double descontosManuais = 0.0;
				if(tfOutrasDeducoes.getValue()!=null){
					descontosManuais = tfOutrasDeducoes.getValue();
				}
				if(tfOutrosAcrescimos.getValue()!=null){
					encargosManuais = tfOutrosAcrescimos.getValue();
				}
				// Set on the slip before the manager call so the manager gets the total the
				// operator sees, not a value it recomputes.
				boleto.setValorRecebido(tfValorRecebido.getValue());
				with(TransacaoManager.class).receberBoletoPorCodigoBarras(boleto,encargosManuais,descontosManuais,user);

				// Offered only after the manager call returns without an exception. A failure
				// skips the receipt and the reload.
				if (MessagesDialog.confirmMessageSimNao(this, "Imprimir recibo", "Boleto baixado com suscesso! \n Deseja imprimir o recibo? ")) {
					gerarRecibo();
				}
				
				boleto = with(BoletoManager.class).findBoletoAlunoByNossoNumero(tfNossoNumero.getText(), Session.getUsuario());
				
				if(boleto!=null){
					refreshFrame();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		} else {
			MessagesDialog.informMessage(this, "Selecione um Boleto bancário.");
		}
	}

	/**
	 * Empty and protected, so no receipt is produced here unless a subclass overrides it.
	 */
	protected void gerarRecibo() {
	}
	
	/**
	 * Opens a modal receipt form for the slip's transactions instead of settling the whole slip.
	 * Afterwards it fetches the slip again by nosso número and offers a receipt only if the status
	 * has moved away from ABERTO. A partial receipt leaves the slip ABERTO and shows no prompt.
	 */
	public void receberParcela(Object object) {
		if (this.boleto != null && this.boleto.getIdBoleto() != null) {
			if (!Boleto.ABERTO.equals(this.boleto.getStatus())) {
				MessagesDialog.informMessage(this, "Não é possivel realizar o recebimento, o boleto selecionado não esta em ABERTO");
				return;
			}
			ArrayList<Transacao> transacoes = null;
			try {
				transacoes = with(BoletoManager.class).getTransacoes(boleto, Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return;
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return;
			}
			// A null or empty result is reported the same way as having nothing selected.
			if (transacoes != null && transacoes.size() > 0) {
				// The child form gets the transaction list and the slip id, and does its own
				// receiving.
				FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(this, true, transacoes);
				fc.getTfIdBoleto().setValue(boleto.getIdBoleto());
				GuiSecurity.show(this, fc);
				try {
					// If this reload throws, boleto keeps its previous value, and refreshFrame
					// below redraws the earlier slip.
					boleto = with(BoletoManager.class).findBoletoAlunoByNossoNumero(tfNossoNumero.getText(), Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
				if (boleto != null && !Boleto.ABERTO.equals(boleto.getStatus()) && MessagesDialog.confirmMessageSimNao(this, "Imprimir recibo", "Boleto baixado com suscesso! \n Deseja imprimir o recibo? ")) {
					gerarRecibo();
				}
				// Runs even when the reload returned null. In that case refreshFrame does nothing,
				// because it requires a slip.
				refreshFrame();
			}else{
				MessagesDialog.informMessage(this,"Selecione um boleto");
			}
		} else {
			MessagesDialog.informMessage(this, "Selecione um Boleto bancário.");
		}
	}

	public void voltar(Object object) {
		this.dispose();
	}
	
	/**
	 * Adds the addition to the charged amount and writes the result into both the received and
	 * charged fields. Example: charged 100, addition 5 gives 105 in both. Applying it twice would
	 * stack, which is why the additions' focusGained subtracts first.
	 */
	public void calculaAcrescimo(){
		this.tfValorRecebido.setValue(FinanceiroUtil.soma(this.tfValorCobrado.getValue(), this.tfOutrosAcrescimos.getValue(), 2));
		this.tfValorCobrado.setValue(this.tfValorRecebido.getValue());
	}
	
	/**
	 * Mirrors calculaAcrescimo. It subtracts the deduction and writes the result into both the
	 * received and charged fields. Example: charged 100, deduction 10 gives 90 in both. The
	 * deductions' focusGained resets both to the updated value, so a new deduction starts from the
	 * base again.
	 */
	public void calculaDeducao(){
		this.tfValorRecebido.setValue(FinanceiroUtil.subtrai(this.tfValorCobrado.getValue(),this.tfOutrasDeducoes.getValue(),2));
		this.tfValorCobrado.setValue(this.tfValorRecebido.getValue());
	}
	

	/**
	 * Runs when the deductions field loses focus. A deduction larger than the charged amount is
	 * rejected: for example, 120 against 100 shows an error, resets the field to 0 and returns
	 * focus to it, with no recalculation. Otherwise the amount is compared with an allowed
	 * discount and may need a master user's approval. Only after those checks pass does
	 * calculaDeducao apply it.
	 */
	public void calculaOutrasDeducoes() {
		
		if(this.tfOutrasDeducoes.getValue()!=null){
			if(this.tfOutrasDeducoes.getValue()>this.tfValorCobrado.getValue()){
				MessagesDialog.errorMessage(this, "Valor de dedução não pode ser maior que o valor cobrado.");
				this.tfOutrasDeducoes.setValue(new Double(0));
				this.tfOutrasDeducoes.requestFocus();
				return;
			}
		}
		
		double valorEncargos = 0.0;
		double valorDescontos = 0.0;
		// Both inputs are fixed at zero here, so the allowed discount comes from zero and zero,
		// and any positive deduction goes to the permission check below.
		double descontoPermitido = FinanceiroUtil.subtrai(valorEncargos, valorDescontos, 2);
		
		// deductions above the allowed amount require a master user's authorization
		if (this.tfOutrasDeducoes.getValue()!=null && (this.tfOutrasDeducoes.getValue() > descontoPermitido)) {
			if (!PermissoesController.getInstance().validaPermissao(this, this.permissaoDesconto)) {
				FrameLoginUsuarioMaster flum = new FrameLoginUsuarioMaster(this, this.permissaoDesconto);
				@SuppressWarnings("unused")
				FrameConfig fc = new FrameConfig(this, flum);
				// No user coming back from the master login means the deduction is refused. The
				// field is set to 0.0 and nothing is recalculated.
				if (flum.getUsuario() == null) {
					this.tfOutrasDeducoes.setValue(0.0);
					return;
				} else {
					// The authorizing master user replaces the session user until the next boleto
					// is loaded. baixarBoleto passes this user to receberBoletoPorCodigoBarras,
					// while lookups keep using Session.getUsuario().
					this.user = flum.getUsuario();
				}
			}
		}
		
		calculaDeducao();

	}
	
	/**
	 * Looks up by nosso número and does nothing when the field is empty, leaving boleto null and
	 * the screen as it was. When a slip is found, the adjustment fields are made editable before
	 * the refresh. A slip that is not found, or a remote or persistence error, clears the screen
	 * through limparFrame.
	 */
	public void findBoletoByNossoNumero(Object object){
		try {
			this.boleto = null;
			if(!this.tfNossoNumero.getText().equals("")){
				this.boleto =  with(BoletoManager.class).findBoletoAlunoByNossoNumero(tfNossoNumero.getText(), Session.getUsuario());
				if(this.boleto!=null){
					this.tfOutrasDeducoes.setEditable(true);
					this.tfOutrosAcrescimos.setEditable(true);
					this.refreshFrame();
					isBoletoPago();
				}else{
					MessagesDialog.informMessage(this, "Nenhum boleto encontrado com os dados informados");
					this.limparFrame();
				}
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			this.limparFrame();
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			this.limparFrame();
		}
	}
	
	
	/**
	 * Only warns that the slip is already RECEIVED and does not stop it from being shown. Blocking
	 * the actions is left to isBoletoPagoBotoes, which refreshFrame runs before this call.
	 */
	public void isBoletoPago(){
		if(this.boleto.getStatus().equals(Boleto.RECEBIDO)){
			MessagesDialog.informMessage(this, "O boleto selecionado já está com o status RECEBIDO");
		}
	}
	
	
	/**
	 * Follows the same steps as findBoletoByNossoNumero but searches by the full barcode text,
	 * using a BoletoManager from FacadeFactoryLocal. Here the adjustment fields become editable
	 * only after the refresh and the paid-status warning.
	 */
	public void findBoletoByCodigoBarras(Object object) {
		try {
			this.boleto = null;
			if (!this.tfCodigoBarras.getText().equals("")) {
				BoletoManager bm = FacadeFactoryLocal.newInstance(BoletoManager.class);
				this.boleto = bm.findByCodigoBarras(tfCodigoBarras.getText(), Session.getUsuario());
				if (this.boleto != null) {
					this.refreshFrame();
					isBoletoPago();
					this.tfOutrasDeducoes.setEditable(true);
					this.tfOutrosAcrescimos.setEditable(true);
				} else {
					MessagesDialog.informMessage(this, "Nenhum boleto encontrado com os dados informados");
					this.limparFrame();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			this.limparFrame();
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			this.limparFrame();
		}

	}
	
	/**
	 * Enables both settle buttons only when the slip is not RECEBIDO and the received total is not
	 * zero. Example: an updated value of 0.0 disables them even on an open slip. It must run after
	 * tfValorRecebido is written, as at the end of refreshFrame.
	 */
	private void isBoletoPagoBotoes() {
		if (!this.boleto.getStatus().equals(Boleto.RECEBIDO) && this.tfValorRecebido.getValue().doubleValue()!=0.0) {
			btBaixarBoleto.setEnabled(true);
			btReceberParcela.setEnabled(true);
		} else {
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
		}
	}
	
	/**
	 * Builds one line per bank instruction, each ending in a newline. On a remote or persistence
	 * error the exception is only printed, and whatever text was built so far is shown.
	 */
	private void preencheInstrucoes(Boleto boleto) {
		this.instrucoes = new StringBuilder();
		try {
			ArrayList<BoletoInstrucaoBancaria> insts = with(BoletoManager.class).findBoletoInstrucaoBancariaParaImpressao(boleto.getIdBoleto(), Session.getUsuario());
			for(BoletoInstrucaoBancaria bib : insts){
				instrucoes.append(bib.instrucao());
				instrucoes.append("\n");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds three lines. The first is the name and formatted CPF. The second is the street,
	 * number and complement, joined by ", ". The third is the postal code, neighbourhood and city.
	 * Separators are added only next to parts that are present, so a payer with a name but no CPF
	 * gets just the name on the first line. The line breaks are always added. Errors are only
	 * printed, leaving the partial text.
	 */
	private void preencheSacado(Boleto boleto) {
		this.sacado = new StringBuilder();
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Perfil pagador = new Perfil();
			pagador.setIdPerfil(boleto.getIdPagador());
			pagador = om.findByOnlyPrimaryKey(pagador, Session.getUsuario());
			if(pagador.getNome()!=null){
				this.sacado.append( pagador.getNome() );
			}
			if(pagador.getCpf()!=null){
				this.sacado.append( ", ");
				this.sacado.append(StringUtil.getFormattedCpf(pagador.getCpf()));
			}
			
			this.sacado.append( "\n" );
			
			if(pagador.getLogradouro()!=null){
				this.sacado.append( pagador.getLogradouro() );
			}
			if(pagador.getNumero()!=null){
				this.sacado.append( ", ");
				this.sacado.append(pagador.getNumero());
			}
			if(pagador.getComplemento()!=null){
				this.sacado.append( ", ");
				this.sacado.append(pagador.getComplemento());
			}
			this.sacado.append( "\n" );
			if(pagador.getCep()!=null){
				this.sacado.append( pagador.getCep() );
				this.sacado.append(" ");
			}
			if(pagador.getBairro()!=null){
				this.sacado.append( pagador.getBairro() );
				this.sacado.append( " - ");
			}
			
			if(pagador.get_cidade()!=null){
				this.sacado.append(pagador.get_cidade());
			}
			
			
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole screen for the current slip. The payer and instruction text is built
	 * first, then the receipt date is set to today, then the updated value is calculated, then
	 * setObjeto runs, and finally the fields are overwritten. Adjustments are reset to zero and
	 * the charged and received fields to the updated value. The user goes back to the session user
	 * and the buttons are re-evaluated. A remote or persistence error shows the exception and
	 * disables both settle buttons.
	 */
	public void refreshFrame() {
		try {
			if (this.boleto != null) {
				preencheSacado(this.boleto);
				preencheInstrucoes(this.boleto);
				BoletoManager tm = FacadeFactoryLocal.newInstance(BoletoManager.class);
				// Set on the in-memory slip before calculaValorAtualizadoBoleto, so that call sees
				// today as the receipt date.
				this.boleto.setDataRecebimento(new Date(System.currentTimeMillis()));
				Double valorAtualizado = tm.calculaValorAtualizadoBoleto(this.boleto,Session.getUsuario());
				
				setObjeto(boleto);
				
				this.tfDataDocumento.setText(DateUtil.getDataDDMMYYYY(this.boleto.getDataEmissao()));
				this.tfVencimento.setText(DateUtil.getDataDDMMYYYY(this.boleto.getDataVencimento()));
				this.tfAgencia.setText(this.boleto.get_numeroAgencia() + " / " + this.boleto.get_codigoCedente());
				this.tfInstrucoes.setValue(this.instrucoes.toString());
				// Both builders are set to null after use. The next refresh must call
				// preencheSacado and preencheInstrucoes again before reading them, as it does at
				// the top of this method.
				this.instrucoes = null;
				this.tfSacado.setValue(this.sacado.toString());
				this.sacado = null;
				this.tfValorDocumento.setValue(this.boleto.getValorBoleto());
				this.tfValorDescontos.setValue(0.0);
				this.tfMultaMora.setValue(0.0);
				this.tfValorCobrado.setValue(valorAtualizado);
				this.tfValorRecebido.setValue(valorAtualizado);
				this.tfOutrasDeducoes.setValue(new Double(0));
				this.tfOutrosAcrescimos.setValue(new Double(0));
				// An authorization given by a master user for one slip does not carry over to the
				// next slip or refresh.
				this.user = Session.getUsuario();
				this.isBoletoPagoBotoes();
			}
		}catch(RemoteException e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
		}catch(GenericException e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
		}

	}

	/**
	 * Both finders set boleto to null before calling this, so refreshCampos runs with no slip
	 * loaded.
	 */
	public void limparFrame(){
		this.refreshCampos();
	}

}
