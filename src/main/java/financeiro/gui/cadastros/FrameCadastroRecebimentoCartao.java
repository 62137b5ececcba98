/*
 * Records a receipt paid by credit or debit card against a given profile, account, date, amount
 * and receipt type. The caller supplies those values, and the user enters the holder, the number
 * of installments and the operation code. Entering a count asks TransacaoManager to build the
 * installment rows shown in the table. Confirming validates, gives the header a generated id, and
 * inserts it with every installment in a single call. The caller can read the result through
 * getRecebimentoCartao.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Frame para cadastrar Recebimentos
 * via Cartao de Credito/Debito
 */
@Permissao(type="FORM", value="cadastro.transacao.recebimento")
public class FrameCadastroRecebimentoCartao extends AbstractFrameCadastro
{
	/** Pessoa que ira efetuar o pagamento */
	private Perfil perfil;

	/** Valor do pagamento */
	private Double valorPagamento;
	
	/** Conta de destino do pagamento */
	private AgenciaConta conta;
	
	/** Data de pagamento */
	private Date dataPagamento;

	/** Objeto que sera cadastrado */
	private RecebimentoCartao recebimentoCartao;
	
	/** Tipo de Recebimento */
	private TipoRecebimento tipoRecebimento;
	
	/** Transacao que sera registrado o recebimento */
	private Transacao transacao;
	
	/** Campos */
	private TextField tfTitular;
	/**
	 * The installment count; changing it rebuilds the table through listarParcelas.
	 */
	private IntTextField tfParcelas;
	private DoubleTextField tfValorPagamento;
	/**
	 * Holds the RecebimentoCartaoParcela rows from listarParcelas; salvar inserts exactly these
	 * rows.
	 */
	private TableBase tableParcelas;
	private TextField tfCodigo;
	
	/**
	 * Construtor
	 * @param w
	 * @param modal
	 */
	public FrameCadastroRecebimentoCartao(Window w, boolean modal, Perfil perfil, Date dataPagamento, Double valorPagamento,
				AgenciaConta conta, TipoRecebimento tipoRecebimento, Transacao transacao)
	{
		super(w, modal);
		this.perfil=perfil;
		this.dataPagamento=dataPagamento;
		this.valorPagamento=valorPagamento;
		this.conta=conta;
		this.tipoRecebimento=tipoRecebimento;
		this.transacao=transacao;

		// refreshCampos writes into the text fields, so they must already exist by the time the
		// constructor reaches this call.
		refreshCampos();
	}
	
	public void initComponents()
	{
		initTelaInfo("Registro de Recebimento via Cartão de Crédito/Débito",
				"Informe os dados do recebimento por cartão...",
				"cartao_credito_40.png");
		
		tfTitular = new TextField();
		tfValorPagamento =  new DoubleTextField();
		tfParcelas =  new IntTextField();
		tfCodigo = new TextField(); //codigo da operacao do cartao
		
		// Pressing Enter in the field and leaving it both rebuild the installments, so the table
		// matches the typed count before saving.
		tfParcelas.addActionListener(new ActionListener() 
		{					
			public void actionPerformed(ActionEvent e) 
			{ 
				listarParcelas();
			}
		});
		
		tfParcelas.addFocusListener(new FocusAdapter() 
		{					
			public void focusLost(FocusEvent e) 
			{ 
				super.focusLost(e);
				listarParcelas();
			}
		});
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Parc", "numeroParcela", new Integer(60)));
		columns.add(new CellConfig("Data Prev. Conciliação", "dataPrevConciliacao", new Integer(120)));
		columns.add(new CellConfig("Valor", "valorParcela", new Integer(80)));
		
		// Instancia table
		tableParcelas = new TableBase(columns, false);

		tfTitular.setPreferredSize(250, 23);
		tfValorPagamento.setPreferredSize(120, 23);
		tfParcelas.setPreferredSize(120, 23);
		tfCodigo.setPreferredSize(120, 23);
		
		// The amount comes from the caller and is shown read-only; the white background keeps it
		// looking like a normal field.
		tfValorPagamento.setState(false);
		tfValorPagamento.setBackground(Color.WHITE);

		Panel panel = new Panel();

		panel.add(new Label("Titular:"), label().line(0).col(0));
		panel.add(tfTitular, grid().line(0).col(1).fill());

		panel.add(new Label("Valor Pagamento:"), label().line(1).col(0));
		panel.add(tfValorPagamento, grid().line(1).col(1).west());

		panel.add(new Label("Numero de Parcelas:"), label().line(2).col(0));
		panel.add(tfParcelas, grid().line(2).col(1).west());
		
		panel.add(new Label("Código da Operação:"), label().line(3).col(0));
		panel.add(tfCodigo, grid().line(3).col(1).west());

		// Cria scroll com a referência à table
		Scroll scroll = new Scroll(tableParcelas);
		scroll.setPreferredSize(new Dimension(400, 130));
		panel.add(scroll, grid().line(4).col(0).width(2));

		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().expandAll().margin(5));

		// bar de botoes
		hideButtonsBar();
		// Only Confirmar and Cancelar stay visible; Cancelar is the reused Voltar button.
		btSalvar.setText("Confirmar");
		btSalvar.setMnemonic('o');
		panelSouth.add(btVoltar);
		btVoltar.setText("Cancelar");

