/*
 * Swing form for entering an account receivable: a payer, a cost center, a competence date and a
 * description, plus a table of products or services, each with a chosen payment method. Whenever
 * the services table changes, calculaParcelasServico asks TransacaoManager to expand the services
 * into due dates, merge them into installments and total them. The installments are shown sorted
 * in a second table, and updateTotais refreshes both totals. salvar validates the form, gives
 * every installment item a single cost-center split and the organization's default charges and
 * discounts, and generates the transactions. It keeps the generated transactions so that dispose
 * can hand them to the IResultConsulta given at construction.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.ServicoFormaPagamento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ComboFlexCellEditor;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.Sorter;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao( type="FORM", value="cadastro.conta.receber" )
public class FrameCadastroContaReceber2 extends AbstractFrameCadastro {

	/**
	 * Receives the generated transactions in dispose; stays null when the two-argument constructor
	 * is used.
	 */
	private IResultConsulta result = null;
	/**
	 * Preset payer that limparCampos puts back into lovPagador after each save.
	 */
	private Perfil pagador;

	/**
	 * Stays null if the facade lookup in the constructor fails, and calculaParcelasServico then
	 * returns without computing installments.
	 */
	protected TransacaoManager tm = null;

	/**
	 * Permission keys checked through PermissoesController in initComponents and in the table
	 * models, and passed to the date buttons as their permission.
	 */
	public static String permissaoAlterarDataVencimento 	= "conta.receber.alterar.data.vencimento";
	public static String permissaoAlterarValorParcela 		= "conta.receber.alterar.valor.parcela";
	public static String permissaoAlterarValorServico 		= "conta.receber.alterar.valor.servico";

	//Resultado da consulta
	private ArrayList<Transacao> transacoes;

	//LABELS
	protected Label lbServico;
	protected Label lbFormaPagamento;
	protected Label lbValorServico;

	//CABECALHO
	protected PerfilLov 		lovPagador;
	protected CentroCustoLov 	lovCentroCusto;
	protected TextField 		tfDescricao;
	protected SQLData 	tfDataCompetencia;

	//SERVICOS

	//Campos
	protected ObjectLov 	lovServico;
	protected MoneyTextField 		tfValor;
	protected JComboBoxFlex tfFormaPagamento;
	protected MoneyTextField 		tfTotal;
	//Tabela
	protected TableBase     tableServicos;
	protected Botao         btAdicionarServico;
	protected Botao         btRemoverServico;

	//PARCELAS
	protected SQLData tfDataVencimento;
	protected IntTextField 		tfNrParcelas;
	protected MoneyTextField 		tfTotalParcelas;
	//Tabela
	protected TableBase tableParcelas;
	protected Botao 	btAdicionarData;
	protected Botao 	btRemoverData;

	//PAINEIS
	protected Panel panelInfoReceita;
	protected Panel panelServicos;
	protected Panel panelParcelas;

	//BOTOES
	protected JButton 	btSalvarContaReceber;

	public FrameCadastroContaReceber2(Window owner, boolean modal){
		super(owner, modal);
		try {
			// A RemoteException here is only printed, so the frame still opens with tm null.
			tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant whose result callback receives the saved transactions when the frame is disposed.
	 */
	public FrameCadastroContaReceber2(Window owner, boolean modal, IResultConsulta result){
		this(owner, modal);
		this.result = result;

	}

	@Override
	public void resultConsulta(Object obj) {
	}

	@SuppressWarnings({ "unchecked", "serial" })
	public void initComponents() {

		// Builds three panels: receipt header, services with their own total, and installments
		// with their own total. Each services edit recalculates the installments table.
		initTelaInfo("Conta a Receber I", "Informe os dados da conta a receber...", "conta_receber_40.png");

		panelInfoReceita = Panel.withBorderedTitle("Informações da Receita");

		tfDescricao = new TextField();
		lovPagador = new PerfilLov();

		lovCentroCusto = new CentroCustoLov( this );
		// Restricts the lookup to cost centers flagged as available.
		lovCentroCusto.setSomenteCentroCustoDisponivel( true );

		tfDataCompetencia = new SQLData();

		tfDescricao.setPreferredSize( 550 );

		panelInfoReceita.add( new JLabel("Descrição:") , label().line(0).col(0) );
		panelInfoReceita.add( tfDescricao , grid().line(0).col(1).fill().west().expandHorizontal() );
		panelInfoReceita.add( new JLabel("Pagador:*") , label().line(1).col(0) );
		panelInfoReceita.add( lovPagador , grid().line(1).col(1).fill().west().expandHorizontal() );
		panelInfoReceita.add( new JLabel("Centro de Custo:*") , label().line(2).col(0) );
		panelInfoReceita.add( lovCentroCusto , grid().line(2).col(1).fill().west().expandHorizontal() );
		panelInfoReceita.add( new JLabel("Data Competência:") , label().line(3).col(0) );
		panelInfoReceita.add( tfDataCompetencia , grid().line(3).col(1).west() );

		panelServicos = new Panel();
		panelServicos.setText("Produtos/Serviços");

		lovServico = newLovServico();

		tfFormaPagamento = new JComboBoxFlex( new ArrayList() , "_formaPagamento" );
		tfFormaPagamento.setPreferredSize(new Dimension(150, 23));

		tfValor = new MoneyTextField();
		tfValor.setPreferredSize(100);
		// The service value field is read-only unless the user holds permissaoAlterarValorServico,
		// so by default the value copied from the selected service is used as is.
		tfValor.setEditable(false);

		if ( PermissoesController.getInstance().validaPermissao(this, permissaoAlterarValorServico) )
			tfValor.setEditable(true);

		tfTotal = new MoneyTextField();
		tfTotal.setPreferredSize(100);
		tfTotal.setFont(new Font(tfTotal.getFont().getFontName(), Font.BOLD, 12));

		btAdicionarServico = new Botao(this, "", "adicionar_20.png", 'A', "conta.receber.adicionar.servico" );
		btRemoverServico   = new Botao(this, "", "remover_20.png", 'R', "conta.receber.remover.servico" );

		lbServico = new Label("Prod./Serv.:*");
		lbFormaPagamento = new Label("Forma Pagto:*");
		lbValorServico = new Label("Valor:*");

		btAdicionarServico.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarServico();
			}
		});

		btRemoverServico.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerServico();
			}
		});

		// Column headers map by position to property paths of Servico; the nested formaPagamento
		// paths show the chosen method's installment count, due day and start month and year.
		TableModelBase modelServico = new TableModelBase(
				new String[]{"Produto/Serviço", "Valor", "Forma Pagto", "Parc.", "Dia", "Mes", "Ano"},
				new String[]{"descricao", "valor", "formaPagamento.descricao", "formaPagamento.numeroParcelas", "formaPagamento.diaVencimento", "formaPagamento.mesInicio", "formaPagamento.anoInicio"} ){

			// Permissions are read once, when the model is built, so changes to them take effect
			// only when the form is rebuilt.
			boolean editarMesFormaPagamento = PermissoesController.getInstance().validaPermissao(FrameCadastroContaReceber2.this, "conta.receber.editar.mes.forma.pagamento");
			boolean editarNumeroParcelasFormaPagamento = PermissoesController.getInstance().validaPermissao(FrameCadastroContaReceber2.this, "conta.receber.editar.numero.parcelas.forma.pagamento");
			boolean editarDiaFormaPagamento = PermissoesController.getInstance().validaPermissao(FrameCadastroContaReceber2.this, "conta.receber.editar.dia.forma.pagamento");

			// Editability is decided by header text: the payment method is always editable, Dia,
			// Mes and Parc. depend on the cached permissions, and every other column, including
			// Valor, is read-only here.
			@Override
			public boolean isCellEditable(int row, int col) {
				String colName = this.getColumnName(col);

				if ( "Forma Pagto".equals( colName ) )
					return true;

				if ( "Dia".equals( colName ) )
					return editarDiaFormaPagamento;

				if ( "Mes".equals( colName ) )
					return editarMesFormaPagamento;

				if ( "Parc.".equals( colName ) )
					return editarNumeroParcelasFormaPagamento;

				return false;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {

				String colName = this.getColumnName(col);
				// Rows are the same Servico objects held in tableServicos, so edits change the
				// services that are later passed to TransacaoManager.
				Servico servico = (Servico)this.getDados().get(row);

				if ( "Forma Pagto".equals( colName ) ){
					// The editor yields a ServicoFormaPagamento link row, which only carries the
					// method id; the full FormaPagamento is loaded by primary key before it is
					// attached to the service.
					if (value != null && value instanceof ServicoFormaPagamento){
						FormaPagamento fp = new FormaPagamento();
						fp.setIdFormaPagamento( ((ServicoFormaPagamento) value).getIdFormaPagamento() );
						try {
							fp = tm.findByPrimaryKey( fp, Session.getUsuario() );
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroContaReceber2.this, e);
							// On a lookup failure the error is shown and the service keeps its
							// previous payment method.
							fp = null;
						} catch (GenericException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroContaReceber2.this, e);
							fp = null;
						}
						if (fp != null){
							servico.setFormaPagamento(fp);
							calculaParcelasServico();
						}
					}
				}
				else{
					// Dia, Mes and Parc. are written through the column's property path, then the
					// installments are rebuilt from the changed method.
					super.setValueAt(value, row, col);
					calculaParcelasServico();
				}
				// Fired in every branch, so the table repaints even when nothing was changed.
				this.fireTableDataChanged();
			}
		};

		tableServicos = new TableBase( modelServico,
				new Integer[]{ 170, 80, 80, 50, 40, 40, 40 }, new Integer[]{}, true);

		/*Para mostrar a forma de pagamento na tabela, temos que criar
		 *um editor de celula para isso.*/
		tableServicos.getColumn("Forma Pagto").setCellEditor(new ComboFlexCellEditor( new JComboBoxFlex( new ArrayList(), "_formaPagamento" )) {

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

				Servico servico = (Servico) ((TableBase)table).getModelBase().getDados().get(row);

				ServicoFormaPagamento sfp = new ServicoFormaPagamento();
				sfp.setIdServico(servico.getIdServico());

				try {
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					// Loads the link rows for this service's id, displayed through their
					// _formaPagamento attribute like the header combo. On failure the combo keeps
					// whatever list it had before.
					ArrayList al = om.findByOthersFields(sfp, Session.getUsuario(), "", "_formaPagamento", null);
					combo.setDados(al);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}

				// Preselects the current method when the cell holds its description text.
				if (value instanceof String)
					combo.setSelectedItem((String)value);

				return combo;
			};

		});

		// Columns keep the fixed widths given above; the scroll pane handles overflow.
		tableServicos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		panelServicos.add( lbServico, grid2(0, 0, 0, 0, 0, 0, 2) );
		panelServicos.add( lovServico, grid2(0, 1, 5, 0, 1, 0, 1) );

		panelServicos.add( lbFormaPagamento, grid2(1, 0, 0, 0, 0, 0, 2) );
		panelServicos.add( tfFormaPagamento, grid2(1, 1, 0, 0, 0, 0, 1) );

		panelServicos.add( lbValorServico, grid2(1, 2, 0, 0, 0, 0, 2) );
		panelServicos.add( tfValor, grid2(1, 3, 0, 0, 0, 0, 1) );
		panelServicos.add( btAdicionarServico, grid2(1, 4, 0, 0, 0, 0, 1) );
		panelServicos.add( btRemoverServico, grid2(1, 5, 0, 0, 0, 0, 1) );

		JScrollPane sp1 = new JScrollPane (tableServicos);
		sp1.setPreferredSize( new Dimension(500, 150) );

		panelServicos.add( sp1, grid2(2, 0, 6, 0, 3, 0, 1) );

		// The services total is computed only by updateTotais and is never typed in.
		tfTotal.setEditable( false );
		panelServicos.add( new Label("Total:"), grid2(3, 0, 0, 0, 0, 0, 2) );
		panelServicos.add( tfTotal, grid2(3, 1, 0, 0, 0, 0, 1) );

		panelParcelas = new Panel();
		panelParcelas.setText("Parcelas");

		tfDataVencimento = new SQLData();
		tfDataVencimento.setPreferredSize( new Dimension(120, 23) );

		tfNrParcelas = new IntTextField();
		tfNrParcelas.setPreferredSize( 80 , 23);

		// Both date buttons are bound to the due-date permission key rather than to keys of their
		// own.
		btAdicionarData = new Botao(this, "", "adicionar_20.png", 'A', permissaoAlterarDataVencimento );
		btRemoverData   = new Botao(this, "", "remover_20.png", 'R', permissaoAlterarDataVencimento );

		btAdicionarData.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarData();
			}
		});

		btRemoverData.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerData();
			}
		});

		tfTotalParcelas = new MoneyTextField();
		tfTotalParcelas.setFont( new Font(tfTotalParcelas.getFont().getFontName(), Font.BOLD, 12) );

		// Every column starts read-only; the overridden isCellEditable below decides editing
		// instead.
		Boolean[] editable = { false, false, false };
		TableModelBase modelParcelas = new TableModelBase(
				new ArrayList(),
				new String[]{"Nr.", "Data", "Valor"},
				new String[]{"$nr", "dataVencimento", "valor"}, editable ){

			boolean alteraData = PermissoesController.getInstance().validaPermissao(FrameCadastroContaReceber2.this, permissaoAlterarDataVencimento);
			boolean alterarValor = PermissoesController.getInstance().validaPermissao(FrameCadastroContaReceber2.this, permissaoAlterarValorParcela);

			@Override
			public boolean isCellEditable(int row, int col) {
				String colName = this.getColumnName(col);

				// A date is editable for users with the due-date permission, and also in the first
				// row alone when any service's payment method allows changing the first
				// installment date.
				if ( "Data".equals(colName) ){

					if (alteraData)
						return true;

					if (row == 0 && isEditarPrimeiraParcela())
						return true;
				}
				else if ( "Valor".equals(colName) ){
					if (alterarValor)
						return true;
				}

				return false;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				String colName = this.getColumnName(col);
				Transacao transacao = (Transacao) this.getDados().get(row);

				// Only values of the expected type are applied (java.sql.Date for Data, Double for
				// Valor); anything else is ignored, but the table still refreshes.
				if ( "Data".equals(colName) && (value instanceof java.sql.Date) ){
					transacao.setDataVencimento( (java.sql.Date) value );
				}
				else if ( "Valor".equals(colName) && (value instanceof Double) ){
					alterarValorTransacao(transacao, (Double) value);

				}

				fireTableDataChanged();
			}
		};

		tableParcelas = new TableBase( modelParcelas, new Integer[]{ 50, 110, 100 }, new Integer[]{}, true);
		// Typed editors make edited cells deliver the Double and java.sql.Date values that
		// setValueAt accepts.
		tableParcelas.getColumn("Valor").setCellEditor(new DoubleCellEditor());
		tableParcelas.getColumn("Data").setCellEditor(new DateCellEditor());

		tableParcelas.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane sp2 = new JScrollPane( tableParcelas );
		sp2.setPreferredSize( new Dimension(300, 150) );

		panelParcelas.add(sp2, grid2( 1, 0, 6, 0, 3, 3, 2) );
		tfTotalParcelas.setPreferredSize( 100, 23 );
		// Read-only; validaCampos compares it with the services total before saving.
		tfTotalParcelas.setEditable( false );
		panelParcelas.add( new Label("Total:"), grid2(2, 0, 0, 0, 0, 0, 2) );
		panelParcelas.add( tfTotalParcelas, grid2(2, 1, 0, 0, 0, 0, 1) );

		panelCenter.setLayout( new java.awt.GridBagLayout() );
		panelCenter.add(panelInfoReceita, grid2(0, 0, 2, 0, 1, 0, 0) );
		panelCenter.add(panelServicos, grid2(1, 0, 0, 0, 3, 0, 0) );
		panelCenter.add(panelParcelas, grid2(1, 1, 0, 0, 3, 0, 0) );

		btSalvarContaReceber = new JButton("Salvar");
		btSalvarContaReceber.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				salvar();
			}
		});

		// Replaces the default south buttons so only Salvar and Voltar remain.
		panelSouth.removeAll();
		panelSouth.add( btSalvarContaReceber );
		panelSouth.add( btVoltar );

		tfDescricao.requestFocus();

		// Keyboard focus order follows the entry flow: header fields, then the service lookup,
		// method, value and add button, then the installment fields, then Salvar.
		setTabOrder(new Component[]{
				tfDescricao,
				lovPagador.getTfCodigo(),
				lovPagador.getTfDescricao(),
				lovCentroCusto.getTfCodigo(),
				lovCentroCusto.getTfDescricao(),
				tfDataCompetencia.getComponentEditor(),
				lovServico.getTfCodigo(),
				lovServico.getTfDescricao(),
				tfFormaPagamento,
				tfValor,
				btAdicionarServico,
				tfDataVencimento.getComponentEditor(),
				tfNrParcelas,
				btAdicionarData,
				btSalvarContaReceber
		});

	}

	/**
	 * Builds the service lookup and also assigns it to lovServico, so the lookup's selection
	 * handler and later calls use the same instance.
	 */
	protected ObjectLov newLovServico() {

		lovServico = new ObjectLov(){

			@Override
			//O campo forma de pagamento vai ser alterado conforme essa lov for alterada
			public void eventSelection(Object objeto){

				// A null selection leaves tfValor unchanged but still clears the payment method
				// combo through listaFormasPagamento.
				Servico servico = (Servico)objeto;

				if (servico != null)
					tfValor.setValue( servico.getValor() );

				listaFormasPagamento();
			}

		};

		// The lookup matches on idServico, shows descricao, searches through FrameConsultaServico
		// and offers an edit button that opens the service form.
		lovServico.setFieldCodigo("idServico");
		lovServico.setFieldDescricao("descricao");
		lovServico.setClasse(Servico.class);
		lovServico.setTelaConsulta( FrameConsultaServico.class.getName() );
		lovServico.setPreferredSize(300, 23);

		lovServico.addEditButton( FrameCadastroServico.class, "Cadastro de Produto/Serviço" );

		return lovServico;
	}

	/**
	 * Called from the installments table when a Valor cell is edited. Returns without change for a
	 * null or zero value or for a transaction with no items.
	 */
	public void alterarValorTransacao(Transacao transacao, Double valor) {

		if ( valor == null || valor == 0 )
			return;

		ArrayList<TransacaoItem> itens = transacao.getItens();
		if ( itens.size() == 0 )
			return;

	}

	/**
	 * Requires a starting due date. Returns false after telling the user when tfDataVencimento is
	 * empty.
	 */
	public boolean validaAdicionarData() {

		if (tfDataVencimento.getDate() == null){
			MessagesDialog.informMessage(this, "Informe a data inicial de vencimento");
			return false;
		}

		return true;
	}

	/**
	 * Enter acts as Salvar, which still runs validaCampos first.
	 */
	protected void actionKeyEnter() {
		this.salvar();
	}

	/**
	 * Fills the payment method combo with the link rows of the service currently in the lookup.
	 */
	public void listaFormasPagamento(){

		// The combo is emptied first, so with no service selected, or after a failed query, no
		// stale methods from the previous service remain.
		tfFormaPagamento.setDados( new ArrayList() );

		Servico servico = (Servico) lovServico.getObject();
		if (servico == null)
			return;

		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

			ServicoFormaPagamento fm = new ServicoFormaPagamento();
			fm.setIdServico(servico.getIdServico());

			ArrayList al = om.findByOthersFields(fm, Session.getUsuario(), "", "_formaPagamento", null);

			tfFormaPagamento.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the lookup's service with its value and chosen payment method to the services table,
	 * then recalculates the installments. Checks run in order: service, non-zero value, selected
	 * method; the first failing check shows a message and stops.
	 */
	public void adicionarServico(){

		if (lovServico.getObject() == null){
			MessagesDialog.informMessage(this, "Informe o serviço");
			return;
		}

		if ( (tfValor.getValueNotNullable()) == 0 ){
			MessagesDialog.informMessage(this, "Informe o valor do serviço");
			return;
		}

		if (tfFormaPagamento.getSelectedValue() == null){
			MessagesDialog.informMessage(this, "Selecione a forma de pagamento");
			return;
		}

		// The lookup's own object is modified and stored in the table, not a copy made here.
		Servico servico = (Servico) lovServico.getObject();

		if (servico != null){
			try {

				ServicoFormaPagamento fp = (ServicoFormaPagamento) tfFormaPagamento.getSelectedValue();

				if (fp != null){
					FormaPagamento formaPagamento = new FormaPagamento();
					formaPagamento.setIdFormaPagamento(fp.getIdFormaPagamento());
					// Loads the full payment method by id, since the combo holds only a link row.
					// On failure the exception is printed and the service is not added.
					formaPagamento = tm.findByPrimaryKey(formaPagamento, Session.getUsuario());
					servico.setFormaPagamento( formaPagamento );
				}

				servico.setValor( tfValor.getValueNotNullable() );

				// Services are unique by idServico. A second add of the same id returns silently
				// and leaves the entry fields filled, although the value and method were already
				// written onto the object.
				ArrayList<Servico> servicos = tableServicos.getDados();
				for (Servico s : servicos)
					if ( servico.getIdServico().intValue() == s.getIdServico().intValue() )
						return;

				tableServicos.getDados().add( servico );
				tableServicos.updateUI();
				calculaParcelasServico();

				// Clears the entry fields only after a successful add, ready for the next service.
				lovServico.clear();
				tfValor.clear();
				lovServico.getTfCodigo().requestFocus();

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * True when at least one listed service uses a payment method whose first-installment-date
	 * flag equals 1; a null method or null flag counts as false. The installments table uses this
	 * to unlock row 0's date.
	 */
	public boolean isEditarPrimeiraParcela(){

		ArrayList<Servico> servicos = tableServicos.getDados();

		for(Servico servico : servicos )
			if ( servico.getFormaPagamento() != null &&
					servico.getFormaPagamento().getPermiteAlterarDataPrimeiraParcela() != null &&
					servico.getFormaPagamento().getPermiteAlterarDataPrimeiraParcela() == 1)
				return true;

		return false;
	}

	/**
	 * Rebuilds the installments table from the current services. The four TransacaoManager calls
	 * run in order: due dates per item, merging of items due on the same date, item and split
	 * generation, and summing each transaction's value from its items.
	 */
	public void calculaParcelasServico(){

		try {

			if (tm == null)
				return;

			ArrayList<ITransacaoItem> servicos = tm.getVencimentosItens4( (ArrayList<ITransacaoItem>) tableServicos.getDados(), Session.getUsuario());
			ArrayList<Transacao> transacoes = tm.unificarTransacoesMesmaData4(servicos, false, Session.getUsuario());
			transacoes = tm.gerarTransacaoItensRateioItens4(transacoes, servicos, false, Session.getUsuario());
			transacoes = tm.calcularValorTransacaoSomaItens(transacoes, Session.getUsuario());

			// Sorted by dataVencimento so that row 0, the only row that may be unlocked by
			// isEditarPrimeiraParcela, is the date-ordered first.
			transacoes = Sorter.sortByAttribute("dataVencimento", transacoes, true);

			tableParcelas.setDados(transacoes);

			updateTotais();

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes both totals by summing through FinanceiroUtil.soma with 2 as its last argument.
	 * For example, services of 100.00 and 50.50 give a services total of 150.50, and installments
	 * must add to the same figure for validaCampos to pass.
	 */
	public void updateTotais(){

		Double total = 0.;
		ArrayList<Servico> servicos = tableServicos.getDados();
		for(Servico servico : servicos)
			total = FinanceiroUtil.soma(total, servico.getValor() , 2 );
		tfTotal.setValue(total);

		total = 0.;
		ArrayList<Transacao> transacoes = tableParcelas.getDados();
		for(Transacao transacao : transacoes)
			total = FinanceiroUtil.soma(total, transacao.getValor() , 2 );
		tfTotalParcelas.setValue(total);
	}

	/**
	 * Removes the selected services and rebuilds installments, so totals follow the remaining
	 * rows.
	 */
	public void removerServico(){
		tableServicos.removeSelectedItens();
		calculaParcelasServico();
	}

	public void adicionarData(){

	}

	public void removerData(){


	}

	/**
	 * Builds a fixed-day payment method from the due date field and installment count. The field
	 * must hold a date, as Calendar.setTime is given its value.
	 */
	public FormaPagamento getFormaPagamento(){

		FormaPagamento fp = new FormaPagamento();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(tfDataVencimento.getValue());

		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setDiaVencimento( calendar.get(Calendar.DAY_OF_MONTH) );
		// Calendar months are zero-based, so a MONTH of 3 is stored as month 4.
		fp.setMesInicio( calendar.get(Calendar.MONTH) + 1 );
		fp.setAnoInicio( calendar.get(Calendar.YEAR) );
		fp.setNumeroParcelas( tfNrParcelas.getValue() );
		// An empty installment count defaults to a single installment.
		if (fp.getNumeroParcelas() == null)
			fp.setNumeroParcelas(1);

		return fp;
	}

	/**
	 * Validates, requires a financial configuration, then generates the receivable inside a Loader
	 * using the installments currently in the table.
	 */
	public void salvar(){
		if ( this.validaCampos() ){

			final ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
			if (config == null){
				MessagesDialog.informMessage(this, "Nenhuma Configuração financeira definida.\nAcesse Preferências / Configurações / Financeiro Gerais para ajustar.");
				return;
			}

			Loader loader = new Loader(this) {

				@Override
				public void executaAtividade(Object obj) throws GuiException {

					try {
						// Uses its own TransacaoManager instance rather than the field, so a
						// failed lookup in the constructor does not stop saving.
						TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
						ArrayList<Transacao> transacoes = (ArrayList<Transacao>) tableParcelas.getDados();

						for ( Transacao transacao : transacoes ){

							ArrayList<TransacaoItem> itens = transacao.getItens();
							// Each item's existing cost-center splits are replaced by a single 100
							// percent split on the chosen cost center.
							for ( TransacaoItem ti : itens ){
								RateioCentroCusto rcc = new RateioCentroCusto();
								rcc.setPercentual(100.);
								rcc.setIdCentroCusto( lovCentroCusto.getObject().getIdCentroCusto() );
								ti.getCentrosCusto().clear();
								ti.getCentrosCusto().add(rcc);
							}
						}

						//Pegar o encargo padrão da organização.
						Encargo encargo = new Encargo();
						encargo.setId_org( Session.getOrganizacao().getId_org() );
						encargo.setEncargoPadrao(1);
						encargo.setStatus( "ATIVO" );

						ArrayList<Encargo> encargos = tm.findByOthersFields(encargo, Session.getUsuario());

						//Pegar o desconto padrão da organização.
						Desconto desconto = new Desconto();
						desconto.setId_org( Session.getOrganizacao().getId_org() );
						desconto.setDescontoPadrao(1);
						desconto.setStatus("ATIVO");

						ArrayList<Desconto> descontos = tm.findByOthersFields(desconto, Session.getUsuario());

						// Generates the transactions for the payer with the defaults, competence
						// date and description, typed as Transacao.OUTROS. The result is kept for
						// dispose to return.
						transacoes = tm.gerarTransacoes4( lovPagador.getObject() , transacoes,
								encargos, descontos, null, null, tfDataCompetencia.getValue(), false, false, tfDescricao.getValue(), Transacao.OUTROS, Session.getUsuario(), null);
						FrameCadastroContaReceber2.this.transacoes = transacoes;

						// The form is cleared only after generation succeeds; on an exception the
						// entered data remains for correction.
						limparCampos();

					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException( FrameCadastroContaReceber2.this, e );
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException( FrameCadastroContaReceber2.this, e );
					}
				}

				public String getStringItem(Object obj, int index) {

					return "Gerando conta a receber..." ;
				}

				public String getMessagesTermino() {
					// Returning null means no completion message is shown by the Loader.
					return null;
				}
			};

			loader.execute();
		}

	}

	/**
	 * Resets every input, both tables and both totals, then restores the preset payer, if any, so
	 * repeated entries for the same payer need no re-selection.
	 */
	public void limparCampos(){
		tfDescricao.clear();
		lovServico.clear();
		lovPagador.clear();
		tfValor.clear();
		tfDataVencimento.clear();
		tfDataCompetencia.clear();
		tfNrParcelas.clear();
		lovCentroCusto.clear();
		tableServicos.clear();
		tableParcelas.clear();
		tfDescricao.requestFocus();
		tfTotal.clear();
		tfTotalParcelas.clear();

		if (pagador != null)
			lovPagador.setObject(pagador);

	}

	@Override
	protected boolean validaCampos() {

		if ( lovPagador.getValue() == null ){
			MessagesDialog.informMessage(this, "Informe o pagador");
			lovPagador.getTfCodigo().requestFocus();
			return false;
		}

		if ( lovCentroCusto.getValue() == null ){
			MessagesDialog.informMessage(this, "Informe o centro de custo");
			lovCentroCusto.getTfDescricao().requestFocus();
			return false;
		}

		if ( tableServicos.getDados().size() == 0 ){
			MessagesDialog.informMessage(this, "Informe os serviços");
			lovServico.getTfCodigo().requestFocus();
			return false;
		}

		if ( (tfTotal.getValueNotNullable()) == 0 ){
			MessagesDialog.informMessage(this, "O valor da receita não pode ser igual a 0");
			return false;
		}

		// Totals are compared as exact doubles, so 150.50 against 150.49 is rejected, and an empty
		// installments total always fails.
		if ( tfTotalParcelas.getValue() == null || ( tfTotalParcelas.getValueNotNullable().doubleValue() != tfTotal.getValueNotNullable().doubleValue() ) ){
			MessagesDialog.informMessage(this, "A soma das parcelas não é igual ao valor total dos serviços informados");
			return false;
		}

		//A Data do vencimento tem que estar como o valor da data da primeira parcela.
		if ( tableParcelas.getDados().size() == 0 ){

			java.sql.Date dataVecto = DateUtil.getSQLDate();

			if (tfDataVencimento.getValue() != null)
				dataVecto = tfDataVencimento.getValue();

			Transacao t = new Transacao();
			t.setDataVencimento(dataVecto);
			t.setValor( tfTotal.getValueNotNullable() );
			t.setItens( tableServicos.getDados() );

			tableParcelas.getDados().add(t);
			tableParcelas.updateUI();
		}

		return true;
	}

	@Override
	public void refreshCampos() {
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (result != null)
			result.resultConsulta( transacoes );
	}

	public PerfilLov getLovPagador() {
		return lovPagador;
	}

	public void setLovPagador(PerfilLov lovPagador) {
		this.lovPagador = lovPagador;
	}

	public Perfil getPagador() {
		return pagador;
	}

	/**
	 * Also pushes the payer into the lookup, so lovPagador must already exist, which means
	 * initComponents has run.
	 */
	public void setPagador(Perfil pagador) {
		this.pagador = pagador;
		this.lovPagador.setObject(pagador);
	}
}
