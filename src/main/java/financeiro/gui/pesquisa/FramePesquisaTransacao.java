/*
 * Searches financial transactions, both receitas and despesas, in a Swing window and runs batch
 * actions on the rows found. carregaPermissoes fills boolean flags that initComponents and
 * getColumnsConfig read to decide which popup items, buttons and editable columns exist, so those
 * flags must be set before the screen is built. pesquisar gathers the form values and the SQL
 * fragments from getWhere, getHaving, getGroupBy and getOrderBy, runs PesquisaTransacaoManager
 * inside a Loader and hands the rows to the table on the Swing thread. Row actions and cell
 * editors reload each Transacao by id, change it through the managers or open a dialog, then
 * refresh with pesquisar or patch the row in place.
 */
package financeiro.gui.pesquisa;

import base.Application;
import base.beansutils.EmailObject;
import base.gui.Botao;
import base.gui.FrameSelectOrganizacao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.EmpresaLov;
import base.gui.components.lov.PerfilLov;
import base.gui.consultas.basicos.FrameConsultaUnidadeFisica;
import base.gui.consultas.perfil.FrameConsultaPerfil;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.manager.local.ManagerFacades;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.GrupoUsuarioListaOrg;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.StringUtil;
import base.util.mail.BaseEmailWrapper;
import base.util.validate.Validate;

import financeiro.boleto.BoletoGeral;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.FrameCadastroTransacaoRecebimento;
import financeiro.gui.cadastros.FrameGerarBoletos;
import financeiro.gui.cadastros.FrameMotivoObservacao;
import financeiro.gui.cadastros.boleto.FrameCadastroPagadoresSemResponsaveisFinanceirosMenoresIdade;
import financeiro.gui.cadastros.compras.FrameCadastroCompra;
import financeiro.gui.cadastros.email.FrameCadastroMensagemEmailFinanceiro;
import financeiro.gui.cadastros.swa.pay.FramePesquisaBoletoGatewayRetorno;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.gui.consultas.FrameConsultaEncargo;
import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalServico;
import financeiro.gui.dre.FrameCadastroAlterarPlanoContaLote;
import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.gui.lov.GrupoContabilLov;
import financeiro.gui.lov.GrupoContasLov;
import financeiro.gui.lov.MetodoRecebimentoLov;
import financeiro.gui.lov.PlanoContaFullLov;
import financeiro.gui.lov.PlanoPagamentoLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.gui.table.filters.AgenciaContaFilter;
import financeiro.gui.table.filters.MetodoRecebimentoFilter;
import financeiro.gui.table.filters.SituacaoFilter;
import financeiro.gui.table.filters.TipoPagamentoFilter;
import financeiro.gui.table.renderers.OrigemParcelaCellRenderer;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.BoletoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.PesquisaTransacaoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.compras.CompraManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.compras.Compra;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalTransacao;
import financeiro.persistencia.tables.pesquisa.IPesquisaTransacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditValue;
import jdaap.gui.components.table.DefaultCellEditValue;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.components.table.filter.WindowFilter;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.NrDiasInterval;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.query.QueryUtil;

/**
 * FramePesquisaTransacao desc: Classe de pesquisa de transacoes do tipo
 * Recebimento/Pagamento.
 */
@Permissao(type = "FORM", value = "pesquisa.transacao")
public class FramePesquisaTransacao extends FramePesquisa {

    /**
     * Column edit flags. carregaPermissoes resets each one to false and then sets it from a single
     * permission key. getColumnsConfig passes them to the column definitions and isCellEditable
     * tests them, so a column accepts edits only when its flag was true at the moment those
     * methods ran.
     */
    protected boolean editarDescricao;
    protected boolean editarNumero;
    protected boolean editarVencimento;
    protected boolean editarValor;
    protected boolean editarCompetencia;
    protected boolean editarNotaFiscal;
    protected boolean editarEntradaNotaFiscal;
    protected boolean editarPrevisaoPagamento;
    /**
     * Action flags, set by carregaPermissoes and checked once by initComponents when it adds the
     * popup menu items. Changing a flag after initComponents has run neither adds nor removes the
     * matching menu item.
     */
    private boolean editarPlanoConta;
    private boolean editarFornecedor;
    private boolean editarCentroCusto;
    private boolean emitirReciboA4;
    /**
     * The constructor reads this flag: when it is false, setState(false) is applied to the
     * organization combo before the combo is refreshed.
     */
    private boolean visualizarTodasOrgs;
    private boolean alterarDatas;
    private boolean alterarUnidadeFisica;
    private boolean adicionarDescontosEmLote;
    private boolean removerDescontosEmLote;
    private boolean cancelarPagamentosEmLote;
    private boolean compraVisualizar;

    /**
     * Perfil ids stored by copiarSelecaoPerfis and matched by colarSelecaoPerfis. A perfil with
     * several selected rows is stored once per row. That does not change the result, because the
     * paste step only calls contains.
     */
    private ArrayList<Integer> selecaoPerfis = new ArrayList<>();

    /**
     * Reads visualizarTodasOrgs and tfOrg right after super returns, so both must already be
     * assigned by then. Fields declared without an initializer, like these, keep any value given
     * to them while the superclass constructor runs. selecaoPerfis has an initializer, so it is
     * assigned only after super returns. The organization combo ends up showing the session's
     * organization.
     */
    public FramePesquisaTransacao(java.awt.Window mainFrame, boolean modal) {
        super(mainFrame, modal);
        if (!visualizarTodasOrgs) {
            this.tfOrg.setState(false);
        }
        this.tfOrg.refresh();
        this.tfOrg.setValue(Session.getOrganizacao().getId_org());
    }

    /**
     * Due-date range. initComponents presets it to the first and last day of the current month.
     * Both ends go to pesquisaTransacoes and, when set, into the report parameters as dd/MM/yyyy
     * text.
     */
    protected SQLData tfDataVencimentoInicio;
    protected SQLData tfDataVencimentoFim;

    /**
     * Payment range. It sits in row 3 only while tfUtilizarDataPagamento is checked, and
     * utilizarDataPagamento clears it whenever it is taken out, so a hidden payment range stops
     * narrowing the search.
     */
    protected SQLData tfDataPagtoInicio;
    protected SQLData tfDataPagtoFim;

    /**
     * Entry-date interval of the invoice. Unlike the other date fields it is not passed to
     * pesquisaTransacoes. getWhere turns it into DATE(...) conditions, and utilizarDataPagamento
     * clears it on every toggle of the payment check.
     */
    protected DateChangeInterval tfDataEntradaNotaFiscal;

    /**
     * Liquidation range. It is shown by default in the grid cells that the payment range takes
     * over, and it is cleared when the payment range replaces it.
     */
    protected SQLData tfDataLiquidacaoInicio;
    protected SQLData tfDataLiquidacaoFim;

    protected Label lbDataLiquidacaoInicio;
    protected Label lbDataLiquidacaoFim;
    protected Label lbDataPagtoInicio;
    protected Label lbDataPagtoFim;
    protected Label lbDataEntradaNFInicio;
    protected Label lbDataEntradaNFFim;
    protected Label lbDataVectoInicio;
    protected Label lbDataVectoFim;

    /**
     * Multi-select of situações. pesquisar sends the list returned by getWheres, while
     * getParametrosRelatorio puts its getValue text into the report.
     */
    protected ComboCheckBox tfSituacao;
    protected Combo tfStatus;
    protected Combo tfMovimento;
    protected Combo tfTipoParcela;
    protected NrDiasInterval tfDiasAtraso;
    protected IntTextField tfNrParcAtraso;
    protected IntTextField tfLimitarConsulta;
    protected PlanoPagamentoLov tfPlanoPagamento;
    protected EmpresaLov tfEmpresa;

    protected PlanoContaFullLov tfPlanoConta;
    protected PerfilLov tfPerfil;
    protected TextField tfNotaFiscal;
    protected Check tfNaoContemBoleto;
    protected Check tfNaoContemRemessa;
    protected Check tfUtilizarDataPagamento;

    protected JTabbedPane tab;
    protected Panel panelTransacoes;
    protected Botao btEmitirRelatorio;
    /**
     * Organization combo, limited to the organizations of the user's group. pesquisar passes the
     * selected Org object, and getParametrosRelatorio uses its id and description or an empty
     * organization name.
     */
    protected ComboBoxOrg tfOrg;

    /**
     * Mutually exclusive ordering choices, built by addMenuOrdenacao. getOrderByDefault
     * dereferences every one of them, so they must exist before a search builds its ORDER BY
     * clause.
     */
    protected ButtonGroup bgOrder;
    protected JRadioButtonMenuItem miOrderNomeVencimento;
    protected JRadioButtonMenuItem miOrderNomePagamento;
    protected JRadioButtonMenuItem miOrderVencimentoNome;
    protected JRadioButtonMenuItem miOrderPagamentoNome;
    protected JRadioButtonMenuItem miOrderValorNome;
    protected JRadioButtonMenuItem miOrderValorPagoNome;
    protected JRadioButtonMenuItem miOrderLiquidacaoNome;

    protected Botao btGerarNfse;
    protected Botao btPagamento;
    protected Botao btFinanceiroIndividual;
    protected Botao btCancelarAtivar;
    protected Label lbTipoParcela;
    protected ButtonPopUp btBoleto;
    protected Botao btDadosCompra;

    /**
     * Widgets of the Outros tab. getWhere turns each chosen lov or combo value into an additional
     * and-condition on the joined tables.
     */
    protected Panel panelOutros;
    protected Label lbTipoRecebimento;
    protected Label lbAgenciaConta;
    protected Label lbTipoAgenciaConta;
    protected Label lbMetodoRecebimento;
    protected MetodoRecebimentoLov tfMetodoRecebimento;
    protected TipoRecebimentoLov tfTipoRecebimento;
    protected AgenciaContaLov tfAgenciaConta;
    protected Combo tfTipoAgenciaConta;
    protected Combo tfComposicaoFaturamento;
    protected Check tfSomenteRecebimentosPorRetornoBancario;
    protected Check tfSomentePagadorPessoaJuridica;
    protected SQLData tfDataPrevisaoPagamentoInicio;
    protected SQLData tfDataPrevisaoPagamentoFim;
    protected Label lbDataCompetenciaInicio;
    protected Label lbDataCompetenciaFim;
    protected IntTextField tfidTransacao;

