/*
 * Shows and edits the whole financial record of one payer in a Swing window. The payer comes from
 * the LOV or from the code field, and listarParcelas then loads that payer's parcels through
 * TransacaoManager, applies the on-screen filters and recomputes the totals bar. Each selection
 * change in the parcel grid calls listarItens, which fills the item, charge, discount, receipt,
 * write-off, reference and boleto tables for the selected parcels. Buttons, popups and cell edits
 * act on the current selection through the managers and then reload those same tables. The side
 * tabs (payments, collections, cancellation history, invoices) query only when selected, and many
 * static helpers here take an explicit owner window so they work outside this screen.
 */
package financeiro.gui.cadastros;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.button.ButtonGroup;
import base.persistencia.tables.perfil.Perfil;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.TransacaoDetalhe;
import java.awt.Window;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.reports.IFrameParametros;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.table.renderers.StatusBoletoCellRenderer;
import financeiro.gui.table.renderers.StatusBoletoGatewayCellRenderer;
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
import javax.swing.JMenuItem;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import jdaap.gui.components.ScaleResolutionUtil;
import jdaap.gui.components.popup.PopupFactory;
import jdaap.gui.components.popup.PopupListener;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;
import swa.persistency.exceptions.GenericException;
import base.gui.printers.ImpressoraController;
import base.gui.security.GuiSecurity;
import base.manager.security.token.AccessTokenManager;
import base.persistencia.tables.permissoes.Cliente;
import base.util.StringUtil;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscal;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.printers.PrinterMatricialDefaultFinanceiro;
import financeiro.printers.UtilPrinterFinanceiro;
import java.sql.Timestamp;
import javax.swing.SwingUtilities;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.DateDialog;
import swa.persistency.manager.ObjectManager;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalConsumidor;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalConsumidorAvulsa;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.manager.TransacaoRecebimentoManager;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import java.text.DecimalFormat;
import javax.swing.JTable;
import base.Application;
import base.persistencia.tables.basicos.Status;
import financeiro.gui.cadastros.cartao.FrameCadastroCartaoCreditoDadosPagamento;
import financeiro.gui.cadastros.swa.pay.FrameQRCodeViewer;
import financeiro.gui.consultas.FrameConsultaPagadorAcordoFinanceiro;
import financeiro.gui.consultas.FrameConsultaPagadorAcordoFinanceiroDespesa;
import financeiro.gui.table.renderers.OrigemParcelaCellRenderer;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import javax.swing.ImageIcon;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.images.Imagens;
import base.beansutils.FinanceiroUtil;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.cobranca.EmpresaCobrancaManager;
import financeiro.persistencia.tables.EmpresaCobrancaDevedor;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import java.util.Iterator;
import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.gui.consultas.FrameConsultaDescontoAdicionarTransacaoDesconto;
import financeiro.gui.consultas.FrameConsultaEncargo;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.consultas.FrameConsultaPlanoContaDespesa;
import financeiro.gui.consultas.FrameConsultaPlanoContaReceita;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import java.util.Arrays;
import java.util.Calendar;
import base.beansutils.EmailObject;
import financeiro.boleto.BoletoGeral;
import financeiro.boleto.BoletoPrinter;
import financeiro.gui.cadastros.email.FrameCadastroMensagemEmailFinanceiro;
import financeiro.gui.menu.MenuFinanceiroPagador;
import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.persistencia.tables.IBoletoEmail;
import java.io.Serializable;
import jdaap.gui.menu.IMenuPersonalizado;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import base.gui.reports.ReportsPrinter;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;
import base.util.ArrayUtils;
import financeiro.manager.TransacaoResumoInadimplenteManager;
import financeiro.manager.impl.TransacaoManagerImpl;
import financeiro.persistencia.tables.TransacaoBoleto;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jdaap.beans.ITelaManager;
import jdaap.gui.constructor.TelaController;

