package financeiro.gui.cadastros;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.button.ButtonGroup;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.table.renderers.StatusBoletoCellRenderer;
import financeiro.gui.table.renderers.StatusBoletoGatewayCellRenderer;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.CobrancaContatoPagador;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoReferenciada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import jdaap.gui.components.ScaleResolutionUtil;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.popup.PopupFactory;
import jdaap.gui.components.popup.PopupListener;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;

/**
 * Payer's financial screen: parcels, receipts, boletos, parcel items, write-offs,
 * payments, collections and invoices.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
@SuppressWarnings("serial")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {
	/**
	 * Set to true here only when the user holds financeiro.transacao.editar.vencimentos. The
	 * parcels grid reads it each time it checks whether the "Vecto." cell can be edited.
	 */
	protected boolean isEditarVencimentos;

	protected Botao btAdicionarCobranca;
	protected Botao btExportCobrancaExcel;
	protected Botao btVisualizarBoleto;
	protected Botao btRemoverBoleto;
	protected Botao btImprimirBoleto;
	protected Botao btEnviarEmail;
	protected Botao btRenovarVectoBoleto;
	protected Botao btLinkBoleto;
	protected Botao btRemoveItemTransacao;
	protected Botao btAddEncargo;
	protected Botao btRemoveEncargo;
	protected Botao btAddDesconto;
	protected Botao btRemoveDesconto;
	protected Botao btAcordoFinanceiro;
	protected ButtonGroup btReceber;
	protected Botao btGerarBoletos;
	protected Botao btCancelarParcelas;
	protected Botao btAcordosRealizados;
	protected Botao btAcordosDespesaRealizados;
	protected Botao btAtualizar;
	protected javax.swing.JCheckBox cbSomenteAberto;
	protected Check cbOcultarResponsavel;
	protected javax.swing.JLabel lbAlunoEmpresaPessoa;
	protected Panel jPanel1;
	protected Panel panel;
	private Panel panelBoletos;
	private Panel panelDescontos;
	private Panel panelEncargos;
	private Panel panelItens;
	private Panel panelItensTransacao;
	private Panel panelNotas;
	private Tabbed tabNotas;
	protected Panel panelButtons;
	private Panel panelParcelasReferenciadas;
	protected Panel panelParcelas;
	private Panel panelRecebimentos;
	private javax.swing.JScrollPane spBoletos;
	private javax.swing.JScrollPane spDescontos;
	private javax.swing.JScrollPane spEncargos;
	private javax.swing.JScrollPane spItensTransacao;
	private javax.swing.JScrollPane spParcelasReferenciadas;
	protected javax.swing.JScrollPane spParcelas;
	protected Scroll spRecebimentos;
	private javax.swing.JTabbedPane tabItens;
	protected TableBase tbBoletos;
	protected TableBase tbDescontos;
	protected TableBase tbEncargos;
	protected TableBase tbItensTransacao;
	protected TableBase tbParcelasReferenciadas;
	protected TableBase tbParcelas;
	protected TableBase tbRecebimentos;
	
	//--- LOVs
	protected PagadorLov lovPagador;
	
	//--- recebimentos
	protected Botao btGerarRecibo;
	protected Botao btCancelarRecebimento;
	protected Botao btAutenticacaoRecebimento;
	
	//--- baixas
	protected TableBase tbBaixas;
	protected Scroll scrollBaixas;	
	protected Panel panelBaixas;	
	protected Botao btRemoverBaixa;
	protected Botao btAlterarPlanoContaBaixa;
		
	protected javax.swing.JTabbedPane tab;
	protected DoubleTextField tfTotalOriginal;
	protected DoubleTextField tfTotalValor;
	protected DoubleTextField tfTotalPago;
	protected DoubleTextField tfTotalDevedor;
	protected DoubleTextField tfTotalEncargos;
	protected DoubleTextField tfTotalDescontos;
	protected DoubleTextField tfTotalPagoMaisEncargos;
	protected DoubleTextField tfTotalAtrasado;
	protected Check tfOcultarReembolsoConvenio;

	protected JLabel lbDescricao;
	protected TableBase tbPagamentos;
	protected TableBase tbCobrancas;
	protected TableBase tbEmpresasCobranca;
	protected javax.swing.JTabbedPane tabCobranca;
	protected Botao btContaReceber;
	protected Botao btBaixa;
	protected Botao btBaixaCancela;
	protected Botao btCartaoCredito;
	
	protected TextField tfCodigo;
	protected TextField tfOrigem;
	protected Botao btPix;

	/**
	 * Builds the whole screen: the parcels grid with its edit rules, the receipts, boletos, items,
	 * charges, discounts and write-off panels, and the payments, collections and invoice tabs.
	 * Many menu items, tabs and buttons are added only when the user has a permission. The method
	 * ends with pack(), then hides the inherited north and south panels.
	 */
	@Override
	public void refreshCampos() {
		setTitle("Financeiro Individual");
		tab = new javax.swing.JTabbedPane();
		tfTotalDescontos = new DoubleTextField();
		tfTotalEncargos = new DoubleTextField();
		tfTotalOriginal = new DoubleTextField();
		tfTotalValor = new DoubleTextField();
		tfTotalPagoMaisEncargos = new DoubleTextField();
		tfTotalPago = new DoubleTextField();
		tfTotalDevedor = new DoubleTextField();
		tfTotalAtrasado = new DoubleTextField();
		tfOcultarReembolsoConvenio = new Check("Ocultar parcelas RC");
		tfOcultarReembolsoConvenio.setToolTipText("Ocultar parcelas referentes a Reembolso de Convênio");
		btVisualizarBoleto = new Botao(this, "Visualizar", null, 'V', "financeiro.transacao.boleto.visualizar.boleto");
		btRemoverBoleto = new Botao(this, "Remover", null, 'R', "financeiro.transacao.boleto.remover.boleto");
		btImprimirBoleto = new Botao(this, "Imprimir", null, 'I', "financeiro.transacao.boleto.imprimir.boleto");
		btEnviarEmail = new Botao(this, "Enviar por E-mail", null, 'M', "financeiro.transacao.boleto.enviar.por.email");
		btRenovarVectoBoleto = new Botao(this, "Renovar vecto", null, 'e', "financeiro.transacao.boleto.renovar.vencimento");
		btLinkBoleto = new Botao(this, "Link P/ Boleto", null, 'L', "recebimento.boleto.obter.link.boleto");
		panel = new Panel();
		jPanel1 = new Panel();
		lbAlunoEmpresaPessoa = new javax.swing.JLabel();
		cbSomenteAberto = new javax.swing.JCheckBox();
		cbOcultarResponsavel = new Check("Ocultar Resp.");
		panelParcelas = new Panel();
		spParcelas = new javax.swing.JScrollPane();
		btReceber = new ButtonGroup(this, "Receber/Pagar");
		btReceber.setPermissao("financeiro.transacao.recebimento");
		btGerarBoletos = new Botao(this, "Gerar Boletos");
		btGerarBoletos.setPermissao("financeiro.transacao.gerar.boletos");
		btCancelarParcelas = new Botao(this, "Cancelar Parcelas");
		btCancelarParcelas.setPermissao("financeiro.transacao.cancelar.parcelas");
		btGerarRecibo = new Botao(this,"Emitir Recibo");
		btGerarRecibo.setPermissao("emitir.recibo.transacao.recebimento");
		btAcordosRealizados = new Botao(this, "Acordos Realizados");
		btAcordosRealizados.setPermissao("consulta.acordo.financeiro");
		btAcordosDespesaRealizados = new Botao(this, "Acordos Despesas");
		btPix = new Botao(this, "Gerar PIX");
		btPix.setPermissao("financeiro.transacao.gerar.pix");

		btCancelarRecebimento = new Botao(this,"Excluir Recebimento");
		btCancelarRecebimento.setPermissao("excluir.transacao.recebimento");
		
		// The label given here is replaced. setAction below takes the button text from the
		// action's name, so the button reads "Emitir Autenticação".
		btAutenticacaoRecebimento = new Botao(this,"Excluir Recebimento", "",'A',"emitir.autenticacao.transacao.recebimento");
		
		btRemoveItemTransacao = new Botao(this,"Remover");
		btRemoveItemTransacao.setPermissao("financeiro.transacao.remover.item.transacao");
		btAddEncargo = new Botao(this,"Adicionar");
		btAddEncargo.setPermissao("financeiro.transacao.adicionar.encargo");
		btRemoveEncargo = new Botao(this,"Remover");
		btRemoveEncargo.setPermissao("financeiro.transacao.remover.encargo");
		btAddDesconto = new Botao(this,"Adicionar");
		btAddDesconto.setPermissao("financeiro.transacao.adicionar.desconto");
		btRemoveDesconto = new Botao(this,"Remover");
		btRemoveDesconto.setPermissao("financeiro.transacao.remover.desconto");
		btAcordoFinanceiro = new Botao(this, "Acordo Financeiro");
		btAcordoFinanceiro.setPermissao("financeiro.transacao.acordo.financeiro");
		panelRecebimentos = new Panel();
		panelBoletos = new Panel("Boletos");
		spBoletos = new javax.swing.JScrollPane();
		panelItens = new Panel();
		tabItens = new javax.swing.JTabbedPane();
		panelItensTransacao = new Panel();
		spItensTransacao = new javax.swing.JScrollPane();
		panelEncargos = new Panel();
		spEncargos = new javax.swing.JScrollPane();
		panelDescontos = new Panel();
		spDescontos = new javax.swing.JScrollPane();
		panelParcelasReferenciadas = new Panel();
		spParcelasReferenciadas = new javax.swing.JScrollPane();

		lovPagador = newInstanceLovPagador();

		panel.setLayout(new java.awt.GridBagLayout());

		tfCodigo = new TextField();
		tfCodigo.setPreferredSize(100);
		tfCodigo.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the code field looks up the payer by that code.
				findByCodigo();
			}
		});
		tfCodigo.addFocusListener(new FocusListener() {

									@Override
			public void focusGained(FocusEvent arg0) {
				// Selects the whole text on focus, so typing a new code replaces the old one.
				tfCodigo.select(0, tfCodigo.getText().length());
			}

									@Override
			public void focusLost(FocusEvent arg0) {}
		});

		tfOrigem = new TextField();
		tfOrigem.setPreferredSize(100);
		tfOrigem.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the description field reloads the parcel list.
				listarParcelas();
			}
		});
		tfOrigem.addFocusListener(new FocusListener() {
						@Override
			public void focusGained(FocusEvent arg0) {
				tfOrigem.select(0, tfOrigem.getText().length());
			}
						@Override
			public void focusLost(FocusEvent arg0) {}
		});

		/**
		 * Com a permissão financeiro.transacao.editar.vencimentos o usuário pode
		 * alterar a data de vencimento das parcelas na tabela.
		 */

		if (PermissoesController.getInstance().validaPermissao(this, "financeiro.transacao.editar.vencimentos")) {
			isEditarVencimentos = true;
		}
		

		// Every special column is matched by its display name from getColumnsParcelas(). Renaming
		// a column there silently drops its handling in all four overrides below.
		tbParcelas = new TableBase(getColumnsParcelas(),true) {

											@Override
			public Object getValueAt(int row, int column) {

				Transacao transacao = (Transacao) getDados().get(row);

				if (transacao != null) {
					// The flags are numbers: exactly 1 shows as checked, and null or any other
					// value shows as unchecked.
					if (getColumnName(column).equals("Protestado")) {
						return transacao.getIsProtestado() != null && transacao.getIsProtestado().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("SCPC/S")) {
						return transacao.getIsSCPCSerasa() != null && transacao.getIsSCPCSerasa().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("AC")) {
						return transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("NF")) {
						return transacao.getIsNotaFiscal() != null && transacao.getIsNotaFiscal().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("Não Compõe Faturamento")) {
						// The same "equals 1" test, done through Validate.eq.
						return Validate.eq(transacao.getNaoCompoeFaturamento(), 1);
					}
				}
				return super.getValueAt(row, column);
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				String colName = getColumnName(col);
				if ("Protestado".equals(colName)) {
					return true;
				} else if ("SCPC/S".equals(colName)) {
					return true;
				} else if ("AC".equals(colName)) {
					return true;
				} else if ("NF".equals(colName)) {
					return true;
				} else if ("Vecto.".equals(colName)) {
					// Decided by the permission read in this method. Without it, the due date
					// stays read-only.
					return isEditarVencimentos;
				} else if ("Data SCPC/S".equals(colName)) {
					return true;
				} else if ("Data Protestado".equals(colName)) {
					return true;
				}
				return super.isCellEditable(row, col);
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Class<?> getColumnClass(int column) {
				// Declaring Boolean makes JTable use its check-box renderer and editor for these
				// columns. "Não Compõe Faturamento" is shown as a check box but is not listed in
				// isCellEditable, so its editability comes from the superclass.
				if (getColumnName(column).equals("Protestado")) {
					return Boolean.class;
				} else if (getColumnName(column).equals("SCPC/S")) {
					return Boolean.class;
				} else if (getColumnName(column).equals("AC")) {
					return Boolean.class;
				} else if (getColumnName(column).equals("NF")) {
					return Boolean.class;
				} else if (getColumnName(column).equals("Não Compõe Faturamento")) {
					return Boolean.class;
				}
				return super.getColumnClass(column);
			}
			
			// An edit in this grid is not stored in the row. It is sent to TransacaoManager, and
			// the grid shows the new value only after the lists are reloaded. The parcel used is
			// the grid's single selected item, not the row argument, so the edited row is expected
			// to be the selected one.
			public void setValueAt(Object value, int row, int col)
			{
				String colName = getColumnName(col);
				if("Vecto.".equals(colName))
				{
					Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
					if(transacao == null)
						return;
					// A parcel flagged for collection agency (AC = 1) is blocked only when the
					// profile setting BloquearParcelasAC is also 1. A null in either value means
					// the parcel is not blocked.
					if(transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1 && FinanceiroPerfil.getConfig().getBloquearParcelasAC() != null && FinanceiroPerfil.getConfig().getBloquearParcelasAC() == 1)
					{
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
					}
					else
					{
						// Only parcels in situation ABERTO may have their due date changed. Any
						// other situation gets the message in the else branch.
						if( Transacao.ABERTO.equals(transacao.getSituacao()) )
						{
							transacao = (Transacao) tbParcelas.getOnlySelectedItem();
							TransacaoManager tm;
							try {
								
								// When validarBoleto() returns false, nothing is saved, but the
								// grid is still redrawn below.
								if(validarBoleto()){
									
									tm = (TransacaoManager) FacadeFactoryLocal.newInstance(TransacaoManager.class);
									// Stays 0 when the question is not asked: either the parcel
									// has no charges, the date is not moved later, or the
									// Financeiro2 profile is active. The 0 is then tested against
									// VL_CANCEL and VL_SIM like a real answer.
									int flagAddEncargos = 0;
									// The question is asked only when the parcel carries charges
									// and the new date is after the current one. The edited value
									// must be a java.sql.Date, or the cast fails and the catch
									// below reports it.
									if(transacao.getValorEncargos() > 0 && transacao.getDataVencimento().before((Date)value) ){ 
										if(!FinanceiroPerfil.isFinanceiro2())
											flagAddEncargos = MessagesDialog.confirmMessageCancel("Encargos", "Deseja adicionar o valor dos encargos e cancelar os convênios da parcela?");
									}
									// Cancelling the question drops the whole change. Answering
									// yes saves the new date with the charges added; any other
									// answer saves the date without them.
									if(flagAddEncargos != MessagesDialog.VL_CANCEL){
										tm.alterarDataVencimento(transacao, (Date) value, flagAddEncargos == MessagesDialog.VL_SIM , Session.getUsuario());
										// Parcels are reloaded before items so the items panel
										// follows the fresh parcel list.
										listarParcelas();
										listarItens();
									}
									
								}
								// Redraws even when nothing was saved, so the cell shows the
								// stored date again instead of the typed one.
								tbParcelas.updateUI();
							}
							catch (Exception e) {
								e.printStackTrace();
								MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
							}
						}
						else
							MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Somente parcelas em aberto podem ter a data de vencimento alterada.");
					}
				} else if("Protestado".equals(colName) || "SCPC/S".equals(colName) || "AC".equals(colName) || "NF".equals(colName)) {
						// The four flag columns share one handler, keyed by column name.
						editarCheckBox(colName, row, col);
				} else if("Data SCPC/S".equals(colName)) {
					// Same AC and ABERTO rules as the due-date branch, but with no charges
					// question.
					Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
					if(transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1 && FinanceiroPerfil.getConfig().getBloquearParcelasAC() != null && FinanceiroPerfil.getConfig().getBloquearParcelasAC() == 1)
					{
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
					}
					else {
						if( Transacao.ABERTO.equals(transacao.getSituacao()) )
						{
							transacao = (Transacao) tbParcelas.getOnlySelectedItem();
							try {
								if(validarBoleto()){
									TransacaoManager tm = (TransacaoManager) FacadeFactoryLocal.newInstance(TransacaoManager.class);
									tm.alterarDataSpc(transacao, (Date) value, Session.getUsuario());
									listarParcelas();
									listarItens();
								}
								tbParcelas.updateUI();
							} catch (RemoteException e) {
								e.printStackTrace();
								MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
							} catch (GenericException e) {
								e.printStackTrace();
								MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
							}
						}
						else
							MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Somente parcelas em aberto pode ter a data de inclusão no SCPC/S alterada.");
					}
				} else if("Data Protestado".equals(colName)) {
					// Same AC and ABERTO rules as the due-date branch, with no charges question.
					// Here the selected parcel is read only once.
					Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
					if(transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1 && FinanceiroPerfil.getConfig().getBloquearParcelasAC() != null && FinanceiroPerfil.getConfig().getBloquearParcelasAC() == 1)
					{
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
					}
					else {
						if( Transacao.ABERTO.equals(transacao.getSituacao()) )
						{
							try {
								if(validarBoleto()){
									TransacaoManager tm = (TransacaoManager) FacadeFactoryLocal.newInstance(TransacaoManager.class);
									tm.alterarDataProtestado(transacao, (Date) value, Session.getUsuario());
									listarParcelas();
									listarItens();
								}
								tbParcelas.updateUI();
							} catch (RemoteException e) {
								e.printStackTrace();
								MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
							} catch (GenericException e) {
								e.printStackTrace();
								MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
							}
						}
						else
							MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Somente parcelas em aberto podem ter a data protestada alterada.");
					}
				}
			}
		};

		addRenderesTableParcelas();

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("OP", "operacao", 40));
		columns.add(new CellConfig("Valor", "valor", 70));
		columns.add(new CellConfig("Descrição", "descricao", 250));
		columns.add(new CellConfig("Plano Conta", "_descricaoPlanoConta", 200));
		columns.add(new CellConfig("Pagador Principal", "_pagadorPrincipal", 200));
		columns.add(new CellConfig("Valido até","dataValidadeConvenio",120));
		columns.add(new CellConfig("ID", "idTransacaoItem", 70));
		columns.add(new CellConfig("Referência", "idReferencia", 80));
		columns.add(new CellConfig("Tipo Ref.", "tipo", 120));
		columns.add(new CellConfig("Aplica Conv.", "aplicaConvenio", 100));
		columns.add(new CellConfig("Perde Após Vecto.", "_perdeAposVencimento", 110));
		columns.add(new CellConfig("Deduzir Valor Orig.", "_deduzirValorOriginal", 110));
		columns.add(new CellConfig("Data Criação", "data_criacao", 110));		

		tbItensTransacao = new TableBase(columns,true);
		tbItensTransacao.setAutoresizeOff();
		tbItensTransacao.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tbItensTransacao.getColumn("Aplica Conv.").setCellRenderer(new BooleanCellRenderer());
		tbItensTransacao.getColumn("Perde Após Vecto.").setCellRenderer(new BooleanCellRenderer());
		tbItensTransacao.getColumn("Deduzir Valor Orig.").setCellRenderer(new BooleanCellRenderer());
		tbItensTransacao.getColumn("Data Criação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		// Shows only a sign: "+" for SOMA and "-" for any other value, null included. The blue or
		// red colour is applied only when the value is a String.
		tbItensTransacao.getColumn("OP").setCellRenderer(new ColumnRenderer() {
									@Override
			public Component getTableCellRendererComponent(javax.swing.JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String sinal = "-";
				if ("SOMA".equals(value))
					sinal = "+";

				Component comp = super.getTableCellRendererComponent(tableB, sinal, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if (value != null && value instanceof String) {
					if ("SOMA".equals(value))
						comp.setForeground(Color.BLUE);
					else
						comp.setForeground(Color.RED);
				}
				return comp;
			}
		});
		tbItensTransacao.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				visualizarFinanceiroTransacaoItem(e);
				super.mouseClicked(e);
			}
		});

		tbParcelasReferenciadas = new TableBase(new TableModelBase(new String[] {"OP", "Valor", "Descrição", "Tipo", "ID", "Data Criação" }, new String[] { "_operacao", "_valor", "_descricao", "tipo", "idTransacaoRef", "_data_criacao" }), new Integer[] { 20, 40, 100, 90, 40, 60 }, new Integer[] {}, true);
		tbParcelasReferenciadas.getColumn("OP").setCellRenderer(new ColumnRenderer() {
						@Override
			public Component getTableCellRendererComponent(javax.swing.JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String sinal = "-";
				if ("SOMA".equals(value))
					sinal = "+";

				Component comp = super.getTableCellRendererComponent(tableB, sinal, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if (value != null && value instanceof String) {
					if ("SOMA".equals(value))
						comp.setForeground(Color.BLUE);
					else
						comp.setForeground(Color.RED);
				}
				return comp;
			}
		});
		tbParcelasReferenciadas.getColumn("Tipo").setCellRenderer(new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(javax.swing.JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Shows the readable name that TransacaoReferenciada.getTipoDisplay gives for the
				// stored type. toString() is called on the value, so the type must be non-null.
				return super.getTableCellRendererComponent(tableB, TransacaoReferenciada.getTipoDisplay(value.toString()), isSelected, hasFocus, row, column);
			}
		});

		tbEncargos = new TableBase(new TableModelBase(new String[] { "Descrição", "Período" }, new String[] { "descricao", "periodo" }), new Integer[] { 130, 40 }, new Integer[] {}, true);
		tbEncargos.addMouseListener(new MouseAdapter() {

									@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				exibirDescricaoEncargo(e);
			}
		});

		tbDescontos = new TableBase(new TableModelBase(new String[] { "Valor", "Descrição", "Data Limite", "Tipo Cálculo"}, new String[] { "valor", "descricao", "dataLimiteDesconto", "_tipoCalculoDesconto"}), new Integer[] { 20, 150, 60, 90 }, new Integer[] {}, true);
		tbDescontos.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tbDescontos.getColumn("Data Limite").setCellRenderer(new ColumnRenderer());
		
		// The popup is attached to the discounts grid only when at least one of its items is
		// permitted, so users with neither permission get no empty menu.
		boolean isAdicionarPopUPMenu = false;
		ArrayList<JMenuItem> menus = new ArrayList<JMenuItem>(0);
		if( PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.alterar.data.limite.desconto") ) {
			isAdicionarPopUPMenu = true;
			JMenuItem miAlterarDataLimiteDesconto = new JMenuItem("Alterar Data Limite do Desconto"); 
			miAlterarDataLimiteDesconto.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Does nothing unless exactly one discount is selected. The string names the
					// field to edit.
					TransacaoDesconto desconto = (TransacaoDesconto) tbDescontos.getOnlySelectedItem();
					if( desconto != null ) {
						actionEditarTransacaoDesconto(desconto, "DATA_LIMITE");
					}
				}
			});
			menus.add(miAlterarDataLimiteDesconto);
		}
		
		if( PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.alterar.valor.desconto") ) {
			isAdicionarPopUPMenu = true;
			JMenuItem miAlterarValorDesconto = new JMenuItem("Alterar Valor do Desconto"); 
			miAlterarValorDesconto.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					TransacaoDesconto desconto = (TransacaoDesconto) tbDescontos.getOnlySelectedItem();
					if( desconto != null ) {
						actionEditarTransacaoDesconto(desconto, "VALOR");
					}
				}
			});
			menus.add(miAlterarValorDesconto);
		}
	    
		
		if( isAdicionarPopUPMenu ) {
			tbDescontos.addPopupMenuListener();
			for(JMenuItem x : menus) {
				tbDescontos.getPopupMenu().add(x);
			}
		}
		
		// This early instance is replaced further down, where the receipts grid is built with its
		// columns.
		tbRecebimentos = new TableBase();
		IChangeSelection ic = new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				listarItens();
			}
		};
		// Every selection change in the parcels grid reloads the items, charges and discounts of
		// the selection.
		tbParcelas.addItemChangeSelection(ic);
		// Several parcels can be selected at once, so one action can cover many parcels.
		tbParcelas.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		jPanel1.setLayout(new java.awt.GridBagLayout());

		lbAlunoEmpresaPessoa.setText("Nome:");

		cbSomenteAberto.setAction(new AbstractAction("Em Aberto") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The reload runs on a worker thread so the click returns at once. It runs only
				// once a payer has been chosen in the LOV.
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						// No reference to the worker is kept, so nothing here cancels it, and the
						// check passes while it runs.
						if (!isDone()) {
							if(lovPagador.getObject() != null)
								listarParcelas();
						}
						return null;
					}
				}.execute();
			}
		});
		cbOcultarResponsavel.setAction(new AbstractAction("Ocultar Resp.") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same background reload as the "Em Aberto" box, triggered by toggling whether
				// responsible parties are hidden.
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						if (!isDone()) {
							if(lovPagador.getObject() != null)
								listarParcelas();
						}
						return null;
					}
				}.execute();
			}
		});

		btAtualizar = new Botao(this,"","refresh_financeiro_30.png");
		btAtualizar.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
				refreshTransacoes();
			}
		});
		// A height of 23 pixels scaled to the screen resolution, giving a square refresh button
		// that matches the LOV height below.
		int defaultButtonsSize= ScaleResolutionUtil.getHeightScaledByScreenResolution(23);
		btAtualizar.setPreferredSize(defaultButtonsSize, defaultButtonsSize);

		getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

		tbParcelas.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);

		spParcelas.setPreferredSize(new java.awt.Dimension(200, 200));
		spParcelas.setViewportView(tbParcelas);
		
		panelParcelas.add(spParcelas, grid().pos(0, 0).width(10).expandAll().margin(2));

		btReceber.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
				// Both arguments null: receives the parcels currently selected, with no preset
				// values.
				receberParcelas(null,null);
			}
		});

		btReceber.addMenuItem("Baixa por cancelamento", "financeiro.transacao.baixa.cancelamento", null, new AbstractAction() {
						@Override
			public void actionPerformed(ActionEvent e) {
				baixaPorCancelamento(null);
			}
		});
		
		btReceber.addMenuItem("Baixa diversa", "financeiro.transacao.baixa.diversa", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				baixaDiversa(null);
			}
		});

		panel.add(panelParcelas, grid().pos(1, 0).width(2).margin(2).expandAll());

		panelButtons = new Panel();

		panelParcelas.add(panelButtons, grid().pos(2, 0).west().margin(5, 5, 0, 0));
		panelButtons.add(btReceber, grid().pos(1, 0).west().margin(0, 5, 0, 0));
		btGerarBoletos.setAction(new AbstractAction("Gerar Boletos") {
						@Override
			public void actionPerformed(ActionEvent e) {
				gerarBoletos();
			}
		});
		panelButtons.add(btGerarBoletos, grid().pos(1, 1).west().margin(0, 5, 0, 0));

		btCancelarParcelas.setAction(new AbstractAction("Cancelar Parcelas") {
						@Override
			public void actionPerformed(ActionEvent e) {
				cancelarParcelas();
			}
		});
		
		panelButtons.add(btPix, grid().pos(1, 2).west().margin(0, 5, 0, 0));
		
		panelButtons.add(btCancelarParcelas, grid().pos(1, 3).west().margin(0, 5, 0, 0));
		panelButtons.add(btAcordoFinanceiro, grid().pos(1, 4).west().margin(0, 5, 0, 0));
		
		btAcordoFinanceiro.setAction(new AbstractAction("Acordo Financeiro") {
						@Override
			public void actionPerformed(ActionEvent e) {
				realizarAcordoFinanceiro();
			}
		});

		panelButtons.add(btAcordosRealizados, grid().pos(1, 5).west().margin(0, 5, 0, 0));
		btAcordosRealizados.setAction(new AbstractAction("Acordos Realizados") {
												@Override
			public void actionPerformed(ActionEvent e) {
				visualizarAcordosRealizados();
			}
		});
		
		btAcordosDespesaRealizados.setAction(new AbstractAction("Acordos Despesa") {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarAcordosDespesaRealizados();
			}
		});
		
		btPix.setAction(new AbstractAction("Gerar PIX") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				pix();
			}
		});

		btContaReceber = new Botao(this,"Conta Receber", null, 'R', "conta.receber.financeiro.servico");
		panelButtons.add(btContaReceber, grid().pos(1, 8).west().margin(0, 5, 0, 0));
		btContaReceber.setAction(new AbstractAction("Conta Receber") {
												@Override
			public void actionPerformed(ActionEvent e) {
				contaReceberServico();
			}
		});
		
		// A failed cache lookup is only printed. The fresh instance built here is kept, and its
		// flag is then tested below.
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();	
		try {
			cg = (ConfiguracaoGratuidades) with().findByCache(cg , Session.getUsuario());	
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		// Built in both cases so the fields are never null, but placed on screen only in the else
		// branch below.
		btBaixa = new Botao(this,"Baixar", null, 'B', "cadastro.baixar.parcelas");
		btBaixaCancela = new Botao(this,"Cancelar Baixa", null, 'B', "cadastro.cancelar.baixa.parcelas");
		
		// When processing by plan account is on, the write-off and cancel-write-off buttons are
		// not shown. "Acordos Despesas" takes their place, and the card button sits at column 9.
		// Otherwise the write-off buttons take columns 9 and 10, and the card button moves to 11.
		if(cg != null && Validate.eq(cg.getProcessamentoPorPlanoConta(), 1)) {
			btCartaoCredito = new Botao(this, "Cartao Crédito", null, 'a', "cartao.credito.dados.pagamentos");
			panelButtons.add(btCartaoCredito, grid().pos(1, 9).west().margin(0, 5, 0, 0));
			btCartaoCredito.setAction(new AbstractAction("Cartão Crédito") {
				@Override
				public void actionPerformed(ActionEvent e) {
					cartaoCredito();
				}
			});
			panelButtons.add(btAcordosDespesaRealizados, grid().pos(1, 10).west().margin(0, 5, 0, 0));
		}else {		
	
			panelButtons.add(btBaixa, grid().pos(1, 9).west().margin(0, 5, 0, 0));
			btBaixa.setAction(new AbstractAction("Baixar") {
												@Override
				public void actionPerformed(ActionEvent e) {
					baixarParcela();
				}
			});
			panelButtons.add(btBaixaCancela, grid().pos(1, 10).west().margin(0, 5, 0, 0));
			btBaixaCancela.setAction(new AbstractAction("Cancelar Baixa") {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancelarBaixaParcela();
				}
			});
			btCartaoCredito = new Botao(this, "Cartao Crédito", null, 'a', "cartao.credito.dados.pagamentos");
			panelButtons.add(btCartaoCredito, grid().pos(1, 11).west().margin(0, 5, 0, 0));
			btCartaoCredito.setAction(new AbstractAction("Cartão Crédito") {
				@Override
				public void actionPerformed(ActionEvent e) {
					cartaoCredito();
				}
			});
		}

		// RECEBIMENTOS

		panelRecebimentos.setBorder(BorderFactory.createTitledBorder("Recebimentos"));
		panelRecebimentos.setLayout(new java.awt.GridBagLayout());
		columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Dt. Recebimento", "dataRecebimento", 100));
		columns.add(new CellConfig("Recebido", "valorRecebido", 70));
		columns.add(new CellConfig("Descontos", "valorDescontos", 75));
		columns.add(new CellConfig("Encargos", "valorEncargos", 70));
		columns.add(new CellConfig("Tipo Rec.", "_tipoRecebimento", 90));
		columns.add(new CellConfig("Conta", "_conta", 100));
		columns.add(new CellConfig("Observações", "observacao", 200));
		columns.add(new CellConfig("Boleto", "idBoletoRecebimento", 100));
		columns.add(new CellConfig("Liquidação", "dataLiquidacao", 100));
		columns.add(new CellConfig("Nr. Cheque", "_chequeNumero", 100));
		columns.add(new CellConfig("Valor Cheque", "_valorCheque", 100));
		columns.add(new CellConfig("ID Cheque", "idCheque", 100));
		columns.add(new CellConfig("Código Rec.", "idTransacaoRecebimento", 100));
		columns.add(new CellConfig("Status", "status", 70));
		columns.add(new CellConfig("Us. Recebimento", "_usuarioRecebimento", 70));
		columns.add(new CellConfig("Us. Cancelamento", "_usuarioCancelamento", 70));

		tbRecebimentos = new TableBase(columns,true);
		tbRecebimentos.setAutoresizeOff();

		tbRecebimentos.addCellRenderer("Status", new StatusCellRenderer());
		spRecebimentos = new Scroll(tbRecebimentos);
		spRecebimentos.setPreferredSize(500, 100);
		// The popup listener is always attached to the receipts grid. Each item is added only when
		// its permission is held.
		tbRecebimentos.addPopupMenuListener();
		if( PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.alterar.data.liquidacao") ) {
			JMenuItem miDataLiquidacao = new JMenuItem("Alterar data de Liquidação"); 
			miDataLiquidacao.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					alterarDataLiquidacao();
				}
			});
			tbRecebimentos.getPopupMenu().add(miDataLiquidacao);
		}
		
		if( PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.registrar.boleto.recebimento") ) {
			JMenuItem miRegistrarBoleto = new JMenuItem("Registrar Boleto Recebimento"); 
			miRegistrarBoleto.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					registrarBoletoRecebimento();
				}
			});
			tbRecebimentos.getPopupMenu().add(miRegistrarBoleto);
		}
		
		if( PermissoesController.getInstance().validaPermissao(this, "cadastro.cheque") ) {
			JMenuItem miDadosCheque = new JMenuItem("Dados do Cheque"); 
			miDadosCheque.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					visualizarDadosChequeRecebimento();
				}
			});
			tbRecebimentos.getPopupMenu().add(miDadosCheque);
		}

		panelRecebimentos.add(spRecebimentos, grid().pos(0, 0).west().fill().expandAll().width(3));

		// setAction replaces the text given in the constructor, so the button shows "Gerar Recibo"
		// rather than "Emitir Recibo".
		btGerarRecibo.setAction(new AbstractAction("Gerar Recibo"){
													@Override
			public void actionPerformed(ActionEvent e) {
				gerarRecibo();
			}
		});

		panelRecebimentos.add(btGerarRecibo, grid().pos(1, 0).west());

		btCancelarRecebimento.setAction(new AbstractAction("Cancelar Recebimento"){
													@Override
			public void actionPerformed(ActionEvent e) {
				cancelarRecebimentos();
			}
		});

		panelRecebimentos.add(btCancelarRecebimento, grid().pos(1, 1).west());

		// This action's name is what finally labels the button created with the text "Excluir
		// Recebimento".
		btAutenticacaoRecebimento.setAction(new AbstractAction("Emitir Autenticação"){
													@Override
			public void actionPerformed(ActionEvent e) {
				autenticarRecebimentos(tbRecebimentos.getSelectedItens(),FrameCadastroFinanceiroPagador.this);
			}
		});

		panelRecebimentos.add(btAutenticacaoRecebimento, grid().pos(1, 2).west());
		panel.add(panelRecebimentos, grid().pos(2, 0).west().both().expandHorizontal());

		spBoletos.setPreferredSize(new java.awt.Dimension(80, 80));

		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("ID", "idBoleto", 50));
		columns.add(new CellConfig("Vencimento", "dataVencimento", 100));
		columns.add(new CellConfig("Nosso Número", "nossoNumero", 110));
		columns.add(new CellConfig("DV", "digitoVerificador", 40));
		columns.add(new CellConfig("Cedente", "_metodoRecebimento", 130));
		columns.add(new CellConfig("Situação", "status", 100));
		columns.add(new CellConfig("Sit. do Registro", "_statusBoletoRegistroGateway", 100));
		columns.add(new CellConfig("Retorno", "_mensagemRetorno", 130));
		columns.add(new CellConfig("Data Emissão", "dataEmissao", 100));
		
		tbBoletos = new TableBase(columns,true);
		tbBoletos.setAutoresizeOff();
		spBoletos.setViewportView(tbBoletos);
		tbBoletos.getColumn("Situação").setCellRenderer(new StatusBoletoCellRenderer());
		tbBoletos.getColumn("Sit. do Registro").setCellRenderer(new StatusBoletoGatewayCellRenderer());
		tbBoletos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				int row = tbBoletos.rowAtPoint(evt.getPoint());
				int col = tbBoletos.columnAtPoint(evt.getPoint());
				
				// A row of -1 means the click fell below the last row. The full return message
				// opens only on a double click on a non-empty "Retorno" cell.
				if( row >= 0 && tbBoletos.getColumnName(col).equals("Retorno") ) {
					if( evt.getClickCount() >= 2 ) {
									if( tbBoletos.getValueAt(row, col) != null ) {
										MessagesDialog.textMessage(window, "Mensagem Retorno", (String) tbBoletos.getValueAt(row, col));
									}
					}
				}
			}
		});		
		tbBoletos.addPopupMenuListener();
		if( PermissoesController.getInstance().validaPermissao(this, "boleto.alterar.status.recebido") ) {
			JMenuItem miBoletoRecebido = new JMenuItem("Alterar Status para Recebido"); 
			miBoletoRecebido.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					alterarStatusBoletoRecebido();
				}
			});
			tbBoletos.getPopupMenu().add(miBoletoRecebido);
		}
		if( PermissoesController.getInstance().validaPermissao(this, "recebimento.boleto.codigo.barras.abrir.boleto") ) {
			JMenuItem miAbrirBoleto = new JMenuItem("Abrir Boleto");
			miAbrirBoleto.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					abrirBoleto();
				}
			});
			tbBoletos.getPopupMenu().add(miAbrirBoleto);
		}
		
		if( PermissoesController.getInstance().validaPermissao(this, "recebimento.boleto.obter.link.boleto") ) {
			JMenuItem miAbrirBoleto = new JMenuItem("Obter link para o Boleto");
			miAbrirBoleto.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionGetLinkBoleto();
				}
			});
			tbBoletos.getPopupMenu().add(miAbrirBoleto);
		}

		panelBoletos.add(spBoletos, grid().line(0).col(0).width(6).expandAll());

		btVisualizarBoleto.setAction(new AbstractAction("Visualizar") {
															@Override
			public void actionPerformed(ActionEvent e) {
				visualizaBoletos();
			}
		});
		panelBoletos.add(btVisualizarBoleto, grid().line(1).col(0).west());

		btRemoverBoleto.setAction(new AbstractAction("Remover") {
															@Override
			public void actionPerformed(ActionEvent arg0) {
				removerBoletos();
			}
		});
		panelBoletos.add(btRemoverBoleto, grid().line(1).col(1).west());

		btImprimirBoleto.setAction(new AbstractAction("Imprimir") {
															@Override
			public void actionPerformed(ActionEvent arg0) {
				imprimirBoletos();
			}
		});
		panelBoletos.add(btImprimirBoleto, grid().line(1).col(2).west());

		btEnviarEmail.setAction(new AbstractAction("Enviar E-mail") {
															@Override
			public void actionPerformed(ActionEvent arg0) {
				enviarEmailBoletos();
			}
		});
		panelBoletos.add(btEnviarEmail, grid().line(1).col(3).west());

		// The lambda listener is added to the button's own label and tooltip. It does not replace
		// them as setAction would.
		btRenovarVectoBoleto.addActionListener((e) -> atualizarVencimentoBoleto());
		panelBoletos.add(btRenovarVectoBoleto, grid().line(1).col(4).west());
		
		btLinkBoleto.addActionListener((e) -> actionGetLinkBoleto());
		panelBoletos.add(btLinkBoleto, grid().line(1).col(5).west());

		panel.add(panelBoletos, grid().line(3).col(0).both().expandHorizontal());

		panelItens.setBorder(BorderFactory.createTitledBorder("Itens da Parcela"));

		spItensTransacao.setPreferredSize(new java.awt.Dimension(450, 100));
		spItensTransacao.setViewportView(tbItensTransacao);

		panelItensTransacao.add(spItensTransacao, grid().pos(0, 0).expandAll());

		JButton btVisualizarFinanceiro = new JButton("Visualizar Financeiro");
		panelItensTransacao.add(btVisualizarFinanceiro, grid().pos(1, 2).west());
        btVisualizarFinanceiro.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                if(tbItensTransacao.getOnlySelectedItem() != null) {
                    visualizaFinanceiroPagador((TransacaoItem) tbItensTransacao.getOnlySelectedItem());
                }else {
                    MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione um item da transação para visualizar o financeiro.");
                }
            }
        });
		btVisualizarFinanceiro.setVisible(false);
		
		tabItens.addTab("Itens da Transação", panelItensTransacao);

		panelEncargos.setLayout(new java.awt.GridBagLayout());

		spEncargos.setPreferredSize(new java.awt.Dimension(100, 100));
		spEncargos.setViewportView(tbEncargos);

		panelEncargos.add(spEncargos, grid().pos(0, 0).width(2).west().fill().expandAll());
		panelEncargos.add(btAddEncargo, grid().pos(1, 0).west());
		btAddEncargo.addActionListener(new ActionListener() {
												@Override
			public void actionPerformed(ActionEvent e) {
				addEncargo();
			}
		});
		panelEncargos.add(btRemoveEncargo, grid().pos(1, 1).west());
		btRemoveEncargo.addActionListener(new ActionListener() {
												@Override
			public void actionPerformed(ActionEvent e) {
				removeEncargo();
			}
		});
		tabItens.addTab("Encargos", panelEncargos);

		panelDescontos.setLayout(new java.awt.GridBagLayout());

		spDescontos.setPreferredSize(new java.awt.Dimension(100, 100));
		spDescontos.setViewportView(tbDescontos);

		panelDescontos.add(spDescontos, grid().pos(0, 0).west().width(2).fill().expandAll());
		panelDescontos.add(btAddDesconto, grid().pos(1, 0).west());
		btAddDesconto.addActionListener(new ActionListener() {
												@Override
			public void actionPerformed(ActionEvent e) {
				addDesconto();
			}
		});
		panelDescontos.add(btRemoveDesconto, grid().pos(1, 1).west());
		btRemoveDesconto.addActionListener(new ActionListener() {
												@Override
			public void actionPerformed(ActionEvent e) {
				removeDesconto();
			}
		});
		tabItens.addTab("Descontos", panelDescontos);

		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Data Baixa", "dataBaixa", 100));
		columns.add(new CellConfig("Valor Baixa", "valorBaixa", 90));
		columns.add(new CellConfig("Encargos", "valorEncargos", 90));
		columns.add(new CellConfig("Descontos", "valorDescontos", 90));
		columns.add(new CellConfig("Tipo", "tipoBaixa", 50));
		columns.add(new CellConfig("Plano Conta", "_planoConta", 180));
		columns.add(new CellConfig("Data Operação", "dataOperacao", 130));
		columns.add(new CellConfig("Motivo", "observacao", 250));
		columns.add(new CellConfig("OP", "_planoContaOp", 50));
		columns.add(new CellConfig("ID", "idTransacaoBaixa", 70));

		tbBaixas = new TableBase(columns, true);
		tbBaixas.setAutoresizeOff();
		scrollBaixas = new Scroll(tbBaixas);
		scrollBaixas.setPreferredSize(100, 100);

		panelBaixas = new Panel();
		panelBaixas.add(scrollBaixas, grid().pos(0, 0).expandAll().width(5));
		// The write-offs tab is shown only with the viewing permission. Its buttons are still
		// built and wired, and stay unreachable without that tab.
		if( PermissoesController.getInstance().validaPermissao(this, "financeiro.transacao.baixa.visualizar") ) {
			tabItens.addTab("Baixas", panelBaixas);
		}

		btRemoverBaixa = new Botao(this, "Remover Baixa",null,'e',"financeiro.transacao.baixa.remover");
		btRemoverBaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerBaixa();
			}
		});

		btAlterarPlanoContaBaixa = new Botao(this, "Alterar Plano Conta",null,'A',"financeiro.transacao.baixa.alterar.plano.conta");
		btAlterarPlanoContaBaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				alterarPlanoContaBaixa();
			}
		});

		panelBaixas.add(btRemoverBaixa, grid().pos(1, 0).west());
		panelBaixas.add(btAlterarPlanoContaBaixa, grid().pos(1, 1).west());

		spParcelasReferenciadas.setPreferredSize(new java.awt.Dimension(100, 100));
		spParcelasReferenciadas.setViewportView(tbParcelasReferenciadas);

		panelParcelasReferenciadas.add(spParcelasReferenciadas, grid().pos(0, 0).west().width(2).fill().expandAll());

		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Tributo", "tributo", 80));
		columns.add(new CellConfig("Aliquota %", "aliquota", 80));
		columns.add(new CellConfig("Valor", "valorTributo", 80));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 200));

		panelItens.add(tabItens, grid().pos(0, 0).expandAll());
		panel.add(panelItens, grid().pos(2, 1).height(2).both().expandHorizontal());

		jPanel1.add(new JLabel("Código:"), grid().pos(0, 0).margin(0, 4, 0, 4).east());
		jPanel1.add(tfCodigo, grid().pos(0, 1).margin(0, 4, 0, 4).east());
		jPanel1.add(lbAlunoEmpresaPessoa,  grid().pos(0, 2).margin(0, 4, 0, 4).east());
		lovPagador.setPreferredSize(new java.awt.Dimension(280, ScaleResolutionUtil.getHeightScaledByScreenResolution(23)));
		jPanel1.add(lovPagador, grid().pos(0, 3).fill().expandHorizontal());

		lbDescricao = new JLabel("Desc.:");
		jPanel1.add(lbDescricao, grid().pos(0, 4).margin(0, 4, 0, 4).east());
		jPanel1.add(tfOrigem, grid().pos(0, 5).margin(0, 4, 0, 4).east());

		jPanel1.add(cbSomenteAberto, grid().pos(0, 6).margin(0, 4, 0, 4).west());
		jPanel1.add(cbOcultarResponsavel, grid().pos(0, 7).margin(0, 4, 0, 4).west());
		jPanel1.add(btAtualizar, grid().pos(0, 8).margin(2).west());

		Panel panelTotais = new Panel();

		JLabel lbtotais = new JLabel("Totais - ");
		lbtotais.setFont(new Font("SansSerif", Font.BOLD, 12));

		panelTotais.add(lbtotais, grid().pos(0, 0).west());

		panelTotais.add(new JLabel("Orig:"), grid().pos(0, 1).west());
		tfTotalOriginal.setPreferredSize(75);
		tfTotalOriginal.setEditable(false);
		tfTotalOriginal.setBackground(Color.WHITE);
		tfTotalOriginal.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalOriginal, grid().pos(0, 2));

		panelTotais.add(new JLabel("Valor:"), grid().pos(0, 3).west());
		tfTotalValor.setPreferredSize(75);
		tfTotalValor.setEditable(false);
		tfTotalValor.setBackground(Color.WHITE);
		tfTotalValor.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalValor, grid().pos(0, 4).west());

		panelParcelas.add(panelTotais, grid().pos(1, 0).west().margin(0, 5, 0, 0));
		
		panelTotais.add(new JLabel("Pago+Enc:"), grid().pos(0, 5).west());
		tfTotalPagoMaisEncargos.setPreferredSize(75);
		tfTotalPagoMaisEncargos.setEditable(false);
		tfTotalPagoMaisEncargos.setBackground(Color.WHITE);
		tfTotalPagoMaisEncargos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalPagoMaisEncargos, grid().pos(0, 6).west());

		panelTotais.add(new JLabel("Enc:"), grid().pos(0, 7).west());
		tfTotalEncargos.setPreferredSize(75);
		tfTotalEncargos.setEditable(false);
		tfTotalEncargos.setBackground(Color.WHITE);
		tfTotalEncargos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalEncargos, grid().pos(0, 8).west());

		panelTotais.add(new JLabel("Desc:"), grid().pos(0, 9).west());
		tfTotalDescontos.setPreferredSize(75);
		tfTotalDescontos.setEditable(false);
		tfTotalDescontos.setBackground(Color.WHITE);
		tfTotalDescontos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalDescontos, grid().pos(0, 10).west());

		panelTotais.add(new JLabel("Devedor:"), grid().pos(0, 11).west());
		tfTotalDevedor.setPreferredSize(75);
		tfTotalDevedor.setEditable(false);
		tfTotalDevedor.setBackground(Color.WHITE);
		tfTotalDevedor.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalDevedor, grid().pos(0, 12).west());

		panelTotais.add(new JLabel("Atrasado:"), grid().pos(0, 13).west());
		tfTotalAtrasado.setPreferredSize(75);
		tfTotalAtrasado.setEditable(false);
		tfTotalAtrasado.setBackground(Color.WHITE);
		tfTotalAtrasado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		panelTotais.add(tfTotalAtrasado, grid().pos(0, 14).west());

		panelTotais.add(tfOcultarReembolsoConvenio, grid().west().margin(2, 5, 2, 2));
		// Agreement refund parcels start hidden. Each toggle reloads the parcels in the
		// background, as the filters at the top do.
		tfOcultarReembolsoConvenio.setSelected(true);
		tfOcultarReembolsoConvenio.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						if (!isDone()) {
							if(lovPagador.getObject() != null)
								listarParcelas();
						}
						return null;
					}
				}.execute();
			}
		});
		
		tab.addTab("Financeiro", panel);

		// Pagamentos
		Panel panelPagamentos = new Panel();
		panelPagamentos.setLayout(new BorderLayout());
		// The payments grid is the only one built as non-editable, which the last constructor
		// argument controls.
		TableModelBase modelPag = new TableModelBase(new ArrayList(), new String[] { "Data Pagamento", "Valor Recebido", "Encargos", "Descontos", "Tipo Rec.", "Conta", "Numero", "Responsavel", "Observação", "Usuário" }, new String[] { "dataRecebimento", "valorRecebido",  "valorEncargos",  "valorDescontos", "_tipoRecebimento", "_conta", "_numeroConta", "_responsavel", "observacao", "_usuarioRecebimento" });
		tbPagamentos = new TableBase(modelPag, new Integer[] { 100, 70, 70, 70, 100, 70, 70, 100, 100, 100 }, new Integer[] {}, false);
		tbPagamentos.getColumn("Data Pagamento").setCellRenderer(new ColumnRenderer());
		tbPagamentos.getColumn("Valor Recebido").setCellRenderer(new ColumnRenderer());
		tbPagamentos.getColumn("Encargos").setCellRenderer(new ColumnRenderer());
		tbPagamentos.getColumn("Descontos").setCellRenderer(new ColumnRenderer());
		

		javax.swing.JScrollPane sp4 = new javax.swing.JScrollPane(tbPagamentos);
		sp4.setPreferredSize(new java.awt.Dimension(100, 100));
		panelPagamentos.add(sp4, BorderLayout.CENTER);

		tab.addTab("Pagamentos", panelPagamentos);

		Panel panelCobrancas = new Panel();

		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("Responsável", "_pagador", 180));
		columns.add(new CellConfig("Dt. Contato", "dataContato", 100));
		columns.add(new CellConfig("Observação", "observacao", 250));
		columns.add(new CellConfig("Dt. Retorno", "dataRetorno", 100));
		columns.add(new CellConfig("Horário", "horario", 100));
		columns.add(new CellConfig("Tipo", "_tipoCobrancaContato", 120));
		columns.add(new CellConfig("Usuário", "_nomeCobrador", 120));
		columns.add(new CellConfig("Status", "_status", 120));

		tbCobrancas = new TableBase(columns,true);
		// Contact dates show the time too. Return dates use the renderer's default format.
		tbCobrancas.getColumn("Dt. Contato").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("dd/MM/yyyy HH:mm")));
		tbCobrancas.getColumn("Dt. Retorno").setCellRenderer(new ColumnRenderer());
		tbCobrancas.getColumn("Horário").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("HH:mm")));
		tbCobrancas.addCellRenderer("Status", new StatusCellRenderer());
		
		// Right-clicking in the collections grid pops up the full observation of the selected
		// contact. Nothing pops up when no single contact is selected.
		PopupFactory.setPopupRightButton(new PopupListener() {
			public String getPopupText() {
				CobrancaContatoPagador ccp = (CobrancaContatoPagador) tbCobrancas.getOnlySelectedItem();
				if (ccp != null) {
					return ccp.getObservacao();
				} else {
					return null;
				}
			}
			public JComponent getPopupComponent() {
				return tbCobrancas;
			}
		});
		
		btExportCobrancaExcel = new Botao(this, "Exportar p/ Excel");
		btExportCobrancaExcel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toExcel(tbCobrancas);
			}
		} );
		
		btAdicionarCobranca = new Botao(this, "Adicionar Cobrança",null,'N',"adicionar.cobranca.financeiro.aluno");
		btAdicionarCobranca.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarCobranca();
			}
		});
		
		Scroll sp6 = new Scroll(tbCobrancas);
		sp6.setPreferredSize(100, 100);	
		panelCobrancas.add(sp6, grid().pos(0, 0).width(10).fill().expandAll());
		panelCobrancas.add(btAdicionarCobranca, grid().pos(1, 0).west());
		panelCobrancas.add(btExportCobrancaExcel, grid().pos(1, 1).west());
		
		Panel panelEmpresasCobranca = new Panel();
		
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("Empresa", "_empresa", 750));
		columns.add(new CellConfig("Data Vínculo", "dataVinculo", 100));
		
		tbEmpresasCobranca = new TableBase(columns,true);
		tbEmpresasCobranca.getColumn("Data Vínculo").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("dd/MM/yyyy")));
		Scroll spEmpresasCobranca = new Scroll(tbEmpresasCobranca);
		spEmpresasCobranca.setPreferredSize(100, 100);	
		panelEmpresasCobranca.add(spEmpresasCobranca, grid().pos(0, 0).width(10).fill().expandAll());
		
		tabCobranca = new javax.swing.JTabbedPane();
		tabCobranca.addTab("Histórico Cobranças", panelCobrancas);
		tabCobranca.addTab("Histórico Emp. Cobrança", panelEmpresasCobranca);
		
		Panel panelHistoricosCobrancas = new Panel();
		panelHistoricosCobrancas.add(tabCobranca, grid().line(0).col(0).expandAll());
		// This permission works in reverse: holding it hides the collections tab.
		boolean naoApresentarAbaCobranca = PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.ocultar.aba.cobrancas");		
		
		if( naoApresentarAbaCobranca ) {
			//não fazer nada
		}else {
			tab.addTab("Cobranças", panelHistoricosCobrancas);
			// Matched by tab title, so the collections list is loaded lazily, only when its tab is
			// opened. Renaming the tab disables the load.
			tab.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					if("Cobranças".equals(tab.getTitleAt(tab.getSelectedIndex())))
						listarCobrancas();
				}
			});
		}

		getContentPane().add(tab, java.awt.BorderLayout.CENTER);
		
		// Runs on every tab change, alongside the title-based listeners added before and after it.
		tab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				changeTab();
			}
		});
		
		initTabHistoricoCancelamentos();
		
		//NOTAS 
		
		panelNotas = new Panel();
		tabNotas = new Tabbed();
		
		panelNotas.add(tabNotas, grid().pos(0, 0).fill().expandAll());
		
		// Added after initTabHistoricoCancelamentos(), so the tab order depends on the order of
		// these calls.
		tab.add("Notas", panelNotas);
		
		tab.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// Invoices are loaded only when the "Notas" tab is selected. This listener matches
				// by title, like the collections one.
				if("Notas".equals(tab.getTitleAt(tab.getSelectedIndex())))
					listarNFSe();
			}
		});
		
		initTabNfse();
		
		// Holding this permission hides the NF-e tabs. Without it, both NF-e tab builders run.
		boolean naoApresentarAbasNFe = PermissoesController.getInstance().validaPermissao(this, "modulo.nfe.nao.apresentar.abas.financeiro.individual");
		
		if( naoApresentarAbasNFe ) {
			//não fazer nada
		}else {
			initTabNfe();
			initTabNfea();	
		}
		
		// pack() sizes the window with every tab in place. The inherited north and south panels
		// are hidden afterwards, so this screen shows only its own top bar and tabs.
		pack();
		
		panelNorth.setVisible(false);
		panelSouth.setVisible(false);

	}


	
}