    /**
     * Builds both search tabs, the filter widgets, the total columns under the table, the popup
     * items allowed by permissions and the bottom buttons. It reads the action flags, so
     * carregaPermissoes must have run first. It also configures tfOrg, which the constructor uses
     * again.
     */
    @Override
    public void initComponents() {
        // tfSearch, btBuscar, btLimpar, btFiltros, table, panelSearch and panelSouth are used
        // below but not created here, so they must exist once the superclass setup returns.
        super.initComponents();
        initTelaInfo("Pesquisa de Transações", "Pesquisa de Transações...", "controle_financeiro_50.png");
        tab = new JTabbedPane();
        tfDataVencimentoInicio = new SQLData();
        tfDataVencimentoFim = new SQLData();

        // getMesAtual(true) gives day 1 and getMesAtual(false) gives the month's real last day.
        // Called on any day of April, this presets the range to 1 April through 30 April, with the
        // time of day taken from the current clock.
        tfDataVencimentoInicio.setValue(getMesAtual(true));
        tfDataVencimentoFim.setValue(getMesAtual(false));
        tfDataPrevisaoPagamentoInicio = new SQLData();
        tfDataPrevisaoPagamentoFim = new SQLData();

        tfDataPagtoInicio = new SQLData();
        tfDataPagtoFim = new SQLData();
        lbDataPagtoInicio = new Label("Pagto:");
        lbDataPagtoFim = new Label("Até:");

        lbDataEntradaNFInicio = new Label("Entrada NF:");
        lbDataEntradaNFFim = new Label("Até:");
        tfDataEntradaNotaFiscal = new DateChangeInterval();

        tfDataCompetenciaInicio = new SQLData();
        tfDataCompetenciaFim = new SQLData();

        lbDataLiquidacaoInicio = new Label("Liquid:");
        lbDataLiquidacaoFim = new Label("Até:");
        tfDataLiquidacaoInicio = new SQLData();
        tfDataLiquidacaoFim = new SQLData();

        tfSomenteOriginadaAcordoFinanceiro = new Check("Somente originidas de acordo.");

        tfSomenteSemCentroCusto = new Check("Somente sem centro de custos.");

        tfSemMovimentoContabil = new Check("Sem movimento contábil.");

        tfTipoContaPlanoContaIncorreto = new Check("Tipo do plano de contas incorreto.");
        tfPlanoContaSemGrupoContas = new Check("Plano de contas não vinculado a grupo de contas.");

        tfSituacao = new ComboCheckBox();
        // Items are written as value,label pairs separated by semicolons. The label is what the
        // user sees, and the value is what the search receives.
        tfSituacao.setItens("ABERTO,Aberto;PAGO,Pago;PARCIAL,Parcial;BAIXADA,Baixada;"
                + "CAN, CAN - Baixa Cancelado; "
                + "ACD, ACD - Baixa Acordo; "
                + "BXD, BXD - Baixa Diversa");
        tfStatus = new Combo();
        tfStatus.setItens("ATIVO,ATIVO;CANCELADO,CANCELADO;ACORDO,ACORDO");
        tfMovimento = new Combo();
        tfMovimento.setItens(" ,--Todos--;+,RECEITAS;-,DESPESAS");
        tfTipoParcela = new Combo();
        tfTipoParcela.setItens(" ,Normal;REEMBOLSO_CONVENIO,RC - Reemb. Convênio;TODOS,-- Todos --");
        // The first pair has an empty value labelled Todas. getWhere adds a t.origem condition
        // only when the chosen value is something other than the empty string.
        tfOrigem = new Combo(",Todas;ACORDO,ACORDO;CHEQUE,CHEQUE;CONVENIO_RETROATIVO,CONVENIO_RETROATIVO;"
                + "CREDITO,CREDITO;INSCRICAO_VESTIBULAR,INSCRICAO_VESTIBULAR;MENSALIDADE,MENSALIDADE;"
                + "MULTA_BIBLIOTECA,MULTA_BIBLIOTECA;OUTROS,OUTROS;PARCELA,PARCELA;REEMBOLSAR,REEMBOLSAR;"
                + "REEMBOLSO,REEMBOLSO;UNIFICACAO,UNIFICACAO;");
        // Preset to 500, with a tooltip describing the field as a cap on how many records the
        // query returns.
        tfLimitarConsulta = new IntTextField();
        tfLimitarConsulta.setPreferredSize(40);
        tfLimitarConsulta.setValue(500);
        tfLimitarConsulta.setToolTipText("Limitar a quantidade de registros da consulta");
        tfNaoContemBoleto = new Check("Não contém boleto");
        tfNaoContemRemessa = new Check("Não contém remessa");
        tfUtilizarDataPagamento = new Check("Utilizar data de pagamento");
        // Checking or unchecking the box swaps which date range occupies row 3, through
        // utilizarDataPagamento, and clears the range that leaves.
        tfUtilizarDataPagamento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                utilizarDataPagamento();
            }
        });
        tfTipoAcordo = new TipoAcordoFinanceiroLov();

        tfPlanoConta = new PlanoContaFullLov();
        tfNotaFiscal = new TextField();
        // The organization list is restricted to organizations linked to the user's group. The
        // width is fixed at 120 so the combo fits column 5 of row 1.
        tfOrg = new ComboBoxOrg(false);
        tfOrg.setSomenteOrgsGrupoUsuario(true);
        tfOrg.setWidth(120);

        tfPerfil = new PerfilLov();
        tfSearch.setPreferredSize(200, 25);
        tfDataVencimentoInicio.setMinimumSize(new Dimension(110, 30));
        tfDataVencimentoFim.setMinimumSize(new Dimension(110, 30));
        tfDataPrevisaoPagamentoInicio.setMinimumSize(new Dimension(110, 30));
        tfDataPrevisaoPagamentoFim.setMinimumSize(new Dimension(110, 30));
        tfDataCompetenciaInicio.setMinimumSize(new Dimension(110, 30));
        tfDataCompetenciaFim.setMinimumSize(new Dimension(110, 30));
        tfDataLiquidacaoInicio.setMinimumSize(new Dimension(110, 30));
        tfDataLiquidacaoFim.setMinimumSize(new Dimension(110, 30));

        panelTransacoes = new Panel();
        panelTransacoes.remove(tfSearch);
        panelTransacoes.remove(btBuscar);
        panelTransacoes.remove(btLimpar);

        // Row 0 holds the free-text search and the perfil lov. Columns 6 to 9 of rows 1 to 3 hold
        // the start and end of the due, competência and liquidação ranges. Column 11 holds the
        // button panel, which spans five rows.
        panelTransacoes.add(new Label("Busca:"), label().line(0).col(0));
        panelTransacoes.add(tfSearch, grid().line(0).col(1).width(5).fill());
        panelTransacoes.add(new Label("Perfil:"), label().line(0).col(6));
        panelTransacoes.add(tfPerfil, grid().line(0).col(7).width(3).fill());

        panelTransacoes.add(new Label("Plano de Conta:"), label().line(1).col(0));
        panelTransacoes.add(tfPlanoConta, grid().line(1).col(1).width(3).fill());
        panelTransacoes.add(new Label("Org:"), label().line(1).col(4));
        panelTransacoes.add(tfOrg, grid().line(1).col(5));
        lbDataVectoInicio = new Label("Vecto:");
        panelTransacoes.add(lbDataVectoInicio, label().line(1).col(6));
        panelTransacoes.add(tfDataVencimentoInicio, grid().line(1).col(7));
        lbDataVectoFim = new Label("Até:");
        panelTransacoes.add(lbDataVectoFim, label().line(1).col(8));
        panelTransacoes.add(tfDataVencimentoFim, grid().line(1).col(9));
        panelTransacoes.add(new Label("Situação:"), label().line(2).col(0));
        panelTransacoes.add(tfSituacao, grid().line(2).col(1).fill().west().expandHorizontal());

        panelTransacoes.add(new Label("Status:"), label().line(2).col(2));
        panelTransacoes.add(tfStatus, grid().line(2).col(3).fill().west());

        panelTransacoes.add(new Label("Tipo Mov.:"), label().line(2).col(4));
        panelTransacoes.add(tfMovimento, grid().line(2).col(5).fill().west());
        lbDataCompetenciaInicio = new Label("Compt:");
        panelTransacoes.add(lbDataCompetenciaInicio, label().line(2).col(6));
        panelTransacoes.add(tfDataCompetenciaInicio, grid().line(2).col(7));
        lbDataCompetenciaFim = new Label("Até:");
        panelTransacoes.add(lbDataCompetenciaFim, label().line(2).col(8));
        panelTransacoes.add(tfDataCompetenciaFim, grid().line(2).col(9));

        lbTipoParcela = new Label("Tipo Parcela:");
        panelTransacoes.add(lbTipoParcela, label().line(3).col(0));
        panelTransacoes.add(tfTipoParcela, grid().line(3).col(1).fill());
        // Row 3, columns 6 to 9, is the slot that utilizarDataPagamento reuses for the payment
        // range. The positions used here must match the ones in that method, or the swapped fields
        // land in different cells.
        panelTransacoes.add(lbDataLiquidacaoInicio, label().line(3).col(6));
        panelTransacoes.add(tfDataLiquidacaoInicio, grid().line(3).col(7));
        panelTransacoes.add(lbDataLiquidacaoFim, label().line(3).col(8));

        panelTransacoes.add(tfDataLiquidacaoFim, grid().line(3).col(9));

        // Buscar, Limpar and Filtros are stacked in their own bordered panel. Filtros anchors
        // north and takes the extra vertical space, so the two buttons above it keep their size.
        Panel panelButtons = new Panel();
        panelButtons.setBorder(BorderFactory.createEtchedBorder());
        panelButtons.add(btBuscar, grid().pos(0, 0).fill());
        panelButtons.add(btLimpar, grid().pos(1, 0).fill());
        panelButtons.add(btFiltros, grid().pos(2, 0).fill().north().expandVertical());

        panelTransacoes.add(panelButtons, grid().pos(0, 11).height(5).verticalFill());
        panelTransacoes.add(tfNaoContemBoleto, grid().line(3).col(2).width(2).fill());
        panelTransacoes.add(tfNaoContemRemessa, grid().line(3).col(4).width(2).fill());
        panelTransacoes.add(tfUtilizarDataPagamento, grid().line(4).col(7).width(3).fill());

        // The first tab holds the common filters. The Outros tab built next holds payment-related
        // lovs and the accounting group lovs, and the values of both tabs feed the same search.
        tab.add("Busca por Transações", panelTransacoes);
        panelOutros = new Panel();
        lbTipoRecebimento = new Label("Tipo Recebimento:");
        lbAgenciaConta = new Label("Agência Conta:");
        lbTipoAgenciaConta = new Label("Caixa/Conta:");
        lbMetodoRecebimento = new Label("Método Recebimento:");
        tfPlanoPagamento = new PlanoPagamentoLov();
        tfEmpresa = new EmpresaLov();
        tfAgenciaConta = new AgenciaContaLov();
        tfTipoRecebimento = new TipoRecebimentoLov();
        tfTipoAgenciaConta = new Combo();
        tfMetodoRecebimento = new MetodoRecebimentoLov();
        lovGrupoContabil = new GrupoContabilLov();
        lovGrupoContas = new GrupoContasLov();

        // An empty value means all transactions. getWhere turns SIM and NAO into conditions on
        // nao_compoe_faturamento.
        tfComposicaoFaturamento = new Combo(",Todos;SIM,Compõe faturamento;NAO,Não Compõe;");
        tfidTransacao = new IntTextField();
        tfSomenteRecebimentosPorRetornoBancario = new Check("Somente Recebimentos por Retorno Bancário");
        tfSomentePagadorPessoaJuridica = new Check("Somente pagadores pessoa jurídica.");
        tfTipoRecebimento.setPreferredSize(300);
        tfTipoRecebimento.setMinimumSize(new Dimension(200, 25));
        tfMetodoRecebimento.setPreferredSize(300);
        tfMetodoRecebimento.setMinimumSize(new Dimension(200, 25));
        tfAgenciaConta.setPreferredSize(300);
        tfAgenciaConta.setMinimumSize(new Dimension(200, 25));
        tfPlanoPagamento.setPreferredSize(300);
        tfPlanoPagamento.setMinimumSize(new Dimension(200, 25));
        tfEmpresa.setPreferredSize(300);
        tfEmpresa.setMinimumSize(new Dimension(200, 25));
        lovGrupoContabil.setPreferredSize(300);
        lovGrupoContabil.setMinimumSize(new Dimension(200, 25));
        lovGrupoContas.setPreferredSize(300);
        lovGrupoContas.setMinimumSize(new Dimension(200, 25));
        // An empty value means all. Otherwise the value is CONTA_BANCARIA or CAIXA, which getWhere
        // trims and compares with acr.tipo_conta.
        tfTipoAgenciaConta.setItens(",Todas;CONTA_BANCARIA,Conta Bancária;CAIXA,Caixa");

        tfTipoAcordo.setPreferredSize(300);
        tfTipoAcordo.setMinimumSize(new Dimension(200, 25));
        tfTipoAcordo.hideEditButton();

        // linha moves down one grid row for each row of fields, so a row can be inserted without
        // renumbering the ones after it.
        int linha = 0;
        panelOutros.add(lbTipoRecebimento, grid().line(linha).col(0).east());
        panelOutros.add(tfTipoRecebimento, grid().line(linha).col(1));
        panelOutros.add(Label.with("Plano de Pagamento:"), label().line(linha).col(2).east());
        panelOutros.add(tfPlanoPagamento, grid().line(linha).col(3).west().width(4));

        linha++;
        panelOutros.add(lbMetodoRecebimento, grid().line(linha).col(0).east());
        panelOutros.add(tfMetodoRecebimento, grid().line(linha).col(1));
        panelOutros.add(Label.with("Empresa:"), label().line(linha).col(2).east());
        panelOutros.add(tfEmpresa, grid().line(linha).col(3));

        linha++;
        panelOutros.add(lbAgenciaConta, grid().line(linha).col(0).east());
        panelOutros.add(tfAgenciaConta, grid().line(linha).col(1));
        // Caixa/Conta and the bank-return check share a nested panel. The panel spans columns 2 to
        // 5 next to the agency lov, offset by a left margin.
        Panel p = new Panel();
        p.add(lbTipoAgenciaConta, grid().line(0).col(1).east());
        p.add(tfTipoAgenciaConta, grid().line(0).col(2).west());
        p.add(tfSomenteRecebimentosPorRetornoBancario, grid().line(0).col(4).margin(0, 20, 0, 0));
        panelOutros.add(p, grid().line(linha).col(2).width(4).margin(0, 44, 0, 0));

        linha++;
        panelOutros.add(Label.with("Grupo Contábil:"), label().line(linha).col(0).east());
        panelOutros.add(lovGrupoContabil, grid().line(linha).col(1));
        panelOutros.add(Label.with("Grupo de Contas:"), label().line(linha).col(2).east());
        panelOutros.add(lovGrupoContas, grid().line(linha).col(3));

        linha++;
        panelOutros.add(new Panel(), grid().expandAll().line(30).col(30));
        tab.add("Outros", panelOutros);

        panelSearch.add(tab, grid().line(0).col(0).expandAll());
        // Each total is computed by TotalSaldoOperacao from the named property of the loaded rows
        // and shown under the given header. The property names match those in getColumnsConfig,
        // for example valoraPagar under Vlr a Pagar.
        table.addTotalColumn("Valor", new TotalSaldoOperacao("valor"));
        table.addTotalColumn("Original", new TotalSaldoOperacao("valorOriginal"));
        table.addTotalColumn("Pago", new TotalSaldoOperacao("valorPago"));
        table.addTotalColumn("Encargos", new TotalSaldoOperacao("valorEncargos"));
        table.addTotalColumn("Descontos", new TotalSaldoOperacao("valorDescontos"));
        table.addTotalColumn("Convênios", new TotalSaldoOperacao("valorConvenios"));
        table.addTotalColumn("Desc. Pontual", new TotalSaldoOperacao("valorDescontoPrevisto"));
        table.addTotalColumn("Vlr a Pagar", new TotalSaldoOperacao("valoraPagar"));

        // Releasing F3 opens the record details of the single selected row. When
        // getOnlySelectedItem gives null, nothing happens.
        table.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                if (e.getKeyCode() == KeyEvent.VK_F3) {
                    if (table.getOnlySelectedItem() != null) {
                        new FrameSobreEsteRegistro(FramePesquisaTransacao.this, table.getOnlySelectedItem());
                    }
                }
            }
        });

        // Each permission-gated item calls addPopupMenuListener before adding itself, so the popup
        // is set up whichever subset of permissions the user holds. Items appear in the popup in
        // the order of these blocks.
        if (editarPlanoConta) {
            JMenuItem miPlanoConta = new JMenuItem("Alterar Plano de Conta");
            miPlanoConta.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    alterarPlanoConta();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miPlanoConta);
        }

        if (editarFornecedor) {
            JMenuItem miFornecedor = new JMenuItem("Alterar Fornecedor");
            miFornecedor.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    alterarFornecedor();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miFornecedor);
        }
        
        if (editarCentroCusto) {
            JMenuItem miCentro = new JMenuItem("Editar Centro de Custo");
            miCentro.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    editarCentroCusto();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miCentro);
        }
        
        if (emitirReciboA4) {
            JMenuItem miRecibo = new JMenuItem("Emitir Recibo A4");
            miRecibo.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    emitirReciboA4();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miRecibo);
        }
        
        if (alterarDatas) {
            JMenuItem miAlterarVencimento = new JMenuItem("Alterar Datas em Lote");
            miAlterarVencimento.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    alterarDatas();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miAlterarVencimento);
        }
        
        if (cancelarPagamentosEmLote) {
            JMenuItem miCancelarPagamentosLote = new JMenuItem("Cancelar Pagamentos em Lote");
            miCancelarPagamentosLote.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    cancelarPagamentosLote();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miCancelarPagamentosLote);
        }
        
        if (alterarUnidadeFisica) {
            JMenuItem miAlterarUnidadeFisica = new JMenuItem("Alterar o Câmpus/Polo");
            miAlterarUnidadeFisica.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    alterarUnidadeFisica();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miAlterarUnidadeFisica);
        }

        // This block puts a separator before its item, which sets the purchase view apart from the
        // edit actions added above it.
        if(compraVisualizar){
            JMenuItem miCompraVisualizar = new JMenuItem("Dados da Compra");
            miCompraVisualizar.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    dadosCompra();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().addSeparator();
            table.getPopupMenu().add(miCompraVisualizar);
        }

        // The Descontos submenu appears when either permission is granted, and it holds only the
        // items that are permitted. Listeners are attached to both items anyway, and a listener on
        // an item that was never added has no effect.
        if (adicionarDescontosEmLote || removerDescontosEmLote) {
            JMenu miDescontos = new JMenu("Descontos");
            JMenuItem miAdicionarDescontos = new JMenuItem("Adicionar Descontos em Lote");
            JMenuItem miRemoverDescontos = new JMenuItem("Remover Descontos em Lote");
            if (adicionarDescontosEmLote) {
                miDescontos.add(miAdicionarDescontos);
            }
            if (removerDescontosEmLote) {
                miDescontos.add(miRemoverDescontos);
            }

            miAdicionarDescontos.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    adicionarDescontosTransacao();
                }
            });
            miRemoverDescontos.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    removerDescontosTransacao();
                }
            });
            table.addPopupMenuListener();
            table.getPopupMenu().add(miDescontos);
        }

        // Enter opens the individual financial screen for the selected row, except while a cell is
        // being edited, so Enter can still commit an edit in progress.
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                if (e.getKeyCode() == KeyEvent.VK_ENTER && !table.isEditing()) {
                    financeiroIndividual();
                }
            }
        });

        // Besides the P mnemonic, Ctrl+R is registered under the name receber. The button runs
        // realizarPagamento.
        btPagamento = new Botao(this, "Receber/Pagar", "", 'P', "cadastro.transacao.recebimento");
        btPagamento.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                realizarPagamento();
            }

        });
        btPagamento.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK), "receber");
        panelSouth.add(btPagamento);

        btFinanceiroIndividual = new Botao(this, "Finan. Individual", "", 'F', "cadastro.financeiro.pagador");
        btFinanceiroIndividual.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                financeiroIndividual();
            }

        });
        panelSouth.add(btFinanceiroIndividual);

        // Each entry's second argument is a dotted key like those checked in carregaPermissoes.
        // Visualizar passes an empty key.
        btBoleto = new ButtonPopUp(this, "Boleto");
        btBoleto.addMenuItem("Gerar", "financeiro.transacao.gerar.boletos", null, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                gerarBoletos();
            }

        });

        btBoleto.addMenuItem("Visualizar", "", null, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                visualizarBoletos();
            }
        });

        btBoleto.addMenuItem("Enviar por E-mail", "envio.boleto.email", null, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                enviarEmailBoleto();
            }

        });

        // gateway boleto
        btBoleto.addTextSeparator("Gateway de Boletos", new String[]{
            "boleto.gateway.consulta.forcar.autorizacao.boletos",
            "boleto.gateway.consulta.forcar.cancelamento.boletos",
            "boleto.gateway.consulta.forcar.verificacao.pagamento"
        });
        // The three gateway entries use the same keys that are listed for the Gateway de Boletos
        // separator just above them.
        btBoleto.addMenuItem("Forçar autorização dos boletos", "boleto.gateway.consulta.forcar.autorizacao.boletos", "", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        actionForcarAutorizacaoBoletosGateway();
                    }
                });
        btBoleto.addMenuItem("Forçar cancelamento dos boletos", "boleto.gateway.consulta.forcar.cancelamento.boletos", "", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionForcarCancelamentoBoletosGateway();
            }
        });
        btBoleto.addMenuItem("Forçar verificação do pagamento", "boleto.gateway.consulta.forcar.verificacao.pagamento", "", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionForcarVerificacaoPagamentoGateway();
            }
        });
        panelSouth.add(btBoleto);

        // Cancels or reactivates each selected transaction depending on its current status;
        // cancelarAtivarTransacoes holds the rules.
        btCancelarAtivar = new Botao(this, "Cancelar/Ativar", "", 'C', "financeiro.transacao.cancelar.parcelas");
        btCancelarAtivar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelarAtivarTransacoes();
            }
        });

        panelSouth.add(btCancelarAtivar);

        // Visibility depends on a second key specific to this search screen, which is checked
        // separately from the key given to the button itself.
        btGerarNfse = new Botao(this, "Gerar NFS-e", null, 'N', "modulo.nfse.nota.fiscal.gerar.nfse");
        btGerarNfse.setVisible(PermissoesController.getInstance().validaPermissao(this,
                "modulo.nfse.nota.fiscal.gerar.nfse.pesquisa.transacao"));        
        
        // Visible only when compraVisualizar was granted, matching the Dados da Compra popup item,
        // and both call dadosCompra.
        btDadosCompra = new Botao(this, "Dados Compra", null, 'C', "compra.visualizar");
        btDadosCompra.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dadosCompra();
            }
        });
        btDadosCompra.setVisible(compraVisualizar);
        panelSouth.add(btDadosCompra);        
        
        // The report covers every loaded row, not just the selected ones.
        btEmitirRelatorio = new Botao(this, "Emitir Relatório", "");
        btEmitirRelatorio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                emitirRelatorioTransacoesGeral();
            }
        });
        panelSouth.add(btEmitirRelatorio);

        panelSouth.setVisible(true);

        // Registers the advanced filters last. The check boxes, combos and lovs they refer to are
        // created above this call, so they already exist.
        initFilterPesquisa();

    }

    /**
     * Hook for subclasses that runs before the standard filters, so entries added here are
     * registered first. This version adds the NF number under the 05 - NFS-e group.
     */
    protected void initFilterPesquisaCustom() {
        // customizar dados de filtros avancados aqui
        addFilterPesquisa("Número NF:", null, tfNotaFiscal, "05 - NFS-e");
    }

    /**
     * The fourth argument names the group a filter belongs to, and filters that share a name are
     * registered under the same group.
     */
    protected void initFilterPesquisa() {
        initFilterPesquisaCustom();

        addFilterPesquisa("Data Entrada NF:", null, tfDataEntradaNotaFiscal, "05 - NFS-e");
        addFilterPesquisa("Cód. Transação", null, tfidTransacao, "01 - Filtros");
        addFilterPesquisa("Faturamento:", null, tfComposicaoFaturamento, "01 - Filtros");
        addFilterPesquisa("", null, tfSomentePagadorPessoaJuridica, "01 - Filtros");
        addFilterPesquisa("Origem:", null, tfOrigem, "01 - Filtros");

        addFilterPesquisa("", null, tfSomenteSemCentroCusto, "03 - Inconsistências");
        addFilterPesquisa("", null, tfSemMovimentoContabil, "03 - Inconsistências");
        addFilterPesquisa("", null, tfTipoContaPlanoContaIncorreto, "03 - Inconsistências");
        addFilterPesquisa("", null, tfPlanoContaSemGrupoContas, "03 - Inconsistências");

        // Both overdue widgets are created here and not in initComponents. getWhere checks each of
        // them for null before reading its value.
        tfNrParcAtraso = new IntTextField();
        tfNrParcAtraso.setWidth(60);

        tfDiasAtraso = new NrDiasInterval();

        addFilterPesquisa("Tipo Acordo:", null, tfTipoAcordo, "02 - Acordo Financeiro");
        addFilterPesquisa("Nr. Dias Atraso:", null, tfDiasAtraso, "02 - Acordo Financeiro");
        addFilterPesquisa("Nr. Parcs. Atraso:", null, tfNrParcAtraso, "02 - Acordo Financeiro");
        addFilterPesquisa("", null, tfSomenteOriginadaAcordoFinanceiro, "02 - Acordo Financeiro");
    }

    /**
     * Opens the purchase linked to the selected row. With no selection nothing happens. A row
     * without idCompra gets a message, and a null result from findCompra ends quietly. Other
     * errors are printed and shown in a dialog.
     */
    protected void dadosCompra() {
        PesquisaTransacao t = (PesquisaTransacao) table.getOnlySelectedItem();
        if (t == null) {
            return;
        }
        if (t.getIdCompra() == null) {
            MessagesDialog.informMessage(this, "A transação selecionada não está vinculada a uma compra");
            return;
        }
        try {
            Compra compra = with(CompraManager.class).findCompra(t.getIdCompra(), Session.getUsuario());
            if (compra == null) {
                return;
            }
            FrameCadastroCompra fc = new FrameCadastroCompra(this, true);
            fc.setCompra(compra);
            new FrameConfig(this, fc);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * Gathers the boleto id of each selected row, with null for rows that have no boleto, and
     * hands the list to the gateway return screen's verification action. With no selection the
     * list is empty.
     */
    protected void actionForcarVerificacaoPagamentoGateway() {
        ArrayList<? extends PesquisaTransacao> transacoes = table.getSelectedItens();
        ArrayList<Integer> idsBoletos = new ArrayList<>(0);
        for (PesquisaTransacao tr : transacoes) {
            idsBoletos.add(tr.getIdBoleto());
        }
        FramePesquisaBoletoGatewayRetorno.actionForcarVerificacaoPagamento(this, idsBoletos);
    }

    /**
     * Uses the same collection of boleto ids as the verification action, including nulls, and
     * sends it to the forced cancellation on the gateway.
     */
    protected void actionForcarCancelamentoBoletosGateway() {
        ArrayList<? extends PesquisaTransacao> transacoes = table.getSelectedItens();
        ArrayList<Integer> idsBoletos = new ArrayList<>(0);
        for (PesquisaTransacao tr : transacoes) {
            idsBoletos.add(tr.getIdBoleto());
        }
        FramePesquisaBoletoGatewayRetorno.actionForcarCancelamentoBoletos(this, idsBoletos);
    }

    /**
     * Uses the same collection of boleto ids as the other gateway actions and sends it to the
     * forced authorization.
     */
    protected void actionForcarAutorizacaoBoletosGateway() {
        ArrayList<? extends PesquisaTransacao> transacoes = table.getSelectedItens();
        ArrayList<Integer> idsBoletos = new ArrayList<>(0);
        for (PesquisaTransacao tr : transacoes) {
            idsBoletos.add(tr.getIdBoleto());
        }
        FramePesquisaBoletoGatewayRetorno.actionForcarAutorizacaoBoletos(this, idsBoletos);
    }

    /**
     * Returns the current moment with its day set to 1 when inicio is true. Otherwise the day is
     * set to the month's real last day from getActualMaximum. A call on 14 April returns 1 April
     * or 30 April, and both keep the current time of day.
     */
    protected Date getMesAtual(boolean inicio) {
        Calendar data = Calendar.getInstance();
        if (inicio) {
            data.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            data.set(Calendar.DAY_OF_MONTH, data.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return data.getTime();
    }

    /**
     * With the box checked, swaps the liquidação range in row 3 for the payment range, and swaps
     * them back when it is unchecked. The range being taken out is cleared first so its dates stop
     * filtering. The NF entry interval is cleared in both directions.
     */
    protected void utilizarDataPagamento() {
        if (tfUtilizarDataPagamento.isSelected()) {
            tfDataLiquidacaoInicio.clear();
            tfDataLiquidacaoFim.clear();

            panelTransacoes.remove(lbDataLiquidacaoInicio);
            panelTransacoes.remove(tfDataLiquidacaoInicio);
            panelTransacoes.remove(lbDataLiquidacaoFim);
            panelTransacoes.remove(tfDataLiquidacaoFim);

            tfDataEntradaNotaFiscal.clear();

            panelTransacoes.add(lbDataPagtoInicio, label().line(3).col(6));
            panelTransacoes.add(tfDataPagtoInicio, grid().line(3).col(7));
            panelTransacoes.add(lbDataPagtoFim, label().line(3).col(8));
            panelTransacoes.add(tfDataPagtoFim, label().line(3).col(9));
        } else {
            tfDataPagtoInicio.clear();
            tfDataPagtoFim.clear();

            panelTransacoes.remove(lbDataPagtoInicio);
            panelTransacoes.remove(tfDataPagtoInicio);
            panelTransacoes.remove(lbDataPagtoFim);
            panelTransacoes.remove(tfDataPagtoFim);

            tfDataEntradaNotaFiscal.clear();

            panelTransacoes.add(lbDataLiquidacaoInicio, label().line(3).col(6));
            panelTransacoes.add(tfDataLiquidacaoInicio, grid().line(3).col(7));
            panelTransacoes.add(lbDataLiquidacaoFim, label().line(3).col(8));
            panelTransacoes.add(tfDataLiquidacaoFim, grid().line(3).col(9));
        }
        // After children change on a visible panel, revalidate recomputes the layout and repaint
        // redraws it; without them the old fields stay on screen.
        panelTransacoes.revalidate();
        panelTransacoes.repaint();
    }

    /**
     * Cancels the active receipt linked to each selected row. It needs a non-empty selection, a
     * yes answer and a reason. The reason dialog is shown through FrameConfig and read after that
     * call returns, and a null or empty reason stops before any change. The work runs in a Loader,
     * and finish refreshes the search.
     */
    protected void cancelarPagamentosLote() {
        final ArrayList<PesquisaTransacao> transacoes = table.getSelectedItens();
        if (transacoes.isEmpty()) {
            return;
        }
        if (!MessagesDialog.confirmMessageSimNao(this, "Cancelar Pagamentos", "Deseja cancelar os pagamentos para os registros selecionados?")) {
            return;
        }
        FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true, "Informe o motivo da exclusão do pagamento...");
        new FrameConfig(this, frame);
        // One timestamp, taken before the loop, is shared by every cancellation in this batch.
        final Timestamp dataCancelamento = DateUtil.getTimestamp();
        final String motivo = frame.getMotivo();
        frame.dispose();
        if (motivo == null || motivo.equals("")) {
            return;
        }
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The financial configuration of the session organization decides the last
                    // argument of cancelarRecebimento. That argument is true unless
                    // getNaoValidarNfseCancelamentoTransacao equals 1.
                    ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
                    config.setId_org(Session.getOrganizacao().getId_org());
                    config = FramePesquisa.with().findByPrimaryKey(config, null);

                    TransacaoManager om = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                    for (PesquisaTransacao t : transacoes) {
                        // Rows without a receipt id have no payment to cancel and are skipped.
                        // Receipts that the lookup, built from the id and ATIVO status, does not
                        // return are skipped too.
                        if (t.getIdTransacaoRecebimento() == null) {
                            continue;
                        }
                        TransacaoRecebimento rec = new TransacaoRecebimento();
                        rec.setIdTransacaoRecebimento(t.getIdTransacaoRecebimento());
                        rec.setStatus(Transacao.ATIVO);
                        rec = om.findByPrimaryKey(rec, Session.getUsuario());
                        if (rec == null) {
                            continue;
                        }

                        // A receipt tied to a cheque ends the whole loop with a message. Receipts
                        // cancelled earlier in the same loop stay cancelled.
                        if (rec.getIdCheque() != null) {
                            MessagesDialog.informMessage(FramePesquisaTransacao.this, "Cancelamento", "Pagamentos vinculados a cheque devem ser cancelados através do financeiro individual");
                            return;
                        }

                        rec.setMotivo(motivo);
                        om.cancelarRecebimento(rec, motivo, dataCancelamento, Session.getUsuario(), null, !Validate.eq((config.getNaoValidarNfseCancelamentoTransacao()), 1));
                    }
                } catch (Exception e) {
                    // An exception whose message contains Não é possível is shown as a plain error
                    // without rethrowing. Any other exception is printed and rethrown as
                    // GuiException for the Loader to handle.
                    if (e.getMessage() != null && e.getMessage().contains("Não é possível")) {
                        MessagesDialog.errorMessage(FramePesquisaTransacao.this, e.getMessage());
                    } else {
                        e.printStackTrace();
                        throw new GuiException(e);
                    }

                }

            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Cancelando Recebimentos...";
            }

            @Override
            public void finish() {
                pesquisar();
            }

        };
        loader.execute();
    }

    /**
     * Returns true at once when the org matches the logged user's id_org. Otherwise it asks
     * whether to switch. On yes, it looks up the link between that org and the user's group, and
     * if the link exists it switches the session through FrameSelectOrganizacao and returns true.
     * A no answer or a missing link gives false.
     */
    public static boolean validaOrgLogado(Window owner, Org org) {
        if (org.getId_org().equals(Session.getUsuario().getId_org())) {
            return true;
        } else {
            if (MessagesDialog.confirmMessageSimNao(owner, "Organização", "A transação selecionada não pertence a organização em que o usuário está Logado atualmente.\nDeseja alterar para a organização: " + org.getDescricao() + "?")) {
                GrupoUsuarioListaOrg g = new GrupoUsuarioListaOrg();
                g.setId_org(org.getId_org());
                g.setIdGrupoUsuario(Session.getUsuario().getIdGrupoUsuario());
                g = ManagerFacades.getInstance().find(g, Session.getUsuario());
                if (g != null) {
                    FrameSelectOrganizacao.selecionarOrganizacao(null, g, Application.getFramePrincipal());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Changes the pagador of the selected row to the perfil chosen in a single-selection consulta.
     * Only rows whose operation is DESPESA are accepted. The callback reloads the transação by id
     * and updates only idPagador; lookup or update errors are printed, not shown. The search
     * refreshes after the consulta call returns.
     */
    protected void alterarFornecedor() {
        final PesquisaTransacao trans = (PesquisaTransacao) table.getOnlySelectedItem();
        if (trans != null) {
            if (!Transacao.DESPESA.equals(trans.getOperacao())) {
                MessagesDialog.informMessage(this, "Selecione uma transação do tipo DESPESA para realizar a alteração do fornecedor");
                return;
            }
            IResultConsulta result = new IResultConsulta<Perfil>() {
                @Override
                public void resultConsulta(Perfil perfil) {
                    if (perfil != null) {
                        Transacao t = new Transacao();
                        t.setIdTransacao(trans.getIdTransacao());
                        try {
                            t = FramePesquisa.with().findByPrimaryKey(t, Session.getUsuario());
                            if (t != null) {
                                t.setIdPagador(perfil.getIdPerfil());
                                FramePesquisa.with().update(t, Session.getUsuario());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (GenericException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            FrameConsultaPerfil fc = new FrameConsultaPerfil(this, true, result);
            fc.setMultipleSelection(false);
            new FrameConfig(this, fc);
            pesquisar();
        }
    }
    
    /**
     * Same flow as alterarFornecedor, but it sets idUnidadeFisica and accepts rows of any
     * operation. Errors are only printed, and the search refreshes after the consulta call
     * returns.
     */
    protected void alterarUnidadeFisica() {
        final PesquisaTransacao trans = (PesquisaTransacao) table.getOnlySelectedItem();
        if (trans != null) {
            IResultConsulta result = new IResultConsulta<UnidadeFisica>() {
                @Override
                public void resultConsulta(UnidadeFisica uf) {
                    if (uf != null) {
                        Transacao t = new Transacao();
                        t.setIdTransacao(trans.getIdTransacao());
                        try {
                            t = FramePesquisa.with().findByPrimaryKey(t, Session.getUsuario());
                            if (t != null) {
                                t.setIdUnidadeFisica(uf.getIdUnidadeFisica());
                                FramePesquisa.with().update(t, Session.getUsuario());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (GenericException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            FrameConsultaUnidadeFisica fc = new FrameConsultaUnidadeFisica(this, true, result);
            fc.setMultipleSelection(false);
            new FrameConfig(this, fc);
            pesquisar();
        }
    }

    /**
     * Reloads the selected transação and opens the cost-centre split editor for it. A missing
     * record, or a lookup error that is only printed, leaves no editor open. No search refresh
     * follows.
     */
    protected void editarCentroCusto() {
        PesquisaTransacao mov = (PesquisaTransacao) table.getOnlySelectedItem();
        if (mov != null) {
            Transacao transacao = new Transacao();
            transacao.setIdTransacao(mov.getIdTransacao());
            try {
                transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
                if (transacao != null) {
                    new FrameConfig(this, getInstanceFrameEdicaoRateio(transacao));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook that builds the cost-centre split editor as a modal frame owned by this window.
     * Subclasses can return a different editor.
     */
    protected FrameCadastroEdicaoRateioCentroCusto getInstanceFrameEdicaoRateio(Transacao transacao) {
        return new FrameCadastroEdicaoRateioCentroCusto(this, true, transacao);
    }
    
    /**
     * Looks up the receipt of the selected row by transaction id and ATIVO status and prints it
     * with the report named by getJasperRecibo. P_ID_PAGADOR and P_ID_PERFIL both receive the
     * row's idPerfil as text. When no receipt is found a message says so. Errors are printed and
     * shown.
     */
    protected void emitirReciboA4() {
        PesquisaTransacao mov = (PesquisaTransacao) table.getOnlySelectedItem();
        if (mov != null) {
            TransacaoRecebimento pagto = new TransacaoRecebimento();
            pagto.setIdTransacao(mov.getIdTransacao());
            pagto.setStatus(Transacao.ATIVO);
            try {
                pagto = with().findByPrimaryKey(pagto, Session.getUsuario());
                if (pagto != null) {
                    Map<String, Object> parametros = new HashMap<>(0);
                    parametros.put("P_ID_PAGADOR", mov.getIdPerfil().toString());
                    parametros.put("P_ID_PERFIL", mov.getIdPerfil().toString());
                    parametros.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
                    parametros.put("OPERACAO", mov.getOperacao());
                    FrameCadastroFinanceiroPagador.emitirReciboA4(pagto, getJasperRecibo(), parametros, this);
                } else {
                    MessagesDialog.informMessage(this, "Nenhum pagamento/recebimento encontrado para esta transação");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
        }
    }
    
    /**
     * Report file used for the A4 receipt. Subclasses can return another file name.
     */
    public String getJasperRecibo() {
        return "relRecibo.jasper";
    }
    
    /**
     * Report class whose name enviarEmailBoleto stores on each boleto e-mail.
     */
    public Class<?> getClasseBoletoBancario() {
        return BoletoGeral.class;
    }

    /**
     * Builds one e-mail per selected row that has a boleto and opens the message editor with them.
     * Both the general mail settings and the financial mail account of the session organization
     * must be configured first. Rows without idBoleto are skipped, and when none remain a message
     * is shown. Exceptions are only printed.
     */
    public void enviarEmailBoleto() {
        if (table.getSelectedItens().isEmpty()) {
            MessagesDialog.informMessage(this, "Você precisa selecionar alguma transação para enviar o boleto por e-mail.");
            return;
        }
        try {
            if (!BaseEmailWrapper.hasConfiguracoesEmailGeral(Session.getConfigContaEmail())
                    || !BaseEmailWrapper.hasConfiguracaoEmail(with(IFacadeContaEmail.class)
                    .getEmailContaFinanceiro(Session.getOrganizacao().getIdOrg()))) {
                MessagesDialog.informMessage(this, "Nenhuma configuração de e-mail configurado no sistema. \nPara ajustar, acesse Preferências / Configurações / Administração.");
                return;
            }

            final ContaEmail conta = with(IFacadeContaEmail.class).getEmailContaFinanceiro(Session.getOrganizacao().getIdOrg());
            ArrayList<PesquisaTransacao> transacoes = table.getSelectedItens();
            ArrayList<EmailObject> emails = new ArrayList<>(0);
            for (PesquisaTransacao tr : transacoes) {
                if (tr.getIdBoleto() == null) {
                    continue;
                }
                Map<String, Object> parametros = new HashMap<>(0);
                // The boleto id is wrapped in parentheses, so boleto 42 becomes (42), a one-item
                // list for the report.
                parametros.put("P_BOLETOS", "(" + tr.getIdBoleto() + ")");
                parametros.put("P_ID_USUARIO", Session.getUsuario().getIdUsuario());
                parametros.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());

                EmailObject email = BaseEmailWrapper.getEmailObject(null, tr, conta);
                email.setParametros(parametros);
                email.setReportBoletos(getClasseBoletoBancario().getName());
                emails.add(email);
            }
            if (Validate.isEmpty(emails)) {
                MessagesDialog.informMessage(this, "Os candidatos não possuem boleto bancário.");
                return;
            }
            FrameCadastroMensagemEmailFinanceiro frame = new FrameCadastroMensagemEmailFinanceiro(this, emails, true);
            new FrameConfig(this, frame);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Loads the superclass permissions first. Each flag is then reset to false and set from its
     * permission key, so a repeated call reflects the current grants instead of keeping earlier
     * ones.
     */
    @Override
    public void carregaPermissoes() {
        super.carregaPermissoes();

        editarDescricao = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.descricao")) {
            editarDescricao = true;
        }

        editarNumero = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.numero")) {
            editarNumero = true;
        }

        editarVencimento = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.vencimento")) {
            editarVencimento = true;
        }

        editarPrevisaoPagamento = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.privisao.pagamento")) {
            editarPrevisaoPagamento = true;
        }

        editarValor = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.valor")) {
            editarValor = true;
        }

        editarCompetencia = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.competencia")) {
            editarCompetencia = true;
        }

        editarNotaFiscal = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.nota.fiscal")) {
            editarNotaFiscal = true;
        }

        editarPlanoConta = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.plano.conta")) {
            editarPlanoConta = true;
        }

        editarFornecedor = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.fornecedor")) {
            editarFornecedor = true;
        }
        
        editarCentroCusto = false;
        if (PermissoesController.getInstance().validaPermissao(this, "cadastro.edicao.rateio.centro.custo")) {
            editarCentroCusto = true;
        }

        adicionarDescontosEmLote = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.adicionar.desconto.lote")) {
            adicionarDescontosEmLote = true;
        }

        removerDescontosEmLote = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.remover.desconto.lote")) {
            removerDescontosEmLote = true;
        }

        emitirReciboA4 = false;
        if (PermissoesController.getInstance().validaPermissao(this, "emitir.recibo.a4")) {
            this.emitirReciboA4 = true;
        }

        alterarDatas = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.alterar.data.lote")) {
            alterarDatas = true;
        }

        editarEntradaNotaFiscal = PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.editar.entrada.nota.fiscal");
        
        visualizarTodasOrgs = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.visualizar.todas.orgs")) {
            visualizarTodasOrgs = true;
        }
        
        alterarUnidadeFisica = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.alterar.unidade.fisica")) {
            alterarUnidadeFisica = true;
        }
        
        cancelarPagamentosEmLote = false;
        if (PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.cancelar.pagamentos.lote")) {
            cancelarPagamentosEmLote = true;
        }

        compraVisualizar = false;
        if(PermissoesController.getInstance().validaPermissao(this, "compra.visualizar")){
            compraVisualizar = true;
        }
    }

    /**
     * Base SELECT produced by PesquisaTransacao.toSelect. getWhere and the other fragments are
     * appended to it.
     */
    protected String getQuery() {
        return new PesquisaTransacao().toSelect();
    }

    /**
     * Builds the HAVING text from the two checks, then removes the first and. With both checked,
     * the text " and id_boleto is null  and data_remessa is null " becomes "  id_boleto is null
     * and data_remessa is null ". With neither checked the result is the empty string.
     */
    @Override
    public String getHaving() {
        String having = "";
        if (tfNaoContemBoleto.isSelected()) {
            having += " and id_boleto is null ";
        }
        if (tfNaoContemRemessa.isSelected()) {
            having += " and data_remessa is null ";
        }
        having = having.replaceFirst("and", "");
        return having;
    }

    /**
     * The selected lov's id is quoted into the condition. With nothing chosen, and 1=1 keeps the
     * returned text the same shape, so callers can append it without checking.
     */
    protected String getWhereAgenciaConta() {
        if (tfAgenciaConta.getObject() != null) {
            return " and acr.id_agencia_conta = '" + tfAgenciaConta.getObject().getIdAgenciaConta().toString() + "' ";
        } else {
            return " and 1=1 ";
        }
    }

    /**
     * Follows the same pattern as getWhereAgenciaConta for tpr.id_tipo_recebimento, returning and
     * 1=1 when nothing is chosen.
     */
    protected String getWhereTipoRecebimento() {
        if (tfTipoRecebimento.getObject() != null) {
            return " and tpr.id_tipo_recebimento = '" + tfTipoRecebimento.getObject().getIdTipoRecebimento().toString() + "' ";
        } else {
            return " and 1=1 ";
        }
    }

    /**
     * Concatenates conditions that each start with and: the free-text search, the table column
     * filters, then one piece per filled widget, and last the cobrança-company restriction. The
     * base query supplies the WHERE itself. The aliases t, p, tr, acr, tpr, mr, pp and ti must be
     * joined in that base SELECT.
     */
    protected String getWhere() {
        String where = "";
        String whereSearsh = getWhereSearch();
        if (whereSearsh != null) {
            where += whereSearsh;
        }
        String whereFilter = getWhereTableFilter();
        if (whereFilter != null) {
            where += whereFilter;
        }
        String nf = tfNotaFiscal.getValue();
        // A quote in the typed NF is doubled, so 12'3 becomes like '12''3%', which matches notes
        // whose number starts with the typed text.
        if (!Validate.isNullOrEmpty(nf) && (nf.length() > 0)) {
            // aspas simples escapadas para manter o literal SQL fechado
            where += " and t.nota_fiscal like '" + nf.replace("'", "''") + "%' ";
        }
        if (!Validate.isNullOrEmpty(tfTipoAgenciaConta.getValue())) {
            where += " and acr.tipo_conta = '" + tfTipoAgenciaConta.getValue().trim() + "' ";
        }
        where += getWhereAgenciaConta();
        where += getWhereTipoRecebimento();
        if (tfMetodoRecebimento.getObject() != null) {
            where += " and mr.id_metodo_recebimento = '" + tfMetodoRecebimento.getObject().getIdMetodoRecebimento().toString() + "' ";
        }
        if (tfPlanoPagamento.getObject() != null) {
            where += " and pp.id_plano_pagamento = '" + tfPlanoPagamento.getObject().getIdPlanoPagamento() + "' ";
        }
        if (tfEmpresa.getObject() != null) {
            where += " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa =  '" + tfEmpresa.getObject().getIdEmpresa() + "' )";
        }
        if (Validate.eq(tfSomenteRecebimentosPorRetornoBancario.getValue(), 1)) {
            where += " and tr.id_boleto_recebimento is not null ";
        }
        // Each end of the NF entry interval is optional. When only the start is filled, only the
        // lower bound applies.
        if (tfDataEntradaNotaFiscal.getDataInicio() != null) {
            where += " and t.data_entrada_nf >= DATE('" + tfDataEntradaNotaFiscal.getDataInicio() + "') ";
        }
        if (tfDataEntradaNotaFiscal.getDataFim() != null) {
            where += " and t.data_entrada_nf <= DATE('" + tfDataEntradaNotaFiscal.getDataFim() + "') ";
        }
        if (tfSomenteOriginadaAcordoFinanceiro.isSelected()) {
            where += " and t.id_acordo_financeiro is not null ";
        }
        // Open parcelas past their due date: the pagadores with at least that many of them, and the
        // parcelas overdue by as many days as the operator and numbers say.
        String atraso = "select t2.%s from tb_transacao t2 where t2.status = 'ATIVO' and t2.situacao in ('ABERTO', 'PARCIAL') and t2.data_vencimento < curdate() ";
        // With a value of 3, p.id_perfil must belong to a pagador with at least three ATIVO
        // parcelas in ABERTO or PARCIAL situação that are past due. The count goes to
        // QueryUtil.getWhereIn together with the subquery, whose text ends in a ? for it.
        if (tfNrParcAtraso != null && tfNrParcAtraso.getValue() != null) {
            where += QueryUtil.getWhereIn("p.id_perfil", String.format(atraso, "id_pagador") + "group by t2.id_pagador having count(*) >= ?", tfNrParcAtraso.getValue());
        }
        // ENTRE needs both day numbers and uses between. Other operators use only the first
        // number: > for an operator containing MAIOR, < for one containing MENOR, and = otherwise.
        // ENTRE with 10 and 30 keeps parcelas 10 to 30 days overdue; a MAIOR operator with 15
        // keeps those more than 15 days overdue. Without the needed numbers, no condition is
        // added.
        String operador = tfDiasAtraso == null ? null : tfDiasAtraso.getValue();
        if (operador != null && tfDiasAtraso.getNrDias1() != null && (!"ENTRE".equals(operador) || tfDiasAtraso.getNrDias2() != null)) {
            String dias = String.format(atraso, "id_transacao") + "and datediff(curdate(), t2.data_vencimento) ";
            where += "ENTRE".equals(operador) ? QueryUtil.getWhereIn("t.id_transacao", dias + "between ? and ?", tfDiasAtraso.getNrDias1(), tfDiasAtraso.getNrDias2())
                    : QueryUtil.getWhereIn("t.id_transacao", dias + (operador.contains("MAIOR") ? "> ?" : operador.contains("MENOR") ? "< ?" : "= ?"), tfDiasAtraso.getNrDias1());
        }
        // Keeps transactions that have a nonzero item without any cost-centre row. Items with
        // value zero are ignored by this check.
        if (tfSomenteSemCentroCusto.isSelected()) {
            where += " and t.id_transacao in (select "
                    + " 	tx.id_transacao from "
                    + " 	tb_transacao_item tx where "
                    + " 	tx.id_transacao = t.id_transacao "
                    + " 	and tx.id_transacao_item not in ("
                    + " 	select "
                    + " 		tcc.id_transacao_item "
                    + " 	from "
                    + " 		tb_transacao_centro_custo tcc "
                    + " 	where "
                    + " 		tcc.id_transacao_item = tx.id_transacao_item "
                    + " 	) "
                    + " 	and tx.valor <> 0 ) ";
        }

        // Keeps transactions that have no row in tb_movimento_contabil.
        if (tfSemMovimentoContabil.isSelected()) {
            where += " and t.id_transacao not in (select "
                    + " 	tx.id_transacao from"
                    + " 	tb_movimento_contabil tx where "
                    + " 	tx.id_transacao = t.id_transacao ) ";
        }
        
        // Keeps transactions with at least one item whose plano de conta has tipo_conta S.
        if (tfTipoContaPlanoContaIncorreto.isSelected()) {
            where += " and t.id_transacao in (select "
                    + " 	tx.id_transacao from "
                    + " 	tb_transacao_item tx "
                    + " 		join tb_plano_conta pcx on pcx.id_plano_conta = tx.id_plano_conta where "
                    + " 	tx.id_transacao = t.id_transacao "
                    + " 	and pcx.tipo_conta = 'S' ) ";
        }
        
        // This subquery is not tied to t. It lists every transaction that has an item whose plano
        // lacks a grupo de contas, and t must be among them.
        if (tfPlanoContaSemGrupoContas.isSelected()) {
            where += " and t.id_transacao in (select "
                    + " 	tx.id_transacao from "
                    + " 	tb_transacao_item tx "
                    + " 		join tb_plano_conta pcx on pcx.id_plano_conta = tx.id_plano_conta where "
                    + " 	pcx.id_grupo_contas is null ) ";
        }
        // coalesce treats a null flag as 0, so a transaction with no value counts as composing the
        // faturamento. NAO keeps only flag 1, SIM keeps 0 or null, and an empty choice adds no
        // condition.
        String faturamento = tfComposicaoFaturamento.getValue();

        if ("NAO".equals(faturamento)) {
            where += " and coalesce(t.nao_compoe_faturamento,0) = 1 ";
        } else if ("SIM".equals(faturamento)) {
            where += " and coalesce(t.nao_compoe_faturamento,0) = 0 ";
        }

        // Requires a JURIDICA pagador who also has a CNPJ on record.
        if (tfSomentePagadorPessoaJuridica.isSelected()) {
            where += " and p.tipo_pessoa like 'JURIDICA' ";
            where += " and p.cnpj is not null ";
        }

        if (!"".equals(tfOrigem.getValue())) {
            where += " and t.origem = '" + tfOrigem.getValue() + "' ";
        }

        where += getWhereUsuarioEmpresaCobranca();

        return where;
    }

    /**
     * A user with no tb_usuario_empresa_cobranca row sees every pagador. A user with at least one
     * row sees only pagadores listed as devedores of the cobrança companies linked to that user.
     * The user id is quoted into both subqueries.
     */
    protected String getWhereUsuarioEmpresaCobranca() {
        String where = " and ((select count(x.id_usuario_empresa_cobranca) from tb_usuario_empresa_cobranca x where x.id_usuario = '" + Session.getUsuario().getIdUsuario() + "') = 0 "
                + " or ( "
                + " p.id_perfil in ( "
                + " select "
                + " 	ecd.id_pagador "
                + " from "
                + " 	tb_empresa_cobranca_devedor ecd "
                + " 		join tb_usuario_empresa_cobranca uec on uec.id_empresa_cobranca = ecd.id_empresa_cobranca "
                + " where "
                + " 	ecd.id_pagador = p.id_perfil "
                + " 	and uec.id_usuario = '" + Session.getUsuario().getIdUsuario() + "' "
                + " ) "
                + " ) "
                + " ) ";
        return where;
    }

    /**
     * Stops any active cell edit first, so its value is committed before the rows are replaced.
     */
    @Override
    public void pesquisar() {
        if ((table != null) && (table.getCellEditor() != null)) {
            table.getCellEditor().stopCellEditing();
        }
        // The query runs in the Loader. The resulting dados then reach the table through
        // invokeLater, which moves the Swing update onto the event thread.
        Loader loader = new Loader(this) {
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    PesquisaTransacaoManager ptm = FacadeFactoryLocal.newInstance(PesquisaTransacaoManager.class);

                    // The Emissão column filter supplies the emission range. If that column is
                    // missing or the lookup throws, the exception is swallowed and both dates stay
                    // null.
                    WindowFilter wf = null;
                    try {
                        wf = table.getFilterColumn(table.getColumnModel().getColumnIndex("Emissão"));
                    } catch (Exception e) {
                    }

                    java.sql.Date dataEmissaoInicio = null;
                    java.sql.Date dataEmissaoFim = null;
                    if ((wf != null) && ((wf instanceof DateFilter))) {
                        DateFilter df = (DateFilter) wf;
                        dataEmissaoInicio = df.getDataInicio();
                        dataEmissaoFim = df.getDataFim();
                    }
                    Integer idPerfil = null;
                    // The perfil id is read from the lov's object once the lov reports a value.
                    if (tfPerfil.getValue() != null) {
                        idPerfil = tfPerfil.getObject().getIdPerfil();
                    }
                    Integer idGrupoContabil = lovGrupoContabil.getObject() != null ? lovGrupoContabil.getObject().getIdGrupoContabil() : null;
                    Integer idGrupoContas = lovGrupoContas.getObject() != null ? lovGrupoContas.getObject().getIdGrupoContas() : null;
                    List<String> situacoes = tfSituacao.getWheres();
                    // getWhere, getGroupBy, getOrderBy and getHaving run here inside the Loader,
                    // so the widgets are read at the moment the search starts running.
                    dados = ptm.pesquisaTransacoes(newInstanceClass(),
                            tfidTransacao.getValue(), tfDataVencimentoInicio.getValue(),
                            tfDataVencimentoFim.getValue(), tfDataPrevisaoPagamentoInicio.getValue(),
                            tfDataPrevisaoPagamentoFim.getValue(), tfDataPagtoInicio.getValue(),
                            tfDataPagtoFim.getValue(), tfDataLiquidacaoInicio.getValue(),
                            tfDataLiquidacaoFim.getValue(), dataEmissaoInicio, dataEmissaoFim,
                            tfDataCompetenciaInicio.getValue(), tfDataCompetenciaFim.getValue(),
                            situacoes, tfStatus.getValue(), tfMovimento.getValue(),
                            tfTipoParcela.getValue(), idPerfil, tfPlanoConta.getObject(),
                            idGrupoContabil, idGrupoContas,
                            tfOrg.getObject(), false, null, getWhere(), getGroupBy(), getOrderBy(), Session.getUsuario(), getHaving());
                } catch (Exception e) {
                    // A failure is printed and rethrown as GuiException. setDados is not reached,
                    // so the table keeps its previous rows.
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        table.setDados(dados);
                    }
                });
            }

            public String getStringItem(Object obj, int index) {
                return "Pesquisando...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        loader.execute();
    }

    /**
     * Groups by transaction id, so each transaction yields one row even when joined tables repeat
     * it.
     */
    protected String getGroupByDefault() {
        return " group by t.id_transacao ";
    }

    protected PesquisaTransacao newInstanceClass() {
        return new PesquisaTransacao();
    }

    protected Integer getLimit() {
        return null;
    }

    protected Class getClasse() {
        return PesquisaTransacao.class;
    }

    /**
     * Falls back to ordering by due date when no item is selected. The liquidação choice is tested
     * on its own after the chain, but since the ButtonGroup allows one selection at a time, it
     * applies only when it is the selected item. valorPago and dataLiquidacao are used without a
     * table alias. Every item must already exist, or this method fails.
     */
    protected String getOrderByDefault() {
        String orderBy = " order by t.data_vencimento ";
        if (miOrderNomeVencimento.isSelected()) {
            orderBy = " order by p.nome, t.data_vencimento ";
        } else if (miOrderNomePagamento.isSelected()) {
            orderBy = " order by p.nome, tr.data_recebimento ";
        } else if (miOrderVencimentoNome.isSelected()) {
            orderBy = " order by t.data_vencimento, p.nome ";
        } else if (miOrderPagamentoNome.isSelected()) {
            orderBy = " order by tr.data_recebimento, p.nome ";
        } else if (miOrderValorNome.isSelected()) {
            orderBy = " order by t.valor, p.nome ";
        } else if (miOrderValorPagoNome.isSelected()) {
            orderBy = " order by valorPago, p.nome ";
        }
        if (miOrderLiquidacaoNome.isSelected()) {
            orderBy = " order by dataLiquidacao DESC, p.nome ";
        }
        return orderBy;
    }

    /**
     * Expressions that the free-text search is matched against: perfil id and name, item
     * description and plano, and transaction id.
     */
    protected String[] getFieldsSearch() {
        return new String[]{"p.id_perfil", "p.nome", "ti.descricao", "ti.plano_conta", "t.id_transacao"};
    }

    /**
     * Sets the header, row property and width of each table column. Editable columns take their
     * permission flag as the fourth argument, so carregaPermissoes must run before the columns are
     * built. Several entries also name the SQL column behind them.
     */
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("+/-", "operacao", 50));
        columns.add(new CellConfig("Perfil", "idPerfil", 70));
        columns.add(new CellConfig("Pagador/Fornecedor", "nome", 150));
        columns.add(new CellConfig("Responsável", "responsavel", 90));
        columns.add(new CellConfig("Descrição", "descricao", 150, editarDescricao));
        columns.add(new CellConfig("Parc.", "numeroParcela", 50, editarNumero, "t.numero_parcela"));
        columns.add(new CellConfig("Vecto", "dataVencimento", 100, editarVencimento, "t.data_vencimento"));
        columns.add(new CellConfig("Original", "valorOriginal", 80, editarValor, "t.valor_original"));
        
        columns.add(new CellConfig("SCPC", "isSCPCSerasa", 50, "t.is_scpc_serasa"));
        
        columns.add(new CellConfig("Valor", "valor", 80));
        columns.add(new CellConfig("Pago", "valorPago", 80));
        columns.add(new CellConfig("Situação", "situacao", 100));
        columns.add(new CellConfig("CPF/CNPJ", "cpfCnpj", 110));
        columns.add(new CellConfig("Plano de Conta", "planoConta", 100));
        columns.add(new CellConfig("Pagamento", "dataPagamento", 100));
        columns.add(new CellConfig("Liquidação", "dataLiquidacao", 100));
        columns.add(new CellConfig("Encargos", "valorEncargos", 80));
        columns.add(new CellConfig("Descontos", "valorDescontos", 80));
        columns.add(new CellConfig("Convênios", "valorConvenios", 80));
        columns.add(new CellConfig("Desc. Pontual", "valorDescontoPrevisto", 100));
        columns.add(new CellConfig("% Desc", "percentualDesconto", 100));
        columns.add(new CellConfig("Vlr a Pagar", "valoraPagar", 100));
        columns.add(new CellConfig("Conta", "agenciaConta", 70));
        columns.add(new CellConfig("Tipo Pagto", "tipoPagamento", 90));
        columns.add(new CellConfig("Competência", "dataCompetencia", 100, editarCompetencia, "t.data_competencia"));
        columns.add(new CellConfig("Entrada NF", "dataEntradaNF", 100, editarEntradaNotaFiscal, "t.data_entrada_nf"));
        columns.add(new CellConfig("Plano Pagamento", "_planoPagamento", 150));
        columns.add(new CellConfig("NF", "notaFiscal", 70, editarNotaFiscal, "t.nota_fiscal"));
        columns.add(new CellConfig("Origem", "origem", 100));
        columns.add(new CellConfig("Motivo", "motivoAcordo", 180));
        columns.add(new CellConfig("Motivo do Cancelamento", "motivoCancelamento", 100, "t.motivo_cancelamento"));
        columns.add(new CellConfig("Status", "status", 70));
        columns.add(new CellConfig("Cancelamento", "dataCancelamento", 100, "t.data_cancelamento"));
        columns.add(new CellConfig("Observação", "observacao", 50));
        columns.add(new CellConfig("Emissão", "dataEmissao", 100, "t.data_emissao"));
        columns.add(new CellConfig("Data Envio E-mail Boleto", "dataEnvioEmail", 100));
        columns.add(new CellConfig("Boleto", "idBoleto", 50));
        columns.add(new CellConfig("Nosso Numero", "nossoNumero", 100));
        columns.add(new CellConfig("Arquivo Remessa", "arquivoRemessa", 70));
        columns.add(new CellConfig("Remessa", "dataRemessa", 100));
        columns.add(new CellConfig("Cedente", "metodoRecebimento", 100));
        columns.add(new CellConfig("Organização", "organizacao", 100));
        columns.add(new CellConfig("Transação", "idTransacao", 60, "t.id_transacao"));
        columns.add(new CellConfig("Projetos", "projetos", 100));
        columns.add(new CellConfig("E-mail", "email", 120));
        columns.add(new CellConfig("Fone", "fone", 90));
        columns.add(new CellConfig("Celular", "celular", 90));
        columns.add(new CellConfig("AC", "isAssessoriaCobranca", 50));
        columns.add(new CellConfig("Prot.", "isProtestado", 50));
        columns.add(new CellConfig("Dt. Prot.", "dataProtestado", 90));
        columns.add(new CellConfig("Não Compõe Faturamento", "naoCompoeFaturamento", 100));
        columns.add(new CellConfig("CPF/CNPJ Responsável", "cpfCnpjResponsavel", 110));
        
        return columns;
    }

    /**
     * Decides editability by header name. The names must match the headers in getColumnsConfig
     * exactly, accents included, or the column stays read-only.
     */
    public boolean isCellEditable(String columnName) {
        if (editarDescricao && (columnName.equals("Descrição"))) {
            return true;
        }
        if (editarNumero && (columnName.equals("Parc."))) {
            return true;
        }
        if (editarVencimento && (columnName.equals("Vecto"))) {
            return true;
        }
        if (editarValor && (columnName.equals("Original"))) {
            return true;
        }
        if (editarCompetencia && (columnName.equals("Competência"))) {
            return true;
        }
        if (editarNotaFiscal && (columnName.equals("Prev. Pgto."))) {
            return true;
        }
        if (editarNotaFiscal && (columnName.equals("NF"))) {
            return true;
        }

        if (editarEntradaNotaFiscal && (columnName.equals("Entrada NF"))) {
            return true;
        }

        return false;
    }

    /**
     * Pairs column headers with SQL expressions on the joined tables rather than with row
     * properties.
     */
    public ArrayList<CellConfig> getColumnsGroupOrder() {
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("+/-", "t.operacao", 50));
        columns.add(new CellConfig("idPerfil", "p.id_perfil", 70));
        columns.add(new CellConfig("Pagador/Fornecedor", "p.nome", 150));
        columns.add(new CellConfig("Descrição", "ti.descricao", 150));
        columns.add(new CellConfig("Parc.", "t.numero_parcela", 50));
        columns.add(new CellConfig("Vecto", "t.data_vencimento", 100));
        columns.add(new CellConfig("Original", "t.valor_original", 80));
        columns.add(new CellConfig("Valor", "t.valor", 80));
        columns.add(new CellConfig("Situação", "t.situacao", 100));
        columns.add(new CellConfig("Plano de Conta", "ti.plano_conta", 100));
        columns.add(new CellConfig("Pagamento", "tr.data_recebimento", 100));
        columns.add(new CellConfig("Convênios", "ti.valor_convenios", 80));
        columns.add(new CellConfig("Conta", "acr.nome", 70));
        columns.add(new CellConfig("Tipo Pagto", "tpr.descricao", 90));
        columns.add(new CellConfig("Competência", "t.data_competencia", 100));        
        columns.add(new CellConfig("Status", "t.status", 70));
        columns.add(new CellConfig("Cancelamento", "t.data_cancelamento", 100));
        columns.add(new CellConfig("Observação", "t.observacao", 50));
        columns.add(new CellConfig("Emissão", "t.data_emissao", 100));
        columns.add(new CellConfig("Data Envio E-mail", "b.dataEnvioEmail", 100));
        columns.add(new CellConfig("Boleto", "b.id_boleto", 50));
        columns.add(new CellConfig("Nosso Numero", "b.nosso_numero", 100));
        columns.add(new CellConfig("Arquivo Remessa", "b.arquivo_remessa", 70));
        columns.add(new CellConfig("Remessa", "b.data_remessa", 100));
        columns.add(new CellConfig("Cedente", "mr.nome", 100));
        columns.add(new CellConfig("Transação", "t.id_transacao", 60));
        return columns;
    }

    /**
     * Attaches a filter to each listed header, bound to the SQL column it restricts. pesquisar
     * also reads the Emissão filter for the emission range. Cancelamento is wrapped in date(), so
     * its range compares whole days.
     */
    public void updateFilters() {
        table.addFilter("Tipo Pagto", new TipoPagamentoFilter(this, "tr.id_tipo_recebimento"));
        table.addFilter("Conta", new AgenciaContaFilter(this, "tr.id_agencia_conta"));
        table.addFilter("Competência", new DateFilter(this, "t.data_competencia"));
        table.addFilter("Emissão", new DateFilter(this, "t.data_emissao"));
        table.addFilter("Cancelamento", new DateFilter(this, "date(t.data_cancelamento)"));
        table.addFilter("Cedente", new MetodoRecebimentoFilter(this, "b.id_metodo_recebimento"));
        table.addFilter("Situação", new SituacaoFilter(this, "t.situacao"));
    }

    /**
     * Each editor checks the value's type, reloads the Transacao by id, saves the change through
     * TransacaoManager, patches the visible row and calls updateUI. None of them reruns the
     * search, so other rows keep the values they were loaded with.
     */
    @Override
    public void updateEditors() {
        table.addCellEdit("Descrição", new DefaultCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof String)) {
                    return null;
                }
                String descricao = (String) value;
                if (descricao != null) {
                    try {
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        t = tm.findByPrimaryKey(t, Session.getUsuario());
                        if (t == null) {
                            return null;
                        }
                        // The row takes the description returned by the manager, not the text as
                        // typed.
                        t = tm.editarDescricaoTransacao(t, descricao, Session.getUsuario());
                        tr.setDescricao(t.getDescricao());
                        FramePesquisaTransacao.this.table.updateUI();
                        return tr;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return null;
                    } catch (GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                        return null;
                    }
                }
                return null;
            }
        });

        // Only an ABERTO transaction may change its due date, and other situações get a message.
        // compareOnlyDates ignores the time part, so typing the same day again makes no call.
        // Every path returns null. This editor uses findByOnlyPrimaryKey where the other editors
        // use findByPrimaryKey.
        table.addCellEdit("Vecto", new DateCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof java.sql.Date)) {
                    return null;
                }
                java.sql.Date dataVencimento = (java.sql.Date) value;
                if (dataVencimento != null) {
                    try {
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        t = tm.findByOnlyPrimaryKey(t, Session.getUsuario());
                        if (t == null) {
                            return null;
                        }
                        if (Transacao.ABERTO.equals(t.getSituacao())) {
                            if (DateUtil.compareOnlyDates(t.getDataVencimento(), dataVencimento) != 0) {
                                tm.alterarDataVencimento(t, dataVencimento, false, null, Session.getUsuario(), true);
                                tr.setDataVencimento(dataVencimento);
                                FramePesquisaTransacao.this.table.updateUI();
                            }
                            return null;
                        }
                        MessagesDialog.informMessage(FramePesquisaTransacao.this, "É possível alterar a Data de Vencimento somente de Transações com situação em ABERTO.");
                        return null;
                    } catch (RemoteException | GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                        return null;
                    }
                }
                return null;
            }
        });

        // Saves the competência through alterarDataCompetencia, without checking the situação.
        // RemoteException is only printed; GenericException is shown to the user.
        table.addCellEdit("Competência", new DateCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof java.sql.Date)) {
                    return null;
                }
                java.sql.Date dataCompetencia = (java.sql.Date) value;
                if (dataCompetencia != null) {
                    try {
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        t = tm.findByPrimaryKey(t, Session.getUsuario());
                        if (t != null) {
                            tm.alterarDataCompetencia(t, dataCompetencia, Session.getUsuario());
                            tr.setDataCompetencia(dataCompetencia);
                            FramePesquisaTransacao.this.table.updateUI();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                    }
                }
                return null;
            }
        });

        // The parcela number is kept as text and saved with a plain update of the reloaded record.
        table.addCellEdit("Parc.", new DefaultCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof String)) {
                    return null;
                }
                String parc = (String) value;
                if (parc != null) {
                    try {
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        t = tm.findByPrimaryKey(t, Session.getUsuario());
                        if (t != null) {
                            t.setNumeroParcela(parc);
                            t = tm.update(t, Session.getUsuario());
                            tr.setNumeroParcela(parc);
                            FramePesquisaTransacao.this.table.updateUI();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                    }
                }
                return null;
            }
        });

        // Rejects rows whose situação is not ABERTO and rows with more than one item. Both checks
        // use the loaded row, before any lookup.
        table.addCellEdit("Original", new DefaultCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof Double)) {
                    return null;
                }
                Double valor = (Double) value;
                if (valor != null) {
                    try {
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        if (!Transacao.ABERTO.equals(tr.getSituacao())) {
                            MessagesDialog.informMessage(FramePesquisaTransacao.this, "É possível alterar somente transações com situação em ABERTO");
                            return null;
                        }
                        if (tr.getNrItens() != null && tr.getNrItens().intValue() > 1) {
                            MessagesDialog.informMessage(FramePesquisaTransacao.this, "Não é possivel editar o valor da transação selecionada.\nTransação possui mais de um item associado");
                            return null;
                        }
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        t = tm.findByPrimaryKey(t, Session.getUsuario());
                        // alterado is decided before editarValorTransacao runs. Typing 100.0 over
                        // 100.0 still goes through the edit, but no boletos are cancelled
                        // afterwards.
                        boolean alterado = true;
                        if (t == null) {
                            return null;
                        }
                        if (t.getValorOriginal().doubleValue() == valor.doubleValue()) {
                            alterado = false;
                        }
                        t = tm.editarValorTransacao(t, valor, Session.getUsuario());
                        // The row takes both valorOriginal and valor from the record that the
                        // manager returns.
                        tr.setValorOriginal(t.getValorOriginal());
                        tr.setValor(t.getValor());
                        FramePesquisaTransacao.this.table.updateUI();
                        // valor alterado invalida os boletos ja gerados
                        if (alterado) {
                            FramePesquisaTransacao.with(BoletoManager.class).cancelarBoletosByTransacao(t, Session.getUsuario());
                        }
                        return tr;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return null;
                    } catch (GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                        return null;
                    }
                }
                return null;
            }
        });

        // Saves the NF text with a plain update of the reloaded record. An empty string is saved
        // as typed.
        table.addCellEdit("NF", new DefaultCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof String)) {
                    return null;
                }
                String notaFiscal = (String) value;
                if (notaFiscal != null) {
                    try {
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        t = tm.findByPrimaryKey(t, Session.getUsuario());
                        if (t != null) {
                            t.setNotaFiscal(notaFiscal);
                            t = tm.update(t, Session.getUsuario());
                            tr.setNotaFiscal(notaFiscal);
                            FramePesquisaTransacao.this.table.updateUI();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                    }
                }
                return null;
            }
        });

        // Same plain update, applied to the NF entry date. The row setter here is spelled
        // setdataEntradaNF.
        table.addCellEdit("Entrada NF", new DateCellEditValue() {
            public Object setValue(TableModelBase table, Object obj, Object value) {
                if (!(value instanceof java.sql.Date)) {
                    return null;
                }
                java.sql.Date entradaNotaFiscal = (java.sql.Date) value;
                if (entradaNotaFiscal != null) {
                    try {
                        PesquisaTransacao tr = (PesquisaTransacao) obj;
                        Transacao t = new Transacao();
                        t.setIdTransacao(tr.getIdTransacao());
                        TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        t = tm.findByPrimaryKey(t, Session.getUsuario());
                        if (t != null) {
                            t.setDataEntradaNF(entradaNotaFiscal);
                            t = tm.update(t, Session.getUsuario());
                            tr.setdataEntradaNF(entradaNotaFiscal);
                            FramePesquisaTransacao.this.table.updateUI();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (GenericException e) {
                        MessagesDialog.showException(FramePesquisaTransacao.this, e);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Reads the model's column names first, because JTable.getColumn throws for a header the table
     * does not have. Each renderer is installed only when its header is present.
     */
    @Override
    public void updateRenderers() {
        ArrayList<String> cols = new ArrayList<>();
        cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
        if (cols.contains("+/-")) {
            table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
                public Component getTableCellRendererComponent(JTable tableB,
                        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    setText((String) value);
                    Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
                    // +/- cells use bold 16-point text. The RECEITA value is drawn in blue and any
                    // other string in red.
                    comp.setFont(new Font("SansSerif", Font.BOLD, 16));
                    if ((value != null) && ((value instanceof String))) {
                        if (Transacao.RECEITA.equals((String) value)) {
                            comp.setForeground(Color.BLUE);
                        } else {
                            comp.setForeground(Color.RED);
                        }
                    }
                    return comp;
                }
            });
        }
        if (cols.contains("SCPC")) {
            table.getColumn("SCPC").setCellRenderer(new BooleanCellRenderer());
        }
        if (cols.contains("AC")) {
            table.getColumn("AC").setCellRenderer(new BooleanCellRenderer());
        }
        if (cols.contains("Prot.")) {
            table.getColumn("Prot.").setCellRenderer(new BooleanCellRenderer());
        }
        if (cols.contains("Não Compõe Faturamento")) {
            table.getColumn("Não Compõe Faturamento").setCellRenderer(new BooleanCellRenderer());
        }
        if (cols.contains("Situação")) {
            table.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
        }
        if (cols.contains("Descrição")) {
            table.getColumn("Descrição").setCellRenderer(getCellRendererDescricao());
        }

        if (cols.contains("Origem")) {
            table.getColumn("Origem").setCellRenderer(new OrigemParcelaCellRenderer());
        }

    }

    /**
     * After the default rendering, rows linked to a purchase get the purchase id appended.
     * Material with idCompra 17 shows as "Material [compra 17] ". The row comes from
     * TableBase.getRowValue, so this renderer needs a TableBase table.
     */
    public ColumnRenderer getCellRendererDescricao() {
        ColumnRenderer rendererDescricao = new ColumnRenderer() {

            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                PesquisaTransacao t = (PesquisaTransacao) ((TableBase) table).getRowValue(row);
                String descricao = value != null ? String.valueOf(value) : "";

                if (t != null && t.getIdCompra() != null) {
                    descricao += " [compra " + t.getIdCompra() + "] ";
                    setValue(descricao);
                }

                return comp;
            }
        };
        return rendererDescricao;
    }

    protected Dimension getTablePreferedSize() {
        return new Dimension(750, 250);
    }

    /**
     * Sends the ids of the selected rows to the batch plano de conta change, and refreshes the
     * search through the callback. It returns quietly when getOnlySelectedItem gives null.
     */
    public void alterarPlanoConta() {
        if (table.getOnlySelectedItem() == null) {
            return;
        }
        ArrayList<PesquisaTransacao> trans = table.getSelectedItens();
        if (Validate.isEmpty(trans)) {
            MessagesDialog.informMessage(this, "Selecione um ou mais registros de movimentação.");
            return;
        }
        // Maps each selected row to its transaction id.
        ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(trans, PesquisaTransacao::getIdTransacao);
        FramePesquisaTransacao.alterarPlanoContaEmLote(this, idsTransacao, new IResultConsulta() {
            @Override
            public void resultConsulta(Object obj) {
                pesquisar();
            }
        });
    }

    /**
     * Loads the distinct planos used by the given transactions and opens the batch change frame
     * with them and the id list. A null or empty id list, a lookup error or an empty plano list
     * stops with no frame. The callback, if given, is called with null after the frame call
     * returns, whatever was done in the frame.
     */
    public static void alterarPlanoContaEmLote(Window owner, ArrayList<Integer> idsTransacao, IResultConsulta result) {
        if (idsTransacao == null || idsTransacao.isEmpty()) {
            return;
        }

        if (Validate.isEmpty(idsTransacao)) {
            MessagesDialog.informMessage(owner, "Selecione um ou mais registros de movimentação.");
            return;
        }

        ArrayList<PlanoConta> planosOrigem = new ArrayList<>();
        // The ids are joined by StringUtil.commafyIntegers, and the same text is used for both the
        // lookup and the frame.
        String strTransacoes = StringUtil.commafyIntegers(idsTransacao);
        try {
            planosOrigem = with(MovimentacaoManager.class).findDistinctPlanosByTransacoes(strTransacoes, Session.getUsuario());
        } catch (RemoteException e1) {
            e1.printStackTrace();
            return;
        } catch (GenericException e1) {
            e1.printStackTrace();
            return;
        }

        if (Validate.isEmpty(planosOrigem)) {
            MessagesDialog.informMessage(owner, "Não foi possível obter os planos de contas de origem");
            return;
        }

        FrameCadastroAlterarPlanoContaLote fc = new FrameCadastroAlterarPlanoContaLote(owner, true, planosOrigem, strTransacoes);
        new FrameConfig(owner, fc);

        if (result != null) {
            result.resultConsulta(null);
        }
    }


    /**
     * All selected rows must share the operation and the organization of the first row; a mismatch
     * stops with a message. Each transaction is reloaded. A cancelled one, or one whose reloaded
     * record is not aberto, stops the whole action. A lookup that throws, or a transaction that is
     * not found, shows a message and stops too. The organization check runs last and may switch
     * the session organization before the payment frame opens.
     */
    public void realizarPagamento() {
        ArrayList<PesquisaTransacao> trs = table.getSelectedItens();
        if (trs.size() == 0) {
            return;
        }
        ArrayList<Transacao> transacoes = new ArrayList<>();
        String tipoMovimento = null;
        Integer idOrg = null;
        String organizacao = null;
        // The first row fixes the reference operation and organization, and every later row is
        // compared with them.
        for (PesquisaTransacao tr : trs) {
            if (tipoMovimento == null) {
                tipoMovimento = tr.getOperacao();
            }
            if (idOrg == null) {
                idOrg = tr.getId_org();
                organizacao = tr.getOrganizacao();
            }
            if (!tipoMovimento.equals(tr.getOperacao())) {
                MessagesDialog.informMessage(this, "Somente é possível realizar o recebimento/pagamento de transações com o mesmo tipo de movimento");
                return;
            }
            if (!idOrg.equals(tr.getId_org())) {
                MessagesDialog.informMessage(this, "Somente é possível realizar o recebimento/pagamento de transações com a mesma Organização");
                return;
            }
            Transacao t = new Transacao();
            t.setIdTransacao(tr.getIdTransacao());
            try {
                ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
                t = om.findByPrimaryKey(t, Session.getUsuario());
                // A row shown as PAGO whose record is not found gets the already-paid message. Any
                // other missing record gets the not-found message with its id.
                if (t == null && Transacao.PAGO.equals(tr.getSituacao())) {
                    MessagesDialog.informMessage(this, "Pagamento", "Foram selecionadas transações que já estão pagas");
                    return;
                } else if (t != null && Transacao.CANCELADO.equals(t.getStatus())) {
                    MessagesDialog.informMessage(this, "Pagamento", "Foram selecionadas transações canceladas");
                    return;
                } else if (t == null) {
                    MessagesDialog.informMessage(this, "Pagamento", "A transação '" + tr.getIdTransacao() + "' não foi encontrada");
                    return;
                } else {
                    if (t.isAberto()) {
                        transacoes.add(t);
                    } else {
                        MessagesDialog.informMessage(this, "Pagamento", "A transação '" + t.getIdTransacao() + "' não possui saldo em aberto");
                        return;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
                return;
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
                return;
            }
        }
        // The organization check may switch the session organization. A refusal leaves without
        // opening the payment frame.
        if (idOrg != null) {
            Org org = new Org();
            org.setId_org(idOrg);
            org.setDescricao(organizacao);
            if (!validaOrgLogado(this, org)) {
                return;
            }
        }
        
        // The SPC alert receives a copy of the list, and the payment frame then opens with the
        // original list.
        FrameCadastroFinanceiroPagador.alertaParcelasSPC(this, new ArrayList<>(transacoes));
        abreFrameTransacaoRecebimento(transacoes);        
    }
    
    /**
     * Subclass hook that opens the payment frame through GuiSecurity.show. The search refreshes
     * after that call returns.
     */
    protected void abreFrameTransacaoRecebimento(ArrayList<Transacao> transacoes) {
        FrameCadastroTransacaoRecebimento frame = new FrameCadastroTransacaoRecebimento(this, true, transacoes, null);
        GuiSecurity.show(this, frame);
        pesquisar();
    }

    /**
     * Requires rows from a single organization and offers to switch to it. It then sorts the rows:
     * unpaid receitas outside assessoria de cobrança go to transacoes, while paid, assessoria and
     * despesa rows are only counted for the message. Rows that already have a boleto trigger one
     * three-way prompt.
     */
    protected void gerarBoletos() {
        if (Validate.isEmpty(table.getSelectedItens())) {
            MessagesDialog.informMessage(this, "Selecione as parcelas que deseja gerar os boletos bancários");
            return;
        }
        ArrayList<PesquisaTransacao> trs = table.getSelectedItens();
        Integer idOrg = null;
        String organizacao = null;
        for (PesquisaTransacao tr : trs) {
            if (idOrg == null) {
                idOrg = tr.getId_org();
                organizacao = tr.getOrganizacao();
            }
            if (!idOrg.equals(tr.getId_org())) {
                MessagesDialog.informMessage(this, "Somente é possível realizar a geração de boletos para transações com a mesma Organização");
                return;
            }
        }
        if (idOrg != null) {
            Org org = new Org();
            org.setId_org(idOrg);
            org.setDescricao(organizacao);
            if (!validaOrgLogado(this, org)) {
                return;
            }
        }
        ArrayList<Transacao> transacoes = new ArrayList<>(0);
        ArrayList<Transacao> transacoesPagas = new ArrayList<>(0);
        ArrayList<Transacao> transacoesAC = new ArrayList<>(0);
        ArrayList<Transacao> transacoesDespesa = new ArrayList<>(0);
        String msg = "";
        Boolean sobrescreverBoleto = null;
        boolean jaPossuiBoleto;
        // Each Transacao gets only the id, due date, pagador, responsável and reference fields
        // copied from the row. No record is loaded here.
        for (Object obj : table.getSelectedItens()) {
            PesquisaTransacao tr = (PesquisaTransacao) obj;
            jaPossuiBoleto = false;
            if (tr.getIdTransacao() != null) {
                Transacao t = new Transacao();
                t.setIdTransacao(tr.getIdTransacao());
                t.setDataVencimento(tr.getDataVencimento());
                t.setIdPagador(tr.getIdPerfil());
                t.setIdResponsavel(tr.getIdResponsavel());
                t.setTipoReferencia(tr.getTipoReferencia());
                t.setIdReferencia(tr.getIdReferencia());
                if (tr.getIdBoleto() != null) {
                    jaPossuiBoleto = true;
                    // The prompt appears at the first row that has a boleto, and its answer
                    // applies to the rest. Option 0 generates new boletos, option 1 skips rows
                    // that already have one, and any other answer leaves without generating.
                    if (sobrescreverBoleto == null) {
                        int option = MessagesDialog.confirmMessageOption(this, "Boleto",
                                "Existem transações com boletos já gerados. Deseja?",
                                new String[]{"Gerar Novos Boletos", "Ignorar e Gerar Boletos do Restante", "Cancelar"});
                        if (option == 0) {
                            sobrescreverBoleto = Boolean.TRUE;
                        } else if (option == 1) {
                            sobrescreverBoleto = Boolean.FALSE;
                        } else {
                            return;
                        }
                    }
                } 
                // sobrescreverBoleto always holds a value whenever jaPossuiBoleto is true, so this
                // unboxing finds one.
                if (jaPossuiBoleto && !sobrescreverBoleto) {
                    continue;
                }
                // A PAGO row goes to transacoesPagas. An unpaid receita with isAssessoriaCobranca
                // null or 0 goes to transacoes. An unpaid row with isAssessoriaCobranca 1 goes to
                // transacoesAC. An unpaid despesa outside assessoria goes to transacoesDespesa.
                if (!Transacao.PAGO.equals(tr.getSituacao())) {
                    if (((tr.getIsAssessoriaCobranca() == null) || (tr.getIsAssessoriaCobranca() == 0)) && (!Transacao.DESPESA.equals(tr.getOperacao()))) {
                        transacoes.add(t);
                    } else {
                        if (Transacao.PAGO.equals(tr.getSituacao())) {
                            transacoesPagas.add(t);
                        } else {
                            if ((tr.getIsAssessoriaCobranca() != null) && (tr.getIsAssessoriaCobranca() == 1)) {
                                transacoesAC.add(t);
                            } else {
                                if (Transacao.DESPESA.equals(tr.getOperacao())) {
                                    transacoesDespesa.add(t);
                                }
                            }
                        }
                    }
                } else {
                    transacoesPagas.add(t);
                }
            }
        }
        // Builds one line per category, in singular or plural. Two paid rows and one despesa give
        // the plural paid line followed by the singular despesa line.
        if (transacoesPagas.size() == 1) {
            msg = "Foi selecianada 1 transação paga para qual não foi possível a geração de boleto!\n";
        } else if (transacoesPagas.size() > 1) {
            msg = "Foram selecianadas " + transacoesPagas.size() + " transações pagas para as quais não foi possível a geração de  boletos!\n";
        }
        if (transacoesAC.size() == 1) {
            msg += "Foi selecianada 1 transação em assessoria de cobrança para qual não foi possível a geração de boleto!\n";
        } else if (transacoesAC.size() > 1) {
            msg += "Foram selecianadas " + transacoesAC.size() + " transações em assessoria de cobrança para as quais não foi possível a geração de  boletos!\n";
        }
        if (transacoesDespesa.size() == 1) {
            msg += "Foi selecianada 1 transação do tipo despesa para qual não foi possível a geração de boleto!\n";
        } else if (transacoesDespesa.size() > 1) {
            msg += "Foram selecianadas " + transacoesDespesa.size() + " transações do tipo despesa para as quais não foi possível a geração de  boletos!\n";
        }

        // When no valid row is left, the summary is shown with a closing line and nothing opens.
        if (transacoes.size() == 0) {
            MessagesDialog.warningMessage(msg + "Nenhuma transação válida selecionada para geração de boleto!");
            return;
        }
        
        // The accumulated msg travels on to the boleto frame. Exceptions from the validation are
        // only printed.
        try {
            validaPagadoresMenoresIdadeSemResponsavel(this, transacoes, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the organization's configuration flag equals 1, looks up pagadores under age without a
     * financial responsible for the chosen transactions. If any exist, a frame lists them, and its
     * callback opens the boleto screen only when it receives Boolean true. With the flag off, or
     * when no such pagador exists, the boleto screen opens directly. The configuration is read
     * through findByCache.
     */
    public void validaPagadoresMenoresIdadeSemResponsavel(final Window owner, final List<Transacao> transacoesSelecionadas, final String msg) throws GenericException, RemoteException {
        String idsTransacoesSelecionadas = StringUtil.commafyIds(transacoesSelecionadas, "idTransacao");

        ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
        config.setId_org(Session.getOrganizacao().getIdOrg());
        config = with().findByCache(config, Session.getUsuario(), true);

        if (Validate.eq(config.getGerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel(), 1)) {
            List<Perfil> perfisInconsistentes = with(BoletoManager.class).buscaPagadoresMenoresDeIdadeSemResponsaveisFinanceiros(idsTransacoesSelecionadas, Session.getUsuario());
            if (!Validate.isEmpty(perfisInconsistentes)) {
                IResultConsulta result = new IResultConsulta() {
                    public void resultConsulta(Object obj) {
                        if (!(obj instanceof Boolean)) {
                            return;
                        }
                        Boolean continuar = (Boolean) obj;
                        if (continuar) {
                            if (transacoesSelecionadas.size() == 0) {
                                MessagesDialog.warningMessage("Nenhuma transação válida selecionada para geração de boleto!");
                                pesquisar();
                                return;
                            }
                            showTelaBoletos(transacoesSelecionadas, msg);
                        }
                    }
                };

                FrameCadastroPagadoresSemResponsaveisFinanceirosMenoresIdade frame = new FrameCadastroPagadoresSemResponsaveisFinanceirosMenoresIdade(owner, true, perfisInconsistentes, transacoesSelecionadas, result);
                GuiSecurity.show(owner, frame);
            } else {
                showTelaBoletos(transacoesSelecionadas, msg);
            }
        } else {
            showTelaBoletos(transacoesSelecionadas, msg);
        }
    }

    /**
     * The list must be an ArrayList because of the cast. The search refreshes after the frame call
     * returns.
     */
    private void showTelaBoletos(List<Transacao> transacoesSelecionadas, String msg) {

        FrameGerarBoletos fr = getInstanciaFrameEmissorBoletos(this, true, (ArrayList<Transacao>) transacoesSelecionadas, msg);
        GuiSecurity.show(this, fr);
        pesquisar();
    }

    protected FrameGerarBoletos getInstanciaFrameEmissorBoletos(Window window, boolean modal, ArrayList<Transacao> transacoes, String msgTermino) {
        return new FrameGerarBoletos(this, true, transacoes, null, msgTermino);
    }    

    /**
     * Collects the boletos of the selected rows and shows them through a SwingWorker, off the
     * event thread. The reference cedente is the first non-null idMetodoRecebimento found; a later
     * row with a different id, null included, stops with a message. Rows with methods null, 3, 3
     * pass, while 3 followed by null stops.
     */
    public void visualizarBoletos() {
        if ((table.getSelectedItens() != null) && (table.getSelectedItens().size() > 0)) {
            final ArrayList<Boleto> boletos = new ArrayList<>(0);
            Integer idMetodoRecebimento = null;
            for (Object obj : table.getSelectedItens()) {
                PesquisaTransacao tr = (PesquisaTransacao) obj;
                if (idMetodoRecebimento == null) {
                    idMetodoRecebimento = tr.getIdMetodoRecebimento();
                }
                if ((idMetodoRecebimento != null) && (!idMetodoRecebimento.equals(tr.getIdMetodoRecebimento()))) {
                    MessagesDialog.informMessage(this, "Não é possível visualizar boletos de Cedente/Metodo Recebimento diferentes.");
                    return;
                }
                if (tr.getIdBoleto() != null) {
                    Boleto b = new Boleto();
                    b.setIdBoleto(tr.getIdBoleto());
                    boletos.add(b);
                }
            }
            if (boletos.size() == 0) {
                MessagesDialog.informMessage(this, "Nenhum boleto encontrado para ser visualizado");
                return;
            }
            (new SwingWorker<Void, Void>() {
                protected Void doInBackground() throws Exception {
                    FrameCadastroFinanceiroPagador.visualizaBoletos(FramePesquisaTransacao.this, boletos, BoletoGeral.class);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Uses every loaded row, not the selection. Ids are joined as ,4,9,12 and replaceFirst drops
     * the leading comma to give 4,9,12. Rows without an id are left out, and if no row has one, no
     * report is shown.
     */
    public void emitirRelatorioTransacoesGeral() {
        if ((table == null) || (Validate.isEmpty(table.getDados()))) {
            MessagesDialog.informMessage(this, "Realize uma consulta primeiro.");
        } else {
            ArrayList<PesquisaTransacao> lista = table.getDados();
            String transacoes = "";
            for (PesquisaTransacao tr : lista) {
                if (tr.getIdTransacao() != null) {
                    transacoes += "," + tr.getIdTransacao();
                }
            }
            if (!"".equals(transacoes)) {
                Map<String, Object> par = getParametrosRelatorio();
                par.put("P_ID_ORG", Session.getUsuario().getId_org().toString());
                par.put("P_ID_TRANSACOES", transacoes.replaceFirst(",", ""));
                visualizaRelatorio(this, par, "relTransacoesGeral.jasper", true);
            }
        }
    }
    /**
     * Collects the current filter values for the report header. Dates use dd/MM/yyyy, so a due
     * start on the fifth of March prints as 05/03 followed by the year. With no organization
     * chosen, P_ORGANIZACAO is the empty string.
     */
    public Map<String, Object> getParametrosRelatorio() {
        Map<String, Object> par = new HashMap<>(0);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        if (tfSearch.getText() != null) {
            par.put("P_TERMO_BUSCA", tfSearch.getText());
        }
        if (tfPerfil.getObject() != null) {
            par.put("P_PERFIL", tfPerfil.getObject().getNome());
        }
        if (tfPlanoConta.getObject() != null) {
            par.put("P_PLANO_CONTA", tfPlanoConta.getObject().getDescricao());
        }
        if (tfDataVencimentoInicio.getDate() != null) {
            par.put("P_VENCIMENTO_INICIO", sdf.format(tfDataVencimentoInicio.getDate()));
        }
        if (tfDataVencimentoFim.getDate() != null) {
            par.put("P_VENCIMENTO_FIM", sdf.format(tfDataVencimentoFim.getDate()));
        }
        if (tfSituacao.getValue() != null) {
            par.put("P_SITUACAO", tfSituacao.getValue());
        }
        if (tfStatus.getValue() != null) {
            par.put("P_STATUS", tfStatus.getValue());
        }
        if (tfMovimento.getValue() != null) {
            par.put("P_TIPO_MOVIMENTO", tfMovimento.getValue());
        }
        if (tfDataPagtoInicio.getDate() != null) {
            par.put("P_PAGAMENTO_INICIO", sdf.format(tfDataPagtoInicio.getDate()));
        }
        if (tfDataPagtoFim.getDate() != null) {
            par.put("P_PAGAMENTO_FIM", sdf.format(tfDataPagtoFim.getDate()));
        }
        Org o = tfOrg.getObject();
        if ((o != null) && (o.getIdOrg() != null)) {
            par.put("P_ID_ORGANIZACAO_SELECIONADA", o.getIdOrg().toString());
            par.put("P_ORGANIZACAO", o.getDescricao());
        } else {
            par.put("P_ORGANIZACAO", "");
        }
        return par;
    }

    /**
     * Checks the organization, then opens the pagador screen for the selected row with that
     * transaction's line selected. The screen comes from getInstanceFrameCadastroFinanceiroPagador
     * and is shown through GuiSecurity.
     */
    public void financeiroIndividual() {
        IPesquisaTransacao tr = (IPesquisaTransacao) table.getOnlySelectedItem();
        if (tr == null) {
            MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
            return;
        }
        Org org = new Org();
        org.setId_org(tr.getId_org());
        org.setDescricao(tr.getOrganizacao());
        if (!validaOrgLogado(this, org)) {
            return;
        }
        Perfil p = new Perfil();
        p.setIdPerfil(tr.getIdPerfil());
        p.setNome(tr.getNome());
        FrameCadastroFinanceiroPagador fp = getInstanceFrameCadastroFinanceiroPagador(p);
        fp.selectLineTransacao(tr.getIdTransacao());
        GuiSecurity.show(this, fp);
    }
    
    /**
     * Hook that builds the pagador screen as a non-modal window owned by getWindowOwner.
     */
    protected FrameCadastroFinanceiroPagador getInstanceFrameCadastroFinanceiroPagador(Perfil pagador) {
        return new FrameCadastroFinanceiroPagador(getWindowOwner(), false, pagador);
    }

    /**
     * Opens the batch date change for the selected rows and refreshes the search after the frame
     * call returns.
     */
    public void alterarDatas() {
        ArrayList<IPesquisaTransacao> transacoes = table.getSelectedItens();
        if (transacoes.isEmpty()) {
            MessagesDialog.informMessage(this, "Nenhuma transação selecionada");
            return;
        }
        FramePesquisaTransacaoAlteracaoData frameAlteracao = new FramePesquisaTransacaoAlteracaoData(this, true, transacoes);
        new FrameConfig(this, frameAlteracao);
        pesquisar();
    }

    /**
     * Splits the selection by reloaded status: ATIVO rows are cancelled, CANCELADO ones are
     * reactivated, and other statuses or missing records are skipped. Lookup errors are only
     * printed. One click can run both groups: cancellation through the pagador screen's helper,
     * and activation one transaction per Loader step.
     */
    public void cancelarAtivarTransacoes() {
        ArrayList<PesquisaTransacao> resumos = table.getSelectedItens();
        ArrayList<Transacao> transacoesCancelar = new ArrayList<>();
        ArrayList<Transacao> transacoesAtivar = new ArrayList<>();

        for (PesquisaTransacao tr : resumos) {
            Transacao t = new Transacao();
            t.setIdTransacao(tr.getIdTransacao());
            try {
                ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
                t = om.findByPrimaryKey(t, Session.getUsuario());

                if (t == null) {
                    continue;
                }

                if (Transacao.ATIVO.equals(t.getStatus())) {

                    // A user who holds bloquear.cancelamento.parcela.acordo may not cancel acordo
                    // parcelas. Meeting one such parcela ends the whole action before anything is
                    // cancelled or reactivated.
                    if (PermissoesController.getInstance().validaPermissao(this, "bloquear.cancelamento.parcela.acordo")
                            && t.getIdAcordoFinanceiro() != null) {
                        MessagesDialog.errorMessage(this, "Você não tem permissão para cancelar parcelas de um Acordo Financeiro");
                        return;
                    }

                    transacoesCancelar.add(t);
                } else if (Transacao.CANCELADO.equals(t.getStatus())) {
                    transacoesAtivar.add(t);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
        if (transacoesCancelar.size() > 0) {
            FrameCadastroFinanceiroPagador.cancelarTransacoes(this, transacoesCancelar, new IChangeSelection() {
                @Override
                public void onChangeSelection() {
                    pesquisar();
                }
            });
        }
        if (transacoesAtivar.size() > 0) {
            Loader loader = new Loader(this, transacoesAtivar) {

                @Override
                public void executaAtividade(Object obj) throws GuiException {
                    Transacao transacao = (Transacao) obj;
                    try {
                        TransacaoManager om = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                        om.ativarTransacao(transacao, Session.getUsuario());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (GenericException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String getStringItem(Object obj, int index) {
                    Transacao transacao = (Transacao) obj;
                    // Progress text such as 2 de 5 followed by the pagador's name.
                    return (index + 1) + " de " + getDados().size() + " " + transacao.get_pagador();
                }

                public String getMessagesTermino() {
                    return null;
                }

                @Override
                public void finish() {
                    pesquisar();
                }
            };
            loader.execute();
        }

    }
    
    /**
     * Keeps only active, open receitas of pessoa jurídica pagadores that have no authorized NFS-e.
     * The user then picks a service, and the retention is computed for each remaining transaction
     * in a Loader. When the filters leave nothing, a GenericException carries the HTML explanation
     * to the catch, which shows it and stops.
     */
    public void calcularRetencaoTributosGuiaRetencao() {
        ArrayList<IPesquisaTransacao> selecionadas = table.getSelectedItens();
        if (selecionadas.isEmpty()) {
            MessagesDialog.informMessage(this, "Nenhuma transação selecionada.");
            return;
        }
        final int quantidadeArrayInicial = selecionadas.size();
        String msg;
        
        try {
            selecionadas.removeIf(t -> !Transacao.ATIVO.equals(t.getStatus()));
            selecionadas.removeIf(t -> !Transacao.RECEITA.equals(t.getOperacao()));
            selecionadas.removeIf(t -> !Transacao.ABERTO.equals(t.getSituacao()));
            selecionadas.removeIf(t -> !"JURIDICA".equals(t.get_tipoPessoa()));
            
            // Notes in the cancelled, discarded or excess-attempt states are excluded, and only
            // notes of the still-selected transactions are fetched.
            String whereNF = " 1=1 "
                    + " and nf.nfse_status not in ('CANCELADA', 'CANCELADA_MANUALMENTE', 'DESCARTADA', 'CANCELADA_POR_EXCESSO_TENTATIVAS') "
                    + " and nft.id_transacao in (" + StringUtil.commafyIds(selecionadas, "idTransacao")+ ") ";
            ArrayList<NotaFiscalTransacao> notas = with().findByOthersFields(new NotaFiscalTransacao(), Session.getUsuario(), whereNF, null, null);
            notas.stream().forEach(nf -> {
                // A transaction is dropped when any of its notes reports NFSE_AUTORIZADA. Ids are
                // compared by int value.
                if (nf != null && nf.getIdTransacao() != null && NotaFiscal.NFSE_AUTORIZADA.equals(nf.get_nfseStatus())) {
                    selecionadas.removeIf(t -> t.getIdTransacao().intValue() == nf.getIdTransacao().intValue());
                }
            });
            
            if (selecionadas.isEmpty()) {
                msg = "<html> <body>"
                        + "<p style=\"color:red; font-size:14px\">Nenhuma das transações selecionadas estão válidas para calcular a retenção de tributos!</p>"
                        + "<ul>"
                        + "<li>Só podem estar ativas.</li>"
                        + "<li>Só podem ser de receita.</li>"
                        + "<li>Só podem estar abertas.</li>"
                        + "<li>Só podem ser de pagador pessoa jurídica.</li>"
                        + "<li>Não podem ter NFS-e autorizada.</li>"
                        + "<li>Não podem ser de dívida residual.</li>"
                        + "</ul>"
                        + "</body> </html>";
               throw new GenericException(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.errorMessage(this, e.getMessage());
            return;
        }

        IResultConsulta result = new IResultConsulta() {
            @Override
            public void resultConsulta(Object obj) {
                NotaFiscalServico servico = (NotaFiscalServico) obj;
                if (servico == null) {
                    MessagesDialog.informMessage(getOwner(), "Nenhum serviço selecionado.");
                    return;
                }

                if (!MessagesDialog.confirmMessageSimNao(getOwner(), "Confirmação", "Esta operação irá calcular a retenção de tributos para a parcela,\nocasionando em alterações nos valores das parcelas, cancelamento de boletos e NFS-e!\n\nDeseja continuar?")) {
                    return;
                }
                
                // erros counts failed transactions. A failure shows its message, and the loop goes
                // on with the next transaction.
                Loader loader = new Loader(getOwner(), selecionadas) {
                    int erros = 0;
                    
                    @Override
                    public void executaAtividade(Object obj) throws GuiException {
                        try {
                            IPesquisaTransacao transacao = (IPesquisaTransacao) obj;
                            Usuario usuario = Session.getUsuario();
                            // The session user's id_org is set to the current organization before
                            // the retention call.
                            usuario.setId_org(Session.getOrganizacao().getIdOrg());
                            
                            with(NotaFiscalManager.class).geraGuiaRetencaoParaTransacaoExistente(transacao.getIdTransacao(), servico, usuario);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MessagesDialog.errorMessage(getWindow(), e.getMessage());
                            erros++;
                        }
                    }
                    @Override
                    public String getStringItem(Object obj, int index) {
                        // The position comes from indexOf, which starts at 0, so the first of four
                        // transactions shows (0/4).
                        return "Calculando retenção de tributos... (" + selecionadas.indexOf(obj) + "/" + selecionadas.size() + ") ";
                    }

                    @Override
                    public void finish() {
                        // quantidadeArrayInicial was taken before filtering. With 5 selected, 2
                        // filtered out and 1 failure, 3 - 1 = 2 gives the partial message De 5 …
                        // de 2. With all 5 passing and no error, the success message appears. With
                        // 2 left and 2 failures, the error message appears and no refresh follows.
                        if (quantidadeArrayInicial == selecionadas.size() && erros == 0) {
                            MessagesDialog.successMessage(getWindow(), "Foram calculadas as retenções de tributos\npara todas as parcelas com sucesso!");
                            pesquisar();
                        } else if (selecionadas.size() - erros > 0) {
                            String msg = "<html> <body>"
                                + "<p style=\"color:green; font-size:14px\">De " + quantidadeArrayInicial + " parcela(s), foram calculados os tributos retidos de " + (selecionadas.size() - erros) + " parcela(s) com sucesso!</p>"
                                + "<br>"
                                + "<p style=\"font-size:14px\">Para as demais parcelas, certifique-se que todas se enquadram nos itens a seguir:</p>"
                                + "<ul>"
                                + "<li>Só podem estar ativas.</li>"
                                + "<li>Só podem ser de receita.</li>"
                                + "<li>Só podem estar abertas.</li>"
                                + "<li>Só podem ser de pagador pessoa jurídica.</li>"
                                + "<li>Não podem ter NFS-e autorizada.</li>"
                                + "<li>Não podem ser de dívida residual.</li>"
                                + "</ul>"
                                + "</body> </html>";
                            MessagesDialog.informMessage(getWindow(), "Atenção", msg);
                            pesquisar();
                        } else {
                            String msg = "<html> <body>"
                                + "<p style=\"color:red; font-size:14px\">Em nenhuma da(s) parcela(s) selecionada(s) foram calculados os tributos retidos, certifique-se que se enquadram nos itens a seguir:</p>"
                                + "<ul>"
                                + "<li>Só podem estar ativas.</li>"
                                + "<li>Só podem ser de receita.</li>"
                                + "<li>Só podem estar abertas.</li>"
                                + "<li>Só podem ser de pagador pessoa jurídica.</li>"
                                + "<li>Não podem ter NFS-e autorizada.</li>"
                                + "<li>Não podem ser de dívida residual.</li>"
                                + "</ul>"
                                + "</body> </html>";
                            MessagesDialog.errorMessage(getWindow(), "Atenção", msg);
                        }
                    }
                };
                loader.permiteCancelar(false);
                loader.execute();
            }
        };

        FrameConsultaNotaFiscalServico frame = new FrameConsultaNotaFiscalServico(this, true, result);
        frame.setMultipleSelection(false);
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(this, frame);
    }
    
    public void adicionarDescontosTransacao() {
    }
    
    public void removerDescontosTransacao() {
    }
    
    /**
     * Replaces any earlier copy with the perfil ids of the current selection.
     */
    public void copiarSelecaoPerfis() {
        selecaoPerfis.clear();
        ArrayList<PesquisaTransacao> dados = table.getSelectedItens();
        for (PesquisaTransacao trans : dados) {
            selecaoPerfis.add(trans.getIdPerfil());
        }
    }
    
    /**
     * Selects every loaded row whose perfil was copied. Copying one row of perfil 7 then selects
     * all rows of perfil 7, even in the results of a new search.
     */
    public void colarSelecaoPerfis() {
        table.clearSelection();
        ArrayList<PesquisaTransacao> dados = table.getDados();
        for (int i = 0; i < dados.size(); i++) {
            PesquisaTransacao trans = dados.get(i);
            if (selecaoPerfis.contains(trans.getIdPerfil())) {
                table.addRowSelectionInterval(i, i);
            }
        }
        table.updateUI();
    }

    /**
     * The ordering menu reaches the window through addMenuOrdenacao, which attaches it to
     * jMenuBar1 and not to the menu argument.
     */
    @Override
    public void constructMenu(JMenuBar menu, Window frame) {
        super.constructMenu(menu, frame);
        JMenu menuOrder = new JMenu("Ordenar Por");
        addMenuOrdenacao(menuOrder);
    }

    /**
     * The ButtonGroup keeps one ordering selected at a time. Data de Vencimento, Nome is
     * preselected, so getOrderByDefault orders by due date then name until the user picks another
     * option.
     */
    protected void addMenuOrdenacao(JMenu menuOrder) {
        this.jMenuBar1.add(menuOrder);

        bgOrder = new ButtonGroup();
        miOrderNomeVencimento = new JRadioButtonMenuItem("Nome, Data de Vencimento");
        bgOrder.add(miOrderNomeVencimento);
        menuOrder.add(miOrderNomeVencimento);

        miOrderNomePagamento = new JRadioButtonMenuItem("Nome, Data de Pagamento");
        bgOrder.add(miOrderNomePagamento);
        menuOrder.add(miOrderNomePagamento);

        miOrderVencimentoNome = new JRadioButtonMenuItem("Data de Vencimento, Nome");
        bgOrder.add(miOrderVencimentoNome);
        menuOrder.add(miOrderVencimentoNome);

        miOrderPagamentoNome = new JRadioButtonMenuItem("Data de Pagamento, Nome");
        bgOrder.add(miOrderPagamentoNome);
        menuOrder.add(miOrderPagamentoNome);

        miOrderValorNome = new JRadioButtonMenuItem("Valor, Nome");
        bgOrder.add(miOrderValorNome);
        menuOrder.add(miOrderValorNome);

        miOrderValorPagoNome = new JRadioButtonMenuItem("Valor Pago, Nome");
        bgOrder.add(miOrderValorPagoNome);
        menuOrder.add(miOrderValorPagoNome);

        miOrderLiquidacaoNome = new JRadioButtonMenuItem("Data Liquidação, Nome");
        bgOrder.add(miOrderLiquidacaoNome);
        menuOrder.add(miOrderLiquidacaoNome);

        miOrderVencimentoNome.setSelected(true);
    }

    /**
     * Provides the custom menu, built by MenuPesquisaTransacaoFinanceiro on jMenuBar1.
     */
    public IMenuPersonalizado getConstrutorMenu() {
        return new MenuPesquisaTransacaoFinanceiro(this, this.jMenuBar1);
    }

    /**
     * Accessors for the filter widgets created in initComponents. They return null before it runs.
     */
    public SQLData getTfDataVencimentoInicio() {
        return tfDataVencimentoInicio;
    }

    public SQLData getTfDataVencimentoFim() {
        return tfDataVencimentoFim;
    }

    public SQLData getTfDataLiquidacaoInicio() {
        return tfDataLiquidacaoInicio;
    }

    public SQLData getTfDataLiquidacaoFim() {
        return tfDataLiquidacaoFim;
    }

    public Combo getTfStatus() {
        return tfStatus;
    }

    public PlanoContaFullLov getTfPlanoConta() {
        return tfPlanoConta;
    }

    public SQLData getTfDataCompetenciaInicio() {
        return tfDataCompetenciaInicio;
    }

    public SQLData getTfDataCompetenciaFim() {
        return tfDataCompetenciaFim;
    }

    public ComboBoxOrg getTfOrg() {
        return tfOrg;
    }

    public ComboCheckBox getTfSituacao() {
        return tfSituacao;
    }

    public Combo getTfMovimento() {
        return tfMovimento;
    }

    /**
     * Declared here but assigned in initComponents, which reads them along with the fields
     * declared near the top.
     */
    protected SQLData tfDataCompetenciaInicio;
    protected SQLData tfDataCompetenciaFim;
    protected GrupoContabilLov lovGrupoContabil;
    protected GrupoContasLov lovGrupoContas;
    protected TipoAcordoFinanceiroLov tfTipoAcordo;
    
    protected Check tfSomenteOriginadaAcordoFinanceiro;
    protected Check tfSomenteSemCentroCusto;
    protected Check tfSemMovimentoContabil;
    
    protected Check tfTipoContaPlanoContaIncorreto;
    protected Check tfPlanoContaSemGrupoContas;
    
    protected Combo tfOrigem;
    
    /**
     * First asks for confirmation, warning that the boletos of the selected parcelas will be
     * cancelled, then lets the user pick encargos. After a second confirmation, the selection is
     * sent in pages of 100 transaction ids, one page per Loader step.
     */
    public void actionAdicionarEncargosEmLote() {
        final List<IPesquisaTransacao> selecionados = table.getSelectedItens();
        if (Validate.isEmpty(selecionados)) {
            MessagesDialog.informMessage(this, "Selecione ao menos uma transação");
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Atenção", "Os boletos gerados para as parcelas selecionadas serão cancelados!\nDeseja continuar?")) {
            return;
        }

        IResultConsulta resultConsulta = new IResultConsulta() {
            public void resultConsulta(Object obj) {
                final List<Encargo> encargos = (List<Encargo>) obj;
                if (Validate.isEmpty(encargos)) {
                    return;
                }

                if (!MessagesDialog.confirmMessageSimNao(FramePesquisaTransacao.this, "Atenção", "Deseja adicionar os encargos selecionados nas transações selecionadas?")) {
                    return;
                }

                // 250 selected rows give pages of 100, 100 and 50, and the progress reads
                // Processando (1/3) through (3/3). A page that fails shows its error, and the next
                // page still runs.
                final List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(selecionados, 100);

                Loader loader = new Loader(FramePesquisaTransacao.this, (ArrayList) paginado) {
                    @Override
                    public void executaAtividade(Object obj) throws GuiException {
                        try {
                            List<Transacao> list = new ArrayList<>();
                            for (IPesquisaTransacao pm : (List<IPesquisaTransacao>) obj) {
                                Transacao tr = new Transacao(pm.getIdTransacao());
                                list.add(tr);
                            }
                            with(TransacaoManager.class).adicionarEncargosEmLote(list, (ArrayList<Encargo>) encargos, Session.getUsuario());
                        } catch (Exception e) {
                            e.printStackTrace();
                            MessagesDialog.showException(FramePesquisaTransacao.this, e);
                        }
                    }

                    @Override
                    public String getStringItem(Object obj, int index) {
                        return "Processando (" + (index + 1) + "/" + paginado.size() + ")";
                    }

                    @Override
                    public void finish() {
                        // The success message appears in finish even when a page failed.
                        MessagesDialog.informMessage(FramePesquisaTransacao.this, "Encargos adicionados com sucesso!");
                        pesquisar();
                    }
                };
                loader.permiteCancelar(false);
                loader.execute();
            }
        };
        FrameConsultaEncargo frame = new FrameConsultaEncargo(this, true, resultConsulta);
        frame.setMultipleSelection(true);
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(this, frame);
    }
    
    /**
     * Unlike the encargos action, every transaction is sent in one call inside a single Loader
     * step, and the success message is shown from within that step.
     */
    public void actionAdicionarDescontosEmLote() {
        final List<IPesquisaTransacao> transacoes = table.getSelectedItens();
        if (Validate.isEmpty(transacoes)) {
            MessagesDialog.informMessage(this, "Selecione ao menos uma transação");
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Atenção", "Os boletos gerados para as parcelas selecionadas serão cancelados!\nDeseja continuar?")) {
            return;
        }

        IResultConsulta resultConsulta = new IResultConsulta() {
            @Override
            public void resultConsulta(Object obj) {
                final List<Desconto> descontos = (List<Desconto>) obj;
                if (Validate.isEmpty(descontos)) {
                    return;
                }

                if (!MessagesDialog.confirmMessageSimNao(FramePesquisaTransacao.this, "Atenção", "Deseja adicionar os descontos selecionados nas transações selecionadas ?")) {
                    return;
                }

                Loader loader = new Loader(FramePesquisaTransacao.this) {
                    @Override
                    public void executaAtividade(Object obj) throws GuiException {
                        try {
                            List<Transacao> list = new ArrayList<>();
                            for (IPesquisaTransacao pm : transacoes) {
                                Transacao tr = new Transacao();
                                tr.setIdTransacao(pm.getIdTransacao());
                                list.add(tr);
                            }
                            with(TransacaoManager.class).adicionarDescontosEmLote(list, (ArrayList<Desconto>) descontos, Session.getUsuario());
                            MessagesDialog.informMessage(FramePesquisaTransacao.this, "Descontos adicionados com sucesso!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MessagesDialog.showException(FramePesquisaTransacao.this, e);
                        }
                    }

                    @Override
                    public String getStringItem(Object obj, int index) {
                        return "Processando...";
                    }

                    @Override
                    public void finish() {
                        pesquisar();
                    }
                };
                loader.permiteCancelar(false);
                loader.execute();
            }
        };
        FrameConsultaDesconto frame = new FrameConsultaDesconto(this, true, resultConsulta);
        frame.setMultipleSelection(true);
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(this, frame);
    }
    
    /**
     * Same single-call pattern as the descontos batch, setting the chosen unidade física on every
     * selected transaction. A null choice, or one without an id, stops quietly.
     */
    public void actionInformarUnidadeFisicaLote() {
        final ArrayList<IPesquisaTransacao> transacoes = table.getSelectedItens();
        if (transacoes.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações");
            return;
        }

        FrameConsultaUnidadeFisica fc = new FrameConsultaUnidadeFisica(this, true, new IResultConsulta<UnidadeFisica>() {
            @Override
            public void resultConsulta(final UnidadeFisica uf) {
                if (uf == null || uf.getIdUnidadeFisica() == null) {
                    return;
                }

                if (!MessagesDialog.confirmMessageSimNao(FramePesquisaTransacao.this, "Confirmação", "Deseja informar um Câmpus/Polo nas transações selecionadas ?")) {
                    return;
                }

                Loader loader = new Loader(FramePesquisaTransacao.this) {
                    @Override
                    public void executaAtividade(Object obj) throws GuiException {
                        try {
                            List<Transacao> list = new ArrayList<>();
                            for (IPesquisaTransacao pm : transacoes) {
                                Transacao tr = new Transacao();
                                tr.setIdTransacao(pm.getIdTransacao());
                                list.add(tr);
                            }
                            with(TransacaoManager.class).adicionarUnidadeFisica(list, uf.getIdUnidadeFisica(), Session.getUsuario());
                        } catch (Exception e) {
                            e.printStackTrace();
                            MessagesDialog.showException(FramePesquisaTransacao.this, e);
                        }
                    }

                    @Override
                    public String getStringItem(Object obj, int index) {
                        return "Processando...";
                    }

                    @Override
                    public void finish() {
                        pesquisar();
                    }
                };
                loader.permiteCancelar(false);
                loader.execute();
            }
        });

        fc.setMultipleSelection(false);
        fc.getFramePesquisa().pesquisar();
        new FrameConfig(this, fc);
    }
    
    /**
     * COMPOE stores 0 and NAO stores 1 in nao_compoe_faturamento, matching the SIM and NAO filter
     * in getWhere. An empty choice stops. Pages of 100 are processed one per Loader step, and the
     * search refreshes at the end.
     */
    public void alterarFlagNaoCompoeFaturamento() {
        List<IPesquisaTransacao> selecionados = table.getSelectedItens();
        if (selecionados.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para alterar o campo de composição do faturamento");
            return;
        }

        final List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(selecionados, 100);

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
                    List<Transacao> list = new ArrayList<>();
                    for (IPesquisaTransacao pm : (List<IPesquisaTransacao>) obj) {
                        Transacao tr = new Transacao(pm.getIdTransacao());
                        list.add(tr);
                    }
                    with(TransacaoManager.class).alterarNaoCompoeFaturamento(list, "COMPOE".equals(opt) ? 0 : 1, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FramePesquisaTransacao.this, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Processando (" + (index + 1) + "/" + paginado.size() + ")";
            }

            @Override
            public void finish() {
                pesquisar();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }
}