/**
 * The Permissao annotation ties the form to the "cadastro.financeiro.pagador" FORM permission. The
 * class is also the GenericListener whose update method receives lists of boletos, and the
 * IFrameParametros source whose getParametrosRelatorio supplies report parameters.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {

    /**
     * Lazily created manager: it stays null until getTransacaoManager first runs. The Loader-based
     * actions call getTransacaoManager() only to fill this field and then call methods on the
     * field directly.
     */
    protected TransacaoManager trxManager;
    /**
     * Set in refreshCampos from the "financeiro.transacao.editar.vencimentos" permission before
     * tbParcelas is built. Both getColumnsParcelas and the grid's isCellEditable read it to decide
     * whether the "Vecto." cell accepts edits.
     */
    protected boolean isEditarVencimentos;
    protected Botao btAdicionarCobranca;
    protected Botao btExportCobrancaExcel;
    public static boolean limitarConsultaSelected = true;

    //boleto
    protected TransacaoDetalhe detalhe;

    protected Botao btVisualizarBoleto;
    protected Botao btRemoverBoleto;
    protected Botao btImprimirBoleto;
    protected Botao btEnviarEmail;
    protected Botao btRenovarVectoBoleto;
    protected Botao btLinkBoleto;
    protected Botao btAddItemTransacao;
    protected Botao btRemoveItemTransacao;
    protected Botao btAddEncargo;
    protected Botao btRemoveEncargo;
    protected Botao btAddDesconto;
    protected Botao btRemoveDesconto;
    protected Botao btAcordoFinanceiro;
    /**
     * A ButtonGroup rather than a plain button: its own click opens the receipt form, and
     * refreshCampos adds the cancellation write-off and miscellaneous write-off as menu items,
     * each with its own permission key.
     */
    protected ButtonGroup btReceber;
    protected Botao btGerarBoletos;
    protected Botao btCancelarParcelas;
    protected Botao btAcordosRealizados;
    protected Botao btAcordosDespesaRealizados;
    protected Botao btAtualizar;
    protected JCheckBox cbSomenteAberto;
    protected Check cbOcultarResponsavel;
    protected JLabel lbAlunoEmpresaPessoa;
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
    private JScrollPane spBoletos;
    private JScrollPane spDescontos;
    private JScrollPane spEncargos;
    private JScrollPane spItensTransacao;
    private JScrollPane spParcelasReferenciadas;
    protected JScrollPane spParcelas;
    protected Scroll spRecebimentos;
    private JTabbedPane tabItens;
    protected TableBase tbBoletos;
    protected TableBase tbDescontos;
    protected TableBase tbEncargos;
    protected TableBase tbItensTransacao;
    protected TableBase tbParcelasReferenciadas;
    protected TableBase tbParcelas;
    protected TableBase tbRecebimentos;
    /**
     * Holds the selected payer Perfil, the key for nearly every query on this screen. Most actions
     * return early with a message when its object is null.
     */
    protected PagadorLov lovPagador;
    protected Botao btGerarRecibo;
    protected Botao btCancelarRecebimento;
    protected Botao btAutenticacaoRecebimento;

    protected TableBase tbBaixas;
    protected Scroll scrollBaixas;
    protected Panel panelBaixas;
    protected Botao btRemoverBaixa;
    protected Botao btAlterarPlanoContaBaixa;

    protected JTabbedPane tab;
    /**
     * Read-only total fields filled by calculaTotais, which sums every row currently loaded in
     * tbParcelas, not only the selected ones.
     */
    protected DoubleTextField tfTotalOriginal;
    protected DoubleTextField tfTotalValor;
    protected DoubleTextField tfTotalPago;
    protected DoubleTextField tfTotalDevedor;
    protected DoubleTextField tfTotalEncargos;
    protected DoubleTextField tfTotalDescontos;
    protected DoubleTextField tfTotalPagoMaisEncargos;
    protected DoubleTextField tfTotalAtrasado;
    /**
     * When ticked, listarParcelas drops agreement-refund parcels from the fetched list on the
     * client. The grid, and therefore the totals, then leave them out.
     */
    protected Check tfOcultarReembolsoConvenio;
    protected JTabbedPane tabHistoricoCancelamentos;
    protected TableBase tableTransacoesCanceladas;
    protected TableBase tableBoletosCancelados;
    protected TableBase tableRecebimentosCancelados;
    protected JLabel lbDescricao;
    protected TableBase tbPagamentos;
    protected TableBase tbCobrancas;
    protected TableBase tbEmpresasCobranca;
    protected JTabbedPane tabCobranca;
    protected Botao btContaReceber;
    protected Botao btBaixa;
    protected Botao btBaixaCancela;
    protected Botao btCartaoCredito;
    protected TextField tfCodigo;
    protected TextField tfOrigem;
    protected Panel panelNfse;
    protected Botao btVisualizarNfse;
    protected TableBase tbNfse;
    protected Panel panelNfe;
    protected Botao btVisualizarNfe;
    protected TableBase tbNfe;
    protected Panel panelNfea;
    protected Botao btVisualizarNfea;
    protected TableBase tbNfea;
    protected Botao btPix;

    /**
     * Only hands the parent window and modality to the base constructor; the form itself is built
     * in refreshCampos.
     */
    public FrameCadastroFinanceiroPagador(Window janelaPai, boolean modal) {
        super(janelaPai, modal);
    }

    /**
     * lovPagador is created inside refreshCampos, so this assignment needs the form to exist once
     * the base constructor returns. A null pagador just opens the screen with no payer chosen.
     */
    public FrameCadastroFinanceiroPagador(final Window janelaPai, final boolean modal, final Perfil pagador) {
        super(janelaPai, modal);
        if (pagador != null) {
            lovPagador.setObject(pagador);
        }
    }

    /**
     * Left empty; all components are created and laid out in refreshCampos.
     */
    @Override
    public void initComponents() {
    }

	/**
	 * Builds the whole window: the parcel grid with its editing rules, the detail tabs, the
	 * receipt and boleto panels, the totals bar, and the payments, collections, cancellation
	 * history and invoice tabs. Permission checks made here decide which popup items, buttons and
	 * tabs exist at all. A permission granted or revoked later only shows after the window is
	 * rebuilt.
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
		// The five-argument Botao form passes a label, an icon, a character and a permission key
		// in one call. Buttons built with the short form get their key afterwards through
		// setPermissao.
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
		
		// The label given here is replaced when setAction installs the "Emitir Autenticação"
		// action further down, because Swing's setAction takes the button text from the action
		// name.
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

		// Created through the overridable newInstanceLovPagador. The LOV built there reloads the
		// parcels and copies the payer id into tfCodigo whenever a payer is picked.
		lovPagador = newInstanceLovPagador();

		panel.setLayout(new java.awt.GridBagLayout());

		tfCodigo = new TextField();
		tfCodigo.setPreferredSize(100);
		// Enter in the code field looks the payer up by numeric id through findByCodigo.
		tfCodigo.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
				findByCodigo();
			}
		});
		// Selecting the whole text on focus lets a new code be typed straight over the old one.
		tfCodigo.addFocusListener(new FocusListener() {

									@Override
			public void focusGained(FocusEvent arg0) {
				tfCodigo.select(0, tfCodigo.getText().length());
			}

									@Override
			public void focusLost(FocusEvent arg0) {}
		});

		tfOrigem = new TextField();
		tfOrigem.setPreferredSize(100);
		// Enter in the description field only re-runs listarParcelas. The origin filter that the
		// queries use comes from getOrigem, which returns null in this class.
		tfOrigem.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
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
		

		// The parcel grid overrides the model accessors. Integer 0/1 flags are shown as check
		// boxes, some cells are editable, and edits are sent to managers or editarCheckBox rather
		// than written into the row.
		tbParcelas = new TableBase(getColumnsParcelas(),true) {

											@Override
			public Object getValueAt(int row, int column) {

				// Flag columns are turned into Booleans: a stored 1 gives true, while 0 or null
				// gives false (an isProtestado of null shows an unticked box). Every other column
				// falls through to the base model.
				Transacao transacao = (Transacao) getDados().get(row);

				if (transacao != null) {
					if (getColumnName(column).equals("Protestado")) {
						return transacao.getIsProtestado() != null && transacao.getIsProtestado().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("SCPC/S")) {
						return transacao.getIsSCPCSerasa() != null && transacao.getIsSCPCSerasa().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("AC")) {
						return transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("NF")) {
						return transacao.getIsNotaFiscal() != null && transacao.getIsNotaFiscal().intValue() == 1 ? true : false;
					} else if (getColumnName(column).equals("Não Compõe Faturamento")) {
						return Validate.eq(transacao.getNaoCompoeFaturamento(), 1);
					}
				}
				return super.getValueAt(row, column);
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// The check box columns and both flag date columns are always editable. "Vecto."
				// depends on isEditarVencimentos, and any other column follows the base model's
				// rule.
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
				// Returning Boolean.class for the flag columns makes JTable choose its check box
				// rendering for them. The columns are matched by header text, so a renamed header
				// silently loses this.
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
			
			public void setValueAt(Object value, int row, int col)
			{
				// setValueAt never stores the typed value. Each branch calls a manager or
				// editarCheckBox and then reloads. The parcel acted on is
				// tbParcelas.getOnlySelectedItem(), not the row argument, so each date branch
				// returns at once when that item is null.
				String colName = getColumnName(col);
				if("Vecto.".equals(colName))
				{
					Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
					if(transacao == null)
						return;
					// A parcel under collection agency (AC flag 1) is locked only when the
					// financial configuration's BloquearParcelasAC is also 1. A null in either
					// value leaves the parcel editable.
					if(transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1 && FinanceiroPerfil.getConfig().getBloquearParcelasAC() != null && FinanceiroPerfil.getConfig().getBloquearParcelasAC() == 1)
					{
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
					}
					else
					{
						// Only open parcels may change due date; for any other situation the else
						// branch shows a notice and nothing is saved.
						if( Transacao.ABERTO.equals(transacao.getSituacao()) )
						{
							transacao = (Transacao) tbParcelas.getOnlySelectedItem();
							TransacaoManager tm;
							try {
								
								// validarBoleto asks the user only when tbBoletos has rows. A "no"
								// skips the manager call, and a "yes" or an empty boleto table
								// lets the change go ahead.
								if(validarBoleto()){
									
									tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
									int flagAddEncargos = 0;
									// The charges question is asked only when the parcel has
									// charges above zero, the new date is after the current one,
									// and FinanceiroPerfil.isFinanceiro2() is false. For example,
									// with 5.00 in charges, moving the due date from the 10th to
									// the 20th asks; moving it to the 5th leaves the flag at 0.
									if(transacao.getValorEncargos() > 0 && transacao.getDataVencimento().before((Date)value) ){ 
										if(!FinanceiroPerfil.isFinanceiro2())
											flagAddEncargos = MessagesDialog.confirmMessageCancel("Encargos", "Deseja adicionar o valor dos encargos e cancelar os convênios da parcela?");
									}
									// Cancel on the question stops the change. "Sim" passes true
									// so the manager adds the charges and cancels the agreements;
									// any other answer, or no question at all, passes false.
									if(flagAddEncargos != MessagesDialog.VL_CANCEL){
										tm.alterarDataVencimento(transacao, (Date) value, flagAddEncargos == MessagesDialog.VL_SIM , Session.getUsuario());
										listarParcelas();
										listarItens();
									}
									
								}
								// The repaint runs even when the change was refused or failed. The
								// model was never written, so the cell shows the stored date
								// again.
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
						// The four flag columns share editarCheckBox, which checks permissions,
						// asks for confirmation and flips the stored 0/1 through the matching
						// update method.
						editarCheckBox(colName, row, col);
				} else if("Data SCPC/S".equals(colName)) {
					// The "Data SCPC/S" edit follows the same AC lock and open-only rules as the
					// due date, without the charges question, and stores the date through
					// alterarDataSpc.
					Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
					if(transacao == null)
						return;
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
									TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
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
					// The "Data Protestado" edit mirrors the SCPC/S date branch and stores the new
					// date through alterarDataProtestado.
					Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
					if(transacao == null)
						return;
					if(transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1 && FinanceiroPerfil.getConfig().getBloquearParcelasAC() != null && FinanceiroPerfil.getConfig().getBloquearParcelasAC() == 1)
					{
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
					}
					else {
						if( Transacao.ABERTO.equals(transacao.getSituacao()) )
						{
							try {
								if(validarBoleto()){
									TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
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

		// Must run right after the grid is built, because it looks columns up by header text to
		// set renderers, editors and widths.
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
		// The OP column draws "+" for PlanoConta.SOMA and "-" for anything else, bold at 16
		// points. Blue and red are applied only when the value is a String, so a null value shows
		// "-" in the default color.
		tbItensTransacao.getColumn("OP").setCellRenderer(new ColumnRenderer() {
									@Override
			public Component getTableCellRendererComponent(javax.swing.JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String sinal = "-";
				if (PlanoConta.SOMA.equals(value))
					sinal = "+";

				Component comp = super.getTableCellRendererComponent(tableB, sinal, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if (value != null && value instanceof String) {
					if (PlanoConta.SOMA.equals(value))
						comp.setForeground(Color.BLUE);
					else
						comp.setForeground(Color.RED);
				}
				return comp;
			}
		});
		// Every click is passed on; visualizarFinanceiroTransacaoItem acts only on right clicks
		// and ignores the rest.
		tbItensTransacao.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				visualizarFinanceiroTransacaoItem(e);
				super.mouseClicked(e);
			}
		});

		// Built from a model whose header array and field-name array pair up by position, plus one
		// width per column; the empty array is passed as the fourth argument.
		tbParcelasReferenciadas = new TableBase(new TableModelBase(new String[] {"OP", "Valor", "Descrição", "Tipo", "ID", "Data Criação" }, new String[] { "_operacao", "_valor", "_descricao", "tipo", "idTransacaoRef", "_data_criacao" }), new Integer[] { 20, 40, 100, 90, 40, 60 }, new Integer[] {}, true);
		tbParcelasReferenciadas.getColumn("OP").setCellRenderer(new ColumnRenderer() {
						@Override
			public Component getTableCellRendererComponent(javax.swing.JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String sinal = "-";
				if (PlanoConta.SOMA.equals(value))
					sinal = "+";

				Component comp = super.getTableCellRendererComponent(tableB, sinal, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if (value != null && value instanceof String) {
					if (PlanoConta.SOMA.equals(value))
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
				// The stored tipo code is passed through TransacaoReferenciada.getTipoDisplay for
				// the label. value.toString() is called directly, so this cell expects a non-null
				// tipo.
				return super.getTableCellRendererComponent(tableB, TransacaoReferenciada.getTipoDisplay(value.toString()), isSelected, hasFocus, row, column);
			}
		});

		tbEncargos = new TableBase(new TableModelBase(new String[] { "Descrição", "Período" }, new String[] { "descricao", "periodo" }), new Integer[] { 130, 40 }, new Integer[] {}, true);
		// A right click on a charge row selects it and hands its description to
		// exibirDescricaoEncargo.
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
		
		// The discount popup is attached only when the user holds at least one of the two edit
		// permissions. Each item edits the single selected discount through
		// actionEditarTransacaoDesconto, with "DATA_LIMITE" or "VALOR" as the mode.
		boolean isAdicionarPopUPMenu = false;
		ArrayList<JMenuItem> menus = new ArrayList<JMenuItem>(0);
		if( PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.alterar.data.limite.desconto") ) {
			isAdicionarPopUPMenu = true;
			JMenuItem miAlterarDataLimiteDesconto = new JMenuItem("Alterar Data Limite do Desconto"); 
			miAlterarDataLimiteDesconto.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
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
		
		tbRecebimentos = new TableBase();
		// Every selection change in the parcel grid reloads the detail tabs and the boleto list
		// through listarItens.
		IChangeSelection ic = new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				listarItens();
			}
		};
		tbParcelas.addItemChangeSelection(ic);
		// Multiple selection lets the bulk actions (boletos, cancel, agreement, receive) take
		// several parcels, while single-parcel actions read getOnlySelectedItem.
		tbParcelas.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		jPanel1.setLayout(new java.awt.GridBagLayout());

		lbAlunoEmpresaPessoa.setText("Nome:");

		cbSomenteAberto.setAction(new AbstractAction("Em Aberto") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A worker thread hands the reload to the event thread so the click returns at
				// once. It runs only once a payer has been chosen in the LOV.
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						if (!isDone()) {
							if(lovPagador.getObject() != null)
								SwingUtilities.invokeLater(() -> listarParcelas());
						}
						return null;
					}
				}.execute();
			}
		});
		// Same deferred reload as the "Em Aberto" box; listarParcelas then passes this box's state
		// to buscarTransacoes.
		cbOcultarResponsavel.setAction(new AbstractAction("Ocultar Resp.") {
			@Override
			public void actionPerformed(ActionEvent e) {
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						if (!isDone()) {
							if(lovPagador.getObject() != null)
								SwingUtilities.invokeLater(() -> listarParcelas());
						}
						return null;
					}
				}.execute();
			}
		});

		// refreshTransacoes only calls listarParcelas, so this button re-runs the parcel query,
		// clears the detail tables and recomputes the totals.
		btAtualizar = new Botao(this,"","refresh_financeiro_30.png");
		btAtualizar.addActionListener(new ActionListener() {
						@Override
			public void actionPerformed(ActionEvent e) {
				refreshTransacoes();
			}
		});
		// The button side is the base height of 23 scaled by ScaleResolutionUtil for the screen
		// resolution, so it stays square as the screen changes.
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
				// Two nulls tell receberParcelas to use the grid's current selection and all
				// listed rows.
				receberParcelas(null,null);
			}
		});

		// Both write-off menu items pass null, which makes the target method take the grid
		// selection and refuse it when empty, paid or not open.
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
		
		// The gratuity configuration decides which buttons appear below. If the cached lookup
		// throws, cg keeps the fresh object created here.
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();	
		try {
			cg = with().findByCache(cg , Session.getUsuario());	
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		btBaixa = new Botao(this,"Baixar", null, 'B', "cadastro.baixar.parcelas");
		btBaixaCancela = new Botao(this,"Cancelar Baixa", null, 'B', "cadastro.cancelar.baixa.parcelas");
		
		// With per-account processing (flag 1), only the card button and the expense-agreements
		// button go into slots 9 and 10. Otherwise Baixar, Cancelar Baixa and the card button fill
		// slots 9 to 11, and the expense-agreements button is never placed.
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

		// The receipts grid shows the recebimentos from the selected parcel's detail. The popup
		// always exists, and each of its items appears only with its own permission and acts on
		// the single selected receipt.
		tbRecebimentos = new TableBase(columns,true);
		tbRecebimentos.setAutoresizeOff();

		tbRecebimentos.addCellRenderer("Status", new StatusCellRenderer());
		spRecebimentos = new Scroll(tbRecebimentos);
		spRecebimentos.setPreferredSize(500, 100);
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

		btAutenticacaoRecebimento.setAction(new AbstractAction("Emitir Autenticação"){
													@Override
			public void actionPerformed(ActionEvent e) {
				// Authentication goes through the static autenticarRecebimentos with every
				// selected receipt, not just one.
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
				// Only a double click on a "Retorno" cell of a real row opens the full return text
				// in a dialog; a click off the rows or on an empty cell does nothing.
				int row = tbBoletos.rowAtPoint(evt.getPoint());
				int col = tbBoletos.columnAtPoint(evt.getPoint());
				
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
		// Each boleto popup item is added only when its permission passes. All of them act on the
		// single selected boleto and then reload the boleto list.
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

		// These two buttons use lambdas, and both act on the boletos selected in tbBoletos.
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
		// The Baixas tab is added only with the view permission. Its two buttons are still created
		// and wired, each guarded by its own permission key.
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
		// The LOV is given the same scaled height as the refresh button so the header row lines
		// up.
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

		// The totals panel sits in row 1 of panelParcelas, between the grid at row 0 and the
		// action buttons at row 2.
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

		// The check box is placed with only direction and margins, so the grid builder decides its
		// cell after the last total field.
		panelTotais.add(tfOcultarReembolsoConvenio, grid().west().margin(2, 5, 2, 2));
		// Agreement refund parcels start hidden. Each toggle reloads the parcels, as the filters
		// at the top do.
		tfOcultarReembolsoConvenio.setSelected(true);
		tfOcultarReembolsoConvenio.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						if (!isDone()) {
							if(lovPagador.getObject() != null)
								SwingUtilities.invokeLater(() -> listarParcelas());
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
		// The payments grid is the only one built unsortable, which the last constructor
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
		tbCobrancas.getColumn("Dt. Contato").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("dd/MM/yyyy HH:mm")));
		tbCobrancas.getColumn("Dt. Retorno").setCellRenderer(new ColumnRenderer());
		tbCobrancas.getColumn("Horário").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("HH:mm")));
		tbCobrancas.addCellRenderer("Status", new StatusCellRenderer());
		
		PopupFactory.setPopupRightButton(new PopupListener() {
			public String getPopupText() {
				// A right click on the collections grid pops up the selected contact's
				// observation. With no selection the listener returns null.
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
				// Exports whatever rows tbCobrancas currently holds, so the export is empty until
				// the Cobranças tab has been visited.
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
		// The permission works in reverse: holding "financeiro.individual.ocultar.aba.cobrancas"
		// hides the Cobranças tab. Without the tab, nothing ever calls listarCobrancas from here.
		boolean naoApresentarAbaCobranca = PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.ocultar.aba.cobrancas");		
		
		if( naoApresentarAbaCobranca ) {
			//não fazer nada
		}else {
			tab.addTab("Cobranças", panelHistoricosCobrancas);
			// Collections load only when the tab titled "Cobranças" is selected. The title string
			// is the trigger, so renaming the tab breaks the load.
			tab.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					if("Cobranças".equals(tab.getTitleAt(tab.getSelectedIndex())))
						listarCobrancas();
				}
			});
		}

		getContentPane().add(tab, java.awt.BorderLayout.CENTER);
		
		// changeTab lazily loads the Pagamentos and cancellation-history tabs by title. Every
		// visit re-queries, so those tabs always show current data.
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
		
		tab.add("Notas", panelNotas);
		
		// Selecting "Notas" loads the NFS-e list, because "NFS-e" is the first sub-tab added to
		// tabNotas and so the one shown.
		tab.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if("Notas".equals(tab.getTitleAt(tab.getSelectedIndex())))
					listarNFSe();
			}
		});
		
		initTabNfse();
		
		// Another reverse permission: holding it leaves out the NF-e and avulsa NF-e sub-tabs, and
		// their tables are never created.
		boolean naoApresentarAbasNFe = PermissoesController.getInstance().validaPermissao(this, "modulo.nfe.nao.apresentar.abas.financeiro.individual");
		
		if( naoApresentarAbasNFe ) {
			//não fazer nada
		}else {
			initTabNfe();
			initTabNfea();	
		}
		
		// pack sizes the window from the preferred sizes set above. panelNorth and panelSouth come
		// from AbstractFrameCadastro and are hidden so only this layout shows.
		pack();
		
		panelNorth.setVisible(false);
		panelSouth.setVisible(false);

	}

	/**
	 * Static and given an owner window for its messages. It prints an authentication slip for the
	 * receipts only when the list is non-empty, the user configuration says "SIM" for the matrix
	 * receipt printer, and the print method matches the one value handled. Any other print method
	 * gets a notice instead.
	 */
	public static void autenticarRecebimentos(ArrayList<TransacaoRecebimento> recebimentos, Window window) {
		if (Validate.isEmpty(recebimentos)) {
			MessagesDialog.informMessage(window, "Selecione um Recebimento!");

			return;

		} else if (Session.getConfigUsuario() != null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM")) {
			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();

				if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {					
					ic.imprime(ip.getAutenticacaoRecebimentos(recebimentos, Session.getOrganizacao(), Session.getUsuario()));					
				} else {
					MessagesDialog.informMessage(window, "No momento o recurso está disponivel somente para impressores BEMATECH");
				}

			} catch (GenericException e) {
				e.printStackTrace();

				// A GenericException whose message is exactly "Nenhuma Impressora encontrada"
				// becomes setup guidance for the user; any other printer error is only printed to
				// the console.
				if (e.getMessage().equals("Nenhuma Impressora encontrada")) {
					MessagesDialog.informMessage(window, "Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");

				} else {
					e.printStackTrace();
				}
			}

		} else {
			MessagesDialog.informMessage(window, "Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}
	}

	/**
	 * Reopens the selected boleto, then re-reads the boletos of the selected parcels so the status
	 * column shows the change.
	 */
	protected void abrirBoleto() {
		Boleto boleto = (Boleto) tbBoletos.getOnlySelectedItem();

		if (boleto != null) {
			abrirBoleto(this, boleto);

			this.listarBoletos(tbParcelas.getSelectedItens());
		}
	}

	/**
	 * Builds a shareable link to an open boleto. It checks that the boleto is selected and ABERTO
	 * and that a payer is chosen, then does the lookup and token work inside a non-cancellable
	 * Loader.
	 */
	protected void actionGetLinkBoleto() {
		final Boleto boleto = (Boleto) tbBoletos.getOnlySelectedItem();

		if (boleto == null) {
			MessagesDialog.informMessage(this, "Selecione um boleto bancário");
			return;
		}

		if (!Boleto.ABERTO.equals(boleto.getStatus())) {
			MessagesDialog.informMessage(this, "Este boleto bancário não está ABERTO.");
			return;
		}

		final Perfil perfil = lovPagador.getObject();

		if (perfil == null) {
			MessagesDialog.informMessage(this, "Selecione um pagador");
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					Cliente cliente = new Cliente();
					cliente.setIdCliente(perfil.getIdCliente());

					// Loads the client record by the payer's idCliente. Its urlDNS is the base of
					// the link, so a blank value stops here with a message.
					cliente = with().findByOnlyPrimaryKey(cliente, Session.getUsuario());

					if (Validate.isEmpty(cliente.getUrlDNS())) {
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "A URL da API do servidor no JACAD não foi cadastrado no cliente");
						return;
					}

					// The JWT is created for the "boleto" scope with this boleto's id and becomes
					// the last path segment. The URL is the normalized base, then the fixed API
					// path, then the token.
					String token = with(AccessTokenManager.class).createTokenJWT("boleto", boleto.getIdBoleto());
					String url = StringUtil.urify(cliente.getUrlDNS()) + "academico/api/v3/financeiro/boletos/dados-boleto/link/" + token;

					FrameCadastroFinanceiroLinkBoleto frame = new FrameCadastroFinanceiroLinkBoleto(FrameCadastroFinanceiroPagador.this, true, url);
					new FrameConfig(frame);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando link...";
			}

			@Override
			public void finish() {
			}
		};

		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Static helper with three outcomes: the same boleto untouched when it is already ABERTO, the
	 * manager's updated boleto on success, or null after the error has been shown.
	 */
	public static Boleto abrirBoleto(Window window, Boleto boleto) {
		if (Boleto.ABERTO.equals(boleto.getStatus())) {
			MessagesDialog.warningMessage("Este Boleto já está ABERTO!");
			return boleto;
		}

		try {
			BoletoManager bm = FacadeFactoryLocal.newInstance(BoletoManager.class);
			boleto = bm.abrirBoleto(boleto, Session.getUsuario());

			return boleto;

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

		return null;
	}

	protected void alterarStatusBoletoRecebido() {
		Boleto boleto = (Boleto) tbBoletos.getOnlySelectedItem();

		if (boleto != null) {
			alterarStatusBoletoRecebido(this, boleto);

			listarBoletos(tbParcelas.getSelectedItens());
		}
	}

	/**
	 * Same three-way contract as abrirBoleto, keyed on RECEBIDO: already received returns the
	 * input, success returns the updated boleto, failure returns null.
	 */
	public static Boleto alterarStatusBoletoRecebido(Window window, Boleto boleto) {
		if (Boleto.RECEBIDO.equals(boleto.getStatus())) {
			MessagesDialog.warningMessage("Este Boleto já está RECEBIDO");
			return boleto;
		}

		try {
			BoletoManager bm = FacadeFactoryLocal.newInstance(BoletoManager.class);
			boleto = bm.alterarStatusBoletoRecebido(boleto, Session.getUsuario());

			return boleto;

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

		return null;
	}

	/**
	 * Sets the liquidation date of the single selected receipt. Cancelling the date dialog returns
	 * null and stops.
	 */
	protected void alterarDataLiquidacao() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

		if (tr != null) {
			DateDialog dd = new DateDialog(this, "Alterar Data Liquidação", "Informe a data de liquidação:");
			Timestamp data = dd.getTimestamp();

			if (data == null) {
				return;
			}

			// The comparison ignores time of day. For example, a receipt dated the 10th rejects a
			// liquidation on the 9th and accepts one on the 10th, because equal dates compare as
			// 0.
			if (DateUtil.compareOnlyDates(tr.getDataRecebimento(), data) > 0) {
				MessagesDialog.informMessage(this, "Não é possível informar a data de liquidação menor que a data do recebimento/pagamento");
				return;
			}

			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				tr.setDataLiquidacao(data);
				tr.setDadosBasicos(Session.getUsuario(), false);
				om.update(tr, Session.getUsuario());
				listarItens();

			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);

			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		} else {
			MessagesDialog.informMessage(this, "Selecione um recebimento/pagamento");
		}
	}

	/**
	 * Opens the cheque form for the selected receipt's cheque. Lookup errors are only printed, so
	 * the user sees nothing happen.
	 */
	private void visualizarDadosChequeRecebimento() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um recebimento/pagamento");
			return;
		}

		if (tr.getIdCheque() == null) {
			MessagesDialog.informMessage(this, "O recebimento selecionado não está associado a um cheque");
			return;
		}

		try {
			Cheque cheque = new Cheque();
			cheque.setIdCheque(tr.getIdCheque());
			cheque = with().findByPrimaryKey(cheque, Session.getUsuario());

			FrameCadastroCheque2 frame = new FrameCadastroCheque2(this, true, cheque);
			GuiSecurity.show(this, frame);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Links a receipt to a boleto typed by id. Cancelling the input returns null and stops, and an
	 * id with no record shows a notice and leaves the receipt unchanged.
	 */
	protected void registrarBoletoRecebimento() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um recebimento/pagamento");
			return;
		}

		Integer idBoleto = MessagesDialog.inputInteger(this, "Informe o código do boleto:", "Boleto", null);

		if (idBoleto == null) {
			return;
		}

		try {
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(idBoleto);
			boleto = with().findByPrimaryKey(boleto, Session.getUsuario());

			if (boleto == null) {
				MessagesDialog.informMessage(this, "Boleto não encontrato");
				return;
			}

			tr.setIdBoletoRecebimento(boleto.getIdBoleto());
			tr.setDadosBasicos(Session.getUsuario(), false);
			with().update(tr, Session.getUsuario());

			listarItens();

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Clears first, so a previous payer's notes never stay on screen. It then queries by the
	 * tomador's idPerfil and sets the rows on the event thread; errors are only printed, leaving
	 * the table empty.
	 */
	protected void listarNFSe() {
		tbNfse.clear();
		final Perfil tomador = lovPagador.getObject();

		if (tomador == null || tomador.getIdPerfil() == null) {
			return;
		}

		try {
			NotaFiscal nf = new NotaFiscal();
			nf.setIdPerfilTomador(tomador.getIdPerfil());
			final ArrayList<NotaFiscal> notas = with().findByOthersFields(nf, Session.getUsuario(), null, "", null);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tbNfse.setDados(notas);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the NFS-e grid and its detail button. A double click triggers the button through
	 * doClick, so both paths run the same selection check and open the same form.
	 */
	protected void initTabNfse() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(50)));
		columns.add(new CellConfig("Cód.", "idNotaFiscal", Integer.valueOf(80)));
		columns.add(new CellConfig("Número", "numero", Integer.valueOf(60)));
		columns.add(new CellConfig("Lote", "lote", Integer.valueOf(60)));
		columns.add(new CellConfig("Discr. Serviços", "discriminacaoServico", Integer.valueOf(220)));
		columns.add(new CellConfig("NFSE Status", "nfseStatus", Integer.valueOf(120)));
		columns.add(new CellConfig("Valor Serviços", "valorServicos", Integer.valueOf(100)));
		columns.add(new CellConfig("Base Cálculo", "valorBaseCalculo", Integer.valueOf(100)));
		columns.add(new CellConfig("Valor Deduções", "valorDeducoes", Integer.valueOf(100)));
		columns.add(new CellConfig("Desc. Incond.", "valorDescontoIncondicionado", Integer.valueOf(100)));
		columns.add(new CellConfig("Desc. Cond.", "valorDescontoCondicionado", Integer.valueOf(100)));
		columns.add(new CellConfig("Alíq. ISS", "aliquotaIss", Integer.valueOf(90)));
		columns.add(new CellConfig("Valor ISS", "valorIss", Integer.valueOf(100)));
		columns.add(new CellConfig("Valor ISS Retido", "valorIssRetido", Integer.valueOf(100)));
		columns.add(new CellConfig("Fator Ded. Base Cal.", "baseCalculoFatorDeducao", Integer.valueOf(100)));
		columns.add(new CellConfig("Perc. Red. Base Cal.", "baseCalculoPercentualReducao", Integer.valueOf(100)));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", Integer.valueOf(80)));
		columns.add(new CellConfig("Competência", "dataCompetencia", Integer.valueOf(90)));
		columns.add(new CellConfig("NFS-e Autorização", "dataAutorizacao", Integer.valueOf(80)));
		columns.add(new CellConfig("NFS-e Cancelamento", "dataCancelamento", Integer.valueOf(80)));
		columns.add(new CellConfig("NFSE Retorno", "retorno", Integer.valueOf(150)));
		columns.add(new CellConfig("NFSE Handle", "handle", Integer.valueOf(70)));
		columns.add(new CellConfig("NFSE ID. Integração", "idIntegracao", Integer.valueOf(70)));
		columns.add(new CellConfig("NFSE Mot. Cancel.", "motivoCancelamento", Integer.valueOf(200)));
		columns.add(new CellConfig("Serviço", "_descricaoServico", Integer.valueOf(180)));
		columns.add(new CellConfig("Us. Emissão", "_usuarioEmissao", Integer.valueOf(110)));
		columns.add(new CellConfig("Organização", "_descricaoOrg", Integer.valueOf(150)));
		columns.add(new CellConfig("Situação", "situacao", Integer.valueOf(70)));
		tbNfse = new TableBase(columns, true);
		tbNfse.setAutoresizeOff();
		tbNfse.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				btVisualizarNfse.doClick();
			}
		});
		// Competência is shown as month and year only.
		tbNfse.getColumn("Competência").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		tbNfse.getColumn("NFSE Status").setCellRenderer(new NotaFiscalStatusCellRenderer());
		tbNfse.getColumn("Situação").setCellRenderer(new StatusCellRenderer());

		btVisualizarNfse = new Botao(this, "Detalhar NFS-e", null, 'D', "modulo.nfse.nota.fiscal.editar.nfse");
		btVisualizarNfse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tbNfse.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione uma NFS-e");
					return;
				}

				FrameCadastroNotaFiscal frame = new FrameCadastroNotaFiscal(FrameCadastroFinanceiroPagador.this, true);
				frame.setObjeto((NotaFiscal) tbNfse.getOnlySelectedItem());
				GuiSecurity.show(FrameCadastroFinanceiroPagador.this, frame);
			}
		});

		panelNfse = new Panel();
		Scroll scroll = new Scroll(tbNfse);
		scroll.setPreferredSize(500, 400);
		panelNfse.add(scroll, this.grid().pos(0, 0).fill().expandAll());
		panelNfse.add(btVisualizarNfse, this.grid().pos(1, 0).west());

		tabNotas.add("NFS-e", panelNfse);

		// Reloads the NFS-e list each time its sub-tab is chosen, matching the sub-tab by title.
		tabNotas.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if ("NFS-e".equals(tabNotas.getTitleAt(tabNotas.getSelectedIndex()))) {
					listarNFSe();
				}
			}
		});
	}

	/**
	 * Same pattern as listarNFSe for consumer notes: clear, return without a tomador, query by
	 * idPerfilTomador, set the rows on the event thread.
	 */
	protected void listarNFe() {
		tbNfe.clear();
		final Perfil tomador = lovPagador.getObject();

		if (tomador == null || tomador.getIdPerfil() == null) {
			return;
		}

		try {
			NotaFiscalConsumidor nf = new NotaFiscalConsumidor();
			nf.setIdPerfilTomador(tomador.getIdPerfil());
			final ArrayList<NotaFiscalConsumidor> notas = with().findByOthersFields(nf, Session.getUsuario(), null, "", null);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tbNfe.setDados(notas);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the NF-e grid. Double click and the detail button share one action, and the value
	 * columns use the custom renderer below.
	 */
	protected void initTabNfe() {

		ArrayList<CellConfig> columns = new ArrayList(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Série", "serieDocFiscal", 70));
		columns.add(new CellConfig("Nº NF-e", "numeroDocFiscal", 90));
		columns.add(new CellConfig("ID", "idNotaFiscalConsumidor", 80));
		columns.add(new CellConfig("Situação", "nfeStatus", 110));
		columns.add(new CellConfig("Valor Nota", "valorTotal", 75));
		columns.add(new CellConfig("Valor Prod.", "valorTotalProdutos", 75));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", 80));
		columns.add(new CellConfig("Chave", "codigoChaveAcesso", 180));
		columns.add(new CellConfig("Transacao", "idTransacao", 80));

		tbNfe = new TableBase(columns, true);
		tbNfe.setAutoresizeOff();
		tbNfe.addMouse2Click(new IChangeSelection() {

			public void onChangeSelection() {
				btVisualizarNfe.doClick();
			}
		});
		// The issue date column uses the "MM/yyyy" pattern, so only month and year show.
		tbNfe.getColumn("Dt. Emissão").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		tbNfe.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());

		// The pattern groups thousands and shows two to four decimals. For example, 1234.5 shows
		// as 1234.50 with the locale's grouping and decimal symbols, and a null value renders as
		// 0.00.
		final DecimalFormat df = new DecimalFormat("#,###,##0.00##");

		tbNfe.getColumn("Valor Nota").setCellRenderer(new ColumnRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				Double valor = 0.0;
				if (value != null) {
					valor = (Double) value;
				}
				String str = df.format(valor);
				Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
				// Value cells get a fixed pale background whatever the selection state.
				comp.setBackground(new Color(248, 230, 225));
				return comp;
			}
		});

		tbNfe.getColumn("Valor Prod.").setCellRenderer(new ColumnRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				Double valor = 0.0;
				if (value != null) {
					valor = (Double) value;
				}
				String str = df.format(valor);
				Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
				comp.setBackground(new Color(248, 230, 225));
				return comp;
			}
		});

		btVisualizarNfe = new Botao(this, "Detalhar NF-e", null, 'D', "modulo.nfe.nota.fiscal.editar.nfe");
		btVisualizarNfe.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (tbNfe.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione uma NF-e");
					return;
				}

				FrameCadastroNotaFiscalConsumidor frame = new FrameCadastroNotaFiscalConsumidor(FrameCadastroFinanceiroPagador.this, true);
				frame.setObjeto((NotaFiscalConsumidor) tbNfe.getOnlySelectedItem());
				
				GuiSecurity.show(FrameCadastroFinanceiroPagador.this, frame);
			}

		});

		panelNfe = new Panel();
		Scroll scroll = new Scroll(tbNfe);
		scroll.setPreferredSize(500, 400);
		panelNfe.add(scroll, grid().pos(0, 0).fill().expandAll());
		panelNfe.add(btVisualizarNfe, grid().pos(1, 0).west());

		tabNotas.add("NF-e", panelNfe);
		tabNotas.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				if ("NF-e".equals(tabNotas.getTitleAt(tabNotas.getSelectedIndex()))) {
					listarNFe();
				}
			}
		});
	}

	/**
	 * Same lookup as listarNFe for avulsa notes, filtered by the tomador's idPerfil.
	 */
	protected void listarNFea() {
		tbNfea.clear();
		Perfil tomador = lovPagador.getObject();
		if (tomador == null || tomador.getIdPerfil() == null) {
			return;
		}
		try {
			NotaFiscalConsumidorAvulsa nf = new NotaFiscalConsumidorAvulsa();
			nf.setIdPerfilTomador(tomador.getIdPerfil());
			final ArrayList<NotaFiscalConsumidorAvulsa> notas = (ArrayList<NotaFiscalConsumidorAvulsa>) with()
					.findByOthersFields(nf, Session.getUsuario(), null, "", null);
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					tbNfea.setDados(notas);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the avulsa NF-e grid. Its detail button uses the same permission key as the NF-e
	 * button and passes the selected note to the form's constructor.
	 */
	protected void initTabNfea() {
		ArrayList<CellConfig> columns = new ArrayList(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Série", "serieDocFiscal", 70));
		columns.add(new CellConfig("Nº NF-e", "numeroDocFiscal", 90));
		columns.add(new CellConfig("ID", "idNotaFiscalConsumidorAvulsa", 80));
		columns.add(new CellConfig("Situação", "nfeStatus", 110));
		columns.add(new CellConfig("Tomador Nome ", "_nomeTomador", 200));
		columns.add(new CellConfig("UF", "_UFTomador", 35));
		columns.add(new CellConfig("Tomador CPF/CNPJ", "_cpfCnpjTomador", 120));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", 80));
		columns.add(new CellConfig("Valor Nota", "valorTotalNFE", 75));
		columns.add(new CellConfig("Chave", "codigoChaveAcesso", 180));

		tbNfea = new TableBase(columns, true);
		tbNfea.setAutoresizeOff();
		tbNfea.addMouse2Click(new IChangeSelection() {

			public void onChangeSelection() {
				btVisualizarNfea.doClick();
			}
		});
		tbNfea.getColumn("Dt. Emissão").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		tbNfea.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());

		btVisualizarNfea = new Botao(this, "Detalhar NF-e avulsa", null, 'D', "modulo.nfe.nota.fiscal.editar.nfe");
		btVisualizarNfea.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (tbNfea.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione uma NF-e avulsa");
					return;
				}
				
				FrameCadastroNotaFiscalConsumidorAvulsa frame = new FrameCadastroNotaFiscalConsumidorAvulsa(FrameCadastroFinanceiroPagador.this, true, (NotaFiscalConsumidorAvulsa) tbNfea.getOnlySelectedItem());
				GuiSecurity.show(FrameCadastroFinanceiroPagador.this, frame);
			}

		});

		panelNfea = new Panel();
		Scroll scroll = new Scroll(tbNfea);
		scroll.setPreferredSize(500, 400);
		panelNfea.add(scroll, grid().pos(0, 0).fill().expandAll());
		panelNfea.add(btVisualizarNfea, grid().pos(1, 0).west());

		tabNotas.add("NF-e avulsa", panelNfea);
		tabNotas.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				if ("NF-e avulsa".equals(tabNotas.getTitleAt(tabNotas.getSelectedIndex()))) {
					listarNFea();
				}
			}
		});

	}

	/**
	 * Inicializa Às tabelas das transações/parcelas/recebimentos canceladas.
	 */
	public void initTabHistoricoCancelamentos() {
		tabHistoricoCancelamentos = new JTabbedPane();

		// Lists CANCELADO and ACORDADO parcels, so parcels closed by an agreement also appear
		// here; listarHistoricoCancelamentos fills it.
		tableTransacoesCanceladas = new TableBase(new TableModelBase(new String[] { "Parc.", "Vecto", "Responsavel", "Original", "Valor",
				"Situação", "Data Cancel.","Observação","Motivo de Cancelamento", "Usuário Cancelamento","Cod. Mot. Cancelamento","ID" }, 
				new String[] { "numeroParcela", "dataVencimento", "_responsavel", "valorOriginal", "valor", "situacao", "dataCancelamento","motivoCancelamento", 
								"_descricaoMotivoCancelamentoTransacao", "_usuarioCancelamento", "idMotivoCancelamentoTransacao","idTransacao" }), 
					new Integer[] {50, 100, 100, 80, 80, 100, 100, 300,200, 100,100,100 }, new Integer[] {  }, true);

		tableTransacoesCanceladas.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableTransacoesCanceladas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());

		Panel panel1 = new Panel();
		panel1.add(new JScrollPane(tableTransacoesCanceladas), grid().line(0).col(0).expandAll());
		
		//Menu popup para ativar parcelas.
		if (PermissoesController.getInstance().validaPermissao(this, "financeiro.transacao.cancelar.parcelas")) {
			// The "Ativar Parcelas" item reuses the parcel-cancel permission, so anyone who can
			// cancel parcels can also reactivate them.
			tableTransacoesCanceladas.addPopupMenuListener();
			JMenuItem miAtivar = new JMenuItem("Ativar Parcelas");
			miAtivar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ativarTransacoes();
				}
			});
			tableTransacoesCanceladas.getPopupMenu().add(miAtivar);
		}
		
		tabHistoricoCancelamentos.add("Transações Canceladas", panel1);

		tableBoletosCancelados = new TableBase(new TableModelBase(new String[] { "Nosso Numero", "DV", "Cedente", "Data Remessa", "Arquivo Remessa","Data Vecto", "ID", "Usuário Cancelamento", "Data Cancelamento"}, 
				new String[] { "nossoNumero", "digitoVerificador", "_metodoRecebimento", "dataRemessa", "arquivoRemessa", "dataVencimento", "idBoleto","_usuarioCancelamento", "data_alteracao" }), 
				new Integer[] { 150, 50, 150, 120, 120, 100, 100,150, 120 }, new Integer[] {  }, true);

		tableBoletosCancelados.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableBoletosCancelados.getColumn("Data Cancelamento").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("dd/MM/yyyy HH:mm")));
		Panel panel2 = new Panel();
		panel2.add(new JScrollPane(tableBoletosCancelados), grid().line(0).col(0).expandAll());
		tabHistoricoCancelamentos.add("Boletos Cancelados", panel2);

		tableRecebimentosCancelados = new TableBase(new TableModelBase(new String[] { "Dt. Recebimento", "Responsavel", "Recebido", "Descontos",
				"Encargos", "Tipo Rec.", "Conta", "Obs", "Data Cancel.", "Motivo", "Usuario Cancel.", "ID"}, new String[] {
				"dataRecebimento", "_responsavel", "valorRecebido", "valorDescontos", "valorEncargos", "_tipoRecebimento", "_conta",
				"observacao", "dataCancelamento", "motivo", "_usuarioCancelamento", "idTransacaoRecebimento" }), 
				new Integer[] { 100, 100, 80, 80, 80, 100, 100, 100, 120, 200, 150, 100 }, new Integer[] { 
				 }, true);
		
		tableRecebimentosCancelados.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Panel panel3 = new Panel();
		panel3.add(new JScrollPane(tableRecebimentosCancelados), grid().line(0).col(0).expandAll());
		
		//Menu popup para editar a data de cancelamento.
		tableRecebimentosCancelados.addPopupMenuListener();
		// The popup listener is attached in every case; only the date-change item depends on the
		// permission.
		if (PermissoesController.getInstance().validaPermissao(this,"financeiro.individual.alterar.data.cancelamento.recebimento")) {
			JMenuItem mi = new JMenuItem("Alterar data Cancelamento");
			mi.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					alterarDataCancelamentoTransacaoRecebimento();
				}
			});
			
			tableRecebimentosCancelados.getPopupMenu().add(mi);
		}
		
		tabHistoricoCancelamentos.add("Recebimentos Cancelados", panel3);

		Panel panel4 = new Panel();
		panel4.add(tabHistoricoCancelamentos, grid().line(0).col(0).expandAll());

		// The history tab is added to the main tab pane, and changeTab reloads all three grids
		// whenever it is selected.
		tab.add("Histórico de Cancelamentos", panel4);
	}
	
	
	/**
	 * Ativar as Transações/parcelas selecionadas na Tabela de transações canceladas.
	 */
	protected void ativarTransacoes(){
		
		// Reactivates the selected cancelled transactions one at a time in a non-cancellable
		// Loader, after a single confirmation for the whole set.
		final ArrayList<Transacao> transacoesAtivar = this.tableTransacoesCanceladas.getSelectedItens();
	
		if (transacoesAtivar.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as transações que deseja ativar");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação","Deseja ativar as transações selecionadas ?")) {
			return;
		}	
	
		Loader loader = new Loader(this, transacoesAtivar) {
	
			@SuppressWarnings("static-access")
			public void executaAtividade(Object obj) throws GuiException {
				
				Transacao transacao = (Transacao) obj;
				try {
					
					if (transacao.getIdContrato() != null) {
						Contrato c = new Contrato();
						c.setStatus(Contrato.CANCELADO);
						c.setIdContrato(transacao.getIdContrato());
						// The probe carries the contract id and the CANCELADO status. When the
						// lookup returns a contract, the user must confirm, and a "no" returns
						// without activating this transaction.
						c = FrameCadastroFinanceiroPagador.with().findByOnlyPrimaryKey(c, Session.getUsuario());
						if (c != null ) {
							if (!MessagesDialog.confirmMessageSimNao(FrameCadastroFinanceiroPagador.this, "Confirmação", "A transação de vencimento '" + DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()) + "' pertence a um contrato cancelado?\nDeseja continuar e ativar esta transação")) {
								return;
							}
						}
					}
					
					FrameCadastroFinanceiroPagador.with(TransacaoManager.class).ativarTransacao(transacao,Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}
			}
	
			public String getStringItem(Object obj, int index) {
				Transacao transacao = (Transacao) obj;
				// Progress text such as "2 de 5 " followed by the payer name of the transaction
				// being processed.
				return ((index + 1) + " de " + getDados().size() + " " + transacao.get_pagador());
			}
	
			public String getMessagesTermino() {
				return null;
			}
	
			public void finish() {
				// finish reloads the parcel grid so reactivated parcels appear there. The history
				// grids are not reloaded here.
				listarParcelas();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
		
	
	}
	/**
	 * Alterar a data de cancelemento do recebimento cancelado.
	 */
	protected void alterarDataCancelamentoTransacaoRecebimento(){
		
		// Edits the cancellation date of a cancelled receipt. As with liquidation, the date may
		// not fall before the receipt date; on success the history is reloaded.
		TransacaoRecebimento tr = (TransacaoRecebimento) this.tableRecebimentosCancelados.getOnlySelectedItem();
		
		if(tr != null){
			
			DateDialog dd = new DateDialog(this, "Alterar Data Cancelamento", "Informe a data de cancelamento da transacao:");
			Timestamp data = dd.getTimestamp();
			if (data == null) {
				return;
			}
			if(DateUtil.compareOnlyDates(tr.getDataRecebimento(), data) > 0){
				MessagesDialog.informMessage(this,"Não é possível informar a data do cancelamento menor que a data do recebimento/pagamento");
				return;
			}
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				
				tr.setDataCancelamento(data);
				tr.setDadosBasicos(Session.getUsuario(), false);
				om.update(tr, Session.getUsuario());
				listarHistoricoCancelamentos();
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	/**
	 * Only two tab titles trigger a load here; the Cobranças and Notas tabs have their own
	 * listeners.
	 */
	public void changeTab() {
		String name = tab.getTitleAt(tab.getSelectedIndex());
		if ("Pagamentos".equals(name)) {
			listarPagamentos();
		} else if ("Histórico de Cancelamentos".equals(name)) {
			listarHistoricoCancelamentos();
		} 
	}

	public void listarPagamentos() {
		tbPagamentos.clear();
		if (lovPagador.getObject() == null) {
			return;
		}
		try {
			TransacaoRecebimentoManager om = FacadeFactoryLocal
					.newInstance(TransacaoRecebimentoManager.class);
			// "AND 1=1 " is a neutral clause, so the filter string is never empty. A non-empty
			// origin replaces it with an equality test on t.origem.
			String where = "AND 1=1 ";
			if (!Validate.isNullOrEmpty(getOrigem())) {
				// escapa aspas simples para o valor ir literal na cláusula SQL
				where = " AND t.origem = '" + getOrigem().replace("'", "''") + "' ";
			}
			// Everything besides the payer, the extra clause and the user is passed as null or
			// false.
			final ArrayList<TransacaoRecebimento> pagamentos = om.buscarPagamentos(lovPagador.getObject(), null, false,
					null, null, null, where, Session.getUsuario());
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					tbPagamentos.setDados(pagamentos);
				}

			});
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

    /**
     * Shared by most parcel renderers. Text starts black and turns red when the parcel is open or
     * "por conta" and comparing today with the due date gives 1, meaning today is later. A parcel
     * due yesterday turns red; one due today stays black.
     */
    public void updateLineRenderer(final JTable table, final int row, Component comp,
                                   final boolean isSelected) {

        Transacao transacao = (Transacao) (((TableBase) table).getDados().get(row));
        comp.setForeground(Color.BLACK);

        if ((transacao != null) && (Transacao.ABERTO.equals(transacao.getSituacao())
                || Transacao.POR_CONTA.equals(transacao.getSituacao()))
                && (DateUtil.compareOnlyDates(DateUtil.getSQLDate(),
                transacao.getDataVencimento()) == 1)) {

            comp.setForeground(Color.RED);
        }

    }

    /**
     * Fills the three cancellation grids on the calling thread. They are cleared first, so with no
     * payer or after an error they stay empty; errors are only printed.
     */
    public void listarHistoricoCancelamentos() {

        tableTransacoesCanceladas.clear();
        tableBoletosCancelados.clear();
        tableRecebimentosCancelados.clear();

        if (lovPagador.getObject() == null) {
            return;
        }

        Perfil perfil = lovPagador.getObject();

        try {

            Transacao transacao = new Transacao();
            // Matches the payer as either pagador or responsável. With idPerfil 42 this yields "
            // (t.id_pagador = 42 or t.id_responsavel = 42) ".
            String wherePagador = " (t.id_pagador = " + perfil.getIdPerfil()
                    + " or t.id_responsavel = " + perfil.getIdPerfil() + ") ";

            String where = " t.status in ('" + Transacao.CANCELADO + "', '" + Transacao.ACORDADO
                    + "')  and " + wherePagador;

            if (!Validate.isNullOrEmpty(getOrigem())) {

                where += " and t.origem = '" + getOrigem() + "' ";
            }

            @SuppressWarnings("unchecked")
            ArrayList<Transacao> transacoes = with().findByOthersFields(transacao, Session.getUsuario(),
                    where, (" t.data_vencimento "), null);

            tableTransacoesCanceladas.setDados(transacoes);

            // Cancelled boletos are filtered only by the probe's fields (status CANCELADO and
            // payer id) with an empty extra clause, ordered by due date.
            Boleto boleto = new Boleto();
            boleto.setStatus(Boleto.CANCELADO);
            boleto.setIdPagador(perfil.getIdPerfil());

            @SuppressWarnings("unchecked")
            ArrayList<Boleto> boletos = with().findByOthersFields(boleto, Session.getUsuario(), "",
                    (" b.data_vencimento "), null);

            tableBoletosCancelados.setDados(boletos);

            // Cancelled receipts are matched by the "INATIVO" status on the probe plus the same
            // payer-or-responsible clause used for transactions.
            TransacaoRecebimento tr = new TransacaoRecebimento();
            tr.setStatus("INATIVO");

            @SuppressWarnings("unchecked")
            ArrayList<TransacaoRecebimento> recebimentos = with().findByOthersFields(tr, Session.getUsuario(),
                    wherePagador, (" tr.data_recebimento "), null);

            tableRecebimentosCancelados.setDados(recebimentos);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks every column up by header text, so each name used here must match a header from
     * getColumnsParcelas exactly.
     */
    public void addRenderesTableParcelas() {

        tbParcelas.getColumn("Nr.").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // The date editor is what makes a "Vecto." edit arrive in setValueAt as the new date
        // value.
        tbParcelas.getColumn("Vecto.").setCellEditor(new DateCellEditor());

        tbParcelas.getColumn("Original").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // Valor ignores the overdue rule. Text colour follows the operation (receita blue, despesa
        // red, other black). The background marks origin: reimbursement or credit pale yellow,
        // agreement refund green, otherwise the normal selection or table background.
        tbParcelas.getColumn("Valor").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                Transacao transacao = (Transacao) (((TableBase) table).getDados().get(row));

                if (transacao != null) {

                    if (Transacao.RECEITA.equals(transacao.getOperacao())) {

                        comp.setForeground(Color.BLUE);
                    } else if (Transacao.DESPESA.equals(transacao.getOperacao())) {

                        comp.setForeground(Color.RED);
                    } else {

                        comp.setForeground(Color.BLACK);
                    }

                    if (Transacao.REEMBOLSO.equals(transacao.getOrigem())
                            || Transacao.CREDITO.equals(transacao.getOrigem())) {

                        comp.setBackground(new Color(255, 255, 153));
                    } else if (Transacao.REEMBOLSO_CONVENIO.equals(transacao.getOrigem())) {

                        comp.setBackground(new Color(169, 242, 188));
                    } else if (isSelected) {

                        comp.setBackground(table.getSelectionBackground());
                    } else {

                        comp.setBackground(table.getBackground());
                    }
                }

                return comp;
            }
        });

        tbParcelas.getColumn("Pago").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Pago+Enc").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // Situação has its own renderer and is left out of the overdue colouring.
        tbParcelas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
        // NF and AC get JTable's Boolean editor, a check box whose edits reach setValueAt and then
        // editarCheckBox.
        tbParcelas.getColumn("NF").setCellEditor(tbParcelas.getDefaultEditor(Boolean.class));
        tbParcelas.getColumn("AC").setCellEditor(tbParcelas.getDefaultEditor(Boolean.class));
        // Applies the widths from getTableParcelasSize, listed in the same order as the columns.
        tbParcelas.setColumnSize(getTableParcelasSize());
        tbParcelas.getColumn("Devedor").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Dev+Enc").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Encargos").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Descontos").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Vecto.").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Descrição").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Origem").setCellRenderer(new OrigemParcelaCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // Column "+/-": an icon marks parcels with a responsável and a blank icon keeps the others
        // aligned. The operation code is drawn in bold blue for RECEITA and red for anything else.
        tbParcelas.getColumn("+/-").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable tableB, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Transacao transacao = (Transacao) (((TableBase) tableB).getDados().get(row));

                ImageIcon icon = null;

                if (transacao.getIdResponsavel() != null) {

                    icon = Imagens.getInstance().createIcon("icone-pagador-tabela.png");
                } else {

                    icon = Imagens.getInstance().createIcon("blank.png");
                }

                this.setIcon(icon);
                this.setText((String) value);

                Component comp =
                        super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);

                comp.setFont(new Font("SansSerif", Font.BOLD, 16));

                if (value != null) {

                    if (value instanceof String) {

                        if (Transacao.RECEITA.equals((String) value)) {

                            comp.setForeground(Color.BLUE);
                        } else {

                            comp.setForeground(Color.RED);
                        }
                    }
                }

                return comp;
            }
        });

        tbParcelas.getColumn("ID").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // The two flag date columns get date editors, and their renderers add no overdue
        // colouring.
        tbParcelas.getColumn("Data SCPC/S").setCellEditor(new DateCellEditor());

        tbParcelas.getColumn("Data SCPC/S").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                return comp;
            }
        });

        tbParcelas.getColumn("Data Protestado").setCellEditor(new DateCellEditor());

        tbParcelas.getColumn("Data Protestado").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                return comp;
            }
        });
    }

    /**
     * The LOV's selection callback reloads the parcels and then copies the chosen payer's id into
     * tfCodigo. A subclass can override this method to supply another LOV.
     */
    protected PagadorLov newInstanceLovPagador() {
        PagadorLov lov = new PagadorLov() {

            @Override
            public void eventSelection(Object objeto) {

                listarParcelas();
                refreshPagador();
            }
        };

        // Hides the LOV's own code field, because tfCodigo above serves as the code input.
        lov.getTfCodigo().setVisible(false);
        return lov;
    }

    /**
     * Does nothing without a payer. The form is parented to the application's main frame, and its
     * result callback refreshes the parcel grid.
     */
    protected void contaReceberServico() {

        if (lovPagador.getObject() != null) {

            IResultConsulta result = new IResultConsulta() {

                @Override
                public void resultConsulta(Object obj) {

                    refreshTransacoes();
                }
            };

            FrameCadastroContaReceber3 fc = new FrameCadastroContaReceber3(Application.getFramePrincipal(),
                    true, result);
            fc.setPagador(lovPagador.getObject());
            GuiSecurity.show(this, fc);
        }
    }

    /**
     * Writes off only the selected parcels whose situation is ABERTO; others are dropped without a
     * message. For example, with three selected and one paid, two are written off.
     */
    protected void baixarParcela() {

        ArrayList<Transacao> parcelas = tbParcelas.getSelectedItens();

        ArrayList<Transacao> parcelasBaixar = new ArrayList<Transacao>();

        for (Transacao transacao : parcelas) {

            if (transacao.getSituacao().equals(Transacao.ABERTO)) {

                parcelasBaixar.add(transacao);
            }
        }

        if (parcelasBaixar != null && parcelasBaixar.size() > 0) {

            FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
                    "Informe a observação sobre a baixa da(s) Parcela(s)...");
            new FrameConfig(this, frame);

            String motivoObs = frame.getMotivo();
            frame.dispose();

            try {

                // An empty or cancelled reason stops the write-off. The plan account comes from
                // the financial configuration.
                if (!Validate.isNullOrEmpty(motivoObs)) {

                    getTransacaoManager().baixarTransacao(parcelasBaixar,
                            FinanceiroPerfil.getConfig().getIdPlanoContaBaixaTransacao(), motivoObs,
                            Session.getUsuario());

                    listarParcelas();
                    listarItens();
                }
            } catch (Exception e) {
                e.printStackTrace();

                MessagesDialog.showException(this, e);
            }

        } else {

            MessagesDialog.errorMessage(this, "Selecione uma ou mais Parcelas Abertas para realizar a Baixa!");
        }
    }

    /**
     * Reopens only the selected BAIXADA parcels. The grids reload even when the user declines the
     * confirmation.
     */
    protected void cancelarBaixaParcela() {

        ArrayList<Transacao> parcelas = tbParcelas.getSelectedItens();

        ArrayList<Transacao> parcelasBaixar = new ArrayList<Transacao>();

        for (Transacao transacao : parcelas) {

            if (transacao.getSituacao().equals(Transacao.BAIXADA)) {

                parcelasBaixar.add(transacao);
            }
        }

        if (parcelasBaixar != null && parcelasBaixar.size() > 0) {

            try {

                if (MessagesDialog.confirmMessageSimNao(this, "Atenção",
                        "As parcelas selecionadas ficarão em Aberto.\nDeseja cancelar as baixas?")) {

                    getTransacaoManager().cancelaBaixarTransacao(parcelasBaixar, Session.getUsuario());
                }

            } catch (Exception e) {
                e.printStackTrace();

                MessagesDialog.showException(this, e);
            }

            listarParcelas();

            listarItens();

        } else {

            MessagesDialog.errorMessage(this,
                    "Seleciona uma ou mais Parcelas Baixadas para realizar o Cancelamento da  Baixa!");
        }
    }

    /**
     * Opens the card payment data form for the chosen payer; without a payer it only shows a
     * notice.
     */
    protected void cartaoCredito() {

        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um Pagador Primeiro");

            return;
        }

        FrameCadastroCartaoCreditoDadosPagamento fc =
                new FrameCadastroCartaoCreditoDadosPagamento(this, true, lovPagador.getObject());

        new FrameConfig(this, fc);
    }

    /**
     * Opens the agreements list for the payer and refreshes the parcel grid after it returns, so
     * changes made there show up.
     */
    protected void visualizarAcordosRealizados() {

        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um Pagador primeiro.");
            return;
        }

        new FrameConfig(this, new FrameConsultaPagadorAcordoFinanceiro(this, true, lovPagador.getObject()));

        refreshTransacoes();
    }

    /**
     * Same as visualizarAcordosRealizados, using the expense-agreement lookup window.
     */
    protected void visualizarAcordosDespesaRealizados() {

        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um Pagador primeiro.");
            return;
        }

        new FrameConfig(this,
                new FrameConsultaPagadorAcordoFinanceiroDespesa(this, true, lovPagador.getObject()));

        refreshTransacoes();
    }

    /**
     * Creates a PIX charge for one parcel and shows its QR code. The parcel must not be under
     * collection agency and must have at least one item, and at least one active gateway account
     * must exist.
     */
    protected void pix() {

        try {
            if (tbParcelas.getOnlySelectedItem() == null) {
                MessagesDialog.errorMessage("Selecione uma transação");
                return;
            }

            Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();

            // Unlike validarBloqueadoAC, an AC parcel is refused here whatever the configuration's
            // block flag says.
            if (transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1) {
                MessagesDialog.informMessage(this,
                        "Não foi possível realizar o pagamento via PIX, pois a parcela está em Acessoria de Cobrança");
                return;
            }

            TransacaoItem ti = new TransacaoItem();
            ti.setIdTransacao(transacao.getIdTransacao());
            ArrayList<TransacaoItem> tis = with().findByOthersFields(ti, Session.getUsuario());
            if (tis.size() < 1) {
                MessagesDialog.warningMessage("Não é possível gerar o PIX da transação com vencimento "
                        + DateUtil.getDataFormat(transacao.getDataVencimento(), "dd/MM/yyyy")
                        + ", pois não possui itens.");
                return;
            }

            PixGateway pg = new PixGateway();
            pg.setStatus(Status.ATIVO);
            ArrayList<PixGateway> contas = with().findByOthersFields(pg, Session.getUsuario());
            if (contas.isEmpty()) {
                MessagesDialog.informMessage(this, "Não há contas ativas para gerar um PIX");
                return;
            }

            if (contas.size() > 1) {

                // Builds the key,label list the option dialog reads. With gateways 3 and 7 it
                // becomes ",Selecione uma conta;3,<desc>;7,<desc>;", and the returned key is
                // matched against each id as a string.
                String opcoes = ",Selecione uma conta;";

                for (PixGateway x : contas)
                    opcoes += x.getIdPixGateway() + "," + x.getDescricao() + ";";

                String s = MessagesDialog.optionMessage(this, "Selecione uma Conta PIX", opcoes);

                if (Validate.isNullOrEmpty(s)) {
                    MessagesDialog.informMessage(this, "Nenhuma conta PIX selecionada");
                    return;
                }

                // pg is reset, so a returned key that matches no account is caught by the null
                // check below.
                pg = null;

                for (PixGateway x : contas)
                    if (x.getIdPixGateway().toString().equals(s)) {
                        pg = x;
                        break;
                    }

                if (pg == null) {
                    MessagesDialog.informMessage(this, "Nenhuma conta PIX selecionada");
                    return;
                }

            } else {
                pg = contas.get(0);
            }

            PagamentoPixTransacao cobranca =
                    with(PixGatewayManager.class).criarCobranca(pg, transacao, Session.getUsuario());

            FrameQRCodeViewer frame = new FrameQRCodeViewer(this, cobranca);
            new FrameConfig(this, frame);

        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        // Runs after success or after a caught exception; the early returns inside the try skip
        // it.
        listarParcelas();
    }

    protected void refreshTransacoes() {

        listarParcelas();
    }

    /**
     * Cancels the selected boletos after a confirmation. It needs rows loaded and at least one
     * selected; the boleto list is reloaded either way.
     */
    protected void removerBoletos() {
		if (tbBoletos.getDados() != null && tbBoletos.getDados().size() > 0 && tbBoletos.getSelectedItens().size() > 0) {
			boolean existemRecebimentos = false;
			
			// Scans every row of the boleto table, not only the selected ones. A RECEBIDO boleto
			// anywhere requires the paid-cancel permission.
			for (Iterator<Boleto> it = tbBoletos.getDados().iterator(); it.hasNext();) {
				Boleto b = it.next();
				if (b.getStatus().equals(Boleto.RECEBIDO)) {
					existemRecebimentos = true;
				}
			}
			if (existemRecebimentos && !PermissoesController.getInstance().validaPermissao(this.window, "financeiro.aluno.permissao.cancelar.boleto_ou_transacao.paga")) {
				MessagesDialog.errorMessage(this, "Um boleto que está tentando ser excluído já foi RECEBIDO.\nSeu perfil não possui permissão para excluir boletos que foram recebidos.");
				return;
			}
			
			try {
				if (MessagesDialog.confirmMessageSimNao(this, "Atenção", "Os Boletos selecionados serão removidos.\nDeseja removê-los?")) {
					BoletoManager rn = with(BoletoManager.class);
					rn.cancelarBoletos(tbBoletos.getSelectedItens(), Session.getUsuario());
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		}
		listarBoletos(tbParcelas.getSelectedItens());
	}

	/**
	 * Retorna false quando alguma das parcelas possui boleto ainda em aberto cujo registro
	 * no gateway já consta como recebido.
	 */
	protected boolean validarBoletoRegistroGatewayRecebidosNaoBaixadosParaAcordo(ArrayList<Transacao> parcelas) {
		// Looks for gateway registrations with status RECEBIDO whose boleto is still ABERTO and is
		// linked through tb_boleto_transacao to any of the parcels. A query error returns true, so
		// the agreement is not held back.
		try {
			BoletoRegistro br= new BoletoRegistro();
			br.setStatus(BoletoRegistroStatus.RECEBIDO);
			br.set_statusBoleto(Boleto.ABERTO);
			
			String where = 
			" br.id_boleto in (select \tbt.id_boleto from \ttb_boleto_transacao bt where \tbt.id_boleto = br.id_boleto \tand bt.id_transacao in (" + StringUtil.commafyIds(parcelas, "idTransacao") + ") ) ";
			ArrayList<BoletoRegistro> registros = with().findByOthersFields(br, Session.getUsuario(), where,
					null, null);
	
			if(registros.isEmpty())
				return true;
			else
				return false;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;		
	}

	/**
	 * Realiza o acordo financeiro a partir das parcelas selecionadas, abrindo o cadastro de acordo.
	 */
	protected void realizarAcordoFinanceiro() {
		boolean receitas = false;
		boolean despesas = false;
		
		// First gate: the selection is re-read from the database. Null or empty means a card
		// recurrence is scheduled, a parcel is paid or not open, or nothing could be read; the
		// notice has already been shown.
		ArrayList<Transacao> pagamentosAgendadosParaRecorrencia = validaParcelasAbertasOuParciaisCartaoRecorrencia();
		if(pagamentosAgendadosParaRecorrencia==null || pagamentosAgendadosParaRecorrencia.isEmpty()) {
			return;
		}
		ArrayList<Transacao> parcelas = tbParcelas.getSelectedItens();
		if (parcelas != null && parcelas.size() > 0) {
			// Reverse permission: holding "bloquear.renegociacao.acordo.financeiro" forbids an
			// agreement built from parcels whose origin is ACORDO.
			if (PermissoesController.getInstance().validaPermissao(this, "bloquear.renegociacao.acordo.financeiro")) {
				for (Transacao transacao : parcelas) {
					if (Transacao.ACORDO.equals(transacao.getOrigem())) {
						MessagesDialog.informMessage(this, "Você não tem permissão para criar um Acordo Financeiro a partir de uma parcela gerada por um Acordo Financeiro!");
						return;
					}
				}
			}

			// Every parcel must be ABERTO. Despesa sets one flag and any other operation sets the
			// other, so the set is known to be expenses, revenues or mixed.
			for (Transacao t : parcelas) {
				if (!t.getSituacao().equals(Transacao.ABERTO)) {
					MessagesDialog.informMessage(this, "Selecione apenas parcelas em 'ABERTO' para realizar acordos.");
					return;
				}
				if (t.getOperacao().equals(Transacao.DESPESA)) {
					despesas = true;
				} else {
					receitas = true;
				}
			}
			// A mix such as one despesa and two receitas is refused, because each agreement form
			// takes a single kind.
			if(despesas && receitas) {
				MessagesDialog.informMessage(this, "Não é possível gerar um acordo financeiro de transações de receita e despesas simultaneamente");
				return;
			}
			ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
			if (config == null) {
				MessagesDialog.informMessage(this, "Esta organização ainda não possui uma Configuração Financeira.");
				return;
			}
			if (config.getIdPlanoContaAcordo() == null && receitas) {
				MessagesDialog.informMessage(this, "O Plano de Contas para Acordos financeiros não foi informado nas Configurações Financeiras.");
				return;
			}

			String vencimentosRemovidos = "";
			int qtdRemovidas = 0;
			// With a configured minimum, only parcels whose DateUtil.diferencaDias result reaches
			// it stay in. With a minimum of 30, a parcel at 45 stays and one at 10 is dropped, its
			// date added to the notice list.
			if (config.getQuantidadeMinimaDiasGerarAcordo() != null) {
				ArrayList<Transacao> transacoesAcordo = new ArrayList<>(0);
				for (Transacao transacao : parcelas) {
					java.util.Date dataVencimento = transacao.getDataVencimento();
					java.util.Date dataAtual = DateUtil.getCurrentDate();
					int diferencaDias = DateUtil.diferencaDias(dataVencimento, dataAtual);
					if (diferencaDias >= config.getQuantidadeMinimaDiasGerarAcordo()) {
						transacoesAcordo.add(transacao);
					} else {
						vencimentosRemovidos = vencimentosRemovidos + DateUtil.getDataFormat(transacao.getDataVencimento(), "dd/MM/yyyy") + ", ";
						qtdRemovidas++;
					}
				}
				parcelas = transacoesAcordo;
			}

			// With no minimum configured the list cannot shrink, so this message only follows the
			// day filter.
			if (Validate.isEmpty(parcelas)) {
				MessagesDialog.informMessage(this, "Não foi possível gerar o acordo, pois não foram selecionadas parcelas vencidas a mais de "
						+ config.getQuantidadeMinimaDiasGerarAcordo()
						+ " dias.\nVerifique a configuração em Preferências -> Configurações -> Financeiro Gerais, aba Acordo financeiro.");
				return;
			}			

			if (!validarBoletoRegistroGatewayRecebidosNaoBaixadosParaAcordo(parcelas)) {
				if (!MessagesDialog.confirmMessageSimNao(this, "Aviso",
						"Algumas parcelas selecionadas possuem boletos que estão em processo de baixa/recebimento com o SWA.PAY.\nCaso queira continuar o sistema irá tentar fazer o cancelamento antes de concluir o acordo financeiro.\n\nDeseja prosseguir com o acordo financeiro das parcelas selecionadas?"))
					return;
			}
			
			
			// The dropped due dates are reported only after the gateway check has passed, with
			// singular or plural wording for one or several.
			if (qtdRemovidas == 1) {
				MessagesDialog.informMessage(this, "A parcela de " + vencimentosRemovidos + "não entrará no acordo, pois não está vencida a mais de "
						+ config.getQuantidadeMinimaDiasGerarAcordo()
						+ " dias.\nVerifique a configuração em Preferências -> Configurações -> Financeiro Gerais, aba Acordo financeiro.");
			} else if (qtdRemovidas > 1) {
				MessagesDialog.informMessage(this, "As parcelas de " + vencimentosRemovidos + "não entrarão no acordo, pois não estão vencidas a mais de "
						+ config.getQuantidadeMinimaDiasGerarAcordo()
						+ " dias.\nVerifique a configuração em Preferências -> Configurações -> Financeiro Gerais, aba Acordo financeiro.");
			}

			// The agreement form is modal; the grids reload after it closes.
			this.abrirFrameNovoAcordoFinanceiro(parcelas, receitas);
			this.listarParcelas();
			this.listarItens();
		} else {
			MessagesDialog.informMessage(this, "Selecione uma ou mais Parcelas para realizar o Acordo Financeiro!");
			return;
		}
	}
	
	/**
	 * Revenue agreements open FrameCadastroDadosAcordo, and expense agreements open the despesa
	 * variant.
	 */
	protected void abrirFrameNovoAcordoFinanceiro(ArrayList<Transacao> parcelas, boolean receitas) {
		if (receitas) {
			new FrameConfig(new FrameCadastroDadosAcordo(this, true, parcelas));
		} else {
			new FrameConfig(new FrameCadastroDadosAcordoDespesa(this, true, parcelas));
		}
	}

    /**
     * Sums every loaded row with FinanceiroUtil.soma at 2 decimals; null charges, discounts,
     * amounts due or paid totals count as 0.
     */
    public void calculaTotais() {
        ArrayList<Transacao> transacoes = tbParcelas.getDados();

        Double totalOriginal = 0.0;
        Double totalValor = 0.0;
        Double totalEncargos = 0.0;
        Double totalDescontos = 0.0;
        Double totalDevedor = 0.0;
		Double totalAtrasado = 0.0;
        Double totalPagoMaisEncargos = 0.0;
        for (Transacao transacao : transacoes) {
            totalOriginal = FinanceiroUtil.soma(totalOriginal, transacao.getValorOriginal(), 2);
            totalValor = FinanceiroUtil.soma(totalValor, transacao.getValor(), 2);
            totalEncargos = FinanceiroUtil.soma(totalEncargos, transacao.getValorEncargos() != null ? transacao.getValorEncargos() : 0.0, 2);
            totalDescontos = FinanceiroUtil.soma(totalDescontos, transacao.getValorDescontos() != null ? transacao.getValorDescontos() : 0.0, 2);
            totalDevedor = FinanceiroUtil.soma(totalDevedor, transacao.getValorAPagar() != null ? transacao.getValorAPagar() : 0.0, 2);
            totalPagoMaisEncargos = FinanceiroUtil.soma(totalPagoMaisEncargos, transacao.getTotalPago() != null ? transacao.getTotalPago() : 0.0,2) ;
			
			//atraso
			if(transacao.getDataVencimento().before(DateUtil.getCurrentDate())) {
				totalAtrasado = FinanceiroUtil.soma(totalAtrasado, transacao.getValorAPagar() != null ? transacao.getValorAPagar() : 0.0, 2);
			}
		
        }

        tfTotalOriginal.setValue(totalOriginal);
        tfTotalValor.setValue(totalValor);
        tfTotalPagoMaisEncargos.setValue(totalPagoMaisEncargos);
        tfTotalEncargos.setValue(totalEncargos);
        tfTotalDescontos.setValue(totalDescontos);
        tfTotalDevedor.setValue(totalDevedor);
		tfTotalAtrasado.setValue(totalAtrasado);
    }
    
	/**
	 * Static: it opens a new collection contact only when the payer is in the wallet of a
	 * collection company linked to the user. The contact is pre-filled with the payer's phones and
	 * e-mail and stamped now for both cadastro and contact time.
	 */
	public static void abrirTelaCobranca(Window window, Perfil pagador) {
		try {
			EmpresaCobrancaManager rn = with(EmpresaCobrancaManager.class);
			if (!rn.possuiVinculoCarteiraEmpresaCobranca(pagador, Session.getUsuario())) {
				MessagesDialog.informMessage(window, "Este pagador não faz parte da carteira das empresas de cobrança associadas ao seu usuário de cobrança");
				return;
			}
			CobrancaContatoPagador cc = new CobrancaContatoPagador();
			cc.setIdPagador(pagador.getIdPerfil());
			cc.setTipoPagador("PERFIL");
			cc.setFonePagador(pagador.getFone());
			cc.setCelularPagador(pagador.getCelular());
			cc.setEmailPagador(pagador.getEmail());
			cc.set_pagador(pagador.getNome());
			cc.setIdUsuarioCobranca(Session.getUsuario().getIdUsuario());
			cc.setDataCadastro(DateUtil.getTimestamp());
			cc.setDataContato(DateUtil.getTimestamp());

			FrameCadastroCobrancaContatoPagador fc = new FrameCadastroCobrancaContatoPagador(window, true);
			// insertState comes before setObjeto, so the form is in insert mode when the
			// pre-filled contact arrives.
			fc.insertState(null);
			fc.setObjeto(cc);
			GuiSecurity.show(window, fc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Re-reads the payer before opening the contact form, then reloads the collections grid once
     * the form returns.
     */
    public void adicionarCobranca() {
        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um pagador");
            return;
        }
        try {
            Perfil pagador = lovPagador.getObject();
            pagador = this.with().findByOnlyPrimaryKey(pagador, pagador);

            abrirTelaCobranca(this, pagador);
            listarCobrancas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both grids are cleared first. Contacts are listed by contact date, and collection-company
     * links newest first.
     */
    public void listarCobrancas() {
        tbCobrancas.clear();
        tbEmpresasCobranca.clear();

        if (lovPagador.getObject() == null) {
            return;
        }

        Perfil pagador = lovPagador.getObject();
        try {
            CobrancaContatoPagador ccp = new CobrancaContatoPagador();
            ccp.setIdPagador(pagador.getIdPerfil());
            ccp.setTipoPagador("PERFIL");
            ArrayList cobrancas = this.with().findByOthersFields(ccp, Session.getUsuario(), "", " data_contato ", null);
            tbCobrancas.setDados(cobrancas);

            EmpresaCobrancaDevedor ecd = new EmpresaCobrancaDevedor();
            ecd.setIdPagador(pagador.getIdPerfil());

            ArrayList empresas = this.with().findByOthersFields(ecd, Session.getUsuario(), null, " ecd.data_vinculo desc", null);
            tbEmpresasCobranca.setDados(empresas);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the selected receipts. A cheque-linked receipt changes the whole flow to a cheque
     * reversal; otherwise a reason is required and each receipt is cancelled in turn.
     */
    public void cancelarRecebimentos() {
        if (tbRecebimentos.getSelectedItens().size() > 0) {
            String motivo = "";
            ArrayList<TransacaoRecebimento> receb = tbRecebimentos.getSelectedItens();
            boolean isCheque = false;
            Cheque cheque = new Cheque();
            // The first selected receipt with a cheque decides. With three receipts where the
            // second has a cheque, the reversal form opens for that cheque and the others are not
            // cancelled through this path.
            for (TransacaoRecebimento tr : receb) {
                if (tr.getIdCheque() != null) {
                    isCheque = true;
                    cheque.setIdCheque(tr.getIdCheque());
                    break;
                }
            }
            if (isCheque) {
                if (MessagesDialog.confirmMessageSimNao(this, "Estorno de cheque", "O recebimento selecionado está vinculado a um cheque, para realizar o seu cancelamento deve ser feito o estorno do cheque."
                        + "\nDeseja estornar o cheque e cancelar os pagamentos vinculados a ele?")) {
                    try {
                        cheque = this.with().findByPrimaryKey(cheque, Session.getUsuario());
                        FrameEstornoCheque frame = new FrameEstornoCheque(this, true, "Verifique o cheque e os recebimentos que serão cancelados...", cheque);
                        new FrameConfig(this, frame);
                        frame.dispose();
                        refreshTransacoes();
                        listarItens();
                        return;
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                        return;
                    } catch (GenericException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                if (MessagesDialog.confirmMessageSimNao(this, "Excluir", "Deseja realmente excluir os recebimentos selecionados?")) {
                    ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
                    // The NFS-e check is on unless the configuration's
                    // NaoValidarNfseCancelamentoTransacao is 1. A value of 1 passes false, and
                    // null or 0 passes true.
                    boolean isValidarNfseAutorizada = !Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1);
                    FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true, "Informe o motivo da exclusão do recebimento...");
                    new FrameConfig(this, frame);
                    Timestamp dataCancelamento = DateUtil.getTimestamp();
                    motivo = frame.getMotivo();
                    frame.dispose();
                    if (motivo != null && !motivo.equals("")) {
                        try {
                            TransacaoManager om = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                            ArrayList<TransacaoRecebimento> recebimentos = tbRecebimentos.getSelectedItens();
                            for (TransacaoRecebimento tr : recebimentos) {
                                // Each receipt gets the reason stored and updated before the
                                // manager is asked to cancel it with the same reason and
                                // timestamp.
                                tr.setMotivo(motivo);
                                om.update(tr, Session.getUsuario());
                                om.cancelarRecebimento(tr, motivo, dataCancelamento, Session.getUsuario(), null, isValidarNfseAutorizada);
                            }
                            refreshTransacoes();
                            listarItens();
                        } catch (GenericException e) {
                            e.printStackTrace();
                            MessagesDialog.showException(this, e);
                        } catch (Exception ex) {
                            // Messages containing "Não é possível" are shown to the user. Other
                            // errors are printed and shown as exceptions.
                            if (ex.getMessage() != null && ex.getMessage().contains("Não é possível")) {
                                MessagesDialog.errorMessage(this, ex.getMessage());
                            } else {
                                ex.printStackTrace();
                                MessagesDialog.showException(this, ex);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Looks the payer up by the id typed into tfCodigo and puts it in the LOV.
	 */
	public void findByCodigo() {
		try {

			if (tfCodigo.getValue() == null || tfCodigo.getValue().equals("")) {
				MessagesDialog.informMessage(this, "Informe o código");
				return;
			}
			// The LOV is cleared before parsing, so a non-numeric or unknown code leaves no payer
			// chosen.
			lovPagador.clear();
			Perfil perfil = new Perfil();

			try {
				perfil.setIdPerfil(new Integer(tfCodigo.getValue()));
			} catch (Exception e) {
				// código não numérico: o perfil fica sem id e nada é buscado
			}
			if (perfil.getIdPerfil() != null) {
				perfil = this.with().findByPrimaryKey(perfil, Session.getUsuario());
				lovPagador.setValue(perfil);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header strings here are matched by the renderers, setValueAt, isCellEditable and
	 * editarCheckBox. "Vecto." is editable only when isEditarVencimentos was set before this runs.
	 */
	protected ArrayList<CellConfig> getColumnsParcelas() {
		ArrayList<CellConfig> columnsParcelas = new ArrayList<CellConfig>();
		columnsParcelas.add(new CellConfig("Nr.", "numeroParcela", 40, false));
		columnsParcelas.add(new CellConfig("+/-", "operacao", 50, false));
		columnsParcelas.add(new CellConfig("Resp.", "_responsavel", 70, false));
		columnsParcelas.add(new CellConfig("Vecto.", "dataVencimento", 100, isEditarVencimentos));
		columnsParcelas.add(new CellConfig("Original", "valorOriginal", 70, false));
		columnsParcelas.add(new CellConfig("Valor", "valor", 70, false));
		columnsParcelas.add(new CellConfig("Pago", "valorPago", 70, false));
		columnsParcelas.add(new CellConfig("Pago+Enc", "totalPago", 70, false));
		columnsParcelas.add(new CellConfig("Devedor", "valorDevedor", 70, false));
		columnsParcelas.add(new CellConfig("Dev+Enc", "valorAPagar", 70, false));
		columnsParcelas.add(new CellConfig("Encargos", "valorEncargos", 70, false));
		columnsParcelas.add(new CellConfig("Descontos", "valorDescontos", 70, false));
		columnsParcelas.add(new CellConfig("Situação", "situacao", 70, false));
		columnsParcelas.add(new CellConfig("Origem", "origem", 70, false));
		columnsParcelas.add(new CellConfig("NF", "isNotaFiscal", 60, true));
		columnsParcelas.add(new CellConfig("AC", "isAssessoriaCobranca", 60, true));
		columnsParcelas.add(new CellConfig("SCPC/S", "isSCPCSerasa", 60, true));
		columnsParcelas.add(new CellConfig("Data SCPC/S", "dataSpcSerasa", 150, true));
		columnsParcelas.add(new CellConfig("Protestado", "isProtestado", 50, false));
		columnsParcelas.add(new CellConfig("Data Protestado", "dataProtestado", 80, false));
		columnsParcelas.add(new CellConfig("Descrição", "descricao", 70, false));
		columnsParcelas.add(new CellConfig("ID", "idTransacao", 90, false));
		columnsParcelas.add(new CellConfig("Ref.", "idReferencia", 110, false));
		columnsParcelas.add(new CellConfig("Tipo Ref.", "tipoReferencia", 100, false));
		columnsParcelas.add(new CellConfig("Pagador", "_pagador", 100, false));
		columnsParcelas.add(new CellConfig("Competência", "dataCompetencia", 80, false));
		columnsParcelas.add(new CellConfig("Emissão", "dataEmissao", 80, false));
		columnsParcelas.add(new CellConfig("Emp. Cobrança", "_nomeEmpCob", 80, false));
		columnsParcelas.add(new CellConfig("ID Contrato", "idContrato", 80, false));
		columnsParcelas.add(new CellConfig("Não Compõe Faturamento", "naoCompoeFaturamento", 80, false));
		columnsParcelas.add(new CellConfig("Câmpus/Polo", "_unidadeFisica", 80, false));
		return columnsParcelas;
	}

	/**
	 * Column widths in column order, applied by addRenderesTableParcelas through setColumnSize.
	 */
	protected Integer[] getTableParcelasSize() {
		return new Integer[]{40, 50, 70, 100, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 60, 60, 60, 150, 50, 80, 70, 90, 110, 100, 100};
	}

	/**
	 * Checks run in order (a single unpaid parcel, no AC lock, a selection, confirmation, boletos,
	 * a reason), and the first failure stops.
	 */
	protected void removeDesconto() {
		if (!validarParcela()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		if ((tbDescontos.getSelectedItens() == null) || (tbDescontos.getSelectedItens().size() <= 0)) {
			MessagesDialog.errorMessage(this, "Selecione um Desconto!");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção","O(s) Desconto(s) selecionado(s) será(ão) removido(s). Deseja continuar?")) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}
		
		FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
				"Informe a observação sobre a remoção do Desconto...");
		new FrameConfig(this, frame);
		String observacao = frame.getMotivo();
		frame.dispose();

		if ((observacao == null) || (observacao.equals(""))) {
			return;
		}

		ArrayList<TransacaoDesconto> descontos = tbDescontos.getSelectedItens();
		// Builds a readable id list such as "5, 6, 7." for the note passed when boletos are
		// cancelled.
		String ids = "";
		for (int i = 0; i < descontos.size(); i++) {
			TransacaoDesconto td = descontos.get(i);
			if (i == (descontos.size() - 1)) {
				ids = ids + td.getIdTransacaoDesconto() + ".";
			} else {
				ids = ids + td.getIdTransacaoDesconto() + ", ";
			}
		}
		
		try {
			// The table's boletos are cancelled first, in the same try, so if that throws the
			// discounts are not removed.
			removerBoletos("Remover os seguintes boletos: " + ids + "\n\n" + observacao);
			getTransacaoManager().removerTransacaoDescontos(descontos, observacao, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarItens();
	}

	/**
	 * Adds discounts to the single selected parcel through a multi-select lookup. The lookup is
	 * pre-filtered to active discounts, with the status field locked.
	 */
	protected void addDesconto() {
		if (lovPagador.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione um Pagador");
			return;
		}

		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma Transação");
			return;
		}

		if (!validarParcela()) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		final Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
		
		IResultConsulta rc = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				ArrayList<Desconto> descontos = new ArrayList<Desconto>();
				ArrayList<TransacaoDesconto> existentes = tbDescontos.getDados();
				ArrayList<Desconto> selecionados = (ArrayList<Desconto>) obj;
				
				if(Validate.isEmpty(selecionados)) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Nenhum desconto selecionado.");
					return;
				}
				
				boolean hasDescontosInvalidos = false;
				boolean add;
				for (Desconto desconto : selecionados) {
					add = true;
					for (TransacaoDesconto e : existentes) {
						// A discount already on the parcel, matched by idDesconto, is skipped
						// without counting as invalid.
						if (e.getIdDesconto().equals(desconto.getIdDesconto())) {
							add = false;
						}
					}
					
					// A fixed-value discount larger than the parcel is invalid. For a percentage,
					// 10 on a 200.00 parcel gives 180.00 and passes, while -10 gives 220.00, above
					// the parcel value, and is invalid.
					if(Desconto.VALOR.equals(desconto.getTipoCalculo()) && desconto.getValor() > transacao.getValor()) {
						hasDescontosInvalidos = true;
						add = false;
					} else {
						Double desc = FinanceiroUtil.divide(desconto.getValor(), 100.00, 2);
						Double valor = FinanceiroUtil.multiplica(transacao.getValor(), desc, 2);
						valor = FinanceiroUtil.subtrai(transacao.getValor(), valor, 2);
						
						if(valor > transacao.getValor()) {
							hasDescontosInvalidos = true;
							add = false;
						}
					}
					if (add) {
						descontos.add(desconto);
					}
				}
				
				// One invalid discount refuses the whole batch, including the valid ones.
				if(hasDescontosInvalidos) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Existem descontos selecionados em que o valor é maior que o da transação selecionada.");
					return;
				}

				if (Validate.isEmpty(descontos)) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Nenhum novo desconto foi adicionado a transação selecionada.");
					return;
				}

				try {
					with(TransacaoManager.class).insertTransacaoDescontos(transacao, descontos, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

				listarItens();
			}
		};

		FrameConsultaDescontoAdicionarTransacaoDesconto fc = new FrameConsultaDescontoAdicionarTransacaoDesconto(this, true, rc, (Transacao) tbParcelas.getOnlySelectedItem());
		fc.setModal(true);
		fc.setMultipleSelection(true);
		fc.getTfStatus().setValue("ATIVO");
		fc.getTfStatus().setState(false);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, fc);
		tbDescontos.updateUI();
	}

	/**
	 * Removes charges from the single unpaid parcel with the same order of checks as
	 * removeDesconto. The note lists charge ids such as "3, 4.".
	 */
	protected void removeEncargo() {
		if (!validarParcela()) {
			return;
		}

		if ((tbEncargos.getSelectedItens() == null) || (tbEncargos.getSelectedItens().size() <= 0)) {
			MessagesDialog.errorMessage(this, "Selecione um Encargo!");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção","O(s) Encargo(s) selecionado(s) será(ão) removido(s). Deseja continuar?")) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
				"Informe a observação sobre a remoção do Encargo...");
		new FrameConfig(this, frame);
		String observacao = frame.getMotivo();
		frame.dispose();

		if ((observacao == null) || (observacao.equals(""))) {
			return;
		}

		ArrayList<TransacaoEncargo> encargos = tbEncargos.getSelectedItens();
		String ids = "";
		for (int i = 0; i < encargos.size(); i++) {
			TransacaoEncargo te = encargos.get(i);
			if (i == (encargos.size() - 1)) {
				ids = ids + te.getIdEncargo() + ".";
			} else {
				ids = ids + te.getIdEncargo() + ", ";
			}
		}

		try {
			removerBoletos("Remover os seguintes encargos: " + ids + "\n\n" + observacao);
			getTransacaoManager().removerTransacaoEncargos(encargos, observacao, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		listarItens();
	}

	/**
	 * Adds charges picked in a multi-select lookup. The selected parcel is read again when the
	 * lookup returns, then the details reload.
	 */
	protected void addEncargo() {
		if (!validarParcela()) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		IResultConsulta rc = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				try {
					getTransacaoManager().insertTransacaoEncargo((Transacao) tbParcelas.getOnlySelectedItem(), (ArrayList) obj, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}
				listarItens();
			}
		};

		FrameConsultaEncargo fc = new FrameConsultaEncargo(this, true, rc);
		fc.setMultipleSelection(true);
		fc.setModal(true);
		GuiSecurity.show(this, fc);
		tbEncargos.updateUI();
	}

	/**
	 * Removing an item from a paid parcel needs an extra confirmation. The item must be selected,
	 * and boletos and the AC lock are checked before a reason is asked.
	 */
	protected void removeItemTransacao() {
		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.errorMessage(this, "Selecione uma parcela!");
			return;
		}

		if (((Transacao) tbParcelas.getOnlySelectedItem()).getSituacao().equals(Transacao.PAGO)) {
			if (!MessagesDialog.confirmMessageSimNao(this, "Remover Item", "Esta parcela esta como paga deseja realmente remover este item da transação")) {
				return;
			}
		}
		if (tbItensTransacao.getOnlySelectedItem() == null) {
			MessagesDialog.errorMessage(this, "Selecione um Item da Transação!");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção","O(s) Item(ns) da Transação selecionado(s) será(ão) removido(s). Deseja continuar?")) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
				"Informe a observação sobre a remoção do Item da Transação...");
		new FrameConfig(this, frame);
		String observacao = frame.getMotivo();
		frame.dispose();

		if ((observacao == null) || (observacao.equals(""))) {
			return;
		}

		ArrayList<TransacaoItem> itens = tbItensTransacao.getSelectedItens();
		String ids = "";
		for (int i = 0; i < itens.size(); i++) {
			TransacaoItem ti = itens.get(i);
			if (i == (itens.size() - 1)) {
				ids = ids + ti.getIdTransacaoItem() + ".";
			} else {
				ids = ids + ti.getIdTransacaoItem() + ", ";
			}
		}

		try {
			// The manager receives the parcel id, the selected items and the reason; both the grid
			// and the details reload afterwards.
			getTransacaoManager().removerTransacaoItens(((Transacao) tbParcelas.getOnlySelectedItem()).getIdTransacao(), itens, observacao, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		listarParcelas();
		listarItens();
	}

	public void removerDescontosTransacao(){
		// An empty selection passes the open-only test, so the isEmpty check below is what catches
		// it.
		ArrayList<Transacao> transacoes = tbParcelas.getSelectedItens();
		if (!validaSomenteTransacoesEmAberto(transacoes)) {
			MessagesDialog.informMessage(this, "É permitido remover os descontos somente de transações com situação em ABERTO");
			return;
		}

		if (transacoes.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as parcelas");
			return;
		}
		
		if(!validarBloqueadoAC()){
			return;
		}
		
		FrameCadastroRemoverDescontosTransacao fc = new FrameCadastroRemoverDescontosTransacao(this, true, transacoes);	
		new FrameConfig(this, fc);	
		
		listarParcelas();
	}

	/**
	 * Re-reads each selected parcel and refuses the set when a card recurrence is PROGRAMADO or
	 * any parcel is paid or not open. It returns the fresh copies, or null after showing why.
	 */
	protected ArrayList<Transacao> validaParcelasAbertasOuParciaisCartaoRecorrencia() {
		boolean isRecorrencia = false;
		ArrayList<Transacao> trs = tbParcelas.getSelectedItens();
		ArrayList<Transacao> transacoesSelecionadas = new ArrayList<Transacao>();
		PagamentoCartaoTransacao pct;
		try{
			for (Transacao transacao : trs) {
				transacao = with().findByOnlyPrimaryKey(transacao, Session.getUsuario());
				transacoesSelecionadas.add(transacao);
				pct = new PagamentoCartaoTransacao();
				pct.setIdTransacao(transacao.getIdTransacao());
				pct = with().findByPrimaryKey(pct, Session.getUsuario());
				if(pct != null && pct.get_statusPagamento().equals(PagamentoCartao.PROGRAMADO)){
					MessagesDialog.informMessage(this, "Este recebimento possui parcela(s) com recorrencia de cartão programado");
					return null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(transacoesSelecionadas.size() < 1){
			return null;
		}
		
		if(contemParcelasPagas(transacoesSelecionadas)) {
			MessagesDialog.informMessage(this, "Este recebimento possui parcela(s) Paga(s)");
			return null;
		}
		if(contemParcelasBaixadas(transacoesSelecionadas)){
			MessagesDialog.informMessage(this, "Este recebimento possui parcela(s) Baixada(s)");
			return null;
		}
		return transacoesSelecionadas;
	}
	
	/**
	 * Applies one discount chosen in a single-choice lookup to every selected open parcel, after
	 * warning that open boletos will be cancelled.
	 */
	public void adicionarDescontosTransacao() {
		
		if(validaParcelasAbertasOuParciaisCartaoRecorrencia() == null || validaParcelasAbertasOuParciaisCartaoRecorrencia().isEmpty()){
			return;
		}
		
		ArrayList<Transacao> transacoes = tbParcelas.getSelectedItens();
		if (!validaSomenteTransacoesEmAberto(transacoes)) {
			MessagesDialog.informMessage(this, "É permitido adicionar os descontos somente em transações com situação em ABERTO");
			return;
		}

		if (transacoes.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as parcelas");
			return;
		}
		
		if(!validarBloqueadoAC()){
			return;
		}
		
		FrameConsultaDesconto fc = new FrameConsultaDesconto(this, true);
		fc.pesquisar();
		new FrameConfig(this, fc);
		Desconto desconto = (Desconto) fc.getSelectedObject();

		if (desconto == null) {
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Adicionar Descontos", "Para adicionar descontos os boletos em aberto serão cancelados, deseja continuar?")) {
			return;
		}

		try {
			with(TransacaoManager.class).adicionarDescontosTransacoes(transacoes, desconto, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Erro ao adicionar desconto");
		} catch (GenericException e) {
			MessagesDialog.informMessage(this, "Erro ao adicionar desconto");
			e.printStackTrace();
		}
		
		listarParcelas();
	}

	/**
	 * Returns false at the first non-ABERTO parcel; an empty list returns true.
	 */
	public static boolean validaSomenteTransacoesEmAberto(ArrayList<Transacao> transacoes) {
		for (Transacao t : transacoes) {
			if (!Transacao.ABERTO.equals(t.getSituacao())) {				
				return false;
			}
		}
		return true;
	}	

	/**
	 * Passes only when exactly one parcel is selected and it is not PAGO, showing an error
	 * otherwise.
	 */
	private boolean validarParcela() {
		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.errorMessage(this, "Selecione uma parcela!");
			return false;
		}

		if (((Transacao) tbParcelas.getOnlySelectedItem()).getSituacao().equals(Transacao.PAGO)) {
			MessagesDialog.errorMessage(this, "A parcela já foi paga!");
			return false;
		}
		return true;
	}

	/**
	 * Only asks the question; it removes nothing. Callers treat "no" as a stop, and true is
	 * returned at once when there are no boletos.
	 */
	public boolean validarBoleto() {
		if ((tbBoletos.getDados() != null) && (tbBoletos.getDados().size() > 0)) {
			return MessagesDialog.confirmMessageSimNao(this, "Atenção", "Esta Parcela já contém boleto(s) gerado(s).\nDeseja remover o(s) boleto(s) para realizar a operação?");
		}

		return true;
	}
	
	/**
	 * Blocks when any selected parcel has the AC flag 1 while the configuration's
	 * BloquearParcelasAC is 1.
	 */
	public boolean validarBloqueadoAC() {
		ArrayList<Transacao> transacoes = tbParcelas.getSelectedItens();
		for (Transacao transacao : transacoes) {
			if(Validate.eq(transacao.getIsAssessoriaCobranca(), 1) && Validate.eq(FinanceiroPerfil.getConfig().getBloquearParcelasAC(), 1)){
				MessagesDialog.informMessage(this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
				return false;
			}
		}
		return true;
	}
	
	
	
	
	/**
	 * Cancelar todos os boletos selecionados
	 * @param observacao
	 * @throws GenericException 
	 * @throws RemoteException 
	 */
	public void removerBoletos(String observacao) throws GenericException, RemoteException {
				            		
            //Valida se a lista está vazia
            if (  Validate.isEmpty( tbBoletos.getDados() ) ) {
            	MessagesDialog.informMessage(this, "Selecione algum boleto para ser CANCELADO.");
            	return;
            }
            
            // Every row in the boleto table's data is sent for cancelling. Failures are passed on
            // to the caller.
            try {
				// The whole table's rows, not the selection, go to cancelarBoletos.
				with(BoletoManager.class).cancelarBoletos(tbBoletos.getDados(), Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				// Checked exceptions keep their type, so callers' catch clauses see them. Anything
				// else is wrapped in a RuntimeException.
				if (e instanceof GenericException) throw (GenericException) e;
				if (e instanceof RemoteException) throw (RemoteException) e;
				throw new RuntimeException(e);
			}
	}
	
	protected void cancelarParcelas(){
		if ( tbParcelas.getSelectedItens() == null ) {
			MessagesDialog.errorMessage(this, "Selecione pelo menos uma parcela!");
			return;
		}
		
		// The callback reloads the parcel grid and details once the loader finishes.
		cancelarTransacoes(this, tbParcelas.getSelectedItens(), new IChangeSelection() {
			public void onChangeSelection() {
				listarParcelas();
				listarItens();
			}
		});
	}
	
	public static void cancelarTransacoes(final Window window, ArrayList<Transacao> transacoes, final IChangeSelection ic){
		
		if ( Validate.isEmpty(transacoes) ) {
			MessagesDialog.informMessage(window, "Selecione as transa\u00e7\u00f5es que deseja cancelar.");
			return;
		}
		
		for (Transacao transacao : transacoes) {
			// Two reverse permissions: holding "bloquear.cancelamento.parcela.acordo" forbids
			// cancelling agreement parcels, and holding "bloquear.cancelamento.parcela.protestada"
			// forbids protested ones. One offending parcel stops the whole request.
			if( PermissoesController.getInstance().validaPermissao(window, "bloquear.cancelamento.parcela.acordo")
					&& transacao.getIdAcordoFinanceiro() != null ){
				MessagesDialog.errorMessage(window, "Voc\u00ea n\u00e3o tem permiss\u00e3o para cancelar parcelas de um Acordo Financeiro");
				return;
			}
			
			if( Validate.eq(transacao.getIsProtestado(),1) && PermissoesController.getInstance().validaPermissao(window, "bloquear.cancelamento.parcela.protestada") ){
				MessagesDialog.errorMessage(window, "Voc\u00ea n\u00e3o tem permiss\u00e3o para cancelar parcelas que est\u00e3o Protestadas");
				return;
			}
		}
		
		String msg="A parcela selecionada ser\u00e1 removida. Deseja realmente remover esta parcela ?";
		if(transacoes != null && transacoes.size() > 1){
			msg = "As parcelas selecionadas ser\u00e3o removidas. Deseja realmente remover as parcelas ?";
		}
		
		if ( !MessagesDialog.confirmMessageSimNao(window, "Aten\u00e7\u00e3o!", msg) ) {
			return;
		}
		
		ArrayList<Transacao> objetos = transacoes;
		
		boolean possuiRecebimento = false;
		boolean prosseguir = false;
		
		for(Transacao t:objetos) {
			// PAGO or PARCIAL counts as having receipts. These need the paid-cancel permission and
			// a second confirmation.
			if(t.getSituacao().equals(Transacao.PAGO) || t.getSituacao().equals(Transacao.PARCIAL)) {
				possuiRecebimento = true;
			}
		}
		
		if(possuiRecebimento) {
			if(!PermissoesController.getInstance().validaPermissao(window, "financeiro.aluno.permissao.cancelar.boleto_ou_transacao.paga")) {
				MessagesDialog.errorMessage(window, "Uma transa\u00e7\u00e3o que est\u00e1 tentando ser exclu\u00edda j\u00e1 foi paga.\nSeu perfil n\u00e3o possui permiss\u00e3o para excluir transa\u00e7\u00f5es que foram pagas.");
				return;
			}
			
			prosseguir = MessagesDialog.confirmMessageSimNao(window, "Aten\u00e7\u00e3o!", "Uma ou mais parcelas selecionadas j\u00e1 foram pagas.\nDeseja realmente remover a(s) parcela(s)?");
		}
		
		// Goes on when nothing was received, or when it was and the user confirmed the second
		// question.
		if((possuiRecebimento && prosseguir) || (!possuiRecebimento)) {
			FrameMotivoObservacao frame = new FrameMotivoObservacao(window,true,"Informe a observa\u00e7\u00e3o sobre o cancelamento da(s) Parcela(s)...");
			new FrameConfig(window, frame);
			
			String motivoObs = frame.getMotivo();
			// Both the free-text reason and the structured cancellation reason are taken from the
			// dialog before it is disposed. An empty text stops everything.
			MotivoCancelamentoTransacao motivoCancelamentoTransacao = frame.getMotivoCancelamentoTransacao();
			frame.dispose();
			
			if ( motivoObs == null || motivoObs.equals("") ){
				return;
			}
			
			Loader loader = new Loader(window,objetos) {
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					ConsolidacaoTransacao cst = new ConsolidacaoTransacao();
					
					try {
						
						TransacaoManager trxManager = FacadeFactoryLocal.newInstance(TransacaoManager.class);
						Transacao trs = new Transacao();
						trs	= (Transacao)obj;
						cst.setIdTransacao(trs.getIdTransacao());
						// The consolidation record is read before cancelling, so a failure can
						// report since when the parcel is consolidated.
						cst = with().findByPrimaryKey(cst, Session.getUsuario());
						trxManager.cancelarTransacao((Transacao)obj, motivoObs, motivoCancelamentoTransacao, true, Session.getUsuario());
						
					} catch (Exception e) {
						e.printStackTrace();
						
						String error = e.getMessage();
						// Errors mentioning "hash_code" are replaced by a consolidated-period
						// message before being raised as a GuiException for this parcel.
						if(error.contains("hash_code")) {
							error = "A opera\u00e7\u00e3o foi cancelada pois a parcela est\u00e1 num per\u00edodo consolidado (hash code)";
						}
						
						if(cst != null) {
							error += "\n\nEsta parcela est\u00e1 consolidada desde: " + cst.get_descConsolidacao();
						}
						
						throw new GuiException(error);
					}
				}
				
				// Progress such as "3 de 8 - Parcela(s)".
				public String getStringItem(Object obj,int index){
					return (index+1) +" de "+objetos.size()+" - Parcela(s)";
				}
				
				public String getMessagesTermino(){
					// The callback runs just before the success text is returned.
					if ( ic != null ) {
						ic.onChangeSelection();
					}
					
					return "Parcela(s) canceladas(s) com sucesso!";
				}
			};
			loader.execute();
		}
	}
	
	/**
	 * Deletes the selected write-offs through removerBaixas and refreshes the parcel grid and
	 * details.
	 */
	protected void removerBaixa() {
		ArrayList<TransacaoBaixa> baixas = tbBaixas.getSelectedItens();
		
		if(baixas.isEmpty()) {
			MessagesDialog.errorMessage(this, "Selecione uma baixa");
			
			return;
		}
		
		removerBaixas(this, baixas, new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				refreshTransacoes();
				listarItens();
			}
		});
	}
	
	protected void alterarPlanoContaBaixa() {
		final ArrayList<TransacaoBaixa> baixas = tbBaixas.getSelectedItens();
		
		if(baixas.isEmpty()) {
			MessagesDialog.errorMessage(this, "Selecione uma baixa");
			
			return;
		}
		
		// All selected write-offs must share the first one's operation, because the plan-account
		// lookup shown depends on it.
		String op = baixas.get(0).get_operacao();
		
		//valida se todas as baixas selecionadas são da mesma operação
		for(TransacaoBaixa bx:baixas) {
			if(!op.equals(bx.get_operacao())) {
				MessagesDialog.informMessage(this,"Selecione transa\u00e7\u00f5es que sejam de uma mesma opera\u00e7\u00e3o");
				
				return;
			}
		}
		
		IResultConsulta ir = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				PlanoConta pc = (PlanoConta)obj;
				
				if(pc == null) {
					return;
				}
				
				// Only analytic accounts are accepted. A null result means the lookup closed
				// without a choice.
				if(!PlanoConta.ANALITICA.equals(pc.getTipoConta())) {
					MessagesDialog.errorMessage(FrameCadastroFinanceiroPagador.this,"Selecione um plano de contas an\u00e1litico");
					
					return;
				}
				
				if(!MessagesDialog.confirmMessageSimNao(FrameCadastroFinanceiroPagador.this, "Confirma\u00e7\u00e3o", "Deseja alterar o plano de conta das baixas selecionadas?")) {
					return;
				}
				
				try {
					
					for(TransacaoBaixa bx:baixas) {
						bx.setIdPlanoConta(pc.getIdPlanoConta());
						bx.setDadosBasicos(Session.getUsuario(), false);
					}
					
					// All changed write-offs are saved in one updateAll. Errors are only printed,
					// and the refresh below runs either way.
					with().updateAll(baixas, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				refreshTransacoes();
				listarItens();
			}
		};
		
		FrameConsultaPlanoConta frame;
		
		if(Transacao.RECEITA.equals(op)) {
			frame = new FrameConsultaPlanoContaReceita(this,true,ir);
		} else {
			frame = new FrameConsultaPlanoContaDespesa(this,true,ir);
		}
		
		// The lookup is limited to last-level analytic accounts with single selection.
		frame.setFiltrarSomenteUltimoNivel(true);
		frame.setFiltrarSomentePlanosAnaliticos(true);
		frame.setMultipleSelection(false);
		new FrameConfig(this, frame);
	}
	
	/**
	 * Static: after a confirmation and a required reason, the manager cancels the write-offs. The
	 * callback runs only on success.
	 */
	public static void removerBaixas(Window window, ArrayList<TransacaoBaixa> baixas,final IChangeSelection ic) {
		if(baixas.isEmpty()) {
			return;
		}
		
		if(!MessagesDialog.confirmMessageSimNao(window, "Excluir", "Deseja realmente excluir as baixas selecionadas?")) {
			return;
		}
		
		FrameMotivoObservacao frame = new FrameMotivoObservacao(window,true,"Informe o motivo da exclus\u00e3o da baixa...");
		new FrameConfig(window, frame);
		
		String motivo = frame.getMotivo();
		frame.dispose();
		
		if(motivo == null || motivo.equals("")) {
			return;
		}
		
		try {
			
			with(TransacaoBaixaManager.class).cancelarBaixaTransacao(baixas, null, motivo, Session.getUsuario());
			
			if ( ic != null ) {
				ic.onChangeSelection();
			}
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		} catch (Exception e) {
			// Exception messages containing "Não é possível" are shown as errors; any other
			// non-GenericException is only printed.
			if(e.getMessage().contains("N\u00e3o \u00e9 poss\u00edvel")) {
				MessagesDialog.errorMessage(window,e.getMessage());	
			} else {
				e.printStackTrace();
			}
		}
	
	}
	
	protected void editarCheckBox(String columnName, int row, int column) {
		if (   "Protestado".equals(columnName)
			|| "NF".equals(columnName)
			|| "AC".equals(columnName)
			|| "SCPC/S".equals(columnName)) {
			// A column index of -1 is ignored.
			if (column != -1) {
				Integer oldValue = 0;
				String permissao = "";
				String coluna = "";
				
				if ("NF".equals(columnName)) {
					coluna = "Nota Fiscal";
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsNotaFiscal();
				} else if ("AC".equals(columnName)) {
					permissao = "marcar.desmarcar.parcelas.ac";
					coluna = "Assessoria de Cobran\u00e7a";
					// AC needs "financeiro.individual.alterar.assessoria.cobranca" here, and
					// updateAcessoriaCobranca later also checks "marcar.desmarcar.parcelas.ac".
					if(	!PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.alterar.assessoria.cobranca")){
						MessagesDialog.informMessage(this,"Usu\u00e1rio sem permiss\u00e3o para marcar/desmarcar parcelas como "+coluna+"!");
						return;
					}
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsAssessoriaCobranca();
				} else if ("SCPC/S".equals(columnName)) {
					permissao = "marcar.desmarcar.parcelas.scpc";
					coluna = "SCPC/Serasa";
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsSCPCSerasa();
				} else if ("Protestado".equals(columnName)) {
					// Reverse permission: holding "bloquear.desmarcar.parcela.protestada" blocks
					// both ticking and unticking Protestado.
					if( PermissoesController.getInstance().validaPermissao(this, "bloquear.desmarcar.parcela.protestada") ){
						MessagesDialog.informMessage(
							this,"Usu\u00e1rio sem permiss\u00e3o para marcar/desmarcar parcelas Protestadas!");
						return;
					}
					coluna = "Protestado";
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsProtestado();
				} else {
					return;
				}
				
				// A null flag counts as 0, so the question is "marcar" and the new value becomes
				// 1.
				if (oldValue == null) {
					oldValue = 0;
				}
				
				if (oldValue != 1) {
					int opt = JOptionPane.showOptionDialog(this,"Voc\u00ea tem certeza que deseja marcar esta parcela para "+coluna+"?","Marcar Transa\u00e7\u00e3o",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,new String[] { "Sim", "N\u00e3o" }, "Sim");
					// Only the first option, "Sim" at index 0, continues. "Não" or closing the
					// dialog stops.
					if (opt != 0) {
						return;
					}
				} else {
					int opt = JOptionPane.showOptionDialog(this,"Voc\u00ea tem certeza que deseja desmarcar esta parcela para "+coluna+"?","Marcar Transa\u00e7\u00e3o",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,new String[] { "Sim", "N\u00e3o" }, "Sim");
					if (opt != 0) {
						return;
					}
				}
				
				if ("NF".equals(columnName)) {
					// The new value is the opposite of the old one: 1 becomes 0, and 0 or null
					// becomes 1.
					updateNotaFiscal(oldValue == 1 ? 0 : 1, row);
				} else if ("AC".equals(columnName)) {
					updateAcessoriaCobranca(oldValue == 1 ? 0 : 1, row);
				} else if ("SCPC/S".equals(columnName)) {
					updateSCPCSerasa(oldValue == 1 ? 0 : 1, row);
				} else if ("Protestado".equals(columnName)) {
					updateProtestado(oldValue == 1 ? 0 : 1, row);
				}
				
				// The repaint is queued on the event thread, after the current edit has finished.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tbParcelas.updateUI();
					}
				});
			}
		}
	}
	
	protected void exibierDescricaoDesconto(MouseEvent e){
		// A right click first selects the clicked row, so getOnlySelectedItem returns that row; a
		// click off the rows returns.
		if (SwingUtilities.isRightMouseButton(e)){
			int i = tbDescontos.rowAtPoint(e.getPoint());
			if (i == -1){
				return;
			}
			
			tbDescontos.getSelectionModel().setSelectionInterval(i, i);
			TransacaoDesconto selecionado = (TransacaoDesconto)tbDescontos.getOnlySelectedItem();
			if (selecionado != null){
				exibirDescricao(e, selecionado.getDescricao());
			}
		}
	}
	
	protected void exibirDescricaoEncargo(MouseEvent e){
		if (SwingUtilities.isRightMouseButton(e)){
			int i = tbEncargos.rowAtPoint(e.getPoint());
			if (i == -1){
				return;
			}
			
			tbEncargos.getSelectionModel().setSelectionInterval(i, i);
			TransacaoEncargo selecionado = (TransacaoEncargo)tbEncargos.getOnlySelectedItem();
			if (selecionado != null){
				exibirDescricao(e, selecionado.getDescricao());
			}
		}
	}
	
	/**
	 * A right click selects the item row. Items with no payer id or payer type only show their
	 * description; others get a popup with the financial view, the description, and, with
	 * permission, the agreement date-limit change.
	 */
	protected void visualizarFinanceiroTransacaoItem(final MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)){
			int i = tbItensTransacao.rowAtPoint(e.getPoint());
			
			if (i == -1) {
				return;
			}
			
			tbItensTransacao.getSelectionModel().setSelectionInterval(i, i);
			final TransacaoItem selecionado = (TransacaoItem)tbItensTransacao.getOnlySelectedItem();
			
			if(selecionado == null) {
				return;
			}
			
			if(selecionado.getIdPagador() == null || selecionado.getTipoPagador() == null) {
				exibirDescricao(e, selecionado.getDescricao());
				
				return;
			}
			
			JPopupMenu popup = new JPopupMenu();
			
			JMenuItem jmiVisualizarFinanceiro = new JMenuItem();
			jmiVisualizarFinanceiro.setAction(new AbstractAction("Visualizar financeiro"){
				public void actionPerformed(ActionEvent e) {
					visualizaFinanceiroPagador(selecionado);
				}
			});
			
			JMenuItem jmiVisualizarDescricao = new JMenuItem();
			jmiVisualizarDescricao.setAction(new AbstractAction("Visualizar Descri\u00e7\u00e3o"){
				public void actionPerformed(ActionEvent ae) {
					exibirDescricao(e, selecionado.getDescricao());
				}
			});
			
			popup.add(jmiVisualizarFinanceiro);
			popup.add(jmiVisualizarDescricao);
			
			if(PermissoesController.getInstance().validaPermissaoBotao("financeiro.individual.alterar.data.limite.desconto")) {
				JMenuItem jmiAlterarDataLimite = new JMenuItem();
				jmiAlterarDataLimite.setAction(new AbstractAction("Alterar Data Limite - Conv\u00eanio"){
					public void actionPerformed(ActionEvent ae) {
						alterarDataLimiteConvenio(selecionado);
					}
				});
				
				popup.add(jmiAlterarDataLimite);
			}
			
			popup.show(tbItensTransacao, e.getX(), e.getY());
		}
	}
	
	/**
	 * Changes the date limit of an agreement-linked item on the selected open parcel. The parcel's
	 * boletos are cancelled right after the save.
	 */
	protected void alterarDataLimiteConvenio(TransacaoItem item) {
		if(item == null) {
			return;
		}
		
		if(item.getIdConvenio() == null) {
			MessagesDialog.informMessage(this, "Este item n\u00e3o est\u00e1 vinculado a um conv\u00eanio");
			
			return;
		}
		
		Transacao t = (Transacao)tbParcelas.getOnlySelectedItem();
		
		if(t == null) {
			return;
		}
		
		if(!Transacao.ABERTO.equals(t.getSituacao())) {
			MessagesDialog.informMessage(this, "Somente parcela com situa\u00e7\u00e3o em ABERTO pode ser alterada a data limite para desconto");
			
			return;
		}
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Boleto", "O boleto desta transa\u00e7\u00e3o ser\u00e1 cancelado, deseja continuar?")) {
			return;
		}
		
		DateDialog dd = new DateDialog(this, "Data Limite", "Informe a data limite para desconto:");
		
		if(dd.getDate() == null) {
			return;
		}
		
		// The limit may be on the due date but not after it. With a due date on the 15th, the 15th
		// is accepted and the 16th is rejected.
		if(DateUtil.compareOnlyDates(dd.getDate(), t.getDataVencimento()) > 0) {
			MessagesDialog.informMessage(this, "A data limite para o desconto n\u00e3o pode ser posterior ao vencimento da transa\u00e7\u00e3o");
			
			return;
		}
		
		item.setDataValidadeConvenio(DateUtil.getSQLDate(dd.getDate()));
		item.setDadosBasicos(Session.getUsuario(), true);
		
		// Errors are only printed, and the item grid reloads either way.
		try {
			
			with().update(item, Session.getUsuario());
			with(BoletoManager.class).cancelarBoletosByTransacao(t, Session.getUsuario());
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
		listarItens();
	}

	/**
	 * Edits the selected discount's date limit or value, depending on the mode string. Only open
	 * parcels qualify, and the user is warned that the boleto will be cancelled.
	 */
	protected void actionEditarTransacaoDesconto(TransacaoDesconto desc, String atributo) {
		if(desc == null)
			return;

		Transacao trx = tbParcelas.getOnlySelectedItem();
		if(trx == null)
			return;

		if(!Transacao.ABERTO.equals(trx.getSituacao())){
			MessagesDialog.informMessage(this, "Somente parcela com situação em ABERTO pode ser alterada a data" +
					" limite para desconto");
			return;
		}

		if(!MessagesDialog.confirmMessageSimNao(this, "Boleto", "O boleto desta transação será cancelado, deseja continuar?"))
			return;

		Double valor = null;
		if("DATA_LIMITE".equals(atributo)){
			DateDialog dd = new DateDialog(this, "Data Limite", "Informe a data limite para desconto:");

			if(dd.getDate() == null)
				return;

			if(DateUtil.compareOnlyDates(dd.getDate(), trx.getDataVencimento()) > 0){
				MessagesDialog.informMessage(this, "A data limite para o desconto não pode " +
						"ser posterior ao vencimento da transação");
				return; 
			}
			
			desc.setDataLimiteDesconto(DateUtil.getSQLDate(dd.getDate()));
		}else if("VALOR".equals(atributo)){
			valor = MessagesDialog.inputDouble(this, "Valor Desconto",
					"Valor Desconto", desc.getValor().toString());
			
			// Zero, negative or cancelled input is refused. On a 150.00 parcel, 20 is accepted and
			// 160 is rejected as larger than the parcel.
			if(valor == null || valor<=0l){
				MessagesDialog.informMessage(this, "Informe um Valor de desconto maior que zero");
				return;
			}
			if(valor > trx.getValor()){
				MessagesDialog.informMessage(this, "O Valor do desconto não pode" +
						" ser maior que o valor da transação");
				return;
			}
			desc.setValor(valor);
		}
		
		try {
			desc.setDadosBasicos(Session.getUsuario(), true);
			with().update(desc, Session.getUsuario());
			// The discount is saved before the parcel's boletos are cancelled. Errors are only
			// printed, and the parcel grid reloads either way.
			with(BoletoManager.class).cancelarBoletosByTransacao(trx, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		listarParcelas();
	}
	
	protected void visualizaFinanceiroPagador(TransacaoItem si) {

	}

	private void exibirDescricao(MouseEvent e, String texto) {
		if(texto != null && !texto.equals(""))
			return;
	}

	protected void updateNotaFiscal(final Integer value, int selected) {
		// The row is changed first and restored to its old value when the manager call fails, so
		// the grid never shows a flag that was not saved.
		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsNotaFiscal();
		try{
			o.setIsNotaFiscal(value);
			getTransacaoManager().updateNotaFiscalTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsNotaFiscal(old);

			MessagesDialog.showException(this, e2);
		}
	}

	protected void updateAcessoriaCobranca(final Integer value, int selected) {
		// Second permission gate for AC, after the one in editarCheckBox.
		if(!PermissoesController.getInstance().validaPermissao(this, "marcar.desmarcar.parcelas.ac")){
			MessagesDialog.informMessage(this,"O Usuário conectado não possui permissão para realizar esta ação");
			return;
		}

		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsAssessoriaCobranca();
		try{
			o.setIsAssessoriaCobranca(value);
			getTransacaoManager().updateAcessoriaCobrancaTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsAssessoriaCobranca(old);

			MessagesDialog.showException(this, e2);
		}
	}

	protected void updateSCPCSerasa(final Integer value, int selected) {
		if(!PermissoesController.getInstance().validaPermissao(this, "marcar.desmarcar.parcelas.scpc")){
			MessagesDialog.informMessage(this,"O Usuário conectado não possui permissão para realizar esta ação");
			return;
		}

		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsSCPCSerasa();
		try{
			o.setIsSCPCSerasa(value);
			TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
			// Unticking clears the SCPC/S date, and ticking stamps today. The flag is then saved,
			// and on failure the old flag is restored in memory.
			if(value == 0){
				tm.alterarDataSpc(o, null,Session.getUsuario());
			}else if(value == 1){
				tm.alterarDataSpc(o, new java.sql.Date(Calendar.getInstance().getTimeInMillis()), Session.getUsuario());
			}
			getTransacaoManager().updateSCPCSerasaTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsSCPCSerasa(old);
			MessagesDialog.showException(this, e2);
		}
		listarParcelas();
	}

	protected void updateProtestado(final Integer value, int selected) {
		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsProtestado();
		try{
			// Same sequence as updateSCPCSerasa for Protestado: set the flag, set or clear the
			// date, save the flag, restore on failure, then reload.
			o.setIsProtestado(value);
			TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
			if(value == 0){
				tm.alterarDataProtestado(o, null,Session.getUsuario());
			}else if(value == 1){
				tm.alterarDataProtestado(o, new java.sql.Date(Calendar.getInstance().getTimeInMillis()), Session.getUsuario());
			}
			getTransacaoManager().updateProtestadoTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsProtestado(old);
			MessagesDialog.showException(this, e2);
		}
		listarParcelas();
	}

	protected void refreshPagador(){
		Perfil p = lovPagador.getObject();
		// Copies the chosen payer's id into the code field; the method assumes the payer has an
		// id.
		if(p!=null){
			tfCodigo.setValue(p.getIdPerfil().toString());
		}
	}

	protected void gerarBoletos(){

		// An empty selection also reaches this message, because the size test and the paid test
		// share one branch.
		if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens())){
			MessagesDialog.informMessage(this, "Existem parcelas pagas selecionadas.");
			return;
		}

		ArrayList<Transacao> selecionadas = tbParcelas.getSelectedItens();
		// Parcels under collection agency or with despesa operation block the whole request.
		for (Transacao transacao : selecionadas) {
			if(transacao.getIsAssessoriaCobranca() != null 
					&& transacao.getIsAssessoriaCobranca() == 1){
				MessagesDialog.informMessage(this, "Existem parcelas em 'Assessoria de Cobrança' selecionadas.");
				return;
			}
			
			if(Transacao.DESPESA.equals(transacao.getOperacao())){
				MessagesDialog.informMessage(this, "Não é possivel gerar boletos para operações de despesa.");
				return;
			}
		}

		// This frame is passed as the last argument to FrameGerarBoletos alongside the selected
		// parcels.
		GuiSecurity.show(this, new FrameGerarBoletos(this, true, tbParcelas.getSelectedItens(), this));

	}

	/**
	 * A null list means the grid selection. That selection is silently refused when empty or when
	 * it holds paid or not-open parcels.
	 */
	protected void baixaPorCancelamento(ArrayList<Transacao> transacoesSelecionadas) {
		if(FinanceiroPerfil.getConfig() == null){
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira definida para esta " +
					"Organização.\nFavor acesse Preferências / Configurações / Financeiro Gerais para criar uma configuração financeira.");
			return;
		}


		if(transacoesSelecionadas == null){
			if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens()) ||
					contemParcelasBaixadas(tbParcelas.getSelectedItens())){
				return;
			}
			transacoesSelecionadas = tbParcelas.getSelectedItens();
		}

		// Warns once about SCPC/S parcels before the write-off form opens, then reloads after it
		// closes.
		alertaParcelasSPC(this, transacoesSelecionadas);

		new FrameConfig(this, new FrameCadastroBaixaCancelamento(this, true, transacoesSelecionadas));
		listarParcelas();
	}

	/**
	 * Same flow as baixaPorCancelamento, opening the miscellaneous write-off form.
	 */
	protected void baixaDiversa(ArrayList<Transacao> transacoesSelecionadas) {
		if(FinanceiroPerfil.getConfig() == null){
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira definida para esta " +
					"Organização.\nFavor acesse Preferências / Configurações / Financeiro Gerais para criar uma configuração financeira.");
			return;
		}


		if(transacoesSelecionadas == null){
			if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens()) ||
					contemParcelasBaixadas(tbParcelas.getSelectedItens())){
				return;
			}
			transacoesSelecionadas = tbParcelas.getSelectedItens();
		}

		alertaParcelasSPC(this, transacoesSelecionadas);

		new FrameConfig(this, new FrameCadastroBaixaDiversa(this, true, transacoesSelecionadas));
		listarParcelas();
	}

	/**
	 * Exibe o formulário de recebimento das transações selecionadas.
	 * @param transacoesSelecionadas Transações selecionadas a serem recebidas.
	 * @param allTransacoes Todas as transações listadas.
	 */
	protected void receberParcelas(ArrayList<Transacao> transacoesSelecionadas, ArrayList<Transacao> allTransacoes) {
		if(FinanceiroPerfil.getConfig() == null){
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira definida para esta " +
					"Organização.\nFavor acesse Preferências / Configurações / Financeiro Gerais para criar uma configuração financeira.");
			return;
		}


		if(transacoesSelecionadas == null){
			if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens()) || 
					contemParcelasBaixadas(tbParcelas.getSelectedItens())){
				return;
			}
			transacoesSelecionadas = tbParcelas.getSelectedItens();
		}


		// The list is rebuilt from the grid selection with fresh database copies, which also
		// refuses scheduled card recurrences and paid or not-open parcels.
		transacoesSelecionadas = validaParcelasAbertasOuParciaisCartaoRecorrencia();

		if(transacoesSelecionadas == null || transacoesSelecionadas.isEmpty()) {
			return;
		}

		alertaParcelasSPC(this, transacoesSelecionadas);

		// The null default for all transactions is every loaded row.
		if(allTransacoes == null)
			allTransacoes = tbParcelas.getDados();

		ArrayList<Transacao> proximas = new ArrayList<Transacao>();
		ArrayList<Transacao> al = transacoesSelecionadas;

		// "Next" parcels are those due after the last selected one. With the last selected due on
		// the 10th, parcels due on the 11th and later are passed.
		if(al.size() > 0){
			Transacao tx = al.get(al.size()-1);
			
			for (Transacao transacao : allTransacoes) {
				if(DateUtil.compareOnlyDates(transacao.getDataVencimento(), tx.getDataVencimento()) == 1){
					proximas.add(transacao);
				}
			}
			
		}

		GuiSecurity.show(this, new FrameCadastroTransacaoRecebimento(
				this, true, transacoesSelecionadas, proximas, this));
	}

	/**
	 * @param trxs Lista de trasações selecionadas na tela.
	 * @return Boolean que indica se são ou não do mesmo pagador.
	 */
	public static boolean verificaPagadorTransacoesSelecionadas(ArrayList<Transacao> trxs){
		Integer idPagador = null;
		String tipoPagador = null;
		for (Transacao transacao : trxs) {
			if(idPagador == null && tipoPagador == null){
				idPagador = transacao.getIdPagador();
				tipoPagador = transacao.getTipoPagador();
			}
			if(idPagador==null || tipoPagador==null)
				return true;


			if(!idPagador.equals(transacao.getIdPagador()) || !tipoPagador.equals(transacao.getTipoPagador()))
				return true;
		}
		return false;
	}

	/**
	 * Verifica se tem parcelas pagas dentro da lista.
	 * @param parcelas Lista de Parcelas.
	 * @return boolean Indica se tem ao menos uma parcela paga.
	 */
	public static boolean contemParcelasPagas(ArrayList<Transacao> parcelas){
		// Returns true at the first PAGO parcel.
		for (Transacao transacao : parcelas) {
			if(transacao.getSituacao().equals(Transacao.PAGO))
				return true;
		}
		return false;
	}

	/**
	 * Verifica se tem parcelas baixadas dentro da lista.
	 * @param parcelas Lista de Parcelas.
	 * @return boolean Indica se tem ao menos uma parcela baixada.
	 */
	public static boolean contemParcelasBaixadas(ArrayList<Transacao> parcelas){
		// Returns true for a BAIXADA parcel and also for any parcel whose isAberto() is false.
		for (Transacao transacao : parcelas) {
			if(transacao.getSituacao().equals(Transacao.BAIXADA))
				return true;
			if(!transacao.isAberto())
				return true;
		}
		return false;
	}

	/**
	 * Alerta para SPC somente se essa configuração estiver ativa (valor 1 para ativo)
	 * em FinanceiroPerfil.
	 * @param parcelas
	 */
	public static void alertaParcelasSPC(Window owner, ArrayList<Transacao> parcelas) {
		// At most one warning, shown at the first parcel whose SCPC/S flag is 1.
		if(FinanceiroPerfil.getConfig() != null && Validate.eq(FinanceiroPerfil.getConfig().getEmitirAlertaRecebimentoParcelasSpc(), 1)){
			for (Transacao transacao : parcelas) {
				if(Validate.eq(transacao.getIsSCPCSerasa(), 1)) {
					MessagesDialog.informMessage(owner, 
							"Este pagador está com parcelas em protesto SPC/SERASA.\n"
							+"Certifique-se que seu cadastro foi ajustado nos sistemas de protesto.");
					return;
				}
			}
		}
	}

	/**
	 * Remove parcelas baixadas da lista.
	 * @param parcelas Lista de parcelas
	 * @return ArrayList contendo parcelas sem parcelas baixadas.
	 */
	public static ArrayList<Transacao> removeParcelasBaixadas(ArrayList<Transacao> parcelas){
		// Returns a new list; the input list is left as is.
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for (Transacao transacao : parcelas) {
			if(!transacao.getSituacao().equals(Transacao.BAIXADA))
				transacoes.add(transacao);
		}

		return transacoes;
	}

	/**
	 * Lista as transações do pagador selecionado.
	 */
	@SuppressWarnings("unchecked")
	public void listarParcelas(){
		// Returns before touching the grids when no payer is chosen, so the previous rows stay.
		if(lovPagador.getValue() == null) return;

		tbParcelas.clear();
		tbRecebimentos.clear();
		tbBoletos.clear();
		tbItensTransacao.clear();

		Perfil pagador = (Perfil) lovPagador.getValue();
		if(pagador == null)
			return;

		try {
			TransacaoManager tm =  FacadeFactoryLocal.newInstance(TransacaoManager.class);
			if(tm != null){
				ArrayList<Transacao> transacoes = tm.buscarTransacoes(pagador, getOrigem(), cbSomenteAberto.isSelected(), 
						cbOcultarResponsavel.isSelected(), false, null, Session.getUsuario());
				// Agreement-refund parcels are removed after the query when the check box is
				// ticked, which is its starting state.
				if(tfOcultarReembolsoConvenio.isSelected())
					transacoes.removeIf(t -> Transacao.REEMBOLSO_CONVENIO.equals(t.getOrigem()));

				// Charges and discounts are loaded only when NaoCalcularSaldoTransacao is exactly
				// 0. A null configuration or flag skips the extra call.
				if(FinanceiroPerfil.getConfig() != null && FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao() != null
						&& FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao() == 0)
					transacoes = FrameCadastroFinanceiroPagador.carregaEncargosEDescontos(transacoes);

				tbParcelas.setDados(transacoes);
			}

			// The details and totals are refreshed from the new rows, whether or not the query
			// succeeded.
			listarItens();
			calculaTotais();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Origin filter used by the parcel, payment and history queries. Null here means no filter; a
	 * subclass can override it to return an origin.
	 */
	public String getOrigem(){
		return null;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes) throws RemoteException, GenericException{
		// A null list returns an empty list without calling the manager.
		if(transacoes == null)
			return new ArrayList<Transacao>(0);
		transacoes = with(TransacaoManager.class).
			carregaEncargosEDescontos(transacoes, Session.getUsuario());

		return transacoes;
	}

	/**
	 * Lista os itens da parcela selecionada
	 */
	public void listarItens(){
		// Runs later on the event thread, so the selection it reads is the grid's state at that
		// point.
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				tbItensTransacao.clear();
				tbDescontos.clear();
				tbEncargos.clear();
				tbRecebimentos.clear();
				tbBaixas.clear();
				tbParcelasReferenciadas.clear();

				Transacao transacao = tbParcelas.getOnlySelectedItem();

				// With no single selected parcel, all detail tables stay empty. With no parcel
				// selected at all, the boletos are left as they were.
				if(transacao != null){
					try{
						TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
						TransacaoDetalhe detalhe = tm.findTransacaoDetalhe(transacao,  Session.getUsuario());

						if(detalhe!=null){
							listarTransacoesItens(detalhe.getItens());
							listarEncargos(detalhe.getEncargos());
							listarDescontos(detalhe.getDescontos());
							listarRecebimentos(detalhe.getRecebimentos());
							listarBaixas(detalhe.getBaixas());
							listarParcelasReferenciadas(detalhe.getReferencias());
						}

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}

				}

				// Several selected parcels list all their boletos, and a single one lists just its
				// own.
				if(tbParcelas.getSelectedItens().size() > 1)
					listarBoletos(tbParcelas.getSelectedItens());
				else if(transacao != null){
					listarBoletos(new ArrayList<Transacao>(Arrays.asList((Transacao) tbParcelas.getOnlySelectedItem())));
				}
			}

		});
	}

	@SuppressWarnings("unchecked")
	protected void listarBoletos(ArrayList<Transacao> trxs) {
		tbBoletos.clear();
		if(Validate.isEmpty(trxs))
			return;

		try {
			String ids = StringUtil.commafyIds(trxs, "idTransacao");
			// Selects boletos linked through tb_boleto_transacao to the comma-joined parcel ids,
			// ordered by due date. An empty list returns after clearing.
			String where = "b.id_boleto IN ("
							+"\t\tSELECT"
							+"\t\t\tbt.id_boleto"
							+"\t\tFROM "
							+"\t\t\t\ttb_boleto_transacao bt "
							+"\t\tWHERE "
							+"\t\t\tbt.id_transacao IN ("+ ids +") )";
			ArrayList<Boleto> boletos = (ArrayList<Boleto>) with().findByOthersFields(new Boleto(), Session.getUsuario(), 
			where, " b.data_vencimento ", null);

			tbBoletos.setDados(boletos);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lista Recebimentos da Parcela.
	 *
	 * @param recebimentos Lista de recebimentos.
	 */
	public void listarRecebimentos(ArrayList<TransacaoRecebimento> recebimentos) {
		tbRecebimentos.setDados(recebimentos);
	}

	/**
	 * Lista Baixas realizadas para a Parcela.
	 *
	 * @param baixas Baixas realizadas.
	 */
	public void listarBaixas(ArrayList<TransacaoBaixa> baixas) {
		tbBaixas.setDados(baixas);
	}

	/**
	 * @param refs Lista de Parcelas Referenciadas da transação selecionada
	 */
	public void listarParcelasReferenciadas(ArrayList<TransacaoReferenciada> refs) {
		// The tab is removed when there are no references and added when there are. Swing's
		// insertTab drops an existing tab for the same component first, so repeated calls never
		// duplicate it.
		if(refs == null || refs.isEmpty()) {
			tabItens.remove(panelParcelasReferenciadas);
		}else{
			tbParcelasReferenciadas.setDados(refs);
			tabItens.addTab("Parcelas Referenciadas", panelParcelasReferenciadas);
		}
	}

	/**
	 * Lista Itens .
	 *
	 * @param itens Itens .
	 */
	public void listarTransacoesItens(ArrayList<TransacaoItem> itens) {
		tbItensTransacao.setDados(itens);
	}

	/**
	 * Lista Encargos da Parcela.
	 *
	 * @param encargos Lista de encargos.
	 */
	public void listarEncargos(ArrayList<TransacaoEncargo> encargos) {
		tbEncargos.setDados(encargos);
	}

	/**
	 * Lista Descontos da Parcela.
	 *
	 * @param descontos Lista de descontos.
	 */
	public void listarDescontos(ArrayList<TransacaoDesconto> descontos) {
		tbDescontos.setDados(descontos);
	}


	/**
	 * Moves the debt of the first selected parcel to the next parcel, inside a non-cancellable
	 * Loader, and reloads the grid at the end.
	 */
	public void transferirDivida() {

		if (Validate.isEmpty(tbParcelas.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma transação para transferir a dívida");
			return;
		}

		if (!MessagesDialog.confirmMessage(this, "Confirmação",
				"Deseja realmente transferir a divida selecionada para a proxima parcela?")) {
			return;
		}

		Loader loader = new Loader(this) {

			public void executaAtividade(Object obj) throws GuiException {

				try {
					with(TransacaoManager.class).transferirDividaProximaParcela(
							(Transacao) tbParcelas.getSelectedItens().get(0), Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

			}


			public String getStringItem(Object obj, int index) {
				return "Transferindo dívida...";
			}


			public void finish() {
				listarParcelas();
			}

		};

		loader.permiteCancelar(false);
		loader.execute();

	}


	/**
	 * Creates a new debt for the remaining balance of one PARCIAL parcel, only when the parcel
	 * belongs to the session's organization.
	 */
	public void criarDividaValorResidual() {

		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma transação para criar uma dívida do valor residual");
			return;
		}

		Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();

		if (!Transacao.PARCIAL.equals(transacao.getSituacao())) {
			MessagesDialog.informMessage(this, "Selecione uma transação com a situação PARCIAL");
			return;
		}

		if (!Session.getOrganizacao().getIdOrg().equals(transacao.getId_org())) {
			MessagesDialog.informMessage(this,
					"Não é possível criar uma dívida em organizações diferentes da org da transação");
			return;
		}


		if (!MessagesDialog.confirmMessageSimNao(this, "Transferir",
				"Deseja realmente criar uma nova dívida com o valor devedor da dívida selecionada?")) {
			return;
		}

		// The date dialog opens with today as its default value.
		DateDialog dd = new DateDialog(this, "Vencimento da nova dívida", "Informe o vencimento da nova dívida") {
			protected java.sql.Date getDefaultDate() {
				return DateUtil.getSQLDate();
			}
		};

		if (!dd.isConfirmed()) {
			return;
		}

		if (dd.getDate() == null) {
			MessagesDialog.informMessage(this, "É necessário informar um vencimento para a nova transação!");
			return;
		}

		// A date before today is refused; today itself is accepted.
		if (DateUtil.compareOnlyDates(dd.getDate(), DateUtil.getSQLDate()) < 0) {
			MessagesDialog.informMessage(this, "Não é possível criar uma nova dívida já vencida!");
			return;
		}

		final java.sql.Date novoVencimento = new java.sql.Date(dd.getDate().getTime());

		Loader loader = new Loader(this) {

			public void executaAtividade(Object obj) throws GuiException {

				try {
					with(TransacaoManager.class).criarDividaValorResidual(transacao, novoVencimento,
							Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

			}


			public String getStringItem(Object obj, int index) {
				return "Criando nova dívida...";
			}


			public String getMessagesTermino() {
				return null;
			}


			public void finish() {
				listarParcelas();
			}

		};

		loader.execute();
	}


	/**
	 * Insert, edit and save defer to AbstractFrameCadastro. The data hooks below are empty, and
	 * populaObjeto and getObjeto return null, as this screen does not edit one single object.
	 */
	public boolean actionInsert(ActionEvent ae) {
		return super.actionInsert(ae);
	}


	public boolean actionEditar(ActionEvent ae) {
		return super.actionEditar(ae);
	}


	public boolean actionSalvar(ActionEvent ae) {
		return super.actionSalvar(ae);
	}


	public void renovar() {
	}


	public void insertData() throws Exception {
	}


	public void updateData() throws Exception {
	}


	public void resultConsulta(Object obj) {
	}


	protected boolean validaCampos() {
		return true;
	}


	protected void verificarPermissoes() {
	}


	public Object populaObjeto(Object obj) {
		return null;
	}


	public Object getObjeto() {
		return null;
	}


	/**
	 * Opens the selected boletos as a PDF for viewing; imprimirBoletos uses the same path with
	 * printing enabled.
	 */
	public static void visualizaBoletos(Window window, final ArrayList<Boleto> boletos,
			Class<? extends BoletoGeral> classGerarBoleto) {
		renderizaBoletos(window, boletos, classGerarBoleto, false);
	}


	public static void imprimirBoletos(Window window, final ArrayList<Boleto> boletos,
			Class<? extends BoletoGeral> classGerarBoleto) {
		renderizaBoletos(window, boletos, classGerarBoleto, true);
	}


	/**
	 * Keeps only the boletos the manager accepts for printing; cancelled and collection-agency
	 * boletos are excluded, per the message. A null generator class means BoletoGeral.
	 */
	private static void renderizaBoletos(Window window, final ArrayList<Boleto> boletos,
			Class<? extends BoletoGeral> classGerarBoleto, boolean isImprimir) {

		if (Validate.isEmpty(boletos)) {
			MessagesDialog.informMessage(window, "Nenhum boleto selecionado para visualização.");
			return;
		}

		try {

			final ArrayList<Boleto> validosParaImpressao = with(BoletoManager.class)
					.findBoletosValidosParaImpressao(boletos, Session.getUsuario());

			if (Validate.isEmpty(validosParaImpressao)) {
				MessagesDialog.informMessage(null,
						"Nenhum boleto para visualização.\n" +
								"Atenção! Boletos cancelados, ou de parcelas em Assessoria de Cobrança não podem ser visualizados.");
				return;
			}

			if (classGerarBoleto == null) {
				classGerarBoleto = BoletoGeral.class;
			}

			if (!isImprimir) {
				BoletoPrinter.getInstance().showPDFForBoletos(validosParaImpressao, classGerarBoleto);
			} else {
				BoletoPrinter.getInstance().showPDFForBoletos(validosParaImpressao, classGerarBoleto, true, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

	}

	protected void enviarEmailBoletos(Window window, final ArrayList<Boleto> boletos, String classGerarBoleto) {
	}


	/**
	 * Shows the selected boletos as a PDF inside a Loader, with errors shown against this frame.
	 */
	protected void visualizaBoletos() {
		if (Validate.isEmpty(tbBoletos.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione os boletos que deseja visualizar.");
			return;
		}

		final ArrayList<Boleto> boletos = (ArrayList<Boleto>) tbBoletos.getSelectedItens();

		Loader loader = new Loader(this) {
			@SuppressWarnings("unchecked")
			public void executaAtividade(Object obj) throws GuiException {

				try {

					visualizaBoletos(FrameCadastroFinanceiroPagador.this, boletos, null);

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

			}


			public String getStringItem(Object obj, int index) {
				return "Preparando boletos...";
			}

		};

		loader.execute();

	}


	/**
	 * The boleto generator class used for printing and e-mail; a subclass can override it to use
	 * another layout.
	 */
	protected Class<? extends BoletoGeral> getClasseBoletos() {
		return BoletoGeral.class;
	}


	/**
	 * Printing is queued on the event thread with the class from getClasseBoletos.
	 */
	protected void imprimirBoletos() {
		if (Validate.isEmpty(tbBoletos.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione os boletos para impressão");
			return;
		}

		final ArrayList<Boleto> boletos = (ArrayList<Boleto>) tbBoletos.getSelectedItens();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				imprimirBoletos(FrameCadastroFinanceiroPagador.this, boletos, getClasseBoletos());
			}
		});

	}


	/**
	 * Only selected ABERTO boletos are sent. The first one's e-mail is offered as the address, and
	 * a blank answer keeps it.
	 */
	protected void enviarEmailBoletos() {
		Perfil pagador = lovPagador.getObject();

		if (pagador != null && pagador.getIdPerfil() != null) {

			ArrayList<IBoletoEmail> boletos = new ArrayList<IBoletoEmail>(0);
			ArrayList<Boleto> bols = (ArrayList<Boleto>) tbBoletos.getSelectedItens();
			for (Boleto b : bols) {
				if (Boleto.ABERTO.equals(b.getStatus())) {
					boletos.add(b);
				}
			}

			if (Validate.isEmpty(boletos)) {
				MessagesDialog.informMessage(this, "Nenhum boleto ABERTO selecionado.");
				return;
			}

			try {

				String emailOriginal = boletos.get(0).getEmail();
				String novoEmailParaEnvio = MessagesDialog.inputMessage("Enviar e-mail para o endereço:",
						"Confirmação de e-mail", emailOriginal);

				if (Validate.isNullOrEmpty(novoEmailParaEnvio)) {
					// Nulo ou vazio significa que o email não será alterado.
					novoEmailParaEnvio = emailOriginal;

				}

				if (!Validate.isValidEmail(novoEmailParaEnvio)) {
					throw new GuiException("O e-mail informado não está correto!");
				}

				Perfil perfil = new Perfil();
				// The profile updated is the payer of the first boleto, and only after the user
				// confirms the changed address.
				perfil.setIdPerfil(boletos.get(0).idPagador());
				perfil = with().findByOnlyPrimaryKey(perfil, Session.getUsuario());

				if (!novoEmailParaEnvio.equals(emailOriginal)) {

					boolean confirm = MessagesDialog.confirmMessage(this, "Alterar e-mail",
							"O e-mail digitado é diferente do email deste perfil, \ndeseja atualizar o cadastro do perfil ?");

					if (confirm) {
						perfil.setEmail(novoEmailParaEnvio);
						perfil.setDadosBasicos(Session.getUsuario(), false);
						with().update(perfil, Session.getUsuario());
					}
				}

				// The manager groups the boletos into one message per payer, which the e-mail
				// composer then shows.
				ArrayList<EmailObject> emails = with(EmailFinanceiroManager.class).agrupaEmailDeBoletosPorPagador(
						boletos, getClasseBoletos().getName(), Session.getOrganizacao(), Session.getUsuario());

				if (Validate.isEmpty(emails)) {
					MessagesDialog.informMessage(this, "Os pagadores não possuem boleto bancário.");
					return;
				}

				if (Validate.isEmpty(emails)) {
					MessagesDialog.informMessage(this,
							"Nenhum boleto disponível para envio. Verifique os boletos ou o e-mail cadastrado no pagador.");
					return;
				}

				FrameCadastroMensagemEmailFinanceiro frame = new FrameCadastroMensagemEmailFinanceiro(this, emails,
						true);
				new FrameConfig(this, frame);

			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		} else {
			MessagesDialog.informMessage(this, "Nenhum pagador selecionado.");
		}
	}


	/**
	 * Table mapping for tb_responsavel_financeiro_matricula. Only the id and titular are read as
	 * fields, since every other column is listed in excludeFields.
	 */
	@Table(value = "tb_responsavel_financeiro_matricula", //
			generator = "gen_responsavel_financeiro_matricula", //
			excludeFields = { "id_matricula", "id_empresa", //
					"id_pessoa", "tipo_responsavel", //
					"id_usuario_criacao", "id_usuario_alteracao", //
					"data_criacao", "data_alteracao", "id_org", //
					"valor", "tipo_calculo" })
	public static class ResponsavelFinanceiroItem implements Serializable {

		private Integer idResponsavelFinanceiroMatricula;
		private String titular;


		public ResponsavelFinanceiroItem() {
		}


		public ResponsavelFinanceiroItem(Integer idResponsavelFinanceiroMatricula, String titular) {
			super();
			this.idResponsavelFinanceiroMatricula = idResponsavelFinanceiroMatricula;
			this.titular = titular;

		}


		// Displays the titular name.
		public String toString() {
			return titular;
		}


		@Field(value = "id_responsavel_financeiro_matricula", isPrimaryKey = true)
		public Integer getIdResponsavelFinanceiroMatricula() {
			return idResponsavelFinanceiroMatricula;
		}


		@Field
		public String getTitular() {
			return titular;
		}


		public void setIdResponsavelFinanceiroMatricula(Integer idResponsavelFinanceiroMatrcula) {
			this.idResponsavelFinanceiroMatricula = idResponsavelFinanceiroMatrcula;
		}


		public void setTitular(String titular) {
			this.titular = titular;
		}


		@Override
		public boolean equals(Object obj) {

			if (obj instanceof ResponsavelFinanceiroItem) {

				if ((((ResponsavelFinanceiroItem) obj).getIdResponsavelFinanceiroMatricula() == null)
						&& (getIdResponsavelFinanceiroMatricula() == null)) {
					return true;
				}

				if (getIdResponsavelFinanceiroMatricula() != null
						&& getIdResponsavelFinanceiroMatricula().equals(((ResponsavelFinanceiroItem) obj)
						.getIdResponsavelFinanceiroMatricula())) {
					return true;
				}
			}

			return false;
		}

	}


	public TextField getTfCodigo() {
		return tfCodigo;
	}


	/**
	 * Receives a list of boletos and shows exactly those, looked up by id on the event thread. Any
	 * other argument reloads the parcel grid and details.
	 */
	public void update(Object obj) {

		if (obj instanceof ArrayList) {

			final ArrayList array = (ArrayList) obj;

			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					String str = StringUtil.commafyIds(array, "idBoleto");

					try {

						ArrayList<Boleto> bols = (ArrayList<Boleto>) with().findByOthersFields(new Boleto(),
								Session.getUsuario(), " b.id_boleto in (" + str + " ) ", null, null);
						tbBoletos.setDados(bols);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			listarParcelas();
			listarItens();
		}

	}

	/**
	 * Creates the manager on first use. If creation throws, the field stays null and the next call
	 * tries again.
	 */
	private TransacaoManager getTransacaoManager() {
		if (trxManager == null) {
			try {
				trxManager = FacadeFactoryLocal.newInstance(TransacaoManager.class);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}


		return trxManager;
	}


	public PagadorLov getLovPagador() {
		return this.lovPagador;
	}


	/**
	 * The table the base export reads.
	 */
	protected TableBase getTableExport() { return tbParcelas; }

	protected PrinterMatricialDefaultFinanceiro getImpressoraReciboPagamento() throws GenericException {

		return UtilPrinterFinanceiro.getModelPrinterSystem();

	}

	/**
	 * Static receipt print for one receipt. The matrix printer must be on in the user
	 * configuration. One print-method value goes through imprime and two others through
	 * imprimeRecibo; any other value prints nothing.
	 */
	public static void imprimeReciboPagamento(Window window,
			PrinterMatricialDefaultFinanceiro ip, TransacaoRecebimento tr) {

		if (Session.getConfigUsuario() != null
				&& "SIM".equals(Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo())) {
			try {
				ImpressoraController ic = ImpressoraController.getInstance();

				if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
					ic.imprime(ip.getReciboToPrint(tr));
				}

				if ((Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD"))
						|| (Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO"))) {
					ic.imprimeRecibo(ip.getReciboToPrint(tr));
				}

			} catch (Exception e) {

				e.printStackTrace();

				if ("Nenhuma Impressora encontrada".equals(e.getMessage())) {
					MessagesDialog
							.showException(
									window,
									new GenericException(
											"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos."));

				}

				else {
					MessagesDialog.showException(window, e);
				}

			}

		} else {
			MessagesDialog.informMessage(window,
					"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \n" +
							"uma impressora padrão, outra para recibos e opção de impressora matricial para recibo.");

		}
	}

	/**
	 * Same printer routing as imprimeReciboPagamento, for a detailed receipt covering several
	 * transactions. An empty list only shows a notice.
	 */
	public static void imprimeReciboDetalhadoPagamento(Window window, PrinterMatricialDefaultFinanceiro ip,
			ArrayList<Transacao> transacoes) {

		if (Validate.isEmpty(transacoes)) {
			MessagesDialog.informMessage(window,
					"Informe ao menos uma transação para a impressão do recibo.");
			return;
		}

		if (Session.getConfigUsuario() != null
				&& "SIM".equals(Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo())) {
			try {
				ImpressoraController ic = ImpressoraController.getInstance();

				if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
					ic.imprime(ip.getReciboDetalhadoToPrint(transacoes, Session.getOrganizacao()));
				}

				if ((Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD"))
						|| (Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO"))) {
					ic.imprimeRecibo(ip.getReciboDetalhadoToPrint(transacoes, Session.getOrganizacao()));
				}

			} catch (Exception e) {

				e.printStackTrace();

				if ("Nenhuma Impressora encontrada".equals(e.getMessage())) {
					MessagesDialog
							.showException(
									window,
									new GenericException(
											"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos."));

				}

				else {
					MessagesDialog.showException(window, e);
				}

			}

		} else {
			MessagesDialog.informMessage(window,
					"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \n" +
							"uma impressora padrão, outra para recibos e opção de impressora matricial para recibo.");

		}
	}


	/**
	 * The configuration's receipt type decides the source. RECIBO_DETALHADO prints the selected
	 * parcels, and any other type prints the single selected receipt.
	 */
	protected void gerarRecibo() {

		if (lovPagador == null) {
			MessagesDialog.informMessage(btGerarRecibo, "Selecione um Pagador");
		} else if (ConfiguracaoFinanceiro.RECIBO_DETALHADO.equals(FinanceiroPerfil.getConfig().getTipoRecibo())) {

			if (Validate.isEmpty(tbParcelas.getSelectedItens())) {
				MessagesDialog.informMessage(btGerarRecibo, "Selecione uma Parcela.");
			} else {

				ArrayList<Transacao> transacoes = (ArrayList<Transacao>) tbParcelas.getSelectedItens();

				try {
					imprimeReciboDetalhadoPagamento(this, getImpressoraReciboPagamento(), transacoes);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else {

			if (Validate.isEmpty(tbRecebimentos.getSelectedItens())) {
				MessagesDialog.informMessage(btGerarRecibo, "Selecione um Recebimento.");
			} else {

				TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

				try {
					imprimeReciboPagamento(this, getImpressoraReciboPagamento(), tr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}


	/**
	 * Supplies the screen's menu, built by MenuFinanceiroPagador.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new MenuFinanceiroPagador(this, jMenuBar1);
	}

    /**
     * Fills report parameters only when a payer is chosen. The payer's id appears under several
     * keys, JASPER_RECIBO follows the configured receipt type, and the selected parcel and receipt
     * are added when present.
     */
    @Override
    public Map<String, Object> getParametrosRelatorio() {
        Map<String, Object> parametros = new HashMap<>(0);
        Transacao t;
        if (lovPagador.getValue() != null) {
            IPagador pagador = (IPagador) lovPagador.getObject();
            parametros.put("P_ID_PAGADOR", pagador.idPagador());
            if (pagador != null && pagador.idPagador() != null) {
                parametros.put("P_ID_PERFIL", pagador.idPagador().toString());
            }
            parametros.put("P_TIPO_PAGADOR", pagador.tipoPagador());
            parametros.put("INDEX1", pagador.idPagador());
            parametros.put("P_ID_ALUNO", pagador.idPagador().toString());
            parametros.put("P_ID_USUARIO", Session.getUsuario().getIdUsuario());
            if (ConfiguracaoFinanceiro.RECIBO_SIMPLES.equals(FinanceiroPerfil.getConfig().getTipoRecibo())) {
                parametros.put("JASPER_RECIBO", "relRecibo.jasper");
            } else {
                parametros.put("JASPER_RECIBO", "relReciboAgrupadoPadrao.jasper");
            }

            parametros.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
            parametros.put("OPERACAO", null);
            t = (Transacao) tbParcelas.getOnlySelectedItem();
            if (t != null) {
                parametros.put("OPERACAO", t.getOperacao());
                parametros.put("P_ID_TRANSACAO", t.getIdTransacao().toString());
            }

            TransacaoRecebimento tr = new TransacaoRecebimento();
            // TRANSACAORECEBIMENTO is null when no receipt row is selected.
            if (tbRecebimentos.getSelectedRow() < 0) {
                tr = null;
            } else {
                Object obj = ((TableModelBase) tbRecebimentos.getModel()).getDados().get(tbRecebimentos.getSelectedRow());
                if (obj instanceof TransacaoRecebimento) {
                    tr = (TransacaoRecebimento) obj;
                }
            }
            parametros.put("TRANSACAORECEBIMENTO", tr);
        }
        return parametros;
    }

    public void enviarEmailBoletos(ArrayList<Boleto> boletos, String classGerarBoleto) {
    }

    // Abate o credito nas proximas transacoes
    public void abaterCreditoProximasParcelas() {
        // The Loader runs the credit deduction for the selected parcel, and the erro flag decides
        // whether a success text is returned.
        Loader loader = new Loader(window) {

            boolean erro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.abaterCreditoNasProximasTransacoes((Transacao) tbParcelas.getOnlySelectedItem(), Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Abatimento de gerado com sucesso!" : null;
            }
        };
        loader.execute();
        refreshTransacoes();
    }

    /*
     * Gera uma transacao de reembolso a partir de uma transacao original.
     */
    public void gerarTransacaoReembolso() {
        // Same Loader pattern: a reimbursement parcel is created from the selected parcel.
        Loader loader = new Loader(window) {

            boolean erro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.gerarTransacaoReembolso((Transacao) tbParcelas.getOnlySelectedItem(), Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Parcela de reembolso gerada com sucesso!" : null;
            }
        };
        loader.execute();
        refreshTransacoes();
    }

    /**
     * Merges two or more selected parcels, all ABERTO, and refreshes in finish.
     */
    public void unificarParcelas() {
        if (tbParcelas.getSelectedItens().isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para serem unificadas.");
            return;
        }
        if ((tbParcelas.getSelectedItens().size() == 1)) {
            MessagesDialog.informMessage(this, "Selecione mais de uma transação para unificar.");
            return;
        }

        ArrayList<Transacao> selecionadas = tbParcelas.getSelectedItens();
        for (Transacao transacao : selecionadas) {
            if (!Transacao.ABERTO.equals(transacao.getSituacao())) {
                MessagesDialog.informMessage(this, "Você deve selecionar apenas transações com a situação ABERTA para a unificação.");
                return;
            }
        }
        Loader loader = new Loader(window) {

            boolean erro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.unificarTransacaoes(tbParcelas.getSelectedItens(), Session.getUsuario(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Parcelas unificadas com sucesso!" : null;
            }

            @Override
            public void finish() {
                refreshTransacoes();
            }
        };
        loader.execute();
    }
    /**
     * Merges selected parcels grouped by due month after one confirmation, in a non-cancellable
     * Loader.
     */
    public void unificarParcelasMesmoMes() {
        
        if(tbParcelas.getSelectedItens().isEmpty()){
            MessagesDialog.informMessage(this, "Selecione as parcelas de mesmo mês que deseja realizar a unificação.");
            return;
        }
        
        if(!MessagesDialog.confirmMessageSimNao(this,"Unificar parcelas com mesmo mês", "As parcelas selecionadas serão unificadas por mês de vencimento.\n\nDeseja continuar o processo?\n\n"))return;
        
        Loader loader = new Loader(this) {
            boolean erro = false;
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.unificarTransacaoesMesmoMes(tbParcelas.getSelectedItens(), Session.getUsuario());                   
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Parcelas unificadas com sucesso!" : null;
            }

            @Override
            public void finish() {
                refreshTransacoes();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }
    
    /**
     * Opens the merge history for the chosen payer.
     */
    public void historicoUnificacoes() {
        if(lovPagador.getObject() == null){
            MessagesDialog.informMessage(this, "Informe um pagador/fornecedor");
            return;
        }
        
        FrameCadastroHistoricoUnificacaoParcela fc = new FrameCadastroHistoricoUnificacaoParcela(this,true,lovPagador.getObject());
        new FrameConfig(this, fc);
    }

    /**
     * Generates agreement-refund parcels for the selection. The termination text reports how many
     * were created.
     */
    public void gerarParcelasReembolsoConvenio() {
        if (tbParcelas.getSelectedItens().size() == 0) {
            MessagesDialog.informMessage(this, "Selecione as parcelas que deseja gerar os reembolsos de convênio");
            return;
        }
        Loader loader = new Loader(window) {

            boolean erro = false;
            int nrParcelas = 0;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    ArrayList<Transacao> trans = trxManager.gerarTransacoesReembolsoConvenios(tbParcelas.getSelectedItens(), Session.getUsuario(), null);
                    nrParcelas = trans.size();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? nrParcelas + " Parcelas geradas para reembolso de convênio" : null;
            }
        };
        loader.execute();
        refreshTransacoes();

    }

    public TableBase getTbParcelas() {
        return tbParcelas;
    }

    /**
     * Gera o relatório de recibo Individual para um recebimento
     *
     * @param tr
     * @param par
     * @throws GuiException
     */
    public void emitirReciboA4(TransacaoRecebimento tr, Map par) throws GuiException {

        if (tr != null && tr.getIdTransacaoRecebimento() != null) {

            if (par == null) {
                par = new HashMap<>();
            }

            par.put("ID_TRANSACAO_RECEBIMENTO", tr.getIdTransacaoRecebimento().toString());
            par.put("P_IDS_RECEBIMENTOS", tr.getIdTransacaoRecebimento().toString());
            String jasperRecibo = getJasperReciboA4Individual();

            if (jasperRecibo != null) {
                try {
                    ReportsPrinter.getInstance().showReport(this, jasperRecibo, par, Session.getOrganizacao());
                    return;
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            } else {
                throw new GuiException("Não existe um relatório cadastrado na tela de configuração de relatórios para geração de recibo.");
            }
        }
        throw new GuiException("Selecione um recebimento.");
    }

    /**
     * The report name comes from getParametrosRelatorio. With no payer chosen that map is empty,
     * so the grouped default is used.
     */
    private String getJasperReciboA4Individual() {
        //Obtendo informação cadastrada nos parâmetros do relatório
        String jasperRecibo = (String) this.getParametrosRelatorio().get("JASPER_RECIBO");

        //Caso não exista um modelo configurado em parâmetros, utilizar o padrão
        if (jasperRecibo == null || jasperRecibo.equals("")) {
            jasperRecibo = "relReciboAgrupadoPadrao.jasper";
        }
        return jasperRecibo;
    }
    
    /**
     * Gera o relatório de recibo Individual para um recebimento
     *
     * @param tr
     * @param par
     * @throws GuiException
     */
    public static void emitirReciboA4(TransacaoRecebimento tr, String jasperRecibo, Map par, Window window) throws GuiException {

        if (tr != null && tr.getIdTransacaoRecebimento() != null) {

            if (par == null) {
                par = new HashMap<>();
            }

            par.put("ID_TRANSACAO_RECEBIMENTO", tr.getIdTransacaoRecebimento().toString());

            if (jasperRecibo != null) {
                try {
                    ReportsPrinter.getInstance().showReport(window, jasperRecibo, par, Session.getOrganizacao());
                    return;
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            } else {
                throw new GuiException("Não existe um relatório cadastrado na tela de configuração de relatórios para geração de recibo.");
            }
        }
        throw new GuiException("Selecione um recebimento.");
    }

    /**
     * Report used by the instance emitirReciboA4Agrupado; a subclass can override it.
     */
    public String getJasperReciboA4Agrupado() { 
        return "relReciboAgrupadoPadrao.jasper";
    }
    public void emitirReciboA4Agrupado(ArrayList<Transacao> transacoes) throws GuiException {
        emitirReciboA4Agrupado(transacoes,getJasperReciboA4Agrupado(),this);
    }
     
    /**
     * Gera um único relatório com todos os recebimentos de todas as transacoes
     *
     * @param transacoes
     * @throws GuiException
     */
    public static void emitirReciboA4Agrupado(ArrayList<Transacao> transacoes,String jasperRecibo,Window window) throws GuiException {
        if (transacoes.isEmpty()) {
            return;
        }

        Map<String, String> par = new HashMap<>();
        String idsTransacao = StringUtil.commafyIds(transacoes, "idTransacao");
        par.put("P_IDS_TRANSACAO", idsTransacao);
         String jasper = "relReciboAgrupadoPadrao.jasper";
         if(jasperRecibo!=null && !jasperRecibo.isEmpty()){
             jasper = jasperRecibo;
         }
        try {
            ReportsPrinter.getInstance().showReport(window, jasper, par, Session.getOrganizacao());
            return;
        } catch (GenericException e) {
            e.printStackTrace();
            throw new GuiException(e);
        }
    }

    public Check getTfOcultarReembolsoConvenio() {
        return tfOcultarReembolsoConvenio;
    }

    public void setTfOcultarReembolsoConvenio(Check tfOcultarReembolsoConvenio) {
        this.tfOcultarReembolsoConvenio = tfOcultarReembolsoConvenio;
    }

    /**
     * Selects and scrolls to the first loaded row with the given id; no match leaves the selection
     * unchanged.
     */
    public void selectLineTransacao(Integer idTransacao) {
        ArrayList<Transacao> transacoes = tbParcelas.getDados();
        for (int i = 0; i < transacoes.size(); i++) {
            Transacao transacao = transacoes.get(i);
            if (transacao.getIdTransacao().equals(idTransacao)) {
                tbParcelas.setRowSelectionInterval(i, i);
                tbParcelas.scrollRectToVisible(new Rectangle(tbParcelas.getCellRect(i, 0, true)));
                break;
            }
        }
    }

    /**
     * Mostra as informacoes sobre a parcela selecionada
     */
    protected void sobreEsteRegistro() {
        if (tbParcelas != null && tbParcelas.getOnlySelectedItem() != null) {
            ITelaManager itela = TelaController.getInstance().getManager();
            itela.sobreEsteRegistro(this, tbParcelas.getOnlySelectedItem());
        }
    }

    /**
     * Método que verifica se pode ou não liberar o unificar parcelas
     */
    public boolean permiteUnificarParcelas() {
        return true;
    }

    /**
     * Moves the due date of the selected open boletos a number of days from today. Each boleto is
     * handled through its first linked transaction, and the boleto list reloads at the end.
     */
    public void atualizarVencimentoBoleto() {
        ArrayList<Boleto> boletos = this.tbBoletos.getSelectedItens();
        if (boletos.isEmpty()) {
            MessagesDialog.informMessage(this, "Nenhum boleto selecionado");
            return;
        }
        boolean existemBoletosInvalidos = boletos.stream().anyMatch((Boleto bol) -> !Boleto.ABERTO.equals(bol.getStatus()));

        if (existemBoletosInvalidos) {
            MessagesDialog.informMessage(this, "Somente é permitido alterar o vencimento de boletos com status \"ABERTO\" ");
            return;
        }

        // Solicita Qtd. dias
        Integer diasVencimento = MessagesDialog.inputInteger(this, "Informe o número de dias para o novo vencimento a partir de hoje:", "Renovação de Vencimento", 1);
        if (diasVencimento == null) {
            return;
        }

        // Only 1 to 30 days are accepted; 0, 31 or negative values are refused.
        if (diasVencimento <= 0 || diasVencimento > 30) {
            MessagesDialog.informMessage(this, "Número de dias informado inválido");
            return;
        }

        Loader loader = new Loader(this, boletos) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                Boleto bol = (Boleto) obj;
                try {
                    // A boleto with no linked transactions is skipped.
                    ArrayList<TransacaoBoleto> transacoes = with(BoletoManager.class).findTransacoesBoleto(bol, null, Session.getUsuario());
                    if (transacoes.isEmpty()) {
                        return;
                    }

                    Transacao t = new Transacao();
                    t.setIdTransacao(transacoes.get(0).getIdTransacao());

                    atualizarVencimentoBoleto(FrameCadastroFinanceiroPagador.this, t, diasVencimento, Session.getUsuario());

                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return descContador(index);
            }

            @Override
            public void finish() {
                listarBoletos(tbParcelas.getSelectedItens());
            }
        };
        loader.execute();
    }

    /**
     * Moves one overdue transaction's boleto to a new due date, given the owner window, the
     * transaction, the number of days and the user.
     */
    public void atualizarVencimentoBoleto(Window owner, Transacao transacao, Integer diasVencimento, Usuario usuario) {
        if (transacao == null || transacao.getIdTransacao() == null) {
            MessagesDialog.informMessage(owner, "Transação não informada");
            return;
        }

        if (diasVencimento == null || diasVencimento <= 0) {
            MessagesDialog.informMessage(this, "Número de dias informado inválido");
            return;
        }

        try {
            // Recarrega a transacao
            transacao = with().findByPrimaryKey(transacao, usuario);

            // 1. Verifica se ela esta vencida
            if (DateUtil.compareOnlyDates(transacao.getDataVencimento(), DateUtil.getSQLDate()) >= 0) {
                MessagesDialog.informMessage(this, "A transação selecionada não esta vencida");
                return;
            }

            // 2. Calcula o novo vencimento com +X dias a partir de hoje
            java.sql.Date dataVecto = DateUtil.adicionaDias(DateUtil.getSQLDate(), diasVencimento);
            java.sql.Date novoVencimentoBoleto = TransacaoManagerImpl.getProximoDiaUtilFeriado(dataVecto, with(TransacaoManager.class), usuario);
            if (novoVencimentoBoleto == null) {
                MessagesDialog.informMessage(owner, "Não foi possivel obter o novo vencimento do boleto");
                return;
            }

            // 3. Atualiza no boleto e na transacao
            transacao = with(TransacaoManager.class).atualizarVencimentoBoleto(transacao, novoVencimentoBoleto, true, usuario);


        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(owner, e);
        }
    }

    /**
     * Sets the "does not compose billing" flag on the selected parcels in batches of 100. COMPOE
     * stores 0 and the other choice stores 1.
     */
    public void alterarFlagNaoCompoeFaturamento() {
        ArrayList<Transacao> selecionados = tbParcelas.getSelectedItens();
        if (selecionados.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para alterar o campo de composição do faturamento");
            return;
        }

        List<List<Transacao>> paginado = ArrayUtils.paginarArray(selecionados, 100);

        String opt = MessagesDialog.optionMessage(this, "Faturamento", ",Selecione uma opção;COMPOE,Compõe o faturamento;NAO,Não compõe o faturamento;");
        if (Validate.isNullOrEmpty(opt)) {
            return;
        }

        String msg = "Deseja marcar as transações para " + ("COMPOE".equals(opt) ? "compor o faturamento" : "não compor o faturamento") + "?";
        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", msg)) {
            return;
        }

        Loader loader = new Loader(this, (ArrayList) paginado) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    List<Transacao> list = (List<Transacao>) obj;
                    with(TransacaoManager.class).alterarNaoCompoeFaturamento(list, "COMPOE".equals(opt) ? 0 : 1, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                // Progress per batch; with three batches the second step reads "Processando
                // (2/3)".
                return "Processando (" + (index + 1) + "/" + paginado.size() + ")";
            }

            @Override
            public void finish() {
                listarParcelas();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Recalculates the defaulting summary for the selected parcels in one Loader step, with no
     * refresh afterwards.
     */
    public void calcularResumoInadimplente() {
        ArrayList<Transacao> selecionados = tbParcelas.getSelectedItens();
        if (selecionados.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para calcular");
            return;
        }

        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    with(TransacaoResumoInadimplenteManager.class).calculaTransacaoResumoInadimplenteLote(selecionados, Session.getUsuario(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Calculando...";
            }

            @Override
            public void finish() {
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }
}