		// ordem de tabulacao dos campos
		setTabOrder(new Component[] {
				tfTitular, 
				tfParcelas,
				tfCodigo,
				btSalvar,
				btVoltar
		});
	}
	
	@Override
	public void refreshCampos()
	{
		if(perfil != null)
			tfTitular.setValue(perfil.getNome());
		
		tfValorPagamento.setValue(valorPagamento);
		
		// When the receipt type allows at most one installment, the count is fixed at 1, locked,
		// and the single installment is listed at once. For any other maximum, the user types the
		// count.
		if(tipoRecebimento != null && tipoRecebimento.getMaximoParcelas() != null &&
			tipoRecebimento.getMaximoParcelas().intValue() == 1) 
		{
			tfParcelas.setState(false);
			tfParcelas.setValue(tipoRecebimento.getMaximoParcelas());
			listarParcelas();
		}
	}
	
	/**
	 * Salva ao pressionar enter
	 */
	protected void actionKeyEnter()
	{
		// Enter and the save action both go through salvar.
		salvar();
	}
	
	public boolean salvarCadastro(ActionEvent ae)
	{
		return salvar();
	}

	public boolean salvar() {		
		if(!validaCampos())
			return false;
			
		// The header's id is generated first so it can be set on each installment; the header and
		// the installments are then inserted in one transaction, so a failure leaves none of them.
		recebimentoCartao = populaObjeto(recebimentoCartao);
		// The header and its installments each get the session user's basic data before the
		// insert.
		recebimentoCartao.setDadosBasicos(Session.getUsuario(), false);
		
		try
		{
			// The id is drawn before the insert because each installment must carry it as its
			// foreign key.
			recebimentoCartao.setIdRecebimentoCartao(with().getGen(recebimentoCartao));
			ArrayList<Object> registros = new ArrayList<Object>();
			registros.add(recebimentoCartao);
			
			ArrayList<RecebimentoCartaoParcela> parcelas = tableParcelas.getDados();
			for(RecebimentoCartaoParcela parc : parcelas)
			{
				parc.setDadosBasicos(Session.getUsuario(), true);
				parc.setIdRecebimentoCartao(recebimentoCartao.getIdRecebimentoCartao());
				
				registros.add(parc);
			}
			with().insert(registros, Session.getUsuario());
			
			// The dialog closes only after a successful insert. On failure it stays open with the
			// error shown and returns false.
			dispose();
		}
		catch (RemoteException e) {
			e.printStackTrace();
			// Nothing is handed to the caller for a receipt that was not saved.
			recebimentoCartao = null;
			MessagesDialog.showException(this, e);
			return false;
		}
		catch (GenericException e) {
			e.printStackTrace();
			recebimentoCartao = null;
			MessagesDialog.showException(this, e);
			return false;
		}
		
		return true;
	}
	
	@Override
	public RecebimentoCartao populaObjeto(Object objeto)
	{		
		if( recebimentoCartao == null)
			recebimentoCartao = new RecebimentoCartao();
		
		// tipoRecebimento, conta and perfil come from the constructor and must not be null here.
		// The same header object is reused if salvar is called again.
		recebimentoCartao.setIdTipoRecebimento(tipoRecebimento.getIdTipoRecebimento());
		recebimentoCartao.setDataPagamento(dataPagamento);
		recebimentoCartao.setIdAgenciaConta(conta.getIdAgenciaConta());
		recebimentoCartao.setIdPerfil(perfil.getIdPerfil());
		recebimentoCartao.setValorPagamento(tfValorPagamento.getValue());
		recebimentoCartao.setTitular(tfTitular.getValue());
		recebimentoCartao.setCodigo(tfCodigo.getValue());
		
		return recebimentoCartao;
	}
	
	public void listarParcelas()
	{		
		// Clearing first means an empty, zero or negative count, or a failed manager call, leaves
		// the table empty. validaCampos then refuses to save.
		tableParcelas.clear();
		
		if(tfParcelas.getValue() == null || tfParcelas.getValue() <= 0)
			return;
		
		try
		{
			TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
			// The installments are computed by the manager from the type, total amount, count,
			// payment date and transaction. This screen only shows them and stores them.
			ArrayList<RecebimentoCartaoParcela> parcelas = 
					tm.criarParcelasRecebimentoCartao(tipoRecebimento, valorPagamento, 
							tfParcelas.getValue(), dataPagamento, transacao, Session.getUsuario());
			
			tableParcelas.setDados(parcelas);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean validaCampos()
	{
		if(tfTitular.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe o titular");
			return false;
		}
		
		// A count is not enough: the table must also contain installments, which it lacks if
		// listarParcelas failed.
		if(tfParcelas.getValue() == null || tfParcelas.getValue() <= 0 || tableParcelas.getDados().size() <= 0) {
			MessagesDialog.informMessage(this, "Informe o numero de parcelas");
			return false;
		}
		
		// Example: if the type allows 3 installments and the user types 4, this message shows and
		// saving stops. A type with no maximum allows any positive count.
		if(tfParcelas.getValue() != null && tipoRecebimento != null && tipoRecebimento.getMaximoParcelas() != null &&
				tfParcelas.getValue() > tipoRecebimento.getMaximoParcelas()) {
			MessagesDialog.informMessage(this, "Este tipo de recebimento/pagamento permite o máximo de " +
					tipoRecebimento.getMaximoParcelas() + " parcelas");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Mantem o botao salvar sempre habilitado
	 */
	@Override
	public void changeState(boolean enabled)
	{
		// The save button stays enabled whatever state the parent asks for.
		btSalvar.setEnabled(true);
	}

	/**
	 * After a successful salvar this is the inserted header with its generated id. After a failed
	 * insert it is null.
	 */
	public RecebimentoCartao getRecebimentoCartao() {
		return recebimentoCartao;
	}

	public void setRecebimentoCartao(RecebimentoCartao recebimentoCartao) {
		this.recebimentoCartao = recebimentoCartao;
	}
}
