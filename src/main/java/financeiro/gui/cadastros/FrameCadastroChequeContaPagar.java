/*
 * Lets the user choose which open cheque of a given bank account pays a payable. The user either
 * types a cheque number, and Enter searches the ABERTO cheques of that account, or picks one in a
 * lookup dialog. updateCheque shows the chosen cheque in the read-only fields and decides whether
 * the value can be edited. Saving checks that a cheque is chosen and has a positive value, then
 * fills the inherited cheque field as REPASSADO with the payment date and supplier, and closes the
 * dialog.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.security.PermissoesController;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaChequeAberto;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="cadastro.transacao.recebimento")
public class FrameCadastroChequeContaPagar extends FrameCadastroTransacaoRecebimentoCheque {

	/**
	 * When present, its id is written into the cheque as the supplier on save; it may be null.
	 */
	private Perfil fornecedor;
	/**
	 * Used as the value shown when the chosen cheque has a value of zero or less.
	 */
	private Double valorPagamento;
	private AgenciaConta conta;
	private TipoRecebimento tipo;
	/**
	 * When true, the value field is editable for any chosen cheque.
	 */
	private boolean permiteEditarValor;
	
	private TextField tfNumero;
	private TextField tfTitular;
	private TextField tfBanco;
	private TextField tfAgencia;
	private TextField tfConta;
	private TextField tfSerie;
	private DoubleTextField tfValor;
	private Botao btConsultarCheque;
	private Botao btNovoCheque;
	private SQLData dtPrevDeposito;

	public FrameCadastroChequeContaPagar(Window window, boolean modal, Perfil fornecedor, Date dataPagamento, Double valorPagamento, AgenciaConta conta, TipoRecebimento tipoRecebimento){
		super(window, modal);
		this.fornecedor = fornecedor;
		this.dataPagamento = dataPagamento;
		this.valorPagamento = valorPagamento;
		this.conta = conta;
		this.tipo = tipoRecebimento;
	}
	
	@Override
	public void initComponents() {
		
		initTelaInfo("Registro de Cheque - Conta a Pagar", 
					 "Informe o cheque utilizado no pagamento...", 
					 null);
		
		tfNumero = new TextField();
		tfTitular = new TextField();
		tfBanco = new TextField();
		tfAgencia = new TextField();
		tfConta = new TextField();
		dtPrevDeposito = new SQLData();
		tfSerie = new TextField();
		tfValor = new DoubleTextField();
		btConsultarCheque = new Botao(this, "Consultar Cheque");
		btNovoCheque = new Botao(this, "Novo Cheque", null, 'N', "cheque.cadastro.talao.cheque");
		
		tfNumero.setPreferredSize(120, 23);
		tfTitular.setPreferredSize(120, 23);
		tfBanco.setPreferredSize(120, 23);
		tfAgencia.setPreferredSize(120, 23);
		tfConta.setPreferredSize(120, 23);
		tfSerie.setPreferredSize(120, 23);
		tfValor.setPreferredSize(120, 23);
		
		tfNumero.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				findChequeByNumero();
			}
		});
		btConsultarCheque.setPreferredSize(new Dimension(120, 23));
		btConsultarCheque.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				consultarCheque();
			}
		});
		btNovoCheque.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				novoCheque();
			}
		});
		// Only the number field starts editable and is highlighted yellow as the entry point; the
		// other fields are filled from the chosen cheque.
		tfNumero.setState(true);
		tfTitular.setState(false);
		tfBanco.setState(false);
		tfAgencia.setState(false);
		tfConta.setState(false);
		tfSerie.setState(false);
		tfValor.setState(false);
		tfNumero.setBackground(new Color(255,255,192));
		tfTitular.setBackground(Color.WHITE);
		tfBanco.setBackground(Color.WHITE);
		tfAgencia.setBackground(Color.WHITE);
		tfConta.setBackground(Color.WHITE);
		tfSerie.setBackground(Color.WHITE);
		tfValor.setBackground(Color.WHITE);
		
		Panel panel = new Panel();
		panel.setLineBorderTitle("Dados do Cheque");
		panel.add(new Label("N\u00famero:"), label().line(0).col(0));
		panel.add(tfNumero, grid().line(0).col(1));
		panel.add(new Label("S\u00e9rie:"), label().line(0).col(2));
		panel.add(tfSerie, grid().line(0).col(3));
		panel.add(btConsultarCheque, grid().line(0).col(4).width(2).fill());
		panel.add(new Label("Titular:"), label().line(1).col(0));
		panel.add(tfTitular, grid().line(1).col(1).width(5).fill());
		panel.add(new Label("Banco:"), label().line(2).col(0));
		panel.add(tfBanco, grid().line(2).col(1));
		panel.add(new Label("Ag\u00eancia:"), label().line(2).col(2));
		panel.add(tfAgencia, grid().line(2).col(3));
		panel.add(new Label("Conta:"), label().line(2).col(4));
		panel.add(tfConta, grid().line(2).col(5));
		panel.add(new Label("Valor:"), label().line(3).col(0));
		panel.add(tfValor, grid().line(3).col(1));
		panel.add(new Label("Dt prev. dep.:"), label().line(3).col(2));
		panel.add(dtPrevDeposito, grid().line(3).col(3).west());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().expandAll().margin(5));
		
		// The Voltar button is removed and added again so that Novo Cheque comes before it, and it
		// is relabelled Cancelar.
		hideButtonsBar();
		panelSouth.remove(btVoltar);
		panelSouth.add(btNovoCheque);
		panelSouth.add(btVoltar);
		btVoltar.setText("Cancelar");
		
		tfNumero.requestFocus();
		
		// The permission is checked once, when the dialog is built.
		permiteEditarValor = PermissoesController.getInstance().validaPermissao(this, "cheque.conta.pagar.editar.valor.cheque");
		
		setTabOrder(new Component[]{tfNumero, btConsultarCheque, tfValor, btSalvar});
	}
	
	public void findChequeByNumero(){
		
		// The previous selection is cleared first, so an empty or failed search leaves no cheque
		// chosen.
		updateCheque(null);

		if(tfNumero.getValue().trim().equals("")) return;
		
		Cheque cheque = new Cheque();
		// The search is limited to the given account and to ABERTO cheques; if several match, the
		// first one is used.
		cheque.setIdAgenciaConta(conta.getIdAgenciaConta());
		
		try {
			cheque.setSituacao(Cheque.ABERTO);
			// aspas simples escapadas para uso no literal SQL
			ArrayList<Cheque> cheques = with().findByOthersFields(cheque, Session.getUsuario(), " ch.cheque_numero = '"+tfNumero.getValue().replace("'", "''")+"' ", "", null);
			
			if(cheques.size() > 0){
				updateCheque(cheques.get(0));
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}
	}
	
	@Override
	public void refreshCampos() { }
	
	/**
	 * Enter and the Salvar button both go through salvar.
	 */
	protected void actionKeyEnter(){
		salvar();
	}
	
	@Override
	public boolean salvarCadastro(ActionEvent ae){
		return salvar();
	}
	
	/**
	 * Returns false and keeps the dialog open when validation fails; otherwise it fills the
	 * cheque, closes the dialog and returns true.
	 */
	public boolean salvar(){
		if(!validaCampos()) return false;
		
		cheque = populaObjeto(cheque);
		cheque.setDadosBasicos(Session.getUsuario(), false);
		
		try {
			dispose();
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}
		
		return true;
	}
	
	/**
	 * Ignores its argument and works on the inherited cheque field; returns null when no cheque is
	 * chosen.
	 */
	@Override
	public Cheque populaObjeto(Object obj){
		
		if(cheque == null) return null;
		
		// The receipt timestamp and the transfer date both come from the payment date. The
		// expected deposit date is overwritten only when the user has filled it in.
		cheque.setSituacao(Cheque.REPASSADO);
		cheque.setDataRecebimento(DateUtil.getTimestamp(dataPagamento));
		cheque.setDataRepasse(dataPagamento);
		
		if(dtPrevDeposito.getValue() != null){
			cheque.setDataPrevistaDeposito(dtPrevDeposito.getSQLDate());
		}
		
		if(fornecedor != null){
			cheque.setIdFornecedor(fornecedor.getIdPerfil());
		}
		
		cheque.setValorCheque(tfValor.getValue());
		
		return cheque;
	}
	
	@Override
	protected boolean validaCampos(){
		
		if(cheque == null){
			MessagesDialog.informMessage(this, "Selecione um cheque");
			return false;
		}
		
		// A null or non-positive value, such as 0.00, is rejected.
		if(tfValor.getValue() == null || tfValor.getValue() <= 0D){
			MessagesDialog.informMessage(this, "Informe o valor do cheque");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Passing null clears the selection and the detail fields. The number field is left as typed,
	 * so a failed search keeps the user's input.
	 */
	public void updateCheque(Cheque cheque){
		this.cheque = cheque;
		
		tfTitular.clear();
		tfBanco.clear();
		tfAgencia.clear();
		tfConta.clear();
		tfSerie.clear();
		tfValor.clear();
		dtPrevDeposito.clear();
		
		if(this.cheque != null){
			tfNumero.setValue(this.cheque.getChequeNumero());
			tfTitular.setValue(this.cheque.getTitular());
			tfBanco.setValue(this.cheque.getBanco());
			tfAgencia.setValue(this.cheque.getAgencia());
			tfConta.setValue(this.cheque.getConta());
			tfSerie.setValue(this.cheque.getSerie());
			tfValor.setValue(this.cheque.getValorCheque());
			// Without the edit permission, the value is editable only for cheques whose
			// cadastradoViaTalao equals 1. With the permission it is always editable.
			if(!permiteEditarValor){
				if(this.cheque != null && this.cheque.getCadastradoViaTalao() != null && this.cheque.getCadastradoViaTalao() == 1){
					tfValor.setState(true);
				} else {
					tfValor.setState(false);
				}
			} else {
				tfValor.setState(true);
			}
			
			// A cheque stored with value 0.00 shows the payment value instead; with a payment of
			// 150.00 the field shows 150.00.
			if(cheque.getValorCheque() != null && cheque.getValorCheque() <= 0D){
				tfValor.setValue(valorPagamento);
			}
		}
		
	}
	/**
	 * Ignores the requested state and keeps Salvar enabled.
	 */
	@Override
	public void changeState(boolean state) {
		btSalvar.setEnabled(true);
	}
	
	/**
	 * The lookup is opened for this account, and the picked cheque goes through updateCheque just
	 * like a typed search.
	 */
	public void consultarCheque(){
		FrameConsultaChequeAberto fc = new FrameConsultaChequeAberto(this, true, conta.getIdAgenciaConta(), new IResultConsulta<Cheque>(){
			public void resultConsulta(Cheque cheque) {
				updateCheque(cheque);
			}
		});
		// The account filter is set again only when the payment type is CHEQUE.
		if(conta != null && tipo != null && TipoRecebimento.CHEQUE.equals(tipo.getTipoRecebimento())){
			fc.setIdAgenciaConta(conta.getIdAgenciaConta());
		}
		// Only one cheque can be picked.
		fc.setMultipleSelection(false);
		new FrameConfig(this, fc);
	}
	
	/**
	 * Opens the new-cheque-book form; no cheque is selected afterwards.
	 */
	public void novoCheque(){
		FrameCadastroChequeNovoTalao fc = new FrameCadastroChequeNovoTalao(this, true);
		new FrameConfig(this, fc);
	}
}
