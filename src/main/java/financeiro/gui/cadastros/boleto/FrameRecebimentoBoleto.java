/*
 * Provides a screen for receiving a boleto. The operator finds it by bar code or by nosso número,
 * checks its data and either settles it directly (baixa) or pays its transactions on a separate
 * screen. Each search stores the result in the shared boleto field and passes it through
 * validaOrg. refreshFrame then fills the payer and instruction text, computes the updated value,
 * clears manual adjustments and enables the buttons. Focus listeners on the deduction and addition
 * fields keep the charged and paid values in step. After a baixa, or after the transaction screen,
 * the boleto is reloaded by nosso número and receipts can be printed.
 */
package financeiro.gui.cadastros.boleto;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.printers.ImpressoraController;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.FrameCadastroTransacaoRecebimento;
import financeiro.gui.cadastros.FrameLoginUsuarioMaster;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.printers.PrinterMatricialDefaultFinanceiro;
import financeiro.printers.UtilPrinterFinanceiro;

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

import javax.swing.JOptionPane;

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

/**
 * Holds one boleto at a time in the boleto field, and every action button works on that instance.
 */
@Permissao(type = "FORM", value = "recebimento.boleto.codigo.barras")
public class FrameRecebimentoBoleto extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means nothing is selected. Each search resets it to null before looking up, and an org
	 * check that fails sets it back to null. Each action method tests it before doing anything.
	 */
	protected Boleto boleto;
	
	@Component(value = "_metodoRecebimento", alwaysDisable = true)
	private TextField tfBanco;
	@Component(value = "dataVencimento", alwaysDisable = true)
	private TextField tfVencimento;
	@Component(value = "_codigoCedente", alwaysDisable = true)
	private TextField tfAgencia;
	@Component(value = "_cedente", alwaysDisable = true)
	private TextField tfCedente;
	@Component(value = "status", alwaysDisable = true)
	private TextField tfStatus;
	@Component(value = "nossoNumero", alwaysEnable = true)
	private TextField tfNossoNumero;
	@Component(value = "dataRecebimento", alwaysDisable = true)
	private TextField tfDataDocumento;
	@Component(value = "idBoleto", alwaysDisable = true)
	private TextField tfNumeroDocumento;
	@Component(value = "_carteira", alwaysDisable = true)
	private TextField tfCarteira;
	@Component(value = "valorBoleto", alwaysDisable = true)
	private DoubleTextField tfValorDocumento;
	@Component(alwaysDisable = true)
	private TextArea tfInstrucoes;
	@Component(alwaysDisable = true)
	private DoubleTextField tfValorDescontos;
	@Component(alwaysDisable = true)
	private DoubleTextField tfMultaMora;
	@Component(alwaysDisable = true)
	private TextArea tfSacado;
	/**
	 * Holds the running charged value. The addition and deduction listeners read it and write it,
	 * and tfValorRecebido is always set from it.
	 */
	@Component(alwaysDisable = true)
	private DoubleTextField tfValorCobrado;
	/**
	 * tfCodigoBarras and tfNossoNumero are the only entry fields; Enter in either one runs the
	 * matching search set up in initComponents.
	 */
	@Component(alwaysEnable = true)
	private TextField tfCodigoBarras;
	@Component(alwaysDisable = true)
	private DoubleTextField tfValorRecebido;

	private DoubleTextField tfOutrosAcrescimos;
	private DoubleTextField tfOutrasDeducoes;

	/**
	 * Kept as fields, unlike the other label panels; nothing else in this class reads them after
	 * initComponents.
	 */
	private Panel panelCodigoBarras;

	private Panel panelNossoNumero;
	
	/**
	 * Construtor da FrameRecebimentoBoleto
	 * 
	 * @param parent
	 * @param modal
	 */
	public FrameRecebimentoBoleto(Window parent, boolean modal) {
		super(parent, modal);
		changeState(false);
		// Puts the cursor in the bar code field so the frame opens ready for a bar code.
		tfCodigoBarras.requestFocusInWindow();

	}

	/**
	 * Built by preencheSacado and set to null by refreshFrame after use, so it is only valid
	 * between those two steps.
	 */
	private StringBuilder sacado = new StringBuilder();

	/**
	 * Same lifecycle as sacado, filled by preencheInstrucoes with one bank instruction per line.
	 */
	private StringBuilder instrucoes = new StringBuilder();

	/**
	 * Permission key checked when a deduction exceeds the allowed amount; it is also passed to the
	 * master login frame so that login checks the same right.
	 */
	private String permissaoDesconto = "realizar.desconto.acima.permitido";

	/**
	 * Both settlement buttons are switched by isBoletoPagoBotoes and disabled whenever a reload or
	 * refresh fails.
	 */
	private Botao btBaixarBoleto;

	private Botao btReceberParcela;

	private Botao btFinanceiroIndividual;
	
	/**
	 * Taken from the session when the frame is built. After a master login authorises a deduction
	 * it is replaced until a boleto is loaded again (refreshFrame, also after a baixa), which
	 * zeroes the deduction and goes back to the session user. It is the user passed to
	 * receberBoletoPorCodigoBarras.
	 */
	private Usuario user = Session.getUsuario();
	
	@Override
	public void initComponents() {

		initTelaInfo("Recebimento de Boleto", "", null);
		panelNorth.setVisible(false);
		
		// A fresh GridBagConstraints is created for every cell so that settings from one cell,
		// such as gridwidth 2 or fill BOTH, do not carry over into the next.
		GridBagConstraints grid = new GridBagConstraints();
		
		///////////////// PAINEL ESQUERDO

		Panel panelEsquerda = new Panel();		
		// Left side is a three-column grid. Rows 0 and 1 hold a two-column field plus one narrow
		// field, row 2 holds three fields, rows 3 to 5 span all three columns and row 6 holds the
		// buttons.
		panelEsquerda.setLayout(new GridBagLayout());
		
		Panel panelBanco = new Panel();
		panelBanco.setText("Banco");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 0;
		grid.gridwidth = 2;
		grid.fill = GridBagConstraints.BOTH;
		tfBanco.setPreferredSize(410);
		panelBanco.add(tfBanco);
		panelEsquerda.add(panelBanco, grid);
		
		Panel panelVencimento = new Panel();
		panelVencimento.setText("Vencimento");
		grid = new GridBagConstraints();
		grid.gridx = 2;
		grid.gridy = 0;
		tfVencimento.setPreferredSize(200);
		panelVencimento.add(tfVencimento);
		panelEsquerda.add(panelVencimento, grid);
		
		Panel panelCedente = new Panel();
		panelCedente.setText("Cedente");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 1;
		grid.gridwidth = 2;
		grid.fill = GridBagConstraints.BOTH;
		tfCedente.setPreferredSize(410);
		panelCedente.add(tfCedente);
		panelEsquerda.add(panelCedente, grid);
		
		Panel panelStatus = new Panel();
		panelStatus.setText("Status");
		grid = new GridBagConstraints();
		grid.gridx = 2;
		grid.gridy = 1;
		tfStatus.setPreferredSize(200);
		panelStatus.add(tfStatus);
		panelEsquerda.add(panelStatus,grid);
				
		Panel panelDataDocumento = new Panel();
		panelDataDocumento.setText("Data Documento");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 2;
		tfDataDocumento.setPreferredSize(200);
		panelDataDocumento.add(tfDataDocumento);
		panelEsquerda.add(panelDataDocumento, grid);
		
		Panel panelNumeroDocumento = new Panel();
		panelNumeroDocumento.setText("Numero Documento");
		grid = new GridBagConstraints();
		grid.gridx = 1;
		grid.gridy = 2;
		tfNumeroDocumento.setPreferredSize(200);
		panelNumeroDocumento.add(tfNumeroDocumento);
		panelEsquerda.add(panelNumeroDocumento, grid);
		
		Panel panelCarteira = new Panel();
		panelCarteira.setText("Carteira");
		grid = new GridBagConstraints();
		grid.gridx = 2;
		grid.gridy = 2;
		tfCarteira.setPreferredSize(200);
		panelCarteira.add(tfCarteira);
		panelEsquerda.add(panelCarteira, grid);
		
		Panel panelInstrucoes = new Panel();
		panelInstrucoes.setText("Instruções");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 3;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridwidth = 3;
		tfInstrucoes.setPreferredSize(new Dimension(620,66));
		panelInstrucoes.add(tfInstrucoes);
		panelEsquerda.add(panelInstrucoes,grid);
		
		Panel panelSacado = new Panel();
		panelSacado.setText("Sacado");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 4;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridwidth = 3;
		tfSacado.setPreferredSize(new Dimension(620,66));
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
		tfCodigoBarras.setPreferredSize(620);
		panelCodigoBarras.add(tfCodigoBarras);
		panelEsquerda.add(panelCodigoBarras, grid);

		// botoes
		btBaixarBoleto = new Botao(this, "Baixar Boleto");
		// The click handler checks isEnabled itself, so a click on a disabled button starts no
		// settlement.
		btBaixarBoleto.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (btBaixarBoleto.isEnabled())
					baixarBoleto(null);
			}
		});

		btReceberParcela = new Botao(this, "Receber Parcela");
		btReceberParcela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (btReceberParcela.isEnabled())
					receberParcela(null);
			}
		});
		
		btFinanceiroIndividual = new Botao(this, "Finan. Individual");
		// No enabled check here, because financeiroIndividual validates the selected boleto
		// itself.
		btFinanceiroIndividual.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		
		Panel panelBotoes = new Panel();
		panelBotoes.add(btBaixarBoleto , grid().line(0).col(0).west());
		panelBotoes.add(btReceberParcela , grid().line(0).col(1).west());
		panelBotoes.add(btFinanceiroIndividual , grid().line(0).col(2).west());
		panelBotoes.add(btVoltar , grid().line(0).col(3).west());
		// Empty expanding panel in the last column that pushes the buttons to the left edge.
		panelBotoes.add(new Panel() , grid().line(0).col(4).west().expandHorizontal());
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 6;
		grid.gridwidth = 3;
		panelEsquerda.add(panelBotoes, grid().line(6).col(0).west().width(3).expandHorizontal());
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 0;
		panelCenter.add(panelEsquerda,grid);
		
		//////////////////// Painel Direito
		
		Panel panelDireita = new Panel();

		// Right column lists the amounts top to bottom in the order of the calculation: document
		// value, minus discounts and other deductions, plus fine and other additions, equals
		// amount paid.
		Panel panelAgencia = new Panel();
		panelAgencia.setText("Agência / Cod. Cedente");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 0;		
		tfAgencia.setPreferredSize(150);
		panelAgencia.add(tfAgencia);

		panelDireita.add(panelAgencia, grid);

		panelNossoNumero = new Panel();
		panelNossoNumero.setText("Nosso Número");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 1;
		tfNossoNumero.setEditable(true);
		tfNossoNumero.setPreferredSize(150);
		panelNossoNumero.add(tfNossoNumero);
		panelDireita.add(panelNossoNumero, grid);

		Panel panelValorDocumento = new Panel();
		panelValorDocumento.setText("(=) Valor Documento");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 2;
		tfValorDocumento.setPreferredSize(150);
		panelValorDocumento.add(tfValorDocumento);
		panelDireita.add(panelValorDocumento, grid);

		Panel panelDescontosAbatimento = new Panel();
		panelDescontosAbatimento.setText("(-) Descontos Abatimentos");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 3;
		tfValorDescontos.setPreferredSize(150);
		panelDescontosAbatimento.add(tfValorDescontos);
		panelDireita.add(panelDescontosAbatimento, grid);

		Panel panelOutrasDeducoes = new Panel();
		panelOutrasDeducoes.setText("(-) Outras Deduções");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 4;
		tfOutrasDeducoes = new DoubleTextField();
		tfOutrasDeducoes.setEditable(false);
		tfOutrasDeducoes.setPreferredSize(150);
		panelOutrasDeducoes.add(tfOutrasDeducoes);
		panelDireita.add(panelOutrasDeducoes, grid);

		Panel panelMoraMulta = new Panel();
		panelMoraMulta.setText("(+) Multa Mora");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 5;
		tfMultaMora.setPreferredSize(150);
		panelMoraMulta.add(tfMultaMora);
		panelDireita.add(panelMoraMulta, grid);

		Panel panelOutrosAcrescimos = new Panel();
		panelOutrosAcrescimos.setText("(+) Outros Acréscimos");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 6;
		tfOutrosAcrescimos = new DoubleTextField();
		tfOutrosAcrescimos.setEditable(false);
		tfOutrosAcrescimos.setPreferredSize(150);
		panelOutrosAcrescimos.add(tfOutrosAcrescimos);
        panelDireita.add(panelOutrosAcrescimos, grid);
        
		Panel panelValorPago = new Panel();
		panelValorPago.setText("(=) Valor Pago");
		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridy = 7;
		tfValorRecebido.setPreferredSize(150);
		panelValorPago.add(tfValorRecebido);
		panelDireita.add(panelValorPago, grid);
		
		grid = new GridBagConstraints();
		grid.gridx = 1;
		grid.gridy = 0;
		panelCenter.add(panelDireita,grid);

		panelSouth.setVisible(false);

		// Enter in the bar code field runs the bar code search, clearing the current boleto first.
		tfCodigoBarras.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findBoletoByCodigoBarras(null);
			}
		});

		tfCodigoBarras.requestFocus();

		// Enter in the nosso número field runs the search by nosso número.
		tfNossoNumero.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findBoletoByNossoNumero(null);
			}
		});

		tfOutrasDeducoes.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field validates the deduction and applies it to the values that
				// focusGained just reset.
				calculaOutrasDeducoes();

			}

			@Override
			public void focusGained(FocusEvent e) {
				// Returns when nothing is loaded, because there is no updated value to reset to.
				if (boleto == null) return;
				// Entering the deduction field restores charged and paid to the boleto's updated
				// value and clears any addition. Any earlier adjustment is discarded, so the
				// deduction is always applied to the base amount.
				tfValorCobrado.setValue(boleto.get_valor_atualizado());
				tfValorRecebido.setValue(boleto.get_valor_atualizado());
				tfOutrosAcrescimos.setValue(new Double(0));
			}
		});

		// Enter moves focus to the addition field, which fires focusLost here and so applies the
		// deduction.
		tfOutrasDeducoes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tfOutrosAcrescimos.requestFocus();
			}
		});

		tfOutrosAcrescimos.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field adds the current addition back onto the charged value.
				calculaAcrescimo();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Entering the field removes the addition already applied so it can be re-entered.
				// Example: charged 95 with an addition of 5; on focus the charged value drops to
				// 90, and typing 7 then leaving gives 97.
				tfValorRecebido.setValue(FinanceiroUtil.subtrai(
						tfValorCobrado.getValue(), tfOutrosAcrescimos
								.getValue(), 2));
				tfValorCobrado.setValue(tfValorRecebido.getValue());
			}
		});

		tfOutrosAcrescimos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter moves focus on to the paid field, which fires focusLost here and applies
				// the addition.
				tfValorRecebido.requestFocus();
			}
		});

	}

	protected void financeiroIndividual() {
		// A Boleto without an id counts as not selected here and in the settlement methods.
		if (boleto == null || boleto.getIdBoleto()==null) {
			MessagesDialog.informMessage(this, "Selecione um Boleto primeiro.");
			return;
		}
		try {
			// Looks up the payer's Perfil by the boleto's payer id and opens that payer's
			// financial frame as a modal child.
			Perfil p = new Perfil();
			p.setIdPerfil(boleto.getIdPagador());
			p = with().findByOnlyPrimaryKey(p,Session.getUsuario());
			FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, true, p); 
			GuiSecurity.show(this, fc);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			MessagesDialog.showException(this, ex);
		}
	}

	public void setObjeto(Object objeto) {
		// The cast throws ClassCastException for anything that is not a Boleto. refreshCampos then
		// updates the bound fields from the new object.
		this.boleto = (Boleto) objeto;
		this.refreshCampos();
	}

	@Override
	public Object getObjeto() {
		return this.boleto;
	}

	@Override
	public Object newInstanceObject() {
		return new Boleto();
	}

	public void baixarBoleto(Object object) {
		if (boleto != null && boleto.getIdBoleto() != null) {
			// Direct settlement is allowed only while the status is ABERTO; any other status stops
			// here with a message.
			if (!Boleto.ABERTO.equals(boleto.getStatus())) {
				MessagesDialog
						.informMessage(this,
								"Somete transações em ABERTO podem ser realizadas baixas por boleto");
				return;
			}
			try {
				// An empty adjustment field counts as 0.0, so the manager always receives non-null
				// amounts.
				Double encargosManuais = 0.0;
				Double descontosManuais = 0.0;
				if (tfOutrasDeducoes.getValue() != null) {
					descontosManuais = tfOutrasDeducoes.getValue();
				}
				if (tfOutrosAcrescimos.getValue() != null) {
					encargosManuais = tfOutrosAcrescimos.getValue();
				}
				// The amount paid is taken from the field as shown, after any manual addition or
				// deduction.
				boleto.setValorRecebido(tfValorRecebido.getValue());
				// Passes user rather than the session user, so a master login that authorised a
				// larger deduction is the user recorded for this baixa.
				with(TransacaoManager.class).receberBoletoPorCodigoBarras(boleto,encargosManuais,descontosManuais,user);
				if(MessagesDialog.confirmMessageSimNao(this, "Imprimir recibo", "Boleto baixado com suscesso! \n Deseja imprimir o recibo? ")){
					gerarRecibo();
				}
				// Reloads the boleto by the text in the nosso número field to show its new status.
				// If nothing is found, boleto becomes null and the fields keep their previous
				// contents.
				boleto = with(BoletoManager.class).findBoletoAlunoByNossoNumero(tfNossoNumero.getText(),Session.getUsuario());
				if(boleto!=null) refreshFrame();				

			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		} else {
			MessagesDialog.informMessage(this,
					"Selecione um Boleto bancário.");
		}
	}

	/**
	 * Receives the boleto through its transactions in FrameCadastroTransacaoRecebimento. A remote
	 * failure is shown to the user and nothing is opened.
	 */
	public void receberParcela(Object object) {
		
		if (boleto != null && boleto.getIdBoleto() != null) {
			if (!Boleto.ABERTO.equals(boleto.getStatus())) {
				MessagesDialog
						.informMessage(this,
								"Não é possivel realizar o recebimento, o boleto selecionado não esta em ABERTO");
				return;
			}
			// Each remote or persistence error is shown and ends the method before any screen is
			// opened.
			ArrayList<Transacao> transacoes = null;
			try {
				transacoes = with(BoletoManager.class).getTransacoes(boleto,Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return;
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return;
			}
			// A boleto with no transactions gets the same message as no selection.
			if (transacoes != null && transacoes.size() > 0) {
				abrirTelaRecebimento(transacoes, boleto);
			}else{
				MessagesDialog.informMessage(this,"Selecione um boleto");
			}						
		} else {
			MessagesDialog.informMessage(this,"Selecione um Boleto bancário.");
		}
	}
	
	/**
	 * The transaction screen is told which boleto the transactions belong to. Afterwards the
	 * boleto is reloaded and the fields are recalculated from it.
	 */
	protected void abrirTelaRecebimento(ArrayList<Transacao> transacoes,Boleto b) {
		FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(
			this,true, transacoes);
		// Passes the boleto id into the transaction screen's boleto id field.
		fc.getTfIdBoleto().setValue(b.getIdBoleto());
		GuiSecurity.show(this, fc);
		try {
			// Reload failure disables both settlement buttons, because the shown boleto may no
			// longer match the stored one.
			boleto = with(BoletoManager.class).findBoletoAlunoByNossoNumero(tfNossoNumero.getText(),Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
			return;
		}
		// Offers the receipt only if the reloaded boleto is no longer ABERTO, meaning the
		// transactions screen settled it.
		if(boleto != null && !Boleto.ABERTO.equals(boleto.getStatus()) && MessagesDialog.confirmMessageSimNao(this, "Imprimir recibo", "Boleto baixado com suscesso! \n Deseja imprimir o recibo? ")){
			gerarRecibo();
		}
		// Does nothing when the reload found no boleto, because refreshFrame ignores a null
		// boleto.
		refreshFrame();
	}
	
	public void voltar(Object object) {
		this.dispose();
	}

	public void calculaAcrescimo() {
		// Charged plus addition becomes the paid value, and charged follows it. Example: 90 + 5 =
		// 95 in both fields.
		tfValorRecebido.setValue(FinanceiroUtil.soma(tfValorCobrado.getValue(),
				tfOutrosAcrescimos.getValue(), 2));
		tfValorCobrado.setValue(tfValorRecebido.getValue());

	}

	public void calculaDeducao() {
		// Charged minus deduction becomes the paid value, and charged follows it. Example: charged
		// 100, deduction 10, so both become 90.
		tfValorRecebido
				.setValue(FinanceiroUtil.subtrai(tfValorCobrado.getValue(),
						tfOutrasDeducoes.getValue(), 2));

		tfValorCobrado.setValue(tfValorRecebido.getValue());
	}

	public void calculaOutrasDeducoes() {
		// Rejects a deduction larger than the charged value, for example 120 against 100. The
		// field is set back to 0 and refocused without recalculating.
		if (tfOutrasDeducoes.getValue() != null
				&& tfOutrasDeducoes.getValue() > tfValorCobrado.getValue()) {

			MessagesDialog
					.errorMessage("Valor de dedução não pode ser maior que o valor cobrado.");

			tfOutrasDeducoes.setValue(new Double(0));
			tfOutrasDeducoes.requestFocus();
			return;
		}

		// Both inputs are zero, so descontoPermitido works out to 0 - 0 = 0 and any positive
		// deduction goes to the permission check.
		double valorEncargos = 0.0;
		double valorDescontos = 0.0;

		double descontoPermitido = FinanceiroUtil.subtrai(valorEncargos,
				valorDescontos, 2);

		// desconto acima do permitido exige permissao ou login de usuario master
		if (tfOutrasDeducoes.getValue() != null
				&& tfOutrasDeducoes.getValue() > descontoPermitido
				&& !PermissoesController.getInstance().validaPermissao(this,
						permissaoDesconto)) {
			// Without the permission, a master user must log in. If the login frame returns no
			// user, the deduction is zeroed and the charged value stays at the base set on focus.
			FrameLoginUsuarioMaster flum = new FrameLoginUsuarioMaster(this,permissaoDesconto);
			new FrameConfig(flum);
			if(flum.getUsuario()==null){
				tfOutrasDeducoes.setValue(0.00);
				return;
			}
			// From here until the next refreshFrame, this master user is the one passed to the
			// baixa.
			user = flum.getUsuario();
		}

		calculaDeducao();
	}

	/**
	 * Boleto is cleared first, so a failed search leaves nothing selected and the buttons report
	 * "Selecione". Empty text returns without clearing the fields. Remote errors are shown to the user.
	 */
	public void findBoletoByNossoNumero(Object object) {
		try {
			// Cleared before the empty check, so empty input also leaves no boleto selected.
			boleto = null;
			if (tfNossoNumero.getText().equals("")) {
				return;
			}

			boleto = with(BoletoManager.class).findBoletoAlunoByNossoNumero(tfNossoNumero.getText(),Session.getUsuario());

			if (boleto == null) {
				MessagesDialog.informMessage(this,
						"Nenhum boleto encontrado com os dados informados");
				this.limparFrame();
			} else {
				// A boleto from another organisation is treated as not found: the selection is
				// dropped and the fields are cleared.
				if(validaOrg(boleto)){
					// The adjustment fields become editable only after a valid boleto is found.
					tfOutrasDeducoes.setEditable(true);
					tfOutrosAcrescimos.setEditable(true);
					refreshFrame();
					isBoletoPago();
				} else {
					boleto = null;
					limparFrame();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			limparFrame();
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			limparFrame();
		}
	}

	public void isBoletoPago() {
		// Only warns; the buttons are switched separately by isBoletoPagoBotoes inside
		// refreshFrame.
		if (boleto.getStatus().equals(Boleto.RECEBIDO)) {
			MessagesDialog.informMessage(this,
					"O boleto selecionado já está com o status RECEBIDO");
		}
	}

	private boolean validaOrg(Boleto boleto){
		// A boleto without an org id fails the check, as does a null boleto.
		if(boleto!= null && boleto.getId_org() != null){
			Org org = new Org();
			// The org id goes into both id setters along with the description before the logged-in
			// org is checked.
			org.setId_org(boleto.getId_org());
			org.setIdOrg(boleto.getId_org());
			org.setDescricao(boleto.get_organizacao());
			if(FramePesquisaTransacao.validaOrgLogado(this,org)){
				return true;
			}
		}
		return false;
	}
	
	
	public void findBoletoByCodigoBarras(Object object) {
		
		try {
			boleto = null;
			if (tfCodigoBarras.getText().equals("")) {
				return;
			}
			// Gets the manager from FacadeFactoryLocal directly and then follows the same flow as
			// the nosso número search.
			BoletoManager bm = FacadeFactoryLocal.newInstance(BoletoManager.class);
			
			boleto = bm.findByCodigoBarras(tfCodigoBarras.getText(),Session.getUsuario());

			if (boleto == null) {
				MessagesDialog.informMessage(this,
						"Nenhum boleto encontrado com os dados informados");
				limparFrame();
			} else {
				if(validaOrg(boleto)){
					refreshFrame();
					isBoletoPago();
					tfOutrasDeducoes.setEditable(true);
					tfOutrosAcrescimos.setEditable(true);
				} else {
					boleto = null;
					limparFrame();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			limparFrame();
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			limparFrame();
		}
	}

	private void isBoletoPagoBotoes() {
		// Disables settlement when the boleto is RECEBIDO or the paid value is exactly zero. For
		// example, an updated value of 0 disables both buttons even while the boleto is ABERTO.
		if (boleto.getStatus().equals(Boleto.RECEBIDO) || tfValorRecebido.getValue()==0d) {
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
		} else {
			btBaixarBoleto.setEnabled(true);
			btReceberParcela.setEnabled(true);
		}
	}

	private void preencheInstrucoes(Boleto boleto) {
		// Replaces the builder on each call, so instructions never pile up across boletos.
		instrucoes = new StringBuilder();

		try {
			ArrayList<BoletoInstrucaoBancaria> insts = with(BoletoManager.class).findBoletoInstrucaoBancariaParaImpressao(boleto.getIdBoleto(),Session.getUsuario());
			for (BoletoInstrucaoBancaria bib : insts) {
				instrucoes.append(bib.instrucao());
				instrucoes.append("\n");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	private void preencheSacado(Boleto boleto) {
		// Builds three lines: name and formatted CPF; street, number and complement; CEP, district
		// and city. Null parts are skipped but some separators stay, so a null name with a CPF
		// gives a line that starts with ", ".
		sacado = new StringBuilder();
		try {
			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			Perfil pagador = new Perfil();
			pagador.setIdPerfil(boleto.getIdPagador());
			pagador = om.findByOnlyPrimaryKey(pagador,Session.getUsuario());
			if (pagador.getNome() != null) {
				sacado.append(pagador.getNome());
			}
			if (pagador.getCpf() != null) {
				sacado.append(", ");
				sacado.append(StringUtil.getFormattedCpf(pagador.getCpf()));
			}
			sacado.append("\n");
			if (pagador.getLogradouro() != null) {
				sacado.append(pagador.getLogradouro());
			}
			if (pagador.getNumero() != null) {
				sacado.append(", ");
				sacado.append(pagador.getNumero());
			}
			if (pagador.getComplemento() != null) {
				sacado.append(", ");
				sacado.append(pagador.getComplemento());
			}
			sacado.append("\n");
			if (pagador.getCep() != null) {
				sacado.append(pagador.getCep());
				sacado.append(" ");
			}
			if (pagador.getBairro() != null) {
				sacado.append(pagador.getBairro());
				sacado.append(" - ");
			}
			if (pagador.get_cidade() != null) {
				sacado.append(pagador.get_cidade());
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}

	public void refreshFrame() {

		try {
			if (this.boleto != null) {

				// The payer and instruction builders are filled first, because the steps below
				// read them and then set them to null.
				preencheSacado(boleto);

				preencheInstrucoes(boleto);

				BoletoManager tm = FacadeFactoryLocal
						.newInstance(BoletoManager.class);

				// Stamps today's date as the receiving date before the updated value is
				// calculated.
				boleto.setDataRecebimento(new Date(System.currentTimeMillis()));

				Double valorAtualizado = tm.calculaValorAtualizadoBoleto(boleto,Session.getUsuario());

				// setObjeto runs refreshCampos, so the explicit field values below are written
				// after it and take precedence.
				setObjeto(boleto);
				// Data documento
				tfDataDocumento.setText(DateUtil.getDataDDMMYYYY(boleto
						.getDataEmissao()));
				tfVencimento.setText(DateUtil.getDataDDMMYYYY(boleto
						.getDataVencimento()));
				tfAgencia.setText(boleto.get_numeroAgencia() + " / "
						+ boleto.get_codigoCedente());

				tfInstrucoes.setValue(instrucoes.toString());
				instrucoes = null;

				tfSacado.setValue(sacado.toString());
				sacado = null;

				tfValorDocumento.setValue(boleto.getValorBoleto());
				// Discount and fine are always shown as zero; the amount due comes from
				// valorAtualizado.
				tfValorDescontos.setValue(0.0);
				tfMultaMora.setValue(0.0);
				tfValorCobrado.setValue(valorAtualizado);
				tfValorRecebido.setValue(valorAtualizado);
				// Each refresh clears the manual adjustments and returns to the session user,
				// ending any master authorisation.
				tfOutrasDeducoes.setValue(new Double(0));
				tfOutrosAcrescimos.setValue(new Double(0));
				user = Session.getUsuario();

				isBoletoPagoBotoes();
			}
		} catch (RemoteException e) {
			// A failed refresh disables both settlement buttons so a partly loaded boleto cannot
			// be settled.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			btBaixarBoleto.setEnabled(false);
			btReceberParcela.setEnabled(false);
		}

	}

	public void limparFrame() {
		// Relies on refreshCampos reading the current boleto, which the callers set to null or
		// leave as it was.
		this.refreshCampos();
	}

	/**
	 * Prints one receipt per TransacaoRecebimento, and only when the user configuration enables
	 * the matrix printer ("SIM"). BEMATECH uses imprime. DIEBOLD and GENERICO use imprimeRecibo.
	 * Any other method prints nothing. Without that configuration, the warning dialog appears once
	 * per receipt. Other printing errors for a receipt are only printed; any other failure is shown.
	 */
	protected void gerarRecibo() {
		try {
			// Loads every receiving record of the boleto, and the loop below prints one receipt
			// for each.
			ArrayList<TransacaoRecebimento> recebimentos = with(BoletoManager.class).getRecebimentos(boleto,Session.getUsuario());
		for(TransacaoRecebimento tr: recebimentos){
			if (Session.getConfigUsuario() != null
					&& "SIM".equals(Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo())) {

				try {
					PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
					ImpressoraController ic = ImpressoraController.getInstance();
					if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
						ic.imprime(ip.getReciboToPrint(tr));
					}
					if (Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") || Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")) {
						ic.imprimeRecibo(ip.getReciboToPrint(tr));
					}

				} catch (GenericException e) {
					e.printStackTrace();
					// Only this exact message leads to the printer setup dialog; other printing
					// errors are just logged.
					if (e.getMessage().equals("Nenhuma Impressora encontrada")) {
						JOptionPane
								.showMessageDialog(
										null,
										"Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
					} else {
						e.printStackTrace();
					}
				}
				
			} else {
				JOptionPane
						.showMessageDialog(
								null,
								"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar "
										+ "\numa impressora padrão, outra para recibos e opção de impressora matricial para recibo."); 
			}
		}
	} catch (Exception ex) {
			ex.printStackTrace();
			MessagesDialog.showException(this, ex);
		}
	}
	
}
